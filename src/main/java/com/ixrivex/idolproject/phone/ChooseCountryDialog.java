/*
 * Dialog that lists one tappable row per country or region, showing the name and "+" plus the area
 * code. Tapping a row closes the dialog and reports that row's index. The static arrays and
 * getName are used by the register and login screens to turn a stored index into a label or an
 * area code.
 */
package com.ixrivex.idolproject.phone;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralnelin.CallBack;

import com.ixrivex.idolproject.R;

/**
 * 选择国家或地区。dms 是区号，下标即 SharedPreferencesUtil 的 countryindex；回调 data 为下标。
 */
public class ChooseCountryDialog extends Dialog {
	/**
	 * Parallel to dms: entry i here names the area code dms[i], so both must keep the same length
	 * and order.
	 */
	public static String[] countrys = { "中国", "中国香港", "中国澳门", "中国台湾", "美国", "日本", "韩国", "新加坡" };
	public static String[] dms = { "86", "852", "853", "886", "1", "81", "82", "65" };
	CallBack callBack;

	public ChooseCountryDialog(Context context, CallBack callBack) {
		// Built with the app's Dialog style resource.
		super(context, R.style.Dialog);
		this.callBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_checkcountry);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		// Rows are built in array order, so row i reports index i.
		for (int i = 0; i < dms.length; i++) {
			View item = getLayoutInflater().inflate(R.layout.country_item, linearLayout, false);
			((TextView) item.findViewById(R.id.country_name)).setText(countrys[i]);
			((TextView) item.findViewById(R.id.country)).setText("+" + dms[i]);
			// Copied into a final for the listener; index 4 reports the "1" area code.
			final int index = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closed before the callback runs, so the callback can update the screen that
					// opened it.
					dismiss();
					callBack.run(false, index);
				}
			});
			linearLayout.addView(item);
		}
	}

	/** 显示用：“中国 +86” */
	public static String getName(int index) {
		// An index outside 0 to 7 throws ArrayIndexOutOfBoundsException.
		return countrys[index] + " +" + dms[index];
	}
}
