/*
 * Runs the patient app's main screen, where a bottom OTab tab bar drives an OFragmentFrame and
 * tabs past the first three need a signed-in user. On creation it restores the user, asks the
 * server for data versions, and parses the hospital list on a worker thread. When the server lists
 * a newer zipped hospital list, it downloads and unpacks that list. Pushed message arrays go
 * through oArrayResult, which stores tip and chat records and sends broadcasts to other screens.
 * Shares made through ShareQQUtils, or SMS messages seen in the outbox, end in doShareCallBack,
 * which reports the share and offers to create a question.
 */
package com.mellatro.patient;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import cn.o.app.event.listener.OnSelectedChangeListener;
import cn.o.app.json.JsonDate;
import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.ODialog;
import cn.o.app.ui.OFragmentFrame;
import cn.o.app.ui.OTab;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.share.ShareCallBack;
import com.soltazo.common.share.ShareQQUtils;
import com.soltazo.common.share.ShareWXUtils;
import com.soltazo.common.utils.CacheCommon;
import com.soltazo.common.widget.LoadingView;
import com.mellatro.patient.ui.QuestionCategoryFragment;
import com.mivatec.skin.ChatActivityVer205;
import com.mivatec.skin.CreateQuestionActivity;
import com.mivatec.skin.LoginActivity;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.CheckSessionSurplusTask;
import com.mivatec.skin.net.QuestionLimitCheckTask;
import com.mivatec.skin.net.SysGetVerTask;
import com.mivatec.skin.net.SysShareCallBackTask;
import com.mivatec.skin.net.entity.Hospital;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.ui.QuestionLimitDialog;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.KeyValueUtil;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.utils.DBUtil;
import com.mivatec.skin.utils.Util;
import com.mivatec.skin.vo.TipMessageVo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most shared state lives in GlobalSettings statics (sUser, sToken, sUid, mHospital,
 * mHospitalItems). The fields here hold per-screen flags and the download and unzip paths, which
 * the downLoadZipData thread fills before download and unzip read them.
 */
public class NavigateActivity extends BasicActivity {

    /*
	 * frame底部导航器
	 */
	protected OFragmentFrame mFrame;

	/*
	 * tab 导航对应底部frame
	 */
	protected OTab mTab;

	/*
	 * 最后拦截的tab导航下标
	 */
	protected int mLastInterceptTabIndex = -1;

    /**
     * Gate for the SMS observer: only while this is true does a change in the SMS provider start
     * an outbox query. It is reset on the first matching message, so one share is reported per
     * catch.
     */
    protected boolean mSmsCatching = false;
	
	/**
	 * The dialog that dialogClickListener closes; it is dismissed only if it is currently showing.
	 */
	private Dialog dialog;
    /**
     * True from the start of the question-limit request until it completes or fails; both listener
     * paths reset it.
     */
    protected boolean mCheckingQuestionLimit = false;
	private LayoutInflater inflater;
	/**
	 * Scratch list reused for each chat message (type 3000): it is cleared, refilled from the chat
	 * cache, given the new message at the front, then written back.
	 */
	ArrayList<Object> recordArray = new ArrayList<Object>();
	public static boolean mShareWX = false;
	/**
	 * Kept so onDestroy can unregister the same observer instance that onCreate registered.
	 */
	private ContentObserver mSmsObserver;

    /**
     * Builds the screen and starts the background work, and the order matters. The hospital file
     * must exist before the worker thread in doCheckDataVersion reads it. The user must be
     * restored before the tab listener and the delayed surplus check read GlobalSettings.sUser and
     * sToken.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_navigate);
		GlobalSettings.appStart = true;
		Intent i = getIntent();
		if(i != null)
		{
			// The starting tab index comes from the launching intent and defaults to 0 when the
			// extra is absent; onResume may overwrite it from the "huihua" extra.
			mLastInterceptTabIndex = i.getIntExtra("identity_key_1", 0);
		}
		
		GlobalSettings.isDoctor = false;
		
		// Seeds the hospital list from bundled data on first run, so the parse in
		// doCheckDataVersion finds a file to read.
		File hospital = new File(GlobalSettings.hospital + "Hospital.txt");
		if(!hospital.exists())
			GlobalSettings.copyDataToSD(hospital, this);
		doCheckDataVersion();

		mFrame = findViewById(R.id.frame,OFragmentFrame.class);
		mTab = findViewById(R.id.tab,OTab.class);
		
		QuestionCategoryFragment question = findViewById(R.id.question_fragment,QuestionCategoryFragment.class);
		// The question fragment receives the tab bar through its view tag.
		question.setTag(mTab);
		
		// CommonUtility.userGet runs first; checkUserInfo below acts only if sUser is still null
		// afterwards.
		if(GlobalSettings.sUser == null)
		{
			CommonUtility.userGet(getApplicationContext());
		}
		
		checkUserInfo();

		// The first tab is selected before the listener is attached, so this selection never
		// passes through onInterceptChange.
		mTab.setSelectedIndex(0);

		mTab.setOnSelectedChangeListener(new OnSelectedChangeListener() {

			@Override
			public boolean onInterceptChange(View v, int index) {

				// Choosing the tab recorded in mLastInterceptTabIndex is intercepted. With the
				// intent default of 0 this includes tab 0, until another tab is chosen and the
				// field is reset to -1.
				if(mLastInterceptTabIndex == index)
				{
					return true;
				}
				
				// Tabs 0, 1 and 2 are open to everyone; every switch that is allowed clears the
				// recorded index to -1.
				if(index == 0 || index == 2 || index == 1)
                {
                    mLastInterceptTabIndex = -1;
                    return false;
                }
				// other tabs need a logged-in user
				if(GlobalSettings.sUser == null || GlobalSettings.sToken == null
						|| GlobalSettings.sToken .isEmpty()) {
							Intent i = new Intent(getContext(), LoginActivity.class);
							i.putExtra("user_type", 1);
							startActivity(i);
					// mLastInterceptTabIndex is left unchanged here, so onResume does not remember
					// the blocked index.
					return true;
				}

				mLastInterceptTabIndex = -1;
				
				return false;
			}

			@Override
			public void onChanged(View v, int index) {
				
				// Only a change the tab bar has accepted moves the frame, which keeps both on the
				// same index.
				mFrame.setSelectedIndex(index);
			}

		});

		// Receiver for the "send" action; onDestroy unregisters it through
		// CommonUtility.unRegisteReciver.
		IntentFilter filter = new IntentFilter("send");
		registerReceiver(sendReceiver, filter);

        // The frame is set to 0 directly, because the earlier tab selection happened before
        // onChanged could pass it on.
        mFrame.setSelectedIndex(0);
        
        // Watches the whole SMS provider tree, since notifyForDescendants is true. The Handler is
        // created on the main thread, so onChange runs there.
        this.getContext().getContentResolver().registerContentObserver(Uri.parse("content://sms/")
                , true, mSmsObserver = new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange) {
                if(mSmsCatching) {
                    // On any SMS change, only the first row of the outbox query is checked, and it
                    // counts only if its body contains the same title text the share dialog uses.
                    Cursor mCursor = getContext().getContentResolver().query(Uri.parse("content://sms/outbox")
                            , null, null, null, null);
                    if(mCursor.moveToFirst()) {
                        String smsbody = mCursor.getString(mCursor.getColumnIndex("body"));
                        if(smsbody.contains("皮肤科医生")) {
                            mSmsCatching = false;
                            doShareCallBack();
                        }
                    }
                }
            }
        });
        
        // Tells the session tab to refresh as soon as the main screen exists.
        final Intent refreshIntent = new Intent("com.mivatec.skin.session_tab.receiver");
        this.getContext().sendBroadcast(refreshIntent);

        // 客户端启动后，1s查询剩余咨询数量
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The token is read when the delayed task runs, one second after creation, so a
                // token set within that second still triggers the check.
                if(GlobalSettings.sToken != null
                        && !GlobalSettings.sToken.isEmpty())
                {
                    doCheckIsSurplus();
                }
            }
        }, 1000);
	}

	/**
	 * Falls back to the user JSON that GlobalSettings stores when no user is in memory. On success
	 * it also restores sToken and sUid. A null conversion opens the login screen, while an
	 * exception is only logged and leaves sUser null.
	 */
	private void checkUserInfo(){
		if(GlobalSettings.sUser == null)
		{
    		
    		//从本地取sUser
    		User sUser = new User();
    		try {
    			sUser = JsonUtil.convert(GlobalSettings.getUser(this), User.class);
    			if(sUser != null) {
    				GlobalSettings.sUser = sUser;
    				GlobalSettings.sToken = GlobalSettings.getUserStoken(this);
    				GlobalSettings.sUid = sUser.Uid;
    			} else {
    				startActivity(new Intent(getContext(), LoginActivity.class));
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
		}
	}

	/**
	 * Offers three invite options that share the same title, description and download link. Only
	 * the QQ option registers a completion callback, and that callback reports the share through
	 * doShareCallBack.
	 */
	public void showQuestionLimitDialog() {
		QuestionLimitDialog dialog = new QuestionLimitDialog(
				NavigateActivity.this.getContext());
		dialog.setListener(new QuestionLimitDialog.QuestionLimitDialogListener() {

			@Override
			public void onInviteWeixin() {
				String title = "皮肤科医生";
				String description = "还在为皮肤问题烦恼？大牌专家都在这里，去问问他们吧～";
				String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.mellatro.patient";
				// The fourth argument is the only difference from onInviteContacts, which passes
				// true.
				ShareWXUtils.getInstance(NavigateActivity.this.getContext()).share2WXWEB(url, title,
						description, false, R.drawable.ic_share_wb,null);
			}

			@Override
			public void onInviteQQ() {
				String title = "皮肤科医生";
				String description = "还在为皮肤问题烦恼？大牌专家都在这里，去问问他们吧～";
				String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.mellatro.patient";
				ShareQQUtils.getInstance((Activity) NavigateActivity.this.getContext()).share(url, title, description);
				// The completion callback is set on the same ShareQQUtils singleton right after
				// share is called. onActivityResult forwards results to its handle, which is how
				// the QQ result returns here.
				ShareQQUtils.getInstance((Activity) NavigateActivity.this.getContext()).setOnCompleteCallBack(new ShareCallBack() {

					@Override
					public void callback(Object obj) {
						doShareCallBack();
					}
				});
			}

			@Override
			public void onInviteContacts() {
				String title = "皮肤科医生";
				String description = "还在为皮肤问题烦恼？大牌专家都在这里，去问问他们吧～";
				String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.mellatro.patient";
				ShareWXUtils.getInstance(NavigateActivity.this.getContext()).share2WXWEB(url, title,
						description, true, R.drawable.ic_share_wb,null);
			}
		});
		dialog.show();
	}

    /**
     * Reports a share to the server with the current token. Only a non-null response with
     * ResultCode 200 opens shareCallbackView; errors and other codes end silently.
     */
    protected void doShareCallBack() {
        SysShareCallBackTask.SysShareCallBackRequest req = new SysShareCallBackTask.SysShareCallBackRequest();
        req.token = GlobalSettings.sToken;
        SysShareCallBackTask task = new SysShareCallBackTask();
        task.addListener(new NetTaskListener<SysShareCallBackTask.SysShareCallBackRequest, SysShareCallBackTask.SysShareCallBackResponse>() {

            @Override
            public void onComplete(INetTask<SysShareCallBackTask.SysShareCallBackRequest, SysShareCallBackTask.SysShareCallBackResponse> task,
                    SysShareCallBackTask.SysShareCallBackResponse response)
            {
                if(response != null){
                	if(response.ResultCode == 200)
                	{
	                	shareCallbackView();
                	}
                }
            }

            @Override
            public void onException(INetTask<SysShareCallBackTask.SysShareCallBackRequest, SysShareCallBackTask.SysShareCallBackResponse> task,
                    Exception ex)
            {

            }
        });
        task.setRequest(req);
        add(task);
    }
    /**
     * Shows a dialog that drops in from the top. Its create_question button opens
     * CreateQuestionActivity, hides any loading view on this activity and closes the dialog.
     */
    private void shareCallbackView()
    {
    	final ODialog mDialog = new ODialog(getContext());
		mDialog.setWindowAnimations(R.style.DialogFromTopAnim);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_sharecallback, null);
		
		view.findViewById(R.id.create_question).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				NavigateActivity.this.startActivity(new Intent(NavigateActivity.this.getContext(),CreateQuestionActivity.class));
				LoadingView.hide(NavigateActivity.this);
				mDialog.dismiss();
				
			}
		});
		
		mDialog.setContentView(view);
		mDialog.show();
    }
    /**
     * Asks the server for pending session messages for the current token. A 200 reply with a
     * non-null Res array goes to oArrayResult; other replies and network errors are dropped.
     */
    private void doCheckIsSurplus() {
        CheckSessionSurplusTask.CheckSessionSurplusRequest req = new CheckSessionSurplusTask.CheckSessionSurplusRequest();
        req.token = GlobalSettings.sToken;
        
        CheckSessionSurplusTask task = new CheckSessionSurplusTask();
    	task.setRequest(req);
        task.addListener(new NetTaskListener<CheckSessionSurplusTask.CheckSessionSurplusRequest, CheckSessionSurplusTask.CheckSessionSurplusResponse>() {

            @Override
            public void onComplete(INetTask<CheckSessionSurplusTask.CheckSessionSurplusRequest, CheckSessionSurplusTask.CheckSessionSurplusResponse> task,
                    CheckSessionSurplusTask.CheckSessionSurplusResponse response) {
            	if (response.ResultCode == 200 && response.Res != null) {
                    oArrayResult(response.Res);
                }
            }

            @Override
            public void onException(INetTask<CheckSessionSurplusTask.CheckSessionSurplusRequest, CheckSessionSurplusTask.CheckSessionSurplusResponse> task, Exception ex) {

            }

        });
        add(task);
    }

    /**
     * Handles one pushed message, given as a JSON array of key/value entries. KeyValueUtil.get
     * finds an entry by key, and the entry's "Value" field holds the data. The method stores the
     * array, reports receipt by id, branches on the Type value and ends with a chat_list
     * broadcast. Any exception outside the receipt block skips the rest, including that final
     * broadcast.
     */
    protected void oArrayResult(JSONArray res) {

        try {
            
            // 持久化数据
            GlobalSettings.setMessageData(this, res.toString());
            //用户接收到消息的上报
            try {
            	// The receipt report has its own try block, so a missing id entry or a failed
            	// request does not stop the dispatch below.
            	JSONObject messageobj = KeyValueUtil.get(res, "id");
            	String messageid = messageobj.getString("Value");
            	HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("api", "Message.Received");
                param.put("id", messageid);
                param.put("token",GlobalSettings.sToken );
                RequestTaskIntercept.requestIntercept(this,
        				"mf_test/handler.aspx", new RequestHandler(this,
        						new HandlerCallback() {

        							@Override
        							public void callback(Object obj) {
        								
        								if(obj != null)
        								{
        									
        									try {
        										JSONObject json = new JSONObject(obj.toString());
    											if(json.getInt("ResultCode") == 200)
    											{
    											}else
    											{
    												String tmp = json.getString("ResultMessage");
    												if(!tmp.trim().equals(""))
    												{
    												}
    											}
    										} catch (JSONException e) {
    											e.printStackTrace();
    										}
        								}
        							}
        						}), false,param);
    		} catch (Exception e1) {
    			e1.printStackTrace();
    		}
            JSONObject o = KeyValueUtil.get(res, "Type");

            // 接收不同的广播意图
            int dataCode = o.getInt("Value");

            Intent i = new Intent(this, GlobalSettings.getActivity4Navigate(this));

            // Codes 2001, 2003, 2004 and 2005 share one branch, 3000 is a chat message, and 3001
            // and 3002 only refresh the chat screen. Any other code goes straight to the final
            // broadcast.
            switch (dataCode) {
                case 2001:
                case 2003:
                case 2004:
                case 2005:
                    o = KeyValueUtil.get(res, "content");

                    String content = new String();

                    // This inner switch has only a default label, so its body runs for all four
                    // codes and the if statements choose the work. Codes 2004 and 2005 therefore
                    // only read the content entry.
                    switch (dataCode) {
                        default:
                        	// Tip messages (2001, 2003) are saved as unread rows keyed by question
                        	// id, and then the my-info screens are told to refresh. For example,
                        	// code 2003 with question.qid "57" stores mId "57", messageType 2003
                        	// and readState 0.
                        	if(dataCode == 2001 || dataCode == 2003){
                        		TipMessageVo message = new TipMessageVo();
                        		ContentValues values = new ContentValues();
                        		JSONObject qidobject = KeyValueUtil.get(res, "question.qid");
                        		String qid = qidobject.getString("Value");
                        		values.put("mId", qid);
                        		values.put("message", o.getString("Value"));
                        		JsonDate now = new JsonDate();
                                now.setTime(System.currentTimeMillis());
                        		values.put("time", now.toString());
                        		values.put("messageType", dataCode);
                                values.put("readState", 0);
                        		dbUtil.insert(TipMessageVo.class.getSimpleName(), values);
                        		
                        		Intent myinfoIntent = new Intent();
                        		Intent myinfoItemIntent = new Intent();
                        		myinfoIntent.setAction("com.mivatec.skin.myinfo.receiver");
                        		myinfoIntent.putExtra("show", true);
                        		myinfoItemIntent.setAction("com.mivatec.skin.myinfo_item.receiver");
                        		sendBroadcast(myinfoIntent);
                        		sendBroadcast(myinfoItemIntent);
                        	}
                            // For 2003 the chat screen is refreshed first. The question is then
                            // fetched by id, and its first Res entry is broadcast to
                            // chat_finish_fresh as a JSON string.
                            if (dataCode == 2003) {
                                HashMap<String, Object> params = new HashMap<String, Object>();
                                params.put("api", "Question.Get");
                                params.put("token", GlobalSettings.sToken);
                                String qidStr  = KeyValueUtil.get(res, "question.qid").getString("Value");
                                params.put("qids", qidStr);
                                
                                final Intent freshSessionlistData = new Intent("com.mivatec.skin.chating.receiver");
                                freshSessionlistData.putExtra("identity_key_1", true);
                                sendBroadcast(freshSessionlistData);
                                
                        		final Activity activity = NavigateActivity.this;
                        		
                        		RequestTaskIntercept.requestIntercept(this, "mf_test/handler.aspx",
                                        new RequestHandler(this, new HandlerCallback() {

                                            @Override
                                            public void callback(Object obj) {
                                                if (!CommonUtility.isNull(obj)) {
                                                    try {
                                                        // The cast assumes RequestHandler delivers a parsed
                                                        // JSONObject; any other type, or an empty Res, is
                                                        // caught and logged.
                                                        JSONObject question = (JSONObject)obj;
                                                        question = question.getJSONArray("Res").getJSONObject(0);
                                                        
                                                        final Intent freshSessionlistData = new Intent("com.mivatec.skin.chat_finish_fresh.receiver");
                                                        freshSessionlistData.putExtra("identity_key", question.toString());
                                                        activity.sendBroadcast(freshSessionlistData);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }), params);
                            }
                            break;
                    }
                    break;
                case 3000:
                    // 短消息
                    JSONObject sender = KeyValueUtil.get(res, "sender.uid");

                    // 持久化消息到聊天缓存
                    if(dbUtil == null)
                    {
                    	dbUtil = DBUtil.getInstance(this);
                    }
                    recordArray.clear();
                    int uid = sender.getInt("Value");
                    // The cache key joins the sender uid and the current user's uid as strings, so
                    // sender 12 and own uid 34 give "1234".
                    ArrayList<CacheCommon> cacheList = dbUtil.queryCache("ChatActivity", "" + uid + GlobalSettings.sUid);
                    if (cacheList.size() > 0) {
                        CacheCommon cache = cacheList.get(0);
                        String chatData = cache.data;

                        try {
                            JSONArray joa = new JSONArray(chatData);
                            // Earlier records come from the cached JSON; if that cache cannot be
                            // parsed, the error is logged and the new message starts a fresh list.
                            CommonUtility.putAll(recordArray, joa,true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    
                    JSONObject o_content = new JSONObject();
                    
                        // The content Value must itself be a JSON object with a Content key. If it
                        // is not, the outer catch stops processing before the message is cached or
                        // broadcast.
                        JSONObject c = KeyValueUtil.get(res, "content");
                        String con1 = c.getString("Value");
                        JSONObject dics = new JSONObject(con1);

                        String diseasehis = dics.getString("Content");
                    
                    JSONObject jo = KeyValueUtil.get(res, "content");
                    o_content = new JSONObject(jo.getString("Value"));
                    // New messages are marked unread and inserted at index 0, so the cached list
                    // runs newest first.
                    o_content.put("readState", false);
                    recordArray.add(0, o_content);
                    ChatActivityVer205.put2Cache(recordArray, "" + uid + GlobalSettings.sUid);
                    
                    Intent freshChatData = new Intent("com.mivatec.skin.chating.receiver");
                    // The chat screen receives the whole pushed array converted back to JSON,
                    // while the session tab gets only the sender uid.
                    freshChatData.putExtra("identity_key", JsonUtil.convert(res));
                    sendBroadcast(freshChatData);
                    
                    final Intent refreshIntent = new Intent("com.mivatec.skin.session_tab.receiver");
                    refreshIntent.putExtra("uid", "" + uid);
                    this.sendBroadcast(refreshIntent);
                    
                    break;

                case 3001:
                case 3002:
                    // Codes 3001 and 3002 refresh the chat screen with no extras.
                    Intent d = new Intent("com.mivatec.skin.chating.receiver");
                    this.sendBroadcast(d);
                    // 不发通知
                    break;
                default:
                    break;
            }

            // Sent for every type that reaches this point, unknown codes included.
            final Intent chatListData = new Intent("com.mivatec.skin.chat_list.receiver");
            sendBroadcast(chatListData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Checks with the server whether the user may ask another question, or opens login when no
     * user is in memory. The loading view and mCheckingQuestionLimit cover the request. A 200
     * reply with IsLimited 1 sets GlobalSettings.isNavigate and shows the invite dialog; any other
     * reply just ends the wait.
     */
    protected void onClickAddQuestion() {
        
        if (!CommonUtility.isNull(GlobalSettings.sUser)) {
            LoadingView.show(this);
            mCheckingQuestionLimit = true;
            QuestionLimitCheckTask.QuestionLimitCheckRequest req = new QuestionLimitCheckTask.QuestionLimitCheckRequest();
            req.token = GlobalSettings.sToken;

            QuestionLimitCheckTask task = new QuestionLimitCheckTask();
            task.setRequest(req);
            task.addListener(new NetTaskListener<QuestionLimitCheckTask.QuestionLimitCheckRequest, QuestionLimitCheckTask.QuestionLimitCheckResponse>() {

                @Override
                public void onException(INetTask<QuestionLimitCheckTask.QuestionLimitCheckRequest, QuestionLimitCheckTask.QuestionLimitCheckResponse> task,
                        Exception ex) {

                    // On failure the user sees a network message, and the busy state is cleared
                    // the same way as on completion.
                    NavigateActivity.this.toast("当前设备网络不可用");
                    mCheckingQuestionLimit = false;
                    LoadingView.hide(NavigateActivity.this);
                }


                @Override
                public void onComplete(INetTask<QuestionLimitCheckTask.QuestionLimitCheckRequest, QuestionLimitCheckTask.QuestionLimitCheckResponse> task,
                        QuestionLimitCheckTask.QuestionLimitCheckResponse response) {
                    LoadingView.hide(NavigateActivity.this);
                    mCheckingQuestionLimit = false;
                    if (response.ResultCode == 200) {
                        if (response.Res.IsLimited == 1) {
                            GlobalSettings.isNavigate = true;
                            showQuestionLimitDialog();
                        }
                        else
                        {
                            LoadingView.hide(NavigateActivity.this);
                        }
                    }
                }
            });
            add(task);

        } else {
            startActivity(new Intent(getContext(), LoginActivity.class));
        }

    }

    @Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Each resume may select a tab again and cancels all notifications this app has posted.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			// Any extras bundle overwrites the index, using 0 when "huihua" is absent. getIntent()
			// still returns the launching intent, so the same value is read on every resume.
			mLastInterceptTabIndex = bundle.getInt("huihua", 0);
		}
		// Selecting again needs a user in memory and a recorded index; -1 means no index is
		// recorded.
		if(GlobalSettings.sUser != null && mLastInterceptTabIndex != -1){
			mTab.setSelectedIndex(mLastInterceptTabIndex);
		}
		
		//clear all notifications
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}

	/**
	 * If a share message is stored, it is parsed as a JSON array, and on success the stored
	 * message data is cleared; a parse failure leaves it. The in-memory token is then saved if
	 * none is stored yet.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		String smessage = GlobalSettings.getShareMessage(this);
		if(GlobalSettings.getShareMessage(this) != null){
			Bundle b = getIntent().getExtras();
			try {
				JSONArray shareMessage = new JSONArray(smessage);
				GlobalSettings.setMessageData(this, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
        // Saving only when storage is empty keeps an already stored token from being replaced.
        if(GlobalSettings.getUserStoken(this) == null && GlobalSettings.sToken != null)
        {
            GlobalSettings.setUserStoken(this, GlobalSettings.sToken);
        }
        
	}
	
	/**
	 * 检测版本数据
	 */
	protected void doCheckDataVersion() {
		// Fetches the server's data version list and compares items only when it differs from the
		// cached list. A download starts only if both lists have a Hospital item whose versions
		// differ and the server item's FileType is "zip". On first run, with no cached list, the
		// server list is simply saved. In every case where the lists differ, the new list is
		// saved.
		SysGetVerTask.SysGetVerRequest req = new SysGetVerTask.SysGetVerRequest();
		SysGetVerTask task = new SysGetVerTask();
		task.setRequest(req);
		task.addListener(new NetTaskListener<SysGetVerTask.SysGetVerRequest, SysGetVerTask.SysGetVerResponse>() {

			@Override
			public void onException(
					INetTask<SysGetVerTask.SysGetVerRequest, SysGetVerTask.SysGetVerResponse> task,
					Exception ex) {
				
			}

			@Override
			public void onComplete(
					INetTask<SysGetVerTask.SysGetVerRequest, SysGetVerTask.SysGetVerResponse> task,
					SysGetVerTask.SysGetVerResponse response) {
				if (response.ResultCode == 200 && response.Res != null) {
					SysGetVerTask.SysVerList cacheSysVerList = GlobalSettings.getSysVerList(getContext());
					if(!response.Res.equals(cacheSysVerList))	
					{
						if(cacheSysVerList != null)
						{
							if(response.Res.equals(cacheSysVerList))
								return;
							// Compares every server Hospital entry with every cached one; for
							// example, a server Ver "3" zip against a cached "2" starts
							// downLoadZipData.
							for(SysGetVerTask.SysVerItem rItem : response.Res)
							{
								if(rItem.Name.equals("Hospital"))
								{
									for(SysGetVerTask.SysVerItem cItem : cacheSysVerList)
									{
										if(cItem.Name.equals("Hospital"))
										{
											if(!rItem.Ver.equals(cItem.Ver) && rItem.FileType.equals("zip"))
											{
												downLoadZipData();
											}
										}
									}
								}
							}
						}
						// Saved after the comparison, so the next start compares against this
						// list.
						GlobalSettings.setSysVerList(getContext(), response.Res);
					}
				}		
			}
		});
		add(task);

        // Reads and parses the hospital file on its own thread while the version request runs. It
        // sees the file as it is now, so a zip unpacked later is not part of this parse.
        new Thread(){

            @Override
            public void run() {
                String data = new String();
                try {
                    File file =new File(GlobalSettings.hospital + "Hospital.txt");
                    FileInputStream inputStream = new FileInputStream(file);
                    byte [] b = new byte[inputStream.available()];
                    inputStream.read(b);
                    data = new String(b);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                try {
                    // The parsed tree is flattened, area to sub-area to hospital, into
                    // GlobalSettings.mHospitalItems, which is appended to rather than cleared
                    // here.
                    GlobalSettings.mHospital = JsonUtil.convert(data, Hospital.class);
                    for(Hospital.AreaHospital hos : GlobalSettings.mHospital)
                    {
                        for(Hospital.SubAreaHospital subhos : hos.Value)
                        {
                            for(Hospital.HospitalItem hositem : subhos.Value)
                                GlobalSettings.mHospitalItems.add(hositem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            
            }}.start();
	}
	private File mFile;
	private File mInput;
	private File mOutput;
	private ProgressReportingOutputStream mOutputStream;
	private URL mUrl;
	/**
	 * Runs on a new thread because Android does not allow network calls on the main thread. It
	 * fills mUrl and mFile, which download then reads.
	 */
	private void downLoadZipData()
	{
		
		new Thread(new Runnable()
		{

			@Override
			public void run() {
					try {
						mUrl = new URL("http://skin-config.example/configservice_test/mf/data/hospital.zip");
						// The local file name is the last segment of the URL path, here
						// hospital.zip, placed in GlobalSettings.hospital. download builds mInput
						// from that same name, so the two must stay in step.
						String fName = new File(mUrl.getFile()).getName();
						mFile = new File(GlobalSettings.hospital, fName);
						download();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
			}
		}).start();
	}
	
	/**
	 * Downloads only when the local file is missing or its length differs from the server's
	 * Content-Length. For example, a 20480-byte file against a Content-Length of 20480 skips both
	 * the download and the unzip. An unknown length (-1) always downloads. The archive is then
	 * unpacked into GlobalSettings.hospital, and IO errors are logged and end the attempt.
	 */
	protected void download() {
		try {
		    URLConnection connection = mUrl.openConnection();
		    int contentLength = connection.getContentLength();
		    if (!mFile.exists() || contentLength != mFile.length()) {
		    	
		    	mOutputStream = new ProgressReportingOutputStream(mFile);
		        // copy closes the stream itself, so the close on the next line is a repeated
		        // close, which FileOutputStream permits.
		        copy(connection.getInputStream(), mOutputStream);
		        mOutputStream.close();
		    	// Must name the file just written through mFile.
		    	mInput = new File(GlobalSettings.hospital+"hospital.zip");
		        mOutput = new File(GlobalSettings.hospital);
		        if(!mOutput.exists()) {
		            if(!mOutput.mkdirs()) {
		                
		            }
		        }
		        unzip();
		    }
		} catch (IOException e)    {
		      e.printStackTrace();
		}
		}
	/**
	 * Fetches the Hospital.txt bytes with Util.getHtmlByteArray and writes them to the given file
	 * in one write; every failure is only logged.
	 */
	private void cacheHospital(File file)
	{
		try {
			FileOutputStream fout = new FileOutputStream(file);
			byte[] b = Util.getHtmlByteArray("http://skin-config.example/configservice_test/mf/data/Hospital.txt");
			fout.write(b);
			
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	
	}
    /**
     * Reads a "Hospital" file from the app cache directory line by line, joining lines with no
     * separator. It then parses the text and flattens it into mHospitalItems, the same way the
     * doCheckDataVersion thread does.
     */
    private void getHospitalItems()
    {
        File file =new File(getCacheDir() + File.separator + "Hospital");
        try {
            FileReader streamIn = new FileReader(file);     
            BufferedReader input = 
                new BufferedReader(streamIn); 
            
            String s = null;
            
            StringBuilder sb = new StringBuilder();
            while ((s = input.readLine()) != null) {
                sb.append(s);
            }
            GlobalSettings.mHospital = JsonUtil.convert(sb.toString(), Hospital.class);
            for(Hospital.AreaHospital hos : GlobalSettings.mHospital)
            {
                for(Hospital.SubAreaHospital subhos : hos.Value)
                {
                    for(Hospital.HospitalItem hositem : subhos.Value)
                        GlobalSettings.mHospitalItems.add(hositem);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	/**
	 * When the parent does not consume Back, the task moves to the background instead of
	 * finishing, so this screen stays alive. The press is always reported as handled.
	 */
	@Override
	public boolean onInterceptBackPressed() {
		if(!super.onInterceptBackPressed()){
                        moveTaskToBack(true);
		}
		return true;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Results go to the ShareQQUtils handle first, when one exists, so a QQ share's completion
	    // can reach the callback set in onInviteQQ.
	    if(ShareQQUtils.getInstance(NavigateActivity.this).getTencent() != null) {
            ShareQQUtils.getInstance(NavigateActivity.this).getTencent().onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	protected void onDestroy() {
		// Undoes both registrations made in onCreate; the observer is unregistered only when it is
		// non-null.
		super.onDestroy();
		CommonUtility.unRegisteReciver((Activity) getContext(), sendReceiver);
		if (mSmsObserver != null) {
			getContentResolver().unregisterContentObserver(mSmsObserver);
		}
	}

	/**
	 * Pass-through file stream: write hands its arguments to FileOutputStream unchanged.
	 */
	private final class ProgressReportingOutputStream extends FileOutputStream{

        public ProgressReportingOutputStream(File file) throws FileNotFoundException {
            super(file);
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            super.write(buffer, byteOffset, byteCount);
        }
    }
	/**
	 * Copies in 8 KiB chunks through buffered wrappers and returns the number of bytes copied.
	 * Both streams are closed in finally, even after an IOException, which is logged rather than
	 * thrown. On error the count covers only the bytes copied so far.
	 */
	private int copy(InputStream input, OutputStream output) {
        byte[] buffer = new byte[8 * 1024];
        BufferedInputStream in = new BufferedInputStream(input, 8 * 1024);
        BufferedOutputStream out = new BufferedOutputStream(output, 8 * 1024);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }
    
    /**
     * Registered for the "send" action in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver sendReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    };

    /**
     * Unpacks every file entry of mInput into mOutput, replacing existing files and creating
     * parent directories as needed. Directory entries are skipped because parents are created on
     * demand. The first ZipException or IOException ends the loop and leaves earlier files
     * written, and the archive is closed in finally.
     */
    private void unzip() {
        ZipFile zipFile = null;
        long currentXmlSize = 0;
        try {
            zipFile = new ZipFile(mInput);
            getOriginalSize(zipFile);

            Enumeration<?> enumeration = zipFile.entries();//枚举
            
            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
                if (zipEntry.isDirectory()) {
                } else {
                    File file = new File(this.mOutput, zipEntry.getName());
                    // skip entries that would land outside the output directory
                    if (!file.getCanonicalPath().startsWith(this.mOutput.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                    
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    
                    ProgressReportingOutputStreamZip targetFile = new ProgressReportingOutputStreamZip(file);

                    // copyZip closes targetFile, so the close on the next line is a repeated
                    // close.
                    currentXmlSize += copyZip(zipFile.getInputStream(zipEntry), targetFile);
                    targetFile.close();
                }
            }
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
    }

    /**
     * Sums the declared uncompressed sizes and skips entries whose size is unknown (-1); for
     * example, sizes 100, -1 and 50 give 150.
     */
    private long getOriginalSize(ZipFile zipFile) {
        Enumeration<?> enumeration = zipFile.entries();
        long originalSize = 0;
        while (enumeration.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
            if (zipEntry.getSize() >= 0) {
                originalSize += zipEntry.getSize();
            }
        }
        return originalSize;
    }
    /**
     * Same buffered copy loop as copy, applied to one zip entry; it closes both streams and
     * returns the byte count.
     */
    private int copyZip(InputStream input, OutputStream output) {
        byte[] buffer = new byte[8 * 1024];
        BufferedInputStream in = new BufferedInputStream(input, 8 * 1024);
        BufferedOutputStream out = new BufferedOutputStream(output, 8 * 1024);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }
    /**
     * Pass-through file stream used as the target of each unzipped entry.
     */
    private final class ProgressReportingOutputStreamZip extends FileOutputStream{

        public ProgressReportingOutputStreamZip(File file) throws FileNotFoundException {
            super(file);
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            super.write(buffer, byteOffset, byteCount);
        }
    }
    /**
     * Handles clicks for dialog; only the message_dialog_cancle button does anything.
     */
    View.OnClickListener dialogClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.message_dialog_cancle:
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
