/*
 * Runs a search screen with two paths: a nickname query from search_et that is handed to
 * CommontListActivity, and a tag browser. LoadTag fetches the tags, builds one header per tag into
 * the horizontal bar, keeps views and mTags in the same order, and loads the first tag's users.
 * LoadData replaces allDatas and the list adapter with a tag's users, and tapping a row opens that
 * user's home page. Follow state comes from the focused array read from Config in initView, and
 * each follow request writes it back. The popup grid lists the same tags and uses a shared index
 * to highlight and scroll the bar.
 */
package com.ixrivex.idolproject.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralnelin.CallBack;
import cn.ralnelin.Config;
import cn.ralnelin.Dialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.Utility;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
	Context mContext;
	TextView search_tv;
	EditText search_et;
	HorizontalScrollView search_hScrollview;
	ImageButton search_imagetype;
	ListView search_listview;
	UserBLL _UserBLL;
	private View view;
	private LinearLayout tag_linearlayout;
	/**
	 * Tag header views in server order; index i matches mTags index i, and the popup grid relies
	 * on that.
	 */
	private ArrayList<View> views;
	JSONArray allDatas=new JSONArray();
	SearchAdapter mAdapter;
	// popwindow
	private int screenwidth;
	private int screenheight;
	ArrayList<Tag> mTags= new ArrayList<Tag>();
	private static final String YGZ = "已关注";
	private static final String JGZ = "+ 关注";
	/**
	 * Sent as the userId extra on every nickname search.
	 */
	private static final int bundleId=2000;
	Dialog Dialog=new Dialog(this);//吐司类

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
	/**
	 * Assigned in initView, so it stays null until onCreate has called initView.
	 */
	Config _Config;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		mContext = this;
		_UserBLL=new UserBLL(mContext);
		removeContentTitle();
		findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SearchActivity.this.finish();
			}
			
		});
		initView();
		// search by nickname
		findViewById(R.id.search_tv).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty; the trimmed text is sent, then the box is
				// cleared.
				if(search_et.getText()!=null&&!TextUtils.isEmpty(search_et.getText().toString().trim())){
					mContext.startActivity(new Intent(mContext,CommontListActivity.class).putExtra("type", 0).putExtra("userId", bundleId).putExtra("nikename", search_et.getText().toString().trim()));
					search_et.getText().clear();
				}else {
					Toast.makeText(mContext, "请输入搜索词", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		// screen size, used to size the tag popup
		DisplayMetrics dm=new DisplayMetrics();
		// Screen size in pixels, kept for sizing the tag popup.
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenwidth = dm.widthPixels;
		screenheight = dm.heightPixels;
		
		
	}
	private void initView() {
		search_tv=(TextView) findViewById(R.id.search_tv);
		search_et=(EditText) findViewById(R.id.search_et);
		search_hScrollview=(HorizontalScrollView) findViewById(R.id.search_hScrollview);
		search_imagetype=(ImageButton) findViewById(R.id.search_imagetype);
		search_listview=(ListView) findViewById(R.id.search_listview);
		search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				JSONObject ownUser = ((JSONObject) ((Adapter) adapterView.getAdapter()).getItem(position)).optJSONObject("ownUser");
				// The id comes from the row's nested ownUser object and is passed as a long under
				// the key userid.
				SearchActivity.this.startActivity(new Intent(SearchActivity.this.mContext, StudentHomeActivity.class).putExtra("userid", ownUser.optLong("id")));
			}
		});
		tag_linearlayout=(LinearLayout) findViewById(R.id.tag_linearlayout);
		search_imagetype.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showPopWindow(tag_linearlayout);
			}
			
		});
		// The request is asynchronous, so the lines below run before any tags arrive.
		LoadTag();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		_Config=new Config(this);
		// Falls back to an empty array so isFocused has an array to read when nothing is saved
		// yet.
		if(_Config.getArray("focused")!=null){
			focused=_Config.getArray("focused");
		}else{
			focused=new JSONArray();
		}
	}
	/**
	 * Shows all tags in a popup grid below the given view.
	 * @param v anchor view
	 */
	protected void showPopWindow(View v) {
		View contentView= LayoutInflater.from(mContext).inflate(R.layout.popwindw_tags, null);
		GridView mGridView=(GridView) contentView.findViewById(R.id.gridview);
		mGridView.setAdapter(new TagAapter());
		
		// Width is the screen minus 32 px so the 16 px x offset below leaves equal margins; height
		// is a third of the screen, e.g. 1080x1920 gives 1048x640. The final true makes the popup
		// focusable.
		final PopupWindow popupWindow=new PopupWindow(contentView, screenwidth-32,screenheight/3,true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_rightt));
		popupWindow.showAsDropDown(v,16,8);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid position indexes mTags and views at once, which holds only while both
				// were built in the same loop.
				LoadData(mTags.get(position).getId());
				// highlight only the selected tag
				for (int j = 0; j < views.size(); j++) {
					views.get(j).findViewById(R.id.line).setVisibility(View.GONE);
				}
				views.get(position).findViewById(R.id.line).setVisibility(View.VISIBLE);
				// scroll the tag bar to the selected tag
				if(position>0){
					// Sums the measured widths of the tags before the chosen one, e.g. widths 120,
					// 90 and 150 with position 2 scroll to 210, which puts the chosen tag at the
					// left edge.
					int tagsLength=0;
					for (int i = 0; i < position; i++) {
						tagsLength+=views.get(i).getMeasuredWidth();
					}
					search_hScrollview.scrollTo(tagsLength, 0);
				}else {
					search_hScrollview.scrollTo(0, 0);
				}
				popupWindow.dismiss();
			}
		});
		
	}
	/**
	 * Followed users; rows read it when bound, and it is saved to Config after each follow
	 * request.
	 */
	JSONArray focused;
	private void LoadTag() {
		_UserBLL.search_getAllTag(new CallBack() {
			
			@Override
			public void run(boolean isError, Object data) {
				if(!isError){
					JSONObject jsonObject=(JSONObject)data;
					JSONArray datas=new JSONArray();
					datas=jsonObject.optJSONArray("data");
					LinearLayout mLinearLayout=new LinearLayout(mContext);
					mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
					mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					mLinearLayout.removeAllViews();
					// Emptying the bar first means a repeat call replaces the headers instead of
					// appending to them.
					search_hScrollview.removeAllViews();
					mTags=new ArrayList<Tag>();
					mTags.clear();
					final LayoutInflater layoutInflater=LayoutInflater.from(mContext);
					views=new ArrayList<View>();
					views.clear();
					for (int i = 0; i < datas.length(); i++) {
						final JSONObject item=datas.optJSONObject(i);
						// Copied into a final per-iteration variable so each click listener
						// highlights its own header.
						final int currentIndex=i;
						view = layoutInflater.inflate(R.layout.item_search_tagtitle, null);
						views.add(view);
						final TextView tView=(TextView) view.findViewById(R.id.tv);
						tView.setText(item.optString("name"));
						tView.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								// Takes the id straight from the JSON item rather than from mTags.
								LoadData(item.optInt("id"));
								// highlight only the clicked tag
								for (int j = 0; j < views.size(); j++) {
									views.get(j).findViewById(R.id.line).setVisibility(View.GONE);
								}
								views.get(currentIndex).findViewById(R.id.line).setVisibility(View.VISIBLE);
							}
						});
						tView.setTextColor(getResources().getColor(R.color.black));
						tView.setTextSize(18);
						tView.setPadding(8, 4, 8, 4);
						mLinearLayout.addView(view);
						mTags.add(new Tag(item.optString("name"), item.optInt("id")));
					}
					search_hScrollview.addView(mLinearLayout);
					// With no tags nothing is loaded and the list keeps whatever adapter it had.
					if (views.size() > 0) {
						// load the first tag by default
						LoadData(datas.optJSONObject(0).optInt("id"));
						for (int j = 0; j < views.size(); j++) {
							views.get(j).findViewById(R.id.line).setVisibility(View.GONE);
						}
						views.get(0).findViewById(R.id.line).setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	/**
	 * Loads the users listed under a tag.
	 * @param tagId tag id
	 */
	private void LoadData(int tagId) {
		// Always asks for page 1 with 50 as the size; no later pages are fetched here.
		_UserBLL.search_getListByTag(tagId, 1, 50, false, new CallBack() {
			
			@Override
			public void run(boolean isError, Object data) {
				if(!isError){
					JSONObject jsonObject=(JSONObject)data;
					JSONArray datas=jsonObject.optJSONArray("data");
					// A new array on each reply, so results never mix across tags; a null or empty
					// data array gives an empty list.
					allDatas=new JSONArray();
					if(datas!=null&&datas.length()>0){
						for (int i = 0; i < datas.length(); i++) {
							allDatas.put(datas.optJSONObject(i));
						}
					}
					mAdapter=new SearchAdapter(allDatas);
					search_listview.setAdapter(mAdapter);
				}
			}
		});
	}
	class SearchByTagViewHolder{
		SimpleDraweeView imageBig;
		SimpleDraweeView userInfoImage;
		TextView userName;
		TextView tvStatus;
	}
	/**
	 * Keeps the array reference it is given; each item carries a nested ownUser object.
	 */
	class SearchAdapter extends BaseAdapter{
		JSONArray mAllDatas=new JSONArray();
		
		public SearchAdapter(JSONArray allDatas) {
			mAllDatas=allDatas;
		}
		@Override
		public int getCount() {
			return mAllDatas.length();
		}
		@Override
		public Object getItem(int position) {
			return mAllDatas.optJSONObject(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final JSONObject item=mAllDatas.optJSONObject(position);
			SearchByTagViewHolder viewHolder;
			// Rows are recycled, so the holder is created once per new view and reused from its
			// tag afterwards.
			if(convertView==null){
				viewHolder=new SearchByTagViewHolder();
				convertView=LayoutInflater.from(mContext).inflate(R.layout.row_search_bytag, null);
				viewHolder.imageBig=(SimpleDraweeView) convertView.findViewById(R.id.search_bigview);
				viewHolder.userInfoImage=(SimpleDraweeView) convertView.findViewById(R.id.headerImageView);
				viewHolder.userName=(TextView) convertView.findViewById(R.id.contentTextView);
				viewHolder.tvStatus=(TextView) convertView.findViewById(R.id.personCountTextView);
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(SearchByTagViewHolder) convertView.getTag();
			}
			final JSONObject ownUser=item.optJSONObject("ownUser");
			viewHolder.imageBig.setImageURI(Uri.parse(ownUser.optString("centerCover")));
			viewHolder.userInfoImage.setImageURI(Uri.parse(ownUser.optString("faceSrc")));
			viewHolder.userName.setText(ownUser.optString("nickName"));
			// follow state
			if(Utility.isFocused(focused, ownUser.optLong("id"))){
				viewHolder.tvStatus.setText(YGZ);
			}else {
				viewHolder.tvStatus.setText(JGZ);
			}
			// The listener is replaced on every bind so it acts on the row's current user.
			viewHolder.tvStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final TextView view=(TextView)v;
					// State is read again at tap time, not taken from the label.
					if(Utility.isFocused(focused, ownUser.optLong("id"))){
						// unfollow
						_UserBLL.info_focusUser(ownUser.optLong("id"), new CallBack() {
							
							@Override
							public void run(boolean isError, Object data) {
								if (isError != true) {
									if (((JSONObject) data).optInt("msgCode") == 100000) {
										Dialog.centerToast("取消关注成功");
										// The returned array is saved to Config as a string, and
										// the tapped label changes in place without rebinding the
										// list.
										JSONArray foucs =Utility.removeFocusedUer(focused, ownUser.optLong("id"));
										_Config.set("focused",foucs.toString());
										view.setText(JGZ);
									}
								}
							}
						});
					}else {
						_UserBLL.info_focusUser(ownUser.optLong("id"), new CallBack() {
							@Override
							public void run(boolean isError, Object data) {
								if (isError != true) {
									if (((JSONObject) data).optInt("msgCode") == 100000) {
										Dialog.centerToast("关注成功");
										// Same flow as unfollowing: save the returned array, then
										// update only this label.
										JSONArray foucs =Utility.addFocusedUer(focused, ownUser.optLong("id"));
										_Config.set("focused",foucs.toString());
										view.setText(YGZ);
									}
								}
							}
						});
					}	
				}
			});
			return convertView;
		}	
	}
	class TagViewHolder {
		TextView textviewTag;
	}
	/**
	 * Reads mTags live, so it shows whatever LoadTag stored last.
	 */
	class TagAapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return mTags.size();
		}

		@Override
		public Object getItem(int position) {
			return mTags.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TagViewHolder mViewHolder;
			if (convertView == null) {
				mViewHolder = new TagViewHolder();
				convertView = LayoutInflater.from(SearchActivity.this.mContext).inflate(R.layout.items_searchtag, null);
				mViewHolder.textviewTag=(TextView) convertView.findViewById(R.id.searchtag_tv);
				convertView.setTag(mViewHolder);
			}else {
				mViewHolder=(TagViewHolder) convertView.getTag();
			}
			// Every bind sets the text, since recycled cells keep their old label.
			mViewHolder.textviewTag.setText(mTags.get(position).getName());
			return convertView;
		}
		
	}
}
