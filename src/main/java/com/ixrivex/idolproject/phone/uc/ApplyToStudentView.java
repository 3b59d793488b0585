/*
 * Inflates a layout with a "more" text and an apply button and wires both to navigation. The text
 * always opens AboutStudentActivity. The button first asks UserBLL whether the stored user already
 * has an application pending, then shows a waiting toast or opens EditActivity. Both constructors
 * repeat the same setup, so either way of creating the view behaves alike.
 */
package com.ixrivex.idolproject.phone.uc;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralnelin.CallBack;
import cn.ralnelin.Config;
import cn.ralnelin.Dialog;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.phone.AboutStudentActivity;
import com.ixrivex.idolproject.phone.EditActivity;

import org.json.JSONObject;

public class ApplyToStudentView extends LinearLayout {

	Context _context;
	TextView moreTextView;
	ImageButton applyImageButton;

	
	/**
	 * Builds the pending-application request; created per view from the same context as the
	 * config.
	 */
	UserBLL _UserBLL;
	Config config;
	
	public ApplyToStudentView(final Context context) {
		super(context);
		
		_context = context;
		// UserBLL and Config must exist before the click listeners run, since both handlers read
		// them.
		_UserBLL = new UserBLL(_context);
		this.config = new Config(_context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_applytostudent, this);
		
		applyImageButton = (ImageButton)findViewById(R.id.joinImageButton);
		moreTextView = (TextView)findViewById(R.id.moreTextView);
		moreTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					_context.startActivity(new Intent(_context,
							AboutStudentActivity.class));
				}});

		applyImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					// The stored "userId" must be a decimal long string; otherwise parseLong
					// throws inside the click handler before any request is made.
					_UserBLL.isSubmitedApply(Long.parseLong(config.getString("userId")), new CallBack() {

						public void run(boolean isErr, Object json) {
							// On a failed request nothing is shown and no page opens.
							if (!isErr) {
								// optBoolean yields false when "data" is missing or not a boolean,
								// so such a reply leads to the edit page.
								Boolean isSubmitedApply = ((JSONObject) json).optBoolean("data");
								if (isSubmitedApply) {
									new Dialog(_context).toast("请等待审核");
								} else {
									_context.startActivity(new Intent(_context,
											EditActivity.class));
								}
							}
						}});

				}});
	}
	
	/**
	 * Constructor used when the view is inflated from XML; its setup matches the one above line
	 * for line.
	 */
	public ApplyToStudentView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		
		_context = context;
		_UserBLL = new UserBLL(_context);
		this.config = new Config(_context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_applytostudent, this);
		
		applyImageButton = (ImageButton)findViewById(R.id.joinImageButton);
		moreTextView = (TextView)findViewById(R.id.moreTextView);
		moreTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					_context.startActivity(new Intent(_context,
							AboutStudentActivity.class));
				}});

		applyImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					_UserBLL.isSubmitedApply(Long.parseLong(config.getString("userId")), new CallBack() {

						public void run(boolean isErr, Object json) {
							if (!isErr) {
								Boolean isSubmitedApply = ((JSONObject) json).optBoolean("data");
								if (isSubmitedApply) {
									new Dialog(_context).toast("请等待审核");
								} else {
									_context.startActivity(new Intent(_context,
											EditActivity.class));
								}
							}
						}});

				}});
	}

	public void loadData() {

	}
}
