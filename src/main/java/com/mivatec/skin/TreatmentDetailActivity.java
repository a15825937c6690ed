/*
 * Shows the details of one treatment project. Basic fields come from the
 * DoctorTreatmentProjectItem passed in the launching intent and are shown at once. A
 * TreatmentProjectDetailTask then fetches the rest: description, address, comments, tag chips and
 * doctors. The detail response is kept in mResponse, and the phone and description clicks do
 * nothing until it has arrived. Other clicks lead to reservation (login first if there is no
 * user), the comment list, the doctor detail, or sharing. For sharing, a background thread loads
 * the thumbnail and then passes control to mhander, which calls ShareUtil on the thread that owns
 * the handler.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.event.listener.OBitmapLoadCallBack;
import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.FlowLayout;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.mellatro.adapter.SampleUserAdapter;
import com.mellatro.adapter.TreatmentCommentsAdapter;
import com.mivatec.skin.extra.TreatmentProjectItemExtra;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem;
import com.mivatec.skin.net.TreatmentProjectDetailTask;
import com.mivatec.skin.net.TreatmentProjectDetailTask.TreatmentProjectDetailRequest;
import com.mivatec.skin.net.TreatmentProjectDetailTask.TreatmentProjectDetailResponse;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.ui.ListViewForScrollView;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.ShareUtil;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;

public class TreatmentDetailActivity extends BasicActivity implements View.OnClickListener{
	TextView mTreatmentName;
	TextView mTreatmentHospital;
	TextView mTreatmentReserve;
	TextView mTreatmentPrice;
	TextView mTreatmentPriceOrign;
	FlowLayout mFlowLayout;
	ListView mDoctorList;
	TextView mDesc;
	/**
	 * Null until the detail request completes; the phone and description handlers check it before
	 * use.
	 */
	TreatmentProjectDetailResponse mResponse;
	ListViewForScrollView mCommentList;
	SampleUserAdapter mDoctorAdapter;
	View mLoadHtml5;
	TreatmentCommentsAdapter mCommentAdapter;
	LinearLayout mCommentParent;
	RelativeLayout mMoreComment;
	/**
	 * Set true while the share thumbnail is loading and reset when the handler starts sharing.
	 */
	boolean mIsclick = false;
	String mTel;
	TextView mCall;
	TextView mAddress;
	TreatmentProjectItemExtra extra=new TreatmentProjectItemExtra();
	ImageView mImage;
	/**
	 * Written by the share thread and read in mhander after the message arrives.
	 */
	Bitmap mShareBitmap;

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treatment_detail);
		init();
		setNavTitle("治疗详情");
		setNavRightBtnIcon(R.drawable.share);
		Intent i=getIntent();
		extra.getFrom(i);
		// item must be set here, before initbasic runs at the end of onCreate, because initbasic
		// reads it with no null check.
		item=extra.getUser();
		mImage = findViewById(R.id.treatment_detail_img, ImageView.class);

		mTreatmentName=findViewById(R.id.treatment_detail_name, TextView.class);
		mTreatmentHospital=findViewById(R.id.treatment_detail_hospital, TextView.class);
		mTreatmentReserve=findViewById(R.id.treatment_reserver, TextView.class);
		mTreatmentPrice=findViewById(R.id.treatment_price, TextView.class);
		mTreatmentPriceOrign=findViewById(R.id.treatment_price_orgin, TextView.class);
		mFlowLayout=findViewById(R.id.skilled, FlowLayout.class);
		mDoctorList=findViewById(R.id.doctor_list, ListView.class);
		mDesc=findViewById(R.id.treatment_desc, TextView.class);
		mLoadHtml5=findViewById(R.id.load_more_desc, View.class);
		mLoadHtml5.setOnClickListener(this);
		mCommentList=findViewById(R.id.comment_list, ListViewForScrollView.class);
		mDoctorAdapter=new SampleUserAdapter();
		mCommentAdapter=new TreatmentCommentsAdapter();
		mCommentList.setAdapter(mCommentAdapter);
		mDoctorList.setAdapter(mDoctorAdapter);
		mCommentParent=findViewById(R.id.comments_parent, LinearLayout.class);
		mMoreComment=findViewById(R.id.load_more_comments, RelativeLayout.class);
		mCall=findViewById(R.id.treatment_tel, TextView.class);
		mCall.setOnClickListener(this);
		mAddress=findViewById(R.id.hospital_address, TextView.class);
		mTreatmentReserve.setOnClickListener(this);
		mMoreComment.setOnClickListener(this);
		mDoctorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				// Adapter rows are the UserWrapper objects built in the detail callback. The inner
				// User goes to DoctorDetailActivity as a JSON string, and if conversion fails
				// nothing is opened.
				User user=((UserWrapper) mDoctorAdapter.getDataProvider().get(position)).User;
				Intent i=new Intent(TreatmentDetailActivity.this, DoctorDetailActivity.class);
				try {
					i.putExtra("identity_key", JsonUtil.convert(user));
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		initbasic();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.treatment_reserver) {
			// With no logged-in user, login opens and this screen finishes, so the user returns to
			// an earlier screen and not to this one.
			if(GlobalSettings.sUser==null){
				Intent i=new Intent(TreatmentDetailActivity.this, LoginActivity.class);
				startActivity(i);
				this.finish();
			}
			else{
				if(extra!=null){
					Intent i=new Intent(this, TreatmentReserveActivity.class);
					// The reservation screen opens only when putTo reports that the project was
					// written into the intent.
					if(extra.putTo(i))
						startActivity(i);
				}
				else{
					Intent i=new Intent(TreatmentDetailActivity.this, LoginActivity.class);
					startActivity(i);
					this.finish();
				}

			}
		} else if (id == R.id.load_more_comments) {
			Intent i=new Intent(this, CommentListActivity.class);
			if(extra.putTo(i))
				startActivity(i);
		} else if (id == R.id.treatment_tel) {
			if(mResponse!=null){
				// The dialled number comes from the detail response and replaces the value
				// initbasic worked out for mTel.
				mTel=mResponse.hospital_officeTel;
				if(mTel!=null&&!mTel.isEmpty()){
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0"+mTel));
					startActivity(intent);
				}else{
					toast("咨询电话暂不可用");
				}
			}
		} else if (id == R.id.text_right) {
			// Load the share thumbnail off the UI thread, then share from the handler
			new Thread(){
				@Override
				public void run() {
					mIsclick = true;
					// Loading the bitmap on a plain thread keeps any blocking work off the UI
					// thread; the handler message then moves sharing back to it.
					mShareBitmap=CommonUtility.getBitmap(item.thumburl);
					mhander.sendEmptyMessage(0);
				}
			}.start();
		} else if (id == R.id.load_more_desc) {
			if(mResponse!=null){
				Intent intent = new Intent(this,WebViewActivity.class);
				intent.putExtra("identity_key_1", mResponse.basic_description);
				intent.putExtra("identity_key_2", "项目介绍");
				startActivity(intent);
			}
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it is tied to the
	 * main looper. The message's what value is ignored.
	 */
	Handler mhander=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mIsclick = false;
			ShareUtil.share(TreatmentDetailActivity.this, "http://share.example/WeChat/MenuData/projectInfo/projectid/"+item.id,
					item.hospital, item.name, mShareBitmap);
		};
	};
	DoctorTreatmentProjectItem item;
	private void initbasic(){
		mTreatmentName.setText(item.name);
		mTreatmentHospital.setText(item.hospital);
		if(mTel==null)
			mTel=new String();
		if(item.hospital_officeTel!=null&&!item.hospital_officeTel.isEmpty()){
			String tmp=item.hospital_officeTel;
			// An 11-digit number starting with "1" is kept as is. Any other number gets a leading
			// "0", so "2112345678" becomes "02112345678".
			if(tmp.length()==11&&tmp.startsWith("1"))
				mTel=tmp;
			else
				mTel="0"+tmp;
		}
		// A price of zero or less, for example 0, shows the "ask the hospital" text in the
		// original-price view, clears the discounted price, and resets the paint flags to 0 so no
		// strikethrough remains.
		if(item.original_price <= 0){
			mTreatmentPriceOrign.setText("具体价格请咨询医院");
			mTreatmentPrice.setText("");
			mTreatmentPriceOrign.getPaint().setFlags(0);
		}else{
			mTreatmentPriceOrign.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置划线  
			mTreatmentPrice.setText("￥"+item.discount_price);
			mTreatmentPriceOrign.setText("￥"+item.original_price);
		}
		// The image loads asynchronously, so the text fields are filled before it appears.
		mBitmapUtils.display(mImage, item.url,new OBitmapLoadCallBack());
		if(item.hospital_address!=null&&!item.hospital_address.isEmpty())
			mAddress.setText(item.hospital_address);

		TreatmentProjectDetailTask dtask=new TreatmentProjectDetailTask();
		TreatmentProjectDetailRequest dreq=new TreatmentProjectDetailRequest();
		// The request id is the item's id turned into a string.
		dreq.id = item.id +"";
		dtask.setRequest(dreq);
		dtask.addListener(new NetTaskListener<TreatmentProjectDetailRequest, TreatmentProjectDetailResponse>(){
			@Override
			public void onComplete(INetTask<TreatmentProjectDetailRequest, TreatmentProjectDetailResponse> task, TreatmentProjectDetailResponse response) {
				// A null response keeps what initbasic already showed; errors go to onException,
				// which shows only a toast.
				if(response != null){
					mResponse=response;
					if(response.basic_description != null && !response.basic_description.trim().equals("")){

					}
					if(response.other_description != null && !response.other_description.equals("")){
						mDesc.setText(response.other_description);
					}else{
						// Description and address fall back to "暂无" when the response has no
						// value. For the address, this also replaces the value set earlier from
						// the item.
						mDesc.setText("暂无");
					}
					if(response.hospital_address != null && !response.hospital_address.trim().equals("")){
						mAddress.setText(response.hospital_address);;
					}else{
						mAddress.setText("暂无");
					}
					// The comments section becomes visible only when there is at least one
					// comment; otherwise its visibility is left unchanged.
					if(response.comments!=null&&response.comments.size()>0){
						mCommentParent.setVisibility(View.VISIBLE);
						mCommentAdapter.setDataProvider(response.comments);
						mCommentAdapter.notifyDataSetChanged();
					}
					if(response.disease!=null&&response.disease.size()>0){
						if(response.disease!=null&&response.disease.size()>0){
							for(String str:response.disease){
								loadFlowlayoutData(mFlowLayout,2,str);
							}
						}
					}
					// Chips are appended in this order: each disease (style 2), then category
					// (style 1), then hospital level (style 0). The code never clears earlier
					// chips.
					loadFlowlayoutData(mFlowLayout,1,response.category);
					loadFlowlayoutData(mFlowLayout,0,response.hospital_Info.level);
					if(response.doctor_info!=null&&response.doctor_info.size()>0){
						mDoctorList.setVisibility(View.VISIBLE);

						// Each doctor is wrapped in a UserWrapper with its Uid copied, which is
						// the shape onItemClick casts adapter rows back to.
						ArrayList<UserWrapper> Users = new ArrayList<UserWrapper>();
						for (User u : response.doctor_info) {
							UserWrapper wrapper = new UserWrapper();
							wrapper.Uid = u.Uid;
							wrapper.User = u;
							Users.add(wrapper);
						}

						mDoctorAdapter.setDataProvider(Users);
						mDoctorAdapter.notifyDataSetChanged();

					}
				}
			}

			@Override
			public void onException(INetTask<TreatmentProjectDetailRequest, TreatmentProjectDetailResponse> task, Exception e) {
				toast("网络异常");
			}
		});
		add(dtask);
	}


	// level: 0 = hospital level tag, 1 = category tag, 2 = disease tag
	private void loadFlowlayoutData(FlowLayout mparent,int level,String str) {
		TextView symptomButton = new TextView(getContext());
		// A level outside 0 to 2 still adds a chip, but one with no text and no colour or
		// background.
		if (level == 0) {
			symptomButton.setTextColor(Color.parseColor("#757A86"));
			symptomButton.setBackgroundResource(R.drawable.round_btn_frame_red_white);
			// For the hospital level, setHosLevel sets the chip's content from the level string,
			// so no setText call is made in this branch.
			CommonUtility.setHosLevel(symptomButton, str);
		}else if(level == 1) {
			symptomButton.setTextColor(Color.parseColor("#50B0E3"));
			symptomButton.setBackgroundResource(R.drawable.round_btn_frame_blue);
			symptomButton.setText(str);
		} else if (level == 2) {
			symptomButton.setTextColor(getResources().getColor(R.color.text_tip));
			symptomButton.setBackgroundResource(R.drawable.round_btn_frame_white);
			symptomButton.setText(str);
		}
		symptomButton.setTextSize(10);
		// Sizes are given in dp and converted to pixels, so 17dp at a density of 2 is 34px tall,
		// with 6dp of horizontal padding on each side.
		symptomButton.setHeight((int) OUtil.dp2px(getContext(), 17));
		symptomButton.setPadding(
				(int) OUtil.dp2px(getContext(), 6),
				(int) OUtil.dp2px(getContext(), 0),
				(int) OUtil.dp2px(getContext(), 6),
				(int) OUtil.dp2px(getContext(), 0));
		symptomButton.setGravity(Gravity.CENTER_VERTICAL);
		mparent.addView(symptomButton);
		mparent.setMaxLines(-1);
	}

}
