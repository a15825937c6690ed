/*
 * Lets the user pick a target for sharing a web link with a title and description, through two
 * static share methods and the instance method sharesss. The action-sheet versions list four
 * targets in a fixed order (WeChat friend, WeChat moments, Sina Weibo, QQ friend) and map the
 * clicked position onto the matching helper, while the five-argument share shows a bottom dialog
 * from the share layout that also offers copying the link. WeChat and QQ go straight to their
 * helpers; Weibo is tried only when the Weibo app reports itself installed, using the patient app
 * key from GlobalSettings.
 */
package com.mivatec.skin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.o.app.ui.OActionSheet;
import cn.o.app.ui.OActionSheet.OActionItem;
import cn.o.app.ui.OActionSheet.OnActionItemClickListener;
import cn.o.app.ui.ODialog;
import cn.weldevel.R;

import com.soltazo.common.share.ShareQQUtils;
import com.soltazo.common.share.ShareWXUtils;
import com.soltazo.common.share.ShareWeiboUtils;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;

import java.util.ArrayList;

public class ShareUtil {

	/**
	 * Shows the four-target action sheet, giving WeChat the launcher icon as its resource and no
	 * picture.
	 */
	public static void share(final Context context, final String url, final Object title, final Object description){
    	//弹出对话框
			final ArrayList<OActionItem> dataProvider=new ArrayList<OActionItem>();
			// Item order matters: the click listener below relies on these positions, 0 through 3.
			OActionItem item=new OActionItem();
			item.setText("分享至微信好友");
			dataProvider.add(item);
			item=new OActionItem();
			item.setText("分享至微信朋友圈");
			dataProvider.add(item);
			item=new OActionItem();
			item.setText("分享至新浪微博");
			dataProvider.add(item);
			item=new OActionItem();
			item.setText("分享给QQ好友");
			dataProvider.add(item);
			
			OActionSheet<OActionItem> actionSheet=new OActionSheet<OActionItem>(context);
			actionSheet.setCancel("取消");
			actionSheet.setDataProvider(dataProvider);
			actionSheet.show( false,true);
			// The listener captures context, url, title and description for use when an item is
			// clicked.
			actionSheet.setOnActionItemClickListener(new OnActionItemClickListener<OActionItem>() {

				@Override
				public void onItemClick(OActionSheet<OActionItem> sheet,
						View v, int position, OActionItem dataItem) {
					try {
						// Positions 0 and 1 share one call; position != 0 is true only for
						// position 1, the moments item. Any exception from a share helper is
						// caught and printed.
						switch (position) {
						case 0:
						case 1: {
							ShareWXUtils.getInstance(context)
							.share2WXWEB(url, title, description,
									position != 0, R.drawable.ic_launcher, null);
						}
							break;
						case 2: {
							ShareWeiboUtils shareWeiboUtils = ShareWeiboUtils.getInstance(context);
							IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context,
							GlobalSettings.WEIBO_APP_KEY_PATIENT);
							try {
								// When the Weibo app is not installed nothing is shared and no
								// message is shown.
								boolean isInstall = mWeiboShareAPI.isWeiboAppInstalled();
								if (isInstall) {
									// The launcher icon is decoded as the Weibo thumbnail on each
									// click of this item.
									Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
									WebpageObject webpageObj = shareWeiboUtils.getWebpageObj(
											title, description,
											bitmap, url);
									WeiboMultiMessage weiboMessage=new WeiboMultiMessage();  
							        weiboMessage.mediaObject = webpageObj;
									SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
									request.transaction = String.valueOf(System
											.currentTimeMillis());
									request.multiMessage = weiboMessage;
									shareWeiboUtils.share(webpageObj);
								}
							} catch (WeiboShareException e) {
								e.printStackTrace();
							}
						}
							break;
						case 3:
							ShareQQUtils.getInstance(context).share(url, title,
									description);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
		
	}
	
	/**
	 * Unlike the action-sheet versions, this can pass a caller-supplied picture; pic may be null,
	 * in which case WeChat receives null and Weibo falls back to the ic_share_wb drawable.
	 */
	public static void share(final Context context, final String url, final Object title, final Object description,final Bitmap pic) {
		final ODialog mdialog = new ODialog(context);
		View view = LayoutInflater.from(context).inflate(R.layout.share, null);
		// Full width and content height, so the share panel spans the bottom of the screen.
		mdialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The clipboard manager is fetched once here and reused by the copy button.
		final ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		TextView copy = (TextView) view.findViewById(R.id.share_copy);
		copy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies only the url, not the title or description, then closes the dialog.
				cmb.setText(url);
				mdialog.dismiss();
			}
		});
		TextView weixin = (TextView) view.findViewById(R.id.share_weixin);
		weixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// false here and true in the next button select the WeChat friend and moments
				// targets, matching the boolean the action-sheet versions derive from the
				// position.
				ShareWXUtils.getInstance(context)
				.share2WXWEB(url, title, description,
						false, R.drawable.ic_share_wb, pic);
				mdialog.dismiss();
			}
		});
		TextView friend = (TextView) view.findViewById(R.id.share_friend);
		friend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareWXUtils.getInstance(context)
				.share2WXWEB(url, title, description,
						true, R.drawable.ic_share_wb, pic);
				mdialog.dismiss();
			}
		});
		TextView qq = (TextView) view.findViewById(R.id.share_qq);
		qq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// QQ receives no picture even when pic is given.
				ShareQQUtils.getInstance(context).share(url, title,
						description);
				mdialog.dismiss();
			}
		});
		
		TextView weibo = (TextView) view.findViewById(R.id.share_weibo);
		weibo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A WeiboShareException is caught inside, so the dismiss below still runs; other
				// runtime exceptions from the helpers propagate and skip the dismiss.
				try {
					ShareWeiboUtils shareWeiboUtils = ShareWeiboUtils.getInstance(context);
					IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context,
					GlobalSettings.WEIBO_APP_KEY_PATIENT);
					boolean isInstall = mWeiboShareAPI.isWeiboAppInstalled();
					if (isInstall) {
						Bitmap bitmap;
						// A null pic falls back to the bundled ic_share_wb image, so Weibo gets
						// that thumbnail instead.
						if(pic == null){
							bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_share_wb);
						}else{
							bitmap = pic;
						}
						WebpageObject webpageObj = shareWeiboUtils.getWebpageObj(
								title, description,
								bitmap, url);
						WeiboMultiMessage weiboMessage=new WeiboMultiMessage();  
				        weiboMessage.mediaObject = webpageObj;
						SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
						request.transaction = String.valueOf(System
								.currentTimeMillis());
						request.multiMessage = weiboMessage;
						shareWeiboUtils.share(webpageObj);
					}
				} catch (WeiboShareException e) {
					e.printStackTrace();
				}
				mdialog.dismiss();
			}
		});
		// Gravity and the slide animation are set on the window before show, so the dialog opens
		// anchored to the bottom edge.
		WindowManager.LayoutParams attributes = mdialog.getWindow().getAttributes();
		attributes.gravity = Gravity.BOTTOM;
		mdialog.getWindow().setAttributes(attributes);
		mdialog.setWindowAnimations(R.style.ActionSheetAnim);
		mdialog.requestLayout();
		mdialog.show();
	}
	
	/**
	 * Same four-target sheet as the first share, but as an instance method that passes pic to
	 * WeChat and uses ic_share_wb as the resource; the Weibo branch substitutes that drawable when
	 * pic is null.
	 */
	public void sharesss(final Context context, final String url, final Object title, final Object description,final Bitmap pic){
		//弹出对话框
				final ArrayList<OActionItem> dataProvider=new ArrayList<OActionItem>();
				OActionItem item=new OActionItem();
				item.setText("分享至微信好友");
				dataProvider.add(item);
				item=new OActionItem();
				item.setText("分享至微信朋友圈");
				dataProvider.add(item);
				item=new OActionItem();
				item.setText("分享至新浪微博");
				dataProvider.add(item);
				item=new OActionItem();
				item.setText("分享给QQ好友");
				dataProvider.add(item);
				
				OActionSheet<OActionItem> actionSheet=new OActionSheet<OActionItem>(context);
				actionSheet.setCancel("取消");
				actionSheet.setDataProvider(dataProvider);
				actionSheet.show( false,true);
				actionSheet.setOnActionItemClickListener(new OnActionItemClickListener<OActionItem>() {

					@Override
					public void onItemClick(OActionSheet<OActionItem> sheet,
							View v, int position, OActionItem dataItem) {
						try {
							// Same position mapping as the static version: 0 and 1 to WeChat with
							// position 1 as moments, 2 to Weibo, 3 to QQ.
							switch (position) {
							case 0:
							case 1: {
								ShareWXUtils.getInstance(context)
								.share2WXWEB(url, title, description,
										position != 0, R.drawable.ic_share_wb, pic);
							}
								break;
							case 2: {
								ShareWeiboUtils shareWeiboUtils = ShareWeiboUtils.getInstance(context);
								IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context,
								GlobalSettings.WEIBO_APP_KEY_PATIENT);
								try {
									// Weibo is skipped silently when its app is not installed.
									boolean isInstall = mWeiboShareAPI.isWeiboAppInstalled();
									if (isInstall) {
										Bitmap bitmap;
										if(pic == null){
											bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_share_wb);
										}else{
											bitmap = pic;
										}
										WebpageObject webpageObj = shareWeiboUtils.getWebpageObj(
												title, description,
												bitmap, url);
										WeiboMultiMessage weiboMessage=new WeiboMultiMessage();  
								        weiboMessage.mediaObject = webpageObj;
										SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
										request.transaction = String.valueOf(System
												.currentTimeMillis());
										request.multiMessage = weiboMessage;
										shareWeiboUtils.share(webpageObj);
									}
								} catch (WeiboShareException e) {
									e.printStackTrace();
								}
							}
								break;
							// QQ gets only url, title and description; pic is not passed.
							case 3:
								ShareQQUtils.getInstance(context).share(url, title,
										description);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
	}
}
