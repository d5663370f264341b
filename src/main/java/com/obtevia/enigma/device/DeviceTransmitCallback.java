package com.obtevia.enigma.device;

/** Told on the main looper how a transmit ended. */
public interface DeviceTransmitCallback {

	void onStatus(AbstractDeviceTransmit transmit, int status);

	/** The reply held every field asked for. */
	void onCompleted(AbstractDeviceTransmit transmit);

	/** The reply held fewer fields than asked for; the others are 0. */
	void onInCompleted(AbstractDeviceTransmit transmit);

	void onErrored(AbstractDeviceTransmit transmit, DeviceTransmitError error);
}
