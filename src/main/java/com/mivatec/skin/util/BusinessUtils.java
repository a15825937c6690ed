/*
 * Decides whether the current user's address list is usable, checking the shared
 * GlobalSettings.userAddressData list, then a serialized copy stored under sUid plus
 * "userAddress", and otherwise requesting it from the server through getAddressNet. The server
 * reply is written to both the shared list and the stored copy, so a later check can succeed from
 * either.
 */
package com.mivatec.skin.util;

import android.app.Activity;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;

import com.mivatec.skin.net.BusinessAddressGetTask;
import com.mivatec.skin.vo.UserAddress;

import java.io.IOException;
import java.util.ArrayList;

public class BusinessUtils {
	private Activity myContext;
	
	public BusinessUtils(){
		
	}
	public BusinessUtils(Activity context){
		this.myContext = context;
	}
	
	/**
	 * Returns true only when addresses are already usable; false may mean a fetch was just
	 * started. A null shared list is replaced by an empty one and false is returned without
	 * fetching, so only a second call goes on to the stored copy.
	 */
	public boolean checkUserAddress(){
		if(GlobalSettings.userAddressData != null){
			if(!GlobalSettings.userAddressData.isEmpty()){
				return true;
			}else if(GlobalSettings.getUserAddress(myContext, GlobalSettings.sUid+"userAddress") == null || GlobalSettings.getUserAddress(myContext, GlobalSettings.sUid+"userAddress").isEmpty()){
				this.getAddressNet();
			}else{
				try {
					// A stored copy that deserializes to null or an empty list gives false with no
					// fetch.
					if(GlobalSettings.String2SceneList(GlobalSettings.getUserAddress(myContext, GlobalSettings.sUid+"userAddress")) == null || GlobalSettings.String2SceneList(GlobalSettings.getUserAddress(myContext, GlobalSettings.sUid+"userAddress")).isEmpty()){
					
					}else{
						GlobalSettings.userAddressData = GlobalSettings.String2SceneList(GlobalSettings.getUserAddress(myContext, GlobalSettings.sUid+"userAddress"));
						UserAddress address = GlobalSettings.userAddressData.get(0);
						return true;
					}
				} catch (IOException e) {
					e.printStackTrace();
					this.getAddressNet();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					this.getAddressNet();
				}
			}
		}else{
			GlobalSettings.userAddressData = new ArrayList<UserAddress>();
		}
		return false;
	}
	
	public void getAddressNet(){
		BusinessAddressGetTask task = new BusinessAddressGetTask();
		BusinessAddressGetTask.BusinessAddressGetRequest request = new BusinessAddressGetTask.BusinessAddressGetRequest();
		task.setRequest(request);
		task.addListener(new NetTaskListener<BusinessAddressGetTask.BusinessAddressGetRequest, BusinessAddressGetTask.BusinessAddressGetResponse>() {
			
			@Override
			public void onException(INetTask<BusinessAddressGetTask.BusinessAddressGetRequest, BusinessAddressGetTask.BusinessAddressGetResponse> task, Exception e) {
				
			}
			
			@Override
			public void onComplete(INetTask<BusinessAddressGetTask.BusinessAddressGetRequest, BusinessAddressGetTask.BusinessAddressGetResponse> task, BusinessAddressGetTask.BusinessAddressGetResponse response) {
				// Only a non-empty Res replaces the shared list and the stored copy; an empty or
				// missing Res leaves both unchanged.
				if(response.Res != null && response.Res.size() > 0)
				{
					GlobalSettings.userAddressData = response.Res;
					try {
						GlobalSettings.setUserAddress(myContext, GlobalSettings.SceneList2String(response.Res), GlobalSettings.sUid+"userAddress");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
		});
		task.setContext(myContext);
		task.start();
	}

}
