/*
 * Shows the signed-in patient's profile header and counters, and sends each tap to the matching
 * screen. onCreate inflates the layout, binds the views and registers this view as their click
 * listener. It also restores a cached header background and registers a broadcast receiver that
 * recounts unread notices. Each onResume refills name, sex, age and avatar from
 * GlobalSettings.sUser, then queues four network tasks and a favourable-count request; every
 * callback writes straight into its label. The QR card dialog is built on the first tap and reused
 * after that, and a scan result is turned into a user lookup that opens a detail screen chosen by
 * user type.
 */
package com.mivatec.skin.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.qrcode.QRCodeView;
import cn.o.app.ui.ODialog;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.utils.CacheCommon;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.AccountActivity;
import com.mivatec.skin.BusinessOrderManagementActivity;
import com.mivatec.skin.BusinessUserChangeAddressActivity;
import com.mivatec.skin.DoctorDetailActivity;
import com.mivatec.skin.DollarDetailActivity;
import com.mivatec.skin.FavourableDetailActivity;
import com.mivatec.skin.MyFollowingDoctorActivity;
import com.mivatec.skin.MyFollowingQuestionActivity;
import com.mivatec.skin.MyQuestionDetailActivity;
import com.mivatec.skin.MyTreatmentProjectListActivity;
import com.mivatec.skin.PatientProfileEditActivity;
import com.mivatec.skin.QuestionDetailActivity;
import com.mivatec.skin.ScanActivity;
import com.mivatec.skin.SystemActivity;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.AccountGetTask;
import com.mivatec.skin.net.CounterGetTask;
import com.mivatec.skin.net.DoctorReserveListTask;
import com.mivatec.skin.net.RelationshipGetListTask;
import com.mivatec.skin.util.GlobalFormat;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.LoaderImpl;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.utils.DBUtil;
import com.mivatec.skin.vo.TipMessageVo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的病人主页
 */
public class PersonalPatientView extends BasicStateView implements View.OnClickListener {
	/**
	 * Unread-notice badge; initMessageNoRead shows it with the count, or hides it and clears its
	 * text when the count is zero.
	 */
	private TextView mNotifyNum;
	TextView mMyProjectNum;
protected	View mSystemSettingView;
protected	View mYueView;
protected	View mTipMsgView;
protected  View rl_profile;
protected  TextView text_my_question_value;
protected  TextView text_yue_value;
protected  TextView text_patient_guanzhu_num;
protected  TextView text_patient_id;
protected  TextView text_my_guanzhu_value;
/**
 * QR card content, null until the first tap on text_right builds it; onInterceptBackPressed checks
 * whether it is attached to the activity.
 */
protected  View    view_doctor_qr;
protected	View mMyQuestionView;
protected	View mMyGuanZhuView;
/**
 * Created once in onCreate and reused; the QR card is set as its content the first time it is
 * built.
 */
private ODialog mVarcardDialog;
private View mShouCang;
private TextView mShouCangValue;
private LinearLayout mDoctorView;
private RelativeLayout mAddDoctor;
private TextView mDoctorNumber;

	LinearLayout mMyProject;
	RelativeLayout mFavourable;
	private TextView text_patient_name;
	TextView text_tip_msg_favourable;//代金劵个数
	private OImageView img_patient_icon;
	private RelativeLayout view_tip_shopping_order;//订单管理信息
	private RelativeLayout view_tip_user_address;//修改收货地址
	/**
	 * Shared by the avatar loads in onResume and the QR card so both go through the same bitmap
	 * loader.
	 */
	protected BitmapUtils mBitmapUtils;
	@Override
	public void onCreate() {
		super.onCreate();
		// The layout must be set before any findViewById below, or every lookup would find
		// nothing.
		setContentView(R.layout.view_personal_patient);	
		mVarcardDialog =new ODialog(getContext());
		mVarcardDialog.setWindowAnimations(R.style.DialogFromTopAnim);
		mBitmapUtils = new BitmapUtils(getContext());
		rl_profile = findViewById(R.id.rl_profile,View.class);
		if( rl_profile!=null)
			rl_profile.setOnClickListener(this);
		// The preference holds a key for the header image, and the file is looked up in the cache
		// directory under the MD5 string of that key; the background changes only when the key is
		// non-empty and the file decodes to a bitmap.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		String imgbg = sp.getString(BasicActivity.PATIENT_BACKGROUND, "");
		if (!imgbg.equals("")) {
			Bitmap big = BitmapFactory
					.decodeFile(getContext().getCacheDir().getAbsolutePath() + "/"
							+ LoaderImpl.getMD5Str(imgbg));
			if (big != null) {
				rl_profile.setBackgroundDrawable(new BitmapDrawable(big));
			}

		}
		mMyProject = findViewById(R.id.view_my_project,LinearLayout.class);
		mNotifyNum=findViewById(R.id.text_tip_msg_num,TextView.class);
		mMyProject.setOnClickListener(this);
		mYueView =findViewById(R.id.view_yue,View.class);
		if(mYueView!=null)
			mYueView.setOnClickListener(this);
		mTipMsgView = findViewById(R.id.view_tip_msg,View.class);
		if(mTipMsgView!=null)
			mTipMsgView.setOnClickListener(this);
		text_tip_msg_favourable= findViewById(R.id.text_tip_msg_favourable,TextView.class);//代金劵
		
		mFavourable=findViewById(R.id.view_tip_favourable,RelativeLayout.class);
		mFavourable.setOnClickListener(this);
		
		mMyQuestionView = findViewById(R.id.view_my_question,View.class);
		if(mMyQuestionView!=null)
			mMyQuestionView.setOnClickListener(this);
		
		mMyProjectNum=findViewById(R.id.text_my_project_value,TextView.class);
		mShouCangValue=(TextView)findViewById(R.id.text_my_shoucang_value);
		mMyGuanZhuView = findViewById(R.id.view_my_guanzhu,View.class);
		if(mMyGuanZhuView!=null)
			mMyGuanZhuView.setOnClickListener(this);
		mShouCang=findViewById(R.id.view_my_shoucang,View.class);
		if(mShouCang!=null)
			mShouCang.setOnClickListener(this);
		mSystemSettingView = findViewById(R.id.view_system_setting,View.class);
		if(mSystemSettingView!=null)
			mSystemSettingView.setOnClickListener(this);
		view_tip_shopping_order = findViewById(R.id.view_tip_shopping_order,RelativeLayout.class);//订单管理
		view_tip_shopping_order.setOnClickListener(this);
		view_tip_user_address = findViewById(R.id.view_tip_user_address,RelativeLayout.class);//收货地址
		view_tip_user_address.setOnClickListener(this);
		text_patient_name=findViewById(R.id.text_patient_name,TextView.class);
		
		text_patient_id=findViewById(R.id.text_patient_id,TextView.class);
		text_patient_guanzhu_num=findViewById(R.id.text_patient_guanzhu_num,TextView.class);
		text_yue_value=findViewById(R.id.text_yue_value,TextView.class);
		text_my_question_value=findViewById(R.id.text_my_question_value,TextView.class);
		text_my_guanzhu_value=findViewById(R.id.text_my_guanzhu_value,TextView.class);
		img_patient_icon=findViewById(R.id.img_patient_icon,OImageView.class);
		mDoctorNumber = findViewById(R.id.text_my_doctor_value,TextView.class);
		mDoctorView = findViewById(R.id.view_my_doctor,LinearLayout.class);
		mAddDoctor=findViewById(R.id.add_doctor,RelativeLayout.class);
		mAddDoctor.setOnClickListener(this);
		mDoctorView.setOnClickListener(this);
		// The receiver recounts unread notices whenever this action is broadcast; onDestroy
		// removes it again.
		IntentFilter noReadTab = new IntentFilter("com.mivatec.skin.myinfo_item.receiver");
		getContext().registerReceiver(noReadTabReceiver, noReadTab);
		// Sets the badge once at creation, so it is right before any broadcast arrives.
		initMessageNoRead();
	}
	
	/**
	 * 统计未读提示消息并更新角标
	 */
	private void initMessageNoRead(){
		DBUtil db = null;
		int noReadNumber = 0;
		if(db == null){
			db = DBUtil.getInstance(getContext());
		}
		// The pushed notices are kept as one cache row per user, as MessageReceiver saves them.
		ArrayList<TipMessageVo> list = new ArrayList<TipMessageVo>();
		// Only the first returned row is read; any further rows are ignored.
		ArrayList<CacheCommon> caches = db.queryCache("TipMessageVo", GlobalSettings.sUid);
		if(caches.size() > 0){
			try{
				JSONArray arrays = new JSONArray(caches.get(0).data);
				for(int i=0;i<arrays.length();i++){
					list.add(JsonUtil.convert(arrays.get(i).toString(), TipMessageVo.class));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(!list.isEmpty()){
			for(int i=0;i<list.size();i++){
				TipMessageVo tipMessageVo = list.get(i);
				if(tipMessageVo.readState == 0){
					noReadNumber++;
				}
			}
		}
		if (noReadNumber > 0) {
			mNotifyNum.setVisibility(View.VISIBLE);
			mNotifyNum.setText(""+noReadNumber);
		}else{
			mNotifyNum.setVisibility(View.GONE);  
			mNotifyNum.setText("");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate so the receiver does not outlive this
		// view.
		CommonUtility.unRegisteReciver(((Activity) getContext()), noReadTabReceiver);
	}
	
	@Override
	public boolean onInterceptBackPressed() {
		boolean need = false;
		if(CommonUtility.indexOf((Activity)getContext(), view_doctor_qr)!=-1){
			CommonUtility.removeView((Activity)getContext(), view_doctor_qr,R.anim.push_up_out_activity);
			need = true;
		}else{
			need = super.onInterceptBackPressed();
		}
		return need;
	}
	
	public PersonalPatientView(Context context) {
		super(context);
	}

	public PersonalPatientView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PersonalPatientView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Without a signed-in user nothing is shown and no request is sent, because every request
		// below reads fields of the user or the token.
		if(CommonUtility.isNull(GlobalSettings.sUser))
			return;
		if(!CommonUtility.isNull(GlobalSettings.sUser)){
			try{
				
				text_patient_name.setText(GlobalSettings.sUser.Name);
				StringBuilder text = new StringBuilder();
				// The sex value is mapped to text through CommonUtility.sex and followed by a
				// full-width comma; the age is added only when the birth date text is non-empty.
				text.append(CommonUtility.sex.get(GlobalSettings.sUser.Sex)).append("，");				
				
				if(!GlobalSettings.sUser.Birth.toString().isEmpty()){
					text.append(CommonUtility.getAgeByBirthday(GlobalSettings.sUser.Birth.toString())).append("岁");
				}
				text_patient_id.setText(text);
				
				// A Pic value without "http:" is a bare image name, so the image base path is put
				// in front and Constant.IMG_SRC after it; a full URL is used as it is.
				if(!GlobalSettings.sUser.Pic.contains("http:")){
					CommonUtility.displayHeadImageOnly(img_patient_icon, mBitmapUtils, "http://www.weldevel.example/mfpic/"+GlobalSettings.sUser.Pic+Constant.IMG_SRC, getContext().getResources(), GlobalSettings.sUser.Sex);
				}else{
					CommonUtility.displayHeadImageOnly(img_patient_icon, mBitmapUtils, GlobalSettings.sUser.Pic, getContext().getResources(), GlobalSettings.sUser.Sex);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		
		// Balance request; on ResultCode 200 the value is stored in GlobalSettings.sYue for other
		// screens and shown in currency format with a 元 suffix. Other codes and exceptions leave
		// the label unchanged.
		AccountGetTask.AccountGetRequest req =new AccountGetTask.AccountGetRequest();
		req.token = GlobalSettings.sToken;
		AccountGetTask task =new AccountGetTask();
		task.setRequest(req);
		task.addListener(new NetTaskListener<AccountGetTask.AccountGetRequest, AccountGetTask.AccountGetResponse>() {
			
			@Override
			public void onException(INetTask<AccountGetTask.AccountGetRequest, AccountGetTask.AccountGetResponse> task, Exception e) {
				
			}
			
			@Override
			public void onComplete(INetTask<AccountGetTask.AccountGetRequest, AccountGetTask.AccountGetResponse> task, AccountGetTask.AccountGetResponse response) {
				
				if(response.ResultCode==200){
					
					GlobalSettings.sYue=response.Res;
					String mCheckMakeUndercarriage=GlobalFormat.formatCNY(GlobalSettings.sYue);
					
					text_yue_value.setText(mCheckMakeUndercarriage+"元");
				}
				
			}
		});
		add(task);
		
		
		// Counters are requested for one uid; the callback reads keys 1001, 1002 and 2007, and
		// only key 1001 is written to a label, the question count.
		CounterGetTask.CounterGetRequest cReq = new CounterGetTask.CounterGetRequest();
		cReq.types = new ArrayList<Integer>();
		cReq.types.add(1001);
		cReq.types.add(1002);
		cReq.types.add(2007);
		cReq.types.add(2005);
		cReq.types.add(2006);
		cReq.types.add(1004);
		cReq.uids=new ArrayList<>();
		cReq.uids.add(GlobalSettings.sUser.Uid);
		CounterGetTask cTask = new CounterGetTask();
		cTask.setRequest(cReq);
		cTask.addListener(new NetTaskListener<CounterGetTask.CounterGetRequest, CounterGetTask.CounterGetResponse>() {


			@Override
			public void onException(
					INetTask<CounterGetTask.CounterGetRequest, CounterGetTask.CounterGetResponse> task,
					Exception e) {

			}

			@Override
			public void onComplete(
					INetTask<CounterGetTask.CounterGetRequest, CounterGetTask.CounterGetResponse> task,
					CounterGetTask.CounterGetResponse response) {
				if (response.ResultCode == 200) {
					try {
						ArrayList<CounterGetTask.TypeCount> Res = response.Res;
						int guanzhu_num = 0;
						String[] guanzhu_num_intent = new String[2];
						for (int i = 0; i < Res.size(); i++) {
							CounterGetTask.TypeCount type = Res.get(i);
							// A type that comes back with an empty Value list is skipped;
							// otherwise only its first value is used.
							if(type.Value.size()>0){
								CounterGetTask.ValueCount count = type.Value.get(0);
								long key = type.Key;
								if (key == 1001) {
									text_my_question_value.setText(""+count.Value);
								} else if (key == 1002) {
									guanzhu_num_intent[0] = ""+count.Value;
								} else if (key == 2007) {
									guanzhu_num = guanzhu_num + count.Value;
									guanzhu_num_intent[1] = ""+count.Value;
								}
							}
							
						}
					

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		});
		add(cTask);
		
		// The relationship list is requested with the session token, and its Count is shown on the
		// doctor-number label.
		RelationshipGetListTask rtask = new RelationshipGetListTask();
		RelationshipGetListTask.RelationshipGetListRequest rreq = new RelationshipGetListTask.RelationshipGetListRequest();
		rreq.token = GlobalSettings.sToken;
		rtask.setRequest(rreq);
		rtask.addListener(new NetTaskListener<RelationshipGetListTask.RelationshipGetListRequest, RelationshipGetListTask.RelationshipGetListResponse>() {
			
			@Override
			public void onException(
					INetTask<RelationshipGetListTask.RelationshipGetListRequest, RelationshipGetListTask.RelationshipGetListResponse> task,
					Exception e) {
			}
			
			@Override
			public void onComplete(
					INetTask<RelationshipGetListTask.RelationshipGetListRequest, RelationshipGetListTask.RelationshipGetListResponse> task,
					RelationshipGetListTask.RelationshipGetListResponse response) {
				if(response!=null){
					if(response.ResultCode==200){
						mDoctorNumber.setText(""+response.Res.Count);
					}
					
				}
			}
		});
		add(rtask);
		
		// The reservation list for the current uid sets the project-count label to the list size,
		// but only when that size is above zero, so an empty list leaves the previous text.
		DoctorReserveListTask dtask = new DoctorReserveListTask();
		DoctorReserveListTask.DoctorReserveListRequest dreq = new DoctorReserveListTask.DoctorReserveListRequest();
		dreq.userid = GlobalSettings.sUid;
		dtask.setRequest(dreq);
		dtask.addListener(new NetTaskListener<DoctorReserveListTask.DoctorReserveListRequest, DoctorReserveListTask.DoctorReserveListResponse>() {
			
			@Override
			public void onException(
					INetTask<DoctorReserveListTask.DoctorReserveListRequest, DoctorReserveListTask.DoctorReserveListResponse> task,
					Exception e) {
				
			}
			
			@Override
			public void onComplete(
					INetTask<DoctorReserveListTask.DoctorReserveListRequest, DoctorReserveListTask.DoctorReserveListResponse> task,
					DoctorReserveListTask.DoctorReserveListResponse response) {
				if(response!=null){
					if(response.size()>0){
						mMyProjectNum.setText(""+response.size());
					}
					
				}
			}
		});
		add(dtask);
		
		// The favourable count arrives later as a message on mHandler, not as a return value.
		CommonUtility.getMyFavourableCount(mHandler);

	}
    
	/**
	 * Created together with the view, so handleMessage runs on that thread's looper and may update
	 * the label; msg.obj must be a String, shown with a 张 suffix.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			text_tip_msg_favourable.setText((String)msg.obj+"张");
		};
	};
	

	@Override
	public void onClick(View view) {
		// Dispatches on the view id, because this view is the click listener for every clickable
		// row and for the QR card root.
		int id = view.getId();
		if (id == R.id.view_my_project) {
			Intent i = new Intent(getContext(),
					MyTreatmentProjectListActivity.class);
			startActivity(i);
			
		} else if(id == R.id.text_right){
			// The QR card is inflated and filled only on the first tap; later taps show the same
			// dialog again.
			if(CommonUtility.isNull(view_doctor_qr)){
				view_doctor_qr=LayoutInflater.from(getContext()).inflate(R.layout.view_qr_code, null);
				View ll_qr_code_root =view_doctor_qr.findViewById(R.id.ll_qr_code_root);
				ll_qr_code_root.setOnClickListener(this);
				OImageView img_doctor_icon=(OImageView)view_doctor_qr.findViewById(R.id.img_doctor_icon);
				QRCodeView img_user_qr_code=(QRCodeView)view_doctor_qr.findViewById(R.id.img_user_qr_code);
				TextView text_doctor_id=(TextView)view_doctor_qr.findViewById(R.id.text_doctor_id);
				TextView text_doctor_name =(TextView)view_doctor_qr.findViewById(R.id.text_doctor_name);
				
				try {
					text_doctor_name.setText(GlobalSettings.sUser.Name);
					text_doctor_id.setText(GlobalSettings.sUser.Nick);
					
					String imgurl=GlobalSettings.sUser.Pic;
					// The same rule as the header avatar: a picture name without the HTTP prefix
					// is turned into a full image URL.
					if(!imgurl.contains(GlobalSettings.HTTP)){
						imgurl = "http://www.weldevel.example/mfpic/"+GlobalSettings.sUser.Pic+Constant.IMG_SRC;
					}
					CommonUtility.displayHeadImage(img_doctor_icon, mBitmapUtils, imgurl, getContext().getResources(), GlobalSettings.sUser.Sex);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				// The QR payload is JSON with Uid, User_type and a Method name; onActivityResult
				// reads the same Uid and User_type keys from a scan result.
				JSONObject object = new JSONObject();
				try {
					object.put("Uid", GlobalSettings.sUser.Uid);
					object.put("User_type", GlobalSettings.sUser.User_Type);
					object.put("Method", "Follow.Set.Add");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				img_user_qr_code.setText(object.toString());
				mVarcardDialog.setContentView(view_doctor_qr);
			}
				
			mVarcardDialog.show();
			
		}else if(id == R.id.ll_qr_code_root){
			
			// Tapping anywhere on the card root closes the dialog.
			if(mVarcardDialog!=null){
				mVarcardDialog.dismiss();
			}	
		}else if(id == R.id.rl_profile){
			Intent intent=new Intent(getContext(),PatientProfileEditActivity.class);
			startActivity(intent);
		}else if(id == R.id.view_yue){
			Intent intent=new Intent(getContext(),AccountActivity.class);
			startActivity(intent);
		}else if(id == R.id.view_my_question){
			Intent intent=new Intent(getContext(),MyQuestionDetailActivity.class);
			startActivity(intent);
		}else if(id == R.id.view_my_guanzhu){
			String[] tag = (String[])view.getTag();
			Intent intent=new Intent(getContext(),MyFollowingDoctorActivity.class);
			intent.putExtra("follow_doctor", true);
			intent.putExtra("identity_key", true);
			startActivity(intent);
			
		}else if(id == R.id.view_system_setting){
			Intent intent=new Intent(getContext(),SystemActivity.class);
			startActivity(intent);
		}else if(id == R.id.view_tip_msg){
			Intent i =new Intent(getContext(),FavourableDetailActivity.class);
			startActivity(i);
		}else if(id == R.id.view_my_shoucang){
			Intent i =new Intent(getContext(),MyFollowingQuestionActivity.class);
			startActivity(i);
		}else if(id == R.id.view_my_doctor){
			Intent intent = new Intent(getContext(),MyFollowingDoctorActivity.class);
			intent.putExtra("identity_key",true);
			intent.putExtra("follow_doctor", false);
			startActivity(intent);
		}else if(id == R.id.add_doctor){
			Intent intent=new Intent(getContext(),ScanActivity.class);
			// Request code 0; the scan result comes back through onActivityResult.
			startActivityForResult(intent, 0);
		}else if(id == R.id.img_patient_icon){
			CommonUtility.toPersonHomeActivity(getContext(), GlobalSettings.sUser);
		}else if(id == R.id.view_tip_favourable){
			Intent i=new Intent(getContext(),DollarDetailActivity.class);
			startActivity(i);
		}else if(id == R.id.view_tip_shopping_order){//订单管理
			Intent i=new Intent();
			i.setClass(getContext(), BusinessOrderManagementActivity.class);
			startActivity(i);
		}else if(id == R.id.view_tip_user_address){//修改收货地址
			Intent i=new Intent();
			i.setClass(getContext(), BusinessUserChangeAddressActivity.class);
			startActivity(i);
		}
	}
	
	/**
	 * Recounts unread notices for every broadcast with the action registered in onCreate.
	 */
	BroadcastReceiver noReadTabReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			initMessageNoRead();
		}
	}; 
	
@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			
			if(!CommonUtility.isNull(data)){
				String info = data.getStringExtra("identity_key");
				JSONObject object = new JSONObject(info);
				// Declared final so the response callback below can read it.
				final int userType = object.getInt("User_type");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("api", "User.Get");
				params.put("uids", object.getInt("Uid"));
				RequestTaskIntercept.requestIntercept(getContext(), "mf_test/handler.aspx", new RequestHandler(getContext(), new HandlerCallback() {
					
					@Override
					public void callback(Object response) {
						if(!CommonUtility.isNull(response)){
							try {
								JSONObject object = (JSONObject)response;
								JSONArray array = object.getJSONArray("Res");
								// An empty Res array opens no screen.
								if(array.length()>0){
									object = array.getJSONObject(0);
									if(userType==2){
										Intent intent=new Intent(getContext(),DoctorDetailActivity.class);
										intent.putExtra("identity_key",object.toString());
										startActivity(intent);
									}else if(userType==1){
										Intent intent=new Intent(getContext(),QuestionDetailActivity.class);
										intent.putExtra("identity_key",object.toString());
										intent.putExtra("identity_key_1", true);
										startActivity(intent);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}), params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
