/*
 * Shows the user's coin and project balances as animated counters and sells items through WeChat
 * Pay. Each of the five buy buttons opens a PayDialog with its index. Choosing way 0 there asks
 * the server for signed pay parameters, copies them into a PayReq and sends it through IWXAPI.
 * onResume hides any loading indicator, reloads the balances, and shows a one-time PayDoneDialog
 * when IdolApplication.payfailmsg holds a message. That field is static state shared with code
 * outside this screen.
 */
package com.ixrivex.idolproject.phone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.ralnelin.CallBack;
import cn.ralnelin.Config;
import cn.ralnelin.Loading;
import cn.ralnelin.PayDialog;
import cn.ralnelin.PayDoneDialog;

import com.ixrivex.idolproject.IdolApplication;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.phone.uc.RunningTextView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class Bank extends BaseActivity implements View.OnClickListener {

	private IWXAPI msgApi;
	private Loading mLoading;
	private Config mConfig;
	private UserBLL _userBLL;
	private RunningTextView idol_coin_count;
	private RunningTextView idol_fans_count;

	private Button btn0, btn1, btn2, btn3, btn4;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank);
		setNavigationBarTitle("爱豆银行");
		setLeftButtonHidder(false);
		_userBLL = new UserBLL(this);
		mLoading = new Loading(Bank.this);
		mConfig = new Config(Bank.this);
		// The app id must be registered with IWXAPI before sendReq is called in doPay.
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		init();
	}

	/**
	 * Fetches the user's own details. It puts "amount" on the coin counter and "projectAmount" on
	 * the fans counter. A zero value is shown as plain "0" with no animation. Otherwise the number
	 * is written as text, the format is set, and the text is read back and parsed to start the
	 * count-up. For example, amount 250 gives "250" and then playNumber(250.0).
	 */
	void initData() {
		_userBLL.info_selfDetailInfo(new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				if (!isError) {
					JSONObject json = (JSONObject) data;
					JSONObject condition = json.optJSONObject("data");
					System.out.println("--------" + condition + "------------");
					// optLong returns 0 when a key is absent, so a missing field takes the plain
					// "0" branch.
					long amount = condition.optLong("amount");
					long projectAmount = condition.optLong("projectAmount");
					if (amount == 0) {
						idol_coin_count.setText("0");
					} else {
						idol_coin_count.setText(amount + "");
						idol_coin_count.setFormat("00"); // 设置数字格式化
						String temp = idol_coin_count.getText().toString();
						if (!temp.equals("")) {
							double number = Double.parseDouble(temp);
							idol_coin_count.playNumber(number); // 直接呼叫数字显示
						}
					}
					if (projectAmount == 0) {
						idol_fans_count.setText("0");
					} else {
						idol_fans_count.setText(projectAmount + "");
						idol_fans_count.setFormat("00"); // 设置数字格式化
						String temp = idol_fans_count.getText().toString();
						if (!temp.equals("")) {
							double number = Double.parseDouble(temp);
							idol_fans_count.playNumber(number); // 直接呼叫数字显示
						}
					}

				}
			}
		});
	}

	/**
	 * Mirrors initData, except when no pay message is pending. In that case the coin counter shows
	 * IdolApplication.count instead of the server amount, while projectAmount still comes from the
	 * server. IdolApplication.count is reset to 0 after the request is issued.
	 */
	void resumeData() {
		if (!TextUtils.isEmpty(IdolApplication.payfailmsg)) {
			initData();
		} else {
			_userBLL.info_selfDetailInfo(new CallBack() {
				@Override
				public void run(boolean isError, Object data) {
					if (!isError) {
						JSONObject json = (JSONObject) data;
						JSONObject condition = json.optJSONObject("data");
						long amount = IdolApplication.count;
						long projectAmount = condition
								.optLong("projectAmount");
						if (amount == 0) {
							idol_coin_count.setText("0");
						} else {
							idol_coin_count.setText(amount + "");
							idol_coin_count.setFormat("00"); // 设置数字格式化
							String temp = idol_coin_count.getText().toString();
							if (!temp.equals("")) {
								double number = Double.parseDouble(temp);
								idol_coin_count.playNumber(number); // 直接呼叫数字显示
							}
						}
						if (projectAmount == 0) {
							idol_fans_count.setText("0");
						} else {
							idol_fans_count.setText(projectAmount + "");
							idol_fans_count.setFormat("00"); // 设置数字格式化
							String temp = idol_fans_count.getText().toString();
							if (!temp.equals("")) {
								double number = Double.parseDouble(temp);
								idol_fans_count.playNumber(number); // 直接呼叫数字显示
							}
						}

					}
				}
			});
			IdolApplication.count = 0;
		}

	}

	@Override
	public void onResume() {
		// Hides the loading indicator that doPay shows before handing off to WeChat, so it does
		// not stay up when this screen comes back.
		mLoading.hide();
		super.onResume();
		initData();
		MobclickAgent.onResume(this);

		// The message is shown once and then cleared to "", so the next resume does not show the
		// dialog again.
		String msg = IdolApplication.payfailmsg;
		if (!TextUtils.isEmpty(msg)) {
			PayDoneDialog pdd = new PayDoneDialog(this);
			pdd.show();
			pdd.bindData(msg);
			IdolApplication.payfailmsg = "";
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init() {
		idol_coin_count = (RunningTextView) findViewById(R.id.idol_coin_count);
		idol_fans_count = (RunningTextView) findViewById(R.id.idol_fans_count);
		btn0 = (Button) findViewById(R.id.buyButton);
		btn1 = (Button) findViewById(R.id.buyButton1);
		btn2 = (Button) findViewById(R.id.buyButton2);
		btn3 = (Button) findViewById(R.id.buyButton3);
		btn4 = (Button) findViewById(R.id.buyButton4);
		btn0.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each buy button maps to an index from 0 to 4. That index is passed to PayDialog and
		// later sent to the server as the itemId.
		switch (v.getId()) {
		case R.id.buyButton:
			showDialg(0);
			break;
		case R.id.buyButton1:
			showDialg(1);
			break;
		case R.id.buyButton2:
			showDialg(2);
			break;
		case R.id.buyButton3:
			showDialg(3);
			break;
		case R.id.buyButton4:
			showDialg(4);
			break;
		default:
			break;
		}

	}
	

	void showDialg(final int index) {
		PayDialog payDialog = new PayDialog(Bank.this);
		payDialog.show();
		payDialog.bindData(index, new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				// PayDialog returns the chosen way as an Integer. Only way 0 starts a WeChat
				// payment; any other value just shows a toast.
				int way = (Integer) data;
				if (way == 0) {
					doPay(index);
				} else {
					Toast.makeText(Bank.this, "用微信支付吧，后台暂时不支持支付宝",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Shows the loading indicator, then requests signed pay parameters for the item. Each field of
	 * the response's "data" object is copied into the matching PayReq field: package goes to
	 * packageValue, appid to appId, and so on. On error nothing is sent, and the indicator stays
	 * up until onResume hides it.
	 */
	void doPay(int itemId) {
		mLoading.show();
		_userBLL.requestForPayParams(itemId, new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				if (!isError) {
					JSONObject json = (JSONObject) data;
					json = json.optJSONObject("data");
					String pkgname = json.optString("package");
					String appid = json.optString("appid");
					String sign = json.optString("sign");
					String partnerid = json.optString("partnerid");
					String prepayid = json.optString("prepayid");
					String noncestr = json.optString("noncestr");
					String timestamp = json.optString("timestamp");
					PayReq req = new PayReq();
					req.appId = appid;
					req.partnerId = partnerid;
					req.prepayId = prepayid;
					req.packageValue = pkgname;
					req.nonceStr = noncestr;
					req.timeStamp = timestamp;
					req.sign = sign;
					// The prepay id is stored in Config under "prepayId" before the request goes
					// to WeChat.
					mConfig.set("prepayId", prepayid);
					msgApi.sendReq(req);
				}
			}
		});
	}

}
