// Stand-in for WeChat pay (billing): an order is answered as cancelled unless a test sets paid, in which case
// the pay service first tells the stand-in server the order is paid. The answer comes back the way WeChat
// sends it: by starting the app's wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WXAPIFactory {
	/** Set only by tests: the next orders are paid instead of cancelled. */
	public static boolean paid;
	private static final String ERR_CODE = "wxapi_errCode";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(final BaseReq req) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						int code = BaseResp.ErrCode.ERR_USER_CANCEL;
						if (paid) {
							try {
								HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("idol.server",
										"http://localhost:8765/") + "stub/wxpay/pay").openConnection();
								conn.setDoOutput(true);
								conn.setRequestMethod("POST");
								conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
								OutputStream out = conn.getOutputStream();
								out.write(("prepayId=" + URLEncoder.encode(((PayReq) req).prepayId, "UTF-8"))
										.getBytes("UTF-8"));
								out.close();
								code = conn.getResponseCode() == 200 ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM;
							} catch (Exception e) {
								code = BaseResp.ErrCode.ERR_COMM;
							}
						}
						final Intent answer = new Intent().setClassName(context,
								context.getPackageName() + ".wxapi.WXPayEntryActivity").putExtra(ERR_CODE, code);
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								context.startActivity(answer);
							}
						});
					}
				}).start();
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
