package com.obtevia.android.opengl;

/** Stand-in for the maker's analog meter renderer: see {@link MeterRenderer}. */
public class AnalogMeter extends MeterRenderer {

	public int valueFontSize;
	/** Shown while there is no value */
	public String noneValue;
	/** Shown in the red zone */
	public String noteText;

	public void setValueFontSize(int size) {
		valueFontSize = size;
	}

	public void setNoneValue(String text) {
		noneValue = text;
	}

	public void setNoteText(String text) {
		noteText = text;
	}
}
