/*
 * Carries one User between screens as an Extra, through a public field.
 */
package com.mivatec.skin.extra;

import cn.o.app.io.Extra;

import com.mivatec.skin.net.entity.User;

public class UserExtra extends Extra {
	public User mUser;

	public void setUser(User item) {
		mUser = item;
	}

	public User getUser() {
		return mUser;
	}
}
