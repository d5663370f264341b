package com.obtevia.enigma.device.entity;

/** The controller's running status, as one status read reported it. */
public class RunningStatusAttribute {

	/** Status bit: rev limit on */
	private static final int REV_LIMIT = 1;
	/** Status bit: engine running */
	private static final int ENGINE_RUN = 2;
	/** Status bit: map 1 selected */
	private static final int MAP1 = 4;

	/** rpm */
	public int engineSpeed;
	/** % */
	public int throttlePosition;
	/** rpm */
	public int revLimitValue;
	public int status;
	/** Tenths of °C */
	public int tempAnalog;
	/** The resistive sensor's raw reading */
	public int resAnalog;
	/** Tenths of % */
	public int injectionRate;
	/** Tenths of a volt */
	public int powerVoltage;
	/** Tenths of AFR */
	public int afRate;

	public boolean revLimitSwitch() {
		return (status & REV_LIMIT) != 0;
	}

	public boolean engineRun() {
		return (status & ENGINE_RUN) != 0;
	}

	/** @return the selected map, 0 or 1 */
	public int selectMap() {
		return (status & MAP1) != 0 ? 1 : 0;
	}
}
