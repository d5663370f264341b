package com.obtevia.enigma;

import android.app.Application;

/** The application: holds what the link reported for the whole app. */
public class BaseApplication extends Application {

	/** Controller model that the link reported, null until one did */
	private String model;

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
