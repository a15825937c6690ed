/*
 * Shows the details of one symptom chosen by name. onCreate looks up the name from the
 * identity_key_1 extra in the list cached in WeldeVel.Symptoms and stores the match in
 * GlobalSettings.symptomItemInfo. With a blank name, no cached list or no match, the activity
 * finishes without a layout. Otherwise the frame is tagged with the match, and the tab bar
 * switches the frame between its pages.
 */
package com.mellatro.patient;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.o.app.event.listener.OnSelectedChangeListener;
import cn.o.app.ui.OStateViewFrame;
import cn.o.app.ui.OTab;

import com.mivatec.skin.net.SymptomPatientTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;

public class SymptomActivity extends BasicActivity {

	protected OStateViewFrame mFrame;
	protected OTab mTab;
	String symptom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
     	
		// Cleared first so that a match left over from an earlier screen is not taken as this
		// one's.
		GlobalSettings.symptomItemInfo = null;
		symptom  =getIntent().getStringExtra("identity_key_1");
		if(symptom != null && !symptom.trim().equals("") && WeldeVel.Symptoms != null){
			for(SymptomPatientTask.SymptomPatientItem item:WeldeVel.Symptoms){
				for(int i =0; i<item.Symptoms.size();i++){
					SymptomPatientTask.SymptomItemInfo data = item.Symptoms.get(i);
					// A match needs a non-blank Url as well as an equal Patient_Name. The break
					// leaves only the inner loop, so when several groups contain a match, the item
					// from the last group is kept.
					if(data != null && data.Patient_Name != null && data.Url != null && !data.Url.trim().equals("") && data.Patient_Name.equals(symptom)){
						GlobalSettings.symptomItemInfo = data;
						break;
					}
				}
			}
			Log.i("MyLog",symptom);
			if(GlobalSettings.symptomItemInfo == null ){
				this.finish();
			}else{
				setContentView(R.layout.activity_symptom);
				init();
				this.setNavTitle(symptom);		
				mFrame = findViewById(R.id.frame, OStateViewFrame.class);
				mFrame.setTag(GlobalSettings.symptomItemInfo);
				mFrame.setSelectedIndex(0);
				mTab = findViewById(R.id.tab_bar, OTab.class);
				mTab.setSelectedIndex(0);
				mTab.setOnSelectedChangeListener(new OnSelectedChangeListener() {
	
					@Override
					public void onChanged(View v, int index) {
						// Tabs 0 to 2 select the frame page with the same index; any other index
						// is ignored.
						switch (index) {
						case 0:
							mFrame.setSelectedIndex(index);
							break;
						case 1:
							mFrame.setSelectedIndex(index);
							break;
						case 2:
							mFrame.setSelectedIndex(index);
							break;
						default:
							break;
						}
					}
				});
			}
		}else{
			this.finish();
		}
	}
	
}
