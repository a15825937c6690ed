/*
 * Lets the user view, add and remove pictures for one field of the signed-in user's profile,
 * chosen by the "identity_key" extra (Certificate, Employee_Card or IdCard). The field's current
 * value is read from GlobalSettings.sUser into a JSONArray and shown by ZhengshuAdapter. To add a
 * picture, an action sheet starts a camera or gallery task, and uploadZhengshu posts the file with
 * SYS.UploadPic. On success it writes the returned reference into the field with User.Set. Each
 * successful User.Set reply replaces GlobalSettings.sUser and reloads the array, so the list
 * follows the server copy.
 */
package com.mivatec.skin;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.media.PickPhotoTask;
import cn.o.app.media.PickPhotoTask.PickPhotoListener;
import cn.o.app.media.TakePhotoTask;
import cn.o.app.media.TakePhotoTask.TakePhotoListener;
import cn.o.app.ui.OActionSheet;
import cn.o.app.ui.OActionSheet.OActionItem;
import cn.o.app.ui.OActionSheet.OnActionItemClickListener;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseAdapter;
import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadZhengshuActivity extends BasicActivity
{
	/**
	 * Profile field this screen edits; it is also the parameter name sent in User.Set.
	 */
	private String key;
	private ZhengshuAdapter adapter;
	/**
	 * Picture entries shown in the list; replaced after each successful update.
	 */
	JSONArray array;
	private ListView list_zhengshu;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_zhengshu);
		init();
		String title = getIntent().getStringExtra("identity_key_title");
		setNavTitle(title);
		setNavRightBtn("上传");
		// If the extra is absent, key is null and key.equals below throws inside the try, so the
		// exception is printed and array stays null.
		key = getIntent().getStringExtra("identity_key");
		try
		{
			if (key.equals("Certificate"))
			{
				// JsonUtil.convert turns the field's value into a JSON string that is parsed as an
				// array; a parse failure is printed and leaves array unset.
				array = new JSONArray(JsonUtil.convert(GlobalSettings.sUser.Certificate));
			} else if (key.equals("Employee_Card"))
			{
				array = new JSONArray(JsonUtil.convert(GlobalSettings.sUser.Employee_Card));
			} else if (key.equals("IdCard"))
			{
				array = new JSONArray(JsonUtil.convert(GlobalSettings.sUser.IdCard));
			} else
			{
				// Any other key gives an empty list.
				array = new JSONArray();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		list_zhengshu = (ListView) findViewById(R.id.list_zhengshu);
		adapter = new ZhengshuAdapter(UploadZhengshuActivity.this, array, key);
		list_zhengshu.setAdapter(adapter);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
		case R.id.btn_left:
			finish();
			break;
		// The right nav button opens a two-entry action sheet with a cancel button.
		case R.id.text_right:
			ArrayList<OActionItem> dataProvider = new ArrayList<OActionItem>();

			OActionItem action = new OActionItem();
			action.setText("拍照");
			dataProvider.add(action);

			action = new OActionItem();
			action.setText("从手机相册选择");
			dataProvider.add(action);

			OActionSheet<OActionItem> actionSheet = new OActionSheet<OActionItem>(this);
			actionSheet.setCancel("取消");
			actionSheet.setDataProvider(dataProvider);
			actionSheet.show(false, true);
			// which is the entry index: 0 is the first item added (camera), 1 the second
			// (gallery).
			actionSheet.setOnActionItemClickListener(new OnActionItemClickListener<OActionItem>()
			{
				@Override
				public void onItemClick(OActionSheet<OActionItem> actionSheet, View v, int which, OActionItem data)
				{
					if (which == 0)
					{
						TakePhotoTask takePhotoTask = new TakePhotoTask(UploadZhengshuActivity.this, 2);
						takePhotoTask.takePhoto();
						takePhotoTask.setListener(new TakePhotoListener()
						{
							@Override
							public void onComplete(Uri photoUri)
							{
								// getPath gives the path part of the photo Uri, which
								// uploadZhengshu opens as a File.
								String path = photoUri.getPath();
								uploadZhengshu(path);
							}
						});
					}
					if (which == 1)
					{
						PickPhotoTask pickPhotoTask = new PickPhotoTask(UploadZhengshuActivity.this, 3);
						pickPhotoTask.pickPhoto(1, "");
						pickPhotoTask.setListener(new PickPhotoListener()
						{
							@Override
							public void onComplete(String path)
							{
								uploadZhengshu(path);
							}
						});
					}
				}
			});
			break;
		}
	}

	/**
	 * Two-step upload: nothing happens if the file does not exist; otherwise it is posted, and
	 * only a non-null reply that passes response200 leads to the User.Set request. Errors in
	 * either step are printed, not shown to the user.
	 */
	protected void uploadZhengshu(String path)
	{
		File file = new File(path);
		if (file.exists())
		{
			HashMap<String, Object> postData = new HashMap<String, Object>();
			postData.put("token", GlobalSettings.sToken);
			// The File object itself goes into the map and is sent as the pic parameter.
			postData.put("pic", file);
			postData.put("api", "SYS.UploadPic");
			RequestTaskIntercept.requestIntercept(getContext(), "mf_test/handler.aspx", new RequestHandler(getContext(), new HandlerCallback()
			{
				@Override
				public void callback(Object result)
				{
					if (!CommonUtility.isNull(result))
					{
						try
						{
							JSONObject jsonO = (JSONObject) result;
							if (CommonUtility.response200(jsonO))
							{
								// Res of the upload reply holds the stored picture reference; this
								// local shadows the method's path parameter.
								final String path = jsonO.getString("Res");
								HashMap<String, Object> postData = new HashMap<String, Object>();
								postData.put("token", GlobalSettings.sToken);
								// The field named by key is set to the new picture reference.
								postData.put(key, path);
								postData.put("api", "User.Set");
								RequestTaskIntercept.requestIntercept(getContext(), "mf_test/handler.aspx", new RequestHandler(getContext(), new HandlerCallback()
								{

									@Override
									public void callback(Object result)
									{
										if (!CommonUtility.isNull(result))
										{
											JSONObject jsonO = (JSONObject) result;
											if (CommonUtility.response200(jsonO))
											{
												try
												{
													// Res holds the full updated user, so it replaces
													// the global user, and the array is rebuilt from it
													// with the same key branching as onCreate.
													GlobalSettings.sUser = JsonUtil.convertFromObject(jsonO.getJSONObject("Res"), User.class);
													if (key.equals("Certificate"))
													{
														array = new JSONArray(JsonUtil.convert(GlobalSettings.sUser.Certificate));
													} else if (key.equals("Employee_Card"))
													{
														array = new JSONArray(JsonUtil.convert(GlobalSettings.sUser.Employee_Card));
													} else if (key.equals("IdCard"))
													{
														array = new JSONArray(JsonUtil.convert(GlobalSettings.sUser.IdCard));
													} else
													{
														array = new JSONArray();
													}
													// Hands the rebuilt array to the adapter so the list
													// redraws.
													adapter.notifyUpdate(array);
												} catch (Exception e)
												{
													e.printStackTrace();
												}
											}
										}
									}
								}), postData);
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}), postData);
		}
	}

	/**
	 * Row adapter for the picture list; param holds the profile field name used when a delete is
	 * sent.
	 */
	public static class ZhengshuAdapter extends BaseAdapter implements View.OnClickListener
	{
		private String param;

		protected BitmapUtils mBitmapUtils;

		class ViewHolder
		{
			ImageView img_icon;
		}

		public ZhengshuAdapter(Activity context, JSONArray array)
		{
			super(context, array);
			// BitmapUtils loads and shows the images from the URLs built in getView.
			mBitmapUtils = new BitmapUtils(context);
		}

		public ZhengshuAdapter(Activity context, JSONArray array, String param)
		{
			this(context, array);
			this.param = param;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = null;
			ViewHolder viewHolder = null;
			// Rows are reused: a new one is inflated only when convertView is null, with its
			// ImageView kept in a ViewHolder tag.
			if (CommonUtility.isNull(convertView))
			{
				viewHolder = new ViewHolder();
				view = inflater.inflate(R.layout.item_zhengshu, null);
				viewHolder.img_icon = (ImageView) view.findViewById(R.id.img_icon);
				CommonUtility.setViewHolderTag(view, viewHolder);
			} else
			{
				view = convertView;
				viewHolder = (ViewHolder) CommonUtility.getViewHolderTag(view);
			}
			String pic_path = (String) getItem(position);
			// The delete text is looked up on each call and given the adapter itself as click
			// listener, so every row's delete runs the same onClick.
			TextView text_delete_zhengzhuang = (TextView) view.findViewById(R.id.text_delete_zhengzhuang);
			text_delete_zhengzhuang.setOnClickListener(this);
			// Entries that do not contain GlobalSettings.HTTP are expanded into a full image URL
			// with Constant.IMG_SRC appended; entries that do contain it are used as they are.
			if (!pic_path.contains(GlobalSettings.HTTP))
			{
				pic_path = "http://pics.example/mfpic/" + pic_path + Constant.IMG_SRC;
			}
			mBitmapUtils.display(viewHolder.img_icon, pic_path);
			return view;
		}

		@Override
		public Object getItem(int position)
		{
			try
			{
				// Returns the entry as a string; an out-of-range index is printed and gives null.
				return array.getString(position);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Sends User.Set with the field set to an empty string, whichever row was tapped. On
		 * success, the global user is replaced and the list is reloaded.
		 */
		@Override
		public void onClick(View view)
		{
			HashMap<String, Object> postData = new HashMap<String, Object>();
			postData.put("token", GlobalSettings.sToken);
			postData.put(param, "");
			postData.put("api", "User.Set");
			RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback()
			{

				@Override
				public void callback(Object result)
				{
					if (!CommonUtility.isNull(result))
					{
						JSONObject jsonO = (JSONObject) result;
						if (CommonUtility.response200(jsonO))
						{
							try
							{
								GlobalSettings.sUser = JsonUtil.convertFromObject(jsonO.getJSONObject("Res"), User.class);
								// The array here is read directly from the reply's Res array for
								// param, not rebuilt through JsonUtil as in the activity.
								array = jsonO.getJSONObject("Res").getJSONArray(param);
								notifyUpdate(array);
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}

				}
			}), postData);
		}

	}

}
