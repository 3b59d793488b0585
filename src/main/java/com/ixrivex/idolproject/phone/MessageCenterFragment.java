/*
 * Shows a paged list of notification messages fetched through UserBLL.info_messageList, filtered
 * by the type picked from five radio-button tabs whose tags (-1, 0, 1, 2, 3) become the request's
 * type. ReloadData resets the paging state and replaces the shared messages array, then LoadData
 * asks for 50 rows per page and appends them. onLoadMore moves pn forward until a short page sets
 * isEnd. The adapter draws each JSON message with one of two row layouts chosen by the message's
 * own type field, and tapping a row fetches the linked dynamic before opening EventDetailActivity.
 * Tab taps, pull-to-refresh and showing the fragment again all go through ReloadData.
 */
package com.ixrivex.idolproject.phone;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralnelin.CallBack;
import cn.ralnelin.String_;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.Utility;
import com.ixrivex.idolproject.phone.uc.ScrollLine;
import com.ixrivex.idolproject.phone.uc.XListView;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import share.Share;

/**
 * onCreateView registers the fragment as the list's listener, so a pull-down calls onRefresh and a
 * pull-up calls onLoadMore.
 */
public class MessageCenterFragment extends Fragment implements XListView.IXListViewListener {
    /**
     * Underline indicator for the tabs; it is first sized against the all-messages button once
     * that button has been laid out, then moved between tabs by menuClick.
     */
    public ScrollLine line;
    public XListView list;
    public RadioGroup menu_message;
    public RadioButton commentRb, likeRb, aidouRb, messageRb, allmessageRb;

    public View view;
    SimpleDateFormat simpeDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    SimpleDateFormat simpeDateFormat1 = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set up here because onActivityCreated and every later load reach it through LoadData.
        _UserBLL = new UserBLL(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible again. It sets up the host's bars the same
        // way onCreateView does and reloads the current tab from page 1, dropping the rows shown
        // before. The host must be a BaseActivity for these casts.
        if (!hidden) {
            ((BaseActivity) getActivity()).hiddenAllView();
            ((BaseActivity) getActivity()).hiddenNagavitaionBar(false);
            ((BaseActivity) getActivity()).hiddenSegmentControll(true);
            ((BaseActivity) getActivity()).setNavigationBarTitle("消息中心");
            ((BaseActivity) getActivity()).setRightButtonHidder(true);
            ReloadData(tag);
        }
    }

    View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_messagecenter, null);

        ((BaseActivity) getActivity()).hiddenAllView();
        ((BaseActivity) getActivity()).hiddenNagavitaionBar(false);
        ((BaseActivity) getActivity()).hiddenSegmentControll(true);
        ((BaseActivity) getActivity()).setNavigationBarTitle("消息中心");
        ((BaseActivity) getActivity()).setRightButtonHidder(true);

        list = (XListView) view.findViewById(R.id.listView_message);
        emptyView = view.findViewById(R.id.empty_textview);
        // The XListView shows emptyView while the adapter has no rows; LoadData also toggles both
        // views directly for an empty first page.
        list.setEmptyView(emptyView);
        menu_message = (RadioGroup) view.findViewById(R.id.menu_message);
        commentRb = (RadioButton) view.findViewById(R.id.comment_messageMenu);
        // Each tab's tag is the type value sent to the server. The all-messages tab uses -1, which
        // matches the initial tag and type fields, so the first load from onActivityCreated agrees
        // with the button checked below.
        commentRb.setTag(0);
        commentRb.setOnClickListener(menuClick);
        likeRb = (RadioButton) view.findViewById(R.id.like_messageMenu);
        likeRb.setTag(1);
        likeRb.setOnClickListener(menuClick);
        aidouRb = (RadioButton) view.findViewById(R.id.aidou_messageMenu);
        aidouRb.setTag(2);
        aidouRb.setOnClickListener(menuClick);
        messageRb = (RadioButton) view.findViewById(R.id.message_messageMenu);
        messageRb.setTag(3);
        messageRb.setOnClickListener(menuClick);
        allmessageRb = (RadioButton) view
                .findViewById(R.id.allmessageRadioButton);
        allmessageRb.setTag(-1);
        allmessageRb.setOnClickListener(menuClick);

        line = (ScrollLine) view.findViewById(R.id.image_messageMenu);
        // Tracks the selected tab so menuClick can ignore repeat taps and knows where the
        // indicator starts.
        currentTextView = allmessageRb;
        // The indicator can only be sized after the button has a layout. The listener waits for
        // the first global layout, then removes itself so the sizing runs once.
        allmessageRb.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                allmessageRb.getViewTreeObserver().removeGlobalOnLayoutListener(
                        this);
                line.initLineTextView(allmessageRb);
            }
        });
        allmessageRb.setChecked(true);

        list.setXListViewListener(this);
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load asks for all messages; list and emptyView are already bound because
        // onCreateView runs before this.
        ReloadData(-1);
    }

    UserBLL _UserBLL;
    /**
     * Type of the selected tab; onRefresh and onHiddenChanged reuse it.
     */
    public int tag = -1;
    View currentTextView;
    /**
     * Type sent with each request, copied from the tab tag in ReloadData.
     */
    int type = -1;
    /**
     * Page number starting at 1; onLoadMore raises it and a failed load lowers it again.
     */
    int pn = 1;
    Boolean isToCache = false;
    /**
     * Set once a page comes back with fewer than 50 rows; cleared only by ReloadData.
     */
    Boolean isEnd = false;
    /**
     * Rows shown by the adapter. ReloadData replaces the array instead of clearing it, so LoadData
     * can compare identities and drop replies meant for an older list.
     */
    JSONArray messages = new JSONArray();
    public BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Rows are read straight from messages by position; getItem is not used for this.
            return messages.length();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new Holder and a freshly inflated row are made on every call and convertView is
            // not reused, because the layout differs by message type.
            Holder holder = new Holder();
            final JSONObject item = messages.optJSONObject(position);
            // The row's own message type, not the tab filter field with the same name, picks the
            // layout and the text.
            final int type = item.optInt("type");
            switch (type) {

                // Types 0, 3, 4 and 5 share the plain message row.
                case 0:// 评论
                    //$FALLTHROUGH$
                case 3:// 关注
                    //$FALLTHROUGH$
                case 4:
                    //$FALLTHROUGH$
                case 5:
                    convertView = View.inflate(getActivity(),
                            R.layout.row_messagelist, null);
                    holder.name = (TextView) convertView
                            .findViewById(R.id.name_messageMessage);
                    holder.time = (TextView) convertView
                            .findViewById(R.id.time_messageMessage);
                    holder.text = (TextView) convertView
                            .findViewById(R.id.text_messageMessage);
                    holder.touxiang = (SimpleDraweeView) convertView
                            .findViewById(R.id.touxiang_messageMessage);
                    holder.tagImage = (ImageView) convertView
                            .findViewById(R.id.nameTag_messageMessage);
                    holder.todetailRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.todetailRelativeLayout);
                    holder.name.setText(item.optJSONObject("sender").optString(
                            "nickName"));// 姓名
                    holder.time
                            .setText(Utility.getDateInfo(item.optString("createDate")));// 时间
                    // Type 0 shows comment.content, type 5 a fixed sign-in text and type 4 the
                    // message content. Type 3 falls through to the follow text, which the next
                    // block may replace.
                    if (type == 0) {
                        holder.text.setText(item.optJSONObject("comment").optString("content"));
                    } else if (type == 5) {
                        holder.text.setText("对你进行了签到");
                    } else if (type == 4) {
                        holder.text.setText(item.optString("content"));
                    } else {
                        holder.text.setText("关注了你");
                    }

                    // For type 3 a non-empty content wins; for example, content "" keeps the
                    // default follow text.
                    if (type == 3) {
                        if (!String_.isEmpty(item.optString("content")))
                            holder.text.setText(item.optString("content"));
                        else
                            holder.text.setText("关注了你");
                    }
                    // A sender without a face source gets the bundled default avatar; otherwise
                    // the 50p variant of the face source is loaded.
                    if (!String_.isEmpty(item.optJSONObject("sender").optString("faceSrc"))) {
                        holder.touxiang.setImageURI(Uri.parse(Utility.getImageUrl50p(item.optJSONObject("sender").optString("faceSrc"))));//头像
                    } else {
                        holder.touxiang.setImageResource(R.drawable.common_datu);
                    }//头像
                    // Avatar taps open the sender's home page with the sender id as a long.
                    holder.touxiang.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), StudentHomeActivity.class)
                                    .putExtra("userid", item.optJSONObject("sender").optLong("id")));
                        }
                    });

                    holder.todetailRelativeLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Only comment messages open a detail; taps on types 3, 4 and 5 do
                            // nothing. The dynamic id arrives as a string and is parsed to a long.
                            if (type == 0) {
                                long id = Long.parseLong(item.optJSONObject("dynamic").optString("id"));
                                _UserBLL.dynamic_detail(id, false, new CallBack() {

                                    @Override
                                    public void run(boolean isError, Object data) {
                                        // On error the tap has no visible effect.
                                        if (!isError) {
                                            JSONObject json = (JSONObject) data;
                                            startActivity(new Intent(getActivity(), EventDetailActivity.class).putExtra("data", json.toString()).putExtra("type", 0));
                                        }

                                    }
                                });
                            }

                        }
                    });

                    break;
                // Likes and aidou messages use the row with a thumbnail of the related dynamic.
                case 1:// 赞
                    //$FALLTHROUGH$
                case 2:// 爱豆

                    convertView = View.inflate(getActivity(),
                            R.layout.row_likelist, null);
                    holder.name = (TextView) convertView
                            .findViewById(R.id.name_messageLike);
                    holder.time = (TextView) convertView
                            .findViewById(R.id.time_messageLike);
                    holder.touxiang = (SimpleDraweeView) convertView
                            .findViewById(R.id.touxiang_messageLike);
                    holder.tagImage = (ImageView) convertView
                            .findViewById(R.id.nameTag_messageLike);
                    holder.photo = (SimpleDraweeView) convertView
                            .findViewById(R.id.photo_messageLike);
                    holder.text = (TextView) convertView
                            .findViewById(R.id.text_messageLike);
                    holder.toDetailLinearLayout = (LinearLayout) convertView.findViewById(R.id.toDetailLinearLayout);
                    holder.name.setText(item.optJSONObject("sender").optString(
                            "nickName"));// 姓名
                    holder.time
                            .setText(Utility.getDateInfo(item.optString("createDate")));// 时间
                    //头像
                    if (!String_.isEmpty(item.optJSONObject("sender").optString("faceSrc"))) {
                        holder.touxiang.setImageURI(Uri.parse(Utility.getImageUrl50p(item.optJSONObject("sender").optString("faceSrc"))));//头像
                    } else {
                        holder.touxiang.setImageResource(R.drawable.common_datu);
                    }
                    //资源
                    if (item.optJSONObject("dynamic") != null && item.optJSONObject("dynamic").optJSONArray("resources") != null && item.optJSONObject("dynamic").optJSONArray("resources").length() > 0 && !String_.isEmpty(item.optJSONObject("dynamic").optJSONArray("resources").optJSONObject(0).optString("source"))) {
                        // Sources that Share.checkUrl accepts for the given host suffix are loaded
                        // as they are; all others go through Utility.getImageUrl50p.
                        if (Share.checkUrl(item.optJSONObject("dynamic").optJSONArray("resources").optJSONObject(0).optString("source"), ".meitudata.com")) {
                            holder.photo.setImageURI(Uri.parse(item.optJSONObject("dynamic").optJSONArray("resources").optJSONObject(0).optString("source")));//资源
                        } else {
                            holder.photo.setImageURI(Uri.parse(Utility.getImageUrl50p(item.optJSONObject("dynamic").optJSONArray("resources").optJSONObject(0).optString("source"))));//资源
                        }
                    }
                    // Only aidou messages fill the text; like rows keep the layout's own text.
                    if (type == 2) {//爱豆
                        holder.text.setText(item.optString("content"));
                    }

                    holder.touxiang.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), StudentHomeActivity.class)
                                    .putExtra("userid", item.optJSONObject("sender").optLong("id")));
                        }
                    });
                    holder.toDetailLinearLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A message without a dynamic (see the resource check above) opens nothing.
                            if (item.optJSONObject("dynamic") == null)
                                return;
                            _UserBLL.dynamic_detail(Long.parseLong(item.optJSONObject("dynamic").optString("id")), false, new CallBack() {

                                @Override
                                public void run(boolean isError, Object data) {
                                    if (!isError) {
                                        JSONObject json = (JSONObject) data;
                                        startActivity(new Intent(getActivity(), EventDetailActivity.class).putExtra("data", json.toString()).putExtra("type", 0));
                                    }
                                }
                            });
                        }
                    });
                    break;
                default:
                    break;
            }


            return convertView;
        }

    };

    View.OnClickListener menuClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Tapping the tab that is already selected does nothing, so the list is not reloaded.
            if (currentTextView != v) {

                tag = (Integer) v.getTag();
                // The indicator slides from the old tab to the new one before currentTextView is
                // updated.
                line.setScroll(currentTextView, v);
                currentTextView = v;
                ReloadData(tag);
            }

        }
    };


    void ReloadData(int tag) {
        this.type = tag;
        // Starts again from page 1 with a new, empty array and notifies at once so the old rows
        // disappear before the reply comes. The pull-up footer is turned back on because the
        // previous tab may have reached its end.
        pn = 1;
        messages = new JSONArray();
        adapter.notifyDataSetChanged();
        isEnd = false;
        list.setPullLoadEnable(true);
        LoadData();
    }

    private void LoadData() {
        // Keeps the array this request belongs to, for the check in the callback.
        final JSONArray rows = messages;
        // Asks for page pn with 50 rows of the current type.
        _UserBLL.info_messageList(pn, 50, type, false, new CallBack() {

            @Override
            public void run(boolean isError, Object data) {
                // A reply for a list that a tab switch or refresh has since replaced is dropped.
                if (rows != messages)
                    return;
                // Every accepted reply first shows the list again; the empty view comes back below
                // only for an empty first page.
                emptyView.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                // On error nothing is appended and the list is not notified; the indicators stop and
                // pn goes back, so the next load-more asks for the failed page again.
                if (!isError) {
                    JSONArray items = ((JSONObject) data).optJSONArray("data");
                    // A page shorter than 50 rows, or a missing data array, counts as the last
                    // one. For example, 12 rows end paging, while exactly 50 rows leave load-more
                    // on even if the next page then comes back empty.
                    if (items == null || items.length() < 50) {
                        isEnd = true;
                        list.setPullLoadEnable(false);
                    }
                    if (items != null && items.length() > 0) {
                        for (int i = 0; i < items.length(); i++) {
                            messages.put(items.optJSONObject(i));
                        }
                        adapter.notifyDataSetChanged();
                        list.stopLoadMore();
                        list.stopRefresh();
                    } else {
                        adapter.notifyDataSetChanged();
                        list.stopLoadMore();
                        list.stopRefresh();
                        // An empty later page keeps the rows already on screen.
                        if (pn == 1) {
                            emptyView.setVisibility(View.VISIBLE);
                            list.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // On page 1 pn stays at 1.
                    if (pn > 1)
                        pn--;
                    list.stopLoadMore();
                    list.stopRefresh();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        ReloadData(tag);
    }

    @Override
    public void onLoadMore() {
        // While more pages may exist, the next page is requested. Once isEnd is set, the footer is
        // switched off and its spinner stopped without a request.
        if (!isEnd) {
            list.setPullLoadEnable(true);
            pn++;
            LoadData();
        } else {
            list.setPullLoadEnable(false);
            list.stopLoadMore();
        }
    }

    //消息类型：0:评论;1:赞;2:爱豆;3:关注;5:签到;
    public class Holder {
        /**
         * Views of one row, filled in each getView call. photo is used only in the like layout;
         * todetailRelativeLayout belongs to the message layout and toDetailLinearLayout to the
         * like layout.
         */
        public TextView name, time, text;
        public SimpleDraweeView touxiang, photo;
        public ImageView tagImage;
        public RelativeLayout todetailRelativeLayout;
        public LinearLayout toDetailLinearLayout;
    }
}
