/*
 * Fetches areas with GET and unwraps them through Res, then Doc, then two city lists, RecArea and
 * UserArea, both ArrayLists of CityItem. CityItem carries public area fields plus a private
 * sortLetters reached only through its getter and setter.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class RecAreaGetTask extends
	NetTask<RecAreaGetTask.RecAreaGetRequest, RecAreaGetTask.RecAreaGetResponse> {

    @Override
    public void setContext(Context context) {
	super.setContext(context);
	mUrl = "http://www.api-service.example/mf_test/handler.aspx?api=RecArea.Get";
	mRequestMethod = "GET";
    }

    public static class RecAreaGetResponse extends OResponse {
	public AllRes Res;
    }

    public static class AllRes implements INoProguard {
	public AllDoc Doc;

    }

    public static class AllDoc implements INoProguard {
	public RecArea RecArea;
	public UserArea UserArea;

    }

    /**
     * Named subclasses rather than plain ArrayList<CityItem> fields give each list its own
     * concrete type.
     */
    public static class RecArea extends ArrayList<CityItem> implements
	    INoProguard {
    }

    public static class UserArea extends ArrayList<CityItem> implements
	    INoProguard {
    }

    public static class CityItem implements INoProguard {
	public int RAID;
	public String Province;
	public int Type;
	public String City;
	public int OrderID;
        /**
         * Private and not assigned anywhere in this file, so it stays null until setSortLetters is
         * called.
         */
        private String sortLetters;

        public String getSortLetters() {
            return sortLetters;
        }

        public void setSortLetters(String sortLetters) {
            this.sortLetters = sortLetters;
        }
    }

    public static class RecAreaGetRequest extends ORequest {
    }

}
