/*
 * Fragment showing a menu of four entries: tv1 and tv3 start other screens, tv4 opens a browser
 * page, and tv2 either opens AboutStudentActivity or shows a toast. Whether tv2 and its divider
 * show is decided by isSubmiteVisible. It runs when the view is created, when the fragment becomes
 * visible again, and when the local "editmediapreview" broadcast arrives. setTitle reconfigures
 * the host activity's navigation bar, so the host must be a BaseActivity.
 */
package com.ixrivex.idolproject.phone;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralnelin.CallBack;
import cn.ralnelin.Config;
import cn.ralnelin.Dialog;
import cn.ralnelin.StartBrowserUtil;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;

import org.json.JSONObject;

public class DiscoverHomeFragment_find extends Fragment implements View.OnClickListener
{
    UserBLL       _UserBLL;
    Context       _context;
    Config        config;
    Dialog        mDialog;
    View          view;
    /**
     * Set only from a successful isSubmitedApply response for a user whose stored idolState is not
     * "2"; until then it stays false, and tv2 clicks open the activity.
     */
    Boolean       isSubmitedApply = false;
    /**
     * Set once onCreateView has inflated view, so the visibility callbacks do not run
     * isSubmiteVisible while view is still null.
     */
    boolean       isInit          = false;

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // The title is restored whenever the fragment is shown again; the re-check also needs the
        // user-visible hint and a created view.
        if (!hidden) setTitle();
        if (getUserVisibleHint() && isInit)
        {
            isSubmiteVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView, which is why isInit guards the check.
        if (isVisibleToUser && isInit)
        {
            isSubmiteVisible();
        }
    }

    /**
     * 广播
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("editmediapreview"))
            {
                isSubmiteVisible();
            }
        }
    };

    /**
     * 注册广播
     */
    public void registerBoradcastReceiver()
    {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("editmediapreview");
        // Uses LocalBroadcastManager, so only broadcasts sent within this app reach the receiver;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, myIntentFilter);

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _context = getActivity();
        _UserBLL = new UserBLL(_context);
        config = new Config(_context);
        mDialog = new Dialog(_context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Works on the host activity rather than the inflated view, so it can run before
        // inflation.
        setTitle();
        view = inflater.inflate(R.layout.fragment_discoverhome_new, null);
        view.findViewById(R.id.tv1).setOnClickListener(this);
        view.findViewById(R.id.tv2).setOnClickListener(this);
        view.findViewById(R.id.tv3).setOnClickListener(this);
        view.findViewById(R.id.tv4).setOnClickListener(this);

        isSubmiteVisible();

        // Set after the first check and just before returning, so later visibility changes are
        // allowed to re-check.
        isInit = true;
        // 注册广播
        registerBoradcastReceiver();
        return view;
    }

    @Override
    public void onDestroy()
    {
        // Balances the registration made in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    void isSubmiteVisible()
    {
        // The stored userId must parse as a long, or Long.parseLong throws before any request is
        // made.
        _UserBLL.isSubmitedApply(true, Long.parseLong(config.getString("userId")), new CallBack()
        {
            @Override
            public void run(boolean isError, Object data)
            {
                // On an error, or when the stored idolState is "2", tv2 and its divider are hidden
                // and isSubmitedApply keeps its previous value; otherwise both are shown and the
                // flag is taken from the response's "data" boolean.
                if (isError)
                {
                    view.findViewById(R.id.tv2).setVisibility(View.GONE);
                    view.findViewById(R.id.line).setVisibility(View.GONE);
                } else
                {
                    if (config.getString("idolState").equals("2"))
                    {
                        view.findViewById(R.id.tv2).setVisibility(View.GONE);
                        view.findViewById(R.id.line).setVisibility(View.GONE);
                    } else
                    {
                        view.findViewById(R.id.tv2).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.line).setVisibility(View.VISIBLE);
                        isSubmitedApply = ((JSONObject) data).optBoolean("data");
                    }
                }
            }
        });
    }

    /**
     * 设置标题
     */
    void setTitle()
    {
        ((BaseActivity) getActivity()).hiddenAllView();
        ((BaseActivity) getActivity()).hiddenNagavitaionBar(false);
        ((BaseActivity) getActivity()).hiddenSegmentControll(true);
        ((BaseActivity) getActivity()).setRightButtonHidder(true);
        ((BaseActivity) getActivity()).setNavigationBarRightImageButton(R.drawable.explorer_search_btn, new CallBack()
        {
            // Search button callback; it ignores isError and data and always opens SearchActivity.
            @Override
            public void run(boolean isError, Object data)
            {
                startActivity(new Intent(getActivity(),SearchActivity.class));
            }
        });
        ((BaseActivity) getActivity()).setNavigationBarTitle("发现");
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv1:
                // DiscoverHomeFragment extends BaseActivity, so it is started as an activity.
                startActivity(new Intent(getActivity(),DiscoverHomeFragment.class));
                break;
            case R.id.tv2:
                // When an application is already submitted, a toast is shown instead of opening
                // the application screen again.
                if(isSubmitedApply){
                    new Dialog(_context).toast("请等待审核");
                } else {
                    _context.startActivity(new Intent(_context,AboutStudentActivity.class));
                }
                break;
            case R.id.tv3:
                startActivity(new Intent(getActivity(),DiscoverHomeFragment_school.class));
                break;
            case R.id.tv4:
                StartBrowserUtil.start(getActivity(),"http://info.example/events/assembly/eventsIndex");
                break;
        }
    }
}
