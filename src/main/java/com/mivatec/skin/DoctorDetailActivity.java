/*
 * Shows a doctor's profile page, built from a user passed as JSON in the launching Intent, and
 * fills its sections from several network tasks. onCreate decodes the user, binds the header views
 * and list adapters, then queues the follow check, counters, latest question, treatments and
 * comments; each listener updates its own section and hides it when there is nothing to show.
 * onClick routes taps to following, question creation, sharing and the full list screens, passing
 * the user JSON along. The follow state in mWrapper.Is_Follow and the counts from the counter
 * request are shared between the loaders and the click handlers. onActivityResult turns a picked
 * contact into an SMS invitation.
 */
package com.mivatec.skin;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.FlowLayout;
import cn.o.app.ui.OActionSheet;
import cn.o.app.ui.OActionSheet.OnActionItemClickListener;
import cn.o.app.ui.OAlert;
import cn.o.app.ui.OAlert.OAlertListener;
import cn.o.app.ui.ODialog;
import cn.o.app.ui.OImageView;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.share.ShareCallBack;
import com.soltazo.common.share.ShareQQUtils;
import com.soltazo.common.share.ShareWXUtils;
import com.soltazo.common.widget.ItemView;
import com.mellatro.adapter.CommentAdapter;
import com.mellatro.adapter.QuestionAdapter;
import com.mellatro.adapter.TreatmentProjectListAdapter;
import com.mivatec.skin.extra.TreatmentProjectItemExtra;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.AnswerAppraiseGetListTask;
import com.mivatec.skin.net.AnswerAppraiseGetListTask.AnswerAppraiseGetListRequest;
import com.mivatec.skin.net.AnswerAppraiseGetListTask.AnswerAppraiseGetListResponse;
import com.mivatec.skin.net.CounterGetTask;
import com.mivatec.skin.net.CounterGetTask.CounterGetRequest;
import com.mivatec.skin.net.CounterGetTask.CounterGetResponse;
import com.mivatec.skin.net.CounterGetTask.TypeCount;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask.DoctorTreatmentProjectListRequest;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask.DoctorTreatmentProjectListResponse;
import com.mivatec.skin.net.FollowCheckTask;
import com.mivatec.skin.net.FollowCheckTask.FollowCheckRequest;
import com.mivatec.skin.net.FollowCheckTask.FollowCheckResponse;
import com.mivatec.skin.net.QuestionGetListTask;
import com.mivatec.skin.net.QuestionGetListTask.QuestionGetListRequest;
import com.mivatec.skin.net.QuestionGetListTask.QuestionGetListResponse;
import com.mivatec.skin.net.QuestionLimitCheckTask;
import com.mivatec.skin.net.QuestionLimitCheckTask.QuestionLimitCheckRequest;
import com.mivatec.skin.net.QuestionLimitCheckTask.QuestionLimitCheckResponse;
import com.mivatec.skin.net.SysShareCallBackTask;
import com.mivatec.skin.net.SysShareCallBackTask.SysShareCallBackRequest;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.ui.ListViewForScrollView;
import com.mivatec.skin.ui.QuestionFragment.ContactActionItem;
import com.mivatec.skin.ui.QuestionLimitDialog;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.LoaderImpl;
import com.mivatec.skin.util.ShareUtil;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * List taps are handled by the anonymous listeners set in onItemclick, so the onItemClick this
 * class must implement is left empty.
 */
public class DoctorDetailActivity extends BasicActivity implements OnItemClickListener{
	OImageView mImg;
	TextView mName;
	TextView mProfession;
	TextView mHospital;
	TextView mFavourable;
	TextView mCreateQuestion;
	FlowLayout mFlowLayout;
	
	LinearLayout mDescParent;
	LinearLayout mQuestionParent;
	LinearLayout mCommentsParent;
	LinearLayout mTreatmentParent;
	
	ListViewForScrollView mAnswerList;
	ListViewForScrollView mTreatmentList;
	ListViewForScrollView mCommentsList;
	
	ItemView mQuestionText;
	ItemView mTreatmentText;
	ItemView mCommentText;
	
	QuestionAdapter mQuestionAdapter;
	TreatmentProjectListAdapter mTreatmentAdapter;
	CommentAdapter mCommentAdapter;
	
	/**
	 * Each list gets only the first item of its response, and each loader runs once from onCreate,
	 * so these arrays hold at most one element.
	 */
	ArrayList<QuestionAnswer> mQuestionArray;
	ArrayList<DoctorTreatmentProjectItem> mTreatmentArray;
	ArrayList<AnswerAppraiseGetListTask.AppraiseParent> mCommentArray;
	
	/**
	 * Decoded from the Intent in onCreate, which finishes the screen when the extra is missing or
	 * fails to convert, so every later use assumes it is non-null.
	 */
	User mUser;
	/**
	 * Total treatment projects, taken from the size of the treatment response even though only one
	 * project is listed; passed on when the treatment header is tapped.
	 */
	int mTreatmentCount;
	/**
	 * Counter values start at 0 and are filled by the counter listener; the comment and follower
	 * totals are added onto, and the follower total then moves by one after each successful follow
	 * toggle.
	 */
	int mQuestionCount;
	int mCommentsCount;
	int mGuanzhuCount;
	/**
	 * Pairs mUser with its Uid; Is_Follow (0 or 1) is set by the follow check and by a successful
	 * toggle, and onClick reads it to choose the add or cancle method.
	 */
	UserWrapper mWrapper;
	/**
	 * Blocks a second share while the thumbnail is loading; it is set on the worker thread and
	 * cleared in mhander.
	 */
	boolean mIsclick=false;

	/**
	 * Keeps a second limit check from starting while one is in flight; both callbacks of that task
	 * reset it.
	 */
	boolean mClickCreate=false;
	/**
	 * Share payload built in onClick just before the worker thread starts, and read by mhander
	 * once the bitmap is ready.
	 */
	String mTitle;
	String mDescription;
	String mUrl;
	Bitmap mShareBitmap;
	String imgurl;
	String url;
	// 1 when the pending follow request adds, 0 when it cancels
	int operate=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The doctor arrives as JSON under this key; a null, empty or whitespace-only value closes
		// the screen before any layout is set.
		String tmp = getIntent().getStringExtra("identity_key");
		if(tmp == null || tmp.trim().equals("")) {
			finish();
			return;
		}
		try {
			mUser = JsonUtil.convert(tmp, User.class);
			mWrapper = new UserWrapper();
			mWrapper.User = mUser;
			mWrapper.Uid = mUser.Uid;
		}catch(Exception e) {
			finish();
			return;
		}
		
		// The layout must be set before init and every findViewById call below, which would
		// otherwise find no views.
		setContentView(R.layout.activity_doctor_detail);
		init();
		setNavRightBtnDrawable(R.drawable.share);
		setNavTitle("\u533b\u751f\u4e3b\u9875");
		ImageView img = findViewById(R.id.img_bg, ImageView.class);
		// The background is read from the app cache directory, using LoaderImpl.getMD5Str of the
		// stored URL as the file name; an empty preference or a file that fails to decode leaves
		// the layout's own background.
		String imgbg=mDefaultSp.getString(DOCTOR_PAGE_BACKGROUND, "");
		if(!imgbg.equals(""))
		{
			Bitmap big_bitmap=BitmapFactory.decodeFile(getContext().getCacheDir().getAbsolutePath() + "/" + LoaderImpl.getMD5Str(imgbg));
			if(big_bitmap!=null)
			{
				img.setBackgroundDrawable(new BitmapDrawable(big_bitmap));
			}
		}
		mImg = findViewById(R.id.doctor_img, OImageView.class);	
		mName = (TextView) findViewById(R.id.doctor_name);
		mProfession = (TextView) findViewById(R.id.doctor_profession);
		mHospital = (TextView) findViewById(R.id.doctor_hospital);
		mFavourable = (TextView) findViewById(R.id.doctor_favourable);
		mCreateQuestion = (TextView) findViewById(R.id.to_create_question);
		mFlowLayout = (FlowLayout) findViewById(R.id.skilled);
		
		mName.setText(mUser.Name);
		mHospital.setText( mUser.Hospital);
		// Joins the titles with commas and no trailing comma, e.g. ["A","B","C"] becomes "A,B,C";
		// a null or empty list leaves the layout's text in place.
		if(mUser.Professional!=null&&mUser.Professional.size()>0){
			int size=mUser.Professional.size();
			StringBuilder sb=new StringBuilder();
			for(int i=0;i<size;i++){
				if(i!=size-1){
					sb.append(mUser.Professional.get(i)).append(",");
				}
				else{
					sb.append(mUser.Professional.get(i));
				}
			}
			mProfession.setText(sb.toString());
		}
		imgurl = mUser.Pic;
		// HTTP is given a default so the contains check below never receives null.
		if(GlobalSettings.HTTP==null){
			GlobalSettings.HTTP="http";
		}
		// A Pic value without the HTTP marker is taken as a bare image name and expanded to a full
		// image address ending in "_src.jpg", e.g. "abc" becomes ".../abc_src.jpg".
		if(imgurl!=null&&!imgurl.contains(GlobalSettings.HTTP)){
			imgurl = "http://img.example/pic/" + mUser.Pic
					+ "_src.jpg";
		}
		CommonUtility.displayHeadImageOnly(mImg, mBitmapUtils, imgurl, getResources(), mUser.Sex);
		
		// A doctor not accepting appointments gets a disabled grey button with black text;
		// otherwise a non-zero Cost shows a price label with the cost, and a Cost of 0 keeps the
		// layout's text.
		if(mUser.Is_Accept_Appoint == 0){
			mCreateQuestion.setText("\u533b\u751f\u5fd9\u788c\u4e2d");
			mCreateQuestion.setClickable(false);
			mCreateQuestion.setEnabled(false);
			mCreateQuestion.setTextColor(Color.BLACK);
			mCreateQuestion.setBackgroundResource(R.drawable.round_btn_frame_gray);
		}
		else if(mUser.Cost != 0.0) {
			mCreateQuestion.setText("\u56fe\u6587\u54a8\u8be2   \uffe5" + mUser.Cost+"/\u6b21");
		}
		
		// The arrays must exist before the loaders start, because their listeners append to them.
		mQuestionArray = new ArrayList<QuestionAnswer>();
		mTreatmentArray = new ArrayList<DoctorTreatmentProjectItem>();
		
		mDescParent = findViewById(R.id.doctor_desc_parent, LinearLayout.class);
		mQuestionParent = findViewById(R.id.doctor_answer_parent, LinearLayout.class);
		mTreatmentParent = findViewById(R.id.doctor_treatment_parent, LinearLayout.class);
		mCommentsParent = findViewById(R.id.doctor_comment_parent, LinearLayout.class);
		
		mAnswerList = (ListViewForScrollView) findViewById(R.id.answer_list);
		mTreatmentList = (ListViewForScrollView) findViewById(R.id.treatments_list);
		mCommentsList = (ListViewForScrollView) findViewById(R.id.comments_list);
		
		// An empty BitmapDrawable as selector removes the pressed highlight from list rows.
		mAnswerList.setSelector(new BitmapDrawable());
		mTreatmentList.setSelector(new BitmapDrawable());
		mCommentsList.setSelector(new BitmapDrawable());
		
		mQuestionText = findViewById(R.id.question_head, ItemView.class);
		mTreatmentText = findViewById(R.id.treatment_head, ItemView.class);
		mCommentText = findViewById(R.id.comment_head, ItemView.class);
		
		mQuestionText.setTextValueValue("\u66f4\u591a");
		mTreatmentText.setTextValueValue("\u66f4\u591a");
		mCommentText.setTextValueValue("\u66f4\u591a");
		
		mQuestionAdapter = new QuestionAdapter();
		mTreatmentAdapter = new TreatmentProjectListAdapter();
		mTreatmentAdapter.setShowDivider(false);
		mCommentAdapter = new CommentAdapter();
		// The comment adapter is bound to its array once here, so loadComments only appends and
		// notifies; the question and treatment adapters instead get their data provider inside
		// their listeners.
		mCommentArray = new ArrayList<AnswerAppraiseGetListTask.AppraiseParent>();
		mCommentAdapter.setDataProvider(mCommentArray);
		mAnswerList.setAdapter(mQuestionAdapter);
		mTreatmentList.setAdapter(mTreatmentAdapter);
		mCommentsList.setAdapter(mCommentAdapter);
		
		
		// Visibility depends on Url while the text shown is Desc; tapping the section opens
		// WebViewActivity with the Url and the doctor's name.
		if(mUser.Url == null || mUser.Url.trim().equals("")) {
			mDescParent.setVisibility(View.GONE);
		}else {
			mDescParent.setVisibility(View.VISIBLE);
			TextView mDesc = (TextView) findViewById(R.id.doctor_desc);
			mDesc.setText(mUser.Desc);
			mDescParent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(DoctorDetailActivity.this, WebViewActivity.class);
					i.putExtra("identity_key_1", mUser.Url);
					i.putExtra("identity_key_2", mUser.Name);
					DoctorDetailActivity.this.startActivity(i);
				}
			});
		}
		// Disabled until the follow check finishes or fails, so a toggle cannot be sent before
		// Is_Follow has been set from the server.
		mFavourable.setEnabled(false);
		// The loaders are queued in this order but may complete in any order; the counter listener
		// can hide the question and comment sections for a zero count, and a later question or
		// comment result that has an item makes its section visible again.
		loadRelationShip();
		loadQuestion();
		setSkilled();
		loadTreatment();
		loadComments();
		onItemclick();
		
	}
	/**
	 * Adds the hospital level first, styled through setHosLevel, then one plain tag per Skilled
	 * entry; null or blank strings are skipped inside loadFlowlayoutData.
	 */
	private void setSkilled(){
		ArrayList<String> array=new ArrayList<String>();
		array.add(mUser.Hospital_Level);
		if(array!=null){
			loadFlowlayoutData(mFlowLayout, array, true);
		}
		array=mUser.Skilled;
		if(array!=null){
			loadFlowlayoutData(mFlowLayout, array, false);
		}
	
	}
	/**
	 * Each list shows a single row, so a tap always opens element 0: the question detail gets that
	 * question as JSON, and the treatment detail starts only when TreatmentProjectItemExtra.putTo
	 * accepts the item.
	 */
	private void onItemclick(){
		mAnswerList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(activity,
						QuestionDetailActivity.class);
				try {
					intent.putExtra("identity_key",
							JsonUtil.convert(mQuestionArray.get(0)));
					activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		mTreatmentList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(getContext(),
						TreatmentDetailActivity.class);
				TreatmentProjectItemExtra extra = new TreatmentProjectItemExtra();
				extra.setUser(mTreatmentArray.get(0));
				if (extra.putTo(i))
					DoctorDetailActivity.this.startActivity(i);
			}
		});
	
	}
	/**
	 * Builds one small rounded TextView per non-blank string and appends it to the layout:
	 * good=true uses the hospital-level colour and background with text set by setHosLevel, false
	 * uses the tip colour with the raw string. Each tag is 10sp text, 17dp high, with 6dp
	 * horizontal padding and vertical centring.
	 */
	private void loadFlowlayoutData(FlowLayout mparent, ArrayList<String> array,boolean good) {
		for (String str : array) {
			if (str == null || str.trim().equals(""))
				continue;
			TextView symptomButton = new TextView(getContext());
			if(good){
				symptomButton.setTextColor(Color.parseColor("#757A86"));
				symptomButton.setBackgroundResource(R.drawable.round_btn_frame_red_white);
				CommonUtility.setHosLevel(symptomButton, str);
			}
			else{
				symptomButton.setTextColor(getResources().getColor(R.color.text_tip));
				symptomButton.setBackgroundResource(R.drawable.round_btn_frame_white);
				symptomButton.setText(str);
			}
			
			
			symptomButton.setTextSize(10);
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
	/**
	 * Sends two requests that share a one-element uid list: the follow check, which sets the heart
	 * icon and Is_Follow, and the counter request.
	 */
	private void loadRelationShip() {
		ArrayList<Long> uids = new ArrayList<Long>();
		uids.add(mUser.Uid);
		FollowCheckTask task = new FollowCheckTask();
		FollowCheckRequest req = new FollowCheckRequest();
		req.appname = GlobalSettings.APP_NAME;
		req.method = "add";
		req.uids = uids;
		req.token = GlobalSettings.sToken;
		task.setRequest(req);
		task.addListener(new NetTaskListener<FollowCheckRequest, FollowCheckResponse>() {

			@Override
			public void onComplete(
					INetTask<FollowCheckRequest, FollowCheckResponse> task,
					FollowCheckResponse response) {
				// The button is re-enabled in both callbacks; only a 200 result whose Res contains
				// this Uid counts as followed, and any other result shows the not-followed icon
				// with Is_Follow 0.
				mFavourable.setEnabled(true);
				if(response == null || response.ResultCode != 200) {
					mWrapper.Is_Follow = 0;
					mFavourable.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.collected, 0, 0, 0);
				}else {
					if(response.Res != null && response.Res.contains(mUser.Uid)) {
						mWrapper.Is_Follow = 1;
						mFavourable.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.collection, 0, 0, 0);
					
					}else {
						mWrapper.Is_Follow = 0;
						mFavourable.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.collected, 0, 0, 0);
					}
				}
			}

			@Override
			public void onException(
					INetTask<FollowCheckRequest, FollowCheckResponse> task,
					Exception e) {
				// On a network exception the button is enabled but Is_Follow and the icon keep
				// whatever they had.
				mFavourable.setEnabled(true);
			}
		});
		add(task);
		CounterGetTask ctask = new CounterGetTask();
		CounterGetRequest creq = new CounterGetRequest();
		creq.appname = GlobalSettings.APP_NAME;
		creq.uids = uids;
		ArrayList<Integer> types = new ArrayList<Integer>();
		
		// 2001: question count, 2005: follower count, 2002-2004: summed into mCommentsCount
		types.add(2001);
		types.add(2005);
		types.add(2002);
		types.add(2003);
		types.add(2004);
		creq.types = types;
		ctask.setRequest(creq);
		ctask.addListener(new NetTaskListener<CounterGetRequest, CounterGetResponse>() {

			@Override
			public void onComplete(
					INetTask<CounterGetRequest, CounterGetResponse> task,
					CounterGetResponse response) {
				if(response != null){
					// A null or empty Res returns before any label is touched, so the follower,
					// comment and question labels keep their layout text.
					if(response.Res == null || response.Res.size() <= 0){
						return;
					}
					// Each type reads only the first entry of its Value list; e.g. 2002=3, 2003=1,
					// 2004=0 leave mCommentsCount at 4, since the field starts at 0.
					for(TypeCount type : response.Res){
						if(type.Key == 2001){
							mQuestionCount = type.Value.get(0).Value;
						}else if(type.Key == 2002){
							mCommentsCount = mCommentsCount + type.Value.get(0).Value;
						}else if(type.Key == 2003){
							mCommentsCount = mCommentsCount + type.Value.get(0).Value;
						}else if(type.Key == 2004){
							mCommentsCount = mCommentsCount + type.Value.get(0).Value;
						}else if(type.Key == 2005){
							mGuanzhuCount = mGuanzhuCount + type.Value.get(0).Value;
						}
					}
					// Shows the follower total with a fixed suffix, then hides the comment or
					// question section when its count is 0 or shows the count in its header tip.
					mFavourable.setText(mGuanzhuCount+"\u4eba\u559c\u6b22");
					if(mCommentsCount == 0){
						mCommentsParent.setVisibility(View.GONE);
					}
					else mCommentText.setTextTipValue(mCommentsCount+"\u4e2a\u8bc4\u8bba");
					if(mQuestionCount == 0){
						mQuestionParent.setVisibility(View.GONE);
					}
					else mQuestionText.setTextTipValue(mQuestionCount+"\u6b21\u89e3\u7b54");
					
				}
			}

			@Override
			public void onException(
					INetTask<CounterGetRequest, CounterGetResponse> task,
					Exception e) {
				
			}
		});
		add(ctask);
	}
	
	/**
	 * Lists only the first project, but stores the full response size; e.g. 5 projects give one
	 * row and a header tip of 5. An empty or null response, or an exception, hides the section.
	 */
	private void loadTreatment() {
		DoctorTreatmentProjectListTask task = new DoctorTreatmentProjectListTask();
		DoctorTreatmentProjectListRequest req = new DoctorTreatmentProjectListRequest();
		req.doctorid = mUser.Uid;
		task.addListener(new NetTaskListener<DoctorTreatmentProjectListTask.DoctorTreatmentProjectListRequest, DoctorTreatmentProjectListTask.DoctorTreatmentProjectListResponse>() {

			@Override
			public void onComplete(
					INetTask<DoctorTreatmentProjectListRequest, DoctorTreatmentProjectListResponse> task,
					DoctorTreatmentProjectListResponse response) {
				if(response != null && response.size() > 0){
					mTreatmentArray.add(response.get(0));
					mTreatmentAdapter.setDataProvider(mTreatmentArray);
					mTreatmentAdapter.notifyDataSetChanged();
					mTreatmentParent.setVisibility(View.VISIBLE);
					mTreatmentCount = response.size();
					mTreatmentText.setTextTipValue(mTreatmentCount +"\u4e2a\u6cbb\u7597\u9879\u76ee");
				}else{
					mTreatmentParent.setVisibility(View.GONE);
				}
			}

			@Override
			public void onException(
					INetTask<DoctorTreatmentProjectListRequest, DoctorTreatmentProjectListResponse> task,
					Exception e) {
				mTreatmentParent.setVisibility(View.GONE);
			}
		});
		task.setRequest(req);
		add(task);
	}
	
	/**
	 * Asks for one question of status 3 from the first page (startQid null) for this doctor; a
	 * result with at least one question shows it, and anything else hides the section.
	 */
	private void loadQuestion() {
		QuestionGetListTask task = new QuestionGetListTask();
		QuestionGetListRequest req = new QuestionGetListRequest();
		req.appname = GlobalSettings.APP_NAME;
		req.token = GlobalSettings.sToken;
		req.pageSize = 1;
		req.startQid = null;
		req.doctor_uid = mUser.Uid;
		ArrayList<Integer> array=new ArrayList<Integer>();
		array.add(3);
		req.statuses=array;
		task.setRequest(req);
		task.addListener(new NetTaskListener<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse>() {

			@Override
			public void onComplete(
					INetTask<QuestionGetListRequest, QuestionGetListResponse> task,
					QuestionGetListResponse response) {
				if(response != null && response.Res != null ) {
					if(response.Res.Questions != null && response.Res.Questions.size() > 0) {
						mQuestionArray.add(response.Res.Questions.get(0));
						mQuestionAdapter.setDataProvider(mQuestionArray);
						mQuestionAdapter.notifyDataSetChanged();
						mQuestionParent.setVisibility(View.VISIBLE);
					}else {
						mQuestionParent.setVisibility(View.GONE);
					}
				}else {
					mQuestionParent.setVisibility(View.GONE);
				}
			}

			@Override
			public void onException(
					INetTask<QuestionGetListRequest, QuestionGetListResponse> task,
					Exception e) {
				mQuestionParent.setVisibility(View.GONE);
			}
		});
		add(task);
	}
	
	/**
	 * Asks for a first page of 10 appraisals (empty startid) but appends only the first one; an
	 * empty or null result, or an exception, hides the section.
	 */
	private void loadComments() {	
		AnswerAppraiseGetListTask task = new AnswerAppraiseGetListTask();
		AnswerAppraiseGetListRequest req = new AnswerAppraiseGetListRequest();
		req.doctor_uid = mUser.Uid;
		req.pagesize = 10;
		req.startid = "";
		task.setRequest(req);
		task.addListener(new NetTaskListener<AnswerAppraiseGetListTask.AnswerAppraiseGetListRequest, AnswerAppraiseGetListTask.AnswerAppraiseGetListResponse>() {

			@Override
			public void onException(
					INetTask<AnswerAppraiseGetListRequest, AnswerAppraiseGetListResponse> task,
					Exception e) {
				mCommentsParent.setVisibility(View.GONE);
				
			}

			@Override
			public void onComplete(
					INetTask<AnswerAppraiseGetListRequest, AnswerAppraiseGetListResponse> task,
					AnswerAppraiseGetListResponse response) {
				if(response != null && response.Res != null) {
					if(response.Res.Appraises != null && response.Res.Appraises.size() > 0) {
						mCommentArray.add(response.Res.Appraises.get(0));
						mCommentAdapter.notifyDataSetChanged();
						mCommentsParent.setVisibility(View.VISIBLE);
					}else {
						mCommentsParent.setVisibility(View.GONE);
					}
				}else {
					mCommentsParent.setVisibility(View.GONE);
				}
			}
		});
		add(task);
	}
	
	
	@Override
	public void onClick(View view) {
		// The base class handles its own views first; the branches below match view ids defined
		// for this screen.
		super.onClick(view);
		int id1 = view.getId();
		if (id1 == R.id.doctor_favourable) {
			// Following needs both a token and a logged-in user, otherwise the login screen opens.
			if(GlobalSettings.sToken != null && GlobalSettings.sUser != null) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("api","Follow.Set");
				params.put("token", GlobalSettings.sToken);
				try {
					params.put("uids", mUser.Uid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Is_Follow 0 sends add and sets operate to 1, Is_Follow 1 sends cancle and sets
				// operate to 0; any other value sends no method and leaves operate unchanged.
				if(mWrapper.Is_Follow == 0) {
					params.put("method", "add");
					operate=1;
				}else if(mWrapper.Is_Follow == 1) {
					params.put("method", "cancle");
					operate=0;
				}
				RequestTaskIntercept.requestIntercept(activity,
						"mf_test/handler.aspx",
						new RequestHandler(activity,
								new HandlerCallback() {

									@Override
									public void callback(Object obj) {
										// A null result does nothing; a 200 result applies
										// operate, updating the icon, Is_Follow and the follower
										// total by one, and then the label; any other result only
										// shows a failure toast.
										if (!CommonUtility.isNull(obj)) {
											JSONObject jObj = (JSONObject) obj;
											if (CommonUtility.response200(jObj)) {
												
												if (operate == 0) {
											    CommonUtility.toast(
											    activity, "\u53d6\u6d88\u5173\u6ce8\u6210\u529f");
											    mWrapper.Is_Follow = 0;
												mFavourable.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collected, 0, 0, 0);
											    mGuanzhuCount--;

												} else if (operate == 1) {
											    CommonUtility.toast(
											    activity, "\u5173\u6ce8\u6210\u529f");
											   
											    mWrapper.Is_Follow = 1;
												mFavourable.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collection, 0, 0, 0);
											    mGuanzhuCount++;
												}
												 mFavourable.setText(mGuanzhuCount+"\u4eba\u559c\u6b22");
											} else {
											    CommonUtility.toast(
											    activity, "\u64cd\u4f5c\u5931\u8d25");
											}
										}
									}
								}),params);
				
			}else {
				startActivity(new Intent(getContext(), LoginActivity.class));
			}
		} else if (id1 == R.id.to_create_question) {
			// Without a token the login screen opens. A paid doctor (Cost above 0) opens
			// CreateQuestionActivity directly with the user JSON and two true flags; otherwise a
			// limit check runs first.
			if(GlobalSettings.sToken == null) {
				startActivity(new Intent(this, LoginActivity.class));
			}else{
				try {
					if(mUser.Cost > 0) {
						Intent it = new Intent(activity, CreateQuestionActivity.class);
						it.putExtra("identity_key_doctor_info", JsonUtil.convert(mUser));
						it.putExtra("identity_key_create_cost_2_doctor", true);
						it.putExtra("identity_key_question_edit", true);
						startActivity(it);
					}else {
						if(!mClickCreate){
							mClickCreate=true;
							QuestionLimitCheckRequest req=new QuestionLimitCheckRequest();
							req.token=GlobalSettings.sToken;
							QuestionLimitCheckTask task=new QuestionLimitCheckTask();
							task.setRequest(req);
							task.addListener(new NetTaskListener<QuestionLimitCheckTask.QuestionLimitCheckRequest, QuestionLimitCheckTask.QuestionLimitCheckResponse>() {
								
								@Override
								public void onException(
										INetTask<QuestionLimitCheckRequest, QuestionLimitCheckResponse> task,
										Exception e) {
									mClickCreate=false;
									
								}
								
								@Override
								public void onComplete(
										INetTask<QuestionLimitCheckRequest, QuestionLimitCheckResponse> task,
										QuestionLimitCheckResponse response) {
									mClickCreate=false;
									// IsLimited 1 sets GlobalSettings.isNavigate and shows either
									// the no-share dialog (RemainShare 0) or the invite dialog;
									// not limited opens the same creation screen as the paid path.
									// A non-200 result only clears mClickCreate.
									if(response.ResultCode==200){
										if(response.Res.IsLimited==1){
											GlobalSettings.isNavigate=true;
											if(response.Res.RemainShare==0){
												noshare();
											}
											else{
												showQuestionLimitDialog();
											}
										}
										else{
											Intent intent = new Intent(DoctorDetailActivity.this.activity,
													CreateQuestionActivity.class);
											try {
												intent.putExtra("identity_key_doctor_info", JsonUtil.convert(mUser));
												intent.putExtra("identity_key_create_cost_2_doctor", true);
												intent.putExtra("identity_key_question_edit", true);
												DoctorDetailActivity.this.startActivity(intent);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									
									}
								}
							});
							add(task);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (id1 == R.id.btn_charge_to_zixun_by_invite) {
			// Opens the invite-consultation screen with the doctor as JSON.
			Intent intent1  = new Intent(activity,InviteZixunActivity.class);
			try {
				intent1.putExtra("identity_key", JsonUtil.convert(mUser));
				startActivity(intent1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id1 == R.id.doctor_comment_parent) {
			// The comment section and ll_comment both open CommentActivity with the user JSON and
			// mCommentsCount, which stays 0 if the counter request has not returned.
			Intent intent2 = new Intent(activity, CommentActivity.class);
			try {
				intent2.putExtra("identity_key",JsonUtil.convert(mUser));
				intent2.putExtra("identity_key_2", mCommentsCount);
				startActivity(intent2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id1 == R.id.question_head) {
			// Opens the doctor's answers with a true flag, the user JSON and mQuestionCount.
			Intent intent3 = new Intent(activity,DoctorAnswerActivity.class);
			intent3.putExtra("identity_key_1", true);
			try {
				intent3.putExtra("identity_key", JsonUtil.convert(mUser));
				intent3.putExtra("identity_key_2", mQuestionCount);
				startActivity(intent3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id1 == R.id.ll_comment) {
			Intent intent5 = new Intent(activity,CommentActivity.class);
			try {
				intent5.putExtra("identity_key", JsonUtil.convert(mUser));
				intent5.putExtra("identity_key_2", mCommentsCount);
				startActivity(intent5);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id1 == R.id.ll_guanzhu) {
			// Opens the follower list screen with the doctor as JSON.
			Intent intent6  = new Intent(activity,OtherDoctorGuanzhuActivity.class);
			try {
				intent6.putExtra("identity_key", JsonUtil.convert(mUser));
				startActivity(intent6);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id1 == R.id.text_right) {
			// Sharing runs only when no thumbnail load is pending, and it needs a logged-in user,
			// otherwise the login screen opens.
			if (!mIsclick) {
				if (!CommonUtility.isNull(GlobalSettings.sUser)) {
					try {
						url = "http://share.example/WeChat/MenuData/doctorHome/doctorid/"
								+ mUser.Uid;
						// The title is the name with titles in brackets; e.g. ["A","B","C"] goes
						// "(A", then ",B", then ",C)", giving "Name(A,B,C)", and a single title
						// gives "Name(A)".
						StringBuilder title=new StringBuilder();
						title.append(mUser.Name);
						if(mUser.Professional.size()>0){
							if(mUser.Professional.size()==1){
								title.append("(").append(mUser.Professional.get(0)).append(")");
							}
							else{
								for(int i=0;i<mUser.Professional.size();i++){
									if (i == mUser.Professional.size() - 1) {
										title.append(",").append(mUser.Professional.get(i)).append(")");	
									}
									else if(i==0){
										title.append("(").append(mUser.Professional.get(i));
									}
									else{
										title.append(",").append(mUser.Professional.get(i));	
									}
								}
							}
						}
						// The description is the hospital, a fixed label, then the Skilled entries
						// joined with commas.
						StringBuilder description=new StringBuilder();
						description.append(mUser.Hospital).append(",").append("\u64c5\u957f\uff1a");
						for(int i=0;i<mUser.Skilled.size();i++){
							if(i==mUser.Skilled.size()-1){
								description.append(mUser.Skilled.get(i));
							}
							else{
								description.append(mUser.Skilled.get(i)).append(",");
							}
						}
						mTitle=title.toString();
						mDescription=description.toString();
						mUrl = mUser.Pic;
						if(GlobalSettings.HTTP==null){
							GlobalSettings.HTTP="http";
						}
						// Like the header image, but a bare name gets the "_th.jpg" thumbnail
						// suffix.
						if(mUrl!=null&&!mUrl.contains(GlobalSettings.HTTP)){
							mUrl = "http://img.example/pic/" + mUser.Pic
									+ "_th.jpg";
						}

						// load the share thumbnail off the UI thread, then share via mhander
						new Thread() {

							@Override
							public void run() {
								// getBitmap runs on this worker thread; the empty message hands
								// control to mhander, whose handleMessage runs on the thread that
								// created it.
								mIsclick = true;
								mShareBitmap=CommonUtility.getBitmap(mUrl);
								mhander.sendEmptyMessage(0);
							}

						}.start();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					activity.startActivity(new Intent(activity,
							LoginActivity.class));
				}
			}
		} else if (id1 == R.id.treatment_head) {
				// Opens the treatment list with the user JSON under identity_key_1 and the stored
				// project count.
				Intent i = new Intent(this,DoctorTreatmtneActivity.class);
				try {
					i.putExtra("identity_key_1", JsonUtil.convert(mUser));
					i.putExtra("identity_key_2", mTreatmentCount);
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	/**
	 * Created with the activity, so its messages are handled on the main thread; any message
	 * clears mIsclick and shares the prepared link, title, description and bitmap.
	 */
	Handler mhander=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mIsclick = false;
			ShareUtil.share(
					DoctorDetailActivity.this,url,mTitle, mDescription,
					mShareBitmap);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Shows a dialog from dialog_noshare that slides from the top; its create_question button only
	 * dismisses it.
	 */
	private void noshare() {

		final ODialog mDialog = new ODialog(
				getContext());
		mDialog.setWindowAnimations(R.style.DialogFromTopAnim);
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_noshare, null);
		view.findViewById(R.id.create_question).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
		mDialog.setContentView(view);
		mDialog.show();
	}
	
	/**
	 * All three invite options share the same fixed title, description and download link; the two
	 * share2WXWEB calls differ only in the boolean fourth argument, and only the QQ path registers
	 * a callback, which reports the share through doShareCallBack.
	 */
	public void showQuestionLimitDialog() {
		QuestionLimitDialog dialog = new QuestionLimitDialog(getContext());
		dialog.setListener(new QuestionLimitDialog.QuestionLimitDialogListener() {
			
			@Override
			public void onInviteWeixin() {
				 String title = "\u871c\u80a4";
			     String description = "\u8fd8\u5728\u4e3a\u76ae\u80a4\u95ee\u9898\u70e6\u607c\uff1f\u5927\u724c\u4e13\u5bb6\u90fd\u5728\u8fd9\u91cc\uff0c\u53bb\u95ee\u95ee\u4ed6\u4eec\u5427\uff5e";
			     String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.mellatro.patient";
			     ShareWXUtils.getInstance(getContext()).share2WXWEB(url, title,
			     description, false, R.drawable.ic_share_wb, null);
			}
			
			@Override
			public void onInviteQQ() {
				 String title = "\u871c\u80a4";
			     String description = "\u8fd8\u5728\u4e3a\u76ae\u80a4\u95ee\u9898\u70e6\u607c\uff1f\u5927\u724c\u4e13\u5bb6\u90fd\u5728\u8fd9\u91cc\uff0c\u53bb\u95ee\u95ee\u4ed6\u4eec\u5427\uff5e";
			     String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.mellatro.patient";
			     ShareQQUtils.getInstance((Activity) getContext()).share(url, title, description);
			     ShareQQUtils.getInstance((Activity) getContext()).setOnCompleteCallBack(new ShareCallBack() {
					
					@Override
					public void callback(Object obj) {
						doShareCallBack();
					}
				});
			}
			
			@Override
			public void onInviteContacts() {
				String title = "\u871c\u80a4";
			     String description = "\u8fd8\u5728\u4e3a\u76ae\u80a4\u95ee\u9898\u70e6\u607c\uff1f\u5927\u724c\u4e13\u5bb6\u90fd\u5728\u8fd9\u91cc\uff0c\u53bb\u95ee\u95ee\u4ed6\u4eec\u5427\uff5e";
			     String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.mellatro.patient";
			     ShareWXUtils.getInstance(getContext()).share2WXWEB(url, title,
			     description, true, R.drawable.ic_share_wb, null);
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Sends a token-only report with no listener, so its result is not checked.
	 */
	protected void doShareCallBack() {
		SysShareCallBackRequest req=new SysShareCallBackRequest();
		req.token=GlobalSettings.sToken;
		SysShareCallBackTask task=new SysShareCallBackTask();
		task.setRequest(req);
		add(task);
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with an OK result is handled; the picked row's display name, phone
		// flag and _ID are read from a managed query.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			Uri contactData = data.getData();
			Cursor c = managedQuery(contactData, null, null, null, null);
			if (c.moveToFirst()) {
				String name = c
						.getString(c
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				String hasPhone = c
						.getString(c
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));

				// A contact whose phone flag is not "1" ends the method here, before the super
				// call below.
				if (!hasPhone.equals("1")) {
					return;
				}

				String contactId = c
						.getString(c
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
				// Get all phone numbers.
				Cursor pc = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = ?", new String[] { String.valueOf(contactId) }, null);
				ArrayList<String> phones = new ArrayList<String>();
				// moveToNext puts the cursor on the first row, and the loop then collects NUMBER
				// values until isAfterLast; a contact with no rows returns with nothing shown.
				if (pc.moveToNext()) {
					while (!pc.isAfterLast()) {
						int index = pc.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
						String phone = pc.getString(index);
						phones.add(phone);
						pc.moveToNext();
					}
				}
				if (!pc.isClosed())
					pc.close();
				if (phones.size() == 0)
					return;

				// Each number becomes one action item labelled with that number; picking one asks
				// for confirmation, and OK opens the SMS composer for that number with a fixed
				// invitation body.
				ArrayList<ContactActionItem> actions = new ArrayList<ContactActionItem>();
				for (int i = 0; i < phones.size(); i++) {
					ContactActionItem item = new ContactActionItem();
					item.name = name;
					item.phone = phones.get(i);
					item.setText(item.phone);
					actions.add(item);
				}

				OActionSheet<ContactActionItem> actionSheet = new OActionSheet<ContactActionItem>(
						this);
				actionSheet.setCancel("\u53d6\u6d88");
				actionSheet.setDataProvider(actions);
				actionSheet
						.setOnActionItemClickListener(new OnActionItemClickListener<ContactActionItem>() {

							@Override
							public void onItemClick(
									OActionSheet<ContactActionItem> sheet,
									View v, int position,
									final ContactActionItem dataItem) {

								final String smsPhoneNum = dataItem.phone;
								OAlert alert = new OAlert(
										DoctorDetailActivity.this);
								alert.setTitle(dataItem.name + ":"
										+ smsPhoneNum);
								alert.setCancel("\u53d6\u6d88");
								alert.setOK("\u53d1\u9001");
								alert.setListener(new OAlertListener() {

									@Override
									public boolean onOK(OAlert alert) {
										String body = "\u871c\u80a4\u79fb\u52a8\u5ba2\u6237\u7aef\uff0c\u60a8\u7684\u638c\u4e0a\u76ae\u80a4\u4e13\u5bb6\u3002\u6743\u5a01\u4e13\u5bb6\uff0c\u5728\u7ebf\u89e3\u7b54\u3002\u544a\u522b\u6392\u961f\u5954\u6ce2\uff0c\u4e09\u7532\u533b\u9662\u5e26\u56de\u5bb6\u3002\u70b9\u51fb\u94fe\u63a5\u7acb\u5373\u4e0b\u8f7d\uff1ahttp://a.app.qq.com/o/simple.jsp?pkgname=com.mellatro.patient";
										Uri uri = Uri
												.parse("smsto:"
														+ smsPhoneNum);
										Intent intent = new Intent(
												Intent.ACTION_SENDTO, uri);
										intent.putExtra("sms_body", body);
										startActivity(intent);
										return false;
									}

									@Override
									public boolean onCancel(OAlert alert) {
										return false;
									}
								});
								alert.show();
							}
						});
				actionSheet.show(false, true);
			}
		}
		// Reached only when none of the early returns above fired.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

}
