package com.obtevia.android.opengl;

/** Stand-in for the maker's library (no registry serves it): a meter's scale. */
public class MeterParams {

	public final int minValue;
	public final int maxValue;
	/** Where the red zone starts, or null for none */
	public Integer redZoneValue;

	public MeterParams(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setRedZoneValue(Integer redZoneValue) {
		this.redZoneValue = redZoneValue;
	}
}
