/*
 * Pages through account ledger entries. The request names a token, a starting id, a page size and
 * an optional type filter. Res returns the total Count together with one page of AccountListItem
 * rows.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class AccountGetListTask extends NetTask<AccountGetListTask.AccountGetListRequest, AccountGetListTask.AccountGetListResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Account.GetList";
        mRequestMethod = "GET";
    }

    public static class AccountGetListRequest extends ORequest {
        public String token;
        public String startid;
        /**
         * An int, so a page size that is never set goes out as 0.
         */
        public int pagesize;
        /**
         * Integer rather than int, so it can be left null, which is different from passing 0.
         */
        public Integer type;

    }

    public static class AccountGetListResponse extends OResponse {
        public AccountListRes Res;

    }

    public static class AccountListRes {
        public int Count;
        public ArrayList<AccountListItem> AccountList;

    }

    public static class AccountListItem {
        public long AADID;// ://int 账户明细表id
        public long Uid;// ://int 用户id
        public long Qid;// ://int 问题id
        public long ARID;// ://int 充值记录id
        public double Cost;// ://money 金额
        public int Type;// ://int 0支出，1收入
        public int Status;// ://int 此明细是否有效,1有效、0无效
        public String Pay_Orderid;// ://string 交易订单号
        public String Pay_Platform;// ://string 交易平台名称
        public String Bank;// :// url编码 //string 银行名称
        public String Card;// :// url编码 //string 卡号
        public String Name;// :// url编码 //string 姓名
        public String id;// ://string 同AADID，为了快速搜索
        /**
         * CreateTime is parsed with the pattern yyyy-MM-dd HH:mm:ss, which means a 24-hour clock
         * and whole seconds.
         */
        @JSONField(format = "yyyy-MM-dd HH:mm:ss")
        public JsonDate CreateTime;// :// dateTime
    }


}
