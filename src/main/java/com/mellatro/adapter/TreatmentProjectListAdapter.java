/*
 * Binds doctor treatment projects to list rows showing name, hospital short name, thumbnail and a
 * flow of small tag labels. On each onResume a row clears its FlowLayout and rebuilds the tags in
 * a fixed order: hospital level, then category, then each disease. Each tag is added through
 * loadFlowlayoutData with a type code that picks its style. All rows share the adapter-wide
 * mShowDivider flag and the BitmapUtils created in onContainerChanged.
 */
package com.mellatro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.event.listener.OBitmapLoadCallBack;
import cn.o.app.ui.FlowLayout;
import cn.o.app.ui.OImageView;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem;
import com.mivatec.skin.utils.CommonUtility;

public class TreatmentProjectListAdapter extends
        OAdapter<DoctorTreatmentProjectItem> {

    protected BitmapUtils mBitmapUtils;
    /**
     * Each row reads this flag on onResume, so a change made through setShowDivider takes effect
     * when a row is next bound.
     */
    boolean mShowDivider = true;

    @Override
    protected void onContainerChanged() {
        mBitmapUtils = new BitmapUtils(getContext());
    }

    public void setShowDivider(boolean showDivider) {
        mShowDivider = showDivider;
    }

    @Override
    public IItemView<DoctorTreatmentProjectItem> getItemView() {
        return new TreatmentProjectItemView(getContext());
    }

    class TreatmentProjectItemView extends
            OItemView<DoctorTreatmentProjectItem> {

        private OImageView mImage;
        private TextView mTreatmentName;
        private TextView mHospitalName;

        View mDivider;

        FlowLayout mKeyword;

        public TreatmentProjectItemView(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            setContentView(R.layout.treatment_item);
            mDivider = findViewById(R.id.divider, View.class);
            mImage = findViewById(R.id.img_treatment, OImageView.class);
            mTreatmentName = findViewById(R.id.treatment_name,
                    TextView.class);
            mHospitalName = findViewById(R.id.treatment_hospital,
                    TextView.class);
            mKeyword = findViewById(R.id.treatment_keyword, FlowLayout.class);
        }

        @Override
        public void onResume() {
            mTreatmentName.setText(mDataProvider.name);
            // A project without hospital_Info shows an empty hospital name rather than keeping the
            // text from the row's previous binding.
            mHospitalName.setText(mDataProvider.hospital_Info != null ? mDataProvider.hospital_Info.shortname : "");
            
            // Rows are reused, so the old tags must be removed before this item's are added, or
            // they would pile up across bindings.
            mKeyword.removeAllViews();
            //为治疗项目添加出处
            if (mDataProvider.hospital_Info != null && mDataProvider.hospital_Info.level != null && !mDataProvider.hospital_Info.level.trim().equals("")){
            	loadFlowlayoutData(mKeyword,mDataProvider.hospital_Info.level,0);
            }
            if (mDataProvider.category != null && !mDataProvider.category.trim().equals("")){
            	loadFlowlayoutData(mKeyword,mDataProvider.category,1);
            }
            if (mDataProvider.disease != null && mDataProvider.disease.size()>0){
            	for (String disease : mDataProvider.disease){
            		loadFlowlayoutData(mKeyword,disease,2);
            	}
            }
            if (!mShowDivider) {
                // INVISIBLE hides the divider but keeps its space in the layout.
                mDivider.setVisibility(View.INVISIBLE);
            }
           
            mBitmapUtils
                    .display(mImage, mDataProvider.thumburl, new OBitmapLoadCallBack());
        }
    };
    
    /**
     * Adds one tag label for the given text, and blank text adds nothing. Type 0 is a hospital
     * level styled by setHosLevel, and type 1 is a category drawn with the blue frame and color.
     * Any other type, such as 2 for diseases, keeps the gray frame and tip color set first. Every
     * tag gets text size 10, a 17dp height and 6dp side padding.
     */
    private void loadFlowlayoutData(FlowLayout mparent,String text, int type){
    	if (text == null || text.trim().equals("")){return;}
    	TextView symptomButton = new TextView(getContext());
    	symptomButton.setTextColor(getContext().getResources().getColor(R.color.text_tip));
        symptomButton.setBackgroundResource(R.drawable.round_btn_frame_gray);
        symptomButton.setText(text);
        if (type == 0){
        	CommonUtility.setHosLevel(symptomButton, text);
        } else if (type == 1){
        	symptomButton.setBackgroundResource(R.drawable.round_btn_frame_blue);
        	symptomButton.setTextColor(Color.parseColor("#50B0E3"));
        }
        symptomButton.setTextSize(10);
        symptomButton.setHeight((int) OUtil.dp2px(getContext(), 17));
        symptomButton.setPadding((int) OUtil.dp2px(getContext(), 6),
                (int) OUtil.dp2px(getContext(), 0),
                (int) OUtil.dp2px(getContext(), 6),
                (int) OUtil.dp2px(getContext(), 0));
        symptomButton.setGravity(Gravity.CENTER_VERTICAL);
        mparent.addView(symptomButton);
        mparent.setMaxLines(-1);
    } 
}
