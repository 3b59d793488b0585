/*
 * Spends the user's coin balance on the post named by the "dynamicId" intent extra, which is 0 if
 * absent. onCreate sizes the background to the screen width, then asks UserBLL for the user's
 * details and stores the returned amount, which is also shown as the balance. The give button
 * parses the typed number and calls dynamic_like only when it is positive and no greater than that
 * stored amount. On success a toast is shown and the screen closes. Until the balance callback
 * arrives, amount stays 0, so every give attempt reports an insufficient balance.
 */
package com.ixrivex.idolproject.phone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralnelin.CallBack;
import cn.ralnelin.Dialog;
import cn.ralnelin.String_;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;

import org.json.JSONObject;

public class FeedCoinActivity extends Activity {
	ImageView bgImageView;
	long dynamicId;
	long amount;
	private TextView idolCountTextView;
	private EditText idolCountEditText;
	private Button closeButton;
	ImageButton feedButton;
	UserBLL _userBLL;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_contribute);
		dynamicId = getIntent().getLongExtra("dynamicId", 0);
		_userBLL = new UserBLL(this);
		init();
		Display display = getWindowManager().getDefaultDisplay();
		// Needs init to have run first, and expects the layout's drawable to be a BitmapDrawable.
		Bitmap bgImage = ((BitmapDrawable) bgImageView.getDrawable()).getBitmap();
		ViewGroup.LayoutParams bgImageLayout = bgImageView.getLayoutParams();
		// Keeps the bitmap's aspect ratio at full screen width, e.g. a 1080-wide display and a
		// 720x360 bitmap give 1080*360/720 = 540 px. Multiplying before dividing keeps integer
		// precision.
		bgImageLayout.height = display.getWidth()*bgImage.getHeight()/bgImage.getWidth();
		bgImageView.setLayoutParams(bgImageLayout);
		
        _userBLL.info_selfDetailInfo(new CallBack() {
			
			@Override
			public void run(boolean isError, Object data) {
				if (!isError) {
					JSONObject userInfo = ((JSONObject)data).optJSONObject("data");
					// A missing field gives 0, which blocks every give attempt.
					amount = userInfo.optLong("amount");
					idolCountTextView.setText("账户余额：" + amount + "爱豆");
				}
			}
		});
	}
	private void init(){
		bgImageView = (ImageView)findViewById(R.id.bgImageView);
		idolCountTextView = (TextView)findViewById(R.id.idolCountTextView);
		idolCountEditText = (EditText)findViewById(R.id.idolCountEditText);
		closeButton = (Button)findViewById(R.id.closeButton);
		closeButton.setOnClickListener(myOnClickLisener);
		feedButton = (ImageButton)findViewById(R.id.giveButton);
		feedButton.setOnClickListener(myOnClickLisener);
	}
	View.OnClickListener myOnClickLisener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.closeButton:
				finish();
				break;
			case R.id.giveButton:
				if (!String_.isEmpty(idolCountEditText.getText().toString())) {
					long priceAmount;
					try {
						// Any text that does not parse falls into the catch below, not only
						// overlong digits, so it also ends up over the balance.
						priceAmount = Long.parseLong(idolCountEditText.getText().toString());
					} catch (NumberFormatException e) { // too many digits for a long: over any balance
						priceAmount = Long.MAX_VALUE;
					}
					// Zero, negative entries such as "-5", and the Long.MAX_VALUE fallback all get
					// the insufficient-balance toast.
					if (priceAmount > 0 && priceAmount <= amount) {
						_userBLL.dynamic_like(dynamicId, priceAmount, new CallBack() {
							
							@Override
							public void run(boolean isError, Object data) {
								// On error no message is shown and the screen stays open.
								if(!isError){
									new Dialog(FeedCoinActivity.this).centerToast("您的支持将全部直达练习生！");
									finish();
								}
							}
						});
					}else{
						new Dialog(FeedCoinActivity.this).centerToast("您的豆子余额不足啦!");
					}
				}
				break;

			default:
				break;
			}
		}
	};

}
