/*
 * Shows the signed-in user's own home page: a header with profile, level and follower counts from
 * info_selfDetailInfo, and below it a paged list whose content depends on the selected tab.
 * LoadHeaderData fills the static UserInfo and, when asked, calls reloadData. reloadData clears
 * the list and fetches page 1 through LoadData, and onLoadMore fetches the later pages. The list
 * requests read the id from UserInfo, so the header must load before the list does. A local
 * broadcast receiver, registered in onCreateView and removed in onDestroy, reacts to cropped
 * images, edited profile data and deletion requests.
 */
package com.ixrivex.idolproject.phone;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ralnelin.CallBack;
import cn.ralnelin.String_;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.phone.uc.HomeAdapter2;
import com.ixrivex.idolproject.phone.uc.UserInfoView;
import com.ixrivex.idolproject.phone.uc.XListView;
import com.ixrivex.idolproject.picture.Bimp;
import com.ixrivex.idolproject.picture.TestPicActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的主页：资料来自 info_selfDetailInfo；头像、背景图片（CutPictureActivity 的广播）上传后保存；
 * 编辑资料返回（"editdataactivity"）后重新读取
 */
public class MyHomeFragment extends Fragment implements XListView.IXListViewListener {
	/**
	 * Static, so the last loaded profile outlives this fragment and other classes can read it. It
	 * starts empty, so an id read before the first load comes out as 0.
	 */
	public static JSONObject UserInfo = new JSONObject();
	private final String ACTION_BACKGRPUND = "背景图片";
	private final String ACTION_HEADER = "头像";
	View headerView, menuLinearLayout, infoLinearLayout;
	SimpleDraweeView backgroundImageView, userIconImageView;
	TextView usernameTextView, userLevelTextView, userLevelTextView1, lvTextView, fansCount, focuscount;
	SeekBar userLevelProgressBar;
	UserInfoView userInfoView;
	XListView listView;
	HomeAdapter2 adapter;
	JSONArray Datas = new JSONArray();
	UserBLL _UserBLL;
	/**
	 * The selected tab, parsed from the radio button's tag. 0 shows the info panel and turns off
	 * paging, 1 loads all dynamics, and 2 loads assignment dynamics; any other value loads
	 * nothing.
	 */
	int tag = 1;
	/**
	 * The 1-based page number. reloadData resets it and onLoadMore increments it.
	 */
	int pn = 1;
	/**
	 * Set once a page comes back with fewer than 50 entries, which stops further onLoadMore
	 * requests.
	 */
	Boolean isEnd = false;

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Delete and edit actions are checked first. Every other registered action is an image
			// upload: ACTION_HEADER saves the face, and anything else saves the background.
			if (intent.getAction().equals("ACTION_CHANGEDATA_DELETE")) {
				// 只删本页列表的动态
				if (intent.getIntExtra("from", 0) == adapter.hashCode())
					_UserBLL.dynamic_delete(intent.getLongExtra("id", 0), new CallBack() {
						@Override
						public void run(boolean isError, Object data) {
							// On a successful delete the list reloads from page 1 instead of
							// removing one row, so paging starts over.
							if (!isError)
								reloadData();
						}
					});
			} else if (intent.getAction().equals(EditDataActivity.EDITDATAACTIVITY))
				LoadHeaderData(false);
			else
				upload(intent.getStringExtra("imageUrl"), intent.getAction().equals(ACTION_HEADER));
		}
	};

	/** 照片 EXIF 里的旋转角度 */
	public static int readPictureDegree(String path) {
		// Maps the EXIF orientation to clockwise degrees. Normal, missing, mirrored or unreadable
		// orientations all return 0.
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When a hidden fragment is shown again, only onHiddenChanged runs, not onCreateView, so
		// the navigation bar has to be hidden again here.
		if (!hidden)
			((BaseActivity) getActivity()).hiddenNagavitaionBar(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myhome, null);
		((BaseActivity) getActivity()).hiddenNagavitaionBar(true);
		_UserBLL = new UserBLL(getActivity());
		headerView = inflater.inflate(R.layout.row_header_myhome, null);
		backgroundImageView = (SimpleDraweeView) headerView.findViewById(R.id.backgroundImageView);
		userIconImageView = (SimpleDraweeView) headerView.findViewById(R.id.userIconImageView);
		usernameTextView = (TextView) headerView.findViewById(R.id.usernameTextView);
		userLevelTextView = (TextView) headerView.findViewById(R.id.userLevelTextView);
		userLevelTextView1 = (TextView) headerView.findViewById(R.id.userLevelTextView1);
		lvTextView = (TextView) headerView.findViewById(R.id.lvTextView);
		fansCount = (TextView) headerView.findViewById(R.id.fansCount);
		focuscount = (TextView) headerView.findViewById(R.id.focuscount);
		userLevelProgressBar = (SeekBar) headerView.findViewById(R.id.userLevelProgressBar);
		// The seek bar only displays level progress; disabling it stops the user from dragging it.
		userLevelProgressBar.setEnabled(false);
		userInfoView = (UserInfoView) headerView.findViewById(R.id.userInfoView);
		infoLinearLayout = headerView.findViewById(R.id.infoLinearLayout);
		menuLinearLayout = headerView.findViewById(R.id.menuLinearLayout);
		for (int id : new int[] { R.id.backImageButton, R.id.coinButton, R.id.focusButton, R.id.row_header_myhome_sign })
			headerView.findViewById(id).setVisibility(View.GONE);
		// All of these go to onClickListener. The fans and focus count rows have no case of their
		// own and fall to its default branch.
		for (int id : new int[] { R.id.settingImageButton, R.id.edit_data, R.id.bank_aidou, R.id.userIconImageView,
				R.id.backgroundImageView, R.id.fansCountLinearLayout, R.id.focuscountLinearLayout })
			headerView.findViewById(id).setOnClickListener(onClickListener);
		for (int id : new int[] { R.id.usermenuinfoRadioButton, R.id.usermenueventRadioButton, R.id.usermenucouseRadioButton })
			headerView.findViewById(id).setOnClickListener(radioButtonOnClickListener);
		((RadioButton) headerView.findViewById(R.id.usermenueventRadioButton)).setChecked(true);
		listView = (XListView) view.findViewById(R.id.homeListView);
		adapter = new HomeAdapter2(getActivity(), Datas, 1);
		// Added before setAdapter. It follows XListView's own pull header, which sits at position
		// 0.
		listView.addHeaderView(headerView);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		IntentFilter filter = new IntentFilter(ACTION_HEADER);
		filter.addAction(ACTION_BACKGRPUND);
		filter.addAction(EditDataActivity.EDITDATAACTIVITY);
		filter.addAction("ACTION_CHANGEDATA_DELETE");
		// Must be unregistered in onDestroy, or the receiver will keep pointing at this fragment.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
		// true makes the list load only after the profile arrives, so UserInfo's id is set before
		// the list requests use it.
		LoadHeaderData(true);
		return view;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.settingImageButton:
				menuLinearLayout.setVisibility(menuLinearLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				break;
			case R.id.edit_data:
				startActivity(new Intent(getActivity(), EditDataActivity.class));
				break;
			case R.id.bank_aidou:
				startActivity(new Intent(getActivity(), Bank.class));
				break;
			case R.id.userIconImageView:
			case R.id.backgroundImageView:
				// 相册选一张 -> 裁剪 -> 广播
				Bimp.drr.clear();
				Bimp.thubmp.clear();
				startActivity(new Intent(getActivity(), TestPicActivity.class).putExtra("type",
						v.getId() == R.id.userIconImageView ? 2 : 3));
				break;
			default:
				// Reached only by the count rows: the fans row sends type 0 and the focus row
				// sends type 1.
				startActivity(new Intent(getActivity(), CommontListActivity.class)
						.putExtra("type", v.getId() == R.id.fansCountLinearLayout ? 0 : 1)
						.putExtra("userId", UserInfo.optLong("id")));
			}
		}
	};

	View.OnClickListener radioButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each radio button's tag must parse as an integer, because it becomes the new tab
			// value.
			tag = Integer.parseInt(v.getTag().toString());
			infoLinearLayout.setVisibility(tag == 0 ? View.VISIBLE : View.GONE);
			reloadData();
		}
	};

	void LoadHeaderData(final boolean withList) {
		_UserBLL.info_selfDetailInfo(new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				if (isError)
					return;
				UserInfo = ((JSONObject) data).optJSONObject("data");
				usernameTextView.setText(UserInfo.optString("nickName"));
				fansCount.setText(UserInfo.optString("fansCount"));
				focuscount.setText(UserInfo.optString("attentionCount"));
				if (!String_.isEmpty(UserInfo.optString("faceSrc")))
					userIconImageView.setImageURI(Uri.parse(UserInfo.optString("faceSrc")));
				if (!String_.isEmpty(UserInfo.optString("centerCover")))
					backgroundImageView.setImageURI(Uri.parse(UserInfo.optString("centerCover")));
				JSONObject levelInfo = UserInfo.optJSONObject("levelInfo");
				if (levelInfo != null) {
					// Shows the credits still needed. For example, upgradeCredit 500 and nowCredit
					// 320 display 180.
					userLevelTextView.setText(String.format("还需%s学分升级到",
							levelInfo.optInt("upgradeCredit") - levelInfo.optInt("nowCredit")));
					userLevelTextView1.setText(levelInfo.optString("nextLvName"));
					// Strips the prefix, so "Lv3" shows as "3".
					lvTextView.setText(levelInfo.optString("nowlvName").replace("Lv", ""));
					// The upgrade threshold is the bar's maximum, so 320 of 500 fills the bar to
					// 64%.
					userLevelProgressBar.setMax(levelInfo.optInt("upgradeCredit"));
					userLevelProgressBar.setProgress(levelInfo.optInt("nowCredit"));
				}
				userInfoView.bindData(UserInfo);
				if (withList)
					reloadData();
			}
		});
	}

	void reloadData() {
		// Hands the adapter a fresh array instead of clearing the old one. LoadData's callback
		// appends to whatever Datas holds at the time it runs.
		Datas = new JSONArray();
		adapter.setHomeAdapter(Datas);
		adapter.notifyDataSetChanged();
		pn = 1;
		isEnd = false;
		// Tab 0 has no list, so its footer is hidden.
		listView.setPullLoadEnable(tag != 0);
		LoadData();
	}

	void LoadData() {
		CallBack callBack = new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				if (isError)
					return;
				JSONArray datas = ((JSONObject) data).optJSONArray("data");
				// Pages hold 50 entries, the same size the requests pass. A missing or short page
				// ends paging: 50 entries keep the footer, while 37 entries hide it.
				if (datas == null || datas.length() < 50) {
					isEnd = true;
					listView.setPullLoadEnable(false);
				}
				for (int i = 0; datas != null && i < datas.length(); i++)
					Datas.put(datas.optJSONObject(i));
				adapter.notifyDataSetChanged();
			}
		};
		// Tab 0 sends no request, so its list stays empty.
		if (tag == 1)
			_UserBLL.info_userAllDynamicInfo(50, pn, UserInfo.optLong("id"), false, callBack);
		else if (tag == 2)
			_UserBLL.info_selfAssignmentDynamic(50, pn, UserInfo.optLong("id"), false, callBack);
	}

	/** 上传裁剪好的图片，再保存为头像或背景图片 */
	void upload(final String path, final boolean isFace) {
		// The steps run in a chain: get an upload token, upload the file with it, save the
		// returned key as face or cover, then show the URL the server sends back.
		_UserBLL.dynamic_requestUploadToken(new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				if (isError)
					return;
				// The key has the form IMAGE_PNG_<userId>_<millis>; the timestamp gives each
				// upload its own key.
				String key = String.format("%s_%s_%s", "IMAGE_PNG", UserInfo.optString("id"), System.currentTimeMillis());
				new UploadManager().put(path, key, ((JSONObject) data).optString("data"), new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						// No key in the response means nothing is saved and the image is left as
						// it was.
						if (response == null || String_.isEmpty(response.optString("key")))
							return;
						CallBack saved = new CallBack() {
							@Override
							public void run(boolean isError, Object data) {
								if (!isError)
									(isFace ? userIconImageView : backgroundImageView)
											.setImageURI(Uri.parse(((JSONObject) data).optString("data")));
							}
						};
						if (isFace)
							_UserBLL.changeUserFace(response.optString("key"), saved);
						else
							_UserBLL.changeCenterCover(response.optString("key"), saved);
					}
				}, null);
			}
		});
	}

	@Override
	public void onRefresh() {
		// Reloads both the header and the list. stopRefresh runs at once, so the spinner hides
		// before the requests return.
		LoadHeaderData(true);
		listView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		if (!isEnd) {
			pn++;
			LoadData();
		}
		// Always called, so the footer resets even after the last page.
		listView.stopLoadMore();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
	}
}
