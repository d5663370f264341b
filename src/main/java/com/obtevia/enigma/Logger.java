package com.obtevia.enigma;

import android.util.Log;

/** Logs through android.util.Log */
public class Logger {

	public static void v(String tag, String message) {
		Log.v(tag, message);
	}
}
