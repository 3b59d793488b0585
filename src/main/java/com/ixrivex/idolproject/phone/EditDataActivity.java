/*
 * Shows the user's profile and saves one field at a time to the server. The profile JSON comes
 * from MyHomeFragment.UserInfo, and setValue draws it into the text views and the tag row. Each
 * button opens an editor activity under its own request code, or a date dialog for the birthday.
 * The value that comes back is put into a fresh single-key condition object, and ChangeUserInfo
 * sends it through UserBLL. On success the server's returned user object replaces UserInfo and the
 * screen is redrawn. Leaving by the back key or the left bar button sends a local broadcast with
 * the EDITDATAACTIVITY action.
 */
package com.ixrivex.idolproject.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralnelin.CallBack;
import cn.ralnelin.Dialog;
import cn.ralnelin.String_;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.phone.uc.DateDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditDataActivity extends BaseActivity {
	Button nickNameButton,realNameButton,sexButton,
	birthDayButton,earthButton,jobButton,descriptionButton,tagsButton;
	TextView nickNameTextView,realNameTextView,authInfoTextView,sexTextView,birthdayTextView,jobTextView,descriptionTextView,earthTextView;
	LinearLayout tagsView;
	UserBLL _UserBLL;
	/**
	 * Starts empty but is pointed at MyHomeFragment's object in onCreate. Java assigns references,
	 * so until the first save both names refer to the same JSON.
	 */
	JSONObject UserInfo = new JSONObject();
	/**
	 * Holds only the field being changed; each edit builds a new one so a request never carries
	 * fields from an earlier edit.
	 */
	JSONObject condition = new JSONObject();
	/**
	 * Running count of characters in the tags shown so far; setValue resets it before drawing.
	 */
	int thisLength=0;
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.realNameButton://姓名
				// EditRealNameActivity edits realName, nickName, location and job; the request
				// code alone tells onActivityResult which field the returned text belongs to.
				startActivityForResult(new Intent(EditDataActivity.this, EditRealNameActivity.class).putExtra("data", UserInfo.optString("realName")), 0);
				break;
			case R.id.nickNameButton://昵称
				startActivityForResult(new Intent(EditDataActivity.this, EditRealNameActivity.class).putExtra("data", UserInfo.optString("nickName")), 1);
				break;
			case R.id.sexButton://性别
				startActivityForResult(new Intent(EditDataActivity.this, ChoiceSexActivity.class).putExtra("data", UserInfo.optInt("sex")), 3);
				break;
			case R.id.birthDayButton://生日
				DateDialog dialog = new DateDialog(EditDataActivity.this);
				dialog.show();
				dialog.setCallback(new CallBack() {
					
					@Override
					public void run(boolean isError, Object data) {
						try {
							// The birthday is saved straight from the dialog callback as
							// data.toString() and does not go through onActivityResult.
							condition=new JSONObject();
							condition.put("birthDay", data.toString());
							ChangeUserInfo();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				break;
			case R.id.earthButton://所在地
				startActivityForResult(new Intent(EditDataActivity.this, EditRealNameActivity.class).putExtra("data", UserInfo.optString("location")), 4);
				break;
			case R.id.jobButton://职业
				startActivityForResult(new Intent(EditDataActivity.this, EditRealNameActivity.class).putExtra("data", UserInfo.optString("job")), 5);
				break;
			case R.id.tagsButton://偏好
				startActivityForResult(new Intent(EditDataActivity.this, TagsActivity.class).putExtra("data", UserInfo.optString("tags")), 7);
				break;
			case R.id.descriptionButton://个人简介
				startActivityForResult(new Intent(EditDataActivity.this, EditIntroduceActivity.class).putExtra("data", UserInfo.optString("description")), 6);
				break;
			}
		}
	};
	
	public static final String EDITDATAACTIVITY = "editdataactivity";

	@Override
	public void onBackPressed() {  
		// The broadcast goes out before super.onBackPressed finishes the activity, the same order
		// the left bar button uses.
		Intent i = new Intent();  
		i.setAction(EDITDATAACTIVITY);  
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);  
		super.onBackPressed();  
		} 
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hiddenAllView();
		hiddenSegmentControll(true);
		setNavigationBarTitle("编辑资料");
		setLeftButtonHidder(false);
		setNavigationBarLeftButton("", -1, new CallBack() {
			
			@Override
			public void run(boolean isError, Object data) {
				 Intent i = new Intent();  
		   		 i.setAction(EDITDATAACTIVITY);  
		   		 LocalBroadcastManager.getInstance(EditDataActivity.this).sendBroadcast(i);
		   		 EditDataActivity.this.finish();
			}
		});
		setContentView(R.layout.activity_edit_data);

		// Read in onCreate, so any change MyHomeFragment makes to that field later does not reach
		// this screen.
		UserInfo =MyHomeFragment.UserInfo;
		
		_UserBLL=new UserBLL(this);
        
		init();
	}

	void init(){

		jobTextView=(TextView) findViewById(R.id.jobTextView);
		earthTextView=(TextView) findViewById(R.id.earthTextView);
		realNameButton=(Button) findViewById(R.id.realNameButton);
		nickNameButton=(Button) findViewById(R.id.nickNameButton);
		sexButton=(Button) findViewById(R.id.sexButton);
		birthDayButton=(Button) findViewById(R.id.birthDayButton);
		earthButton=(Button) findViewById(R.id.earthButton);
		jobButton=(Button) findViewById(R.id.jobButton);
		tagsButton=(Button) findViewById(R.id.tagsButton);
		descriptionButton=(Button) findViewById(R.id.descriptionButton);
		
		realNameTextView=(TextView) findViewById(R.id.realNameTextView);
		nickNameTextView=(TextView) findViewById(R.id.nickNameTextView);
		authInfoTextView=(TextView) findViewById(R.id.authInfoTextView);
		sexTextView=(TextView) findViewById(R.id.sexTextView);
		birthdayTextView=(TextView) findViewById(R.id.birthDayTextView);
		tagsView=(LinearLayout) findViewById(R.id.myViewGroup);
		descriptionTextView=(TextView) findViewById(R.id.descriptionTextView);
		
		setValue(UserInfo);
	}
	
	void setValue(JSONObject UserInfo){
		thisLength=0;
		realNameTextView.setText(UserInfo.optString("realName"));
		nickNameTextView.setText(UserInfo.optString("nickName"));
		if(!String_.isEmpty(UserInfo.optString("authInfo")))
		{
			authInfoTextView.setText(UserInfo.optString("authInfo"));
		}
		earthTextView.setText(UserInfo.optString("location"));
		jobTextView.setText(UserInfo.optString("job"));
		// Any value other than 1, including a missing sex that optInt reads as 0, is shown as
		// male.
		if(UserInfo.optInt("sex") == 1)
		{
			sexTextView.setText("女");	
		}
		else
		{
			sexTextView.setText("男");
		}
        // Both formats use the default time zone, so parsing and reformatting keep the calendar
        // date: "1995-03-08T00:00:00" is shown as "1995-03-08".
        SimpleDateFormat simpeDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat  simpeDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        Date  date;
		try {
			date = simpeDateFormat.parse(UserInfo.optString("birthDay"));
			birthdayTextView.setText(simpeDateFormat1.format(date));			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		descriptionTextView.setText(UserInfo.optString("description"));
		JSONArray tags = UserInfo.optJSONArray("tags");
		if (tags != null && tags.length() > 0) {
			tagsView.removeAllViews();
			for (int i = 0; i < tags.length(); i++) {
				JSONObject item = tags.optJSONObject(i);
				TextView tagsTextView = new TextView(this);
				tagsTextView.setText(item.optString("name"));
				// The limit counts the characters of the tags already added plus this one. For
				// names of lengths 2, 4, 6 and 3: 2 gives 2 and is shown, 4 gives 6 and is shown,
				// 6 gives 12 and is skipped while the total stays 6, and 3 gives 9 and is shown.
				int length = thisLength+item.optString("name").length();
				tagsTextView.setTag(item);
				tagsTextView.setTextColor(getResources().getColor(R.color.black));
				tagsTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_checkbox_background_normal));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(15, 0, 0, 0);
				tagsTextView.setPadding(20, 10, 20, 10);
				tagsTextView.setLayoutParams(lp);
				tagsTextView.setTextSize(15);
				// 只显示总字数不超过9的标签
				if(length<=9)
				{
					thisLength=length;
					tagsView.addView(tagsTextView);
				}
			}
		} else {
			// A missing or empty tags array clears the row, so tags from a previous draw do not
			// remain.
			tagsView.removeAllViews();
		}
		// Listeners are attached here instead of in init, so they are set again after every save;
		// each button gets the same shared listener object back.
		realNameButton.setOnClickListener(onClickListener);
		nickNameButton.setOnClickListener(onClickListener);
		sexButton.setOnClickListener(onClickListener);
		birthDayButton.setOnClickListener(onClickListener);
		earthButton.setOnClickListener(onClickListener);
		jobButton.setOnClickListener(onClickListener);
		tagsButton.setOnClickListener(onClickListener);
		descriptionButton.setOnClickListener(onClickListener);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes map to fields: 0 realName, 1 nickName, 2 authInfo, 3 sex, 4 location, 5
		// Job, 6 description, 7 Tags. Each case sends only its own key.
		switch (requestCode) {
		case 0:
			condition=new JSONObject();
			try {
				condition.put("realName", data.getStringExtra("data"));
				ChangeUserInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			condition=new JSONObject();
			try {
				condition.put("nickName", data.getStringExtra("data"));
				ChangeUserInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			condition=new JSONObject();
			try {
				condition.put("authInfo", data.getStringExtra("data"));
				ChangeUserInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			condition=new JSONObject();
			try {
				// If the extra is absent, 0 is sent, which setValue shows as male.
				condition.put("sex", data.getIntExtra("data", 0));
				ChangeUserInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4:
			condition=new JSONObject();
			try {
				condition.put("location", data.getStringExtra("data"));
				ChangeUserInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 5:
			condition=new JSONObject();
			try {
				condition.put("Job", data.getStringExtra("data"));
				ChangeUserInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 6:
			condition=new JSONObject();
			try {
				condition.put("description", data.getStringExtra("data"));
				ChangeUserInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 7:
			condition=new JSONObject();
			try {
				condition.put("Tags", data.getStringExtra("data"));
				ChangeUserInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Uses whatever condition holds when it is called, so condition must be filled first. An error
	 * response changes nothing on screen and shows no message.
	 */
	void ChangeUserInfo(){
		_UserBLL.info_changeUserInfo2(condition,new CallBack() {
			
			@Override
			public void run(boolean isError, Object data) {
				if(!isError)
				{
					// The "data" object of the response is taken as the complete updated user. It
					// replaces UserInfo and redraws every field, not only the one that was edited.
					JSONObject json = ((JSONObject) data).optJSONObject("data");
					UserInfo = json;
					setValue(json);
					new Dialog(EditDataActivity.this).alert("保存成功");
				}
			}
		});
	}
}
