package com.obtevia.android.opengl;

/** Stand-in for the maker's peak meter renderer: see {@link MeterRenderer}. */
public class PeakMeter extends MeterRenderer {
}
