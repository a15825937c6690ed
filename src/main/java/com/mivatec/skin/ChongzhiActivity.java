/*
 * Recharges the account by asking the server for a recharge order and paying it through WeChat or
 * Alipay. The amount comes from edit_money, or is fixed and locked when a "Cost_Recharge" extra
 * passes the isNull check. Both pay buttons send an AccountRechargeApplyTask with platform,
 * amount, token and local IP. The WeChat branch turns the returned order JSON into a PayReq, and
 * the Alipay branch passes the order id and notify URL to doAliPay. onResume reports any result
 * left in the static CODE, and success in either path broadcasts the account recharge action.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.pay.ali.AlipayListener;
import cn.o.app.pay.ali.AlipayTask;
import cn.o.app.ui.OAlert;
import cn.o.app.ui.OAlert.OAlertListener;
import cn.weldevel.R;

import com.soltazo.common.share.ShareWXUtils;
import com.soltazo.common.utils.DeviceUtility.DeviceInfo;
import com.mivatec.skin.net.AccountRechargeApplyTask;
import com.mivatec.skin.net.AccountRechargeApplyTask.AccountRechargeApplyRequest;
import com.mivatec.skin.net.AccountRechargeApplyTask.AccountRechargeApplyResponse;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class ChongzhiActivity extends BasicActivity{

	/**
	 * Shared across instances; -100001 is the value onResume treats as nothing to report, and
	 * onDestroy puts it back so a later instance does not show an old result.
	 */
	public static int CODE = -100001;
	
	protected TextView btn_pay_ali,btn_pay_wechat;
	
	private TextView text_tip, edit_money;
	
	/**
	 * Set when the amount came from the intent; setUIEnabled then never re-enables edit_money.
	 */
	protected boolean mCostFixed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chongzhi);
		
		init();

		setNavTitle("账户充值");
		
		Intent intent = getIntent();

		text_tip = (TextView) findViewById(R.id.text_tip);
		edit_money = (TextView) findViewById(R.id.edit_money);
		btn_pay_ali = (TextView) findViewById(R.id.btn_pay_ali);
		btn_pay_wechat = (TextView) findViewById(R.id.btn_pay_wechat);
		CommonUtility.showKeyboard(edit_money);
		
		// A missing extra yields 0; only a cost that CommonUtility.isNull does not flag locks the
		// field and hides the tip.
		double cost = intent.getDoubleExtra("Cost_Recharge", 0); 
		if (!CommonUtility.isNull(cost)) {
			mCostFixed = true;
			text_tip.setVisibility(View.INVISIBLE);
			edit_money.setEnabled(false);
			edit_money.setText(cost + "");
		}
	}
	
	/**
	 * Locks both pay buttons while a request runs and unlocks them when it fails, leaving
	 * edit_money locked whenever mCostFixed is set.
	 */
	protected void setUIEnabled(boolean enabled) {
		btn_pay_ali.setEnabled(enabled);
		btn_pay_wechat.setEnabled(enabled);
		if (!mCostFixed){
			edit_money.setEnabled(enabled);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CODE = -100001;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any CODE other than the sentinel shows an alert: 0 means success and also sends the
		// recharge broadcast, and every other value shows failure. Pressing OK closes the screen.
		if(CODE != -100001){
			String message = "充值失败";
			switch (CODE) {
			case 0:
				message = "充值成功";
				
				//发送广播
				Intent intent = new Intent("com.mivatec.skin.account_chongzhi.receiver");
				sendBroadcast(intent);
				
				break;

			default:
				break;
			}
			OAlert alert = new OAlert(getContext());
			alert.setOK("确认");
			alert.setTitle(message);
			alert.show();
			alert.setListener(new OAlertListener() {

				@Override
				public boolean onOK(OAlert dialog) {
					ChongzhiActivity.this.finish();
					return false;
				}
				
				@Override
				public boolean onCancel(OAlert dialog) {
					return false;
				}
			});
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btn_left){
			finish();
		}else if(id == R.id.btn_pay_wechat){
			String moneyStr = edit_money.getText().toString();
			// Blank input only shows a prompt; non-numeric input is caught by the parse below,
			// which re-enables the UI and prompts again.
			if(CommonUtility.isNull(moneyStr)){
				CommonUtility.tip(this, "请输入充值金额");
			}else{
				setUIEnabled(false);
				btn_pay_wechat.setEnabled(false);
				
				AccountRechargeApplyRequest req = new AccountRechargeApplyRequest();
				req.Pay_Platform = "mf_weixin";
				try {
					req.cost = Double.parseDouble(moneyStr);
				} catch (NumberFormatException e) {
					setUIEnabled(true);
					CommonUtility.tip(this, "请输入充值金额");
					return;
				}
				req.token = GlobalSettings.sToken;
				// spbill_create_ip carries the device's local IP into the order request.
				req.spbill_create_ip = DeviceInfo.getLocalHostIp();
				
				AccountRechargeApplyTask task = new AccountRechargeApplyTask();
				task.setRequest(req);
				
				task.addListener(new NetTaskListener<AccountRechargeApplyRequest, AccountRechargeApplyResponse>() {
					@Override
					public void onException(
							INetTask<AccountRechargeApplyRequest, AccountRechargeApplyResponse> task,
							Exception e) {
						setUIEnabled(true);
						btn_pay_wechat.setEnabled(true);
					}
					
					@Override
					public void onComplete(
							INetTask<AccountRechargeApplyRequest, AccountRechargeApplyResponse> task,
							AccountRechargeApplyResponse response) {
						// The WeChat button is re-enabled on every completion, but on success the
						// other controls stay locked while the payment is handed off.
						btn_pay_wechat.setEnabled(true);
						if(response.ResultCode != 200){
							setUIEnabled(true);
						} else{
							
							
							try {
								String json = JsonUtil.convert(response.Res.WeiXinXMLRes);
								
								JSONObject jsonObject = new JSONObject(json);
								
								// return_code must equal SUCCESS exactly. Otherwise, or when a
								// required key is missing and getString throws, the user sees a
								// failure toast and the UI is unlocked.
								if(!CommonUtility.isNull(jsonObject) && jsonObject.getString("return_code").equals("SUCCESS")){
									IWXAPI api = WXAPIFactory.createWXAPI(getContext(), ShareWXUtils.APP_ID,false);
									
									// Payment is sent only when the installed client's reported
									// API level reaches this threshold; otherwise the user is
									// asked to update.
									boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
									if(isPaySupported){
										PayReq request = new PayReq();
										request.appId = ShareWXUtils.APP_ID;
										request.partnerId = jsonObject.getString("partnerId");//商户id  
										request.prepayId= jsonObject.getString("prepayId");//预支付id  
										request.nonceStr= jsonObject.getString("nonceStr");//随机字符串 
										request.timeStamp= jsonObject.getString("timeStamp");//时间戳    
										request.packageValue = jsonObject.getString("packageValue");
										request.sign= jsonObject.getString("sign");//签名
										
										
										api.sendReq(request);
									}else{
										toast("您当前微信版本不支持支付功能，请下载最新版本进行更新");
										setUIEnabled(true);
									}
								}else{
									toast("支付请求失败");
									setUIEnabled(true);
								}
								
							} catch (Exception e) {
								e.printStackTrace();
								toast("支付请求失败");
								setUIEnabled(true);
							}
						}
					}
				});
				
				add(task);
			}
		}else if(id == R.id.btn_pay_ali){
			String moneyStr = edit_money.getText().toString();
			if(CommonUtility.isNull(moneyStr)){
				CommonUtility.tip(this, "请输入充值金额");
			}else{
				setUIEnabled(false);
				
				AccountRechargeApplyRequest req = new AccountRechargeApplyRequest();
				req.Pay_Platform = "ali";
				try {
					req.cost = Double.parseDouble(moneyStr);
				} catch (NumberFormatException e) {
					setUIEnabled(true);
					CommonUtility.tip(this, "请输入充值金额");
					return;
				}
				req.token = GlobalSettings.sToken;
				req.spbill_create_ip = DeviceInfo.getLocalHostIp();
				
				AccountRechargeApplyTask task = new AccountRechargeApplyTask();
				task.setRequest(req);
				
				task.addListener(new NetTaskListener<AccountRechargeApplyRequest, AccountRechargeApplyResponse>() {
					@Override
					public void onException(
							INetTask<AccountRechargeApplyRequest, AccountRechargeApplyResponse> task,
							Exception e) {
						setUIEnabled(true);
					}
					
					@Override
					public void onComplete(
							INetTask<AccountRechargeApplyRequest, AccountRechargeApplyResponse> task,
							AccountRechargeApplyResponse response) {
						// Only a 200 response with a non-empty Notify_Url goes on to doAliPay.
						if(response.ResultCode != 200){
							setUIEnabled(true);
						} else if (response.Res.Notify_Url != null && !response.Res.Notify_Url.isEmpty()) {
							doAliPay(response.Res.Order.OrderID, response.Res.Notify_Url);
						}
					}
				});
				
				add(task);
			}
		}
	}
	
	/**
	 * Builds and starts the payment using the partner, seller and key from GlobalSettings, with
	 * the server's order id as out_trade_no and the server's notify URL. Success and failure both
	 * show a non-cancelable alert, and dismissing it finishes the activity.
	 */
	protected void doAliPay(String out_trade_no, String notify_url) {
		AlipayTask task = new AlipayTask();
		task.setContext(this);
		task.setPartner(GlobalSettings.ALI_PAY_PARTNER);
		task.setSeller(GlobalSettings.ALI_PAY_SELLER);
		task.setRsaPrivate(GlobalSettings.ALI_PAY_PRIVATE_KEY);
		task.setOutTradeNo(out_trade_no);
		task.setSubject("皮肤科医生");
		task.setBody("皮肤科医生");
		// The fee is read again as raw text from edit_money rather than taken from req.cost; the
		// field was disabled during the request, so it still holds the amount that was submitted.
		task.setTotalFee(edit_money.getText().toString());
		task.setNotifyUrl(notify_url);
		task.addListener(new AlipayListener() {
			@Override
			public void onStop(AlipayTask task) {
			}
			@Override
			public void onStart(AlipayTask task) {
			}
			@Override
			public void onException(AlipayTask task, Exception e) {
				OAlert alert = new OAlert(getContext());
				alert.setCancelable(false);
				alert.setOK("确认");
				alert.setTitle("支付失败");
				alert.setListener(new OAlertListener() {
					@Override
					public boolean onDismiss(OAlert dialog) {
						finish();
						return false;
					}
					@Override
					public boolean onOK(OAlert dialog) {
						return false;
					}
					@Override
					public boolean onCancel(OAlert dialog) {
						return false;
					}
				});
				alert.show();
				setUIEnabled(true);
			}
			@Override
			public void onComplete(AlipayTask task) {
				//发送广播
				Intent intent = new Intent("com.mivatec.skin.account_chongzhi.receiver");
				sendBroadcast(intent);
				
				OAlert alert = new OAlert(getContext());
				alert.setCancelable(false);
				alert.setOK("确认");
				alert.setTitle("支付成功");
				alert.setListener(new OAlertListener() {
					@Override
					public boolean onDismiss(OAlert dialog) {
						finish();
						return false;
					}
					@Override
					public boolean onOK(OAlert dialog) {
						return false;
					}
					@Override
					public boolean onCancel(OAlert dialog) {
						return false;
					}
				});
				alert.show();
				setUIEnabled(true);
			}
		});
		task.start();
	}
}
