/*
 * Handles payment results returned by the WeChat SDK and shows the outcome in a simple status
 * screen. onCreate and onNewIntent both pass the incoming intent to the SDK, which calls back
 * onResp. A client-side success is not final: the prepay id kept in Config is sent to UserBLL for
 * a server check, and only that reply decides the text shown. Every handled case writes its
 * outcome to static fields on IdolApplication, which other code can read, and then closes the
 * activity.
 */
package com.ixrivex.idolproject.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralnelin.CallBack;
import cn.ralnelin.Config;

import com.ixrivex.idolproject.IdolApplication;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
    private Button btn;
    private TextView tv;
    /**
     * Holds the value under the key "prepayId" that the server check needs.
     */
    private Config cf;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this. setContentView(R.layout.activit_paycallback);
		
		cf = new Config(this);
		 
		tv=(TextView) findViewById(R.id.tv);
		tv.setText("支付中，请稍候...");
    	btn = (Button) findViewById(R.id.btn);
    	btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

    	// The views are set up first because handleIntent can call onResp, which writes to tv.
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest result.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
    
	@Override
	public void onReq(BaseReq req) {
	}
	

	@Override
	public void onResp(BaseResp resp) {
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "订单已取消", Toast.LENGTH_SHORT).show();
			tv.setText("支付取消");
			
			finish();
			
			break;
		case BaseResp.ErrCode.ERR_OK:
			
			new UserBLL(this).checkPayResult(cf.getString("prepayId"), new CallBack() {

				@Override
				public void run(boolean isError, Object data) {
					
					if(isError)
					{
						tv.setText("支付失败");
						IdolApplication.payfailmsg = data == null ? "支付失败" : ((JSONObject) data).optString("msg");
					}
					else
					{
						// Clears any earlier failure message on a confirmed payment.
						IdolApplication.payfailmsg = "";
						// optLong returns 0 when the field is missing or not numeric.
						IdolApplication.count = ((JSONObject) data).optLong("data");
						Toast.makeText(WXPayEntryActivity.this, "交易成功", Toast.LENGTH_SHORT).show();
						tv.setText("交易成功");
					}
					finish();
				}
			});
			
			break;
		// Any other error code matches no case, so the waiting text stays and the activity stays
		// open until the button is pressed.
		case BaseResp.ErrCode.ERR_COMM:
			tv.setText("支付失败");
			IdolApplication.payfailmsg = "支付失败,请检查微信账户";
			finish();
			break;
		}
	}
}
