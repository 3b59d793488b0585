/*
 * Shows one of three paged user lists, chosen by intent extras: search results for "nikename" when
 * it is non-empty, otherwise the fans (type 0) or followed users (type 1) of "userId". loadData
 * asks UserBLL for 50 rows per page numbered by pn, replies are appended to allList, which backs
 * baseAdapter, and XListView's refresh and load-more events drive reloadData and onLoadMore. Each
 * row shows a user with a follow icon; tapping the icon calls info_focusUser and, on msgCode
 * 100000, updates the followed list held in focused and stored in Config under "focused".
 */
package com.ixrivex.idolproject.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.ixrivex.idolproject.phone.uc.XListView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共的列表界面
 */
public class CommontListActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Whose fans or followed users are listed; 0 when the extra is missing.
	 */
	long userId;
	int type; // 0表示粉丝，1表示关注
	XListView commonListView;
	/**
	 * Followed users loaded from Config in onCreate; Utility.isFocused checks a user id against it
	 * to choose each row's icon.
	 */
	JSONArray focused;
	Config _Config;
	private String nikename; // 不为空时显示搜索结果
	UserBLL _UserBLL;
	/**
	 * Set to true once a page comes back with fewer than 50 rows. After that, onLoadMore stops
	 * asking for further pages until reloadData clears it.
	 */
	Boolean isEnd = false;
	/**
	 * 1-based page number. onLoadMore increments it, a failed load takes it back and reloadData
	 * resets it to 1.
	 */
	int pn = 1;
	/**
	 * Used for the centered toasts after a follow change succeeds.
	 */
	Dialog Dialog = new Dialog(this);
	/**
	 * Passed to the fan and focus requests as the cache flag; reloadData sets it false.
	 */
	Boolean isToCache = false;
	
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commontlist);

		hiddenAllView();
		setLeftButtonHidder(false);
		_Config = new Config(CommontListActivity.this);
		userId = getIntent().getLongExtra("userId", 0);
		type = getIntent().getIntExtra("type", 0);
		nikename = getIntent().getStringExtra("nikename");

		// Falls back to an empty array so the focus helpers get a non-null array here.
		if (_Config.getArray("focused")!=null) {
			focused = _Config.getArray("focused");			
		}else {
			focused = new JSONArray();			
		}
		_UserBLL = new UserBLL(this);
		commonListView =(XListView) findViewById(R.id.commontListView);
		commonListView.setPullLoadEnable(true);
		commonListView.setPullRefreshEnable(true);
		commonListView.setXListViewListener(this);
		commonListView.setAdapter(baseAdapter);
		commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 maps to no row; position n reads allList index n-1, so the first row
				// is tapped as position 1.
				if (position == 0) {
					return;
				}
				JSONObject object = (JSONObject) baseAdapter.getItem(position-1);
				JSONObject ownUser; 
				// Picks the user the same way getView does: a search row is the user itself, a fan
				// row holds it under ownUser, and a focus row under attentionUser.
				if (type == 0) {
					if (!TextUtils.isEmpty(nikename)) {
						ownUser = object;
					} else {
						ownUser = object.optJSONObject("ownUser");
					}
				} else {
					ownUser = object.optJSONObject("attentionUser");
				}
				startActivity(new Intent(CommontListActivity.this, StudentHomeActivity.class).putExtra("userid", ownUser.optLong("id")));
			}
		});
		loadData(type, isToCache);
		View layout=getLayoutInflater().inflate(R.layout.toast_layout,null);
		toast =new Toast(this);
		toast.setDuration(1000);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
				
	}
	/**
	 * Clears allList and isEnd and returns to page 1 before loading, so a pull-to-refresh replaces
	 * the rows instead of appending a second copy.
	 */
	public void reloadData() {
		 this.isToCache=false;
		 pn = 1;
		isEnd = false;
		allList = new JSONArray();
		baseAdapter.notifyDataSetChanged();
		loadData(type,isToCache);
	}
	public void loadData (int type,Boolean isToCache) {
		// Re-enabled on every load because an earlier short page may have turned it off; this
		// reply turns it off again if its page is also short.
		commonListView.setPullLoadEnable(true);
		if (type == 0) { // 粉丝列表或搜索结果
			if (!TextUtils.isEmpty(nikename)) {
				setNavigationBarTitle("搜索结果");
				// Search passes false as the cache flag whatever isToCache holds.
				_UserBLL.getSearchList(50, pn, nikename, false, mCallBack);
			} else {
				setNavigationBarTitle("粉丝列表");
				_UserBLL.getFansList(50, pn, userId,isToCache,   mCallBack);
			}

		} else { // 关注列表
			setNavigationBarTitle("关注列表");
			_UserBLL.getFocusList(50, pn, userId,isToCache, new CallBack() {

				@Override
				public void run(boolean err, Object ret) {
					if (!err) {
						JSONObject object = (JSONObject)ret;
						JSONArray array = object.optJSONArray("data");
						// Example: a page of 50 rows leaves load-more on; 30 rows, or no data
						// array, mark the list as ended.
						if (array == null || array.length()<50) {
							CommontListActivity.this.isEnd=true;
							commonListView.setPullLoadEnable(false);
						} 
						// An empty page adds nothing, so only the indicators are stopped before
						// returning.
						if (array == null || array.length()<=0) {
							commonListView.stopRefresh();
							commonListView.stopLoadMore();
							return ;
						}
						JSONObject item;
						// Rows are appended, never replaced; reloadData empties allList when
						// starting over.
						for (int i = 0; i < object.optJSONArray("data").length(); i++) {
							item = object.optJSONArray("data").optJSONObject(i);
							allList.put(item);
						}
						baseAdapter.notifyDataSetChanged();
						commonListView.stopRefresh();
						commonListView.stopLoadMore();
					} else {
						// Hands the failure to mCallBack so the page number is stepped back and
						// both indicators stop, as for fans and search.
						mCallBack.run(true, null);
					}
				}
			});
		}
	}
	
	
	
	@Override
	public void onRefresh() {
		reloadData();
	}
	
	
	@Override
	public void onLoadMore() {
		if (!isEnd) {
			// Example: after page 2 has loaded, this asks for page 3, with the cache flag false.
			pn ++;
			loadData(type,false);
		}else {
			commonListView.stopLoadMore();

		}
	}
	Toast toast ;
	/****列表数据源******/
	JSONArray allList = new JSONArray();
	BaseAdapter baseAdapter = new BaseAdapter() {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			JSONObject object = allList.optJSONObject(position);
			ViewHolder holder;
			// 获取根布局
			if (convertView == null) {

				convertView = LayoutInflater.from(CommontListActivity.this).inflate(
						R.layout.row_commontlist, null);

				holder = new ViewHolder();
				holder.headerImageView = (SimpleDraweeView) convertView.findViewById(R.id.headerImageView);
				holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
				holder.conentTextView = (TextView) convertView.findViewById(R.id.conentTextView);
				holder.statusImageView = (ImageView) convertView.findViewById(R.id.statusImageView);
				// The holder is kept as the view's tag so a recycled row skips the findViewById
				// lookups.
				convertView.setTag(holder);

			} else { // 缓存
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject ownUser; 
			// 粉丝或搜索结果
			if (type == 0) {
				if (!TextUtils.isEmpty(nikename)) {
					 ownUser = object;
				} else {
					ownUser = object.optJSONObject("ownUser");
				}
			
				if (Utility.isFocused(focused, ownUser.optLong("id"))) {
					holder.statusImageView.setImageResource(R.drawable.user_list_attentioned);
				} else {
					holder.statusImageView.setImageResource(R.drawable.user_list_attention);
				}
				// Held in a final local so the listener set here, which replaces any listener from
				// an earlier bind of a recycled view, acts on this row's user.
				final JSONObject rowUser = ownUser;
				holder.statusImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final ImageView view = (ImageView) v;
						// The follow state is read at click time, not bind time, so the same icon
						// toggles follow and unfollow; both branches make the same info_focusUser
						// call and differ only in the local update and icon.
						if (Utility.isFocused(focused, rowUser.optLong("id"))) {
							
							_UserBLL.info_focusUser(rowUser.optLong("id"),  new CallBack() {
								
								@Override
								public void run(boolean err, Object ret) {
									if (!err) {
										JSONObject object = (JSONObject) ret;
										// The list and icon change only when msgCode is 100000; an
										// error or any other code leaves them as they were.
										if (object.optInt("msgCode")==100000) {
											Dialog.centerToast("取消关注成功");
											JSONArray array = Utility.removeFocusedUer(focused, rowUser.optLong("id"));
											// Writes the updated array to Config under "focused"
											// so later reads of that key see the change.
											_Config.set("focused", array.toString());
											view.setImageResource(R.drawable.user_list_attention);
										}
									}
									
								}
							});
						} else {
							
							_UserBLL.info_focusUser(rowUser.optLong("id"),  new CallBack() {
								
								@Override
								public void run(boolean err, Object ret) {
									
									if (!err) {
										JSONObject object = (JSONObject) ret;
										if (object.optInt("msgCode")==100000) {
											Dialog.centerToast("关注成功");
											JSONArray array = Utility.addFocusedUer(focused, rowUser.optLong("id"));
											_Config.set("focused", array.toString());
											view.setImageResource(R.drawable.user_list_attentioned);
										}
									}
									
								}
							});
						}
					}
				});
			} else {// 关注
				ownUser = object.optJSONObject("attentionUser");
				// Taken from the row data at bind time; it decides which icon a successful
				// re-follow shows.
				final Boolean mutualFocus = object.optBoolean("mutualFocus");					
			
				// Three icons: followed and mutual, followed only, or not followed. Example:
				// followed with mutualFocus true shows the mutual icon; not followed shows the
				// plain follow icon whatever mutualFocus is.
				if ((Utility.isFocused(focused, ownUser.optLong("id")) && mutualFocus)) {
					holder.statusImageView.setImageResource(R.drawable.user_list_mutual_attention);
				} else if ((Utility.isFocused(focused, ownUser.optLong("id")) && !mutualFocus)){
					holder.statusImageView.setImageResource(R.drawable.user_list_attentioned);
				} else {
					holder.statusImageView.setImageResource(R.drawable.user_list_attention);
				}
				final JSONObject rowUser = ownUser;
				holder.statusImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final ImageView view = (ImageView) v;
						if (mutualFocus) {
							// Reads the array stored in Config rather than the focused field.
							if (Utility.isFocused(_Config.getArray("focused"), rowUser.optLong("id"))) {

								_UserBLL.info_focusUser(rowUser.optLong("id"),new CallBack() {

									@Override
									public void run(boolean err, Object ret) {
										if (!err) {
											JSONObject object = (JSONObject) ret;
											if (object.optInt("msgCode") == 100000) {
												Dialog.centerToast("取消关注成功");
												JSONArray array = Utility.removeFocusedUer(focused, rowUser.optLong("id"));
												_Config.set("focused", array.toString());
												view.setImageResource(R.drawable.user_list_attention);
											}
										}
									}
								});
							} else {
								_UserBLL.info_focusUser(rowUser.optLong("id"),new CallBack() {

									@Override
									public void run(boolean err, Object ret) {
										if (!err) {
											JSONObject object = (JSONObject) ret;
											if (object.optInt("msgCode") == 100000) {
												Dialog.centerToast("关注成功");
												JSONArray array = Utility.addFocusedUer(focused, rowUser.optLong("id"));
												_Config.set("focused", array.toString());
												// Re-following a mutual row restores the mutual icon
												// rather than the plain followed one.
												view.setImageResource(R.drawable.user_list_mutual_attention);
											}
										}
									}
								});
							}
						} else {
							if (Utility.isFocused(_Config.getArray("focused"), rowUser.optLong("id"))) {

								_UserBLL.info_focusUser(rowUser.optLong("id"),new CallBack() {

									@Override
									public void run(boolean err,
											Object ret) {
										if (!err) {
											JSONObject object = (JSONObject) ret;
											if (object.optInt("msgCode") == 100000) {
												Dialog.centerToast("取消关注成功");
												JSONArray array = Utility.removeFocusedUer(focused, rowUser.optLong("id"));
												_Config.set("focused", array.toString());
												view.setImageResource(R.drawable.user_list_attention);
											}
										}
									}
								});
							} else {
								_UserBLL.info_focusUser(rowUser.optLong("id"),new CallBack() {

									@Override
									public void run(boolean err,
											Object ret) {
										if (!err) {
											JSONObject object = (JSONObject) ret;
											if (object.optInt("msgCode") == 100000) {
												Dialog.centerToast("关注成功");
												JSONArray array = Utility.addFocusedUer(focused, rowUser.optLong("id"));
												_Config.set("focused", array.toString());
												view.setImageResource(R.drawable.user_list_attentioned);
											}
										}
									}
								});
							}
						}
					}
				});
			}
			// An empty faceSrc clears the image (a recycled row may hold another user's) and falls
			// back to a background drawable. Otherwise the image is loaded from the URL built by
			// getImageUrl50p.
			if (!String_.isEmpty(ownUser.optString("faceSrc"))) {
				holder.headerImageView.setImageURI(Uri.parse(Utility.getImageUrl50p(ownUser.optString("faceSrc"))));
			} else {
				holder.headerImageView.setImageURI((Uri) null);
				holder.headerImageView.setBackgroundResource(R.drawable.common_datu);
			}
			holder.nameTextView.setText(ownUser.optString("nickName"));
			holder.conentTextView.setText(ownUser.optString("description"));
			final JSONObject rowUser = ownUser;
			// The avatar opens the user's home by itself, apart from the row click.
			holder.headerImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(CommontListActivity.this,StudentHomeActivity.class).putExtra("userid", rowUser.optLong("id")));
				}
			});
			return convertView;
		}

		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			Object object = null;
			try {
				// An index past the end throws JSONException, which is printed and turned into a
				// null return.
				object= allList.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		public int getCount() {
			// The count follows allList, so notifyDataSetChanged after each append or reset shows
			// the change.
			return allList.length();

		}
	};
	
	/**
	 * Shared by the fan and search lists, and by the focus list for a failed reply. It appends the
	 * page to allList and always stops both the refresh and load-more indicators after a reply, even
	 * when the page is empty. A failed page is asked for again by the next load-more.
	 */
	CallBack mCallBack = new CallBack() {
		
		@Override
		public void run(boolean err, Object ret) {
			if (!err) {
				JSONObject object = (JSONObject)ret;
				JSONArray array = object.optJSONArray("data");
				if (array == null || array.length()<50) {
					CommontListActivity.this.isEnd=true;
					commonListView.setPullLoadEnable(false);
				} 
				JSONObject item;
				if (array != null && array.length()>0) {
					
				for (int i = 0; i < array.length(); i++) {
					 item  = array.optJSONObject(i);
					allList.put(item);
				}
				baseAdapter.notifyDataSetChanged();
				}
			} else if (pn > 1) {
				// Steps the page back so the next load-more asks for the same page, and never
				// takes it below 1. Example: page 3 fails, pn becomes 2, and the next onLoadMore
				// requests page 3 again.
				pn--;
			}
			commonListView.stopRefresh();
			commonListView.stopLoadMore();
		}
	};
	
    private static class ViewHolder {
        public SimpleDraweeView headerImageView;
        public TextView nameTextView;
        public TextView conentTextView;
        public ImageView statusImageView;
    }
}
