/*
 * Binds a list of UserWrapper rows into one row layout that serves both doctors and patients. The
 * screen calls setUser to mark one row with a check image and setIsDoctor to choose which fields
 * are filled. Every row's onResume reads both values, so they should be set before the list is
 * drawn. Each row comes from getItemView, looks up its widgets in onCreate, and fills them from
 * mDataProvider.User in onResume. Tapping a row's head image opens the doctor detail screen with
 * that user as JSON.
 */
package com.mellatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.json.JsonUtil;
import cn.o.app.ui.FlowLayout;
import cn.o.app.ui.OImageView;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.DoctorDetailActivity;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.List;

public class UserAdapter extends OAdapter<UserWrapper>{
	private BasicActivity mActivity;
	protected BitmapUtils mBitmapUtils;
	/**
	 * The row whose Uid matches this user shows the check image; while it is null, no row is
	 * checked.
	 */
	User mCheckUser;
	/**用来判断是选择医生还是选择患者*/
	private boolean isDoctor = true;
	@Override
	protected void onContainerChanged() {
		// Built here from the adapter's context and shared by every row, which passes it to
		// CommonUtility.displayHeadImage to load head pictures.
		mBitmapUtils = new BitmapUtils(getContext());
	}
	
	public void setActivity(BasicActivity activity){
		mActivity = activity;
	}
	
	public void setIsDoctor(boolean isDoctor){
		this.isDoctor = isDoctor;
	}
	public void setUser(User user){
		mCheckUser = user;
	}

	@Override
	public IItemView<UserWrapper> getItemView() {
		return new DoctorUserView(getContext());
	}

	class DoctorUserView extends OItemView<UserWrapper>{

		OImageView img;
		TextView text_doctor_name;//(姓名)
		TextView mHosLevel;//(医院级别 )
		TextView mProjectNum;//(项目个数)
		TextView text_doctor_hospital; //(医生所在医院)
		TextView text_doctor_title;//(专业 )
		FlowLayout mDoctorSkill;//(擅长流布局)
		TextView text_charge;//(收取费用)
		
		OImageView mCheckImage;
		
		public DoctorUserView(Context context) {
			super(context);
		}

		public void onCreate() {
			setContentView(R.layout.item_doctor);
			img = findViewById(R.id.imgLayout_show,OImageView.class);
			text_doctor_name = findViewById(R.id.text_doctor_name, TextView.class);
			mCheckImage = findViewById(R.id.imgLayout_check,OImageView.class);
			mHosLevel = findViewById(R.id.treatment_hospital_level, TextView.class);
			mDoctorSkill = findViewById(R.id.text_doctor_skill, FlowLayout.class);
			text_doctor_hospital = findViewById(R.id.text_doctor_hospital, TextView.class);
			text_doctor_title = findViewById(R.id.text_doctor_title, TextView.class);
			mProjectNum = findViewById(R.id.text_treatment_num, TextView.class);
			text_charge = findViewById(R.id.text_charge, TextView.class);
			img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), DoctorDetailActivity.class);
					try {
						// The whole User is converted to JSON under identity_key; if the
						// conversion throws, the error is printed and no screen opens.
						intent.putExtra("identity_key", JsonUtil.convert(mDataProvider.User));
						getContext().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		public void onResume() {
			// Any exception while binding, such as a null list or field, is printed, and the
			// remaining steps for this row are skipped.
			try {
				this.text_doctor_name.setText(this.mDataProvider.User.Name);
				
				CommonUtility.setHosLevel(mHosLevel, this.mDataProvider.User.Hospital_Level);
				
				// The count label shows only for a positive project_count; zero or a negative
				// value hides it.
				if(mDataProvider.User.project_count>0){
					this.mProjectNum.setVisibility(View.VISIBLE);
					this.mProjectNum.setText(this.mDataProvider.User.project_count+"个线下治疗项目");
				}else{
					this.mProjectNum.setVisibility(View.GONE);
				}
				
				// Compares the string forms of both Uids, so the check image shows only on the row
				// that matches the user given to setUser.
				if(mCheckUser!=null && (mCheckUser.Uid+"").equals(this.mDataProvider.User.Uid+"")){
					this.mCheckImage.setVisibility(View.VISIBLE);
				}else{
					this.mCheckImage.setVisibility(View.GONE);
				}
				if(isDoctor){
					this.mDoctorSkill.setVisibility(View.VISIBLE);
					// Old tags are cleared first so that tags from an earlier binding of this row
					// are not kept; null and empty entries add no tag.
					this.mDoctorSkill.removeAllViews();
					//--设置医生的擅长信息
					List<String> array = this.mDataProvider.User.Skilled;
					for (String str : array) {
						if (null != str && !str.equals("")) {
							loadFlowlayoutData(this.mDoctorSkill,str);
							// Runs after each added tag and overrides the -1 that
							// loadFlowlayoutData sets, so the layout is left with a maximum of one
							// line.
							mDoctorSkill.setMaxLines(1);
						}
					}
					//--设置医生的专业信息
					List<String> prof = this.mDataProvider.User.Professional;
					StringBuilder profBuilder = new StringBuilder();
					for (String str : prof) {
						profBuilder.append(str).append(",");
					}
					// Every entry is followed by a comma, so the last comma is removed: [A, B]
					// builds "A,B," and then becomes "A,B". An empty list leaves the title empty.
					if (profBuilder.length() > 0) {
						profBuilder.replace(profBuilder.length() - 1, profBuilder.length(), "");
					}
					text_doctor_title.setText(profBuilder.toString());
					//--设置医生的医院名称信息
					String Hostiptal = this.mDataProvider.User.Hospital_ShortName;
					// Falls back to the full hospital name when the short name is null or empty.
					if(Hostiptal != null && !Hostiptal.equals("")){
						text_doctor_hospital.setText(Hostiptal);
					}else{
						text_doctor_hospital.setText(this.mDataProvider.User.Hospital);
					}
					//--设置医生的金额信息
					StringBuilder builder = new StringBuilder();
					double cost = this.mDataProvider.User.Cost;
					String coststr = "图文咨询  免费";
					// A positive cost is printed without a trailing .0, so 150.0 gives "150.0" and
					// then 150, while 150.5 stays as it is. A cost of zero or less keeps the
					// free-consultation text.
					if(cost > 0){
						coststr = this.mDataProvider.User.Cost+"";
						if(coststr.endsWith(".0")){
							coststr = coststr.substring(0, coststr.length() - 2);
						}
						builder.append("图文咨询").append("￥").append(coststr);
					}else{
						builder.append(coststr);
					}
					// An Is_Accept_Appoint of 0 shows the busy label in gray instead of the price;
					// any other value shows the price text in blue.
					if(this.mDataProvider.User.Is_Accept_Appoint == 0){
						text_charge.setText("医生忙碌中");
						text_charge.setBackgroundResource(R.drawable.round_btn_frame_gray);
						text_charge.setTextColor(Color.parseColor("#aaaaaa"));
					}else{
						text_charge.setBackgroundResource(R.drawable.round_btn_frame_blue);
						text_charge.setTextColor(Color.parseColor("#50B0E3"));
						text_charge.setText(builder);
					}
				}else{
					// For patients, the charge, skill and project views are hidden, and the
					// hospital line shows gender and age instead.
					text_charge.setVisibility(View.GONE);
					this.mDoctorSkill.setVisibility(View.GONE);
					this.mProjectNum.setVisibility(View.GONE);
					//患者
					StringBuilder builder = new StringBuilder();
					String gender = CommonUtility.sex.get(this.mDataProvider.User.Sex);
					String age = CommonUtility.getAgeByBirthday(this.mDataProvider.User.Birth.toLocaleString());
					String nation = this.mDataProvider.User.Nation;
					String city = this.mDataProvider.User.City;
					String marriage = CommonUtility.marry.get(this.mDataProvider.User.Marital_Status);
					builder.append(gender);
					if (!CommonUtility.isNull(age))
						builder.append("，");
					builder.append(age + "岁");
					
					text_doctor_hospital.setText(builder.toString());
				}
				
				String iconPath = this.mDataProvider.User.Pic;
				
				// A path that does not contain GlobalSettings.HTTP is treated as relative and gets
				// a fixed base address. A path with no dot, such as abc, also gets Constant.IMG_TH
				// appended, while abc.jpg gets only the base.
				if(!this.mDataProvider.User.Pic.contains(GlobalSettings.HTTP)){
					if (iconPath.indexOf(".") != -1) {
						iconPath = "http://www.weldevel.example/mfpic/" + iconPath;
					} else {
						iconPath = "http://www.weldevel.example/mfpic/" + iconPath + Constant.IMG_TH;
					}
				}
				
				// The user's Sex is passed along with the path and the adapter's shared
				// BitmapUtils.
				CommonUtility.displayHeadImage(img, mBitmapUtils, iconPath, getContext().getResources(),this.mDataProvider.User.Sex);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}
		/**(加载医生的擅长流布局)
		 */
		private void loadFlowlayoutData(FlowLayout mparent, String str) {
			// Blank or whitespace-only strings add nothing. Every other string becomes one small
			// rounded TextView tag, sized in dp through OUtil.dp2px.
			if(str!= null && !str.trim().equals("")){
				TextView symptomButton = new TextView(getContext());
				symptomButton.setTextColor(getResources().getColor(R.color.text_tip));
				symptomButton.setBackgroundResource(R.drawable.round_btn_frame_white);
				symptomButton.setText(str);
				symptomButton.setTextSize(10);
				symptomButton.setHeight((int)OUtil.dp2px(getContext(), 17f));
				
				symptomButton.setPadding((int)OUtil.dp2px(getContext(), 6f), 
						(int)OUtil.dp2px(getContext(), 0f), 
						(int)OUtil.dp2px(getContext(), 6f), 
						(int)OUtil.dp2px(getContext(), 0f));
				symptomButton.setGravity(Gravity.CENTER_VERTICAL);
				mparent.addView(symptomButton);
				mparent.setMaxLines(-1);
			}
		}
	}
}
