/*
 * Shows one symptom's science page: its description, its medicines as tappable tags in a flow
 * layout that starts at two lines with a more/collapse toggle, and a short list of related
 * treatment projects fetched over the network by the symptom name. onCreate must run first,
 * because it inflates the layout and binds every view, drawable and padding that onStart then
 * uses. onStart reads the symptom from the parent frame's tag into the shared
 * GlobalSettings.symptomItemInfo, fills the views and calls loadTreatmentData. Click listeners
 * read that shared field when tapped, not a copy taken at setup.
 */
package com.mellatro.patient.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.FlowLayout;
import cn.o.app.ui.OAlert;
import cn.o.app.ui.OStateViewFrame;
import cn.o.app.util.OUtil;

import com.mellatro.adapter.TreatmentProjectListAdapter;
import com.mellatro.patient.KepuXiangguanzhiliaoActivity;
import com.mellatro.patient.R;
import com.mellatro.patient.SymptomInfoActivity;
import com.mivatec.skin.KepuHaoyaoshiActivity;
import com.mivatec.skin.TreatmentDetailActivity;
import com.mivatec.skin.extra.TreatmentProjectItemExtra;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask;
import com.mivatec.skin.net.KepuGetZhiliaoListTask;
import com.mivatec.skin.net.SymptomPatientTask;
import com.mivatec.skin.ui.BasicStateView;
import com.mivatec.skin.ui.ListViewForScrollView;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class SymptomScienceView extends BasicStateView implements AdapterView.OnItemClickListener {

    /**
     * Bound to the same R.id.drug_layout view as mDrugLayout, so changes through either name
     * affect one FlowLayout.
     */
    private FlowLayout drug_layout;

    private TextView breif;

    private TextView drug_more;

    private TextView breif_more;

    protected int mColorBorderPurple;// 药品文字颜色

    View mDivider;

    protected Drawable mArrowDown;// 显示更多箭头

    protected Drawable mArrowUp;// 收起箭头

    protected FlowLayout mDrugLayout;// 药品列表

    protected int mDrugPadding;// 药品padding

    private TextView project_more;// 话题相关治疗项目

    private LinearLayout mTreatmentMore; // 治疗项目

    private ListViewForScrollView mListTreatments;

    ScrollView mScrollParent;

    private TreatmentProjectListAdapter mTreatmentAdapter;

    /**
     * Static, so every instance of this view shares it; it decides only whether loadTreatmentData
     * turns the progress indicator on, and onCreate and onDestroy reset it to false.
     */
    private static boolean isLoading;

    protected SparseBooleanArray mExpandPositions = new SparseBooleanArray();

    protected int mSymptomPaddingV;// 症状标签padding
    protected int mSymptomPaddingH;// 症状标签padding

    /**
     * Scrolls the parent ScrollView back to the top when any message arrives; it uses the looper
     * of the thread that constructs the view, so a posted message runs on a later pass of that
     * loop, after the current callback returns.
     */
    Handler h = new Handler() {
        public void handleMessage(Message msg) {
            mScrollParent.smoothScrollTo(0, 0);
        };
    };

    public SymptomScienceView(Context context) {
        super(context);
    }

    public SymptomScienceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SymptomScienceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onCreate() {
        // The layout has to be set before any findViewById below, or the lookups find nothing.
        super.onCreate();
        setContentView(R.layout.view_symptom_science);
        isLoading = false;
        init();

        mScrollParent = findViewById(R.id.scroll_parent, ScrollView.class);

        mDrugLayout = findViewById(R.id.drug_layout, FlowLayout.class);
        mDivider = findViewById(R.id.treatment_divider, View.class);
        breif = findViewById(R.id.brief, TextView.class);
        breif_more = findViewById(R.id.bingli_brief_more, TextView.class);
        drug_more = findViewById(R.id.drug_more, TextView.class);
        project_more = findViewById(R.id.project_more, TextView.class);
        mTreatmentMore = findViewById(R.id.project_more_head, LinearLayout.class);

        Resources mRes = getResources();
        mArrowDown = mRes.getDrawable(R.drawable.arrow_down);
        mArrowUp = mRes.getDrawable(R.drawable.arrow_up);
        // Bounds are set by hand because setCompoundDrawables draws a drawable at its current
        // bounds; without them the arrows would have zero size and not appear.
        mArrowDown.setBounds(0, 0, mArrowDown.getIntrinsicWidth(), mArrowDown.getIntrinsicHeight());
        mArrowUp.setBounds(0, 0, mArrowUp.getIntrinsicWidth(), mArrowUp.getIntrinsicHeight());

        drug_layout = findViewById(R.id.drug_layout, FlowLayout.class);
        mColorBorderPurple = mRes.getColor(R.color.border_purple);

        // 8dp for the placeholder drug items; the symptom tags below use 6dp vertical and 15dp
        // horizontal.
        mDrugPadding = (int)OUtil.dp2px(getContext(), 8);

        mSymptomPaddingV = (int)OUtil.dp2px(getContext(), 6);
        mSymptomPaddingH = (int)OUtil.dp2px(getContext(), 15);

        mTreatmentAdapter = new TreatmentProjectListAdapter();
        mTreatmentAdapter.setShowDivider(false);
        mListTreatments = findViewById(R.id.normal_list, ListViewForScrollView.class);
        // A BitmapDrawable with no bitmap draws nothing, which removes the list's default row
        // highlight.
        mListTreatments.setSelector(new BitmapDrawable());
        mListTreatments.setAdapter(mTreatmentAdapter);
        mListTreatments.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, narrowed to int, indexes the adapter's list, so this needs the
                // adapter to report ids equal to list positions; if putTo returns false the detail
                // screen is not opened.
                if (mTreatmentAdapter != null) {
                    DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem item = mTreatmentAdapter.getDataProvider().get((int)id);
                    Intent i = new Intent(getContext(), TreatmentDetailActivity.class);
                    TreatmentProjectItemExtra extra = new TreatmentProjectItemExtra();
                    extra.setUser(item);
                    if (extra.putTo(i)) {
                        startActivity(i);
                    }
                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // The parent must be an OStateViewFrame whose tag holds a SymptomItemInfo; any other
        // parent or tag type makes these casts throw.
        OStateViewFrame frame = (OStateViewFrame)getParent();
        GlobalSettings.symptomItemInfo = (SymptomPatientTask.SymptomItemInfo)frame.getTag();
        if (GlobalSettings.symptomItemInfo == null) {
            ((Activity)getContext()).finish();
        } else {
            if (GlobalSettings.symptomItemInfo.Desc != null) {
                breif.setText(GlobalSettings.symptomItemInfo.Desc);
            }
            breif_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), SymptomInfoActivity.class);
                    // The URL and title are read from the shared field at tap time, so they
                    // reflect whatever it holds then.
                    intent.putExtra("url", GlobalSettings.symptomItemInfo.Url);
                    intent.putExtra("title", GlobalSettings.symptomItemInfo.Patient_Name);
                    getContext().startActivity(intent);
                }
            });

            if (drug_more != null) {
                drug_more.setText("更多");
                drug_more.setCompoundDrawables(null, null, mArrowDown, null);
            }

            drug_more.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A max of 2 means collapsed and -1 means no limit: tapping while collapsed
                    // sets -1 and shows 收起 with the up arrow, and tapping again returns to 2 with
                    // 更多 and the down arrow.
                    if (drug_layout.getMaxLines() == 2) {
                        drug_layout.setMaxLines(-1);
                        drug_more.setText("收起");
                        drug_more.setCompoundDrawables(null, null, mArrowUp, null);

                    } else {
                        drug_layout.setMaxLines(2);
                        drug_more.setText("更多");
                        drug_more.setCompoundDrawables(null, null, mArrowDown, null);
                    }

                }
            });

            // Each start begins collapsed, matching the 更多 label set above.
            drug_layout.setMaxLines(2);
            drug_layout.setOnLinesChangeListener(new FlowLayout.OnLinesChangeListener() {
                @Override
                public void onChanged(FlowLayout v, int lines) {
                    // The toggle is hidden whenever the layout reports exactly 2 lines and shown
                    // otherwise; in unlimited mode it reads 隐藏 with the up arrow, in two-line mode
                    // 更多 with the down arrow. With max 2, a report of 2 lines hides it and a
                    // report of 3 shows 更多.
                    if (v.getMaxLines() == -1) {
                        if (lines == 2) {
                            drug_more.setVisibility(View.INVISIBLE);
                        } else {
                            drug_more.setVisibility(View.VISIBLE);
                            drug_more.setText("隐藏");
                            drug_more.setCompoundDrawables(null, null, mArrowUp, null);

                        }
                    } else {
                        if (lines == 2) {
                            drug_more.setVisibility(View.INVISIBLE);

                        } else {
                            drug_more.setVisibility(View.VISIBLE);
                            drug_more.setText("更多");
                            drug_more.setCompoundDrawables(null, null, mArrowDown, null);

                        }
                    }

                }
            });
            Resources r = getContext().getResources();

            // Clearing first stops a second onStart from appending a duplicate set of tags.
            if (drug_layout.getChildCount() > 0) {
                drug_layout.removeAllViews();
            }
            // Medicinal must be non-null here; an empty list leaves the flow layout empty.
            for (int i = 0; i < GlobalSettings.symptomItemInfo.Medicinal.size(); i++) {
                // Each tag gets its own drawable instance from getDrawable.
                Drawable symptomDrawable = r.getDrawable(R.drawable.btn_filter_purple_selected);
                TextView symptomButton = new TextView(getContext());
                symptomButton.setTag(Integer.valueOf(i));
                symptomButton.setTextColor(mColorBorderPurple);
                symptomButton.setClickable(true);
                symptomButton.setBackgroundDrawable(symptomDrawable);
                symptomButton.setPadding(mSymptomPaddingH, mSymptomPaddingV, mSymptomPaddingH, mSymptomPaddingV);
                // Copied into a final local so each click listener keeps the name of its own
                // medicine, which becomes the seekKey search term.
                final String yaopin = GlobalSettings.symptomItemInfo.Medicinal.get(i).Name;
                symptomButton.setText(yaopin);
                symptomButton.setGravity(Gravity.CENTER_VERTICAL);
                symptomButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (Integer)v.getTag();
                        Intent intent = new Intent();
                        intent.putExtra("seekKey", yaopin);
                        intent.setClass(getContext(), KepuHaoyaoshiActivity.class);
                        getContext().startActivity(intent);

                    }
                });
                drug_layout.addView(symptomButton);
            }

            loadTreatmentData();

        }
    }

    private void loadTreatmentData() {
        // Because the flag is static and only reset in onCreate and onDestroy, the progress
        // indicator is turned on here only while no other load has set it.
        if (!isLoading) {
            progress.setVisibility(View.VISIBLE);
            isLoading = true;
        }
        KepuGetZhiliaoListTask.KepuGetZhiliaoListRequest req = new KepuGetZhiliaoListTask.KepuGetZhiliaoListRequest();
        // Treatments are looked up by the symptom's Patient_Name as keywords.
        req.keywords = GlobalSettings.symptomItemInfo.Patient_Name;

        KepuGetZhiliaoListTask task = new KepuGetZhiliaoListTask();
        task.setRequest(req);
        task.addListener(new NetTaskListener<KepuGetZhiliaoListTask.KepuGetZhiliaoListRequest, KepuGetZhiliaoListTask.KepuGetZhiliaoListResponse>() {

            @Override
            public void onComplete(INetTask<KepuGetZhiliaoListTask.KepuGetZhiliaoListRequest, KepuGetZhiliaoListTask.KepuGetZhiliaoListResponse> task,
                    KepuGetZhiliaoListTask.KepuGetZhiliaoListResponse response) {
                progress.setVisibility(View.GONE);
                // A null or empty result hides both the treatment header and its divider.
                if (response != null && response.size() > 0) {
                    mTreatmentMore.setVisibility(View.VISIBLE);
                    // More than two results shows the more link, wired to the full response, while
                    // the inline list is capped at five: 8 results show rows 0 to 4 and the link
                    // opens all 8, while 2 results are shown as they are with no link made
                    // visible.
                    if (response.size() > 2) {
                        project_more.setVisibility(View.VISIBLE);
                        setOnclickData(response);
                        ArrayList<DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem> data = new ArrayList<DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem>();
                        for (int i = 0; i < (response.size() > 5 ? 5 : response.size()); i++) {
                            data.add(response.get(i));
                        }
                        mTreatmentAdapter.setDataProvider(data);
                        mTreatmentAdapter.notifyDataSetChanged();
                    } else {
                        mTreatmentAdapter.setDataProvider(response);
                        mTreatmentAdapter.notifyDataSetChanged();
                    }
                    // A delay of 0 still defers the scroll to a later message, after the adapter
                    // change is queued.
                    h.sendEmptyMessageDelayed(0, 0);
                } else {
                    mTreatmentMore.setVisibility(View.GONE);
                    mDivider.setVisibility(View.GONE);
                }
            }

            @Override
            public void onException(INetTask<KepuGetZhiliaoListTask.KepuGetZhiliaoListRequest, KepuGetZhiliaoListTask.KepuGetZhiliaoListResponse> task,
                    Exception e) {
                // A failure hides the header and progress but leaves the divider's visibility as
                // it was.
                mTreatmentMore.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            }

        });

        add(task);

    }

    /**
     * The whole response is captured and passed as a Serializable extra under "data" when the link
     * is tapped, so the next screen receives every result, not only the five shown inline.
     */
    protected void setOnclickData(final KepuGetZhiliaoListTask.KepuGetZhiliaoListResponse response) {
        project_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), KepuXiangguanzhiliaoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", response);
                intent.putExtras(bundle);
                getContext().startActivity(intent);


            }
        });

    }

    protected void loadData4Drug() {
        mDrugLayout.removeAllViews();
        
        Resources r = getContext().getResources();
        // Math.random() is in [0, 1), so the product truncates to 0 through 4 and size runs from 3
        // to 7.
        int size = (int)(Math.random() * 5) + 3;
        for (int i = 0; i < size; i++) {
            TextView item = new TextView(getContext());
            item.setText("药品" + (i + 1));
            item.setTextColor(0xFFB33F77);// pink
            item.setTextSize(16);
            item.setBackgroundDrawable(r.getDrawable(R.drawable.round_btn_white_with_stroke_pink));
            // Horizontal padding is twice the 8dp value, giving 16dp sides and 8dp top and bottom.
            item.setPadding(mDrugPadding + mDrugPadding, mDrugPadding, mDrugPadding + mDrugPadding, mDrugPadding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OAlert alert = new OAlert(getContext());
                    // The alert's title is the tapped item's own text.
                    alert.setTitle(((TextView)v).getText());
                    alert.show();
                }
            });

            mDrugLayout.addView(item);
        }
    }

    static class ProjectItem {

    }

    /**
     * Creates a ProjectItemView for each row, which inflates item_project in its onCreate.
     */
    class ProjectAdapter extends OAdapter<ProjectItem> {

        @Override
        public IItemView<ProjectItem> getItemView() {
            return new ProjectItemView(getContext());
        }

    }

    class ProjectItemView extends OItemView<ProjectItem> {

        public ProjectItemView(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            setContentView(R.layout.item_project);
        }

        @Override
        public void onResume() {

        }

    }

    @Override
    public void onDestroy() {
        // Resetting the shared flag lets the next instance show its progress indicator on its
        // first load.
        super.onDestroy();
        isLoading = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Follows the same steps as the list's own click listener, including using the id as an
        // index into the adapter's data.
        DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem item = mTreatmentAdapter.getDataProvider().get((int)id);
        Intent i = new Intent(getContext(), TreatmentDetailActivity.class);
        TreatmentProjectItemExtra extra = new TreatmentProjectItemExtra();
        extra.setUser(item);
        if (extra.putTo(i)) {
            startActivity(i);
        }
    }
}
