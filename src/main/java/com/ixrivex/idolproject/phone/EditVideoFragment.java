/*
 * Fragment screen that asks the user to upload a video of themselves. It shows guidance text
 * parsed as HTML and opens EditMediaRecorderActivity when the video image is tapped. On creation
 * it hides the soft keyboard, shows the host's navigation bar with the title and shows the left
 * button, so the host must be a BaseActivity.
 */
package com.ixrivex.idolproject.phone;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixrivex.idolproject.R;

public class EditVideoFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		((BaseActivity) getActivity()).hiddenNagavitaionBar(false);
		((BaseActivity) getActivity()).setNavigationBarTitle("上传本人视频");
		((BaseActivity) getActivity()).setLeftButtonHidder(false);
		v = inflater.inflate(R.layout.fragment_editvideo_song, null);
		TextView tv = (TextView)v.findViewById(R.id.tvhtml_subtext);
		// The string resource is parsed with Html.fromHtml, so its markup is shown as styled text.
		tv.setText(Html.fromHtml(getResources().getString(R.string.eidtdata_video)));
		v.findViewById(R.id.iv_video).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				startActivity(new Intent(getActivity(), EditMediaRecorderActivity.class));
			}
		});
		return v;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		((BaseActivity) getActivity()).hiddenNagavitaionBar(false);
		// The title is set only when the fragment becomes visible; the bar and the left button are
		// set in both cases.
		if (!hidden) ((BaseActivity) getActivity()).setNavigationBarTitle("上传本人视频");
		((BaseActivity) getActivity()).setLeftButtonHidder(false);
	}
}
