/*
 * Carries one DoctorReserveItem between screens as an Extra, through a public field with a
 * matching getter and setter.
 */
package com.mivatec.skin.extra;

import cn.o.app.io.Extra;

import com.mivatec.skin.net.DoctorReserveListTask;

public class TreatementProjectExtra extends Extra {
	public DoctorReserveListTask.DoctorReserveItem mUser;

	public void setUser(DoctorReserveListTask.DoctorReserveItem item) {
		mUser = item;
	}

	public DoctorReserveListTask.DoctorReserveItem getUser() {
		return mUser;
	}
}
