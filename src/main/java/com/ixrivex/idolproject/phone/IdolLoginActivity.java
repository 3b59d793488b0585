/*
 * Phone login screen. It takes the country index and phone number from the starting intent, or the
 * stored country, checks both fields, and logs in through UserBLL with the account as
 * "areaCode-phone". On success it saves the login parameters, user details and followed list to
 * Config, stores the country, and starts MainActivity in a cleared task. Forgot password requires
 * a phone number and passes the index and number on to RetrievePasswordActivity.
 */
package com.ixrivex.idolproject.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralnelin.CallBack;
import cn.ralnelin.Config;
import cn.ralnelin.Dialog;
import cn.ralnelin.String_;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;

import org.json.JSONObject;

/**
 * 手机号登录。成功后保存 SplashActivity 自动登录要读的参数，进入 MainActivity。
 */
public class IdolLoginActivity extends BaseActivity {
	TextView checkcountry;
	EditText account_login, password_login;
	int mIndex;
	UserBLL _UserBLL;
	/**
	 * Built during construction; both keep the Activity and use it only on later calls.
	 */
	Config _Config = new Config(this);
	Dialog _Dialog = new Dialog(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		hiddenAllView();
		setNavigationBarTitle("登录");
		setLeftButtonHidder(false);
		_UserBLL = new UserBLL(this);
		// Falls back to the stored country when the intent has no index.
		mIndex = getIntent().getIntExtra("mIndex", SharedPreferencesUtil.getCountry(this));
		checkcountry = (TextView) findViewById(R.id.checkcountry);
		checkcountry.setText(ChooseCountryDialog.getName(mIndex));
		checkcountry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ChooseCountryDialog(IdolLoginActivity.this, new CallBack() {
					@Override
					public void run(boolean isError, Object data) {
						mIndex = (Integer) data;
						checkcountry.setText(ChooseCountryDialog.getName(mIndex));
					}
				}).show();
			}
		});
		account_login = (EditText) findViewById(R.id.account_login);
		// A missing extra leaves the field empty.
		account_login.setText(getIntent().getStringExtra("phoneNumber"));
		password_login = (EditText) findViewById(R.id.password_login);
		findViewById(R.id.login_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (String_.isEmpty(account_login.getText().toString())) {
					_Dialog.toast("请输入手机号");
				} else if (String_.isEmpty(password_login.getText().toString())) {
					_Dialog.toast("请输入密码");
				} else {
					login(ChooseCountryDialog.dms[mIndex], account_login.getText().toString(), password_login.getText().toString());
				}
			}
		});
		findViewById(R.id.forget_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A phone number is required before the forgot-password screen opens.
				if (String_.isEmpty(account_login.getText().toString())) {
					_Dialog.toast("请输入手机号");
					return;
				}
				startActivity(new Intent(IdolLoginActivity.this, RetrievePasswordActivity.class).putExtra("mIndex", mIndex)
						.putExtra("phoneNumber", account_login.getText().toString()));
			}
		});
	}

	void login(final String countryNum, final String accountName, final String password) {
		// Example: area code "852" and phone "12345678" are sent as "852-12345678"; the three
		// nulls leave the other login arguments unset.
		_UserBLL.front_login(countryNum + "-" + accountName, password, null, null, null, new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				if (isError) {
					// On error nothing is saved and the screen stays open.
					return;
				}
				JSONObject json = (JSONObject) data;
				_Config.set("countryNumParame", countryNum);
				_Config.set("accountNameParame", accountName);
				_Config.set("passwordParame", password);
				// The token fields are cleared so that only the phone login parameters remain
				// stored.
				_Config.set("accessToken", null);
				_Config.set("accessTokenType", null);
				_Config.set("openId", null);
				_Config.set("userId", json.optString("id"));
				_Config.set("idolState", json.optString("idolState"));
				_Config.set("accountName", accountName);
				_Config.set("userInfo", json.toString());
				// Stored as the array that Utility's focus helpers read and update.
				_Config.set("focused", json.optJSONArray("focus"));
				SharedPreferencesUtil.putCountry(getApplicationContext(), mIndex);
				// NEW_TASK with CLEAR_TASK removes all earlier screens, registration included, so
				// back does not return to login.
				startActivity(new Intent(IdolLoginActivity.this, MainActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
				finish();
			}
		});
	}
}
