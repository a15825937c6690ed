/*
 * Static helpers used across the app, layered on a common utility base: they read the server's
 * JSON envelope (ResultCode, Res, ResultMessage), inspect the logged-in user kept in
 * GlobalSettings, merge and de-duplicate JSON record lists by id, store lists in
 * SharedPreferences, style hospital-level badges and avatar placeholders, and start network work.
 * Much of it shares static state in GlobalSettings (sUser, sUid, sToken, the push client id).
 * userGet fills sUser and then calls setGTClientId; until sUser is set, isDoctor and isCert both
 * report false. Network results come back either through a Handler fed by a background thread or
 * through task listeners that write to GlobalSettings or preferences.
 */
package com.mivatec.skin.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.o.app.event.listener.OBitmapLoadCallBack;
import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OAlert;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.task.RequestTask;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.PersonHomeActivity;
import com.mivatec.skin.RegisterSecondStepActivity;
import com.mivatec.skin.extra.UserExtra;
import com.mivatec.skin.net.TreatmentGetDiseaseTask;
import com.mivatec.skin.net.TreatmentGetDiseaseTask.TreatmentGetDiseaseRequest;
import com.mivatec.skin.net.TreatmentGetDiseaseTask.TreatmentGetDiseaseResponse;
import com.mivatec.skin.net.UserGetTask;
import com.mivatec.skin.net.UserGetTask.UserGetRequest;
import com.mivatec.skin.net.UserGetTask.UserGetResponse;
import com.mivatec.skin.net.UserSetTask;
import com.mivatec.skin.net.UserSetTask.UserSetRequest;
import com.mivatec.skin.net.entity.Hospital;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.AsyncImageLoader;
import com.mivatec.skin.util.GlobalSettings;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class reached through static members only; it inherits isNull, getVersion and
 * getSharedPreferences from the common base class.
 */
@SuppressLint({ "UseSparseArrays", "NewApi" })
public class CommonUtility extends com.soltazo.common.utils.CommonUtility
{

	// Lookup tables from a 0/1 server code to a display label or flag; convertString2Index turns a
	// selected label back into its code.
	public static final HashMap<Integer, String> sex = new HashMap<Integer, String>();
	public static final HashMap<Integer, Boolean> xuanshang = new HashMap<Integer, Boolean>();
	public static final HashMap<Integer, String> huaiyun = new HashMap<Integer, String>();
	public static final HashMap<Integer, String> marry = new HashMap<Integer, String>();
	
	// Only the keys are read: checkDataVersion skips server entries with these names. The stored
	// values are never consulted.
	static HashMap<String, Object> dataVesrionFilter = new HashMap<String, Object>();
	
	static {
		sex.put(0, "男");
		sex.put(1, "女");
		
		xuanshang.put(0, false);
		xuanshang.put(1, true);
		
		marry.put(0, "未婚");
		marry.put(1, "已婚");
		
		huaiyun.put(0, "未孕");
		huaiyun.put(1, "怀孕");
		
		dataVesrionFilter.put("Update", 1);
		dataVesrionFilter.put("AndroidUpdate", 1);
		dataVesrionFilter.put("IOSUpdate", 1);
	}

	// True only when the envelope passes the inherited isNull check and its ResultCode is the int
	// 200. A missing or non-numeric ResultCode throws a JSONException, which is caught, so the
	// result is false.
	public static boolean response200(JSONObject response)
	{
		boolean flag = false;
		try
		{
			if (!isNull(response) && 200 == response.getInt("ResultCode"))
			{
				flag = true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return flag;
	}
	
	// Returns the "Res" object of the envelope. It returns null for a null envelope, and also when
	// Res is absent or is not an object, because the JSONException is swallowed.
	public static JSONObject responseRes(JSONObject response)
	{
		JSONObject returnObj = null;
		
		try
		{
			if (!isNull(response))
			{
				returnObj = response.getJSONObject("Res");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return returnObj;
	}
	
	// Returns the server's ResultMessage, or "" when the envelope is null or has no such key.
	public static String info(JSONObject response)
	{
		String str = "";
		try
		{
			if (!isNull(response))
			{
				str = response.getString("ResultMessage");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return str;
	}
	
	// Only the first four characters are parsed as the birth year, and the age is that year's
	// distance from the current calendar year, ignoring month and day. Input shorter than four
	// characters, or a non-numeric prefix, throws out of this method because nothing here catches
	// it. A difference above 2000 is reported as "0".
	public static String getAgeByBirthday(String birthday)
	{
		String age = "0";
		
		if (!isNull(birthday))		
		{
			Calendar cal = Calendar.getInstance();
			int yearNow = cal.get(Calendar.YEAR);  //当前年份
			
			int year = Integer.parseInt(birthday.substring(0, 4));  //生日年份
			
			int diff = yearNow - year;
			if (diff > 2000)
			{
				diff = 0;
			}
			age = diff + "";
		}
		return age; 
	}
	
	// True only when the cached user has User_Type 2. While GlobalSettings.sUser is still null,
	// the NullPointerException is swallowed and the result is false.
	public static boolean isDoctor()
	{
		boolean flag = false;
		
		try {
			if (2 == GlobalSettings.sUser.User_Type) 
			{
				flag = true;
			}
		} catch (Exception e) {
		}
		
		return flag;
	}

	// Starts as true but ends false unless Is_Cert is exactly 1, and also when sUser is missing.
	public static boolean isCert()
	{
		boolean flag = true;
		
		try
		{
			if (1 != GlobalSettings.sUser.Is_Cert) {
				flag = false;
			}
		} catch (Exception e )
		{
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	// Compares the signed-in uid with the record's Doctor_Uid. A null record or a missing key ends
	// in the catch block and gives false.
	public static boolean isMineQuestion(JSONObject userData) 
	{
		try
		{
			if (GlobalSettings.sUid == userData.getInt("Doctor_Uid")) {
				return true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	// Appends every element whose Qid differs from target, keeping source order, so passing a
	// question id filters that one question out. An element without an int Qid throws and stops
	// the copy, leaving the earlier elements already appended.
	public static void putAll(JSONArray targetArray, JSONArray sourceArray, int target) {
		
		try
		{
			for (int i = 0; i < sourceArray.length(); i++) 
			{
				if (sourceArray.getJSONObject(i).getInt("Qid") != target) 
				{
					targetArray.put(sourceArray.get(i));
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// Same filter as the JSONArray overload, but it appends the JSONObject itself into a List.
	public static void putAll(List<Object> targetArray, JSONArray sourceArray, int target) {
			
			try
			{
				for (int i = 0; i < sourceArray.length(); i++) 
				{
					JSONObject obj = sourceArray.getJSONObject(i);
					if (obj.getInt("Qid") != target) 
					{
						targetArray.add(obj);
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	
	// Joins the array's elements with specifier placed only between them. For example
	// ["a","b","c"] with "," gives "a,b,c", and an empty array gives "". An error keeps whatever
	// was joined so far.
	public static String convertJSONArray2String(JSONArray obj, String specifier) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < obj.length(); i++) 
			{
				sb.append(obj.getString(i));
				if (i < obj.length() - 1) 
				{
					sb.append(specifier);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	// List counterpart of convertJSONArray2String, with the same rules for separators and empty
	// input.
	public static String convertList2String(List<String> obj, String specifier) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < obj.size(); i++) 
			{
				sb.append(obj.get(i));
				if (i < obj.size() - 1) 
				{
					sb.append(specifier);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	// Reverse lookup over one of the static tables. It returns the key of the first entry whose
	// label equals str, so the second label in marry gives 1. A null or empty str, or a label not
	// in the map, also returns 0, which cannot be told apart from a match on key 0.
	public static int convertString2Index(String str, HashMap<Integer, String> map)
	{
		int index = 0;
		if (!isNull(str))
		{
			for (Integer i : map.keySet())
			{
				if (map.get(i).equals(str))
				{
					index = i;
					break;
				}
			}
		}
		
		return index;
	}
	
	/**
	 * 获取数据组件版本是否有改变，如果有，则更新数据组件中的版本
	 * @param activity
	 * @param flag	当获取头信息时，是否显示Dialog
	 */
	public static void checkDataVersion(final Activity activity, boolean flag) {

		// Sys.GetVer is sent through the common RequestTask. flag is only passed through to it.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("api", "Sys.GetVer");

		RequestTask requestTask = new RequestTask(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback()
		{
			@Override
			public void callback(Object result)
			{
				if (!isNull(result))
				{
					JSONObject ret = (JSONObject) result;

					try
					{
						JSONArray arrayData = ret.getJSONArray("Res");
						if (arrayData.length() > 0)
						{
							// Each component name's last seen version is stored in the default
							// preferences under the component's own name.
							SharedPreferences sp = com.soltazo.common.utils.CommonUtility.getSharedPreferences(activity);
							boolean needRecreate = false;
							for (int i = 0; i < arrayData.length(); i++)
							{
								JSONObject json = arrayData.getJSONObject(i);
								String name = json.getString("Name");
								if (!dataVesrionFilter.containsKey(name))
								{
									String nowVersion = json.getString("Ver");
									String spVesion = sp.getString(name, "");
									
									// The first component whose version differs from the stored
									// one makes the local tables be recreated. needRecreate then
									// keeps later mismatches in the same response from recreating
									// them again.
									if (!nowVersion.equals(spVesion) && !needRecreate)
									{
										DBUtil.getInstance(activity).createTables();
										needRecreate = true;
									}
									// The new version is written for every non-filtered entry,
									// changed or not, so the next check compares against this
									// response.
									sp.edit().putString(name, nowVersion).commit();
								}
							}
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}), flag);

		requestTask.execute(map);
	}

	// Compares the dotted versions part by part as integers, stopping at the first part that
	// differs. For example, installed "1.2.3" against server "1.3": the first parts are equal,
	// then 3 > 2 gives true. Against server "1.2" the parts are equal throughout and the result is
	// false.
	static boolean checkVersionIsNeed2Update(Activity activity, String serverVersion)
	{
		boolean flag = false;
		try
		{
			String[] nowVersion = getVersion(activity).split("\\.");
			String[] newVersion = serverVersion.split("\\.");

			for (int i = 0; i < newVersion.length; i++)
			{
				if (Integer.parseInt(newVersion[i]) > Integer.parseInt(nowVersion[i]))
				{
					flag = true;
					break;
				} else if (Integer.parseInt(newVersion[i]) < Integer.parseInt(nowVersion[i]))
				{
					break;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return flag;
	}
	
	// The user is handed to PersonHomeActivity wrapped in a UserExtra rather than as separate
	// extras.
	public static void toPersonHomeActivity(Context activity, User user)
	{
		Intent intent = new Intent(activity, PersonHomeActivity.class);
		UserExtra extra = new UserExtra();
		extra.setUser(user);
		extra.putTo(intent);
		activity.startActivity(intent);
	}
	
	// Asks the user to confirm the phone number before the second registration step opens.
	// Cancelling does nothing.
	public static void confirmSendCode(final Activity activity, final String tel, final int operateType)
	{
		OAlert alert = new OAlert(activity);
		alert.setOK("确认");
		alert.setCancel("取消");
		alert.setTitle("确认手机号码");
		alert.setMessage("我们将发送验证码短信到这个号码:\n" + tel);
		alert.show();
		alert.setListener(new OAlert.OAlertListener()
		{
			
			@Override
			public boolean onOK(OAlert alert)
			{
				try {
					// Used only as a digits check: a number that does not parse as a long throws,
					// is caught, and nothing is started.
					Long.parseLong(tel);
					
					// Only numbers longer than seven characters go on. The screen receives the
					// number under identity_key and the operation type under identity_key_1.
					if (tel.length() > 7) 
					{
						Intent intent = new Intent(activity, RegisterSecondStepActivity.class);
						intent.putExtra("identity_key", tel);
						intent.putExtra("identity_key_1", operateType);
						activity.startActivity(intent);
					}
				} catch (Exception e) 
				{
				}
				return false;
			}
			
			@Override
			public boolean onCancel(OAlert alert)
			{
				return false;
			}
		});
	}

	// Finds the first hospital in GlobalSettings.mHospitalItems whose trimmed FullName equals the
	// trimmed hos, then styles the badge from its Level. It returns true only when such a hospital
	// was found. A null or empty hos matches nothing and leaves the view untouched.
	public static boolean setHosLevel(String hos, TextView mHosLevel)
	{
		boolean flag = false;
		for (Hospital.HospitalItem item : GlobalSettings.mHospitalItems)
		{
            if (hos != null && !hos.equals("")) {
            	if (hos.trim().equals(item.FullName.trim())) {
            		if (item.Level != null && !item.Level.equals("")) {
            			String str = "";
            			// Branch order matters: a level containing both 三级 and 甲 must be tested
            			// before 三级 alone, or every top-grade hospital would fall into the second
            			// branch. Text with none of the grade keywords is labelled as a private
            			// hospital.
            			if (item.Level.contains("三级") && item.Level.contains("甲")) {
            				str = "公立三甲";
            				mHosLevel.setBackgroundResource(R.drawable.round_btn_frame_red);
            	    		mHosLevel.setTextColor(Color.parseColor("#E65649"));
            	    	} else if (item.Level.contains("三级")) {
            	    		str = "公立三级";
            	    		mHosLevel.setBackgroundResource(R.drawable.round_btn_frame_orange);
            	    		mHosLevel.setTextColor(Color.parseColor("#E69D49"));
            	    	} else if (item.Level.contains("二级") && item.Level.contains("甲")) {
            	    		str = "公立二甲";
            	    		mHosLevel.setBackgroundResource(R.drawable.round_btn_frame_green);
            	    		mHosLevel.setTextColor(Color.parseColor("#49E652"));
            	    	} else if (item.Level.contains("二级")) {
            	    		str = "公立二级";
            	    		mHosLevel.setBackgroundResource(R.drawable.round_btn_frame_blue);
            	    		mHosLevel.setTextColor(Color.parseColor("#50B0E3"));
            	    	} else if (item.Level.contains("一级")) {
            	    		str = "公立一级";
            	    		mHosLevel.setBackgroundResource(R.drawable.round_btn_frame_purple);
            	    		mHosLevel.setTextColor(Color.parseColor("#7B49E6"));
            	    	} else {
            	    		str = "民营医院";
            	    		mHosLevel.setBackgroundResource(R.drawable.round_btn_frame_red_purple);
            	    		mHosLevel.setTextColor(Color.parseColor("#D349E6"));
            	    	}
            	    	mHosLevel.setText(str);
            	    	mHosLevel.setVisibility(View.VISIBLE);
            		} else {
        	    		mHosLevel.setText("");
        	    		mHosLevel.setVisibility(View.GONE);
        	    	}
            		flag = true;
            		break;
            	}
            }
		}
		return flag;
	}
	
	// Applies the same keyword mapping straight from a level string, with no hospital lookup. It
	// always returns true; null or empty hides the badge.
	public static boolean setHosLevel(TextView mHosLevel, String level)
	{
        if (level != null && !level.equals("")) {
        	String str = "";
			if (level.contains("三级") && level.contains("甲")) {
				str = "公立三甲";
				mHosLevel.setBackgroundResource(R.drawable.round_btn_frame_red);
	    		mHosLevel.setTextColor(Color.parseColor("#E65649"));
	    	} else if (level.contains("三级")) {
	    		str = "公立三级";
	    		mHosLevel.setBackgroundResource(R.drawable.round_btn_frame_orange);
	    		mHosLevel.setTextColor(Color.parseColor("#E69D49"));
	    	} else if (level.contains("二级") && level.contains("甲")) {
	    		str = "公立二甲";
	    		mHosLevel.setBackgroundResource(R.drawable.round_btn_frame_green);
	    		mHosLevel.setTextColor(Color.parseColor("#49E652"));
	    	} else if (level.contains("二级")) {
	    		str = "公立二级";
	    		mHosLevel.setBackgroundResource(R.drawable.round_btn_frame_blue);
	    		mHosLevel.setTextColor(Color.parseColor("#50B0E3"));
	    	} else if (level.contains("一级")) {
	    		str = "公立一级";
	    		mHosLevel.setBackgroundResource(R.drawable.round_btn_frame_purple);
	    		mHosLevel.setTextColor(Color.parseColor("#7B49E6"));
	    	} else {
	    		str = "民营医院";
	    		mHosLevel.setBackgroundResource(R.drawable.round_btn_frame_red_purple);
	    		mHosLevel.setTextColor(Color.parseColor("#D349E6"));
	    	}
        	mHosLevel.setText(str);
        	mHosLevel.setVisibility(View.VISIBLE);
        }
        else {
    		mHosLevel.setText("");

			mHosLevel.setVisibility(View.GONE);
    	}
		return true;
	
	}

	// Picks a placeholder avatar by drawable name. For sex 0 it chooses fmale_1 to fmale_4 at
	// random, and for any other value male_1 to male_4. It then loads pic over it, and the
	// placeholder comes back if loading fails.
	public static void displayHeadImage(final OImageView mImage, final BitmapUtils mBitmapUtils, String pic, Resources res, int sex) {
		Random r = new Random();
		String type = "";
		if (sex == 0)
		{
			type = "fmale_" + (r.nextInt(4) + 1);
		} else
		{
			type = "male_" + (r.nextInt(4) + 1);
		}
		
        try {
			// The resource id is resolved by reflection. If no drawable has that name,
			// NoSuchFieldException is printed and the image view is left unchanged.
			Field field = R.drawable.class.getField(type);
	        // For a static field, getInt ignores the instance passed in.
	        final int resID = field.getInt(new R.drawable());
	        mImage.setImageResource(resID);
	        if (pic == null || pic.trim().equals("")) {
	        	mImage.setImageResource(resID);
	        }
	        else {
	        	mBitmapUtils.display(mImage, pic, new OBitmapLoadCallBack<View>() {

		            @Override
		            public void onLoadFailed(View container, String uri, Drawable drawable) {
		            	mImage.setImageResource(resID);
		            }
		        });
	        }
        } catch (NoSuchFieldException e) {
	        e.printStackTrace();
        } catch (IllegalAccessException e) {
	        e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
		}
	}
	
	// Same flow as displayHeadImage, except that variant 1 is always used, so a given sex always
	// shows the same placeholder.
	public static void displayHeadImageOnly(final OImageView mImage, final BitmapUtils mBitmapUtils, String pic, Resources res,
	        int sex)
	{
		Random r = new Random();
		String type = "";
		if (sex == 0)
		{
			type = "fmale_" + (1);
		} else
		{
			type = "male_" + (1);
		}

		try
		{
			Field field = R.drawable.class.getField(type);
			final int resID = field.getInt(new R.drawable());
			mImage.setImageResource(resID);
			if (pic == null || pic.trim().equals(""))
			{
				mImage.setImageResource(resID);
			} else
			{
				mBitmapUtils.display(mImage, pic, new OBitmapLoadCallBack<View>()
				{

					@Override
					public void onLoadFailed(View container, String uri, Drawable drawable)
					{
						mImage.setImageResource(resID);
					}
				});
			}
		} catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}

	// Shows the fixed yizhen_title_img drawable and only starts a network load when pic is
	// non-blank. That drawable is restored if the load fails.
	public static void displayYizhenImage(final ImageView mImage, final BitmapUtils mBitmapUtils, String pic, Resources res) {
			Random r = new Random();
			String type = "yizhen_title_img";
			
			try {
				Field field = R.drawable.class.getField(type);
				final int resID = field.getInt(new R.drawable());
		        mImage.setImageResource(resID);
		        if (pic != null && !pic.trim().equals("")) {
		        	mBitmapUtils.display(mImage, pic, new OBitmapLoadCallBack<View>() {

			            @Override
			            public void onLoadFailed(View container, String uri, Drawable drawable) {
			            	mImage.setImageResource(resID);
			            }
			        });
		        }
		    } catch (NoSuchFieldException e) {
			        e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
		    } catch (IllegalArgumentException e) {
					e.printStackTrace();
			}
		}
	
	// Fetches the signed-in user's own record by GlobalSettings.sUid. Errors are ignored, so on
	// failure sUser keeps its old value.
	public static void userGet(final Context context) {
		UserGetRequest req = new UserGetRequest();
		req.uids = new ArrayList<Long>();
		req.uids.add(Long.valueOf(GlobalSettings.sUid));
		UserGetTask task = new UserGetTask();
		task.setRequest(req);
		task.addListener(new NetTaskListener<UserGetRequest, UserGetResponse>() {

			@Override
			public void onException(INetTask<UserGetRequest, UserGetResponse> inetTask, Exception exception) {
			}

			@Override
			public void onComplete(INetTask<UserGetRequest, UserGetResponse> inetTask, UserGetResponse response) {
				if (response.ResultCode == 200) {
					if (response.Res != null && response.Res.size() > 0) {
						// sUser is replaced before the broadcast is sent, so receivers of
						// com.mivatec.skin.question.receiver can read the new user. Only the first
						// returned record is used.
						GlobalSettings.sUser = response.Res.get(0);
						setGTClientId(context);
						Intent intent = new Intent("com.mivatec.skin.question.receiver");
						intent.putExtra("identity_key_user_type", 1);
						context.sendBroadcast(intent);
					}
				}
			}
			
		});
		task.setContext(context);
		task.start();
	}
	
	// The push client id is cached in GlobalSettings the first time PushManager supplies one.
	// After that, the token and id are always sent to the server, even when the id is still null.
	public static void setGTClientId(Context context) {
		if (GlobalSettings.getClientId(context) == null) {
			String clientId = PushManager.getInstance().getClientid(context.getApplicationContext());
			if (clientId != null) {
				GlobalSettings.setClientId(context, clientId);
			}
		}
		UserSetRequest req = new UserSetRequest();
		req.token = GlobalSettings.sToken;
		req.GT_ClientID = GlobalSettings.getClientId(context);
		UserSetTask task = new UserSetTask();
		task.setRequest(req);
		task.setContext(context);
		task.start();
	}
	
	// Reads the raw hospital resource as one string with the line breaks removed. The object
	// argument is not read. It returns null on any error.
	public static String getResStringToBean(Object object, Context context){
		
		try {
			InputStream inputStream = context.getApplicationContext().getResources().openRawResource(R.raw.hospital);
			BufferedInputStream  inputBuffer = new BufferedInputStream(inputStream);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputBuffer));
			
			StringBuilder sb = new StringBuilder();
			String line = reader.readLine();
			while (line != null) {
				sb.append(line);
				line = reader.readLine();
			} 
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// Only the exact name "Hospital.txt" is read from the file under GlobalSettings.hospital; any
	// other name is opened from the APK assets. Either way the lines are joined without
	// separators. Failure, including a null name, returns null.
	public static String getStringToBean(Object object, String mFileName, Context context){
		
		StringBuffer sb = null;
		try {			
			if(mFileName.equals( "Hospital.txt")) {
				FileReader fr;
				File file = new File(GlobalSettings.hospital + "Hospital.txt");
				fr = new FileReader(file);
				BufferedReader reader = new BufferedReader(fr);
				sb = new StringBuffer();
				String line2 = reader.readLine();
				while (line2 != null) {
					sb.append(line2);
					line2 = reader.readLine();
				} 
				reader.close();
			} else {
				AssetManager am = context.getAssets();
				InputStream inputStream2 = am.open(mFileName);
				BufferedInputStream  inputBuffer2 = new BufferedInputStream (inputStream2);
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputBuffer2));
				
				sb = new StringBuffer();
				String line2 = reader.readLine();
				while (line2 != null) {
					
					sb.append(line2);
					line2 = reader.readLine();
				} 
			}
			
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@SuppressWarnings("null")
	public static void putAllAlong(ArrayList<Object> activities, JSONArray array) {
		
		int index = -1;
		long objId = 0;
		
		for (int i = 0 ; i < array.length(); i ++) {
			boolean isRepeated = false; 
			
			try {
				JSONObject object = array.getJSONObject(i);
				objId = object.getLong("Qid");

				for (Object obj: activities ) {
					// Existing entries are parsed again from their toString text, so each one must
					// serialize as a JSON object with a Qid. Elements appended earlier in this
					// call are also matched, so a Qid repeated within array leaves only its last
					// copy.
					long tmpObjId = new JSONObject(obj.toString()).getLong("Qid");
					
					if ((tmpObjId + "").equals(objId + "")) {
						isRepeated = true;
						index = activities.indexOf(obj);
						break;
					}
				}
				
				if (!isRepeated) {
					activities.add((Object)object);
				} else {
					if (index != -1) {
						activities.set(index, (Object)object);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
    // Performs a plain GET and returns the body with its line breaks removed, or "" on an
    // IOException.
    public static String getConnectionReturnString(String aURL) 
    {
        String resultStr="";
        
		try {
			URL url = new URL(aURL);
			URLConnection conn = url.openConnection();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
			StringBuilder sb = new StringBuilder();
			String line2 = reader.readLine();
			while (line2 != null) {
				
				sb.append(line2);
				
				line2 = reader.readLine();
			} 
			is.close();
			bis.close();
			reader.close();
			
			resultStr = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultStr;
    }
    
    // Runs the request on a new thread, because network I/O is not allowed on the main thread. The
    // result reaches the caller through mHandler.
    public static void getMyFavourableCount(final Handler mHandler){
    	
    	new Thread(){
    		@Override
    		public void run() {
    			
    			String aURL = "http://www.service.example/Conpon/Conpon/myConponCount/uid/" + GlobalSettings.sUid;
  			   
    			String resultStr=getConnectionReturnString(aURL);

  			   	String cont = null;
  			   	
				try {
					JSONObject json = new JSONObject(resultStr);
					// Only the "value" field is posted, as msg.obj. If the fetch failed, the empty
					// string does not parse and no message is sent at all.
					cont = json.getString("value");
					
  					Message msg = new Message();
  					msg.obj = cont;
  					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    	}.start();
    }
    
    // Writes the list as JSON array text, converting each element with JsonUtil.convertToObject
    // and putting commas between them. apply() makes the write asynchronous. getContentFromSp
    // reads it back.
    public static void saveToSharePreference(String key, List<?> contentList, SharedPreferences.Editor edit) {
    	StringBuilder sb = new StringBuilder();
    	sb.append("[");
    	int size = contentList.size();
    	for (int i = 0; i < size; i ++) {
    		try {
				sb.append(JsonUtil.convertToObject(contentList.get(i)));
				if (i != size - 1) {
					sb.append(",");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	sb.append("]");
    	
    	edit.putString(key, sb.toString()).apply();
    }
    
    // Appends each stored element to contentList as a JSONObject. A missing or blank key adds
    // nothing. A parse error stops the loop, so elements already added stay in the list.
    public static void getContentFromSp(String key, List<Object> contentList, SharedPreferences sp) {
    	
    	String content = sp.getString(key, "");
    	
		if (!content.trim().equals("")) {
			try {
				JSONArray array = new JSONArray(content);
				
				int size = array.length();
				for (int i = 0; i < size; i++) {
	    			contentList.add(array.getJSONObject(i));
	    		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
    
    // Removes the searchBoxJavaBridge_ interface before loading, and enables JavaScript, popup
    // windows and file access. Wide viewport with overview mode makes the page fit the view width,
    // and SINGLE_COLUMN reflows the text.
    public static void loadWebView(WebView webView, String string) {
    	webView.removeJavascriptInterface("searchBoxJavaBridge_");
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);//js中的javascript
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true); 
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置网页自适应
		webView.loadUrl(string);
    }
    
    // The callback does nothing. The call only fills the file cache in the app's cache directory
    // so the image can be reused later.
    public static void downloadImage(String imageurl, Context context) {
    	
    	AsyncImageLoader loader = new AsyncImageLoader(context);
		loader.setCache2File(true);
		loader.setCachedDir(context.getCacheDir().getAbsolutePath());
		/* 从网络上下载图片并缓存 */
		loader.downloadImage(imageurl,
				true, new AsyncImageLoader.ImageCallback() {

					@Override
					public void onImageLoaded(Bitmap bitmap, String imageUrl) {
					}
				});
		
    }
  
    // Rebuilds recordArray from arrays: each object is inserted at the front, and only the first
    // occurrence of each "id" is kept. This reverses the order, so ids [a,b,a,c] give [c,b,a].
    // Elements that are not objects, or have no id, are skipped.
    public static void putChatAll(ArrayList<Object> recordArray, JSONArray arrays, boolean flag) {
    	
    	if (recordArray != null && !recordArray.isEmpty()) {
    		recordArray.clear();
    	}
    	ArrayList<String> sChatIdArray = new ArrayList<String>();
    	for (int i = 0; i < arrays.length(); i++) {
			try {
				JSONObject object = arrays.getJSONObject(i);
				String sChatStr = object.getString("id");
				
				if (!sChatIdArray.contains(sChatStr)) {
					sChatIdArray.add(sChatStr);
					recordArray.add(0, object);
				}
			} catch (JSONException e) {
				try {
					arrays.getJSONArray(i);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}
    }
    
    // Connects with a 5-second timeout and decodes the body only when the status is 200. It
    // returns null for any other status or any error.
    public static Bitmap getBitmap(String path) {
    	Bitmap bit = null;
		try {
			URL urlimg = new URL(path);
			HttpURLConnection connet = (HttpURLConnection) urlimg
					.openConnection();
			connet.setConnectTimeout(5000); // 超时
			InputStream is = connet
					.getInputStream();
			
			if (connet.getResponseCode() == 200) {
				bit = BitmapFactory.decodeStream(is);
			}
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bit;
	}
    
	private static Bitmap currentBitmap;
	
	// Downloads like getBitmap, then scales the image by 1.4 across and 1.8 down with filtering.
	// For example, a 100×100 image becomes 140×180. A stream that cannot be decoded ends in the
	// catch block and gives null.
	public static Bitmap getShareBitmap(String path){
		
		Bitmap mScaleBitmap = null;
		try {
			URL urlimg = new URL(path);
			HttpURLConnection connet = (HttpURLConnection) urlimg
					.openConnection();
			connet.setConnectTimeout(5000); // 超时
			connet.setRequestMethod("GET");
			InputStream is = connet
					.getInputStream();
			//解码图片
			if (connet.getResponseCode() == 200) {
				Bitmap mCurBitmap = BitmapFactory.decodeStream(is);
				float sx = 1.4f;
				float sy = 1.8f;
				int width = mCurBitmap.getWidth();
			    int height = mCurBitmap.getHeight();
			    Matrix matrix = new Matrix();
			    matrix.preScale(sx, sy);
			    mScaleBitmap = Bitmap.createBitmap(mCurBitmap,0,0,width,height,matrix,true);
			}
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mScaleBitmap;
	}
	
	// Builds the disease-list task and hands it to the activity's add method without starting it
	// here. On code 200 the response data is stored as JSON under BasicActivity.GET_DISEASE.
	public static void getDisease(final BasicActivity activity, final SharedPreferences.Editor edit) {
		
		TreatmentGetDiseaseTask mGetDiseaseTask = new TreatmentGetDiseaseTask();
		TreatmentGetDiseaseRequest req = new TreatmentGetDiseaseRequest();
		mGetDiseaseTask.setRequest(req);
		mGetDiseaseTask.addListener(new NetTaskListener<TreatmentGetDiseaseTask.TreatmentGetDiseaseRequest, TreatmentGetDiseaseTask.TreatmentGetDiseaseResponse>() {

			@Override
			public void onComplete(INetTask<TreatmentGetDiseaseRequest, TreatmentGetDiseaseResponse> inetTask, TreatmentGetDiseaseResponse response) {
			
				if (response != null && response.code == 200) {
					try {
						edit.putString(BasicActivity.GET_DISEASE, JsonUtil.convert(response.data)).apply();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onException(INetTask<TreatmentGetDiseaseRequest, TreatmentGetDiseaseResponse> inetTask, Exception exception) {
			}
		});
		
		activity.add(mGetDiseaseTask);			
	}
}
