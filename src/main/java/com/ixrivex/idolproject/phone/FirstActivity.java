/*
 * Registration screen for users who are not logged in. It starts from the stored country index and
 * lets ChooseCountryDialog change it, requests a check code for the phone number, and checks the
 * four fields before sending the registration through UserBLL. After a successful registration, or
 * when the login button is tapped, it opens IdolLoginActivity with the current index and phone
 * number. This screen stays open underneath.
 */
package com.ixrivex.idolproject.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralnelin.CallBack;
import cn.ralnelin.Dialog;
import cn.ralnelin.String_;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;

/**
 * 未登录用户的第一页：手机号注册（区号、验证码、密码、昵称），或去登录。
 */
public class FirstActivity extends BaseActivity {
	TextView checkcountry;
	EditText phoneRegister, codeRegister, passwordRegister, nicknameRegister;
	/**
	 * Index into ChooseCountryDialog.dms and countrys, not the area code itself.
	 */
	int mIndex;
	UserBLL _UserBLL;
	/**
	 * Created during construction; it only keeps the reference and uses it for later toasts.
	 */
	Dialog _Dialog = new Dialog(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activit_register);
		hiddenAllView();
		setNavigationBarTitle("注册");
		_UserBLL = new UserBLL(this);
		mIndex = SharedPreferencesUtil.getCountry(this);
		checkcountry = (TextView) findViewById(R.id.checkcountry);
		checkcountry.setText(ChooseCountryDialog.getName(mIndex));
		checkcountry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ChooseCountryDialog(FirstActivity.this, new CallBack() {
					@Override
					public void run(boolean isError, Object data) {
						// ChooseCountryDialog always reports an Integer row index.
						mIndex = (Integer) data;
						checkcountry.setText(ChooseCountryDialog.getName(mIndex));
					}
				}).show();
			}
		});
		phoneRegister = (EditText) findViewById(R.id.phoneRegister);
		codeRegister = (EditText) findViewById(R.id.codeRegister);
		passwordRegister = (EditText) findViewById(R.id.passwordRegister);
		nicknameRegister = (EditText) findViewById(R.id.nicknameRegister);
		findViewById(R.id.getcodeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the phone number is needed to request a code.
				if (String_.isEmpty(phone())) {
					_Dialog.toast("请输入手机号");
					return;
				}
				// The area code is sent separately: index 1 sends "852".
				_UserBLL.front_generateCheckCode(phone(), ChooseCountryDialog.dms[mIndex], new CallBack() {
					@Override
					public void run(boolean isError, Object data) {
						if (!isError) {
							_Dialog.toast("验证码已发送");
						}
					}
				});
			}
		});
		findViewById(R.id.registersdsd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are checked in screen order, and only the first empty one is reported.
				if (String_.isEmpty(phone())) {
					_Dialog.toast("请输入手机号");
				} else if (String_.isEmpty(codeRegister.getText().toString())) {
					_Dialog.toast("请输入验证码");
				} else if (String_.isEmpty(passwordRegister.getText().toString())) {
					_Dialog.toast("请输入密码");
				} else if (String_.isEmpty(nicknameRegister.getText().toString())) {
					_Dialog.toast("请输入昵称");
				} else {
					_UserBLL.front_reg(phone(), passwordRegister.getText().toString(), codeRegister.getText().toString(),
							ChooseCountryDialog.dms[mIndex], nicknameRegister.getText().toString(), new CallBack() {
								@Override
								public void run(boolean isError, Object data) {
									if (!isError) {
										_Dialog.toast("注册成功，请登录");
										// Login opens prefilled with this number and country.
										toLogin();
									}
								}
							});
				}
			}
		});
		findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLogin();
			}
		});
	}

	String phone() {
		return phoneRegister.getText().toString();
	}

	void toLogin() {
		// Passes the index, not the code, so the login screen can show the same label.
		startActivity(new Intent(this, IdolLoginActivity.class).putExtra("mIndex", mIndex).putExtra("phoneNumber", phone()));
	}
}
