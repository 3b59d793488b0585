/*
 * Shows the daily sign-in reward dialog and, on the seventh consecutive day, a button that
 * requests an extra lottery reward. onCreate inflates the layout, hides that button and scales the
 * background image. BindData then fills the texts from a JSON object and shows the button when
 * keepDay is 7. BindData reads views that are found in onCreate, so it must be called after
 * show().
 */
package com.ixrivex.idolproject.phone.uc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralnelin.CallBack;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;

import org.json.JSONObject;

public class SignDialog extends Dialog {
	private TextView idolCountTextView, idolCountEditText;
	long uid;
	Context context;

	public SignDialog(Context context) {
		super(context, R.style.Dialog);
		this.context = context;
	}

	public void BindData(long uid,JSONObject jObject) {
		this.uid = uid;
		if(jObject!=null ){
			// optInt yields 0 for a missing key, so absent fields show as 0.
			int amount = jObject.optInt("amount");
			int keepDay = jObject.optInt("keepDay");
			if (keepDay == 7) { // 是第7天则显示抽奖按钮
				giveButton.setVisibility(View.VISIBLE);
				idolCountTextView.setText("恭喜你获得了" + amount + "爱豆");
				idolCountEditText.setText("已经连续签到7天");
			} else {
				giveButton.setVisibility(View.GONE);
				idolCountTextView.setText("恭喜你获得了" + amount + "爱豆");
				idolCountEditText.setText("已经连续签到" + keepDay + "天");
			}
		}
	}

	private TextView giveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sign);
		idolCountTextView = (TextView) findViewById(R.id.idolCountTextView);
		idolCountEditText = (TextView) findViewById(R.id.idolCountEditText);
		
		this.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		giveButton = ((TextView) findViewById(R.id.giveButton));
		giveButton.setVisibility(View.GONE);
		giveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the uid saved by BindData. On success the button is hidden and the text
				// shows the drawn amount.
				new UserBLL(getContext()).info_signCJ(uid, new CallBack() {
					@Override
					public void run(boolean isError, Object data) {
						if (!isError) {
							JSONObject jObject = (JSONObject) data;
							// The amount sits in the response's nested "data" object.
							jObject = jObject.optJSONObject("data");
							long amount = jObject.optInt("amount");
							giveButton.setVisibility(View.GONE);
							idolCountTextView.setText("恭喜你抽到了" + amount + "爱豆");
							idolCountEditText.setText("已经连续签到7天");
						}
					}
				});
			}
		});

		// 背景图高度按屏幕宽度等比缩放
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		ImageView bgImageView = (ImageView) findViewById(R.id.bgImageView);
		Bitmap bgImage = ((BitmapDrawable) bgImageView.getDrawable()).getBitmap();
		ViewGroup.LayoutParams bgImageLayout = bgImageView.getLayoutParams();
		// The height scales with the screen width at the bitmap's aspect ratio. Multiplying before
		// dividing keeps integer precision: a 640x320 bitmap on a 1080-wide screen gives
		// 320*1080/640 = 540.
		bgImageLayout.height = bgImage.getHeight() * display.getWidth() / bgImage.getWidth();

		bgImageView.setLayoutParams(bgImageLayout);
	}
}
