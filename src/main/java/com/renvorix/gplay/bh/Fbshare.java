/*
 * Keeps the Activity passed to setActivity in a static field.
 */
package com.renvorix.gplay.bh;

import android.app.Activity;

public class Fbshare {

	private static Activity activity;

	public static void setActivity(Activity act) {
		activity = act;
	}
}
