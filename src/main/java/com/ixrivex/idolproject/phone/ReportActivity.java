/*
 * Lets the user report an item whose id comes from the intent's "id" extra. Seven reason rows each
 * toggle a checkbox together with its drawable, and an eighth row opens EditIntroduceActivity for
 * a free-text note. That note returns through onActivityResult into buchongTextView, with "未填写"
 * standing for no text. Submitting joins the tags of the checked boxes into a comma-separated Type
 * and sends it with the note through UserBLL.submitReport. Success finishes the screen.
 */
package com.ixrivex.idolproject.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralnelin.CallBack;
import cn.ralnelin.Dialog;
import cn.ralnelin.String_;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @name 举报界面
 *
 */
public class ReportActivity extends BaseActivity implements
		 View.OnClickListener {
	/**
	 * Each row handles clicks in onClick in place of its checkbox.
	 */
	private LinearLayout seqingLinearLayout,qizhaLinearLayout,yaoyanLinearLayout,guanggaoLinearLayout;
	private LinearLayout zhengzhiLinearLayout,yinsiLinearLayout,qinquanLinearLayout,buchongLinearLayout;
	private TextView buchongTextView;
	private CheckBox seqingCheckBox,qizhaCheckBox,yaoyanCheckBox,guanggaoCheckBox,zhengzhiCheckBox,
	yinsiCheckBox,qinquanCheckBox;
	/**
	 * Filled in onCreate in a fixed order, which sets the order of reasons inside Type.
	 */
	List<CheckBox> checkBoxs = new ArrayList<CheckBox>();
	/**
	 * Built up during one submit tap and reset in the response callback.
	 */
	String Type = "";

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
		// Defaults to 0 when the intent has no "id" extra.
		final long dynamicId = getIntent().getLongExtra("id", 0);

		setNavigationBarTitle("举报用户");
		setLeftButtonHidder(false);
		setNavigationBarLeftButton("", R.drawable.menu_return, new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				ReportActivity.this.finish();
			}
		});
		setNavigationBarRightButton("提交", -1, new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				for (CheckBox checkBox : checkBoxs) {
					if (checkBox.isChecked()) {
						// Each checked box adds its String tag, so boxes tagged "x" and "y" give
						// "x" and then "x,y".
						Type = addString(Type, (String) checkBox.getTag());
					}
				}
				if (Type.equals("")) {
					new Dialog(ReportActivity.this).centerToast(
						"请至少选择一个理由!");
				}else {
					UserBLL _userBLL = new UserBLL(ReportActivity.this);
					String reason = buchongTextView.getText().toString();
					// The placeholder text counts as no note, so only a real note is sent.
					if (reason.equals("未填写")||reason.equals("")) {
						reason = "";
					}
					_userBLL.submitReport(dynamicId, 0L, Type, reason, new CallBack() {
						@Override
						public void run(boolean isError, Object data) {
							// Cleared on both outcomes; otherwise a retry would append the same
							// reasons again.
							Type = "";
							if (!isError) {
								Toast.makeText(getApplicationContext(),
										"提交成功！", Toast.LENGTH_SHORT).show();
								finish();
							}else {
								Toast.makeText(getApplicationContext(),
										"提交失败！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
		
		// The layout must be set before init and the listeners so the views exist, and the
		// checkbox list is filled after init, when the fields are no longer null.
		setContentView(R.layout.activity_report);
		init();
		setOnClickListener();
		checkBoxs.add(seqingCheckBox);
		checkBoxs.add(qizhaCheckBox);
		checkBoxs.add(yaoyanCheckBox);
		checkBoxs.add(guanggaoCheckBox);
		checkBoxs.add(zhengzhiCheckBox);
		checkBoxs.add(yinsiCheckBox);
		checkBoxs.add(qinquanCheckBox);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed edit changes the note; an empty result shows the placeholder again.
		if (resultCode == RESULT_OK) {
			String str = data.getStringExtra("data");
			
			if (!str.equals("")) {
				buchongTextView.setText(str);
			}else {
				buchongTextView.setText("未填写");
			}
		}
	}
	private void init() {
		// LinearLayout
		seqingLinearLayout = (LinearLayout) findViewById(R.id.seqingLinearLayout);
		qizhaLinearLayout = (LinearLayout) findViewById(R.id.qizhaLinearLayout);
		yaoyanLinearLayout = (LinearLayout) findViewById(R.id.yaoyanLinearLayout);
		guanggaoLinearLayout = (LinearLayout) findViewById(R.id.guanggaoLinearLayout);
		zhengzhiLinearLayout = (LinearLayout) findViewById(R.id.zhengzhiLinearLayout);
		yinsiLinearLayout = (LinearLayout) findViewById(R.id.yinsiLinearLayout);
		qinquanLinearLayout = (LinearLayout) findViewById(R.id.qinquanLinearLayout);
		buchongLinearLayout = (LinearLayout) findViewById(R.id.buchongLinearLayout);
		
		//CheckBox
		seqingCheckBox = (CheckBox) findViewById(R.id.seqingCheckBox);
		// Every box starts with the unchecked drawable; onClick swaps between report_btn and
		// report_btn_select to match the checked state.
		seqingCheckBox.setButtonDrawable(R.drawable.report_btn);
		qizhaCheckBox = (CheckBox) findViewById(R.id.qizhaCheckBox);
		qizhaCheckBox.setButtonDrawable(R.drawable.report_btn);
		yaoyanCheckBox = (CheckBox) findViewById(R.id.yaoyanCheckBox);
		yaoyanCheckBox.setButtonDrawable(R.drawable.report_btn);
		guanggaoCheckBox = (CheckBox) findViewById(R.id.guanggaoCheckBox);
		guanggaoCheckBox.setButtonDrawable(R.drawable.report_btn);
		zhengzhiCheckBox = (CheckBox) findViewById(R.id.zhengzhiCheckBox);
		zhengzhiCheckBox.setButtonDrawable(R.drawable.report_btn);
		yinsiCheckBox = (CheckBox) findViewById(R.id.yinsiCheckBox);
		yinsiCheckBox.setButtonDrawable(R.drawable.report_btn);
		qinquanCheckBox = (CheckBox) findViewById(R.id.qinquanCheckBox);
		qinquanCheckBox.setButtonDrawable(R.drawable.report_btn);
		
		buchongTextView = (TextView) findViewById(R.id.buchongTextView);
		
	}
	private void setOnClickListener() {
		seqingLinearLayout.setOnClickListener(this);
		qizhaLinearLayout.setOnClickListener(this);
		yaoyanLinearLayout.setOnClickListener(this);
		guanggaoLinearLayout.setOnClickListener(this);
		zhengzhiLinearLayout.setOnClickListener(this);
		yinsiLinearLayout.setOnClickListener(this);
		qinquanLinearLayout.setOnClickListener(this);
		buchongLinearLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Each reason case flips its checkbox and drawable together, so the image always matches
		// isChecked.
		switch (v.getId()) {
		case R.id.seqingLinearLayout:
			// 色情
			if (seqingCheckBox.isChecked()) {
				seqingCheckBox.setButtonDrawable(R.drawable.report_btn);
				seqingCheckBox.setChecked(false);
				
			}else {
				seqingCheckBox.setButtonDrawable(R.drawable.report_btn_select);
				seqingCheckBox.setChecked(true);	
			}
			break;
		case R.id.qizhaLinearLayout:
			// 欺诈
			if (qizhaCheckBox.isChecked()) {
				qizhaCheckBox.setButtonDrawable(R.drawable.report_btn);
				qizhaCheckBox.setChecked(false);
			}else {
				qizhaCheckBox.setButtonDrawable(R.drawable.report_btn_select);
				qizhaCheckBox.setChecked(true);	
			}
			break;
		case R.id.yaoyanLinearLayout:
			// 谣言
			if (yaoyanCheckBox.isChecked()) {
				yaoyanCheckBox.setButtonDrawable(R.drawable.report_btn);
				yaoyanCheckBox.setChecked(false);
			}else {
				yaoyanCheckBox.setButtonDrawable(R.drawable.report_btn_select);
				yaoyanCheckBox.setChecked(true);	
			}
			break;
		case R.id.guanggaoLinearLayout:
			// 广告
			if (guanggaoCheckBox.isChecked()) {
				guanggaoCheckBox.setButtonDrawable(R.drawable.report_btn);
				guanggaoCheckBox.setChecked(false);
				
			}else {
				guanggaoCheckBox.setButtonDrawable(R.drawable.report_btn_select);
				guanggaoCheckBox.setChecked(true);	
			}
			break;
		case R.id.zhengzhiLinearLayout:
			//  政治
			if (zhengzhiCheckBox.isChecked()) {
				zhengzhiCheckBox.setButtonDrawable(R.drawable.report_btn);
				zhengzhiCheckBox.setChecked(false);
			}else {
				zhengzhiCheckBox.setButtonDrawable(R.drawable.report_btn_select);
				zhengzhiCheckBox.setChecked(true);	
			}
			break;
		case R.id.yinsiLinearLayout:
			// 隐私
			if (yinsiCheckBox.isChecked()) {
				yinsiCheckBox.setButtonDrawable(R.drawable.report_btn);
				yinsiCheckBox.setChecked(false);
				
			}else {
				yinsiCheckBox.setButtonDrawable(R.drawable.report_btn_select);
				yinsiCheckBox.setChecked(true);	
			}
			break;
		case R.id.qinquanLinearLayout:
			// 侵权
			if (qinquanCheckBox.isChecked()) {
				qinquanCheckBox.setButtonDrawable(R.drawable.report_btn);
				qinquanCheckBox.setChecked(false);
			}else {
				qinquanCheckBox.setButtonDrawable(R.drawable.report_btn_select);
				qinquanCheckBox.setChecked(true);	
			}
			break;
		case R.id.buchongLinearLayout:
			// 跳入编辑界面
			Intent intent = new Intent(ReportActivity.this, EditIntroduceActivity.class);
			// The editor gets "" instead of the placeholder, so the placeholder never appears as
			// text to edit.
			intent.putExtra("data", buchongTextView.getText().toString().equals("未填写") ? "" : buchongTextView.getText().toString());
			// onActivityResult does not check request code 0, since this is the only request made.
			startActivityForResult(intent,0);
			break;
		default:
			break;
		}
	}
	// 判断是否为空，不为空则加逗号
	String addString(String child, String childAdd) {
		// A comma goes in only after existing text: "" plus "x" gives "x", and "x" plus "y" gives
		// "x,y".
		String newString = null;
		// 判空
		if (!String_.isEmpty(child)) {
			// 创建字符串
			newString =
					String.format("%s,%s", child,
							childAdd);
		} else {
			newString = childAdd;
		}
		return newString;
	}

}
