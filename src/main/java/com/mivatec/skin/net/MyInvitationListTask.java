/*
 * Fetches a user's invitations by uid with GET; the response type extends ArrayList of Invitation
 * directly, so the result is the top-level list, not an OResponse wrapper. uid is a boxed Long and
 * stays null until set.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Invitation;

import java.util.ArrayList;

public class MyInvitationListTask extends
		NetTask<MyInvitationListTask.MyInvitationListRequest, MyInvitationListTask.MyInvitationListResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.coupon-service.example/Conpon/Conpon/myInvitation";
		mRequestMethod = "GET";
	}

	public static class MyInvitationListResponse extends
			ArrayList<Invitation> implements INoProguard {
	}

	public static class MyInvitationListRequest extends ORequest {
		public Long uid;
	}

}
