/*
 * Dialog on the light panel theme whose window dims the content behind it with a dim amount of
 * 0.7, applied once in the constructor.
 */
package com.solmero.app.payment.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public class DimDialog extends Dialog {

	public DimDialog(final Context context) {
		super(context, android.R.style.Theme_Light_Panel);
		final Window w = getWindow();
		final WindowManager.LayoutParams params = w.getAttributes();
		params.dimAmount = 0.7f;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		w.setAttributes(params);
	}
}
