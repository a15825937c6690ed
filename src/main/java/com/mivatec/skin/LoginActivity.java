/*
 * Runs the sign-in screen: a mobile-and-password form plus WeChat, QQ and Weibo sign-in, all of
 * which end in login(), which posts the credentials to the app's handler endpoint. On success
 * login() stores the token and uid in GlobalSettings and in per-uid preferences, fetches the User
 * record, registers the push client id through UserSetTask, and then moves on to the next screen.
 * The third-party flows also collect a nickname, gender and avatar URL into the shared threadName,
 * sex and threadPic fields. doPostServer later copies these into the profile when the fetched user
 * has no name or picture. WeChat spans activity boundaries: the static code, once set from
 * outside, is exchanged for a token in onResume, and getWeixinUserInfo runs before the deferred
 * login.
 */
package com.mivatec.skin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.share.ShareWXUtils;
import com.soltazo.common.utils.ImageUtils;
import com.igexin.sdk.PushManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.UserSetTask;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.utils.Util;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TextWatcher only so that the username field can show or hide its clear icon as the
 * user types.
 */
public class LoginActivity extends BasicActivity implements TextWatcher {

    /**
     * Clear icon for the username field. It should be visible only while that field holds text,
     * and both afterTextChanged and its own click handler keep it in step.
     */
    private ImageView delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        edit_username = findViewById(R.id.edit_username, EditText.class);
        edit_password = findViewById(R.id.edit_password, EditText.class);

        delete = findViewById(R.id.login_zhanghao_delete, ImageView.class);
        mUserType = getIntent().getIntExtra("user_type", 1);
        close = findViewById(R.id.close, TextView.class);
        // This global flag is false while this screen is open and is set to true only when the
        // close button dismisses it.
        GlobalSettings.mIsLoginActivity = false;
        mBottomText = findViewById(R.id.text_bottom, TextView.class);

        // The notice is rendered from HTML so that the two underlined white phrases stand out.
        // They are styling only, not separate links.
        mBottomText.setText(Html.fromHtml("使用蜜肤，就表示您同意蜜肤的"
                + "<br/><u><font color=\"#FFFFFF\">使用条款</font></u>"
                + "&nbsp;和&nbsp;<u><font color=\"#FFFFFF\">隐私政策</font></u>"));

        // A tap anywhere on the notice opens ShengmingActivity. No link target inside the text is
        // distinguished.
        mBottomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), ShengmingActivity.class));
            }
        });
        // Prefills the last remembered login name and jumps focus to the password when there is
        // one. getLoginUserName must return non-null here, because isEmpty is called on the result
        // directly.
        final String login_username = GlobalSettings.getLoginUserName(this);
        edit_username.setText(login_username);
        if(!login_username.isEmpty())
        {
            edit_password.requestFocus();
        }

        // Empty-string and zero defaults let doPostServer's isEmpty checks and postUserSex run
        // even when no third-party profile ever arrived.
        threadName = new String();
        threadPic = new String();
        sex = 0;


        // Closing cancels the sign-in entirely: the global token and user are cleared so that no
        // half-finished session survives this screen.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                GlobalSettings.mIsLoginActivity = true;

                GlobalSettings.sToken = null;
                GlobalSettings.sUser = null;
            }
        });

        // Working directory on external storage. getImageURI saves the downloaded avatar here as
        // mf_pic before uploadPic sends it.
        cache = new File(Environment.getExternalStorageDirectory(), "cache");
        if (!cache.exists()) {
            cache.mkdirs();
        }
        // The watcher is attached only at the end of onCreate, so the prefilled text never reaches
        // afterTextChanged. The initial icon state must therefore be set here.
        if (edit_username.getText() != null) {
            if (edit_username.getText().length() > 0) {
                delete.setVisibility(View.VISIBLE);
            }
        }
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edit_username.getText() != null) {
                    edit_username.setText("");
                    delete.setVisibility(View.GONE);
                }

            }
        });
        // Registered after the prefill so that setText above does not trigger afterTextChanged
        // during setup.
        edit_username.addTextChangedListener(this);

    }

    /**
     * Back finishes the screen on key down unless the window's softInputMode equals
     * SOFT_INPUT_STATE_VISIBLE. The event is still passed to super in every case, so the default
     * handling runs as well.
     */
    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {  //覆写这个函数，来处理返回键

        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (this.getWindow().getAttributes().softInputMode
                != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)) {//输入法显示的时候屏蔽了返回键
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                finish();
            }
        }

        return super.dispatchKeyEvent(event);

    }

    /**
     * Runs every time the screen comes back to the front. A non-null code means a WeChat
     * authorization result is waiting. login() clears code only on success, so an exchange that
     * fails is tried again on the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!CommonUtility.isNull(code)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("appid", ShareWXUtils.APP_ID);
            params.put("secret", ShareWXUtils.APP_SECRET);
            params.put("code", code);
            params.put("grant_type", "authorization_code");
            // Trades the WeChat authorization code, together with the app id and secret, for an
            // access token and openid at the WeChat OAuth endpoint.
            RequestTaskIntercept.requestIntercept(getContext(), "https://api.weixin.qq.com/sns/oauth2/access_token", new RequestHandler(getContext(), new HandlerCallback() {
                @Override
                public void callback(Object res) {
                    if (!CommonUtility.isNull(res)) {
                        JSONObject response = (JSONObject) res;
                        if (response.has("access_token")) {

                            try {
                                HashMap<String, Object> params_weixin = new HashMap<>();
                                params_weixin.put("api", "User.ThirdLogin");

                                params_weixin.put("third_type", "weixin");
                                params_weixin.put("third_token", response.getString("access_token"));

                                // Both values are filled only while still null, so the first token
                                // and openid seen by this activity instance are the ones
                                // getWeixinUserInfo keeps using.
                                if (access_token == null) {
                                    access_token = response.getString("access_token");
                                }
                                if (weixin_Oppenid == null) {
                                    weixin_Oppenid = response.getString("openid"); //openid
                                }

                                // The server identity is the unionid, not the openid. If unionid
                                // is missing, getString throws, the catch below swallows it, and
                                // no login happens.
                                params_weixin.put("third_id", response.getString("unionid"));
                                params_weixin.put("appname", GlobalSettings.APP_NAME);
                                // The parameters are parked in pendingLogin rather than sent now.
                                // getWeixinUserInfo sends them only after the profile reply, so
                                // threadName, threadPic and sex are already set when login's later
                                // doPostServer reads them.
                                login_type = 2;
                                pendingLogin = params_weixin;

                                // postDelayed schedules getWeixinUserInfo 1000 ms later on the
                                // looper of the thread running this callback. Its boolean result
                                // goes to the local runOnUiThread(boolean), so the delay comes
                                // from postDelayed alone.
                                runOnUiThread(new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getWeixinUserInfo();
                                    }
                                }, 1000));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            CommonUtility.tip(getContext(), "微信授权失败");
                        }
                    }
                }
            }), params);
        }
    }

    /**
     * Overload that takes the boolean returned by Handler.postDelayed at the call sites. Its body
     * is empty, so it schedules or runs nothing itself.
     */
    protected void runOnUiThread(boolean b) {
    }

    /**
     * Fetches the WeChat profile using the token and openid stored in onResume, then releases the
     * pending WeChat login. The profile fields are best effort, and the login goes ahead even when
     * the fetch fails.
     */
    protected void getWeixinUserInfo() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("openid", weixin_Oppenid);
        RequestTaskIntercept.requestIntercept(getContext(), "https://api.weixin.qq.com/sns/userinfo", new RequestHandler(getContext(), new HandlerCallback() {
            @Override
            public void callback(Object res) {
                // A null reply only shows a toast. Control still falls through to the pendingLogin
                // block, so a failed profile fetch never blocks sign-in.
                if (res == null) {
                    toast("获取信息失败");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(res.toString());
                        if (GlobalSettings.sUser == null) {
                            GlobalSettings.sUser = new User();
                        }
                        // WeChat sex "2" maps to 1 and any other value maps to 0, matching the 0/1
                        // meaning used by the QQ and Weibo parsers. Because getString throws on a
                        // missing key, a reply without "sex" also skips the avatar and nickname
                        // that follow.
                        if (jsonObject.getString("sex").equals("2")) {
                            sex = 1;
                        } else {
                            sex = 0;
                        }
                        if (!(jsonObject.getString("headimgurl") == null ||
                                jsonObject.getString("headimgurl").isEmpty())) {
                            threadPic = jsonObject.getString("headimgurl");
                        }
                        if (!(jsonObject.getString("nickname") == null ||
                                jsonObject.getString("nickname").isEmpty())) {
                            threadName = jsonObject.getString("nickname");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // pendingLogin is cleared before login is called, so a repeated callback cannot
                // submit the same WeChat login twice.
                if (pendingLogin != null) {
                    HashMap<String, Object> loginParams = pendingLogin;
                    pendingLogin = null;
                    login(loginParams);
                }

            }
        }), params);

    }

    /**
     * Only the Weibo SSO result is handled here. mSsoHandler stays null until the Weibo button has
     * been pressed, so other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Dispatches on the clicked view's id: password login, the three third-party sign-ins,
     * registration and password reset.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {
            String username = edit_username.getText().toString();
            String password = edit_password.getText().toString();
            // Both fields must be non-blank according to CommonUtility.isNull. The password is
            // sent as OUtil.md5 of the input, and that digest is what login later remembers
            // through setLoginUserPwd.
            if (!CommonUtility.isNull(username) && !CommonUtility.isNull(password)) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("api", "User.Login");
                params.put("mobile", username);
                params.put("pwd", OUtil.md5(password));
                params.put("appname", GlobalSettings.APP_NAME);
                login_type = 1;
                login(params);
            } else {
                CommonUtility.toast(getContext(), "请输入用户名和密码");
            }

        } else if (id == R.id.btn_login_by_weixin) {
            // The WeChat request is only sent from here. The authorization code comes back outside
            // this activity, and onResume picks it up through the static code field.
            IWXAPI api = WXAPIFactory.createWXAPI(getContext(), ShareWXUtils.APP_ID, false);
            boolean res = isWXAppInstalledAndSupported(this, api);
            if (res) {
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "com.mivatec.skin.LoginActivity";
                api.sendReq(req);

            } else {
                Toast.makeText(this, "您尚未安装微信客户端", Toast.LENGTH_SHORT).show();
            }


        } else if (id == R.id.btn_login_by_qq) {
            mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this);
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
            // Any previous QQ session is logged out first, so the check below normally finds no
            // session and a fresh authorization is started.
            if (mQQAuth.isSessionValid()) {//检查有没有登录过
                mQQAuth.logout(getContext());
            }
            if (!mQQAuth.isSessionValid()) {
                // This listener overrides doComplete, replacing the base profile parsing with a
                // login request. login and getQQUserInfo are both started here without either
                // waiting for the other.
                IUiListener listener = new BaseUiListener() {
                    @Override
                    protected void doComplete(JSONObject values) {
                        //1：用户名/密码登录
                        //2：第三方登录
                        try {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("api", "User.ThirdLogin");
                            params.put("third_type", "qq");
                            params.put("third_token", values.getString("access_token"));
                            params.put("third_id", values.getString("openid"));
                            params.put("appname", GlobalSettings.APP_NAME);
                            login_type = 2;
                            login(params);

                            // 获取用户信息
                            getQQUserInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };
                mQQAuth.login(this, "all", listener);

            } else {
                finish();
            }

        } else if (id == R.id.btn_login_by_sina) {
            // Builds the Weibo authorization with a fixed redirect URL and scope list. The
            // SsoHandler is kept in a field so that onActivityResult can forward the SSO result to
            // it.
            WeiboAuth.AuthInfo mAuthInfo = new WeiboAuth.AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.app.example/",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            if (mAuthInfo != null) {
                WeiboAuth mWeiboAuth = new WeiboAuth(getContext(), mAuthInfo);
                mSsoHandler = new SsoHandler((Activity) getContext(), mWeiboAuth);
            }
            if (mSsoHandler != null) {
                // The override of onWeiboException is empty, so this flow does not show the base
                // AuthListener's error toast. Only a parsed and still valid token leads to login.
                mSsoHandler.authorize(new AuthListener() {
                    @Override
                    public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {

                    }

                    @Override
                    public void onComplete(Bundle bundle) {
                        final Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
                        if (accessToken != null && accessToken.isSessionValid()) {
                            try {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("api", "User.ThirdLogin");
                                params.put("third_type", "sina");
                                params.put("third_token", accessToken.getToken());
                                params.put("appname", GlobalSettings.APP_NAME);
                                params.put("third_id", accessToken.getUid());
                                login_type = 2;
                                login(params);

                                // Same delayed-post pattern as WeChat: 1000 ms after login is
                                // sent, show() requests the Weibo profile for the token's uid,
                                // which must parse as a long.
                                runOnUiThread(new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        show(Long.parseLong(accessToken.getUid()), mListener, accessToken);
                                    }
                                }, 1000));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
            }
        } else if (id == R.id.btn_register) {
            startActivity(new Intent(this, RegisterFirstStepActivity.class));
        } else if (id == R.id.text_forget_password) {
            // Password reset reuses the registration screen, telling it apart with identity_key_1
            // set to 2.
            Intent intent_forget_pwd = new Intent(getContext(), RegisterFirstStepActivity.class);
            intent_forget_pwd.putExtra("identity_key_1", 2);
            startActivity(intent_forget_pwd);
        }
    }

    /**
     * Loads the QQ profile only when ready() confirms a valid session with an openId. Otherwise
     * ready() shows a toast and nothing is requested. onComplete is overridden directly, so
     * doComplete is not used here.
     */
    protected void getQQUserInfo() {
        mInfo = new UserInfo(this, mTencent.getQQToken());
        if (ready(this, mTencent)) {
            mInfo.getUserInfo(new BaseUiListener() {
                @Override
                public void onComplete(Object response) {
                    if (GlobalSettings.sUser == null) {
                        GlobalSettings.sUser = new User();
                    }
                    try {
                        JSONObject resObj = (JSONObject) response;
                        if (resObj.getString("nickname") == null ||
                                resObj.getString("nickname").isEmpty()) {

                        } else {
                            threadName = resObj.getString("nickname");
                        }
                        // QQ gender "男" maps to 0 and anything else maps to 1. A missing key
                        // throws and skips the avatar step below.
                        if (resObj.getString("gender").equals("男")) {
                            sex = 0;
                        } else {
                            sex = 1;
                        }

                        if (!(resObj.getString("figureurl") == null ||
                                resObj.getString("figureurl").isEmpty())) {
                            threadPic = resObj.getString("figureurl");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //检查微信是否安装并支持分享
    private boolean isWXAppInstalledAndSupported(LoginActivity loginActivity, IWXAPI api) {
        boolean res = false;
        if (api.isWXAppInstalled()
                && api.isWXAppSupportAPI()) {
            res = true;
        }
        return res;
    }

    /**
     * @param params acc psw
     */
    void login(final HashMap<String, Object> params) {
        RequestTaskIntercept.requestIntercept(getContext(), "mf_test/handler.aspx", new RequestHandler(getContext(), new HandlerCallback() {
            @Override
            public void callback(Object res) {
                if (!CommonUtility.isNull(res)) {
                    JSONObject response = (JSONObject) res;
                    if (CommonUtility.response200(response)) {
                        try {
                            // The reply is unwrapped with responseRes before Token and Uid are
                            // read. A missing key throws and lands in the outer catch, leaving the
                            // screen unchanged.
                            response = CommonUtility.responseRes(response);
                            GlobalSettings.sToken = response.getString("Token");
                            GlobalSettings.sUid = response.getInt("Uid");

                            GlobalSettings.setUserStoken(LoginActivity.this, GlobalSettings.sToken);
                            GlobalSettings.setUserUid(LoginActivity.this, response.getInt("Uid"));

                            if (GlobalSettings.sToken != null) {
                                // The preferences file is named after the uid, for example uid 42
                                // gives the file "42" with key "42token". sp is opened only once
                                // per activity instance, so a second login under another uid keeps
                                // writing to the first file.
                                if (sp == null) {
                                    sp = getApplicationContext().getSharedPreferences(
                                            ""
                                                    + GlobalSettings.sUid, MODE_PRIVATE);
                                    mEditor = sp.edit();
                                }
                                mEditor.putString(GlobalSettings.sUid + "token",
                                        GlobalSettings.sToken).apply();
                            }

                            // login_type decides what is remembered. 1 stores the mobile number
                            // and the hashed password. 2 stores the provider name and third_id,
                            // which is the unionid for WeChat and the openid for QQ.
                            GlobalSettings.setLoginType(getContext(), login_type);
                            if (login_type == 1) {
                                GlobalSettings.setLoginUserName(getContext(), (String) params.get("mobile"));
                                GlobalSettings.setLoginUserPwd(getContext(), (String) params.get("pwd"));
                            } else if (login_type == 2) {
                                GlobalSettings.setLoginThirdType(getContext(), (String) params.get("third_type"));
                                GlobalSettings.setLoginThirdId(getContext(), (String) params.get("third_id"));
                            }

                            // Clearing code stops onResume from exchanging the same WeChat code
                            // again once a login has succeeded.
                            code = null;
                            RequestTaskIntercept.requestIntercept(getContext(), "mf_test/handler.aspx", new RequestHandler(getContext(), new HandlerCallback() {
                                @Override
                                public void callback(Object res) {
                                    if (!CommonUtility.isNull(res)) {
                                        try {
                                            JSONObject response = (JSONObject) res;
                                            JSONArray Res = response.getJSONArray("Res");
                                            if (Res.length() > 0) {
                                                // The first element of Res becomes the current user.
                                                // It is saved both in the uid preferences under
                                                // "user" and through GlobalSettings.setUser before
                                                // User_Type is changed, so the stored copies keep
                                                // the server's value.
                                                GlobalSettings.sUser = JsonUtil.convertFromObject(Res.getJSONObject(0), User.class);
                                                mEditor.putString("user",
                                                        JsonUtil.convert(GlobalSettings.sUser)).apply();
                                                GlobalSettings.setUser(getContext(), JsonUtil.convert(GlobalSettings.sUser));


                                                // Set to 1 in memory, so the later User_Type == 0
                                                // check sees 1 unless sUser is replaced before the
                                                // UserSetTask completes.
                                                GlobalSettings.sUser.User_Type = 1;

                                                UserSetTask.UserSetRequest request = new UserSetTask.UserSetRequest();
                                                request.token = GlobalSettings.sToken;
                                                // The push client id is taken from PushManager only
                                                // when none is cached. A null id is not saved, so
                                                // the next login asks again.
                                                if (GlobalSettings.getClientId(LoginActivity.this) == null) {
                                                    String cid = PushManager.getInstance().getClientid(getApplicationContext());
                                                    if (cid != null) {
                                                        GlobalSettings.setClientId(LoginActivity.this, cid);
                                                    }
                                                }
                                                request.GT_ClientID = GlobalSettings.getClientId(LoginActivity.this);

                                                UserSetTask setTask = new UserSetTask();
                                                setTask.setRequest(request);
                                                // A failure is ignored and the user stays on this
                                                // screen. On ResultCode 200 the third-party profile
                                                // is synced when the server user lacks a name or
                                                // picture, then the next screen opens and the
                                                // question receiver is notified through a broadcast.
                                                setTask.addListener(new NetTaskListener<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse>() {
                                                    @Override
                                                    public void onException(INetTask<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse> task, Exception e) {

                                                    }

                                                    @Override
                                                    public void onComplete(INetTask<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse> task, UserSetTask.UserSetResponse results) {
                                                        if (results.ResultCode == 200) {
                                                            if (GlobalSettings.sUser.Name == null ||
                                                                    GlobalSettings.sUser.Pic == null
                                                                    || GlobalSettings.sUser.Pic.isEmpty()) {
                                                                doPostServer();
                                                            }
                                                            if (GlobalSettings.sUser.User_Type == 0) {
                                                                Intent it = new Intent(getContext(), PatientProfileEditActivity.class);
                                                                it.putExtra("identity_key", true);
                                                                startActivity(it);
                                                            } else {
                                                                Intent intent = new Intent(getContext(), GlobalSettings.getActivity4Navigate(LoginActivity.this));
                                                                // NEW_TASK together with CLEAR_TASK makes the
                                                                // destination the only activity in a new task, which
                                                                // removes this login screen as well.
                                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                startActivity(intent);
                                                            }
                                                            Intent intent = new Intent("com.mivatec.skin.question.receiver");
                                                            intent.putExtra("identity_key_user_type", 1);
                                                            sendBroadcast(intent);
                                                        }
                                                    }
                                                });
                                                // The task is handed to add(), inherited from
                                                // BasicActivity. No other call here starts it.
                                                add(setTask);


                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }), CommonUtility.params(
                                    new String[]{"api", "uids", "appname"},
                                    new Object[]{"User.Get", GlobalSettings.sUid, GlobalSettings.APP_NAME}));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Errors show the server's info message when there is one, and otherwise
                        // the unwrapped Res payload as text.
                        if (!CommonUtility.info(response).isEmpty()) {
                            CommonUtility.toast(getContext(), CommonUtility.info(response));
                        } else {
                            CommonUtility.toast(getContext(), CommonUtility.responseRes(response).toString());
                        }
                    }
                }

            }
        }), params);
    }

    private TextView close;
    protected TextView mBottomText;
    String access_token = null;
    String weixin_Oppenid = null;
    /**
     * WeChat login parameters waiting for the profile reply. The field is non-null only between
     * onResume's token exchange and getWeixinUserInfo's callback.
     */
    private HashMap<String, Object> pendingLogin;

    /**
     * 1 means mobile and password, 2 means a third-party login. The value is written just before
     * each login call and read in its success handler.
     */
    private int login_type = 1;

    /**
     * Third-party profile values: sex is 0 or 1 according to the provider mappings. threadName and
     * threadPic start empty and are set to null after postUserName or a successful picture update.
     */
    private int sex;
    private String threadName;
    private String threadPic;

    private int mUserType;
    private File cache;

    /**
     * Pushes the collected third-party profile to the server. A non-empty name is copied into
     * sUser and posted. A non-empty avatar URL is copied into sUser.Pic, then downloaded and
     * uploaded again. Sex is always posted, so a password login with nothing collected sends "0".
     */
    private void doPostServer() {

        if (!threadName.isEmpty()) {
            GlobalSettings.sUser.Name = threadName;
            postUserName(GlobalSettings.sUser.Name);
        }
        if (!threadPic.isEmpty()) {
            GlobalSettings.sUser.Pic = threadPic;
            getImageURI(GlobalSettings.sUser.Pic, cache);
        }
        GlobalSettings.sUser.Sex = sex;
        postUserSex(GlobalSettings.sUser.Sex);

    }

    /**
     * Base QQ listener. onComplete casts the response to JSONObject and passes it to doComplete,
     * whose default parses nickname, gender and figureurl. Errors and cancellation only close the
     * dialog through Util.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
            if (GlobalSettings.sUser == null) {
                GlobalSettings.sUser = new User();
            }
            try {
                if (values.getString("nickname") == null ||
                        values.getString("nickname").isEmpty()) {

                } else {
                    threadName = values.getString("nickname");
                }
                if (values.getString("gender").equals("男")) {
                    sex = 0;
                } else {
                    sex = 1;
                }
                if (!(values.getString("figureurl") == null ||
                        values.getString("figureurl").isEmpty())) {
                    threadPic = values.getString("figureurl");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError e) {
            Util.dismissDialog();
        }

        @Override
        public void onCancel() {
            Util.dismissDialog();
        }
    }

    /**
     * Returns false for a null instance without a toast. Otherwise it needs both a valid session
     * and a non-null openId, for example a valid session with no openId yet returns false and
     * shows the toast.
     */
    public static boolean ready(Context context, Tencent mTencent) {
        boolean ready = false;
        if (null == mTencent) {
            return false;
        }
        ready = mTencent.isSessionValid() && mTencent.getQQToken().getOpenId() != null;
        if (!(ready)) {
            Toast.makeText(context, "login and get openId first, please!", Toast.LENGTH_SHORT).show();
        }
        return ready;
    }

    /**
     * Base Weibo auth listener. Only exceptions produce feedback, as a toast with the exception
     * message. Completion and cancellation do nothing unless a subclass overrides them.
     */
    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle bundle) {
        }

        @Override
        public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Requests the Weibo users/show endpoint, looked up through sAPIList at READ_USER, for the
     * given uid and token. The reply fills sex, threadName and threadPic for a later doPostServer.
     */
    public void show(long id, RequestListener mListener, Oauth2AccessToken accessToken) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken.getToken());
        params.put("uid", id);
        params.put("appkey", "YOUR_WEIBO_APP_KEY");

        RequestTaskIntercept.requestIntercept(getContext(), sAPIList.get(READ_USER),
                new RequestHandler(getContext(), new HandlerCallback() {

                    @Override
                    public void callback(Object res) {
                        if (GlobalSettings.sUser == null) {
                            GlobalSettings.sUser = new User();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(res.toString());

                            // Weibo gender "m" maps to 0 and any other non-empty value maps to 1.
                            // An empty gender leaves sex unchanged, while a missing key throws and
                            // skips the name and avatar.
                            if (!(jsonObject.getString("gender") == null ||
                                    jsonObject.getString("gender").isEmpty())) {
                                if (jsonObject.getString("gender").equals("m")) {
                                    sex = 0;
                                } else {
                                    sex = 1;
                                }
                            }
                            if (!(jsonObject.getString("name") == null ||
                                    jsonObject.getString("name").isEmpty())) {
                                threadName = jsonObject.getString("name");
                            }
                            if (!(jsonObject.getString("avatar_hd") == null ||
                                    jsonObject.getString("avatar_hd").isEmpty())) {
                                threadPic = jsonObject.getString("avatar_hd");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }), params);

    }

    /**
     * Thin wrapper that passes the request straight to a new AsyncWeiboRunner.
     */
    protected void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        AsyncWeiboRunner asyRun = new AsyncWeiboRunner();
        asyRun.requestAsync(url, params, httpMethod, listener);
    }

    SsoHandler mSsoHandler = null;
    QQAuth mQQAuth = null;
    UserInfo mInfo = null;
    Tencent mTencent = null;
    private EditText edit_username;
    private EditText edit_password;

    /**
     * Static, so the value outlives any single LoginActivity instance. It holds the WeChat
     * authorization code until a successful login sets it back to null.
     */
    public static String code;

    private static final String API_BASE_URL = "https://api.weibo.com/2/users";
    protected static final String API_SERVER = "https://api.weibo.com/2";
    private static final int READ_USER = 0;
    private static final int READ_USER_BY_DOMAIN = 1;
    private static final int READ_USER_COUNT = 2;
    /**
     * Weibo user endpoints keyed by the READ_* constants. show() looks up only READ_USER.
     */
    private static final SparseArray<String> sAPIList = new SparseArray();


    static {
        sAPIList.put(READ_USER, "https://api.weibo.com/2/users/show.json");
        sAPIList.put(READ_USER_BY_DOMAIN, "https://api.weibo.com/2/users/domain_show.json");
        sAPIList.put(READ_USER_COUNT, "https://api.weibo.com/2/users/counts.json");
    }

    protected static final String HTTPMETHOD_GET = "GET";


    /**
     * No-op Weibo request listener. The instance in mListener is what the Weibo flow passes to
     * show().
     */
    private class WeiboRequsetListener implements RequestListener {
        @Override
        public void onComplete(String response) {

        }

        @Override
        public void onWeiboException(WeiboException weiboException) {
        }
    }

    private RequestListener mListener = new WeiboRequsetListener();

    /**
     * Sends User.Set with the new Name. threadName is set to null whenever the reply carries a
     * ResultCode, whatever its value. If that key is missing, getInt throws first and threadName
     * is kept.
     */
    private void postUserName(String name) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Name", name);
        params.put("api", "User.Set");
        params.put("token", GlobalSettings.sToken);
        RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
            @Override
            public void callback(Object res) {
                if (CommonUtility.isNull(res)) return;
                JSONObject jd = (JSONObject) res;
                try {
                    jd.getInt("ResultCode");
                    if (CommonUtility.response200(jd)) {
                    }
                    threadName = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }), params);

    }

    /**
     * Sends sex as a decimal string, for example 1 becomes "1". The reply is only checked for a
     * readable ResultCode.
     */
    private void postUserSex(int sex) {
        HashMap<String, Object> params = new HashMap<>();
        String sexs = "" + sex;
        params.put("Sex", sexs);
        params.put("api", "User.Set");
        params.put("token", GlobalSettings.sToken);
        RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
            @Override
            public void callback(Object res) {
                if (CommonUtility.isNull(res)) return;
                JSONObject jd = (JSONObject) res;
                try {
                    jd.getInt("ResultCode");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }), params);

    }

    /**
     * Two-step avatar update. SYS.UploadPic sends the file and returns a server path in Res, then
     * User.Set stores that path as Pic. Only when both steps return 200 are sUser.Pic and
     * threadPic updated.
     */
    protected void uploadPic(final File file) {

        if (file.exists()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("token", GlobalSettings.sToken);
            params.put("pic", file);
            params.put("api", "SYS.UploadPic");
            RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
                @Override
                public void callback(Object res) {
                    if (CommonUtility.isNull(res)) return;
                    JSONObject jd = (JSONObject) res;
                    try {
                        if (CommonUtility.response200(jd)) {
                            final String path = jd.getString("Res");
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("token", GlobalSettings.sToken);
                            params.put("Pic", path);
                            params.put("api", "User.Set");
                            RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
                                @Override
                                public void callback(Object res) {
                                    if (CommonUtility.isNull(res)) return;
                                    JSONObject jd = (JSONObject) res;
                                    try {
                                        if (CommonUtility.response200(jd)) {
                                            GlobalSettings.sUser.Pic = path;
                                            threadPic = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }), params);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }), params);

            // Runs immediately after the upload request is issued, independent of its outcome, and
            // the returned bitmap is not kept.
            ImageUtils.getRoundCornerBitMap(file.getAbsolutePath());

        }
    }

    /**
     * Downloads picURL on a background thread into ca/mf_pic, overwriting any earlier download,
     * and passes the file to uploadPic. A non-200 status or an I/O error ends quietly with no
     * upload.
     */
    public void getImageURI(final String picURL, File ca) {

        final File file = new File(ca, "mf_pic");
        new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    //1,创建URL
                    URL url = new URL(picURL);
                    //2.创建HttpURLConnection
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    //3.设置参数
                    conn.setConnectTimeout(5000);//连接超时
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    //4.获取响应吗
                    if (conn.getResponseCode() == 200) {
                        //200成功，获取服务器传回来的图片信息
                        InputStream is = conn.getInputStream();
                        FileOutputStream fos = new FileOutputStream(file);
                        // Copies in 1024-byte chunks until read returns -1. Each write uses len,
                        // so the final partial chunk is written exactly.
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = is.read(buffer)) != -1)//循环读取满足条件
                        {
                            fos.write(buffer, 0, len);//写文件
                        }
                        is.close();
                        fos.close();
                    } else {
                        return;
                    }

                    if (file.exists()) {
                        // This is Activity.runOnUiThread(Runnable), not the boolean overload, so
                        // uploadPic runs on the main thread where this class issues its other
                        // requests.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadPic(file);
                            }
                        });
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    /**
     * Required by TextWatcher. Only afterTextChanged is used.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Shows the clear icon while the username has text and hides it when the field is empty.
     * isShown also reflects hidden ancestors, so the checks only skip setVisibility calls that
     * would change nothing.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (edit_username.getText().length() > 0) {
            if (!delete.isShown()) {
                delete.setVisibility(View.VISIBLE);
            }
        } else {
            if (delete.isShown()) {
                delete.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds nothing to the base teardown, so requests and the download thread started here are not
     * cancelled on destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
