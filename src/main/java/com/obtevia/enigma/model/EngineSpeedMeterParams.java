package com.obtevia.enigma.model;

import com.obtevia.android.opengl.MeterParams;
import com.obtevia.enigma.BaseApplication;

/** The tacho's scale: 0 to 10000 rpm, red from the controller's rev limit on. */
public class EngineSpeedMeterParams extends MeterParams {

	public EngineSpeedMeterParams(BaseApplication application) {
		super(0, 10000);
	}
}
