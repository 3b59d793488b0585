/*
 * Shows a DatePicker dialog. Confirm dismisses it and sends the chosen date to the callback as a
 * string, with isError false; cancel only dismisses. setCallback must be called before confirm is
 * tapped.
 */
package com.ixrivex.idolproject.phone.uc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import cn.ralnelin.CallBack;

import com.ixrivex.idolproject.R;

/**
 * 选择生日：确定时回调 "yyyy-MM-dd"
 */
public class DateDialog extends Dialog {
	CallBack callBack;

	public DateDialog(Context context) {
		super(context, R.style.Dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_data_brithday);
		final DatePicker datePicker = (DatePicker) findViewById(R.id.editbrithdayDatePicker);
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				// DatePicker months start at 0, hence the +1. The month and day are zero-padded:
				// year 2001, month index 2, day 5 gives "2001-03-05".
				callBack.run(false, String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
						datePicker.getDayOfMonth()));
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setCallback(CallBack callBack) {
		this.callBack = callBack;
	}
}
