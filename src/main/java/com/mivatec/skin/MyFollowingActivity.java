/*
 * Shows how many questions, doctors and patients the current user follows and opens the matching
 * list on tap. Each onResume sends a CounterGetTask for counter types 1002, 2006 and 2007 and the
 * single uid GlobalSettings.sUid, so the counts refresh whenever the screen comes back to the
 * front. The response holds one entry per type, and the first value of each fills the matching
 * label.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.mivatec.skin.net.CounterGetTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;

public class MyFollowingActivity extends BasicActivity
{
	private TextView text_question_num;
	private TextView text_doctor_num;
	private TextView text_patient_num;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_following);
		init();
		setNavTitle("我的关注");
		text_question_num = (TextView) findViewById(R.id.text_question_num);
		text_doctor_num = (TextView) findViewById(R.id.text_doctor_num);
		text_patient_num = (TextView) findViewById(R.id.text_patient_num);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Built in onResume rather than onCreate, so returning from one of the lists shows updated
		// counts.
		CounterGetTask counterGetTask = new CounterGetTask();
		CounterGetTask.CounterGetRequest counterGetRequest = new CounterGetTask.CounterGetRequest();
		ArrayList<Integer> types = new ArrayList<Integer>();
		types.add(1002);// 问题
		types.add(2006);// 患者
		types.add(2007);// 医生

		counterGetRequest.types = types;
		ArrayList<Long> uids = new ArrayList<Long>();

		uids.add(Long.valueOf(GlobalSettings.sUid));// 需要获取数据的UIDS
		counterGetRequest.uids = uids;

		counterGetTask.setRequest(counterGetRequest);

		counterGetTask.addListener(new NetTaskListener<CounterGetTask.CounterGetRequest, CounterGetTask.CounterGetResponse>()
		{
			// Errors are ignored, leaving the labels as they were.
			@Override
			public void onException(INetTask<CounterGetTask.CounterGetRequest, CounterGetTask.CounterGetResponse> task, Exception e)
			{

			}

			@Override
			public void onComplete(INetTask<CounterGetTask.CounterGetRequest, CounterGetTask.CounterGetResponse> task, CounterGetTask.CounterGetResponse response)
			{
				// Only a non-null response with ResultCode 200 updates the labels.
				if (!CommonUtility.isNull(response) && response.ResultCode == 200)
				{
					ArrayList<CounterGetTask.TypeCount> ResTypeCounts = response.Res;
					try
					{
						for (int i = 0; i < ResTypeCounts.size(); i++)
						{
							CounterGetTask.TypeCount resTypeCount = ResTypeCounts.get(i);
							// Types with no values are skipped, and only the first value is read
							// since one uid was requested. Example: Key 2007 with first value 5
							// sets the doctor label to 医生（5）.
							if (resTypeCount.Value.size() > 0)
							{
								CounterGetTask.ValueCount resValueCount = resTypeCount.Value.get(0);
								long key = resTypeCount.Key;
								if (key == 1002)
								{
									text_question_num.setText("问题（" + resValueCount.Value + "）");
								}
								else if (key == 2007)
								{
									text_doctor_num.setText("医生（" + resValueCount.Value + "）");
								}
								else if (key == 2006)
								{
									text_patient_num.setText("患者（" + resValueCount.Value + "）");
								}
							}
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		add(counterGetTask);
	}

	@Override
	public void onClick(View view)
	{
		super.onClick(view);
		switch (view.getId())
		{
		case R.id.text_question_num:// 问题
			startActivity(new Intent(activity, MyFollowingQuestionActivity.class));
			break;
		case R.id.text_doctor_num:// 医生
			Intent intent = new Intent(activity, MyFollowingDoctorActivity.class);
			// Doctor and patient labels both open MyFollowingDoctorActivity; the identity_key true
			// extra passed here is the only difference between the two launches.
			intent.putExtra("identity_key", true);
			startActivity(intent);
			break;
		case R.id.text_patient_num:// 患者
			startActivity(new Intent(activity, MyFollowingDoctorActivity.class));
			break;
		}
	}
}
