/*
 * Lists information articles by POST with a start id, page size and token. A collection flag
 * chooses between the full list and the followed list. The response nests InformationData, whose
 * Information entries wrap an InformationItem together with related doctors, goods and a follow
 * flag.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JsonDate;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.GoodItem;
import com.mivatec.skin.net.entity.User;

import java.util.ArrayList;

public class InformationGetListTask extends NetTask<InformationGetListTask.InformationGetListRequest, InformationGetListTask.InformationGetListResponse> {
    /**
     * Read only inside setContext, so setColltion must run before setContext to affect which
     * endpoint is chosen.
     */
    boolean mCollection = false;

    public void setColltion(boolean isCollection){
        mCollection = isCollection;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // Collection mode lists the followed information instead of all
        if(!mCollection){
            mUrl = "http://www.service-one.example/mf_test/handler.aspx?api=Information.GetList";
        } else {
            mUrl = "http://www.service-one.example/mf_test/handler.aspx?api=Information.Follow.GetList";
        }
        mRequestMethod = "POST";
    }

    public static class InformationGetListRequest extends ORequest{
        /**
         * startid and pagesize are primitives, so values left unset are 0, never null.
         */
        public long startid;
        public int pagesize;
        public String token;
    }

    public static class InformationGetListResponse extends OResponse{
        public InformationData Res;
    }

    public static class InformationData implements INoProguard {
        public ArrayList<Information> Informations;
        public Integer count;
    }

    public static class Information implements INoProguard {
        public InformationItem Information;
        public ArrayList<User> Doctors;
        public ArrayList<GoodItem> Goods;
        public ArrayList<String> Mall_Goods_MGID;
        /**
         * These Integer and Long wrappers may be null, while InformationItem.IID is a primitive
         * int. HomePageDataGetTask also embeds this Information type.
         */
        public Integer Is_Follow;
        public Long IID;
    }

    public static class InformationItem implements INoProguard {
        public String Title;
        public String Pic;
        public String Pic2X;
        public String Url;
        public int id;
        public String Sub_Title;
        public int IID;
        public Long Uid;
        /**
         * Uses JsonDate, whereas HomePageDataGetTask.InfoData keeps CreateTime as a plain String.
         */
        public JsonDate CreateTime;
        public String Content;
        public String Author;
        public ArrayList<Long> Doctor_Uid;
    }
}
