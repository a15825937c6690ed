/*
 * Shows the doctors listed in GlobalSettings.curretnYizhen.doctoractivity and lets a logged-in
 * patient take one of their places. onCreate builds the list and calls getData, which sends the
 * doctor uids to loadData. loadData fetches the profiles, merges each with its entry's price, left
 * and id, and hands them to showDoctors. After a successful load, message 8 starts a timer that
 * polls each activity's remaining places and refreshes rows through message 3. A tap runs a chain
 * of checks, checkPatientDoctor, checkUserBuy, checkYizhenDoctorLeft and notifyDoctorLeft, that
 * ends by opening CreateQuestionActivity. Worker threads report back only through myHandler codes,
 * and array_doctor is shared by the UI thread and the polling threads.
 */
package com.mivatec.skin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.soltazo.common.utils.CommonUtility;
import com.soltazo.common.widget.LoadingView;
import com.mivatec.skin.CreateQuestionActivity;
import com.mivatec.skin.LoginActivity;
import com.mivatec.skin.adapter.DoctorYizhenAdapter;
import com.mivatec.skin.net.CheckIsYizhenTask;
import com.mivatec.skin.net.KepuGetDoctorListTask;
import com.mivatec.skin.net.QuestionCheckAnsweringTask;
import com.mivatec.skin.util.GlobalSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorYizhenDoctorFragment extends BasicStateView implements
        AdapterView.OnItemClickListener {

    /**
     * Static, so every instance shares one list. Each element's toString must parse as a JSON
     * object, because rows are always read back through new JSONObject(...toString()).
     */
    private static ArrayList<Object> array_doctor = new ArrayList<>();
    private DoctorYizhenAdapter kepuDoctorAdapter;
    private static boolean isClick = false;
    private PullToRefreshListView list_morentuijian;
    /**
     * Created as a daemon Timer in onCreate, so it never keeps the process alive. onDestroy
     * cancels it and sets it to null.
     */
    private Timer timer;
    /**
     * Holds activity ids, one added each time a profile matches a doctoractivity entry, in the
     * order they match. The polling task uses the same index i here and in array_doctor.
     */
    private ArrayList<String> docotor_to_activity_id = new ArrayList<>();

    public DoctorYizhenDoctorFragment(Context context) {
        super(context);
    }

    public DoctorYizhenDoctorFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoctorYizhenDoctorFragment(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContentView(R.layout.view_yizhen_doctor_fragment);
        list_morentuijian = findViewById(R.id.list_morentuijian,
                PullToRefreshListView.class);
        list_morentuijian.setOnItemClickListener(this);
        timer = new Timer(true);
        // Must run after list_morentuijian is found, because loadData calls methods on it straight
        // away.
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onItemClick ignores a tap on the row equal to mClickPos, so resetting it here lets the
        // same doctor be picked again after returning to this view.
        mClickPos = -1;
    }

    protected void getData() {
        // Does nothing when doctoractivity is null or empty, so the list stays unloaded and
        // polling never starts. A non-numeric doctorid makes Long.valueOf throw
        // NumberFormatException.
        if(GlobalSettings.curretnYizhen.doctoractivity != null && !GlobalSettings.curretnYizhen.doctoractivity.isEmpty()) {
            ArrayList<Long> doctorUids = new ArrayList<>();
            for(CheckIsYizhenTask.YizhenDoctor item : GlobalSettings.curretnYizhen.doctoractivity) {
                doctorUids.add(Long.valueOf(item.doctorid));
            }
            loadData(doctorUids);
        }
    }

    private void loadData(ArrayList<Long> doctorUids) {
        if (doctorUids == null || doctorUids.isEmpty())
            return;
        KepuGetDoctorListTask.KepuGetDoctorListRequest request = new KepuGetDoctorListTask.KepuGetDoctorListRequest();
        request.doctorid = doctorUids;
        KepuGetDoctorListTask task = new KepuGetDoctorListTask();
        task.setRequest(request);
        // Empty type 0 is set before the request. Completion replaces it with 2 when the parse
        // succeeds, or with 3 on a non-200 code or an exception.
        list_morentuijian.setContextEmptyType(true, 0);
        task.addListener(new NetTaskListener<KepuGetDoctorListTask.KepuGetDoctorListRequest,
                KepuGetDoctorListTask.KepuGetDoctorListResponse>() {
            @Override
            public void onComplete(INetTask<KepuGetDoctorListTask.KepuGetDoctorListRequest,
                    KepuGetDoctorListTask.KepuGetDoctorListResponse> task,
                                   KepuGetDoctorListTask.KepuGetDoctorListResponse response) {
                list_morentuijian.doComplete();
                if(response.ResultCode != 200) {
                    list_morentuijian.setContextEmptyType(true, 3);
                } else {
                    // A fresh list on each successful load, so ids from an earlier load are not
                    // carried over.
                    docotor_to_activity_id = new ArrayList<>();
                    try {
                        // Each profile is matched to a doctoractivity entry by its "Uid". The
                        // matched entry's price and left are copied in, and "doctorid" is
                        // overwritten with the entry's id. Example: a profile with Uid "42" and
                        // entry {doctorid "42", id "7"} becomes a row whose doctorid is "7".
                        // Profiles with no match are still listed, but without price or left.
                        JSONArray data = new JSONArray(JsonUtil.convert(response.Res.Users));
                        JSONArray yizhenData = new JSONArray();
                        for(int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            for(CheckIsYizhenTask.YizhenDoctor doctor : GlobalSettings.curretnYizhen.doctoractivity) {
                                if(doctor.doctorid.equals(item.getString("Uid"))) {
                                    item.put("price", doctor.price);
                                    item.put("left", doctor.left);
                                    item.put("doctorid", doctor.id);
                                    docotor_to_activity_id.add(doctor.id);
                                }
                            }
                            yizhenData.put(item);
                        }
                        if(data.length() == 0)
                            list_morentuijian.setContextEmptyType(true, 2);
                        else
                            list_morentuijian.setContextEmptyType(false, 2);
                        // Polling is scheduled only after a parse succeeds. A TimerTask can be
                        // scheduled only once, so this relies on message 8 arriving once per task.
                        myHandler.sendEmptyMessage(8);
                        showDoctors(yizhenData);
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onException(INetTask<KepuGetDoctorListTask.KepuGetDoctorListRequest,
                    KepuGetDoctorListTask.KepuGetDoctorListResponse> task, Exception e) {
                list_morentuijian.setContextEmptyType(true, 3);
            }

        });
        add(task);
    }

    protected void showDoctors(JSONArray array) {

        // Refills the static list in place, so an adapter that already holds it sees the new rows.
        // The first call creates the adapter and needs the context to be an Activity.
        if (!array_doctor.isEmpty())
            array_doctor.clear();
        CommonUtility.putAll(array_doctor, array, true);
        if (kepuDoctorAdapter == null) {
            kepuDoctorAdapter = new DoctorYizhenAdapter((Activity) getContext(), array_doctor, true);
            list_morentuijian.setAdapter(kepuDoctorAdapter);
        } else {
            kepuDoctorAdapter.notifyUpdate(array_doctor);
        }
        kepuDoctorAdapter.notifyDataSetChanged();
    }

    /**
     * Built with no Looper argument, so it runs on the thread that created the view. Worker
     * threads send codes here: 0 is the daily-limit toast, 1 sold out, 3 refresh rows, 5 order
     * placed, 6 already paid, 7 order missing, 8 start polling. Any other code falls through to
     * the base handler.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    toast("每天只有一次参与义诊机会，欢迎您明天继续参与活动");
                    break;
                case 1:
                    toast("太受欢迎，这位医生的义诊已经售罄");
                    break;
                case 3:
                    if (kepuDoctorAdapter != null) {
                        kepuDoctorAdapter.notifyUpdate(array_doctor);
                        kepuDoctorAdapter.notifyDataSetChanged();
                    }
                    break;
                case 5:
                    toast("您已成功下单，开始提问");
                    break;
                case 6:
                    toast("订单已支付");
                    break;
                case 7:
                    toast("订单不存在");
                    break;
                case 8:
                    // poll the remaining places every 10 s after a 30 s delay
                    if(timer != null && task != null)
                        timer.schedule(task, 30000, 10000);
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };
    /**
     * The row whose check chain is running, or -1. A new tap on that row is ignored until
     * onResume, a failed check or a placed order resets it to -1.
     */
    int mClickPos = -1;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A uid of 0 means nobody is logged in. In that case the login screen opens and the host
        // activity finishes.
        if (GlobalSettings.sUid != 0) {
            JSONObject obj;
            try {
                obj = new JSONObject(array_doctor.get(position).toString());
                // getInt also accepts numeric strings, which matters because polling stores "left"
                // as a string. A row without "left" throws here, and the outer catch swallows it.
                int left = obj.getInt("left");
                if (left != 0) {
                    if (mClickPos != position) {
                        mClickPos = position;
                        isClick = true;
                        String yizhenDocotorUid = new String();
                        try {
                            // After the merge in loadData, "doctorid" holds the activity entry id,
                            // while "Uid" is the doctor's user id. The checks need both.
                            String doctorUid = obj.getString("doctorid");
                            yizhenDocotorUid = new JSONObject(
                                    array_doctor.get(position).toString())
                                    .getString("Uid");
                            checkPatientDoctor(yizhenDocotorUid, doctorUid,
                                    array_doctor.get(position));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    toast("义诊名额已满");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            startActivity(
                    new Intent(getContext(), LoginActivity.class));
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Each tick starts a new thread that makes one blocking GET per activity id. For index i, it
     * reads row i's current left, then fetches the server's left. If a row whose doctorid equals
     * that id shows a different number, row i is replaced. Example: row 0 shows 5 and the server
     * says 3, so row 0 becomes a copy with left "3" and message 3 refreshes the list.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < docotor_to_activity_id.size(); i++) {
                        String currrentLeft;
                        try {
                            currrentLeft = new JSONObject(array_doctor.get(i).toString()).getString("left");
                            String serverURL = "http://www.clinic.example/Admin/Activity/getLeft/id/" + docotor_to_activity_id.get(i) + "/ajax/1";
                            HttpGet httpRequest = new HttpGet(serverURL);
                            try {
                                HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
                                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                    String result = EntityUtils.toString(httpResponse.getEntity());
                                    String resResult = new JSONObject(result).getString("left");
                                    for (int j = 0; j < array_doctor.size(); j++) {
                                        // Compares the values as integers, so a stored "3" and a
                                        // server "3" count as equal whatever their JSON type.
                                        if (new JSONObject(array_doctor.get(j).toString()).get("doctorid").equals(docotor_to_activity_id.get(i))
                                                && !Integer.valueOf(currrentLeft).equals(Integer.valueOf(resResult))) {
                                            JSONObject json = new JSONObject();
                                            // Rows are replaced with a parsed copy rather than
                                            // edited, because every read goes through a fresh
                                            // parse of toString.
                                            json = new JSONObject(array_doctor.get(i).toString());
                                            json.remove("left");
                                            json.put("left", resResult);
                                            array_doctor.remove(i);
                                            array_doctor.add(i, json);
                                            myHandler.sendEmptyMessage(3);
                                        }
                                    }
                                }
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    };

    /**
     * Asks the server which doctors still owe this patient an answer. The result's Res text is
     * searched for the doctor's user Uid. If it is absent, the matching entry's ids are stored
     * globally and checkUserBuy runs next. If it is present, the tap is reset with a toast.
     */
    private void checkPatientDoctor(final String yizhenDocotorUid,
                                    final String doctorUid, final Object object) {
        QuestionCheckAnsweringTask task = new QuestionCheckAnsweringTask();
        QuestionCheckAnsweringTask.QuestionCheckAnsweringRequest req = new QuestionCheckAnsweringTask.QuestionCheckAnsweringRequest();
        req.token = GlobalSettings.sToken;
        req.uids = new ArrayList<Long>();
        req.uids.add(Long.valueOf(yizhenDocotorUid));
        task.setRequest(req);
        task.addListener(new NetTaskListener<QuestionCheckAnsweringTask.QuestionCheckAnsweringRequest,
                QuestionCheckAnsweringTask.QuestionCheckAnsweringResponse>() {
            @Override
            public void onComplete(
                    INetTask<QuestionCheckAnsweringTask.QuestionCheckAnsweringRequest,
                            QuestionCheckAnsweringTask.QuestionCheckAnsweringResponse> task,
                    QuestionCheckAnsweringTask.QuestionCheckAnsweringResponse response) {
                if (response != null
                        && response.ResultCode == 200) {
                    if (!response.Res.toString().contains(yizhenDocotorUid)) {
                        for(CheckIsYizhenTask.YizhenDoctor item : GlobalSettings.curretnYizhen.doctoractivity) {
                            if(item.doctorid.equals(yizhenDocotorUid)) {
                                // If several entries share the doctor id, the last one wins. Both
                                // ids are read later by checkYizhenDoctorLeft and
                                // notifyDoctorLeft.
                                GlobalSettings.yizhenActionId = item.id;
                                GlobalSettings.yizhenActivityId = item.activityid;
                            }
                        }
                        checkUserBuy(GlobalSettings.sUid + "", doctorUid, object);
                    } else {
                        mClickPos = -1;
                        toast("医生还有您的问题未解答,请选择其他义诊医生");
                        LoadingView.hide(getContext());
                        isClick = false;
                    }
                } else {
                    mClickPos = -1;
                    toast("医生还有您的问题未解答,请选择其他义诊医生");
                    LoadingView.hide(getContext());
                    isClick = false;
                }
            }

            @Override
            public void onException(
                    INetTask<QuestionCheckAnsweringTask.QuestionCheckAnsweringRequest,
                            QuestionCheckAnsweringTask.QuestionCheckAnsweringResponse> task, Exception e) {
                e.printStackTrace();
                // Only isClick is cleared here; mClickPos keeps this row blocked until onResume.
                isClick = false;
            }
        });
        add(task);
    }

    /**
     * Needs a cached user with a Uid. A worker thread then asks the condition endpoint about this
     * patient. ResMessage "0" continues to checkYizhenDoctorLeft on that same worker thread; any
     * other value sends message 0. A non-200 status or an exception ends the chain silently.
     */
    private void checkUserBuy(final String patientUid, final String doctorUid, final Object object) {
        if (GlobalSettings.sUser != null && GlobalSettings.sUser.Uid != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String serverURL = "http://www.clinic.example/Admin/Activity/checkCondition/uid/" + patientUid;
                    HttpGet httpRequest = new HttpGet(serverURL);
                    try {
                        HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            String result = EntityUtils.toString(httpResponse.getEntity());
                            String resResult = new JSONObject(result).getString("ResMessage");
                            if (resResult.equals("0")) {
                                checkYizhenDoctorLeft(doctorUid, object);
                            } else {
                                myHandler.sendEmptyMessage(0);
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
        } else {
            toast("您的账户信息已过时，请登录");
            isClick = false;
        }
    }

    /**
     * Makes blocking network calls, so it must run off the UI thread; its only caller is
     * checkUserBuy's worker. The URL uses GlobalSettings.yizhenActionId, not doctorUid. More than
     * 0 places left goes on to notifyDoctorLeft; otherwise the sold-out toast is sent.
     */
    protected void checkYizhenDoctorLeft(String doctorUid, Object object) {
        String serverURL = "http://www.clinic.example/Admin/Activity/getLeft/id/" + GlobalSettings.yizhenActionId + "/ajax/1";
        HttpGet httpRequest = new HttpGet(serverURL);
        try {
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                String resResult = new JSONObject(result).getString("left");
                if (Integer.valueOf(resResult) > 0) {
                    notifyDoctorLeft(object);
                } else {
                    myHandler.sendEmptyMessage(1);
                    myHandler.sendEmptyMessage(4);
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

    /**
     * On a new thread, places a pending order for the stored action id and the logged-in uid. On
     * ResultCode 200, ResultMessage is kept as yizhenCostId. The row's "User" object, with its
     * Cost replaced by the row's price, is passed to CreateQuestionActivity. Codes 1008, 1009,
     * 1010 and 1011 map to handler messages 1, 0, 6 and 7; any other code does nothing.
     */
    private void notifyDoctorLeft(final Object object) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String serverURL = "http://www.clinic.example/Admin/Activity/order/id/" + GlobalSettings.yizhenActionId + "/cuser/" + GlobalSettings.sUid + "/status/待支付";
                HttpGet httpRequest = new HttpGet(serverURL);
                try {
                    HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String result = EntityUtils.toString(httpResponse.getEntity());
                        String resultCode = new JSONObject(result).getString("ResultCode");
                        if (Integer.valueOf(resultCode) == 200) {
                            GlobalSettings.yizhenCostId = new JSONObject(result).getString("ResultMessage");
                            JSONObject obj = new JSONObject(object.toString());
                            JSONObject json = new JSONObject();
                            // obj is parsed fresh from the row, so removing and replacing Cost
                            // never touches array_doctor.
                            json = obj.getJSONObject("User");
                            json.remove("Cost");
                            json.put("Cost", new JSONObject(object.toString()).getString("price"));
                            Intent it = new Intent((Activity) getContext(),
                                    CreateQuestionActivity.class);

                            // 将医生信息传进去
                            it.putExtra("identity_key_doctor_info", json.toString());
                            it.putExtra("identity_key_create_cost_2_doctor", true);
                            it.putExtra("identity_key_question_edit", true);
                            startActivity(it);
                            isClick = false;
                            // This flag and yizhenCostId are the global order state that onDestroy
                            // clears.
                            GlobalSettings.isYizhenCoast = true;
                            myHandler.sendEmptyMessage(5);
                            mClickPos = -1;
                        } else if (resultCode.equals("1008")) {
                            myHandler.sendEmptyMessage(1);
                        } else if (resultCode.equals("1009")) {
                            myHandler.sendEmptyMessage(0);
                        } else if (resultCode.equals("1010")) {
                            myHandler.sendEmptyMessage(6);
                        } else if (resultCode.equals("1011")) {
                            myHandler.sendEmptyMessage(7);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The global order flags last only as long as this view.
        GlobalSettings.isYizhenCoast = false;
        GlobalSettings.yizhenCostId = new String();
        if(timer != null) {
            // Cancelling stops future ticks, but a poll thread that has already started runs to
            // its end.
            timer.cancel();
            task.cancel();
            timer.purge();
            timer = null;
            task = null;
        }
    }
}
