/*
 * Requests the list of disease names: the request has no fields, and the response reads a data
 * list of strings along with a numeric code and a desc text.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class TreatmentGetDiseaseTask extends NetTask<TreatmentGetDiseaseTask.TreatmentGetDiseaseRequest, TreatmentGetDiseaseTask.TreatmentGetDiseaseResponse>{
	
	@Override
	public void setContext(Context context){
		super.setContext(context);
		mUrl = "http://www.treatment-mall.example/Client/TreatmentProject/getDisease";
		mRequestMethod = "GET";
	}
	
	/**
	 * This response implements INoProguard directly instead of extending OResponse, so it declares
	 * its own code and desc fields.
	 */
	public static class TreatmentGetDiseaseResponse implements INoProguard{
		public ArrayList<String> data;
		public int               code;
		public String            desc;
	}
	
	public static class TreatmentGetDiseaseRequest extends ORequest{
		
	}
	
}
