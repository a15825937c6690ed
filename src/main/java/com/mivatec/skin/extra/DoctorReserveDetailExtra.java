/*
 * Carries one DoctorReserveDetail between screens as an Extra, through a public field with a
 * matching getter and setter.
 */
package com.mivatec.skin.extra;

import cn.o.app.io.Extra;

import com.mivatec.skin.net.DoctorReserveDetailTask;

public class DoctorReserveDetailExtra extends Extra {
	public DoctorReserveDetailTask.DoctorReserveDetail mUser;

	public void setUser(DoctorReserveDetailTask.DoctorReserveDetail item) {
		mUser = item;
	}

	public DoctorReserveDetailTask.DoctorReserveDetail getUser() {
		return mUser;
	}
}
