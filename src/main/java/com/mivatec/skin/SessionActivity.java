/*
 * Shows a two-tab screen: the user's chat sessions and a list of stored notifications, sharing one
 * pull-to-refresh list whose adapter is swapped when the tab changes. Session rows first come from
 * a locally cached JSON list (getDataFromDB) and are then refreshed through
 * RelationshipGetListTask. On a worker thread, doSessionData adds each user's unread count and
 * last message from the local chat cache. It then hands the rows to myHandler, whose message 0
 * filters and sorts currentData into array_session on the main thread. Notifications are read from
 * and written back to the database as TipMessageVo rows, and are marked read when the user leaves
 * their tab or taps the right nav button. Three broadcast receivers are registered in onCreate and
 * unregistered in onDestroy; they trigger a server reload, an in-place refresh of unread counts,
 * or a handler message.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.soltazo.common.utils.CacheCommon;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.mellatro.adapter.SessionAdapter;
import com.mivatec.skin.adapter.Ver205NotifyAdapter;
import com.mivatec.skin.net.QuestionGetTask;
import com.mivatec.skin.net.RelationshipGetListTask;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.LastChatComparator;
import com.mivatec.skin.util.LastSessionComparator;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.utils.DBUtil;
import com.mivatec.skin.vo.TipMessageVo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * currentIndex and mCurpos both track the selected tab, 0 for sessions and 1 for notifications.
 * currentIndex decides what the lifecycle, refresh and item-click callbacks do, while mCurpos only
 * stops onClick from re-running a switch to the tab already shown.
 */
public class SessionActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private PullToRefreshListView list_session;

    /**
     * Assigned in onCreate from DBUtil.getInstance; every cache read and every notification write
     * in this class goes through it.
     */
    private DBUtil dbUtil;

    /**
     * Sent as startrsuid by loadData; every assignment in this class sets it to 0, so each request
     * asks from a start of 0.
     */
    private long mStartId = 0;
    private SessionAdapter sessionAdapter;
    private int currentIndex = 0;
    private boolean isLoadData;

    private TextView mSession;
    TextView mNofity;

    private Ver205NotifyAdapter notifyAdapter;
    private ArrayList<TipMessageVo> notifyList;

    /**
     * Set when the notification tab is opened and cleared in onPause; while it is set, switching
     * back to the session tab marks all notifications read and saves them.
     */
    private boolean isUpdateNotify = false;

    int mCurpos = 0;

    boolean isShow = false;
    /**
     * Cache key for the session list: the current user id with "000" appended, computed once when
     * the activity is constructed. getDataFromDB reads this key, and onPause and message 0 pass it
     * to put2Cache.
     */
    private String key = GlobalSettings.sUid + "000";

    /**
     * Comparator used both on the worker thread's list and on array_session in message 0; it is
     * created in onCreate, before any load can start.
     */
    private LastSessionComparator mSort;
    /**
     * 加载临时数据
     */
    private JSONArray temporaryData;
    /**
     * Runs on a new thread started by operateSessionContent. Each row that has QuestionSearch gets
     * unReadNum, lastContent and, when the local message carries a non-empty time, a new
     * RelationShip.Last_Session_Time. The values come from that user's local chat cache. Rows
     * without QuestionSearch pass through unchanged. A JSONException, for example from a
     * QuestionSearch row lacking User or Uid, ends the pass with nothing posted.
     */
    Runnable doSessionData = new Runnable() {
        @Override
        public void run() {
            // isLoadData stops a second run from overlapping one already in progress. It is
            // cleared at the end of every pass, including one ending in a JSONException, and in
            // onPause.
            if (!isLoadData) {
                isLoadData = true;
                try {
                    for (int i = 0; i < temporaryData.length(); i++) {
                        JSONObject ooo = temporaryData.getJSONObject(i);
                        if (ooo.has("QuestionSearch")) {
                            String uid = ooo.getJSONObject("User").getString("Uid");
                            // 从数据库去获取未读回话数量
                            ooo.put("unReadNum", getNoReadCount(uid));
                            // With no cached chat for this user, initChatContent returns
                            // placeholder text and an empty time, so the time check below keeps
                            // the server's Last_Session_Time.
                            JSONObject data = initChatContent(uid);
                            if (data.getString("content") != null && data.getString("time") != null) {
                                // 从本地数据库获取最后一条回话
                                ooo.put("lastContent", data.getString("content"));
                                if (!data.getString("time").isEmpty()) {
                                    ooo.getJSONObject("RelationShip").put("Last_Session_Time", data.getString("time"));
                                }
                            }

                        }
                    }
                    // Collections.sort needs a List, so the enriched rows are copied out of the
                    // JSONArray first.
                    final ArrayList<Object> loaded = new ArrayList<Object>();
                    for (int j = 0; j < temporaryData.length(); j++) {
                        loaded.add(temporaryData.get(j));
                    }
                    // An empty array posts nothing, and the displayed list stays as it was.
                    if (loaded.size() > 0) {
                        // The rows are sorted here and handed to the main thread, which refills
                        // currentData before message 0 copies it. The handler also sorts
                        // array_session itself with mSort.
                        Collections.sort(loaded, mSort);
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                currentData.clear();
                                currentData.addAll(loaded);
                                myHandler.sendEmptyMessage(0);
                            }
                        });
                    }
                    isLoadData = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    isLoadData = false;
                }
            }
        }
    };

    /**
     * Rows the session adapter displays. Message 0 clears and refills this list in place from
     * currentData after filtering and sorting, and noReadTabReceiver edits its rows directly.
     */
    private ArrayList<Object> array_session = new ArrayList<Object>();
    /**
     * Staging list filled either on the main thread by getDataFromDB from the disk cache or by the
     * runnable posted from doSessionData, then copied into array_session by message 0.
     */
    private ArrayList<Object> currentData = new ArrayList<Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_session_version_205);
        init();
        setNavTitle("会话");

        findViewById(R.id.btn_left).setOnClickListener(this);

        Resources mRes = getContext().getResources();
        // Tab label colours: the selected tab's label uses the border colour and the other tab's
        // label uses black.
        mBorderColor = mRes.getColor(R.color.border_red);

        mBlack = mRes.getColor(R.color.text_black);

        mSession = findViewById(R.id.ver_205_session, TextView.class);
        mNofity = findViewById(R.id.ver_205_notify, TextView.class);

        findViewById(R.id.ver_205_notify_parent, LinearLayout.class).setOnClickListener(this);
        findViewById(R.id.ver_205_session_parent, LinearLayout.class).setOnClickListener(this);

        // One list view serves both tabs; onClick and message 0 set either sessionAdapter or
        // notifyAdapter on it.
        list_session = findViewById(R.id.ver_205_list_session, PullToRefreshListView.class);
        mSort = new LastSessionComparator();
        list_session.setOnRefreshListener(this);
        list_session.setPullLoadEnabled(false);
        list_session.setPullLoadEnabled(true);
        list_session.setOnItemClickListener(this);

        mBitmapUtils = new BitmapUtils(getContext());
        sessionAdapter = new SessionAdapter((Activity) getContext(), array_session, dbUtil, mBitmapUtils);
        list_session.setAdapter(sessionAdapter);

        // Created here so the isEmpty checks in onClick and the notification code never meet a
        // null list.
        if (notifyList == null) {
            notifyList = new ArrayList<TipMessageVo>();
        }
        // Must be set before onStart, whose startSessionByData path queries the cache through it.
        if (dbUtil == null) {
            dbUtil = DBUtil.getInstance(getContext());
        }

        // The chat-list action reloads sessions from the server, the session-tab action refreshes
        // unread counts and last messages in place, and main_session_point sends message 1 while
        // the screen is not resumed.
        IntentFilter filter = new IntentFilter("com.mivatec.skin.chat_list.receiver");
        getContext().registerReceiver(receiver, filter);

        IntentFilter noReadTab = new IntentFilter("com.mivatec.skin.session_tab.receiver");
        getContext().registerReceiver(noReadTabReceiver, noReadTab);

        IntentFilter refresh = new IntentFilter("main_session_point");
        getContext().registerReceiver(point, refresh);

        list_session.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));

        mStartId = 0;

        // The right nav button, labelled only on the notification tab, sets every notification to
        // read and saves the list when anything changed, then redraws the list.
        text_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (notifyAdapter != null && notifyList != null && !notifyList.isEmpty()) {
                    changeNotifyListReadState();
                }
                notifyAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        if (array_session != null && currentIndex == 0 && list_session != null) {

            list_session.setContextEmptyType(false, 2);
        }

        if (currentIndex == 0 && list_session != null && dbUtil != null) {
            if (array_session != null && array_session.isEmpty()) {
                list_session.setContextEmptyType(true, 0);
            }
            startSessionByData();
        }
        if (currentIndex == 1) {
            getNotifyDBdata();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onStop() {
        super.onStop();
        if (currentIndex == 1) {
            changeNotifyListReadState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // isShow is true between onResume and onPause; the point receiver acts only while it is
        // false.
        isShow = true;
        if (currentIndex == 0 && !array_session.isEmpty()) {
            list_session.setContextEmptyType(false, 2);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (noReadTabReceiver != null) {
            CommonUtility.unRegisteReciver((Activity) getContext(), noReadTabReceiver);
        }
        if (receiver != null) {
            CommonUtility.unRegisteReciver((Activity) getContext(), receiver);
        }
        if (point != null) {
            CommonUtility.unRegisteReciver((Activity) getContext(), point);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();
        mStartId = 0;
        isShow = false;
        isLoadData = false;
        isUpdateNotify = false;

        if (!array_session.isEmpty()) {
            ChatActivityVer205.put2Cache(array_session, key);
        }
    }

    /**
     * Serialises the six fields of each notification to a JSONObject and saves the whole list
     * under the table name "TipMessageVo" and the numeric user id. GlobalSettings.sUid must parse
     * as a long, or Long.valueOf throws. An item whose put fails is left out while the rest are
     * still saved.
     */
    private void updateNotifyData() {
        if (dbUtil != null && notifyList != null && !notifyList.isEmpty()) {
            ArrayList<Object> notifyDatas = new ArrayList<Object>();

            for (TipMessageVo item : notifyList) {
                JSONObject values = new JSONObject();
                try {
                    values.put("mId", item.mId);
                    values.put("message", item.message);
                    values.put("time", item.time);
                    values.put("messageType", item.messageType);
                    values.put("readState", item.readState);
                    values.put("title", item.title);
                    notifyDatas.add(values);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // notifyList is held in reversed order for display, so it is written back in stored order.
            Collections.reverse(notifyDatas);
            // For a display order C, B, A the saved order is A, B, C, which is the order
            // getNotifyDBdata reads before it reverses again.
            dbUtil.saveOrUpdate("TipMessageVo", notifyDatas, Long.valueOf(GlobalSettings.sUid));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (currentIndex == 0) {
            gotoChatActivity(position);
        } else if (currentIndex == 1) {
            TipMessageVo vo = (TipMessageVo) notifyAdapter.getItem(position);
            if (vo.messageType == 2003) {
                getItemQuestionData(vo.mId);
            }
        }
    }

    /**
     * True while a question fetch started by a notification tap is in flight; it is set back to
     * false when the detail screen starts or when the request fails.
     */
    private boolean mIsClick;

    /**
     * Requests exactly one question; qid must be a decimal long, or Long.valueOf throws before the
     * task is built further.
     */
    private void getItemQuestionData(String qid) {
        mIsClick = true;
        QuestionGetTask task = new QuestionGetTask();
        QuestionGetTask.QuestionGetRequest req = new QuestionGetTask.QuestionGetRequest();
        req.qids = new ArrayList<Long>();
        req.qids.add(Long.valueOf(qid));
        req.token = GlobalSettings.sToken;

        task.addListener(new NetTaskListener<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse>() {
            @Override
            public void onComplete(INetTask<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse> task,
                    QuestionGetTask.QuestionGetResponse response) {
                // Only the first question in the response is used. The whole QuestionAnswer is
                // converted to a JSON string and passed under identity_key to
                // QuestionDetailActivity. An empty result does nothing.
                if (response != null && response.Res.size() > 0) {
                    QuestionAnswer answer = response.Res.get(0);

                    Intent intent = new Intent(getContext(), QuestionDetailActivity.class);
                    try {
                        intent.putExtra("identity_key", JsonUtil.convert(answer).toString());

                        getContext().startActivity(intent);
                        mIsClick = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onException(INetTask<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse> task,
                    Exception e) {
                mIsClick = false;
                e.printStackTrace();
            }
        });
        task.setRequest(req);
        add(task);
    }

    /**
     * Positions at or past the end of array_session are ignored. The chat screen receives the
     * user's name, uid and picture, the question's Qid as a string, and
     * RelationShip.IS_RSAcceptMSG. If any of these keys is missing, a JSONException stops the
     * activity from starting.
     */
    private void gotoChatActivity(int position) {
        if (array_session == null || position <= array_session.size()) {
            if (position >= array_session.size()) {
                return;
            }
            Intent intent = new Intent(getContext(), ChatActivityVer205.class);
            try {
                Bundle bundle = new Bundle();
                bundle.putString("name", ((JSONObject) array_session.get(position)).getJSONObject("User").getString(
                        "Name"));
                bundle.putString("qid", ((JSONObject) array_session.get(position)).getJSONObject("QuestionSearch")
                        .getLong("Qid") + "");
                bundle.putString("uid", ((JSONObject) array_session.get(position)).getJSONObject("User").getString(
                        "Uid"));
                bundle.putString("IS_RSAcceptMSG", ((JSONObject) array_session.get(position)).getJSONObject(
                        "RelationShip").getString("IS_RSAcceptMSG"));
                bundle.putString("patientPic", ((JSONObject) array_session.get(position)).getJSONObject("User")
                        .getString("Pic"));
                intent.putExtras(bundle);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private BitmapUtils mBitmapUtils;

    /**
     * Any broadcast on the chat-list action restarts the server load from start id 0.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mStartId = 0;
            loadData();
        }
    };

    /**
     * Does nothing unless GlobalSettings.sUser is set. On an exception, the error empty state is
     * shown when array_session is empty and a retry toast otherwise. A non-200 ResultCode always
     * toasts and also sets that state when the list is empty.
     */
    private void loadData() {
        if (GlobalSettings.sUser != null) {
            RelationshipGetListTask.RelationshipGetListRequest req = new RelationshipGetListTask.RelationshipGetListRequest();
            req.token = GlobalSettings.sToken;
            req.startrsuid = mStartId;
            RelationshipGetListTask task = new RelationshipGetListTask();
            task.setRequest(req);
            task.addListener(new NetTaskListener<RelationshipGetListTask.RelationshipGetListRequest, RelationshipGetListTask.RelationshipGetListResponse>() {
                @Override
                public void onException(INetTask<RelationshipGetListTask.RelationshipGetListRequest, RelationshipGetListTask.RelationshipGetListResponse> task,
                        Exception e) {

                    if (array_session.isEmpty()) {
                        list_session.setContextEmptyType(true, 3);
                    } else {
                        toast("加载失败，点击重试");
                    }
                }

                @Override
                public void onComplete(INetTask<RelationshipGetListTask.RelationshipGetListRequest, RelationshipGetListTask.RelationshipGetListResponse> task,
                        RelationshipGetListTask.RelationshipGetListResponse response) {
                    list_session.setContextEmptyType(false, 0);
                    if (response.ResultCode != HttpURLConnection.HTTP_OK) {
                        toast(R.string.server_unavailable);
                        if (array_session.isEmpty()) {
                            list_session.setContextEmptyType(true, 3);
                        }
                    } else {
                        JSONArray arr;
                        try {
                            // The Users list is converted through JsonUtil into a JSONArray so the
                            // worker thread can edit rows as JSONObjects. A non-empty array goes
                            // to operateSessionContent; an empty one shows the empty state only
                            // when nothing is displayed.
                            arr = new JSONArray(JsonUtil.convert(response.Res.Users));
                            if (arr.length() > 0) {
                                operateSessionContent(arr);
                            } else if (array_session.isEmpty() && response.Res.Users.isEmpty()) {
                                list_session.setContextEmptyType(true, 2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            add(task);
        }

    }

    /**
     * Replaces temporaryData with the response and starts a new thread running doSessionData on
     * every call.
     */
    protected void operateSessionContent(JSONArray arr) {
        if (temporaryData == null) {
            temporaryData = new JSONArray();
        }
        temporaryData = arr;
        new Thread(doSessionData).start();
    }

    /**
     * The chat cache for one conversation is keyed by the other user's uid followed by the current
     * user's sUid. Only records whose readState is present and false are counted. For example,
     * records with readState false, true and absent give 1. No cache row, or data that is not a
     * JSON array, gives 0.
     */
    protected int getNoReadCount(String uid) {
        int noRead = 0;
        ArrayList<CacheCommon> caches = dbUtil.queryCache("ChatActivity", uid + GlobalSettings.sUid);
        ArrayList<Object> recordArray = new ArrayList<Object>();
        if (caches.size() > 0) {
            String datas = caches.get(0).data;
            try {
                JSONArray arrays = new JSONArray(datas);
                CommonUtility.putAll(recordArray, arrays, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!recordArray.isEmpty()) {
            for (Object object : recordArray) {
                try {
                    JSONObject item = new JSONObject(object.toString());
                    if (item.has("readState") && !item.getBoolean("readState")) {
                        noRead++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return noRead;
    }

    /**
     * Reads the same per-conversation cache, takes the record that sorts first under
     * LastChatComparator, and returns an object holding its display text as content and its
     * timestamp as time.
     */
    protected JSONObject initChatContent(String uid) {
        ArrayList<CacheCommon> caches = dbUtil.queryCache("ChatActivity", uid + GlobalSettings.sUid);
        ArrayList<Object> recordArray = new ArrayList<Object>();
        JSONObject object = new JSONObject();
        LastChatComparator chatSmort = new LastChatComparator();
        if (caches.size() > 0) {
            String data = caches.get(0).data;
            try {
                JSONArray array = new JSONArray(data);
                CommonUtility.putAll(recordArray, array, true);
                Collections.sort(recordArray, chatSmort);
                JSONObject item = new JSONObject(recordArray.get(0).toString());
                String date = new String();
                // time comes from CreateTime and falls back to pushtime when CreateTime is absent
                // or empty.
                if (item.has("CreateTime")) {
                    date = item.getString("CreateTime");
                }
                if (date.isEmpty() && item.has("pushtime")) {
                    date = item.getString("pushtime");
                }
                String content = new String();
                // A Content value that contains jpg or png anywhere becomes the image label. A
                // lowercase content key, when present, replaces whatever Content produced.
                if (item.has("Content")) {
                    if (item.getString("Content").contains("jpg") || item.getString("Content").contains("png")) {
                        content = "[ 图片 ]";
                    } else {
                        content = item.getString("Content");
                    }
                }
                if (item.has("content")) {
                    content = item.getString("content");
                }
                // With no text yet, three usertype values each map to a fixed notice. Failing
                // that, a Pic longer than two characters means an image, and anything else is
                // labelled as voice.
                if (content.isEmpty()) {
                    if (item.has("usertype")) {
                        int dataCode = item.getInt("usertype");
                        if (dataCode == 3001) {
                            content = "患者您好，医生向您发起随访";
                        } else if (dataCode == 3002) {
                            content = "患者您好，医生对您的随访已结束，祝您生活愉快";
                        } else if (dataCode == 3004) {
                            content = "患者您好，您本次的咨询服务已结束，感谢您的使用，祝您早日康复";
                        }
                    }
                    if (content.isEmpty()) {
                        if (item.has("Pic") && item.getString("Pic") != null && item.getString("Pic").length() > 2) {
                            content = "[ 图片 ]";
                        } else {
                            content = "[ 语音 ]";
                        }
                    }
                }
                object.put("content", content);
                object.put("time", date);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // With no cached conversation, content is placeholder text and time is empty, and
            // callers treat an empty time as no time.
            try {
                object.put("content", "暂无回话");
                object.put("time", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (currentIndex == 0) {
            mStartId = 0;
            loadData();
            list_session.doComplete();
        }
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {

    }

    int mBorderColor;
    int mBlack;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ver_205_session_parent) {
            if (mCurpos != 0) {
                setNavTitle("会话");
                setNavRightBtn("");
                currentIndex = 0;
                if (isUpdateNotify) {
                    changeNotifyListReadState();

                }
                list_session.setAdapter(sessionAdapter);

                if (!list_session.isShown()) {
                    list_session.setVisibility(View.VISIBLE);
                }
                if (array_session != null && !array_session.isEmpty()) {
                    list_session.setContextEmptyType(false, 2);
                } else {
                    list_session.setContextEmptyType(true, 2);
                }

                mNofity.setTextColor(mBlack);
                mNofity.setBackgroundResource(R.color.transparent);

                mSession.setTextColor(mBorderColor);
                mSession.setBackgroundResource(R.drawable.bg_bottom_border_border_blue);
                mCurpos = 0;
            }
        } else if (id == R.id.ver_205_notify_parent) {
            if (mCurpos != 1) {
                isUpdateNotify = true;
                setNavTitle("消息通知");
                setNavRightBtn("全部已读");
                currentIndex = 1;
                if (notifyList.isEmpty()) {
                    getNotifyDBdata();
                }
                if (notifyAdapter == null) {
                    notifyAdapter = new Ver205NotifyAdapter((Activity) getContext(), notifyList);
                }
                list_session.setAdapter(notifyAdapter);
                if (notifyList.isEmpty()) {
                    list_session.setContextEmptyType(true, 2);
                } else {
                    list_session.setContextEmptyType(false, 2);
                    notifyAdapter.notifyDataSetChanged();
                }

                mSession.setTextColor(mBlack);
                mNofity.setTextColor(mBorderColor);

                mSession.setBackgroundResource(R.color.transparent);
                mNofity.setBackgroundResource(R.drawable.bg_bottom_border_border_blue);
                mCurpos = 1;
            }
        } else if (id == R.id.btn_left) {
            finish();
        }

    }

    /**
     * Sets readState to 1 on every notification and writes to the database only when at least one
     * value changed. For example, states 0, 1, 0 become 1, 1, 1 and cause one save; a list already
     * all 1 causes none.
     */
    private void changeNotifyListReadState() {
        boolean isChange = false;
        if (notifyList != null && !notifyList.isEmpty()) {
            for (TipMessageVo itme : notifyList) {
                if (itme.readState != 1) {
                    isChange = true;
                    itme.readState = 1;
                }
            }
            if (isChange) {
                updateNotifyData();

            }
        }
    }

    @SuppressLint("NewApi")
    private void getNotifyDBdata() {
        if (notifyList == null) {
            notifyList = new ArrayList<TipMessageVo>();
        }
        ArrayList<CacheCommon> caches = dbUtil.queryCache("TipMessageVo", Long.valueOf(GlobalSettings.sUid));
        ArrayList<Object> tipData = new ArrayList<Object>();
        if (caches.size() > 0) {
            String datas = caches.get(0).data;
            try {
                JSONArray arrays = new JSONArray(datas);
                CommonUtility.putAll(tipData, arrays, true);
                if (!notifyList.isEmpty()) {
                    notifyList.clear();
                }
                for (Object item : tipData) {
                    notifyList.add(JsonUtil.convert(item.toString(), TipMessageVo.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!notifyList.isEmpty()) {
            list_session.setContextEmptyType(false, 2);
            Collections.reverse(notifyList);
            if (notifyAdapter != null) {
                notifyAdapter.notifyDataSetChanged();
            }
        } else {
            list_session.setContextEmptyType(true, 2);
        }
    }

    /**
     * Refreshes unread counts and last messages in array_session from the local chat cache without
     * calling the server. Without a sendTime extra every row is refreshed; with one, only rows
     * whose User.Uid equals the uid extra. Rows are not re-sorted. An exception stops the
     * remaining rows and skips notifyDataSetChanged, but rows already updated keep their changes.
     */
    BroadcastReceiver noReadTabReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (GlobalSettings.sUser != null && array_session != null && !array_session.isEmpty()) {
                    String intentUid = intent.getStringExtra("uid");
                    String time = intent.getStringExtra("sendTime");
                    ArrayList<Object> list = new ArrayList<Object>();
                    int itemSize = array_session.size();
                    boolean isRefrsh = intent.getBooleanExtra("isRefrsh", false);
                    if (time == null) {
                        for (int i = 0; i < itemSize; i++) {
                            JSONObject itemo = (JSONObject) array_session.get(i);
                            String uid = itemo.getJSONObject("User").getString("Uid") + "";
                            // 从数据库去获取未读回话数量
                            itemo.put("unReadNum", getNoReadCount(uid));
                            JSONObject data = initChatContent(uid);
                            if (data.getString("content") != null && data.getString("time") != null) {
                                // 从本地数据库获取最后一条回话
                                itemo.put("lastContent", data.getString("content"));
                                if (itemo.has("RelationShip") && !data.getString("time").isEmpty()) {
                                    itemo.getJSONObject("RelationShip").put("Last_Session_Time", data.getString("time"));
                                }
                            }
                        }

                    } else {
                        for (int i = 0; i < itemSize; i++) {
                            JSONObject itemo = (JSONObject) array_session.get(i);
                            String uid = itemo.getJSONObject("User").getString("Uid") + "";
                            if (uid.equals(intentUid)) {
                                // 从数据库去获取未读回话数量
                                itemo.put("unReadNum", getNoReadCount(uid));
                                JSONObject data = initChatContent(uid);
                                if (data.getString("content") != null && data.getString("time") != null) {
                                    // 从本地数据库获取最后一条回话
                                    itemo.put("lastContent", data.getString("content"));
                                    if (itemo.has("RelationShip") && !data.getString("time").isEmpty()) {
                                        itemo.getJSONObject("RelationShip").put("Last_Session_Time",
                                                data.getString("time"));
                                    }
                                }
                            }
                        }
                    }
                    sessionAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Restores the cached session list into currentData and uses the first row to decide the next
     * step. Returns false when no cache row exists or the data parses to nothing, so the caller
     * goes to the server. Otherwise it returns true, even if parsing threw.
     */
    protected boolean getDataFromDB() {
        boolean z;
        ArrayList<CacheCommon> caches = dbUtil.queryCache("ChatActivity", key);
        if (caches.size() > 0) {
            String datas = caches.get(0).data;
            try {
                JSONArray arrays = new JSONArray(datas);
                if (!currentData.isEmpty()) {
                    currentData.clear();
                }
                CommonUtility.putAll(currentData, arrays, true);
                if (currentData.isEmpty()) {
                    return false;
                }
                JSONObject item = new JSONObject(currentData.get(0).toString());
                if (item.has("RelationShip")) {
                    // If the first row's RelationShip has no Last_Session_Time, a server load
                    // starts at once. If it has one, the cache is shown through message 0 and a
                    // server load follows after 2000 ms. A first row without RelationShip triggers
                    // neither.
                    if (!item.getJSONObject("RelationShip").has("Last_Session_Time")) {    // 如果没有，调用接口
                        list_session.setContextEmptyType(true, 0);
                        mStartId = 0;
                        loadData();
                    } else {// 先读取缓存，再去后台拉取数据
                        myHandler.sendEmptyMessage(0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadData();
                            }
                        }, 2000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            z = true;
        } else {
            z = false;
        }
        return z;
    }

    /**
     * Reloads notifications from the database 100 ms after the call, on the calling thread's
     * looper.
     */
    private void delkaygetData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getNotifyDBdata();
            }
        }, 100);
    }

    /**
     * With nothing displayed, it tries the cache first and goes to the server only when
     * getDataFromDB returns false. With rows already displayed, it keeps them and refreshes from
     * the server after 2000 ms.
     */
    private void startSessionByData() {
        if (array_session.isEmpty()) { // 首先判断是否为空
            if (!getDataFromDB()) { // 判断数据库是否存在数据
                list_session.setContextEmptyType(true, 0);
                loadData();
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            }, 2000);
        }
    }

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so handleMessage runs there. doSessionData and getDataFromDB both publish currentData
     * through message 0.
     */
    Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {
            int what = msg.what;
            // Only what 0 has a case; any other value falls through to default.
            switch (what) {
            case 0:
                if (array_session == null) {
                    array_session = new ArrayList<Object>();
                }
                if (!array_session.isEmpty()) {
                    array_session.clear();
                }
                if (array_session != null) {
                    if (!array_session.isEmpty()) {
                        array_session.clear();
                    }
                    // Each row is reparsed from its string, so array_session holds new JSONObjects
                    // rather than those in currentData. A row is kept only if it has
                    // QuestionSearch and either its top-level Uid is 0 or its Qid is non-zero. For
                    // example, Uid "5" with Qid 0 is dropped. A row without a top-level Uid throws
                    // a JSONException and is skipped.
                    for (int i = 0; i < currentData.size(); i++) {
                        try {
                            JSONObject item = new JSONObject(currentData.get(i).toString());
                            if (item.has("QuestionSearch")) {
                                if (Integer.valueOf(item.getString("Uid")) == 0) {
                                    array_session.add(item);
                                } else if (item.getJSONObject("QuestionSearch").getInt("Qid") != 0) {
                                    array_session.add(item);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The unfiltered currentData is cached here, so rows dropped above stay in the
                // cache until onPause writes the filtered array_session under the same key.
                ChatActivityVer205.put2Cache(currentData, key);
                Collections.sort(array_session, mSort);
                // The adapter is reattached only on the session tab, so a load that finishes while
                // notifications are shown does not replace notifyAdapter.
                if (currentIndex == 0) {
                    list_session.setAdapter(sessionAdapter);
                    sessionAdapter.notifyDataSetChanged();
                    list_session.setContextEmptyType(false, 0);
                }
                if (array_session.isEmpty()) {
                    list_session.setContextEmptyType(true, 2);
                } else {
                    list_session.setContextEmptyType(false, 2);
                }
                break;
            default:
                break;
            }
        }
    };

    BroadcastReceiver point = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while the screen is not resumed; the message 1 it sends has no case in
            // myHandler.
            if (!isShow) {
                myHandler.sendEmptyMessage(1);
            }
        }
    };
}
