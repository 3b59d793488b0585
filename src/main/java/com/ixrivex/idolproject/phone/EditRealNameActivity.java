/*
 * Shows an edit box prefilled with the "data" string extra and returns a "data" extra to the
 * caller with RESULT_OK. Confirm returns the typed text only when it is not blank. The left button
 * and the back key return the original value unchanged.
 */
package com.ixrivex.idolproject.phone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import cn.ralnelin.CallBack;
import cn.ralnelin.Dialog;

import com.ixrivex.idolproject.R;
import com.umeng.analytics.MobclickAgent;

public class EditRealNameActivity extends BaseActivity {
	EditText editdataEditText;
	/**
	 * Original value from the launching intent, returned on cancel so the caller's value stays as
	 * it was.
	 */
	String tempString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_data);
		hiddenAllView();
		setLeftButtonHidder(false);
		setNavigationBarLeftButton("", -1, new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				setResult(RESULT_OK, new Intent(EditRealNameActivity.this, EditDataActivity.class).putExtra("data", tempString));
				finish();
			}
		});
		setRightButtonHidder(false);
		setNavigationBarTitle("编辑资料");
		setNavigationBarRightButton("确定", -1, new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				String str = editdataEditText.getText().toString();
				// Whitespace-only input counts as empty: "  " trims to "", so the alert is shown
				// and the screen stays open.
				if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim())) {
					new Dialog(EditRealNameActivity.this).alert("请输入内容");
				} else {
					setResult(RESULT_OK, new Intent(EditRealNameActivity.this, EditDataActivity.class).putExtra("data", str));
					finish();
				}
			}
		});
		editdataEditText = (EditText) findViewById(R.id.editdataEditText);
		Intent intent = getIntent();
		tempString = intent.getStringExtra("data");
		editdataEditText.setText(intent.getStringExtra("data"));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onBackPressed() {
		// The result is set before finishing, so the caller gets the original text with RESULT_OK
		// rather than a cancelled result.
		setResult(RESULT_OK, new Intent(this, EditDataActivity.class).putExtra("data", tempString));
		finish();
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
