/*
 * Turns push broadcasts into notifications, cached records and refresh broadcasts. Action 10001
 * carries a payload: coupon text posts a notification that opens the coupon detail screen;
 * reservation text starts a background HTTP lookup that ends in notifyreserve; anything else is
 * parsed as an array of Key/Value objects whose "Type" code decides which notification,
 * tip-message cache entry, chat cache entry and broadcasts follow. Action 10002 uploads the push
 * client id through UserSetTask. The static counters noReadCount and oldDataCode carry state from
 * one broadcast to the next in the process, while initNotify lazily builds the shared builder and
 * pending intent. In the reservation path, requestByHttpGet must set mDetail before loadDoctor or
 * notifyreserve read it.
 */
package com.mivatec.skin.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JsonDate;
import cn.o.app.json.JsonUtil;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.utils.CacheCommon;
import com.soltazo.common.utils.CommonUtility;
import com.mivatec.skin.DollarDetailActivity;
import com.mivatec.skin.MyTreatmentProjectActivity;
import com.mivatec.skin.SessionActivity;
import com.mivatec.skin.extra.TreatementProjectExtra;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.DoctorReserveDetailTask;
import com.mivatec.skin.net.DoctorReserveListTask;
import com.mivatec.skin.net.UserSetTask;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.KeyValueUtil;
import com.mivatec.skin.utils.CacheChatData;
import com.mivatec.skin.utils.DBUtil;
import com.mivatec.skin.vo.TipMessageVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends BroadcastReceiver {
    public MessageReceiver() {
    }

    /**
     * Opens SessionActivity and is reused by every question and chat notification; the coupon
     * branch builds its own local intent instead.
     */
    private PendingIntent pendingIntent;
    /**
     * One builder is shared by all notifications, so each call overwrites its ticker, title and
     * text; posting with the same notifyId replaces the notification already shown.
     */
    NotificationCompat.Builder mBuilder;
    Notification messageNotification;
    User mUser;
    public NotificationManager mNotificationManager;
    public static int notifyId = 0;
    DoctorReserveDetailTask.DoctorReserveDetail mDetail;
    /**
     * In-memory copy of one conversation's cached records, newest at index 0, reloaded from the
     * ChatActivity cache before each chat update.
     */
    ArrayList<Object> recordArray = new ArrayList<>();
    Context mContext;
    public static int noReadCount = 0;//判断锁屏状态下未读消息的条数
    public static int noReadCount_v = 0;//--用于判断设备后台状态下 有几条推送的聊天信息
    /**
     * Static, so it keeps the Type code of the last chat-related push between broadcasts; 0 means
     * no pending sequence.
     */
    private static int oldDataCode = 0;//上次连续推送消息的code
    DBUtil dbUtil;

    @Override
    public void onReceive(Context context, Intent intent) {
        /**赋值context*/
        mContext = context;
        // The database helper is fetched once per receiver instance and reused by the cache
        // helpers below.
        if (dbUtil == null) {
            dbUtil = DBUtil.getInstance(context);
        }
        //通知相关对象未初始化时重新初始化
        if (mNotificationManager == null || mBuilder == null || pendingIntent == null) {
            initNotify(context);
        }
        Bundle bundle = intent.getExtras();
        // Only actions 10001 and 10002 are handled; any other action value falls through and does
        // nothing.
        if (bundle.getInt("action") == 10001) {
            // 获取透传数据
            byte[] payload = bundle.getByteArray("payload");
            if (payload != null) {
                // The bytes are decoded with the platform default charset before the substring
                // checks below.
                String data = new String(payload);
                //判断是否为优惠券信息
                if (data.contains("key\":\"coupon")) {
                    try {
                        JSONObject obj = new JSONObject(data);
                        mBuilder.setTicker(obj.getString("value")).setContentTitle("蜜肤").setContentText(obj.getString("value"));
                        Intent resultIntent = new Intent(context, DollarDetailActivity.class);
                        // A local PendingIntent shadows the field, so tapping this notification
                        // opens DollarDetailActivity instead of the session screen.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, resultIntent, 16);
                        mBuilder.setContentIntent(pendingIntent);
                        mNotificationManager.notify(notifyId, mBuilder.build());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Coupon pushes stop here, so they never touch the token, the unread counter
                    // or the caches.
                    return;
                }
                /*预约金推送*/
                if (data.contains("type\":\"reserve")) {
                    try {
                        ReserveCode code = JsonUtil.convert(data, ReserveCode.class);
                        requestByHttpGet(code.reserveid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                try {
                    // When storage has no token, the static sToken is persisted as a fallback; the
                    // check at the next block then uses the stored value.
                    if (GlobalSettings.getUserStoken(mContext) == null) {
                        if (GlobalSettings.sToken != null)
                            GlobalSettings.setUserStoken(mContext, GlobalSettings.sToken);
                    }
                    // In the background the static uid is reloaded from storage; in the foreground
                    // the static value wins and is written back whenever it differs from the
                    // stored one.
                    if (!isTopActivity(context.getApplicationInfo().packageName, context)) {
                        GlobalSettings.sUid = GlobalSettings.getUserUid(mContext);
                    } else {
                        if ((GlobalSettings.getUserUid(mContext) == 0 && GlobalSettings.sUid != 0) || (GlobalSettings.getUserUid(mContext) != GlobalSettings.sUid)) {
                            GlobalSettings.setUserUid(mContext, GlobalSettings.sUid);
                        }
                    }
                    // Without a stored token the message is dropped silently. A payload that is
                    // not a JSON array throws and lands in the outer catch, which skips all later
                    // steps.
                    if (GlobalSettings.getUserStoken(mContext) != null) {
                        JSONArray array = new JSONArray(data);
                        GlobalSettings.setMessageData(context, array.toString());
                        noReadCount_v++;
                        /*设置消息已经被接收*/
                        try {
                            // Acknowledges receipt with the message id and token. This has its own
                            // try block, so a failed acknowledgement does not stop the
                            // notification and cache work below.
                            JSONObject messageobj = KeyValueUtil.get(array, "id");
                            String messageid = messageobj.getString("Value");
                            HashMap<String, Object> param = new HashMap<>();
                            param.put("api", "Message.Received");
                            param.put("id", messageid);
                            param.put("token", GlobalSettings.getUserStoken(mContext));
                            // The callback only parses ResultCode and has no effect on this
                            // method's flow, which continues without waiting for it.
                            RequestTaskIntercept.requestIntercept(context, "mf_test/handler.aspx", new RequestHandler(context, new HandlerCallback() {
                                @Override
                                public void callback(Object result) {
                                    if (result != null) {
                                        try {
                                            JSONObject obj = new JSONObject(result.toString());
                                            if (obj.getInt("ResultCode") != 200) {
                                                String tmp = obj.getString("ResultMessage");
                                                tmp.trim().equals("");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }), false, param);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The "Type" entry's Value is the integer code that every branch below
                        // tests.
                        JSONObject object = KeyValueUtil.get(array, "Type");
                        int dataCode = object.getInt("Value");
                        // A 3002 push arriving right after a 2003 push is swallowed entirely: the
                        // state resets to 0 and nothing is counted, shown or cached. For example,
                        // the sequence 2003 then 3002 produces one notification, not two.
                        if (oldDataCode == 2003 && dataCode == 3002) {
                            oldDataCode = 0;
                            return;
                        } else {
                            // When a 2003 follows a 3001, the newest in-memory record is removed
                            // before processing continues.
                            if (oldDataCode == 3001 && dataCode == 2003) {
                                if (recordArray != null && !recordArray.isEmpty()) {
                                    //删除上一条数据
                                    recordArray.remove(0);
                                }
                            }
                        }
                        // Must run before the notification text is built, because getNoReadContent
                        // and the chat text read the updated count.
                        addNoreadCount(mContext);
                        // Question-related codes post a notification; 2001 and 2003 get their own
                        // fixed titles, while 2004 and 104 fall to the default title.
                        if (dataCode == 2001 || dataCode == 2003 || dataCode == 2004 || dataCode == 104) {
                            JSONObject object1 = KeyValueUtil.get(array, "content");
                            String title = new String();
                            switch (dataCode) {
                                case 2001:
                                    title = "您的问题已被接单";
                                    break;
                                case 2003:
                                    title = "您的问题已被解答";
                                    break;
                                default:
                                    title = "蜜肤";
                                    break;
                            }
                            // The ticker shows the raw content, while the body text may carry the
                            // unread-count prefix from getNoReadContent.
                            mBuilder.setTicker(object1.getString("Value"))
                                    .setContentTitle(title)
                                    .setContentText(getNoReadContent(object1))
                                    .setAutoCancel(true);
                            mBuilder.setContentIntent(pendingIntent).setAutoCancel(true);
                            mNotificationManager.notify(notifyId, mBuilder.build());
                            // Code 2004 is notified but not stored; the other three are appended
                            // to the tip-message list for the current uid.
                            if (dataCode == 2001 || dataCode == 2003 || dataCode == 104) {
                                TipMessageVo vo = new TipMessageVo();
                                JSONObject values = new JSONObject();
                                // A push without a question id is still stored, with an empty mId.
                                if (KeyValueUtil.get(array, "question.qid") == null) {
                                    values.put("mId", "");
                                } else {
                                    values.put("mId", KeyValueUtil.get(array, "question.qid").getString("Value"));
                                }
                                values.put("message", object1.getString("Value"));
                                JsonDate date = new JsonDate();
                                date.setTime(System.currentTimeMillis());
                                values.put("time", date.toString());
                                values.put("messageType", dataCode);
                                values.put("readState", 0);
                                if (dataCode != 3000) {
                                    object1 = KeyValueUtil.get(array, "doctor.uid");
                                    object1.getInt("Value");
                                } else {
                                    object1 = KeyValueUtil.get(array, "sender.uid");
                                    object1.getInt("Value");
                                }
                                // The tip list is keyed by the current sUid; the new entry is
                                // appended at the end, so this list runs oldest first, unlike the
                                // chat list.
                                ArrayList<CacheCommon> caches = dbUtil.queryCache("TipMessageVo", GlobalSettings.sUid);
                                ArrayList<Object> tipData = new ArrayList<>();
                                if (caches.size() > 0) {
                                    String datas = caches.get(0).data;
                                    try {
                                        JSONArray arrays = new JSONArray(datas);
                                        CommonUtility.putAll(tipData, arrays, true);
                                        tipData.add(values);//做数据保存
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    tipData.add(values);
                                }
                                dbUtil.saveOrUpdate("TipMessageVo", tipData, GlobalSettings.sUid);
                                testGetNotifyData(dbUtil);
                                //我的页面更新通知
                                Intent noInfo = new Intent();
                                Intent noItem = new Intent();
                                noInfo.setAction("com.mivatec.skin.myinfo.receiver");
                                noInfo.putExtra("show", true);
                                noItem.setAction("com.mivatec.skin.myinfo_item.receiver");
                                context.sendBroadcast(noInfo);
                                context.sendBroadcast(noItem);
                            }
                        }
                        // Chat-related codes update the per-conversation cache and notify the chat
                        // screens; oldDataCode is recorded here, so only these codes can start the
                        // 2003→3002 and 3001→2003 sequences checked above.
                        if (dataCode == 2001 || dataCode == 2003 || dataCode == 2004 || dataCode == 3000 || dataCode == 3004 || dataCode == 3001 || dataCode == 3002 || dataCode == 3999) {
                            oldDataCode = dataCode;
                            if (dbUtil == null) {
                                dbUtil = DBUtil.getInstance(context);
                            }
                            // Clearing before the reload keeps records from another conversation
                            // out of the list that is about to be saved under this key.
                            recordArray.clear();
                            int uid;
                            // Messages from a sender use sender.uid, and everything else uses
                            // doctor.uid; that uid identifies the conversation.
                            if (dataCode == 3000 || dataCode == 3999) {
                                object = KeyValueUtil.get(array, "sender.uid");
                                uid = object.getInt("Value");
                            } else {
                                object = KeyValueUtil.get(array, "doctor.uid");
                                uid = object.getInt("Value");
                            }
                            // The cache key is the two uids concatenated as text, e.g. uid 12 and
                            // sUid 345 give "12345".
                            ArrayList<CacheCommon> caches = dbUtil.queryCache("ChatActivity", "" + uid + GlobalSettings.sUid);
                            if (caches.size() > 0) {
                                String datas = caches.get(0).data;
                                try {
                                    JSONArray arrays = new JSONArray(datas);
                                    CommonUtility.putAll(recordArray, arrays, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Only direct chat messages (3000, 3999) get a chat notification.
                            // Their content Value is itself a JSON string whose "Content" field
                            // supplies the text.
                            if (dataCode == 3000 || dataCode == 3999) {
                                JSONObject jsonObject = new JSONObject();
                                JSONObject contentObject = KeyValueUtil.get(array, "content");
                                String content = contentObject.getString("Value");
                                String jsonContent = null;
                                if (dataCode == 3000 || dataCode == 3999) {
                                    jsonObject = new JSONObject(content);
                                    jsonContent = jsonObject.getString("Content");
                                }
                                // An empty text means a media message: a non-empty FilePath
                                // selects the voice placeholder, and an empty one selects the
                                // picture placeholder.
                                if (jsonContent.isEmpty()) {
                                    JSONObject notiy = new JSONObject(KeyValueUtil.get(array, "content").getString("Value"));
                                    //是否是语音消息
                                    if (notiy.has("FilePath")) {
                                        String voice_path = notiy.getString("FilePath");
                                        if (voice_path != null && !voice_path.isEmpty()) {
                                            jsonContent = "语音";
                                        } else {
                                            jsonContent = "图片";
                                        }
                                    }
                                }
                                // Same prefix rule as getNoReadContent: with noReadCount 3 the
                                // text becomes "[3条]" followed by the message.
                                if (noReadCount > 1) {
                                    jsonContent = "[" + noReadCount + "条]" + jsonContent;
                                }
                                mBuilder.setTicker("您收到新的会话")
                                        .setContentTitle("收到新的会话")
                                        .setContentText(jsonContent);
                                mBuilder.setContentIntent(pendingIntent).setAutoCancel(true);
                                mNotificationManager.notify(notifyId, mBuilder.build());
                            }
                            JSONObject object2;
                            // For 2001 and 2004 the chat cache is not written here; the list,
                            // conversation uid, question id and code are handed to CacheChatData
                            // instead.
                            if (dataCode == 2001 || dataCode == 2004) {
                                if (recordArray != null && !recordArray.isEmpty()) {
                                    JSONObject jsonObject = new JSONObject(recordArray.get(0).toString());
                                    // Only a leading 3001 record is removed, so at most one such
                                    // entry is dropped per push.
                                    if (jsonObject.has("usertype") && (jsonObject.getInt("usertype") == 3001)) {//心跳
                                        //只有心跳的时候此时解答完成需要删除最后一个心跳数据
                                        recordArray.remove(0);
                                    }
                                }
                                CacheChatData cacheData = new CacheChatData();
                                cacheData.getDataByQid(mContext, recordArray, uid, KeyValueUtil.get(array, "question.qid").getString("Value"), "" + dataCode);
                            } else {
                                // Chat messages keep their own content JSON, tagged unread with
                                // the code as usertype; voice messages also get onClick 0.
                                if (dataCode == 3000 || dataCode == 3004 || dataCode == 3999) {
                                    object2 = new JSONObject(KeyValueUtil.get(array, "content").getString("Value"));
                                    object2.put("readState", false);
                                    object2.put("usertype", dataCode);
                                    if (object2.has("FilePath")) {
                                        String voice_path = object2.getString("FilePath");
                                        if (voice_path != null && !voice_path.isEmpty()) {
                                            object2.put("onClick", 0);
                                        }
                                    }
                                    recordArray.add(0,object2);
                                } else {
                                    // All other codes are flattened from the Key/Value array by
                                    // getJsonObjectFromJsonArray and inserted at the front, so
                                    // index 0 is always the newest record.
                                    if (recordArray.isEmpty()) {
                                        object2 = getJsonObjectFromJsonArray(array, dataCode);
                                        recordArray.add(0, object2);
                                    } else {
                                        if (dataCode == 3002) {//医生端更换
                                            object2 = getJsonObjectFromJsonArray(array, dataCode);
                                            recordArray.add(0, object2);
                                        } else {
                                            if (dataCode == 3001) {//心跳才跑进来
                                                if (!recordArray.isEmpty()) {
                                                    object2 = getJsonObjectFromJsonArray(array, dataCode);
                                                    recordArray.add(0, object2);
                                                } else {
                                                    return;
                                                }
                                            } else {
                                                object2 = getJsonObjectFromJsonArray(array, dataCode);
                                                recordArray.add(0, object2);
                                            }
                                        }
                                    }
                                }
                                // Writes the updated list back under the same two-uid key it was
                                // loaded from; put2Cache skips empty or null lists.
                                put2Cache(recordArray, "" + uid + GlobalSettings.sUid);
                                testChatData("" + uid + GlobalSettings.sUid, dbUtil);
                            }
                            // The chat screen receives the newest record under "identity_key"; for
                            // codes other than 3000 and 3999 no extra is attached when the list is
                            // empty.
                            Intent d = new Intent("com.mivatec.skin.chating.receiver");
                            if (dataCode == 3000 || dataCode == 3999) {
                                JSONObject jsonObject = new JSONObject(KeyValueUtil.get(array, "content").getString("Value"));
                                jsonObject.put("usertype", dataCode);
                                d.putExtra("identity_key", jsonObject.toString());
                            } else {
                                if (!recordArray.isEmpty()) {
                                    JSONObject jsonObject = new JSONObject(recordArray.get(0).toString());
                                    // For 3002, the extra is left out when the first record's
                                    // usertype reads as "2003"; a record without usertype always
                                    // gets it.
                                    if (dataCode == 3002) {//医生换人了 所以需要显示更换提示信息
                                        if (jsonObject.has("usertype")) {
                                            if (!jsonObject.getString("usertype").equals("2003")) {//当上一次是解答状态的时候，不用显示接单成功
                                                d.putExtra("identity_key", getJsonObjectFromJsonArray(array, dataCode).toString());
                                            }
                                        } else {
                                            d.putExtra("identity_key", getJsonObjectFromJsonArray(array, dataCode).toString());
                                        }
                                    } else {
                                        if (dataCode == 3001) {//心跳才跑进来
                                            d.putExtra("identity_key", getJsonObjectFromJsonArray(array, dataCode).toString());
                                        } else {
                                            d.putExtra("identity_key", getJsonObjectFromJsonArray(array, dataCode).toString());
                                        }
                                    }
                                }
                            }
                            // Every chat-related code sends both broadcasts, whichever branch ran;
                            // the second carries the conversation uid as text.
                            context.sendBroadcast(d);
                            Intent refreshIntent = new Intent("com.mivatec.skin.session_tab.receiver");
                            refreshIntent.putExtra("uid", "" + uid);
                            context.sendBroadcast(refreshIntent);
                        }
                        // The chat list refresh goes out for every code except 3000, including
                        // codes that none of the blocks above handled.
                        if (dataCode != 3000) {
                            Intent chatListData = new Intent("com.mivatec.skin.chat_list.receiver");
                            context.sendBroadcast(chatListData);
                        }
                        //底下tab的状态更新
                        if (dataCode == 2001 || dataCode == 3000 || dataCode == 2003 || dataCode == 3004 || dataCode == 3001 | dataCode == 3002 || dataCode == 3999 || dataCode == 104) {
                            Intent session = new Intent("main_session_point");
                            context.sendBroadcast(session);
                        }
                        //更新顶部 new recode 在会话界面顶部显示数字
                        Intent noReadCount = new Intent("chat_and_notity_message_count");
                        context.sendBroadcast(noReadCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (bundle.getInt("action") == 10002) {
            // 获取ClientID(CID)
            // 将CID上传到服务器，并且将当前用户帐号和CID进行关联
            String cid = bundle.getString("clientid");
            // The client id is uploaded only when the static token is already set; otherwise this
            // broadcast is ignored and nothing retries it here.
            if (GlobalSettings.sToken != null) {
                UserSetTask.UserSetRequest req = new UserSetTask.UserSetRequest();
                req.token = GlobalSettings.sToken;
                req.GT_ClientID = cid;
                UserSetTask task = new UserSetTask();
                task.setRequest(req);
                task.setContext(context);
                task.start();
            }
        }
    }

    /**
     * Saves only a non-null, non-empty list, and only when the database helper exists, so an empty
     * conversation never overwrites a stored one.
     */
    private void put2Cache(ArrayList<Object> data, String key) {
        if (!CommonUtility.isNull(data)) {
            if (dbUtil != null && data.size() > 0) {
                dbUtil.saveOrUpdate("ChatActivity", data, key);
            }
        }
    }

    /**
     * Reads the ChatActivity cache back under the same key and parses its first row into a local
     * list; parse errors are printed and swallowed.
     */
    private void testChatData(String key, DBUtil dbUtil) {
        ArrayList<CacheCommon> caches = dbUtil.queryCache("ChatActivity", key);
        ArrayList<Object> testrecordArray = new ArrayList<>();
        if (caches.size() > 0) {
            String datas = caches.get(0).data;
            try {
                JSONArray arrays = new JSONArray(datas);
                CommonUtility.putAll(testrecordArray, arrays, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * initialization notification icon
     *
     * @param context
     */

    private void initNotify(Context context) {
        // The builder gets placeholder title, text and ticker here; every notify path in onReceive
        // overwrites the ticker and title before posting.
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        // The session screen is opened with its default position extra and CLEAR_TOP, so an
        // existing instance above the stack root is reused rather than stacked.
        Intent refresh = new Intent(context, SessionActivity.class);
        Bundle bundler = new Bundle();
        bundler.putInt("huihua", GlobalSettings.HUIHUA_WEIZHI);//进入huihua界面的默认位置
        refresh.putExtras(bundler);
        refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is notifyId at init time, and the flags are 0.
        pendingIntent = PendingIntent.getActivity(context, notifyId, refresh, 0);
        //配置notification
        mBuilder.setContentTitle("测试标题")                      //标题
                .setContentText("测试内容")                    //内容
                .setContentIntent(pendingIntent)
                .setTicker("测试通知来啦")                       //收到信息后状态栏显示的文字信息
                .setWhen(System.currentTimeMillis())            //设置通知时间
                .setPriority(Notification.PRIORITY_DEFAULT)     //设置该通知优先级
                .setOngoing(false)                              //ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setDefaults(Notification.DEFAULT_VIBRATE)      //使用默认的振动效果
                .setSmallIcon(R.drawable.ic_launcher)           //设置通知小ICON
                .setAutoCancel(true);                           //点击后消失;
    }

    /**
     * 判断程序是否在前台运行
     */
    private boolean isTopActivity(String packageName, Context context) {
        // Compares the package of the top activity in the single most recent task with the given
        // package; no task means false.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Foreground arrival resets the counter to 0 and background arrival adds one, so the count
     * reflects pushes since the app was last in front.
     */
    private void addNoreadCount(Context context) {
        if (!isTopActivity(context.getApplicationInfo().packageName, context)) {
            noReadCount++;
        } else {
            noReadCount = 0;
        }
    }

    /**
     * 处理收到的消息字符串，转成可读的字符串
     *
     * @param object 接收到的消息
     * @return 字符串
     */
    private String getNoReadContent(JSONObject object) {
        // Returns an empty string when the Value cannot be read, because the exception is
        // swallowed.
        String content = new String();
        try {
            if (noReadCount > 1) {
                content = "[" + noReadCount + "条]" + object.getString("Value");
            } else {
                content = object.getString("Value");
            }
        } catch (Exception e) {

        }
        return content;
    }


    /**
     * Queries the TipMessageVo cache for the current sUid through the dbUtil field and parses its
     * first row; the parameter is not consulted.
     */
    private void testGetNotifyData(DBUtil dbUtil2) {
        ArrayList<CacheCommon> caches = dbUtil.queryCache("TipMessageVo", GlobalSettings.sUid);
        ArrayList<TipMessageVo> tipData = new ArrayList<>();
        if (caches.size() > 0) {
            String datas = caches.get(0).data;
            try {
                JSONArray arrays = new JSONArray(datas);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Flattens the Key/Value array into one object keyed by each "Key", with every Value stored as
     * a string, then adds readState, usertype and the doctor uid as Uid.
     */
    private JSONObject getJsonObjectFromJsonArray(JSONArray array, int dataCode) {
        JSONObject  object = new JSONObject();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                object.put(item.getString("Key"), item.getString("Value"));
            }
            object.put("readState", false);
            object.put("usertype", dataCode);
            object.put("Uid", KeyValueUtil.get(array, "doctor.uid").getInt("Value"));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing doctor.uid entry, returns null instead of a partial
            // object.
            return null;
        }
        return object;
    }

    /**
     * 跳到预约项目界面显示通知
     */
    public void notifyreserve() {
        // Needs mContext from an earlier onReceive and mDetail from requestByHttpGet; both are
        // read without null checks.
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(ns);
        int icon = R.drawable.ic_launcher;        //通知图标
        CharSequence tickerText = "您预约项目(" + mDetail.name + ")" + mDetail.status;    //通知信息
        long when = System.currentTimeMillis();         //通知产生的时间，会在通知信息里显示
        // Builds a framework Notification directly rather than through the shared builder, and
        // posts it under the fixed id 1, so reservation notices replace each other but not chat
        // notices.
        Notification notification = new Notification(icon, tickerText, when);
        notification.flags = Notification.FLAG_INSISTENT;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        CharSequence contentTitle = tickerText;  //通知栏标题
        //点击通知之后要发送的地方
        Intent notificationIntent = new Intent(mContext, MyTreatmentProjectActivity.class);
        // Copies the detail fields into a list item so the extra can carry it to
        // MyTreatmentProjectActivity when the notification is tapped.
        DoctorReserveListTask.DoctorReserveItem item = new DoctorReserveListTask.DoctorReserveItem();
        item.id = mDetail.id;
        item.hospital = mDetail.hospital;
        item.name = mDetail.name;
        item.status = mDetail.status;
        item.discount_price = mDetail.discount_price;
        item.reserve_no = mDetail.reserve_no;
        item.url = mDetail.url;
        TreatementProjectExtra extra = new TreatementProjectExtra(); //临时存放数据  该数据用于传递给点击时要启动的界面
        extra.setUser(item);
        RemoteViews remoteView = new RemoteViews(mContext.getPackageName(), R.layout.treatment_notify);
        remoteView.setTextViewText(R.id.title, tickerText);
        // The notification is posted only when the extra was written into the intent; otherwise
        // nothing is shown.
        if (extra.putTo(notificationIntent)) {
            // Request code 0 with FLAG_UPDATE_CURRENT means a later reservation notice replaces
            // the extras of the pending intent already issued.
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(mContext, contentTitle, "", contentIntent);
            mNotificationManager.notify(1, notification); //通知notificationManage

        }  //获取该额外数据，该数据是用于启动下一个界面-- 这里时项目详情页面enity数据，然后标签到意图中

    }

    /**
     * Fields are filled by name from the reservation push JSON through JsonUtil.convert; only
     * reserveid is read.
     */
    public static class ReserveCode implements INoProguard {
        public String type;
        public String status;
        public int reserveid;
    }

    /**
     * Runs the lookup on a new thread and appends the reservation id to the path, so onReceive
     * returns before the request completes.
     */
    public void requestByHttpGet(final int id) {
        new Thread() {
            @Override
            public void run() {
                String path = "http://www.clinic-reserve.example/Client/DoctorReserve/reserveInfo/reserveid/" + id;
                HttpGet httpGet = new HttpGet(path);
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpResponse httpResp = httpClient.execute(httpGet);
                    if (httpResp.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = httpResp.getEntity();
                        String result = EntityUtils.toString(entity, "UTF-8");
                        if (result == null || result.trim().equals("")) {
                            return;
                        }
                        DoctorReserveDetailTask.DoctorReserveDetailResponse res = JsonUtil.convert(result,
                                DoctorReserveDetailTask.DoctorReserveDetailResponse.class);
                        // Only the first detail is used; an empty or missing response shows
                        // nothing.
                        if (res != null && res.size() > 0) {
                            mDetail = res.get(0);
                            // The first status literal loads the doctor before notifying, the
                            // second notifies directly, and any status containing the third
                            // literal also notifies; every other status is ignored.
                            if (mDetail.status.equals("已消费")) {//从接口中拿到用户id 然后去请求，请求成功后才show
                                loadDoctor("" + mDetail.doctor_id);
                            } else if (mDetail.status.equals("已确认")) {
                                notifyreserve();
                            } else if (mDetail.status.contains("取消")) {
                                notifyreserve();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Runs synchronously on the caller's thread, which is the worker thread from requestByHttpGet,
     * and the doctor id is passed as the uids parameter.
     */
    public void loadDoctor(String uid) {
        String url = "http://www.skin-handler.example/mf_test/handler.aspx?api=User.Get" + "&appname=" + GlobalSettings.APP_NAME + "&uids="
                + uid;
        HttpGet httpGet = new HttpGet(url);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse httpResp = httpClient.execute(httpGet);
            if (httpResp.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = httpResp.getEntity();
                String result = EntityUtils.toString(entity, "UTF-8");
                if (result == null || result.trim().equals("")) {
                    return;
                }
                // The user is stored only after a 200 response with a non-blank body;
                // notifyreserve follows, so any other response means no notification.
                mUser = JsonUtil.convert(result, User.class);
                notifyreserve();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取一个默认的PendingIntent
     *
     * @param flags
     * @return
     */

    public PendingIntent getDefalutIntent(int flags) {
        // Wraps an empty Intent with request code notifyId and the caller's flags; mContext must
        // already be set by onReceive.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notifyId, new Intent(), flags);
        return pendingIntent;
    }
}
