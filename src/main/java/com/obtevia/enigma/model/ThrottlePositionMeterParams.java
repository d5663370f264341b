package com.obtevia.enigma.model;

import com.obtevia.android.opengl.MeterParams;

/** The throttle meter's scale: 0 to 100 %. */
public class ThrottlePositionMeterParams extends MeterParams {

	public ThrottlePositionMeterParams() {
		super(0, 100);
	}
}
