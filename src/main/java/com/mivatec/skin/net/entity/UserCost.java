/*
 * One int key paired with a double amount, listed in User.CostList.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

public class UserCost implements INoProguard {
	public int Key;
	public double Value;
}
