/*
 * Fills list rows from JSONObject items, each carrying a "User" object, in one of two formats
 * chosen by the isDoctor flag given at construction. getView inflates item_doctor, keeps its child
 * views in a ViewHolder, then reads fields from the User object. Doctor rows get skill tags in a
 * FlowLayout, titles, a hospital name, a treatment project count, a price or busy label and an
 * avatar; other rows get one comma-joined line of personal details. Both formats build the avatar
 * URL by the same rule and load it through CommonUtility.displayHeadImage with the shared
 * BitmapUtils. Tapping the avatar opens DoctorDetailActivity with the User JSON as an extra.
 */
package com.mivatec.skin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.ui.FlowLayout;
import cn.o.app.ui.OImageView;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.DoctorDetailActivity;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医生/用户列表适配器
 * 
 */
public class UserAdapter extends BaseListAdapter {

    /**
     * Used to build tag views, read colors and start DoctorDetailActivity from avatar clicks.
     */
    private Activity mActivity = null;
    /**
     * Chooses between the doctor row format and the personal-details format in getView, and is set
     * only by the constructor.
     */
    private boolean isDoctor = false;
    /**
     * Created once per adapter from the activity and shared by every row's avatar load.
     */
    protected BitmapUtils mBitmapUtils;

    public UserAdapter(Activity myContext, ArrayList<Object> data,boolean isDoctor) {
        super(myContext, data);
        mActivity = myContext;
        this.isDoctor = isDoctor;
        mBitmapUtils = new BitmapUtils(mActivity);
    }
    
    /**
     * Adds at most one tag per call. Null or blank text adds nothing; otherwise it appends a 10sp
     * TextView that is 17dp tall, with 6dp side padding and no vertical padding.
     */
    private void loadFlowlayoutData(FlowLayout flowSabel, String string) {
        // 向流式布局中添加一个标签
        if (string != null && !string.trim().equals("")) {
            TextView mTextView = new TextView(mActivity);
            mTextView.setTextColor(mActivity.getResources().getColor(R.color.text_tip));
            mTextView.setBackgroundResource(R.drawable.round_btn_frame_white);
            mTextView.setText(string);
            mTextView.setTextSize(10.0f);
            mTextView.setHeight((int) OUtil.dp2px(mActivity,17));
            mTextView.setPadding((int) OUtil.dp2px(mActivity,6), (int) OUtil.dp2px(mActivity, 0), (int) OUtil.dp2px(mActivity,6), (int) OUtil.dp2px(mActivity, 0));
            mTextView.setGravity(Gravity.CENTER_VERTICAL);
            flowSabel.addView(mTextView);
            // In getView the caller sets the line limit to 1 right after each call, so a row with
            // any tags ends with a one-line limit.
            flowSabel.setMaxLines(-1);
        }
    }

    /**
     * Holds the child views of one inflated item_doctor row so getView can fill them by field.
     */
    class ViewHolder {
        OImageView img;
        TextView text_doctor_name;
        TextView text_doctor_hospital;
        TextView text_doctor_title;
        FlowLayout mDoctorSkill;
        TextView text_charge;
        TextView mHosLevel;
        TextView mProjectNum;
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (CommonUtility.isNull(holder)) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_doctor, null);
            holder.img = (OImageView) convertView.findViewById(R.id.imgLayout_show);
            holder.text_doctor_name = (TextView) convertView.findViewById(R.id.text_doctor_name);
            holder.mHosLevel = (TextView) convertView.findViewById(R.id.treatment_hospital_level);
            holder.mDoctorSkill = (FlowLayout) convertView.findViewById(R.id.text_doctor_skill);
            holder.text_doctor_hospital = (TextView) convertView.findViewById(R.id.text_doctor_hospital);
            holder.text_doctor_title = (TextView) convertView.findViewById(R.id.text_doctor_title);
            holder.text_charge = (TextView) convertView.findViewById(R.id.text_charge);
            // The holder object itself is stored as the tag, so the mProjectNum lookup on the next
            // line is still visible through the tag.
            CommonUtility.setViewHolderTag(convertView, holder);
            holder.mProjectNum = (TextView) convertView.findViewById(R.id.text_treatment_num);
        } else {
            holder = (ViewHolder) CommonUtility.getViewHolderTag(convertView);
        }
        // Items must be JSONObject: this cast sits outside the try block, so any other type throws
        // out of getView.
        JSONObject objectJson = (JSONObject) getItem(position);

        try {
            
            // org.json getters throw on a missing key. Any such error jumps to the catch below,
            // and the row stays filled only up to that point.
            final JSONObject doctor = objectJson.getJSONObject("User");
           
            // The listener keeps a reference to this row's User object and passes its JSON text
            // under the extra name identity_key.
            holder.img.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mActivity, DoctorDetailActivity.class);
                    try {
                        mIntent.putExtra("identity_key", doctor.toString());
                        mActivity.startActivity(mIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.text_doctor_name.setText(doctor.getString("Name"));
            // Tags the row view with the whole item JSON, not only the User part.
            convertView.setTag(objectJson);
            Resources mResources = convertView.getResources();
            if (isDoctor){
                holder.mDoctorSkill.setVisibility(View.VISIBLE);
                
                // The joined Skilled text is split on commas and each non-blank piece becomes one
                // tag, so joined text such as a,,b adds two tags, a and b.
                String str = CommonUtility.convertJSONArray2String(doctor.getJSONArray("Skilled"), ",");
                String[] strings = str.split(",");
                for (String string : strings) {
                    if (string != null && !string.trim().equals("")) {
                        loadFlowlayoutData(holder.mDoctorSkill, string);
                        holder.mDoctorSkill.setMaxLines(1);
                    }
                }

                JSONArray array= doctor.getJSONArray("Professional");
                
                // Maps the same JSON to a User bean, which this method reads for project_count and
                // Hospital_Level.
                User bean = JsonUtil.convert(doctor.toString(), User.class);
                // The Professional array is joined with commas into the title line.
                holder.text_doctor_title.setText(CommonUtility.convertJSONArray2String(array, ","));
                String hospitalName=doctor.getString("Hospital_ShortName");
                // An empty short name falls back to the full Hospital field.
                if (null == hospitalName||hospitalName.equals("")) {
                    hospitalName=doctor.getString("Hospital");
                }
                holder.text_doctor_hospital.setText(hospitalName);
                // A positive count shows a line such as 3个线下治疗项目 for 3; zero or less hides the
                // line.
                if(bean.project_count>0){
                    holder.mProjectNum.setVisibility(View.VISIBLE);
                    holder.mProjectNum.setText(bean.project_count+"个线下治疗项目");
                }else{
                    holder.mProjectNum.setVisibility(View.GONE);
                }
                CommonUtility.setHosLevel(holder.mHosLevel, bean.Hospital_Level);
                StringBuilder chargeText = new StringBuilder();
                // A positive Cost shows a price after 图文咨询; zero or a negative value shows the
                // free text instead.
                double charge = doctor.getDouble("Cost");
                String free = "图文咨询  免费";
                if(charge >0 ){
                    String tmp = charge +"";
                    // 整数金额去掉末尾的 ".0"
                    if(tmp.endsWith(".0")){
                        tmp = tmp.substring(0,tmp.length()-2);
                    }
                    chargeText.append("图文咨询  ").append("￥").append(tmp);
                }else{
                    chargeText.append(free);
                }
                
                String img = doctor.getString("Pic");
                
                // A Pic value without GlobalSettings.HTTP is taken as a file name on the media
                // host. abc.png becomes the base plus abc.png, while a name with no dot, such as
                // abc, also gets Constant.IMG_TH, giving abc_th.jpg.
                if (!img.contains(GlobalSettings.HTTP)) {
					if (img.indexOf(".") != -1) {
						img = "http://www.media-host.example/mfpic/" + img;
					} else {
						img = "http://www.media-host.example/mfpic/" + img + Constant.IMG_TH;
					}
                }
                
                // An Is_Accept_Appoint of 0 shows a gray busy label. Any other value shows the
                // price text in blue, so chargeText is displayed only in this branch.
                if ((doctor.getInt("Is_Accept_Appoint"))==0)
                {
                   holder.text_charge.setText("医生忙碌中");
                   holder.text_charge.setBackgroundResource(R.drawable.round_btn_frame_gray);
                   holder.text_charge.setTextColor(Color.parseColor("#aaaaaa"));
                }else{
                	holder.text_charge.setBackgroundResource(R.drawable.round_btn_frame_blue);
                	holder.text_charge.setTextColor(Color.parseColor("#50B0E3"));
                	holder.text_charge.setText(chargeText);
                }
                
                CommonUtility.displayHeadImage(holder.img, mBitmapUtils, img, mResources,doctor.getInt("Sex"));
            }else{
                // Builds the details line in the order sex, age, nation, city, marital status. Sex
                // and marital status are looked up by their integer codes in CommonUtility.sex and
                // CommonUtility.marry.
                StringBuilder stringBuilder = new StringBuilder();
                String sex = CommonUtility.sex.get(doctor.getInt("Sex"));
                String age = CommonUtility.getAgeByBirthday(doctor.getString("Birth"));
                String nativePlace = doctor.getString("Nation");
                String address = doctor.getString("City");
                String marrigeText = CommonUtility.marry.get(doctor.getInt("Marital_Status"));
                
                stringBuilder.append(sex);
                // A full-width comma goes before each later part only when CommonUtility.isNull
                // reports that part as non-empty. The part itself is appended either way.
                if(!CommonUtility.isNull(age))
                    stringBuilder.append("，");
                stringBuilder.append(age);
                if(!CommonUtility.isNull(nativePlace))
                    stringBuilder.append("，");
                stringBuilder.append(nativePlace);
                if(!CommonUtility.isNull(address))
                    stringBuilder.append("，");
                stringBuilder.append(address);
                if(!CommonUtility.isNull(marrigeText))
                    stringBuilder.append("，");
                stringBuilder.append(marrigeText);
                holder.text_doctor_hospital.setText(stringBuilder);
            }
            // Runs for both formats: it builds the avatar URL by the same rule as the doctor
            // branch and loads it with the Sex code.
            String img = doctor.getString("Pic");
            
            if (!img.contains(GlobalSettings.HTTP)) {
				if (img.indexOf(".") != -1) {
					img = "http://www.media-host.example/mfpic/" + img;
				} else {
					img = "http://www.media-host.example/mfpic/" + img + Constant.IMG_TH;
				}
            }
            CommonUtility.displayHeadImage(holder.img, mBitmapUtils, img, mResources,doctor.getInt("Sex"));
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return convertView;
    }

}
