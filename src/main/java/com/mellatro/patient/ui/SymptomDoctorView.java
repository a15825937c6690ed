/*
 * Lists the doctors linked to the symptom held in GlobalSettings.symptomItemInfo. onCreate
 * inflates the layout, registers this view as the list's click listener and calls loadData.
 * loadData sends KepuGetDoctorListTask with the symptom's Doctor_Uids and sets the list's empty
 * state when the request starts, fails or returns. A successful response is parsed into a
 * JSONArray, added to array_doctor by showDoctors and bound to a UserAdapter that is created on
 * the first call. Tapping a row opens DoctorDetailActivity with that doctor's User object as JSON
 * text.
 */
package com.mellatro.patient.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;

import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.soltazo.common.utils.CommonUtility;
import com.mellatro.patient.R;
import com.mivatec.skin.DoctorDetailActivity;
import com.mivatec.skin.adapter.UserAdapter;
import com.mivatec.skin.net.KepuGetDoctorListTask;
import com.mivatec.skin.ui.BasicStateView;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SymptomDoctorView extends BasicStateView implements AdapterView.OnItemClickListener {
	private PullToRefreshListView list_morentuijian;
	/**
	 * Backing list shared by the adapter and onItemClick; showDoctors adds to it and nothing in
	 * this class clears it.
	 */
	ArrayList<Object> array_doctor = new ArrayList<Object>();
	private UserAdapter kepuDoctorAdapter;
	
	public SymptomDoctorView(Context context) {
		super(context);
	}
	public SymptomDoctorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SymptomDoctorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setContentView(R.layout.view_symptom_doctor);
		list_morentuijian = findViewById(R.id.list_morentuijian,PullToRefreshListView.class);
		list_morentuijian.setOnItemClickListener(this);
		
		loadData();
	}

	
	private void loadData()
	{
		// A null symptom, a null Doctor_Uids or an empty Doctor_Uids skips the request and sets
		// empty state 2 at once.
		if(GlobalSettings.symptomItemInfo!=null && GlobalSettings.symptomItemInfo.Doctor_Uids!=null && !GlobalSettings.symptomItemInfo.Doctor_Uids.isEmpty())
		{
			KepuGetDoctorListTask.KepuGetDoctorListRequest request = new KepuGetDoctorListTask.KepuGetDoctorListRequest();
			request.doctorid = GlobalSettings.symptomItemInfo.Doctor_Uids;
			KepuGetDoctorListTask task = new KepuGetDoctorListTask();
			task.setRequest(request);
			
			// State 0 is set before the request, and a listener below later replaces it with state
			// 2 or with the result from showDoctors.
			list_morentuijian.setContextEmptyType(true, 0);
			
			task.addListener(new NetTaskListener<KepuGetDoctorListTask.KepuGetDoctorListRequest, KepuGetDoctorListTask.KepuGetDoctorListResponse>() {
				@Override
				public void onException(INetTask<KepuGetDoctorListTask.KepuGetDoctorListRequest, KepuGetDoctorListTask.KepuGetDoctorListResponse> task, Exception e) {
					list_morentuijian.setContextEmptyType(true, 2);
				}
				
				@Override
				public void onComplete(INetTask<KepuGetDoctorListTask.KepuGetDoctorListRequest, KepuGetDoctorListTask.KepuGetDoctorListResponse> task, KepuGetDoctorListTask.KepuGetDoctorListResponse response) {
					// Any other result code shows state 2, the same as when the request throws.
					if (response.ResultCode == 200) {
						try{
							// Users is turned back into JSON text by JsonUtil and parsed so that
							// showDoctors receives JSONObjects. A failure here, including a null
							// Res, is only printed and leaves state 0 in place.
							showDoctors(new JSONArray(JsonUtil.convert(response.Res.Users)));
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					} else {
						list_morentuijian.setContextEmptyType(true, 2);
					}
				}
			});
			
			add(task);
		}else
		{
			list_morentuijian.setContextEmptyType(true, 2);
		}
	}
	protected void showDoctors(final JSONArray array) {
		// Adds the new entries to array_doctor, so a second call adds them to the ones already
		// shown.
		CommonUtility.putAll(array_doctor, array, true);// 合并
		// The first call creates the adapter over array_doctor and attaches it. Later calls set
		// the same list again and tell the list to redraw.
		if (CommonUtility.isNull(kepuDoctorAdapter)) {
			kepuDoctorAdapter = new UserAdapter((Activity)getContext(), array_doctor, true);
			kepuDoctorAdapter.set(array_doctor);
			list_morentuijian.setAdapter(kepuDoctorAdapter);
		} else {
			kepuDoctorAdapter.set(array_doctor);
			kepuDoctorAdapter.notifyDataSetChanged();
		}
		// State 2 is shown only when the combined list is empty; otherwise the empty view is
		// switched off.
		if (array_doctor.size() == 0) {
			list_morentuijian.setContextEmptyType(true, 2);
		} else {
			list_morentuijian.setContextEmptyType(false, 2);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getContext(),DoctorDetailActivity.class);
		try {
			// The click position is used directly as an index into array_doctor. A missing "User"
			// key or a non-JSONObject entry throws, the error is printed and no activity opens.
			intent.putExtra("identity_key",  ((JSONObject)array_doctor.get(position)).getJSONObject("User").toString());
			getContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
