/*
 * Carries a single GoodItem inside an Extra; setUser stores it in mUser and getUser returns it.
 */
package com.mivatec.skin.extra;

import cn.o.app.io.Extra;

import com.mivatec.skin.net.entity.GoodItem;

public class GoodsExtra extends Extra {
	public GoodItem mUser;

	public void setUser(GoodItem item) {
		mUser = item;
	}

	public GoodItem getUser() {
		return mUser;
	}
}
