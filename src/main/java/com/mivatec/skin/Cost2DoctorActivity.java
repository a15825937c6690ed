/*
 * Lets the user pay a consultation fee to one chosen doctor, either from the account balance or by
 * topping up first. onCreate reads the doctor JSON from the intent and shows the fee as a number
 * followed by "元". onResume fetches the balance into currentYue and decides whether the top-up
 * button is shown. onClick requires the agreement checkbox before calling pay, which checks the
 * fee, confirms that a pay password exists, then submits the order and opens the chat or success
 * screen. Until the balance reply arrives, currentYue is 0, so pay sends any positive fee to the
 * recharge screen.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OAlert;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.task.RequestTask;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.AccountGetTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalFormat;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 付费咨询：向指定医生支付咨询费用
 */
@SuppressLint("InflateParams")
public class Cost2DoctorActivity extends BasicActivity {
    /**
     * Doctor record parsed from the "identity_key" extra; its Name, CostList or Cost, and Uid are
     * read later, and it stays null if parsing failed.
     */
    private JSONObject doctor;
    /**
     * Filled from the "identity_key_question_id" extra when the password is submitted, and read
     * again in the order callback to pick the next screen.
     */
    String qid;
    /**
     * Balance in yuan from the last successful account reply; it starts at 0 and is compared with
     * the fee in both onResume and pay.
     */
    private double currentYue;
    /**
     * Holds the fee text such as "30元"; onResume and pay both strip the "元" suffix before parsing
     * it as a number.
     */
    private TextView edit_cost;    //金额
    private Button btn_pay_for_yue;
    private Button btn_pay_for_chongzhi;
    private TextView text_doctor_name;
    private CheckBox check_xieyi;
    private TextView text_tip_text;


    /**
     * Button templates whose %s receives the balance and the shortfall respectively.
     */
    private final String txt_yue = "余额支付（账户余额%s元）";
    private final String txt_chongzhi = "充值并支付剩余金额（%s元）";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_2_doctor);

        init();
        setNavTitle("付费咨询");
        edit_cost = (TextView) findViewById(R.id.edit_cost);
        btn_pay_for_yue = (Button) findViewById(R.id.btn_pay_for_yue);
        btn_pay_for_chongzhi = (Button) findViewById(R.id.btn_pay_for_chongzhi);
        text_doctor_name = (TextView) findViewById(R.id.text_doctor_name);
        check_xieyi = (CheckBox) findViewById(R.id.check_xieyi);
        text_tip_text = (TextView) findViewById(R.id.text_tip_text);

        try {

            doctor = new JSONObject(getIntent().getStringExtra("identity_key"));
            String docName = doctor.getString("Name");
            // The layout text is used as the format template, so both layout strings must contain
            // a %s placeholder for the doctor's name.
            text_doctor_name.setText(String.format(text_doctor_name.getText().toString(), docName));
            text_tip_text.setText(String.format(text_tip_text.getText().toString(), docName));

            // An invitation code in "identity_key_1" means the fee comes from the CostList entry
            // whose Key is 2; otherwise the plain Cost field is used.
            if (!CommonUtility.isNull(getIntent().getStringExtra("identity_key_1"))) {

                //判断邀请码输入方式，取值不一样
                JSONArray cost = doctor.getJSONArray("CostList");
                // Kept when no entry has Key 2, so a CostList of [{Key:1,Value:"30"}] shows "0元".
                String costValue = "0元";
                for (int i = 0; i < cost.length(); i++) {
                    JSONObject o = cost.getJSONObject(i);
                    if (o.getInt("Key") == 2) {
                        costValue = o.getString("Value") + "元";
                        break;
                    }
                }
                edit_cost.setText(costValue);
            } else {

                edit_cost.setText(doctor.getString("Cost") + "元");
            }

        } catch (Exception e) {
            // Any missing extra or field ends set-up at that step, so a missing "Name" leaves the
            // fee at its layout default.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Running on every resume means returning from the recharge screen refreshes the balance
        // and the button choice.
        super.onResume();
        //账户余额
        AccountGetTask.AccountGetRequest req = new AccountGetTask.AccountGetRequest();
        req.token = GlobalSettings.sToken;
        AccountGetTask task = new AccountGetTask();
        task.setRequest(req);
        task.addListener(new NetTaskListener<AccountGetTask.AccountGetRequest, AccountGetTask.AccountGetResponse>() {

            @Override
            public void onException(INetTask<AccountGetTask.AccountGetRequest, AccountGetTask.AccountGetResponse> iNetTask, Exception e) {

            }

            @Override
            public void onComplete(INetTask<AccountGetTask.AccountGetRequest, AccountGetTask.AccountGetResponse> iNetTask, AccountGetTask.AccountGetResponse accountGetResponse) {
                if (accountGetResponse.ResultCode == 200) {
                    // The raw balance is stored globally, then formatted and parsed back, so
                    // formatCNY must return a plain number that Double.parseDouble accepts.
                    GlobalSettings.sYue = accountGetResponse.Res;
                    String totalAccount = GlobalFormat.formatCNY(GlobalSettings.sYue);
                    currentYue = Double.parseDouble(totalAccount);

                    // currentYue is a double, so %s prints its Double.toString form, for example
                    // 12.5 becomes "12.5".
                    btn_pay_for_yue.setText(String.format(txt_yue, currentYue));//余额支付

                    String txt = CommonUtility.getText(edit_cost);
                    if (CommonUtility.isNull(txt)) {
                        txt = "0";
                    }
                    // Example: fee "30元" and balance 12.5 give a shortfall of 17.5 and a visible
                    // top-up button; a fee of 10 hides it.
                    float cost = Float.parseFloat(txt.toString().replace("元", ""));
                    if (cost > currentYue) {
                        btn_pay_for_chongzhi.setVisibility(View.VISIBLE);
                        btn_pay_for_chongzhi.setText(String.format(txt_chongzhi, cost - currentYue));//充值并支付
                    } else {
                        btn_pay_for_chongzhi.setVisibility(View.GONE);
                    }
                }

            }
        });
        add(task);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both buttons lead to the same pay call; pay itself chooses between recharge and balance
        // payment.
        if (check_xieyi.isChecked()) {
            switch (v.getId()) {
                case R.id.btn_pay_for_yue:
                    pay();
                    break;
                case R.id.btn_pay_for_chongzhi:
                    pay();
                    break;
            }
        } else {
            CommonUtility.tip(activity, "请确认勾选咨询服务用户使用协议");
        }


    }

    /*提交付费订单*/
    void pay() {

        // "30元" becomes "30"; an empty fee ends pay without any message.
        final String cost = edit_cost.getText().toString().replace("元", "");
        if (CommonUtility.isNull(cost))
            return;

        // Only when the caller sets "identity_key_cost_must_over_zero" is a fee of zero or below
        // rejected with a tip.
        boolean invitation = getIntent().getBooleanExtra("identity_key_cost_must_over_zero", false);
        if (invitation && Float.parseFloat(cost) <= 0) {
            CommonUtility.tip(activity, "请输入大于0的有效的数字");
            return;
        }

        // A fee above the balance opens the recharge screen with the full fee rather than the
        // shortfall, for example 30.0 when the balance is 12.5, and stops here.
        if (currentYue < Double.parseDouble(cost)) {
            Intent intent = new Intent(activity, ChongzhiActivity.class);
            intent.putExtra("Cost_Recharge", Double.parseDouble(cost));
            startActivity(intent);
            return;
        }

        // First request, Account.CheckInitPayPwd: a "Res" of true opens the password dialog, false
        // leads to phone binding or pay-password setup.
        RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
            @Override
            public void callback(Object data) {
                if (CommonUtility.isNull(data))
                    return;
                try {

                    // The reply is assumed to be a JSONObject; a failed cast or a missing "Res"
                    // ends in the catch at the bottom.
                    final JSONObject obj = (JSONObject) data;
                    boolean bool = obj.getBoolean("Res");
                    if (bool) {

                        View view = LayoutInflater.from(activity).inflate(R.layout.view_pay_page, null);

                        final TextView ok = (TextView) view.findViewById(R.id.button_ok);
                        final TextView cancel = (TextView) view.findViewById(R.id.button_cancel);
                        final TextView view_after_pay = (TextView) view.findViewById(R.id.text_after_pay);
                        final EditText edit_pay_password = (EditText) view.findViewById(R.id.edit_pay_password);
                        final double vv = Double.parseDouble(cost);

                        if (vv - currentYue > 0) {
                            double remaining = currentYue;
                        }

                        // Dialog hosting the password view; OK and Cancel both dismiss it.
                        final OAlert alert = new OAlert(getContext());
                        alert.setTitle("请输入蜜肤支付密码");
                        alert.setContentView(view);
                        alert.show();

                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                String paypwd = edit_pay_password.getText().toString();
                                // An empty password only shows a toast and leaves the dialog open.
                                if (!CommonUtility.isNull(paypwd)) {

                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put("api", "Question.Set");
                                    params.put("token", GlobalSettings.sToken);
                                    params.put("Cost", cost);
                                    // Status 0 marks a new appointed question; it becomes 2,
                                    // together with qid, when a question id was passed in.
                                    params.put("Is_Appoint", 1);//指定医生
                                    params.put("Status", 0);
                                    String code = getIntent().getStringExtra("identity_key_1");
                                    if (!CommonUtility.isNull(code))
                                        params.put("invite_code", code);

                                    qid = getIntent().getStringExtra("identity_key_question_id");
                                    if (!CommonUtility.isNull(qid)) {

                                        params.put("qid", qid);
                                        params.put("Status", 2);

                                    }

                                    try {
                                        params.put("Doctor_Uid", doctor.getString("Uid"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The password is sent as its MD5 hash from OUtil.md5, not as
                                    // typed.
                                    params.put("PayPwd", OUtil.md5(paypwd));
                                    // The order request goes straight through RequestTask, not
                                    // through RequestTaskIntercept like the check above.
                                    new RequestTask(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
                                        @Override
                                        public void callback(Object data) {

                                            if (CommonUtility.isNull(data))
                                                return;
                                            final JSONObject obj = (JSONObject) data;
                                            // Only a reply accepted by response200 leads anywhere;
                                            // any other reply leaves the screen as it is.
                                            if (CommonUtility.response200(obj)) {

                                                // With an existing question: open the chat, close
                                                // CreateQuestionSuccessfullyActivity, send three
                                                // refresh broadcasts (the last with "identity_key_1"
                                                // true) and finish this screen.
                                                if (!CommonUtility.isNull(qid)) {

                                                    Intent intent = new Intent(activity, CreateQuestionSuccessAndChatActivity.class);
                                                    intent.putExtra("identity_key_doctor_info", doctor.toString());
                                                    intent.putExtra("identity_key", qid);
                                                    startActivity(intent);

                                                    CommonUtility.finishActivityFromName(CreateQuestionSuccessfullyActivity.class.getSimpleName());
                                                    sendBroadcast(new Intent("com.mivatec.skin.chat_list.receiver"));
                                                    sendBroadcast(new Intent("com.mivatec.skin.question.update.receiver"));
                                                    Intent it = new Intent("com.mivatec.skin.question.receiver");
                                                    it.putExtra("identity_key_1", true);
                                                    sendBroadcast(it);
                                                    finish();

                                                } else {
                                                    // For a new question, the success screen gets the
                                                    // doctor JSON and the server's "Res" object; this
                                                    // screen stays open beneath it.
                                                    final Intent intent = new Intent(activity, Cost2DoctorSuccessActivity.class);
                                                    intent.putExtra("identity_key_1", doctor.toString());
                                                    try {
                                                        intent.putExtra("identity_key", obj.getJSONObject("Res").toString());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    startActivity(intent);

                                                }
                                            }
                                        }
                                    })).execute(params);

                                    // Dismissed as soon as the order request starts, without
                                    // waiting for the reply.
                                    alert.dismiss();
                                } else {
                                    Toast.makeText(Cost2DoctorActivity.this, "请输入蜜肤支付密码", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        });

                    } else {
                        // Without a bound mobile number the user is offered the registration flow
                        // with mode 4; otherwise a verification code of type 3 is sent to that
                        // number to set the pay password.
                        if (CommonUtility.isNull(GlobalSettings.sUser.Mobile))//未设置绑定手机号，前往绑定页面
                        {
                            OAlert alert = new OAlert(getContext());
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
                            OAlert alert = new OAlert(getContext());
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
        }), CommonUtility.params(new String[]{"api", "token"}, new String[]{"Account.CheckInitPayPwd", GlobalSettings.sToken}));
    }
}
