/*
 * Shows consultation questions as list rows, each built from one QuestionAnswer: the patient
 * profile, the question text, the time since posting, a colored status badge, an optional reward,
 * photo thumbnails and the answering doctor's details. On a container change the adapter creates
 * the image loader and the badge padding sizes, and every onResume reads them. Once
 * setShowTitle(true) has been called, each row scans the list captured at that moment to decide
 * whether it is the single row that shows the header. Thumbnails open a photo viewer on the
 * full-size images.
 */
package com.mellatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.ui.OImageView;
import cn.o.app.ui.photo.PhotoExtra;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.PhotoActivity;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.StringArrayUtil;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * 问诊列表adapter
 */
public class QuestionAdapter extends OAdapter<QuestionAnswer> {
	protected BitmapUtils mBitmapUtils;
	/**
	 * Horizontal badge padding of 6dp, converted to pixels; mPadH below is the vertical padding of
	 * 3dp.
	 */
	int mPad;
	int mPadH;
	boolean mShowTitle;

	@Override
	protected void onContainerChanged() {
		
		mBitmapUtils = new BitmapUtils(getContext());
		mPad = (int) OUtil.dp2px(getContext(), 6);
		mPadH = (int) OUtil.dp2px(getContext(), 3);
	}

	@Override
	public IItemView<QuestionAnswer> getItemView() {
	
		return new QuestionItemView(getContext());
	}

	public void setShowTitle(boolean showTitle) {
		mShowTitle = showTitle;
		// Captures the current data list. When showTitle is true, onResume iterates this list, so
		// it must be called after the data is set. Later changes to the data provider are not seen
		// unless this is called again.
		answers = (List<QuestionAnswer>) getDataProvider();
	}
	List<QuestionAnswer> answers;
	class QuestionItemView extends OItemView<QuestionAnswer> {
		protected TextView mContentText, mProfileText,tv_title, mDateText, mZhenDuanText, mDoctorNameText, mDoctorTitleText;
		protected OImageView mDoctorImage;
		protected LinearLayout mImgsLayout, mAnswerDetailLayout;
		protected HorizontalScrollView mImgsScroll;
		protected View mAnswerTopLine;
		/**
		 *mXuanShangStatusText 问诊是否已解答记录
		 */
		protected TextView mXuanShangText, mXuanShangStatusText,add_line_1;
		protected RelativeLayout layout_title;

		public QuestionItemView(Context context) {
			super(context);

		}

		@Override
		public void onCreate() {
			setContentView(R.layout.item_question_2015);
			
			mContentText = findViewById(R.id.text_content, TextView.class);
			mProfileText = findViewById(R.id.text_profile, TextView.class);
			mXuanShangText = findViewById(R.id.text_xuanshang_num, TextView.class);
			mXuanShangStatusText = findViewById(R.id.text_xuanshang_status, TextView.class);
			mDateText = findViewById(R.id.text_date, TextView.class);
			mImgsScroll = findViewById(R.id.hsv_imgs, HorizontalScrollView.class);
			mImgsLayout = findViewById(R.id.ll_imgs, LinearLayout.class);
			mAnswerTopLine = findViewById(R.id.ll_detail_line, View.class);
			mAnswerDetailLayout = findViewById(R.id.ll_detail, LinearLayout.class);
			mDoctorImage = findViewById(R.id.img_doctor_icon, OImageView.class);
			mZhenDuanText = findViewById(R.id.text_zhenduan, TextView.class);
			mDoctorNameText = findViewById(R.id.text_doctor_name, TextView.class);
			mDoctorTitleText = findViewById(R.id.text_doctor_title_hospital, TextView.class);
			tv_title = findViewById(R.id.tv_title, TextView.class);
			add_line_1 = findViewById(R.id.add_line_1, TextView.class);
			layout_title = findViewById(R.id.layout_title, RelativeLayout.class);
		}

		@Override
		public void onResume() {
			StringBuilder sbProfile = new StringBuilder();
			String sex = GlobalSettings.getSex(mDataProvider.Question.Sex);
			if (!OUtil.isEmpty(sex))
				sbProfile.append(sex);
			if(mDataProvider.Question.Age!=0)
				sbProfile.append("  ,  ").append(mDataProvider.Question.Age).append("岁");
			// 问诊内容
			try {
				// If Content is null, replace throws and the catch sets the value unchanged.
				mContentText.setText(mDataProvider.Question.Content.replace("\n", ""));
			} catch (Exception e) {
				mContentText.setText(mDataProvider.Question.Content);
			}
			// 问诊日期
			if (mDataProvider.Question.CreateTime != null) {
				mDateText.setText(CommonUtility.getTimeDiff(mDataProvider.Question.CreateTime.toString(), 5, 10));
			}
			// 问题状态始终显示
			{
				// Every status branch calls setPadding after setBackgroundResource, because a
				// background drawable's own padding can replace the padding the view had.
				mXuanShangStatusText.setVisibility(View.VISIBLE);
				int status = mDataProvider.Question.Status;
				if (status == 1) { // 待接单
					mXuanShangStatusText.setText("待接单");
					mXuanShangStatusText.setTextColor(Color.parseColor("#F5A623"));
					mXuanShangStatusText.setBackgroundResource(R.drawable.bg_tv_daijiedan);
					mXuanShangStatusText.setPadding(mPad, mPadH, mPad, mPadH);
					mXuanShangStatusText.setClickable(true);
				} else if (status == 2) { // 待解答
					mXuanShangStatusText.setText("等待您解答");
					mXuanShangStatusText.setTextColor(Color.parseColor("#EA6F7E"));
					mXuanShangStatusText.setBackgroundResource(R.drawable.bg_tv_dengdaijieda);
					mXuanShangStatusText.setPadding(mPad, mPadH, mPad, mPadH);
					mXuanShangStatusText.setClickable(false);
				} else if (status == 3) {// 已经解答
					mXuanShangStatusText.setTextColor(Color.parseColor("#5ABEB4"));
					mXuanShangStatusText.setBackgroundResource(R.drawable.bg_tv_yijieda);
					mXuanShangStatusText.setPadding(mPad, mPadH, mPad, mPadH);
					mXuanShangStatusText.setText("已解答");
					mXuanShangStatusText.setClickable(false);
				} else {
					mXuanShangStatusText.setText("待评价");
					mXuanShangStatusText.setTextColor(Color.GRAY);
					mXuanShangStatusText.setBackgroundResource(R.drawable.bg_tv_daipingjia);
					mXuanShangStatusText.setPadding(mPad, mPadH, mPad, mPadH);
				}
				
				if(mShowTitle){
					 QuestionAnswer preanswer = null;
					 int pos =-1;
					// Marks the boundary where a status-2 item is directly followed by a status-3
					// item, and pos keeps the last such boundary. With statuses [2, 2, 3, 3], pos
					// becomes 2. With [2, 3, 2, 3], pos ends at 3.
					for(QuestionAnswer answer:answers){
						if(preanswer!=null&&preanswer.Question.Status == 2&&answer.Question.Status == 3){
							pos= answers.indexOf(answer);
							 
						}
						preanswer = answer;
					}
					 // indexOf matches by equals, so each row compares its own first position with
					 // pos. Only the row at pos shows the header.
					 int curpos = answers.indexOf(mDataProvider);
					 if(pos !=-1){
						 if(pos==curpos){
							 layout_title.setVisibility(View.VISIBLE);
							 tv_title.setVisibility(View.VISIBLE);							
						 }else{
							 layout_title.setVisibility(View.GONE);
							 tv_title.setVisibility(View.GONE);	
						 }	 
					 }else{
						 layout_title.setVisibility(View.GONE);
						 tv_title.setVisibility(View.GONE);	
					 }
					
				} else{
					layout_title.setVisibility(View.GONE);
					tv_title.setVisibility(View.GONE);		
				}
			}

			boolean isTextXuanShangVLine = false;
			boolean isTextProfileVLine = false;
			// 是否有悬赏
			if (mDataProvider.Question.Is_Cost == 1) {
				isTextProfileVLine = true;
				mXuanShangText.setVisibility(View.VISIBLE);
				mXuanShangText.setText("￥" + mDataProvider.Question.Cost
						+ (isTextXuanShangVLine ? "  |  " : ""));
			} else {
				mXuanShangText.setVisibility(View.GONE);
			}
			if (isTextProfileVLine) {
				sbProfile.append("  |  ");
			}

			mProfileText.setText(sbProfile);

			// Photos appear only for a certified doctor; otherwise the strip is hidden whatever
			// Pic holds.
			if (CommonUtility.isDoctor() && CommonUtility.isCert()) {
				ArrayList<String> pics = mDataProvider.Question.Pic;
				// onResume runs again each time the row is bound, so old thumbnails are cleared
				// before new ones are added.
				mImgsLayout.removeAllViews();
				if (pics.size() > 0) {
					mImgsScroll.setVisibility(View.VISIBLE);
					for (int i = 0; i < pics.size(); i++) {
						OImageView layout = new OImageView(getContext());
						layout.setIsRoundRect(true);
						layout.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// Each thumbnail is a 70dp square with an 8dp right margin.
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								(int) OUtil.dp2px(getContext(), 70),
								(int) OUtil.dp2px(getContext(), 70));
						layoutParams.setMargins(0, 0,
								(int) OUtil.dp2px(getContext(), 8), 0);
						layout.setLayoutParams(layoutParams);
						// The tag records the photo's position so the click handler can open the
						// viewer at that index.
						layout.setTag(i);
						layout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Context context = getContext();
								// The viewer gets full-size URLs built from each Pic name, e.g.
								// abc becomes the host prefix plus abc_src.jpg. An entry that is
								// already a full URL is passed as it is.
								ArrayList<String> paths = new ArrayList<String>();
								int size = mDataProvider.Question.Pic.size();
								for (int i = 0; i < size; i++) {
									String pic = mDataProvider.Question.Pic.get(i);
									if (pic.contains(GlobalSettings.HTTP))
										paths.add(pic);
									else
										paths.add("http://www.pic-host.example/mfpic/"
												+ pic
												+ "_src.jpg");
								}
								int index = (Integer) v.getTag();
								PhotoExtra extra = new PhotoExtra();
								extra.setDisplayedIndex(index);
								extra.setPhotos(paths);
								Intent intent = new Intent(context,
										PhotoActivity.class);
								extra.putTo(intent);
								context.startActivity(intent);
							}
						});
						String tmp = pics.get(i);
						String path;
						if (tmp.contains(GlobalSettings.HTTP))
							path = tmp;
						else
							path = "http://www.pic-host.example/mfpic/" + tmp + "_th.jpg";
						mBitmapUtils.display(layout, path);
						mImgsLayout.addView(layout);
					}
				} else {
					mImgsScroll.setVisibility(View.GONE);
				}
			} else {
				mImgsScroll.setVisibility(View.GONE);
			}

			// Status 1 rows never show doctor details. For other statuses, the block shows only
			// when the doctor has a name.
			if (mDataProvider.Question.Status != 1) {
				// 是否有医生回答记录
				if(!OUtil.isEmpty(mDataProvider.Doctor_User.Name)) {
					mAnswerTopLine.setVisibility(View.VISIBLE);
					mAnswerDetailLayout.setVisibility(View.VISIBLE);//解答信息
				} else {
					mAnswerTopLine.setVisibility(View.GONE);
					mAnswerDetailLayout.setVisibility(View.GONE);//解答信息
					// Returning here skips the icon, title and diagnosis updates; the detail
					// layout is already hidden.
					return;
				}
				String iconPath = mDataProvider.Doctor_User.Pic;
				// A name without an extension gets the thumbnail suffix: abc becomes abc_th.jpg,
				// and abc.png stays as it is. The host prefix is added in both cases.
				if (iconPath.lastIndexOf(".") == -1) {
					iconPath += "_th.jpg";
				}
				iconPath = "http://www.pic-host.example/mfpic/" + iconPath;
				CommonUtility.displayHeadImage(mDoctorImage, mBitmapUtils,
						iconPath, getContext().getResources(),
						mDataProvider.Question.Sex);

				mDoctorNameText.setText(mDataProvider.Doctor_User.Name);

				// Each present part is prefixed with " | ". A professional title X and a hospital
				// Y give " | X | Y", and blank or null parts are left out.
				StringBuilder sb = new StringBuilder();
				String tmp = StringArrayUtil
						.toString(mDataProvider.Doctor_User.Professional);
				if (tmp != null && !tmp.trim().equals("")) {
					sb.append(" | ");
					sb.append(tmp);
				}
				if (mDataProvider.Doctor_User.Hospital != null
						&& !mDataProvider.Doctor_User.Hospital.trim().equals(
								"")) {
					sb.append(" | ");
					sb.append(mDataProvider.Doctor_User.Hospital);// 不显示简称录入值
					System.out
							.println("============QuestionAdpter===hospital===1111111111111========"
									+ mDataProvider.Doctor_User.Hospital_ShortName);
					System.out
							.println("============QuestionAdpter===Hospital===2222222222222========"
									+ mDataProvider.Doctor_User.Hospital);
				}

				mDoctorTitleText.setText(sb);

				// A non-empty diagnosis is shown in double quotes; otherwise a waiting message is
				// shown.
				if (!OUtil.isEmpty(mDataProvider.Answer.Malady)) {
					mZhenDuanText.setText("\"" + mDataProvider.Answer.Malady
							+ "\"");
				} else {
					mZhenDuanText.setText("等待医生创建解答...");
				}
			} else {
				mAnswerTopLine.setVisibility(View.GONE);
				mAnswerDetailLayout.setVisibility(View.GONE);// 解答信息
			}
		}

	}
}
