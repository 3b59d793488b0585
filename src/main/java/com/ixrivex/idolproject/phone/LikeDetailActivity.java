package com.ixrivex.idolproject.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralnelin.CallBack;
import cn.ralnelin.String_;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.Utility;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikeDetailActivity extends BaseActivity {
	PullToRefreshListView likelistview;
	UserBLL _UserBLL;
	long id;
	Context _context;
	JSONArray allDatas = new JSONArray();
	int pn = 1;
	Boolean isEnd = false;
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final JSONObject jo = allDatas.optJSONObject(position);
			Holder hold = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(_context).inflate(
						R.layout.row_likedetaillist, null);
				hold = new Holder();
				hold.name = (TextView) convertView
						.findViewById(R.id.name_messageMessage);
				hold.deletebtn = (TextView) convertView
						.findViewById(R.id.deletebtn);

				hold.time = (TextView) convertView
						.findViewById(R.id.text_messageMessage);
				hold.touxiang = (SimpleDraweeView) convertView
						.findViewById(R.id.touxiang_messageMessage);
				hold.tagImage = (ImageView) convertView
						.findViewById(R.id.nameTag_messageMessage);
				convertView.setTag(hold);
			} else {
				hold = (Holder) convertView.getTag();
			}
			final JSONObject ownUser = jo.optJSONObject("ownUser");

			hold.name.setText(ownUser.optString("nickName"));
			String content = "形象："
					+ jo.optInt("scoreA")
					+ "分"+" 动作："
					+ jo.optInt("scoreB")
					+"分"+ " 潜力："
					+ jo.optInt("scoreC")+"分";
			hold.deletebtn.setText(content);
			hold.time.setText(Utility.getDateInfo(jo
					.optString("createDate")));

			if (!String_.isEmpty(ownUser.optString("faceSrc"))) {
				hold.touxiang
						.setImageURI(Uri.parse(ownUser.optString("faceSrc")));
			} else {
				hold.touxiang.setImageResource(R.drawable.icn_headimage_);
			}
			hold.touxiang.setOnClickListener(new View.OnClickListener() {
				long userid = ownUser.optLong("id");

				@Override
				public void onClick(View v) {
					_context.startActivity(new Intent(_context,
							StudentHomeActivity.class).putExtra("userid",
							userid));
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

			return null;
		}

		@Override
		public int getCount() {

			return allDatas.length();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activit_likedetail);
		this.hiddenSegmentControll(true);
		this.setNavigationBarTitle("打分详情");
		this.setLeftButtonHidder(false);
		this.setRightButtonHidder(true);
		this.setRightImageButtonHidder(true);
		id = getIntent().getLongExtra("id", 0);
		_context = this;
		likelistview = (PullToRefreshListView) this.findViewById(R.id.likelistview);
		likelistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				reloadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				if (!isEnd) {
					pn++;
					LoadData();
				} else
					likelistview.onRefreshComplete();
			}
		});
		likelistview.setAdapter(adapter);
		_UserBLL = new UserBLL(_context);
		LoadData();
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
	public void reloadData() {
		this.allDatas = new JSONArray();
		adapter.notifyDataSetChanged();
		pn = 1;
		isEnd = false;
		LoadData();
	}

	void LoadData() {
		_UserBLL.get_likedetail(id, pn, 50, false, new CallBack() {

			@Override
			public void run(boolean isError, Object data) {
				if (!isError) {
					JSONArray jds = ((JSONObject) data).optJSONArray("data");

					if (jds != null && jds.length() < 50) {
						isEnd = true;
					}

					if (jds != null && jds.length() > 0) {
						for (int i = 0; i < jds.length(); i++) {
							allDatas.put(jds.optJSONObject(i));
						}
						adapter.notifyDataSetChanged();
					}
				} else if (pn > 1) {
					// the next pull-up asks for the failed page again
					pn--;
				}
				likelistview.onRefreshComplete();

			}
		});
	}

	public class Holder {
		public TextView name;
		public TextView time;
		public SimpleDraweeView touxiang;
		public ImageView tagImage;
		public TextView deletebtn;
	}
}
