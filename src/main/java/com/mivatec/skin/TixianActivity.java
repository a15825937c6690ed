/*
 * Runs the withdrawal screen: it shows the balance held in GlobalSettings.sYue and restores the
 * card number, bank and account name saved by the last withdrawal from the local cache, keyed by
 * this class's simple name. Each of the three fields is edited in a child activity whose result
 * comes back through onActivityResult by request code. Submitting first asks the server whether a
 * pay password exists. If one does, it prompts for the password and sends the draw request; if
 * not, it offers to set one up. The card details are written to the cache before the draw request
 * is sent, whatever its outcome.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.o.app.ui.OAlert;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.utils.CacheCommon;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class TixianActivity extends BasicActivity {

	private EditText edit_tixianjine_value;
	private TextView text_bank_card_num_value;
	private TextView text_kaihuyinhang_value;
	private TextView text_kaihu_xingming_value;
	private TextView text_yue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixian);
		init();
		setNavTitle("提现");

		edit_tixianjine_value = findViewById(R.id.text_tixianjine_value, EditText.class);
		text_bank_card_num_value = findViewById(R.id.text_bank_card_num_value, TextView.class);
		text_kaihuyinhang_value = findViewById(R.id.text_kaihuyinhang_value, TextView.class);
		text_kaihu_xingming_value = findViewById(R.id.text_kaihu_xingming_value, TextView.class);
		text_yue = findViewById(R.id.text_yue, TextView.class);
		text_yue.setText("账户余额：" + GlobalSettings.sYue + "元");

		// Restore the bank card info saved on the last withdrawal (card@@bank@@name)
		ArrayList<CacheCommon> caches = dbUtil.queryCache(getClass().getSimpleName());
		// getDBData reduces the cache rows to one string, and the isNull guard means a first
		// visit, with nothing saved yet, leaves all three fields empty.
		String info = CommonUtility.getDBData(caches);
		if (!CommonUtility.isNull(info)) {
			String[] infos = info.split("@@");
			text_bank_card_num_value.setText(infos[0]);
			text_kaihuyinhang_value.setText(infos[1]);
			text_kaihu_xingming_value.setText(infos[2]);
		}
		// The amount field gets focus and the keyboard, since the bank fields are usually already
		// filled from the cache.
		CommonUtility.showKeyboard(edit_tixianjine_value);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		// Request codes 1, 2 and 3 used here must match the cases in onActivityResult, or the
		// returned value lands in the wrong field.
		if (id == R.id.text_bank_card_num) {
			Intent intent = new Intent(activity, UpdateInfoInputActivity.class);
			intent.putExtra("identity_key", true);
			intent.putExtra("identity_key_1", 2);
			intent.putExtra("identity_key_nav_title", "银行卡号");
			startActivityForResult(intent, 1);
		} else if (id == R.id.text_kaihuyinhang) {
			Intent intent = new Intent(activity, CommonDataChooseActivity.class);
			// CommonDataChooseActivity reads this positional string array as a whole, so the order
			// of its entries matters.
			String[] datas = {"configservice_test/mf/data/Bank.txt", "开户银行", "Bank", "url", "singlechoose", ""};
			intent.putExtra("identity_key", datas);
			intent.putExtra("identity_key_1", true);
			startActivityForResult(intent, 2);
		} else if (id == R.id.text_kaihu_xingming) {
			Intent intent = new Intent(activity, UpdateInfoInputActivity.class);
			intent.putExtra("identity_key_nav_title", "开户姓名");
			intent.putExtra("identity_key", true);
			startActivityForResult(intent, 3);
		} else if (id == R.id.btn_all_cost) {
			// Fills the amount with the whole balance, using the same value shown in text_yue.
			edit_tixianjine_value.setText(GlobalSettings.sYue + "");
		} else if (id == R.id.btn_submit) {
			final String card_num = text_bank_card_num_value.getText().toString();
			final String kaihuyinhang = text_kaihuyinhang_value.getText().toString();
			final String xingming = text_kaihu_xingming_value.getText().toString();
			final String cost = edit_tixianjine_value.getText().toString();
			// All four values must be non-empty before any network call; otherwise only the tip at
			// the else branch is shown.
			if (!CommonUtility.isNull(card_num) && !CommonUtility.isNull(kaihuyinhang)
					&& !CommonUtility.isNull(xingming) && !CommonUtility.isNull(cost)) {
				// First check whether a pay password has been set up
				RequestTaskIntercept.requestIntercept(activity,
						"mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
							@Override
							public void callback(Object o) {
								if (!CommonUtility.isNull(o)) {
									try {
										JSONObject object = (JSONObject) o;
										// "Res" true means a pay password is already set. A
										// missing key or a non-JSONObject response throws, and the
										// outer catch swallows it without showing a dialog.
										boolean isInit = object.getBoolean("Res");
										if (isInit) {
											final OAlert alert = new OAlert(getContext());
											alert.setOK("确认");
											alert.setCancel("取消");
											alert.setTitle("请输入交易密码");
											alert.setContentView(R.layout.view_input_pay_password);
											// The lookup must follow setContentView, because the
											// password field exists only in the inflated
											// view_input_pay_password layout.
											final EditText edit_pay_password = (EditText) alert.findViewById(R.id.edit_pay_password);
											CommonUtility.showKeyboard(edit_pay_password);
											alert.show();
											alert.setListener(new OAlert.OAlertListener() {
												@Override
												public boolean onOK(OAlert alert) {
													boolean flag;
													final String pay_password = edit_pay_password.getText().toString();
													if (!CommonUtility.isNull(pay_password)) {
														HashMap<String, Object> params = new HashMap<String, Object>();
														params.put("api", "Account.Draw");
														params.put("token", GlobalSettings.sToken);
														params.put("card", card_num);
														params.put("bank", kaihuyinhang);
														params.put("name", xingming);
														params.put("cost", cost);
														// Only the MD5 of the password goes into the
														// request; the plain text stays in the dialog.
														params.put("PayPwd", OUtil.md5(pay_password));

														StringBuilder sb = new StringBuilder();
														sb.append(card_num).append("@@").append(kaihuyinhang).append("@@").append(xingming);
														// Saved before the draw is sent, so the next visit
														// restores these details even if the server rejects
														// the withdrawal.
														dbUtil.saveOrUpdate(TixianActivity.this.getClass().getSimpleName(), sb);
														RequestTaskIntercept.requestIntercept(activity,
																"mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
																	@Override
																	public void callback(Object o) {
																		if (!CommonUtility.isNull(o)) {
																			JSONObject object = (JSONObject) o;
																			if (CommonUtility.response200(object)) {
																				CommonUtility.toast(activity, "提现请求成功");
																				Intent intent = new Intent("com.mivatec.skin.account_chongzhi.receiver");
																				// On success this action is broadcast, so any
																				// receiver registered for it learns that the balance
																				// changed.
																				sendBroadcast(intent);
																			} else {
																				try {
																					// On failure the server's ResultMessage is shown; if
																					// that key is missing, getString throws and the
																					// error is only printed.
																					CommonUtility.toast(activity, object.getString("ResultMessage"));
																				} catch (Exception e) {
																					e.printStackTrace();
																				}
																			}
																		}
																	}
																}), params);
														// flag is false once the draw request is sent and
														// true when the password is empty, so OAlert gets a
														// different answer for each outcome.
														flag = false;
													} else {
														CommonUtility.toast(activity, "请输入交易密码");
														flag = true;
													}
													return flag;
												}

												@Override
												public boolean onCancel(OAlert alert) {
													return false;
												}
											});
										} else {
											OAlert alert = new OAlert(getContext());
											alert.setOK("确认");
											alert.setCancel("取消");
											alert.setTitle(R.string.s_init_paypassword);
											alert.show();
											alert.setListener(new OAlert.OAlertListener() {
												@Override
												public boolean onOK(OAlert alert) {
													try {
														// With no mobile number on the user, registration
														// opens with mode 4; otherwise a code is sent to the
														// stored number with type 3.
														if (CommonUtility.isNull(GlobalSettings.sUser.Mobile)) {
															Intent intent = new Intent(activity, RegisterFirstStepActivity.class);
															intent.putExtra("identity_key_1", 4);
															startActivity(intent);
														} else {
															CommonUtility.confirmSendCode(activity, GlobalSettings.sUser.Mobile, 3);
														}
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
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}), CommonUtility.params(new String[]{"api", "token"}, new String[]{"Account.CheckInitPayPwd", GlobalSettings.sToken}));
			} else {
				CommonUtility.tip(activity, "请确认您是否完整填写信息");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result, which a child returns when it finishes without setting one, leaves every
		// field unchanged; resultCode is not checked, so any returned Intent is applied.
		if (!CommonUtility.isNull(data)) {
			String value = data.getStringExtra("identity_key");
			switch (requestCode) {
				case 1:
					text_bank_card_num_value.setText(value);
					break;
				case 2:
					text_kaihuyinhang_value.setText(value);
					break;
				case 3:
					text_kaihu_xingming_value.setText(value);
					break;
				default:
					break;
			}
		}
	}
}
