/*
 * Lets a user reset their password with a phone check code. onCreate reads the country index and
 * phone number from the launching Intent, takes the dialling code from ChooseCountryDialog.dms,
 * and init wires the two buttons. The resend button asks UserBLL for a new check code for the same
 * number. The confirm button validates the three fields and, once they pass, copies them into
 * fields that loadData sends to UserBLL.front_forget. A reply with msgCode 100000 shows a toast
 * and calls exit on the ExitApplication instance this activity registered itself with in onCreate.
 */
package com.ixrivex.idolproject.phone;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralnelin.CallBack;
import cn.ralnelin.Dialog;
import cn.ralnelin.String_;

import com.ixrivex.idolproject.ExitApplication;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class RetrievePasswordActivity extends BaseActivity {
	EditText codeRegister, newpasswordEditText, passwordEditText;
	Button okButton, againCodeButton;
	TextView phone_register;
	/**
	 * Index into ChooseCountryDialog.dms, taken from the mIndex extra.
	 */
	private int mCountryIndex;
	String diallingCode;
	String phoneNumber;
	UserBLL _UserBLL;
	Dialog _Dialog = new Dialog(this);
	/**
	 * Snapshot of the inputs taken once every check passes; loadData reads these rather than the
	 * EditTexts.
	 */
	String cellPhoneNumber;
	String checkCode;
	String password;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve);
		ExitApplication.getInstance().addActivity(this);
		hiddenAllView();
		setNavigationBarTitle("忘记密码");
		setLeftButtonHidder(false);
		// mIndex defaults to 0, so without it the first entry of dms is used; an index past the
		// end of dms throws on the next line.
		mCountryIndex = getIntent().getIntExtra("mIndex", 0);
		diallingCode = ChooseCountryDialog.dms[mCountryIndex];
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		_UserBLL = new UserBLL(this);
		phone_register = (TextView) findViewById(R.id.phone_register);
		// Only shows the number; the code and reset requests use the phoneNumber field read above.
		phone_register.setText(getIntent().getStringExtra("phoneNumber"));
		init();

	}

	void init() {
		codeRegister = (EditText) findViewById(R.id.codeRegister);
		newpasswordEditText = (EditText) findViewById(R.id.newpasswordEditText);
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		okButton = (Button) findViewById(R.id.okButton);
		againCodeButton = (Button) findViewById(R.id.againCodeButton);
		againCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GetMessageCode(phoneNumber);
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, so one tap shows at most one
				// toast; the passwords are compared with equals, so case and spaces count.
				if (String_.isEmpty(codeRegister.getText().toString())) {
					_Dialog.toast("请输入验证码");
				} else if (String_.isEmpty(newpasswordEditText.getText()
						.toString())) {
					_Dialog.toast("请输入新密码");
				} else if (String_.isEmpty(passwordEditText.getText()
						.toString())) {
					_Dialog.toast("请再次输入密码");
				} else if (!passwordEditText.getText().toString()
						.equals(newpasswordEditText.getText().toString())) {
					_Dialog.toast("2次密码输入不一致");
				} else {
					cellPhoneNumber = phoneNumber;
					checkCode = codeRegister.getText().toString();
					password = newpasswordEditText.getText().toString();
					loadData();
				}
			}
		});
	}

	void loadData() {
		_UserBLL.front_forget(diallingCode, cellPhoneNumber, checkCode,
				password, new CallBack() {

					@Override
					public void run(boolean isError, Object data) {
						if (isError == false) {
							// Only msgCode 100000 is treated as success; any other code leaves the
							// screen as it is.
							if (((JSONObject) data).optInt("msgCode") == 100000) {
								_Dialog.toast("修改完成");
								ExitApplication.getInstance().exit();
							}
						}
					}
				});
	}

	void GetMessageCode(String phoneNumber) {
		// Argument order differs from front_forget: the number comes first, then the dialling
		// code.
		_UserBLL.front_generateCheckCode(phoneNumber, diallingCode,
				new CallBack() {

					@Override
					public void run(boolean isError, Object data) {
					}
				});
	}
}
