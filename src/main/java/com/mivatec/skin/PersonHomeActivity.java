/*
 * Shows a user's profile header above a scroll-to-load list of that user's questions with status
 * 3, fetched ten at a time. onCreate sets up the list and reads the user from the intent, and
 * onResume fills the header from that user. The refresh callbacks call loadData, which pages by
 * the Qid of the last question received. Each page's rows are added to one shared array that backs
 * the adapter, and a page shorter than ten turns scroll loading off.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.LoadingLayout;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mivatec.skin.adapter.QuestionAdapter;
import com.mivatec.skin.extra.UserExtra;
import com.mivatec.skin.net.QuestionGetListTask;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.ui.PersonDetailView;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// 用户主页
public class PersonHomeActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, View.OnClickListener {
    private PullToRefreshListView list_following_question;//问题列表
    private LoadingLayout mLoading;

    private PersonDetailView mHeader;
    /**
     * Question rows collected across all pages; the adapter is built on this same list, so adding
     * rows and then notifying the adapter updates the screen.
     */
    ArrayList<Object> array = new ArrayList<Object>();
    private QuestionAdapter questionAdapter;
    private int mStatus = 1;
    private User mUser;
    /**
     * Gates onPullUpToLoadMore; it starts true.
     */
    private boolean mShowNum = true;
    /**
     * Qid of the last question received so far; null asks for the first page, and each non-empty
     * response moves it forward so the next request continues after it.
     */
    Long start_qid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_home);

        init();

        setNavTitle("用户主页");

        mHeader = (PersonDetailView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.person_detial, null);

        list_following_question = (PullToRefreshListView) findViewById(R.id.list);
        // The header is added before any adapter is set, which older Android versions require for
        // addHeaderView.
        list_following_question.getListView().addHeaderView(mHeader);

        list_following_question.setOnRefreshListener(this);
        // The user cannot pull down; only scrolling to the end loads more, and doPullRefreshing
        // below starts the first load from code.
        list_following_question.setPullRefreshEnabled(false);
        list_following_question.setScrollLoadEnabled(true);

        mLoading = list_following_question.getFooterLoadingLayout();
        list_following_question.doPullRefreshing(true);
        list_following_question.setOnItemClickListener(this);

        UserExtra extra = new UserExtra();
        extra.getFrom(getIntent());
        mUser = extra.getUser();
    }

    @Override
    protected void onResume() {
        super.onResume();

        String urlimage = mUser.Pic;
        // A Pic without the HTTP marker is taken as an image id and becomes a URL on the fixed
        // image host with "_src.jpg" appended.
        if (!urlimage.contains(GlobalSettings.HTTP))
            urlimage = "http://images.example/mfpic/" + mUser.Pic + "_src.jpg";
        mHeader.setMessage(mUser, mBitmapUtils, urlimage);
    }

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ListView> refreshView) {
        // Clears the cursor and the rows together so the reload starts again at the first page and
        // does not keep duplicates.
        start_qid = null;
        array.clear();
        loadData(true);
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        if (mShowNum) {
            loadData(true);
        }
    }

    public void loadData(boolean isShowDialog) {
        QuestionGetListTask.QuestionGetListRequest req = new QuestionGetListTask.QuestionGetListRequest();
        // Must match the "< 10" check in onComplete, which uses a short page to detect the last
        // page.
        req.pageSize = 10;
        req.statuses = new ArrayList<Integer>();
        req.statuses.add(3);

        req.startQid = start_qid;
        req.uid = mUser.Uid;

        QuestionGetListTask task = new QuestionGetListTask();
        task.setRequest(req);
        task.addListener(new NetTaskListener<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse>() {

            @Override
            public void onComplete(
                    INetTask<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse> task,
                    QuestionGetListTask.QuestionGetListResponse response) {
                // Responses with any other ResultCode fall through without touching the list.
                if (response.ResultCode == 200) {
                    if (!CommonUtility.isNull(response)) {
                        try {
                            JSONArray user_array = JsonUtil.convertToArray(response.Res.Questions);

                            if (user_array.length() > 0) {
                                // The last question in the page becomes the cursor for the next
                                // request.
                                start_qid = user_array.getJSONObject(user_array.length() - 1).getLong("Qid");
                            }

                            list_following_question.doComplete();

                            try {
                                if (user_array.length() > 0) {

                                    CommonUtility.putAll(array, user_array, true);

                                    // The adapter is made on the first non-empty page; later pages
                                    // only notify it.
                                    if (CommonUtility.isNull(questionAdapter)) {
                                        questionAdapter = new QuestionAdapter(activity, array);
                                        list_following_question.setAdapter(questionAdapter);
                                    } else {
                                        questionAdapter.notifyUpdate();
                                    }

                                    // A full page of 10 keeps scroll loading on; for example, 7
                                    // rows means the end was reached.
                                    if (user_array.length() < 10) {
                                        list_following_question.setHasMoreData(false);
                                    } else {
                                        list_following_question.setHasMoreData(true);
                                    }

                                } else {
                                    list_following_question.setHasMoreData(false);
                                    questionAdapter.notifyUpdate();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Checks all collected rows, not only this page, so an empty later
                            // page keeps earlier rows visible.
                            if (array.size() < 1) {
                                list_following_question.setContextEmptyType(true, 2);
                            } else {
                                list_following_question.setContextEmptyType(false, 2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        list_following_question.setContextEmptyType(true, 2);
                    }
                }
            }

            @Override
            public void onException(
                    INetTask<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse> task,
                    Exception e) {
                // A network failure shows the empty state.
                list_following_question.setContextEmptyType(true, 2);
            }
        });
        add(task);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        JSONObject object = (JSONObject) view.getTag();
        // Rows whose view carries no tag are ignored.
        if (object != null) {
            Intent intent = new Intent(activity, QuestionDetailActivity.class);
            // The question is passed on as a JSON string under "identity_key".
            intent.putExtra("identity_key", object.toString());
            startActivity(intent);
        }
    }
}
