/*
 * Builds a home screen with four parts: a list of symptom categories, a looping pager of featured
 * questions, a pager of recommended doctors, and a pager of activity banners. Symptom data comes
 * from saved preferences, the Symptom_Patient.txt cache file or the network, and always reaches
 * the list through setData on the main looper. Home page data is read from its saved JSON when
 * present and fetched otherwise. setHomePageData then builds the question, doctor and information
 * views before the activity banners, and a doctor lookup fills mDoctor for clicks. onResume starts
 * a self-rescheduling message on mQuestionHandler that advances the pagers, and onPause cancels
 * it. Status checks started from banner clicks update GlobalSettings, refresh the list and can
 * open DoctorYizhenActivity.
 */
package com.mellatro.patient.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.event.listener.OBitmapLoadCallBack;
import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.FlowLayout;
import cn.o.app.ui.OImageView;
import cn.o.app.util.OUtil;

import com.soltazo.common.widget.LoadingView;
import com.lidroid.xutils.BitmapUtils;
import com.mellatro.app.AdDomain;
import com.mellatro.patient.R;
import com.mellatro.patient.WeldeVel;
import com.mellatro.patient.SymptomActivity;
import com.mellatro.patient.SymptomQuestionActivity;
import com.mivatec.skin.DoctorDetailActivity;
import com.mivatec.skin.DoctorYizhenActivity;
import com.mivatec.skin.FavourableDetailActivity;
import com.mivatec.skin.InformationActivity;
import com.mivatec.skin.InformationDetailActivity;
import com.mivatec.skin.QuestionDetailActivity;
import com.mivatec.skin.SearchQuestionActivity;
import com.mivatec.skin.net.CheckIsYizhenTask;
import com.mivatec.skin.net.CheckIsYizhenTask.CheckYizhenRequest;
import com.mivatec.skin.net.CheckIsYizhenTask.CheckYizhenResponse;
import com.mivatec.skin.net.CheckIsYizhenTask.YizhenData;
import com.mivatec.skin.net.GetConponListTask;
import com.mivatec.skin.net.GetConponListTask.GetConponListRequest;
import com.mivatec.skin.net.GetConponListTask.GetConponListResponse;
import com.mivatec.skin.net.HomePageDataGetTask;
import com.mivatec.skin.net.HomePageDataGetTask.ActivityInfo;
import com.mivatec.skin.net.HomePageDataGetTask.HomePageDataGetRequest;
import com.mivatec.skin.net.HomePageDataGetTask.HomePageDataGetResponse;
import com.mivatec.skin.net.HomePageDataGetTask.RecDoctor;
import com.mivatec.skin.net.InformationGetListTask;
import com.mivatec.skin.net.SymptomPatientTask;
import com.mivatec.skin.net.SymptomPatientTask.SymptomPatientData;
import com.mivatec.skin.net.SymptomPatientTask.SymptomPatientItem;
import com.mivatec.skin.net.SymptomPatientTask.SymptomPatientRequest;
import com.mivatec.skin.net.SymptomPatientTask.SymptomPatientResponse;
import com.mivatec.skin.net.SysGetVerTask;
import com.mivatec.skin.net.SysGetVerTask.SysGetVerRequest;
import com.mivatec.skin.net.SysGetVerTask.SysGetVerResponse;
import com.mivatec.skin.net.SysGetVerTask.SysVerItem;
import com.mivatec.skin.net.UserGetTask;
import com.mivatec.skin.net.UserGetTask.UserGetRequest;
import com.mivatec.skin.net.UserGetTask.UserGetResponse;
import com.mivatec.skin.net.entity.Activities;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.ui.BasicFragment;
import com.mivatec.skin.ui.ListViewForScrollView;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.StringArrayUtil;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.widget.IndicatorView;
import com.mivatec.skin.widget.InfiniteLoopViewPager;
import com.mivatec.skin.widget.InfiniteLoopViewPagerAdapter;
import com.mivatec.skin.widget.ViewPagerScroller;
import com.mivatec.skin.widget.XCRoundRectImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constructors only forward to BasicFragment. Views are built in onCreate, and data loading
 * starts at the end of onCreate and again in each onResume.
 */
public class QuestionCategoryFragmentCopy extends BasicFragment implements View.OnClickListener {

    protected ListViewForScrollView mListView;
    protected View yizhen_entrance_view;
    protected QuestionCategoryAdapter mAdapter;
    protected BitmapUtils mBitmapUtils;
    Resources mRes;
    /**
     * Category drawables loaded in onCreate, each with bounds set to its own intrinsic size.
     */
    Drawable mOnePos, mTwoPos, mThreePos, mFourPos;

    protected SparseBooleanArray mExpandPositions = new SparseBooleanArray();
    private InfiniteLoopViewPager adViewPager;
    private ScheduledExecutorService scheduledExecutorService;
    TextView mInfoMore;
    public boolean mIsRunning;
    /**
     * Delay in milliseconds between automatic pager advances, used by every
     * sendEmptyMessageDelayed on mQuestionHandler.
     */
    private int sleepTime = 3000;
    LinearLayout mInfoViewPager;
    TextView mLoadMore;
    private int[] imageViewIds;
    private List<ImageView> imageViews;

    private InfiniteLoopViewPager viewPager;
    private ArrayList<HomePageDataGetTask.ActivityInfo> adList;
    public static String IMAGE_CACHE_PATH = "imageloader/Cache";
    GetConponListTask.GetConponListResponse mResponse;
    ArrayList<User> mDoctor = new ArrayList<User>();
    HomePageDataGetTask.HomePageData mHomePageData;
    IndicatorView mIndicator;
    /**
     * Screen height in pixels from onCreate, compared with 720 to choose between the Pic and Pic2X
     * image addresses.
     */
    int mHeight;
    /**
     * Auto-advance loop. Message 0 queues another message 0 after sleepTime while
     * BasicActivity.isRun is set and isDown is not, so the loop keeps itself going until onPause
     * clears isRun and removes pending messages. The doctor pager moves forward one page unless it
     * has exactly one doctor. The ad pager moves only inside that branch, so it stays still
     * whenever the doctor pager does.
     */
    private Handler mQuestionHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 0:
                    if (BasicActivity.isRun && !BasicActivity.isDown) {
                        sendEmptyMessageDelayed(0, sleepTime);
                    }
                    if(mDoctorViewPager != null && mHomePageData.Rec_Doctor.size() != 1) {
                        mDoctorViewPager.setCurrentItem(mDoctorViewPager.getCurrentItem() + 1, true);
                        if (adViewPager != null && mHomePageData.Activity.size() != 1) {
                            adViewPager.setCurrentItem(adViewPager.getCurrentItem() + 1, true);
                        }
                    }
                    break;
                // Message 1 moves no page; it only starts the message 0 cycle again after
                // sleepTime.
                case 1:
                    if (BasicActivity.isRun && !BasicActivity.isDown) {
                        sendEmptyMessageDelayed(0, sleepTime);
                    }
                    break;
            }
        }
    };
    /**
     * Applies currentItem to the ad pager. ScrollTask computes the index on an executor thread,
     * and this handler moves the page on the main thread, where view calls belong.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            adViewPager.setCurrentItem(currentItem);
        }
    };
    private InfiniteLoopViewPagerAdapter pagerAdapter;
    /**
     * Banner index written by ScrollTask and read by handler. It wraps to 0 after the last image
     * view.
     */
    private int currentItem = 0;
    RecommendDoctorViewPagerAdatper mDoctorAdapter;
    private InfiniteLoopViewPager mDoctorViewPager;
    private InfiniteLoopViewPagerAdapter mDoctorPagerAdapter;
    int pos = 0;
    int mSize;
    /**
     * Any message rebuilds the activity banner area through setActivityViewPager. The message
     * comes from getActivities after a non-empty response, or from onResume when mResponse is
     * already held.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            setActivityViewPager();
        }

    };
    /**
     * Message 0 shows WeldeVel.Symptoms in the list from the main looper, whatever thread sent it.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setData(WeldeVel.Symptoms);
                    break;
            }
        }

    };
    MyLoopViewPagerAdatper mQuestionAdapter;
    private InfiniteLoopViewPagerAdapter mActivityPagerAdapter;
    LinearLayout mInfoParent;

    public QuestionCategoryFragmentCopy(Context context) {
        super(context);
    }

    public QuestionCategoryFragmentCopy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionCategoryFragmentCopy(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onCreate() {
        // setContentView must come before every findViewById below. init() runs before text_right
        // and back are touched.
        super.onCreate();
        // The context is cast to Activity here and in several places below, so this view must be
        // hosted directly by an Activity.
        mHeight = CommonUtility.getScreenHeight((Activity) getContext());
        setContentView(R.layout.fragment_question_category);
        mRes = getResources();
        mDefaultSp = PreferenceManager.getDefaultSharedPreferences(getContext());
        mDefaultEditor = mDefaultSp.edit();
        init();
        text_right.setOnClickListener(this);
        setNavRightBtnIcon(R.drawable.btn_search);
        mBitmapUtils = new BitmapUtils((Activity) getContext());
        setNavTitle("蜜肤");
        back.setVisibility(View.GONE);
        mLoadMore = findViewById(R.id.load_data_more, TextView.class);
        mInfoMore = findViewById(R.id.info_more, TextView.class);
        mInfoMore.setOnClickListener(this);
        mLoadMore.setOnClickListener(this);
        mListView = findViewById(R.id.list, ListViewForScrollView.class);
        // A BitmapDrawable without a bitmap draws nothing, so tapped rows get no selector
        // highlight.
        mListView.setSelector(new BitmapDrawable());
        yizhen_entrance_view = findViewById(R.id.yizhen_entrance_view, FrameLayout.class);
        adViewPager = findViewById(R.id.vp, InfiniteLoopViewPager.class);
        mAdapter = new QuestionCategoryAdapter();
        mOnePos = mRes.getDrawable(R.drawable.ic_face_question);
        mTwoPos = mRes.getDrawable(R.drawable.ic_question_category);
        mThreePos = mRes.getDrawable(R.drawable.ic_child_question);
        mFourPos = mRes.getDrawable(R.drawable.ic_pifu_question);
        // Bounds are set to each drawable's intrinsic size so they draw at that size wherever they
        // are placed.
        mOnePos.setBounds(0, 0, mOnePos.getIntrinsicWidth(), mOnePos.getIntrinsicHeight());
        mTwoPos.setBounds(0, 0, mTwoPos.getIntrinsicWidth(), mTwoPos.getIntrinsicHeight());
        mThreePos.setBounds(0, 0, mThreePos.getIntrinsicWidth(), mThreePos.getIntrinsicHeight());
        mFourPos.setBounds(0, 0, mFourPos.getIntrinsicWidth(), mFourPos.getIntrinsicHeight());
        // Runs last because loadData may call setData, which needs mListView and mAdapter assigned
        // above.
        loadData();
    }

    public void readHomePageCache() {
        // Without page data, cached doctor records are read first and added to mDoctor. Then the
        // cached home page is parsed. If that cache is blank, it is loaded from the network. A
        // parse failure of the cached page also loads it from the network.
        if (mHomePageData == null) {
            String tmp = GlobalSettings.getHomePageData(getContext());
            String doc = GlobalSettings.getDiseaseData(getContext());
            // The doctor JSON array is the one getDoctorData saves through setDiseaseData. If one
            // element fails to convert, the records added before it stay in mDoctor and the rest
            // are skipped.
            if (!doc.trim().equals("")) {

                try {
                    JSONArray array = new JSONArray(doc);
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        User user = JsonUtil.convert(obj.toString(), User.class);
                        mDoctor.add(user);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!tmp.trim().equals("")) {
                try {
                    // adList is taken from the same parsed object so the banner adapter and
                    // mHomePageData stay in step.
                    mHomePageData = JsonUtil.convert(tmp, HomePageDataGetTask.HomePageData.class);
                    adList = mHomePageData.Activity;
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setHomePageData();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    loadHomePageData();
                }
            } else {
                loadHomePageData();
            }
        } else {
            // Page data is already held, so only the recommended doctors are requested, in
            // Rec_Doctor order. getDoctorData does nothing while mDoctor already has entries.
            ArrayList<Long> uids = new ArrayList<Long>();
            for (RecDoctor user : mHomePageData.Rec_Doctor) {
                uids.add(user.Uid);
            }
            getDoctorData(uids);
        }
    }

    // 初始化病症滚动控件
    private void initquestionView() {
        mIndicator = (IndicatorView) findViewById(R.id.indicator);
        // measure(0, 0) passes UNSPECIFIED for both dimensions, so the indicator gets its natural
        // size before any layout pass.
        mIndicator.measure(0, 0);
        viewPager = (InfiniteLoopViewPager) findViewById(R.id.viewpager);
        mInfoViewPager = (LinearLayout) findViewById(R.id.vp_information);
        mDoctorViewPager = (InfiniteLoopViewPager) findViewById(R.id.recomend_doc);
        mInfoParent = (LinearLayout) findViewById(R.id.info_parent);
        // Touches anywhere in the information parent go to the horizontal strip, so a drag that
        // starts beside it still scrolls it.
        mInfoParent.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mInfoViewPager.dispatchTouchEvent(event);
            }
        });
        // The question pager's layout params are changed in place. Both screen-height branches
        // give 155dp.
        LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) viewPager.getLayoutParams();
        if(mHeight > 720) {
            params.height = (int) OUtil.dp2px(getContext(), 155.0f);
        }else {
            params.height = (int) OUtil.dp2px(getContext(), 155.0f);
        }
        initViewPagerScroll(viewPager);
        initViewPagerScroll(mDoctorViewPager);
        // The indicator is sized to the question count and moved to the wrapped index. With 4
        // questions and pager position 6, 6 % 4 gives dot 2.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mIndicator.setNum(mHomePageData.Questions.size());
                mIndicator.translateX(position % mHomePageData.Questions.size());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mQuestionAdapter = new MyLoopViewPagerAdatper();
        mDoctorAdapter = new RecommendDoctorViewPagerAdatper();
        pagerAdapter = new InfiniteLoopViewPagerAdapter(mQuestionAdapter);
        mDoctorPagerAdapter = new InfiniteLoopViewPagerAdapter(mDoctorAdapter);
        // The doctor pager gets mQuestionHandler and the question pager gets null. Only the doctor
        // pager is advanced by the auto-advance loop.
        mDoctorViewPager.setInfinateAdapter((BasicActivity) getContext(), mQuestionHandler, mDoctorPagerAdapter);
        // With a single doctor, looping is turned off, matching the size check in mQuestionHandler
        // that keeps that pager still.
        if(mHomePageData.Rec_Doctor.size() == 1) {
            mDoctorPagerAdapter.setLoop(false);
        }
        viewPager.setInfinateAdapter((BasicActivity) getContext(), null, pagerAdapter);
        mDoctorViewPager.setBackgroundDrawable(new BitmapDrawable());
        // Runs last because it reads mHomePageData.InfoView and mBitmapUtils, both set before this
        // point.
        addInformation();
    }

    private void addInformation() {
        // The strip is cleared first so repeated calls from setHomePageData do not stack duplicate
        // cards.
        mInfoViewPager.removeAllViews();
        for (final InformationGetListTask.Information information : mHomePageData.InfoView) {
            final InformationGetListTask.Information info = information;
            // Each card is a padded FrameLayout frame around a rounded image. The image is 166dp
            // wide and 64dp minus one pixel high.
            FrameLayout parent = new FrameLayout(getContext());
            final XCRoundRectImageView imageView = new XCRoundRectImageView(getContext());
            parent.setBackgroundResource(R.drawable.round_btn_frame_gray_add);
            parent.setPadding(1, 1, 1, 1);
            parent.addView(imageView);
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            param.width = (int) OUtil.dp2px(getContext(), 166);
            param.height = (int) OUtil.dp2px(getContext(), 64) - 1;
            imageView.setLayoutParams(param);
            mInfoViewPager.addView(parent);
            LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) parent.getLayoutParams();
            // Child count is read after the card is added, so every card except the first gets a
            // 12dp left gap.
            if (mInfoViewPager.getChildCount() != 1) {
                params.leftMargin = (int) OUtil.dp2px(getContext(), 12);
            }
            params.width = (int) OUtil.dp2px(getContext(), 166);
            parent.setLayoutParams(params);
            // 弧形角度
            imageView.setIsRoundRect(true);
            if (mBitmapUtils == null) {
                mBitmapUtils = new BitmapUtils((Activity) getContext());
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), InformationDetailActivity.class);
                    try {
                        // The information item goes to InformationDetailActivity as JSON. A
                        // conversion failure is swallowed, so nothing opens.
                        i.putExtra("identity_key_1", JsonUtil.convert(info));
                        startActivity(i);
                    } catch (Exception e) {
                    }

                }
            });
            final String pic;
            // Here screens taller than 720 pixels get Pic and others get Pic2X. The banner code
            // uses the opposite choice.
            if (mHeight > 720) {
                pic = information.Information.Pic;
            } else {
                pic = information.Information.Pic2X;
            }
            // A fresh view has no drawable, so the default image shows until the load finishes.
            // The same image is restored if the load fails.
            if (imageView.getDrawable() == null) {
                imageView.setImageResource(R.drawable.ic_img_default);
            }
            mBitmapUtils.display(imageView, pic, new OBitmapLoadCallBack<View>() {
                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {
                    imageView.setImageResource(R.drawable.ic_img_default);
                }
            });
        }
    }

    /**
     * Uses reflection to replace ViewPager's private mScroller with a ViewPagerScroller whose
     * duration is 800ms, which slows page changes made by setCurrentItem. adViewPager also gets a
     * new scroller with no duration set. Any reflection error is only printed, and the pager keeps
     * its old scroller.
     */
    private void initViewPagerScroll(InfiniteLoopViewPager viewPager) {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
            scroller.setScrollDuration(800);
            mScroller.set(viewPager, scroller);
            ViewPagerScroller scroller1 = new ViewPagerScroller(adViewPager.getContext());
            mScroller.set(adViewPager, scroller1);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // isRun must be true before the first message, or the handler will not reschedule itself.
        mIsRunning = true;
        BasicActivity.isRun = true;
        readHomePageCache();
        mQuestionHandler.sendEmptyMessageDelayed(0, sleepTime);
        // When the shared symptom list is missing or empty, it is rebuilt from
        // Symptom_Patient.txt. The list refresh is posted through myHandler only if the conversion
        // succeeds.
        if (WeldeVel.Symptoms == null || WeldeVel.Symptoms.size() < 1) {
            WeldeVel.Symptoms = new ArrayList<SymptomPatientItem>();
            String str = CommonUtility.getStringToBean(WeldeVel.Symptoms, "Symptom_Patient.txt",
                    getContext());
            try {
                WeldeVel.Symptoms = JsonUtil.convert(str, SymptomPatientResponse.class);
                this.myHandler.sendEmptyMessage(0);
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
        // mResponse is set only by a non-empty GetConponListTask response, so the coupon list is
        // fetched once and reused on later resumes.
        if (mResponse == null) {
            getActivities();
        }else {
            pos = 0;
            mHandler.sendEmptyMessage(0);
        }
    }

    private void setActivityViewPager() {

        // 设置义诊布局对象
        yizhen_entrance_view.setVisibility(View.VISIBLE);
        // The pager inside the entrance layout becomes the ad pager. initAdData reassigns
        // adViewPager to that view.
        initAdData(yizhen_entrance_view.findViewById(R.id.vp));

    }

    private void getActivities() {
        GetConponListTask task = new GetConponListTask();
        task.addListener(new NetTaskListener<GetConponListRequest, GetConponListResponse>() {

            @Override
            public void onComplete(INetTask<GetConponListRequest, GetConponListResponse> task,
                    GetConponListResponse response) {
                // A null or empty response leaves mResponse null, so the next onResume requests
                // again.
                if (response != null && response.size() > 0) {
                    mResponse = response;
                    mHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onException(INetTask<GetConponListRequest, GetConponListResponse> task,
                    final Exception e) {
                e.printStackTrace();
            }
        });

        add(task);
    }
    private void checkAgainYizhen(final boolean b) {
        // The task is built and queued with add from a new thread. Both listeners hide the
        // LoadingView that the click handlers showed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckYizhenRequest req = new CheckYizhenRequest();
                CheckIsYizhenTask task = new CheckIsYizhenTask();
                task.setRequest(req);
                task.addListener(new NetTaskListener<CheckYizhenRequest, CheckYizhenResponse>() {

                    @Override
                    public void onComplete(INetTask<CheckYizhenRequest, CheckYizhenResponse> task,
                            CheckYizhenResponse response) {
                        LoadingView.hide(getContext());
                        if (response != null) {
                            boolean yizhen = false;
                            // Every item whose status differs from the compared literal is stored
                            // in turn, so the last such item ends up in
                            // GlobalSettings.curretnYizhen. isYizhen is true if any item
                            // qualified. With statuses [open, closed, open2], item 2 is kept.
                            for (int i = 0; i < response.size(); i++) {
                                if (!response.get(i).status.equals("关闭")) {
                                    if (GlobalSettings.curretnYizhen != null) {
                                        GlobalSettings.curretnYizhen = null;
                                        GlobalSettings.curretnYizhen = new YizhenData();
                                    }
                                    GlobalSettings.curretnYizhen = response.get(i);
                                    yizhen = true;
                                }
                            }
                            GlobalSettings.isYizhen = yizhen;
                            // Whatever the check returned, the symptom list is redrawn, from
                            // memory when WeldeVel.Symptoms has items and from the cache file
                            // otherwise.
                            if(WeldeVel.Symptoms != null && WeldeVel.Symptoms.size() >= 1) {
                                myHandler.sendEmptyMessage(0);
                            }else {
                                WeldeVel.Symptoms = new ArrayList<SymptomPatientItem>();
                                String str = CommonUtility.getStringToBean(WeldeVel.Symptoms, "Symptom_Patient.txt",
                                        getContext());
                                try {
                                    WeldeVel.Symptoms = JsonUtil.convert(str, SymptomPatientResponse.class);
                                    myHandler.sendEmptyMessage(0);
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }

                            }
                            // b set by the click handlers opens DoctorYizhenActivity, but only
                            // when the check found an item.
                            if (b && GlobalSettings.isYizhen) {
                                Intent intent = new Intent();
                                intent.setClass(getContext(), DoctorYizhenActivity.class);
                                getContext().startActivity(intent);

                            }

                        }
                    }

                    @Override
                    public void onException(INetTask<CheckYizhenRequest, CheckYizhenResponse> task,
                            Exception e) {
                        toast("网络异常");
                        LoadingView.hide(getContext());
                    }
                });
                add(task);
            }
        }).start();

    }

    protected void loadData() {
        // The cached category list is tried first. A null result means nothing usable was saved,
        // so the network fetch runs with b true and shows its result itself.
        WeldeVel.Symptoms = getSymptomData();
        if (WeldeVel.Symptoms == null) {
            requestSymptomData(true);
        } else {
            setData(WeldeVel.Symptoms);
        }
        // The version check runs on a new thread so it does not hold up onCreate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                doCheckDataVersion();
            }
        }).start();
    }

    /**
     * Returns null when nothing is saved or when any element fails to parse, so a partly parsed
     * list is never used. Three elements with the third malformed give null, not two items.
     */
    private ArrayList<SymptomPatientItem> getSymptomData() {
        String str = GlobalSettings.getDiseaseType(getContext());
        ArrayList<SymptomPatientItem> list;
        if (str != null && !str.trim().equals("")) {
            list = new ArrayList<SymptomPatientItem>();
            try {
                JSONArray array = new JSONArray(str);
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    SymptomPatientItem item = JsonUtil.convert(obj.toString(), SymptomPatientItem.class);
                    list.add(item);
                }

            } catch (Exception e) {
                list = null;
            }
        } else {
            list = null;
        }
        return list;
    }

    private void doCheckDataVersion() {

        SysGetVerRequest req = new SysGetVerRequest();
        SysGetVerTask task = new SysGetVerTask();
        task.setRequest(req);
        task.addListener(new NetTaskListener<SysGetVerRequest, SysGetVerResponse>() {

            @Override
            public void onException(INetTask<SysGetVerRequest, SysGetVerResponse> task, Exception e) {
            }

            @Override
            public void onComplete(INetTask<SysGetVerRequest, SysGetVerResponse> task,
                    final SysGetVerResponse response) {
                // Only a 200 result with a Res list is handled. Other results, like exceptions,
                // are ignored.
                if (response.ResultCode == 200 && response.Res != null) {
                    GlobalSettings.getSysVerList(getContext());

                    // The per-item work runs on another thread because it touches files.
                    new Thread() {
                        public void run() {
                            for (SysVerItem item : response.Res) {

                                // Only the Symptom_Patient entry matters. Its cache file is
                                // handed to cacheSymptoms when the server marks an update, or when
                                // the file does not exist or is not a regular file.
                                if (item.Name.equals("Symptom_Patient")) {
                                    // The path is the app cache directory plus
                                    // Symptom_Patient.txt, the same file name onResume and
                                    // checkAgainYizhen read back.
                                    File file = new File(getContext().getCacheDir() + File.separator
                                            + "Symptom_Patient.txt");
                                    if (item.Update) {
                                        cacheSymptoms(file, "");
                                    } else if (!file.exists() || !file.isFile()) {
                                        cacheSymptoms(file, "");
                                    }
                                }

                            }
                        }

                    }.start();
                }
            }
        });
        add(task);
    }

    /**
     * Blank str is ignored and leaves the file and the list untouched. Otherwise opening the
     * FileOutputStream truncates the file, and WeldeVel.Symptoms is replaced before any bytes are
     * written. If that conversion throws, the handler message is skipped.
     */
    private void cacheSymptoms(File file, String str) {
        // The blank check comes before the stream is opened, so a blank string never truncates the
        // file.
        if (str == null || str.trim().equals("")) return;
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            // SymptomPatientData conversion runs before writing. A throw here leaves the file
            // truncated and empty.
            WeldeVel.Symptoms = JsonUtil.convert(str, SymptomPatientData.class);
            if (str != null && !str.trim().equals("")) {
                byte[] b = str.getBytes();
                out.write(b);
                out.flush();
                out.close();
            }
            myHandler.sendEmptyMessage(0);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches categories from the network. A non-empty result replaces WeldeVel.Symptoms and is
     * saved as JSON through setDiseaseType, where getSymptomData will find it next launch. b
     * decides whether the list is redrawn now.
     */
    private void requestSymptomData(final boolean b) {
        SymptomPatientTask task = new SymptomPatientTask();
        task.addListener(new NetTaskListener<SymptomPatientRequest, SymptomPatientResponse>() {

            @Override
            public void onException(INetTask<SymptomPatientRequest, SymptomPatientResponse> task,
                    final Exception e) {

            }

            @Override
            public void onComplete(INetTask<SymptomPatientRequest, SymptomPatientResponse> task,
                    SymptomPatientResponse response) {
                // An empty or null response and any exception leave the shared list and saved data
                // untouched.
                if (response != null && response.size() > 0) {
                    WeldeVel.Symptoms = response;
                    try {
                        GlobalSettings.setDiseaseType(getContext(), JsonUtil.convert(response));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (b) {
                        setData(response);
                    }
                }

            }
        });
        add(task);
    }

    private void setData(ArrayList<SymptomPatientItem> response) {
        // The adapter is attached only on the first call. Later calls swap the data provider and
        // notify, keeping the list's scroll state.
        if (mListView.getAdapter() == null) {
            mListView.setAdapter(mAdapter);
        }
        mAdapter.setDataProvider(response);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Each row is a QuestionCategoryItemView bound to one SymptomPatientItem.
     */
    class QuestionCategoryAdapter extends OAdapter<SymptomPatientItem> {
        @Override
        public IItemView<SymptomPatientItem> getItemView() {
            return new QuestionCategoryItemView(getContext());
        }
    }

    static class QuestionCategoryItem {
        public String title;
        public ArrayList<String> symptoms;
    }

    /**
     * One category row: a title plus a FlowLayout of symptom buttons. onCreate loads resources
     * once per row view, and onResume rebuilds the buttons for whatever item is bound.
     */
    class QuestionCategoryItemView extends OItemView<SymptomPatientItem> {

        protected Drawable mArrowDown;
        protected Drawable mArrowUp;
        protected TextView mCategoryTitleText;
        protected FlowLayout mCategoryLayout;

        protected int mColorBorderBlue;
        protected int mTextSize;
        protected int mSymptomPaddingV;
        protected int mSymptomPaddingH;

        public QuestionCategoryItemView(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            setContentView(R.layout.item_question_category);
            mCategoryTitleText = findViewById(R.id.category_title, TextView.class);
            mCategoryLayout = findViewById(R.id.category_layout, FlowLayout.class);
            mColorBorderBlue = mRes.getColor(R.color.border_blue);
            mTextSize = (int) mRes.getDimension(R.dimen.text_size_14);
            mArrowDown = mRes.getDrawable(R.drawable.arrow_down);
            mArrowUp = mRes.getDrawable(R.drawable.arrow_up);
            mArrowDown.setBounds(0, 0, mArrowDown.getIntrinsicWidth(), mArrowDown.getIntrinsicHeight());
            mArrowUp.setBounds(0, 0, mArrowUp.getIntrinsicWidth(), mArrowUp.getIntrinsicHeight());
            mSymptomPaddingV = (int) OUtil.dp2px(getContext(), 6);
            mSymptomPaddingH = (int) OUtil.dp2px(getContext(), 15);
        }

        @Override
        public void onResume() {
            mCategoryTitleText.setText(mDataProvider.Type);
            // Old buttons and measured line count are cleared because the row view is reused for
            // other categories.
            mCategoryLayout.removeAllViews();
            mCategoryLayout.setMeasuredLines(0);
            // At most 20 symptoms are shown per category. A category with 25 gets buttons for
            // indexes 0 to 19.
            for (int i = 0; i < mDataProvider.Symptoms.size() && i < 20; i++) {
                // New drawables are fetched for each button because a Drawable instance keeps one
                // set of bounds and one callback and cannot back several views at once.
                final Drawable symptomDrawable = mRes.getDrawable(R.drawable.d_filter_btn);
                final Drawable symptomDrawableblue = mRes.getDrawable(R.drawable.d_filter_btn_blue);
                TextView symptomButton = new TextView(getContext());
                // The tag stores the symptom index, which the click listener reads back to find
                // the item. url is captured separately for the same button.
                symptomButton.setTag(i);
                final String url = mDataProvider.Symptoms.get(i).Url;
                // A non-blank Url marks the symptom as having its own page, shown in blue. Other
                // symptoms are grey and open the question list instead.
                if (url != null && !url.trim().equals("")) {
                    symptomButton.setTextColor(mRes.getColor(R.color.border_blue));
                    symptomButton.setBackgroundDrawable(symptomDrawableblue);
                } else {
                    symptomButton.setTextColor(Color.parseColor("#757A86"));
                    symptomButton.setBackgroundDrawable(symptomDrawable);
                }
                symptomButton.setClickable(true);
                symptomButton.setPadding(mSymptomPaddingH, mSymptomPaddingV, mSymptomPaddingH, mSymptomPaddingV);
                symptomButton.setText(mDataProvider.Symptoms.get(i).Patient_Name);
                symptomButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int symptomPos = (Integer) v.getTag();
                        if (url != null && !url.trim().equals("")) {
                            // SymptomActivity gets only the symptom name under identity_key_1.
                            Intent intent = new Intent(getContext(), SymptomActivity.class);
                            intent.putExtra("identity_key_1", mDataProvider.Symptoms.get(symptomPos).Patient_Name);
                            QuestionCategoryFragmentCopy.this.startActivity(intent);
                        } else {
                            Intent intent = new Intent(getContext(), SymptomQuestionActivity.class);
                            // SymptomQuestionActivity gets the name through its extra object's
                            // putTo.
                            SymptomQuestionActivity.SymptomQuestionExtra extra = new SymptomQuestionActivity.SymptomQuestionExtra();
                            extra.symptom = mDataProvider.Symptoms.get(symptomPos).Patient_Name;
                            extra.putTo(intent);
                            QuestionCategoryFragmentCopy.this.startActivity(intent);
                        }
                    }
                });
                symptomButton.setGravity(Gravity.CENTER_VERTICAL);
                mCategoryLayout.addView(symptomButton);
                mCategoryLayout.setMaxLines(-1);

            }

        }
    }

    /**
     * Shows an activity entry: the name as title and pic as image. The click branches on
     * bean.type: "conpon" opens the coupon detail, "activity" starts the status check with the
     * loading view shown, and any other type does nothing.
     */
    public void setActivitiesDate(final Activities bean, XCRoundRectImageView yizhenEntrance,
            TextView mYizhenTitle) {
        mYizhenTitle.setText(bean.name);
        CommonUtility.displayYizhenImage(yizhenEntrance, mBitmapUtils,bean.pic, mRes);
        yizhenEntrance.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bean.type.equals("conpon")) {
                    Intent i = new Intent(getContext(), FavourableDetailActivity.class);
                    startActivity(i);
                } else if (bean.type.equals("activity")) {
                    LoadingView.show(getContext());
                    // mIsRunning false stops ScrollTask from moving the banner while the check
                    // runs.
                    mIsRunning = false;
                    checkAgainYizhen(true);
                }

            }
        });
    }

    /**
     * Points adViewPager at the given view and gives it a looping adapter over the activity
     * banners. With no activities it returns before touching the view. With one activity, looping
     * is turned off, matching the size check in mQuestionHandler.
     */
    public void initAdData(View view) {
        imageViews = new ArrayList<ImageView>();
        if(mHomePageData.Activity.size() == 0) {
            return;
        }
        adViewPager = (InfiniteLoopViewPager) view;
        adViewPager.setBackgroundDrawable(new BitmapDrawable());
        mActivityPagerAdapter = new InfiniteLoopViewPagerAdapter(new MyAdapter());
        if(mHomePageData.Activity.size() == 1) {
            mActivityPagerAdapter.setLoop(false);
        }
        // The banner pager shares mQuestionHandler with the doctor pager, and initViewPagerScroll
        // then swaps in slower scrollers.
        adViewPager.setInfinateAdapter((BasicActivity) getContext(), mQuestionHandler, mActivityPagerAdapter);
        initViewPagerScroll(adViewPager);
    }

    // 获取手机商用活动数据
    private List<AdDomain> getBannerAd() {
        // Maps each coupon entry to an AdDomain whose id is its index as a string, so the third
        // entry gets "2". It needs a non-null mResponse.
        List<AdDomain> adList = new ArrayList<AdDomain>();
        for (int i = 0; i < mResponse.size(); i++) {
            AdDomain adDomain = new AdDomain();
            adDomain.setId("" + i);
            adDomain.setPic(mResponse.get(i).pic);
            adDomain.setTitle(mResponse.get(i).name);
            adDomain.setType(mResponse.get(i).type);
            adList.add(adDomain);
        }
        return adList;
    }

    public void startAd() {
        // 每5秒钟切换一张图片
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5, TimeUnit.SECONDS);
        }

    }

    /**
     * Rebuilds imageViews from adList with one rounded placeholder image per banner. Here taller
     * screens (over 720 pixels) get Pic2X.
     */
    private void addDynamicView() {
        if (!imageViews.isEmpty()) {
            imageViews.clear();
        }
        adViewPager.setBackgroundDrawable(new BitmapDrawable());
        for (int i = 0; i < adList.size(); i++) {
            XCRoundRectImageView imageView = new XCRoundRectImageView(getContext());
            // 弧形角度
            imageView.setIsRoundRect(true);
            if (mBitmapUtils == null) {
                mBitmapUtils = new BitmapUtils((Activity) getContext());
            }
            imageView.setImageResource(R.drawable.ic_img_default);
            String pic;
            if (mHeight > 720) {
                pic = adList.get(i).Pic2X;
            } else {
                pic = adList.get(i).Pic;
            }
            CommonUtility.displayYizhenImage(imageView, mBitmapUtils, pic, mRes);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);

        }
    }

    /**
     * Shows the entry stored in GlobalSettings.curretnYizhen. A click listener is attached only
     * when isYizhen is set, so otherwise the entry is display-only.
     */
    public void setYizhenViewByData(XCRoundRectImageView yizhenEntrance,
            TextView mYizhenTitle) {
        if (mBitmapUtils == null) {
            mBitmapUtils = new BitmapUtils((Activity) getContext());
        }
        mYizhenTitle.setText(GlobalSettings.curretnYizhen.name);
        CommonUtility.displayYizhenImage(yizhenEntrance, mBitmapUtils, GlobalSettings.curretnYizhen.pic, mRes);
        if (GlobalSettings.isYizhen) {
            yizhenEntrance.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    LoadingView.show(getContext());
                    mIsRunning = false;
                    checkAgainYizhen(true);

                }
            });
        }
    }

    @Override
    public void onPause() {
        // Clearing isRun and removing every pending message stops the auto-advance loop until
        // onResume starts it again.
        BasicActivity.isRun = false;
        mQuestionHandler.removeCallbacksAndMessages(null);
        if (scheduledExecutorService != null) {
            // The executor is shut down and nulled so startAd can create a fresh one later.
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
            mIsRunning = false;
        }
    }

    /**
     * Runs on the executor thread. It advances currentItem only while mIsRunning, wrapping by the
     * image view count: with 3 views the index goes 0, 1, 2, 0. The move itself is sent to
     * handler.
     */
    private class ScrollTask implements Runnable {

        public void run() {
            // Locks on the current ad pager object, so the lock changes if initAdData reassigns
            // adViewPager.
            synchronized (adViewPager) {
                if (mIsRunning) {
                    currentItem = (currentItem + 1) % imageViews.size();
                    handler.obtainMessage().sendToTarget();
                }
            }
        }

    }

    /**
     * Banner pages built from adList. Each page gets a placeholder image, the Pic2X or Pic address
     * by screen height, and a click action chosen by Data_Desc.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return adList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final XCRoundRectImageView imageView = new XCRoundRectImageView(getContext());
            // 弧形角度
            imageView.setIsRoundRect(true);
            if (mBitmapUtils == null) {
                mBitmapUtils = new BitmapUtils((Activity) getContext());
            }
            imageView.setImageResource(R.drawable.ic_img_default);
            String pic;
            if (mHeight > 720) {
                pic = adList.get(position).Pic2X;
            } else {
                pic = adList.get(position).Pic;
            }
            CommonUtility.displayYizhenImage(imageView, mBitmapUtils, pic, mRes);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ((ViewPager) container).addView(imageView);
            final ActivityInfo adDomain = adList.get(position);
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Data_Desc is compared with two fixed strings. The first opens the coupon
                    // detail and the second starts the status check. Any other value does nothing.
                    if (adDomain.Data_Desc.equals("美金")) {
                        Intent i = new Intent(getContext(), FavourableDetailActivity.class);
                        startActivity(i);
                    } else if (adDomain.Data_Desc.equals("义诊")) {
                        LoadingView.show(getContext());
                        mIsRunning = false;
                        checkAgainYizhen(true);
                    }

                }
            });
            return imageView;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * No pager state is saved, and restoreState ignores what it gets.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }

    }

    /**
     * On a 200 response it stores Res, saves it as JSON for readHomePageCache, builds the views
     * and requests the recommended doctors in Rec_Doctor order. An exception at any step skips the
     * steps after it. Other results change nothing.
     */
    public void loadHomePageData() {
        HomePageDataGetTask task = new HomePageDataGetTask();
        HomePageDataGetRequest req = new HomePageDataGetRequest();
        task.setRequest(req);
        task.addListener(new NetTaskListener<HomePageDataGetRequest, HomePageDataGetResponse>() {

            @Override
            public void onException(INetTask<HomePageDataGetRequest, HomePageDataGetResponse> task,
                    Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete(INetTask<HomePageDataGetRequest, HomePageDataGetResponse> task,
                    HomePageDataGetResponse response) {
                if (response != null && response.ResultCode == 200) {
                    try {
                        mHomePageData = response.Res;
                        adList = mHomePageData.Activity;
                        GlobalSettings.setHomePageData(getContext(), JsonUtil.convert(response.Res));
                        setHomePageData();
                        ArrayList<Long> uids = new ArrayList<Long>();
                        for (RecDoctor user : mHomePageData.Rec_Doctor) {
                            uids.add(user.Uid);
                        }
                        getDoctorData(uids);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        add(task);
    }

    /**
     * Question pages: each shows the question text, the answer's Malady, a
     * "Name|professional|Hospital" doctor line and the doctor's photo. A click sends the whole
     * QuestionAnswer as JSON to QuestionDetailActivity.
     */
    private class MyLoopViewPagerAdatper extends PagerAdapter {

        @Override
        public int getCount() {
            return mHomePageData.Questions.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_question_viewpager, null);
            TextView mQuestionContent = (TextView) view.findViewById(R.id.question_content);
            OImageView mImg = (OImageView) view.findViewById(R.id.imgLayout_show);
            TextView mAnswerContent = (TextView) view.findViewById(R.id.question_answer_content);
            TextView mDoctorDetail = (TextView) view.findViewById(R.id.doctor_detail);
            final QuestionAnswer question = mHomePageData.Questions.get(position);
            mQuestionContent.setText(question.Question.Content);
            mAnswerContent.setText(question.Answer.Malady);
            StringBuilder sb = new StringBuilder();
            sb.append(question.Doctor_User.Name).append("|").append(StringArrayUtil.toString(question.Doctor_User.Professional)).append("|").append(question.Doctor_User.Hospital);
            mDoctorDetail.setText(sb.toString());
            // A blank or null Pic leaves the image view as the layout defines it.
            if (question.Doctor_User.Pic != null && !question.Doctor_User.Pic.trim().equals("")) {
                String imgurl = question.Doctor_User.Pic;
                // A Pic without the GlobalSettings.HTTP prefix is treated as a bare name: it is
                // placed on a fixed image host path with "_th.jpg" added, so "abc" becomes that
                // path plus "abc_th.jpg".
                if(!imgurl.contains(GlobalSettings.HTTP)) {
                    imgurl = "http://www.pictures.example/mfpic/" + question.Doctor_User.Pic + "_th.jpg";
                }
                CommonUtility.displayHeadImageOnly(mImg,mBitmapUtils,imgurl,mRes,question.Doctor_User.Sex);
            }
            container.addView(view);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), QuestionDetailActivity.class);
                    try {
                        intent.putExtra("identity_key", JsonUtil.convert(question));
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return view;
        }

    }

    /**
     * Doctor pages: one per Rec_Doctor entry, showing its Pic2X image and Title. A failed image
     * load shows the default treatment picture.
     */
    private class RecommendDoctorViewPagerAdatper extends PagerAdapter {

        @Override
        public int getCount() {
            return mHomePageData.Rec_Doctor.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_recomment_doc, null);
            final ImageView mImage = (ImageView) view.findViewById(R.id.recommend_doctor);
            TextView mDoctorName = (TextView) view.findViewById(R.id.recommend_doctor_title);
            final RecDoctor user = mHomePageData.Rec_Doctor.get(position);
            mBitmapUtils.display(mImage, user.Pic2X, new OBitmapLoadCallBack<View>() {
                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {
                    mImage.setImageResource(R.drawable.my_treatment_list_default);
                }
            });
            mDoctorName.setText(user.Title);
            container.addView(view);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // mDoctor may still be empty or shorter while getDoctorData runs, so such
                    // clicks are ignored.
                    if (mDoctor == null || mDoctor.size() <= position) {
                        return;
                    } else {
                        // Indexes mDoctor by the pager position. This relies on mDoctor holding
                        // the full user records in the same order as Rec_Doctor.
                        User user = mDoctor.get(position);
                        if (user == null) {
                            return;
                        } else {
                            Intent i = new Intent(getContext(), DoctorDetailActivity.class);
                            try {
                                i.putExtra("identity_key", JsonUtil.convert(user));
                                startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            return view;
        }

    }

    /**
     * Requests full records for the given ids only when mDoctor is empty. The ids are copied into
     * the request so the caller's list can change later. A 200 result replaces mDoctor and saves
     * it through setDiseaseData, which readHomePageCache reads back. Exceptions are ignored.
     */
    private void getDoctorData(ArrayList<Long> uid) {
        if (mDoctor == null || mDoctor.isEmpty()) {
            UserGetTask task = new UserGetTask();
            UserGetRequest req = new UserGetRequest();
            ArrayList<Long> uids = new ArrayList<Long>();
            uids.addAll(uid);
            req.uids = uids;
            task.addListener(new NetTaskListener<UserGetRequest, UserGetResponse>() {

                @Override
                public void onException(INetTask<UserGetRequest, UserGetResponse> task, Exception e) {

                }

                @Override
                public void onComplete(INetTask<UserGetRequest, UserGetResponse> task,
                        UserGetResponse response) {
                    if (response != null && response.ResultCode == 200) {
                        QuestionCategoryFragmentCopy.this.mDoctor = response.Res;
                        try {
                            GlobalSettings.setDiseaseData(getContext(),
                                    JsonUtil.convert(QuestionCategoryFragmentCopy.this.mDoctor));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            task.setRequest(req);
            add(task);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: search, more information, the full question list with an empty
        // symptom, or doctor detail with the whole mDoctor list as JSON.
        int id = v.getId();
        switch (id) {
            case R.id.text_right:
                startActivity(new Intent(getContext(), SearchQuestionActivity.class));
                break;
            case R.id.info_more:

                Intent i = new Intent(getContext(), InformationActivity.class);
                startActivity(i);
                break;
            case R.id.load_data_more:

                Intent intent = new Intent(getContext(), SymptomQuestionActivity.class);
                SymptomQuestionActivity.SymptomQuestionExtra extra = new SymptomQuestionActivity.SymptomQuestionExtra();
                extra.symptom = "";
                extra.putTo(intent);
                startActivity(intent);
                break;
            case R.id.recommend_doctor_parent:
                if (mDoctor == null) {
                    return;
                } else {
                    Intent j = new Intent(getContext(), DoctorDetailActivity.class);
                    try {
                        j.putExtra("identity_key", JsonUtil.convert(mDoctor));
                        startActivity(j);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }

    /**
     * initquestionView must run before setActivityViewPager. Its scroller setup still uses the
     * adViewPager found in onCreate, and initAdData then points that field at the entrance pager.
     */
    private void setHomePageData() {
        initquestionView();
        setActivityViewPager();
    }
    /**
     * Replaces each ASCII space with the ideographic space U+3000 and leaves every other character
     * as it is.
     */
    public static String ToSBC(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] < '\177') {

            }
        }
        return new String(c);
    }
    /**
     * Swaps the fullwidth brackets, exclamation mark and colon for ASCII ones, removes 『 and 』,
     * and trims. "【a】：b『c』" becomes "[a]:bc".
     */
    public static String stringFilter(String str){
        String s = null;
        s = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");//替换中文标号
        String regEx="[『』]"; // 清除掉特殊字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(s);
        return m.replaceAll("").trim();
    }

    /**
     * Maps U+3000 to a space and fullwidth U+FF01 to U+FF5E to ASCII by subtracting 65248.
     * Fullwidth A (65313) becomes 65, plain "A".
     */
    public static String ToDBC(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uff00' && c[i] < '\uff5f') {
                c[i] = (char) (c[i] - 65248);

            }
        }
        return new String(c);
    }

    /**
     * Information pages: one framed rounded image per InfoView item. A click sends that item as
     * JSON to InformationDetailActivity.
     */
    private class InfoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mHomePageData.InfoView.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            FrameLayout parent = new FrameLayout(getContext());
            final XCRoundRectImageView imageView = new XCRoundRectImageView(getContext());
            parent.setBackgroundResource(R.drawable.round_btn_frame_gray);
            parent.setPadding(1, 1, 1, 1);
            parent.addView(imageView);
            // 弧形角度
            imageView.setIsRoundRect(true);
            if (mBitmapUtils == null) {
                mBitmapUtils = new BitmapUtils((Activity) getContext());
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The item is looked up when clicked, by the position captured when the page
                    // was built.
                    InformationGetListTask.Information info = mHomePageData.InfoView.get(position);
                    Intent i = new Intent(getContext(), InformationDetailActivity.class);
                    try {
                        i.putExtra("identity_key_1", JsonUtil.convert(info));
                        startActivity(i);
                    } catch (Exception e) {
                    }

                }
            });
            final String pic;
            // Here screens taller than 720 pixels get Pic2X, the opposite of addInformation.
            if (mHeight > 720) {
                pic = mHomePageData.InfoView.get(position).Information.Pic2X;
            } else {
                pic = mHomePageData.InfoView.get(position).Information.Pic;
            }
            if (imageView.getDrawable() == null) {
                imageView.setImageResource(R.drawable.ic_img_default);
            }
            mBitmapUtils.display(imageView, pic, new OBitmapLoadCallBack<View>() {
                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {
                    imageView.setImageResource(R.drawable.ic_img_default);
                }
            });
            ((ViewPager) container).addView(parent);
            return parent;

        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }

    }

}
