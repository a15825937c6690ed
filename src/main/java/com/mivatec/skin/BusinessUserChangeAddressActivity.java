/*
 * Keeps the address list in GlobalSettings.userAddressData as the one copy every screen shares.
 * The list is first filled from the per-user cache, then replaced by the network result, and
 * changed in place by the edit and add screens. After each change saveCache writes it back, and
 * the adapter is pointed at it on resume, after the fetch and after a delete. Picking a row stores
 * it in GlobalSettings.currentAddress and finishes with RESULT_OK.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OAlert;
import cn.weldevel.R;

import com.mellatro.adapter.BusinessAddressAdapter;
import com.mivatec.skin.net.BusinessAddressGetTask;
import com.mivatec.skin.net.BusinessDeleteAddressTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.BusinessUtils;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.vo.UserAddress;

import java.io.IOException;

/**
 * 收货地址：列出 GlobalSettings.userAddressData 里的地址（先用缓存，再从 Mall.Address.GetList 刷新）。
 * 点一条即选为 GlobalSettings.currentAddress 并返回（下单页在 onActivityResult 里读它）；
 * 右上角“编辑”显示每条的编辑入口；“新增收货地址”打开添加页；长按一条确认后删除。
 */
public class BusinessUserChangeAddressActivity extends BasicActivity implements AdapterView.OnItemClickListener {
	ListView business_user_change_address_lst;
	BusinessAddressAdapter adapter;
	/**
	 * Whether edit mode is on; it flips with the right-hand button and is pushed to the adapter.
	 */
	boolean isBianji = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_user_change_address);
		init();
		setNavTitle("收货地址");
		setNavRightBtn("编辑");
		// Fills GlobalSettings.userAddressData from the per-user cache when memory is empty.
		new BusinessUtils(this).checkUserAddress();
		business_user_change_address_lst = (ListView) findViewById(R.id.business_user_change_address_lst);
		adapter = new BusinessAddressAdapter(this);
		business_user_change_address_lst.setAdapter(adapter);
		business_user_change_address_lst.setOnItemClickListener(this);
		// Returning true uses up the long press, so the same touch does not also act as a click
		// that would pick the address and close the screen.
		business_user_change_address_lst.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				confirmDelete(adapter.getItem(position));
				return true;
			}
		});
		// Runs after the cache fill, so the cached list shows first and is replaced when a reply
		// arrives; a failed fetch keeps the cached list and only shows a toast.
		getAddressNet();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The edit / add screen changes GlobalSettings.userAddressData in place.
		adapter.notifyUpdateSelf(GlobalSettings.userAddressData);
		// Also saved on every resume, so changes made by the edit and add screens reach the cache
		// even when no fetch or delete follows.
		saveCache();
	}

	private void getAddressNet() {
		BusinessAddressGetTask task = new BusinessAddressGetTask();
		BusinessAddressGetTask.BusinessAddressGetRequest request = new BusinessAddressGetTask.BusinessAddressGetRequest();
		request.token = GlobalSettings.sToken;
		task.setRequest(request);
		task.addListener(new NetTaskListener<BusinessAddressGetTask.BusinessAddressGetRequest, BusinessAddressGetTask.BusinessAddressGetResponse>() {
			@Override
			public void onException(INetTask<BusinessAddressGetTask.BusinessAddressGetRequest, BusinessAddressGetTask.BusinessAddressGetResponse> task, Exception e) {
				toast("地址获取失败，请检查网络");
			}

			@Override
			public void onComplete(INetTask<BusinessAddressGetTask.BusinessAddressGetRequest, BusinessAddressGetTask.BusinessAddressGetResponse> task,
					BusinessAddressGetTask.BusinessAddressGetResponse response) {
				// Only a 200 reply with a list replaces the data; any other reply leaves the shown
				// list as it was, without a message.
				if (response != null && response.ResultCode == 200 && response.Res != null) {
					GlobalSettings.userAddressData = response.Res;
					adapter.notifyUpdateSelf(GlobalSettings.userAddressData);
					saveCache();
				}
			}
		});
		add(task);
	}

	private void saveCache() {
		try {
			// The key is the user id followed by "userAddress", so each signed-in user keeps a
			// separate cache.
			GlobalSettings.setUserAddress(this, GlobalSettings.SceneList2String(GlobalSettings.userAddressData), GlobalSettings.sUid + "userAddress");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void confirmDelete(final UserAddress address) {
		OAlert oAlert = new OAlert(getContext());
		oAlert.setOK("确认");
		oAlert.setCancel("取消");
		oAlert.setTitle("确认删除这个地址吗？");
		oAlert.show();
		oAlert.setListener(new OAlert.OAlertListener() {
			@Override
			public boolean onOK(OAlert sender) {
				delete(address);
				return false;
			}

			@Override
			public boolean onCancel(OAlert sender) {
				return false;
			}
		});
	}

	private void delete(final UserAddress address) {
		BusinessDeleteAddressTask task = new BusinessDeleteAddressTask();
		BusinessDeleteAddressTask.BusinessDeleteAddressRequest request = new BusinessDeleteAddressTask.BusinessDeleteAddressRequest();
		request.token = GlobalSettings.sToken;
		// Like the edit screen: MAId, or id when the address has no MAId.
		request.MAId = address.MAId == null ? address.id : address.MAId;
		task.setRequest(request);
		task.addListener(new NetTaskListener<BusinessDeleteAddressTask.BusinessDeleteAddressRequest, BusinessDeleteAddressTask.BusinessDeleteAddressResponse>() {
			@Override
			public void onException(INetTask<BusinessDeleteAddressTask.BusinessDeleteAddressRequest, BusinessDeleteAddressTask.BusinessDeleteAddressResponse> task, Exception e) {
				toast("删除失败");
			}

			@Override
			public void onComplete(INetTask<BusinessDeleteAddressTask.BusinessDeleteAddressRequest, BusinessDeleteAddressTask.BusinessDeleteAddressResponse> task,
					BusinessDeleteAddressTask.BusinessDeleteAddressResponse response) {
				if (response != null && response.ResultCode == 200) {
					// The list removes the object that the row held, and currentAddress is cleared
					// only when it is that same object (==).
					GlobalSettings.userAddressData.remove(address);
					if (GlobalSettings.currentAddress == address) {
						GlobalSettings.currentAddress = null;
					}
					adapter.notifyUpdateSelf(GlobalSettings.userAddressData);
					saveCache();
					toast("删除成功");
				} else {
					// A failed delete shows the server message when there is one, else the generic
					// text, and leaves the list unchanged.
					toast(response != null && response.ResultMessage != null && !response.ResultMessage.isEmpty() ? response.ResultMessage : "删除失败");
				}
			}
		});
		add(task);
	}

	/** The picked address goes back through GlobalSettings.currentAddress. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GlobalSettings.currentAddress = adapter.getItem(position);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.text_right) {
			// Each tap toggles the mode, and the label then names the action the next tap will
			// take.
			isBianji = !isBianji;
			setNavRightBtn(isBianji ? "完成" : "编辑");
			adapter.noitifyDataChange(isBianji);
		} else if (id == R.id.pay_user_zizhu_add_address) {
			Intent intent = new Intent(this, BusinessEditOrAddUserAddressActivity.class);
			intent.putExtra("isAdd", true);
			// Started without waiting for a result; the new address comes back through
			// userAddressData and onResume.
			startActivity(intent);
		} else {
			super.onClick(v);
		}
	}
}
