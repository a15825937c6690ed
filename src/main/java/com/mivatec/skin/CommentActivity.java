/*
 * Shows a doctor's appraises in a list that loads more rows when scrolled to the end, paging by
 * the id of the last loaded appraise. onCreate reads the doctor as JSON from the intent, sets the
 * title and the header text, and asks the list for a first refresh. onPullDownToRefresh and
 * onPullUpToLoadMore both call loadData, which sends the startid cursor. Its listener merges each
 * page into the shared array through put, then moves the cursor.
 */
package com.mivatec.skin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.CommentAdapter;
import com.mivatec.skin.net.AnswerAppraiseGetListTask;
import com.mivatec.skin.ui.BasicActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentActivity extends BasicActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	CommentAdapter adapter;
	/**
	 * The adapter is given this same list, so put changes what is shown in place and
	 * notifyDataSetChanged redraws it.
	 */
	ArrayList<AnswerAppraiseGetListTask.AppraiseParent> array = new ArrayList<AnswerAppraiseGetListTask.AppraiseParent>();

	private JSONObject doctor;
	private PullToRefreshListView list_comment;
	private long mDoctorUid;
	private int mLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used only in the header text; it defaults to 0 when the extra is missing.
		int count = getIntent().getIntExtra("identity_key_2", 0);
		setContentView(R.layout.activity_comment);
		init();
		list_comment = (PullToRefreshListView) findViewById(R.id.list_comment);
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.header, null);
		TextView mhead = (TextView)view.findViewById(R.id.text_header);
		list_comment.getListView().addHeaderView(view);
		adapter = new CommentAdapter();
		adapter.setDataProvider(array);
		list_comment.setAdapter(adapter);
		// Pulling is off in both directions, so further pages arrive only through scroll loading
		// and onPullUpToLoadMore.
		list_comment.setPullLoadEnabled(false);
		list_comment.setPullRefreshEnabled(false);
		list_comment.setScrollLoadEnabled(true);
		list_comment.setOnRefreshListener(this);
		list_comment.doPullRefreshing(true);
		list_comment.hideDivider();
		// A missing or non-JSON extra, or a Uid that is not numeric, is caught and logged.
		// mDoctorUid then stays 0 and the title and header are left unset.
		try {
			doctor = new JSONObject(getIntent().getStringExtra("identity_key"));
			mDoctorUid = Long.parseLong(doctor.getString("Uid"));
			setNavTitle(doctor.getString("Name"));
			// For a doctor named X with count 12, the header reads X + "大夫的12个评价".
			mhead.setText(doctor.getString("Name")+"大夫的"+count+"个评价");
		} catch (Exception e) {
			e.printStackTrace();
		}
		mLevel = getIntent().getIntExtra("identity_key_1", -1);
	}

	/**
	 * This cursor is sent as req.startid. It is null before the first load, "" on a refresh, and
	 * after each page the id of the last appraise in array.
	 */
	String startid;

	private void loadData() {

		AnswerAppraiseGetListTask task = new AnswerAppraiseGetListTask();
		AnswerAppraiseGetListTask.AnswerAppraiseGetListRequest req = new AnswerAppraiseGetListTask.AnswerAppraiseGetListRequest();
		req.doctor_uid = mDoctorUid;
		req.pagesize = 10;
		req.startid = startid;
		task.setRequest(req);
		task.addListener(new NetTaskListener<AnswerAppraiseGetListTask.AnswerAppraiseGetListRequest, AnswerAppraiseGetListTask.AnswerAppraiseGetListResponse>() {
			@Override
			public void onException(
					INetTask<AnswerAppraiseGetListTask.AnswerAppraiseGetListRequest, AnswerAppraiseGetListTask.AnswerAppraiseGetListResponse> task,
					Exception e) {
				// A failed request changes neither array nor startid, so the next load asks for
				// the same page again.
				list_comment.doComplete();
			}

			@Override
			public void onComplete(
					INetTask<AnswerAppraiseGetListTask.AnswerAppraiseGetListRequest, AnswerAppraiseGetListTask.AnswerAppraiseGetListResponse> task,
					AnswerAppraiseGetListTask.AnswerAppraiseGetListResponse response) {
				list_comment.doComplete();
				if (response != null) {
					if (response.ResultCode == 200) {
						try {
							if (response != null && response.Res != null
									&& response.Res.Appraises != null
									&& response.Res.Appraises.size() > 0) {
								put(response.Res.Appraises);
								adapter.notifyDataSetChanged();
								list_comment.setHasMoreData(true);
							} else {
								list_comment.setHasMoreData(false);
							}

							// the next page starts after the last loaded appraise
							if (array.size() > 0) {
								// array is never cleared, so after a refresh sends "" the cursor
								// jumps back to the end of the list already held rather than
								// staying at the first page.
								startid = array.get(array.size() - 1).Appraise.id;

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// This runs for every completed response, including a non-200 code, so the empty
				// state follows what array holds rather than whether this request succeeded.
				if (array.size() < 1) {
					list_comment.setContextEmptyType(true, 2);
				} else {
					list_comment.setContextEmptyType(false, 2);
				}
			}

		});

		add(task);
	}

	// adds only appraises whose Qid is not yet in the list
	private void put(
			ArrayList<AnswerAppraiseGetListTask.AppraiseParent> parent) {
		// The Qids are compared as strings, so any Qid type works; null becomes "null" and matches
		// other nulls. array grows inside the loop, so a Qid repeated within one page is also
		// added once.
		for (AnswerAppraiseGetListTask.AppraiseParent tmp : parent) {
			boolean has = false;
			for (AnswerAppraiseGetListTask.AppraiseParent item : array) {
				if ((item.Qid + "").equals(tmp.Qid + "")) {
					has = true;
					break;
				}

			}

			if (!has) {
				array.add(tmp);
			}

		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resets the cursor so the server starts from the first page.
		startid = "";
		loadData();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadData();
	}

}
