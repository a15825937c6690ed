/*
 * Shows the locally stored shopping cart as a list where each item can be selected, with a
 * select-all box, and switches between a checkout mode and an edit (delete) mode. Selection lives
 * in mGoodMap, which is shared with ShoppingCartAdapter. The adapter is also given mHandler, and
 * every message posted to the handler makes it recompute the total and resync the select-all box.
 * In checkout mode the bottom button sends the selected items to the server for a pre-check and
 * opens the payment screen on success; in edit mode it removes the selected items. The cart is
 * reloaded from GlobalSettings in onResume and written back in onPause.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.ShoppingCartAdapter;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.BusinessUserGetOrderTask;
import com.mivatec.skin.net.entity.GoodItem;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.BusinessUtils;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartActivity extends BasicActivity implements View.OnClickListener {
	PullToRefreshListView mListView;
	CheckBox box;
	ShoppingCartAdapter mAdapter;
	/**
	 * Maps each cart item to whether it is selected; it is rebuilt with every entry false whenever
	 * the cart is loaded or items are deleted.
	 */
	HashMap<GoodItem, Boolean> mGoodMap = new HashMap<GoodItem, Boolean>();
	TextView mSellement;
	/**
	 * True while in delete mode, where the bottom button shows the delete label instead of a
	 * total.
	 */
	boolean mIsEdit = false;
	Double total = 0.00;
	/**
	 * Formats non-zero totals with two decimals, so 28 becomes 28.00.
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Set to false just before box.setChecked changes the box from code, so the listener skips that
	 * one event instead of treating it as a select-all tap. The listener sets it back to true.
	 */
	boolean mClick = true;
	ArrayList<GoodItem> mGoods;
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(!mIsEdit){
				setTotalPrice();
			}
			// An empty map leaves all true, so the select-all box ends up checked.
			boolean all = true;
			for(GoodItem tmp : mGoodMap.keySet()){
				if(!mGoodMap.get(tmp)){
					all = false;
					break;
				}
			}
			// a check change that follows comes from code, not from the user
			mClick = box.isChecked() == all;
			// Example: the box is unchecked and every item is now selected, so mClick becomes
			// false; setChecked(true) then fires the listener, which only resets mClick. If the
			// box already matched, setChecked raises no event, so mClick must stay true.
			box.setChecked(all);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		init();
		mListView = (PullToRefreshListView) findViewById(R.id.list_comment);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListView.getLayoutParams();
		params.leftMargin=0;
		params.topMargin=(int) OUtil.dp2px(getContext(), 4);
		params.bottomMargin=(int) OUtil.dp2px(getContext(), 16);
		// The cart loaded here is loaded again in onResume, which runs right after onCreate, so
		// the first display loads it twice.
		mGoods = GlobalSettings.getShoppingCartGood(getContext());
		mAdapter = new ShoppingCartAdapter(this,mGoods,mHandler);
		for(GoodItem tmp : mGoods){
			mGoodMap.put(tmp, false);
		}
		mAdapter.setSelectorGoods(mGoodMap);
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshEnabled(false);
		mListView.setPullLoadEnabled(false);
		// An empty cart shows the list's empty state; the bottom bar with select-all and the
		// button is only made visible when there are items.
		if(mGoods.size() == 0){
			mListView.setContextEmptyType(true, 2);
		}else {
			findViewById(R.id.bottom_for_shopping).setVisibility(View.VISIBLE);
		}
		setNavRightBtn("编辑");
		setNavTitle("购物车");
		mSellement = (TextView) findViewById(R.id.settlement);
		mSellement.setOnClickListener(this);
		findViewById(R.id.text_right).setOnClickListener(this);
		box = (CheckBox) findViewById(R.id.check_all);
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!mClick){
					mClick = true;
				}else {
					// A user tap sets every item to the new state and redraws the rows; in edit
					// mode the delete label is kept instead of a total.
					for(GoodItem d : mGoodMap.keySet()){
						mGoodMap.put(d, isChecked);
					}
					mAdapter.notifyDataSetChanged();
					if(mIsEdit){
						mSellement.setText("删除");
					}else {
						setTotalPrice();
					}
				}
			}
		});
	}
	
	/**
	 * Sums price times Stock over the selected items, using Promotion_Price when Is_Promotion is
	 * 1, with Stock serving as the quantity. Example: a promoted item at 12.5 with Stock 2 plus a
	 * regular item at 3 with Stock 1 gives 28, shown as 28.00.
	 */
	private void setTotalPrice() {
		total = 0.00;
		for(GoodItem d : mGoodMap.keySet()){
			if(mGoodMap.get(d)){
				if(d.Is_Promotion==1){
					total += d.Promotion_Price*d.Stock;
				}else {
					total += d.Price*d.Stock;
				}
			}
		}
		// A zero total is concatenated directly, so it reads 0.0 rather than going through df.
		if(total == 0.0){
			mSellement.setText("结算（"+total+"）");
		}else {
			mSellement.setText("结算（"+df.format(total)+"）");
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		if (id == R.id.settlement) {// 结算
			if (mIsEdit) {
				// Removal walks the map's keys rather than mGoods, so the list being shrunk is not
				// the one being iterated.
				for(GoodItem tmp : mGoodMap.keySet()){
					boolean check = mGoodMap.get(tmp);
					if(check){
						mGoods.remove(tmp);
					}
				}
				// Rebuilding the map with every entry false keeps it matching mGoods after the
				// delete.
				mGoodMap.clear();
				for(GoodItem tmp:mGoods){
					mGoodMap.put(tmp, false);
				}
				mAdapter.notifyData(mGoods);
				// Deletions are saved at once, and the screen closes when nothing is left.
				GlobalSettings.setShoppingCartGood(getContext(), mGoods);
				if(mGoods.size() == 0){
					finish();
				}
				
			} else {
				// Checkout needs at least one selected item; otherwise it only shows a message.
				if(!mGoodMap.containsValue(true)){
					toast("请选择您要购买的物品");
				}else {
					checkGoods();
				}
			}
		} else if (id == R.id.text_right) {	//编辑、完成
			// Leaving edit mode brings back the total for the current selection, and selections
			// carry over between the two modes.
			if (mIsEdit) {

				mIsEdit = false;
				setNavRightBtn("编辑");
				setTotalPrice();
			} else {
				mIsEdit = true;
				setNavRightBtn("完成");
				mSellement.setText("删除");
			}
		}
	}

	/**
	 * Collects the selected items into selectGoods, leaving the cart in mGoods whole. The
	 * stock-error handling below matches against the selected items.
	 */
	private void checkGoods() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("api", "Mall.Order.PreCheck");
		params.put("token", GlobalSettings.sToken);
		StringBuffer key = new StringBuffer();
		GoodItem selectGood = new GoodItem();
		final ArrayList<GoodItem> selectGoods = new ArrayList<GoodItem>();
		// The order comes from HashMap iteration, so the order in mgid_count need not match the
		// list order.
		for(GoodItem d : mGoodMap.keySet()){
			boolean selector = mGoodMap.get(d);
			if(selector){
				selectGoods.add(d);
			}
		}
		if(!selectGoods.isEmpty()){
			// builds "MGID:count;MGID:count"
			for (int i = 0; i < selectGoods.size(); i++) {
				selectGood = selectGoods.get(i);
				// A zero MGID falls back to id, and the fallback is written into the cart item
				// itself.
				if (selectGood.MGID == 0) {
					selectGood.MGID = selectGood.id;
				}
				// Example: selected items with MGID 5, Stock 2 and MGID 9, Stock 1 give 5:2;9:1,
				// while a single item gives 5:2 with no separator.
				if (selectGoods.size() == 1) {
					key.append(selectGood.MGID).append(":")
							.append(selectGood.Stock);
				} else {
					if (i == selectGoods.size() - 1) {
						key.append(selectGood.MGID).append(":")
								.append(selectGood.Stock);
					} else {
						key.append(selectGood.MGID).append(":")
								.append(selectGood.Stock).append(";");
					}
				}
			}
			params.put("appname", GlobalSettings.APP_NAME);
			params.put("mgid_count", key.toString());

			RequestTaskIntercept.requestIntercept(getContext(),
					"mf_test/handler.aspx", new RequestHandler(getContext(),
							new HandlerCallback() {

								@Override
								public void callback(Object o) {
									if (o != null) {
										JSONObject object = (JSONObject) o;
										// On success the unwrapped result must convert to
										// MallOrderData; if the conversion throws, the exception
										// is logged and the payment screen is not opened. The raw
										// JSON is passed as malldata, and xiadan is set to true.
										if (CommonUtility.response200(object)) {
											object = CommonUtility
													.responseRes(object);
											try {
												BusinessUserGetOrderTask.MallOrderData mallOrderData = JsonUtil
														.convert(
																object.toString(),
																BusinessUserGetOrderTask.MallOrderData.class);

												Intent intent = new Intent();
												intent.setClass(
														ShoppingCartActivity.this,
														BusinessOrderPayActivity_v230.class);
												intent.putExtra("malldata",
														object.toString());
												intent.putExtra("xiadan", true);
												startActivity(intent);
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											try {
												// A code of -2001 is treated as a stock shortage.
												// Res has its first and last characters stripped and
												// the rest split on commas into MGIDs, so [5,9]
												// gives 5 and 9.
												if(object.getInt("ResultCode") == -2001){
													String res=object.getString("Res");
													StringBuffer name = new StringBuffer();
													String[] errorCount = res.substring(1, res.length()-1).split(",");
													for(int i=0;i<errorCount.length;i++){
														// With one selected item, its name plus the shortage
														// text is appended once per returned id. With
														// several, the first returned id adds a name, the
														// last adds a comma, its name and the shortage
														// suffix, and ids in between add nothing; ids 5, 7,
														// 9 name only the items for 5 and 9.
														if(selectGoods.size()==1){
															name.append(selectGoods.get(0).Name).append("库存不足");
														}else {
															for(GoodItem mShoppingCartItem : selectGoods){
																if(errorCount[i].equals(mShoppingCartItem.MGID+"")){
																	if(i==0){
																		name.append(mShoppingCartItem.Name);
																	}else if (i==errorCount.length-1) {
																		name.append(",").append(mShoppingCartItem.Name).append("等商品库存不足");
																	}
																}
															}
														}
													}
													toast(name.toString());
												}else{
													// Any other code shows the server's ResultMessage; a
													// null response does nothing at all.
													toast(object.getString("ResultMessage"));
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								}
							}), params);

		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Selections are cleared each time the screen comes back, for example after returning from
		// the payment screen.
		mGoods = GlobalSettings.getShoppingCartGood(this);
		mGoodMap.clear();
		for (GoodItem tmp : mGoods) {
			mGoodMap.put(tmp, false);
		}
		mAdapter.setSelectorGoods(mGoodMap);
		mAdapter.notifyData(mGoods);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Saves the cart so that deletions made here persist.
		GlobalSettings.setShoppingCartGood(getContext(), mGoods);
	}
	@Override
	public void onStart() {
		super.onStart();
		// Runs the user address check on every start.
		BusinessUtils utils = new BusinessUtils(this);
		utils.checkUserAddress();
	}
}
