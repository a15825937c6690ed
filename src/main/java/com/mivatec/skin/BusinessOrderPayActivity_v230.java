/*
 * Shows a checkout screen for a shop order and sends it for payment through Alipay or WeChat Pay.
 * onCreate binds the views and picks the default delivery address from
 * GlobalSettings.userAddressData. It then parses the order JSON in the "malldata" extra into
 * mallOrderData and fills in the prices and goods list. Pressing the commit view either places the
 * order first (gotoXiadingdan) or goes straight to goto_pay, which picks the payment path from
 * pay_style. GlobalSettings.currentAddress is shared with the address screen, and onResume and
 * onActivityResult re-check it to disable or re-enable the commit view.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.pay.ali.AlipayListener;
import cn.o.app.pay.ali.AlipayTask;
import cn.o.app.ui.OAlert;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.share.ShareWXUtils;
import com.soltazo.common.utils.DeviceUtility;
import com.soltazo.common.widget.LoadingView;
import com.mivatec.skin.adapter.BusinessOrderInfoAdapter;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.AccountRechargeApplyTask;
import com.mivatec.skin.net.BusinessUserGetOrderTask;
import com.mivatec.skin.net.entity.GoodItem;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.vo.Goods;
import com.mivatec.skin.vo.UserAddress;
import com.mivatec.skin.widget.ScrollViewListStatic;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessOrderPayActivity_v230 extends BasicActivity implements
		View.OnClickListener {
	// 选中的支付方式是
	private int pay_style = 0;
	TextView pay_user_info_name, pay_user_info_address, goto_add_address_txt,
			business_pay_goods_cost, business_pay_goods_express_way,
			business_pay_cost, business_pay_commit;

	ImageView business_pay_by_zhifubao, business_pay_by_weixin;
	private String user_address;
	private String user_name_tel;
	/**
	 * Shipping label built in initViewByData: a fixed free-shipping text when DC_Price is 0,
	 * otherwise the fee after the yuan sign, e.g. DC_Price 8.0 gives "运费 ￥8.0".
	 */
	private String kuaidi_cost_value;
	RelativeLayout pay_by_weixin_view, pay_by_zhifubao_view,
			business_pay_top_info;
	ScrollViewListStatic business_pay_goods_lst;
	/**
	 * Built once, from the Goods list of the first order data shown, and then reused.
	 */
	private BusinessOrderInfoAdapter adapter;
	/**
	 * Order being paid: parsed from the "malldata" extra, then replaced by the server reply once
	 * gotoXiadingdan places the order.
	 */
	private BusinessUserGetOrderTask.MallOrderData mallOrderData;
	/**
	 * The initial true is always overwritten in getIntentData, where a missing "xiadan" extra
	 * gives false.
	 */
	private boolean isXiadingdan = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_order_pay);
		init();
		// onResume treats CODE == 0 as a finished payment: it opens the order list and trims the
		// cart. Setting CODE away from 0 keeps a 0 already held in this static field from closing
		// the screen on its first resume.
		CostOrReward2DoctorActivity.CODE = -100001;
		initView();
		// Must run after initView, because showAddressViewByData and initViewByData write into the
		// views found there.
		getIntentData();
	}

	private void getIntentData() {
		isXiadingdan = getIntent().getBooleanExtra("xiadan", false);
		try {
			String data = getIntent().getStringExtra("malldata");
			// With no order JSON nothing is filled in and mallOrderData stays null.
			if (data != null && !data.isEmpty()) {
				mallOrderData = JsonUtil.convert(getIntent()
						.getStringExtra("malldata").toString(),
						BusinessUserGetOrderTask.MallOrderData.class);

				// An order that carries a phone number brings its own delivery address. It
				// replaces the default address chosen in initView and also becomes
				// GlobalSettings.currentAddress.
				if (mallOrderData.Tel != null && !mallOrderData.Tel.isEmpty()) {
					UserAddress item = new UserAddress();
					item.Tel = mallOrderData.Tel;
					item.Name = mallOrderData.Name;
					item.Address = mallOrderData.Address;
					item.City = mallOrderData.City;
					item.County = mallOrderData.County;
					item.Province = mallOrderData.Province;
					showAddressViewByData(item);
				}

				initViewByData();
			}

		} catch (Exception e) {
			// Any parse or view failure is only printed, so the screen keeps whatever was filled
			// in before the failure.
			e.printStackTrace();
		}
	}

	/**
	 * Swaps the add-address prompt for the name and address rows, then fills them through
	 * showUserAddressByData.
	 */
	private void showAddressViewByData(UserAddress address) {
		if (!pay_user_info_address.isShown())
			pay_user_info_address.setVisibility(View.VISIBLE);
		if (!pay_user_info_name.isShown())
			pay_user_info_name.setVisibility(View.VISIBLE);
		if (goto_add_address_txt.isShown())
			goto_add_address_txt.setVisibility(View.GONE);
		showUserAddressByData(address);
	}

	/**
	 * Turns the commit view into a disabled, cancel-style button. The padding is set again because
	 * setting a background drawable replaces the view's padding with the drawable's own.
	 */
	private void notPayView() {
		business_pay_commit.setClickable(false);
		business_pay_commit.setBackgroundResource(0);
		business_pay_commit.setTextColor(getResources().getColor(R.color.black));
		business_pay_commit.setBackgroundResource(R.drawable.business_order_cancle_button);
		business_pay_commit.setPadding(20, 6, 20, 6);
	}

	/**
	 * Also stores item as GlobalSettings.currentAddress, which onClick, gotoXiadingdan and
	 * onResume all read.
	 */
	private void showUserAddressByData(UserAddress item) {
		GlobalSettings.currentAddress = item;
		pay_user_info_name.setText(item.Name + "," + item.Tel);
		// Joins the non-empty parts in the order province, city, county, street with commas. For
		// example, Province "P", an empty City and County "C" give "P,C". The separator is written
		// before every part except the province, so an empty province leaves a leading comma.
		StringBuffer address = new StringBuffer();
		if (item.Province != null && !item.Province.isEmpty()) {
			address.append(item.Province);
		}

		if (item.City != null && !item.City.isEmpty()) {
			address.append(",").append(item.City);
		}
		if (item.County != null && !item.County.isEmpty()) {
			address.append(",").append(item.County);
		}
		if (item.Address != null && !item.Address.isEmpty()) {
			address.append(",").append(item.Address);
		}

		pay_user_info_address.setText(address);
	}

	private void initView() {
		pay_user_info_name = (TextView) findViewById(R.id.pay_user_info_name);
		pay_user_info_address = (TextView) findViewById(R.id.pay_user_info_address);
		goto_add_address_txt = (TextView) findViewById(R.id.goto_add_address_txt);
		business_pay_goods_cost = (TextView) findViewById(R.id.business_pay_goods_cost);
		business_pay_goods_express_way = (TextView) findViewById(R.id.business_pay_goods_express_way);

		pay_by_zhifubao_view = (RelativeLayout) findViewById(R.id.pay_by_zhifubao_view);
		business_pay_by_zhifubao = (ImageView) findViewById(R.id.business_pay_by_zhifubao);

		pay_by_weixin_view = (RelativeLayout) findViewById(R.id.pay_by_weixin_view);
		business_pay_by_weixin = (ImageView) findViewById(R.id.business_pay_by_weixin);

		business_pay_cost = (TextView) findViewById(R.id.business_pay_cost);
		business_pay_commit = (TextView) findViewById(R.id.business_pay_commit);
		business_pay_goods_lst = (ScrollViewListStatic) findViewById(R.id.business_pay_goods_lst);
		business_pay_top_info = (RelativeLayout) findViewById(R.id.business_pay_top_info);

		// With no saved addresses, only the prompt to add one is shown.
		if (GlobalSettings.userAddressData.isEmpty()) {
			showAddressView(true);
		} else {
			boolean isChange = false;
			// Each entry with Is_Default 1 is shown in turn, so if several are marked the last one
			// wins, both on screen and in currentAddress.
			for (UserAddress item : GlobalSettings.userAddressData) {
				if (item.Is_Default == 1) {
					isChange = true;
					showAddressView(false);
					showAddressViewByData(item);
				}
			}
			// No default among the saved addresses: the commit view is disabled and the
			// add-address prompt shown.
			if (!isChange) {
				notPayView();
				showAddressView(true);
			}
		}
		business_pay_top_info.setOnClickListener(this);
		pay_by_zhifubao_view.setOnClickListener(this);
		pay_by_weixin_view.setOnClickListener(this);
		business_pay_commit.setOnClickListener(this);

	}

	private void initViewByData() {
		// Total_Price fills both the goods cost and the amount actually paid; DC_Price only
		// chooses the shipping label text.
		if (mallOrderData.DC_Price == 0) {
			kuaidi_cost_value = "快递包邮";
		} else {
			kuaidi_cost_value = "运费 ￥" + mallOrderData.DC_Price;
		}
		business_pay_cost.setText("实付：￥" + mallOrderData.Total_Price);
		business_pay_goods_express_way.setText(kuaidi_cost_value);
		business_pay_goods_cost.setText("￥" + mallOrderData.Total_Price);
		if (adapter == null)
			adapter = new BusinessOrderInfoAdapter(this,
					mallOrderData.Goods);
		business_pay_goods_lst.setAdapter(adapter);
	}

	/**
	 * true shows the add-address prompt in place of the name and address rows; false does the
	 * reverse.
	 */
	private void showAddressView(boolean b) {
		if (b) {
			pay_user_info_name.setVisibility(View.GONE);
			pay_user_info_address.setVisibility(View.GONE);
			goto_add_address_txt.setVisibility(View.VISIBLE);
		} else {
			pay_user_info_name.setVisibility(View.VISIBLE);
			pay_user_info_address.setVisibility(View.VISIBLE);
			goto_add_address_txt.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// gotoList calls finish(), but finish does not stop this method, so the cart is still
		// trimmed and the address checks below still run.
		if (CostOrReward2DoctorActivity.CODE == 0) {
			gotoList();
			doDeleteShoppingData();
		}
		// With saved addresses, a current address that is missing or has no Tel disables commit.
		// Without saved addresses, a current address with a Tel is shown, and any other case
		// disables commit. Nothing here re-enables commit; only onActivityResult does.
		if (GlobalSettings.userAddressData.size() > 0) {
			if (GlobalSettings.currentAddress != null) {
				if (GlobalSettings.currentAddress.Tel == null)
				{
					notPayView();
					showAddressView(true);
				}
			} else {
				notPayView();
				showAddressView(true);
			}
		} else {
			if (GlobalSettings.currentAddress != null) {
				if (GlobalSettings.currentAddress.Tel != null)
					showAddressView(false);
				else {
					notPayView();
					showAddressView(true);
				}
			} else {
				notPayView();
				showAddressView(true);
			}
		}
	}

	/**
	 * Only orders opened with "xiadan" came from the cart, so only those remove their goods from
	 * it.
	 */
	private void doDeleteShoppingData() {
		if (isXiadingdan) {
			// Loads the stored cart, drops every entry whose id equals the Value.id of a goods
			// item in mallOrderData, and saves the shorter list. For example, cart ids [5,7,9] and
			// order ids {7} give [5,9].
			ArrayList<GoodItem> goods = GlobalSettings.getShoppingCartGood(this);
			for (int i = 0; i < goods.size(); i++) {
				GoodItem item = goods.get(i);
				for (Goods orderGoods : mallOrderData.Goods) {
					if (orderGoods.Value.id.intValue() == item.id) {
						goods.remove(item);
						// stay on the same index after removal
						i--;
						break;
					}
				}
			}
			GlobalSettings.setShoppingCartGood(this, goods);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		setNavTitle("订单支付");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.business_pay_commit) {
			// Proceeds only when there is no current address or it has a non-empty Tel; otherwise
			// the tap is silently ignored.
			if (GlobalSettings.currentAddress == null
					|| (GlobalSettings.currentAddress.Tel != null && !GlobalSettings.currentAddress.Tel
							.isEmpty())) {
				// An order with MOID 0 opened with "xiadan" is placed on the server first; every
				// other order goes straight to payment.
				if (isXiadingdan && mallOrderData.MOID == 0)
					gotoXiadingdan();
				else
					goto_pay(mallOrderData);
			}

		} else if (id == R.id.btn_left) {
			onBackPressed();
		} else if (id == R.id.pay_by_weixin_view) {
			// pay_style 1 is WeChat and 0 is Alipay. The icons are swapped only when the choice
			// actually changes; Alipay is the default.
			if (pay_style != 1)
				showPaySelected(true);
			pay_style = 1;
		} else if (id == R.id.pay_by_zhifubao_view) {
			if (pay_style != 0)
				showPaySelected(false);
			pay_style = 0;
		} else if (id == R.id.business_pay_top_info) {
			// Request code 1 is the one onActivityResult checks to re-read the chosen address.
			Intent i = new Intent();
			i.setClass(this, BusinessUserChangeAddressActivity.class);
			startActivityForResult(i, 1);
		}
	}

	private void gotoXiadingdan() {
		LoadingView.show(this);
		// Places the order through the Mall.Order.Place API, with the delivery fields taken from
		// GlobalSettings.currentAddress.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("api", "Mall.Order.Place");
		params.put("token", GlobalSettings.sToken);
		params.put("appname", GlobalSettings.APP_NAME);
		params.put("Name", GlobalSettings.currentAddress.Name);
		params.put("Province", GlobalSettings.currentAddress.Province);
		params.put("City", GlobalSettings.currentAddress.City);
		params.put("County", GlobalSettings.currentAddress.County);
		params.put("Address", GlobalSettings.currentAddress.Address);
		params.put("Tel", GlobalSettings.currentAddress.Tel);

		// Builds "MGID:count" pairs joined by ";" and writes each count into item.Value.Count. For
		// example, MGID 3 with count 2 and MGID 8 with count 1 give "3:2;8:1". Goods with no
		// matching Goods_Count key are left out.
		StringBuffer mgid = new StringBuffer();
		for (Goods item : mallOrderData.Goods) {
			for (int i = 0; i < mallOrderData.Goods_Count.size(); i++) {
				BusinessUserGetOrderTask.IntegerValue count = mallOrderData.Goods_Count
						.get(i);
				if (count.Key.equals(item.Value.MGID)) {
					if (mgid.length() == 0) {
						item.Value.Count = "" + count.Value;
						mgid.append(item.Value.MGID).append(":")
								.append(item.Value.Count);
					} else {
						item.Value.Count = "" + count.Value;
						mgid.append(";").append(item.Value.MGID).append(":")
								.append(item.Value.Count);
					}
				}
			}
		}
		params.put("mgid_count", mgid.toString());
		RequestTaskIntercept.requestIntercept(getContext(),
				"mf_test/handler.aspx", new RequestHandler(getContext(),
						new HandlerCallback() {

							@Override
							public void callback(Object obj) {
								// A null result is treated as a network failure.
								if (obj != null) {
									JSONObject o = (JSONObject) obj;
									// On success the reply replaces mallOrderData and is paid at
									// once. The loading view is left showing, for the payment
									// methods to hide.
									if (CommonUtility.response200(o)) {
										o = CommonUtility.responseRes(o);
										mallOrderData = new BusinessUserGetOrderTask.MallOrderData();
										try {
											mallOrderData = JsonUtil.convert(o
													.toString(),
													BusinessUserGetOrderTask.MallOrderData.class);
											goto_pay(mallOrderData);
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										LoadingView.hide(BusinessOrderPayActivity_v230.this);
										try {
											// For ResultCode -2001, Res is read as a bracketed,
											// comma-separated MGID list: its first and last
											// characters are cut off, so "[3,8]" yields "3" and
											// "8". The names of the matching goods are then joined
											// into one toast. Any other code shows ResultMessage.
											if (o.getInt("ResultCode") == -2001) {
												String res = o.getString("Res");
												StringBuffer name = new StringBuffer();
												String[] errorCount = res
														.substring(
																1,
																res.length() - 1)
														.split(",");
												for (int i = 0; i < errorCount.length; i++) {

													for (Goods item : mallOrderData.Goods) {
														if (errorCount[i].equals(""
																+ item.Value.MGID)) {
															// A one-item order gives ",name" plus a shortage
															// note. For several goods, the first listed MGID
															// adds its bare name and each later one adds
															// ",name", so errors [3,8] naming A and B give
															// "A,B". The stock-shortage suffix is added only
															// when the list holds a single MGID, giving ",A"
															// plus the suffix.
															if (mallOrderData.Goods
																	.size() == 1) {
																name.append(",")
																		.append(item.Value.Name)
																		.append("商品不足");
															} else {
																if (i != 0) {
																	name.append(
																			",")
																			.append(item.Value.Name);
																} else if (i == errorCount.length - 1) {
																	name.append(
																			",")
																			.append(item.Value.Name)
																			.append("等商品库存不足");
																} else if (i == 0) {

																	name.append(item.Value.Name);
																}
															}
														}
													}
												}

												toast(name.toString());
											} else
												toast(o.getString("ResultMessage"));
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
								} else {
									LoadingView.hide(BusinessOrderPayActivity_v230.this);
									toast("网络出问题");
								}
							}
						}), params);

	}

	/**
	 * Pays with MOID when it is non-zero and otherwise with id, always as pay type 2. A null
	 * order, or a pay_style other than 0 or 1, does nothing.
	 */
	private void goto_pay(final BusinessUserGetOrderTask.MallOrderData mallOrderData) {
		if (mallOrderData != null) {
			if (pay_style == 0) {
				if (mallOrderData.MOID != 0)
					payZhifubao("" + mallOrderData.MOID,
							2,
							mallOrderData.Total_Price);
				else
					payZhifubao("" + mallOrderData.id,
							2,
							mallOrderData.Total_Price);
				// 支付宝支付
			} else if (pay_style == 1) {
				// 微信支付
				if (mallOrderData.MOID != 0)
					payWeixin("" + mallOrderData.MOID,
							2,
							mallOrderData.Total_Price);
				else
					payWeixin("" + mallOrderData.id,
							2,
							mallOrderData.Total_Price);
			}
		}
	}

	/**
	 * Gives the chosen row the selected icon and the other row the plain one.
	 */
	private void showPaySelected(boolean isWeixin) {
		if (isWeixin) {
			business_pay_by_weixin.setImageResource(R.drawable.business_address_selected);
			business_pay_by_zhifubao.setImageResource(R.drawable.business_address_select);
		} else {
			business_pay_by_weixin.setImageResource(R.drawable.business_address_select);
			business_pay_by_zhifubao.setImageResource(R.drawable.business_address_selected);
		}
	}

	/**
	 * Asks the server, through AccountRechargeApplyTask, for a WeChat prepay order, then hands the
	 * returned fields to the WeChat app.
	 */
	private void payWeixin(String moid, int type, double total_price) {
		LoadingView.show(this);
		AccountRechargeApplyTask task = new AccountRechargeApplyTask();
		AccountRechargeApplyTask.AccountRechargeApplyRequest req = new AccountRechargeApplyTask.AccountRechargeApplyRequest();
		req.Pay_Platform = "mf_weixin";
		req.cost = total_price;
		req.token = GlobalSettings.sToken;
		req.spbill_create_ip = DeviceUtility.DeviceInfo.getLocalHostIp();
		req.pay_for_type = "" + type;
		if (moid != null)
			req.pay_for_id = moid;

		// The coupon id is parsed as a number and printed without trailing zeros, e.g. "12.0"
		// becomes "12" and "1.50" becomes "1.5". A non-numeric id throws NumberFormatException out
		// of this method, and no coupon sends an empty string.
		if (GlobalSettings.selectedYouhuiquan != null) {
			if (GlobalSettings.selectedYouhuiquan != null && GlobalSettings.selectedYouhuiquan.id != null)
				req.Conpon_ID = BigDecimal
						.valueOf(
								Double.parseDouble(GlobalSettings.selectedYouhuiquan.id))
						.stripTrailingZeros().toPlainString();
			else
				req.Conpon_ID = "";
		} else {
			req.Conpon_ID = "";
		}

		task.setRequest(req);
		task.addListener(new NetTaskListener<AccountRechargeApplyTask.AccountRechargeApplyRequest, AccountRechargeApplyTask.AccountRechargeApplyResponse>() {

			@Override
			public void onException(
					INetTask<AccountRechargeApplyTask.AccountRechargeApplyRequest, AccountRechargeApplyTask.AccountRechargeApplyResponse> task,
					Exception e) {
				e.printStackTrace();
				LoadingView.hide(BusinessOrderPayActivity_v230.this);
			}

			@Override
			public void onComplete(
					INetTask<AccountRechargeApplyTask.AccountRechargeApplyRequest, AccountRechargeApplyTask.AccountRechargeApplyResponse> task,
					AccountRechargeApplyTask.AccountRechargeApplyResponse response) {
				LoadingView.hide(BusinessOrderPayActivity_v230.this);
				// Only ResultCode 200 is acted on; any other code just hides the loading view.
				if (response.ResultCode == 200) {
					try {
						// WeiXinXMLRes is turned into a JSON string and parsed again. A missing
						// key or a return_code other than "SUCCESS" ends in the failure toast.
						JSONObject res = new JSONObject(
								JsonUtil.convert(response.Res.WeiXinXMLRes));

						if (!CommonUtility.isNull(res)) {
							String return_code = res.getString("return_code");

							if (return_code.equals("SUCCESS")) {
								IWXAPI api = WXAPIFactory.createWXAPI(
										BusinessOrderPayActivity_v230.this, ShareWXUtils.APP_ID, false);

								// The request is sent only when the installed WeChat reports an
								// API level at least this constant; otherwise the user is asked to
								// update WeChat.
								boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;

								if (isPaySupported) {
									// Every PayReq field comes from the server reply apart from
									// appId. A missing key throws JSONException, which is caught
									// below and shown as the failure toast.
									PayReq request = new PayReq();
									request.appId = ShareWXUtils.APP_ID;
									request.partnerId = res
											.getString("partnerId");
									request.prepayId = res
											.getString("prepayId");
									request.nonceStr = res
											.getString("nonceStr");
									request.timeStamp = res
											.getString("timeStamp");
									request.packageValue = res
											.getString("packageValue");
									request.sign = res.getString("sign");
									api.sendReq(request);
								} else {
									toast("您当前微信版本不支持支付功能，请下载最新版本进行更新");
								}
							} else {
								toast("支付请求失败");
							}
						} else {
							toast("支付请求失败");
						}

					} catch (Exception e) {
						e.printStackTrace();
						toast("支付请求失败");
					}
				}

			}
		});
		add(task);
	}

	/**
	 * Asks the server for an Alipay order and, on success, starts the Alipay client through
	 * doAliPay. This method never shows the loading view itself.
	 */
	private void payZhifubao(String moid, int type, final double total_price) {
		AccountRechargeApplyTask.AccountRechargeApplyRequest req = new AccountRechargeApplyTask.AccountRechargeApplyRequest();
		req.Pay_Platform = "ali";
		req.cost = total_price;
		req.token = GlobalSettings.sToken;
		req.spbill_create_ip = DeviceUtility.DeviceInfo.getLocalHostIp();
		req.pay_for_type = "" + type;
		if (moid != null)
			req.pay_for_id = moid;

		if (GlobalSettings.selectedYouhuiquan != null && GlobalSettings.selectedYouhuiquan.id != null) {
			req.Conpon_ID = BigDecimal
					.valueOf(
							Double.parseDouble(GlobalSettings.selectedYouhuiquan.id))
					.stripTrailingZeros().toPlainString();
		} else {
			req.Conpon_ID = "";
		}

		AccountRechargeApplyTask task = new AccountRechargeApplyTask();
		task.setRequest(req);
		task.addListener(new NetTaskListener<AccountRechargeApplyTask.AccountRechargeApplyRequest, AccountRechargeApplyTask.AccountRechargeApplyResponse>() {

			@Override
			public void onException(
					INetTask<AccountRechargeApplyTask.AccountRechargeApplyRequest, AccountRechargeApplyTask.AccountRechargeApplyResponse> task,
					Exception e) {
				e.printStackTrace();
				LoadingView.hide(BusinessOrderPayActivity_v230.this);
				toast(e.toString());
			}

			@Override
			public void onComplete(
					INetTask<AccountRechargeApplyTask.AccountRechargeApplyRequest, AccountRechargeApplyTask.AccountRechargeApplyResponse> task,
					AccountRechargeApplyTask.AccountRechargeApplyResponse response) {
				if (response.ResultCode == 200) {
					LoadingView.hide(BusinessOrderPayActivity_v230.this);
					// Alipay is started only when the server returns a non-empty notify URL; with
					// 200 and no URL the screen just stops loading.
					if (response.Res.Notify_Url != null && !response.Res.Notify_Url.isEmpty()) {
						doAliPay(response.Res.Order.OrderID,
								response.Res.Notify_Url, total_price);
					}

				} else {
					toast("支付出现问题");
				}
			}
		});
		if (task != null)
			add(task);
	}

	/**
	 * Configures the Alipay SDK task with partner, seller and key from GlobalSettings, using the
	 * server's OrderID as the trade number.
	 */
	private void doAliPay(final String orderID, final String notify_url,
			final double cost) {
		AlipayTask task = new AlipayTask();
		task.setContext(this);
		task.setPartner(GlobalSettings.ALI_PAY_PARTNER);
		task.setSeller(GlobalSettings.ALI_PAY_SELLER);
		task.setRsaPrivate(GlobalSettings.ALI_PAY_PRIVATE_KEY);

		task.setOutTradeNo(orderID);
		task.setSubject("皮肤科医生");
		task.setBody("皮肤科医生");
		// The fee is the double's string form, so 100 is sent as "100.0" and 99.5 as "99.5".
		task.setTotalFee("" + cost);
		task.setNotifyUrl(notify_url);

		task.addListener(new AlipayListener() {
			@Override
			public void onStart(AlipayTask task) {

			}

			@Override
			public void onStop(AlipayTask task) {

			}

			@Override
			public void onException(AlipayTask task, Exception e) {
				e.printStackTrace();
				OAlert alert = new OAlert(getContext());
				alert.setCancelable(false);
				alert.setOK("确认");
				alert.setTitle("支付失败");
				alert.setListener(new OAlert.OAlertListener() {

					@Override
					public boolean onOK(OAlert alert) {
						return false;
					}

					@Override
					public boolean onDismiss(OAlert alert) {
						return false;
					}

					@Override
					public boolean onCancel(OAlert alert) {
						return false;
					}
				});
				alert.show();
			}

			@Override
			public void onComplete(AlipayTask task) {
				// On success a broadcast with this action is sent and a success alert shown.
				// Closing the alert runs the post-payment steps.
				Intent i = new Intent(
						"com.mivatec.skin.account_chongzhi.receiver");
				sendBroadcast(i);
				OAlert alert = new OAlert(getContext());
				alert.setCancelable(false);
				alert.setOK("确认");
				alert.setTitle("支付成功");
				alert.setListener(new OAlert.OAlertListener() {

					@Override
					public boolean onOK(OAlert alert) {
						return false;
					}

					@Override
					public boolean onDismiss(OAlert alert) {
						// Closes the activity named CreateQuestionSuccessfullyActivity, opens the
						// order list and removes the paid goods from the cart, the same steps
						// onResume takes when CODE is 0.
						CommonUtility
								.finishActivityFromName(CreateQuestionSuccessfullyActivity.class
										.getSimpleName());
						gotoList();
						doDeleteShoppingData();
						return false;
					}

					@Override
					public boolean onCancel(OAlert alert) {
						return false;
					}
				});
				alert.show();
			}
		});
		task.setContext(this);
		task.start();
	}

	/**
	 * Opens the order list and finishes this screen, so back does not return to the paid order.
	 */
	private void gotoList() {
		Intent i = new Intent();
		i.setClass(this, BusinessOrderManagementActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for request 1 whatever the result code, so returning without a choice still
		// re-reads the shared address.
		if (requestCode == 1) {
			if (GlobalSettings.currentAddress != null
					&& GlobalSettings.userAddressData.size() > 0) {
				// Commit is re-enabled only for a current address with a non-empty street, while
				// saved addresses exist. This undoes notPayView: white text, pay background, and
				// the padding set again after the background change.
				if (GlobalSettings.currentAddress.Address != null
						&& !GlobalSettings.currentAddress.Address.isEmpty()) {
					showAddressView(false);
					showUserAddressByData(GlobalSettings.currentAddress);
					business_pay_commit.setClickable(true);
					business_pay_commit.setBackgroundResource(0);
					business_pay_commit.setBackgroundResource(R.drawable.bg_business_pay_button);
					business_pay_commit.setTextColor(getResources().getColor(R.color.white));
					business_pay_commit.setPadding(20, 6, 20, 6);
				}
			}

		}
	}
}
