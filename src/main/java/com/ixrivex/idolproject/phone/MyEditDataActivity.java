/*
 * Sets up a screen from activity_my_edit_data with a navigation title and
 * setLeftButtonHidder(false); nothing more.
 */
package com.ixrivex.idolproject.phone;

import android.os.Bundle;

import com.ixrivex.idolproject.R;

public class MyEditDataActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_edit_data);
		setNavigationBarTitle("编辑资料");
		setLeftButtonHidder(false);
	}

}
