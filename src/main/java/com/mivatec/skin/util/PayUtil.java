/*
 * Holds the Activity given at construction for its payment method pay_weixin, which takes a trade
 * number, description and price.
 */
package com.mivatec.skin.util;

import android.app.Activity;

public class PayUtil {
	
	private Activity mContext;
	
	public PayUtil(Activity context){
		this.mContext = context;
	}
	
	public void pay_weixin(String trade_no,String orderDesc, double price){
	}

}
