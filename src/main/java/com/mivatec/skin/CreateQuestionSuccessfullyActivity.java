/*
 * Shows the confirmation screen after a question or a treatment reservation is created, choosing
 * between the two modes by the boolean "identity_key" extra. onCreate fills the texts, starts a
 * one-second countdown thread and issues the requests: the doctor lookup, the coupon list and, in
 * question mode only, a recommended-doctor list. Those results change the tip text, reveal the
 * invite entry and add clickable doctor rows. onClick and doctorListener then open follow-up
 * screens or assign a doctor, reading the question JSON that onCreate stored. The countdown thread
 * runs until onDestroy clears isRunning.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.task.RequestTask;
import com.mivatec.skin.extra.TreatementProjectExtra;
import com.mivatec.skin.extra.TreatmentProjectItemExtra;
import com.mivatec.skin.net.DoctorReserveDetailTask;
import com.mivatec.skin.net.DoctorReserveListTask;
import com.mivatec.skin.net.GetConponListTask;
import com.mivatec.skin.net.QuestionGetTask;
import com.mivatec.skin.net.UserGetTask;
import com.mivatec.skin.net.entity.Activities;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class CreateQuestionSuccessfullyActivity extends BasicActivity {
    /** 项目价格 */
    private LinearLayout ll_cost;
    /** 项目推荐医生 */
    private LinearLayout ll_recommend_doctor;
    // The three countdown fields hold the only countdown state: handler parses their current text
    // on every tick, so the layout must start them with integer text.
    private TextView mTextHour;
    private TextView mTextMin;
    private TextView mTextSec;
    TextView tip;
    // Stays null in reservation mode, or when the question JSON has no "Doctor_Uid".
    public Long mDoctorUid;
    // Request body for the recommended-doctor list. onCreate fills it and sends it only in
    // question mode.
    HashMap<String, Object> params = new HashMap<String, Object>();
    // Checked by the timer thread before each tick; onDestroy clears it, and the loop then ends
    // after its current one-second sleep.
    boolean isRunning = true;
    boolean isTreatmentReserve=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_question_successfully);

        Intent i = getIntent();
        // In question mode the caller puts a JSON string under this same key. Android's
        // getBooleanExtra returns the default false for a non-boolean value, so that case lands in
        // the question branch.
        isTreatmentReserve = i.getBooleanExtra("identity_key", false);
        // 项目价格
        ll_cost = (LinearLayout) findViewById(R.id.ll_cost);
        // 推荐医生
        ll_recommend_doctor = (LinearLayout) findViewById(R.id.ll_recommend_doctor);
        mTextHour = (TextView) findViewById(R.id.text_hour);
        mTextMin = (TextView) findViewById(R.id.text_min);
        mTextSec = (TextView) findViewById(R.id.text_sec);
        // Runs before tip is looked up, so init cannot see tip through the field.
        init();
        tip = (TextView) this.findViewById(R.id.tip);
        if (isTreatmentReserve) {
            setNavTitle("创建预约成功");
            TextView create = (TextView) findViewById(R.id.create);
            Button button = (Button) findViewById(R.id.btn_cost);
            create.setText("创建预约成功");
            tip.setText("我们会尽快与医院沟通确认您的预约，请耐心等待，预约成功后您会收到确认短信");
            button.setText("查看我的项目");
            setNavLeftBtnGone();
        } else {
            // Only this branch sets questionJson. The readers of it, the question branch of
            // onClick and doctorListener, are reached only when isTreatmentReserve is false.
            questionJson = i.getStringExtra("identity_key");
            setNavTitle("创建成功");
            try {
                // A parse failure is only logged, leaving mDoctorUid null for getDoctor.
                mDoctorUid = new JSONObject(questionJson).getLong("Doctor_Uid");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // 右侧“确认”按钮
        setNavRightBtn("确认");
        // 从医生报价流程创建时隐藏价格项
        boolean isCost2Doctor = getIntent().getBooleanExtra("identity_key_create_cost_2_doctor", false);
        // When the screen was reached through the doctor-quote flow, the price row is hidden.
        if (isCost2Doctor) {
            ll_cost.setVisibility(View.GONE);
        }
        params.put("api", "User.GetList");
        params.put("pageSize", 3);
        params.put("User_Type", 2);
        params.put("token", GlobalSettings.sToken);
        params.put("Default", 1);

        //定时器
        new Thread() {
            @Override
            public void run() {
                try {
                    while (isRunning) {
                        Thread.sleep(1000);
                        handler.sendEmptyMessage(0);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // getDoctor and getActivities run in both modes; only the recommended-doctor request below
        // is limited to question mode.
        getDoctor();
        getActivities();
        if (!isTreatmentReserve) {
            new RequestTask(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
                @Override
                public void callback(Object result) {
                    try {
                        // Expects Res.Users to be an array of wrappers, each holding a "User"
                        // object. Any missing key aborts the loop, keeping the rows already added.
                        JSONArray users = ((JSONObject) result).getJSONObject("Res").getJSONArray("Users");
                        for (int n = 0; n < users.length(); n++) {
                            TextView doctor = new TextView(activity);
                            doctor.setText(users.getJSONObject(n).getJSONObject("User").getString("Name"));
                            // The tag carries the whole User JSON. doctorListener reads "Cost" and
                            // "Uid" back from it.
                            doctor.setTag(users.getJSONObject(n).getJSONObject("User"));
                            doctor.setOnClickListener(doctorListener);
                            ll_recommend_doctor.addView(doctor);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            })).execute(params);
        }
    }

    private void getActivities() {
        GetConponListTask task = new GetConponListTask();
        task.addListener(new NetTaskListener<GetConponListTask.GetConponListRequest, GetConponListTask.GetConponListResponse>() {
            @Override
            public void onComplete(INetTask<GetConponListTask.GetConponListRequest, GetConponListTask.GetConponListResponse> task, GetConponListTask.GetConponListResponse response) {
                // A null or empty list leaves the invite entry as the layout defines it.
                if (response == null || response.size() <= 0) {
                    return;
                }
                for (Activities bean : response) {
                    // The first entry whose type is "conpon" reveals the invite-friends view, and
                    // the loop stops there because one match is enough.
                    if (bean.type.equals("conpon")) {
                        findViewById(R.id.invite_friends).setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }

            @Override
            public void onException(INetTask<GetConponListTask.GetConponListRequest, GetConponListTask.GetConponListResponse> task, Exception e) {
                e.printStackTrace();
            }
        });
        add(task);
    }

    private void getDoctor() {
        UserGetTask task = new UserGetTask();
        UserGetTask.UserGetRequest req = new UserGetTask.UserGetRequest();
        req.uids = new ArrayList<Long>();
        // In reservation mode mDoctorUid is null, so the list then holds a single null id.
        req.uids.add(mDoctorUid);
        task.setRequest(req);
        task.addListener(new NetTaskListener<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse>() {
            @Override
            public void onComplete(INetTask<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse> task, UserGetTask.UserGetResponse response) {
                // Only a 200 result with at least one user changes the tip; any other outcome
                // keeps the text set in onCreate.
                if (response != null) {
                    if (response.ResultCode == 200) {
                        if (response.Res.size() > 0) {
                            User user = response.Res.get(0);
                            // For the fixed assistant account the name is blanked, so the tip
                            // starts directly with the word for doctor.
                            if (user.Name.equals("蜜肤助手")) {
                                user.Name = "";
                            }
                            tip.setText(user.Name + "医生会尽快回答您的问题，请耐心等待");
                        }
                    }
                }
            }

            @Override
            public void onException(INetTask<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse> task, Exception e) {

            }
        });
        add(task);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The main button serves both modes: in reservation mode it opens the reservation's
        // project page, otherwise the question's detail page.
        if (viewId == R.id.btn_cost) {
            // 项目报价
            if (isTreatmentReserve) {
                // Closes the earlier reservation screen, found by its class name, before the
                // detail request starts.
                CommonUtility.finishActivityFromName(TreatmentReserveActivity.class.getSimpleName());
                TreatmentProjectItemExtra extra = new TreatmentProjectItemExtra();
                extra.getFrom(this.getIntent());
                DoctorReserveDetailTask task = new DoctorReserveDetailTask();
                DoctorReserveDetailTask.DoctorReserveDetailRequest req = new DoctorReserveDetailTask.DoctorReserveDetailRequest();
                // The reservation id comes from the item extra that the launching intent carried.
                req.reserveid = extra.getUser().id;
                task.setRequest(req);
                task.addListener(new NetTaskListener<DoctorReserveDetailTask.DoctorReserveDetailRequest, DoctorReserveDetailTask.DoctorReserveDetailResponse>() {
                    @Override
                    public void onComplete(INetTask<DoctorReserveDetailTask.DoctorReserveDetailRequest, DoctorReserveDetailTask.DoctorReserveDetailResponse> task, DoctorReserveDetailTask.DoctorReserveDetailResponse response) {
                        if (response != null && response.size() > 0) {
                            // Only the first detail row is used. Its fields are copied into a
                            // list-item object, because the project page takes its input as that
                            // type.
                            DoctorReserveDetailTask.DoctorReserveDetail item = response.get(0);
                            DoctorReserveListTask.DoctorReserveItem reseve = new DoctorReserveListTask.DoctorReserveItem();
                            reseve.discount_price = item.discount_price;
                            reseve.hospital = item.hospital;
                            reseve.id = item.id;
                            reseve.name = item.name;
                            reseve.reserve_no = item.reserve_no;
                            reseve.status = item.status;
                            reseve.url = item.url;
                            TreatementProjectExtra extra = new TreatementProjectExtra();
                            extra.setUser(reseve);
                            Intent i = new Intent(CreateQuestionSuccessfullyActivity.this, MyTreatmentProjectActivity.class);
                            // The project page opens only if putTo reports that the extra was
                            // written to the intent.
                            if (extra.putTo(i)) {
                                startActivity(i);
                            }
                        }
                    }

                    @Override
                    public void onException(INetTask<DoctorReserveDetailTask.DoctorReserveDetailRequest, DoctorReserveDetailTask.DoctorReserveDetailResponse> task, Exception e) {

                    }
                });
                add(task);
            } else {
                // 查看问题详情
                QuestionGetTask task = new QuestionGetTask();
                QuestionGetTask.QuestionGetRequest req = new QuestionGetTask.QuestionGetRequest();
                req.qids = new ArrayList<Long>();
                req.token = GlobalSettings.sToken;
                try {
                    JSONObject obj = new JSONObject(questionJson);
                    // A question JSON without "Qid" throws here. The catch below then skips the
                    // request, so the click does nothing.
                    req.qids.add(obj.getLong("Qid"));

                    task.setRequest(req);
                    task.addListener(new NetTaskListener<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse>() {
                        @Override
                        public void onException(INetTask<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse> task, Exception e) {

                        }

                        @Override
                        public void onComplete(INetTask<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse> task, QuestionGetTask.QuestionGetResponse response) {
                            if (response != null && response.Res.size() > 0) {
                                QuestionAnswer answer = response.Res.get(0);
                                Intent i = new Intent(CreateQuestionSuccessfullyActivity.this, QuestionDetailActivity.class);
                                try {
                                    // The fetched answer is passed on as JSON text under
                                    // "identity_key", the same key this screen reads its own
                                    // question JSON from.
                                    i.putExtra("identity_key", JsonUtil.convert(answer));
                                    startActivity(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    add(task);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else if (viewId == R.id.text_right) {// 确认
            if (isTreatmentReserve) {
                Intent i = new Intent(getContext(), MyTreatmentProjectListActivity.class);
                startActivity(i);
            } else {
                // Any open question-detail screen is closed before a new one starts, so only one
                // instance remains.
                CommonUtility.finishActivityFromName(MyQuestionDetailActivity.class.getSimpleName());
                startActivity(new Intent(activity, MyQuestionDetailActivity.class));
            }
            // Confirm always closes this screen, whichever mode opened it.
            finish();
        } else if (viewId == R.id.btn_left) {
            finish();
        } else if (viewId == R.id.ll_recommend_doctor) {
            // 推荐医生
        } else if (viewId == R.id.invite_friends) {
            Intent i = new Intent(getContext(), FavourableDetailActivity.class);
            startActivity(i);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only stops the ticker loop. A message already posted may still reach handler after
        // destruction.
        isRunning = false;
    }

    /**
     * 定时器
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The countdown value is rebuilt from the displayed text on every tick. Example:
            // 01:00:00 gives sec -1, which borrows to min -1, which borrows to hour 0, and the
            // display becomes "00", "59", "59".
            int hour = Integer.parseInt(CommonUtility.getText(mTextHour));
            int min = Integer.parseInt(CommonUtility.getText(mTextMin));
            int sec = Integer.parseInt(CommonUtility.getText(mTextSec));
            if (--sec < 0) {
                min--;
                sec = 59;
                if (min < 0) {
                    hour--;
                    min = 59;
                }
            }
            // Once hours go negative, all fields clamp to zero. From 00:00:00 the borrow chain
            // reaches hour -1 and is reset, so the display stays at 00:00:00.
            if (hour < 0) {
                hour = 0;
                min = 0;
                sec = 0;
            }
            // Hours always get one leading zero, unlike minutes and seconds, which are zero-padded
            // only below 10.
            mTextHour.setText("0" + hour);
            if (min < 10) {
                mTextMin.setText("0" + min);
            } else {
                mTextMin.setText("" + min);
            }
            if (sec < 10) {
                mTextSec.setText("0" + sec);
            } else {
                mTextSec.setText("" + sec);
            }
        }
    };
    String questionJson;

    /**
     * 推荐医生点击监听。
     * 医生费用大于0时跳转到报价页面，否则直接指定该医生回答问题
     */
    View.OnClickListener doctorListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag set in onCreate's callback holds the clicked doctor's User JSON.
            final JSONObject doctorInfo = (JSONObject) v.getTag();
            try {
                double cost = doctorInfo.getDouble("Cost");
                // A doctor with a positive cost goes to the quote screen with the doctor JSON and
                // the question id. A free doctor is assigned at once through Question.Set.
                if (cost > 0) {
                    Intent intent = new Intent(activity, Cost2DoctorActivity.class);
                    intent.putExtra("identity_key_cost_must_over_zero", true);
                    intent.putExtra("identity_key", doctorInfo.toString());
                    intent.putExtra("identity_key_question_id", new JSONObject(questionJson).getString("Qid"));
                    startActivity(intent);
                } else {
                    // 不需要报价
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("api", "Question.Set");
                    params.put("token", GlobalSettings.sToken);
                    // Marks the question as appointed to this doctor and sends status 2 along with
                    // it.
                    params.put("Is_Appoint", 1);
                    params.put("Doctor_Uid", doctorInfo.getString("Uid"));
                    params.put("qid", new JSONObject(questionJson).getString("Qid"));
                    params.put("Status", 2);

                    RequestHandler requestHandler = new RequestHandler(activity, new HandlerCallback() {
                        @Override
                        public void callback(Object result) {
                            if (!CommonUtility.isNull(result)) {
                                JSONObject object = (JSONObject) result;

                                // Nothing happens unless the response passes response200. A null
                                // result or a failed response leaves the user on this screen.
                                if (CommonUtility.response200(object)) {
                                    try {
                                        Intent intent = new Intent(activity, CreateQuestionSuccessAndChatActivity.class);
                                        // The Qid for the chat screen comes from the server's Res
                                        // object, not from questionJson.
                                        object = object.getJSONObject("Res");
                                        intent.putExtra("identity_key_doctor_info", doctorInfo.toString());
                                        intent.putExtra("identity_key", object.getString("Qid"));
                                        startActivity(intent);
                                        // Closes the quote screens, found by class name, so that
                                        // back navigation does not return to them.
                                        CommonUtility.finishActivityFromName(Cost2DoctorActivity.class.getSimpleName());
                                        CommonUtility.finishActivityFromName(Cost2DoctorSuccessActivity.class.getSimpleName());
                                        // The three broadcasts ask the chat list and the question
                                        // screens to refresh; the last one also carries
                                        // "identity_key_1" as true.
                                        Intent intent1 = new Intent("com.mivatec.skin.chat_list.receiver");
                                        sendBroadcast(intent1);//刷新会话列表
                                        intent1 = new Intent("com.mivatec.skin.question.update.receiver");
                                        sendBroadcast(intent1);
                                        intent1 = new Intent("com.mivatec.skin.question.receiver");
                                        intent1.putExtra("identity_key_1", true);
                                        sendBroadcast(intent1);
                                        // This screen closes only after the chat screen has
                                        // started and the broadcasts have been sent. An exception
                                        // before this point leaves it open.
                                        finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                    new RequestTask(activity, "mf_test/handler.aspx", requestHandler).execute(params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
