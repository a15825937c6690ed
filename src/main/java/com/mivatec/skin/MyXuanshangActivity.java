/*
 * Lists the user's paid questions (Is_Cost 1) from the Question.GetList API, ten per page. Each
 * request is keyed by start_qid, the Qid of the last loaded entry. onCreate builds params once,
 * and loadData changes only startQid. Pull-down resets start_qid and array and reloads. Load-more
 * requests the next page, and the callback puts the questions into array, creates or notifies the
 * adapter, sets hasMoreData and advances start_qid. The nested adapter renders each entry by its
 * Status. For waiting questions it offers cancellation: it asks for a pay password, sends
 * Question.Set with Cost and Is_Cost set to zero plus the password's MD5, and removes the row when
 * the reply passes response200.
 */
package com.mivatec.skin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.ui.OAlert;
import cn.o.app.ui.OAlert.OAlertListener;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyXuanshangActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Reused by every GetList request, so keys set in onCreate persist and only startQid changes
     * between calls.
     */
    HashMap<String, Object> params = new HashMap<String, Object>();
    PullToRefreshListView list_my_xuanshang;
    MyXuanshangAdapter adapter;
    /**
     * Holds the raw JSONObject entries of every page loaded since the last pull-down. The adapter
     * is built on this same list, so clearing or filling it changes what the adapter shows once it
     * is notified.
     */
    ArrayList<Object> array = new ArrayList<Object>();
    /**
     * Sent as startQid on the next request. Reset to 0 on pull-down and advanced in the callback
     * to the last entry's Qid.
     */
    int start_qid;
    private TextView text_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_xuanshang);
        init();
        setNavTitle("我的悬赏");

        params.put("api", "Question.GetList");
        params.put("pageSize", 10);
        params.put("Is_Cost", 1);
        // The uid lookup is wrapped so that a failure only logs, and the request then goes out
        // without a uid entry.
        try {
            params.put("uid", GlobalSettings.sUser.Uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("token", GlobalSettings.sToken);

        list_my_xuanshang = (PullToRefreshListView) findViewById(R.id.list_my_xuanshang);
        list_my_xuanshang.setOnRefreshListener(this);
        list_my_xuanshang.setPullLoadEnabled(false);
        list_my_xuanshang.setPullRefreshEnabled(false);
        list_my_xuanshang.setScrollLoadEnabled(true);
        list_my_xuanshang.doPullRefreshing(true);
        list_my_xuanshang.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                // The row's entry is read from the tag that getView sets under R.id.tag_obj, and
                // it is passed to the detail screen as its JSON string under identity_key.
                JSONObject obj = (JSONObject) view.getTag(R.id.tag_obj);
                Intent intent = new Intent(activity, QuestionDetailActivity.class);
                intent.putExtra("identity_key", obj.toString());
                startActivity(intent);
            }
        });

        text_empty = (TextView) findViewById(R.id.text_empty);
        text_empty.setText("暂无悬赏问题");
    }

    public void loadData(boolean isShowDialog) {
        // startQid is read from start_qid at send time, so a caller must reset start_qid before
        // calling loadData to reload from the start.
        params.put("startQid", start_qid);
        RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity,
                new HandlerCallback() {

            @Override
            public void callback(Object result) {
                // Both refresh indicators are completed before the result is examined, so they
                // finish even when the result is null or parsing throws.
                list_my_xuanshang.onPullDownRefreshComplete();
                list_my_xuanshang.onPullUpRefreshComplete();
                list_my_xuanshang.setLastUpdateTime();
                boolean isNull = CommonUtility.isNull(result);
                try {
                    if (isNull == false) {
                        JSONObject resultJO = (JSONObject) result;
                        // Only a reply accepted by response200 is parsed. Any other reply shows
                        // the server-unavailable toast and leaves array and start_qid unchanged.
                        if (CommonUtility.response200(resultJO)) {
                            JSONArray questions = resultJO.getJSONObject("Res").getJSONArray("Questions");
                            if (questions.length() > 0) {
                                // The adapter is created once, on the first non-empty page, over
                                // array itself. Later pages only need notifyUpdate.
                                CommonUtility.putAll(array, questions, true);
                                if (CommonUtility.isNull(adapter)) {
                                    adapter = new MyXuanshangAdapter(activity, array);
                                    list_my_xuanshang.setAdapter(adapter);
                                } else {
                                    adapter.notifyUpdate();
                                }
                                // Fewer results than the page size of 10 marks the last page. For
                                // example, 7 questions stops further loading, while exactly 10
                                // keeps it on. If the next page is then empty, the branch below
                                // turns loading off.
                                if (questions.length() < 10) {
                                    list_my_xuanshang.setHasMoreData(false);
                                } else {
                                    list_my_xuanshang.setHasMoreData(true);
                                }
                            } else if (array.size() > 0) {
                                list_my_xuanshang.setHasMoreData(false);
                            }

                            // start_qid comes from the last entry in array. For example, if that
                            // entry has Qid 512, the next request sends startQid 512. The empty
                            // text is shown only while array holds nothing.
                            if (array.size() > 0) {
                                JSONObject obj = (JSONObject) array.get(array.size() - 1);
                                start_qid = obj.getInt("Qid");
                                text_empty.setVisibility(View.GONE);
                            } else {
                                text_empty.setVisibility(View.VISIBLE);
                            }
                        } else {
                            CommonUtility.toast(activity, R.string.server_unavailable);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }), isShowDialog, params);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Restarts from the first page: start_qid returns to 0 and array is cleared before the
        // request, so the reply refills the list the adapter already holds.
        start_qid = 0;
        array.clear();
        loadData(false);
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadData(false);
    }

    public static class MyXuanshangAdapter extends BaseListAdapter {

        Activity activity;
        HashMap<String, Object> params;

        /**
         * activity is kept for colors, toasts and the cancel dialog.
         */
        public MyXuanshangAdapter(Activity activity, ArrayList<Object> listData) {
            super(activity, listData);
            this.activity = activity;
        }

        @Override
        public View getView(int position, View view, ViewGroup vg) {
            ViewHolder vh = null;
            // A new row inflates the layout and caches its views in a ViewHolder through
            // setViewHolderTag. A recycled row reads them back instead.
            if (CommonUtility.isNull(view)) {
                vh = new ViewHolder();
                view = inflater.inflate(R.layout.item_my_question_xuanshang, null);
                vh.text_content = (TextView) view.findViewById(R.id.text_content);
                vh.text_cost = (TextView) view.findViewById(R.id.text_cost);
                vh.text_create_cost_date = (TextView) view.findViewById(R.id.text_create_cost_date);
                vh.text_content = (TextView) view.findViewById(R.id.text_content);
                vh.text_cancel_xuanshang = (TextView) view.findViewById(R.id.text_cancel_xuanshang);
                vh.text_jiedan_time = (TextView) view.findViewById(R.id.text_jiedan_time);
                vh.text_doctor_name = (TextView) view.findViewById(R.id.text_doctor_name);
                vh.text_jiedan_status = (TextView) view.findViewById(R.id.text_jiedan_status);
                // One listener serves every row's cancel button. Which question it cancels comes
                // from the tags set below.
                vh.text_cancel_xuanshang.setOnClickListener(listener);
                vh.ll_detail = (LinearLayout) view.findViewById(R.id.ll_detail);
                CommonUtility.setViewHolderTag(view, vh);
            } else {
                vh = (ViewHolder) CommonUtility.getViewHolderTag(view);
            }

            try {
                // Each item holds a Question object, plus Doctor_User once the question is taken.
                // The whole item is tagged on the row for the click handler. A missing key throws,
                // is logged, and the remaining views keep whatever they last displayed.
                JSONObject obj = (JSONObject) getItem(position);
                JSONObject q = obj.getJSONObject("Question");
                view.setTag(R.id.tag_obj, obj);
                vh.text_cost.setText("￥" + q.getInt("Cost"));
                vh.text_create_cost_date
                        .setText("创建时间：" + CommonUtility.formatDate(q.getString("Cost_Time"), 0, 16));
                vh.text_content.setText(q.getString("Content"));
                int status = q.getInt("Status");
                // Status 1 shows only the cancel button. It is tagged with the question as its
                // default tag and with the row position under tag_obj, and the cancel listener
                // reads both. Statuses 2 and 3 hide cancel and show the taken time and the doctor
                // details. Other statuses change no visibility.
                if (status == 1) {
                    vh.text_jiedan_status.setText("等待接单");
                    vh.text_cancel_xuanshang.setVisibility(View.VISIBLE);
                    vh.text_jiedan_time.setVisibility(View.GONE);
                    vh.ll_detail.setVisibility(View.GONE);
                    vh.text_cancel_xuanshang.setTag(q);
                    vh.text_cancel_xuanshang.setTag(R.id.tag_obj, position);
                } else if (status == 2 || status == 3) {
                    vh.text_cancel_xuanshang.setVisibility(View.GONE);
                    vh.text_jiedan_time.setVisibility(View.VISIBLE);
                    vh.text_jiedan_time.setText("接单时间：" + CommonUtility.formatDate(q.getString("Doctor_Time"), 0, 16));
                    String statusStr = "已接单";
                    if (status == 3) {
                        statusStr = "已诊断";
                    }
                    vh.text_jiedan_status.setText(statusStr);
                    vh.ll_detail.setVisibility(View.VISIBLE);

                    StringBuilder sb = new StringBuilder();
                    JSONObject doctor_user = obj.getJSONObject("Doctor_User");
                    sb.append(doctor_user.getString("Name"))
                            .append("（")
                            .append(CommonUtility.convertJSONArray2String(doctor_user.getJSONArray("Professional"), ","))
                            .append(" | ").append(doctor_user.getString("Hospital")).append("）");
                    // Builds "Name（professions | hospital）" and colors only the part before the
                    // full-width parenthesis. For "AB（X,Y | H）" the span covers indices 0 to 2.
                    SpannableStringBuilder style = new SpannableStringBuilder(sb);
                    style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.border_blue)), 0,
                            sb.indexOf("（"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    vh.text_doctor_name.setText(style);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        // 取消悬赏
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The question comes from the default tag that status 1 rows set. Without it, the
                // click only shows a failure toast.
                final JSONObject question = (JSONObject) v.getTag();
                if (CommonUtility.isNull(question)) {
                    CommonUtility.toast(activity, "操作失败，请稍后再试。");
                } else {
                    OAlert alert = new OAlert(activity);
                    alert.setOK("确认");
                    alert.setCancel("取消");
                    alert.setTitle("请输入交易密码");
                    alert.setContentView(R.layout.view_input_pay_password);
                    final EditText edit_pay_password = (EditText) alert.findViewById(R.id.edit_pay_password);
                    CommonUtility.showKeyboard(edit_pay_password);
                    alert.show();
                    alert.setListener(new OAlertListener() {

                        @Override
                        public boolean onOK(OAlert alert) {
                            // result becomes true only when the password is empty, after a prompt
                            // toast. Otherwise it stays false once the cancel request is sent.
                            boolean result = false;
                            String pay_password = edit_pay_password.getText().toString();
                            if (CommonUtility.isNull(pay_password)) {
                                result = true;
                                CommonUtility.toast(activity, "请输入交易密码");
                            } else {
                                // The request zeroes Cost and Is_Cost for this question, and the
                                // password is sent only as its OUtil.md5 hash.
                                HashMap<String, Object> params = new HashMap<String, Object>();
                                params.put("Cost", 0);
                                params.put("Is_Cost", 0);
                                try {
                                    // If Qid cannot be read, the error is logged and the request
                                    // goes out without qid.
                                    params.put("qid", question.getString("Qid"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                params.put("api", "Question.Set");
                                params.put("token", GlobalSettings.sToken);
                                params.put("PayPwd", OUtil.md5(pay_password));
                                RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx",
                                        new RequestHandler(activity, new HandlerCallback() {

                                    @Override
                                    public void callback(Object result) {
                                        // A null reply shows the failure toast. A non-null reply
                                        // that fails response200 shows nothing.
                                        if (CommonUtility.isNull(result) == false) {
                                            JSONObject resultJO = (JSONObject) result;
                                            if (CommonUtility.response200(resultJO)) {
                                                // 删除悬赏问题
                                                int position = (Integer) v.getTag(R.id.tag_obj);
                                                removeIndex(position);
                                                CommonUtility.toast(activity, "取消成功");
                                            }
                                        } else {
                                            CommonUtility.toast(activity, "取消失败，请稍后再试。");
                                        }
                                    }
                                }), params);
                            }
                            return result;
                        }

                        @Override
                        public boolean onCancel(OAlert alert) {
                            return false;
                        }
                    });
                }
            }
        };

        /**
         * Caches one row's views so that getView skips repeated findViewById calls on recycled
         * rows.
         */
        class ViewHolder {
            TextView text_cost;
            TextView text_create_cost_date;
            TextView text_cancel_xuanshang;
            TextView text_jiedan_status;
            TextView text_jiedan_time;
            TextView text_doctor_name;
            TextView text_content;
            LinearLayout ll_detail;
        }
    }
}
