/*
 * Fetches question and relationship data from a remote handler over HTTP GET, turns it into
 * chat-record JSON objects and prepends them to a per-conversation record list. The list is saved
 * through ChatActivityVer205.put2Cache under a key made of the other user's uid followed by
 * GlobalSettings.sUid. putDataToDisk and cacheData first read the existing list for that key from
 * DBUtil, so new records sit in front of the history. getDataByQid and getStatesByQid do their
 * work on a new thread and report only through broadcasts and the cache. All network and JSON
 * failures are printed and otherwise ignored.
 */
package com.mivatec.skin.utils;

import android.content.Context;
import android.content.Intent;

import com.soltazo.common.utils.CacheCommon;
import com.mivatec.skin.ChatActivityVer205;
import com.mivatec.skin.util.GlobalSettings;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheChatData {

	HashMap<String, Object> params = new HashMap<String, Object>();

	/**
	 * recordArray belongs to the caller but is changed on the worker thread. Nothing is added,
	 * cached or broadcast unless the status is 200 and the JSON parses.
	 */
	public void getDataByQid(final Context context, final ArrayList<Object> recordArray, final int uid, final String qid, final String dataCode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = null;
				String result = null;

				// 获得数据时调用的方法名
				String serverURL = "http://www.server.example/mf_test/handler.aspx?api=Question.Get&token=" + GlobalSettings.sToken + "&appname="+GlobalSettings.APP_NAME+"&qids=" + qid;
				HttpGet httpRequest = new HttpGet(serverURL);
				try {
					// 取得HttpResponse
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
					// 若状态码为200，即OK
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// 取出回应字符串
						result = EntityUtils.toString(httpResponse.getEntity());
						jsonObject = new JSONObject(result);

						JSONArray jsonArray = jsonObject.getJSONArray("Res");

						// Only the first element of "Res" is used. An empty array throws
						// JSONException, which is caught below.
						jsonObject = jsonArray.getJSONObject(0);

						String username = new String();
						String content = new String();

						String qJsonText = jsonObject.getJSONObject("Question").toString();
						// Re-parsing the text gives a separate copy, so the keys put here do not
						// touch the second record built from the same source.
						JSONObject qJsonObject = new JSONObject(qJsonText);
						qJsonObject.put("Name", jsonObject.getJSONObject("Patient_User").get("Name"));
						qJsonObject.put("readState", false);
						qJsonObject.put("usertype", 99999);
						// add(0) puts the newest entry first, so the list is kept newest-first.
						recordArray.add(0, qJsonObject);

						Intent intent = new Intent("com.mivatec.skin.chating.receiver");
						// The record is sent as its JSON text under "identity_key", and receivers
						// must parse it again.
						intent.putExtra("identity_key", qJsonObject.toString());
						context.sendBroadcast(intent);

						//模拟一条数据
						String qJsonText1 = jsonObject.getJSONObject("Question").toString();
						JSONObject qJsonObject1 = new JSONObject(qJsonText1);
						qJsonObject1.put("Name", jsonObject.getJSONObject("Patient_User").get("Name"));
						qJsonObject1.put("readState", false);
						// Here usertype is the caller's dataCode string, while the first record
						// holds the int 99999, so readers see both types under this key.
						qJsonObject1.put("usertype", dataCode);
                        qJsonObject1.put("Content", "患者您好，大夫已经收到您的问题，请耐心等待解答");
						// The list now starts with this notice, then the question, then whatever
						// the caller already held.
						recordArray.add(0, qJsonObject1);

						Intent intent1 = new Intent("com.mivatec.skin.chating.receiver");
						intent1.putExtra("identity_key", qJsonObject1.toString());
						context.sendBroadcast(intent1);

						// The key is built by string concatenation: uid 12 and sUid "34" give
						// "1234".
						ChatActivityVer205.put2Cache(recordArray, "" + uid + GlobalSettings.sUid);
						// The tab broadcast goes out after the cache write, so its receivers can
						// read the new entries.
						Intent data_tab_intent = new Intent("com.mivatec.skin.session_tab.receiver");
						context.sendBroadcast(data_tab_intent);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		}).start();
	}
	
	/**
	 * Blocks the calling thread on the network, so it cannot run on the Android main thread. It
	 * returns null for a non-200 status or any caught exception, and unlike getDataByQid it
	 * neither caches nor broadcasts.
	 */
	public JSONObject getDataByQidReturnObject(final Context context, final String qid, final String dataCode) {
		JSONObject jsonObject = null;
		new JSONObject();
		String result = null;
		
		// 获得数据时调用的方法名
		String serverURL = "http://www.server.example/mf_test/handler.aspx?api=Question.Get&token=" + GlobalSettings.sToken + "&appname="+GlobalSettings.APP_NAME+"&qids=" + qid;
		HttpGet httpRequest = new HttpGet(serverURL);
		try {
			// 取得HttpResponse
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			// 若状态码为200，即OK
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取出回应字符串
				result = EntityUtils.toString(httpResponse.getEntity());
				jsonObject = new JSONObject(result);
				
				JSONArray jsonArray = jsonObject.getJSONArray("Res");
				
				jsonObject = jsonArray.getJSONObject(0);
				
				// The nested Question object is changed in place and returned, with no copy made.
				JSONObject qJsonObject = jsonObject.getJSONObject("Question");
				qJsonObject.put("Name", jsonObject.getJSONObject("Patient_User").get("Name"));
				qJsonObject.put("readState", false);
				qJsonObject.put("usertype", dataCode);
				return qJsonObject;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Runs on the caller's thread. "Res" must be a single object holding "Uid" and "Patient_User",
	 * not the array that the HTTP response carries.
	 */
	public void putDataToDisk(DBUtil db, final Context context, JSONObject jsonObject_) {
		ArrayList<Object> recordArray = new ArrayList<Object>();
		JSONObject object;
		try {
			object = jsonObject_.getJSONObject("Res");
			
			ArrayList<CacheCommon> caches = db.queryCache("ChatActivity", object.getString("Uid") + GlobalSettings.sUid);
			// With no cache row, the saved list holds only the two records built below. Only the
			// first cache row is read.
			if (caches.size() > 0) {
				String datas = caches.get(0).data;
				JSONArray array = new JSONArray(datas);
				com.soltazo.common.utils.CommonUtility.putAll(recordArray, array, true);
			}
			
			String username = new String();
			String content = new String();
			
			// The whole "Res" object is copied here, not a nested "Question", so each record also
			// carries the Patient_User data.
			String qJsonText = object.toString();
			JSONObject qJsonObject = new JSONObject(qJsonText);
			qJsonObject.put("Name", object.getJSONObject("Patient_User").get("Name"));
			qJsonObject.put("readState", false);
			qJsonObject.put("usertype", 99999);
			recordArray.add(0, qJsonObject);
			
			String qJsonText1 = object.toString();
			JSONObject qJsonObject1 = new JSONObject(qJsonText1);
			qJsonObject1.put("Name", object.getJSONObject("Patient_User").get("Name"));
			qJsonObject1.put("readState", false);
			qJsonObject1.put("usertype", "2001");
            qJsonObject1.put("Content", "患者您好，大夫已经收到您的问题，请耐心等待解答");
			recordArray.add(0, qJsonObject1);
			ChatActivityVer205.put2Cache(recordArray, object.getString("Uid") + GlobalSettings.sUid);
			// Sends the chat-list action, not the session-tab action that getDataByQid uses.
			Intent intent2 = new Intent("com.mivatec.skin.chat_list.receiver");
			context.sendBroadcast(intent2);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Caches jsonObject for uid only when the server's relationship field is 0. No broadcast is
	 * sent.
	 */
	public void getStatesByQid(final Context mContext, final int uid, final String content, final JSONObject jsonObject, final int dataType) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = null;
				// 获得数据时调用的方法名
				String serverURL = "http://www.server.example/mf_test/handler.aspx?api=RelationShip.Get&token=" + URLEncoder.encode(GlobalSettings.sToken)
						+ "&appname=" + GlobalSettings.APP_NAME
						+ "&rsuids=" + uid;
				HttpGet httpRequest = new HttpGet(serverURL);
				try {
					// 取得HttpResponse
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
					// 若状态码为200，即OK
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// 取出回应字符串
						result = EntityUtils.toString(httpResponse.getEntity());
						// For example, dataType 3001 with IS_RSAcceptMSG 0 caches the record, and
						// IS_RSAcceptMSG 1 does nothing. Any other dataType checks Is_Follow. A
						// missing field throws JSONException, which is caught.
						if (dataType == 3001) {
							int isFollow3001 = new JSONObject(result).getJSONObject("RelationShip").getInt("IS_RSAcceptMSG");
							if (isFollow3001 == 0) {
								cacheData(mContext, uid, jsonObject);
							}
						} else {
						    int isFollow = new JSONObject(result).getJSONObject("RelationShip").getInt("Is_Follow");
						    if (isFollow == 0) {
						        cacheData(mContext, uid, jsonObject);
						    }
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Reads the current list for the key, puts jsonObject at index 0 and saves the list back.
	 */
	protected void cacheData(Context mContext, int uid, JSONObject jsonObject) {
		DBUtil dbUtil = DBUtil.getInstance(mContext);
		ArrayList<Object> recordArray = new ArrayList<Object>();
		
		ArrayList<CacheCommon> caches = dbUtil.queryCache("ChatActivity", "" + uid + GlobalSettings.sUid);
		if (caches.size() > 0) {
			String datas = caches.get(0).data;
			try {
				// If this constructor throws, the list stays empty and the save below replaces the
				// old history with only this record.
				JSONArray array = new JSONArray(datas);
				com.soltazo.common.utils.CommonUtility.putAll(recordArray, array, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		recordArray.add(0, jsonObject);
		ChatActivityVer205.put2Cache(recordArray, "" + uid + GlobalSettings.sUid);
	}
}
