/*
 * An order-list adapter that shows each order's time, status, first product, prices and total item
 * count, plus up to two action buttons chosen by the order's Status code. A click on a button
 * reads the row's order from the button's tag. It then cancels the order, confirms receipt or
 * opens the payment screen. The cancel and confirm requests run as network tasks. On a 200 result
 * they rewrite the matching order's Status in the list, redraw, and post a Message to the optional
 * Handler with the order id and new status. The Message uses what 1 for cancel and what 0 for
 * confirm.
 */
package com.mellatro.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.BusinessOrderPayActivity_v230;
import com.mivatec.skin.net.BusinessOrderCancelTask;
import com.mivatec.skin.net.BusinessOrderCommitTask;
import com.mivatec.skin.net.BusinessUserGetOrderTask;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.vo.Goods;

import java.util.ArrayList;

/**
 * 商家的订单列表adiapter
 */
public class BusinessUserOrderAdapter extends BaseListAdapter implements View.OnClickListener {


    private Activity myContext;
    private LayoutInflater myInflater;

    /**
     * The caller's list, held by reference; the network callbacks change Status on its items in
     * place.
     */
    private ArrayList<BusinessUserGetOrderTask.MallOrderData> list;

    /**
     * Created once per adapter and used to load each row's first product picture.
     */
    protected BitmapUtils mBitmapUtils;
    /**
     * May be null, in which case status changes are applied locally but no Message is sent.
     */
    private Handler myHandler;

    public BusinessUserOrderAdapter(Activity myContext, ArrayList<BusinessUserGetOrderTask.MallOrderData> list, Handler handler) {
        super();
        this.myContext = myContext;
        this.myInflater = LayoutInflater.from(myContext);
        mBitmapUtils = new BitmapUtils(myContext);
        this.list = list;
        myHandler = handler;
    }

    /**
     * Swaps in a new list and redraws; callbacks for requests still running update whichever list
     * is current when they finish.
     */
    public void notifyUpdateBySelf(ArrayList<BusinessUserGetOrderTask.MallOrderData> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BusinessUserGetOrderTask.MallOrderData getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Defers to BaseListAdapter rather than using the order's MOID.
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row and caches its views in a ViewHolder on first use; recycled rows take
        // the holder from the view's tag.
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.business_order_list_item, null);
            holder = new ViewHolder();
            holder.item_order_cost = (TextView) convertView.findViewById(R.id.item_order_cost);
            holder.item_order_all_cost = (TextView) convertView.findViewById(R.id.item_order_all_cost);
            holder.item_order_comment_state = (TextView) convertView.findViewById(R.id.item_order_comment_state);
            holder.item_order_comment_time = (TextView) convertView.findViewById(R.id.item_order_comment_time);
            holder.item_order_content = (TextView) convertView.findViewById(R.id.item_order_content);
            holder.item_order_head_img = (OImageView) convertView.findViewById(R.id.item_order_head_img);
            holder.item_order_user_wantdo_but1 = (TextView) convertView.findViewById(R.id.item_order_user_wantdo_but1);
            holder.item_order_user_wantdo_but2 = (TextView) convertView.findViewById(R.id.item_order_user_wantdo_but2);
            holder.item_order_all_cost = (TextView) convertView.findViewById(R.id.item_order_all_cost);
            holder.item_order_count = (TextView) convertView.findViewById(R.id.item_order_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BusinessUserGetOrderTask.MallOrderData item = getItem(position);

        holder.item_order_comment_time.setText(item.CreateTime.toString());
        // Codes 0 to 5 mean new, paid, expired, cancelled, shipped and completed. Each case sets
        // both buttons' visibility because rows are recycled. A code outside 0 to 5 matches no
        // case and leaves the recycled row's previous status text and buttons in place.
        switch (item.Status) {
            case 0:
                //0订单新建 1完成支付 2订单过期 3订单取消 4发货 5订单完成
                //待付款
                holder.item_order_comment_state.setText("待付款");
                holder.item_order_comment_state.setTextColor(myContext.getResources().getColor(R.color.pay_text_color));
                // A new order offers "cancel order" on button 1 and "pay" on button 2; the
                // paddings are set again after the backgrounds.
                holder.item_order_user_wantdo_but1.setVisibility(View.VISIBLE);
                holder.item_order_user_wantdo_but1.setText("取消订单");
                holder.item_order_user_wantdo_but1.setBackgroundResource(R.drawable.business_order_cancle_button);
                holder.item_order_user_wantdo_but1.setPadding(20, 6, 20, 6);
                holder.item_order_user_wantdo_but2.setVisibility(View.VISIBLE);
                holder.item_order_user_wantdo_but2.setText("付款");
                holder.item_order_user_wantdo_but2.setTextColor(myContext.getResources().getColor(R.color.pay_text_color));

                holder.item_order_user_wantdo_but2.setPadding(20, 6, 20, 6);
                break;
            case 1:
                holder.item_order_comment_state.setText("待发货");
                holder.item_order_comment_state.setTextColor(myContext.getResources().getColor(R.color.item_order_zhifu_state_daifahuo));
                holder.item_order_user_wantdo_but1.setVisibility(View.GONE);
                holder.item_order_user_wantdo_but2.setVisibility(View.GONE);
                break;
            case 2:
                holder.item_order_comment_state.setText("已过期");
                holder.item_order_comment_state.setTextColor(myContext.getResources().getColor(R.color.text_tip));
                holder.item_order_user_wantdo_but1.setVisibility(View.GONE);
                holder.item_order_user_wantdo_but2.setVisibility(View.GONE);
                break;
            case 3:
                holder.item_order_comment_state.setText("已取消");
                holder.item_order_comment_state.setTextColor(myContext.getResources().getColor(R.color.text_tip));
                holder.item_order_user_wantdo_but1.setVisibility(View.GONE);
                holder.item_order_user_wantdo_but2.setVisibility(View.GONE);
                break;
            // A shipped order offers only "confirm receipt" on button 1, drawn with the shipped
            // colour and the commit background.
            case 4:
                //已发货 待收货
                holder.item_order_comment_state.setText("已发货");
                holder.item_order_comment_state.setTextColor(myContext.getResources().getColor(R.color.item_order_zhifu_state_yifahuo));
                holder.item_order_user_wantdo_but1.setVisibility(View.VISIBLE);
                holder.item_order_user_wantdo_but1.setText("确认收货");
                holder.item_order_user_wantdo_but1.setTextColor(myContext.getResources().getColor(R.color.item_order_zhifu_state_yifahuo));
                holder.item_order_user_wantdo_but1.setBackgroundResource(R.drawable.business_order_commit_button);
                holder.item_order_user_wantdo_but1.setPadding(20, 6, 20, 6);
                holder.item_order_user_wantdo_but2.setVisibility(View.GONE);
                break;
            case 5:
                holder.item_order_comment_state.setText("已完成");
                holder.item_order_comment_state.setTextColor(myContext.getResources().getColor(R.color.item_order_zhifu_state_daipingjia));
                holder.item_order_user_wantdo_but1.setVisibility(View.GONE);
                holder.item_order_user_wantdo_but2.setVisibility(View.GONE);
                break;
        }

        // Both buttons go to this adapter's onClick, which tells them apart by view id.
        holder.item_order_user_wantdo_but1.setOnClickListener(this);
        holder.item_order_user_wantdo_but2.setOnClickListener(this);

        // Shows the first product's unit price, so the order must hold at least one entry in
        // Goods.
        holder.item_order_cost.setText("￥" + item.Goods.get(0).Value.Price);
        holder.item_order_all_cost.setText("￥" + item.Total_Price);


        // Adds up the per-product quantities; counts of 2 and 3 show as "*5".
        int allMall = 0;
        for (BusinessUserGetOrderTask.IntegerValue count : item.Goods_Count) {
            allMall += count.Value;
        }
        holder.item_order_count.setText("*" + allMall);
        Goods fristData = item.Goods.get(0);
        // With no picture, the image view is cleared.
        if (fristData.Value.Pic.size() > 0) {
            CommonUtility.displayHeadImageOnly(holder.item_order_head_img, mBitmapUtils, fristData.Value.Pic.get(0), null, GlobalSettings.sUser.Sex);
        } else {
            holder.item_order_head_img.setImageDrawable(null);
        }
        holder.item_order_content.setText(fristData.Value.Name);

        // The order is stored on both buttons so that onClick can act on it without knowing the
        // row position.
        holder.item_order_user_wantdo_but1.setTag(R.id.tag_obj_viewholder, item);
        holder.item_order_user_wantdo_but2.setTag(R.id.tag_obj_viewholder, item);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Both buttons carry the order tag set in getView, so it is present for either id.
        final BusinessUserGetOrderTask.MallOrderData onClickData = (BusinessUserGetOrderTask.MallOrderData) v.getTag(R.id.tag_obj_viewholder);
        if (v.getId() == R.id.item_order_user_wantdo_but1) {
            // Button 1's action depends on the current Status: 0 cancels and 4 confirms receipt.
            // Status 5 does nothing, and button 1 is hidden for it anyway.
            switch (onClickData.Status) {
                case 0:
                    //订单取消
                    cancleOrder(onClickData);
                    break;
                case 4: //确认收货
                    commitOrder(onClickData);
                    break;
                case 5: //评价
                    break;
            }
        } else if (v.getId() == R.id.item_order_user_wantdo_but2) {
            //支付
            if (onClickData.Status == 0) {
                //跳转至支付
                Intent intent = new Intent();
                intent.setClass(myContext, BusinessOrderPayActivity_v230.class);
                intent.putExtra("xiadan", false);
                try {
                    intent.putExtra("malldata", JsonUtil.convert(onClickData));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                myContext.startActivity(intent);
            }
        }
    }

    //确认收货
    private void commitOrder(final BusinessUserGetOrderTask.MallOrderData onclickData) {
        // Sends the order's MOID as a decimal string in the moids field.
        BusinessOrderCommitTask task = new BusinessOrderCommitTask();
        BusinessOrderCommitTask.BusinessOrderCommitRequest request = new BusinessOrderCommitTask.BusinessOrderCommitRequest();
        request.moids = onclickData.MOID + "";
        task.setRequest(request);
        task.addListener(new NetTaskListener<BusinessOrderCommitTask.BusinessOrderCommitRequest, BusinessOrderCommitTask.BusinessOrderCommitResponse>() {
            @Override
            public void onComplete(INetTask<BusinessOrderCommitTask.BusinessOrderCommitRequest, BusinessOrderCommitTask.BusinessOrderCommitResponse> task, BusinessOrderCommitTask.BusinessOrderCommitResponse businessOrderCommitResponse) {
                // On 200, every list item with the same MOID is set to 5 and triggers a redraw. It
                // also sends a what-0 Message with "id" and "status" 5, and the loop does not stop
                // at the first match.
                if (businessOrderCommitResponse.ResultCode == 200) {
                    if (list != null) {
                        for (BusinessUserGetOrderTask.MallOrderData item : list) {
                            if (item.MOID == onclickData.MOID) {
                                item.Status = 5;
                                notifyDataSetChanged();
                                if (myHandler != null) {
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("id", onclickData.MOID);
                                    bundle.putInt("status", 5);
                                    msg.setData(bundle);
                                    msg.what = 0;
                                    myHandler.sendMessage(msg);
                                }
                            }
                        }
                    }
                } else {
                    // A failed result shows a short toast only when the server gave a non-empty
                    // message; otherwise the failure is silent.
                    if (businessOrderCommitResponse.ResultMessage != null && !businessOrderCommitResponse.ResultMessage.isEmpty()) {
                        Toast.makeText(myContext, businessOrderCommitResponse.ResultMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onException(INetTask<BusinessOrderCommitTask.BusinessOrderCommitRequest, BusinessOrderCommitTask.BusinessOrderCommitResponse> task, Exception e) {
                // Network or parsing errors are shown raw as the exception's text.
                show(e.toString());
            }
        });

        // The context is set before start so the task has it when it runs.
        task.setContext(myContext);
        task.start();
    }

    /**
     * 取消订单
     *
     * @param onClickData
     */
    private void cancleOrder(final BusinessUserGetOrderTask.MallOrderData onClickData) {
        BusinessOrderCancelTask task = new BusinessOrderCancelTask();
        BusinessOrderCancelTask.BusinessOrderCancelRequest request = new BusinessOrderCancelTask.BusinessOrderCancelRequest();
        // Cancels by MOID, sent as a decimal string in the singular moid field.
        request.moid = onClickData.MOID + "";
        task.setRequest(request);
        task.addListener(new NetTaskListener<BusinessOrderCancelTask.BusinessOrderCancelRequest, BusinessOrderCancelTask.BusinessOrderCancelResponse>() {
            @Override
            public void onComplete(INetTask<BusinessOrderCancelTask.BusinessOrderCancelRequest, BusinessOrderCancelTask.BusinessOrderCancelResponse> task, BusinessOrderCancelTask.BusinessOrderCancelResponse businessOrderCancelResponse) {
                // On 200, the code confirms with a toast and sets each matching order to 3. It
                // redraws and sends a what-1 Message with "id" and "status" 3.
                if (businessOrderCancelResponse.ResultCode == 200) {
                    show("订单取消成功");
                    if (list != null) {
                        for (BusinessUserGetOrderTask.MallOrderData data : list) {
                            if (data.MOID == onClickData.MOID) {
                                data.Status = 3;
                                notifyDataSetChanged();
                                if (myHandler != null) {
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("id", onClickData.MOID);
                                    bundle.putInt("status", 3);
                                    msg.setData(bundle);
                                    msg.what = 1;
                                    myHandler.sendMessage(msg);
                                }
                            }
                        }
                    }
                } else {
                    if (businessOrderCancelResponse.ResultMessage != null && !businessOrderCancelResponse.ResultMessage.isEmpty()) {
                        // A server message containing "out" is replaced by a timeout notice; any
                        // other non-empty message is shown as given.
                        if (businessOrderCancelResponse.ResultMessage.contains("out")) {
                            show("网络连接超时");
                        } else {
                            show(businessOrderCancelResponse.ResultMessage);
                        }
                    }
                }
            }

            @Override
            public void onException(INetTask<BusinessOrderCancelTask.BusinessOrderCancelRequest, BusinessOrderCancelTask.BusinessOrderCancelResponse> task, Exception e) {
                show(e.toString());
            }
        });
        task.setContext(myContext);
        task.start();
    }

    /**
     * Uses a long toast, while a failed confirm-receipt result uses a short one.
     */
    private void show(String txt) {
        Toast.makeText(myContext, txt, Toast.LENGTH_LONG).show();
    }


    class ViewHolder {
        TextView item_order_cost;
        TextView item_order_all_cost;
        OImageView item_order_head_img;
        TextView item_order_content;
        TextView item_order_comment_state;
        TextView item_order_comment_time;
        TextView item_order_user_wantdo_but1;
        TextView item_order_user_wantdo_but2;
        TextView item_order_count;
    }


}
