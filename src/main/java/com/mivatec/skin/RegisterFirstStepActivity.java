/*
 * Collects an 11-digit phone number and sends it into the SMS-code flow, with the title, button
 * text and agreement line chosen by the integer extra "identity_key_1". In modes 0 and 4 it first
 * asks the server through UserCheckRegistTask whether the number is free, and calls
 * CommonUtility.confirmSendCode only when the response says so. Every other mode passes the number
 * to confirmSendCode directly. Tapping the agreement text opens ShengmingActivity, and the left
 * nav button closes the screen.
 */
package com.mivatec.skin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.mivatec.skin.net.UserCheckRegistTask;
import com.mivatec.skin.net.UserCheckRegistTask.UserCheckRegistRequest;
import com.mivatec.skin.net.UserCheckRegistTask.UserCheckRegistResponse;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

public class RegisterFirstStepActivity extends BasicActivity {

    /**
     * Read once in onCreate, and 0 when the extra is absent. Values 0 to 4 each get their own
     * labels, while any other value keeps the layout defaults. The value is also passed on to
     * confirmSendCode, so later steps see the same mode.
     */
    private int operateType;
    private Button btn_register;
    private TextView text_agree;
    private EditText edit_tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_1);
        init();
        operateType = getIntent().getIntExtra("identity_key_1", 0);
        btn_register = (Button) findViewById(R.id.btn_register);
        text_agree = (TextView) findViewById(R.id.text_agree);
        edit_tel = (EditText) findViewById(R.id.edit_tel);
        
        // Mode 0 is registration. When GlobalSettings.login_type is 2, only the title changes to
        // ask for phone binding; the left button and the agreement line stay as for registration.
        if (operateType == 0) {
            if (GlobalSettings.login_type == 2) {
                setNavTitle("绑定您的手机号");
                setNavLeftBtn("登录");
            } else {
                setNavTitle("注册");
                setNavLeftBtn("登录");
            }
            
        } else if (operateType == 1) {
            setNavTitle("修改密码");
            setNavLeftBtn("系统设置");
            // The non-registration modes relabel the button and hide the agreement line, whose
            // text refers to pressing the register button.
            btn_register.setText("提交");
            text_agree.setVisibility(View.GONE);
        } else if (operateType == 2) {
            setNavTitle("忘记密码");
            btn_register.setText("提交");
            text_agree.setVisibility(View.GONE);
        } else if (operateType == 3) {
            setNavTitle("设置支付密码");
            btn_register.setText("提交");
            text_agree.setVisibility(View.GONE);
        } else if (operateType == 4) {
            setNavTitle("输入手机号码");
            btn_register.setText("下一步");
            text_agree.setVisibility(View.GONE);
        }
        
        String content = "<font color='#7a7a7a'>点击上面的“注册”按钮，即表示你接受并同意《</font><font color='#36d49a'>皮肤科医生软件使用许可及服务协议</font>》</font>";
        // Html.fromHtml turns the font tags into coloured spans: grey for the sentence and green
        // for the agreement title.
        text_agree.setText(Html.fromHtml(content));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left) {
            this.finish();
        } else if (id == R.id.btn_register) {
            // The number is checked in two steps. The length must be exactly 11, and then
            // Long.parseLong rejects non-numeric text: for example, "1380013800a" passes the
            // length test but throws and shows the second toast. The parsed value is discarded;
            // only whether the parse throws matters.
            final String tel = edit_tel.getText().toString();
            try {
                if (tel.length() != 11) {
                    toast("请输入11位手机号码");
                    return;
                }
                long number = Long.parseLong(tel);
            } catch (Exception e) {
                toast("请输入11位正确手机号码");
                return;
            }

            if (!CommonUtility.isNull(tel)) {
                // Only modes 0 and 4 make the server round trip before a code is sent.
                if (operateType == 0 || operateType == 4) {
                    UserCheckRegistRequest request = new UserCheckRegistRequest();
                    request.mobile = tel;
                    UserCheckRegistTask task = new UserCheckRegistTask();
                    task.setRequest(request);
                    task.addListener(new NetTaskListener<UserCheckRegistRequest, UserCheckRegistResponse>() {
                        // Network failures are ignored: no message is shown, and the button can
                        // simply be tapped again.
                        @Override
                        public void onException(INetTask<UserCheckRegistRequest, UserCheckRegistResponse> task, Exception e) {
                        }

                        @Override
                        public void onComplete(INetTask<UserCheckRegistRequest, UserCheckRegistResponse> task,
                                UserCheckRegistResponse response) {
                            // Only ResultCode 200 is examined. Within it, Res 1 continues to the
                            // code step, 0 reports that the number is already registered, and
                            // -1002 reports an empty number. Any other value does nothing.
                            if (response.ResultCode == 200) {
                                try {
                                    int res = response.Res;
                                    if (1 == res) {
                                        // getContext() is cast to Activity here, whereas the
                                        // direct path below passes this. tel and operateType are
                                        // captured from the enclosing click.
                                        CommonUtility.confirmSendCode((Activity) getContext(), tel, operateType);
                                    } else if (0 == res) {
                                        toast("手机号码已经注册");
                                    } else if (-1002 == res) {
                                        toast("手机号码不能为空");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // The click handler returns right after add(task). The outcome is handled only
                    // in the listener above.
                    add(task);
                } else {
                    CommonUtility.confirmSendCode(this, tel, operateType);
                }
            } else {
                toast("请输入手机号");
            }
        } else if (id == R.id.text_agree) {
            // Any tap on the agreement line opens the agreement screen, whatever the mode.
            startActivity(new Intent(this, ShengmingActivity.class));
        }
    }
}
