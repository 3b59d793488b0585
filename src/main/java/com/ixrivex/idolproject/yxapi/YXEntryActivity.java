package com.ixrivex.idolproject.yxapi;

import com.umeng.socialize.yixin.controller.activity.YXCallbackActivity;

/**
 * 易信客户端回调activity
 */
public class YXEntryActivity extends YXCallbackActivity {
	
}
