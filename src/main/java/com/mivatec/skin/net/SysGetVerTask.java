/*
 * Fetches version entries with GET; Res is a SysVerList, itself an ArrayList of SysVerItem, each
 * with a name, version, update flag and file type.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class SysGetVerTask extends
	NetTask<SysGetVerTask.SysGetVerRequest, SysGetVerTask.SysGetVerResponse> {

    @Override
    public void setContext(Context context) {
	super.setContext(context);
	mUrl = "http://www.api-service.example/mf_test/handler.aspx?api=Sys.GetVer";
	mRequestMethod = "GET";
    }

    public static class SysGetVerResponse extends OResponse {
	public SysVerList Res;
    }

    public static class SysVerList extends ArrayList<SysVerItem> implements
	    INoProguard {
    }

    public static class SysVerItem implements INoProguard {
	public String Name;
	public String Ver;
	public boolean Update;
	public String FileType;

	/**
	 * Two items are equal when they are the same class and their Name and Ver match, with null
	 * matching only null. Update and FileType are ignored, so an item with Name a, Ver 1 and
	 * Update true equals one with Name a, Ver 1 and Update false. List lookups such as contains
	 * treat these as the same entry.
	 */
	@Override
	public boolean equals(Object o) {
	    if (this == o)
		return true;
	    if (o == null)
		return false;
	    if (getClass() != o.getClass())
		return false;
	    SysVerItem other = (SysVerItem) o;
	    if (Name == null) {
		if (other.Name != null)
		    return false;
	    } else if (!Name.equals(other.Name))
		return false;
	    if (Ver == null) {
		if (other.Ver != null)
		    return false;
	    } else if (!Ver.equals(other.Ver))
		return false;
	    return true;
	}
    }

    public static class SysGetVerRequest extends ORequest {
    }

}
