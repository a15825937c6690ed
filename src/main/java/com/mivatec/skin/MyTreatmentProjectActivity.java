/*
 * Shows one treatment reservation passed in through TreatementProjectExtra. onCreate requests the
 * reservation detail by its id and fills the screen from the first returned record, kept in
 * mDetail. A consumed reservation then loads its doctor into user, and a confirmed one shows a QR
 * code. The comment and chat buttons read mDetail and user, so they depend on those requests
 * having completed.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.qrcode.QRCodeView;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.mivatec.skin.extra.DoctorReserveDetailExtra;
import com.mivatec.skin.extra.TreatementProjectExtra;
import com.mivatec.skin.net.DoctorReserveDetailTask;
import com.mivatec.skin.net.DoctorReserveListTask;
import com.mivatec.skin.net.UserGetTask;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;

public class MyTreatmentProjectActivity extends BasicActivity implements
		View.OnClickListener {
	TreatementProjectExtra extra = new TreatementProjectExtra();
	OImageView mImg;
	TextView mTreatmentName, mHospitalName, mPrice, mStatus, mNo, mCreateTime,
			mDocTime;
	TextView mReserveStatus;
	TextView mCreateComment, mOnlineSession;
	LinearLayout mShowDoctor, mShowErWeima;

	QRCodeView mCode;
	// show doctor
	OImageView mDoctorImg;
	TextView mDoctorName, mDoctorTitle, mDoctorHospital;
	/**
	 * First record of the detail response; null until that request completes, and read by
	 * loadDoctor and the comment button.
	 */
	DoctorReserveDetailTask.DoctorReserveDetail mDetail;

	/**
	 * Doctor returned by loadDoctor; stays null unless that request succeeds, and the chat button
	 * reads it.
	 */
	User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_treatment_detail);
		init();
		Intent i = getIntent();
		extra.getFrom(i);
		DoctorReserveListTask.DoctorReserveItem item = extra.getUser();
		setNavTitle("我的项目");
		mImg = findViewById(R.id.img_treatment, OImageView.class);
		// Sets the image's left margin to 0; the cast needs the image to sit in a RelativeLayout.
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mImg
				.getLayoutParams();
		params.leftMargin = 0;
		mImg.setLayoutParams(params);
		mTreatmentName = findViewById(R.id.treatment_name, TextView.class);
		mHospitalName = findViewById(R.id.treatment_hospital, TextView.class);
		mPrice = findViewById(R.id.treatment_price, TextView.class);
		mStatus = findViewById(R.id.treatment_status, TextView.class);
		mNo = findViewById(R.id.reserve_num, TextView.class);
		mCreateTime = findViewById(R.id.reserve_time, TextView.class);
		mDocTime = findViewById(R.id.reserve_doctor_time, TextView.class);
		mReserveStatus = findViewById(R.id.reserve_status, TextView.class);
		mCreateComment = findViewById(R.id.create_comment, TextView.class);
		mOnlineSession = findViewById(R.id.online_session, TextView.class);
		mCreateComment.setOnClickListener(this);
		mOnlineSession.setOnClickListener(this);
		// The status label is hidden here; the reservation status is shown in mReserveStatus
		// instead.
		mStatus.setVisibility(View.GONE);
		mShowDoctor = findViewById(R.id.show_doctor, LinearLayout.class);
		mShowErWeima = findViewById(R.id.show_erweima, LinearLayout.class);
		DoctorReserveDetailTask task = new DoctorReserveDetailTask();
		DoctorReserveDetailTask.DoctorReserveDetailRequest req = new DoctorReserveDetailTask.DoctorReserveDetailRequest();
		mCode = findViewById(R.id.erweima, QRCodeView.class);
		// show doctor
		mDoctorImg = findViewById(R.id.imgLayout_show, OImageView.class);
		mDoctorName = findViewById(R.id.text_doctor_name, TextView.class);
		mDoctorTitle = findViewById(R.id.text_doctor_title, TextView.class);
		mDoctorHospital = findViewById(R.id.text_doctor_hospital,
				TextView.class);
		req.reserveid = item.id;
		task.addListener(new NetTaskListener<DoctorReserveDetailTask.DoctorReserveDetailRequest, DoctorReserveDetailTask.DoctorReserveDetailResponse>() {

			@Override
			public void onException(
					INetTask<DoctorReserveDetailTask.DoctorReserveDetailRequest, DoctorReserveDetailTask.DoctorReserveDetailResponse> task,
					Exception e) {
			}

			@Override
			public void onComplete(
					INetTask<DoctorReserveDetailTask.DoctorReserveDetailRequest, DoctorReserveDetailTask.DoctorReserveDetailResponse> task,
					DoctorReserveDetailTask.DoctorReserveDetailResponse response) {
				// A null or empty response leaves the screen as laid out and mDetail null.
				if (response == null || response.size() <= 0) {
					return;
				}
				mDetail = response.get(0);
				mBitmapUtils.display(mImg, mDetail.url);
				mTreatmentName.setText(mDetail.name);
				mHospitalName.setText(mDetail.hospital);
				mPrice.setText("" + mDetail.discount_price);
				mReserveStatus.setText(mDetail.status);
				mNo.setText(mDetail.reserve_no);
				mCreateTime.setText(mDetail.ctime.toString());
				StringBuilder sb = new StringBuilder();
				// Booking time is the short date plus 上午 when is_afternoon is null and 下午
				// otherwise, e.g. any non-null is_afternoon gives "<date> 下午".
				sb.append(
						mDetail.booktime.toShotString()
								+ " "
								+ (mDetail.is_afternoon == null ? "上午" : "下午"));
				mDocTime.setText(sb.toString());
				if (mDetail.url != null && !response.equals("")) {
					// The QR code holds the reservation id and this client's id joined by a comma,
					// and is set only when the record has a url.
					mCode.setText(mDetail.id + ","
							+ GlobalSettings.getClientId(MyTreatmentProjectActivity.this));
				}
				// The status text chooses the extra sections. "已消费" shows the doctor block, loads
				// the doctor and shows the comment button only while comments is null or blank.
				// "已确认" shows the QR code block, and other statuses show neither.
				if (mDetail.status.equals("已消费")) {
					mShowDoctor.setVisibility(View.VISIBLE);
					loadDoctor();

					if (mDetail.comments == null
							|| mDetail.comments.trim().equals("")) {
						mCreateComment.setVisibility(View.VISIBLE);
					} else {
						mCreateComment.setVisibility(View.GONE);
					}
				} else if (mDetail.status.equals("已确认")) {
					mShowErWeima.setVisibility(View.VISIBLE);
				}
			}

		});
		task.setRequest(req);
		add(task);
	}

	/**
	 * Must run after mDetail is set. doctor_id is turned into a string and parsed, so a
	 * non-numeric value throws NumberFormatException before any request is sent.
	 */
	private void loadDoctor() {
		UserGetTask task = new UserGetTask();
		UserGetTask.UserGetRequest req = new UserGetTask.UserGetRequest();
		req.uids = new ArrayList<Long>();
		req.uids.add(Long.parseLong("" + mDetail.doctor_id));
		task.setRequest(req);
		task.addListener(new NetTaskListener<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse>() {

			@Override
			public void onException(
					INetTask<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse> task, Exception e) {
			}

			@Override
			public void onComplete(
					INetTask<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse> task,
					UserGetTask.UserGetResponse response) {
				// Only a 200 result with at least one user fills the doctor block; the first user
				// is kept for the chat button.
				if (response != null && response.ResultCode == 200
						&& response.Res.size() > 0) {
					user = response.Res.get(0);
					CommonUtility.displayHeadImage(mDoctorImg, mBitmapUtils,
							user.Pic, getResources(), user.Sex);
					mDoctorName.setText(user.Name);
					mDoctorHospital.setText(user.Hospital);
					StringBuilder sb = new StringBuilder();
					// Titles are joined with commas and the trailing comma is cut off, e.g.
					// ["A","B"] gives "A,B," and then "A,B". A result of 2 characters or fewer,
					// such as a single one-letter title, leaves the title unset.
					for (String s : user.Professional) {
						sb.append(s + ",");
					}
					if (sb.toString().length() > 2) {
						mDoctorTitle.setText(sb.toString().substring(0,
								sb.toString().length() - 1));
					}
				}
			}
		});
		add(task);
	}

	@Override
	public void onClick(View view) {
		// The base class sees the click first; then the view id picks the action.
		super.onClick(view);
		switch (view.getId()) {

		case R.id.create_comment:
			// The comment screen gets mDetail through DoctorReserveDetailExtra and is started only
			// if putTo returns true.
			Intent i = new Intent(this, CreateProjectCommentActivity.class);
			i.putExtra("identity_key_1", true);
			DoctorReserveDetailExtra extra = new DoctorReserveDetailExtra();
			extra.setUser(mDetail);
			if (extra.putTo(i)) {
				startActivity(i);
			}
			break;
		case R.id.online_session:
			Intent intent = new Intent(activity, ChatActivityVer205.class);
			// Chat parameters come from user; while user is still null the first access throws,
			// the catch prints it and no chat starts.
			try {
				intent.putExtra("qid", "0");
				intent.putExtra("uid", "" + user.Uid);
				intent.putExtra("name", user.Name);
				intent.putExtra("IS_RSAcceptMSG", "1");
				intent.putExtra("patientPic", user.Pic);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
