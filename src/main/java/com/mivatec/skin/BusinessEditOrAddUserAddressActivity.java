/*
 * Lets the user enter a delivery address's name, phone, region and street, either as a new address
 * or as an edit of one passed in through the intent, and saves it with one network request.
 * onCreate must bind the views before reading the intent, because edit mode writes the passed
 * values straight into them. On a successful save, the userAddress object is also written into the
 * shared GlobalSettings.userAddressData list. It either replaces the entry with the same id or is
 * inserted at the front, and then the screen closes.
 */
package com.mivatec.skin;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OProvincePicker;
import cn.weldevel.R;

import com.soltazo.common.widget.LoadingView;
import com.mivatec.skin.net.BusinessEditOrAddAddressTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.vo.UserAddress;

/**
 * BusinessEditOrAddUserAddressActivity
 * @description:编辑或添加用户收货地址页面
 */
public class BusinessEditOrAddUserAddressActivity extends BasicActivity {
   
	EditText pay_user_info_name,pay_user_info_mobile,pay_user_info_address;
	TextView pay_user_info_province;
	/**
	 * Holds the address being edited; onClick overwrites its fields with the form values before
	 * sending, so the cached list receives the saved state.
	 */
	private UserAddress userAddress;
	/**
	 * True when creating rather than editing; it decides whether the request carries an MAId and
	 * how the cached list is updated.
	 */
	private Boolean isAdd = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_add_user_receiver_address);
		init();
		
		initView();
		getIntentData();
	}
	
	/***  
	 * getIntentData()  
	 * @description 获取传递过来的数据
	 * void 
	 */
	private void getIntentData() {
		isAdd = getIntent().getBooleanExtra("isAdd", false);
		if(userAddress == null)
			userAddress = new UserAddress();
		
		// Edit mode expects a Bundle extra named data that carries the address fields under
		// lowercase keys.
		if(!isAdd){
			Bundle bundle = new Bundle();
			bundle = getIntent().getBundleExtra("data");
			userAddress.MAId = bundle.getString("maid");
			userAddress.id = bundle.getString("id");
			userAddress.County = bundle.getString("county");
			userAddress.City = bundle.getString("city");
			userAddress.Province = bundle.getString("province");
			userAddress.Tel = bundle.getString("tel");
			userAddress.Name = bundle.getString("name");
			userAddress.Address = bundle.getString("address");
			initViewByGetIntentData();
		}
	}
	
	/***  
	 * initViewByGetIntentData()  
	 * @description 通过获取的数据对控件赋值
	 * void 
	 */
	private void initViewByGetIntentData() {
		if(userAddress != null){
			pay_user_info_name.setText(userAddress.Name);
			pay_user_info_mobile.setText(userAddress.Tel);
			// Joins only the non-empty region parts with commas, so Province A, City B and County
			// C display as A,B,C, the form that saving splits apart again.
			StringBuffer sBuffer = new StringBuffer();
			if(userAddress.Province != null && !userAddress.Province.isEmpty())
				sBuffer.append(userAddress.Province);
			
			if(userAddress.City != null && !userAddress.City.isEmpty())
				sBuffer.append(","+userAddress.City);
			
			if(userAddress.County != null && !userAddress.County.isEmpty())
				sBuffer.append(","+userAddress.County);
			
			pay_user_info_province.setText(sBuffer.toString());
			pay_user_info_address.setText(userAddress.Address);
		}
	}

	/**
	 * @description:初始化控件
	 */
	private void initView() {
		setNavTitle("收货地址编辑");
		setNavRightBtn("保存");
		pay_user_info_name = (EditText) this.findViewById(R.id.pay_user_info_name);
		pay_user_info_mobile = (EditText) this.findViewById(R.id.pay_user_info_mobile);
		pay_user_info_province = (TextView) this.findViewById(R.id.pay_user_info_province);
		pay_user_info_address = (EditText) this.findViewById(R.id.pay_user_info_address);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();
		setNavTitle("收货地址编辑");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The picker's result replaces the region text only when it is non-empty, so an empty
		// result keeps the previous value.
		if (id == R.id.pay_user_info_province) {// 选择省市区
			final OProvincePicker provincePicker = new OProvincePicker(getContext());
			provincePicker.show();
			provincePicker.setListener(new OProvincePicker.OnProvinceListener() {

				@Override
				public void onPicked(OProvincePicker sender, String result) {
					if(result != null && !result.isEmpty())
						pay_user_info_province.setText(result);
				}
			});
		} 
		else if (id == R.id.btn_left) {
			onBackPressed();
		} 
		else if(id == R.id.text_right)
		{
			String name = pay_user_info_name.getText().toString();
			String mobile = pay_user_info_mobile.getText().toString();
			String province = pay_user_info_province.getText().toString();
			String address = pay_user_info_address.getText().toString();
			// Saving reads the first three parts: province, city and county separated by commas; a
			// missing part is saved empty.
			String[] ads = (province + ",,").split(",", -1);
			// Checks run in order and only the first failing one shows its message; nothing is
			// sent until all pass, and the phone check only tests for exactly 11 characters.
			if(name == null || name.isEmpty()){
				toast("请输入您的姓名");
			}
			else if(mobile == null || mobile.isEmpty())
			{
				toast("请输入您的联系电话");
			}
			else if(province == null || province.isEmpty())
			{
				toast("请输入省市区信息");
			}
			else if(address == null || address.isEmpty())
			{
				toast("请输入详细地址");
			}
			else if(mobile.length() != 11)
			{
				toast("请输入正确的电话号码");
			}
			else
			{
				// The loading view stays up until one of the two callbacks hides it.
				LoadingView.show(BusinessEditOrAddUserAddressActivity.this);
				BusinessEditOrAddAddressTask task = new BusinessEditOrAddAddressTask();
				BusinessEditOrAddAddressTask.BusinessEditOrAddAddressRequest request = new BusinessEditOrAddAddressTask.BusinessEditOrAddAddressRequest();
				if(!isAdd){
					if(userAddress != null){
						// An edited address without an MAId falls back to its id as the key sent
						// to the server.
						if(userAddress.MAId == null)
							request.MAId = userAddress.id;
						else
							request.MAId = userAddress.MAId;//修改有maid
					}
				}
				request.Address = address;
				request.Name = name;
				request.Tel = mobile;
				// For region text A,B the padded string A,B,, splits into A, B, empty and empty,
				// so County is saved empty.
				request.Province = ads[0];
				request.City = ads[1];
				request.County = ads[2];
				request.Address = address;
				userAddress.Name = name;
				userAddress.Tel = mobile;
				userAddress.Province = ads[0];
				userAddress.City = ads[1];
				userAddress.County = ads[2];
				userAddress.Address = address;
				request.token = GlobalSettings.sToken;
				task.setRequest(request);
				task.addListener(new NetTaskListener<BusinessEditOrAddAddressTask.BusinessEditOrAddAddressRequest, BusinessEditOrAddAddressTask.BusinessEditOrAddAdressResponse>() {
					
					@Override
					public void onException(
							INetTask<BusinessEditOrAddAddressTask.BusinessEditOrAddAddressRequest, BusinessEditOrAddAddressTask.BusinessEditOrAddAdressResponse> task,
							Exception e) {
						LoadingView.hide(BusinessEditOrAddUserAddressActivity.this);
						toast("请检查网络后，稍后保存");
					}
					
					@Override
					public void onComplete(
							INetTask<BusinessEditOrAddAddressTask.BusinessEditOrAddAddressRequest, BusinessEditOrAddAddressTask.BusinessEditOrAddAdressResponse> task,
							BusinessEditOrAddAddressTask.BusinessEditOrAddAdressResponse response) {
						LoadingView.hide(BusinessEditOrAddUserAddressActivity.this);
						if(response.ResultCode == 200)
						{
							toast("保存成功");
							
							// The cached list is updated only when it is not null; either way, a
							// 200 reply closes the screen.
							if(GlobalSettings.userAddressData != null){//更新地址列表中的该条数据
								if(!isAdd){
									for (int i = 0; i < GlobalSettings.userAddressData.size(); i++) {
										UserAddress userAddress2 =  GlobalSettings.userAddressData.get(i);
										// Every cached entry whose id matches is replaced at the
										// same index by the edited object, which keeps the list
										// order.
										if(userAddress2.id.equals(userAddress.id)){
											GlobalSettings.userAddressData.remove(i);
											GlobalSettings.userAddressData.add(i, userAddress);
										}
									}
								}
								else//如果为添加，则返回添加以后的maid
								{
									// For a new address, the server's Res is used as both MAId and
									// id, so a later edit of it can be matched and keyed.
									userAddress.MAId = response.Res;
									userAddress.id = response.Res;
									GlobalSettings.userAddressData.add(0, userAddress);
								}
								
							}
							
							finish();
						}
						else
						{
							// On any other result code the screen stays open and shows the
							// server's message only when it is not empty.
							if(!response.ResultMessage.isEmpty())
							{
								toast(response.ResultMessage);
							}
						}
					}
				});
				add(task);
			}
		}
		
	}



}
