/*
 * Backs a shopping cart list in which each row shows one GoodItem's name, price, first picture, a
 * quantity and a selection checkbox. Selection state lives in a map shared with the caller through
 * setSelectorGoods, and the quantity lives in the item's Stock field, which the row's buttons
 * change in place. Each change to either sends empty message 0 to the handler passed to the
 * constructor, so the owner can react to it. Raising a quantity first asks the server through
 * checkcount, while lowering it is local and stops at 1.
 */
package com.mellatro.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.MallOrderPreCheckTask;
import com.mivatec.skin.net.entity.GoodItem;
import com.mivatec.skin.ui.BasicActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 购物车的商品
 * 
 */
public class ShoppingCartAdapter extends BaseAdapter{

	BasicActivity mContext;
	ArrayList<GoodItem> mGoods;
	BitmapUtils bitmapUtils;
    Handler mHandler;
    /**
     * Holds the checked state for each item. getView reads it with get and unboxes the result, so
     * the map must be set, and must hold an entry for every item shown, before the list is drawn.
     */
    private HashMap<GoodItem, Boolean> selectorGoods;

    public ShoppingCartAdapter(BasicActivity context,
                               ArrayList<GoodItem> goods, Handler handler) {
        mContext = context;
        mGoods = goods;
        bitmapUtils = new BitmapUtils(context);
        mHandler = handler;
    }

    /**
     * Replaces the backing list reference with the given list instead of copying into it, then
     * redraws.
     */
    public void notifyData(ArrayList<GoodItem> data) {
        mGoods = data;
        this.notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return mGoods.size();
	}

	@Override
	public Object getItem(int position) {
		return mGoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_shopping_cart, null);

        final GoodItem item = mGoods.get(position);
		if (item != null) {
            ImageView mImg = (ImageView) view.findViewById(R.id.good_pic);
            TextView mName = (TextView) view.findViewById(R.id.good_name);
            TextView mPrice = (TextView) view.findViewById(R.id.good_price);
            mName.setText(item.Name);
            // Promoted items (Is_Promotion 1) show Promotion_Price, and any other value falls back
            // to Price.
            if (item.Is_Promotion ==1){
                mPrice.setText("￥"+item.Promotion_Price);
            }else{
                mPrice.setText("￥"+item.Price);
            }
            // Only the first picture is shown, and an item with no pictures keeps the layout's
            // default image.
            if (item.Pic != null && item.Pic.size()>0){
                bitmapUtils.display(mImg,item.Pic.get(0));
            }
            final TextView add = (TextView) view.findViewById(R.id.shopping_add);
            TextView descrease = (TextView) view
                    .findViewById(R.id.shopping_decrease);
            CheckBox check = (CheckBox)view.findViewById(R.id.check);
			final TextView mCount = (TextView) view.findViewById(R.id.shopping_count);
            // Stock here is the quantity in the cart; it is shown as the count and changed by the
            // add and decrease buttons.
            mCount.setText(""+item.Stock);
            check.setChecked(selectorGoods.get(item));
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // The checkbox writes back into the shared map, keyed by the item itself, so
                    // the selection survives row redraws.
                    selectorGoods.put(item, isChecked);
                    mHandler.sendEmptyMessage(0);
                }
            });
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkcount(item, mCount);
                }
            });
            descrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decrease never goes below 1: at Stock 1 a tap does nothing and sends no
                    // message.
                    if (item.Stock > 1){
                        item.Stock = item.Stock - 1;
                        mCount.setText(""+item.Stock);
                        mHandler.sendEmptyMessage(0);
                    }
                }
            });
		}
		return view;
	}

    private void checkcount(final GoodItem item, final TextView mCount) {
        MallOrderPreCheckTask task = new MallOrderPreCheckTask();
        MallOrderPreCheckTask.MallOrderPreCheckRequest req = new MallOrderPreCheckTask.MallOrderPreCheckRequest();
        // Asks about the quantity after the increase, written as MGID:count; with MGID 12 and
        // Stock 3 the request carries "12:4".
        req.mgid_count = item.MGID + ":" + (item.Stock+1);
        task.setRequest(req);
        mContext.add(task);
        task.addListener(new NetTaskListener<MallOrderPreCheckTask.MallOrderPreCheckRequest, MallOrderPreCheckTask.MallOrderPreCheckResponse>() {

            @Override
            public void onComplete(
                    INetTask<MallOrderPreCheckTask.MallOrderPreCheckRequest, MallOrderPreCheckTask.MallOrderPreCheckResponse> task,
                    MallOrderPreCheckTask.MallOrderPreCheckResponse result) {
                // Stock is raised only when the check returns result code 200. A null result or
                // any other code shows the out-of-stock toast and leaves the count unchanged.
                if (result != null && result.ResultCode == 200){
                    item.Stock = item.Stock+1;
                    mCount.setText(""+item.Stock);
                    mHandler.sendEmptyMessage(0);
                } else{
                    Toast.makeText(mContext,"库存不足",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(
                    INetTask<MallOrderPreCheckTask.MallOrderPreCheckRequest, MallOrderPreCheckTask.MallOrderPreCheckResponse> netTask,
                    Exception e) {
                Toast.makeText(mContext,"网络异常",Toast.LENGTH_SHORT).show();
            }

        });

    }

    public void setSelectorGoods(HashMap<GoodItem, Boolean> selectorGoods) {
        this.selectorGoods = selectorGoods;
    }

}
