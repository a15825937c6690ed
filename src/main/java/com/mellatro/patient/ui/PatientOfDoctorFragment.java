/*
 * Shows a pull-to-refresh list of patient rows. onCreate inflates the layout, attaches a
 * PatientOfDoctorAdapter and hands it ten new PatientOfDoctorItem objects whose fields are all
 * null. The adapter builds one PatientOfDoctorItemView per row, and that view inflates the row
 * layout and looks up its child views. When a row resumes, a null mIsFirst4Class on its item
 * triggers doInit4Class, so only items not yet set up reach it.
 */
package com.mellatro.patient.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.ui.OImageView;
import cn.o.app.util.OUtil;

import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.patient.R;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.ui.BasicFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PatientOfDoctorFragment extends BasicFragment {
	public PatientOfDoctorFragment(Context context) {
		super(context);
	}

	public PatientOfDoctorFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PatientOfDoctorFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setContentView(R.layout.fragment_patient_of_doctor);

		// The list can only be found after setContentView above has inflated the layout.
		mListView = this.findViewById(R.id.list, PullToRefreshListView.class);

		mAdapter = new PatientOfDoctorAdapter();
		mListView.setAdapter(mAdapter);

		// All ten items keep every field null, so each row's onResume sees mIsFirst4Class as null.
		List<PatientOfDoctorItem> items= new ArrayList<PatientOfDoctorItem>();
		for (int i = 0; i < 10; i++) {
			PatientOfDoctorItem item = new PatientOfDoctorItem();
			items.add(item);
		}

		// The adapter's rows come from this list, so ten rows are built.
		mAdapter.setDataProvider(items);
	}

	/*
	 * 判断2个日期是否是同一类的
	 */
	protected static boolean isSameClass(Date d1, Date d2) {
		return false;
	}

	protected PullToRefreshListView mListView;
	protected PatientOfDoctorAdapter mAdapter;

	/**
	 * Row model whose three boxed fields stay null until set, and that null is what onResume tests
	 * for.
	 */
	class PatientOfDoctorItem {

		protected UserWrapper mUserData;// 用户信息

		// 此条消息是否是 今天、昨天、日期 的第一条消息
		public Boolean mIsFirst4Class;

		// 此条消息是否是 今天、昨天、日期 的最后一条消息
		public Boolean mIsLast4Class;

		// 此条消息的分类索引
		public Integer mCount4Class;
	}

	/**
	 * Creates a fresh PatientOfDoctorItemView, using the fragment's context, each time the adapter
	 * asks for a row view.
	 */
	class PatientOfDoctorAdapter extends OAdapter<PatientOfDoctorItem> {
		@Override
		public OItemView<PatientOfDoctorItem> getItemView() {
			return new PatientOfDoctorItemView(getContext());
		}
	}

	class PatientOfDoctorItemView extends OItemView<PatientOfDoctorItem> {
		public PatientOfDoctorItemView(Context context) {
			super(context);
		}

		@Override
		public void onCreate() {
			this.setContentView(R.layout.item_patient_of_doctor);
			mTime = this.findViewById(R.id.time, TextView.class);
			mCount = this.findViewById(R.id.count, TextView.class);
			mTopLine = this.findViewById(R.id.top_line, View.class);
			mBottomLine = this.findViewById(R.id.bottom_line, View.class);
			mLogo = this.findViewById(R.id.logo, OImageView.class);
			mName = this.findViewById(R.id.name, TextView.class);
			mProfile = this.findViewById(R.id.profile, TextView.class);
			mSourceFrom = this.findViewById(R.id.source_from, TextView.class);

			// Converts 16 dp to pixels for the screen density, for example 32 px at density 2.0.
			this.mBottomMarginLeft = OUtil.dp2px(getContext(), 16);
		}

		@Override
		public void onResume() {
			if (this.mDataProvider.mIsFirst4Class == null) {// 初始化4类 集合中第一条、最后一条消息的数据
				this.doInit4Class();
			}
		}

		protected void doInit4Class() {
			// TODO: 在加载的集合中判断是不是连续记录
		}

		protected TextView mTime;
		protected TextView mCount;
		protected View mTopLine;
		protected View mBottomLine;
		protected OImageView mLogo;
		protected TextView mName;
		protected TextView mProfile;
		protected TextView mSourceFrom;
		protected float mBottomMarginLeft;
	}

}
