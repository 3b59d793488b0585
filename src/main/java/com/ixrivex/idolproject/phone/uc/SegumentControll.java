/*
 * Builds a horizontal row of RadioButton segments from a string array and reports taps through a
 * CallBack. setSegments inflates one button per item and gives it a left, center or right
 * background by position. changeListener unchecks every button in buttons, checks the tapped one,
 * stores its tag in SelectedIndex and passes its id to the callback. setFocus moves the checked
 * state without calling back.
 */
package com.ixrivex.idolproject.phone.uc;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.ralnelin.CallBack;

import com.ixrivex.idolproject.R;

import java.util.ArrayList;
import java.util.List;

public class SegumentControll extends LinearLayout {

	public int count = 0;
	public int SelectedIndex = 0;
	List<RadioButton> buttons = new ArrayList<RadioButton>();

	public SegumentControll(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public SegumentControll(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	CallBack callBack;
	public void setSegments(String[] items) {
		count = items.length;
		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The -1 left margin pulls each non-first segment one pixel over its left neighbour; the
		// first segment keeps its default params.
		layoutParams.setMargins(-1, 0, 0, 0);
		// A lone item gets the one-piece background but no id, tag or listener, and it is not
		// added to buttons.
		if (count == 1) {
			RadioButton segument = (RadioButton) View.inflate(getContext(), R.layout.segumentcontroll, null);
			segument.setBackgroundResource(R.drawable.segument_onlyone);
			segument.setText(items[0]);
			this.addView(segument);
		} else {
			removeAllViews();
			boolean is日排行=false;
			if(items[0].equals("日排行"))is日排行=true;
			for (int i = 0; i < items.length; i++) {
				RadioButton segument = (RadioButton) View.inflate(getContext(), R.layout.segumentcontroll, null);
				// Id and tag both hold the index, so the third item gets 2.
				segument.setId(i);
				segument.setTag(i);
				if (i == 0) {
					segument.setBackgroundResource(R.drawable.segument_left);
				} else if (i == items.length - 1) {
					segument.setBackgroundResource(R.drawable.segument_right);
					segument.setLayoutParams(layoutParams);
				} else {
					segument.setBackgroundResource(R.drawable.segument_center);
					segument.setLayoutParams(layoutParams);
				}
				
				segument.setText(items[i]);
				
				// The text drops to 14sp only when the first item is the "日排行" label.
				if(is日排行)segument.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				
				segument.setOnClickListener(changeListener);
				this.addView(segument);
				buttons.add(segument);
			}
		}
	}

	
	OnClickListener changeListener = new OnClickListener() {
		public void onClick(View v) {
			for (RadioButton button : buttons) {
				button.setChecked(false);
			}
			((RadioButton) v).setChecked(true);
			Object indexObject = v.getTag();
			if (indexObject != null) {
				SelectedIndex = (Integer) indexObject;
				if (callBack != null) {
					callBack.run(false, v.getId());
				}
			}
		}
	};
	
	public void setFocus(int index) {
		// index is a child position, for example 0 for the leftmost segment.
		RadioButton rb = (RadioButton) this.getChildAt(index);
		for (RadioButton button : buttons) {
			button.setChecked(false);
		}
		rb.setChecked(true);
	}


	public void setCallback(CallBack callback) {
		callBack = callback;
	}
}
