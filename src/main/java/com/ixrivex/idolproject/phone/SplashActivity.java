/*
 * Starts the app by logging in with credentials and tokens saved in Config, then routes to
 * MainActivity or FirstActivity depending on the reply. The account is sent as the country code
 * and the account name joined by a hyphen. On a successful reply it stores the returned profile
 * and focus list, and only when msgCode is 100000 does it open MainActivity and write the
 * credentials back. On an error it shows an alert when the network check fails and otherwise opens
 * FirstActivity.
 */
package com.ixrivex.idolproject.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.ralnelin.CallBack;
import cn.ralnelin.Config;
import cn.ralnelin.Dialog;

import com.ixrivex.idolproject.UserBLL;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SplashActivity extends Activity {
	/**
	 * Holds the most recently created instance; nothing in this class resets it.
	 */
	public static SplashActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SplashActivity.instance = this;  //设置静态变量
		final Config _Config=new Config(this);
		final String countryNumParame=_Config.getString("countryNumParame");
		final String accountNameParame=_Config.getString("accountNameParame");
		final String passwordParame=_Config.getString("passwordParame");
		final String accessToken=	_Config.getString("accessToken");
		final String accessTokenType=_Config.getString("accessTokenType");
		final String openId=_Config.getString("openId");
		final int currentIndex=SharedPreferencesUtil.getCountry(getApplicationContext());
		UserBLL _UserBLL=new UserBLL(getApplicationContext());
	
		// log in automatically with the stored credentials
		_UserBLL.front_login(countryNumParame+"-"+accountNameParame, passwordParame, accessToken, accessTokenType, openId, new CallBack() {

			@Override
			public void run(boolean isError, Object data) {
				if (isError == true) {
					// When the network check fails the alert stays up and no navigation happens.
					if (cn.ralnelin.System.checkNetWorkStatus(SplashActivity.this) != true) {
						new Dialog(SplashActivity.this).alert("服务器连接超时，请检查网络!");
					}else{
						startActivity(new Intent(SplashActivity.this,FirstActivity.class));
						finish();
					}
				} else {
					JSONObject json = (JSONObject) data;
					// These profile fields are saved for any successful reply, before the msgCode
					// check below.
					_Config.set("userId",json.optString("id"));
					_Config.set("idolState",json.optString("idolState"));
					_Config.set("accountName",accountNameParame);
					_Config.set("userInfo",json.toString());
					// Saved under the same key that the search screen reads back as its focused
					// array.
					_Config.set("focused",json.optJSONArray("focus"));
					if (json.optInt("msgCode") == 100000) {
						startActivity(new Intent(SplashActivity.this,MainActivity.class));
						// Writes back the same values read at startup, so the stored login stays
						// as it was.
						SharedPreferencesUtil.putCountry(getApplicationContext(),currentIndex);
						_Config.set("countryNumParame",countryNumParame);
						_Config.set("accountNameParame",accountNameParame);
						_Config.set("passwordParame",passwordParame);
						_Config.set("accessToken",accessToken);
						_Config.set("accessTokenType",accessTokenType);
						_Config.set("openId",openId);
						finish();
					}
				}
			}
		});

	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
