/*
 * Shows a screen whose entire content is a PatientOfDoctorFragment, which is built from this
 * activity when the activity is created.
 */
package com.mellatro.patient;

import android.app.Activity;
import android.os.Bundle;

import com.mellatro.patient.ui.PatientOfDoctorFragment;

public class DoctorListActivity extends Activity {
	private PatientOfDoctorFragment mFragment;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragment =  new PatientOfDoctorFragment(this);
		this.setContentView(mFragment);
	}
}
