package com.obtevia.enigma.entity;

/**
 * Constants of the resistive temperature sensor: an NTC thermistor under a pull-up resistor on
 * the controller's 5 V, read by its 10 bit converter.
 */
public class TemperatureConstant {

	/** Supply and converter reference (V) */
	private static final float SUPPLY = 5.0F;
	/** Converter's full scale */
	private static final float FULL_SCALE = 1023F;
	/** Pull-up resistor (Ω) */
	private static final double PULL_UP = 2000;
	/** Thermistor at 25 °C (Ω) */
	private static final double R25 = 2000;
	/** Thermistor's B constant (K) */
	private static final double BETA = 3500;
	/** Share of a new reading in the smoothed voltage */
	private static final float SMOOTHING = 0.25F;

	/**
	 * @param resAnalog the sensor's raw reading
	 * @param previousVolt the last smoothed voltage, 0 for none
	 * @return the reading's voltage, smoothed with the previous one
	 */
	public float balanceVolt(float resAnalog, float previousVolt) {
		float volt = resAnalog * SUPPLY / FULL_SCALE;
		return previousVolt == 0 ? volt : previousVolt + (volt - previousVolt) * SMOOTHING;
	}

	/**
	 * @param volt the sensor's voltage
	 * @param engineRun whether the engine runs; the sensor reads alike either way
	 * @return °C
	 */
	public float temperatureWithVolt(float volt, boolean engineRun) {
		double resistance = PULL_UP * volt / (SUPPLY - volt);
		return (float) (1 / (1 / 298.15 + Math.log(resistance / R25) / BETA) - 273.15);
	}
}
