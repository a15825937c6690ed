/*
 * Verifies the phone number passed in "identity_key". On opening, it requests an SMS code for that
 * number and starts a countdown that keeps the resend link disabled until it reaches zero. The
 * mode extra "identity_key_1" picks the ConfirmCodeType sent with each code request, and it also
 * decides what submit does with the typed code. When GlobalSettings.login_type is 2, submit binds
 * the number through UserSetTask. Otherwise mode 3 forwards to ResetPayPasswordActivity, mode 4
 * saves the number directly, and any other mode continues to RegisterThirdStepActivity. The
 * countdown lives in the field time, which is decremented on a background thread and displayed
 * through timerHandler.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.mivatec.skin.net.ConfirmCodeGetTask;
import com.mivatec.skin.net.ConfirmCodeGetTask.ConfirmCodeGetRequest;
import com.mivatec.skin.net.ConfirmCodeGetTask.ConfirmCodeGetResponse;
import com.mivatec.skin.net.UserSetTask;
import com.mivatec.skin.net.UserSetTask.UserSetRequest;
import com.mivatec.skin.net.UserSetTask.UserSetResponse;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

public class RegisterSecondStepActivity extends BasicActivity {

    private TextView text_seconds;
    /**
     * Seconds left before a resend is allowed: 120 for the first code, reset to 60 on each resend.
     * The counting thread both writes it and tests it, while the handler only sees the value
     * carried in msg.what.
     */
    private int time = 120;
    private TextView text_unreceive_sms_code;
    private EditText edit_sms_code;
    private TextView text_tel;
    private String tel;
    private int identity;
    /**
     * Mapped from identity in onCreate: 1 and 2 give 1, 3 gives 2, and 4 gives 3. Anything else,
     * including the registration mode 0, stays 0.
     */
    private int ConfirmCodeType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_2);
        init();
        setNavTitle("验证手机号");
        tel = getIntent().getStringExtra("identity_key");
        text_unreceive_sms_code = (TextView) findViewById(R.id.text_unreceive_sms_code);
        text_seconds = (TextView) findViewById(R.id.text_seconds);
        edit_sms_code = (EditText) findViewById(R.id.edit_sms_code);
        text_tel = (TextView) findViewById(R.id.text_tel);
        // Groups the number as 3-4-4, for example 13800138000 becomes "138 0013 8000".
        // Precondition: tel must be non-null with at least 7 characters, or substring throws.
        text_tel.setText(tel.substring(0, 3) + " " + tel.substring(3, 7) + " " + tel.substring(7));
        // 身份
        identity = getIntent().getIntExtra("identity_key_1", 0);
        if (identity == 1 || identity == 2) {
            ConfirmCodeType = 1;
        } else if (identity == 3) {
            ConfirmCodeType = 2;
        } else if (identity == 4) {
            ConfirmCodeType = 3;
        }

        // ConfirmCodeType is already set above, so this first request uses the right type. The
        // resend link stays grey and unclickable until the countdown reaches 0.
        getSmsCode(); // 获取验证码
        
        text_unreceive_sms_code.setClickable(false);
        text_unreceive_sms_code.setTextColor(getResources().getColor(R.color.gray));
        new Thread(runTimeThread).start();
        
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left) {
            finish();
        } else if (id == R.id.text_unreceive_sms_code) {
            // A resend requests a new code, restarts the count at 60 rather than 120, shows the
            // seconds label again and starts a fresh counting thread.
            getSmsCode(); // 获取验证码
            time = 60;
            text_seconds.setVisibility(View.VISIBLE);
            text_unreceive_sms_code.setClickable(false);
            text_unreceive_sms_code.setTextColor(getResources().getColor(R.color.gray));
            new Thread(runTimeThread).start();
            text_unreceive_sms_code.setText("收不到验证码？");
        } else if (id == R.id.btn_submit) {
            final String sms_code = edit_sms_code.getText().toString();
            if (!CommonUtility.isNull(sms_code)) {
                // The login_type 2 check comes before the mode checks. It sends the number, the
                // code and the token to bind the phone, then opens the patient editor and finishes
                // this screen.
                if (GlobalSettings.login_type == 2) {
                    UserSetRequest req = new UserSetRequest();
                    req.mobile = tel;
                    req.ConfirmCode = sms_code;
                    req.token = GlobalSettings.sToken;
                    UserSetTask task = new UserSetTask();
                    task.setRequest(req);
                    task.addListener(new NetTaskListener<UserSetRequest, UserSetResponse>() {
                        @Override
                        public void onException(INetTask<UserSetRequest, UserSetResponse> task, Exception e) {

                        }

                        @Override
                        public void onComplete(INetTask<UserSetRequest, UserSetResponse> task, UserSetResponse response) {
                            // On success, the cached user's Mobile is updated locally instead of
                            // being re-fetched. ResultCode -2005 gets a specific message, and any
                            // other code gets a generic failure tip.
                            if (response.ResultCode == 200) {
                                GlobalSettings.sUser.Mobile = tel;
                                Intent intent = new Intent(getContext(), PatientProfileEditActivity.class);
                                intent.putExtra("identity_key", true);
                                startActivity(intent);
                                RegisterSecondStepActivity.this.finish();
                            } else if (response.ResultCode == -2005) {
                                CommonUtility.tip(getContext(), "您已经认证或者正在等待审核认证中，不可修改数据。");
                            } else {
                                CommonUtility.tip(getContext(), "修改失败，请稍后再试。");
                            }
                        }
                    });
                    add(task);
                } else {
                    // Mode 3 makes no request here. It retargets this activity's own intent, which
                    // keeps its extras such as the number and the mode, and adds the code as
                    // "identity_key_sms".
                    if (identity == 3) {
                        Intent intent = getIntent().setClass(this, ResetPayPasswordActivity.class);
                        intent.putExtra("identity_key_sms", sms_code);
                        startActivity(intent);
                    } else if (identity == 4) {
                        UserSetRequest req = new UserSetRequest();
                        req.mobile = tel;
                        req.ConfirmCode = sms_code;
                        req.token = GlobalSettings.sToken;
                        UserSetTask task = new UserSetTask();
                        task.setRequest(req);
                        task.addListener(new NetTaskListener<UserSetRequest, UserSetResponse>() {
                            @Override
                            public void onException(INetTask<UserSetRequest, UserSetResponse> task, Exception e) {

                            }

                            @Override
                            public void onComplete(INetTask<UserSetRequest, UserSetResponse> task,
                                    UserSetResponse response) {
                                // On success, the cached user is replaced by the response's Res,
                                // and the first step is finished by name before this screen
                                // closes.
                                if (response.ResultCode == 200) {
                                    toast("保存成功");
                                    GlobalSettings.sUser = response.Res;
                                    CommonUtility.finishActivityFromName(RegisterFirstStepActivity.class
                                            .getSimpleName());
                                    RegisterSecondStepActivity.this.finish();
                                } else if (response.ResultCode == -2005) {
                                    CommonUtility.tip(getContext(), "您已经认证或者正在等待审核认证中，不可修改数据。");
                                } else {
                                    CommonUtility.tip(getContext(), "修改失败，请稍后再试。");
                                }
                            }
                        });
                        add(task);
                    } else {
                        // In the remaining modes, a token-only UserSetTask is sent and its result
                        // is ignored. The third step opens immediately, without waiting for that
                        // request.
                        UserSetRequest req = new UserSetRequest();
                        req.token = GlobalSettings.sToken;
                        UserSetTask task = new UserSetTask();
                        task.setRequest(req);
                        task.addListener(new NetTaskListener<UserSetRequest, UserSetResponse>() {
                            @Override
                            public void onException(INetTask<UserSetRequest, UserSetResponse> task, Exception e) {

                            }

                            @Override
                            public void onComplete(INetTask<UserSetRequest, UserSetResponse> task,
                                    UserSetResponse response) {
                            }
                        });
                        add(task);

                        // The incoming intent is reused in the same way as in mode 3, so the third
                        // step receives the number, the mode and the code.
                        Intent intent = getIntent().setClass(this, RegisterThirdStepActivity.class);
                        intent.putExtra("identity_key_sms", sms_code);
                        startActivity(intent);
                    }
                }
            } else {
                toast("请输入手机验证码");
            }
        }
    }

    /**
     * Requests an SMS code for tel using the current ConfirmCodeType. A toast appears only when
     * ResultCode is 200 and Res is 1; every other outcome, including exceptions, is silent. An
     * empty tel shows a prompt instead of sending.
     */
    void getSmsCode() {
        if (!CommonUtility.isNull(tel)) {
            ConfirmCodeGetRequest req = new ConfirmCodeGetRequest();
            req.mobile = tel;
            req.ConfirmCodeType = ConfirmCodeType;
            ConfirmCodeGetTask task = new ConfirmCodeGetTask();
            task.setRequest(req);
            task.addListener(new NetTaskListener<ConfirmCodeGetRequest, ConfirmCodeGetResponse>() {
                @Override
                public void onComplete(INetTask<ConfirmCodeGetRequest, ConfirmCodeGetResponse> task,
                        ConfirmCodeGetResponse response) {
                    if (response.ResultCode == 200) {
                        if (response.Res == 1) { // 已经发送
                            toast("验证码发送成功");
                        }
                    }
                }
                @Override
                public void onException(INetTask<ConfirmCodeGetRequest, ConfirmCodeGetResponse> task, Exception e) {
                }
            });
            add(task);
        } else {
            toast("请输入手机号");
        }
    }


    /**
     * Ticks once per second. Each pass decrements time and sends the new value as the message's
     * what, then sleeps. Starting from 120, the handler sees 119, 118 and so on down to 0, with
     * the 0 arriving about 119 seconds after the start. It runs off the main thread, so it leaves
     * all view changes to timerHandler.
     */
    Runnable runTimeThread = new Runnable() {
        @Override
        public void run() {
            while (time > 0) {
                time--;
                timerHandler.sendEmptyMessage(time);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            text_seconds.setText(msg.what + "后重新发送");
            if (msg.what == 0) {
                text_seconds.setVisibility(View.GONE);
                text_unreceive_sms_code.setTextColor(getResources().getColor(R.color.border_blue));
                text_unreceive_sms_code.setClickable(true);
            }
        }
    };
}
