/*
 * Builds a home screen from three sources, each read from a cache and fetched again when needed:
 * the symptom categories for mListView; a home payload of questions, recommended doctors,
 * information cards and activity banners; and a coupon/activity list. Symptoms live in the static
 * WeldeVel.Symptoms and are read from preferences first, with SymptomPatientTask as the fallback.
 * Home data comes from GlobalSettings or from HomePageDataGetTask, and both paths end in
 * setHomePageData, which builds the pagers. Worker threads post redraws to handlers instead of
 * touching views. The carousels advance through mQuestionHandler, a self-reposting message loop
 * that onResume starts and onPause clears, and onCreate must run first because it resolves the
 * views the rest uses.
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.mellatro.patient.SymptomQuestionActivity.SymptomQuestionExtra;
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
import com.mivatec.skin.net.HomePageDataGetTask.HomePageData;
import com.mivatec.skin.net.HomePageDataGetTask.HomePageDataGetRequest;
import com.mivatec.skin.net.HomePageDataGetTask.HomePageDataGetResponse;
import com.mivatec.skin.net.HomePageDataGetTask.RecDoctor;
import com.mivatec.skin.net.InformationGetListTask.Information;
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
 * Acts as the OnClickListener for its own toolbar and footer views, and onClick dispatches on the
 * view id.
 */
public class QuestionCategoryFragment extends BasicFragment implements OnClickListener {
	public static String IMAGE_CACHE_PATH = "imageloader/Cache"; // 小图片缓存路径
	/**
	 * Points at the same list as mHomePageData.Activity and is assigned wherever the home data is
	 * set. MyAdapter and addDynamicView index it by position, so it must be non-null before either
	 * of them runs.
	 */
	private ArrayList<ActivityInfo> adList; // 轮播数据
	/**
	 * First taken from R.id.vp in onCreate, then replaced by initAdData with the pager inside
	 * yizhen_entrance_view. Both mQuestionHandler and ScrollTask move it forward.
	 */
	private InfiniteLoopViewPager adViewPager;
	/**
	 * Recreated empty by every initAdData call and filled by addDynamicView. ScrollTask uses its
	 * size as the modulus for currentItem.
	 */
	private List<ImageView> imageViews;
	private InfiniteLoopViewPager viewPager;
	private InfiniteLoopViewPagerAdapter pagerAdapter;
	private InfiniteLoopViewPagerAdapter mDoctorPagerAdapter;
	MyLoopViewPagerAdatper mQuestionAdapter;
	private InfiniteLoopViewPager mDoctorViewPager;
	protected QuestionCategoryAdapter mAdapter;
	protected BitmapUtils mBitmapUtils;
	LinearLayout mInfoViewPager;// 资讯Viewpager
	LinearLayout mInfoParent;// 资讯父布局
	RecommendDoctorViewPagerAdatper mDoctorAdapter;
	private int[] imageViewIds;
	Resources mRes;
	protected ListViewForScrollView mListView;
	TextView mLoadMore;
	TextView mInfoMore;
	HomePageData mHomePageData;
	private InfiniteLoopViewPagerAdapter mActivityPagerAdapter;
	/**
	 * Screen height in pixels. Values above 720 choose between each item's Pic and Pic2X URLs, and
	 * which of the two counts as the tall-screen choice differs between the ad banner, the
	 * information cards and InfoAdapter.
	 */
	int mHeight;// 屏幕高度
	int mSize;
	IndicatorView mIndicator;
	/**
	 * onCreate gives each of these its intrinsic bounds, which a Drawable needs before it can be
	 * drawn as a compound drawable of a TextView.
	 */
	Drawable mOnePos, mTwoPos, mThreePos, mFourPos;

	protected SparseBooleanArray mExpandPositions = new SparseBooleanArray();

	/**
	 * All three constructors only forward to BasicFragment; views and data are set up later in
	 * onCreate.
	 */
	public QuestionCategoryFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QuestionCategoryFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuestionCategoryFragment(Context context) {
		super(context);
	}

	/**
	 * The steps run in a fixed order. The content view is inflated before any findViewById, and
	 * mListView and mAdapter are assigned before loadData, because loadData calls setData
	 * synchronously when the symptom cache is present.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// getContext must return an Activity; otherwise this cast, and the same casts in the
		// BitmapUtils calls, throw ClassCastException.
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
		// A BitmapDrawable without a bitmap draws nothing, so list rows show no selector highlight
		// when pressed.
		mListView.setSelector(new BitmapDrawable());
		yizhen_entrance_view = findViewById(R.id.yizhen_entrance_view, FrameLayout.class);
		adViewPager = findViewById(R.id.vp, InfiniteLoopViewPager.class);
		// The adapter is not attached here; setData attaches it to mListView on its first call.
		mAdapter = new QuestionCategoryAdapter();
		mOnePos = mRes.getDrawable(R.drawable.ic_face_question);
		mTwoPos = mRes.getDrawable(R.drawable.ic_question_category);
		mThreePos = mRes.getDrawable(R.drawable.ic_child_question);
		mFourPos = mRes.getDrawable(R.drawable.ic_pifu_question);
		mOnePos.setBounds(0, 0, mOnePos.getIntrinsicWidth(), mOnePos.getIntrinsicHeight());
		mTwoPos.setBounds(0, 0, mTwoPos.getIntrinsicWidth(), mTwoPos.getIntrinsicHeight());
		mThreePos.setBounds(0, 0, mThreePos.getIntrinsicWidth(), mThreePos.getIntrinsicHeight());
		mFourPos.setBounds(0, 0, mFourPos.getIntrinsicWidth(), mFourPos.getIntrinsicHeight());
		loadData();
	}

	protected void loadData() {
		// getSymptomData returns null for a blank value or for any parse failure. A stored empty
		// array yields an empty list instead, which takes the setData branch and shows no rows.
		WeldeVel.Symptoms = getSymptomData();
		if (WeldeVel.Symptoms == null) {
			requestSymptomData(true);
		} else {
			setData(WeldeVel.Symptoms);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				doCheckDataVersion();
			}
		}).start();
	}

	/** 本地读取缓存首页数据 */
	public void readHomePageCache() {
		// When nothing is loaded yet, this first appends the cached doctor list to mDoctor and
		// then parses the cached home data. It builds the views through runOnUiThread because they
		// must be created on the UI thread. An empty home cache falls back to the network, and so
		// does a parse failure of the cached home data. Once
		// the home data is there, its doctors are fetched if mDoctor is still empty (the splash
		// caches the home data alone).
		if (mHomePageData == null) {
			String tmp = GlobalSettings.getHomePageData(getContext());
			String doc = GlobalSettings.getDiseaseData(getContext());
			// getDoctorData writes the doctor list under the disease-data key. Users parsed before
			// a failing element stay in mDoctor, so a bad third entry leaves two doctors.
			if (!doc.trim().equals("")) {
				try {
					JSONArray array;
					array = new JSONArray(doc);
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
					// The parsed object is stored before the UI-thread post, so the mHomePageData
					// check below already sees it and fetches doctors in the same call.
					mHomePageData = JsonUtil.convert(tmp, HomePageData.class);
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
				loadHomePageData();// 缓存为空时去网络获取
			}
		}
		// onResume calls this method every time, so this step repeats on each resume and returns
		// at once inside getDoctorData while mDoctor has entries. When loadHomePageData was
		// started above, mHomePageData is still null here, and the doctor fetch happens in that
		// task's callback instead.
		if (mHomePageData != null) {
			ArrayList<Long> uids = new ArrayList<Long>();
			for (RecDoctor user : mHomePageData.Rec_Doctor) {
				uids.add(user.Uid);
			}
			getDoctorData(uids);
		}
	}

	/** 初始化首页UI数据 */
	private void initquestionView() {

		// Needs mHomePageData with non-null Questions, Rec_Doctor and InfoView lists. Each call
		// creates fresh adapters and rewraps both pagers, so running it again after a network
		// refresh replaces the cached content.
		mIndicator = (IndicatorView) findViewById(R.id.indicator);
		// Measure specs of 0 mean UNSPECIFIED with size 0, so the indicator gets its natural
		// measured size before any layout pass.
		mIndicator.measure(0, 0);
		viewPager = (InfiniteLoopViewPager) findViewById(R.id.viewpager);
		mInfoViewPager = (LinearLayout) findViewById(R.id.vp_information);
		mDoctorViewPager = (InfiniteLoopViewPager) findViewById(R.id.recomend_doc);
		mInfoParent = (LinearLayout) findViewById(R.id.info_parent);

		// Touches anywhere on the information area are passed to the card strip, and its return
		// value tells the parent whether the strip consumed them.
		mInfoParent.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mInfoViewPager.dispatchTouchEvent(event);
			}
		});
		// The existing LayoutParams object is changed in place to 155 dp, converted to pixels by
		// OUtil.dp2px, for either screen height.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
		if (mHeight > 720) {
			params.height = (int) OUtil.dp2px(getContext(), 155);
		} else {
			params.height = (int) OUtil.dp2px(getContext(), 155);
		}
		// Both pagers get the 800 ms scroller before their adapters are attached.
		initViewPagerScroll(viewPager);
		initViewPagerScroll(mDoctorViewPager);
		// 设置滑动监听，更新指示器位置
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// The looping pager reports positions beyond the real count, so the remainder
				// gives the real index. With 4 questions, position 9 puts the indicator on 1.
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

		// 轮播适配器
		mQuestionAdapter = new MyLoopViewPagerAdatper();
		mDoctorAdapter = new RecommendDoctorViewPagerAdatper();

		// Each real adapter is wrapped in InfiniteLoopViewPagerAdapter, and the wrapper's
		// setLoop(false) is used when a list has a single entry.
		pagerAdapter = new InfiniteLoopViewPagerAdapter(mQuestionAdapter);
		mDoctorPagerAdapter = new InfiniteLoopViewPagerAdapter(mDoctorAdapter);
		// Only the doctor pager is given mQuestionHandler here; the question pager below gets
		// null.
		mDoctorViewPager.setInfinateAdapter((BasicActivity) getContext(), mQuestionHandler, mDoctorPagerAdapter);
		// With one doctor, looping is switched off, and mQuestionHandler also skips advancing this
		// pager in that case.
		if (mHomePageData.Rec_Doctor.size() == 1) {
			mDoctorPagerAdapter.setLoop(false);
		}
		viewPager.setInfinateAdapter((BasicActivity) getContext(), null, pagerAdapter);

		mDoctorViewPager.setBackgroundDrawable(new BitmapDrawable());
		addInformation();
	}

	/** 设置资讯 */
	private void addInformation() {
		// Builds the information cards as direct children of the mInfoViewPager LinearLayout.
		// Because removeAllViews runs first, a repeated call replaces the cards instead of
		// appending a second set.
		mInfoViewPager.removeAllViews();
		for (Information in : mHomePageData.InfoView) {
			final Information info = in;
			FrameLayout parent = new FrameLayout(getContext());
			final XCRoundRectImageView imageView = new XCRoundRectImageView(getContext());
			parent.setBackgroundResource(R.drawable.round_btn_frame_gray_add);
			// The 1-pixel padding lets the frame's gray background show as a border around the
			// rounded image.
			parent.setPadding(1, 1, 1, 1);
			parent.addView(imageView);
			// addView assigns default params from the FrameLayout, so the image must be added
			// before getLayoutParams returns params that can be cast and edited.
			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) imageView.getLayoutParams();
			param.width = (int) OUtil.dp2px(getContext(), 166);
			param.height = (int) OUtil.dp2px(getContext(), 64) - 1;
			imageView.setLayoutParams(param);
			mInfoViewPager.addView(parent);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parent.getLayoutParams();
			// Only cards after the first get the 12 dp left margin. The first card sees a child
			// count of 1 and keeps a margin of 0, so the gaps fall between cards.
			if (mInfoViewPager.getChildCount() != 1)
				params.leftMargin = (int) OUtil.dp2px(getContext(), 12);
			params.width = (int) OUtil.dp2px(getContext(), 166);
			parent.setLayoutParams(params);
			imageView.setIsRoundRect(true);
			if (mBitmapUtils == null) {
				mBitmapUtils = new BitmapUtils((Activity) getContext());
			}
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getContext(), InformationDetailActivity.class);
					// A failed conversion of the item is swallowed, and the tap then opens
					// nothing.
					try {
						i.putExtra("identity_key_1", JsonUtil.convert(info));
						startActivity(i);
					} catch (Exception e) {
					}
				}
			});
			// 加载图片
			String pic;// 加载大小图
			// On tall screens the cards use Pic; on other screens they use Pic2X.
			if (mHeight > 720) {
				pic = info.Information.Pic;
			} else {
				pic = info.Information.Pic2X;
			}
			// The placeholder stays until BitmapUtils delivers the image, and the failure callback
			// puts it back.
			if (imageView.getDrawable() == null)
				imageView.setImageResource(R.drawable.ic_img_default);
			mBitmapUtils.display(imageView, pic, new OBitmapLoadCallBack<View>() {

				@Override
				public void onLoadFailed(View container, String uri, Drawable drawable) {
					imageView.setImageResource(R.drawable.ic_img_default);
				}
			});
		}
	}

	/** 加载慢速动画 */
	private void initViewPagerScroll(InfiniteLoopViewPager viewPager) {
		// Replaces ViewPager's private mScroller field by reflection with a ViewPagerScroller set
		// to 800 ms, so page changes animate more slowly. If the field is absent, the exception is
		// printed and the pager keeps its own scroller.
		try {
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
			scroller.setScrollDuration(800);

			mScroller.set(viewPager, scroller);
			// Each call also gives adViewPager a fresh ViewPagerScroller with no duration set
			// here.
			ViewPagerScroller adScroller = new ViewPagerScroller(adViewPager.getContext());
			mScroller.set(adViewPager, adScroller);
		} catch (NoSuchFieldException e) {

			e.printStackTrace();
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		}
	}

	/**
	 * The flags are raised before the auto-advance message is posted, because mQuestionHandler
	 * reschedules itself only while BasicActivity.isRun is true.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mIsRunning = true;
		BasicActivity.isRun = true;
		readHomePageCache();
		// Starts one auto-advance loop. onPause removes every pending message, so a pause and
		// resume cycle leaves a single loop rather than two.
		mQuestionHandler.sendEmptyMessageDelayed(0, sleepTime);
		// When the in-memory symptoms are missing or empty, they are rebuilt from the
		// Symptom_Patient.txt cache. If the conversion fails, WeldeVel.Symptoms is left as the new
		// empty list.
		if (WeldeVel.Symptoms == null || WeldeVel.Symptoms.size() < 1) {
			WeldeVel.Symptoms = new ArrayList<SymptomPatientItem>();
			String symptomJson = CommonUtility.getStringToBean(WeldeVel.Symptoms, "Symptom_Patient.txt", getContext());
			try {
				WeldeVel.Symptoms = JsonUtil.convert(symptomJson, SymptomPatientResponse.class);
				myHandler.sendEmptyMessage(0);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// mResponse stays null until a non-empty activity list arrives, so each resume retries the
		// request. Once it is set, the banner is rebuilt through mHandler and pos goes back to 0.
		if (mResponse == null) {
			getActivities();
		} else {
			pos = 0;
			mHandler.sendEmptyMessage(0);
		}
	}

	/** 设置活动轮播和数据 */
	private void setActivityViewPager() {
		// Shows the entrance container and builds the banner from the pager found inside it.
		yizhen_entrance_view.setVisibility(View.VISIBLE);
		initAdData(yizhen_entrance_view.findViewById(R.id.vp));
	}

	/** 活动接口获取数据 */
	private void getActivities() {
		// An empty or null response leaves mResponse unchanged, and network errors are only
		// printed.
		GetConponListTask task = new GetConponListTask();
		task.addListener(new NetTaskListener<GetConponListRequest, GetConponListResponse>() {

			@Override
			public void onComplete(INetTask<GetConponListRequest, GetConponListResponse> task, GetConponListResponse response) {
				if (response != null && response.size() > 0) {
					mResponse = response;
					// mHandler skips the build while mHomePageData is null; setHomePageData builds
					// the banner later.
					mHandler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onException(INetTask<GetConponListRequest, GetConponListResponse> task, Exception e) {
				e.printStackTrace();
			}
		});
		add(task);
	}

	/** 获取义诊数据 */
	private void checkAgainYizhen(final boolean openYizhen) {
		// Callers show LoadingView first, and every outcome that reaches a callback hides it. The
		// task is created and added from a new thread.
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
							// The loop does not stop at the first match, so the last entry whose
							// status is not the literal 关闭 wins. For entries A, B and C where only
							// B has that status, curretnYizhen ends as C.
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
							// isYizhen becomes false when every entry has that status or the list
							// is empty, but curretnYizhen keeps its previous value in that case.
							GlobalSettings.isYizhen = yizhen;
							// Uses the same symptom fallback as onResume, and a redraw follows
							// either way.
							if (WeldeVel.Symptoms == null || WeldeVel.Symptoms.size() < 1) {
								WeldeVel.Symptoms = new ArrayList<SymptomPatientItem>();
								String symptomJson = CommonUtility.getStringToBean(WeldeVel.Symptoms, "Symptom_Patient.txt", getContext());
								try {
									WeldeVel.Symptoms = JsonUtil.convert(symptomJson, SymptomPatientResponse.class);
									myHandler.sendEmptyMessage(0);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							} else {
								myHandler.sendEmptyMessage(0);
							}
							// Navigation happens only when this fresh check found an entry;
							// otherwise the loading view is hidden and the screen stays as it is.
							if (openYizhen) {// 跳去义诊
								if (GlobalSettings.isYizhen) {
									Intent intent = new Intent();
									intent.setClass(getContext(), DoctorYizhenActivity.class);
									getContext().startActivity(intent);
								}
							}
						}
					}

					@Override
					public void onException(INetTask<CheckYizhenRequest, CheckYizhenResponse> task, Exception e) {
						// A failed check leaves isYizhen and curretnYizhen unchanged.
						toast("网络异常");
						LoadingView.hide(getContext());
					}
				});
				add(task);
			}
		}).start();
	}

	/** 数据更新判断，如果需要则重新缓存症状数据 */
	private void doCheckDataVersion() {
		// Started from the thread that loadData creates. Network failures are dropped, which
		// leaves the cached symptoms as they are.
		SysGetVerRequest req = new SysGetVerRequest();
		SysGetVerTask task = new SysGetVerTask();
		task.setRequest(req);
		task.addListener(new NetTaskListener<SysGetVerRequest, SysGetVerResponse>() {
			@Override
			public void onException(INetTask<SysGetVerRequest, SysGetVerResponse> task, Exception e) {
			}

			@Override
			public void onComplete(INetTask<SysGetVerRequest, SysGetVerResponse> task, final SysGetVerResponse response) {
				// Acts only on a 200 result that carries a list. The Symptom_Patient cache file is
				// handed to cacheSymptoms when the server flags an update or when the file is missing
				// or not a regular file. The file work runs on its own thread instead of in the callback.
				if (response.ResultCode == 200 && response.Res != null) {
					GlobalSettings.getSysVerList(getContext());
					new Thread() {
						public void run() {
							for (SysVerItem item : response.Res) {
								if (item.Name.equals("Symptom_Patient")) {
									// The file lives in the app cache directory, which the system
									// may clear, and a cleared file triggers the cache step on the
									// next check.
									File file = new File(getContext().getCacheDir() + File.separator + "Symptom_Patient.txt");
									if (item.Update || file.exists() == false || file.isFile() == false) {
										cacheSymptoms(file, "");
									}
								}
							}
						};
					}.start();
				}
			}
		});
		add(task);
	}

	/**
	 * Blank content is ignored and leaves the file and the list untouched. Otherwise opening the
	 * stream creates or truncates the file.
	 * WeldeVel.Symptoms is replaced by the parsed content, and the redraw is posted through
	 * myHandler instead of touching the list from this worker thread.
	 */
	private void cacheSymptoms(File file, String content) {
		if (content == null || content.trim().equals("")) return;
		try {
			FileOutputStream out = new FileOutputStream(file);
			// The content is parsed into SymptomPatientData and stored as WeldeVel.Symptoms before
			// the bytes are written, so the list changes even if the write then fails.
			WeldeVel.Symptoms = JsonUtil.convert(content, SymptomPatientData.class);
			if (content != null && !content.trim().equals("")) {
				// getBytes uses the platform default charset, which on Android is UTF-8.
				byte[] bytes = content.getBytes();
				out.write(bytes);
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
	 * A what of 0 redraws the category list from WeldeVel.Symptoms. Other values are ignored.
	 */
	private Handler myHandler = new Handler() {

		// A Handler built with no Looper argument binds to the thread that creates the fragment,
		// so handleMessage runs there no matter which thread sends.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setData(WeldeVel.Symptoms);
				break;
			}
		}
	};

	/** 请求症状数据 */
	private void requestSymptomData(final boolean showData) {
		// Only a non-empty response is used. It replaces WeldeVel.Symptoms and is written under
		// the disease-type key that getSymptomData reads, so the next start shows it from
		// preferences. Failures and empty lists change nothing.
		SymptomPatientTask task = new SymptomPatientTask();
		task.addListener(new NetTaskListener<SymptomPatientRequest, SymptomPatientResponse>() {

			@Override
			public void onException(INetTask<SymptomPatientRequest, SymptomPatientResponse> task, Exception e) {
			}

			@Override
			public void onComplete(INetTask<SymptomPatientRequest, SymptomPatientResponse> task, SymptomPatientResponse response) {
				if (response != null && response.size() > 0) {
					WeldeVel.Symptoms = response;
					try {
						GlobalSettings.setDiseaseType(getContext(), JsonUtil.convert(response));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (showData) {
						setData(response);
					}

				}
			}
		});
		add(task);
	}

	/**
	 * Each array element is converted on its own, and one failing element discards the whole list.
	 * The doctor cache in readHomePageCache differs: it keeps whatever parsed.
	 */
	private ArrayList<SymptomPatientItem> getSymptomData() {
		String json = GlobalSettings.getDiseaseType(getContext());
		ArrayList<SymptomPatientItem> list;
		if (json != null && !json.trim().equals("")) {
			list = new ArrayList<SymptomPatientItem>();
			JSONArray array;
			try {
				array = new JSONArray(json);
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

	/**
	 * The adapter is attached on the first call only. Later calls swap the data and notify, so the
	 * list keeps the same adapter across refreshes.
	 */
	private void setData(ArrayList<SymptomPatientItem> response) {
		if (mListView.getAdapter() == null) {
			mListView.setAdapter(mAdapter);
		}
		mAdapter.setDataProvider(response);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * OAdapter asks getItemView for a row view, and each returned row is a new
	 * QuestionCategoryItemView.
	 */
	class QuestionCategoryAdapter extends OAdapter<SymptomPatientItem> {
		@Override
		public IItemView<SymptomPatientItem> getItemView() {
			return new QuestionCategoryItemView(getContext());
		}
	}

	/**
	 * onCreate loads the per-row resources once. onResume rebinds the row to mDataProvider and
	 * rebuilds every symptom button from scratch.
	 */
	class QuestionCategoryItemView extends OItemView<SymptomPatientItem> {
		protected TextView mCategoryTitleText;
		protected FlowLayout mCategoryLayout;
		protected Drawable mArrowDown;
		protected Drawable mArrowUp;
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
			// getDimension returns pixels as a float, and the cast truncates, so 28.5 becomes 28.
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
			// Old buttons are removed and the measured line count is reset, so a reused row never
			// keeps buttons from its previous type.
			mCategoryLayout.removeAllViews();
			mCategoryLayout.setMeasuredLines(0);
			// A type with 25 symptoms shows indexes 0 to 19 only.
			for (int i = 0; i < mDataProvider.Symptoms.size() && i < 20; i++) { // 最多显示20个症状
				// Each getDrawable call returns a new Drawable, so every button gets its own
				// background instance.
				Drawable symptomDrawable = mRes.getDrawable(R.drawable.d_filter_btn);
				Drawable symptomDrawableblue = mRes.getDrawable(R.drawable.d_filter_btn_blue);
				TextView symptomButton = new TextView(getContext());
				// The index is stored in the tag and read back on click to look up the symptom
				// name.
				symptomButton.setTag(i);
				final String url = mDataProvider.Symptoms.get(i).Url;
				// Symptoms without a Url get the gray style and open SymptomQuestionActivity; the
				// rest get the blue style and open SymptomActivity. Either way, only Patient_Name
				// is passed on, never the Url.
				if (url == null || url.trim().equals("")) {
					symptomButton.setTextColor(Color.parseColor("#757A86"));
					symptomButton.setBackgroundDrawable(symptomDrawable);
				} else {
					symptomButton.setTextColor(mRes.getColor(R.color.border_blue));
					symptomButton.setBackgroundDrawable(symptomDrawableblue);
				}
				symptomButton.setClickable(true);
				symptomButton.setPadding(mSymptomPaddingH, mSymptomPaddingV, mSymptomPaddingH, mSymptomPaddingV);
				symptomButton.setText(mDataProvider.Symptoms.get(i).Patient_Name);
				symptomButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int pos = (Integer) v.getTag();
						if (url == null || url.trim().equals("")) {
							Intent intent = new Intent(getContext(), SymptomQuestionActivity.class);
							SymptomQuestionExtra extra = new SymptomQuestionExtra();
							extra.symptom = mDataProvider.Symptoms.get(pos).Patient_Name;
							extra.putTo(intent);
							QuestionCategoryFragment.this.startActivity(intent);
						} else {
							Intent intent = new Intent(getContext(), SymptomActivity.class);
							intent.putExtra("identity_key_1", mDataProvider.Symptoms.get(pos).Patient_Name);
							QuestionCategoryFragment.this.startActivity(intent);
						}
					}
				});
				symptomButton.setGravity(Gravity.CENTER_VERTICAL);
				mCategoryLayout.addView(symptomButton);
				mCategoryLayout.setMaxLines(-1);
			}
		}
	}

	static class QuestionCategoryItem {
		public String title;
		public ArrayList<String> symptoms;
	}

	/**
	 * Non-null once getActivities has received a non-empty list. onResume tests it to choose
	 * between fetching and rebuilding, and getBannerAd reads it.
	 */
	GetConponListResponse mResponse;
	/**
	 * Only reset to 0 in onResume.
	 */
	int pos = 0;

	/**
	 * Builds the activities' view. A signal that comes before the home data does nothing, because
	 * setHomePageData builds the view once the data is there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mHomePageData != null)
				setActivityViewPager();
		};
	};
	/**
	 * A what of 0 reposts itself after sleepTime and then advances the pagers by one page, while a
	 * what of 1 only reposts. The loop ends when BasicActivity.isRun is false or isDown is true,
	 * and it needs a new message to restart.
	 */
	private Handler mQuestionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (BasicActivity.isRun && !BasicActivity.isDown) {
					sendEmptyMessageDelayed(0, sleepTime);
				}
				// mDoctorViewPager is assigned only in initquestionView, after mHomePageData
				// exists, so this check also guards the reads of mHomePageData below.
				if (mDoctorViewPager != null) {
					// The banner advance sits inside the doctor check, so with a single doctor
					// neither pager moves. With one activity, only the doctor pager moves.
					if (mHomePageData.Rec_Doctor.size() != 1) {
						mDoctorViewPager.setCurrentItem(mDoctorViewPager.getCurrentItem() + 1, true);
						if (adViewPager != null) {
							if (mHomePageData.Activity.size() != 1)
								adViewPager.setCurrentItem(adViewPager.getCurrentItem() + 1, true);
						}
					}

				}
				break;
			case 1:
				if (BasicActivity.isRun && !BasicActivity.isDown)
					sendEmptyMessageDelayed(0, sleepTime);
				break;

			default:
				break;
			}

		};
	};

	/**
	 * imageViews is reset on each call. When there are no activities nothing else changes, and
	 * adViewPager keeps its previous pager. The view passed in must be an InfiniteLoopViewPager.
	 */
	public void initAdData(View view) {

		imageViews = new ArrayList<ImageView>(); // 滑动的图片集合
		if (mHomePageData.Activity.size() != 0) {
			adViewPager = (InfiniteLoopViewPager) view; // 显示滑动图片的ViewPager
			adViewPager.setBackgroundDrawable(new BitmapDrawable());
			mActivityPagerAdapter = new InfiniteLoopViewPagerAdapter(new MyAdapter());
			if (mHomePageData.Activity.size() == 1) {
				mActivityPagerAdapter.setLoop(false);
			}
			adViewPager.setInfinateAdapter((BasicActivity) getContext(), mQuestionHandler, mActivityPagerAdapter);
			initViewPagerScroll(adViewPager);
		}

	}

	/**
	 * 将广告数据传入AdDomain内，方便处理
	 * 
	 * @return 广告集合
	 */
	private List<AdDomain> getBannerAd() {
		// The ids are the positions as strings, so three activities give "0", "1" and "2".
		// mResponse must be non-null, and the local adList hides the field of the same name.
		List<AdDomain> adList = new ArrayList<AdDomain>();
		for (int i = 0; i < mResponse.size(); i++) {
			AdDomain adDomain = new AdDomain();
			adDomain.setId(i + "");
			adDomain.setPic(mResponse.get(i).pic);
			adDomain.setTitle(mResponse.get(i).name);
			adDomain.setType(mResponse.get(i).type);
			adList.add(adDomain);
		}
		return adList;
	}

	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * The delay in milliseconds between auto-advance steps of mQuestionHandler.
	 */
	private int sleepTime = 3000;

	// 启动轮播任务
	public void startAd() {
		// The null check keeps one scheduler at a time. ScrollTask first runs 5 seconds after the
		// call and then every 5 seconds. onPause shuts the scheduler down and nulls the field, so
		// a later call starts a new one.
		if (scheduledExecutorService == null) {
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5, TimeUnit.SECONDS);
		}
	}

	/**
	 * Runs on the scheduler thread, so it only computes the next index and posts to handler, which
	 * changes the page on the thread that owns the handler. With three images, currentItem goes 0,
	 * 1, 2, 0.
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			synchronized (adViewPager) {
				if (mIsRunning) {
					currentItem = (currentItem + 1) % imageViews.size();
					handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
				}
			}
		}
	}

	private int currentItem = 0;

	/**
	 * Moves adViewPager to the index that ScrollTask computed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			adViewPager.setCurrentItem(currentItem);
		};
	};

	/** 添加动态视图 */
	private void addDynamicView() {
		// Rebuilds imageViews from adList, showing a placeholder and then the remote image. The
		// views are only collected here, not attached to a pager, and tall screens use Pic2X.
		if (imageViews.isEmpty() == false)
			imageViews.clear();
		adViewPager.setBackgroundDrawable(new BitmapDrawable());
		for (int i = 0; i < adList.size(); i++) {
			XCRoundRectImageView imageView = new XCRoundRectImageView(getContext());
			imageView.setIsRoundRect(true);
			if (mBitmapUtils == null) {
				mBitmapUtils = new BitmapUtils((Activity) getContext());
			}
			imageView.setImageResource(R.drawable.ic_img_default);
			String pic;
			if (mHeight > 720) {// 大图
				pic = adList.get(i).Pic2X;
			} else {
				pic = adList.get(i).Pic;
			}
			CommonUtility.displayYizhenImage(imageView, mBitmapUtils, pic, mRes);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			imageViews.add(imageView);// 记得加入集合
		}
	}

	/**
	 * Set to true by onResume. It is set to false by onPause when a scheduler existed, and before
	 * each check started from a banner tap. ScrollTask advances only while it is true.
	 */
	public boolean mIsRunning;

	/** 设置活动入口的标题、图片和点击跳转 */
	public void setActivitiesDate(Activities bean, XCRoundRectImageView yizhenEntrance, TextView mYizhenTitle) {
		// For type "conpon", tapping the entrance opens FavourableDetailActivity. For "activity"
		// it shows the loading view, stops ScrollTask and runs checkAgainYizhen(true). Any other
		// type does nothing.
		mYizhenTitle.setText(bean.name);
		CommonUtility.displayYizhenImage(yizhenEntrance, mBitmapUtils, bean.pic, mRes);
		yizhenEntrance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean.type.equals("conpon")) {
					Intent i = new Intent(getContext(), FavourableDetailActivity.class);
					startActivity(i);
				} else if (bean.type.equals("activity")) {
					LoadingView.show(getContext());
					mIsRunning = false;
					checkAgainYizhen(true);
				}
			}
		});
	}

	/** 设置义诊数据 */
	public void setYizhenViewByData(XCRoundRectImageView yizhenEntrance, TextView mYizhenTitle) {
		// GlobalSettings.curretnYizhen must be non-null. The click handler is attached only while
		// isYizhen is true; otherwise the tap keeps whatever listener the view already had.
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

	/**
	 * Clearing BasicActivity.isRun and removing every mQuestionHandler message stops the
	 * auto-advance loop. mIsRunning is cleared only when a scheduler was running.
	 */
	@Override
	public void onPause() {
		BasicActivity.isRun = false;
		mQuestionHandler.removeCallbacksAndMessages(null);
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
			scheduledExecutorService = null;
			mIsRunning = false;
		}
	}

	/**
	 * The container that holds the activity banner pager; it stays hidden until
	 * setActivityViewPager shows it.
	 */
	protected View yizhen_entrance_view;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_right:
			startActivity(new Intent(getContext(), SearchQuestionActivity.class));
			break;
		case R.id.info_more:
			Intent i = new Intent(getContext(), InformationActivity.class);
			startActivity(i);
			break;

		case R.id.load_data_more:
			Intent intent = new Intent(getContext(), SymptomQuestionActivity.class);
			SymptomQuestionExtra extra = new SymptomQuestionExtra();
			extra.symptom = "";
			extra.putTo(intent);
			startActivity(intent);
			break;
		// Sends the whole mDoctor list as JSON, not a single doctor, and a failed conversion only
		// prints the stack trace.
		case R.id.recommend_doctor_parent:
			if (mDoctor != null) {
				Intent j = new Intent(getContext(), DoctorDetailActivity.class);
				try {
					j.putExtra("identity_key", JsonUtil.convert(mDoctor));
					startActivity(j);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		default:
			break;
		}
	}

	/** 请求网络数据 */
	public void loadHomePageData() {
		// On a 200 result, the payload replaces mHomePageData, is cached under the key
		// readHomePageCache reads, builds the views and fetches its doctors. The steps share one
		// try block, so a failed cache conversion also skips building the views and the doctor
		// fetch.
		HomePageDataGetTask task = new HomePageDataGetTask();
		HomePageDataGetRequest req = new HomePageDataGetRequest();
		task.setRequest(req);
		task.addListener(new NetTaskListener<HomePageDataGetRequest, HomePageDataGetResponse>() {

			@Override
			public void onComplete(INetTask<HomePageDataGetRequest, HomePageDataGetResponse> task, HomePageDataGetResponse response) {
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

			@Override
			public void onException(INetTask<HomePageDataGetRequest, HomePageDataGetResponse> task, Exception e) {
				e.printStackTrace();
			}

		});
		add(task);
	}

	/**
	 * Starts empty, is appended to from the doctor cache, and is replaced wholesale by a
	 * UserGetTask response. The doctor carousel indexes it by pager position.
	 */
	ArrayList<User> mDoctor = new ArrayList<User>();

	/** 推荐医生 */
	private void getDoctorData(ArrayList<Long> uid) {
		// Returns at once when mDoctor has entries. The ids are copied into a new list for the
		// request, and a 200 response replaces mDoctor and is written under the disease-data key
		// that readHomePageCache parses. The null check covers a response whose Res was null, and
		// failures are ignored.
		if (mDoctor == null || mDoctor.isEmpty()) {
			UserGetTask task = new UserGetTask();
			UserGetRequest req = new UserGetRequest();
			ArrayList<Long> uids = new ArrayList<Long>();
			uids.addAll(uid);
			req.uids = uids;
			task.addListener(new NetTaskListener<UserGetRequest, UserGetResponse>() {

				@Override
				public void onComplete(INetTask<UserGetRequest, UserGetResponse> task, UserGetResponse response) {

					if (response != null && response.ResultCode == 200) {
						mDoctor = response.Res;
						try {
							GlobalSettings.setDiseaseData(getContext(), JsonUtil.convert(mDoctor));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onException(INetTask<UserGetRequest, UserGetResponse> task, Exception e) {
				}
			});
			task.setRequest(req);
			add(task);
		}
	}

	/**
	 * The question, doctor and information views are built before the banner, and both steps read
	 * mHomePageData.
	 */
	private void setHomePageData() {
		initquestionView();
		setActivityViewPager();
	}

	/** 半角转换为全角 */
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
	 * 全角字符不是两个半角,这里只是替换部分全角符号并删掉全角的括号
	 */
	public static String stringFilter(String str) {
		// Four full-width marks become their ASCII forms, the character class removes the 『 and 』
		// corner brackets, and the result is trimmed, so "【A】：『B』" becomes "[A]:B".
		String s = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");
		String regEx = "[『』]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(s);
		return m.replaceAll("").trim();
	}

	/** 全角转半角 */
	public static String ToDBC(String input) {
		// U+3000 becomes a space, and U+FF01 to U+FF5E shift down by 65248 onto ASCII 0x21 to
		// 0x7E. Full-width A (65313) becomes 65, which is "A". Other characters pass through
		// unchanged.
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);
			}
		}
		String returnString = new String(c);
		return returnString;
	}

	/** 轮播图适配器 */
	private class MyAdapter extends PagerAdapter {

		/**
		 * Serves one rounded image per activity in adList, so the count follows adList. Each image
		 * is chosen by screen height and starts with a placeholder.
		 */
		@Override
		public int getCount() {
			return adList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			XCRoundRectImageView imageView = new XCRoundRectImageView(getContext());
			imageView.setIsRoundRect(true);
			if (mBitmapUtils == null) {
				mBitmapUtils = new BitmapUtils((Activity) getContext());
			}
			imageView.setImageResource(R.drawable.ic_img_default);
			String pic;
			if (mHeight > 720) {// 大图
				pic = adList.get(position).Pic2X;
			} else {
				pic = adList.get(position).Pic;
			}
			CommonUtility.displayYizhenImage(imageView, mBitmapUtils, pic, mRes);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			((ViewPager) container).addView(imageView);
			// The entry is captured per position, so each page's tap acts on its own activity.
			// Data_Desc selects FavourableDetailActivity for "美金", the yizhen check for "义诊", and
			// nothing otherwise.
			final ActivityInfo adDomain = adList.get(position);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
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
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView((View) object);
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * No state is saved, so pages are rebuilt from adList after recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}

	/** 横向轮播图Adatper */
	private class MyLoopViewPagerAdatper extends PagerAdapter {

		/**
		 * One page per question. Pages are inflated anew for each instantiateItem and removed
		 * again in destroyItem.
		 */
		@Override
		public int getCount() {
			return mHomePageData.Questions.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Inflating with a null parent drops the root's layout_ attributes, and
			// container.addView then gives the page default pager params.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.item_question_viewpager, null);
			TextView mQuestionContent = (TextView) view.findViewById(R.id.question_content);
			OImageView mImg = (OImageView) view.findViewById(R.id.imgLayout_show);
			TextView mAnswerContent = (TextView) view.findViewById(R.id.question_answer_content);
			TextView mDoctorDetail = (TextView) view.findViewById(R.id.doctor_detail);
			final QuestionAnswer question = mHomePageData.Questions.get(position);
			mQuestionContent.setText(question.Question.Content);
			mAnswerContent.setText(question.Answer.Malady);
			StringBuilder sb = new StringBuilder();
			// The doctor line reads as name, professional titles and hospital, separated by "|".
			sb.append(question.Doctor_User.Name).append("|").append(StringArrayUtil.toString(question.Doctor_User.Professional)).append("|")
					.append(question.Doctor_User.Hospital);
			mDoctorDetail.setText(sb.toString());
			// A blank Pic leaves the avatar view as the layout defines it.
			if (question.Doctor_User.Pic != null && !question.Doctor_User.Pic.trim().equals("")) {
				String imgurl = question.Doctor_User.Pic;
				// A value without GlobalSettings.HTTP is treated as a file name and expanded into
				// a thumbnail address ending in "_th.jpg"; full addresses are used as they are.
				if (!(imgurl.contains(GlobalSettings.HTTP))) {
					imgurl = "http://www.app-images.example/mfpic/" + question.Doctor_User.Pic + "_th.jpg";
				}
				CommonUtility.displayHeadImageOnly(mImg, mBitmapUtils, imgurl, mRes, question.Doctor_User.Sex);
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

	/** 推荐医生横向轮播Adatper */
	private class RecommendDoctorViewPagerAdatper extends PagerAdapter {

		/**
		 * One page per recommended doctor from mHomePageData. The avatar always uses Pic2X and
		 * falls back to a default image on failure.
		 */
		@Override
		public int getCount() {
			return mHomePageData.Rec_Doctor.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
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
			RecDoctor user = mHomePageData.Rec_Doctor.get(position);
			mBitmapUtils.display(mImage, user.Pic2X,new OBitmapLoadCallBack<View>(){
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
					// The pager position indexes mDoctor directly, in the same order as Rec_Doctor.
					// A card without a matching entry opens nothing.
					if (mDoctor != null && mDoctor.size() > position) {
						User user = mDoctor.get(position);
						if (user != null) {
							Intent intent = new Intent(getContext(), DoctorDetailActivity.class);
							try {
								intent.putExtra("identity_key", JsonUtil.convert(user));
								startActivity(intent);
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

	/** 横向资讯信息Adatper */
	private class InfoAdapter extends PagerAdapter {

		/**
		 * Builds one framed card per information item, like addInformation but as pager pages. The
		 * tap reads mHomePageData.InfoView at click time, so it reflects the list current then.
		 * Tall screens use Pic2X here, unlike in addInformation.
		 */
		@Override
		public int getCount() {
			return mHomePageData.InfoView.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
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
			imageView.setIsRoundRect(true);
			if (mBitmapUtils == null) {
				mBitmapUtils = new BitmapUtils((Activity) getContext());
			}
			imageView.setScaleType(ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Information info = mHomePageData.InfoView.get(position);
					Intent i = new Intent(getContext(), InformationDetailActivity.class);
					try {
						i.putExtra("identity_key_1", JsonUtil.convert(info));
						startActivity(i);
					} catch (Exception e) {
					}
				}
			});
			// 加载图片
			String pic;// 加载大小图
			if (mHeight > 720) {
				pic = mHomePageData.InfoView.get(position).Information.Pic2X;
			} else {
				pic = mHomePageData.InfoView.get(position).Information.Pic;
			}
			if (imageView.getDrawable() == null)
				imageView.setImageResource(R.drawable.ic_img_default);
			mBitmapUtils.display(imageView, pic, new OBitmapLoadCallBack<View>() {

				@Override
				public void onLoadFailed(View container, String uri, Drawable drawable) {
					imageView.setImageResource(R.drawable.ic_img_default);
				}
			});
			((ViewPager) container).addView(parent);
			// The frame, not the image, is added and returned, so isViewFromObject matches the
			// page root.
			return parent;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}
}
