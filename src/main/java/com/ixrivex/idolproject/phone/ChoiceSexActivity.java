/*
 * Lets the user pick a sex and hands the choice back to the calling screen. The current value
 * arrives as the int extra "data", where 1 marks the woman option and 0 the man option. Tapping a
 * button updates thisSex and moves the checkmark. The left button, the right "确定" button and the
 * back key all return RESULT_OK with thisSex in the "data" extra.
 */
package com.ixrivex.idolproject.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.ralnelin.CallBack;

import com.ixrivex.idolproject.R;
import com.umeng.analytics.MobclickAgent;

public class ChoiceSexActivity extends BaseActivity {
	Button checkwomanButton;
	Button checkmanButton;
	ImageView checkwomanImageview;
	ImageView checkmanImageview;
	int thisSex;
	/**
	 * Only one checkmark is visible at a time. Each branch shows its own image and hides the other
	 * one.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.checkwomanButton:
				thisSex = 1;
				checkwomanImageview.setVisibility(View.VISIBLE);
				checkmanImageview.setVisibility(View.INVISIBLE);
				break;
			case R.id.checkmanButton:
				thisSex = 0;
				checkmanImageview.setVisibility(View.VISIBLE);
				checkwomanImageview.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_data_sex);

		// 隐藏左右两个按钮
		hiddenAllView();

		setLeftButtonHidder(false);
		setNavigationBarLeftButton("", -1, new CallBack() {

			@Override
			public void run(boolean isError, Object data) {
				// setResult only delivers the extras to the caller. The EditDataActivity component
				// set on this intent is not used to route the result.
				setResult(RESULT_OK, new Intent(ChoiceSexActivity.this,
						EditDataActivity.class).putExtra("data", thisSex));
				finish();
			}
		});
		setRightButtonHidder(false);
		setNavigationBarTitle("编辑资料");
		setNavigationBarRightButton("确定", -1, new CallBack() {

			@Override
			public void run(boolean isError, Object data) {

				setResult(RESULT_OK, new Intent(ChoiceSexActivity.this,
						EditDataActivity.class).putExtra("data", thisSex));
				finish();
			}
		});

		// Any value other than 1 shows the man checkmark, but thisSex keeps the raw value until a
		// button is tapped. For example, an incoming 2 is displayed as man yet returned as 2.
		int sex = getIntent().getIntExtra("data", 0);
		thisSex= sex;
		checkwomanButton = (Button) findViewById(R.id.checkwomanButton);
		checkwomanButton.setOnClickListener(onClickListener);
		checkmanButton = (Button) findViewById(R.id.checkmanButton);
		checkmanButton.setOnClickListener(onClickListener);

		checkwomanImageview = (ImageView) findViewById(R.id.checkwomanImageview);
		checkmanImageview = (ImageView) findViewById(R.id.checkmanImageview);

		if (sex == 1) {
			checkwomanImageview.setVisibility(View.VISIBLE);
			checkmanImageview.setVisibility(View.INVISIBLE);
		} else {
			checkmanImageview.setVisibility(View.VISIBLE);
			checkwomanImageview.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onBackPressed() {
		// The result is set before finishing so the caller receives the current choice when back
		// is pressed.
		setResult(RESULT_OK, new Intent(ChoiceSexActivity.this,
				EditDataActivity.class).putExtra("data", thisSex));
		finish();
		super.onBackPressed();
	}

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
}
