/*
 * Carries one DoctorTreatmentProjectItem between screens as an Extra. The public field mUser is
 * read and written directly or through getUser and setUser.
 */
package com.mivatec.skin.extra;

import cn.o.app.io.Extra;

import com.mivatec.skin.net.DoctorTreatmentProjectListTask;

public class TreatmentProjectItemExtra extends Extra {
	public DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem mUser;

	public void setUser(DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem item) {
		mUser = item;
	}

	public DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem getUser() {
		return mUser;
	}
}
