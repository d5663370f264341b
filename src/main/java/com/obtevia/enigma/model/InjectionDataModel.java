package com.obtevia.enigma.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtevia.enigma.BaseApplication;
import com.obtevia.enigma.device.RequestConnection;
import com.obtevia.enigma.entity.TemperatureConstant;

/**
 * The controller's settings as last reported and the user's unit switches, kept in
 * SharedPreferences.
 */
public class InjectionDataModel {

	public static final String SHOW_TEMPERATURE = "showTemperature";
	public static final String SHOW_INJECTION_RATE = "showInjectionRate";
	public static final String SHOW_POWER_VOLTAGE = "showPowerVoltage";
	public static final String HAS_AF_RATE = "hasAFRate";
	/** Unit switch: °F */
	public static final String FAHRENHEIT = "fahrenheit";
	/** Unit switch: λ */
	public static final String LAMBDA = "lambda";
	private static final String WHICH_TEMPERATURE = "whichTemperature";

	private final SharedPreferences preferences;
	private final BaseApplication application;
	private final TemperatureConstant temperatureConstant = new TemperatureConstant();

	public InjectionDataModel(Context context, BaseApplication application) {
		preferences = context.getSharedPreferences("injection", Context.MODE_PRIVATE);
		this.application = application;
	}

	/** @return a kept setting or switch, false until one was kept */
	public boolean is(String key) {
		return preferences.getBoolean(key, false);
	}

	public void set(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	/** @return the temperature source, 0 until the controller reported one */
	public int whichTemperature() {
		return preferences.getInt(WHICH_TEMPERATURE, 0);
	}

	public TemperatureConstant getTemperatureConstant() {
		return temperatureConstant;
	}

	/** Keeps the model and the settings that a handshake reported. */
	public void keep(RequestConnection connection) {
		application.setModel(connection.model);
		preferences.edit()
				.putInt(WHICH_TEMPERATURE, connection.whichTemperature)
				.putBoolean(SHOW_TEMPERATURE, connection.showTemperature)
				.putBoolean(SHOW_INJECTION_RATE, connection.showInjectionRate)
				.putBoolean(SHOW_POWER_VOLTAGE, connection.showPowerVoltage)
				.putBoolean(HAS_AF_RATE, connection.hasAFRate)
				.apply();
	}
}
