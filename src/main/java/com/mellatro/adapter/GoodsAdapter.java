/*
 * A product-list adapter that inflates a new row for every position, without reusing convertView.
 * Each row shows a product's name, remaining stock, a free-shipping tag and its price. For
 * promotions the promotion price is shown with the normal price struck through beside it. The
 * first product picture is loaded with BitmapUtils, with a default image if loading fails.
 */
package com.mellatro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.o.app.event.listener.OBitmapLoadCallBack;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.entity.GoodItem;

import java.util.ArrayList;

/**
 * 商品列表adapter
 */
public class GoodsAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<GoodItem> mGoods;
    BitmapUtils bitmapUtils;

    public GoodsAdapter(Context context, ArrayList<GoodItem> list) {
        mContext = context;
        mGoods = list;
        bitmapUtils = new BitmapUtils(context);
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
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView, so no view state carries over
        // between rows.
        View view = LayoutInflater.from(mContext).inflate(R.layout.goods_item, null);

        GoodItem item = mGoods.get(position);
        // A null entry returns the freshly inflated layout as it is, with no data bound.
        if (item != null) {
            final ImageView mImg = (ImageView) view.findViewById(R.id.good_pic);
            TextView mName = (TextView) view.findViewById(R.id.good_name);
            TextView mCount = (TextView) view.findViewById(R.id.good_count);
            TextView mMail = (TextView) view.findViewById(R.id.good_mail);
            TextView mPrice = (TextView) view.findViewById(R.id.good_price);
            TextView mPriceRec = (TextView) view.findViewById(R.id.good_price_rec);

            // Puts the strike-through flag on the original-price text's Paint.
            mPriceRec.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线

            mName.setText(item.Name);
            mCount.setText("剩余    " + item.Stock);

            // Only a DC_Price of exactly 0.0 shows the "包邮" tag; any other value hides it.
            if (item.DC_Price != 0.0) {
                mMail.setVisibility(View.GONE);
            } else {
                mMail.setText("包邮");
                mMail.setVisibility(View.VISIBLE);
            }

            // With Is_Promotion 1, Promotion_Price 9.9 and Price 19.9, the row shows "￥9.9" with
            // "￥19.9" struck through; otherwise only Price is shown.
            if (item.Is_Promotion == 1) { //是否闪购
                mPrice.setText("￥" + item.Promotion_Price);
                mPriceRec.setText("￥" + item.Price);
                mPriceRec.setVisibility(View.VISIBLE);
            } else {
                mPrice.setText("￥" + item.Price);
                mPriceRec.setVisibility(View.GONE);
            }
            // With a null or empty picture list, no load is started and the image keeps the
            // layout's default.
            if (item.Pic != null && item.Pic.size() > 0) {
                bitmapUtils.display(mImg, item.Pic.get(0),  new OBitmapLoadCallBack<ImageView>(){
                    @Override
                    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                        // A failed load swaps in the default product image.
                        mImg.setImageResource(R.drawable.ic_img_default);
                    }}) ;
            }
        }
        return view;
    }
}
