/*
 * Shows one grade's courses as a scrolling list and opens a course's detail screen when a row is
 * tapped. onCreate reads the grade id and level label from the launching intent, attaches the
 * field-initialized adapter to the list, then calls loadData once. The load callback swaps the
 * shared allCourse array and tells the adapter to redraw. A tap serializes the tapped JSON object
 * into the "course" extra for CourseDetailActivity.
 */
package com.ixrivex.idolproject.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralnelin.CallBack;
import cn.ralnelin.String_;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.Utility;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseListActivity extends BaseActivity {

    /**
     * Requests the courses of gradeId with pn and the fixed argument 50. The reply replaces
     * allCourse only when no error is reported and its "data" array has at least one entry, so an
     * error or an empty reply leaves the list as it was, which is empty on first load.
     */
    void loadData(Boolean isToCache) {
        _UserBLL.course_gradeCourses(pn, 50, gradeId, isToCache, new CallBack() {
            @Override
            public void run(boolean isError, Object data) {
                if (!isError) {
                    JSONArray jsonArray = ((JSONObject) data).optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        allCourse = jsonArray;
                        // Without this call the ListView keeps the old count from getCount and
                        // never shows the new rows.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * 页面
     */
    ListView courseListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courselist);
        _UserBLL = new UserBLL(this);

        /**
         * 标题
         */
        Intent intent = getIntent();
        // A missing "lv" extra formats as "null课程", because %s prints null as that text.
        String title = String.format("%s课程", intent.getStringExtra("lv"));
        hiddenAllView();
        setNavigationBarTitle(title);
        setLeftButtonHidder(false);
        // Defaults to 0 when the intent has no "id" extra, and the long is boxed into the Long
        // field.
        gradeId = intent.getLongExtra("id", 0);




        courseListView = (ListView) findViewById(R.id.courseListView);
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // The row index maps straight to allCourse because getView binds position i to
                // element i.
                JSONObject course = allCourse.optJSONObject(index);
                startActivity(new Intent(CourseListActivity.this,CourseDetailActivity.class).putExtra("course", course.toString()));
            }
        });
        // adapter is a field initializer, so it already exists when onCreate runs.
        courseListView.setAdapter(adapter);





        loadData(isToCache);
    }

    UserBLL _UserBLL;
    Long gradeId;
    int pn = 1;
    Boolean isToCache = false;
    JSONArray allCourse = new JSONArray();

    /**
     * A row is inflated only when the passed view is null. Its ViewHolder is kept in the view's
     * tag, so later binds of a recycled row skip findViewById.
     */
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return allCourse.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final JSONObject jsonObjet = allCourse.optJSONObject(position);

            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(CourseListActivity.this).inflate(R.layout.row_courselist, null);
                viewHolder = new ViewHolder();
                viewHolder.backgroundImageView = (SimpleDraweeView) view.findViewById(R.id.backgroundImageView);
                viewHolder.titleTextView = (TextView) view.findViewById(R.id.titleTextView);
                viewHolder.creditTextView = (TextView) view.findViewById(R.id.creditTextView);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The size is reset on every bind, so a recycled row always gets width windowWidth and
            // the height that Utility.getHeight derives from 320, 146 and that width.
            FrameLayout.LayoutParams backgroundImageViewLayoutParams = new FrameLayout.LayoutParams(MainActivity.windowWidth, Utility.getHeight(320, 146, MainActivity.windowWidth));
            viewHolder.backgroundImageView.setLayoutParams(backgroundImageViewLayoutParams);
            // Falls back to the bundled thumbnail when "image" is absent or its "source" is empty.
            if (jsonObjet.optJSONObject("image") == null || String_.isEmpty(jsonObjet.optJSONObject("image").optString("source"))) {
                viewHolder.backgroundImageView.setImageResource(R.drawable.school_course_thumb_bg);
            } else {
                viewHolder.backgroundImageView.setImageURI(Uri.parse(jsonObjet.optJSONObject("image").optString("source")));
            }

            viewHolder.titleTextView.setText(jsonObjet.optString("name"));
            viewHolder.creditTextView.setText(String.format("%s学分", jsonObjet.optString("fullCredit")));

            return view;
        }
    };

    public class ViewHolder {
        public SimpleDraweeView backgroundImageView;
        public TextView titleTextView;
        public TextView creditTextView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the analytics session opens and closes with the screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
