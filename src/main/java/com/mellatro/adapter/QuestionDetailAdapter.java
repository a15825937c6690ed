/*
 * Shows each question-and-answer record as a detail row and handles the actions a viewer can take
 * on it. The adapter creates a QuestionItemDetailView for each item. Its onCreate inflates the row
 * and attaches one shared click listener. Its onResume fills the row from mDataProvider, choosing
 * which sections appear from the question's Status, whether the viewer is a doctor and whether the
 * viewer asked or answered the question. The click listener then opens other screens or sends the
 * accept and favorite requests. The host activity from setActivity, the BitmapUtils built in
 * onContainerChanged and the logged-in user and token in GlobalSettings are shared by all rows.
 */
package com.mellatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OImageView;
import cn.o.app.ui.photo.PhotoExtra;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.connection.ConnectionCommon;
import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.ChatActivityVer205;
import com.mivatec.skin.CreateProjectCommentActivity;
import com.mivatec.skin.DoctorDetailActivity;
import com.mivatec.skin.KepuHaoyaoshiActivity;
import com.mivatec.skin.LoginActivity;
import com.mivatec.skin.PhotoActivity;
import com.mivatec.skin.ZhiliaofanganActivity;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.extra.QuestionAnswerExtra;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.FollowSetTask;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.net.entity.Treatment;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.ShareUtil;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class QuestionDetailAdapter extends OAdapter<QuestionAnswer> {

	/**
	 * Host activity used for resources, image views, network tasks and starting screens;
	 * setActivity must be called before rows are bound, because onResume dereferences it.
	 */
	BasicActivity activity;

	@Override
	protected void onContainerChanged() {
		// Rebuilt whenever the container changes, so rows always load images through a BitmapUtils
		// tied to the current context; onResume needs it to be set before any image is displayed.
		mBitmapUtils = new BitmapUtils(getContext());
	}

	public void setActivity(BasicActivity activity) {
		this.activity = activity;
	}

	@Override
	public IItemView<QuestionAnswer> getItemView() {
		return new QuestionItemDetailView(getContext());
	}

	/**
	 * One reusable row; every view field below is looked up once in onCreate and filled again on
	 * each onResume from mDataProvider.
	 */
	class QuestionItemDetailView extends OItemView<QuestionAnswer> {
		public QuestionItemDetailView(Context context) {
			super(context);
		}

		RelativeLayout mDoctorParent;
		RelativeLayout mQuestionHint;
		RelativeLayout mAnswerDetail;
		RelativeLayout mAfterAccept;
		TextView mQuestionContent;
		TextView mQuestionTime;
		TextView mLocation;
		TextView mShouCang;
		TextView mAccept;
		TextView mComment;
		LinearLayout mParent;
		LinearLayout mCommentParent;
		LinearLayout mMethod;
		HorizontalScrollView mScrollView;
		LinearLayout mLlImages;
		TextView mShare;
		RelativeLayout mStartSession;
		RelativeLayout mStartEdit;
		RelativeLayout mQuestionDetail;
		RelativeLayout mCuoshiDetail;
		RelativeLayout mPinJia;
		ImageView mGuanzhuDrawable;
		LinearLayout mUnanswer;
		TextView mAnswerTip;
		OImageView mDoctorImage;
		TextView mDoctorName;
		TextView mDoctorProfession;
		TextView mDoctorHospital;
		TextView mAnswerContent;
		TextView mPatientComment;
		TextView mDoctorComment1;
		TextView mAnswerTime;
		TextView mLevel;
		View add_line_2;
		LinearLayout chakanhuihua;
		@Override
		public void onCreate() {
			setContentView(R.layout.item_question_detail);
			mDoctorParent = findViewById(R.id.doctor_yijian,
					RelativeLayout.class);
			mQuestionContent = findViewById(R.id.text_content, TextView.class);
			mLocation = findViewById(R.id.text_guanzhu_num, TextView.class);
			mQuestionTime = findViewById(R.id.text_guanzhu_date, TextView.class);
			mAccept = findViewById(R.id.accept, TextView.class);
			mShouCang = findViewById(R.id.btn_guanzhu, TextView.class);
			mGuanzhuDrawable = findViewById(R.id.btn_guanzhu_drawable,
					ImageView.class);
			mParent = findViewById(R.id.btn_guanzhu_parent, LinearLayout.class);
			mCommentParent = findViewById(R.id.btn_comment_parent,
					LinearLayout.class);
			mQuestionHint = findViewById(R.id.question_hint,
					RelativeLayout.class);
			mShare = findViewById(R.id.btn_share, TextView.class);
			mStartSession = findViewById(R.id.btn_huihuawenzhen,
					RelativeLayout.class);
			mStartEdit = findViewById(R.id.btn_zhiliaofangan,
					RelativeLayout.class);
			mAnswerDetail = findViewById(R.id.answer_detail,
					RelativeLayout.class);
			mLlImages = findViewById(R.id.ll_imgs, LinearLayout.class);
			mScrollView = findViewById(R.id.hsv_imgs,
					HorizontalScrollView.class);
			mAfterAccept = findViewById(R.id.ll_zhiliao_fangan,
					RelativeLayout.class);
			mComment = findViewById(R.id.btn_comment, TextView.class);
			mQuestionDetail = findViewById(R.id.question_detail,
					RelativeLayout.class);
			mLevel = findViewById(R.id.pingjia_tubiao, TextView.class);

			mAnswerTime = findViewById(R.id.question_time, TextView.class);
			mAnswerContent = findViewById(R.id.text_jieda_result,
					TextView.class);
			mPinJia = findViewById(R.id.pingjia_parent, RelativeLayout.class);
			mPatientComment = findViewById(R.id.text_comment_value,
					TextView.class);
			mDoctorName = findViewById(R.id.doctor_name, TextView.class);
			mDoctorProfession = findViewById(R.id.doctor_professional,
					TextView.class);
			mDoctorComment1 = findViewById(R.id.text_comment_value_doctor,
					TextView.class);
			add_line_2 = findViewById(R.id.comment_divider, View.class);

			mDoctorHospital = findViewById(R.id.doctor_hospital_name,
					TextView.class);
			mCuoshiDetail = findViewById(R.id.cuoshi_parent,
					RelativeLayout.class);
			mUnanswer = findViewById(R.id.question_unanswer,
					LinearLayout.class);
			mDoctorImage = findViewById(R.id.img_doctor_icon,
					OImageView.class);
			mMethod = findViewById(R.id.text_zhiliaocuoshi, LinearLayout.class);
			mAnswerTip = findViewById(R.id.answer_tip, TextView.class);

			// One listener serves all these views and tells them apart by view id in its switch,
			// so a new clickable view needs both a registration here and a matching case there.
			mParent.setOnClickListener(listener);
			mAccept.setOnClickListener(listener);
			mStartSession.setOnClickListener(listener);
			mStartEdit.setOnClickListener(listener);
			mCommentParent.setOnClickListener(listener);
			mDoctorImage.setOnClickListener(listener);
			mDoctorParent.setOnClickListener(listener);
			findViewById(R.id.btn_share_parent).setOnClickListener(listener);
			
			chakanhuihua = findViewById(R.id.chakanhuihua, LinearLayout.class);
			chakanhuihua.setOnClickListener(listener);
		}

		@Override
		public void onResume() {

			// The view-consultation entry is shown only to the user who asked the question.
			if (GlobalSettings.sUser != null && mDataProvider.Patient_User.Uid.equals(GlobalSettings.sUser.Uid)){
				chakanhuihua.setVisibility(View.VISIBLE);
			}else{
				chakanhuihua.setVisibility(View.GONE);
			}
			
			mQuestionContent.setText(mDataProvider.Question.Content);
			mQuestionTime.setText(CommonUtility.getTimeDiff(
					mDataProvider.Question.CreateTime.toString(), 5, 10));
			StringBuilder str = new StringBuilder();
			ArrayList<String> part = mDataProvider.Question.Part;
			StringBuilder sb = new StringBuilder();
			// Each body part is followed by a comma; the branches below replace the final comma.
			// For example, parts face and neck with Cost 50.0 become "face,neck | " followed by
			// the reward label and 50.0, while the same parts with Cost 0 become "face,neck".
			for (String item : part) {
				sb.append(item).append(",");
			}
			// Only the favorited state is applied here; the favorite button in the listener later
			// reads this label text to decide whether to add or cancel.
			if (mDataProvider.Is_Follow == 1) {
				mShouCang.setText("已收藏");
				mShouCang.setTextColor(activity.getResources().getColor(R.color.border_blue));
				mGuanzhuDrawable.setImageResource(R.drawable.doctor_stared);
			}
			if (mDataProvider.Question.Cost != 0.0) {
				// A length above 1 means at least one part was appended, so there is a trailing
				// comma to replace; with no parts the reward label stands alone.
				if (sb.length() > 1)
					sb.replace(sb.length() - 1, sb.length(), " | ").append(
							"悬赏：￥" + mDataProvider.Question.Cost);
				else
					sb.append("悬赏：￥" + mDataProvider.Question.Cost);
			} else {
				if (sb.length() > 1)
					sb.replace(sb.length() - 1, sb.length(), "");
			}

			mLocation.setText(sb.toString());

			if (mDataProvider != null) {
				// The comment button is shown to the asker only after the question reaches Status
				// 3 and has not yet been appraised; the check below hides it again for logged-out
				// viewers.
				if (GlobalSettings.sUser != null) {
					if ((mDataProvider.Patient_User.Uid + "")
							.equals(GlobalSettings.sUser.Uid + "")) {
						if (mDataProvider.Question.Is_Appraise == 0
								&& mDataProvider.Question.Status == 3) {
							mCommentParent.setVisibility(View.VISIBLE);
						} else {
							mCommentParent.setVisibility(View.GONE);
						}
					}
				}
			}

			if (GlobalSettings.sUser == null)
				mCommentParent.setVisibility(View.GONE);
			// Before Status 3 no answer is shown. Doctors see an accept button, or, when they hold
			// the question at Status 2, the treatment-plan entry; a doctor who is not the
			// answering doctor sees neither at Status 2. Patients see a waiting tip instead.
			if (mDataProvider.Question.Status != 3) {
				if (CommonUtility.isDoctor()) {
					mQuestionDetail.setVisibility(View.GONE);
					
					// Uids are compared as strings so that number and text ids with the same
					// digits match.
					if((mDataProvider.Doctor_User.Uid + "").equals(GlobalSettings.sUser.Uid + "")){
						if(mDataProvider.Question.Status==2){
							mAccept.setVisibility(View.GONE);
							mAfterAccept.setVisibility(View.VISIBLE);
						}else{
							mAccept.setVisibility(View.VISIBLE);
							mAfterAccept.setVisibility(View.GONE);
						}
					}else{
						if(mDataProvider.Question.Status==2){
							mAccept.setVisibility(View.GONE);
							mAfterAccept.setVisibility(View.GONE);
						}else{
							mAccept.setVisibility(View.VISIBLE);
							mAfterAccept.setVisibility(View.GONE);
						}
					}

				} else {
					mUnanswer.setVisibility(View.VISIBLE);
					if (mDataProvider.Question.Status == 1) {
						mQuestionDetail.setVisibility(View.GONE);
						mAnswerTip.setText("等待接单······");
					} else if (mDataProvider.Question.Status == 2) {

						mAnswerDetail.setVisibility(View.GONE);
						mAnswerTip.setText("问题解答中······");
						mCuoshiDetail.setVisibility(View.GONE);
						mPinJia.setVisibility(View.GONE);
					}
				}
			} else {
				// Status 3 means an answer exists, so the answer, treatments, comments and answer
				// time are filled in.
				mQuestionDetail.setVisibility(View.VISIBLE);

				// A Level of 3 keeps the appraisal section visible even when its text is empty;
				// any other level hides it when the text is blank.
				if (mDataProvider.Appraise.Level == 3) {

				} else {
					if (mDataProvider.Appraise.Content == null
							|| mDataProvider.Appraise.Content.trim().equals(
									"")) {
						mPinJia.setVisibility(View.GONE);
					}
				}

				// Drug names in the diagnosis link to the drug lookup page
				if(mDataProvider.HaoYaoShi_Drugs!=null && mDataProvider.HaoYaoShi_Drugs.size()>0){
					
					String tmp = mDataProvider.Answer.Malady;
					
					SpannableString malady = new SpannableString(mDataProvider.Answer.Malady);
					// indexOf finds only the first occurrence, so a drug named twice gets one
					// link. For Malady "use X daily" and drug "X", the span covers 4 to 5.
					for (String yao:mDataProvider.HaoYaoShi_Drugs) {
						int start = tmp.indexOf(yao);
						if(start>=0){
							// Each span captures its own drug name and opens the drug lookup
							// screen with it as seekKey.
							malady.setSpan(new ClickableSpan() {
								@Override
								public void onClick(View widget) {
									Intent i = new Intent();
									i.putExtra("seekKey", yao);
									i.setClass(getContext(), KepuHaoyaoshiActivity.class);
									getContext().startActivity(i);
								}
								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);
									ds.setColor(Color.parseColor("#Ec4534"));
									ds.setUnderlineText(true);
								}
							}, start, yao.length()+start, 0);
						}
					}
					mAnswerContent.setTextColor(Color.parseColor("#757A86"));
					mAnswerContent.setText(malady);
					// LinkMovementMethod is required for the ClickableSpans to receive taps.
					mAnswerContent.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					mAnswerContent.setText(mDataProvider.Answer.Malady);
				}
				// Cleared first because the row is reused and earlier treatment lines would
				// otherwise stay.
				mMethod.removeAllViews();
				if (mDataProvider.Answer.Treatments.size() > 0) {
					for (Treatment treat : mDataProvider.Answer.Treatments) {
						TextView text = new TextView(getContext());
						text.setTextSize(14);
						text.setTextColor(Color.parseColor("#757A86"));
						text.setPadding(0, 7, 0, 7);
						// A treatment with no drug leaves its TextView empty and it is skipped
						// below, even if it has advice; otherwise any advice follows the drug
						// after a comma, as in "drugA,twice a day".
						String s = treat.Drug;
						if (s == null || s.trim().equals("")) {

						} else {
							if (!(treat.Advice == null || treat.Advice
									.trim().equals(""))) {
								s += "," + treat.Advice;
							}
							
							SpannableString style = new SpannableString(s);
							// A null drug list is treated as empty, so the treatment text is still
							// set, only without links.
							for (String yao:mDataProvider.HaoYaoShi_Drugs != null ? mDataProvider.HaoYaoShi_Drugs : new ArrayList<String>()) {
								
								int start = s.indexOf(yao);
								if(start>=0){
									style.setSpan(new ClickableSpan() {
										@Override
										public void onClick(View widget) {
											Intent i = new Intent();
											i.putExtra("seekKey", yao);
											i.setClass(getContext(), KepuHaoyaoshiActivity.class);
											getContext().startActivity(i);
										}
										@Override
										public void updateDrawState(TextPaint ds) {
											super.updateDrawState(ds);
											ds.setColor(Color.parseColor("#Ec4534"));
											ds.setUnderlineText(true);
										}
									}, start, yao.length()+start, 0);
								}
							}
							
							text.setText(style);
							text.setMovementMethod(LinkMovementMethod.getInstance());
						}
						if (text.getText() == null
								|| text.getText().toString().trim().equals("")) {
						} else {
							mMethod.addView(text);
						}
					}
					// If every treatment was blank, the treatment section is hidden rather than
					// shown empty.
					if (mMethod.getChildCount() <= 0) {
						mCuoshiDetail.setVisibility(View.GONE);
					}
				} else {
					mCuoshiDetail.setVisibility(View.GONE);
				}
				// The doctor's reply is shown only together with a non-empty patient comment.
				if (mDataProvider.Appraise.Content == null
						|| mDataProvider.Appraise.Content.equals("")) {
					mPatientComment.setVisibility(View.GONE);
				} else {
					mPatientComment.setVisibility(View.VISIBLE);
					if (!(mDataProvider.Appraise.Doctor_Content == null || mDataProvider.Appraise.Doctor_Content.trim().equals(""))) {
						mDoctorComment1.setVisibility(View.VISIBLE);
						add_line_2.setVisibility(View.VISIBLE);
						String doctorName = mDataProvider.Doctor_User.Name + "大夫回复：";
						// The doctor's name and reply label form a prefix that is colored gray
						// over its own length, leaving the reply text in the view's default color.
						SpannableString commentStyle =  new SpannableString(doctorName + mDataProvider.Appraise.Doctor_Content);
						commentStyle.setSpan(new ForegroundColorSpan(Color.parseColor("#aaaaaa")), 0, doctorName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mDoctorComment1.setText(commentStyle);
					}
				
					mPatientComment.setText(mDataProvider.Appraise.Content);
				}
				// Runs after the answer text was set so that, for anyone other than the asker or a
				// logged-out viewer, it replaces the answer with the not-public notice and hides
				// the treatments and hint.
				if (mDataProvider.Answer.Is_Hide_Answer == 1) {
					if (GlobalSettings.sUser == null || !
							(mDataProvider.Patient_User.Uid+"")
									.equals(GlobalSettings.sUser.Uid + "")) {
						mCuoshiDetail.setVisibility(View.GONE);
						mQuestionHint.setVisibility(View.GONE);
						mAnswerContent.setText("医生选择解答意见不公开，仅提问者可以看到");
					}

				}
				mAnswerTime.setText(CommonUtility.getTimeDiff(
						mDataProvider.Answer.CreateTime.toString(), 5, 10));
			}
			// Question photos are shown only to certified doctors or to the asker, whose uid is
			// read from GlobalSettings.sUid here.
			if ((CommonUtility.isDoctor() && CommonUtility.isCert()) || 
					(mDataProvider.Patient_User.Uid+"").equals(GlobalSettings.sUid+"")) {
				// Cleared first so a reused row does not keep the previous question's thumbnails.
				mLlImages.removeAllViews();
				ArrayList<String> imgs = mDataProvider.Question.Pic;
				if (imgs.size() > 0) {
					mLlImages.setVisibility(View.VISIBLE);
					// One array of full-size URLs is shared by all thumbnails of this question, so
					// the photo viewer can page through every picture from any of them.
					String[] urls = new String[imgs.size()];
					for (int j = 0; j < imgs.size(); j++) {
						String imgPath;
						OImageView layout = new OImageView(activity);
						layout.setIsRoundRect(true);
						layout.setId(R.id.imgLayout_show);
						layout.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// Each thumbnail is a 70dp square with an 8dp gap on its right.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								(int) OUtil.dp2px(activity, 70),
								(int) OUtil.dp2px(activity, 70));
						params.setMargins(0, 0, (int) OUtil.dp2px(activity, 8),
								0);
						layout.setLayoutParams(params);
						// A path that already contains the HTTP prefix is used as is for both the
						// thumbnail and the full image; otherwise the thumbnail gets the IMG_TH
						// suffix and the full image is built from REQUEST_PIC_PATH with the
						// IMG_SRC suffix.
						if (imgs.get(j).contains(GlobalSettings.HTTP)) {
							imgPath = imgs.get(j);
							urls[j] = imgs.get(j);
						} else {
							imgPath = "http://www.pictures.example/mfpic/"
									+ imgs.get(j) + Constant.IMG_TH;
							urls[j] = ConnectionCommon
								.getInstance().REQUEST_PIC_PATH
								+ imgs.get(j) + Constant.IMG_SRC;
						}
						mBitmapUtils.display(layout, imgPath);
						mLlImages.addView(layout);
						layout.setOnClickListener(listener_img);
						// The plain tag holds the position and tag_obj holds the URL array;
						// listener_img reads both.
						layout.setTag(j);
						layout.setTag(R.id.tag_obj, urls);
					}
				} else {
					mLlImages.setVisibility(View.GONE);
				}
			} else {
				mLlImages.setVisibility(View.GONE);
			}

			// From Status 2 on, a doctor is attached, so the doctor's name, first profession,
			// hospital and portrait are shown.
			if (mDataProvider.Question.Status != 1) {
				mDoctorName.setText(mDataProvider.Doctor_User.Name);
				ArrayList<String> professions = mDataProvider.Doctor_User.Professional;
				StringBuilder sb1 = new StringBuilder();
				// The break keeps only the first profession, followed by a space.
				for (String profession : professions) {
					sb1.append(profession).append(" ");
					break;
				}
				String url = null;
				// Portraits without the HTTP prefix are relative names and get the image host and
				// the _src.jpg suffix.
				if (mDataProvider.Doctor_User.Pic.contains(GlobalSettings.HTTP)) {
					url = mDataProvider.Doctor_User.Pic;
				} else {
					url = "http://www.pictures.example/mfpic/"
							+ mDataProvider.Doctor_User.Pic
							+ "_src.jpg";
				}
				CommonUtility.displayHeadImage(mDoctorImage, mBitmapUtils, url, getContext()
						.getResources(), mDataProvider.Patient_User.Sex);
				mDoctorProfession.setText(sb1.toString());
				mDoctorHospital.setText(mDataProvider.Doctor_User.Hospital);
			}
		}

		/**
		 * Shared by every clickable view in the row; each case reads the row's current
		 * mDataProvider at the time of the click.
		 */
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.text_jiedan_doctor:
					Intent intent = new Intent(activity,
							DoctorDetailActivity.class);
					// The tag's string form is passed as the doctor identity.
					intent.putExtra("identity_key", v.getTag().toString());
					activity.startActivity(intent);
					break;
				case R.id.doctor_yijian:
					Intent intent1 = new Intent(activity,
							DoctorDetailActivity.class);
					try {
						// The doctor is serialized to JSON for the detail screen; if conversion
						// fails, the exception is printed and nothing opens.
						intent1.putExtra("identity_key", JsonUtil
								.convert(mDataProvider.Doctor_User));
						activity.startActivity(intent1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.btn_comment_parent:
					// 去评价页面
					Intent intent2 = new Intent(activity,
							CreateProjectCommentActivity.class);
					QuestionAnswerExtra questionExtra = new QuestionAnswerExtra();
					questionExtra.setQuestionAnswer(mDataProvider);
					// The comment screen opens only if the record was written into the intent.
					if (questionExtra.putTo(intent2)) {
						activity.startActivity(intent2);
					}
					break;
				case R.id.btn_zhiliaofangan:
					// 去编辑页面
					if (!CommonUtility.isNull(GlobalSettings.sUser)) {
						Intent intent3 = new Intent(activity,
								ZhiliaofanganActivity.class);
						try {
							intent3.putExtra("identity_key",
									JsonUtil.convert(mDataProvider));
							activity.startActivity(intent3);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						activity.startActivity(new Intent(activity,
								LoginActivity.class));
					}
					break;
				case R.id.btn_huihuawenzhen:
					// 去聊天页面
					if (!CommonUtility.isNull(GlobalSettings.sUser)) {
						Intent intent5 = new Intent(activity,
								ChatActivityVer205.class);
						try {
							intent5.putExtra("identity_key",
									JsonUtil.convert(mDataProvider));
							activity.startActivity(intent5);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						activity.startActivity(new Intent(activity,
								LoginActivity.class));
					}
					break;
				case R.id.btn_share_parent:
					if (!CommonUtility.isNull(GlobalSettings.sUser)) {
						try {
							// The share link is built from the question id, and ShareUtil.share
							// receives the question's content along with it.
							String url = "http://www.share.example/WeChat/MenuData/questionInfo/qid/"+ mDataProvider.Question.Qid;
							StringBuilder str1 = new StringBuilder();
							ArrayList<String> part = mDataProvider.Question.Part;
							StringBuilder sb = new StringBuilder();
							for (String item : part) {
								sb.append(item).append(",");
							}
							if (sb.length() > 1)
								str1.append(sb.replace(sb.length() - 1,
										sb.length(), ",").toString());
							StringBuilder sb1 = new StringBuilder();
							ArrayList<String> symptoms = mDataProvider.Question.Symptom;
							for (String item : symptoms) {
								sb1.append(item).append(",");
							}
							String string = "";
							if (sb1.length() > 1)
								string = sb1.replace(sb1.length() - 1,
										sb1.length(), ",").toString();					
							if (sb.length() > 1)
								str1.append("  |  ").append(string);
							ShareUtil.share(activity,  url,mDataProvider.Question.Content
									,	mDataProvider.Question.Content,null);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} else {
						activity.startActivity(new Intent(activity,
								LoginActivity.class));
					}
					break;					
				case R.id.accept:
					if (!CommonUtility.isNull(GlobalSettings.sUser)) {
						// 接单

						HashMap<String, Object> jieda_params = new HashMap<String, Object>();
						// Accepting sends Question.Set with Status 2 and the current user as
						// Doctor_Uid, which moves the question into the state where the doctor
						// gets the treatment-plan entry.
						jieda_params.put("api", "Question.Set");
						jieda_params.put("Status", 2);
						jieda_params.put("token", GlobalSettings.sToken);
						try {
							jieda_params.put("Doctor_Uid",
									GlobalSettings.sUser.Uid);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						jieda_params.put("qid", mDataProvider.Question.Qid);
						RequestTaskIntercept
								.requestIntercept(
										activity,
										"mf_test/handler.aspx",
										new RequestHandler(
												activity,
												new HandlerCallback() {

													@Override
													public void callback(
															Object o) {

														// A null response is ignored; a non-200 result shows
														// the server's ResultMessage, or a generic failure
														// tip when that field cannot be read.
														if (!CommonUtility
																.isNull(o)) {
															JSONObject obj = (JSONObject) o;
															if (CommonUtility
																	.response200(obj)) {
																CommonUtility
																		.tip(
																				activity,
																				"您已经成功接单");	
																// On success the row switches to the accepted layout
																// right away, without reloading the data.
																mAccept.setVisibility(View.GONE);
																mAfterAccept.setVisibility(View.VISIBLE);
															} else {
																try {
																	CommonUtility
																			.tip(
																					activity,
																					obj.getString("ResultMessage"));
																} catch (Exception e) {
																	CommonUtility
																			.tip(
																					activity,
																					"接单失败");
																}
															}
														}
													}
												}), jieda_params);

					} else {
						activity.startActivity(new Intent(activity,
								LoginActivity.class));
					}
					break;
				case R.id.btn_guanzhu_parent:
					// Equivalent to: no logged-in user or no token, in which case the login screen
					// opens.
					if (!CommonUtility.isNull(GlobalSettings.sUser) == false
							|| GlobalSettings.sToken == null) {
						activity.startActivity(new Intent(activity,
								LoginActivity.class));
						break;
					}
					// The current state is read from the label text set in onResume or by an
					// earlier toggle, so a label that differs from the favorited text counts as
					// not favorited.
					final boolean isguanzhu = mShouCang.getText().toString()
							.equals("已收藏") ? true : false;
					FollowSetTask task = new FollowSetTask();
					FollowSetTask.FollowSetRequest req = new FollowSetTask.FollowSetRequest();
					ArrayList<Long> ids = new ArrayList<Long>();
					task.setRequest(req);
					ids.add(Long.valueOf(mDataProvider.Qid));
					req.qids = ids;
					req.token = GlobalSettings.sToken;
					req.method = isguanzhu ? "cancle" : "add";
					// Disabled until the response arrives, to keep repeated taps from sending
					// overlapping requests.
					mShouCang.setEnabled(false);
					task.addListener(new NetTaskListener<FollowSetTask.FollowSetRequest, FollowSetTask.FollowSetResponse>() {

						@Override
						public void onComplete(
								INetTask<FollowSetTask.FollowSetRequest, FollowSetTask.FollowSetResponse> task,
								FollowSetTask.FollowSetResponse response) {
							mShouCang.setEnabled(true);
							if (!CommonUtility.isNull(response)) {
								// Only a 200 result flips the label and star; any other code
								// leaves the row unchanged.
								if (response.ResultCode == 200) {// 成功
									CommonUtility.toast(activity,
											isguanzhu ? "取消收藏成功" : "收藏问题成功");
									mShouCang.setText(isguanzhu ? "收藏"
											: "已收藏");
									if (isguanzhu) {
										mGuanzhuDrawable
												.setImageResource(R.drawable.doctor_star);
									} else {
										mGuanzhuDrawable
												.setImageResource(R.drawable.doctor_stared);
									}
									try {
										// The record is turned into JSON with Is_Follow flipped
										// and FollowerCount moved by one (5 becomes 6 on add, 4 on
										// cancel) and broadcast, so other screens can update their
										// copy.
										JSONObject jsonObject = JsonUtil.convertToObject(mDataProvider);
										jsonObject.put("Is_Follow", isguanzhu?0:1);
										int fcount = jsonObject.getInt("FollowerCount");
										jsonObject.put("FollowerCount",isguanzhu?fcount -1:fcount +1);
										
										Intent i = new Intent("com.mivatec.skin.question.receiver");
										i.putExtra("identity_key",jsonObject.toString());
										activity.sendBroadcast(i);
										
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}

						@Override
						public void onException(
								INetTask<FollowSetTask.FollowSetRequest, FollowSetTask.FollowSetResponse> task,
								Exception e) {
							CommonUtility.toast(getContext(),
									R.string.network_invalid);

						}
					});
					// The task is handed to the host activity, which runs it.
					activity.add(task);
					break;
				case R.id.chakanhuihua://查看问诊记录
					// Opens the chat history for this question with the answering doctor's name
					// and uid, the question id and the asker's picture.
					Intent chatIntent = new Intent(getContext(),ChatActivityVer205.class);
					Bundle bundle = new Bundle();
					bundle.putString("name", mDataProvider.Doctor_User.Name);
					bundle.putString("qid", mDataProvider.Question.Qid+"");
					bundle.putString("uid", mDataProvider.Doctor_User.Uid+"");
					bundle.putString("IS_RSAcceptMSG", "1");
					bundle.putString("patientPic", mDataProvider.Patient_User.Pic);
					chatIntent.putExtras(bundle);
					activity.startActivity(chatIntent);
					break;
				}
			}

		};

		/**
		 * Opens the photo viewer on the tapped thumbnail, using the position and URL array stored
		 * on it in onResume.
		 */
		View.OnClickListener listener_img = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int index = (Integer) v.getTag();
				String[] urls = (String[]) v.getTag(R.id.tag_obj);

				PhotoExtra pe = new PhotoExtra();
				pe.setDisplayedIndex(index);
				pe.setPhotos(OUtil.asArrayList(urls));
				Intent i = new Intent(activity,
						PhotoActivity.class);
				pe.putTo(i);
				activity.startActivity(i);

			}
		};

	}

	protected BitmapUtils mBitmapUtils;

}
