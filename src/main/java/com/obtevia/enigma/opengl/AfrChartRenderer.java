package com.obtevia.enigma.opengl;

import com.obtevia.android.opengl.MeterParams;
import com.obtevia.android.opengl.MeterRenderer;

/**
 * Stand-in for the AF rate chart's renderer (a renderer is not rebuilt here): keeps what it is
 * given and draws the AF rate, 10.0 to 20.0, as a plain bar in its colour.
 */
public class AfrChartRenderer extends MeterRenderer {

	public String afText;
	public int afColor;

	public AfrChartRenderer() {
		params = new MeterParams(100, 200);
	}

	/** @param afRate tenths of AFR */
	public void setAfAnalog(int afRate) {
		setValue(afRate);
	}

	public void setAfText(String text) {
		afText = text;
	}

	public void setAfColor(int color) {
		afColor = color;
	}

	@Override
	protected int color(int value) {
		return afColor;
	}
}
