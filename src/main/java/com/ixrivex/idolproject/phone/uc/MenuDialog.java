/*
 * Shows a dialog whose menu buttons are built from a string array and reports the tapped button's
 * index through a CallBack. The views are looked up in onCreate, so setMenus only works once the
 * dialog has been created, for example after show(). Taps on dialogLinearLayout, on the cancel
 * button or outside the dialog dismiss it.
 */
package com.ixrivex.idolproject.phone.uc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.ralnelin.CallBack;

import com.ixrivex.idolproject.R;

public class MenuDialog extends Dialog
{
	Button cancelButton;
	/**
	 * Receives run(false, index) when a menu button is tapped; while null, menu taps do nothing.
	 */
	CallBack callBack;

	public MenuDialog(Context context)
	{
		super(context, R.style.Dialog);
	}

	LinearLayout menusLinearLayout;

	LinearLayout dialogLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.menudialog);

		menusLinearLayout = (LinearLayout) findViewById(R.id.menusLinearLayout);
		dialogLinearLayout = (LinearLayout) findViewById(R.id.dialogLinearLayout);
		cancelButton = (Button) findViewById(R.id.cancelButton);

		dialogLinearLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		Window window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setAttributes(window.getAttributes());
		this.setCanceledOnTouchOutside(true);

	}

	/**
	 * Replaces any earlier buttons with one button per string, each with weight 1 and a 10-pixel
	 * top margin. Id and tag are both the array index, so {"A","B"} gives tags 0 and 1.
	 */
	public void setMenus(String[] menus)
	{
		menusLinearLayout.removeAllViews();
		for (int i = 0; i < menus.length; i++)
		{
			Button button = (Button) View.inflate(getContext(), R.layout.menudialog_item, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			lp.setMargins(0, 10, 0, 0);
			button.setText(menus[i]);
			button.setId(i);
			button.setTag(i);
			button.setOnClickListener(onclickListener);
			button.setLayoutParams(lp);
			menusLinearLayout.addView(button);
		}

	}

	View.OnClickListener onclickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			// The tag is the Integer index set in setMenus. The dialog stays open after a choice
			// unless the callback dismisses it.
			int index = (Integer) view.getTag();
			if (callBack != null)
				callBack.run(false, index);

		}
	};

	public void setCallback(CallBack callback)
	{
		this.callBack = callback;
	}
}
