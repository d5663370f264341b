package com.obtevia.android.opengl;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the maker's meter renderers (a renderer is not rebuilt here): keeps what it is
 * given and draws the value as a plain bar on its scale, red from the red zone on.
 */
public abstract class MeterRenderer implements GLSurfaceView.Renderer {

	public MeterParams params;
	public Integer value;
	public int scaleFontSize;
	private int width;
	private int height;

	public void setValue(Integer value) {
		this.value = value;
	}

	public void setScaleFontSize(int size) {
		scaleFontSize = size;
	}

	/** @return the bar's colour for a value */
	protected int color(int value) {
		return params.redZoneValue != null && value >= params.redZoneValue ? Color.RED : Color.WHITE;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		if (value == null || params == null) {
			return;
		}
		int c = color(value);
		float part = (float) (value - params.minValue) / (params.maxValue - params.minValue);
		GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
		GLES20.glScissor(0, 0, (int) (width * Math.max(0, Math.min(1, part))), height);
		GLES20.glClearColor(Color.red(c) / 255F, Color.green(c) / 255F, Color.blue(c) / 255F, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}
}
