/*
 * Two-button payment-method picker whose buttons each dismiss the dialog and then report a fixed
 * code through the callback. bindData must be called before the buttons can respond.
 */
package cn.ralnelin;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.ixrivex.idolproject.R;

/** 选择支付方式：回调 data 为 0 = 微信支付，1 = 支付宝 */
public class PayDialog extends android.app.Dialog {

	public PayDialog(Context context) {
		super(context);
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_pay);
	}

	public void bindData(int index, final CallBack callback) {
		// btn1 reports 0 and btn2 reports 1.
		bind(R.id.btn1, 0, callback);
		bind(R.id.btn2, 1, callback);
	}

	void bind(int id, final int way, final CallBack callback) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog closes before the callback runs, so the callback may open another
				// dialog.
				dismiss();
				callback.run(false, way);
			}
		});
	}
}
