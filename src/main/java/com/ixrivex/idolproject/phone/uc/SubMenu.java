/*
 * A tab bar that fills a row with equal-width text tabs and slides an indicator view under the tab
 * the user picks. bindData builds the tabs and their click handlers. onWindowFocusChanged sizes
 * the indicator once layout has given the tabs widths. A click on a different tab animates the
 * indicator from the current tab to the clicked one, then reports the clicked tab's index to the
 * callback. currentTextView is shared between the click handlers and the focus callback, and
 * bindData must run before focus arrives.
 */
package com.ixrivex.idolproject.phone.uc;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralnelin.CallBack;

import com.ixrivex.idolproject.R;

public class SubMenu extends FrameLayout {
    HorizontalScrollView scrollView;
    LinearLayout linearLayout;

    TextView linTextView;

    Context context;


    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);

    public SubMenu(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.uc_tabbar, this);

        linearLayout = (LinearLayout) findViewById(R.id.tabItems);
        linTextView = (TextView) findViewById(R.id.linTextView);
    }

    public SubMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.uc_tabbar, this);

        linearLayout = (LinearLayout) findViewById(R.id.tabItems);
        linTextView = (TextView) findViewById(R.id.linTextView);

    }

    void bindData(String[] items, final CallBack callback) {
        // One LayoutParams instance is shared by all tabs; weight 1 on every tab splits the row
        // into equal widths.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        // Clearing first makes a repeated bind replace the tabs instead of appending to them.
        linearLayout.removeAllViews();
        for (int i = 0; i < items.length; i++) {
            TextView tabItem = new TextView(context);
            tabItem.setText(items[i]);
            // The tag is the tab's position, which the click handler passes to callback.run;
            // tapping the third tab reports 2.
            tabItem.setTag(i);
            tabItem.setLayoutParams(lp);
            tabItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TextView text = (TextView) view;
                    // A tap on the tab that is already current does nothing: no animation and no
                    // callback.
                    if (currentTextView != text) {
                        // The animation must read the old currentTextView as its start before the
                        // field is replaced.
                        setScroll(currentTextView, view);
                        currentTextView = (TextView) view;
                        callback.run(false, view.getTag());
                    }
                }
            });
            linearLayout.addView(tabItem);
            tabItem.getWidth();
        }
    }

    /**
     * Tab the indicator currently stands under; set first by onWindowFocusChanged, then by each
     * accepted click.
     */
    TextView currentTextView;

    /**
     * Widths exist only after layout, so the indicator is sized here to the first tab's width and,
     * the first time, the first tab becomes current; a later focus change keeps the tab the
     * indicator stands under. Requires bindData to have added at least one tab.
     */
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        TextView teView = (TextView) linearLayout.getChildAt(0);
        if (currentTextView == null)
            currentTextView = teView;
        Log.e("width", teView.getWidth() + "");
        // Only the indicator's width changes; it keeps the height it already has.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(teView.getWidth(), linTextView.getHeight());
        linTextView.setLayoutParams(lp);
    }

    /**
     * TranslateAnimation deltas are offsets from the indicator's laid-out position, so it moves
     * from the old tab's left edge to the new one's over 100 ms. With 120 px tabs, going from tab
     * 0 to tab 2 runs the offset from 0 to 240. setFillAfter keeps it at 240, which the next
     * move's start (tab 2's left) picks up.
     */
    void setScroll(View fromView, View toView) {
        float x_from = fromView.getLeft();
        float x_to = toView.getLeft();
        android.view.animation.AnimationSet manimationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(x_from, x_to, 0, 0);
        translateAnimation.setDuration(100);
        manimationSet.addAnimation(translateAnimation);
        manimationSet.setFillAfter(true);
        linTextView.startAnimation(manimationSet);
    }
}
