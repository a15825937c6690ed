/*
 * Shows a paged list of questions with pull-down refresh, pull-up loading, a search header and a
 * slide-in filter panel. onCreate sets up one shared request object (mRequest) with a page size of
 * 10 and a status chosen by user role, then starts a refresh that reaches loadData. loadData sends
 * mRequest with the start_qid cursor and an incremented pageIndex, and the callback clears or
 * appends adapter data and moves the cursor forward. Filter buttons write status and sort into
 * mRequest right away, while query() reads the checkboxes into sex, age and symptom lists before
 * reloading. A broadcast receiver either triggers a full refresh or replaces one changed question
 * in place.
 */
package com.mivatec.skin.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.FlowLayout;
import cn.o.app.ui.OActionSheet;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.soltazo.common.task.RequestTask;
import com.soltazo.common.utils.CacheCommon;
import com.mellatro.adapter.QuestionAdapter;
import com.mivatec.skin.QuestionDetailActivity;
import com.mivatec.skin.SearchQuestionActivity;
import com.mivatec.skin.net.QuestionGetListTask;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.utils.DBUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Acts as the pull-to-refresh listener of its own list and as the click handler for the nav
 * buttons, the search header and the panel's fixed buttons.
 */
public class QuestionFragment extends BasicFragment implements PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {
    PullToRefreshListView list_question;
    /**
     * Paging cursor holding the Qid of the last loaded question; 0 marks a first page, which makes
     * loadData clear the list before adding results.
     */
    long start_qid;
    /**
     * Incremented before each request, so the first request after a reset to 0 sends page 1.
     */
    int pageIndex;
    /**
     * One request object reused for every page; filter handlers change its fields directly and the
     * next loadData sends whatever they hold.
     */
    protected QuestionGetListTask.QuestionGetListRequest mRequest = new QuestionGetListTask.QuestionGetListRequest();
    QuestionAdapter adapter;
    View view_filter;
    Button btn_question_status_all;
    Button btn_question_status_wait;
    Button btn_question_status_wait_cost;
    Button btn_question_status_finished;
    /**
     * Status buttons grouped so resetBtnStatus can keep exactly one selected; filled once, when
     * the filter panel is first inflated.
     */
    ArrayList<Button> list_question_status = new ArrayList<>();
    Button btn_sort_time;
    Button btn_sort_xuanshang;
    Button btn_sort_guanzhu;
    /**
     * Sort buttons grouped for the same single-selection handling as the status group.
     */
    ArrayList<Button> list_sort_time = new ArrayList<>();
    CheckBox btn_patient_all;
    CheckBox btn_patient_male;
    CheckBox btn_patient_famle;
    CheckBox btn_patient_children;
    CheckBox btn_patient_young;
    CheckBox btn_patient_adult;
    CheckBox btn_patient_old_man;
    /**
     * Includes btn_patient_all itself, so resetAllCheck on this list also clears the "all" box.
     */
    ArrayList<CheckBox> list_filter_asker = new ArrayList<>();
    CheckBox btn_question_type_all;
    /**
     * Filled by oType with one checkbox per symptom entry; btn_question_type_all is not part of
     * it.
     */
    ArrayList<CheckBox> list_question_type = new ArrayList<>();
    private FlowLayout lbl_question_type;
    Button btn_reset_setting;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    QuestionReceiver questionReceiver;
    public QuestionFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QuestionFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionFragment(Context context) {
        super(context);
    }
    Button btn_search;
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must run before init and the findViewById calls below, because they look up views inside
        // this layout.
        setContentView(R.layout.fragment_question);
        init();
        back.setOnClickListener(this);
        text_right.setOnClickListener(this);
        setNavTitle("咨询");
        setNavLeftBtnDrawable(R.drawable.btn_slide_menu);
        list_question = findViewById(R.id.list_question, PullToRefreshListView.class);
        text_empty = findViewById(R.id.text_empty,TextView.class);
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.view_search_button, null);
        headView.findViewById(R.id.btn_search).setOnClickListener(this);
        list_question.getListView().addHeaderView(headView);
        list_question.setOnRefreshListener(this);
        list_question.setPullLoadEnabled(true);
        list_question.setScrollLoadEnabled(true);
        adapter = new QuestionAdapter();
        adapter.setDataProvider(new ArrayList<QuestionAnswer>());
        // Must match the literal 10 in loadData's end-of-data check; changing one without the
        // other breaks hasMoreData detection.
        mRequest.pageSize = 10;
        mRequest.token = GlobalSettings.sToken;
        // Initial status filter by role: doctors get 1 and others get 3. These are the same values
        // that the wait and finished branches of onFilter set, and the ones reset restores.
        if (!CommonUtility.isDoctor()) {
            mRequest.statuses = new ArrayList<>();
            mRequest.statuses.add(3);
        } else {
            mRequest.statuses = new ArrayList<>();
            mRequest.statuses.add(1);
        }
        // Starts the first load through the pull-to-refresh view; the adapter is attached to the
        // ListView only after the first successful response.
        list_question.doPullRefreshing(true);
        list_question.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id)
            {
                try {
                    Intent intent = new Intent(getContext(), QuestionDetailActivity.class);
                    // the search header occupies the first list row
                    int mPositon = postion-1;
                    // Any exception from the item lookup or JSON conversion is swallowed, so a tap
                    // that cannot be mapped to an item does nothing.
                    intent.putExtra("identity_key",JsonUtil.convert(adapter.getItem(mPositon)));
                    startActivity(intent);
                }catch (Exception ex){
                }
            }
        });
        btn_search = findViewById(R.id.btn_search,Button.class);
        registerReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the next page with the current cursor and pageIndex, so new results are
        // appended unless start_qid is still 0.
        loadData(false);
    }
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter("com.mivatec.skin.question.receiver");
        questionReceiver = new QuestionReceiver();
        // From API 33, registration takes an export flag; RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            getContext().registerReceiver(questionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(questionReceiver,filter);
        }
    }

    private void loadData(boolean isShowDialog){
        // Captured so the callback judges first page or not by the cursor this request was sent
        // with, even if start_qid changes before the response.
        final long startQid = start_qid;
        mRequest.startQid = start_qid;
        // Pre-increment: after a reset to 0, the first call sends 1, then 2, and so on.
        mRequest.pageIndex = ++pageIndex;
        // Re-read on every request so the current login token is sent.
        mRequest.token = GlobalSettings.sToken;
        QuestionGetListTask task = new QuestionGetListTask();
        task.setRequest(mRequest);
        task.addListener(new NetTaskListener<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse>() {
            @Override
            public void onException(INetTask<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse> task, Exception e) {
               // A failure only stops the refresh indicator; the list and the cursor stay as they
               // were.
               list_question.doComplete();
            }
            @Override
            public void onComplete(INetTask<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse> task, QuestionGetListTask.QuestionGetListResponse response) {
                list_question.doComplete();
                if (response.ResultCode == 200) {
                    try {
                        // First page: the adapter is attached lazily on the first success, when
                        // getContainer is still null, and old rows are cleared before new ones are
                        // added.
                        if (startQid == 0) {
                            if(adapter.getContainer() == null){
                                list_question.getListView().setAdapter(adapter);
                            }
                            adapter.getDataProvider().clear();
                        }
                        int retSize = response.Res.Questions.size();
                        if (retSize>0){
                            adapter.getDataProvider().addAll(response.Res.Questions);
                            adapter.notifyDataSetChanged();
                            // A short page marks the end. For example, 7 results means no more
                            // data, while exactly 10 leaves loading on, and a later empty page
                            // then turns it off.
                            if (retSize<10) {
                                list_question.setHasMoreData(false);
                            }else {
                                list_question.setHasMoreData(true);
                            }
                        }else {
                            // An empty page turns loading off only when rows already exist; with
                            // no rows, hasMoreData is left unchanged.
                            if(adapter.getCount()>0)   list_question.setHasMoreData(false);
                        }
                        if(retSize>0) {
                            // Moves the cursor to the last returned Qid; if a page ends with Qid
                            // 512, the next request sends startQid 512.
                            start_qid = response.Res.Questions.get(retSize - 1).Qid;
                            text_empty.setVisibility(View.GONE);
                        } else {
                            // Needed for an empty first page, where the clear above has not yet
                            // been shown; text_empty is displayed for any empty page.
                            adapter.notifyDataSetChanged();
                            text_empty.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any ResultCode other than 200 leaves the list untouched and only shows a
                    // toast.
                    toast(R.string.server_unavailable);
                }
            }
        });
        add(task);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left nav button opens the filter panel; the panel is built once and reused, so
        // selections persist between openings.
        if (id == R.id.btn_left) {
                if (CommonUtility.isNull(view_filter)) {
                    view_filter = LayoutInflater.from(getContext()).inflate(R.layout.view_filiter_question, null);
                    // Tapping the panel's root area closes it, handled in the rl_filter_root
                    // branch.
                    view_filter.findViewById(R.id.rl_filter_root).setOnClickListener(this);
                    view_filter.findViewById(R.id.btn_reset_setting).setOnClickListener(this);
                    view_filter.findViewById(R.id.btn_ok).setOnClickListener(this);

                    btn_question_status_all = (Button) view_filter.findViewById(R.id.btn_question_status_all);
                    btn_question_status_all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFilter(v);
                        }
                    });
                    btn_question_status_wait = (Button) view_filter.findViewById(R.id.btn_question_status_wait);
                    btn_question_status_wait.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFilter(v);
                        }
                    });
                    btn_question_status_wait_cost = (Button) view_filter.findViewById(R.id.btn_question_status_wait_cost);
                    btn_question_status_wait_cost.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFilter(v);
                        }
                    });
                    btn_question_status_finished = (Button) view_filter.findViewById(R.id.btn_question_status_finished);
                    btn_question_status_finished.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFilter(v);
                        }
                    });
                    list_question_status.add(btn_question_status_all);
                    list_question_status.add(btn_question_status_wait);
                    list_question_status.add(btn_question_status_wait_cost);
                    list_question_status.add(btn_question_status_finished);

                    btn_sort_time = (Button) view_filter.findViewById(R.id.btn_sort_time);
                    btn_sort_time.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFilter(v);
                        }
                    });
                    btn_sort_xuanshang = (Button) view_filter.findViewById(R.id.btn_sort_xuanshang);
                    btn_sort_xuanshang.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFilter(v);
                        }
                    });
                    btn_sort_guanzhu = (Button) view_filter.findViewById(R.id.btn_sort_guanzhu);
                    btn_sort_guanzhu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFilter(v);
                        }
                    });
                    list_sort_time.add(btn_sort_time);
                    list_sort_time.add(btn_sort_xuanshang);
                    list_sort_time.add(btn_sort_guanzhu);

                    btn_patient_all = (CheckBox) view_filter.findViewById(R.id.btn_patient_all);
                    // The "all" checkbox is routed to this class's onClick, while every individual
                    // patient box goes to onAsk, which only unticks "all".
                    btn_patient_all.setOnClickListener(this);
                    btn_patient_male = (CheckBox) view_filter.findViewById(R.id.btn_patient_male);
                    btn_patient_male.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAsk(v);
                        }
                    });
                    btn_patient_famle = (CheckBox) view_filter.findViewById(R.id.btn_patient_famle);
                    btn_patient_famle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAsk(v);
                        }
                    });
                    btn_patient_children = (CheckBox) view_filter.findViewById(R.id.btn_patient_children);
                    btn_patient_children.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAsk(v);
                        }
                    });
                    btn_patient_young = (CheckBox) view_filter.findViewById(R.id.btn_patient_young);
                    btn_patient_young.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAsk(v);
                        }
                    });
                    btn_patient_adult = (CheckBox) view_filter.findViewById(R.id.btn_patient_adult);
                    btn_patient_adult.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAsk(v);
                        }
                    });
                    btn_patient_old_man = (CheckBox) view_filter.findViewById(R.id.btn_patient_old_man);
                    btn_patient_old_man.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAsk(v);
                        }
                    });
                    list_filter_asker.add(btn_patient_all);
                    list_filter_asker.add(btn_patient_male);
                    list_filter_asker.add(btn_patient_famle);
                    list_filter_asker.add(btn_patient_children);
                    list_filter_asker.add(btn_patient_young);
                    list_filter_asker.add(btn_patient_adult);
                    list_filter_asker.add(btn_patient_old_man);

                    btn_question_type_all = (CheckBox) view_filter.findViewById(R.id.btn_question_type_all);
                    // Like btn_patient_all, this is handled in onClick rather than by a per-button
                    // listener.
                    btn_question_type_all.setOnClickListener(this);
                    lbl_question_type = (FlowLayout) view_filter.findViewById(R.id.lbl_question_type);

                    btn_reset_setting = (Button) view_filter.findViewById(R.id.btn_reset_setting);

                    // Both the wait and finished buttons start selected, so btn_ok's default check
                    // passes for either role. Only the selected flag is set here, not the selected
                    // background.
                    btn_question_status_wait.setSelected(true);
                    btn_question_status_finished.setSelected(true);
                    btn_sort_time.setSelected(true);

                    // Symptom options come from the cache entry "Skilled" when one exists; only
                    // the first entry's data is parsed as a JSON array.
                    ArrayList<CacheCommon> caches = DBUtil.getInstance(getContext())
                            .queryCache("Skilled");
                    if (caches.size() > 0) {
                        String data = caches.get(0).data;
                        try {
                            JSONArray array = new JSONArray(data);
                            oType(array);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With no cache, the list is fetched; on success the checkboxes are built
                        // and the raw result is saved under "Skilled", so later inflations use the
                        // cache.
                        RequestTask task = new RequestTask(getContext(), "configservice_test/mf/data/Symptom.txt", new RequestHandler(getContext(), new HandlerCallback() {
                            @Override
                            public void callback(Object o) {
                                if (!CommonUtility.isNull(o)) {
                                    try {
                                        JSONArray array = new JSONArray(o.toString());
                                        oType(array);
                                        DBUtil.getInstance(getContext()).saveOrUpdate("Skilled", o);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }), 2);
                        task.execute();
                    }
                }
                // Runs on every opening: doctors see wait and wait_cost, others see finished, and
                // "all" is always visible.
                if (CommonUtility.isDoctor()) {
                    btn_question_status_wait_cost.setVisibility(View.VISIBLE);
                    btn_question_status_finished.setVisibility(View.GONE);
                    btn_question_status_wait.setVisibility(View.VISIBLE);
                } else {
                    btn_question_status_wait_cost.setVisibility(View.GONE);
                    btn_question_status_finished.setVisibility(View.VISIBLE);
                    btn_question_status_wait.setVisibility(View.GONE);
                }
                CommonUtility.addView((Activity) getContext(), view_filter, R.anim.push_left_in);
        } else if (id == R.id.btn_search) {
                // Opens the search screen with request code 0.
                startActivityForResult(new Intent(getContext(),SearchQuestionActivity.class),0);
        } else if (id == R.id.rl_filter_root) {
                if (!CommonUtility.isNull(view_filter))
                    CommonUtility.removeView((Activity) getContext(), view_filter, R.anim.push_left_out);
        } else if (id == R.id.btn_reset_setting) {
                // performClick on the role's default status button runs onFilter, which resets
                // statuses, Is_Cost and the highlight. Clicking btn_sort_time then clears Sort.
                if (CommonUtility.isDoctor()) {
                    btn_question_status_wait.performClick();
                } else {
                    btn_question_status_finished.performClick();
                }
                btn_sort_time.performClick();
                resetAllCheck(list_filter_asker);
                // resetAllCheck clears the individual boxes first; the click then toggles "all" on
                // and runs its branch, which nulls sex and ageRanges.
                btn_patient_all.performClick();
                resetAllCheck(list_question_type);
                btn_question_type_all.performClick();
                // Restores the plain menu icon, signalling that no filter is active, and query()
                // then reloads with the defaults.
                setNavLeftBtnDrawable(R.drawable.btn_slide_menu);
                query();
        } else if (id == R.id.btn_ok) {
                // If every group is at its default, the reset path runs so the plain icon comes
                // back; otherwise the query runs and the filter icon shows that a filter is
                // active.
                boolean isGotoResetSetting = false;
                boolean isStatusDefault;
                if (CommonUtility.isDoctor()) {
                    isStatusDefault = btn_question_status_wait.isSelected();
                } else {
                    isStatusDefault = btn_question_status_finished.isSelected();
                }
                boolean isSortDefault = btn_sort_time.isSelected();
                boolean isPatientDefault = btn_patient_all.isChecked();
                boolean isQuestionTypeDefault = btn_question_type_all.isChecked();
                isGotoResetSetting = isStatusDefault && isSortDefault && isPatientDefault && isQuestionTypeDefault;

                if (isGotoResetSetting) {
                    btn_reset_setting.performClick();
                } else {
                    query();
                    setNavLeftBtnDrawable(R.drawable.btn_slide_menu_filter);
                }
        } else if (id == R.id.btn_patient_all) {
                // Ticking "all" clears the individual patient boxes and drops the sex and age
                // constraints from the request.
                resetAllCheck(list_filter_asker);
                btn_patient_all.setChecked(true);
                mRequest.sex = null;
                mRequest.ageRanges = null;
        } else if (id == R.id.btn_question_type_all) {
                resetAllCheck(list_question_type);
                btn_question_type_all.setChecked(true);
                mRequest.Symptoms = null;
        }
    }
    /**
     * Rebuilds the checkbox-driven request fields and reloads; status and sort were already
     * written into mRequest by onFilter. An empty list becomes null, meaning no constraint on that
     * field.
     */
    void query() {
        pageIndex = 0;
        CommonUtility.removeView((Activity) getContext(), view_filter, R.anim.push_left_out);
        // Sex codes are 0 for btn_patient_male and 1 for btn_patient_famle; for example, only male
        // ticked gives [0].
        mRequest.sex = new ArrayList<>();
        if (btn_patient_male.isChecked()) {
            mRequest.sex.add(0);
        }
        if (btn_patient_famle.isChecked()) {
            mRequest.sex.add(1);
        }
        if (mRequest.sex.size() == 0) {
            mRequest.sex = null;
        }
        // Age codes run 1 to 4 for children, young, adult and old_man; for example, young plus
        // adult ticked gives [2, 3].
        mRequest.ageRanges = new ArrayList<>();
        if (btn_patient_children.isChecked()) {
            mRequest.ageRanges.add(1);
        }
        if (btn_patient_young.isChecked()) {
            mRequest.ageRanges.add(2);
        }
        if (btn_patient_adult.isChecked()) {
            mRequest.ageRanges.add(3);
        }
        if (btn_patient_old_man.isChecked()) {
            mRequest.ageRanges.add(4);
        }
        if (mRequest.ageRanges.size() == 0) {
            mRequest.ageRanges = null;
        }
        // Symptoms are sent as the checkbox labels, which are the Name values that oType read.
        mRequest.Symptoms = new ArrayList<>();
        for (CheckBox checkBox : list_question_type) {
            if (checkBox.isChecked()) {
                mRequest.Symptoms.add(checkBox.getText().toString());
            }
        }
        if (mRequest.Symptoms.size() == 0) {
            mRequest.Symptoms = null;
        }
        // loadData overwrites this with ++pageIndex, so the request actually sent carries 1.
        mRequest.pageIndex = pageIndex;
        list_question.doPullRefreshing(true);
    }

    /**
     * Ticking any symptom box unticks "all"; the request changes only when query() runs.
     */
    public void onDynamicFilter(View view) {
        btn_question_type_all.setChecked(false);
    }

    /**
     * Ticking any patient box unticks "all"; sex and ageRanges are rebuilt only in query().
     */
    public void onAsk(View view) {
        btn_patient_all.setChecked(false);
    }

    /**
     * Each element's "Name" becomes a checkbox appended to the flow layout and to
     * list_question_type. An element that fails to parse is skipped and the loop goes on; this can
     * run after the panel is already showing.
     */
    void oType(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            try {
                String zhengzhuang = array.getJSONObject(i)
                        .getString("Name");
                CheckBox button = (CheckBox) LayoutInflater.from(getContext()).inflate(R.layout.item_filter_button, null);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDynamicFilter(v);
                    }
                });
                button.setText(zhengzhuang);

                lbl_question_type.addView(button);
                list_question_type.add(button);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Has the same checkbox effect as the btn_patient_all branch of onClick, but leaves mRequest
     * untouched.
     */
    public void onSortAsk(View view) {
        resetAllCheck(list_filter_asker);
        btn_patient_all.setChecked(true);
    }

    /**
     * setChecked does not fire OnClickListeners, so clearing the boxes here triggers none of the
     * handlers.
     */
    private void resetAllCheck(ArrayList<CheckBox> checkBoxs) {
        for (CheckBox check : checkBoxs) {
            check.setChecked(false);
        }
    }

    /**
     * Status buttons set statuses and Is_Cost. "All" means no status filter for doctors but [1, 3]
     * for others, and wait_cost adds Is_Cost 1 to status 1. Sort: btn_sort_time clears Sort,
     * btn_sort_xuanshang sets "Cost" and btn_sort_guanzhu sets "FollowerCount".
     */
    public void onFilter(View view) {
        int id = view.getId();
        if (id == R.id.btn_question_status_all) {
                if (CommonUtility.isDoctor()) {
                    mRequest.statuses = null;
                } else {
                    mRequest.statuses = new ArrayList<>();
                    mRequest.statuses.add(1);
                    mRequest.statuses.add(3);
                }
                mRequest.Is_Cost = null;
                resetBtnStatus(list_question_status, view);
        } else if (id == R.id.btn_question_status_wait) {
                mRequest.statuses = new ArrayList<>();
                mRequest.statuses.add(1);
                mRequest.Is_Cost = null;
                resetBtnStatus(list_question_status, view);
        } else if (id == R.id.btn_question_status_wait_cost) {
                mRequest.statuses = new ArrayList<>();
                mRequest.statuses.add(1);
                mRequest.Is_Cost = 1;
                resetBtnStatus(list_question_status, view);
        } else if (id == R.id.btn_question_status_finished) {
                mRequest.statuses = new ArrayList<>();
                mRequest.statuses.add(3);
                mRequest.Is_Cost = null;
                resetBtnStatus(list_question_status, view);
        } else if (id == R.id.btn_sort_time) {
                mRequest.Sort = null;
                resetBtnStatus(list_sort_time, view);
        } else if (id == R.id.btn_sort_xuanshang) {
                mRequest.Sort = "Cost";
                resetBtnStatus(list_sort_time, view);
        } else if (id == R.id.btn_sort_guanzhu) {
                mRequest.Sort = "FollowerCount";
                resetBtnStatus(list_sort_time, view);
        }
    }

    /**
     * Deselects every button in the group, then selects the clicked one; the view passed in must
     * be a Button.
     */
    void resetBtnStatus(ArrayList<Button> btns, View view) {
        Button b = (Button) view;
        for (Button btn : btns) {
            btn.setBackgroundResource(R.drawable.btn_filter_unselected);
            btn.setTextColor(0xff609381);
            btn.setSelected(false);
        }
        b.setBackgroundResource(R.drawable.btn_filter_selected);
        b.setTextColor(getResources().getColor(R.color.white));
        b.setSelected(true);
    }
    private TextView text_empty;
    @Override
    protected void init(){
        back = findViewById(R.id.btn_left, TextView.class);
        text_nav = findViewById(R.id.text_nav, TextView.class);
        text_right = findViewById(R.id.text_right,TextView.class);
    }

    @Override
    public boolean onInterceptBackPressed(){
        boolean ret = true;
        if (CommonUtility.indexOf((Activity)getContext(), view_filter) != -1) {
            CommonUtility.removeView((Activity)getContext(), view_filter,R.anim.push_left_out);
        } else {
            ret = super.onInterceptBackPressed();
        }
        return ret;
    }
    @Override
    protected void setNavTitle(String text){
        if(!CommonUtility.isNull(text_nav)) text_nav.setText(text);
    }
    @Override
    protected void setNavRightBtn(String text){
        if(!CommonUtility.isNull(text_right)){
            text_right.setVisibility(View.VISIBLE);
            text_right.setText(text);
        }
    }
    @Override
    protected void setNavLeftBtnDrawable(int imageResId){
        // Clears the text and compound drawables, sizes the button to 34x26 dp and sets the image
        // as its background; this is used to switch between the plain and filter icons.
        if(CommonUtility.isNull(back)) return;
        back.setText(null);
        setNavLeftBtnNoDrawable();
        RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)back.getLayoutParams();
        localLayoutParams.width=CommonUtility.dip2px(getContext(),34);
        localLayoutParams.height=CommonUtility.dip2px(getContext(),26);
        back.setLayoutParams(localLayoutParams);
        back.setBackgroundResource(imageResId);
    }

    @Override
    protected void setNavLeftBtnNoDrawable(){
        if (CommonUtility.isNull(back)) return;
        back.setCompoundDrawables(null, null, null, null);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting both the cursor and the page makes loadData treat the response as a first page
        // and clear the list.
        start_qid = 0;
        pageIndex = 0;
        loadData(false);
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // Keeps the cursor, so results are appended after the last loaded Qid.
        loadData(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtility.unRegisteReciver((Activity)getContext(), questionReceiver);
    }

    /**
     * Handles only intents without a user-type extra (-1). A true identity_key_1 starts a full
     * refresh; otherwise the JSON in identity_key replaces every row with the same Qid at its
     * position. Any exception is logged.
     */
    class QuestionReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int userType = intent.getIntExtra("identity_key_user_type", -1);
                if(userType == -1 ) {
                    boolean isRefresh = intent.getBooleanExtra("identity_key_1", false);
                    if (isRefresh) {
                        list_question.doPullRefreshing(true);
                    } else {
                        QuestionAnswer q = JsonUtil.convert(intent.getStringExtra("identity_key")
                                , QuestionAnswer.class);
                        int size = adapter.getCount();
                        for (int i = 0;i<size;i++){
                            QuestionAnswer item = adapter.getItem(i);
                            if(item.Qid == q.Qid){
                                List<QuestionAnswer> dataProvider = adapter.getDataProvider();
                                dataProvider.remove(i);
                                dataProvider.add(i,q);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Action sheet item that carries a phone number and a name.
     */
    public static class ContactActionItem extends OActionSheet.OActionItem {
        public String phone;
        public String name;
    }
}
