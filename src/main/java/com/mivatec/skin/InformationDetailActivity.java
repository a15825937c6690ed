/*
 * Shows one information item passed in as JSON through the "identity_key_1" extra: its title, a
 * time and author line, a picture, its web page, a grid of recommended goods and a list of related
 * doctors. After building the views it starts two background threads that load the cached "latest"
 * and "collection" lists from shared preferences into mInformations and mCollectionInformations.
 * When the follow toggle succeeds, it flips mInfo.Is_Follow, updates both in-memory lists and
 * writes both back as JSON. Those writes replace the stored lists with the in-memory ones, so they
 * depend on the background loads having finished. Sharing fetches a bitmap on a worker thread and
 * hands off to mhander, which calls ShareUtil on the main thread.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.event.listener.OBitmapLoadCallBack;
import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.mellatro.adapter.GoodsAdapter;
import com.mellatro.adapter.UserAdapter;
import com.mivatec.skin.extra.GoodsExtra;
import com.mivatec.skin.net.InformationFollowSetTask;
import com.mivatec.skin.net.InformationFollowSetTask.InformationFollowSetRequest;
import com.mivatec.skin.net.InformationFollowSetTask.InformationFollowSetResponse;
import com.mivatec.skin.net.InformationGetListTask;
import com.mivatec.skin.net.InformationGetListTask.Information;
import com.mivatec.skin.net.entity.GoodItem;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.ui.GridViewForScrollView;
import com.mivatec.skin.ui.ListViewForScrollView;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.ShareUtil;
import com.mivatec.skin.utils.CommonUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯详情
 */
public class InformationDetailActivity extends BasicActivity
{
	WebView webView;
	InformationGetListTask.Information mInfo;
	TextView mInfoTitle;
	TextView mInfoDesc;
	ImageView mImg;
	/**
	 * Base share address set in onClick and joined with the item id in mhander; the local url in
	 * onCreate shadows this field and is a different value.
	 */
	String url;
	String html5 = "http://203.0.113.10/app/code/code/details_model.html";
	/**
	 * Cached latest list read from LATEST_INFORMATION; after a follow toggle the matching entry is
	 * replaced and the whole list is written back.
	 */
	public ArrayList<Information> mInformations = new ArrayList<Information>();
	/**
	 * Cached collection list read from COLLECTION_INFORMATION; entries are added or removed by IID
	 * after a follow toggle.
	 */
	public ArrayList<Information> mCollectionInformations = new ArrayList<Information>();
	/**
	 * Formats CreateTime as month-day hour:minute for the line under the title.
	 */
	SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm");
	ListViewForScrollView mListView;
	UserAdapter mAdapter;
	/**
	 * Doctor rows in adapter order; row index in mListView minus one (for the header) gives the
	 * index here.
	 */
	ArrayList<UserWrapper> mDoctor;
	GoodsAdapter mGoodsAdapter;
	GridViewForScrollView mGridView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_detail);
		
		init();
		setNavRightBtnDrawable(R.drawable.share);
		
		// The extra carries one Information as JSON; a blank value leaves nothing to show, so the
		// activity finishes.
		String temp = getIntent().getStringExtra("identity_key_1");
		if(!temp.trim().equals(""))
		{
			try
			{
				// A conversion failure finishes the activity and returns before any view is filled
				// from mInfo.
				mInfo = JsonUtil.convert(temp, InformationGetListTask.Information.class);
			}
			catch(Exception e)
			{
				finish();
				return;
			}
			
			//判断这条资讯自己是否关注
			if(mInfo.Is_Follow == 1)	setNavRightLeftBtnDrawable(R.drawable.info_stared);
			else 						setNavRightLeftBtnDrawable(R.drawable.info_star);
			
			mInfoTitle = (TextView) findViewById(R.id.info_title);
			mInfoDesc = (TextView) findViewById(R.id.info_detail);
			LinearLayout llGoodHead = (LinearLayout) findViewById(R.id.good_head);
			
			
			//商品推荐列表
			mGridView = (GridViewForScrollView) findViewById(R.id.goods_rec_list);
			// The goods grid and its heading are shown only when Goods is non-null and non-empty;
			// otherwise both are hidden.
			if(mInfo.Goods != null && mInfo.Goods.size() > 0)
			{
				mGoodsAdapter = new GoodsAdapter(this, mInfo.Goods);
				mGridView.setAdapter(mGoodsAdapter);
				mGridView.setOnItemClickListener(new GridOnItemClickListener());
				// An empty BitmapDrawable as selector draws no highlight on pressed items.
				mGridView.setSelector(new BitmapDrawable());
			}
			else
			{
				llGoodHead.setVisibility(View.GONE);
				mGridView.setVisibility(View.GONE);
			}
			
			mInfoTitle.setText(mInfo.Information.Title);
			StringBuilder builder = new StringBuilder();
			builder.append(mFormat.format(mInfo.Information.CreateTime));
			
			//显示作者
			if(mInfo.Information.Author != null && mInfo.Information.Author != null && !mInfo.Information.Author.trim().equals(""))
			{
				// The author is appended after four spaces, only when it is non-blank.
				builder.append("    作者：" + mInfo.Information.Author);
			}
			
			mInfoDesc.setText(builder.toString());
			webView = (WebView) findViewById(R.id.information_detail);
			mImg = (ImageView) findViewById(R.id.information_img);
			
			mListView = (ListViewForScrollView)findViewById(R.id.doctor_list);
			mListView.setSelector(new BitmapDrawable());
			mAdapter = new UserAdapter();
			mAdapter.setActivity(this);
			mAdapter.setIsDoctor(true);
			mDoctor = new ArrayList<UserWrapper>();
			// Each doctor is wrapped in a UserWrapper with Uid copied from the user, because the
			// adapter's data provider takes UserWrapper items.
			for(User u : mInfo.Doctors){
				UserWrapper uw = new UserWrapper();
				uw.Uid = u.Uid;
				uw.User = u;
				mDoctor.add(uw);
			}

			// The header is added only when there is at least one doctor, so row 0 is the header
			// whenever rows exist.
			if(mDoctor.size() > 0){
				View mHeader = LayoutInflater.from(getContext()).inflate(R.layout.treatment_header, null);
				TextView head_title = (TextView) mHeader.findViewById(R.id.head_title);
				head_title.setVisibility(View.VISIBLE);
				TextView mFilter = (TextView)mHeader.findViewById(R.id.treatment_type_filter);
				TextView mType = (TextView)mHeader.findViewById(R.id.treatment_type);
				mFilter.setVisibility(View.GONE);
				mType.setVisibility(View.GONE);
				head_title.setTextColor(getResources().getColor(R.color.text_gray));
				head_title.setText("相关医生");
				mListView.addHeaderView(mHeader);
				// Left padding of 12dp is converted to pixels for the current screen density.
				mHeader.setPadding((int) OUtil.dp2px(getContext(), 12), 0, 0, 0);
			}
			mAdapter.setDataProvider(mDoctor);
			mListView.setAdapter(mAdapter);
			
			String url = null;
			// Screens taller than 720 pixels get Pic; all others get Pic2X.
			if(CommonUtility.getScreenHeight(this)>720) url = mInfo.Information.Pic;
			else url = mInfo.Information.Pic2X;
			mBitmapUtils.display(mImg,url,new OBitmapLoadCallBack<ImageView>(){
				@Override
				public void onLoadFailed(ImageView container,
						String uri, Drawable drawable)
				{
						// On a failed load the default image replaces whatever was shown.
						mImg.setImageResource(R.drawable.ic_img_default);
				}
				
			});
			CommonUtility.loadWebView(webView, mInfo.Information.Url);
			webView.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url)
				{
					// Loading the link in the same WebView and returning true keeps navigation
					// inside this view.
					view.loadUrl(url);
					return true;
				}
				
				@Override
				public void onPageFinished(WebView view, String url)
				{
				}
			});
			mListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position 0 is the header view
					if(position!=0){
						// Skips the header row: for example position 3 maps to mDoctor.get(2).
						UserWrapper uw = mDoctor.get(position-1);
						if(uw!=null){
							Intent intent = new Intent(activity,DoctorDetailActivity.class);
							try {
								// The doctor is passed as JSON under "identity_key"; a conversion
								// failure is only printed and nothing opens.
								intent.putExtra("identity_key", JsonUtil.convert(uw.User));
								activity.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					}
				}
			});
			
			// Both loads run on their own threads and return at once, so the lists may still be
			// empty right after this.
			getCacheData();
			getCollectionCacheData();
			
		}
		else
		{
			finish();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	/**
	 * Created on the thread that builds the activity, so handleMessage runs there; it clears
	 * mIsclick and shares the page address, title, content and fetched bitmap.
	 */
	Handler mhander = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			mIsclick = false;
			ShareUtil.share(InformationDetailActivity.this, url+mInfo.Information.id, mInfo.Information.Title, mInfo.Information.Content,mShareBitmap);
		}
	};
	/**
	 * Bitmap fetched by the share worker thread and read by mhander.
	 */
	Bitmap mShareBitmap;
	/**
	 * Set by the share worker and cleared by mhander; while true, share taps start no new fetch.
	 */
	boolean mIsclick = false;
	boolean mClickLeft = false;
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		
		switch (v.getId())
		{
		case R.id.text_right:
			if(!mIsclick){
				url = "http://www.share.example/WeChat/MenuData/MfInformation?id=";
				Thread mThread = new Thread(){
					public void run() {
						mIsclick = true;
						// Blocking network fetch, hence the worker thread; the thumbnail address
						// is Pic2X with "_width200" appended.
						mShareBitmap = CommonUtility.getBitmap(mInfo.Information.Pic2X + "_width200");
						// Hands control back to mhander so sharing happens on its thread.
						mhander.sendEmptyMessage(0);
					}
				};
				mThread.start();
			}
			
			break;
		case R.id.text_right_left:
			addOrCancelInformation();
			
			break;
		case R.id.btn_left:
			finish();
			break;
		}
	}
	/**
	 * Parses the stored JSON array and appends each converted Information; an empty stored value
	 * adds nothing, and a parse error stops at that element, keeping the ones already added.
	 */
	private void getCacheData(){
		new Thread(){
			public void run() {
				String temp = mDefaultSp.getString(InformationActivity.LATEST_INFORMATION, "");
				if(!temp.trim().equals("")){
					try {
						JSONArray array = new JSONArray(temp);
						int length = array.length();
						for(int i = 0 ; i < length ; i++)
						{
							JSONObject obj = array.getJSONObject(i);
							Information inform = JsonUtil.convert(obj.toString(), Information.class);
							mInformations.add(inform);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}
	/**
	 * Same as getCacheData but for the collection key and list.
	 */
	private void getCollectionCacheData(){
		new Thread(){
			public void run() {
				String temp = mDefaultSp.getString(InformationActivity.COLLECTION_INFORMATION, "");
				if(!temp.trim().equals("")){
					try {
						JSONArray array = new JSONArray(temp);
						int length = array.length();
						for(int i = 0 ; i < length ; i++)
						{
							JSONObject obj = array.getJSONObject(i);
							Information inform = JsonUtil.convert(obj.toString(), Information.class);
							mCollectionInformations.add(inform);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}
	
	/**
	 * 收藏或取消收藏这个资讯
	 */
	private void addOrCancelInformation()
	{
		// Following needs both a token and a user; without them the login screen opens instead.
		if(GlobalSettings.sToken != null && GlobalSettings.sUser != null)
		{
			InformationFollowSetTask task = new InformationFollowSetTask();
			InformationFollowSetTask.InformationFollowSetRequest request = new InformationFollowSetTask.InformationFollowSetRequest();
			// The method string is picked from the current state: "cancle" when already followed,
			// "add" otherwise.
			if(mInfo.Is_Follow == 1)
				request.Method = "cancle";
			else request.Method = "add";
			request.token = GlobalSettings.sToken;
			request.iid = mInfo.IID;
			task.setRequest(request);
			add(task);
			
			task.addListener(new NetTaskListener<InformationFollowSetRequest, InformationFollowSetResponse>()
			{
				@Override
				public void onComplete(INetTask<InformationFollowSetRequest, InformationFollowSetResponse> task,
				                       InformationFollowSetResponse response)
				{
					// Only ResultCode 200 counts as success; a null response or any other code
					// shows a failure toast and changes nothing.
					if(response != null && response.ResultCode == 200)
					{
						boolean isAdd = true;
						// The pre-request state decides the direction, so a cancel sets Is_Follow
						// to 0 and an add sets it to 1.
						if(mInfo.Is_Follow == 1)
						{
							toast("取消收藏成功");
							mInfo.Is_Follow = 0;
							isAdd = false;
							setNavRightLeftBtnDrawable(R.drawable.info_star);
						}
						else
						{
							mInfo.Is_Follow = 1;
							toast("收藏成功");
							setNavRightLeftBtnDrawable(R.drawable.info_stared);
						}
						
						if(!isAdd){
							// IIDs are compared as strings; only the first match is removed, and
							// the break stops iterating the list right after it is changed.
							for(Information temp : mCollectionInformations){
								if((""+temp.IID).equals(""+mInfo.IID)){
									mCollectionInformations.remove(temp);
									break;
								}
							}
						}else{
							// mInfo itself is appended, with no check for an entry with the same
							// IID.
							mCollectionInformations.add(mInfo);
						}
						
						//修改缓存列表
						int size = mInformations.size();
						for(int i = 0 ; i < size ; i++)
						{
							Information temp = mInformations.get(i);
							if((""+temp.IID).equals(""+mInfo.IID))
							{
								temp = mInfo;
								
								mInformations.set(i, mInfo);
								break;
							}
						}
						try {
							// Both lists are serialized and stored with apply(), which writes
							// asynchronously; a serialization failure is only printed.
							mDefaultEditor.putString(InformationActivity.LATEST_INFORMATION, JsonUtil.convert(mInformations)).apply();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						try {
							mDefaultEditor.putString(InformationActivity.COLLECTION_INFORMATION, JsonUtil.convert(mCollectionInformations)).apply();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else toast("操作失败");
				}
				
				@Override
				public void onException(INetTask<InformationFollowSetRequest, InformationFollowSetResponse> task,
				                        Exception e)
				{
					//已收藏这条资讯的时候：进行取消操作
					if(mInfo.Is_Follow == 1)
					{
						// Is_Follow is unchanged on this path, so it still tells which operation
						// failed.
						toast("取消收藏失败");
					}
					else toast("收藏失败");
				}
			});
		}
		else
		{				
			startActivity(new Intent(activity, LoginActivity.class));
		}
	}
	/**
	 * Grid positions index mInfo.Goods directly because the grid has no header; the goods detail
	 * opens only if putTo succeeds.
	 */
	class GridOnItemClickListener implements OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			GoodItem goodItem = mInfo.Goods.get(position);
			
			Intent intent = new Intent(InformationDetailActivity.this, GoodsDetailActivity.class);
			
			GoodsExtra extra = new GoodsExtra();
			extra.setUser(goodItem);
			if(extra.putTo(intent))
			{
				startActivity(intent);
			}
		}
	}
}
