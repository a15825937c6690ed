/*
 * Shows notification rows from TipMessageVo items. Each call inflates item_tip_message_ver_205,
 * puts the message text in one TextView and a relative time in the other, and marks unread items
 * with an icon to the right of the time. Items must be TipMessageVo, because the result of getItem
 * is cast directly.
 */
package com.mivatec.skin.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.vo.TipMessageVo;

import java.util.ArrayList;

public class Ver205NotifyAdapter extends BaseListAdapter {
	
	private Activity myContext;
	
	public static final String type104 = "账户收到退款";
	public static final String type2001 = "您的问题已被接单";
	public static final String type2003 = "您的问题已被解答";
	
	public Ver205NotifyAdapter(Activity myContext, ArrayList<?> list) {
		super(myContext, list);
		this.myContext = myContext;
	}
	
	@Override
	public Object getItem(int position) {
		
		return super.getItem(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(CommonUtility.isNull(holder)){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_tip_message_ver_205, null);
			holder.tipTime=(TextView)convertView.findViewById(R.id.text_tip_date);
			holder.tipContent=(TextView)convertView.findViewById(R.id.text_tip_content);
		}else{
			holder = (ViewHolder) CommonUtility.getViewHolderTag(convertView);
		}
		
		TipMessageVo bean = (TipMessageVo) getItem(position);
		
		// Every messageType takes the default branch. An item with readState 0 gets the unread
		// icon, and its bounds are set to the icon's minimum size because setCompoundDrawables
		// draws nothing without bounds.
		switch (bean.messageType) {
		default:
			// 未读消息在时间右侧显示标记
			if(bean.readState==0){
                Drawable right = myContext.getResources().getDrawable(R.drawable.systemmsg_unread);
                right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
                holder.tipTime.setCompoundDrawables(null, null, right, null);
			}
			break;
		}
        // A null time leaves the time text as inflated. Otherwise the value is formatted with the
        // range 0 to 16 and then turned into a time-difference text.
        if(bean.time != null){
        	String time = CommonUtility.formatDateSession(bean.time, 0, 16);
        	String currentTime = CommonUtility.getTimeDiff(time, 0, 16);
        	holder.tipTime.setText(currentTime);
        }
		holder.tipContent.setText(bean.message);
		return convertView;
	}
	
	class ViewHolder{
		TextView tipTime;
		TextView tipContent;
	}
}
