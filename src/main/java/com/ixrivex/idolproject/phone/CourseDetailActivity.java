/*
 * Shows one course passed in as the JSON string extra "course": its cover image, name, member
 * count, score and credit thresholds, and description. Two buttons act on it: play opens
 * PlayVideoActivity with the course video's source URL, and send opens ChooseRecordWayActivity
 * with the course id as "courseId". init wires the buttons and fills the views only after the
 * extra parses; if parsing throws, the error is printed and the screen stays unfilled.
 */
package com.ixrivex.idolproject.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import cn.ralnelin.Dialog;
import cn.ralnelin.String_;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.Utility;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 课程详细信息
 */
public class CourseDetailActivity extends BaseActivity {
	/**
	 * Parsed in onCreate; the click listener and fullWithItem both read it, so they rely on
	 * parsing having succeeded.
	 */
	JSONObject course;
	SimpleDraweeView courseVideoImageView;
	ImageButton startVideoImageButton;
	TextView nameTextView;
	TextView passScoreTextView;
	TextView countTextView;
	TextView passCreditTextView;
	TextView fullScoreTextView;
	TextView fullCreditTextView;
	ImageButton sendImageButton;
	TextView descriptionTextView;
	TextView creditCountTextView;
	TextView totalCreditTextView;
	VideoView videoView;

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.startVideoImageButton: // 播放视频

					// Needs both a video object and a non-empty source; otherwise a toast is shown
					// and nothing opens.
					if (course.optJSONObject("video") != null
							&& !String_.isEmpty(course.optJSONObject("video").optString("source"))) {
						startActivity(new Intent(CourseDetailActivity.this, PlayVideoActivity.class).putExtra("url",
								course.optJSONObject("video").optString("source")));
					} else {
						new Dialog(CourseDetailActivity.this).centerToast("该视频不存在！");
					}
					break;
				case R.id.sendImageButton: // 发表
					// optInt gives 0 when the course has no id.
					startActivity(new Intent(CourseDetailActivity.this, ChooseRecordWayActivity.class).putExtra("courseId", course.optInt("id")));
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coursedetail);
		hiddenAllView();
		setNavigationBarTitle("课程名称");
		setLeftButtonHidder(false);

		Intent startIntent = getIntent();
		try {
			course = new JSONObject(startIntent.getStringExtra("course"));

			// Called inside the try, so a missing or unparsable extra skips all view setup,
			// including the button listeners.
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}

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

	void init() {
		sendImageButton = (ImageButton) findViewById(R.id.sendImageButton);
		sendImageButton.setOnClickListener(onClickListener);
		courseVideoImageView = (SimpleDraweeView) findViewById(R.id.courseVideoImageView);
		countTextView = (TextView) findViewById(R.id.countTextView);
		nameTextView = (TextView) findViewById(R.id.nameTextView);
		passScoreTextView = (TextView) findViewById(R.id.passScoreTextView);
		passCreditTextView = (TextView) findViewById(R.id.passCreditTextView);
		fullScoreTextView = (TextView) findViewById(R.id.fullScoreTextView);
		fullCreditTextView = (TextView) findViewById(R.id.fullCreditTextView);
		descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
		creditCountTextView = (TextView) findViewById(R.id.creditCountTextView);
		startVideoImageButton = (ImageButton) findViewById(R.id.startVideoImageButton);
		startVideoImageButton.setOnClickListener(onClickListener);
		fullWithItem(course);
	}

	void fullWithItem(JSONObject item) {
		// The cover spans MainActivity.windowWidth, with its height from Utility.getHeight using
		// 640, 360 and that width.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(MainActivity.windowWidth,
				Utility.getHeight(640, 360, MainActivity.windowWidth));
		courseVideoImageView.setLayoutParams(lp);
		// Without an image object the cover gets no URI and shows nothing loaded.
		if (item.optJSONObject("image") != null) {
			courseVideoImageView.setImageURI(Uri.parse(item.optJSONObject("image").optString("source")));
		}
		countTextView.setText(item.optString("joinMemberCount"));
		nameTextView.setText(item.optString("name"));
		creditCountTextView.setText(item.optString("fullCredit"));
		passScoreTextView.setText(String.format("集齐%s个", item.optString("passScore")));
		passCreditTextView.setText(String.format("获得%s个学分", item.optString("passCredit")));
		fullScoreTextView.setText(String.format("集齐%s个", item.optString("fullScore")));
		fullCreditTextView.setText(String.format("获得%s个学分", item.optString("fullCredit")));
		descriptionTextView.setText(item.optString("description"));
		// creditCountTextView is written twice in this method; this formatted text is the one that
		// remains.
		creditCountTextView.setText(String.format("%s个学分", item.optString("fullCredit")));
	}

}
