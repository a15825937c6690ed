/*
 * Shows a hospital page for the hospital named on the user passed in the launching intent. The
 * name is matched against GlobalSettings.mHospitalItems; the first match with a level fills the
 * name, address and description, and then one request loads the hospital's doctors and treatment
 * projects into two lists. A section whose list comes back empty is hidden. Tapping a doctor or a
 * treatment opens its detail screen, and the right navigation button shares the app. Without a
 * user or a matching hospital the activity finishes.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.mellatro.adapter.TreatmentProjectListAdapter;
import com.mellatro.adapter.UserAdapter;
import com.mivatec.skin.extra.TreatmentProjectItemExtra;
import com.mivatec.skin.extra.UserExtra;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask;
import com.mivatec.skin.net.HospitalHomeDataTask;
import com.mivatec.skin.net.entity.Hospital;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.ShareUtil;

public class HospitalActivity extends BasicActivity {
	
	TextView mName;
	TextView mLocation;
	TextView mDescrption;
	ListView mDoctor;
	ListView mTreatment;
	User mUser;
	Hospital.HospitalItem mItem;
	UserAdapter mDoctorAdapter;
	TreatmentProjectListAdapter mTreatmentAdapter;
	LinearLayout mDoctorParent;
	LinearLayout mTreatmentParent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_detail);
        init();
        Intent i = getIntent();
        UserExtra mUserExtra = new UserExtra();
        mUserExtra.getFrom(i);
        mUser = mUserExtra.getUser();
        // Returning right after finish keeps the view setup below from running without a user.
        if(mUser == null) {
        	finish();
        	return;
        }
        
        mName = findViewById(R.id.hospital_name, TextView.class);
        mLocation = findViewById(R.id.hospital_loc, TextView.class);
        mDescrption = findViewById(R.id.desc_content, TextView.class);
        mDoctor = findViewById(R.id.doctor_list, ListView.class);
        mTreatment = findViewById(R.id.treatments_list, ListView.class);
        mTreatment.setOnItemClickListener(new TreatmentOnItemClick());
        mDoctor.setOnItemClickListener(new DoctorOnItemClick());
        mDoctorParent = findViewById(R.id.doctor_parent, LinearLayout.class);
        mTreatmentParent = findViewById(R.id.treatments_parent, LinearLayout.class);
        mDoctorAdapter = new UserAdapter();
        mDoctorAdapter.setActivity(this);
        mTreatmentAdapter = new TreatmentProjectListAdapter();
        mTreatment.setAdapter(mTreatmentAdapter);
        mDoctor.setAdapter(mDoctorAdapter);
        
        String hos = mUser.Hospital;
        boolean has = false;
        for(Hospital.HospitalItem it : GlobalSettings.mHospitalItems) {
        	// Accepts exact equality or containment in either direction on Name or FullName, so a
        	// user hospital "City First Hospital" matches an item named "City First". A null or
        	// empty name matches nothing and leads to finish.
        	if(hos != null && !hos.equals("") && (it.Name.equals(hos) || it.FullName.equals(hos) || it.Name.contains(hos) || it.FullName.contains(hos) || hos.contains(it.Name) || hos.contains(it.FullName))) {
        		// Matching items without a level are skipped, and the loop goes on to later items.
        		if(it.Level == null || it.Level.equals(""))
        			continue;
        		mItem = it;
        		has = true;
        		mName.setText(it.FullName);
        		break;
        	}
        }
        if(has) {
        	setNavTitle(mItem.Name);
        	mLocation.setText(mItem.Address);
            mDescrption.setText(mItem.Desc);
            setNavRightBtnIcon(R.drawable.btn_share);
            
            HospitalHomeDataTask task = new HospitalHomeDataTask();
    		HospitalHomeDataTask.HospitalHomeDataRequest req = new HospitalHomeDataTask.HospitalHomeDataRequest();
    		
    		// Queries by the matched item's FullName, not by the user's own text.
    		req.hospital = mItem.FullName;
    		task.setRequest(req);
    		task.addListener(new NetTaskListener<HospitalHomeDataTask.HospitalHomeDataRequest, HospitalHomeDataTask.HospitalHomeDataResponse>(){

    			// A failed request changes nothing, and both sections keep their empty adapters.
    			@Override
    			public void onException(
    					INetTask<HospitalHomeDataTask.HospitalHomeDataRequest, HospitalHomeDataTask.HospitalHomeDataResponse> task,
    					Exception e) {

    			}

    			@Override
    			public void onComplete(
    					INetTask<HospitalHomeDataTask.HospitalHomeDataRequest, HospitalHomeDataTask.HospitalHomeDataResponse> task,
    					HospitalHomeDataTask.HospitalHomeDataResponse response) {
    				// A null response changes nothing; a null or empty list hides only its own
    				// section.
    				if(response != null) {
    					if(response.doctor_info != null && response.doctor_info.size() > 0) {
    						mDoctorAdapter.setDataProvider(response.doctor_info);
    						mDoctorAdapter.notifyDataSetChanged();
    					} else {
    						mDoctorParent.setVisibility(View.GONE);
    					}
    					
    					if(response.treatmentproject != null && response.treatmentproject.size() > 0) {
    						mTreatmentAdapter.setDataProvider(response.treatmentproject);
    						mTreatmentAdapter.notifyDataSetChanged();
    					} else {
    						mTreatmentParent.setVisibility(View.GONE);
    					}
    				}
    			}
    		});
    		add(task);
    		
        } else {
        	finish();
        } 
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		
		// Shares with a fixed title, description and link; the last argument is passed as null.
		if(id == R.id.text_right) {
			String title = "蜜肤";
			String description = "还在为皮肤问题烦恼？大牌专家都在这里，去问问他们吧～";
			String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.mellatro.patient";
			// 分享
			ShareUtil.share(this, url, title, description, null);
		}
	}
	
	private class TreatmentOnItemClick implements
			AdapterView.OnItemClickListener {
		

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
			// Reads the item by position from the adapter's data and opens the detail screen only
			// if the item could be written into the intent.
			DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem mItem = (DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem) mTreatmentAdapter.getDataProvider().get(pos);
			Intent i = new Intent(getContext(), TreatmentDetailActivity.class);
			TreatmentProjectItemExtra mExtra = new TreatmentProjectItemExtra();
			mExtra.setUser(mItem);
			if (mExtra.putTo(i))
				startActivity(i);

		}

	}
	
	private class DoctorOnItemClick implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {

			// Doctor rows hold UserWrapper objects; the unwrapped user is sent as a JSON string
			// under "identity_key", and if conversion fails the error is printed and no screen
			// opens.
			User u = ((UserWrapper) mDoctorAdapter.getDataProvider().get(pos)).User;
			Intent intent = new Intent(HospitalActivity.this.getContext(), DoctorDetailActivity.class);
			try {
				intent.putExtra("identity_key", JsonUtil.convertToObject(u).toString());
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}


		}

	}
}
