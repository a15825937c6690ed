/*
 * Shows two switchable lists, one of doctors and one of treatment projects, each loaded a page at
 * a time through network tasks added with add(task). onCreate builds the popups and adapters,
 * restores the cached doctor list from shared preferences and sets up the treatment list. onResume
 * clears the activity's network queue and requests doctors. The field type picks which of three
 * doctor collections backs the shared adapter and which last-seen Uid is sent as the start.
 * mIsFilter and mIsFilterDisease pick whether the treatment adapter shows mAll or mFilter and
 * which page counter is sent. Clicks, item clicks, pull events and activity results change these
 * shared fields before calling loadData or loadTreatmentData, whose listeners merge each response
 * and skip duplicates.
 */
package com.mivatec.skin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetQueueOwner;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.FlowLayout;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.TreatmentProjectListAdapter;
import com.mivatec.skin.CitySelectActivity;
import com.mivatec.skin.DoctorDetailActivity;
import com.mivatec.skin.MulitLevelDataChooseActivity;
import com.mivatec.skin.SearchActivity;
import com.mivatec.skin.TreatmentDetailActivity;
import com.mivatec.skin.adapter.UserAdapter;
import com.mivatec.skin.extra.TreatmentProjectItemExtra;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem;
import com.mivatec.skin.net.DoctorUserGetListTask;
import com.mivatec.skin.net.DoctorUserGetListTask.DoctorUserGetListRequest;
import com.mivatec.skin.net.SymptomPatientTask;
import com.mivatec.skin.net.SymptomPatientTask.SymptomItemInfo;
import com.mivatec.skin.net.SymptomPatientTask.SymptomPatientItem;
import com.mivatec.skin.net.SymptomPatientTask.SymptomPatientRequest;
import com.mivatec.skin.net.SymptomPatientTask.SymptomPatientResponse;
import com.mivatec.skin.net.TreatmentProjectListTask;
import com.mivatec.skin.net.TreatmentProjectListTask.TreatmentProjectListRequest;
import com.mivatec.skin.net.TreatmentProjectListTask.TreatmentProjectListResponse;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页医生列表
 *
 */
public class DoctorFragment extends BasicFragment implements OnRefreshListener<ListView>, OnItemClickListener,
        OnClickListener {

    /**
     * 推荐默认医生列表对应的字符串
     */
    public static String DOCTOR_DEFAULT = "doctor_default";

    /**
     * Holds mFilterList, the disease list; its content view is attached only on the first tap of
     * the disease filter in onClick.
     */
    PopupWindow mPopFilter;

    /**
     * 推荐，治疗按钮
     */
    TextView mRecommend, mTreatment;
    /**
     * 推荐按钮对应的列表
     */
    private PullToRefreshListView list_morentuijian;
    /**
     * 默认推荐列表
     */
    private UserAdapter morentuijianAdapter;
    private UserAdapter filterAdapter;
    /**
     * Sort popup whose content is mPopView; the end of onClick dismisses it if it is showing.
     */
    private PopupWindow mPop;
    private View mPopView;
    private TextView mDefault, mGood;

    /**
     * Uid of the last item in each doctor collection; loadData sends the one that matches type as
     * mRequest.start, and handleUsers updates it after every merge.
     */
    long mMoreqid, mGoodqid, mFilterqid;
    long start_qid, start_qid_filter, start_qid_haopingdu, start_qid_morentuijian;
    /**
     * Values match the TYPE_ constants below; onCreate and a "全国" city result set 1, while the
     * filter confirm button and any other city result set 2.
     */
    private int type = 1;// type: 1 默认推荐；0 好评度；2 筛选
    private int mIndex = 0;
    /**
     * handleUsers merges a response into the collection for the current type and then hands that
     * collection to the single morentuijianAdapter, so changing type changes what the doctor list
     * shows.
     */
    ArrayList<Object> array_morentuijian = new ArrayList<Object>(),
            array_haopingdu = new ArrayList<Object>(), array_filter = new ArrayList<Object>();
    private final int TYPE_MORENTUIJIAN = 1, TYPE_HAOPINGDU = 0, TYPE_FILTER = 2;
    /**
     * One request object is reused for every doctor load, so values such as sort and skilled carry
     * over between calls until a branch overwrites them.
     */
    protected DoctorUserGetListRequest mRequest = new DoctorUserGetListRequest();

    /**
     * Output of getLocationOnScreen; index 1, the on-screen y, places both treatment popups.
     */
    int[] array = new int[2];
    int[] array1 = new int[2];

    ListView mFilterList;
    /**
     * True while the doctor list is visible; it routes onItemClick and both pull callbacks to
     * either the doctor list or the treatment list.
     */
    private boolean mDoctorList = true;
    /**
     * Shared-preference keys for cached treatment lists; getContentFromSP reads TREATMENT_ALL into
     * mAll, and type_treatment holds the key used when loadTreatmentData saves.
     */
    public String TREATMENT_ALL = "treatment_all",
            TREATMENT_ONE = "treatment_one", TREATMENT_TWO = "treatment_two",
            TREATMENT_THREE = "treatment_three", TREATMENT_FOUR = "treatment_four";

    public String type_treatment = TREATMENT_ALL;

    /**
     * 筛选相关的按钮
     */
    Button btn_address_all, btn_address_choose, btn_good_at_all, btn_good_at_pizhen, btn_good_at_zuochuang;

    private Button current_btn;

    /**
     * Text colors for the selected and unselected tab labels.
     */
    int mBorderColor;
    int mBlack;

    /**
     * mCity and mProvince come from the city picker result and hospital from the filter confirm
     * button; loadData copies all three into mRequest on every call.
     */
    String mCity;
    String mProvince;
    String hospital;

    /**
     * 项目相关的列表
     */
    private PullToRefreshListView mListTreatments;

    /**
     * Content of mTreatmentPop; its measured width also sets the width and x offset of the disease
     * popup.
     */
    View mTreatview;

    private PopupWindow mTreatmentPop;

    private TreatmentProjectListAdapter mTreatmentAdapter;

    /**
     * Unfiltered treatment items; loadTreatmentData appends to whichever list is the adapter's
     * provider, so mAll grows only while it is that provider.
     */
    TreatmentProjectListResponse mAll = new TreatmentProjectListResponse();
    TreatmentProjectListResponse mFilter1 = new TreatmentProjectListResponse();
    TreatmentProjectListResponse mFilter2 = new TreatmentProjectListResponse();
    TreatmentProjectListResponse mFilter3 = new TreatmentProjectListResponse();
    TreatmentProjectListResponse mFilter4 = new TreatmentProjectListResponse();
    /**
     * 0 while the doctor tab is shown and 1 while the treatment tab is shown; repeat taps on the
     * current tab return early.
     */
    int mCurpos = 0;

    /**
     * 治疗项目的头部标签
     */
    private View mTreatmentHead;
    /**
     * 项目类型小箭头
     */
    private Drawable mArrowUp, mArrowDown;

    /**
     * 项目类型
     */
    private TextView mTreatmentType;

    /**
     * 治疗项目列表的分页页码
     */
    int mPage = 1;
    /**
     * 筛选时的分页页码
     */
    int mFilterPage = 1;

    /**
     * 屏幕的宽度
     */
    private int mScreenWidth;
    /**
     * 项目适应症筛选
     */
    private TextView mTreatmentFilter;
    /**
     * 是否根据类型过滤
     */
    boolean mIsFilter = false;
    /**
     * 是否通过疾病过滤
     */
    boolean mIsFilterDisease = false;
    /**
     * 治疗项目的请求实体类
     */
    TreatmentProjectListRequest req = new TreatmentProjectListRequest();
    /**
     * 疾病列表
     */
    ArrayList<String> mDisease = new ArrayList<String>();
    /**
     * 筛选后的治疗项目列表
     */
    TreatmentProjectListResponse mFilter = new TreatmentProjectListResponse();
    /**
     * 筛选列表中对应的疾病
     */
    String mCurrentFilterString;
    String mFormatString = "来自%s地区的医生";

    /**
     * The three constructors only forward to BasicFragment; all setup happens in onCreate.
     */
    public DoctorFragment(Context context) {
        super(context);
    }

    public DoctorFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoctorFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The disease filter in onClick later reads BasicActivity.GET_DISEASE from mDefaultSp and
        // does nothing while that value is blank.
        CommonUtility.getDisease((BasicActivity) getContext(), mDefaultEditor);
        // The layout must be set before the findViewById calls below can resolve the list views.
        setContentView(R.layout.fragment_doctor);

        mPop = Util.getPopWindow(getContext());
        mPopView = LayoutInflater.from(getContext()).inflate(R.layout.doctor_select, null);

        mPopFilter = Util.getPopWindow(getContext());
        // Built in code rather than inflated, and given to mPopFilter only once disease data is
        // first shown.
        mFilterList = new ListView(getContext());
        mFilterList.setBackgroundResource(R.drawable.bg_pop);
        mFilterList.setVerticalScrollBarEnabled(false);
        mFilterList.setDividerHeight(0);
        mPop.setContentView(mPopView);

        Resources mRes = getContext().getResources();
        mBorderColor = mRes.getColor(R.color.border_red);
        mBlack = mRes.getColor(R.color.text_black);

        // right popup
        mTreatmentPop = Util.getPopWindow(getContext());
        mTreatview = LayoutInflater.from(getContext()).inflate(R.layout.treament_select, null);
        // Each of the five category rows routes to onClick, where its id selects the category sent
        // as req.category.
        mTreatview.findViewById(R.id.treatment_select0).setOnClickListener(this);
        mTreatview.findViewById(R.id.treatment_select1).setOnClickListener(this);
        mTreatview.findViewById(R.id.treatment_select2).setOnClickListener(this);
        mTreatview.findViewById(R.id.treatment_select3).setOnClickListener(this);
        mTreatview.findViewById(R.id.treatment_select4).setOnClickListener(this);
        mTreatmentPop.setContentView(mTreatview);

        mArrowUp = mRes.getDrawable(R.drawable.arrow_up_green);
        mArrowDown = mRes.getDrawable(R.drawable.arrow_down_green);
        // setCompoundDrawables draws a drawable using its own bounds, so both arrows get their
        // intrinsic size here before they are swapped in by onClick and the dismiss listeners.
        mArrowDown.setBounds(0, 0, mArrowDown.getIntrinsicWidth(), mArrowDown.getIntrinsicHeight());
        mArrowUp.setBounds(0, 0, mArrowUp.getIntrinsicWidth(), mArrowUp.getIntrinsicHeight());

        mDefault = (TextView) mPopView.findViewById(R.id.default_list);
        mGood = (TextView) mPopView.findViewById(R.id.good_list);
        mDefault.setOnClickListener(this);
        mGood.setOnClickListener(this);

        init();
        setNavTitle("医生");
        setNavLeftBtn("全国");
        setNavLeftBtnNoDrawable();
        setNavRightBtnIcon(R.drawable.btn_search);
        // Clicks on the nav bar buttons go to onClick, where the btn_left branch opens the city
        // picker and the text_right branch opens search.
        back.setOnClickListener(this);
        text_right.setOnClickListener(this);

        // doctor default list
        list_morentuijian = findViewById(R.id.list_morentuijian, PullToRefreshListView.class);
        // The adapter starts on array_morentuijian; handleUsers and onActivityResult later point
        // it at one of the other collections with set().
        morentuijianAdapter = new UserAdapter((Activity) getContext(), array_morentuijian, true);
        ListView list = list_morentuijian.getListView();
        list.setAdapter(morentuijianAdapter);

        // treatment list
        mListTreatments = findViewById(R.id.list_treatment, PullToRefreshListView.class);
        mTreatmentAdapter = new TreatmentProjectListAdapter();
        // The treatment adapter starts on mAll; the category branches of onClick and
        // FilterOnItemClickListener switch it to mFilter.
        mTreatmentAdapter.setDataProvider(mAll);

        mTreatmentHead = LayoutInflater.from(getContext()).inflate(R.layout.treatment_header, null);
        // Because of this header the first data row is at position 1, which is why onItemClick
        // ignores position 0.
        mListTreatments.getListView().addHeaderView(mTreatmentHead);
        mTreatmentType = (TextView) mTreatmentHead.findViewById(R.id.treatment_type);
        mTreatmentFilter = (TextView) mTreatmentHead.findViewById(R.id.treatment_type_filter);
        mTreatmentType.setOnClickListener(this);
        mTreatmentFilter.setOnClickListener(this);

        mRecommend = findViewById(R.id.recommend, TextView.class);
        mTreatment = findViewById(R.id.treatment, TextView.class);

        findViewById(R.id.recommend_parent, LinearLayout.class).setOnClickListener(this);
        findViewById(R.id.treatment_parent, LinearLayout.class).setOnClickListener(this);

        // Both dismiss listeners restore the down arrow that onClick swaps to the up arrow before
        // showing each popup.
        mTreatmentPop.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                mTreatmentType.setCompoundDrawables(null, null, mArrowDown, null);
            }
        });

        mPopFilter.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                mTreatmentFilter.setCompoundDrawables(null, null, mArrowDown, null);
            }
        });

        // The list that handleUsers saved under DOCTOR_DEFAULT is shown right away, before any
        // network reply; malformed JSON is only logged and the list stays empty.
        String content = mDefaultSp.getString(DOCTOR_DEFAULT, "");
        if (!content.trim().equals("")) {
            try {
                JSONArray array = new JSONArray(content);
                com.soltazo.common.utils.CommonUtility.putAll(array_morentuijian, array, true);
                morentuijianAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The doctor list loads more on pull-up or on scrolling to the end, but has no pull-down
        // refresh.
        list_morentuijian.setOnRefreshListener(this);
        list_morentuijian.setPullRefreshEnabled(false);
        list_morentuijian.setPullLoadEnabled(true);
        list_morentuijian.setScrollLoadEnabled(true);
        list_morentuijian.setOnItemClickListener(this);

        // The treatment list loads more only by scrolling to the end.
        mListTreatments.setOnRefreshListener(this);
        mListTreatments.setPullRefreshEnabled(false);
        mListTreatments.setPullLoadEnabled(false);
        mListTreatments.setScrollLoadEnabled(true);
        mListTreatments.setAdapter(mTreatmentAdapter);
        mListTreatments.doPullRefreshing(true);
        mListTreatments.setOnItemClickListener(this);

        // Both page counters start at 1, and the doctor request starts with 10 per page and sort
        // 1, which matches type 1.
        req.page = mPage;
        mRequest.pagesize = 10;
        mRequest.sort = 1;
        type = 1;

        mPopFilter.setFocusable(true);
        // Picks in the disease list go to FilterOnItemClickListener rather than to onItemClick.
        mFilterList.setOnItemClickListener(new FilterOnItemClickListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        ((INetQueueOwner) getContext()).getNetQueue().clear();
        // Runs whichever tab is shown; the pending tasks were cleared just before, and loadData
        // uses the current type to choose the collection and start id.
        loadData(false);
        if (!isFilter) {
        }
    }

    /***************************************************** filter_view start **********************************************/
    boolean isFilter = false;

    View view_filter;

    /**
     * Receives one CheckBox per skill from addSkilledButtons.
     */
    FlowLayout lbl_filter;

    /**
     * On confirm, the element at index 1 is read as the hospital chooser, and every checked box in
     * list_filter_goodat adds its text to the skill filter.
     */
    ArrayList<Button> list_fileter_address = new ArrayList<Button>();
    ArrayList<CheckBox> list_filter_goodat = new ArrayList<CheckBox>();

    /**
     * If view_filter is currently attached to the activity, the back press slides it out and is
     * consumed; otherwise the base class decides.
     */
    @Override
    public boolean onInterceptBackPressed() {
        if (com.soltazo.common.utils.CommonUtility.indexOf((Activity) getContext(), view_filter) != -1) {
            com.soltazo.common.utils.CommonUtility.removeView((Activity) getContext(), view_filter, R.anim.push_left_out);
            return true;
        } else {
            return super.onInterceptBackPressed();
        }
    }

    /**
     * 为每个擅长项添加一个筛选按钮
     */
    void addSkilledButtons(String[] skills) {
        // Each skill becomes a checkbox in lbl_filter and in list_filter_goodat; the try is per
        // item, so a failure inflating or adding one skill skips only that skill.
        for (int i = 0; i < skills.length; i++) {
            try {
                String skill = skills[i];
                CheckBox button = (CheckBox) LayoutInflater.from(getContext())
                        .inflate(R.layout.item_filter_button, null);
                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap on a skill only restyles the "all" button; the box keeps its own
                        // checked state, which btn_ok reads later.
                        onDynamicFilter(v);
                    }
                });
                button.setText(skill);
                lbl_filter.addView(button);
                list_filter_goodat.add(button);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onDynamicFilter(View view) {
        // 0xff609381 is the same unselected text color that resetBtnStatus applies.
        btn_good_at_all.setBackgroundResource(R.drawable.btn_filter_unselected);
        btn_good_at_all.setTextColor(0xff609381);
    }

    /**
     * 从SP中获取分类内容
     *
     * @param key        SP的key
     * @param mFilterTmp 列表中应该对应的数据集
     */
    public void getContentFromSP(String key, TreatmentProjectListResponse mFilterTmp) {
        // 当前列表已有数据时不再从SP读取
        if (mFilterTmp.size() <= 0) {
            // Reading happens only when the target list is empty, so cached items are never added
            // on top of items already loaded. Each array element is converted to a
            // DoctorTreatmentProjectItem, and a parse error ends the loop but keeps the items
            // already added.
            String content = sp.getString(key, "");
            if (!content.trim().equals("")) {
                try {
                    JSONArray array = new JSONArray(content);
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        DoctorTreatmentProjectItem item = JsonUtil.convert(obj.toString(), DoctorTreatmentProjectItem.class);
                        mFilterTmp.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every click first clears the activity's network queue, so any tap on these controls drops
     * pending requests, even a tap on the tab that is already selected.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        ((INetQueueOwner) getContext()).getNetQueue().clear();
        if (id == R.id.treatment_select0) { // 项目
            req.category = "";
            mTreatmentType.setText("项目类型");
            mTreatmentPop.dismiss();

            mListTreatments.setHasMoreData(true);
            // The flags still hold the previous choice here. From a category with no disease
            // filter, mIsFilter is true, so mPage and mFilterPage go back to 1 and mFilter is
            // emptied. mIsFilter then turns false, so loadTreatmentData sends page 1 from mPage,
            // and the results fill mFilter.
            if (!mIsFilter && !mIsFilterDisease) {
                type_treatment = TREATMENT_ALL;
                getContentFromSP(TREATMENT_ALL, mAll);
                mTreatmentAdapter.setDataProvider(mAll);
            } else {
                mPage = 1;
                mFilterPage = 1;
                mFilter.clear();
                mTreatmentAdapter.setDataProvider(mFilter);
            }
            mTreatmentAdapter.notifyDataSetChanged();

            mIsFilter = false;
            loadTreatmentData();
        } else if (id == R.id.treatment_select1) { // 注射微整
            // req.disease is not touched, so a disease chosen earlier still applies together with
            // this category.
            req.category = "注射微整";
            mTreatmentType.setText("注射微整");
            mTreatmentPop.dismiss();

            mListTreatments.setHasMoreData(true);
            type_treatment = TREATMENT_ONE;
            mFilter.clear();
            mFilterPage = 1;
            mTreatmentAdapter.setDataProvider(mFilter);
            mTreatmentAdapter.notifyDataSetChanged();

            // mIsFilter must be true before loadTreatmentData so the request uses mFilterPage,
            // which was just reset to 1, and a non-empty reply advances mFilterPage rather than
            // mPage.
            mIsFilter = true;
            loadTreatmentData();

        } else if (id == R.id.treatment_select2) { // 化学换肤
            req.category = "化学换肤";
            mTreatmentType.setText("化学换肤");
            mTreatmentPop.dismiss();

            mFilterPage = 1;
            mListTreatments.setHasMoreData(true);

            type_treatment = TREATMENT_TWO;
            mFilter.clear();
            mTreatmentAdapter.setDataProvider(mFilter);
            mTreatmentAdapter.notifyDataSetChanged();

            mIsFilter = true;
            loadTreatmentData();
        } else if (id == R.id.treatment_select3) { // 光子嫩肤
            req.category = "光子嫩肤";
            mFilterPage = 1;
            mTreatmentType.setText("光子嫩肤");
            mTreatmentPop.dismiss();

            mListTreatments.setHasMoreData(true);
            type_treatment = TREATMENT_THREE;
            mFilter.clear();
            mTreatmentAdapter.setDataProvider(mFilter);
            mTreatmentAdapter.notifyDataSetChanged();

            mIsFilter = true;
            loadTreatmentData();

        } else if (id == R.id.treatment_select4) { // 激光美肤
            req.category = "激光美肤";
            mTreatmentType.setText("激光美肤");
            mTreatmentPop.dismiss();

            mListTreatments.setHasMoreData(true);
            type_treatment = TREATMENT_FOUR;
            mFilter.clear();
            mFilterPage = 1;
            mTreatmentAdapter.setDataProvider(mFilter);
            mTreatmentAdapter.notifyDataSetChanged();

            mIsFilter = true;
            loadTreatmentData();

        } else if (id == R.id.treatment_type) { // 项目类型
            // Measuring with 0, 0 (unspecified) gives the natural popup size. With RIGHT|TOP
            // gravity the popup sits 12dp from the right edge and its top is the header's screen y
            // plus its bottom coordinate, so a header at y 300 with bottom 120 puts the popup top
            // at 420.
            mTreatmentType.setCompoundDrawables(null, null, mArrowUp, null);
            mTreatmentHead.getLocationOnScreen(array);
            mTreatview.measure(0, 0);
            mTreatmentPop.setWidth(mTreatview.getMeasuredWidth());
            mTreatmentPop.setHeight(mTreatview.getMeasuredHeight());
            mTreatmentPop.showAtLocation(mTreatmentHead, Gravity.RIGHT | Gravity.TOP,
                    CommonUtility.dip2px(getContext(), 12.0F), array[1] + mTreatmentHead.getBottom());
        } else if (id == R.id.treatment_type_filter) {
            // With no cached disease list, no popup is shown and the arrow keeps pointing down.
            String tmp = mDefaultSp.getString(BasicActivity.GET_DISEASE, "");
            if (tmp.trim().equals("")) {
                return;
            }

            // 如果说发现里面的view是null的话，进行创建，否则使用之前缓存的
            if (mPopFilter.getContentView() == null) {
                // "全部" is the entry that FilterOnItemClickListener treats as clearing the disease
                // filter.
                mDisease.add("全部");
                List<Map<String, String>> data = new ArrayList<Map<String, String>>();
                if (!tmp.trim().equals("")) {
                    try {
                        JsonUtil.convert(tmp, mDisease);
                        for (String str : mDisease) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("title", str);
                            data.add(map);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                SimpleAdapter mFilterAdapter = new SimpleAdapter(getContext(), data,
                        R.layout.treatment_filter_item, new String[]{"title"}, new int[]{R.id.item});
                mFilterList.setAdapter(mFilterAdapter);
                mPopFilter.setContentView(mFilterList);
            }

            mTreatmentFilter.setCompoundDrawables(null, null, mArrowUp, null);
            mTreatmentFilter.getLocationOnScreen(array);
            mTreatview.measure(0, 0);
            mFilterList.measure(0, 0);
            mPopFilter.setWidth(mTreatview.getMeasuredWidth());
            // The height is the list's measured height multiplied by the number of entries; for
            // example, 8 entries measuring 40px give a 320px popup.
            mPopFilter.setHeight(mFilterList.getMeasuredHeight() * mDisease.size());

            // The x offset adds the category popup's width, so this popup sits further left,
            // beside where the category popup would appear.
            mPopFilter.showAtLocation(mTreatmentHead, Gravity.RIGHT | Gravity.TOP,
                    CommonUtility.dip2px(getContext(), 12.0F) + mTreatview.getMeasuredWidth(),
                    array[1] + mTreatmentHead.getBottom());
        } else if (id == R.id.btn_left) { // 左边需要选择城市
            Intent i = new Intent(getContext(), CitySelectActivity.class);
            // Request code 100 is handled in onActivityResult, which sets mCity or mProvince and
            // reloads the doctors.
            startActivityForResult(i, 100);
            ((Activity) getContext()).overridePendingTransition(R.anim.push_in, R.anim.push_current);
        } else if (id == R.id.text_right) { // 右边搜索按钮的点击事件
            Intent intent = new Intent(getContext(), SearchActivity.class);
            startActivity(intent);
        } else if (id == R.id.rl_filter_root) {// 筛选
            if (!com.soltazo.common.utils.CommonUtility.isNull(view_filter)) {
                com.soltazo.common.utils.CommonUtility.removeView((Activity) getContext(), view_filter,
                        R.anim.push_left_out);
            }
        } else if (id == R.id.btn_reset_setting) {
            // The address and skill choices are reset through the buttons' own click handling, and
            // the next request starts again from 0.
            btn_address_all.performClick();
            btn_good_at_all.performClick();
            list_morentuijian.doPullRefreshing(true);
            mRequest.start = 0;
            setNavTitle("医生");
            com.soltazo.common.utils.CommonUtility.removeView((Activity) getContext(), view_filter, R.anim.push_left_out);

        } else if (id == R.id.btn_ok) {

            filterAdapter = null;
            array_filter.clear();
            StringBuilder sb = new StringBuilder();

            // Checked skill texts are joined with '#'; with two boxes A and B checked, sb is
            // "A#B#" and the trailing '#' is removed below to give "A#B".
            for (CheckBox checkBox : list_filter_goodat) {
                if (checkBox.isChecked()) {
                    sb.append(checkBox.getText().toString()).append("#");
                }
            }

            // Any text other than the "请选择" placeholder is taken as the chosen hospital and kept
            // in the hospital field, which loadData sends.
            Button b = list_fileter_address.get(1);
            String tmp = b.getText().toString();
            if (!tmp.equals("请选择")) {
                hospital = tmp;
            }
            // 没有选中任何擅长项时
            if (sb.length() <= 1) {
                mRequest.skilled = "";
            } else {
                mRequest.skilled = sb.replace(sb.length() - 1, sb.length(), "").toString();
            }

            if (!com.soltazo.common.utils.CommonUtility.isNull(filterAdapter)) {
                array_filter.clear();
                filterAdapter.notifyUpdate();
            }

            // Sort 0 and type 2 send the next load to the filter collection, and its start id is
            // reset so the first page is requested.
            mRequest.sort = 0;
            type = 2;

            start_qid = start_qid_filter = mFilterqid = 0;
            loadData(false);

            setNavTitle("筛选结果");
            com.soltazo.common.utils.CommonUtility.removeView((Activity) getContext(), view_filter, R.anim.push_left_out);

        } else if (id == R.id.recommend_parent) {
            // Switching back to doctors clears the request's hospital, but loadData copies the
            // hospital field over it before sending.
            if (mCurpos == 0) {
                return;
            }
            ((INetQueueOwner) getContext()).getNetQueue().clear();

            mRequest.hospital = "";
            setNavLeftBtnShow(true);
            list_morentuijian.setVisibility(View.VISIBLE);
            mListTreatments.setVisibility(View.GONE);

            list_morentuijian.setContextEmptyType(false, 2);
            mDoctorList = true;
            // Doctors are requested only if the adapter is empty; otherwise the list keeps what it
            // already holds.
            if (morentuijianAdapter.getCount() == 0) {
                loadData(false);
            }
            mRecommend.setTextColor(mBorderColor);
            mTreatment.setTextColor(mBlack);

            mRecommend.setBackgroundResource(R.drawable.bg_bottom_border_border_blue);
            mTreatment.setBackgroundResource(R.color.transparent);
            setNavRightBtnShow(true);
            mCurpos = 0;
        } else if (id == R.id.treatment_parent) {
            if (mCurpos == 1) {
                return;
            }

            // The nav buttons open the city picker and search, which apply only to doctors, so
            // they are hidden on this tab.
            setNavLeftBtnShow(false);
            setNavRightBtnShow(false);

            list_morentuijian.setVisibility(View.GONE);
            mListTreatments.setVisibility(View.VISIBLE);
            mDoctorList = false;
            // The tab opens on mAll, filled from the cache when empty, and then loads the next
            // page.
            getContentFromSP(TREATMENT_ALL, mAll);
            mTreatmentAdapter.setDataProvider(mAll);
            mTreatmentAdapter.notifyDataSetChanged();

            mRecommend.setTextColor(mBlack);
            mTreatment.setTextColor(mBorderColor);

            mRecommend.setBackgroundResource(R.color.transparent);
            mTreatment.setBackgroundResource(R.drawable.bg_bottom_border_border_blue);

            loadTreatmentData();
            mCurpos = 1;
        }

        // Every click ends by closing the sort popup.
        if (mPop.isShowing()) {
            mPop.dismiss();
        }
    }

    /***************************************************** filter_view finish **********************************************/

    /**
     * 医生主页筛选项数据
     */
    private void setData() {
        // Each symptom's Doctor_Name is joined with commas and split again. Symptoms "X" and "Y"
        // give "X,Y," and then ["X", "Y"], because split drops trailing empty strings. A name that
        // contains a comma becomes two buttons.
        StringBuilder sb = new StringBuilder();

        for (SymptomPatientItem type : GlobalSettings.Symptoms) {
            for (SymptomItemInfo info : type.Symptoms) {
                sb.append(info.Doctor_Name).append(",");
            }
        }

        String[] data = sb.toString().split(",");
        addSkilledButtons(data);
    }

    /**
     * Only a non-empty response replaces GlobalSettings.Symptoms and builds the skill buttons;
     * failures are ignored, so no buttons are added.
     */
    private void requestSymptomData() {
        SymptomPatientTask task = new SymptomPatientTask();
        task.addListener(new NetTaskListener<SymptomPatientRequest, SymptomPatientResponse>() {

            @Override
            public void onException(INetTask<SymptomPatientRequest, SymptomPatientResponse> task, Exception e) {
            }

            @Override
            public void onComplete(INetTask<SymptomPatientRequest, SymptomPatientResponse> task, SymptomPatientResponse response) {
                if (response != null && response.size() > 0) {
                    GlobalSettings.Symptoms = response;
                    setData();
                }
            }
        });
        add(task);
    }

    public void onFilter(View view) {
        int id = view.getId();
        // "All addresses" clears the city, puts the placeholder back on the chooser and highlights
        // this button.
        if (id == R.id.btn_address_all) {
            mRequest.city = null;
            btn_address_choose.setText("请选择");
            resetBtnStatus(list_fileter_address, view);
        } else if (id == R.id.btn_address_choose) {
            Intent intent = new Intent(getContext(), MulitLevelDataChooseActivity.class);
            // These three strings are passed unchanged to the picker under identity_key; the
            // result comes back with request code 0.
            String[] datas = new String[]{"configservice_test/mf/data/Hospital.txt", "选择省份", "Hospital"};
            intent.putExtra("identity_key", datas);
            intent.putExtra("identity_key_1", true);
            startActivityForResult(intent, 0);
            resetBtnStatus(list_fileter_address, view);
        } else if (id == R.id.btn_good_at_all) {
            // "All skills" clears the skill filter and unchecks every skill box before
            // highlighting itself.
            mRequest.skilled = null;
            for (CheckBox checkBox : list_filter_goodat) {
                checkBox.setChecked(false);
            }
            Button btn = (Button) view;
            btn.setBackgroundResource(R.drawable.btn_filter_selected);
            btn.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Every button in the group is drawn unselected, then the tapped view, which must be a Button,
     * is drawn selected.
     */
    void resetBtnStatus(ArrayList<Button> btns, View view) {
        Button b = (Button) view;
        for (Button btn : btns) {
            btn.setBackgroundResource(R.drawable.btn_filter_unselected);
            btn.setTextColor(0xff609381);
        }
        b.setBackgroundResource(R.drawable.btn_filter_selected);
        b.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onItemClick(AdapterView<?> adapteView, View view, int pos, long arg3) {
        // Each doctor row's tag holds its JSONObject, and only the nested "User" object is passed
        // on, as a string.
        if (mDoctorList) {
            JSONObject object = (JSONObject) view.getTag();
            Intent intent = new Intent(getContext(), DoctorDetailActivity.class);
            try {
                intent.putExtra("identity_key", object.getJSONObject("User").toString());
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 0 代表header
            if (pos != 0) {
                // arg3, the row id, is used as the index into the data provider, so this depends
                // on the adapter's item id matching the item's position.
                DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem item = mTreatmentAdapter.getDataProvider()
                        .get((int) arg3);
                Intent i = new Intent(getContext(), TreatmentDetailActivity.class);
                TreatmentProjectItemExtra extra = new TreatmentProjectItemExtra();
                extra.setUser(item);
                // The detail screen opens only if the item could be written into the intent.
                if (extra.putTo(i)) {
                    startActivity(i);
                }
            }
        }
    }

    public void loadData(boolean isShowDialog) {
        // Before a request on an empty default or rating list the empty state is shown with 0; the
        // listeners below use 1 after success and 3 after failure.
        if (type != 2 && morentuijianAdapter.getCount() == 0) {
            list_morentuijian.setContextEmptyType(true, 0);
        }

        // The start is the last Uid seen for the current type; after a page ending with Uid 57,
        // mMoreqid is 57 and the next default request starts there.
        if (type == TYPE_MORENTUIJIAN) {
            mRequest.start = mMoreqid;
        } else if (type == TYPE_HAOPINGDU) {
            mRequest.start = mGoodqid;
        } else if (type == TYPE_FILTER) {
            mRequest.start = mFilterqid;
        }
        mRequest.pagesize = 10;
        mRequest.city = mCity;
        mRequest.province = mProvince;
        // This overwrites any hospital set directly on mRequest, such as in onActivityResult case
        // 0, with the field's value.
        mRequest.hospital = hospital;

        // request server
        DoctorUserGetListTask task = new DoctorUserGetListTask();
        task.setRequest(mRequest);
        task.addListener(new NetTaskListener<DoctorUserGetListTask.DoctorUserGetListRequest, DoctorUserGetListTask.DoctorUserGetListResponse>() {

            @Override
            public void onException(
                    INetTask<DoctorUserGetListTask.DoctorUserGetListRequest, DoctorUserGetListTask.DoctorUserGetListResponse> task,
                    Exception e) {
                // doComplete ends the loading indicator first; the error state is shown as empty
                // only if the current collection has nothing to show.
                list_morentuijian.doComplete();
                if ((type == TYPE_HAOPINGDU && array_haopingdu.size() == 0)
                        || (type == TYPE_MORENTUIJIAN && array_morentuijian.size() == 0)
                        || (type == TYPE_FILTER && array_filter.size() == 0)) {
                    list_morentuijian.setContextEmptyType(true, 3);
                } else {
                    list_morentuijian.setContextEmptyType(false, 3);
                }
            }

            @Override
            public void onComplete(INetTask<DoctorUserGetListTask.DoctorUserGetListRequest, DoctorUserGetListTask.DoctorUserGetListResponse> task,
                                   DoctorUserGetListTask.DoctorUserGetListResponse response) {
                list_morentuijian.doComplete();
                // Only ResultCode 200 is processed. Users is converted to JSON text and reparsed,
                // and any exception in that path is dropped, so the list and its empty state stay
                // as they were.
                if (response.ResultCode == 200) {
                    try {
                        handleUsers(new JSONArray(JsonUtil.convert(response.Res.Users)));
                        if ((type == TYPE_MORENTUIJIAN && array_morentuijian.size() < 1)
                                || (type == TYPE_HAOPINGDU && array_haopingdu.size() < 1)) {
                            list_morentuijian.setContextEmptyType(true, 1);
                        } else {
                            list_morentuijian.setContextEmptyType(false, 1);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        add(task);
    }

    /**
     * Appends only objects whose Uid string is not already present. Each existing element is
     * reparsed from its toString, so merging n new items into m existing ones costs n times m
     * parses. An element without Uid ends the whole merge through the catch.
     */
    private void put(ArrayList<Object> array, JSONArray jsonarray) {
        try {
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject object = jsonarray.getJSONObject(i);
                boolean has = false;
                String curqid = object.getString("Uid");
                for (Object listqid : array) {
                    String tmp = new JSONObject(listqid.toString()).getString("Uid");
                    if (curqid.equals(tmp)) {
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    array.add(object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For types 1 and 0, a page shorter than 10 (the page size) means no more data; a reply of 7
     * doctors turns load-more off.
     */
    void handleUsers(JSONArray array) {
        try {
            if (type == TYPE_MORENTUIJIAN) {
                if (array.length() > 0) {
                    put(array_morentuijian, array);
                    // The merged default list is cached under DOCTOR_DEFAULT, which onCreate reads
                    // on the next start.
                    CommonUtility.saveToSharePreference(DOCTOR_DEFAULT, array_morentuijian, mDefaultEditor);
                    if (array.length() < 10) {
                        list_morentuijian.setHasMoreData(false);
                    } else {
                        list_morentuijian.setHasMoreData(true);
                    }
                } else {
                    list_morentuijian.setHasMoreData(false);
                }

                if (array_morentuijian.size() > 0) {
                    // The last element's Uid becomes the next start; getLong also accepts a
                    // numeric string.
                    JSONObject obj = (JSONObject) array_morentuijian.get(array_morentuijian.size() - 1);
                    mMoreqid = obj.getLong("Uid");
                }

                morentuijianAdapter.set(array_morentuijian);
                morentuijianAdapter.notifyUpdate();
            } else if (type == TYPE_HAOPINGDU) {
                if (array.length() > 0) {
                    put(array_haopingdu, array);

                    if (array.length() < 10) {
                        list_morentuijian.setHasMoreData(false);
                    } else {
                        list_morentuijian.setHasMoreData(true);
                    }
                } else {
                    list_morentuijian.setHasMoreData(false);
                }

                if (array_haopingdu.size() > 0) {
                    JSONObject obj = (JSONObject) array_haopingdu.get(array_haopingdu.size() - 1);
                    mGoodqid = obj.getLong("Uid");
                }

                morentuijianAdapter.set(array_haopingdu);
                morentuijianAdapter.notifyUpdate();
            } else if (type == TYPE_FILTER) {
                // The filter branch never compares the page length with 10, so load-more stays on
                // until an empty reply arrives.
                if (com.soltazo.common.utils.CommonUtility.isNull(array_filter)) {
                    put(array_filter, array);
                } else if (array.length() > 0) {
                    put(array_filter, array);

                    list_morentuijian.setHasMoreData(true);
                } else {
                    list_morentuijian.setHasMoreData(false);
                }

                if (array_filter.size() > 0) {
                    JSONObject obj = (JSONObject) array_filter.get(array_filter.size() - 1);
                    mFilterqid = obj.getLong("Uid");
                }

                morentuijianAdapter.set(array_filter);
                morentuijianAdapter.notifyUpdate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (mDoctorList) {
            // For types 0 and 2 the collection and its start id are cleared so the reload begins
            // from the first page; type 1 keeps both.
            if (!isFilter) {
                start_qid = 0;
                if (type == TYPE_MORENTUIJIAN) {
                } else if (type == TYPE_HAOPINGDU) {
                    mGoodqid = 0;
                    array_haopingdu.clear();
                } else if (type == TYPE_FILTER) {
                    mFilterqid = 0;
                    array_filter.clear();
                }
                morentuijianAdapter.notifyDataSetChanged();
                loadData(false);
            }
        } else {
            loadTreatmentData();
        }

    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // Load-more reuses the stored start id or page counter, which the success listeners
        // advance.
        if (mDoctorList) {
            loadData(false);
        } else {
            loadTreatmentData();
        }
    }

    private void loadTreatmentData() {
        // The loading state is shown only while the current provider is empty.
        if (mTreatmentAdapter == null || mTreatmentAdapter.getDataProvider() == null
                || mTreatmentAdapter.getDataProvider().size() == 0) {
            mListTreatments.setContextEmptyType(true, 0);
        }

        TreatmentProjectListTask task = new TreatmentProjectListTask();

        // Unfiltered browsing and any filtered view keep separate page counters. Leaving a filter
        // for the full list starts that list again from its first page.
        if (!mIsFilter && !mIsFilterDisease) {
            req.page = mPage;
        } else {
            req.page = mFilterPage;
        }
        task.setRequest(req);
        task.addListener(
                new NetTaskListener<TreatmentProjectListRequest, TreatmentProjectListResponse>() {
                    @Override
                    public void onComplete(INetTask<TreatmentProjectListRequest, TreatmentProjectListResponse> task,
                                           TreatmentProjectListResponse response) {
                        mListTreatments.doComplete();
                        // New items are appended to the adapter's current provider, mAll or
                        // mFilter, and an item whose id is already there is skipped.
                        List<DoctorTreatmentProjectItem> tmp = mTreatmentAdapter.getDataProvider();

                        if (response != null && response.size() > 0) {
                            boolean has = false;
                            for (DoctorTreatmentProjectItem item : response) {
                                has = false;
                                for (DoctorTreatmentProjectItem it : tmp) {
                                    if (it.id == item.id) {
                                        has = true;
                                        break;
                                    }
                                }
                                if (!has) {
                                    tmp.add(item);
                                }
                            }

                            // The page counter advances only when the reply has items, so an empty
                            // or failed page is requested again next time; with mFilterPage at 2,
                            // a filled reply makes it 3.
                            if (mIsFilter || mIsFilterDisease) {
                                mFilterPage++;
                            } else {
                                mPage++;
                            }
                        }

                        mTreatmentAdapter.setDataProvider(tmp);

                        mTreatmentAdapter.notifyDataSetChanged();
                        if (mTreatmentAdapter.getDataProvider() != null
                                && mTreatmentAdapter.getDataProvider().size() == 0) {
                            mListTreatments.setContextEmptyType(true, 2);
                        } else {
                            mListTreatments.setContextEmptyType(false, 2);
                        }

                        // Only when a category and a disease filter are both active is the merged
                        // list written under the type_treatment key.
                        if (mIsFilter && mIsFilterDisease) {
                            CommonUtility.saveToSharePreference(type_treatment, tmp, mEditor);
                        }
                    }

                    @Override
                    public void onException(INetTask<TreatmentProjectListRequest, TreatmentProjectListResponse> task,
                                            Exception e) {
                        mListTreatments.doComplete();

                        // A failed load shows the error state as empty only when nothing is listed
                        // yet.
                        if (mTreatmentAdapter == null || mTreatmentAdapter.getDataProvider() == null
                                || mTreatmentAdapter.getDataProvider().size() == 0) {
                            mListTreatments.setContextEmptyType(true, 3);
                        } else {
                            mListTreatments.setContextEmptyType(false, 3);
                        }

                    }
                });
        add(task);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:// 医院这个属性
                // Hospital picker result: a name becomes the chooser's text and the request's
                // hospital; with no data while the placeholder still shows, the selection falls
                // back to all addresses.
                if (btn_address_choose != null) {
                    if (!com.soltazo.common.utils.CommonUtility.isNull(data)) {
                        String hospitalName = data.getStringExtra("identity_key");
                        btn_address_choose.setText(hospitalName);
                        mRequest.hospital = hospitalName;
                    } else {
                        if (btn_address_choose.getText().toString().equals("请选择")) {
                            btn_address_all.performClick();
                        }
                    }
                }
                break;
            case 100: // 查询医生根据地址
                if (data != null) {
                    mCity = data.getStringExtra("identity_key_1");
                    boolean isCity = data.getBooleanExtra("identity_key_2", false);

                    // "全国" restores default sorting, type 1 and the cached default list; any other
                    // value switches to type 2 with an emptied filter collection.
                    if (mCity.equals("全国")) {
                        mCity = "";
                        mProvince = "";
                        setNavLeftBtn("全国");
                        mRequest.sort = 1;
                        isFilter = false;
                        type = 1;
                        morentuijianAdapter.set(array_morentuijian);
                        morentuijianAdapter.notifyDataSetChanged();
                    } else {
                        isFilter = true;
                        setNavLeftBtn(mCity);
                        mRequest.sort = 0;
                        type = 2;

                        mProvince = "";
                        array_filter.clear();
                        morentuijianAdapter.set(array_filter);
                        morentuijianAdapter.notifyDataSetChanged();
                    }

                    // A result that is not a city is treated as a province: picking province P
                    // with isCity false leaves mProvince "P" and mCity "".
                    if (isCity || mCity.equals("全国")) {

                    } else {
                        mProvince = mCity;
                        mCity = "";
                    }
                    // Resetting the filter start id makes the first page load for the new place.
                    mFilterqid = 0;
                    loadData(false);
                }

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles picks in the disease popup: the tapped row's text becomes req.disease, and a new
     * disease empties mFilter and restarts its paging.
     */
    private class FilterOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mPopFilter.dismiss();
            TextView text = (TextView) view;
            String disease = text.getText().toString();
            if (disease.equals("全部")) {
                // Clearing the disease resets mPage. Since mIsFilterDisease is set false just
                // below, the check that follows depends only on mIsFilter: with a category still
                // chosen, mFilter is emptied and reloaded; otherwise mAll is shown.
                mPage = 1;

                req.disease = "";
                mListTreatments.setContextEmptyType(false, 0);
                mIsFilterDisease = false;
                mTreatmentFilter.setText("适应症");
                if (mIsFilter || mIsFilterDisease) {
                    mFilter.clear();
                    mFilterPage = 1;
                    mTreatmentAdapter.setDataProvider(mFilter);
                } else {
                    mTreatmentAdapter.setDataProvider(mAll);
                }
            } else {
                mIsFilterDisease = true;

                mFilterPage = 1;
                mCurrentFilterString = disease;
                req.disease = disease;
                mFilter.clear();
                mTreatmentAdapter.setDataProvider(mFilter);
                mTreatmentFilter.setText(disease);
            }

            // The emptied provider is redrawn before the request, so old rows disappear while the
            // first page loads.
            mTreatmentAdapter.notifyDataSetChanged();
            loadTreatmentData();
        }
    }

}
