package com.ixrivex.idolproject.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralnelin.CallBack;
import cn.ralnelin.CheckVersionUtil;
import cn.ralnelin.Config;
import cn.ralnelin.Dialog;

import com.ixrivex.idolproject.AppIdConfig;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	private static Boolean isExit = false;
	private Context mContext;
	public static Activity instance = null;
	RadioButton homeRadioButton;
	RadioButton exploreRadioButton;
	RadioButton messageRadioButton;
	RadioButton myRadioButton;
	RadioButton classImageButton;
	// 内容框架
	FrameLayout mainFrameLayout;
	// 底部导航
	RadioGroup mainBottom_RadioGroup;
	private FragmentManager mFragmentManager = null;
	List<Fragment> fragments = new ArrayList<Fragment>();
	Fragment mFragment;
	public TextView unReadDynamicCount ;
	public TextView unReadMessagecCount ;   
	Timer timer = new Timer(true);
    Config _Config = new Config(this);
	UserBLL _UserBLL;
	public static int windowWidth;
	public static int windowHeight;
	public static Boolean isRefreshDynamic = false;
	private Dialog _Dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs below are made anew each time, so the fragments of a saved state are not restored.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		unReadDynamicCount = (TextView) findViewById(R.id.unReadDynamicCount);
		unReadMessagecCount= (TextView) findViewById(R.id.unReadMessagecCount);
		mFragmentManager = getFragmentManager();
		fragments.add(new EventListFragment());
		fragments.add(new DiscoverHomeFragment_find());
		fragments.add(new HomeFragment());
		fragments.add(new MessageCenterFragment());
		fragments.add(new MyHomeFragment());
		instance = this;
		_UserBLL = new UserBLL(this);
		new AppIdConfig();
		WindowManager wm = this.getWindowManager();
		windowWidth = wm.getDefaultDisplay().getWidth();
		windowHeight = wm.getDefaultDisplay().getHeight();
		init();
	   _UserBLL.info_selfDetailInfo(new CallBack(){

		@Override
		public void run( final boolean isError,  final Object data) {
			if(isError){
				if(!cn.ralnelin.System.checkNetWorkStatus(MainActivity.this)){
					Dialog _Dialog = new Dialog(MainActivity.this);
					_Dialog.alert("服务器连接超时，请检查网络!",  new CallBack(){

						@Override
						public void run(boolean isError, Object data) {
							MainActivity.this.startActivity(new Intent(MainActivity.this, IdolLoginActivity.class));											
						}});
				}else{
					MainActivity.this.startActivity(new Intent(MainActivity.this, IdolLoginActivity.class));
				}
			}else{
				JSONObject jo = (JSONObject)data;
				JSONObject jo1_data =jo.optJSONObject("data");
				_Config.set("idolState", jo1_data.optString("idolState"));
				_Config.set("userInfo", jo1_data.toString());
				_Config.set("focused", jo1_data.optJSONArray("focus"));
				_Config.set("userId", jo1_data.optString("id"));
				showFragment(2);
				timer.schedule(task, 1*60*1000, 1*60*1000);
			}
			
		}});
		//version check
		mContext = this;
		_Dialog = new Dialog(mContext);
		CheckVersionUtil cvu = new CheckVersionUtil(_UserBLL,mContext);
		cvu.checkVersion();
	}

	 /**
     * 封装MD5
     */
    public static String md5(String string) {
    byte[] hash;
    try {
    hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
    } catch (NoSuchAlgorithmException e) {
    throw new RuntimeException("Huh, MD5 should be supported?", e);
    } catch (UnsupportedEncodingException e) {
    throw new RuntimeException("Huh, UTF-8 should be supported?", e);
    }
    StringBuilder hex = new StringBuilder(hash.length * 2);
    for (byte b : hash) {
    if ((b & 0xFF) < 0x10) {
    hex.append("0");
    }
    hex.append(Integer.toHexString(b & 0xFF));
    }
    return hex.toString();
    }

	void init() {
		homeRadioButton = (RadioButton) findViewById(R.id.homeRidaoButton);
		homeRadioButton.setOnClickListener(onClickListener);
		exploreRadioButton = (RadioButton) findViewById(R.id.exploreRadioButton);
		exploreRadioButton.setOnClickListener(onClickListener);
		messageRadioButton = (RadioButton) findViewById(R.id.messageRadioButton);
		messageRadioButton.setOnClickListener(onClickListener);
		myRadioButton = (RadioButton) findViewById(R.id.myRadioButton);
		myRadioButton.setOnClickListener(onClickListener);
		classImageButton = (RadioButton) findViewById(R.id.classImageButton);
		classImageButton.setOnClickListener(onClickListener);
		mainFrameLayout = (FrameLayout) findViewById(R.id.mainFrameLayout);
		mainBottom_RadioGroup = (RadioGroup) findViewById(R.id.mainBottom_RadioGroup);

	}
	@SuppressLint("CommitTransaction")
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = Integer.parseInt(v.getTag().toString());
			if(index == 3){
				unReadMessagecCount.setVisibility(View.INVISIBLE);
			}
			if(index == 0){
				unReadDynamicCount.setVisibility(View.INVISIBLE);
			}
			showFragment(index);
		}
	};
	
	TimerTask task = new TimerTask() {
		  @Override
		  public void run() {
		   handler.sendMessage(new Message());
		  }

		 };
 private Handler handler = new Handler(){
		 
		 @Override
		 public void handleMessage(Message msg) {
			 _UserBLL.unReadMessageCount(new CallBack(){

				@Override
				public void run(boolean isError, Object data) {
					if(!isError){
						JSONObject jo = (JSONObject)data;
						if(jo.optLong("data")>0){
							unReadMessagecCount.setVisibility(View.VISIBLE);
							unReadMessagecCount.setText(jo.optLong("data")+"");
						}else{
					   unReadMessagecCount.setVisibility(View.INVISIBLE);
						}
					}
				}});
			 long id = EventListFragment.dynamicId;
			 if(id !=0){
				 _UserBLL.unReadDynamicCount(id, new CallBack(){

					@Override
					public void run(boolean isError, Object data) {
						if(!isError){
							JSONObject jo = (JSONObject)data;
							if(jo.optLong("data")>0){
								 isRefreshDynamic = true;
								unReadDynamicCount.setVisibility(View.VISIBLE);
								unReadDynamicCount.setText(jo.optLong("data")+"");
							}else{
						        unReadDynamicCount.setVisibility(View.INVISIBLE);
						        isRefreshDynamic = false;
							}
						}
					}});
			 }
			
			 super.handleMessage(msg); 
			}};
	public void showFragment(int index) {
		if (mFragmentManager == null) {
			mFragmentManager = getFragmentManager();
		}
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		if (!fragments.get(index).isAdded()) {
			// 如果从来没加载过这个fragment
			// 增加到FrameLayout中显示,并且标注加入Fragment.
			if (mFragment == null) {
				// 当前应该隐藏的fragment为空，说明还没显示任何一个fragment.
				fragmentTransaction.add(R.id.mainFrameLayout, fragments.get(index)).commitAllowingStateLoss();
			} else {
				fragmentTransaction.hide(mFragment)
						.add(R.id.mainFrameLayout, fragments.get(index)).commitAllowingStateLoss();
			}
		} else {// 如果已经加入
			// 隐藏当前显示的fragment
			// 显示指定fragment
			fragmentTransaction.hide(mFragment).show(fragments.get(index)).commitAllowingStateLoss();
			if (index == 0&&mFragment == fragments.get(index)) {
				((EventListFragment) fragments.get(index)).onRefresh();
			}

		}
		mFragment = fragments.get(index);
	}
 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// 利用Timer延迟重置退出状态
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			finish();
			if(SplashActivity.instance!=null){
				SplashActivity.instance.finish();
			}
			System.exit(0);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext); 
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext); 
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(task);
		task.cancel();
		timer.cancel();
	}
}
