/*
 * Shows the scoring panel for a practice assignment: its total score, credit, pass and full marks,
 * and three star ratings. BindData fetches the assignment detail by dynamicId. If myRate is
 * present, the bars show that rating as read-only with a thank-you message; otherwise the confirm
 * button shows. Confirming sends the three ratings for the assignment id from the last detail
 * response and then calls BindData again. The detail button opens LikeDetailActivity with the same
 * id.
 */
package com.ixrivex.idolproject.phone.uc;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.ralnelin.CallBack;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.phone.LikeDetailActivity;

import org.json.JSONObject;

/**
 * 作业评分
 * 
 *
 */
public class PracticeScore extends LinearLayout
{
	RatingBar xingxiang_RatingBar, dongzuo_RatingBar, qianli_RatingBar;
	TextView countTextView, getTextView, passTextView, fullTextView;
	long dynamicId;
	UserBLL _UserBLL;
	Button confirmButton;
	TextView confirmTextView;

	/**
	 * All three constructors inflate practice_score into this layout and look up the same views,
	 * so a new view has to be looked up in each of them.
	 */
	public PracticeScore(Context context)
	{
		super(context);
		_UserBLL = new UserBLL(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.practice_score, this);

		getTextView = (TextView) findViewById(R.id.getTextView);
		countTextView = (TextView) findViewById(R.id.countTextView);
		passTextView = (TextView) findViewById(R.id.passTextView);
		fullTextView = (TextView) findViewById(R.id.fullTextView);

		xingxiang_RatingBar = (RatingBar) findViewById(R.id.Imageratingbar);
		dongzuo_RatingBar = (RatingBar) findViewById(R.id.actionratingbar);
		qianli_RatingBar = (RatingBar) findViewById(R.id.potentialratingbar);
		confirmButton = (Button) findViewById(R.id.confirmButton);
		confirmTextView = (TextView) findViewById(R.id.confirmTextView);

		layout=(LinearLayout)findViewById(R.id.layout);
		btndetail=(Button)findViewById(R.id.btndetail);
	}

	public PracticeScore(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_UserBLL = new UserBLL(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.practice_score, this);

		getTextView = (TextView) findViewById(R.id.getTextView);
		countTextView = (TextView) findViewById(R.id.countTextView);
		passTextView = (TextView) findViewById(R.id.passTextView);
		fullTextView = (TextView) findViewById(R.id.fullTextView);

		xingxiang_RatingBar = (RatingBar) findViewById(R.id.Imageratingbar);
		dongzuo_RatingBar = (RatingBar) findViewById(R.id.actionratingbar);
		qianli_RatingBar = (RatingBar) findViewById(R.id.potentialratingbar);
		confirmButton = (Button) findViewById(R.id.confirmButton);
		confirmTextView = (TextView) findViewById(R.id.confirmTextView);

		layout=(LinearLayout)findViewById(R.id.layout);
		btndetail=(Button)findViewById(R.id.btndetail);
	}

	public PracticeScore(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		_UserBLL = new UserBLL(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.practice_score, this);

		getTextView = (TextView) findViewById(R.id.getTextView);
		countTextView = (TextView) findViewById(R.id.countTextView);
		passTextView = (TextView) findViewById(R.id.passTextView);
		fullTextView = (TextView) findViewById(R.id.fullTextView);

		xingxiang_RatingBar = (RatingBar) findViewById(R.id.Imageratingbar);
		dongzuo_RatingBar = (RatingBar) findViewById(R.id.actionratingbar);
		qianli_RatingBar = (RatingBar) findViewById(R.id.potentialratingbar);
		confirmButton = (Button) findViewById(R.id.confirmButton);
		confirmTextView = (TextView) findViewById(R.id.confirmTextView);

		layout=(LinearLayout)findViewById(R.id.layout);
		btndetail=(Button)findViewById(R.id.btndetail);
	}

	/**
	 * id holds the assignment id from the last successful detail response and stays 0 until one
	 * arrives, so the detail and confirm actions send 0 if tapped before then.
	 */
	long id=0l;private LinearLayout layout;private Button btndetail;
	public void BindData(long dynamicId)
	{
		this.dynamicId = dynamicId;

		_UserBLL.course_assignmentDetail(dynamicId, new CallBack()
		{
			@Override
			public void run(boolean isError, Object data)
			{
				if (!isError)
				{
					JSONObject json = ((JSONObject) data).optJSONObject("data");
					// Sum of the three totals, with missing keys counting as 0; for example 10, 20
					// and 5 shows 35.
					int totle = json.optInt("totalScoreA") + json.optInt("totalScoreB") + json.optInt("totalScoreC");
					id=json.optLong("id");
					JSONObject course = json.optJSONObject("course");
					JSONObject myRate = json.optJSONObject("myRate");
					// A non-null myRate takes the read-only branch. Each score is parsed from its
					// string for the bar and read again as an int for the count, so 3, 4 and 5
					// give 12.
					if (myRate != null && myRate.length() >= 0)
					{
						confirmButton.setVisibility(View.GONE);
						confirmTextView.setVisibility(View.VISIBLE);
						layout.setVisibility(View.VISIBLE);
						xingxiang_RatingBar.setRating(Float.parseFloat(myRate.optString("scoreA")));
						dongzuo_RatingBar.setRating(Float.parseFloat(myRate.optString("scoreB")));
						qianli_RatingBar.setRating(Float.parseFloat(myRate.optString("scoreC")));
						int count=myRate.optInt("scoreA")+myRate.optInt("scoreB")+myRate.optInt("scoreC");
						xingxiang_RatingBar.setIsIndicator(true);
						dongzuo_RatingBar.setIsIndicator(true);
						qianli_RatingBar.setIsIndicator(true);
						confirmTextView.setText("感谢您为练习生支持了"+count+"个");						
					}
					else
					{
						// In this branch only the first bar has its indicator flag cleared.
						xingxiang_RatingBar.setIsIndicator(false);
						confirmTextView.setVisibility(View.GONE);
						layout.setVisibility(View.GONE);
						confirmButton.setVisibility(View.VISIBLE);
					}

					// The course values are shown as the returned strings.
					countTextView.setText(totle + "");
					getTextView.setText(course.optString("fullCredit") + "学分Get");
					passTextView.setText(course.optString("passScore"));
					fullTextView.setText(course.optString("fullScore"));
				}
			}
		});
		
		// Listeners are set again on each BindData call, so the refresh after rating replaces
		// them.
		btndetail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getContext().startActivity(new Intent(getContext(), LikeDetailActivity.class).putExtra("id", id));
			}
		});

		confirmButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The int cast drops fractions, so a 3.5-star rating is sent as 3.
				int a_xingxiang = (int) xingxiang_RatingBar.getRating();
				int b_dongzuo = (int) dongzuo_RatingBar.getRating();
				int c_qianli = (int) qianli_RatingBar.getRating();

				_UserBLL.course_ratingAssignment(id, a_xingxiang, b_dongzuo, c_qianli, new CallBack()
				{

					@Override
					public void run(boolean isError, Object data)
					{
						if (!isError)
						{
							// On success the panel reloads, and it moves to the read-only branch
							// once the response includes myRate.
							BindData(dynamicId);
						}
					}
				});
			}
		});
	}

}
