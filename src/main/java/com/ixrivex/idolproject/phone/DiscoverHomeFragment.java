/*
 * Shows two ranked user lists in one screen, switched by two tab labels, with a segment control
 * choosing the day, week or total period. Each list is an XListView whose adapter reads rows
 * straight from its own JSONArray. LoadData fetches rows through UserBLL, picking ladder_idolList
 * or ladder_userList from the shared field tag and the period from mType, then appends them to
 * that array. Clearing an array before LoadData keeps fresh rows from being added after old ones.
 * A tab's list is fetched on first view, on pull-to-refresh, and whenever the period changes while
 * it is active.
 */
package com.ixrivex.idolproject.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralnelin.CallBack;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.Utility;
import com.ixrivex.idolproject.phone.uc.ScrollLine;
import com.ixrivex.idolproject.phone.uc.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverHomeFragment
        extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Period keys passed as the type argument to the UserBLL ladder calls; the segment callback
     * maps indexes 0, 1 and 2 to these three in that order.
     */
    public static final  String DAYLIST   = "dayList";
    public static final  String WEEKLIST  = "weekList";
    public static final  String ALLLIST   = "totalList";
    // 恋习
    XListView discover_lianxi_ListView;
    // 贡献值
    XListView discover_huoyue_ListView;
    /**
     * Indicator that slides between the two tab labels; onClick moves it from currentTextView to
     * the clicked view.
     */
    ScrollLine line;
    /**
     * Shown only while tab 1 is active; its layout height also sizes the spacer header of the
     * second list.
     */
    TextView   gongXianZhiRelativeLayout;
    TextView   lianXiTextView;
    TextView   huoYueTextView;
    /**
     * Tab view clicked last, starting as lianXiTextView; onClick uses it as the start point of the
     * indicator move.
     */
    View       currentTextView;
    /**
     * Spacer header of discover_huoyue_ListView, created in onCreate and given its height in
     * onClick.
     */
    TextView   textView;
    UserBLL    _UserBLL;
    private Context  mContext;
    /**
     * Current period key; it starts at DAYLIST and is changed only by the segment callback.
     */
    private String   mType    = DAYLIST;
    /**
     * Rows for adapter1 (tab 0). LoadData appends to it, and it is cleared by replacing it with a
     * new array.
     */
    JSONArray        allList  = new JSONArray();    // 0
    /**
     * Rows for adapter2 (tab 1), filled and cleared the same way as allList.
     */
    JSONArray        allhuoyueList = new JSONArray();    // 1
    /**
     * Active tab, 0 or 1, copied from the clicked view's tag; LoadData reads it to decide which
     * list to fetch.
     */
    int              tag      = 0;
    // 是否到缓存中读取历史数据
    Boolean          isToCache = false;
    Boolean          isEnd     = false;
    int              index    = 0;
    /**
     * getCount returns the current length of allList, so the list follows whatever that field
     * holds after notifyDataSetChanged or setAdapter.
     */
    BaseAdapter      adapter1 = new BaseAdapter() {
        @Override
        public View getView(int position, View converView,
                            ViewGroup parent) {
            JSONObject          item            = allList.optJSONObject(position);
            LianxiViewHolder    lianxiViewHolder;
            // Inflates a row only when nothing is recycled and caches its child views under the
            // R.id.discover_lianxi tag key; a recycled row gets its holder back from that key.
            if (converView == null) {
                converView = LayoutInflater.from(mContext).inflate(R.layout.row_discover_lianxi, null);
                lianxiViewHolder = new LianxiViewHolder();
                lianxiViewHolder.fanceTextView = converView.findViewById(R.id.fanceTextView);
                lianxiViewHolder.nameTextView = converView.findViewById(R.id.nameTextView);
                lianxiViewHolder.tagImageView = converView.findViewById(R.id.tagImageView);
                lianxiViewHolder.renQiTextView = converView.findViewById(R.id.renQiTextView);
                lianxiViewHolder.headerImageView = converView.findViewById(R.id.headerImageView);
                lianxiViewHolder.numberImageView = converView.findViewById(R.id.numberImageView);
                converView.setTag(R.id.discover_lianxi, lianxiViewHolder);
            } else {
                lianxiViewHolder = (LianxiViewHolder) converView.getTag(R.id.discover_lianxi);
            }
            // Resetting to VISIBLE first matters because rows are recycled: a row last used at
            // position 5 (badge hidden) and reused at position 1 would otherwise keep its badge
            // hidden.
            lianxiViewHolder.numberImageView.setVisibility(View.VISIBLE);
            // Only positions 0, 1 and 2 get a rank badge. From position 3 on the badge is
            // INVISIBLE, so it still takes up its space and names stay aligned.
            if (position == 0) {
                lianxiViewHolder.numberImageView.setImageResource(R.drawable.radder_num_first);
            } else if (position == 1) {
                lianxiViewHolder.numberImageView.setImageResource(R.drawable.radder_num_second);
            } else if (position == 2) {
                lianxiViewHolder.numberImageView.setImageResource(R.drawable.radder_num_thired);
            } else {
                lianxiViewHolder.numberImageView.setVisibility(View.INVISIBLE);
            }
            // 头像的处理
            if(!cn.ralnelin.String_.isEmpty(item.optString("faceSrc"))) {
                lianxiViewHolder.headerImageView.setImageURI(Uri.parse(Utility.getImageUrl50p(item.optString("faceSrc"))));
            } else {
                lianxiViewHolder.headerImageView.setImageResource(R.drawable.icn_headimage_);
            }
            // Only idolState 2 shows the tag image; optInt returns 0 for a missing key, so rows
            // without the field hide it.
            if (item.optInt("idolState") == 2) {
                lianxiViewHolder.tagImageView.setVisibility(View.VISIBLE);
            } else {
                lianxiViewHolder.tagImageView.setVisibility(View.INVISIBLE);
            }
            lianxiViewHolder.nameTextView.setText(item.optString("nickName"));
            // Counts are shown with a leading plus, so fansCount "12" becomes "+12"; a missing key
            // gives an empty optString and the text is just "+".
            lianxiViewHolder.fanceTextView.setText(String
                    .format("+%s", item.optString("fansCount")));
            lianxiViewHolder.renQiTextView.setText(String
                    .format("+%s", item.optString("hotCount")));
            return converView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Returns null for every position; the click listeners read the arrays directly instead of
        // using this method.
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return allList.length();
        }
    };
    /**
     * Rows for the second list keep the user fields (idolState, nickName, faceSrc) inside a nested
     * "userInfo" object, while dayCnt sits at the top level.
     */
    BaseAdapter      adapter2 = new BaseAdapter() {
        @Override
        public View getView(int position, View converView,
                            ViewGroup parent) {
            JSONObject          item = allhuoyueList.optJSONObject(position);
            HuoyueViewHolder    huoyueViewHolder;
            if (converView == null) {
                converView = LayoutInflater.from(mContext).inflate(R.layout.row_discover_huoyue, null);
                huoyueViewHolder = new HuoyueViewHolder();
                huoyueViewHolder.dayCntTextView = converView.findViewById(R.id.dayCntTextView);
                huoyueViewHolder.headerImageView = converView.findViewById(R.id.headerImageView);
                huoyueViewHolder.nameTextView = converView.findViewById(R.id.nameTextView);
                huoyueViewHolder.numberImageView = converView.findViewById(R.id.numberImageView);
                huoyueViewHolder.VipImageView = converView.findViewById(R.id.VipImageView);
                converView.setTag(R.id.discover_huoye, huoyueViewHolder);
            } else {
                huoyueViewHolder = (HuoyueViewHolder) converView.getTag(R.id.discover_huoye);
            }
            // Same reset-then-badge scheme as adapter1, here using the gold, sliver and cuprum
            // drawables for positions 0 to 2.
            huoyueViewHolder.numberImageView.setVisibility(View.VISIBLE);
            switch (position){
                case 0:
                    huoyueViewHolder.numberImageView.setImageResource(R.drawable.radder_gold_icon);
                    break;
                case 1:
                    huoyueViewHolder.numberImageView.setImageResource(R.drawable.radder_sliver_icon);
                    break;
                case 2:
                    huoyueViewHolder.numberImageView.setImageResource(R.drawable.radder_cuprum_icon);
                    break;
                default:
                    huoyueViewHolder.numberImageView.setVisibility(View.INVISIBLE);
                    break;

            }
            // As in adapter1, only idolState 2 shows the VIP image, but here the value is read
            // from the row's userInfo object.
            if (item.optJSONObject("userInfo").optInt("idolState") == 2) {
                huoyueViewHolder.VipImageView.setVisibility(View.VISIBLE);
            } else {
                huoyueViewHolder.VipImageView.setVisibility(View.INVISIBLE);
            }
            huoyueViewHolder.dayCntTextView.setText(
                    item.optString("dayCnt"));
            // 名字的处理
            huoyueViewHolder.nameTextView.setText(item.optJSONObject("userInfo").optString("nickName"));
            // 头像的处理
            if(!cn.ralnelin.String_.isEmpty(item.optJSONObject("userInfo").optString("faceSrc"))) {
                huoyueViewHolder.headerImageView.setImageURI(Uri.parse(Utility.getImageUrl50p(item.optJSONObject("userInfo").optString("faceSrc"))));
            } else {
                huoyueViewHolder.headerImageView.setImageResource(R.drawable.icn_headimage_);
            }
            return converView;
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
            return allhuoyueList.length();
        }
    };
    /**
     * Shared by both tab labels; the view tag (0 or 1, set in onCreate) selects the tab, and the
     * Integer cast depends on that tag being set.
     */
    View.OnClickListener onClickListener
                             = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tag = (Integer) v.getTag();
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The spacer header of list 1 takes the height the layout gives the 贡献值 bar (known
            // before the bar is first shown), so the first ranked row starts below a gap of that size.
            lp.height = gongXianZhiRelativeLayout.getLayoutParams().height;
            textView.setLayoutParams(lp);
            // The hidden list is made INVISIBLE rather than GONE, so it keeps its layout. A fetch
            // happens only when the tab's array is empty, so switching back to a loaded tab does
            // not reload it.
            switch (tag) {
                // 恋习
                case 0:
                    discover_lianxi_ListView.setVisibility(View.VISIBLE);
                    discover_huoyue_ListView.setVisibility(View.INVISIBLE);
                    gongXianZhiRelativeLayout.setVisibility(View.GONE);
                    lianXiTextView.setTextColor(
                            getResources().getColor(R.color.theme_color));
                    huoYueTextView.setTextColor(
                            getResources().getColor(R.color.black));
                    if (allList.length() <= 0) {
                        ReloadData(tag);
                    }
                    break;
                // 贡献值
                case 1:
                    discover_lianxi_ListView.setVisibility(View.INVISIBLE);
                    discover_huoyue_ListView.setVisibility(View.VISIBLE);
                    gongXianZhiRelativeLayout.setVisibility(View.VISIBLE);
                    lianXiTextView
                            .setTextColor(getResources().getColor(R.color.black));
                    huoYueTextView.setTextColor(
                            getResources().getColor(R.color.theme_color));
                    if (allhuoyueList.length() <= 0) {
                        ReloadData(tag);
                    }
                    break;
            }
            // Clicking the tab that is already active skips the indicator move and only re-applies
            // the state above.
            if (currentTextView != v) {
                line.setScroll(currentTextView, v);
            }
            currentTextView = v;
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the adapters, which inflate rows from it.
        mContext = this;
        setContentView(R.layout.fragment_discoverhome);
        _UserBLL = new UserBLL(mContext);
        // 恋习
        discover_lianxi_ListView = (XListView)
                findViewById(R.id.discover_lianxi_ListView);
        // 贡献值
        discover_huoyue_ListView = (XListView)
                findViewById(R.id.discover_huoyue_ListView);
        // 滚动线
        line = (ScrollLine) findViewById(R.id.scrollLine);
        // 间隔控件
        gongXianZhiRelativeLayout = (TextView)
                findViewById(R.id.gongXianZhiRelativeLayout);
        // Hidden at start because tab 0 is shown first.
        gongXianZhiRelativeLayout.setVisibility(View.GONE);
        // 恋习 点击控件
        lianXiTextView = (TextView)
                findViewById(R.id.lianXiButton);
        lianXiTextView.setTag(0);
        lianXiTextView.setOnClickListener(onClickListener);
        // 贡献值 点击控件
        huoYueTextView = (TextView) findViewById(R.id.huoYueButton);
        huoYueTextView.setTag(1);
        // Created before any click can happen, because onClick sets its layout params; it is
        // attached as a header near the end of onCreate.
        textView = new TextView(mContext);
        huoYueTextView.setOnClickListener(onClickListener);
        // Starting point for the first indicator move, matching tab 0 being active at start.
        currentTextView = lianXiTextView;
        hiddenAllView();
        hiddenNagavitaionBar(false);
        final String[] title = {"日排行", "周排行", "总排行"};
        hiddenSegmentControll(false);
        setRightButtonHidder(true);
        setRightImageButtonHidder(true);
        // data is the selected segment index: 1 maps to WEEKLIST, 2 to ALLLIST, and 0 or any other
        // value to DAYLIST. Both arrays are cleared, but LoadData fetches only the active tab; the
        // other tab reloads when it is next clicked, because onClick then finds its array empty.
        setSegmentControll(title, new CallBack() {
            @Override
            public void run(boolean isError, Object data) {
                int index = (int)data;
                if (index == 0) {
                    mType = DAYLIST;
                } else if (index == 1) {
                    mType = WEEKLIST;
                } else if (index == 2) {
                    mType = ALLLIST;
                } else{
                    mType = DAYLIST;
                }

                allList =new JSONArray();
                allhuoyueList =new JSONArray();
                LoadData(mType);
            }
        });
        setSegmentControll(title,mType);
        // 打开左边连接
        setLeftButtonHidder(false);
        discover_lianxi_ListView.setDivider(
                getResources().getDrawable(R.color.lable_color));
        discover_lianxi_ListView.setDividerHeight(1);
        discover_huoyue_ListView.setDivider(
                getResources().getDrawable(R.color.transparent));
        discover_huoyue_ListView.setDividerHeight(1);
        // 布局完成后初始化滚动线位置
        ViewTreeObserver vto2 = lianXiTextView.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        lianXiTextView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        line.initLineTextView(lianXiTextView);
                    }
                });
        // 条目点击
        discover_lianxi_ListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // With tag 0 the click position is shifted down by one, so position 3 opens the
                // entry at index 2 and sends its top-level userId as "userid". Otherwise position
                // 1 is ignored and the rest are shifted by two, with the id read from userInfo.id.
                if (tag == 0) {
                    JSONObject item =
                            allList.optJSONObject(position - 1);
                    startActivity(
                            new Intent(mContext, StudentHomeActivity.class)
                                    .putExtra("userid",
                                    item.optLong("userId")));
                } else if (position != 1) {
                    JSONObject item =
                            allList.optJSONObject(position - 2);
                    startActivity(
                            new Intent(mContext, StudentHomeActivity.class)
                                    .putExtra("userid",
                                            item.optJSONObject("userInfo").optLong("id")));
                }
            }
        });
        // 条目点击
        discover_huoyue_ListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same position mapping as the first list, but indexing allhuoyueList: with tag 1,
                // position 4 opens index 2 using userInfo.id.
                if (tag == 0) {
                    JSONObject item =
                            allhuoyueList.optJSONObject(position - 1);
                    startActivity(
                            new Intent(mContext, StudentHomeActivity.class)
                                    .putExtra("userid",
                                            item.optLong("userId")));
                } else if (position != 1) {
                    JSONObject item =
                            allhuoyueList.optJSONObject(position - 2);
                    startActivity(
                            new Intent(mContext, StudentHomeActivity.class)
                                    .putExtra("userid",
                                            item.optJSONObject("userInfo").optLong("id")));
                }
            }
        });
        // 设置 adapter
        discover_lianxi_ListView.setAdapter(adapter1);
        // Loading more by pulling up is off for both lists; only pull-to-refresh, routed to
        // onRefresh, fetches again.
        discover_lianxi_ListView.setPullLoadEnable(false);
        discover_lianxi_ListView.setXListViewListener(this);
        discover_huoyue_ListView.setAdapter(adapter2);
        discover_huoyue_ListView.setPullLoadEnable(false);
        discover_huoyue_ListView.setXListViewListener(this);
        discover_huoyue_ListView.addHeaderView(textView);
        // First fetch is tab 0 with the initial DAYLIST period.
        LoadData(mType);
    }
    /**
     * Clears only the array named by the argument, while LoadData chooses the request from the
     * field tag; both callers pass the field itself, so the two always agree.
     */
    void ReloadData(int tag){
        if(tag ==0){
            allList = new JSONArray();
        } else {
            allhuoyueList = new JSONArray();
        }
        LoadData(mType);
    }
    /**
     * Notifying both adapters before the request makes the lists redraw right away, for example
     * empty after a clear, instead of waiting for the response.
     */
    void LoadData(String type) {
        adapter1.notifyDataSetChanged();
        adapter2.notifyDataSetChanged();
        if (tag == 0) {
            // 恋习
            _UserBLL.ladder_idolList(type, new CallBack() {
                @Override
                public void run(boolean isError, Object data) {
                    // On error the array is left as it is, and only the pull-to-refresh indicator
                    // is stopped.
                    if(isError){
                        discover_lianxi_ListView.stopRefresh();
                    } else {
                        JSONArray datas = ((JSONObject) data).optJSONArray("data");
                        // A response with fewer than 50 entries, including an empty one, sets
                        // isEnd.
                        if(datas != null && datas.length() < 50){
                            isEnd = true;
                        }
                        // A null or empty data array leaves allList and the adapter unchanged;
                        // otherwise rows are appended and the adapter is set again so the list
                        // rebuilds from the new length.
                        if (datas != null && datas.length() > 0) {
                            for (int i = 0; i < datas.length(); i++) {
                                allList.put(datas.optJSONObject(i));
                            }
                            discover_lianxi_ListView.setAdapter(adapter1);
                        }
                        // Called on every non-error response, so the refresh indicator stops even
                        // when no rows came back.
                        discover_lianxi_ListView.stopRefresh();
                    }
                }
            });
        } else {
            // 贡献值
            _UserBLL.ladder_userList(type, new CallBack() {
                @Override
                public void run(boolean isError, Object data) {
                    // Mirrors the tab 0 branch for allhuoyueList and discover_huoyue_ListView,
                    // using the same 50-entry check.
                    if(isError){
                        discover_huoyue_ListView.stopRefresh();
                    } else {
                        JSONArray datas = ((JSONObject) data).optJSONArray("data");
                        if (datas != null && datas.length() < 50) {
                            isEnd = true;
                        }
                        if (datas != null && datas.length() > 0) {
                            for (int i = 0; i < datas.length(); i++) {
                                allhuoyueList.put(datas.optJSONObject(i));
                            }
                            discover_huoyue_ListView.setAdapter(adapter2);
                        }
                        discover_huoyue_ListView.stopRefresh();
                    }
                }
            });
        }

    }
    @Override
    public void onRefresh() {
        ReloadData(tag);
    }
    /**
     * Left empty; pull-load is turned off for both lists in onCreate.
     */
    @Override
    public void onLoadMore() {
    }
    /**
     * 恋习 holder
     */
    private class LianxiViewHolder {
        /**
         * Child views of one tab 0 row, cached on the row view so they are not looked up again on
         * each bind.
         */
        public TextView fanceTextView;
        public TextView nameTextView;
        public ImageView tagImageView;
        public TextView  renQiTextView;
        public SimpleDraweeView headerImageView;
        public ImageView numberImageView;
    }

    /**
     * 贡献值 item
     */
    private class HuoyueViewHolder {
        /**
         * Child views of one tab 1 row, cached under the R.id.discover_huoye tag key.
         */
        public SimpleDraweeView headerImageView;
        public TextView nameTextView;
        public ImageView numberImageView;
        public TextView  dayCntTextView;
        public ImageView VipImageView;
    }
}
