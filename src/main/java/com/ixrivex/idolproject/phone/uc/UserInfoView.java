/*
 * A profile table inflated from a layout. init caches its child views once, and bindData copies a
 * JSON profile into them: plain text fields, a gender label, a reformatted birthday and a row of
 * tag labels. Tags are added while their combined name length stays within a fixed limit, and
 * thisLength carries that running total through the loop. Every call resets the total and the tag
 * row.
 */
package com.ixrivex.idolproject.phone.uc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ixrivex.idolproject.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoView extends TableLayout {
    TextView nameTextView;//真实姓名
    TextView nickNameTextView;//昵称
    TextView sexTextView;//性别
    TextView birthdayTextView;//生日
    TextView earthTextView;//地区
    TextView jobTextView;//从事特征
    TextView contentTextView;//个人说明
    LinearLayout tagsViewGroup;//标签区
    SimpleDateFormat sf = new SimpleDateFormat("yy-MM-dd");
    /**
     * Characters of tag names added so far in the current bindData call.
     */
    int thisLength = 0;


    Context context;

    public UserInfoView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_userinfo, this);
        init();
    }

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_userinfo, this);
        init();
    }

    private void init() {
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        nickNameTextView = (TextView) findViewById(R.id.nickNameTextView);
        sexTextView = (TextView) findViewById(R.id.sexTextView);
        birthdayTextView = (TextView) findViewById(R.id.birthdayTextView);
        earthTextView = (TextView) findViewById(R.id.earthTextView);
        jobTextView = (TextView) findViewById(R.id.jobTextView);
        contentTextView = (TextView) findViewById(R.id.contentTextView);
        tagsViewGroup = (LinearLayout) findViewById(R.id.tagsViewGroup);
    }

    public void bindData(JSONObject data) {
        // optString gives an empty string for a missing key, so absent fields show blank rather
        // than throwing.
        nameTextView.setText(data.optString("realName"));
        nickNameTextView.setText(data.optString("nickName"));
        // Only a sex value of 1 gives the female label; any other value gives the male label,
        // including a missing key, since optInt then yields 0.
        if (data.optInt("sex") == 1) {
            sexTextView.setText("女");
        } else {
            sexTextView.setText("男");
        }
        // A birthday in the yyyy-MM-dd'T'HH:mm:ss form is shown as its yyyy-MM-dd part. If parsing
        // fails, including when the key is missing and the string is empty, the stack trace is
        // printed and the birthday text is left as it was.
        SimpleDateFormat simpeDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat simpeDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = simpeDateFormat.parse(data.optString("birthDay"));
            birthdayTextView.setText(simpeDateFormat1.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        earthTextView.setText(data.optString("location"));
        jobTextView.setText(data.optString("job"));
        contentTextView.setText(data.optString("description"));
        tagsViewGroup.removeAllViews();
        thisLength = 0;
        JSONArray tags = data.optJSONArray("tags");
        // A missing or non-array tags value gives null here, and the loop then adds no tags.
        for (int i = 0; tags != null && i < tags.length(); i++) {
            JSONObject item = tags.optJSONObject(i);
            TextView tagsTextView = new TextView(context);
            tagsTextView.setText(item.optString("name"));
            // The running total this tag would bring the row to if it is added.
            int length = thisLength + item.optString("name").length();
            tagsTextView.setTag(item);
            tagsTextView.setTextColor(getResources().getColor(R.color.black));
            tagsTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_checkbox_background_normal));
            // Padding and margins are in pixels; setTextSize(float) takes scaled pixels.
            tagsTextView.setPadding(20, 10, 20, 10);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(15, 0, 0, 0);
            tagsTextView.setTextSize(15);
            tagsTextView.setLayoutParams(lp);
            // A tag that would push the total past 9 is skipped without counting, so a later,
            // shorter tag can still fit. For names of lengths 4, 6 and 2, the first is added
            // (total 4), the second is skipped (10), and the third is added (6).
            if (length <= 9) {
                thisLength = length;
                tagsViewGroup.addView(tagsTextView);
            }
        }
    }
}
