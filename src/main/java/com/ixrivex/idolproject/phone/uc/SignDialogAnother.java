/*
 * A full-screen sign-in dialog that marks the current day in a row of seven day images, shows the
 * reward amount, and enables a draw button only on day 7. onCreate inflates the layout and looks
 * up every view. BindData must follow show() because it uses those views; it stretches the root
 * layout to the screen size and fills the texts. A tap on the draw button requests the lottery
 * with the stored uid and, on success, replaces this dialog with a SignDialogAnother2 showing the
 * amount drawn. Tapping the root layout dismisses the dialog.
 */
package com.ixrivex.idolproject.phone.uc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralnelin.CallBack;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;

import org.json.JSONObject;

public class SignDialogAnother extends Dialog {
	private TextView idolCountTextView, idolCountEditText;
	/**
	 * Day images one to seven, looked up from tv_image1 to tv_image7 in onCreate.
	 */
	private TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7;
	long uid;
	Context context;

	public SignDialogAnother(Context context) {
		super(context, R.style.Dialog);
		this.context = context;
	}

	public void BindData(long uid,JSONObject jObject) {
		this.uid = uid;
		 RelativeLayout rl = (RelativeLayout)findViewById(R.id.image);
		 Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		 ViewGroup.LayoutParams bgImageLayout = rl.getLayoutParams();
		 // The root layout takes the display's full height and width, so the dialog covers the
		 // screen.
		 bgImageLayout.height = display.getHeight();
		 bgImageLayout.width=display.getWidth();
		 rl.setLayoutParams(bgImageLayout); 
		if(jObject!=null ){
			int amount = jObject.optInt("amount");
			int keepDay = jObject.optInt("keepDay");
			// With a null jObject only the resize above runs; the texts, day images and button
			// stay as the layout defines them.
			setTextViewBackground(keepDay);
			idolCountTextView.setText("签到获得了" + amount + "爱豆");
			// Both texts show the same amount; for example, 5 gives "+5" here.
			idolCountEditText.setText("+" + amount);
			
			if (keepDay == 7) { // 是第7天则按钮可点
				// Both flags are set so that off day 7 the button is neither tappable nor shown as
				// enabled.
				giveButton.setClickable(true);
				giveButton.setEnabled(true);
			} else {
				giveButton.setClickable(false);
				giveButton.setEnabled(false);
			}
		}
	}
	
	/** 按连续签到天数设置各天图片的背景 */
	private  void setTextViewBackground(int keepDay) {
		// Only the day matching keepDay gets sign_in_white_coin, and the other six get the _w
		// variant; for example, keepDay 3 highlights tv3. Values outside 1 to 7 match no case and
		// leave every background as it was.
		switch (keepDay) {
		case 1:
			tv1.setBackgroundResource(R.drawable.sign_in_white_coin);
			tv2.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv3.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv4.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv5.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv6.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv7.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			break;
		case 2:
			tv1.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv2.setBackgroundResource(R.drawable.sign_in_white_coin);
			tv3.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv4.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv5.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv6.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv7.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			break;
		case 3:
			tv1.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv2.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv3.setBackgroundResource(R.drawable.sign_in_white_coin);
			tv4.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv5.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv6.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv7.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			break;
		case 4:
			tv1.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv2.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv3.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv4.setBackgroundResource(R.drawable.sign_in_white_coin);
			tv5.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv6.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv7.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			break;
		case 5:
			tv1.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv2.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv3.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv4.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv5.setBackgroundResource(R.drawable.sign_in_white_coin);
			tv6.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv7.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			break;
		case 6:
			tv1.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv2.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv3.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv4.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv5.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv6.setBackgroundResource(R.drawable.sign_in_white_coin);
			tv7.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			break;
		case 7:
			tv1.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv2.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv3.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv4.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv5.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv6.setBackgroundResource(R.drawable.sign_in_white_coin_w);
			tv7.setBackgroundResource(R.drawable.sign_in_white_coin);
			break;
		}
	}

	private TextView giveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sign_another);
		    
		tv1 = (TextView) findViewById(R.id.tv_image1);
		tv2 = (TextView) findViewById(R.id.tv_image2);
		tv3 = (TextView) findViewById(R.id.tv_image3);
		tv4 = (TextView) findViewById(R.id.tv_image4);
		tv5 = (TextView) findViewById(R.id.tv_image5);
		tv6 = (TextView) findViewById(R.id.tv_image6);
		tv7 = (TextView) findViewById(R.id.tv_image7);
		
		idolCountTextView = (TextView) findViewById(R.id.tv_get);
		idolCountEditText = (TextView) findViewById(R.id.tv_get2);
		
		// The root layout fills the screen, so a tap anywhere it receives closes the dialog.
		this.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		giveButton = ((TextView) findViewById(R.id.btn));
		giveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the uid saved by the last BindData call. The result's nested "data" object
				// carries the amount.
				new UserBLL(getContext()).info_signCJ(uid, new CallBack() {
					@Override
					public void run(boolean isError, Object data) {
						if (!isError) {
							JSONObject jObject = (JSONObject) data;
							jObject = jObject.optJSONObject("data");
							long amount = jObject.optInt("amount");
							// This dialog closes first. The result dialog is then shown before
							// BindData, since its views only exist once show() has run its
							// onCreate.
							dismiss();
							SignDialogAnother2 resultDialog = new SignDialogAnother2(context);
							resultDialog.show();
							resultDialog.BindData(amount);
						}
					}
				});
			}
		});
	}
}
