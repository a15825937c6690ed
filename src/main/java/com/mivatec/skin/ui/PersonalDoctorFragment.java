/*
 * A BasicFragment whose onCreate builds a PersonalDoctorView in code, sizes it to fill the parent
 * on both axes, and sets it as the fragment's content.
 */
package com.mivatec.skin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PersonalDoctorFragment extends BasicFragment{

	public PersonalDoctorFragment(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public PersonalDoctorFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PersonalDoctorFragment(Context context) {
		super(context);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PersonalDoctorView doctorView = new PersonalDoctorView(getContext());
		// The view is created in code, not inflated, so it has no layout params until they are set
		// here.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		doctorView.setLayoutParams(params);	
		setContentView(doctorView);
	}

}
