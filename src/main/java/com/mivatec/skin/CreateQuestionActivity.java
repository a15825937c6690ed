/*
 * Collects a skin question from the user and sends it to the server's handler, either as a free
 * question, a reward question, a paid appointment with a chosen doctor, or a medical-record
 * question, in new or edit mode. A submit click validates the text, optionally runs the
 * server-side question-limit check, then uploadPic uploads every locally picked photo; the shared
 * upload callback counts replies and, after the last one, hands off to notifyCost (paid new
 * question) or submitQuestion. Both senders build the same core parameter map from the form, and
 * merge already-stored pictures (imgs) with freshly uploaded names (sbPath) into one Pic value.
 * Photo selection keeps the FlowLayout children, img_path and imgs in step, and intent flags read
 * in onCreate decide which API and which follow-up screen are used.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.media.PickPhotoTask;
import cn.o.app.media.TakePhotoTask;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.FlowLayout;
import cn.o.app.ui.OActionSheet;
import cn.o.app.ui.OAlert;
import cn.o.app.ui.ODatePicker;
import cn.o.app.ui.ODialog;
import cn.o.app.ui.OImageView;
import cn.o.app.util.ODateFormat;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.share.ShareCallBack;
import com.soltazo.common.share.ShareQQUtils;
import com.soltazo.common.share.ShareWXUtils;
import com.soltazo.common.utils.CacheCommon;
import com.soltazo.common.widget.ItemView;
import com.soltazo.common.widget.LoadingProgressExt;
import com.soltazo.common.widget.LoadingView;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.extra.UserExtra;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.QuestionLimitCheckTask;
import com.mivatec.skin.net.SysShareCallBackTask;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.ui.QuestionLimitDialog;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CacheChatData;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.widget.ContainsEmojiEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is shared across callbacks: the picture maps and counters are filled by the photo pickers
 * and read by the upload and submit paths, and mUser is replaced whenever the doctor selector
 * returns, so later submits use whatever doctor was chosen last.
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class CreateQuestionActivity extends BasicActivity {
	// Request code for DoctorSelectorActivity; onActivityResult reads a User back from the result
	// only when this code matches.
	private static final int REQUEST_FOR_SOLVE_PROBLEM = 10;
	// When a result with this code arrives (and carries data), onActivityResult runs the
	// post-payment branch submitQuestion(false).
	private static final int REQUEST_FOR_PAY_SUCCESS = 100;

	public static boolean mFirst = true;

	private LinearLayout ll_root;

	private LinearLayout ll_more_info;
	private ImageView img_arrow;

	// Each of these five item views feeds one request field: Part, MedicalHistory, DrugAllergen,
	// Allergen and FamilyMedicalHistory.
	private ItemView mBuweiItemView;
	private ItemView mBingshiItemView;
	private ItemView mYaowuguominItemView;
	private ItemView mPutongguominItemView;
	private ItemView mJiarenItemView;

	// mDoctorSelector and mDoctorSelector1 are shown alternately: the first for "no doctor" or a
	// reward amount, the second as the card of a concrete doctor.
	private ItemView mDoctorSelector;
	private Button mBtnAge;

	private ContainsEmojiEditText edit_content;

	// Captured from the text box on the submit click and read later by notifyCost and
	// submitQuestion, so it holds the text as it was when submit was pressed.
	String content;

	private LinearLayout img_upload_pic;

	// Maps each thumbnail view of a locally picked photo to its file path, created lazily on the
	// first pick; keying by view lets the delete listener drop an entry from the view it holds,
	// and uploadPic uploads every value.
	private HashMap<View, String> img_path;
	// Pictures already stored on the server, filled only in edit mode with the URL as both key and
	// value; they are sent again in Pic but never re-uploaded.
	private HashMap<String, String> imgs;
	private FlowLayout ll_imgs;

	// Comma-terminated list of names returned by successful uploads; uploadPic resets it to null
	// before each batch.
	private StringBuilder sbPath;

	// Age string derived by convertAge and sent unchanged as the Age parameter.
	String mAge;

	LayoutInflater inflater;

	// Body-part value read from mBuweiItemView at submit time and sent as Part.
	String buwei;

	private RadioGroup mRadioGroupSex;

	private User mUser;

	TextView mtip;
	OImageView mImg;
	private TextView mDoctorName;
	private TextView mDoctorProfession;
	private TextView mDoctorHospital;
	private TextView mDoctorPrice;
	TextView mSubmit;
	private Drawable mDrawable;

	// True when the selector returned the reward option (Name equal to "悬赏金额"); submitQuestion
	// then sends that option's Cost.
	boolean mReward = false;

	private RelativeLayout mDoctorSelector1;
	private RadioButton radio_fmale;
	private RadioButton radio_male;

	// Parsed again from the intent's doctor JSON each time a paid request is built; Doctor_Uid and
	// Cost are read from it.
	private JSONObject doctorInfo;
	// Response saved by a successful notifyCost; the post-payment branch of submitQuestion reads
	// Res.Qid from it.
	private JSONObject callBack;

	// Medical-record mode: requests use MR.Question.Set, and a finished submit returns result 261
	// instead of opening a success screen.
	private boolean isBingli;
	// Editing a medical-record question; mr_question must then hold Qid and Uid for the request.
	private boolean isEditBingli;
	// Editing an ordinary question; its Qid is sent as qid.
	private boolean isEditQuestion;
	// Paid appointment mode, from the intent or set when a real doctor is picked; submitQuestion
	// then sends Status 2, Is_Appoint 1 and the doctor's uid and cost.
	private boolean isCreateCost2Doctor;

	// The question being edited, parsed from the intent; it stays null for a new question, which
	// is what routes a paid new question to notifyCost instead of submitQuestion.
	private JSONObject mr_question;
	// True while the question-limit request is in flight, reset on both completion and exception.
	protected boolean mCheckingQuestionLimit = false;
	private TextView mTextCount;

	// Number of upload replies received in the current batch, successful or not.
	int img_count = 0;
	HandlerCallback callback = new HandlerCallback() {

		@Override
		public void callback(Object result) {
			// Every reply is counted, including null and failed ones, so the final step still runs
			// when some uploads fail.
			img_count++;
			if (!CommonUtility.isNull(result)) {
				JSONObject re = (JSONObject) result;
				if (CommonUtility.isNull(sbPath)) {
					sbPath = new StringBuilder();
				}
				try {
					if (CommonUtility.response200(re)) {
						// Only replies passing response200 add a name; a failed upload adds
						// nothing, so its picture is absent from Pic.
						sbPath.append(re.getString("Res")).append(",");

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// With three local photos, the third reply brings img_count to 3, which equals
			// img_path.size(), so the submit runs exactly once; img_path must not change while
			// uploads are pending.
			if (img_count >= img_path.size()) {

				LoadingProgressExt.dismiss();
				// Same branch as the no-picture path in uploadPic: a new question with a paid
				// doctor goes to notifyCost, everything else (free, reward or edit) to
				// submitQuestion(true).
				if (mUser != null && mUser.Cost > 0 && mr_question == null) {
					notifyCost();
				} else {
					submitQuestion(true);
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_question);

		// JSON of a doctor chosen before this screen opened; when present, the doctor card is
		// shown and locked.
		String doctorInfoStr = getIntent().getStringExtra("identity_key_doctor_info");

		ll_imgs = (FlowLayout) findViewById(R.id.ll_imgs);
		ll_root = (LinearLayout) findViewById(R.id.ll_root);

		ll_more_info = (LinearLayout) findViewById(R.id.ll_more_info);
		edit_content = (ContainsEmojiEditText) findViewById(R.id.edit_content);
		img_arrow = (ImageView) findViewById(R.id.img_arrow);
		mBuweiItemView = (ItemView) findViewById(R.id.itemview_buwei);
		mBingshiItemView = (ItemView) findViewById(R.id.itemview_bingshi);
		mYaowuguominItemView = (ItemView) findViewById(R.id.itemview_yaowuguomin);
		mPutongguominItemView = (ItemView) findViewById(R.id.itemview_putongguomin);
		mJiarenItemView = (ItemView) findViewById(R.id.itemview_jiaren);

		mBtnAge = (Button) findViewById(R.id.btn_age);
		mRadioGroupSex = (RadioGroup) findViewById(R.id.radio_group_sex);
		img_upload_pic = (LinearLayout) findViewById(R.id.img_upload_pic);

		mDoctorSelector = findViewById(R.id.select_doctor, ItemView.class);
		mDoctorSelector1 = findViewById(R.id.select_doctor_1, RelativeLayout.class);
		radio_fmale = findViewById(R.id.radio_fmale, RadioButton.class);
		radio_male = findViewById(R.id.radio_male, RadioButton.class);
		mDoctorName = findViewById(R.id.doctor_name, TextView.class);
		mDoctorProfession = findViewById(R.id.doctor_professional, TextView.class);

		mtip = findViewById(R.id.message_tip, TextView.class);
		mSubmit = findViewById(R.id.submit, TextView.class);
		mImg = findViewById(R.id.img_doctor_icon, OImageView.class);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set once here to
		// its intrinsic size before the reward icon is attached.
		mDrawable = getResources().getDrawable(R.drawable.reward);
		mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
		mDoctorHospital = findViewById(R.id.doctor_hospital_name, TextView.class);
		mDoctorPrice = findViewById(R.id.doctor_price, TextView.class);
		mTextCount = findViewById(R.id.text_count, TextView.class);

		// The logged-in user's Birth is converted to an age; any exception, such as a missing user
		// or birth value, leaves mAge unset until the date picker is used.
		try {
			convertAge(GlobalSettings.sUser.Birth.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		isBingli = getIntent().getBooleanExtra("identity_key_bingli", false);
		isEditBingli = getIntent().getBooleanExtra("identity_key_bingli_edit", false);

		isEditQuestion = getIntent().getBooleanExtra("identity_key_question_edit", false);
		isCreateCost2Doctor = getIntent().getBooleanExtra("identity_key_create_cost_2_doctor", false);

		init();

		setNavTitle("创建问题");

		findViewById(R.id.rl_nav).setBackgroundColor(Color.parseColor("#5ABE75"));

		text_right.setTextSize(14);
		text_right.setBackgroundResource(R.drawable.round_btn_orange_create);

		// Touching an empty part of the form moves focus away from the text box and hides the
		// keyboard; returning false lets the touch continue to other handlers.
		ll_root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				lostFocus();
				return false;
			}
		});

		// The hint is copied into the view tag when focus arrives and written back when focus
		// leaves; the blur branch depends on a previous focus having set the tag.
		edit_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText t = (EditText) v;
				if (hasFocus) {
					String hint = t.getHint().toString();
					t.setTag(hint);
				} else {
					String hint = t.getTag().toString();
					t.setHint(hint);
				}
			}
		});

		// In either edit mode, identity_key holds the stored question JSON, which fills the part
		// field, the text and the existing pictures.
		if (isEditBingli || isEditQuestion) {
			// edit
			try {
				mr_question = new JSONObject(getIntent().getStringExtra("identity_key"));
				mBuweiItemView.setTextValueValue(CommonUtility.convertJSONArray2String(mr_question.getJSONArray("Part"), ","));
				edit_content.setText(mr_question.getString("Content"));
				JSONArray array = mr_question.getJSONArray("Pic");
				if (array.length() > 0) {
					if (CommonUtility.isNull(imgs)) {
						imgs = new HashMap<String, String>();
					}
					int len = array.length();
					for (int i = 0; i < len; i++) {
						String img = array.getString(i);

						final View view = LayoutInflater.from(activity).inflate(R.layout.item_edit_img, null);
						ImageView mImgShow = (ImageView) view.findViewById(R.id.img_show);
						ImageView img_delete = (ImageView) view.findViewById(R.id.img_delete);

						// A stored bare picture name is turned into a full thumbnail URL ending in
						// Constant.IMG_TH; values that already contain GlobalSettings.HTTP are
						// kept as they are.
						if (!img.contains(GlobalSettings.HTTP)) {
							img = "http://www.skinpics.example/mfpic/" + img + Constant.IMG_TH;
						}
						mBitmapUtils.display(mImgShow, img);
						// The delete button carries its thumbnail view and, under tag_obj, the
						// URL, so the delete listener can remove both the view and the imgs entry;
						// these views never enter img_path.
						img_delete.setTag(view);
						img_delete.setTag(R.id.tag_obj, img);
						img_delete.setOnClickListener(imgDeletClickListener);
						// Index 0 puts each new thumbnail before the existing children, keeping
						// the add button at the end.
						ll_imgs.addView(view, 0);
						imgs.put(img, img);
					}
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		if (doctorInfoStr != null && !doctorInfoStr.trim().equals("")) {

			try {
				// A converted doctor replaces the selector with a fixed, non-clickable doctor
				// card.
				mUser = JsonUtil.convert(doctorInfoStr, User.class);
				if (mUser != null) {
					mtip.setVisibility(View.GONE);
					mDoctorSelector.setVisibility(View.GONE);
					mDoctorSelector1.setVisibility(View.VISIBLE);
					mDoctorName.setText(mUser.Name);
					mDoctorHospital.setText(mUser.Hospital);
					StringBuilder builder = new StringBuilder();
					for (String professor : mUser.Professional) {
						builder.append(professor).append(",");
					}
					// Removes the trailing comma, e.g. ["A","B"] builds "A,B," and becomes "A,B".
					if (builder.length() > 1) {
						mDoctorProfession.setText(builder.replace(builder.length() - 1, builder.length(), "").toString());
					}
					mDoctorPrice.setText("￥" + mUser.Cost);
					mDoctorPrice.setCompoundDrawables(null, null, null, null);
					mDoctorSelector1.setClickable(false);
					String url = mUser.Pic;
					// A relative picture name is expanded to a full image URL with the "_src.jpg"
					// suffix.
					if (!url.contains(GlobalSettings.HTTP)) {
						url = "http://www.skinpics.example/mfpic/" + mUser.Pic + "_src.jpg";
					}
					CommonUtility.displayHeadImage(mImg, mBitmapUtils, url, getResources(), mUser.Sex);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Preselects sex from the logged-in user's profile.
		refreshSexChecked();

		edit_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Shows how many characters have been typed, or nothing when the box is empty.
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				int len = str.length();
				if (len > 0) {
					mTextCount.setText("已输入" + len + "个字");
				} else {
					mTextCount.setText("");
				}
			}
		});
	}

	// Sex 0 checks the male button and any other value checks the female one; both buttons are set
	// explicitly so they never disagree. GlobalSettings.sUser must be non-null here.
	private void refreshSexChecked() {
		if (GlobalSettings.sUser.Sex == 0) {
			// 男
			if (!radio_male.isChecked()) {
				radio_male.setChecked(true);
			}

			if (radio_fmale.isChecked()) {
				radio_fmale.setChecked(false);
			}

		} else {
			// 女
			if (radio_male.isChecked()) {
				radio_male.setChecked(false);
			}
			if (!radio_fmale.isChecked()) {
				radio_fmale.setChecked(true);
			}
		}

	}

	// Making the root focusable and requesting focus takes focus away from the text box, which
	// restores its hint, before the keyboard is hidden.
	void lostFocus() {

		ll_root.setFocusable(true);
		ll_root.setFocusableInTouchMode(true);
		ll_root.requestFocus();
		CommonUtility.hideKeyboard(this.activity, ll_root);
	}

	@Override
	public void onClick(View view) {
		// The base handler runs first, and the keyboard is hidden for every click before
		// dispatching on the view id.
		super.onClick(view);
		CommonUtility.hideKeyboard(this.activity, view);
		switch (view.getId()) {

		case R.id.img_upload_pic:
			onClickUploadPic();

			break;
		// The current part value is passed as "data"; the picker's reply with result code 259
		// writes the new value back in onActivityResult.
		case R.id.itemview_buwei:
			lostFocus();
			final String value = mBuweiItemView.getTextValueValue();
			Intent i = new Intent();
			i.setClass(this, BuweiActivity.class);
			i.putExtra("data", value);
			startActivityForResult(i, 0);

			break;
		case R.id.submit:
			// Part and text are captured here for the later asynchronous senders.
			buwei = mBuweiItemView.getTextValueValue();
			content = edit_content.getText().toString();
			// Text must be 20 to 220 characters: 19 characters is rejected, 20 accepted, 221
			// rejected.
			if (CommonUtility.isNull(content)) {
				CommonUtility.tip(activity, "请输入问题描述");
			} else if (content.length() < 20) {
				CommonUtility.tip(activity, "问题描述字数不能少于20字");
			} else if (content.length() > 220) {
				CommonUtility.tip(activity, "问题描述字数不能多于220字");
			} else {
				// A paid doctor skips the question-limit check and goes straight to photo upload.
				if (mUser != null && mUser.Cost > 0) {
					uploadPic();
				} else {
					onClickAddQuestion();
				}
			}

			break;
		case R.id.text_more_info:
			if (ll_more_info.isShown()) {
				ll_more_info.setVisibility(View.GONE);
				img_arrow.setImageResource(R.drawable.arrow_down);
			} else {
				ll_more_info.setVisibility(View.VISIBLE);
				img_arrow.setImageResource(R.drawable.arrow_up);
			}
			break;
		case R.id.itemview_bingshi:
			i = new Intent(this.activity, CommonDataChooseActivity.class);
			// Each chooser gets a six-entry config whose third entry is the field key;
			// onActivityResult matches identity_key_1 of the reply against the same keys to decide
			// which item view to fill.
			String[] bingshiData = { "configservice_test/mf/data/MedicalHistory.txt", "选择病史", "MedicalHistory", "url", "mulitchoose", "" };
			i.putExtra("identity_key_1", true);
			i.putExtra("identity_key", bingshiData);
			startActivityForResult(i, 0);

			break;
		case R.id.itemview_yaowuguomin:
			i = new Intent(this.activity, CommonDataChooseActivity.class);
			String[] yaowuguominData = { "configservice_test/mf/data/DrugAllergen.txt", "选择药物过敏", "DrugAllergen", "url", "mulitchoose", "" };
			i.putExtra("identity_key_1", true);
			i.putExtra("identity_key", yaowuguominData);
			startActivityForResult(i, 0);

			break;
		case R.id.itemview_putongguomin:
			i = new Intent(this.activity, CommonDataChooseActivity.class);
			String[] putongguominData = { "configservice_test/mf/data/Allergen.txt", "选择普通过敏源", "Allergen", "url", "mulitchoose", "" };
			i.putExtra("identity_key_1", true);
			i.putExtra("identity_key", putongguominData);
			startActivityForResult(i, 0);

			break;
		case R.id.itemview_jiaren:
			i = new Intent(this.activity, CommonDataChooseActivity.class);
			String[] jiarenData = { "configservice_test/mf/data/Disease.txt", "选择家人皮肤病情况", "FamilyMedicalHistory", "url", "mulitchoose", "" };
			i.putExtra("identity_key_1", true);
			i.putExtra("identity_key", jiarenData);
			startActivityForResult(i, 0);
			break;

		case R.id.btn_age:
			ODatePicker p = new ODatePicker(getContext());
			p.show();
			p.setListener(new ODatePicker.OnPickDateListener() {

				@Override
				public void onPicked(ODatePicker picker, Date date, String sdate) {
					// Only the picked year is kept and passed to convertAge.
					convertAge(ODateFormat.format(date, "yyyy"));
				}
			});

			break;
		case R.id.select_doctor:
		case R.id.select_doctor_1:
			Intent intent = new Intent(this, DoctorSelectorActivity.class);
			UserExtra ue = new UserExtra();
			ue.setUser(mUser);
			// The selector is opened only if UserExtra could write the current doctor into the
			// intent.
			if (ue.putTo(intent)) {
				startActivityForResult(intent, REQUEST_FOR_SOLVE_PROBLEM);
			}
			break;
		}

	}

	// Uploads each local photo and lets the shared callback decide when to submit; with no local
	// photos it takes the same final branch at once.
	void uploadPic() {
		if (CommonUtility.isNull(img_path) || img_path.size() <= 0) {
			if (mUser != null && mUser.Cost > 0 && mr_question == null) {
				notifyCost();
			} else {
				submitQuestion(true);
			}
			return;
		}
		// The counter and sbPath are reset before the batch so replies from a previous submit
		// cannot mix in.
		LoadingView.show(getContext());
		img_count = 0;
		sbPath = null;
		HashMap<String, Object> params;
		// One upload request per local path, each carrying the file under "pic" and all reporting
		// to the same callback.
		for (String path : img_path.values()) {
			params = new HashMap<String, Object>();
			params.put("token", GlobalSettings.sToken);
			params.put("pic", new File(path));
			params.put("api", "SYS.UploadPic");

			RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, callback), false, params);

		}
	}

	// Requires a logged-in user, otherwise opens the login screen; then asks the server whether
	// the user may ask another question before uploading.
	protected void onClickAddQuestion() {
		if (CommonUtility.isNull(GlobalSettings.sUser)) {
			startActivity(new Intent(getContext(), LoginActivity.class));
			return;
		}

		LoadingView.show(this);
		mCheckingQuestionLimit = true;
		QuestionLimitCheckTask.QuestionLimitCheckRequest req = new QuestionLimitCheckTask.QuestionLimitCheckRequest();
		req.token = GlobalSettings.sToken;
		QuestionLimitCheckTask task = new QuestionLimitCheckTask();
		task.setRequest(req);
		task.addListener(new NetTaskListener<QuestionLimitCheckTask.QuestionLimitCheckRequest, QuestionLimitCheckTask.QuestionLimitCheckResponse>() {

			@Override
			public void onException(INetTask<QuestionLimitCheckTask.QuestionLimitCheckRequest, QuestionLimitCheckTask.QuestionLimitCheckResponse> task, Exception e) {
				toast("当前设备网络不可用");
				mCheckingQuestionLimit = false;
				LoadingView.hide(CreateQuestionActivity.this);
			}

			@Override
			public void onComplete(INetTask<QuestionLimitCheckTask.QuestionLimitCheckRequest, QuestionLimitCheckTask.QuestionLimitCheckResponse> task,
					QuestionLimitCheckTask.QuestionLimitCheckResponse object) {
				LoadingView.hide(CreateQuestionActivity.this);
				mCheckingQuestionLimit = false;
				// Only a 200 response is acted on; any other code just hides the loading view.
				if (object.ResultCode == 200) {
					if (object.Res.IsLimited == 1) {// 验证过提问限制了
						GlobalSettings.isNavigate = true;
						/***
						 * 如果 剩余邀请次数为0，则显示问题受限提示页面，否则，显示分享页
						 */
						if (object.Res.RemainShare == 0) {
							noshare();
						} else {
							showQuestionLimitDialog();
						}

					}
					// IsLimited 0 continues with the normal upload-and-submit path.
					if (object.Res.IsLimited == 0) {
						uploadPic();
						LoadingView.hide(CreateQuestionActivity.this);
					}

				}

			}
		});
		add(task);
	}

	/***
	 * 分享次数超出，显示信息
	 */
	private void noshare() {
		// Notice shown when no share is left; its button only closes the dialog.
		final ODialog mDialog = new ODialog(getContext());
		mDialog.setWindowAnimations(R.style.DialogFromTopAnim);

		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_noshare, null);
		view.findViewById(R.id.create_question).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.setContentView(view);
		mDialog.show();
	}

	/***
	 * 提问受限，显示分享界面
	 */
	public void showQuestionLimitDialog() {
		// Offers three share targets; the two ShareWXUtils calls differ only in their boolean
		// fourth argument, and only the ShareQQUtils path registers a completion callback that
		// reports the share to the server.
		QuestionLimitDialog dialog = new QuestionLimitDialog(getContext());
		dialog.setListener(new QuestionLimitDialog.QuestionLimitDialogListener() {

			@Override
			public void onInviteWeixin() {
				String shareTitle = "蜜肤";
				String shareContent = "还在为皮肤问题烦恼？大牌专家都在这里，去问问他们吧～";
				String shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=APP_PACKAGE_NAME";
				ShareWXUtils.getInstance(getContext()).share2WXWEB(shareUrl, shareTitle, shareContent, false, R.drawable.ic_share_wb, null);

			}

			@Override
			public void onInviteQQ() {
				String shareTitle = "蜜肤";
				String shareContent = "还在为皮肤问题烦恼？大牌专家都在这里，去问问他们吧～";
				String shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=APP_PACKAGE_NAME";
				ShareQQUtils.getInstance((Activity) getContext()).share(shareUrl, shareTitle, shareContent);
				ShareQQUtils.getInstance((Activity) getContext()).setOnCompleteCallBack(new ShareCallBack() {
					@Override
					public void callback(Object data) {
						doShareCallBack();
					}
				});

			}

			@Override
			public void onInviteContacts() {
				String shareTitle = "蜜肤";
				String shareContent = "还在为皮肤问题烦恼？大牌专家都在这里，去问问他们吧～";
				String shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=APP_PACKAGE_NAME";
				ShareWXUtils.getInstance(getContext()).share2WXWEB(shareUrl, shareTitle, shareContent, true, R.drawable.ic_share_wb, null);
			}
		});
		dialog.show();
	}

	/***
	 * 分享回调
	 */
	protected void doShareCallBack() {
		// Tells the server a share was completed; a 200 reply shows the unlocked dialog, while
		// failures and exceptions are ignored.
		SysShareCallBackTask.SysShareCallBackRequest req = new SysShareCallBackTask.SysShareCallBackRequest();
		req.token = GlobalSettings.sToken;
		SysShareCallBackTask task = new SysShareCallBackTask();
		task.addListener(new NetTaskListener<SysShareCallBackTask.SysShareCallBackRequest, SysShareCallBackTask.SysShareCallBackResponse>() {

			@Override
			public void onException(INetTask<SysShareCallBackTask.SysShareCallBackRequest, SysShareCallBackTask.SysShareCallBackResponse> task, Exception e) {
			}

			@Override
			public void onComplete(INetTask<SysShareCallBackTask.SysShareCallBackRequest, SysShareCallBackTask.SysShareCallBackResponse> task,
					SysShareCallBackTask.SysShareCallBackResponse object) {
				if (object != null && object.ResultCode == 200) {
					shareCallbackView();
				}

			}
		});
		task.setRequest(req);
		add(task);
	}

	/***
	 * 显示被分享者获取问题显示视图
	 */
	private void shareCallbackView() {
		// Its button opens a fresh question screen and closes the dialog; this screen is not
		// finished.
		final ODialog mDialog = new ODialog(getContext());
		mDialog.setWindowAnimations(R.style.DialogFromTopAnim);

		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_sharecallback, null);
		view.findViewById(R.id.create_question).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(), CreateQuestionActivity.class));
				LoadingView.hide(CreateQuestionActivity.this);
				mDialog.dismiss();
			}
		});

		mDialog.setContentView(view);
		mDialog.show();
	}

	// Creates a paid appointment question (Status 2, Is_Appoint 1, Cost_Status 0) and, on success,
	// moves to CostOrReward2DoctorActivity for payment. text_right stays disabled until the reply
	// arrives or building the request throws.
	private void notifyCost() {
		try {
			text_right.setEnabled(false);
			HashMap<String, Object> params = new HashMap<String, Object>();
			if (isBingli) {
				params.put("api", "MR.Question.Set");
				if (!isEditBingli) {
					// For a new medical-record question, identity_key carries the record uid
					// rather than question JSON.
					params.put("mruid", getIntent().getStringExtra("identity_key"));
				} else {
					params.put("qId", mr_question.getString("Qid"));
					params.put("mruid", mr_question.getString("Uid"));
				}
			} else {
				if (isEditQuestion) {
					try {
						params.put("qid", mr_question.getString("Qid"));
					} catch (Exception e) {
					}
				}
				if (mUser != null) {
					// Cost is first taken from mUser, then overwritten by the intent doctor's cost
					// when that is positive; e.g. mUser.Cost 30 and JSON Cost 0 leave 30.
					params.put("Cost", mUser.Cost);
				}
				params.put("api", "Question.Set");
				params.put("Status", 2);
				params.put("Is_Appoint", 1);
				String doctorinfostr = getIntent().getStringExtra("identity_key_doctor_info");
				// Doctor_Uid is added only when the doctor JSON came in the intent.
				if (!CommonUtility.isNull(doctorinfostr)) {
					doctorInfo = new JSONObject(doctorinfostr);
					params.put("Doctor_Uid", doctorInfo.getString("Uid"));
					double cost = doctorInfo.getDouble("Cost");
					if (cost > 0) {
						params.put("Cost", cost);
					}
				} else if (mUser != null) {
					if (mUser.Cost > 0) {
						params.put("Cost", mUser.Cost);
					}
				}

			}

			// The activity id is sent only while isYizhenCoast is set and the id is non-empty.
			if (GlobalSettings.isYizhenCoast && !(GlobalSettings.yizhenActivityId.isEmpty())) {
				params.put("Activity_ID", GlobalSettings.yizhenActivityId);
			}

			params.put("token", GlobalSettings.sToken);
			params.put("Part", buwei);
			params.put("MedicalHistory", mBingshiItemView.getTextValueValue());
			params.put("DrugAllergen", mYaowuguominItemView.getTextValueValue());
			params.put("Allergen", mPutongguominItemView.getTextValueValue());
			params.put("FamilyMedicalHistory", mJiarenItemView.getTextValueValue());

			params.put("Cost_Status", 0);

			params.put("Content", content);

			// Male sends 0 and female 1; if neither is checked no Sex parameter is sent.
			int id = mRadioGroupSex.getCheckedRadioButtonId();
			if (id == R.id.radio_male) {
				params.put("Sex", 0);
			} else if (id == R.id.radio_fmale) {
				params.put("Sex", 1);
			}

			// Pic joins existing and new pictures: imgs {a, b} and sbPath "x,y," give "a,b" + ","
			// + "x,y" = "a,b,x,y"; HashMap iteration order is unspecified, so existing pictures
			// may be reordered.
			StringBuilder sb = new StringBuilder();
			if (!CommonUtility.isNull(imgs) && imgs.size() > 0) {
				StringBuilder sb1 = new StringBuilder();
				for (String p : imgs.values()) {
					sb1.append(p).append(",");
				}
				String p = sb1.toString();
				if (p.endsWith(",")) {
					p = p.substring(0, p.length() - 1);
				}
				sb.append(p);
			}
			if (!CommonUtility.isNull(sbPath)) {
				String p = sbPath.toString();
				if (p.endsWith(",")) {
					p = p.substring(0, p.length() - 1);
				}

				if (!CommonUtility.isNull(sb)) {
					sb.append(",");
				}
				sb.append(p);

			}

			if (!CommonUtility.isNull(sb)) {
				params.put("Pic", sb);
			}

			params.put("Age", mAge);
			RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {

				@Override
				public void callback(Object result) {
					LoadingView.hide(CreateQuestionActivity.this.getContext());
					text_right.setEnabled(true);

					if (!CommonUtility.isNull(result)) {
						JSONObject json = (JSONObject) result;
						try {
							if (CommonUtility.response200(json)) {
								callBack = json;
								// Clearing the activity id after success keeps it from being
								// attached to the next question.
								if (!GlobalSettings.yizhenActivityId.isEmpty()) {
									GlobalSettings.yizhenActivityId = new String();
								}
								Intent intent = new Intent(activity, CostOrReward2DoctorActivity.class);
								String qid = json.getJSONObject("Res").getString("Qid");
								intent.putExtra("qid", qid);
								UserExtra ue = new UserExtra();
								ue.setUser(mUser);

								intent.putExtra("identity_key", json.getJSONObject("Res").toString());

								// The payment screen gets the new Qid, the Res JSON and the
								// doctor; this screen finishes only if the doctor extra was
								// written.
								if (ue.putTo(intent)) {
									startActivity(intent);
									finish();
								}
							} else {
								String msg = json.getString("ResultMessage");

								// A trading-password error clears the cached GlobalSettings.mPwd
								// before the message is shown.
								if (msg.contains("交易密码错误")) {
									GlobalSettings.mPwd = "";
								}
								CommonUtility.toast(activity, msg);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}), params);
		} catch (Exception e) {
			// Any exception while building, such as a missing field in the doctor JSON or
			// mr_question, re-enables the button.
			text_right.setEnabled(true);
			e.printStackTrace();
		}

	}

	// checkOrder true builds and sends the question; false is the post-payment path, which only
	// opens the success screen from the saved callBack, closes the payment screens and broadcasts
	// the update.
	void submitQuestion(boolean checkOrder) {

		if (checkOrder) {
			try {
				text_right.setEnabled(false);
				HashMap<String, Object> params = new HashMap<String, Object>();

				if (isBingli) {
					params.put("api", "MR.Question.Set");
					if (!isEditBingli) {
						params.put("mruid", getIntent().getStringExtra("identity_key"));
					} else {
						params.put("qId", mr_question.getString("Qid"));
						params.put("mruid", mr_question.getString("Uid"));
					}
				} else {
					if (isEditQuestion) {
						try {
							params.put("qid", mr_question.getString("Qid"));
						} catch (Exception e) {
						}
					}
					// A reward question sends the reward amount as Cost.
					if (mReward && mUser != null) {
						params.put("Cost", mUser.Cost);
					}
					params.put("api", "Question.Set");
					// Ordinary questions use Status 1; a paid appointment overwrites it with 2
					// below.
					params.put("Status", 1);

					if (GlobalSettings.isYizhenCoast && !(GlobalSettings.yizhenActivityId.isEmpty())) {
						params.put("Activity_ID", GlobalSettings.yizhenActivityId);
					}
					if (isCreateCost2Doctor) {
						params.put("Status", 2);
						params.put("Is_Appoint", 1);
						String doctorinfostr = getIntent().getStringExtra("identity_key_doctor_info");
						if (!CommonUtility.isNull(doctorinfostr)) {
							doctorInfo = new JSONObject(doctorinfostr);
							params.put("Doctor_Uid", doctorInfo.getString("Uid"));
							double cost = doctorInfo.getDouble("Cost");
							if (cost > 0) {
								params.put("Cost", cost);
							}
						} else if (mUser != null) {
							// Without intent doctor JSON, the doctor picked in the selector
							// supplies Doctor_Uid and Cost.
							params.put("Doctor_Uid", mUser.Uid);
							if (mUser.Cost > 0) {
								params.put("Cost", mUser.Cost);
							}
						}

					}
				}

				params.put("token", GlobalSettings.sToken);
				params.put("Part", buwei);
				params.put("MedicalHistory", mBingshiItemView.getTextValueValue());
				params.put("DrugAllergen", mYaowuguominItemView.getTextValueValue());
				params.put("Allergen", mPutongguominItemView.getTextValueValue());
				params.put("FamilyMedicalHistory", mJiarenItemView.getTextValueValue());

				// The cached payment password is attached only when a positive Cost is being sent.
				if (params.get("Cost") != null) {
					if ((Double) params.get("Cost") > 0) {
						params.put("PayPwd", GlobalSettings.mPwd);
					}
				}

				params.put("Content", content);

				int id = mRadioGroupSex.getCheckedRadioButtonId();
				if (id == R.id.radio_male) {
					params.put("Sex", 0);
				} else if (id == R.id.radio_fmale) {
					params.put("Sex", 1);
				}

				StringBuilder sb = new StringBuilder();
				if (!CommonUtility.isNull(imgs) && imgs.size() > 0) {
					StringBuilder sb1 = new StringBuilder();
					for (String p : imgs.values()) {
						sb1.append(p).append(",");
					}
					String p = sb1.toString();
					if (p.endsWith(",")) {
						p = p.substring(0, p.length() - 1);
					}
					sb.append(p);
				}
				if (!CommonUtility.isNull(sbPath)) {
					String p = sbPath.toString();
					if (p.endsWith(",")) {
						p = p.substring(0, p.length() - 1);
					}

					if (!CommonUtility.isNull(sb)) {
						sb.append(",");
					}
					sb.append(p);

				}

				if (!CommonUtility.isNull(sb)) {
					params.put("Pic", sb);
				}

				params.put("Age", mAge);
				RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {

					@Override
					public void callback(Object result) {
						LoadingView.hide(CreateQuestionActivity.this.getContext());
						text_right.setEnabled(true);

						if (!CommonUtility.isNull(result)) {

							JSONObject json = (JSONObject) result;
							// With a doctor selected, the new Qid is merged into the cached chat
							// with that doctor before the result code is checked; a reply without
							// Res throws JSONException, which is caught so handling continues.
							if (mUser != null && mUser.Name != null) {
								try {
									cacahDataToDisk(json.getJSONObject("Res").getString("Qid"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							try {
								if (CommonUtility.response200(json)) {
									// After success the activity id and isYizhenCoast flag are
									// cleared so later questions are not tied to that activity.
									if (!GlobalSettings.yizhenActivityId.isEmpty()) {
										GlobalSettings.yizhenActivityId = new String();
									}

									if (GlobalSettings.isYizhenCoast) {
										GlobalSettings.isYizhenCoast = false;
									}

									// Medical-record mode reports result 261 to its caller and
									// opens no success screen.
									if (isBingli) {
										setResult(261);
									} else {
										if (!isEditQuestion) {
											// Reading Qid first makes a reply without it throw
											// before the success screen opens.
											json.getJSONObject("Res").getString("Qid");
											Intent intent = new Intent(activity, CreateQuestionSuccessfullyActivity.class);
											intent.putExtra("identity_key", json.getJSONObject("Res").toString());
											startActivity(intent);
										} else if (isEditQuestion && isCreateCost2Doctor) {
											Intent intent = new Intent(activity, CreateQuestionSuccessfullyActivity.class);
											intent.putExtra("identity_key", json.getJSONObject("Res").toString());
											startActivity(intent);
											CommonUtility.finishActivityFromName(Cost2DoctorActivity.class.getSimpleName());
											CommonUtility.finishActivityFromName(Cost2DoctorSuccessActivity.class.getSimpleName());
										}
									}

									// Three broadcasts let other screens refresh their chat and
									// question lists; the third carries identity_key_1 true.
									Intent intent = new Intent("com.mivatec.skin.chat_list.receiver");
									sendBroadcast(intent);
									Intent intentQuestion = new Intent("com.mivatec.skin.question.update.receiver");
									sendBroadcast(intentQuestion);
									Intent intentMyQuestion = new Intent("com.mivatec.skin.question.receiver");
									intentMyQuestion.putExtra("identity_key_1", true);
									sendBroadcast(intentMyQuestion);
									finish();
								} else {

									// An empty ResultMessage falls back to the Res text.
									String resultMsg = json.getString("ResultMessage");
									if (resultMsg.isEmpty()) {
										resultMsg = json.getString("Res");
									}

									if (resultMsg.contains("交易密码错误")) {
										GlobalSettings.mPwd = "";
									}

									CommonUtility.toast(activity, resultMsg);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				}), params);
			} catch (Exception e) {
				text_right.setEnabled(true);
				e.printStackTrace();
			}
		} else {
			// Post-payment path: relies on callBack saved by a successful notifyCost.
			LoadingView.hide(CreateQuestionActivity.this.getContext());
			if (isBingli) {
				setResult(261);
			}

			try {
				// Same Qid check as above; a JSONException skips the success screen but the
				// cleanup below still runs.
				callBack.getJSONObject("Res").getString("Qid");
				Intent gotoIntent = new Intent(activity, CreateQuestionSuccessfullyActivity.class);
				gotoIntent.putExtra("identity_key", callBack.getJSONObject("Res").toString());
				startActivity(gotoIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CommonUtility.finishActivityFromName(Cost2DoctorActivity.class.getSimpleName());
			CommonUtility.finishActivityFromName(Cost2DoctorSuccessActivity.class.getSimpleName());

			Intent intent = new Intent("com.mivatec.skin.chat_list.receiver");
			sendBroadcast(intent);
			Intent intentQuestion = new Intent("com.mivatec.skin.question.update.receiver");
			sendBroadcast(intentQuestion);
			Intent intentMyQuestion = new Intent("com.mivatec.skin.question.receiver");
			intentMyQuestion.putExtra("identity_key_1", true);
			sendBroadcast(intentMyQuestion);
			finish();

		}
	}

	/**
	 * 合并数据
	 * 
	 * @param qid
	 */
	protected void cacahDataToDisk(String qid) {
		// 获取到聊天文件
		ArrayList<CacheCommon> caches = dbUtil.queryCache("ChatActivity", "" + mUser.Uid + GlobalSettings.sUid);
		// Loads the chat cache stored under "ChatActivity" with the doctor's Uid followed by the
		// user's uid; the first entry's JSON array is copied into recordArray, and a parse failure
		// leaves it empty.
		ArrayList<Object> recordArray = new ArrayList<Object>();
		String datas;
		if (caches.size() > 0) {
			datas = caches.get(0).data;
			try {
				JSONArray jsonArray = new JSONArray(datas);
				CommonUtility.putAll(recordArray, jsonArray, true);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		try {

			CacheChatData cacheData = new CacheChatData();
			// Uid is parsed as an int, so a non-numeric Uid throws NumberFormatException, which is
			// caught and skips the merge.
			cacheData.getDataByQid(this, recordArray, Integer.valueOf("" + mUser.Uid), qid, "2001");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	protected void onClickUploadPic() {
		lostFocus();
		// ll_imgs holds the thumbnails plus the add button, so 5 thumbnails and the button make 6
		// children and limitCount 0.
		int limitCount = 6 - ll_imgs.getChildCount();
		if (limitCount <= 0) {
			CommonUtility.tip(activity, "最多上传5张图片");

		} else {
			ArrayList<OActionSheet.OActionItem> dataProvider = new ArrayList<OActionSheet.OActionItem>();
			OActionSheet.OActionItem action = new OActionSheet.OActionItem();
			action.setText("拍照");
			dataProvider.add(action);

			action = new OActionSheet.OActionItem();
			action.setText("从手机相册选择");
			dataProvider.add(action);

			final OActionSheet<OActionSheet.OActionItem> as = new OActionSheet<OActionSheet.OActionItem>(this);
			as.setCancel("取消");
			as.setDataProvider(dataProvider);
			as.show(false, true);

			as.setOnActionItemClickListener(new OActionSheet.OnActionItemClickListener<OActionSheet.OActionItem>() {

				@Override
				public void onItemClick(OActionSheet<OActionSheet.OActionItem> sheet, View view, int position, OActionSheet.OActionItem dataItem) {
					// Position 0 takes a photo (request code 2); position 1 picks from the gallery
					// (request code 3).
					if (position == 0) {
						TakePhotoTask task = new TakePhotoTask(CreateQuestionActivity.this, 2);
						task.takePhoto();

						task.setListener(new TakePhotoTask.TakePhotoListener() {

							@Override
							public void onComplete(Uri uri) {
								onPicPhotoComplete(uri.getPath());

							}
						});
					}
					if (position == 1) {
						PickPhotoTask task = new PickPhotoTask(CreateQuestionActivity.this, 3);
						StringBuilder sb = new StringBuilder();
						// Camera and remote pictures, recognized by the package name or "http" in
						// the path, use up gallery slots; the remaining gallery paths are passed
						// as the preselected list.
						int limit = 5;
						if (img_path != null && img_path.values() != null) {
							for (String path : img_path.values()) {
								if (path.contains("com.mivatec.skin") || path.contains("http")) {
									limit--;
									continue;
								}
								sb.append(path).append(",");
							}
						}
						// The limit and preselection are also saved in GlobalSettings so a
						// cancelled pick can restore them in onActivityResult.
						GlobalSettings.setImageCountLimit(getContext(), limit);
						GlobalSettings.setImagePath(getContext(), sb.toString());
						GlobalSettings.setSelectImagePath(getContext(), "");
						task.pickPhoto(0, sb.toString());
						task.setListener(new PickPhotoTask.PickPhotoListener() {

							@Override
							public void onComplete(String result) {
								setImage(result);
							}
						});
					}
				}

			});
		}
	}

	// Adds one local photo as a thumbnail; a path already in img_path is ignored.
	protected void onPicPhotoComplete(String path) {
		if (img_path != null && img_path.values() != null) {
			for (String p : img_path.values()) {
				if (p.equals(path)) {
					return;
				}
			}
		}
		if (CommonUtility.isNull(inflater)) {
			inflater = LayoutInflater.from(activity);
		}
		if (CommonUtility.isNull(img_path)) {
			img_path = new HashMap<View, String>();
		}
		final View view = inflater.inflate(R.layout.item_img, null);
		ImageView mImgShow = (ImageView) view.findViewById(R.id.img_show);
		ImageView img_delete = (ImageView) view.findViewById(R.id.img_delete);
		mBitmapUtils.display(mImgShow, path);
		// The path tag lets setImage find and remove this thumbnail later.
		view.setTag(path);
		img_delete.setTag(view);
		img_delete.setOnClickListener(imgDeletClickListener);
		ll_imgs.addView(view, 0);
		img_path.put(view, path);
		// With the button still present, the fifth thumbnail makes 6 children, so the button is
		// removed and the grid stops at five photos; below that it is re-added if missing.
		if (ll_imgs.getChildCount() >= 6) {
			// 先删除图片添加按钮
			ll_imgs.removeView(img_upload_pic);
		} else {
			if (img_upload_pic.getParent() == null) {
				ll_imgs.addView(img_upload_pic);
			}
		}

	}

	// Deletes a thumbnail after confirmation, keeping the view, img_path and imgs consistent.
	View.OnClickListener imgDeletClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View view) {
			OAlert alert = new OAlert(view.getContext());
			alert.setOK("确认");
			alert.setCancel("取消");
			alert.setTitle("确定删除图片么？");
			alert.show();
			alert.setListener(new OAlert.OAlertListener() {

				@Override
				public boolean onOK(OAlert alert) {

					View v = (View) view.getTag();
					Object obj = view.getTag(R.id.tag_obj);
					if (!CommonUtility.isNull(obj)) {
						// tag_obj is set only on edit-mode thumbnails, which are created together
						// with imgs, so imgs is non-null whenever obj is.
						imgs.remove(obj.toString());
					}
					if (!CommonUtility.isNull(img_path)) {
						img_path.remove(v);
					}
					ll_imgs.removeView(v);

					// Dropping below 6 children brings the add button back if it had been removed.
					if (ll_imgs.getChildCount() < 6) {
						if (img_upload_pic.getParent() == null) {
							ll_imgs.addView(img_upload_pic);
						}

					} else {
						ll_imgs.removeView(img_upload_pic);
					}
					if (ll_imgs.getChildCount() < 1) {
					}
					return false;
				}

				@Override
				public boolean onCancel(OAlert alert) {

					return false;
				}
			});

		}
	};

	// The picker returns the full gallery selection, including earlier picks, so all previous
	// gallery thumbnails are removed and the returned list is added again. E.g. old gallery picks
	// a, b and result "b,c": a and b are removed, then b and c added.
	private void setImage(String result) {
		// An empty result splits into one empty entry, so the removal still runs and every gallery
		// thumbnail is dropped.
		String[] paths = result.split(",");
		if (paths.length > 0) {
			ArrayList<String> oldpaths = new ArrayList<String>();
			if (img_path != null && img_path.values() != null) {
				for (String p : img_path.values()) {
					if (!p.contains("com.mivatec.skin") && !p.contains("http")) {
						oldpaths.add(p);
					}
				}
			}
			// 删除原来的
			int size = ll_imgs.getChildCount();
			// Iterating backwards keeps indices valid while removeViewAt shifts later children;
			// the add button has no tag, so it never matches.
			for (int i = size - 1; i >= 0; i--) {
				View v = ll_imgs.getChildAt(i);
				String pstr = (String) v.getTag();
				for (String path : oldpaths) {
					if (path.equals(pstr)) {
						ll_imgs.removeViewAt(i);
						img_path.remove(v);
					}
				}
			}
			if (result == null || result.trim().equals("")) {

			} else {
				for (String p : paths) {
					if (img_path != null && img_path.size() == 9) {
						CommonUtility.tip(activity, "最多上传5张图片");
						break;
					}

					// Blank entries from extra commas are skipped.
					if (p == null || p.trim().equals("")) {
						continue;
					}
					onPicPhotoComplete(p);

				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled or empty gallery pick restores the previous selection saved before the
		// picker opened; any other result clears that saved path.
		if (requestCode == 3 && (resultCode != RESULT_OK || data == null)) {
			String result = GlobalSettings.getImagePath(getContext());
			setImage(result);
		} else {
			GlobalSettings.setImagePath(getContext(), "");
			super.onActivityResult(requestCode, resultCode, data);
			if (!CommonUtility.isNull(data)) {
				String value = data.getStringExtra("identity_key");
				// Result code 259 is the body-part picker, 257 is ignored, and anything else is
				// routed by the field key in identity_key_1.
				switch (resultCode) {
				case 259:
					mBuweiItemView.getTextValue().setText(value);
					break;
				case 257:
					break;
				default:
					String identity = data.getStringExtra("identity_key_1");
					if ("MedicalHistory".equals(identity)) {
						mBingshiItemView.setTextValueValue(data.getStringExtra("identity_key"));
					} else if ("DrugAllergen".equals(identity)) {
						mYaowuguominItemView.setTextValueValue(data.getStringExtra("identity_key"));
					} else if ("Allergen".equals(identity)) {
						mPutongguominItemView.setTextValueValue(data.getStringExtra("identity_key"));
					} else if ("FamilyMedicalHistory".equals(identity)) {
						mJiarenItemView.setTextValueValue(data.getStringExtra("identity_key"));
					}
					break;
				}
				// These request-code branches run only when the result carries data.
				if (requestCode == REQUEST_FOR_SOLVE_PROBLEM) {
					UserExtra ue = new UserExtra();
					ue.getFrom(data);
					mUser = ue.getUser();
					User user = mUser;
					if (user != null) {
						// The reward option switches to the reward display; any other user is a
						// real doctor and turns on paid appointment mode.
						if (mUser.Name.equals("悬赏金额")) {
							mReward = true;
							mDoctorSelector.setVisibility(View.VISIBLE);
							mDoctorSelector1.setVisibility(View.GONE);
							mDoctorSelector.setTextValueValue("￥" + user.Cost);
							mDoctorSelector.setTextTipValue(user.Name);
							mDoctorSelector.setCompoundDrawables(mDrawable, null, null, null);
						} else {
							mReward = false;
							isCreateCost2Doctor = true;
							mDoctorSelector.setVisibility(View.GONE);
							mDoctorSelector1.setVisibility(View.VISIBLE);
							mDoctorName.setText(user.Name);
							mDoctorHospital.setText(user.Hospital);
							StringBuilder sb = new StringBuilder();
							for (String professor : user.Professional) {
								sb.append(professor).append(",");
							}
							if (sb.length() > 0) {
								mDoctorProfession.setText(sb.replace(sb.length() - 1, sb.length(), "").toString());
							}
							mDoctorPrice.setText("￥" + user.Cost);
							String url = user.Pic;
							if (!url.contains(GlobalSettings.HTTP)) {
								url = "http://www.skinpics.example/mfpic/" + user.Pic + "_src.jpg";
							}
							CommonUtility.displayHeadImage(mImg, mBitmapUtils, url, getResources(), user.Sex);
						}
					} else {
						// No user returned resets the selector to its empty prompt and forward
						// arrow.
						mDoctorSelector.setVisibility(View.VISIBLE);
						mDoctorSelector1.setVisibility(View.GONE);
						mDoctorSelector.setTextValueValue("请选择");
						mDoctorSelector.setTextTipValue("指定医生为您进行专业解答");
						mDoctorSelector.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.list_forward), null);
					}
				} else if (requestCode == REQUEST_FOR_PAY_SUCCESS) {// 支付成功，完成通知后事务
					submitQuestion(false);
				}
			}
		}

	}

	/***
	 * 根据出生年份计算年龄并显示
	 * 
	 * @param val
	 */
	void convertAge(String val) {
		// The value is a birth year string, from the date picker's "yyyy" or the profile Birth;
		// the label shows it as "年龄：N岁".
		mAge = CommonUtility.getAgeByBirthday(val);
		mBtnAge.setText("年龄：" + mAge + "岁");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// After the base back handling, a pending activity order is cancelled on the server.
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (GlobalSettings.isYizhenCoast) {
			// The request runs on a separate thread because Android forbids network calls on the
			// main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String serverURL = "http://www.skinadmin.example/Admin/Activity/deleteOrder/id/" + GlobalSettings.yizhenCostId;
					HttpGet httpRequest = new HttpGet(serverURL);
					HttpResponse httpResponse;
					try {
						httpResponse = new DefaultHttpClient().execute(httpRequest);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String strResult = EntityUtils.toString(httpResponse.getEntity());

							JSONObject jsonObject = new JSONObject(strResult);
							String resultCode = jsonObject.getString("ResultCode");
							// ResultCode "200" clears the activity flags and order id; "1008"
							// shows the sold-out message; other codes and errors leave the flags
							// as they were.
							if (resultCode.equals("200")) {
								GlobalSettings.isYizhen = false;
								GlobalSettings.isYizhenCoast = false;
								GlobalSettings.yizhenCostId = new String();
							} else if (resultCode.equals("1008")) {
								toast("太受欢迎，这位医生的义诊已经售罄");
							}
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

	}
}
