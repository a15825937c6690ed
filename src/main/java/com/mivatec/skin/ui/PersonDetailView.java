package com.mivatec.skin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.utils.CommonUtility;

public class PersonDetailView extends RelativeLayout implements View.OnClickListener {

	private OImageView mImage;
	private TextView mName;
	private TextView mMessage;
	private Button mButton;
	private User mUser;
	
	public PersonDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PersonDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PersonDetailView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mImage=(OImageView) findViewById(R.id.img_patient_icon);
		mName=(TextView) findViewById(R.id.text_patient_name);
		mMessage=(TextView) findViewById(R.id.text_patient_id);
		mButton=(Button) findViewById(R.id.guanzhu);
		mButton.setOnClickListener(this);
	}


	public void setMessage(User mUser, BitmapUtils mBitmapUtils, String pic) {
		this.mUser = mUser;
		StringBuilder sb = new StringBuilder();
		sb.append(CommonUtility.sex.get(Integer.valueOf(mUser.Sex))).append("，").append(CommonUtility.getAgeByBirthday(mUser.Birth.toString())).append("岁");
		mMessage.setText(sb.toString());
		CommonUtility.displayHeadImageOnly(mImage, mBitmapUtils, pic, getContext().getResources(), mUser.Sex);
	}

	@Override
	public void onClick(View v) {
		
	}


}
