package com.obtevia.android.util;

import android.content.Context;

/** Stand-in for the maker's library (no registry serves it): display helpers. */
public class DeviceUtils {

	/** @return dp turned into pixels by the display's density */
	public static int dpiToPx(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
