/*
 * Loads the aggregated home page in one POST that carries the token. The response Res is a
 * HomePageData holding separate lists of activities, information views, symptom questions,
 * question answers, recommended doctors and info items, each typed by a small nested class.
 * InfoView reuses InformationGetListTask.Information, so changes to that type also reach this
 * payload.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.QuestionAnswer;

import java.util.ArrayList;

public class HomePageDataGetTask extends NetTask<HomePageDataGetTask.HomePageDataGetRequest, HomePageDataGetTask.HomePageDataGetResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-one.example/mf_test/handler.aspx?api=homepagedata.get";
        mRequestMethod = "POST";
    }

    public static class HomePageDataGetRequest extends ORequest{
        public String token;
    }

    public static class HomePageDataGetResponse extends OResponse {
        public HomePageData Res;
    }

    public static class HomePageData implements INoProguard {
        public ArrayList<ActivityInfo> Activity;
        public ArrayList<InformationGetListTask.Information> InfoView;
        public ArrayList<SymptomQuestionItem> SymptomView;
        public ArrayList<QuestionAnswer> Questions;
        public ArrayList<RecDoctor> Rec_Doctor;
        public ArrayList<InfoData> Infos;
    }

    public static class ActivityInfo implements INoProguard {
        /**
         * Ids in these item classes are boxed Long values that may be null, while
         * SymptomQuestionItem.ID below is a primitive int that defaults to 0.
         */
        public Long Aid;
        public String Data_Desc;
        public String Title;
        public String Pic;
        public String Pic2X;
    }

    public static class SymptomQuestionItem implements INoProguard {
        public String Title;
        public String Patient_Name;
        public String Pic;
        public String Pic2X;
        public int ID;
    }

    public static class RecDoctor implements INoProguard{
        public Long Uid;
        public String Title;
        public String Pic;
        public String Pic2X;
    }

    public static class InfoData implements INoProguard{
        public String Title;
        public String Pic;
        public String Pic2X;
        /**
         * InfoData has both a lowercase id and an IID, each a nullable Long, and keeps Doctor_Uid
         * as a list of ids. Callers must read the field they actually need.
         */
        public Long id;
        public String CreateTime;
        public ArrayList<Long> Doctor_Uid;
        public Long IID;
        public String Content;
        public String Author;

    }
}
