package com.ixrivex.idolproject.phone;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixrivex.idolproject.R;
import com.umeng.analytics.MobclickAgent;

public class MeiPaiSharInstructions extends BaseActivity {
	WebView mView ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meipaisharinstructions);
		setNavigationBarTitle("美拍一键复制说明");
		setLeftButtonHidder(false);
		mView = (WebView) findViewById(R.id.meipaisharinstructions);
		mView.loadUrl("http://www.app-site.example/mepai_tech.jpg");
		mView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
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
}
