/*
 * Runs a three-step profile setup in one screen: step 0 is the data form, step 1 the photo upload
 * and step 2 the video upload, each a fragment placed in the same frame layout. showFragment is
 * the only way to change step. It swaps the step-indicator images, the title and whether the right
 * button is visible, then adds, hides or shows fragments. Both the indicator taps and the "next"
 * button start from the data step by calling editDataFragment.upLoadInfo. They reach step 2 only
 * while the static EditPhotoFragment.isFinish flag is true. mFragment records the visible fragment
 * between calls.
 */
package com.ixrivex.idolproject.phone;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralnelin.CallBack;
import cn.ralnelin.Config;
import cn.ralnelin.Dialog;

import com.ixrivex.idolproject.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class EditActivity extends BaseActivity{
	/**
	 * Set to the newest instance in onCreate so code outside the activity can reach it, and kept
	 * until the next onCreate replaces it.
	 */
	public static Activity editActivity;
	Config config;
	ImageView infoImageView, photoImageView, videoImageView;
	TextView infoTextView, photoTextView, videoTextView;

	private EditDataFragment editDataFragment;
	/**
	 * Rebuilt with fresh fragment instances on every onCreate; the position in the list is the
	 * step index that showFragment takes.
	 */
	public static List<Fragment> fragments;
	private FragmentManager mFragmentManager = null;
	/**
	 * The fragment now on screen, or null before the first showFragment call; used to choose what
	 * to hide and which step "next" acts on.
	 */
	Fragment mFragment;
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each indicator image carries a tag of 1, 2 or 3 from the layout. Tag 2 does not
			// switch steps directly; it goes through the upload of step 0.
			int tag=Integer.parseInt(v.getTag().toString());
			switch (tag) {
			case 1:
				showFragment(0);
				break;
			case 2:
				// upLoadInfo moves to step 2 once the server has saved the data.
				editDataFragment.upLoadInfo();
				break;
			case 3:
				// Reaching the video step needs the photo step to be finished; otherwise a toast
				// asks the user to complete step 2 first.
				if(EditPhotoFragment.isFinish)
				{
					showFragment(2);
				}
				else
				{
					new Dialog(EditActivity.this).centerToast("请先完善第2步的资料");
				}
				break;

			default:
				break;
			}
		}
	};
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The steps below are made anew each time, so the fragments of a saved state are not restored.
		super.onCreate(null);
		setContentView(R.layout.activity_edit);
		editActivity = this;
		config = new Config(this);

		editDataFragment = new EditDataFragment();
		fragments = new ArrayList<Fragment>();
		fragments.add(editDataFragment);
		fragments.add(new EditPhotoFragment());
		fragments.add(new EditVideoFragment());

		setNavigationBarRightButton("下一步", -1, new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				// Compares by identity. On step 0 "next" uploads the form; on any other step it
				// moves to the video step only when the photo step is finished.
				if (mFragment == fragments.get(0))
				{
					editDataFragment.upLoadInfo();
				}
				else
				{
					if(EditPhotoFragment.isFinish)
					{
						showFragment(2);
					}
					else
					{
						new Dialog(EditActivity.this).centerToast("请至少上传一张自拍~~");
					}
				} 
			}
		});
		setLeftButtonHidder(false);

		mFragmentManager = getFragmentManager();
        
		init();
		
		showFragment(0);
	}

	void init() {
		infoImageView = (ImageView) findViewById(R.id.infoImageView);
		photoImageView = (ImageView) findViewById(R.id.photoImageView);
		videoImageView = (ImageView) findViewById(R.id.videoImageView);
		
		infoImageView.setOnClickListener(onClickListener);
		photoImageView.setOnClickListener(onClickListener);
		videoImageView.setOnClickListener(onClickListener);

	}

	public void showFragment(int index) {
		if (index == 0) {
			infoImageView.setImageResource(R.drawable.editactivity_taga);
			photoImageView.setImageResource(R.drawable.editactivity_tag_small_b);
			videoImageView.setImageResource(R.drawable.editactivity_tag_small_c);
			setNavigationBarTitle("完善本人资料");
			setRightButtonHidder(false);
		} else if (index == 1) {
			infoImageView.setImageResource(R.drawable.editactivity_tag_small_a);
			photoImageView.setImageResource(R.drawable.editactivity_tagb);
			videoImageView.setImageResource(R.drawable.editactivity_tag_small_c);
			setNavigationBarTitle("上传本人照片");
			setRightButtonHidder(false);
		} else if (index == 2) {
			infoImageView.setImageResource(R.drawable.editactivity_tag_small_a);
			photoImageView.setImageResource(R.drawable.editactivity_tag_small_b);
			videoImageView.setImageResource(R.drawable.editactivity_tagc);
			setNavigationBarTitle("上传本人视频");
			// The right "next" button is hidden on the last step because there is no step after
			// it.
			setRightButtonHidder(true);
		}
		if (mFragmentManager == null) {
			mFragmentManager = getFragmentManager();
		}
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		// A fragment is added the first time it is shown and only hidden and shown after that, so
		// its views and the data entered in it remain when the user switches steps. An index
		// outside 0 to 2 matches no branch above and makes fragments.get throw.
		if (!fragments.get(index).isAdded()) { 
			// 第一次调用showFragment()时mFragment为null，所以要判断一下
			if (mFragment == null) {
				// commitAllowingStateLoss lets the switch go through even after the activity state
				// has been saved, at the cost of the change possibly not being restored.
				fragmentTransaction.add(R.id.editFrameLayout,
						fragments.get(index)).commitAllowingStateLoss();
			} else {
				fragmentTransaction.hide(mFragment)
						.add(R.id.editFrameLayout, fragments.get(index))
						.commitAllowingStateLoss();
			}
		} else {
			fragmentTransaction.hide(mFragment).show(fragments.get(index))
					.commitAllowingStateLoss();
		}
		// Updated after the commit so that the next call hides this fragment.
		mFragment = fragments.get(index);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
