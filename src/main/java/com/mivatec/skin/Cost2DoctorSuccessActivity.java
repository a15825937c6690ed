/*
 * Confirms a paid consultation: onCreate parses the doctor JSON from "identity_key_1", shows a
 * profile line and loads the doctor's picture. Any click reuses the incoming intent to open
 * CreateQuestionActivity in edit mode for that doctor, and both the back arrow and the back key
 * are disabled, so a click is the only way on.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import org.json.JSONObject;

/**
 * 付费咨询支付成功页面
 */
public class Cost2DoctorSuccessActivity extends BasicActivity {

    /**
     * Parsed in onCreate and reused by onClick; null if parsing failed.
     */
    JSONObject mDoctorInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_2_doctor_successfully);

        init();
        back.setVisibility(View.GONE);
        setNavTitle("付费咨询");

        TextView text_doctor_profile = (TextView) findViewById(R.id.text_doctor_profile);
        OImageView img_doctor_icon = (OImageView) findViewById(R.id.img_doctor_icon);
        try {
            mDoctorInfo = new JSONObject(getIntent().getStringExtra("identity_key_1"));
            StringBuilder sb = new StringBuilder();
            // Reads "Name | Hospital" followed directly by the comma-joined Professional entries,
            // with no separator between hospital and professions.
            sb.append(mDoctorInfo.getString("Name")).append(" | ").append(mDoctorInfo.getString("Hospital")).
                    append(CommonUtility.convertJSONArray2String(mDoctorInfo.getJSONArray("Professional"), ","));
            text_doctor_profile.setText(sb);

            String icon = mDoctorInfo.getString("Pic");
            // A picture value without the HTTP marker gets a fixed base prefix; a value without a
            // dot also gets Constant.IMG_TH appended.
            if (!icon.contains(GlobalSettings.HTTP)) {
                if (icon.indexOf(".") != -1)
                    icon = "http://img.example/pic/" + icon;
                else {
                    icon = "http://img.example/pic/" + icon + Constant.IMG_TH;
                }
            }

            CommonUtility.displayHeadImage(img_doctor_icon, mBitmapUtils, icon, getResources(), GlobalSettings.sUser.Sex);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

        // setClass changes the same intent, so every extra this screen received, including
        // "identity_key" and "identity_key_1", is carried over.
        Intent intent = getIntent().setClass(activity, CreateQuestionActivity.class);
        intent.putExtra("identity_key_create_cost_2_doctor", true);//付费指定医生
        intent.putExtra("identity_key_question_edit", true);//问题编辑
        intent.putExtra("identity_key_doctor_info", mDoctorInfo.toString());
        startActivity(intent);
    }

    /**
     * The empty body swallows the back key, matching the hidden back arrow.
     */
    @Override
    public void onBackPressed() {

    }
}
