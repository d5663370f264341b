package com.obtevia.enigma.device;

import com.obtevia.android.net.SocketStringTransmit;

/**
 * The handshake: the controller gives this link its socket number and reports its model and
 * settings.
 */
public class RequestConnection extends AbstractDeviceTransmit {

	public int socketNo;
	public String model;
	/** Temperature source: 1 to 6, any other hides it */
	public int whichTemperature;
	public boolean showTemperature;
	public boolean showInjectionRate;
	public boolean showPowerVoltage;
	public boolean hasAFRate;

	public RequestConnection(SocketStringTransmit stream, DeviceTransmitCallback callback) {
		super(stream, callback);
	}

	@Override
	protected String request() {
		return "C";
	}

	@Override
	protected boolean read(String[] reply) {
		socketNo = number(reply, 1);
		model = reply.length > 2 ? reply[2] : null;
		whichTemperature = number(reply, 3);
		showTemperature = number(reply, 4) == 1;
		showInjectionRate = number(reply, 5) == 1;
		showPowerVoltage = number(reply, 6) == 1;
		hasAFRate = number(reply, 7) == 1;
		return reply.length >= 8;
	}
}
