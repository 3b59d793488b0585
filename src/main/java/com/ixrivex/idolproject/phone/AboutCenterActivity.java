/*
 * Shows one fixed web page in a WebView, with a progress bar on top while it loads. onCreate sets
 * up both views and attaches a Chrome client that switches their visibility as loading progresses.
 * It also attaches a WebViewClient that keeps followed links inside the same WebView, and then
 * starts the load. onResume and onPause pass lifecycle events to MobclickAgent analytics.
 */
package com.ixrivex.idolproject.phone;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixrivex.idolproject.R;
import com.umeng.analytics.MobclickAgent;

public class AboutCenterActivity extends BaseActivity {
	ProgressBar progressbar;
	WebView	webView;
	AboutCenterActivity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutstudent);
		
		setNavigationBarTitle("上海center");
		setLeftButtonHidder(false);
		activity = this;

		 webView = (WebView )findViewById(R.id.aboutMoreWebView);
		 // The page stays hidden until the first progress callback. Until then only the progress
		 // bar is visible.
		 webView.setVisibility(View.GONE);
		 webView.getSettings().setJavaScriptEnabled(true);
		
		 progressbar = (ProgressBar) findViewById(R.id.progressbar);
		 progressbar.setVisibility(View.VISIBLE);

		 // Every progress report hides the WebView and then shows it again, so the page is visible
		 // from the first callback on. The progress bar is only hidden once progress reaches 100.
		 webView.setWebChromeClient(new WebChromeClient() {
		     public void onProgressChanged(WebView view, int progress) {
		         progressbar.setVisibility(View.VISIBLE);
		         webView.setVisibility(View.GONE);

		         if (progress == 100) {
		              progressbar.setVisibility(View.GONE);
		          }
		         webView.setVisibility(View.VISIBLE);
		     }
		 });
		 
		 
		 webView.setWebViewClient(new WebViewClient(){
		     @Override
		     public boolean shouldOverrideUrlLoading(WebView view, String url) {

		         //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
		         view.loadUrl(url);
		         return true;
		     }
		 });
		 webView.loadUrl("http://info.fanclub.example/events/assembly/eventsIndex");
		 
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
