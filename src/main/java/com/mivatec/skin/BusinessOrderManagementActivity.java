/*
 * Shows a business user's orders in a pull-to-refresh list split into four tabs: all orders and
 * three status-filtered views. Each tab keeps its own list, and all tabs share one adapter.
 * Switching to a tab reuses its list if it is nonempty; otherwise the paging start is reset and
 * getUserAllOrder queries the server, and the callback stores the result under the tab and updates
 * the adapter. The all-orders list is also serialized into GlobalSettings under the user id plus
 * "order", read back in onStart, and patched through mHandler when the adapter reports a status
 * change.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.BusinessUserOrderAdapter;
import com.mivatec.skin.net.BusinessUserGetOrderTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;

import java.io.IOException;
import java.util.ArrayList;

public class BusinessOrderManagementActivity extends BasicActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Index of the selected tab, 0 to 3, matching the ORDER_CHOSE_STATE constants. It is static,
     * so every instance shares it; onCreate, initView and onStart each set it again before use.
     */
    private static int currentIndex = 0;
    private static final int ORDER_CHOSE_STATE_ALL = 0;
    private static final int ORDER_CHOSE_STATE_DAIFAHUO = 1;
    private static final int ORDER_CHOSE_STATE_YIFAHUO = 2;
    private static final int ORDER_CHOSE_STATE_YIWANCHEGN = 3;
    /**
     * Tab that is currently highlighted; -1 means none yet, which tells initTopView to clear the
     * all tab instead of a previous selection.
     */
    private int oldIndex = -1;
    /**
     * Paging start sent as request.startMOID; nothing shown ever assigns it anything but 0.
     */
    private long startMOID = 0;
    TextView order_manage_all,order_manage_daifahuo,order_manage_daipingjia,order_manage_yifahuo;
    PullToRefreshListView order_manage_list;
    private BusinessUserOrderAdapter adapter;
    /**
     * Also the list that is serialized to the cache; it is created in initView, while the other
     * three lists stay null until their tab is first opened.
     */
    private ArrayList<BusinessUserGetOrderTask.MallOrderData> array_all;
    private ArrayList<BusinessUserGetOrderTask.MallOrderData> array_daifahuo;//待发货
    private ArrayList<BusinessUserGetOrderTask.MallOrderData> array_yifahuo;//已发货
    private ArrayList<BusinessUserGetOrderTask.MallOrderData> array_yiwancheng;//已完成
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_order_management);
        // currentIndex is set to -1 here and set to 0 again inside initView right after.
        init();
        currentIndex=-1;
        initView();

    }

    private void initView() {
        setNavTitle("我的订单");
        currentIndex=0;
        order_manage_all = (TextView) findViewById(R.id.order_manage_all);
        order_manage_daifahuo = (TextView) findViewById(R.id.order_manage_daifahuo);
        order_manage_yifahuo = (TextView) findViewById(R.id.order_manage_yifahuo);
        order_manage_daipingjia = (TextView) findViewById(R.id.order_manage_daipingjia);
        order_manage_list = (PullToRefreshListView) findViewById(R.id.order_manage_list);
        order_manage_list.setOnRefreshListener(this);
        order_manage_list.setPullRefreshEnabled(true);
        // Load-more is turned off, so onPullUpToLoadMore is never used and only pull-down refresh
        // reaches the server.
        order_manage_list.setPullLoadEnabled(false);
        // Null checks keep an existing list and adapter if initView runs again; the adapter starts
        // out bound to array_all and gets mHandler for the status-change messages it sends back.
        if (array_all==null) {
            array_all=new ArrayList<>();
        }
        if(adapter==null){
            adapter=new BusinessUserOrderAdapter(this,array_all, mHandler);
        }
        order_manage_list.setAdapter(adapter);
        order_manage_list.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start selects the all tab and first shows the cached orders. A fetch follows only
        // when an adapter already existed or nothing was cached.
        currentIndex=0;
        initTopView(currentIndex);
        if(GlobalSettings.getUserOrderAllData(this,GlobalSettings.sUid+"order")!=null) {
            try {
                if(array_all==null){
                    array_all=new ArrayList<>();
                }
                // The cached string is deserialized into a new list. If this throws IOException or
                // ClassNotFoundException, the exception is only printed and no fetch is started.
                array_all=GlobalSettings.String2SceneList(GlobalSettings.getUserOrderAllData(this, GlobalSettings.sUid+"order"));
                if(adapter==null){
                    adapter=new BusinessUserOrderAdapter(this,array_all, mHandler);
                }else{
                    adapter.notifyUpdateBySelf(array_all);
                    getUserAllOrder();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            getUserAllOrder();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }
    @Override
    public void onClick(View v) {
        // Each tab click highlights the tab, then either shows that tab's stored list or, if the
        // list is empty, clears the view, shows the empty state, resets startMOID and fetches. The
        // all tab fetches only when array_all is empty.
        int i = v.getId();
        if (i == R.id.order_manage_all) {
            currentIndex=0;
            initTopView(currentIndex);
            if(!array_all.isEmpty()) {
                adapter.notifyUpdateBySelf(array_all);
            }else{
                order_manage_list.setContextEmptyType(true, 0);
                startMOID = 0;
                getUserAllOrder();
            }

        } else if (i == R.id.btn_left) {
            onBackPressed();
        } else if (i == R.id.order_manage_daifahuo) {
            currentIndex=1;
            initTopView(currentIndex);
            if(array_daifahuo==null){
                array_daifahuo=new ArrayList<>();
            }
            if(array_daifahuo.isEmpty()){
                order_manage_list.setContextEmptyType(true, 0);
                adapter.notifyUpdateBySelf(array_daifahuo);
                startMOID = 0;
                getUserAllOrder();
            }else{
                if(adapter!=null){
                    adapter.notifyUpdateBySelf(array_daifahuo);
                }
            }
        } else if (i == R.id.order_manage_daipingjia) {
            // The daipingjia view selects index 3, which getUserAllOrder sends as status "5" and
            // stores in array_yiwancheng.
            currentIndex=3;
            initTopView(currentIndex);
            if(array_yiwancheng==null){
                array_yiwancheng=new ArrayList<>();
            }
            if(array_yiwancheng.isEmpty()){
                adapter.notifyUpdateBySelf(array_yiwancheng);
                order_manage_list.setContextEmptyType(true, 0);
                startMOID = 0;
                getUserAllOrder();
            }else{
                if(adapter!=null){
                    adapter.notifyUpdateBySelf(array_yiwancheng);
                }
            }
        } else if (i == R.id.order_manage_yifahuo) {
            currentIndex=2;
            initTopView(currentIndex);
            if(array_yifahuo==null){
                array_yifahuo=new ArrayList<>();
            }
            if(array_yifahuo.isEmpty()){
                adapter.notifyUpdateBySelf(array_yifahuo);
                order_manage_list.setContextEmptyType(true, 0);
                startMOID = 0;
                getUserAllOrder();
            }else{
                if(adapter!=null){
                    adapter.notifyUpdateBySelf(array_yifahuo);
                }
            }
        }

    }

    /**
     * Removes the highlight from the previous tab (or from the all tab on first use), records the
     * new index in oldIndex, then highlights the new tab via changTopView.
     */
    private void initTopView(int i) {
        if(oldIndex==-1){
            if(oldIndex!=0){
                disTopView(order_manage_all,false);
            }
            oldIndex=i;
        }else{
            switch (oldIndex){
                case 0:
                    disTopView(order_manage_all,false);
                    break;
                case 1:
                    disTopView(order_manage_daifahuo,false);

                    break;
                case 2:
                    disTopView(order_manage_yifahuo,false);

                    break;
                case 3:
                    disTopView(order_manage_daipingjia,false);

                    break;
            }
            oldIndex=i;
        }
        changTopView(i);
    }

    private void changTopView(int i) {
        switch (i){
            case 0:
                disTopView(order_manage_all,true);
                break;
            case 1:
                disTopView(order_manage_daifahuo,true);

                break;
            case 2:
                disTopView(order_manage_yifahuo,true);

                break;
            case 3:
                disTopView(order_manage_daipingjia,true);

                break;
        }
    }

    /**
     * false gives the tab the text_tip color and clears its background (resource 0); true gives it
     * pay_text_color and the selected-tab drawable.
     */
    private void disTopView(TextView order_manage_all, Boolean b) {
        if(!b){
            order_manage_all.setTextColor(getResources().getColor(R.color.text_tip));
            order_manage_all.setBackgroundResource(0);
        }else{
            order_manage_all.setTextColor(getResources().getColor(R.color.pay_text_color));
            order_manage_all.setBackgroundResource(R.drawable.business_order_manager_top_chose);
        }
    }

    /**
     * Sends the order query for the current tab. Tab 0 leaves statuses unset; tabs 1, 2 and 3 send
     * "1", "4" and "5". A result that arrives after the tab has changed is dropped, so it is never
     * filed under another tab.
     */
    private void getUserAllOrder() {
        BusinessUserGetOrderTask task=new BusinessUserGetOrderTask();
        BusinessUserGetOrderTask.BusinessUserGetOrderRequest request=new BusinessUserGetOrderTask.BusinessUserGetOrderRequest();
        request.startMOID=startMOID;
        // The tab index is captured when the request is built so the callback can compare it with
        // currentIndex when the result arrives.
        final int index=currentIndex;
        switch (currentIndex){
            case ORDER_CHOSE_STATE_ALL:
                break;
            case ORDER_CHOSE_STATE_DAIFAHUO:
                request.statuses="1";
                break;
            case ORDER_CHOSE_STATE_YIFAHUO:
                request.statuses="4";
                break;
            case ORDER_CHOSE_STATE_YIWANCHEGN:
                request.statuses="5";
                break;
        }
        task.setRequest(request);
        task.addListener(new NetTaskListener<BusinessUserGetOrderTask.BusinessUserGetOrderRequest, BusinessUserGetOrderTask.BusinessUserGetOrderResponse>() {
            @Override
            public void onComplete(INetTask<BusinessUserGetOrderTask.BusinessUserGetOrderRequest, BusinessUserGetOrderTask.BusinessUserGetOrderResponse> iNetTask, BusinessUserGetOrderTask.BusinessUserGetOrderResponse businessUserGetOrderResponse) {
                // The refresh indicator is stopped before the tab check, so it also stops for a
                // result that is then dropped.
                order_manage_list.doComplete();
                if(index!=currentIndex){
                    return;
                }
                if(businessUserGetOrderResponse.ResultCode==200){
                    if(!businessUserGetOrderResponse.Res.MallOrder.isEmpty()){
                        if(adapter==null){
                            adapter=new BusinessUserOrderAdapter(BusinessOrderManagementActivity.this,array_all, mHandler);
                        }
                        switch (currentIndex){
                            case ORDER_CHOSE_STATE_ALL:
                                try {
                                    // With all orders already loaded, the new list replaces them
                                    // (in cache, adapter and field) only if getStatus sees a
                                    // difference; a first load is stored unconditionally.
                                    if(array_all!=null&&array_all.size()>0){
                                        if(getStatus(businessUserGetOrderResponse.Res.MallOrder)) {
                                            GlobalSettings.setUserOrderAllData(BusinessOrderManagementActivity.this, GlobalSettings.SceneList2String(businessUserGetOrderResponse.Res.MallOrder), GlobalSettings.sUid + "order");
                                            adapter.notifyUpdateBySelf(businessUserGetOrderResponse.Res.MallOrder);
                                            array_all=businessUserGetOrderResponse.Res.MallOrder;
                                        }
                                    }else{
                                        GlobalSettings.setUserOrderAllData(BusinessOrderManagementActivity.this, GlobalSettings.SceneList2String(businessUserGetOrderResponse.Res.MallOrder), GlobalSettings.sUid + "order");
                                        adapter.notifyUpdateBySelf(businessUserGetOrderResponse.Res.MallOrder);
                                        array_all=businessUserGetOrderResponse.Res.MallOrder;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case ORDER_CHOSE_STATE_DAIFAHUO:
                                array_daifahuo=businessUserGetOrderResponse.Res.MallOrder;
                                adapter.notifyUpdateBySelf(businessUserGetOrderResponse.Res.MallOrder);
                                break;
                            case ORDER_CHOSE_STATE_YIFAHUO:
                                array_yifahuo=businessUserGetOrderResponse.Res.MallOrder;
                                adapter.notifyUpdateBySelf(businessUserGetOrderResponse.Res.MallOrder);
                                break;
                            case ORDER_CHOSE_STATE_YIWANCHEGN:
                                array_yiwancheng=businessUserGetOrderResponse.Res.MallOrder;
                                adapter.notifyUpdateBySelf(businessUserGetOrderResponse.Res.MallOrder);
                                break;
                        }
                        // A nonempty result hides the empty-state view. An empty one below still
                        // replaces the tab's list and clears the adapter before showing empty type
                        // 2.
                        order_manage_list.setContextEmptyType(false, 0);
                    }else {
                        switch (currentIndex){
                            case ORDER_CHOSE_STATE_ALL:
                                array_all=businessUserGetOrderResponse.Res.MallOrder;
                                break;
                            case ORDER_CHOSE_STATE_DAIFAHUO:
                                array_daifahuo=businessUserGetOrderResponse.Res.MallOrder;
                                break;
                            case ORDER_CHOSE_STATE_YIFAHUO:
                                array_yifahuo=businessUserGetOrderResponse.Res.MallOrder;
                                break;
                            case ORDER_CHOSE_STATE_YIWANCHEGN:
                                array_yiwancheng=businessUserGetOrderResponse.Res.MallOrder;
                                break;
                        }
                        adapter.notifyUpdateBySelf(businessUserGetOrderResponse.Res.MallOrder);
                        order_manage_list.setContextEmptyType(true, 2);

                    }
                    showView(currentIndex);
                }else{
                    // Non-200 results keep the tab's current list and only toast the server
                    // message when there is one.
                    if (!businessUserGetOrderResponse.ResultMessage.isEmpty()) {
                        toast(businessUserGetOrderResponse.ResultMessage);
                    }
                    showView(currentIndex);
                }

            }

            @Override
            public void onException(INetTask<BusinessUserGetOrderTask.BusinessUserGetOrderRequest, BusinessUserGetOrderTask.BusinessUserGetOrderResponse> iNetTask, Exception e) {
                order_manage_list.doComplete();
                showView(currentIndex);
                // Any exception whose text contains "out" is reported as a timeout; for example,
                // "java.net.SocketTimeoutException: timeout" matches. Other exceptions are shown
                // as their toString.
                if (e.toString().contains("out")) {
                    toast("连接超时，请稍后操作");
                } else {
                    toast(e.toString());
                }
            }
        });
        add(task);
    }
    /**
     * Sets the new status on the all-orders entry named by the bundle's "id" and rewrites the
     * cache if anything changed. For example, with index 5 and a bundle of status 5 and id 42, an
     * entry with MOID 42 and status 4 becomes 5. Only array_all and the cache change here.
     */
    private void changeArrayAllData(Bundle bundle,int index){
        // Nothing happens unless the bundle's "status" equals the status this message type stands
        // for and there are loaded orders.
        if (bundle.getInt("status")==index&&array_all!=null&&!array_all.isEmpty()){
            boolean isChange=false;
            for (BusinessUserGetOrderTask.MallOrderData item:array_all){
                if (item.MOID==bundle.getLong("id")&&item.Status!=index){
                    isChange=true;
                    item.Status=index;
                }
            }
            if(isChange){
                try {
                    GlobalSettings.setUserOrderAllData(BusinessOrderManagementActivity.this, GlobalSettings.SceneList2String(array_all), GlobalSettings.sUid + "order");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Receives messages from the adapter: what 0 marks an order with status 5, what 1 with status
     * 3, and other values are ignored. Created with the no-argument constructor during activity
     * construction, it runs on the main thread's looper.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle bundle=msg.getData();
                    if (bundle!=null){
                        changeArrayAllData(bundle,5);//已完成
                    }

                    break;
                case 1:
                    Bundle bundle1=msg.getData();
                    if (bundle1!=null){
                        changeArrayAllData(bundle1,3);
                    }
                    break;
            }
        }

    };

    /**
     * Reports whether the fetched list differs from array_all. It does when array_all is empty,
     * when the first MOIDs differ, or when any order in both lists has a different Status. For
     * example, stored [10:1, 9:4] against fetched [10:4, 9:4] gives true. Only called with a
     * nonempty mallOrder, which get(0) relies on.
     */
    private boolean getStatus(ArrayList<BusinessUserGetOrderTask.MallOrderData> mallOrder) {
        boolean isChange=false;
        if(array_all.size()==0){
            isChange=true;
        }else{
            // Only the first order and the statuses of shared MOIDs are compared. A fetched list
            // that adds orders after an unchanged first entry, with no status changes, returns
            // false.
            if(array_all.get(0).MOID!=mallOrder.get(0).MOID){
                isChange=true;
            }else{
                for (BusinessUserGetOrderTask.MallOrderData item:array_all){
                    for (BusinessUserGetOrderTask.MallOrderData order:mallOrder){
                        if(order.MOID==item.MOID&&order.Status!=item.Status){
                            isChange=true;
                        }
                    }

                }
            }
        }



        return isChange;
    }

    /**
     * Turns on empty-state type 2 when the list for case -1, 1, 4 or 5 is empty. Any other
     * argument leaves the view as it is.
     */
    private void showView(int i) {
        switch (i){
            case -1:

                if(array_all.isEmpty()){
                    order_manage_list.setContextEmptyType(true, 2);
                }
                break;
            case 1:
                if(array_daifahuo.isEmpty()){
                    order_manage_list.setContextEmptyType(true, 2);
                }
                break;
            case 4:
                if(array_yifahuo.isEmpty()){
                    order_manage_list.setContextEmptyType(true, 2);
                }
                break;
            case 5:
                if(array_yiwancheng.isEmpty()){
                    order_manage_list.setContextEmptyType(true, 2);
                }
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(adapter!=null){
            if(adapter.getItem(position)!=null){
                Intent intent=new Intent();
                intent.setClass(this,BusinessOrderManagementInfoActivity.class);
                intent.putExtra("moids",""+adapter.getItem(position).MOID);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down always reloads the selected tab from the start. The captured-index check
        // then keeps the result under that tab.
        startMOID = 0;
        getUserAllOrder();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {

    }

}
