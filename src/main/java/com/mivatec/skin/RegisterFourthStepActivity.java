/*
 * Final registration screen, shown as a success page, with its nav back view hidden and the back
 * key ignored. Any click sends a UserSetTask carrying the stored token. On ResultCode 200 it then
 * fetches the user GlobalSettings.sUid with UserGetTask and stores the single returned record in
 * GlobalSettings.sUser. It routes by that record's User_Type: 0 reopens this screen, 1 opens the
 * patient profile editor and 2 the doctor profile editor. For types 1 and 2 it also finishes the
 * earlier registration steps and the login screen by name.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.mivatec.skin.net.UserGetTask;
import com.mivatec.skin.net.UserGetTask.UserGetRequest;
import com.mivatec.skin.net.UserGetTask.UserGetResponse;
import com.mivatec.skin.net.UserSetTask;
import com.mivatec.skin.net.UserSetTask.UserSetRequest;
import com.mivatec.skin.net.UserSetTask.UserSetResponse;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;

public class RegisterFourthStepActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_4);
        init();
        // Together with the empty onBackPressed below, hiding back leaves the click flow as the
        // only way off this screen.
        back.setVisibility(View.GONE);
        setNavTitle("注册成功");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_is_patinenter) {
        } else if (id == R.id.rl_is_doctor) {
        }
        // Sent for every click that reaches this handler; the token from GlobalSettings is the
        // only field set.
        UserSetRequest request = new UserSetRequest();
        request.token = GlobalSettings.sToken;
        UserSetTask task = new UserSetTask();
        task.setRequest(request);
        task.addListener(new NetTaskListener<UserSetRequest, UserSetResponse>() {
            // Failures are silent, and nothing prevents another click from sending the request
            // again.
            @Override
            public void onException(INetTask<UserSetRequest, UserSetResponse> task, Exception e) {
            }

            @Override
            public void onComplete(INetTask<UserSetRequest, UserSetResponse> task, UserSetResponse response) {
                // The user fetch starts only inside this success branch, so the two requests
                // always run in order. A non-200 result shows the server-unavailable string
                // instead.
                if (response.ResultCode == 200) {
                    UserGetRequest req = new UserGetRequest();
                    // uids is a list even though exactly one id is requested; sUid is boxed with
                    // Long.valueOf.
                    req.uids = new ArrayList<Long>();
                    req.uids.add(Long.valueOf(GlobalSettings.sUid));
                    UserGetTask t = new UserGetTask();
                    t.setRequest(req);
                    t.addListener(new NetTaskListener<UserGetRequest, UserGetResponse>() {
                        @Override
                        public void onException(INetTask<UserGetRequest, UserGetResponse> task, Exception e) {
                        }

                        @Override
                        public void onComplete(INetTask<UserGetRequest, UserGetResponse> task, UserGetResponse response) {
                            // Unless exactly one user comes back, sUser stays unchanged and no
                            // screen opens.
                            if (response.ResultCode == 200) {
                                // 获取具体信息
                                if (response.Res != null && response.Res.size() == 1) {
                                    GlobalSettings.sUser = response.Res.get(0);
                                    int user_type = GlobalSettings.sUser.User_Type; // 1普通用户
                                                                                    // 2医生
                                    if (user_type == 0) { // 身份未认证
                                        // Type 0 starts another copy of this same screen on top of
                                        // this one without finishing it.
                                        Intent intent = new Intent(getContext(), RegisterFourthStepActivity.class);
                                        startActivity(intent);
                                    } else { // 编辑个人、医生资料
                                        Intent intent = null;
                                        if (user_type == 1) {
                                            intent = new Intent(getContext(), PatientProfileEditActivity.class);
                                        } else if (user_type == 2) {
                                            intent = new Intent(getContext(), DoctorProfileEditActivity.class);
                                        }
                                        // This is the same extra that the second step sets when it
                                        // opens the patient editor.
                                        intent.putExtra("identity_key", true);
                                        // The editor is started first. Then the first three
                                        // registration screens and the login screen are finished
                                        // by simple class name, so leaving the editor does not
                                        // lead back into registration. This screen itself is not
                                        // finished here.
                                        startActivity(intent);
                                        /* 关闭界面 */
                                        CommonUtility.finishActivityFromName(RegisterFirstStepActivity.class
                                                .getSimpleName());
                                        CommonUtility.finishActivityFromName(RegisterSecondStepActivity.class
                                                .getSimpleName());
                                        CommonUtility.finishActivityFromName(RegisterThirdStepActivity.class
                                                .getSimpleName());
                                        CommonUtility.finishActivityFromName(LoginActivity.class.getSimpleName());
                                    }
                                }
                            }
                        }
                    });
                    add(t);
                } else {
                    // The fetch is never started after a failed update.
                    toast(R.string.server_unavailable);
                }
            }
        });
        add(task);
    };

    /**
     * Deliberately empty, so the system back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
