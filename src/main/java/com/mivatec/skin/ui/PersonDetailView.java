/*
 * Shows one user's name, a sex-and-age line and a head image, with a button to follow or unfollow
 * that user. Child views are looked up once inflation finishes, and setMessage fills them and
 * stores the user. Each click sends a FollowSetTask for that user's Uid and changes the button
 * label only when the response's ResultCode is 200. setMessage must run before any click, since
 * onClick reads the stored user.
 */
package com.mivatec.skin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.FollowSetTask;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;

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
		// These ids must exist in the inflated layout; until this runs the fields are null, so
		// setMessage called earlier would fail.
		mImage=(OImageView) findViewById(R.id.img_patient_icon);
		mName=(TextView) findViewById(R.id.text_patient_name);
		mMessage=(TextView) findViewById(R.id.text_patient_id);
		mButton=(Button) findViewById(R.id.guanzhu);
		mButton.setOnClickListener(this);
	}


	public void setMessage(User mUser, BitmapUtils mBitmapUtils, String pic) {
		this.mUser = mUser;
		mName.setText(mUser.Name);
		StringBuilder sb = new StringBuilder();
		// The sex label comes from CommonUtility.sex keyed by Sex as an Integer, then a full-width
		// comma, the age computed from the birthday text and a years suffix.
		sb.append(CommonUtility.sex.get(Integer.valueOf(mUser.Sex))).append("，").append(CommonUtility.getAgeByBirthday(mUser.Birth.toString())).append("岁");
		mMessage.setText(sb.toString());
		CommonUtility.displayHeadImageOnly(mImage, mBitmapUtils, pic, getContext().getResources(), mUser.Sex);
	}

	@Override
	public void onClick(View v) {
		// As on the question screen: the label is the follow state, and a successful toggle flips it.
		final boolean isGuanzhu = mButton.getText().toString().equals("取消关注");
		FollowSetTask task = new FollowSetTask();
		FollowSetTask.FollowSetRequest req = new FollowSetTask.FollowSetRequest();
		// The request carries "add" when not following and "cancle" when following, plus the
		// session token and a one-element uid list.
		if (!isGuanzhu) {
			req.method = "add";
		} else {
			req.method = "cancle";
		}
		req.token = GlobalSettings.sToken;
		ArrayList<Long> uids = new ArrayList<Long>();
		uids.add(mUser.Uid);
		req.uids = uids;
		task.setRequest(req);
		task.addListener(new NetTaskListener<FollowSetTask.FollowSetRequest, FollowSetTask.FollowSetResponse>() {

			@Override
			public void onComplete(INetTask<FollowSetTask.FollowSetRequest, FollowSetTask.FollowSetResponse> task,
					FollowSetTask.FollowSetResponse response) {
				// A null response or an exception leaves the label unchanged, so the next click
				// sends the same method again.
				if (!CommonUtility.isNull(response)) {
					if (response.ResultCode == 200) {
						CommonUtility.toast(getContext(), "关注患者成功");
						if (!isGuanzhu) {
							mButton.setText("取消关注");
						} else {
							mButton.setText("关注");
						}
					} else {
						CommonUtility.toast(getContext(), "关注失败");
					}
				}
			}

			@Override
			public void onException(INetTask<FollowSetTask.FollowSetRequest, FollowSetTask.FollowSetResponse> task,
					Exception e) {
			}
		});
		task.setContext(getContext());
		task.start();
	}


}
