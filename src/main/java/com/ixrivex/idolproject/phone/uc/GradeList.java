/*
 * Shows the grades returned by UserBLL.course_allGrade as cards in a pull-to-refresh XListView,
 * and opens CourseListActivity when a row is tapped. Both constructors inflate the layout, attach
 * the click handler, turn off load-more, register this view as the refresh listener, attach the
 * adapter and start the first load. The shared datas array is the only model: LoadData swaps it in
 * when a response carries grades, and the adapter reads rows from it by position. contentText
 * builds each card's caption and lock line from a grade and, for locked grades, the grade after
 * it.
 */
package com.ixrivex.idolproject.phone.uc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralnelin.CallBack;
import cn.ralnelin.String_;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.Utility;
import com.ixrivex.idolproject.phone.CourseListActivity;
import com.ixrivex.idolproject.phone.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class GradeList extends LinearLayout implements XListView.IXListViewListener {

    Context _context;
    UserBLL _UserBLL;
    XListView classListView;

    public GradeList(Context context) {
        super(context);
        _context = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_class_kecheng, this);
        classListView = (XListView) findViewById(R.id.classListView);

        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                JSONObject jo= datas.optJSONObject(position-1);
                // Taps on locked grades do nothing here, so only unlocked grades open the course
                // list.
                if(jo.optBoolean("unlock")) {
                    long xueLiId=jo.optLong("id");
                    // Passes the grade id and its display name as the "id" and "lv" extras.
                    _context.startActivity(
                            new Intent(_context, CourseListActivity.class)
                                    .putExtra("id",xueLiId)
                                    .putExtra("lv",jo.optString("displayName"))
                    );
                }

            }
        });
        _UserBLL = new UserBLL(context);
        classListView.setPullLoadEnable(false);
        classListView.setXListViewListener(this);
        classListView.setAdapter(adapter);
        LoadData();

    }

    public GradeList(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_class_kecheng, this);
        classListView = (XListView) findViewById(R.id.classListView);

        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                long xueLiId=datas.optJSONObject(position-1).optLong("id");
                _context.startActivity(
                        new Intent(_context,CourseListActivity.class)
                        .putExtra("id",xueLiId)
                );
            }
        });
        _UserBLL = new UserBLL(context);
        classListView.setPullLoadEnable(false);
        classListView.setXListViewListener(this);
        classListView.setAdapter(adapter);
        LoadData();
    }

    /**
     * Field initializers run before the constructor body, so datas and adapter already exist when
     * a constructor calls setAdapter and LoadData.
     */
    JSONArray datas = new JSONArray();

    /**
     * Passed unchanged to course_allGrade on every load, and nothing in this class changes it from
     * false.
     */
    Boolean isToCache = false;

    void reloadData() {
        // Clearing and notifying before the request empties the list right away. If the response
        // then fails or has no grades, the list stays empty, because LoadData only assigns
        // non-empty data.
        this.datas = new JSONArray();
        this.adapter.notifyDataSetChanged();
        LoadData();
    }

    void  LoadData()
    {
        this._UserBLL.course_allGrade(this.isToCache, new CallBack() {
            @Override
            public void run(boolean isError, Object result) {
                if (!isError)
                {
                    // The callback expects a JSONObject whose "data" field holds the array of
                    // grade objects.
                    JSONObject jo = (JSONObject)result;
                    JSONArray data = jo.optJSONArray("data");
                    // A missing or empty "data" array leaves the current datas untouched, so no
                    // rows are redrawn.
                    if ((data != null) && (data.length() > 0))
                    {
                        GradeList.this.datas = data;
                        GradeList.this.adapter.notifyDataSetChanged();

                    }
                }
                // Runs on every response, even a failed one or one with no grades.
                GradeList.this.classListView.stopRefresh();

            }
        });
    }

    public class ViewHolder {

        public SimpleDraweeView classNetWorkImageView;
        public TextView lvTextView;
        public TextView contentTextView;
        public TextView lockTextView;
        public TextView personCountTextView;
        public Button itemButton;
        public RelativeLayout kechengRelativeLayout;
        public FrameLayout isLockFrameLayout;

    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Adapter positions start at the first grade and do not count the header, so no offset
            // is applied here.
            JSONObject jo = datas.optJSONObject(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_class_kecheng, null);
                holder = new ViewHolder();
                holder.classNetWorkImageView = (SimpleDraweeView) convertView.findViewById(R.id.classNetWorkImageView);
                holder.lvTextView = (TextView) convertView.findViewById(R.id.lvTextView);
                holder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
                holder.personCountTextView = (TextView) convertView.findViewById(R.id.personCountTextView);
                holder.kechengRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.kechengRelativeLayout);
                holder.isLockFrameLayout=(FrameLayout)convertView.findViewById(R.id.isLockFrameLayout);
                holder.lockTextView=(TextView)convertView.findViewById(R.id.lockTextView);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each card is sized on every bind, new or recycled, so its width is the window width
            // less 10 pixels.
            RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
                    MainActivity.windowWidth - 10, Utility.getHeight(620, 300, MainActivity.windowWidth - 10));

            holder.kechengRelativeLayout.setLayoutParams(rl_lp);

            if (!String_.isEmpty(jo.optString("coverImg"))) {
                holder.classNetWorkImageView.setImageURI(Uri.parse(jo.optString("coverImg")));
            }
            // INVISIBLE hides the lock overlay but keeps its space in the layout. The badge behind
            // the grade name switches between the normal and the locked drawable.
            if(jo.optBoolean("unlock"))
            {
                holder.isLockFrameLayout.setVisibility(View.INVISIBLE);
                holder.lvTextView.setBackgroundResource(R.drawable.school_course_lv_bg);
            }else{
                holder.isLockFrameLayout.setVisibility(View.VISIBLE);
                holder.lvTextView.setBackgroundResource(R.drawable.school_course_lv_lock_bg);
            }

            holder.lvTextView.setText(jo.optString("displayName"));
            // contentText is called once for each of the two lines, and each call builds a fresh
            // result object from the same inputs.
            holder.contentTextView.setText(contentText(position,datas).optString("text"));
            holder.lockTextView.setText(contentText(position,datas).optString("unlockText"));
            holder.personCountTextView.setText(String.format("%s人练习",jo.optString("joinMemberCount")));
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from datas, so this returns null and nothing in this class
            // uses it.
            return null;
        }

        @Override
        public int getCount() {
            return datas.length();
        }
    };
    /**
     * Derives a card's caption ("text") and lock line ("unlockText"). An unlocked grade gets a
     * caption built from its upgradeCredit and an empty lock line. A locked grade gets a caption
     * built from its fullCredit. Its lock line uses the next grade's upgradeCredit only when that
     * next grade is unlocked; otherwise it asks the user to unlock the previous grade first.
     * Example with three grades [locked, unlocked, locked]: len is 2. Index 0 sees that index 1 is
     * unlocked and shows index 1's upgradeCredit. Index 2 equals len, so it has no next grade and
     * gets the unlock-previous message.
     */
    JSONObject contentText(int index,JSONArray jarr)
    {
        JSONObject jo=new JSONObject();
        String text="";
        String lockText="";
        JSONObject grade=jarr.optJSONObject(index);
        boolean isNext=false;
        // len is the last valid index, so the index < len test guards the index + 1 lookup.
        int len=jarr.length()-1;
        if(!grade.optBoolean("unlock")) {
            // only look at the next grade when there is one
            if(index<len)
            {
                JSONObject nextGrade=jarr.optJSONObject(index+1);
                if(nextGrade.optBoolean("unlock")) {
                  text=String.format("10门课程%s分", grade.optString("fullCredit"));
                  lockText=String.format("还需%s学分解锁",nextGrade.optString("upgradeCredit"));
                  isNext=true;
                }
            }
            if(!isNext) {
                text=String.format("10门课程%s分",grade.optString("fullCredit"));
                lockText=String.format("请先解锁上一个年级");
            }
        }else{
            text=String.format("获得%s学分可解锁下一等级课程",grade.optString("upgradeCredit"));
        }
        // put only throws JSONException, and these keys are non-null, so the catch is only a
        // formality.
        try {
            jo.put("text",text);
            jo.put("unlockText",lockText);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return  jo;
    }

    @Override
    public void onRefresh() {
        this.reloadData();
    }

    @Override
    public void onLoadMore() {

    }
}
