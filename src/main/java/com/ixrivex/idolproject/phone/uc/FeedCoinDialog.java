/*
 * Dialog for giving coins to a dynamic. onCreate sets the layout, looks up the views and scales
 * the background image to the screen width. BindData then loads the balance into amount and sets
 * the give button to check the entry against that balance before calling one of two like
 * endpoints. On success the caller's callback gets the new amount and the dialog closes. BindData
 * needs the views, so it has to run after onCreate.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralnelin.CallBack;
import cn.ralnelin.String_;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;

import org.json.JSONObject;

//点击捐赠的dialog
public class FeedCoinDialog extends Dialog {
	/**
	 * Must be an Activity, because onCreate casts it to read the window manager.
	 */
	Context context;
	ImageView bgImageView;
	private TextView idolCountTextView;
	private EditText idolCountEditText;
	private Button closeButton;
	ImageButton feedButton;
	
	/**
	 * Balance from the latest info reply; it stays 0 until that reply arrives, so any positive
	 * entry made earlier is refused.
	 */
	long amount;
	
	UserBLL _userBLL;
	
	public FeedCoinDialog(Context context) {
		super(context, R.style.Dialog);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_contribute);
		_userBLL = new UserBLL(context);
		init();
		
		//调整bgImage的高度
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// The background drawable must be a BitmapDrawable for this cast.
		Bitmap bgImage = ((BitmapDrawable) bgImageView.getDrawable()).getBitmap();
		ViewGroup.LayoutParams bgImageLayout = bgImageView.getLayoutParams();
		// Keeps the aspect ratio at full screen width: a 600x300 bitmap on a 1080-wide display
		// gets height 300*1080/600 = 540, multiplying first so integer division loses less.
		bgImageLayout.height=bgImage.getHeight()*display.getWidth()/bgImage.getWidth();
		bgImageView.setLayoutParams(bgImageLayout);
	}
	
	private void init(){
		bgImageView = (ImageView) findViewById(R.id.bgImageView);
		
		idolCountTextView = (TextView) findViewById(R.id.idolCountTextView);
		idolCountEditText = (EditText) findViewById(R.id.idolCountEditText);
		closeButton = (Button) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(myOnClickLisener);
		feedButton = (ImageButton) findViewById(R.id.giveButton);
		// This listener only handles the close button, so giving does nothing until BindData
		// replaces it.
		feedButton.setOnClickListener(myOnClickLisener);
	}
	
	View.OnClickListener myOnClickLisener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.closeButton:
				FeedCoinDialog.this.dismiss();
				break;
			}
		}
	};

	/**
	 * isUser selects dynamic_like_user or dynamic_like. The callback gets (false, new amount) on
	 * success and (true, null) when the balance is too low.
	 */
	public void BindData(final long dynamicId, final Boolean isUser, final CallBack callback){
		//初始化账号余额
		_userBLL.info_selfDetailInfo(new CallBack() {
			public void run(boolean isErr, Object json) {
				if(!isErr){
					JSONObject jsonData = ((JSONObject)json).optJSONObject("data");
					// On a failed info request the previous amount and label stay unchanged.
					amount=jsonData.optLong("amount");
					idolCountTextView.setText("账户余额："+amount+"爱豆");
				}
			}
		});
		//处理点击event
		feedButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//确保用户输入的数量存在且不超过账户余额
				long priceAmount = 0;
				
				if(!String_.isEmpty(idolCountEditText.getText().toString())){
					// A literal "0" skips parsing and leaves priceAmount 0. Any other text must
					// parse as a long; more digits than a long holds are more than any balance.
					if(!idolCountEditText.getText().toString().equals("0")){
						try {
							priceAmount=Long.parseLong(idolCountEditText.getText().toString());
						} catch (NumberFormatException e) {
							priceAmount=Long.MAX_VALUE;
						}
					}
					// With a balance of 100, an entry of 30 is sent and 150 shows the low-balance
					// toast. "0" is also sent, since 0 <= amount.
					if(priceAmount<=amount){
						//根据isUser选择接口
						if(isUser){
							_userBLL.dynamic_like_user(dynamicId, priceAmount, new CallBack() {
								public void run(boolean isErr, Object json) {
									if(!isErr){
										JSONObject jsonData = ((JSONObject)json).optJSONObject("data");
										// On a failed like request neither the callback nor
										// dismiss runs, so the dialog stays open.
										callback.run(false, jsonData.optInt("amount"));
										new cn.ralnelin.Dialog(context).centerToast("您的支持将全部直达练习生！");
										FeedCoinDialog.this.dismiss();
									}
								}
							});
						}else{
							_userBLL.dynamic_like(dynamicId, priceAmount, new CallBack() {
								public void run(boolean isErr, Object json) {
									if(!isErr){
										JSONObject jsonData = ((JSONObject)json).optJSONObject("data");
										callback.run(false, jsonData.optInt("amount"));
										new cn.ralnelin.Dialog(context).centerToast("您的支持将全部直达练习生！");
										FeedCoinDialog.this.dismiss();
									}
								}
							});
						}						
					} else{
						new cn.ralnelin.Dialog(context).centerToast("您的豆子余额不足啦!");
						callback.run(true, null);
					}
						
				} else{
					// Empty input only shows a toast; the callback is not called.
					new cn.ralnelin.Dialog(context).centerToast("至少需要一颗爱豆!");
				}
			}
		});
	}
}
