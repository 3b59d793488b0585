/*
 * A CheckBox that swaps its background between a normal and a checked drawable whenever its
 * checked state changes. Both constructors set the normal background and install the same
 * listener.
 */
package com.ixrivex.idolproject.phone.uc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixrivex.idolproject.R;

public class TagsButton extends CheckBox {
    public TagsButton(Context context) {
        super(context);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_checkbox_background_normal));
        setOnCheckedChangeListener(checkChange);
    }

    public TagsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_checkbox_background_normal));
        setOnCheckedChangeListener(checkChange);
    }

    /**
     * Field initializers run after super() returns and before the rest of the constructor body, so
     * this listener already exists when the constructors register it.
     */
    OnCheckedChangeListener checkChange = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                buttonView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_checkbox_background_check));
            } else {
                buttonView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_checkbox_background_normal));
            }
        }
    };
}
