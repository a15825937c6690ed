/*
 * Pages through the appraisals a doctor has received. The request names doctor_uid, a start id and
 * a page size. Res holds the total Count plus entries that pair the doctor and patient users with
 * the question id and the Appraise itself.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Appraise;
import com.mivatec.skin.net.entity.User;

import java.util.ArrayList;

public class AnswerAppraiseGetListTask extends
        NetTask<AnswerAppraiseGetListTask.AnswerAppraiseGetListRequest, AnswerAppraiseGetListTask.AnswerAppraiseGetListResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Answer.Appraise.GetList";
        mRequestMethod = "GET";
    }

    public static class AnswerAppraiseGetListRequest extends ORequest {
        public long doctor_uid;
        public String startid;
        public int pagesize;
        public int is_detail = 1;
    }

    public static class AnswerAppraiseGetListResponse extends OResponse {
        public AppraiseList Res;
    }

    public static class AppraiseList implements INoProguard {
        public int Count;
        public ArrayList<AppraiseParent> Appraises;
    }

    public static class AppraiseParent implements INoProguard {
        public User Doctor_User;
        public User Patient_User;
        /**
         * A Long, so an entry without a question id decodes as null and must be checked before
         * unboxing.
         */
        public Long Qid;
        public Appraise Appraise;
    }
}
