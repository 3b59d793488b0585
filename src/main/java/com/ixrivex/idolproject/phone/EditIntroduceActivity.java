/*
 * Edits a description passed in the "data" extra and returns text under the same key. Confirm
 * rejects blank or whitespace-only input with an alert and otherwise returns the edited text. The
 * left button and back return the original text unchanged. Resume and pause are reported to
 * MobclickAgent.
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

//编辑资料-修改简介界面
public class EditIntroduceActivity extends BaseActivity {

	EditText editintroductionEditText;
	/**
	 * The text as received, returned on cancel so the caller's description view keeps its value.
	 */
	String tempString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_data_introduction);
		hiddenAllView();
		setLeftButtonHidder(false);
		setNavigationBarLeftButton("", -1, new CallBack() {

			@Override
			public void run(boolean isError, Object data) {
				
				// Only the extras of a result intent reach the caller, so the target class here
				// has no effect.
				setResult(RESULT_OK, new Intent(EditIntroduceActivity.this,EditDataActivity.class).putExtra("data", tempString));
				finish();

			}
		});
		setNavigationBarTitle("编辑资料");

		setRightButtonHidder(false);

		setNavigationBarRightButton("确定", -1, new CallBack() {

			@Override
			public void run(boolean isError, Object data) {
				String string = editintroductionEditText.getText().toString();
				// Text made only of spaces counts as empty.
				if (TextUtils.isEmpty(string)||TextUtils.isEmpty(string.trim())) {
					new Dialog(EditIntroduceActivity.this).alert("请输入内容");
				} else {
					
					setResult(RESULT_OK,new Intent(EditIntroduceActivity.this,EditDataActivity.class).putExtra("data", string));
					finish();
				}
				

			}
		});
		Intent intent = getIntent();
		editintroductionEditText = (EditText)findViewById(R.id.editintroductionEditText);
		
		tempString = intent.getStringExtra("data");
		editintroductionEditText.setText(intent.getStringExtra("data"));
		
	}
	@Override
	public void onBackPressed() {
		
		setResult(RESULT_OK, new Intent(EditIntroduceActivity.this,EditDataActivity.class).putExtra("data", tempString));
		finish();
		super.onBackPressed();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking pairs onResume with the onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
