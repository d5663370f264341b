package com.obtevia.enigma.device;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.enigma.device.entity.RunningStatusAttribute;

/** One read of the controller's running status on the link's socket number. */
public class StatusReader extends AbstractDeviceTransmit {

	private final int socketNo;
	private final RunningStatusAttribute attribute = new RunningStatusAttribute();

	public StatusReader(SocketStringTransmit stream, DeviceTransmitCallback callback, int socketNo) {
		super(stream, callback);
		this.socketNo = socketNo;
	}

	public RunningStatusAttribute getRunningStatusAttribute() {
		return attribute;
	}

	@Override
	protected String request() {
		return "S," + socketNo;
	}

	@Override
	protected boolean read(String[] reply) {
		attribute.engineSpeed = number(reply, 1);
		attribute.throttlePosition = number(reply, 2);
		attribute.revLimitValue = number(reply, 3);
		attribute.status = number(reply, 4);
		attribute.tempAnalog = number(reply, 5);
		attribute.resAnalog = number(reply, 6);
		attribute.injectionRate = number(reply, 7);
		attribute.powerVoltage = number(reply, 8);
		attribute.afRate = number(reply, 9);
		return reply.length >= 10;
	}
}
