/*
 * Runs the order payment screen for the User passed in the intent. The user picks a payment route
 * with three check boxes and presses the submit view, which charges through Alipay, through
 * WeChat, or from the account with a checked pay password, or goes straight on when the amount due
 * is zero. The methods share mYue (amount due), orderid (the pending recharge order), mCostType
 * and static GlobalSettings fields such as the selected coupon and the isYizhenCoast flag.
 * onResume reloads the balance and coupon count, and moves on once the static CODE reads 0.
 * onDestroy drops the coupon and, for an unpaid isYizhenCoast order, asks the server to delete it.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.pay.ali.AlipayListener;
import cn.o.app.pay.ali.AlipayTask;
import cn.o.app.ui.OAlert;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.share.ShareWXUtils;
import com.soltazo.common.utils.CacheCommon;
import com.soltazo.common.utils.DeviceUtility;
import com.soltazo.common.widget.LoadingView;
import com.mivatec.skin.extra.UserExtra;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.AccountCheckPayPwdTask;
import com.mivatec.skin.net.AccountGetTask;
import com.mivatec.skin.net.AccountRechargeApplyTask;
import com.mivatec.skin.net.AccountRechargeCancelTask;
import com.mivatec.skin.net.YizhenYueCostTask;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalFormat;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CacheChatData;
import com.mivatec.skin.utils.CommonUtility;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is inflated with a null parent for the password dialog, which is why the inflate lint
 * warning is suppressed for the whole class.
 */
@SuppressLint("InflateParams")
public class CostOrReward2DoctorActivity extends BasicActivity {

	/**
	 * Supplies Cost, Name and Uid for the order; without it the activity finishes in onCreate.
	 */
	private User mUser;
	private TextView mOrderSerial;
	private TextView mOrderName;
	private TextView mOrderPrice;
	private TextView mYouhuiStyle;
	private TextView mYouhuiCount;
	private TextView mPayYue;
	private CheckBox mCheck1;
	private CheckBox mCheck2;
	private CheckBox mCheck3;
	private TextView mPayZhifubao;
	private TextView mPayWeixin;
	private TextView mWatingForCost;
	private View mYouhuiView;
	private TextView mUserYue;
	/**
	 * Id of the recharge order created by payZhifubao or payWeixin; notifyPayCancel needs it
	 * non-null to send a cancel and clears it when the cancel returns.
	 */
	private String orderid;
	/**
	 * The identity_key extra, forwarded unchanged to CreateQuestionSuccessfullyActivity on every
	 * path that opens it.
	 */
	private String intentData;
	/**
	 * Amount still to pay: starts at mUser.Cost, is reduced by the selected coupon in onResume,
	 * and is sent as the recharge cost and the Alipay total fee; zero or less means nothing is
	 * charged.
	 */
	private double mYue;
	/**
	 * Account balance parsed from the formatted string in onResume; only showbutton reads it.
	 */
	private double mAccountYue;
	/**
	 * Format templates filled with String.format; each takes a single amount or name for %s.
	 */
	private final String txt_yue = "余额支付（余额：%s元）";
	private final String txt_chongzhi = "充值并支付剩余金额（%s元）";
	private final String txt_zhifubao = "使用支付宝支付%s元";
	private final String txt_weixin = "使用微信支付%s元";
	private final String txt_zhifubao_shengyu = "使用支付宝支付剩余%s元";
	private final String txt_weixin_shengyu = "使用微信支付剩余%s元";
	private final String txt_doctor = "%s医生_图文咨询";

	/**
	 * Static so it keeps its value across instances; onCreate resets it to -100001 and onResume
	 * treats 0 as a finished payment.
	 */
	public static int CODE = -100001;
	/**
	 * Selected route: 1 Alipay, 2 WeChat, 3 account balance with pay password. Defaults to 1 and
	 * changes only in onClick.
	 */
	public int mCostType = 1;
	/**
	 * Question id taken from the intent; sent as pay_for_id or qid and used as the chat cache key.
	 */
	String qid;
	/**
	 * Set as soon as notifyDoctorLeft(true) is called, so onDestroy does not send the delete
	 * request for an order already reported as paid.
	 */
	private boolean mPaidNotified;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();

		UserExtra extra = new UserExtra();
		// Fills the extra from the intent; getUser returns null when no user was passed.
		extra.getFrom(i);

		if (intentData == null) {
			intentData = new String();
		}
		// This assignment decides the value, so intentData is null when the extra is absent.
		intentData = i.getStringExtra("identity_key");
		qid = i.getStringExtra("qid");
		mUser = extra.getUser();

		// Returning here matters because every later step reads mUser.Cost or mUser.Name.
		if (mUser == null) {
			this.finish();
			return;
		}
		// Resetting the shared static keeps a 0 left by an earlier payment from making onResume
		// skip this screen at once.
		CODE = -100001;
		// With no coupon applied yet, the full order cost is due.
		mYue = mUser.Cost;

		setContentView(R.layout.activity_cost_reward_2_doctor);
		init();
		setNavTitle("订单支付");

		mCheck1 = (CheckBox) findViewById(R.id.check_1);
		mCheck2 = (CheckBox) findViewById(R.id.check_2);
		mCheck3 = (CheckBox) findViewById(R.id.check_3);
		mUserYue = (TextView) findViewById(R.id.user_yue);
		mOrderName = (TextView) findViewById(R.id.order_type);
		mOrderSerial = (TextView) findViewById(R.id.order_serial_number);
		mOrderPrice = (TextView) findViewById(R.id.order_price);
		mYouhuiStyle = (TextView) findViewById(R.id.chose_youhuiquan_style);
		// Reward orders show a fixed label; otherwise the name is put into txt_doctor, e.g. "Li"
		// becomes "Li医生_图文咨询".
		if (mUser.Name.contains("悬赏")) {
			mOrderName.setText("悬赏");
		} else {
			mOrderName.setText(String.format(txt_doctor, mUser.Name));
		}
		mWatingForCost = (TextView) findViewById(R.id.waiting_for_cost_value);
		mYouhuiCount = (TextView) findViewById(R.id.chose_youhuiquan_value);
		mPayZhifubao = (TextView) findViewById(R.id.pay_zhifubao);
		mPayWeixin = (TextView) findViewById(R.id.pay_weixin);
		mOrderPrice.setText("￥" + mUser.Cost);
		mPayYue = (TextView) findViewById(R.id.pay_yue);
		// Only this view gets mListener, so it acts as the submit button for every route, not just
		// WeChat.
		mPayWeixin.setOnClickListener(mListener);
		mYouhuiView = findViewById(R.id.chose_youhuiquan_view);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// CODE 0 means the payment finished while this screen was in the background. The question
		// flow is then completed: any older success screen is closed, a new one is opened and the
		// chat is cached.
		if (CODE == 0) {
			if (GlobalSettings.isYizhenCoast) {
				notifyDoctorLeft(true);
			}
			if (GlobalSettings.selectedYouhuiquan != null) {
				GlobalSettings.selectedYouhuiquan = null;
			}
			CommonUtility.finishActivityFromName(CreateQuestionSuccessfullyActivity.class.getSimpleName());
			Intent i = new Intent();
			i.setClass(getContext(), CreateQuestionSuccessfullyActivity.class);
			i.putExtra("identity_key", intentData);

			startActivity(i);
			cacahDataToDisk(qid);
			finish();
		}

		// When the WeChat route was chosen and the screen comes back without success, the pending
		// recharge order is cancelled. notifyPayCancel does nothing if no order id exists yet.
		if (mCostType == 2 && CODE != 0) {
			notifyPayCancel();
		}

		// Fetches the account balance each time the screen comes back, so a recharge made
		// elsewhere shows up.
		AccountGetTask.AccountGetRequest req = new AccountGetTask.AccountGetRequest();
		req.token = GlobalSettings.sToken;

		AccountGetTask task = new AccountGetTask();
		task.setRequest(req);
		task.addListener(new NetTaskListener<AccountGetTask.AccountGetRequest, AccountGetTask.AccountGetResponse>() {
			@Override
			public void onException(INetTask<AccountGetTask.AccountGetRequest, AccountGetTask.AccountGetResponse> task, Exception e) {
			}

			@Override
			public void onComplete(INetTask<AccountGetTask.AccountGetRequest, AccountGetTask.AccountGetResponse> task, AccountGetTask.AccountGetResponse response) {
				// Only a 200 result updates the stored balance and both balance labels; other
				// results and exceptions leave the old text.
				if (response.ResultCode == 200) {
					GlobalSettings.sYue = response.Res;
					String totalAccount = GlobalFormat.formatCNY(GlobalSettings.sYue);
					// The formatted string is parsed back to a number, so mAccountYue carries the
					// formatting's precision.
					mAccountYue = Double.parseDouble(totalAccount);
					mPayYue.setText(String.format(txt_yue, totalAccount));
					mUserYue.setText(String.format(txt_yue, totalAccount));
				}
			}
		});
		add(task);

		// Re-enables the submit view that mListener disables on tap, in case a payment attempt
		// never re-enabled it.
		mPayWeixin.setEnabled(true);
		// The coupon count arrives later through mHandler.
		CommonUtility.getMyFavourableCount(mHandler);
		if (GlobalSettings.selectedYouhuiquan != null) {
			mYouhuiStyle.setText("美金券(" + GlobalSettings.selectedYouhuiquan.value + "元)");
			mYouhuiCount.setText("");
			// Example: Cost 30 and a coupon worth 12.5 give 17.5, which is rounded to two decimals
			// by "#.00" ("17.50") and parsed back to 17.5.
			mYue = mUser.Cost - GlobalSettings.selectedYouhuiquan.value;
			DecimalFormat dd = new DecimalFormat("#.00");
			mYue = Double.valueOf(dd.format(mYue));
			// A coupon at least as large as the cost, e.g. 15 against 10, gives -5. The screen
			// shows 0元 and the button says submit, and mListener takes its zero-due branch.
			if (mYue <= 0) {
				mWatingForCost.setText("0元");
				mPayWeixin.setText("立即提交");
			} else {
				mWatingForCost.setText(mYue + "元");
			}
		} else {
			mWatingForCost.setText(mUser.Cost + "元");
			mYouhuiStyle.setText("选择优惠券");
		}
	}

	/**
	 * Cancels the pending recharge order on the server. It needs orderid, so it is a no-op before
	 * payZhifubao or payWeixin has stored one.
	 */
	private void notifyPayCancel() {
		if (orderid != null) {
			AccountRechargeCancelTask.AccountRechargeCancelRequest req = new AccountRechargeCancelTask.AccountRechargeCancelRequest();
			req.token = GlobalSettings.sToken;
			req.orderid = orderid;
	
			AccountRechargeCancelTask task = new AccountRechargeCancelTask();
			task.setRequest(req);
			task.addListener(new NetTaskListener<AccountRechargeCancelTask.AccountRechargeCancelRequest, AccountRechargeCancelTask.AccountRechargeCancelResponse>() {
	
				@Override
				public void onComplete(INetTask<AccountRechargeCancelTask.AccountRechargeCancelRequest, AccountRechargeCancelTask.AccountRechargeCancelResponse> task, AccountRechargeCancelTask.AccountRechargeCancelResponse response) {
					// Whatever the result code, the screen goes back to the full price with no
					// coupon and no pending order. Only the listed codes produce a message.
					mYouhuiStyle.setText("选择优惠券");
					CommonUtility.getMyFavourableCount(mHandler);
					mYue = mUser.Cost;
					if (mWatingForCost != null) {
						mWatingForCost.setText(mYue + "元");
					}
					if (orderid != null) {
						orderid = null;
					}
					if (GlobalSettings.selectedYouhuiquan != null) {
						GlobalSettings.selectedYouhuiquan = null;
					}
	
					// Exceptions fall into onException, which does nothing, so in that case
					// orderid and the coupon stay as they were.
					if (response.ResultCode == 1001) {
						toast("缺少orderid");
					} else if (response.ResultCode == 8000) {
						toast("token异常");
					} else if (response.ResultCode == 2001) {
						toast("订单状态不允许取消");
					} else if (response.ResultCode == 2002) {
						toast("订单与当前用户不符");
					}
				}
	
				@Override
				public void onException(INetTask<AccountRechargeCancelTask.AccountRechargeCancelRequest, AccountRechargeCancelTask.AccountRechargeCancelResponse> task, Exception e) {
	
				}
	
			});
			add(task);
		}
		
	}

	/**
	 * The parameter shadows the mCostType field and decides which payment runs after the password
	 * is accepted.
	 */
	public void getPwd(final int mCostType) {
		// Asks the server (Account.CheckInitPayPwd) whether a pay password has been set up. The
		// callback always re-enables the submit view first, then either shows the password dialog
		// or prompts the user to set a password up.
		RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
			@Override
			public void callback(Object result) {
				mPayWeixin.setEnabled(true);
				if (!CommonUtility.isNull(result)) {
					try {
						JSONObject object = (JSONObject) result;
						// Missing Res or a non-JSONObject result throws and is only printed,
						// leaving no dialog shown.
						boolean isInit = object.getBoolean("Res");
						if (isInit) {

							View v = LayoutInflater.from(activity).inflate(R.layout.view_pay_page, null);
							final TextView code = (TextView) v.findViewById(R.id.code_error);
							TextView ok = (TextView) v.findViewById(R.id.button_ok);
							TextView cancel = (TextView) v.findViewById(R.id.button_cancel);
							TextView view = (TextView) v.findViewById(R.id.text_after_pay);
							final EditText edit_pay_password = (EditText) v.findViewById(R.id.edit_pay_password);

							final OAlert alert = new OAlert(getContext());
							alert.setTitle("请输入蜜肤支付密码");
							alert.setContentView(v);
							alert.show();
							alert.setDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									mPayWeixin.setEnabled(true);
									alert.dismiss();
								}
							});
							cancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alert.dismiss();
									LoadingView.hide(getContext());
								}
							});
							ok.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(final View v) {
									code.setText("");
									// An empty password is rejected locally. Otherwise the MD5
									// hash, not the plain text, is sent for checking.
									final String password = edit_pay_password.getText().toString();
									LoadingView.show(getContext());
									if (!CommonUtility.isNull(password)) {
										HashMap<String, Object> params = new HashMap<String, Object>();
										params.put("token", GlobalSettings.sToken);
										params.put("api", "Question.Set");
										params.put("PayPwd", OUtil.md5(password));
										AccountCheckPayPwdTask task = new AccountCheckPayPwdTask();
										AccountCheckPayPwdTask.AccountCheckPayPwdRequest req = new AccountCheckPayPwdTask.AccountCheckPayPwdRequest();
										req.token = GlobalSettings.sToken;
										req.paypwd = OUtil.md5(password);
										task.setRequest(req);
										task.addListener(new NetTaskListener<AccountCheckPayPwdTask.AccountCheckPayPwdRequest, AccountCheckPayPwdTask.AccountCheckPayPwdResponse>() {
											@Override
											public void onComplete(INetTask<AccountCheckPayPwdTask.AccountCheckPayPwdRequest, AccountCheckPayPwdTask.AccountCheckPayPwdResponse> task, AccountCheckPayPwdTask.AccountCheckPayPwdResponse response) {
												// After a 200 the dialog closes and the chosen route
												// runs. For the balance route the hash is also kept
												// in GlobalSettings.mPwd, so later taps of mListener
												// skip the dialog.
												if (response != null && response.ResultCode == 200) {
													alert.dismiss();

													if (mCostType == 1) {
														payZhifubao();
													} else if (mCostType == 2) {
														payWeixin();
													} else {
														// Broadcasts the balance-payment flag on the
														// question receiver action alongside the balance
														// charge.
														Intent intent = new Intent("com.mivatec.skin.question.receiver");
														intent.putExtra("identity_key_1", true);

														notifyYueCost(OUtil.md5(password));
														sendBroadcast(intent);
														GlobalSettings.mPwd = OUtil.md5(password);
													}
												} else {
													LoadingView.hide(getContext());
													if (response != null) {
														toast(response.ResultMessage);
														code.setText(response.ResultMessage);
													}
												}
											}

											@Override
											public void onException(INetTask<AccountCheckPayPwdTask.AccountCheckPayPwdRequest, AccountCheckPayPwdTask.AccountCheckPayPwdResponse> task, Exception e) {
												LoadingView.hide(getContext());
											}

										});
										add(task);
									} else {
										LoadingView.hide(getContext());
										Toast.makeText(CostOrReward2DoctorActivity.this, "请输入蜜肤支付密码", Toast.LENGTH_SHORT).show();
									}
								}
							});
						} else {
							// Without a mobile number the user is sent to registration step one
							// with mode 4. With one, a verification code is sent (mode 3) so a pay
							// password can be set.
							if (CommonUtility.isNull(GlobalSettings.sUser.Mobile)) {
								final OAlert alert = new OAlert(getContext());
								alert.setOK("确认");
								alert.setCancel("取消");
								alert.setTitle(R.string.s_init_mobile);
								alert.show();
								alert.setListener(new OAlert.OAlertListener() {

									@Override
									public boolean onOK(OAlert alert) {

										Intent intent = new Intent(activity, RegisterFirstStepActivity.class);
										intent.putExtra("identity_key_1", 4);
										startActivity(intent);
										return false;
									}

									@Override
									public boolean onCancel(OAlert alert) {
										return false;
									}
								});
							} else {
								final OAlert alert = new OAlert(getContext());
								alert.setOK("确认");
								alert.setCancel("取消");
								alert.setTitle(R.string.s_init_paypassword);
								alert.show();
								alert.setListener(new OAlert.OAlertListener() {

									@Override
									public boolean onOK(OAlert alert) {
										try {
											CommonUtility.confirmSendCode(activity, GlobalSettings.sUser.Mobile, 3);
										} catch (Exception e) {
											e.printStackTrace();
										}

										return false;
									}

									@Override
									public boolean onCancel(OAlert alert) {
										return false;
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}), CommonUtility.params(new String[] { "api", "token" }, new String[] { "Account.CheckInitPayPwd", GlobalSettings.sToken }));
	}

	/**
	 * Charges the order from the account balance, with the coupon if one is selected. md5 is the
	 * hashed pay password, or an empty string when mListener calls this for an order fully covered
	 * by a coupon.
	 */
	private void notifyYueCost(String md5) {
		
		YizhenYueCostTask.YizhenYueCostRequest req = new YizhenYueCostTask.YizhenYueCostRequest();
		req.PayPwd = md5;
		req.qid = qid;
		req.token = GlobalSettings.sToken;
		req.spbill_create_ip = DeviceUtility.DeviceInfo.getLocalHostIp();
		if (GlobalSettings.selectedYouhuiquan != null && GlobalSettings.selectedYouhuiquan.id != null) {
			// The coupon id is parsed as a double and printed without trailing zeros: "12" becomes
			// 12.0 and then "12", and "12.50" becomes "12.5". A non-numeric id throws
			// NumberFormatException.
			req.Conpon_ID = BigDecimal.valueOf(Double.parseDouble(GlobalSettings.selectedYouhuiquan.id)).stripTrailingZeros().toPlainString();
		}
		YizhenYueCostTask task = new YizhenYueCostTask();
		task.setRequest(req);
		task.addListener(new NetTaskListener<YizhenYueCostTask.YizhenYueCostRequest, YizhenYueCostTask.YizhenYueCostResponse>() {
			
			@Override
			public void onComplete(INetTask<YizhenYueCostTask.YizhenYueCostRequest, YizhenYueCostTask.YizhenYueCostResponse> task, YizhenYueCostTask.YizhenYueCostResponse response) {
				// A null or non-200 response ends the attempt: loading hides, the submit view is
				// re-enabled and a failure toast is shown.
				if (response == null || response.ResultCode != 200) {
					LoadingView.hide(getContext());
					mPayWeixin.setEnabled(true);
					toast("支付失败");
					return;
				}
				if (GlobalSettings.isYizhenCoast) {
					notifyDoctorLeft(true);
				}
				LoadingView.hide(getContext());
				// With a coupon the screen moves on at once without a success dialog or chat
				// caching. Without one the user confirms a success dialog first.
				if (GlobalSettings.selectedYouhuiquan != null) {
					GlobalSettings.selectedYouhuiquan = null;
					CommonUtility.finishActivityFromName(CreateQuestionSuccessfullyActivity.class.getSimpleName());
					Intent i = new Intent();
					i.setClass(getContext(), CreateQuestionSuccessfullyActivity.class);
					i.putExtra("identity_key", intentData);
					startActivity(i);
					finish();
				} else {
					final OAlert alert = new OAlert(getContext());
					alert.setOK("确认");
					alert.setTitle("支付成功");
					alert.show();
					alert.setListener(new OAlert.OAlertListener() {
						
						@Override
						public boolean onOK(OAlert alert) {
							CommonUtility.finishActivityFromName(CreateQuestionSuccessfullyActivity.class.getSimpleName());
							Intent i = new Intent();
							i.setClass(getContext(), CreateQuestionSuccessfullyActivity.class);
							i.putExtra("identity_key", intentData);
							startActivity(i);
							cacahDataToDisk(qid);
							finish();
							return false;
						}
						
						@Override
						public boolean onCancel(OAlert alert) {
							return false;
						}
					});
				}
			}

			@Override
			public void onException(INetTask<YizhenYueCostTask.YizhenYueCostRequest, YizhenYueCostTask.YizhenYueCostResponse> task, Exception e) {
				LoadingView.hide(getContext());
				// Passing false neither marks the order as notified nor sends any request.
				if (GlobalSettings.isYizhenCoast) {
					notifyDoctorLeft(false);
				}
			}
		});
		add(task);
	}

	/**
	 * Receives the coupon count from CommonUtility.getMyFavourableCount as a String in msg.obj. An
	 * empty string or "0" clears the coupon selection.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj.toString().isEmpty() || msg.obj.toString().equals("0")) {
				mYouhuiStyle.setText("选择优惠券");
				mYouhuiCount.setText("0 张");
				GlobalSettings.selectedYouhuiquan = null;

				return;
			} else {
				// The cast and parse assume a decimal integer string; anything else throws inside
				// the handler.
				int value = Integer.valueOf((String) msg.obj);
				if (value > 0) {
					// 点击使用优惠券
					if (mYouhuiStyle.getText().toString().contains("美金券")) {
						mYouhuiCount.setText("");
					} else {
						mYouhuiCount.setText(value + "张");
					}
					// The coupon row becomes clickable only when coupons exist.
					// DollarDetailActivity is opened with box=true, and onResume reads the pick
					// back from GlobalSettings.selectedYouhuiquan.
					mYouhuiView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent i = new Intent(getContext(), DollarDetailActivity.class);
							i.putExtra("box", true);
							startActivity(i);
						}
					});
				} else {
					mYouhuiCount.setText("0 张");
				}
			}
		}
	};
	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Disabled at once so repeated taps cannot start a second payment; the callbacks of
			// each route turn it back on.
			mPayWeixin.setEnabled(false);
			if (mYue > 0) {
				if (mCostType == 3) {
					// The balance route asks for the password only when no hash has been kept from
					// an earlier successful check.
					if (GlobalSettings.mPwd == null || GlobalSettings.mPwd.trim().equals("")) {
						getPwd(mCostType);
					} else {
						notifyYueCost(GlobalSettings.mPwd);
					}
				} else if (mCostType == 1) {
					payZhifubao();
				} else if (mCostType == 2) {
					payWeixin();
				}
			} else {
				// Nothing is left to pay. With a coupon the order still goes through notifyYueCost
				// so the server records it; without one the screen moves on directly.
				if (GlobalSettings.isYizhenCoast) {
					notifyDoctorLeft(true);
				}
				if (GlobalSettings.selectedYouhuiquan != null) {
					notifyYueCost("");
				} else {
					CommonUtility.finishActivityFromName(CreateQuestionSuccessfullyActivity.class.getSimpleName());
					Intent i = new Intent();
					i.setClass(getContext(), CreateQuestionSuccessfullyActivity.class);
					i.putExtra("identity_key", intentData);

					startActivity(i);
					cacahDataToDisk(qid);
					finish();
				}
			}
		}
	};

	/**
	 * Marks the selected coupon as used with a blocking HTTP GET off the UI thread, and clears the
	 * selection when the JSON ResultCode is "200". A Thread object can be started only once, so
	 * notifyUsedYouhuiquan can start it at most once per activity instance.
	 */
	private Thread notifyYouhuiquan = new Thread(new Runnable() {

		@Override
		public void run() {
			String serverURL = "http://www.skin-service.example/Conpon/Conpon/useConpon/id/" + GlobalSettings.selectedYouhuiquan.id;
			HttpGet httpRequest = new HttpGet(serverURL);
			try {
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				String result = EntityUtils.toString(httpResponse.getEntity());
				int code = httpResponse.getStatusLine().getStatusCode();
				if (code == 200) {
					JSONObject obj = new JSONObject(result);
					String resultCode = obj.getString("ResultCode");
					if (resultCode.equals("200")) {
						GlobalSettings.selectedYouhuiquan = null;
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	});

	/**
	 * 支付宝支付
	 */
	private void payZhifubao() {
		// Creates an "ali" recharge order for mYue, linked to qid and the coupon when present.
		// Alipay itself starts in doAliPay.
		AccountRechargeApplyTask.AccountRechargeApplyRequest req = new AccountRechargeApplyTask.AccountRechargeApplyRequest();
		req.Pay_Platform = "ali";
		req.cost = mYue;
		req.token = GlobalSettings.sToken;
		req.spbill_create_ip = DeviceUtility.DeviceInfo.getLocalHostIp();
		if (qid != null) {
			req.pay_for_id = qid;
		}
		if (GlobalSettings.selectedYouhuiquan != null && GlobalSettings.selectedYouhuiquan.id != null) {
			req.Conpon_ID = BigDecimal.valueOf(Double.parseDouble(GlobalSettings.selectedYouhuiquan.id)).stripTrailingZeros().toPlainString();
		}
		AccountRechargeApplyTask task;
		task = new AccountRechargeApplyTask();
		task.setRequest(req);
		task.addListener(new NetTaskListener<AccountRechargeApplyTask.AccountRechargeApplyRequest, AccountRechargeApplyTask.AccountRechargeApplyResponse>() {

			@Override
			public void onException(INetTask<AccountRechargeApplyTask.AccountRechargeApplyRequest, AccountRechargeApplyTask.AccountRechargeApplyResponse> task, Exception e) {
				e.printStackTrace();
				if (GlobalSettings.isYizhenCoast) {
					notifyDoctorLeft(false);
				}
			}

			@Override
			public void onComplete(INetTask<AccountRechargeApplyTask.AccountRechargeApplyRequest, AccountRechargeApplyTask.AccountRechargeApplyResponse> task, AccountRechargeApplyTask.AccountRechargeApplyResponse response) {
				if (response.ResultCode != 200) {
					mPayWeixin.setEnabled(true);
				} else {
					// doAliPay runs only when the server returned a notify URL; otherwise only the
					// order id is stored.
					if (response.Res.Notify_Url != null && !response.Res.Notify_Url.isEmpty()) {
						doAliPay(response.Res.Order.OrderID, response.Res.Notify_Url);
					}

					// The newest order id replaces any earlier one, so a later cancel targets the
					// latest order.
					if (orderid != null) {
						orderid = null;
					}

					if ((response.Res.Order.OrderID != null) && !response.Res.Order.OrderID.isEmpty()) {
						orderid = response.Res.Order.OrderID;
					}
					mPayWeixin.setEnabled(true);
				}
			}
		});
		if (task != null) {
			add(task);
		}
	}

	/**
	 * 微信支付接口
	 */
	private void payWeixin() {
		// Creates an "mf_weixin" recharge order. The WeChat prepay data comes back as XML in
		// WeiXinXMLRes and is converted to JSON before use.
		AccountRechargeApplyTask.AccountRechargeApplyRequest req = new AccountRechargeApplyTask.AccountRechargeApplyRequest();
		req.Pay_Platform = "mf_weixin";
		req.cost = mYue;
		req.token = GlobalSettings.sToken;
		req.spbill_create_ip = DeviceUtility.DeviceInfo.getLocalHostIp();
		if (qid != null) {
			req.pay_for_id = qid;
		}
		if (GlobalSettings.selectedYouhuiquan != null && GlobalSettings.selectedYouhuiquan.id != null) {
			req.Conpon_ID = BigDecimal.valueOf(Double.parseDouble(GlobalSettings.selectedYouhuiquan.id)).stripTrailingZeros().toPlainString();
		}
		AccountRechargeApplyTask task = new AccountRechargeApplyTask();
		task.setRequest(req);
		task.addListener(new NetTaskListener<AccountRechargeApplyTask.AccountRechargeApplyRequest, AccountRechargeApplyTask.AccountRechargeApplyResponse>() {

			@Override
			public void onException(INetTask<AccountRechargeApplyTask.AccountRechargeApplyRequest, AccountRechargeApplyTask.AccountRechargeApplyResponse> task, Exception e) {
				e.printStackTrace();
				// On a network failure with a coupon selected, the pending order is cancelled and
				// the coupon dropped, so the next attempt starts at full price.
				if (GlobalSettings.selectedYouhuiquan != null) {
					notifyPayCancel();
					GlobalSettings.selectedYouhuiquan = null;
				}
				if (!mPayWeixin.isEnabled()) {
					mPayWeixin.setEnabled(true);
				}
				if (GlobalSettings.isYizhenCoast) {
					notifyDoctorLeft(false);
				}
			}

			@Override
			public void onComplete(INetTask<AccountRechargeApplyTask.AccountRechargeApplyRequest, AccountRechargeApplyTask.AccountRechargeApplyResponse> task, AccountRechargeApplyTask.AccountRechargeApplyResponse response) {
				if (response.ResultCode == 200) {
					try {
						String xmlStr = JsonUtil.convert(response.Res.WeiXinXMLRes);
						JSONObject object = new JSONObject(xmlStr);
						if (orderid != null) {
							orderid = null;
						}
						if ((response.Res.Order.OrderID != null) && !response.Res.Order.OrderID.isEmpty()) {
							orderid = response.Res.Order.OrderID;
						}
						// Only a "SUCCESS" return_code leads to a payment request; any other value
						// or a parse error re-enables the button with a failure toast.
						if (!CommonUtility.isNull(object) && object.getString("return_code").equals("SUCCESS")) {
							IWXAPI api = WXAPIFactory.createWXAPI(getContext(), ShareWXUtils.APP_ID, false);
							boolean isPaySupported = false;
							// 判断当前微信版本是否支持支付
							isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
							if (isPaySupported) {
								// Every PayReq field is copied from the server's JSON. sendReq
								// only hands the request to WeChat; the outcome is handled when
								// this screen resumes.
								PayReq req = new PayReq();
								req.appId = ShareWXUtils.APP_ID;
								req.partnerId = object.getString("partnerId");
								req.prepayId = object.getString("prepayId");
								req.nonceStr = object.getString("nonceStr");
								req.timeStamp = object.getString("timeStamp");
								req.packageValue = object.getString("packageValue");
								req.sign = object.getString("sign");
								api.sendReq(req);
							} else {
								if (GlobalSettings.selectedYouhuiquan != null) {
									notifyPayCancel();
									GlobalSettings.selectedYouhuiquan = null;
								}
								if (!mPayWeixin.isEnabled()) {
									mPayWeixin.setEnabled(true);
								}
								toast("您当前微信版本不支持支付功能，请下载最新版本进行更新");
							}
						} else {
							mPayWeixin.setEnabled(true);
							toast("支付请求失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
						mPayWeixin.setEnabled(true);
						toast("支付请求失败");
					}
				}
			}
		});
		add(task);
	}

	/**
	 * Starts an Alipay payment for the given order. The credentials come from GlobalSettings and
	 * the total fee is mYue as text, e.g. 17.5 becomes "17.5" and 20.0 becomes "20.0".
	 */
	protected void doAliPay(String outTradeNo, String notify_Url) {
		AlipayTask task = new AlipayTask();
		task.setContext(this);
		task.setPartner(GlobalSettings.ALI_PAY_PARTNER);
		task.setSeller(GlobalSettings.ALI_PAY_SELLER);
		task.setRsaPrivate(GlobalSettings.ALI_PAY_PRIVATE_KEY);
		task.setOutTradeNo(outTradeNo);
		task.setSubject("皮肤科医生");
		task.setBody("皮肤科医生");
		task.setTotalFee("" + mYue);
		task.setNotifyUrl(notify_Url);
		task.addListener(new AlipayListener() {
			@Override
			public void onStop(AlipayTask task) {

			}

			@Override
			public void onStart(AlipayTask task) {

			}

			// On failure the pending order is cancelled and a non-cancelable failure alert is
			// shown; the user stays on this screen.
			@Override
			public void onException(AlipayTask task, Exception e) {
				e.printStackTrace();
				notifyPayCancel();
				final OAlert alert = new OAlert(getContext());
				alert.setCancelable(false);
				alert.setOK("确认");

				alert.setTitle("支付失败");
				if (GlobalSettings.isYizhenCoast) {
					notifyDoctorLeft(false);
				}
				alert.setListener(new OAlert.OAlertListener() {

					@Override
					public boolean onOK(OAlert alert) {
						return false;
					}

					@Override
					public boolean onCancel(OAlert alert) {
						return false;
					}

					@Override
					public boolean onDismiss(OAlert alert) {
						return false;
					}
				});
				alert.show();
			}

			@Override
			public void onComplete(AlipayTask task) {
				// On success the order is marked paid first, so onDestroy after finish does not
				// delete it. The coupon is then dropped and a recharge broadcast is sent.
				if (GlobalSettings.isYizhenCoast) {
					notifyDoctorLeft(true);
				}
				if (GlobalSettings.selectedYouhuiquan != null) {
					GlobalSettings.selectedYouhuiquan = null;
				}
				Intent data = new Intent("com.mivatec.skin.account_chongzhi.receiver");
				sendBroadcast(data);

				final OAlert alert = new OAlert(getContext());
				alert.setCancelable(false);
				alert.setOK("确认");

				alert.setTitle("支付成功");
				alert.setListener(new OAlert.OAlertListener() {

					@Override
					public boolean onOK(OAlert alert) {
						return false;
					}

					@Override
					public boolean onCancel(OAlert alert) {
						return false;
					}

					// The move to the success screen happens when the alert is dismissed, so it
					// runs however the alert is closed.
					@Override
					public boolean onDismiss(OAlert alert) {
						CommonUtility.finishActivityFromName(CreateQuestionSuccessfullyActivity.class.getSimpleName());
						Intent i = new Intent();
						i.setClass(getContext(), CreateQuestionSuccessfullyActivity.class);
						i.putExtra("identity_key", intentData);
						startActivity(i);
						cacahDataToDisk(qid);
						finish();
						return false;
					}
				});
				alert.show();
			}
		});
		task.start();
	}

	private void notifyUsedYouhuiquan() {
		if (GlobalSettings.selectedYouhuiquan != null) {
			notifyYouhuiquan.start();
		}
	}

	/**
	 * 支付成功后更新义诊订单状态
	 */
	private void notifyDoctorLeft(final boolean paid) {
		// The flag is set before the thread starts, so an onDestroy that runs straight after
		// finish already sees it.
		if (paid) {
			mPaidNotified = true;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// With paid false the thread does nothing. With true it reports the paid status
				// for yizhenCostId with a blocking GET.
				if (paid) {
					String status = "已支付";
					String serverURL = "http://www.skin-service.example/Admin/Activity/updateStatus/id/" + GlobalSettings.yizhenCostId + "/status/" + status;
					HttpGet httpRequest = new HttpGet(serverURL);
					try {
						HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
						String result = EntityUtils.toString(httpResponse.getEntity());
						int code = httpResponse.getStatusLine().getStatusCode();
						if (code == 200) {
							JSONObject obj = new JSONObject(result);
							String resultCode = obj.getString("ResultCode");
							// "200" clears the three shared GlobalSettings fields so the next
							// order starts fresh. "1008" only shows a sold-out toast and leaves
							// them set. Toasts are posted to the UI thread because this runs on a
							// background thread.
							if (resultCode.equals("200")) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										toast("您已成功下单");
									}
								});
								GlobalSettings.isYizhen = false;
								GlobalSettings.isYizhenCoast = false;
								GlobalSettings.yizhenCostId = new String();
							} else if (resultCode.equals("1008")) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										toast("太受欢迎，这位医生的义诊已经售罄");
									}
								});
							}
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Makes the three check boxes behave like one radio group. A click has already toggled the
	 * box, so an unchecked box here means the selected one was tapped again, and it is checked
	 * back.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view instanceof CheckBox) {
			CheckBox check = (CheckBox) view;
			if (!check.isChecked()) {
				check.setChecked(true);
			} else {
				switch (view.getId()) {
				case R.id.check_1:
					mCostType = 1;
					mCheck2.setChecked(false);
					mCheck3.setChecked(false);
					mPayYue.setVisibility(View.GONE);
					break;
				case R.id.check_2:
					mCostType = 2;
					mCheck1.setChecked(false);
					mCheck3.setChecked(false);
					mPayYue.setVisibility(View.GONE);
					break;
				case R.id.check_3:
					// The balance route is refused only when the balance is known and below mYue.
					// Example: balance 15 and mYue 20 unchecks box 3 and keeps the previous route
					// and its box.
					if (GlobalSettings.sYue != null && GlobalSettings.sYue < mYue) {
						toast("余额不足");
						mCheck3.setChecked(false);
					} else {
						mCostType = 3;
						mCheck2.setChecked(false);
						mCheck1.setChecked(false);
					}
					break;
				}
			}
		}
	}

	/**
	 * Shows only the balance button when the balance covers the cost. Otherwise it sets mYue to
	 * the shortfall, e.g. cost 50 and balance 30 give 20.0, shown on both external buttons.
	 */
	private void showbutton() {
		if (mUser.Cost <= mAccountYue) {
			mPayWeixin.setVisibility(View.GONE);
			mPayZhifubao.setVisibility(View.GONE);
			mPayYue.setVisibility(View.VISIBLE);
		} else {
			mYue = mUser.Cost - mAccountYue;
			mPayWeixin.setVisibility(View.VISIBLE);
			mPayZhifubao.setVisibility(View.VISIBLE);
			mPayYue.setVisibility(View.GONE);
			mPayWeixin.setText(String.format(txt_weixin, mYue));
			mPayZhifubao.setText(String.format(txt_zhifubao_shengyu, mYue));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (orderid != null) {
			orderid = null;
		}

		// Clears the coupon selection so it does not carry over to the next payment screen.
		if (GlobalSettings.selectedYouhuiquan != null) {
			notifyPayCancel();
			GlobalSettings.selectedYouhuiquan = null;
		}

		// An isYizhenCoast order that was never reported as paid is deleted on the server from a
		// background thread. On "200" the three shared fields are cleared.
		if (GlobalSettings.isYizhenCoast && !mPaidNotified) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					String serverURL = "http://www.skin-service.example/Admin/Activity/deleteOrder/id/" + GlobalSettings.yizhenCostId;
					HttpGet httpRequest = new HttpGet(serverURL);
					try {
						HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
						int code = httpResponse.getStatusLine().getStatusCode();
						if (code == 200) {
							String result = EntityUtils.toString(httpResponse.getEntity());
							JSONObject obj = new JSONObject(result);
							String resultCode = obj.getString("ResultCode");
							if (resultCode.equals("200")) {
								GlobalSettings.isYizhen = false;
								GlobalSettings.isYizhenCoast = false;
								GlobalSettings.yizhenCostId = new String();
							} else if (resultCode.equals("1008")) {
								toast("太受欢迎，这位医生的义诊已经售罄");
							}
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * 持久化保存聊天内容
	 * 
	 * @param qid
	 */
	protected void cacahDataToDisk(String qid) {

		// The cache key joins the doctor's Uid and the user's own uid as text, e.g. 12 and "34"
		// give "1234"; only the first cached row is read.
		ArrayList<CacheCommon> caches = dbUtil.queryCache("ChatActivity", "" + mUser.Uid + GlobalSettings.sUid);
		ArrayList<Object> recordArray = new ArrayList<Object>();
		if (caches.size() > 0) {
			String datas = caches.get(0).data;
			try {
				JSONArray arrays = new JSONArray(datas);
				// A malformed cached JSON array is only printed, leaving recordArray empty.
				CommonUtility.putAll(recordArray, arrays, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			CacheChatData cacheData = new CacheChatData();
			// Uid is converted to int through its text; a value that is not a plain int throws
			// NumberFormatException, which is caught, and nothing is cached.
			cacheData.getDataByQid(CostOrReward2DoctorActivity.this, recordArray, Integer.valueOf("" + mUser.Uid), qid, "2001");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
}
