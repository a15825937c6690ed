/*
 * Lists the current user's coupons, fetched by a network task, in one of two modes chosen by the
 * boolean intent extra "box". In view mode a header shows the coupon count and the sum of their
 * values. In selection mode the header is hidden, each row shows a check box, and tapping a row
 * sets or clears the shared `GlobalSettings.selectedYouhuiquan`, then closes the activity. Item
 * views read `mSelect` and that shared selection each time they bind, so both must be set before
 * rows are drawn.
 */
package com.mivatec.skin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.mivatec.skin.net.MyConponListTask;
import com.mivatec.skin.net.entity.Conpon;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;

import java.text.SimpleDateFormat;

public class DollarDetailActivity extends BasicActivity implements AdapterView.OnItemClickListener {
	TextView mTip;
	ListView mFavourableListView;

	boolean mSelect = false;
	/**
	 * Takes the coupon count, then the summed `value` of all coupons; for example, three coupons
	 * worth 5, 10 and 0 give count 3 and total 15.
	 */
	static final String mHeadString = "共%d张，可节省%d元";

	MyConponAdapter mAdapter;

	/**
	 * Shared by every row's view to format the expiry date; it is only used on the UI thread,
	 * where rows are bound.
	 */
	SimpleDateFormat mFormat = new SimpleDateFormat("yyyy年MM月dd日");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_dollar);
		this.init();
		this.setNavTitle("我的优惠");
		this.setNavRightBtn("使用说明");

		mTip = (TextView) findViewById(R.id.tip_head);

		mFavourableListView = (ListView) findViewById(R.id.favourable_list);
		mFavourableListView.setDivider(null);
		// A `BitmapDrawable` with no bitmap draws nothing, so tapped rows get no highlight.
		mFavourableListView.setSelector(new BitmapDrawable());

		mAdapter = new MyConponAdapter();

		mFavourableListView.setAdapter(mAdapter);

		// Read before `loaddata()` because the completion callback and the item views both branch
		// on `mSelect`.
		mSelect = getIntent().getBooleanExtra("box", false);

		loaddata();
		if (mSelect) {
			mTip.setVisibility(View.GONE);
			// Row taps are handled only in selection mode.
			mFavourableListView.setOnItemClickListener(this);
		} else {
			mTip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds a request for the logged-in uid, attaches the result listener, and hands the task to
	 * the base activity via `add`, which runs it.
	 */
	public void loaddata() {
		MyConponListTask task = new MyConponListTask();
		MyConponListTask.MyConponListRequest req = new MyConponListTask.MyConponListRequest();
		req.uid = GlobalSettings.sUid;
		task.addListener(new NetTaskListener<MyConponListTask.MyConponListRequest, MyConponListTask.MyConponListResponse>() {
			@Override
			public void onException(INetTask<MyConponListTask.MyConponListRequest, MyConponListTask.MyConponListResponse> task, Exception e) {
				mTip.setText("加载失败，点击重试");
			}

			@Override
			public void onComplete(INetTask<MyConponListTask.MyConponListRequest, MyConponListTask.MyConponListResponse> task, MyConponListTask.MyConponListResponse response) {
				// A null or empty response falls through to the "no coupons" text. In selection
				// mode the header is hidden, so only the list is updated.
				if (response != null && response.size() > 0) {
					mAdapter.setDataProvider(response);
					mAdapter.notifyDataSetChanged();
					if (!mSelect) {
						int count = 0;
						for (Conpon con : response)
							count += con.value;

						// A list whose values sum to 0 shows the same text as an empty list.
						if (count == 0)
							mTip.setText("暂无可用优惠券");
						else
							mTip.setText(String.format(mHeadString, response.size(), count));
					}
				} else {
					mTip.setText("暂无可用优惠券");
				}
			}
		});
		task.setRequest(req);
		add(task);
	}

	class MyConponAdapter extends OAdapter<Conpon> {
		@Override
		public IItemView<Conpon> getItemView() {
			return new MyConponView(getApplicationContext());
		}

		class MyConponView extends OItemView<Conpon> {
			TextView mValue;
			TextView mUsage;
			CheckBox mCheck;
			TextView mValidTime;

			public MyConponView(Context context) {
				super(context);
			}

			@Override
			public void onCreate() {
				this.setContentView(R.layout.item_myconpon);
				mValue = findViewById(R.id.value, TextView.class);
				mUsage = findViewById(R.id.usage, TextView.class);
				mCheck = findViewById(R.id.check, CheckBox.class);
				mValidTime = findViewById(R.id.valid_time, TextView.class);
			}

			public void onResume() {
				if (mSelect) {
					mCheck.setVisibility(View.VISIBLE);
					// When nothing is selected, the check box keeps whatever state it already had.
					if (GlobalSettings.selectedYouhuiquan != null) {
						// Coupons are matched by `id`, not by object identity, so a selection from
						// an earlier load still marks the matching row.
						if (mDataProvider.id.equals(GlobalSettings.selectedYouhuiquan.id))
							mCheck.setChecked(true);
						else
							mCheck.setChecked(false);
					}
				} else {
					mCheck.setVisibility(View.GONE);
					mCheck.setEnabled(false);
					mCheck.setFocusable(false);
				}
				mValue.setText(mDataProvider.value + "元");
				mUsage.setText(mDataProvider.usage);
				mValidTime.setText("3.有效期至" + mFormat.format(mDataProvider.expiretime));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the other navigation buttons first.
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		// This is the right navigation button labelled in `onCreate`; it opens the usage
		// instructions.
		case R.id.text_right:
			Intent i = new Intent(this, DollarInstructionActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (GlobalSettings.selectedYouhuiquan != null) {
			// `getChildAt` only returns rows that are on screen and yields null past them, so only
			// visible check boxes are cleared.
			for (int i = 0; i < parent.getCount(); i++) {
				View adapterView = mFavourableListView.getChildAt(i);
				if (adapterView != null) {
					CheckBox adapterCheck = (CheckBox) adapterView.findViewById(R.id.check);
					adapterCheck.setChecked(false);
				}
			}
		}
		CheckBox check = (CheckBox) view.findViewById(R.id.check);
		// Toggles the selection. With none, the tapped coupon is selected. Tapping the
		// already-selected id clears it: with selection id "7" and a tap on id "7", the result is
		// null. Another id replaces it. A stored selection with a null id is left unchanged.
		if (GlobalSettings.selectedYouhuiquan == null) {
			GlobalSettings.selectedYouhuiquan = new Conpon();
			mAdapter.getItem(position).isChecked = true;
			GlobalSettings.selectedYouhuiquan = mAdapter.getItem(position);
		} else {
			if (GlobalSettings.selectedYouhuiquan.id != null) {
				if (GlobalSettings.selectedYouhuiquan.id.equals(mAdapter.getItem(position).id))
					GlobalSettings.selectedYouhuiquan = null;
				else
					GlobalSettings.selectedYouhuiquan = mAdapter.getItem(position);
			}
		}

		if (check.isChecked())
			check.setChecked(false);
		else
			check.setChecked(true);
		// The caller reads the result from `GlobalSettings.selectedYouhuiquan` after this activity
		// closes.
		this.finish();
	}
}
