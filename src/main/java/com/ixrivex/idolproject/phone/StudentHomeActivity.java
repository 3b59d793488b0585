/*
 * Shows one user's home page: a profile header inside the XListView, with follower counts, a level
 * bar and a sign button, above a paged list of that user's posts split into tabs. onCreate
 * registers a local broadcast receiver, builds the header in init and then calls reloadData(true),
 * which loads the header and the first page of the current tab. The tag field picks which cached
 * array (dongtai or gongke) feeds the one shared HomeAdapter2, while pn and isEnd drive paging
 * from the XListView refresh and load-more callbacks. The level bar is animated by a Timer whose
 * task posts messages to a Handler, which steps the progress until it reaches the user's credit.
 */
package com.ixrivex.idolproject.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralnelin.CallBack;
import cn.ralnelin.Config;
import cn.ralnelin.Dialog;
import cn.ralnelin.String_;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.Utility;
import com.ixrivex.idolproject.phone.uc.FeedCoinDialog;
import com.ixrivex.idolproject.phone.uc.HomeAdapter2;
import com.ixrivex.idolproject.phone.uc.SignDialogAnother;
import com.ixrivex.idolproject.phone.uc.UserInfoView;
import com.ixrivex.idolproject.phone.uc.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IXListViewListener so the list calls onRefresh on pull-down and onLoadMore at the
 * bottom.
 */
public class StudentHomeActivity extends BaseActivity implements
		XListView.IXListViewListener {
	View headerView;
	SimpleDraweeView backgroundImageView, userIconImageView;
	TextView usernameTextView, userLevelTextView, userLevelTextView1,lvTextView;
	SeekBar userLevelProgressBar;
	RadioButton usermenuinfoRadioButton, usermenueventRadioButton,
			usermenucouseRadioButton;
	LinearLayout fansCountLinearLayout, focuscountLinearLayout;
	ImageButton backImageButton, settingImageButton;
	ImageView VipImageView;
	XListView listView;
	UserInfoView userInfoView;
	Button focusButton, coinButton;
	/**
	 * Empty array given to the adapter at first; choosing tab 0 replaces it with a new empty
	 * array.
	 */
	JSONArray Datas = new JSONArray();
	TextView fansCount, focuscount;
	HomeAdapter2 adapter;
	/**
	 * The three tab buttons, kept together so a click can uncheck all of them before checking one.
	 */
	List<RadioButton> radioButtons = new ArrayList<>();
	/**
	 * Followed users read from the "focused" config entry; the follow button's text is decided
	 * from this local list, not from the server.
	 */
	JSONArray foused;
	/**
	 * Credits from levelInfo. The bar's max and its target are both scaled by 50, so the animation
	 * takes 50 ticks per credit: upgradeCredit 10 and nowCredit 4 give a max of 500 and a target
	 * of 200.
	 */
	int seekBarMax, seekBarThis;
	/**
	 * Progress the animation has reached so far, raised by one on each handler message.
	 */
	int seekCurrenIndex = 0;
	/**
	 * Made as a daemon timer so it does not keep the process alive; LoadHeaderData replaces it
	 * because a cancelled Timer cannot take new tasks.
	 */
	Timer timer = new Timer(true);
	LinearLayout infoLinearLayout;
	/**
	 * userId is the profile asked for through the "userid" extra; id is the "id" returned in the
	 * header response and is used for coins, fan lists and signing.
	 */
	long userId, dynamicId, dynamic_userId,id;
	/**
	 * Selected tab, parsed from the clicked radio button's view tag: 0 shows the info panel, 1 the
	 * dongtai list, anything else the gongke list.
	 */
	int tag = 1;
	/**
	 * 1-based page number for requests of 50 items.
	 */
	int pn = 1;
	/**
	 * Pages loaded so far for tabs 1 and 2, kept so switching back to a tab needs no new request.
	 */
	JSONArray dongtai = new JSONArray();
	JSONArray gongke = new JSONArray();
	/**
	 * Passed to each list request and set back to false on every reload.
	 */
	Boolean isToCache = false;
	/**
	 * Set when a page comes back with fewer than 50 items, which stops further load-more requests.
	 */
	Boolean isEnd = false;
	/**
	 * One layout params object reused to shift lvTextView along the level bar.
	 */
	FrameLayout.LayoutParams lp;
	/**
	 * Public so other screens can send this action; the receiver only acts when the "from" extra
	 * matches this adapter's hash code.
	 */
	public static String ACTION_DATACHANGED = "ACTION_DATACHANGED";
	LocalBroadcastManager mBroadcastManager;
	BroadcastReceiver receiver;
	Config config;
	
	/**
	 * Texts for the sign view: QD while the user can still sign, YQD once signed.
	 */
	private static final String QD = "签到";
	private static final String YQD = "已签到";
	UserBLL _UserBLL;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_myhome);
		
		_UserBLL = new UserBLL(this);
		hiddenNagavitaionBar(true);
		// Created before any click or callback can reach FocusUser, which uses it for confirm and
		// toast.
		Dialog = new Dialog(this);
		config =new Config(this);
		mBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter(ACTION_DATACHANGED);
		// Any action other than ACTION_DATACHANGED reaching the receiver is this delete action.
		filter.addAction("ACTION_CHANGEDATA_DELETE");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only broadcasts from this page's own list count. The "datas" extra must be a JSON
				// array string. If parsing fails, the error is logged and the list is left as it
				// was. Only the adapter is updated, not dongtai or gongke.
				if (intent.getIntExtra("from", 0) != adapter.hashCode())
					return;
				if (intent.getAction().equals(ACTION_DATACHANGED)) {
					try {
						JSONArray datas = new JSONArray(intent
								.getStringExtra("datas"));
						adapter.setHomeAdapter(datas);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					// Deletes the post whose "id" extra is given (0 if absent); on success the
					// current tab is refetched from page 1 without reloading the header.
					_UserBLL.dynamic_delete(intent.getLongExtra("id", 0), new CallBack() {
						@Override
						public void run(boolean isError, Object data) {
							if (!isError)
								reloadData(false);
						}
					});
				}
			}
		};
		// Unregistered in onDestroy.
		mBroadcastManager.registerReceiver(receiver, filter);
		// Inflated without a parent because the list adds it as a header; every view lookup in
		// init goes through headerView, not the activity layout.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.row_header_myhome, null);
		lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		listView = (XListView) findViewById(R.id.homeListView);
		userId = getIntent().getLongExtra("userid", 0);
		// Must run before reloadData, since the load callbacks use the adapter and list set up in
		// init.
		init();
		reloadData(true);
	}

	void init() {
		foused = config.getArray("focused");
		userLevelProgressBar = (SeekBar) headerView
				.findViewById(R.id.userLevelProgressBar);
		// Disabled so only the timer animation moves the bar.
		userLevelProgressBar.setEnabled(false);
		userLevelTextView = (TextView) headerView
				.findViewById(R.id.userLevelTextView);
		userLevelTextView1 = (TextView) headerView
				.findViewById(R.id.userLevelTextView1);
		infoLinearLayout = (LinearLayout) headerView
				.findViewById(R.id.infoLinearLayout);
		infoLinearLayout.setVisibility(View.GONE);

		fansCount = (TextView) headerView.findViewById(R.id.fansCount);
		focuscount = (TextView) headerView.findViewById(R.id.focuscount);

		backImageButton = (ImageButton) headerView
				.findViewById(R.id.backImageButton);
		settingImageButton = (ImageButton) headerView
				.findViewById(R.id.settingImageButton);
		VipImageView = (ImageView) headerView.findViewById(R.id.VipImageView);
		settingImageButton.setVisibility(View.INVISIBLE);
		backImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		userInfoView = (UserInfoView) headerView.findViewById(R.id.userInfoView);
		coinButton = (Button) headerView.findViewById(R.id.coinButton);
		focusButton = (Button) headerView.findViewById(R.id.focusButton);
		coinButton.setOnClickListener(onclickListener);
		focusButton.setOnClickListener(onclickListener);

		fansCountLinearLayout = (LinearLayout) headerView
				.findViewById(R.id.fansCountLinearLayout);
		focuscountLinearLayout = (LinearLayout) headerView
				.findViewById(R.id.focuscountLinearLayout);
		fansCountLinearLayout.setOnClickListener(onclickListener);
		focuscountLinearLayout.setOnClickListener(onclickListener);

		usermenuinfoRadioButton = (RadioButton) headerView
				.findViewById(R.id.usermenuinfoRadioButton);
		usermenueventRadioButton = (RadioButton) headerView
				.findViewById(R.id.usermenueventRadioButton);
		usermenucouseRadioButton = (RadioButton) headerView
				.findViewById(R.id.usermenucouseRadioButton);
		lvTextView = (TextView) headerView.findViewById(R.id.lvTextView);
		radioButtons.add(usermenuinfoRadioButton);
		radioButtons.add(usermenueventRadioButton);
		radioButtons.add(usermenucouseRadioButton);
		usermenuinfoRadioButton.setOnClickListener(radioButtonOnClickListener);
		usermenueventRadioButton
				.setOnClickListener(radioButtonOnClickListener);
		usermenucouseRadioButton
				.setOnClickListener(radioButtonOnClickListener);

		backgroundImageView = (SimpleDraweeView) headerView
				.findViewById(R.id.backgroundImageView);
		userIconImageView = (SimpleDraweeView) headerView
				.findViewById(R.id.userIconImageView);
		usernameTextView = (TextView) headerView
				.findViewById(R.id.usernameTextView);

		// A single adapter serves every tab; tabs swap its data with setHomeAdapter and then call
		// notifyDataSetChanged.
		adapter = new HomeAdapter2(this, Datas, 0);

		// The header is added before setAdapter, which older Android ListView versions require.
		listView.addHeaderView(headerView);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		// setChecked does not fire the click listener, so nothing loads here; reloadData in
		// onCreate loads the default tab.
		usermenueventRadioButton.setChecked(true);
		userLevelProgressBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						int x = userLevelProgressBar.getWidth() / seekBarMax * progress;
						// The label's left margin is half the progress in pixels: progress 200
						// puts it 100 px in.
						lp.setMargins(progress / 2, 0, 0, 0);
						lvTextView.setLayoutParams(lp);
					}
				});
		row_header_myhome_sign=(TextView) headerView.findViewById(R.id.row_header_myhome_sign);
	}

	/**
	 * The view tag must hold an integer string, or parseInt throws. Tabs 1 and 2 show their cached
	 * array if it has items and otherwise call reloadData(false), which clears both caches and
	 * fetches the tab now in tag.
	 */
	View.OnClickListener radioButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			for (RadioButton r : radioButtons) {
				r.setChecked(false);
			}
			tag = Integer.parseInt(v.getTag().toString());
			RadioButton r = (RadioButton) v;
			r.setChecked(true);
			if (tag == 0) {
				// Tab 0 has no list rows; it empties the adapter and shows the info panel instead.
				Datas = new JSONArray();
				adapter.setHomeAdapter(Datas);
				adapter.notifyDataSetChanged();
				infoLinearLayout.setVisibility(View.VISIBLE);
			} else if (tag == 1) {
				if (dongtai.length() > 0) {
					adapter.setHomeAdapter(dongtai);
					adapter.notifyDataSetChanged();
				} else {
					reloadData(false);
				}
				infoLinearLayout.setVisibility(View.GONE);
			} else {
				if (gongke.length() > 0) {
					adapter.setHomeAdapter(gongke);
					adapter.notifyDataSetChanged();
				} else {
					reloadData(false);
				}
				infoLinearLayout.setVisibility(View.GONE);
			}

		}
	};

	View.OnClickListener onclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.coinButton:
				FeedCoinDialog dialog;
				CallBack c;
				// Compares the stored "userId" with the id from the header response, so the coin
				// dialog opens only for another user's page.
				long userId = Long.parseLong(config.getString("userId"));
				if(userId!=id){
					dialog = new FeedCoinDialog(StudentHomeActivity.this);
					dialog.show();
					c = new CallBack() {
						@Override
						public void run(boolean isError, Object result) {

						}
					};
					// Bound after show with a callback that does nothing, so the dialog's result
					// is not used here.
					dialog.BindData(id, true, c);
				}else{
					Toast.makeText(StudentHomeActivity.this, "不能给自己喂豆!", Toast.LENGTH_SHORT).show();
				}
				
				
				break;
			case R.id.focusButton:
				FocusUser();
				break;
			case R.id.fansCountLinearLayout:
				// Opens the fans list (type 0) or the followed list (type 1) for the id from the
				// header response.
				startActivity(new Intent(StudentHomeActivity.this,
						CommontListActivity.class).putExtra("type", 0)
						.putExtra("userId", id));
				break;
			case R.id.focuscountLinearLayout:
				startActivity(new Intent(StudentHomeActivity.this,
						CommontListActivity.class).putExtra("type", 1)
						.putExtra("userId", id));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the timer thread and only posts an empty message, so the progress change happens on
	 * the main thread where the handler was created.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			handler.sendMessage(new Message());
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Each message moves the bar by one until it reaches seekBarThis * 50, then the timer
			// is cancelled: with nowCredit 4 that is 200 ticks of 10 ms, about two seconds.
			if (seekCurrenIndex < (seekBarThis * 50)) {
				seekCurrenIndex++;
				userLevelProgressBar.setProgress(seekCurrenIndex);
			} else {
				timer.cancel();

			}
			super.handleMessage(msg);
		}
	};

	private TextView row_header_myhome_sign;
	// 签到
	private void doSign(long userId) {
		// On success the view shows YQD and a SignDialogAnother is shown with the response's
		// "data" object; on error nothing changes.
		_UserBLL.info_sign(userId, new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				if (!isError) {
					row_header_myhome_sign.setText(YQD);
	
					JSONObject signJsonObject = ((JSONObject) data)
							.optJSONObject("data");
					SignDialogAnother signDialog = new SignDialogAnother(
							StudentHomeActivity.this);
					signDialog.show();
					signDialog.BindData(id, signJsonObject);

				}
			}
		});
	}
	/**
	 * Fetches the profile for userId and fills the header from the "data" object, including the id
	 * field that the coin, list and sign actions use later.
	 */
	void LoadHeaderData() {
		_UserBLL.info_userInfo(userId, new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				if (!isError) {
					JSONObject json = ((JSONObject) data).optJSONObject("data");
					id=json.optLong("id");
					fansCount.setText(json.optString("fansCount"));
					focuscount.setText(json.optString("attentionCount"));
					if (Utility.isFocused(foused, userId)) {
						focusButton.setText(getResources().getString(
								R.string.focused));
					} else {
						focusButton.setText(getResources().getString(
								R.string.focus));
					}
					// Images are set only when the URL string is non-empty, so the layout's
					// default images stay otherwise.
					if (!String_.isEmpty(json.optString("centerCover"))) {
						backgroundImageView.setImageURI(Uri.parse(json
								.optString("centerCover")));
					}
					if (!String_.isEmpty(json.optString("faceSrc"))) {
						userIconImageView.setImageURI(Uri.parse(json
								.optString("faceSrc")));
					}

					// idolState 2 shows the sign view and the VIP icon; any other value hides the
					// sign view and picks the icon by sex, 0 or not.
					if (json.optInt("idolState") == 2) {
						row_header_myhome_sign.setVisibility(View.VISIBLE);
						// The click handler below reads this value as captured at this load, so a
						// repeated tap is refused only after a header reload sees signIned true.
						final boolean signIned=json.optBoolean("signIned");
						if(signIned){
							row_header_myhome_sign.setText(YQD);
						}else{
							row_header_myhome_sign.setText(QD);
						}
						row_header_myhome_sign.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {

								if (signIned) {
									Toast.makeText(StudentHomeActivity.this, "今天已签到，请不要重复签到",
											Toast.LENGTH_SHORT).show();
								}else{
									doSign(StudentHomeActivity.this.id);
								}
							}
							
						});
						VipImageView.setImageResource(R.drawable.radder_vip_icon);

					} else if (json.optInt("idolState") != 2) {
						row_header_myhome_sign.setVisibility(View.GONE);
						if (json.optInt("sex") == 0) {
							VipImageView
							.setImageResource(R.drawable.radder_nolmal_icon);
						} else {
							VipImageView
							.setImageResource(R.drawable.radder_red_icon);
						}
					}
			

					usernameTextView.setText(json.optString("nickName"));

					userInfoView.bindData(json);
					// Without levelInfo the whole level row is hidden and no animation starts.
					if(json.optJSONObject("levelInfo") != null){
						// seekBarMax
						seekBarMax = Integer.parseInt(json.optJSONObject(
								"levelInfo").optString("upgradeCredit"));
						// seekBarThis
						seekBarThis = Integer.parseInt(json.optJSONObject(
								"levelInfo").optString("nowCredit"));
	
						// Shows the credits still needed: upgradeCredit "10" and nowCredit "4"
						// show 6.
						userLevelTextView.setText(String.format("还需%s学分升级到",
								new StringBuilder().append(
										seekBarMax - seekBarThis).toString()));
						userLevelTextView1.setText(json.optJSONObject("levelInfo")
								.optString("nextLvName"));
						lvTextView.setText(json.optJSONObject("levelInfo")
								.optString("nowlvName").replace("Lv", ""));
						userLevelProgressBar.setMax(seekBarMax * 50);
						// The old timer is cancelled and a new one made because a cancelled Timer
						// cannot schedule again. A wrapper task is used each time because one
						// TimerTask instance can be scheduled only once; it fires every 10 ms
						// after a 10 ms delay.
						timer.cancel();
						timer = new Timer(true);
						timer.schedule(new TimerTask() {
							public void run() {
								task.run();
							}
						}, 10, 10);
					}else{
						headerView.findViewById(R.id.lvLinearLayout).setVisibility(View.GONE);
					}
				}
			}
		});

	}

	/**
	 * Requests page pn of 50 items for the current tab and appends the results to that tab's cache
	 * before showing it; tag 0 or any other value requests nothing.
	 */
	void LoadData() {
		switch (tag) {
		case 1:
			_UserBLL.info_userAllDynamicInfo(50,pn, userId, isToCache,
					new CallBack() {
						@Override
						public void run(boolean isError, Object data) {
							if (!isError) {
								JSONArray datas = ((JSONObject) data)
										.optJSONArray("data");
								
								// A null or short page ends paging: 23 items back means isEnd is
								// set and pull-load is turned off.
								if (datas == null || datas.length() < 50) {
						            isEnd = true;
									listView.setPullLoadEnable(false);
									
								}
								if (datas != null && datas.length() > 0) {
									for (int i = 0; i < datas.length(); i++) {
										dongtai.put(datas.optJSONObject(i));
									}
								}
								adapter.setHomeAdapter(dongtai);
								adapter.notifyDataSetChanged();
							} else if (pn > 1) {
								// the next load-more asks for the failed page again
								pn--;
							}
						}
					});
			break;
		case 2:
			_UserBLL.info_selfAssignmentDynamic(50,pn, userId, isToCache,
					new CallBack() {
						@Override
						public void run(boolean isError, Object data) {

							if (!isError) {
								JSONArray datas = ((JSONObject) data)
										.optJSONArray("data");
								
								if (datas == null || datas.length() < 50) {
									isEnd = true;
									listView.setPullLoadEnable(false);
								}
								if (datas != null && datas.length() > 0) {
									for (int i = 0; i < datas.length(); i++) {
										gongke.put(datas.optJSONObject(i));
									}
								}
								adapter.setHomeAdapter(gongke);
								adapter.notifyDataSetChanged();
							} else if (pn > 1) {
								pn--;
							}
						}
					});
			break;
		default:

			break;
		}

	};

	/**
	 * Field named after its own type; every Dialog. call in this class goes to this instance,
	 * created in onCreate.
	 */
	Dialog Dialog;

	/**
	 * The button's current text decides the action. Unfollowing asks for confirmation first;
	 * following calls at once. Both call info_focusUser, and only a msgCode of 100000 counts as
	 * success, which updates the stored followed list, the button text and the header.
	 */
	public void FocusUser() {
		if (focusButton.getText().equals(
				getResources().getString(R.string.focused))) {
			final String tost = "取消关注成功";
			Dialog.confirm("是否取消关注？", new CallBack() {
				@Override
				public void run(boolean isError, Object data) {
					if (!isError) {
						_UserBLL.info_focusUser(userId, new CallBack() {
							@Override
							public void run(boolean isError, Object data) {
								if (!isError) {
									if (((JSONObject) data).optInt("msgCode") == 100000) {
										Dialog.toast(tost);
										JSONArray fouse = Utility
												.removeFocusedUer(foused, userId);
										// Saved under "focused", the same entry init reads into
										// foused.
										config.set("focused", fouse.toString());
										focusButton.setText(getResources()
												.getString(R.string.focus));
										LoadHeaderData();
									}
								}
							}
						});
					}
				}
			});
		} else {
			final String tost = "关注成功";
			_UserBLL.info_focusUser(userId, new CallBack() {
				@Override
				public void run(boolean isError, Object data) {
					if (!isError) {
						if (((JSONObject) data).optInt("msgCode") == 100000) {
							Dialog.toast(tost);
							JSONArray fouse = Utility
									.addFocusedUer(foused, userId);

							config.set("focused", fouse.toString());
							focusButton.setText(getResources().getString(
									R.string.focused));
							LoadHeaderData();
						}

					}
				}
			});
		}

	}

	/**
	 * Starts over from page 1 with fresh, empty lists and load-more on again. LoadData then fetches
	 * only the tab selected by tag, and isRefresh also reloads the header.
	 */
	void reloadData(Boolean isRefresh) {
		dongtai = new JSONArray();
		gongke = new JSONArray();
		pn = 1;
		isEnd = false;
		listView.setPullLoadEnable(true);
		isToCache = false;
		if (isRefresh)
			LoadHeaderData();
		LoadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered here to match the registerReceiver call in onCreate.
		mBroadcastManager.unregisterReceiver(receiver);
		// The task and the timer are stopped so no more messages reach the handler after the
		// activity is destroyed.
		handler.removeCallbacks(task);
		task.cancel();
		timer.cancel();
	}

	@Override
	public void onRefresh() {
		// stopRefresh runs right after the requests start, not when their data arrives.
		reloadData(true);
		listView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		if (!isEnd) {
			// The page number is raised before the request so the next page is fetched. Once isEnd
			// is set, no further pages are requested until reloadData clears it.
			pn++;
			LoadData();
		}

		// Called whether or not a page was requested, so the footer stops in both cases.
		listView.stopLoadMore();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Umeng session tracking needs onPause and onResume reported in pairs.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
