package com.obtevia.enigma.device;

/** Why a transmit failed: the link, a refused request or a reply that is no number. */
public class DeviceTransmitError extends Exception {

	public DeviceTransmitError(String message) {
		super(message);
	}

	public DeviceTransmitError(Throwable cause) {
		super(cause);
	}
}
