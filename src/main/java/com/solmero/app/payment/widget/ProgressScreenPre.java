/*
 * Vertical, horizontally centred layout built in code, with a large spinner above a white 30sp
 * status label, both wrap-content and added once from the constructor.
 */
package com.solmero.app.payment.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressScreenPre extends LinearLayout {

	public ProgressScreenPre(Context context) {
		super(context);
		buildLayout(context);
	}

	private void buildLayout(Context context) {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams wrapContent = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// The three-argument constructor applies progressBarStyleLargeInverse as the default style
		// attribute.
		ProgressBar progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleLargeInverse);
		addView(progressBar, wrapContent);

		TextView textView = new TextView(context);
		// Fixed Chinese label reading "starting secure payment", set directly rather than from
		// resources.
		textView.setText("正在启动安全支付");
		textView.setTextColor(Color.WHITE);
		// Size is in scaled pixels, so it follows the user's font-size setting.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		addView(textView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

	}
}
