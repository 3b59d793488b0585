/*
 * Lists every tag from info_getAllTag as a checkable button, pre-checking those whose id appears
 * in the incoming selection. Confirm gathers the checked buttons' tag objects and passes them to
 * back. Both back paths pass the original array instead, so every exit finishes with RESULT_OK.
 */
package com.ixrivex.idolproject.phone;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import cn.ralnelin.CallBack;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.phone.uc.TagsButton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择偏好标签："data" 传入已选的 [{id,name}]；返回 "data" = "id1,id2,"，"names" = "名1,名2,"。
 * 返回键和左按钮带回原来的选择。
 */
public class TagsActivity extends BaseActivity {
	LinearLayout tagsLinearLayout;
	List<TagsButton> buttons = new ArrayList<TagsButton>();
	/**
	 * The incoming selection. If "data" is missing or is not a JSON array, it becomes empty and
	 * nothing is pre-checked.
	 */
	JSONArray selected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tags);
		hiddenAllView();
		setNavigationBarTitle("偏好");
		setLeftButtonHidder(false);
		setNavigationBarLeftButton("", -1, new CallBack() {
			public void run(boolean isError, Object data) {
				onBackPressed();
			}
		});
		setNavigationBarRightButton("确定", -1, new CallBack() {
			public void run(boolean isError, Object data) {
				JSONArray checked = new JSONArray();
				for (TagsButton button : buttons)
					if (button.isChecked())
						checked.put(button.getTag());
				back(checked);
			}
		});
		tagsLinearLayout = (LinearLayout) findViewById(R.id.tagsLinearLayout);
		try {
			selected = new JSONArray(getIntent().getStringExtra("data"));
		} catch (Exception e) {
			selected = new JSONArray();
		}
		new UserBLL(this).info_getAllTag(new CallBack() {
			public void run(boolean isError, Object data) {
				// On an error or a missing "data" array no buttons are added, and confirming then
				// returns empty strings.
				JSONArray tags = isError ? null : ((JSONObject) data).optJSONArray("data");
				for (int i = 0; tags != null && i < tags.length(); i++) {
					JSONObject tag = tags.optJSONObject(i);
					TagsButton button = new TagsButton(TagsActivity.this);
					button.setText(tag.optString("name"));
					button.setTag(tag);
					// Ids are compared as strings, so a numeric 5 and a string "5" match.
					for (int j = 0; j < selected.length(); j++)
						if (selected.optJSONObject(j).optString("id").equals(tag.optString("id")))
							button.setChecked(true);
					buttons.add(button);
					tagsLinearLayout.addView(button);
				}
			}
		});
	}

	void back(JSONArray tags) {
		String ids = "", names = "";
		for (int i = 0; i < tags.length(); i++) {
			// Every entry ends with a comma, including the last: ids 3 and 7 give "3,7,", and an
			// empty selection gives "".
			ids += tags.optJSONObject(i).optString("id") + ",";
			names += tags.optJSONObject(i).optString("name") + ",";
		}
		setResult(RESULT_OK, new Intent().putExtra("data", ids).putExtra("names", names));
		finish();
	}

	@Override
	public void onBackPressed() {
		back(selected);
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
