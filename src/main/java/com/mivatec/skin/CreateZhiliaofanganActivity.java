/*
 * Builds a form to create or edit a template made of a title, a patient overview, a question
 * category, a bingzhengtuiduan field, one default drug/advice pair and any number of extra cuoshi
 * rows, and submits it to the server. onCreate fills the form from intent extras and inflates one
 * cuoshi row per pair it receives. onClick adds, deletes and submits rows, and it opens
 * ZhengzhuangActivity to pick the category, whose result arrives in onActivityResult. Extra rows
 * are tracked both as children of mLlCuoshi and in cuoshiView, so the two must change together.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.ui.OAlert;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.widget.ItemView;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.vo.TwoBeanVo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class CreateZhiliaofanganActivity extends BasicActivity {
	
	/**
	 * Holds the template title; the title must be non-empty before submitting.
	 */
	private EditText mEditTemplateName;
	/**
	 * 病人症状概述
	 */
	private EditText mEditPatientZhengzhunagGaishu;
	// 问题分类
	private ItemView mItemviewQuestionCategory;
	
	/**
	 * 病证推断
	 */
	private EditText mEditBingzhengtuiduan;
	/**
	 * 用药
	 */
	private EditText mEditYongyao;
	
	/**
	 * Holds the default advice, sent as Advice_0, alongside mEditYongyao which is sent as Drug_0.
	 */
	private EditText mEditYizhu;
	
	/**
	 * Container of the extra cuoshi rows; a new row's label number is its child count plus one.
	 */
	private LinearLayout mLlCuoshi;
	
	
	/**
	 * Parallel list of the rows in mLlCuoshi, used at submit time to read each row's fields; it
	 * stays null until the first row is added.
	 */
	private ArrayList<View> cuoshiView;
	
	/**
	 * When this is empty the screen creates a template; when it is set, the title changes and the
	 * id is sent as taid.
	 */
	private String templateId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_zhiliao_fangan);

		mEditTemplateName = findViewById(R.id.edit_template_name, EditText.class);
		mEditPatientZhengzhunagGaishu = findViewById(R.id.edit_patient_zhengzhunag_gaishu, EditText.class);
		mItemviewQuestionCategory = findViewById(R.id.itemview_question_category,ItemView.class);
		mEditBingzhengtuiduan = findViewById(R.id.edit_bingzhengtuiduan,EditText.class);
		mEditYongyao = findViewById(R.id.edit_yongyao,EditText.class);
		mEditYizhu = findViewById(R.id.edit_yizhu,EditText.class);
		mLlCuoshi = findViewById(R.id.ll_cuoshi,LinearLayout.class);
		
		templateId = getIntent().getStringExtra("identity_key_id");

		init();
		
		if(!CommonUtility.isNull(templateId)){
			setNavTitle("修改解答模板");
		}else{
			setNavTitle("创建解答模板");
		}
		setNavRightBtn("提交");

		// 接收数据
		String[] datas = getIntent().getStringArrayExtra("identity_key");

		TwoBeanVo vo = (TwoBeanVo) getIntent().getSerializableExtra("identity_key_1");

		String templateName = getIntent().getStringExtra("identity_key_title");

		mEditTemplateName.setText(templateName);

		// The array needs at least five entries: 0 is the overview, 1 the drug, 2 the advice, 3
		// the category and 4 the bingzhengtuiduan.
		if (!CommonUtility.isNull(datas)) {
			mEditPatientZhengzhunagGaishu.setText(datas[0]);

			mItemviewQuestionCategory.setTextValueValue(datas[3]);
			mEditBingzhengtuiduan.setText(datas[4]);
			mEditYongyao.setText(datas[1]);
			mEditYizhu.setText(datas[2]);
			
		}

		if (!CommonUtility.isNull(vo)) {
			String [][] cuoshiDatas = vo.datas;
			if(!CommonUtility.isNull(cuoshiDatas)){
				int length = cuoshiDatas.length;
				if(length>0){
					// Each row of vo.datas holds a drug at index 0 and advice at index 1, which
					// fill one inflated row.
					for(int i=0;i<length;i++){
						String [] cuoshiData = cuoshiDatas[i];
						if(CommonUtility.isNull(cuoshiView)){
							cuoshiView = new ArrayList<View>();
						}
						View v = LayoutInflater.from(activity).inflate(R.layout.item_cuoshi, null);
						int count = mLlCuoshi.getChildCount();
						mLlCuoshi.addView(v, count);
						TextView text_cuoshi_num = (TextView)v.findViewById(R.id.text_cuoshi_num);
						text_cuoshi_num.setText("措施"+(count+1));
						EditText edit_yongyao = (EditText)v.findViewById(R.id.edit_yongyao);
						EditText edit_yizhu = (EditText)v.findViewById(R.id.edit_yizhu);
						Button btnDel = (Button)v.findViewById(R.id.btn_delete);
						// Tagging the delete button with its own row lets the btn_delete branch of
						// onClick find which row to remove.
						btnDel.setTag(v);
						edit_yongyao.setText(cuoshiData[0]);
						edit_yizhu.setText(cuoshiData[1]);
						cuoshiView.add(v);
					}
				}
			}
		}
		
		// 患者健康概述在获取焦点时，去掉hint文字
		mEditPatientZhengzhunagGaishu.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText) v;
				// The hint is stashed in the view's tag while focused and restored on blur, so a
				// blur must follow a focus that stored it, or getTag returns null.
				if (hasFocus) {
					String hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint(null);
				} else {
					String hint = textView.getTag().toString();
					textView.setHint(hint);
				}
			}
		});

		// 弹出键盘
		CommonUtility.showKeyboard(mEditTemplateName);

	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		int viewId = view.getId();
		if(viewId == R.id.ll_add_cuoshi){
			if(CommonUtility.isNull(cuoshiView)){
				cuoshiView = new ArrayList<View>();
			}
			
			// Adds an empty row; with two rows present it becomes the third child and is labelled
			// with number 3.
			View v = getLayoutInflater().inflate(R.layout.item_cuoshi, null);
			int count = mLlCuoshi.getChildCount();
			mLlCuoshi.addView(v, count);
			
			TextView text_cuoshi_num = (TextView)v.findViewById(R.id.text_cuoshi_num);
			text_cuoshi_num.setText("措施"+(count+1));
			Button btnDel = (Button)v.findViewById(R.id.btn_delete);
			btnDel.setTag(v);
			cuoshiView.add(v);
		}else if(viewId == R.id.itemview_question_category){
			startActivityForResult(new Intent(activity, ZhengzhuangActivity.class), 0);
		}else if(viewId == R.id.text_right){// 点击创建一个模板
			
			try {
				String tempName = CommonUtility.getText(mEditTemplateName);
				
				// Validation stops at the first empty required field, title first and then
				// overview, showing a tip and sending nothing.
				if(CommonUtility.isNull(tempName)){
					CommonUtility.tip(activity, "请输入模板标题");
					return;
				}
				
				String bingzheng_gaishu = CommonUtility.getText(mEditPatientZhengzhunagGaishu);
				
				if(CommonUtility.isNull(bingzheng_gaishu)){
					CommonUtility.tip(activity, "请输入解答意见");
					return;
				}
				
				String yongyao = CommonUtility.getText(mEditYongyao);
				
				String yizhu = CommonUtility.getText(mEditYizhu);
				
				String questionCategory = mItemviewQuestionCategory.getTextValueValue();
				
				String bingZhengTuiDuan = CommonUtility.getText(mEditBingzhengtuiduan);
				
				
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("Malady", bingzheng_gaishu);
				params.put("Disease_Inference", bingZhengTuiDuan);
				params.put("Symptom", questionCategory);
				params.put("Drug_0", yongyao);
				params.put("Advice_0", yizhu);
				params.put("Title", tempName);
				
				if(!CommonUtility.isNull(templateId)){
					params.put("taid", templateId);
				}
				
				params.put("api", "Temple.Answer.Set");
				params.put("token", GlobalSettings.sToken);
				
				// The default pair is index 0, so extra rows start at 1. With two extra rows the
				// request carries Drug_0 to Drug_2 and TreatMentsCount 3; if no row was ever
				// added, or all were deleted, the count is 1.
				if(!CommonUtility.isNull(cuoshiView)){
					int cuoshiSize = cuoshiView.size();
					
					// 措施总数包含默认的第0个措施
					params.put("TreatMentsCount", cuoshiSize+1);
					
					for(int i=0;i<cuoshiSize;i++){
						View cuoshi = cuoshiView.get(i);
						EditText edit_yongyao = (EditText)cuoshi.findViewById(R.id.edit_yongyao);
						EditText edit_yizhu = (EditText)cuoshi.findViewById(R.id.edit_yizhu);
						
						params.put("Drug_"+(i+1), CommonUtility.getText(edit_yongyao));
						params.put("Advice_"+(i+1), CommonUtility.getText(edit_yizhu));
					}
				}else{
					params.put("TreatMentsCount", 1);
				}
				
				RequestHandler handler = new RequestHandler(activity, new HandlerCallback() {
					
					@Override
					public void callback(Object result) {
						if(!CommonUtility.isNull(result)){
							JSONObject object = (JSONObject) result;
							// On success the activity broadcasts create_template_receiver so
							// listeners can refresh, then closes. Any other response shows the
							// server's ResultMessage.
							if (CommonUtility.response200(object)) {

								CommonUtility.toast(activity, "模板创建成功");

								Intent intent = new Intent("com.mivatec.skin.create_template_receiver");
								LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
								finish();
							}else{
								try {
									CommonUtility.toast(activity, object.getString("ResultMessage"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				});

				RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", handler, params);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else if(viewId == R.id.btn_delete){
			OAlert alert = new OAlert(activity);
			alert.setOK("确认");
			alert.setCancel("取消");
			alert.setTitle("确认删除这个措施吗？");
			alert.show();
			alert.setListener(new OAlert.OAlertListener() {
				
				@Override
				public boolean onOK(OAlert alert) {
					// Removes the row from both the layout and cuoshiView, keeping them in step so
					// a deleted row is not submitted.
					View child = (View)view.getTag();
					mLlCuoshi.removeView(child);
					cuoshiView.remove(child);
					return false;
				}
				
				@Override
				public boolean onCancel(OAlert alert) {
					return false;
				}
			});
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!CommonUtility.isNull(data)) {
			String value = data.getStringExtra("identity_key");
			// Only result code 260 is handled, copying the picked value into the category item;
			// requestCode is not checked.
			switch (resultCode) {
			case 260:
				mItemviewQuestionCategory.setTextValueValue(value);
				break;
			default:
				break;
			}
		}
	}
}
