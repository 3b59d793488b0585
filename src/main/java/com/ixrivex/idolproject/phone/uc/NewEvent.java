/*
 * Shows a pull-to-refresh grid of the latest course assignments. They are loaded 50 per page
 * through UserBLL and appended to one JSONArray that backs the adapter. The constructor wires the
 * listeners and loads page 1. A pull-down clears the list and starts again at page 1 with
 * isToCache false, and a pull-up loads the next page with isToCache true. Tapping a cell opens
 * EventDetailActivity for that item's dynamic post.
 */
package com.ixrivex.idolproject.phone.uc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralnelin.CallBack;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.Utility;
import com.ixrivex.idolproject.phone.EventDetailActivity;
import com.ixrivex.idolproject.picture.SquareLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程--其他
 * 
 *
 */
public class NewEvent extends LinearLayout
{
	Context _context;
	PullToRefreshGridView gridView;

	public NewEvent(Context context)
	{
		super(context);
		_context = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_class_other, this);
		gridView = (PullToRefreshGridView) findViewById(R.id.classGridView);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes allDatas directly because getCount is its length. The
				// item's dynamic object supplies the id and likeed extras.
				JSONObject item = allDatas.optJSONObject(position);

				_context.startActivity(new Intent(_context, EventDetailActivity.class)
						.putExtra("dynamicId", item.optJSONObject("dynamic").optString("id")).putExtra("likeed", item.optJSONObject("dynamic").optBoolean("likeed"))
						.putExtra("type", 1)
						.putExtra("isToBottom", false));
			}
		});

		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				// isToCache is passed as the third argument of course_latestAssignments.
				// reloadData resets the paging and the list.
				isToCache = false;
				reloadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				// Pull-up requests the next page only until a short page has set isEnd, and past
				// it only ends the pull. The pn counter advances before the request is sent.
				isToCache = true;
				if (!isEnd)
				{
					pn++;
					LoadData();
				}
				else
				{
					gridView.onRefreshComplete();
				}
			}
		});

		// The adapter and allDatas already exist here because field initializers run before the
		// constructor body. LoadData has to wait until _UserBLL is created.
		gridView.setAdapter(adapter);

		_UserBLL = new UserBLL(context);
		LoadData();

	}

	/**
	 * Every loaded page is appended here, and the adapter reads rows from it by position.
	 */
	JSONArray allDatas = new JSONArray();
	UserBLL _UserBLL;
	/**
	 * Page number of the most recent request, starting at 1.
	 */
	int pn = 1;
	Boolean isEnd = false;
	Boolean isToCache = true;

	// pn:页码
	void reloadData()
	{
		// Clearing and notifying before the request empties the grid right away. Resetting isEnd
		// lets pull-up load pages again.
		allDatas = new JSONArray();
		adapter.notifyDataSetChanged();
		pn = 1;
		isEnd = false;
		LoadData();
	}

	void LoadData()
	{

		// Pages hold 50 items. A page with fewer than 50 items, or with no data array, sets isEnd.
		// A failed request steps pn back, so the next pull-up asks for the same page.
		_UserBLL.course_latestAssignments(pn, 50, isToCache, new CallBack()
		{

			@Override
			public void run(boolean isError, Object data)
			{
				if (!isError)
				{
					// For example, a page of 50 appends 50 rows and leaves isEnd false, while a
					// page of 12 appends 12 rows and sets isEnd.
					JSONArray datas = ((JSONObject) data).optJSONArray("data");
					if (datas == null || datas.length() < 50)
					{
						isEnd = true;
					}

					if (datas != null && datas.length() > 0)
					{
						for (int i = 0; i < datas.length(); i++)
						{
							allDatas.put(datas.optJSONObject(i));
						}
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					pn--;
				}
				// Ends the pull animation on success and on failure alike.
				gridView.onRefreshComplete();
			}
		});

	}

	BaseAdapter adapter = new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return allDatas.length();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			JSONObject item = allDatas.optJSONObject(position);
			ViewHolder viewHolder;

			// A row is inflated once and its child views are cached in a ViewHolder stored on its
			// tag, so recycled rows reuse them.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_class_other, null);
				viewHolder.classImgeView = (SimpleDraweeView) convertView.findViewById(R.id.classImgeView);
				viewHolder.headerImageView = (SimpleDraweeView) convertView.findViewById(R.id.headerImageView);
				viewHolder.totalScoreTextView = (TextView) convertView.findViewById(R.id.totalScoreTextView);
				viewHolder.headerRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.headerRelativeLayout);
				viewHolder.vipTagImageView = (ImageView) convertView.findViewById(R.id.vipTagImageView);
				viewHolder.loveImageView = (ImageView) convertView.findViewById(R.id.loveImageView);
				viewHolder.squareLayout = (SquareLayout) convertView.findViewById(R.id.squareLayout);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			JSONObject dynamic = item.optJSONObject("dynamic");
			if (dynamic.optJSONArray("resources") != null && dynamic.optJSONArray("resources").length() > 0)
			{
				// The cover image URL is the source of the first resource.
				viewHolder.classImgeView.setImageURI(Uri.parse(dynamic.optJSONArray("resources").optJSONObject(0).optString("source")));
			}
			// The score shown is the sum of the three totals, with missing keys counting as 0; for
			// example A=3, B=4 and C=5 shows 12.
			int totalScore = item.optInt("totalScoreB") + item.optInt("totalScoreA") + item.optInt("totalScoreC");
			viewHolder.totalScoreTextView.setText(totalScore + "");

			// When ownUser is missing, an empty string is passed to Utility.getImageUrl50p.
			viewHolder.headerImageView.setImageURI(Uri.parse(Utility.getImageUrl50p(dynamic.optJSONObject("ownUser") == null ? "" : dynamic.optJSONObject("ownUser").optString("faceSrc"))));

			// vipTagImageView shows only when ownUser has idolState 2. INVISIBLE keeps its space
			// in the row.
			if (item.optJSONObject("dynamic").optJSONObject("ownUser") != null && item.optJSONObject("dynamic").optJSONObject("ownUser").optInt("idolState") == 2)
			{
				viewHolder.vipTagImageView.setVisibility(View.VISIBLE);
			}
			else
				viewHolder.vipTagImageView.setVisibility(View.INVISIBLE);

			// Every row sets the same liked drawable.
			viewHolder.loveImageView.setImageResource(R.drawable.dynamic_btn_bar_liked);

			return convertView;
		}

	};

	/**
	 * Holds one row's views so that getView does not repeat findViewById calls.
	 */
	public class ViewHolder
	{
		public SimpleDraweeView classImgeView;
		public SimpleDraweeView headerImageView;
		public TextView totalScoreTextView;
		public RelativeLayout headerRelativeLayout;
		public ImageView vipTagImageView;
		public ImageView loveImageView;
		public SquareLayout squareLayout;
	}

	public static String ACTION_SENDEVENT = "ACTION_SENDEVENT";

}
