/*
 * Provides a base class for screens built on OFragment: it wires the shared title-bar views, opens
 * the default and per-user preference files, shows or hides a "no network" banner, and checks a
 * server for a newer Android release. On resume the banner state is set from the static flags in
 * GlobalSettings, then a delayed Handler message triggers checknet, which reads the connectivity
 * state and passes it to networklayoutset on the UI thread. setContentView must run before the
 * preference fields are used, and init must run after a layout is set so the title-bar setters
 * have views to act on. checkVersion sends one update request, and its listener may show an update
 * dialog.
 */
package com.mivatec.skin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OAlert;
import cn.o.app.ui.OFragment;
import cn.o.app.ui.UmengWrapper;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.utils.CommonUtility;
import com.mivatec.skin.net.AndroidUpdateTask;
import com.mivatec.skin.net.AndroidUpdateTask.AndroidUpdateRequest;
import com.mivatec.skin.net.AndroidUpdateTask.AndroidUpdateResponse;
import com.mivatec.skin.net.AndroidUpdateTask.VersionInfo;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.DBUtil;

public class BasicFragment extends OFragment {
    protected TextView back;
    protected TextView text_nav;
    protected TextView text_right;
    public ImageView mRightTip;
    public TextView mRightTipCount;
    public SharedPreferences mDefaultSp;
    public SharedPreferences.Editor mDefaultEditor;
    public SharedPreferences sp;
    public SharedPreferences.Editor mEditor;
    protected DBUtil dbUtil;
    LinearLayout mCheckLine;
    /**
     * Starts true and is cleared once any non-null update response arrives, so later checkVersion
     * calls on this instance do nothing; a failed request leaves it true so a later call can
     * retry.
     */
    boolean mCheckVersion = true;

    public BasicFragment(Context context) {
        super(context);
    }

    public BasicFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtility.getAppName(getContext());
        dbUtil = DBUtil.getInstance(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtility.getAppName(getContext());
        // Sets the banner from the last known state first, so the screen does not wait for the
        // delayed check.
        if (GlobalSettings.mHasNetwork) {
            networklayoutset(true, true);
        } else {
            networklayoutset(false, false);
        }
        // When the user has not dismissed the banner, connectivity is re-read after 2000 ms;
        // otherwise the banner is hidden and mHasNetwork is forced to true.
        if (GlobalSettings.mShowNet) {
            mHandlerline.sendEmptyMessageDelayed(0, 2000);
        } else {
            networklayoutset(true, true);
        }
    }

    /**
     * Created during field initialisation without a Looper argument, so it binds to the thread
     * constructing the fragment, and messages run checknet there.
     */
    Handler mHandlerline = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            checknet();
        }
    };

    /**
     * Samples Wi-Fi and mobile state separately; either one counts as connected. The context must
     * be an Activity for the cast to runOnUiThread to succeed.
     */
    public void checknet() {
        final boolean miNetWorkState;
        final boolean niNetWorkState;
        ConnectivityManager con = (ConnectivityManager) getContext()
                .getSystemService(Activity.CONNECTIVITY_SERVICE);
        boolean wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .isConnectedOrConnecting();
        boolean internet = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                .isConnectedOrConnecting();
        miNetWorkState = wifi;
        niNetWorkState = internet;
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                networklayoutset(miNetWorkState, niNetWorkState);
            }
        });
    }

    /**
     * Does nothing on screens whose layout lacks check_line. Each call also records the result in
     * GlobalSettings.mHasNetwork, which other screens read on their next resume.
     */
    public void networklayoutset(boolean miNetWorkState, boolean niNetWorkState) {
        mCheckLine = findViewById(R.id.check_line, LinearLayout.class);
        if (mCheckLine != null) {
            // Non-short-circuit OR of two booleans: the banner hides if either Wi-Fi or mobile is
            // up, e.g. (false, true) hides it.
            if (miNetWorkState | niNetWorkState) {
                if (mCheckLine != null)
                    mCheckLine.setVisibility(View.GONE);
                GlobalSettings.mHasNetwork = true;
            } else {
                // The banner is only shown while mShowNet is still true, so a dismissed banner
                // stays hidden even when offline.
                if (mCheckLine != null && GlobalSettings.mShowNet)
                    mCheckLine.setVisibility(View.VISIBLE);
                GlobalSettings.mHasNetwork = false;
            }
            ImageView delete = findViewById(R.id.delete, ImageView.class);
            // The listener is reattached on every call; dismissing clears mShowNet globally, which
            // also stops onResume from scheduling further checks.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalSettings.mShowNet = false;
                    mCheckLine.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void setContentView(View v) {
        super.setContentView(v);
        mDefaultSp = PreferenceManager.getDefaultSharedPreferences(getContext());
        mDefaultEditor = mDefaultSp.edit();
        // Preferences are split per user: the file name is sUid turned into a string, so switching
        // users switches files. sp and mEditor stay null until this method runs.
        sp = getContext().getSharedPreferences("" + GlobalSettings.sUid, Context.MODE_PRIVATE);
        mEditor = sp.edit();
    }

    /**
     * Looks up the shared title-bar views by fixed ids; each nav setter below checks its view with
     * CommonUtility.isNull first, so screens without a given view still work.
     */
    protected void init() {
        back = findViewById(R.id.btn_left, TextView.class);
        text_nav = findViewById(R.id.text_nav, TextView.class);
        text_right = findViewById(R.id.text_right, TextView.class);
        mRightTip = findViewById(R.id.right_tip, ImageView.class);
        mRightTipCount = findViewById(R.id.right_tip_count, TextView.class);
    }

    protected void setNavTitle(String str) {
        if (!CommonUtility.isNull(text_nav))
            text_nav.setText(str);
    }

    protected void setNavLeftBtn(String str) {
        if (!CommonUtility.isNull(back))
            back.setText(str);
    }

    protected void setNavLeftBtnShow(boolean is) {
        if (!CommonUtility.isNull(back))
            back.setVisibility(is ? View.VISIBLE : View.GONE);
    }

    protected void setNavRightBtnShow(boolean is) {
        if (!CommonUtility.isNull(text_right))
            text_right.setVisibility(is ? View.VISIBLE : View.GONE);
    }

    protected void setNavLeftBtnNoDrawable() {
        if (!CommonUtility.isNull(back))
            back.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Makes the right button visible as a side effect, unlike setNavRightBtnShow, which only
     * toggles visibility.
     */
    protected void setNavRightBtn(String str) {
        if (!CommonUtility.isNull(text_right)) {
            text_right.setVisibility(View.VISIBLE);
            text_right.setText(str);
        }
    }

    /**
     * Turns the left button into an image-only button: the text and compound drawables are
     * cleared, the size is fixed at 34 by 26 dip, and the resource becomes the background. The
     * cast needs the button's parent to be a RelativeLayout.
     */
    protected void setNavLeftBtnDrawable(int id) {
        if (!CommonUtility.isNull(back)) {
            back.setText(null);
            setNavLeftBtnNoDrawable();
            RelativeLayout.LayoutParams relayout = (RelativeLayout.LayoutParams) back
                    .getLayoutParams();
            relayout.width = CommonUtility.dip2px(getContext(), 34);
            relayout.height = CommonUtility.dip2px(getContext(), 26);
            back.setLayoutParams(relayout);
            back.setBackgroundResource(id);
        }
    }

    protected void setNavRightBtnDrawable(int id) {
        if (!CommonUtility.isNull(text_right)) {
            text_right.setVisibility(View.VISIBLE);
            text_right.setBackgroundResource(id);
        }
    }

    /**
     * Keeps any text and places the icon at its intrinsic size to the right of it, whereas
     * setNavRightBtnDrawable replaces the whole background.
     */
    protected void setNavRightBtnIcon(int id) {
        if (!CommonUtility.isNull(text_right)) {
            text_right.setVisibility(View.VISIBLE);
            Drawable img = getResources().getDrawable(id);
            text_right.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        }
    }

    protected void setNavRightTipIcon(int id) {
        if (!CommonUtility.isNull(mRightTip)) {
            mRightTip.setVisibility(View.VISIBLE);
            mRightTip.setImageResource(id);
        }
    }

    /**
     * Only the exact string "0" hides the badge; "3" shows it with the unread background, and "00"
     * would still show. count must not be null, since equals is called on it.
     */
    protected void setNavRightTipCount(String count) {
        if (!CommonUtility.isNull(mRightTipCount)) {
            if (!count.equals("0")) {
                mRightTipCount.setVisibility(View.VISIBLE);
                mRightTipCount.setBackgroundResource(R.drawable.no_read_count);
                mRightTipCount.setText(count);
            } else
                mRightTipCount.setVisibility(View.GONE);
        }
    }

    protected String mAppUpdateUrl;
    protected UmengWrapper.VersionUpdateListener mAppUpdateListener;

    /**
     * isBackground is passed to the task's setRunInBackground, and the task is then handed to the
     * inherited add. listener receives onNo, onYes, onUpdate or onUpdateCancel depending on the
     * outcome.
     */
    public void checkVersion(boolean isBackground, final UmengWrapper.VersionUpdateListener listener) {
        if (mCheckVersion) {
            mAppUpdateListener = listener;
            // The request is sent with no fields set, so the server returns its full version list.
            AndroidUpdateRequest req = new AndroidUpdateRequest();
            AndroidUpdateTask task = new AndroidUpdateTask();
            task.setRequest(req);
            task.addListener(new NetTaskListener<AndroidUpdateRequest, AndroidUpdateResponse>() {
                @Override
                public void onException(INetTask<AndroidUpdateRequest, AndroidUpdateResponse> task,
                                        Exception e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete(INetTask<AndroidUpdateRequest, AndroidUpdateResponse> task,
                                       AndroidUpdateResponse response) {
                    if (response != null) {
                        mCheckVersion = false;
                        // Entries for other platforms or with no platform are skipped; the first
                        // Android entry decides the outcome.
                        for (VersionInfo ver : response) {

                            if (ver.Platform != null && ver.Platform.equals("Android")) {
                                String orgin = ver.Ver;
                                String current = OUtil.getAppVersionName(getContext());
                                // Exact string match with the installed version name ends the
                                // check with onNo, e.g. server "2.1" against installed "2.1". No
                                // callback fires when the installed version is newer.
                                if (ver.Ver.equals(OUtil.getAppVersionName(getContext()))) {
                                    if (mAppUpdateListener != null)
                                        mAppUpdateListener.onNo();
                                    return;
                                }
                                // versions are compared segment by segment as numbers
                                if (BasicActivity.compareVersion(current, orgin) < 0) {
                                    // The URL is stored on the fragment so the dialog's OK handler
                                    // can read it after this callback returns.
                                    mAppUpdateUrl = ver.Url;
                                    if (mAppUpdateListener != null)
                                        mAppUpdateListener.onYes();
                                    OAlert alert = new OAlert(getContext());
                                    alert.setTitle("有新版本发布");
                                    alert.setOK("立即更新");
                                    alert.setCancel("稍后再说");
                                    alert.setListener(new OAlert.OAlertListener() {
                                        @Override
                                        public boolean onOK(OAlert alert) {
                                            if (mAppUpdateListener != null)
                                                mAppUpdateListener.onUpdate();
                                            // Opens the download URL with ACTION_VIEW, leaving the
                                            // choice of app to the system; any exception while
                                            // parsing or starting it is caught and dropped, so the
                                            // dialog flow continues.
                                            try {
                                                Intent it = new Intent();
                                                it.setAction(Intent.ACTION_VIEW);
                                                it.setData(Uri.parse(mAppUpdateUrl));
                                                startActivity(it);
                                            } catch (Exception e) {

                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onCancel(OAlert alert) {
                                            // Cancelling only notifies the listener; mCheckVersion
                                            // is already false, so the prompt is not offered again
                                            // by this instance.
                                            if (mAppUpdateListener != null)
                                                mAppUpdateListener.onUpdateCancel();
                                            return false;
                                        }
                                    });

                                    alert.show();

                                }
                                // only the first Android entry is considered
                                return;
                            }
                        }
                    }
                }
            });
            // The update check does nothing unless this task is handed to the fragment's task
            // runner by add.
            task.setRunInBackground(isBackground);
            add(task);
        }
    }
}
