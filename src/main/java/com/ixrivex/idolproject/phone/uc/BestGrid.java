/*
 * Shows hot assignments in a pull-to-refresh grid, fetched from UserBLL in pages of 50 and
 * appended to one shared JSON array that the adapter reads. Pull-down clears the array and starts
 * again at page 1, and pull-up asks for the next page until a short page marks the end. The fields
 * pn, isEnd, isToCache and allDatas are shared between the refresh listener, reloadData and the
 * load callback. Tapping a cell opens EventDetailActivity for that row's dynamic.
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
import cn.ralnelin.String_;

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

public class BestGrid extends LinearLayout {
	
	Context _context;
	
	PullToRefreshGridView gridView;
	/**
	 * Grows by each page's rows; grid positions index straight into it.
	 */
	JSONArray allDatas = new JSONArray();
	
	public static String ACTION_SENDEVENT = "ACTION_SENDEVENT";
	UserBLL _UserBLL;
	
	/**
	 * Passed to the service as its cache flag: false after pull-down or reload, true for the first
	 * load and pull-ups.
	 */
	Boolean isToCache = true;
	int pn=1;
	/**
	 * Set once a short page arrives and cleared only by reloadData.
	 */
	Boolean isEnd = false;
	
	public BestGrid(Context context) {
		super(context);
		_context = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_class_other, this);
		
		gridView = (PullToRefreshGridView)findViewById(R.id.classGridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
					// Sends the row's dynamic id as a string, type 1, its likeed flag and
					// isToBottom false.
					JSONObject item = allDatas.optJSONObject(index);
					_context.startActivity(new Intent(
							_context, EventDetailActivity.class)
							.putExtra("dynamicId", item.optJSONObject("dynamic").optString("id"))
							.putExtra("type", 1)
							.putExtra("likeed", item.optJSONObject("dynamic").optBoolean("likeed"))
							.putExtra("isToBottom", false));
			}
        });
		
       
      //下拉刷新、上拉加载更多
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				isToCache = false;
				reloadData();
			}

			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-up asks for the next page with true as the cache flag. The rows it returns
				// are added after the existing ones. Past the last page it only ends the pull.
				isToCache = true;
				if(!isEnd){
					pn++;
					LoadData();
				}else{
					gridView.onRefreshComplete();
				}
			}
		});
		
		// The adapter is a field initializer, so it already exists when the constructor body
		// reaches this line.
		gridView.setAdapter(adapter);
		_UserBLL = new UserBLL(context);
		// The first load asks for page 1 with caching on.
		LoadData();
	}
	
	public void reloadData(){
		// Clears accumulated rows and resets the page and the end mark so the next response starts
		// a new list rather than extending the old one.
		allDatas = new JSONArray();
		// Notifying before the request empties the grid at once instead of after the reply.
		adapter.notifyDataSetChanged();
		isToCache = false;
		pn = 1;
		isEnd = false;
		LoadData();
	}
	void LoadData() {
		// 50 is the page size and also the full-page threshold used below.
		_UserBLL.course_hotAssignments(pn, 50, isToCache, new CallBack() {

			public void run(boolean isErr, Object json) {
				
				// Example: a full page of 50 leaves isEnd false for the next pull-up, while a page
				// of 12 appends 12 rows and sets isEnd. After a failed reload pn drops from 1 to
				// 0, so the next pull-up asks for page 1 again.
				if (!isErr) {
					JSONArray datas = ((JSONObject) json).optJSONArray("data");
					// A page with fewer than 50 rows, or with no data array, is the last one.
					if(null==datas||datas.length()<50){
						isEnd = true;
					}
					if(null!=datas&&datas.length()>0){
						for(int i=0;i<datas.length();i++){
							allDatas.put(datas.optJSONObject(i));
						}
						adapter.notifyDataSetChanged();
					}
				}else{
					// The page that failed is asked for again by the next pull-up.
					pn--;
				}
				// Runs on success and on error alike, so the pull indicator always stops.
				gridView.onRefreshComplete();
			}});
    }
	
    BaseAdapter adapter = new BaseAdapter() {

		// Rows are read from allDatas directly, so no item object is needed here.
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public int getCount() {
			return allDatas.length();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			final JSONObject item = allDatas.optJSONObject(position);
			ViewHolder viewHolder;
			
			// A new row view caches its child lookups in a ViewHolder, and recycled views reuse
			// them through the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_class_other, null);
				viewHolder.classImgeView = (SimpleDraweeView) convertView.findViewById(R.id.classImgeView);
				viewHolder.headerImageView = (SimpleDraweeView) convertView.findViewById(R.id.headerImageView);
				viewHolder.totalScoreTextView = (TextView) convertView.findViewById(R.id.totalScoreTextView);
				viewHolder.headerRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.headerRelativeLayout);
				viewHolder.vipTagImageView = (ImageView)convertView.findViewById(R.id.vipTagImageView);
				
				viewHolder.loveImageView = (ImageView) convertView.findViewById(R.id.loveImageView);
				viewHolder.squareLayout = (SquareLayout) convertView.findViewById(R.id.squareLayout);
				
				convertView.setTag(viewHolder);
				
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			
			}

			JSONObject dynamic = item.optJSONObject("dynamic");
			// Only the first resource's source is shown; an empty source leaves the image view as
			// it was.
			if (!String_.isEmpty(dynamic.optJSONArray("resources").optJSONObject(0).optString("source"))) {
				viewHolder.classImgeView.setImageURI(Uri.parse(dynamic.optJSONArray("resources").optJSONObject(0).optString("source")));
			}
						
			// Shown score is the sum of the three parts, e.g. 3 + 4 + 5 shows "12"; missing parts
			// count as 0.
			int totalScore = item.optInt("totalScoreB") + item.optInt("totalScoreA") + item.optInt("totalScoreC");
			viewHolder.totalScoreTextView.setText(totalScore+ "");
			// With no ownUser an empty string goes to getImageUrl50p.
			viewHolder.headerImageView.setImageURI(Uri.parse(Utility.getImageUrl50p(dynamic.optJSONObject("ownUser") == null ? "" : dynamic.optJSONObject("ownUser").optString("faceSrc"))));
					
			// An idolState of 2 shows the tag; INVISIBLE keeps its space in the row layout.
			if(item.optJSONObject("dynamic").optJSONObject("ownUser") != null 
					&& item.optJSONObject("dynamic").optJSONObject("ownUser").optInt("idolState") == 2) {
				viewHolder.vipTagImageView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.vipTagImageView.setVisibility(View.INVISIBLE);
			}
			// The liked drawable is set for every row, whatever the row's likeed value.
			viewHolder.loveImageView.setImageResource(R.drawable.dynamic_btn_bar_liked);
			
			return convertView;
		}
    	
    };
    
    

    /**
     * Per-row cache of child views, stored as the row view's tag.
     */
    public class ViewHolder
    {
    public SimpleDraweeView classImgeView;
    public SimpleDraweeView headerImageView;
    public TextView totalScoreTextView;
    public RelativeLayout headerRelativeLayout;   
    public ImageView loveImageView;
    public SquareLayout squareLayout;
    public ImageView vipTagImageView;
    }
}
