package com.obtevia.enigma;

import static com.obtevia.enigma.model.InjectionDataModel.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.ActivityInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.obtevia.android.bluetooth.BluetoothCallback;
import com.obtevia.android.bluetooth.BluetoothConnection;
import com.obtevia.android.net.SocketConnectCallback;
import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.enigma.device.AbstractDeviceTransmit;
import com.obtevia.enigma.device.DeviceTransmitCallback;
import com.obtevia.enigma.device.DeviceTransmitError;
import com.obtevia.enigma.device.RequestConnection;
import com.obtevia.enigma.device.StatusReader;
import com.obtevia.enigma.entity.TemperatureConstant;
import com.obtevia.enigma.model.InjectionDataModel;

/**
 * The link to the controller, its settings, the unit switches and the options menu
 */
public abstract class AbstractActivity extends Activity
	implements DeviceTransmitCallback, BluetoothCallback, SocketConnectCallback {

	/** Log tag name */
	private static final String LOG_TAG = "AbstractActivity";

	/** AFR of a stoichiometric mixture: λ = 1 */
	private static final float STOICHIOMETRIC_AFR = 14.7F;

	/** The controller's settings and the unit switches */
	protected InjectionDataModel dataModel;

	/** What the next connection is for */
	protected int cmdTargetBluetooth;

	private BluetoothDevice currentDevice;
	private BluetoothConnection bluetoothConnection;
	/** Socket number the controller gave this link */
	private int connectionSocketNo;
	private volatile boolean paused;

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		showConnectionStatus();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		addOptionMenuItem(menu.addSubMenu(R.string.title_menu));
		return true;
	}

	/** Adds the items of the options menu */
	protected void addOptionMenuItem(SubMenu subMenu) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_connect_device) {
			connectDevice();
		} else if (id == R.id.action_disconnect_device) {
			disconnectDevice();
		} else if (id == R.id.action_to_celsius) {
			toCelsius();
		} else if (id == R.id.action_to_fahrenheit) {
			toFahrenheit();
		} else if (id == R.id.action_to_afr) {
			toAFRate();
		} else if (id == R.id.action_to_lambda) {
			toLambda();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	protected boolean showTemperature() {
		return dataModel.is(SHOW_TEMPERATURE);
	}

	protected int whichTemperature() {
		return dataModel.whichTemperature();
	}

	/** @return whether temperatures show in °F */
	protected boolean swTemperature() {
		return dataModel.is(FAHRENHEIT);
	}

	protected boolean showInjectionRate() {
		return dataModel.is(SHOW_INJECTION_RATE);
	}

	protected boolean showPowerVoltage() {
		return dataModel.is(SHOW_POWER_VOLTAGE);
	}

	protected boolean getHasAFRate() {
		return dataModel.is(HAS_AF_RATE);
	}

	/** @return whether the AF rate shows as λ */
	protected boolean swAFRate() {
		return dataModel.is(LAMBDA);
	}

	protected TemperatureConstant getTemperatureConstant() {
		return dataModel.getTemperatureConstant();
	}

	protected void toCelsius() {
		dataModel.set(FAHRENHEIT, false);
	}

	protected void toFahrenheit() {
		dataModel.set(FAHRENHEIT, true);
	}

	protected void toAFRate() {
		dataModel.set(LAMBDA, false);
	}

	protected void toLambda() {
		dataModel.set(LAMBDA, true);
	}

	protected BluetoothDevice getCurrentDevice() {
		return currentDevice;
	}

	protected void setCurrentDevice(BluetoothDevice device) {
		currentDevice = device;
	}

	protected BluetoothConnection getBluetoothConnection() {
		return bluetoothConnection;
	}

	/** Sets the link, null for none, and shows it under the title */
	protected void setBluetoothConnection(BluetoothConnection connection) {
		bluetoothConnection = connection;
		showConnectionStatus();
	}

	protected int getConnectionSocketNo() {
		return connectionSocketNo;
	}

	protected boolean isPaused() {
		return paused;
	}

	protected void setPaused(boolean paused) {
		this.paused = paused;
	}

	/** Connects to the current device, or first lets the user pick one of the bonded devices */
	protected void startConnectingToDevice() {
		if (currentDevice == null) {
			BluetoothDevice[] devices =
					BluetoothAdapter.getDefaultAdapter().getBondedDevices().toArray(new BluetoothDevice[0]);
			String[] names = new String[devices.length];
			for (int i = 0; i < devices.length; i++) {
				names[i] = devices[i].getName();
			}
			new AlertDialog.Builder(this).setItems(names, (dialog, which) -> {
				currentDevice = devices[which];
				startConnectingToDevice();
			}).show();
			return;
		}
		// The orientation stays as it is until the first read.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		setBluetoothConnection(new BluetoothConnection(currentDevice, this));
		bluetoothConnection.connect();
	}

	/** Lets the user pick a device to connect */
	protected abstract void showDeviceList();

	protected abstract void connectDevice();

	/** Closes the link */
	protected void disconnectDevice() {
		if (bluetoothConnection != null) {
			bluetoothConnection.disconnect();
			setBluetoothConnection(null);
		}
	}

	@Override
	public void onConnected(boolean succeed) {
		Logger.v(LOG_TAG, "onConnected - " + succeed);
		if (succeed) {
			new RequestConnection(new SocketStringTransmit(bluetoothConnection), this).start();
		} else {
			setBluetoothConnection(null);
			showDeviceList();
		}
	}

	@Override
	public void onCompleted(AbstractDeviceTransmit transmit) {
		if (transmit instanceof RequestConnection) {
			RequestConnection connection = (RequestConnection) transmit;
			connectionSocketNo = connection.socketNo;
			dataModel.keep(connection);
			invalidateOptionsMenu();
		}
	}

	@Override
	public void onErrored(AbstractDeviceTransmit transmit, DeviceTransmitError error) {
		Logger.v(LOG_TAG, "onErrored - " + error.getMessage());
		// A failed handshake is a failed connection.
		if (transmit instanceof RequestConnection) {
			disconnectDevice();
			showDeviceList();
		}
	}

	/** Starts one status read on the current link; called on the timer's thread */
	protected void readStatusFromDevice() {
		BluetoothConnection connection = bluetoothConnection;
		if (connection != null) {
			new StatusReader(new SocketStringTransmit(connection), this, connectionSocketNo).start();
		}
	}

	/** Undoes the orientation lock taken while connecting */
	protected void unfixScreenOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/** Shows the connected device's name, or not connected, under the title */
	protected void showConnectionStatus() {
		getActionBar().setSubtitle(bluetoothConnection != null && currentDevice != null
				? currentDevice.getName() : getString(R.string.not_connected));
	}

	protected void setBarTitle(String title) {
		getActionBar().setTitle(title);
	}

	/** AF rate as shown: AFR, or λ with swAFRate() */
	public class AFValue {

		public String text;
		/** Richer than stoichiometric */
		public boolean rich;

		/** @param afRate tenths of AFR */
		public AFValue getAFValue(int afRate) {
			AFValue value = new AFValue();
			float afr = afRate / 10F;
			value.text = swAFRate()
					? String.format("%.2f", afr / STOICHIOMETRIC_AFR) : String.format("%.1f", afr);
			value.rich = afr < STOICHIOMETRIC_AFR;
			return value;
		}
	}
}
