/*
 * Fetches one order by the "moids" extra and shows it. loadData sends the request with the stored
 * token behind a loading view. onComplete passes the first result entry with a non-null Value to
 * showOrder, which fills the header, the status text from getStatus, the address block and the
 * goods list.
 */
package com.mivatec.skin;

import android.os.Bundle;
import android.widget.TextView;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.widget.LoadingView;
import com.mivatec.skin.adapter.BusinessOrderInfoAdapter;
import com.mivatec.skin.net.BusinessOrderInfoGetTask;
import com.mivatec.skin.net.BusinessUserGetOrderTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.widget.ScrollViewListStatic;

/**
 * 订单详情：extra "moids" 为订单号，Mall.Order.Get 取回后显示订单号、下单时间、状态、收货人和地址、
 * 商品列表与实付金额。
 */
public class BusinessOrderManagementInfoActivity extends BasicActivity {
	TextView business_order_number, business_order_time_info, order_zhifu_state, business_order_where_info, order_price;
	ScrollViewListStatic order_info_lst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_order_management_info);
		init();
		setNavTitle("订单详情");
		business_order_number = (TextView) findViewById(R.id.business_order_number);
		business_order_time_info = (TextView) findViewById(R.id.business_order_time_info);
		order_zhifu_state = (TextView) findViewById(R.id.order_zhifu_state);
		business_order_where_info = (TextView) findViewById(R.id.business_order_where_info);
		order_price = (TextView) findViewById(R.id.order_price);
		order_info_lst = (ScrollViewListStatic) findViewById(R.id.order_info_lst);
		loadData(getIntent().getStringExtra("moids"));
	}

	private void loadData(String moids) {
		// Both callbacks hide the loading view, so every way the request can end removes it.
		LoadingView.show(this);
		BusinessOrderInfoGetTask task = new BusinessOrderInfoGetTask();
		BusinessOrderInfoGetTask.BusinessOrderInfoGetRequest request = new BusinessOrderInfoGetTask.BusinessOrderInfoGetRequest();
		request.token = GlobalSettings.sToken;
		request.moids = moids;
		task.setRequest(request);
		task.addListener(new NetTaskListener<BusinessOrderInfoGetTask.BusinessOrderInfoGetRequest, BusinessOrderInfoGetTask.BusinessOrderInfoGetResponse>() {
			@Override
			public void onException(INetTask<BusinessOrderInfoGetTask.BusinessOrderInfoGetRequest, BusinessOrderInfoGetTask.BusinessOrderInfoGetResponse> task, Exception e) {
				LoadingView.hide(BusinessOrderManagementInfoActivity.this);
				toast("订单获取失败，请检查网络");
			}

			@Override
			public void onComplete(INetTask<BusinessOrderInfoGetTask.BusinessOrderInfoGetRequest, BusinessOrderInfoGetTask.BusinessOrderInfoGetResponse> task,
					BusinessOrderInfoGetTask.BusinessOrderInfoGetResponse response) {
				LoadingView.hide(BusinessOrderManagementInfoActivity.this);
				if (response != null && response.ResultCode == 200 && response.Res != null) {
					// Only the first entry with a Value is shown; the return skips later entries
					// and the failure toast.
					for (BusinessOrderInfoGetTask.OrderInfoRes res : response.Res) {
						if (res.Value != null) {
							showOrder(res.Value);
							return;
						}
					}
				}
				// Reached on a non-200 code, a null Res, or no entry with a Value. For example,
				// ResultCode 200 with every Value null still toasts the server message, or the
				// generic text when the message is empty.
				toast(response != null && !CommonUtility.isNull(response.ResultMessage) ? response.ResultMessage : "订单获取失败");
			}
		});
		add(task);
	}

	private void showOrder(BusinessUserGetOrderTask.MallOrderData order) {
		business_order_number.setText("订单号：" + order.MOID);
		// A missing time leaves the field as the layout had it.
		if (order.CreateTime != null) {
			business_order_time_info.setText("下单时间：" + order.CreateTime.toString());
		}
		if (order.Status != null) {
			// Status is checked for null before it is unboxed into getStatus.
			order_zhifu_state.setText(getStatus(order.Status));
		}
		// Province, city, county and street joined as the order list row shows them.
		StringBuffer address = new StringBuffer();
		// Name and phone share the first line; the address parts follow on the next line with no
		// separator between them.
		address.append(order.Name).append("  ").append(order.Tel).append("\n");
		if (order.Province != null) {
			address.append(order.Province);
		}
		if (order.City != null) {
			address.append(order.City);
		}
		if (order.County != null) {
			address.append(order.County);
		}
		if (order.Address != null) {
			address.append(order.Address);
		}
		business_order_where_info.setText(address);
		// Total_Price is shown as its plain text form, with no rounding or currency formatting.
		order_price.setText("￥" + order.Total_Price);
		if (order.Goods != null) {
			// Without Goods no adapter is set, and the list stays empty.
			order_info_lst.setAdapter(new BusinessOrderInfoAdapter(this, order.Goods));
		}
	}

	/** 0订单新建 1完成支付 2订单过期 3订单取消 4发货 5订单完成, as the order list shows them. */
	private String getStatus(int status) {
		// Any code outside 0 to 5 gives an empty string, so the status field shows blank.
		switch (status) {
		case 0:
			return "待付款";
		case 1:
			return "待发货";
		case 2:
			return "已过期";
		case 3:
			return "已取消";
		case 4:
			return "已发货";
		case 5:
			return "已完成";
		default:
			return "";
		}
	}
}
