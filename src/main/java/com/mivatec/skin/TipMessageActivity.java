/*
 * Lists reminder messages stored in the local database, newest first, and marks them read on a
 * background thread while broadcasting that unread indicators should be hidden. The clear button
 * deletes every stored message and empties the list. Tapping a message fetches its question by id
 * with QuestionGetTask and opens QuestionDetailActivity. While that request runs, a static flag, a
 * loading animation and a changed title stay in place.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.mivatec.skin.net.QuestionGetTask;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.utils.DBUtil;
import com.mivatec.skin.vo.TipMessageVo;

import java.util.ArrayList;

/**
 * @Description:消息通知
 */
public class TipMessageActivity extends BasicActivity implements AdapterView.OnItemClickListener{
	private ListView mListTipMessage;
	private TextView mTextEmpty;
	/**
	 * Static, so it is shared by every instance. It blocks a second question request until the
	 * current request completes or fails, or until the item turns out to have qid 0.
	 */
	private static boolean isOnclick=false;
    private ImageView img_loading;

	TipMessageAdapter adapter;
	private AnimationDrawable ad;
	/**
	 * Obtained in onCreate and used for reading, marking and deleting messages.
	 */
	DBUtil dbUtil;
	/**
	 * Holds the rows in the adapter's order, so a click position indexes it directly.
	 */
	private ArrayList<TipMessageVo> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tip_message);
		mListTipMessage = (ListView) findViewById(R.id.list_tip_message);
		mTextEmpty = (TextView) findViewById(R.id.text_empty);
		
		init();
		setNavTitle("提醒消息");
		setNavRightBtn("清空");
		if(dbUtil==null){
			dbUtil = DBUtil.getInstance(activity);
		}
		list=new ArrayList<TipMessageVo>();
		ArrayList<TipMessageVo> listdb = dbUtil.query(TipMessageVo.class);
		// newest first
		for(int i=listdb.size()-1;i>=0;i--){
			list.add(listdb.get(i));
		}
		// With no messages no adapter is created and adapter stays null, which onClick checks
		// before clearing.
		if(list.size()<1){
			mTextEmpty.setVisibility(View.VISIBLE);
			mTextEmpty.setText("暂无提醒消息。");
		}else{
			mTextEmpty.setVisibility(View.GONE);
			adapter = new TipMessageAdapter(activity, list);
			mListTipMessage.setAdapter(adapter);
		}
		
		mListTipMessage.setOnItemClickListener(this);
		// Runs off the UI thread. For each index from 1 to the list size it sets readState to 1 on
		// the row with that id and sends a hide broadcast, then refreshView sends the final pair.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				for(int i = 1;i<=list.size();i++){
					ContentValues values = new ContentValues();
					values.put("readState", 1);
					dbUtil.updata(TipMessageVo.class.getSimpleName(), values, "id=?", new String[]{""+i});
					Intent intent=new Intent();
					intent.setAction("com.mivatec.skin.myinfo.receiver");
					intent.putExtra("show", false);
					getContext().sendBroadcast(intent);
				}
				refreshView();
			}
		}).start();
		
	}
	/**
	 * Sends show=false to receivers of both the myinfo and the myinfo_item actions.
	 */
	private void refreshView() {
		Intent intent=new Intent();
		intent.setAction("com.mivatec.skin.myinfo.receiver");
		intent.putExtra("show", false);
		sendBroadcast(intent);
		intent=new Intent();
		intent.putExtra("show", false);
		intent.setAction("com.mivatec.skin.myinfo_item.receiver");
		sendBroadcast(intent);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int i = view.getId();
		if (i == R.id.text_right) {
			// Removes the stored messages, then clears the adapter only when one was created.
			dbUtil.delete(TipMessageVo.class, null, null);
			if (!CommonUtility.isNull(adapter)) {
				adapter.clear();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!isOnclick) {
			/*跳转问题详情*/
			isOnclick = true;
			// mId is parsed as a long; an id of 0 is treated as bad local data and releases the
			// lock at once without any request.
			long qid = Long.valueOf(list.get(position).mId);
			if (qid != 0) {
				anmationStart();
				getItemQuestionData(qid);
			} else {
				// 本地数据问题
				isOnclick = false;
				toast("本地数据出错");
			}
		}
	
	}
	/**
	 * Shows the loading image, sets a connecting title and starts the image's background, which
	 * must be an AnimationDrawable for the cast to work.
	 */
	private void anmationStart() {
        if (img_loading == null) {
            img_loading = (ImageView) findViewById(R.id.img_loading);
        }
        if (!img_loading.isShown()) {
            img_loading.setVisibility(View.VISIBLE);
        }
        setNavTitle("连接中...");
        img_loading.setVisibility(View.VISIBLE);
        ad = (AnimationDrawable) img_loading.getBackground();
        ad.start();
    }
   
    /**
     * Requests exactly one question by qid with the current token. Both callbacks stop the
     * animation, restore the title and clear isOnclick, so a later tap can fire again.
     */
    public void getItemQuestionData(long qid) {
        QuestionGetTask task = new QuestionGetTask();
        QuestionGetTask.QuestionGetRequest req = new QuestionGetTask.QuestionGetRequest();
        req.qids = new ArrayList<Long>();
        req.qids.add(qid);
        req.token = GlobalSettings.sToken;
        task.addListener(new NetTaskListener<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse>() {
			@Override
            public void onComplete(INetTask<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse> task, QuestionGetTask.QuestionGetResponse response) {
                QuestionAnswer result = null;
                anmationStop();
                setNavTitle("提醒消息");
                isOnclick = false;
                // Only a non-empty Res opens the detail screen, passing the first answer as JSON
                // under identity_key; a conversion error is logged and nothing opens.
                if (response != null && response.Res.size() > 0) {
                    result = response.Res.get(0);
                    Intent intent = new Intent(activity, QuestionDetailActivity.class);
                    try {
                        intent.putExtra("identity_key", JsonUtil.convert(result).toString());
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

			@Override
			public void onException(INetTask<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse> task,
					Exception e) {
				e.printStackTrace();
				anmationStop();
				setNavTitle("提醒消息");
				isOnclick = false;
			}
        });
        task.setRequest(req);
        add(task);
    }
    
    /**
     * Relies on anmationStart having set ad and img_loading. It drops ad, so the next start
     * fetches the drawable again.
     */
    protected void anmationStop() {
        ad.stop();
        ad = null;
        img_loading.setVisibility(View.GONE);
    }
    
    @SuppressLint("InflateParams")
	public static class TipMessageAdapter extends BaseListAdapter {
		
		public TipMessageAdapter(Activity activity, ArrayList<?> list) {
			super(activity, list);
		}

		/**
		 * Reuses the row's ViewHolder when convertView is given and inflates the row layout only
		 * for new views.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (CommonUtility.isNull(convertView)) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_tip_message, null);
				holder.textDate = (TextView) convertView.findViewById(R.id.text_tip_date);
				holder.textContent = (TextView) convertView.findViewById(R.id.text_tip_content);
				CommonUtility.setViewHolderTag(convertView, holder);
			} else {
				holder = (ViewHolder) CommonUtility.getViewHolderTag(convertView);
			}
			TipMessageVo vo = (TipMessageVo) getItem(position);
			if(vo.time!=null){
				holder.textDate.setText((vo.time).toString());
			}
			holder.textContent.setText(vo.message);
			return convertView;
		}

		/**
		 * Caches the date and content views of one row.
		 */
		class ViewHolder {
			TextView textDate;
			TextView textContent;
		}
		
    }
}
