/*
 * Shows a paged feed of dynamic posts in an XListView, fetched 50 per page through
 * UserBLL.dynamic_list and appended to Datas. Pull-to-refresh restarts from page 1, and load-more
 * advances Pn until a short page sets isEnd. The camera button in the navigation bar opens a menu
 * to take a photo, pick from the album or record a video; a captured photo's path survives state
 * saves and is handed to ReleasEventActivity. A local broadcast receiver, registered in
 * onActivityCreated and removed in onDestroyView, adds newly posted events, deletes items and
 * replaces the shown list.
 */
package com.ixrivex.idolproject.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.ralnelin.CallBack;
import cn.ralnelin.Config;
import cn.ralnelin.Dialog;
import cn.ralnelin.JSON;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.phone.uc.HomeAdapter2;
import com.ixrivex.idolproject.phone.uc.MenuDialog;
import com.ixrivex.idolproject.phone.uc.XListView;
import com.ixrivex.idolproject.picture.Bimp;
import com.ixrivex.idolproject.picture.TestPicActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListFragment extends Fragment implements XListView.IXListViewListener {
	View view;
	XListView listView;
	HomeAdapter2 adapter;
	LinearLayout layout;
	Button btn;

	/**
	 * Id of the first item on page 1, or of the latest posted event; it is static, so it is shared
	 * across instances.
	 */
	public static long dynamicId = 0;
	UserBLL _UserBLL;
	Config _Config;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	/**
	 * Path the camera is asked to write to. It is saved in onSaveInstanceState because the
	 * activity may be recreated while the camera app runs.
	 */
	private static String picFileFullName;
	public static String ACTION_DATACHANGED = "ACTION_DATACHANGED";

	LocalBroadcastManager mBroadcastManager;
	BroadcastReceiver receiver;
	private final String ACTION_CHANGEDATA_DELETE = "ACTION_CHANGEDATA_DELETE";
	JSONArray Datas = new JSONArray();
	/**
	 * Page number sent to dynamic_list, starting at 1. isEnd stops further paging once a page
	 * returns fewer than 50 items.
	 */
	int Pn = 1;
	Boolean isEnd = false;
	/**
	 * Passed through to dynamic_list unchanged: false for the first load and for refreshes, true
	 * for load-more pages.
	 */
	Boolean isToCache = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_UserBLL = new UserBLL(getActivity());
		_Config = new Config(getActivity());
		isToCache = false;
		if (savedInstanceState != null) {
			picFileFullName = savedInstanceState.getString("ImageUrl");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ImageUrl", picFileFullName);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Bimp.drr and Bimp.bmp are static lists; clearing them on every resume drops whatever an
		// earlier picker visit left in them.
		Bimp.drr.clear();
		Bimp.bmp.clear();
	}

	private void scrollMyListViewToBottom(final int index) {
		// Posting defers setSelection until the list has handled pending layout, such as the
		// adapter change from a reload.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(index);
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			// Announces being hidden with an action equal to this class's name, then skips the
			// navigation bar setup below.
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(getClass().getName()));
			return;
		}
		((BaseActivity) getActivity()).hiddenAllView();
		((BaseActivity) getActivity()).hiddenNagavitaionBar(false);
		((BaseActivity) getActivity()).hiddenSegmentControll(true);
		((BaseActivity) getActivity()).setNavigationBarTitle("动态");
		((BaseActivity) getActivity()).setRightButtonHidder(true);
		((BaseActivity) getActivity()).setNavigationBarRightImageButton(R.drawable.dynamic_take_photo, new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				final MenuDialog dialog = new MenuDialog(getActivity());
				String[] menus = new String[] { "拍照", "从相册选择", "视频" };
				dialog.show();
				dialog.setMenus(menus);
				dialog.setCallback(new CallBack() {
					@Override
					public void run(boolean isError, Object data) {
						// The "images" list in Config is reset before any choice, so a new post
						// starts with no images.
						_Config.set("images", new JSONArray());
						// data is the tapped menu index: 0 opens the camera, 1 the album picker
						// with type 4, 2 the record-way chooser.
						switch ((Integer) data) {
						case 0:
							takePicture();
							break;
						case 1:
							startActivity(new Intent(getActivity(), TestPicActivity.class).putExtra("type", 4));
							break;
						case 2:
							startActivity(new Intent(getActivity(), ChooseRecordWayActivity.class));
							break;
						default:
							break;
						}
						dialog.dismiss();
					}
				});
			}
		});
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The bar setup repeats the one in onHiddenChanged because that callback does not fire on
		// first display.
		view = inflater.inflate(R.layout.fragment_eventlist, null);
		listView = (XListView) view.findViewById(R.id.homeListView);
		((BaseActivity) getActivity()).hiddenAllView();
		((BaseActivity) getActivity()).hiddenNagavitaionBar(false);
		((BaseActivity) getActivity()).hiddenSegmentControll(true);
		((BaseActivity) getActivity()).setNavigationBarTitle("动态");
		((BaseActivity) getActivity()).setRightButtonHidder(true);
		((BaseActivity) getActivity()).setNavigationBarRightImageButton(R.drawable.dynamic_take_photo, new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				final MenuDialog dialog = new MenuDialog(getActivity());
				String[] menus = new String[] { "拍照", "从相册选择", "视频" };
				dialog.show();
				dialog.setMenus(menus);
				dialog.setCallback(new CallBack() {
					@Override
					public void run(boolean isError, Object data) {
						_Config.set("images", new JSONArray());
						switch ((Integer) data) {
						case 0:
							takePicture();
							break;
						case 1:
							startActivity(new Intent(getActivity(), TestPicActivity.class).putExtra("type", 4));
							break;
						case 2:
							startActivity(new Intent(getActivity(), ChooseRecordWayActivity.class));
							break;
						default:
							break;
						}
						dialog.dismiss();
					}
				});
			}
		});
		// The adapter's hashCode identifies this list; the "from" extra of delete and data-changed
		// broadcasts must match it.
		adapter = new HomeAdapter2(getActivity(), Datas, 0);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		layout = (LinearLayout) view.findViewById(R.id.layout);
		btn = (Button) view.findViewById(R.id.btn_to);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),SearchActivity.class));
			}
		});
		loadData();
		return view;
	}

	public void reloadData() {
		isToCache = false;
		// A fresh array replaces Datas; the adapter keeps showing the old one until the response
		// calls setHomeAdapter.
		Datas = new JSONArray();
		Pn = 1;
		isEnd = false;
		listView.setPullLoadEnable(true);
		loadData();
		scrollMyListViewToBottom(0);
	}

	void loadData() {
		_UserBLL.dynamic_list(50, Pn, isToCache, new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				if (isError) {
					// the next load-more asks for the failed page again
					if (Pn > 1)
						Pn--;
					listView.stopRefresh();
					listView.stopLoadMore();
				} else {
					JSONArray datas = ((JSONObject) data).optJSONArray("data");
					// Only page 1 chooses between the list and the empty-state layout; an empty
					// first page shows the layout and hides the list.
					if (Pn == 1) {
						if (data == null || (data != null && datas.length() == 0)) {
							listView.setVisibility(View.GONE);
							layout.setVisibility(View.VISIBLE);
						} else {
							listView.setVisibility(View.VISIBLE);
							layout.setVisibility(View.GONE);
						}
					}
					// A page shorter than 50 items, for example 37, marks the end, so the next
					// load-more disables pulling instead of requesting.
					if (datas.length() < 50)
						isEnd = true;
					if (datas != null && datas.length() > 0) {
						for (int i = 0; i < datas.length(); i++) {
							JSONObject item = datas.optJSONObject(i);
							if (Pn == 1 && i == 0) {
								dynamicId = item.optLong("id");
							}
							Datas.put(item);
						}
					}
					// Datas must be passed to the adapter again after reloadData, which replaced
					// the array the adapter held.
					adapter.setHomeAdapter(Datas);
					adapter.notifyDataSetChanged();
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Refreshing hides the unread-count view in the host activity's layout.
		getActivity().findViewById(R.id.unReadDynamicCount).setVisibility(View.INVISIBLE);
		isToCache = false;
		reloadData();
	}

	@Override
	public void onLoadMore() {
		if (!isEnd) {
			isToCache = true;
			// Pn is advanced before loadData; on failure the callback steps it back, so the same
			// page is requested again.
			Pn++;
			loadData();
		} else {
			// Once isEnd is set, the next pull disables load-more; reloadData turns it back on.
			listView.setPullLoadEnable(false);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ReleasEventActivity.ACTION_SENDEVENT);
		filter.addAction(ACTION_CHANGEDATA_DELETE);
		filter.addAction(ACTION_DATACHANGED);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A new post arrives as JSON text in "event_data"; it sets dynamicId and is merged
				// into Datas through JSON.add.
				if (intent.getAction().equals(ReleasEventActivity.ACTION_SENDEVENT)) {
					try {
						if (intent.getStringExtra("event_data") != null) {
							JSONObject data = new JSONObject(intent.getStringExtra("event_data"));
							dynamicId = data.optLong("id");
							Datas = JSON.add(Datas, data);
							adapter.setHomeAdapter(Datas);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (intent.getAction().equals(ACTION_CHANGEDATA_DELETE) && intent.getIntExtra("from", 0) == adapter.hashCode()) {
					final long id = intent.getLongExtra("id", 0);
					final int index = intent.getIntExtra("index", 0);
					// The item at index is removed locally only after the server delete succeeds;
					// a failure leaves the list unchanged with no message.
					_UserBLL.dynamic_delete(id, new CallBack() {

						@Override
						public void run(boolean isError, Object data) {
							if (!isError) {
								Datas = JSON.remove(index, Datas);
								adapter.setHomeAdapter(Datas);
								adapter.notifyDataSetChanged();
								new Dialog(getActivity()).toast("删除成功");
							}
						}
					});
				} else if (intent.getAction().equals(ACTION_DATACHANGED) && intent.getIntExtra("from", 0) == adapter.hashCode()) {
					try {
						// Datas is not updated here, so the next load shows Datas again in place
						// of this list.
						JSONArray datas = new JSONArray(intent.getStringExtra("datas"));
						adapter.setHomeAdapter(datas);
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		mBroadcastManager.registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering here pairs with the registration in onActivityCreated, so each view
		// creation registers exactly one receiver.
		mBroadcastManager.unregisterReceiver(receiver);
	}

	public void takePicture() {
		// Without mounted external storage, nothing happens and no camera is opened.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File out = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!out.exists()) {
				out.mkdirs();
			}
			// The file name is the current time in milliseconds plus ".jpg", so repeated shots get
			// distinct names.
			out = new File(out, System.currentTimeMillis() + ".jpg");
			picFileFullName = out.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful capture opens ReleasEventActivity, with the saved path and type 0; a
		// cancelled camera does nothing.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			startActivity(new Intent(getActivity(), ReleasEventActivity.class).putExtra("path", picFileFullName).putExtra("type", 0));
		}
	}
}
