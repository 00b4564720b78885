package com.solmero.app.payment.widget;

import android.content.Context;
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

		// Centering comes from this layout's CENTER_HORIZONTAL gravity, not from these params.
		LinearLayout.LayoutParams wrapWrapCenterHor = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// framework progress bar style attribute, given by its raw id
		ProgressBar progressBar = new ProgressBar(context, null,
				16843401);
		addView(progressBar, wrapWrapCenterHor);

		TextView textView = new TextView(context);
		textView.setText("正在启动安全支付");
		// Fully opaque white: alpha 0xff with RGB ffffff.
		textView.setTextColor(0xffffffff);
		// Given in sp, so the size follows the user's font scale setting.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		addView(textView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

	}
}
