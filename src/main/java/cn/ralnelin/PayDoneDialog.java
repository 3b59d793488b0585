/*
 * Title-less dialog showing one message, with a button that only closes it; bindData sets the
 * text.
 */
package cn.ralnelin;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixrivex.idolproject.R;

/** 支付结果提示 */
public class PayDoneDialog extends android.app.Dialog {

	public PayDoneDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activit_paydonecallback);
		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Writes the TextView directly, so it works before or after show.
	 */
	public void bindData(String msg) {
		((TextView) findViewById(R.id.tv)).setText(msg);
	}
}
