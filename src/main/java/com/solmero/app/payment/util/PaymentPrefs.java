/*
 * Persists long values in the private PaymentSDK preferences file; the constructor opens it and
 * keeps one editor that every save reuses.
 */
package com.solmero.app.payment.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PaymentPrefs {

	private final String prefsName = "PaymentSDK";
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor = null;

	public PaymentPrefs(Context context) {
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public boolean saveLong(String key, long value) {
		// commit writes synchronously and returns whether the write succeeded.
		return editor.putLong(key, value).commit();
	}

	public  long loadLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

}
