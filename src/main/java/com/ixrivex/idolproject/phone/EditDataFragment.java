/*
 * Loads the user's own detail record through UserBLL and fills the edit fields and text views from
 * it. Each field's button opens a child activity or a date dialog, and onActivityResult writes the
 * returned values back into the views and tag strings. upLoadInfo checks the visible fields in a
 * fixed order and builds the condition JSON from them. On success it reloads the form from the
 * server reply and asks EditActivity to show fragment 1. The comma-joined tagString and
 * tagNameString are shared by setValue, the tags button, onActivityResult and upLoadInfo, and
 * isFinish records whether the form was last found complete.
 */
package com.ixrivex.idolproject.phone;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.ralnelin.CallBack;
import cn.ralnelin.Dialog;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.phone.uc.DateDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditDataFragment extends Fragment {

	Button nickNameButton, sexButton, birthDayButton, earthButton, tagsButton,
			descriptionButton;

	TextView earthTextView, nickNameTextView, sexTextView, birthdayTextView,
			descriptionTextView;

	UserBLL _UserBLL;
	View view;
	Dialog dialog;
	LinearLayout tagsView;
	/**
	 * Set by the load callback, by upLoadInfo's checks and by its callback.
	 */
	public Boolean isFinish = false;
	/**
	 * Holds the latest "data" object from either server callback and seeds the child activities.
	 * It starts as an empty object, so before a load every optString gives "".
	 */
	JSONObject UserInfo = new JSONObject();
	/**
	 * Running character total of the tag names shown in tagsView. It is reset before each rebuild
	 * and caps the visible names at 6 characters in total.
	 */
	int thisLength = 0;
	JSONObject condition = new JSONObject();
	List<TextView> allTextView = new ArrayList<TextView>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here because onCreateView calls loadUerInfo, which needs it.
		_UserBLL = new UserBLL(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the keyboard closed when the screen opens, even though the form starts with edit
		// fields.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		((BaseActivity) getActivity()).hiddenNagavitaionBar(false);
		((BaseActivity) getActivity()).setNavigationBarTitle("完善本人资料");
		((BaseActivity) getActivity()).setLeftButtonHidder(false);
		view = inflater.inflate(R.layout.fragment_editdata, null);
		dialog = new Dialog(getActivity());
		// init must run before loadUerInfo, because the load callback's setValue writes into the
		// views that init looks up.
		init();
		loadUerInfo();
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		((BaseActivity) getActivity()).hiddenNagavitaionBar(false);
		// The title is restored only when the fragment becomes visible. The bar and the left
		// button are set on every change.
		if (!hidden) ((BaseActivity) getActivity()).setNavigationBarTitle("完善本人资料");
		((BaseActivity) getActivity()).setLeftButtonHidder(false);
	};

	/**
	 * Closes the soft keyboard on Done or Enter and consumes that action. Any other action returns
	 * false, so the editor keeps its default behaviour.
	 */
	void setEditAction(EditText et) {
		et.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});
	}

	void init() {

		etRealname = (EditText) view.findViewById(R.id.realnameEdittext);
		etPhone = (EditText) view.findViewById(R.id.phoneEdittext);
		etEmail = (EditText) view.findViewById(R.id.emailEdittext);

		setEditAction(etRealname);
		setEditAction(etPhone);
		setEditAction(etEmail);

		earthTextView = (TextView) view.findViewById(R.id.earthTextView);
		nickNameButton = (Button) view.findViewById(R.id.nickNameButton);
		sexButton = (Button) view.findViewById(R.id.sexButton);
		birthDayButton = (Button) view.findViewById(R.id.birthDayButton);
		earthButton = (Button) view.findViewById(R.id.earthButton);
		tagsButton = (Button) view.findViewById(R.id.tagsButton);
		descriptionButton = (Button) view.findViewById(R.id.descriptionButton);
		nickNameTextView = (TextView) view.findViewById(R.id.nickNameTextView);
		sexTextView = (TextView) view.findViewById(R.id.sexTextView);
		birthdayTextView = (TextView) view.findViewById(R.id.birthDayTextView);
		tagsView = (LinearLayout) view.findViewById(R.id.myViewGroup);
		descriptionTextView = (TextView) view
				.findViewById(R.id.descriptionTextView);

		allTextView.add(earthTextView);
		allTextView.add(nickNameTextView);
		allTextView.add(sexTextView);
		allTextView.add(birthdayTextView);
		allTextView.add(descriptionTextView);
	}

	EditText etRealname, etPhone, etEmail;

	@SuppressLint("SimpleDateFormat")
	void setValue(JSONObject UserInfo) {
		nickNameTextView.setText(UserInfo.optString("nickName"));
		earthTextView.setText(UserInfo.optString("location"));
		etRealname.setText(UserInfo.optString("realName"));
		etPhone.setText(UserInfo.optString("mobilePhone"));
		etEmail.setText(UserInfo.optString("email"));
		if (UserInfo.optInt("sex") == 1) {
			sexTextView.setText("女");
		} else {
			sexTextView.setText("男");
		}
		SimpleDateFormat simpeDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat simpeDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			// Turns "1995-03-08T00:00:00" into "1995-03-08". If the text can't be parsed, the
			// trace is printed and the previous birthday text stays.
			date = simpeDateFormat.parse(UserInfo.optString("birthDay"));
			birthdayTextView.setText(simpeDateFormat1.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		descriptionTextView.setText(UserInfo.optString("description"));

		// Appends each id and name with a trailing comma, e.g. "3,8,". Nothing is cleared here, so
		// callers must reset both strings first, as loadUerInfo and upLoadInfo do.
		JSONArray tags = UserInfo.optJSONArray("tags");
		if (tags != null) {
			for (int i = 0; i < tags.length(); i++) {
				JSONObject item = tags.optJSONObject(i);
				tagString = String.format("%s%s,", tagString, item.optInt("id"));
				tagNameString = String.format("%s%s,", tagNameString,
						item.optString("name"));
			}
		}
		// Each name adds its length to thisLength, and a chip is added only while the total stays
		// at or below 6. For "ab", "cde", "fgh", "x" the totals are 2 and 5 (both added), 8
		// (skipped, total unchanged) and 6 ("x" added).
		if (tags != null && tags.length() > 0) {

			// The chips are cleared first, so a repeated load doesn't duplicate them.
			tagsView.removeAllViews();
			thisLength = 0;
			for (int i = 0; i < tags.length(); i++) {
				JSONObject item = tags.optJSONObject(i);
				TextView tagsTextView = new TextView(getActivity());
				int length = thisLength
						+ (item.optString("name") + "").length();
				tagsTextView.setText(item.optString("name"));
				tagsTextView.setTextColor(getResources()
						.getColor(R.color.black));
				tagsTextView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.selector_checkbox_background_normal));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(15, 0, 0, 0);
				tagsTextView.setPadding(20, 10, 20, 10);
				tagsTextView.setLayoutParams(lp);
				tagsTextView.setTextSize(15);

				if (length <= 6) {
					thisLength = length;
					tagsView.addView((View) tagsTextView);
				}
			}
		} else {

			tagsView.removeAllViews();
		}

		// The listeners are attached here rather than in init, so the buttons respond only after
		// the first successful load.
		nickNameButton.setOnClickListener(onClickListener);
		sexButton.setOnClickListener(onClickListener);
		birthDayButton.setOnClickListener(onClickListener);
		earthButton.setOnClickListener(onClickListener);
		tagsButton.setOnClickListener(onClickListener);
		descriptionButton.setOnClickListener(onClickListener);
	}

	/**
	 * The request codes that onActivityResult handles are 3 (sex), 4 (location), 6 (description)
	 * and 7 (tags).
	 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.realNameButton:
				startActivityForResult(new Intent(getActivity(),
						EditRealNameActivity.class).putExtra("data",
						UserInfo.optString("realName")), 0);
				break;
			case R.id.nickNameButton:
				startActivityForResult(new Intent(getActivity(),
						EditRealNameActivity.class).putExtra("data",
						UserInfo.optString("nickName")), 1);
				break;
			case R.id.authInfoButton:
				startActivityForResult(new Intent(getActivity(),
						EditRealNameActivity.class).putExtra("data",
						UserInfo.optString("authInfo")), 2);
				break;
			case R.id.sexButton:
				startActivityForResult(new Intent(getActivity(),
						ChoiceSexActivity.class).putExtra("data",
						UserInfo.optInt("sex")), 3);
				break;
			case R.id.birthDayButton:

				DateDialog dialog = new DateDialog(getActivity());
				dialog.show();
				dialog.setCallback(new CallBack() {

					@Override
					public void run(boolean isError, Object data) {
						// The picked date goes straight into the view, and upLoadInfo reads the
						// birthday from there.
						birthdayTextView.setText(data.toString());
					}
				});
				break;
			case R.id.earthButton:
				startActivityForResult(new Intent(getActivity(),
						com.mrwujay.cascade.activity.MainActivity.class)
						.putExtra("data", UserInfo.optString("location")), 4);
				break;
			case R.id.tagsButton:
				// Pairs ids and names by position, so "3,8," and "a,b," give
				// [{"id":"3","name":"a"},{"id":"8","name":"b"}], with the ids as strings. Split
				// drops the trailing empty entry. If the two counts differ, nothing is launched.
				// If either string is empty, the raw "tags" value from UserInfo is passed instead.
				if (!TextUtils.isEmpty(tagString)
						&& !TextUtils.isEmpty(tagNameString)) {
					String[] tags = tagString.split(",");
					String[] names = tagNameString.split(",");
					if (tags.length == names.length) {

						JSONArray array = new JSONArray();
						for (int i = 0; i < tags.length; i++) {
							// Acts only where i == j, so element i of each array is paired with
							// element i of the other.
							for (int j = 0; j < names.length; j++) {
								if (i == j) {
									JSONObject item = new JSONObject();
									try {
										item.put("id", tags[i]);
										item.put("name", names[j]);
										array.put(item);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							}
						}

						startActivityForResult(new Intent(getActivity(),
								TagsActivity.class).putExtra("data",
								array.toString()), 7);
					}
				} else {
					startActivityForResult(new Intent(getActivity(),
							TagsActivity.class).putExtra("data",
							UserInfo.optString("tags")), 7);
				}

				break;
			case R.id.descriptionButton:
				startActivityForResult(new Intent(getActivity(),
						EditIntroduceActivity.class).putExtra("data",
						UserInfo.optString("description")), 6);
				break;

			}
		}
	};
	/**
	 * Comma-joined tag ids and names. tagString is what upLoadInfo sends as "Tags" and what
	 * decides whether tags are present.
	 */
	String tagString = "", tagNameString = "";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the request code alone and reads the "data" extra from the returned
		// intent.
		switch (requestCode) {
		case 3:
			// Code 1 means 女, matching setValue.
			if (data.getIntExtra("data", 0) == 1) {
				sexTextView.setText("女");
			} else {
				sexTextView.setText("男");
			}
			break;

		case 4:
			earthTextView.setText(data.getStringExtra("data"));
			break;
		case 6:
			descriptionTextView.setText(data.getStringExtra("data"));
			break;
		case 7:
			// The tags activity returns ids in "data" and names in "names", and both replace the
			// current strings.
			tagString = data.getStringExtra("data");
			tagNameString = data.getStringExtra("names");
			String[] tagNameStrings = tagNameString.split("\\,");
			if (tagNameStrings != null && tagNameStrings.length > 0) {

				tagsView.removeAllViews();
				thisLength = 0;
				for (int i = 0; i < tagNameStrings.length; i++) {
					// Blank entries are skipped, and the same 6-character running cap as in
					// setValue applies.
					if (tagNameStrings[i].trim().length() > 0) {
						TextView tagsTextView = new TextView(getActivity());
						int length = thisLength + tagNameStrings[i].length();
						tagsTextView.setText(tagNameStrings[i]);
						tagsTextView.setTextColor(getResources().getColor(
								R.color.black));
						tagsTextView.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.selector_checkbox_background_normal));
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						lp.setMargins(15, 0, 0, 0);
						tagsTextView.setPadding(20, 10, 20, 10);
						tagsTextView.setLayoutParams(lp);
						tagsTextView.setTextSize(15);

						if (length <= 6) {
							thisLength = length;
							tagsView.addView((View) tagsTextView);
						}
					}
				}
			} else {

				tagsView.removeAllViews();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 加载用户信息
	 */
	void loadUerInfo() {

		_UserBLL.info_selfDetailInfo(new CallBack() {

			@Override
			public void run(boolean isError, Object data) {
				// Touches the views only while the fragment is attached. setValue calls
				// getResources, which needs an attached fragment.
				if (!isError && isAdded()) {
					UserInfo = ((JSONObject) data).optJSONObject("data");
					// Cleared because setValue appends to these strings.
					tagString = "";
					tagNameString = "";
					setValue(UserInfo);

					// Completeness needs a real name, phone, email, location, description and at
					// least one tag. The email format check that upLoadInfo adds is not applied
					// here.
					if (TextUtils.isEmpty(etRealname.getText().toString())) {
						isFinish = false;
					} else if (TextUtils.isEmpty(etPhone.getText().toString())) {
						isFinish = false;
					} else if (TextUtils.isEmpty(etEmail.getText().toString())) {
						isFinish = false;
					} else if (TextUtils.isEmpty(earthTextView.getText()
							.toString())) {
						isFinish = false;
					} else if (TextUtils.isEmpty(descriptionTextView.getText()
							.toString())) {
						isFinish = false;
					} else if (TextUtils.isEmpty(tagString)) {
						isFinish = false;
					} else {
						isFinish = true;

					}
				}

			}
		});

	}

	public boolean isEmail(String string) {
		String regEx1 = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p;
		Matcher m;
		p = Pattern.compile(regEx1);
		m = p.matcher(string);
		if (m.matches())
			return true;
		else
			return false;
	}

	/**
	 * A failed check shows one toast, clears isFinish and sends nothing.
	 */
	public void upLoadInfo() {
		// Starts as true, so only a failing check clears it. The checks run in order and the first
		// failure wins.
		isFinish = true;
		if (TextUtils.isEmpty(etRealname.getText().toString())) {

			dialog.centerToast("请输入姓名");
			isFinish = false;
		} else if (TextUtils.isEmpty(etPhone.getText().toString())) {

			dialog.centerToast("请输入手机号");
			isFinish = false;
		} else if (TextUtils.isEmpty(etEmail.getText().toString())) {
			dialog.centerToast("请输入邮箱");
			isFinish = false;
		} else if (!isEmail(etEmail.getText().toString().trim())) {
			dialog.centerToast("邮箱格式不正确");
			isFinish = false;
		} else if (TextUtils.isEmpty(earthTextView.getText().toString())) {
			dialog.centerToast("请输入所在城市");
			isFinish = false;
		} else if (TextUtils.isEmpty(descriptionTextView.getText().toString())) {
			dialog.centerToast("请输入简介");
			isFinish = false;
		} else if (TextUtils.isEmpty(tagString)) {

			dialog.centerToast("请输入标签");
			isFinish = false;
		}
		if (!isFinish)
			return;
		condition = new JSONObject();
		try {
			condition.put("realName", etRealname.getText().toString());
			// Sex comes from the displayed text: 男 gives "0" and anything else gives "1", both as
			// strings.
			if (sexTextView.getText().toString().equals("男")) {
				condition.put("sex", "0");
			} else {
				condition.put("sex", "1");
			}
			// Sends the displayed yyyy-MM-dd text, or whatever the date dialog wrote.
			condition.put("birthDay", birthdayTextView.getText().toString());
			condition.put("mobilePhone", etPhone.getText().toString());
			condition.put("email", etEmail.getText().toString());
			condition.put("location", earthTextView.getText().toString());
			// The key is capitalised and holds the comma-joined ids, e.g. "3,8,".
			condition.put("Tags", tagString);
			condition.put("description", descriptionTextView.getText()
					.toString());
		} catch (Exception e) {
			e.printStackTrace();
			isFinish = false;
		}

		// The call is asynchronous, so isFinish is already true when upLoadInfo returns. An error
		// reply then clears it. A successful reply rebuilds the form and requires the host to be
		// an EditActivity.
		_UserBLL.info_changeUserInfo(condition, new CallBack() {

			@Override
			public void run(boolean isError, Object data) {
				if (isError) {
					isFinish = false;
				} else if (isAdded()) {
					UserInfo = ((JSONObject) data).optJSONObject("data");
					tagString = "";
					tagNameString = "";
					setValue(UserInfo);
					isFinish = true;
					((EditActivity) getActivity()).showFragment(1);
				}

			}
		});

	}
}
