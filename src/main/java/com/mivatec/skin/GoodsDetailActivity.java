/*
 * Shows one product passed in through the launching intent. onCreate fills in the picture pager
 * with its page dots, the tag chips, the prices and the shipping label, then starts two server
 * calls: one for a short list of recommended goods and one for this user's follow state. Later the
 * buttons drive more calls. Follow and unfollow go through setFollow. Adding to the cart runs a
 * duplicate check and then a stock pre-check in checkcount. Sharing fetches the first picture on a
 * worker thread and hands off to mhander on the main thread. The fields mItem, mIsFollow and mPic
 * are shared by these callbacks.
 */
package com.mivatec.skin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.FlowLayout;
import cn.o.app.ui.photo.PhotoExtra;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.share.ShareWXUtils;
import com.soltazo.common.widget.LoadingView;
import com.lidroid.xutils.BitmapUtils;
import com.mellatro.adapter.GoodsAdapter;
import com.mivatec.skin.extra.GoodsExtra;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.MallGoodsFollowCheckTask;
import com.mivatec.skin.net.MallGoodsFollowCheckTask.MallGoodsFollowCheckRequest;
import com.mivatec.skin.net.MallGoodsFollowCheckTask.MallGoodsFollowCheckResponse;
import com.mivatec.skin.net.MallGoodsFollowSetTask;
import com.mivatec.skin.net.MallGoodsFollowSetTask.MallGoodsFollowSetRequest;
import com.mivatec.skin.net.MallGoodsFollowSetTask.MallGoodsFollowSetResponse;
import com.mivatec.skin.net.MallOrderPreCheckTask;
import com.mivatec.skin.net.MallOrderPreCheckTask.MallOrderPreCheckRequest;
import com.mivatec.skin.net.MallOrderPreCheckTask.MallOrderPreCheckResponse;
import com.mivatec.skin.net.entity.GoodItem;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.ui.GridViewForScrollView;
import com.mivatec.skin.ui.ScrollWebView;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.widget.InfiniteLoopViewPager;
import com.mivatec.skin.widget.ViewPagerScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network listener and the handler write to this activity's views and fields, so they all
 * assume the views found in onCreate exist. Those views are only looked up when the intent carries
 * a product.
 */
public class GoodsDetailActivity extends BasicActivity implements View.OnClickListener {
    ScrollView mScrollView;
    ScrollWebView mWebView;
    /**
     * The product shown by this screen, taken from the intent. Once checkcount succeeds, this same
     * object is also stored in the shopping cart.
     */
    GoodItem mItem;
    GridViewForScrollView mGridView;
    /**
     * Recommended goods that back the grid. loadData appends to this list, and the grid click
     * handler reads from it by position.
     */
    ArrayList<GoodItem> mGoods = new ArrayList<>();
    GoodsAdapter mAdapter;
    LinearLayout mLoadMore;
    Resources mRes;
    ImageView mShareWeixin, mShareFriend,mFollow;
    /**
     * Picture shared between the worker thread in getBitmap and mhander. It is written just before
     * the message is sent and read when the message is handled.
     */
    Bitmap mPic;
    LinearLayout mGoodHead;
    /**
     * Whether the user follows this product. It stays false until getIsFollow gets a 200 reply,
     * and setFollow reads it to choose between cancelling and adding.
     */
    boolean mIsFollow=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        init();
        findViewById(R.id.share_parent).setVisibility(View.VISIBLE);
        setNavRightTipIcon(R.drawable.shopping_cart);
        Intent i = getIntent();
        GoodsExtra extra = new GoodsExtra();
        // getFrom returns false when the intent carries no product. In that case the else branch
        // finishes the activity, and none of the views or requests below are set up.
        if (extra.getFrom(i)) {
            mItem = extra.getUser();
            mRes = getResources();
            mShareWeixin = (ImageView) findViewById(R.id.top_share_weixin);
            mShareFriend = (ImageView) findViewById(R.id.top_share_friend);
            mFollow=(ImageView) findViewById(R.id.top_share_follow);
            mAddDot=(FlowLayout) findViewById(R.id.add_dot);
            mShareWeixin.setOnClickListener(this);
            mShareFriend.setOnClickListener(this);
            mFollow.setOnClickListener(this);
            mViewPager = ((InfiniteLoopViewPager) findViewById(R.id.goods_pic));
            // With no pictures, the pager is hidden and the default image stays visible. Without
            // this guard, MyAdapter would read a null list.
            if( mItem.Pic==null ||mItem.Pic.size()<=0){
                mViewPager.setVisibility(View.GONE);
            }else{
                findViewById(R.id.img_default).setVisibility(View.GONE);
                mPicAdapter = new MyAdapter();
                final  int count=mItem.Pic.size();
                // Dots are only added for two or more pictures, so a single picture shows no
                // indicator. For three pictures, dots 0, 1 and 2 are added, and dot 0 starts blue.
                if(count>1) {
                    for (int j = 0; j < count; j++) {
                        ImageView img = new ImageView(getContext());
                        if (j == 0)
                            img.setImageResource(R.drawable.dot_blue);
                        else
                            img.setImageResource(R.drawable.dot_gray);
                        mAddDot.addView(img);
                    }
                }
                mViewPager.setInfinateAdapter((BasicActivity) getContext(), null, mPicAdapter);
                initViewPagerScroll(mViewPager);
                mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {

                    }

                    @Override
                    public void onPageSelected(int i) {

                        // The dot whose index equals the selected page index turns blue, and every
                        // other dot turns gray. When there are no dots, the loop does nothing.
                        for (int j = 0; j < mAddDot.getChildCount(); j++) {
                            ImageView img = (ImageView) mAddDot.getChildAt(j);
                            if (i == j) {
                                img.setImageResource(R.drawable.dot_blue);
                            } else {
                                img.setImageResource(R.drawable.dot_gray);
                            }
                        }

                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
            }

            mLoadMore = (LinearLayout) findViewById(R.id.good_head_more);
            mScrollView = (ScrollView) findViewById(R.id.scroll_parent);
            TextView name = (TextView) findViewById(R.id.goods_name);
            TextView title = (TextView) findViewById(R.id.goods_title);
            TextView price = (TextView) findViewById(R.id.good_price);
            TextView pricerec = (TextView) findViewById(R.id.good_price_rec);
            TextView mail = (TextView) findViewById(R.id.good_mail);
            FlowLayout mFlow = (FlowLayout) findViewById(R.id.good_array);
            TextView desc = (TextView) findViewById(R.id.goods_desc);
            mGoodHead = (LinearLayout) findViewById(R.id.good_head);
            mWebView = (ScrollWebView) findViewById(R.id.goods_detail_html);
            mGridView = (GridViewForScrollView) findViewById(R.id.goods_rec_list);
            desc.setText(mItem.Desc);
            // Origin and Brand each add at most one chip. loadFlowlayoutData skips null or blank
            // values.
            loadFlowlayoutData(mFlow, mItem.Origin);
            loadFlowlayoutData(mFlow, mItem.Brand);
            // Effect, Type and Tag are comma-separated lists, and each piece becomes its own chip.
            // For example, "a,,b" gives the chips "a" and "b" because blank pieces are skipped. An
            // empty string splits to a single blank piece, so it adds nothing.
            String[] arrays = mItem.Effect.split(",");
            for (String tmp : arrays) {
                if (tmp == null || tmp.trim().equals("")) {
                    continue;
                }
                loadFlowlayoutData(mFlow, tmp);
            }
            arrays = mItem.Type.split(",");
            for (String tmp : arrays) {
                if (tmp == null || tmp.trim().equals("")) {
                    continue;
                }
                loadFlowlayoutData(mFlow, tmp);
            }
            arrays = mItem.Tag.split(",");
            for (String tmp : arrays) {
                if (tmp == null || tmp.trim().equals("")) {
                    continue;
                }
                loadFlowlayoutData(mFlow, tmp);
            }
            name.setText(mItem.Name);
            title.setText(mItem.Title);
            // On promotion, the large price shows Promotion_Price and the second field shows the
            // regular Price struck through. Otherwise, only Price is shown.
            if (mItem.Is_Promotion == 1) {
                price.setText("￥"+mItem.Promotion_Price);
                pricerec.setText("￥" + mItem.Price);
            } else {
                price.setText("￥" + mItem.Price);
                pricerec.setVisibility(View.GONE);
            }
            // The strike-through is set even when the field is hidden. It only shows when the
            // promotion branch left the field visible.
            pricerec.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // A delivery charge of exactly zero shows the free-shipping text. Any other charge
            // hides the label.
            if (mItem.DC_Price == 0.00) {
                mail.setText("包邮");
            } else {
                mail.setVisibility(View.GONE);
            }

            loadData();
            mScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The detail web page loads lazily, once, the first time a drag reaches the
                    // bottom of the scroll content. After it is visible, this listener does
                    // nothing.
                    if (mWebView.getVisibility() != View.VISIBLE) {
                        switch (event.getAction()) {

                            case MotionEvent.ACTION_MOVE:
                                int scrollY = v.getScrollY();
                                int height = v.getHeight();
                                int scrollViewMeasuredHeight = mScrollView.getChildAt(0).getMeasuredHeight();

                                // The bottom is reached when the scroll offset plus the viewport
                                // height equals the content height. For example, with content 2000
                                // px high and a viewport of 800 px, scrollY 1200 matches.
                                if (scrollY + height == scrollViewMeasuredHeight) {
                                    mWebView.setVisibility(View.VISIBLE);
                                    // Shrinks the "load more" row vertically from full height to
                                    // zero, pivoting on its top edge, over 500 ms. fillAfter keeps
                                    // it collapsed until onAnimationEnd removes it from the
                                    // layout.
                                    ScaleAnimation animation = new ScaleAnimation(1f, 1f, 1f, 0f,
                                            Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
                                    animation.setFillAfter(true);
                                    animation.setDuration(500);
                                    mLoadMore.startAnimation(animation);
                                    animation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            mLoadMore.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                    mWebView.loadUrl(mItem.Url);
                                }
                                break;
                        }
                    }
                    // Returning false lets the ScrollView handle the touch as well, so scrolling
                    // keeps working while this check runs.
                    return false;
                }
            });

            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens a new detail screen for the recommended item at that position. It is
                    // only started if the extra could be written to the intent.
                    GoodItem item = mGoods.get(position);
                    Intent i = new Intent(GoodsDetailActivity.this, GoodsDetailActivity.class);
                    GoodsExtra extra = new GoodsExtra();
                    extra.setUser(item);
                    if (extra.putTo(i))
                        startActivity(i);
                }
            });

            TextView mLoad = (TextView) findViewById(R.id.goods_detail_more);
            mLoad.setOnClickListener(this);
            findViewById(R.id.shopping_cart).setOnClickListener(this);
            findViewById(R.id.right_tip_onclick, FrameLayout.class).setOnClickListener(this);
            // Starts after the views are set up, because its reply updates the follow icon and
            // mIsFollow.
            getIsFollow();
        } else {
            finish();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<GoodItem> goods= GlobalSettings.getShoppingCartGood(getContext());
        if(goods!=null) {
            setNavRightTipCount("" + goods.size(), false);
        }
    }
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int ids=view.getId();
        if (ids== R.id.goods_detail_more) {
            Intent i = new Intent(this, WebViewActivity.class);
            // The web view screen receives the detail URL and the product name under these two
            // extra keys.
            i.putExtra("identity_key_1", mItem.Url);
            i.putExtra("identity_key_2", mItem.Name);
            startActivity(i);
        }else if(ids== R.id.shopping_cart){
            // login only starts the login screen when no user or token is set. It does not stop
            // this handler, so the cart check below runs either way.
            login();
            ArrayList<GoodItem> goods= GlobalSettings.getShoppingCartGood(getContext());
            if(goods==null)
                goods=new ArrayList<>();
            for(GoodItem item:goods){
                // Compares ids as strings. Both sides are turned into text with "" + id, so the
                // check does not depend on the id's type. A match means the product is already in
                // the cart and stops before any stock check.
                if((""+item.id).equals(""+mItem.id)){
                    toast("商品已加入到购物车");
                    return;
                }
            }
            // Only products not yet in the cart reach the stock pre-check, which adds the item on
            // success.
            checkcount();
        }else  if(ids==R.id.right_tip_onclick){
            login();
            Intent intent=new Intent(getContext(),ShoppingCartActivity.class);
            startActivity(intent);
        }else if(ids==(R.id.top_share_friend)){
            getBitmap(true);
        }else if(ids==R.id.top_share_weixin) {
            getBitmap(false);
        }else if(ids==R.id.top_share_follow){
            login();
            setFollow();
        }
    }
    /**
     * isFrend is passed through the message to mhander, which forwards it to the share call as its
     * boolean argument. The picture download runs off the main thread, and the share itself runs
     * back on it.
     */
    private void getBitmap(final boolean isFrend){
        new Thread() {
            @Override
            public void run() {
                // without pictures the share falls back to the launcher icon
                mPic= (mItem.Pic != null && mItem.Pic.size() > 0) ? CommonUtility.getBitmap(mItem.Pic.get(0)) : null;
                Message msg=new Message();
                msg.obj=isFrend;
                // The message carries no "what" code. mhander treats every message it gets as a
                // share request and unboxes obj as a boolean.
                mhander.sendMessage(msg);
            }
        }.start();
    }
  /**
   * Sends "cancle" when the product is currently followed and "add" otherwise. The icon and
   * mIsFollow only flip after a 200 reply with Res equal to 1. Any other reply leaves both
   * unchanged without a message.
   */
  private void setFollow(){
      MallGoodsFollowSetTask task = new MallGoodsFollowSetTask();
      MallGoodsFollowSetRequest req = new MallGoodsFollowSetRequest();
      req.mgids = ""+mItem.MGID;
      req.token = GlobalSettings.sToken;
      if(mIsFollow)
        req.method="cancle";
      else
          req.method="add";
      task.setRequest(req);
      add(task);
      // The loading view is hidden in both the completion and exception callbacks, so it does not
      // stay on screen after a reply or a failure.
      LoadingView.show(getContext());
      task.addListener(new NetTaskListener<MallGoodsFollowSetRequest, MallGoodsFollowSetResponse>() {
          @Override
          public void onComplete(INetTask<MallGoodsFollowSetRequest, MallGoodsFollowSetResponse> task, MallGoodsFollowSetResponse response) {
              LoadingView.hide(getContext());
              if (response != null && response.ResultCode == 200) {
                  if (response.Res == 1) {
                      if(mIsFollow){
                          mIsFollow=false;
                          toast("取消关注成功");
                          mFollow.setImageResource(R.drawable.info_star);
                      }else{
                          mIsFollow=true;
                          toast("关注成功");
                          mFollow.setImageResource(R.drawable.info_stared);
                      }
                  }
              }
          }

          @Override
          public void onException(INetTask<MallGoodsFollowSetRequest, MallGoodsFollowSetResponse> task, Exception e) {
             toast("网络异常");
              LoadingView.hide(getContext());
          }
      });
  }
    /**
     * Asks the server whether this product's MGID is in the user's follow list. On a 200 reply,
     * the star icon and mIsFollow are set from whether Res contains the MGID. A failure is
     * ignored, so the state stays at its default of not followed.
     */
    private void getIsFollow(){
        MallGoodsFollowCheckTask task = new MallGoodsFollowCheckTask();
        MallGoodsFollowCheckRequest req = new MallGoodsFollowCheckRequest();
        req.mgids = ""+mItem.MGID;
        req.token = GlobalSettings.sToken;
        task.setRequest(req);
        add(task);
        task.addListener(new NetTaskListener<MallGoodsFollowCheckRequest, MallGoodsFollowCheckResponse>() {
            @Override
            public void onComplete(INetTask<MallGoodsFollowCheckRequest, MallGoodsFollowCheckResponse> task, MallGoodsFollowCheckResponse response) {
                if (response != null && response.ResultCode == 200) {
                   if(response.Res!=null && response.Res.contains(mItem.MGID)){
                       mFollow.setImageResource(R.drawable.info_stared);
                       mIsFollow=true;
                   }else{
                       mFollow.setImageResource(R.drawable.info_star);
                       mIsFollow=false;
                   }
                }
            }

            @Override
            public void onException(INetTask<MallGoodsFollowCheckRequest, MallGoodsFollowCheckResponse> task, Exception e) {
            }
        });
    }
    /**
     * Starts the login screen with user_type 1 when either the user or the token is missing. It
     * returns at once without waiting for the login to finish.
     */
    private void login(){
        if(GlobalSettings.sUser==null || GlobalSettings.sToken==null){
            Intent i = new Intent(getContext(), LoginActivity.class);
            i.putExtra("user_type", 1);
            startActivity(i);
        }
    }
    /**
     * Pre-checks stock for one unit. The request string is the MGID, then a colon, then the
     * quantity, so MGID 57 becomes "57:1". On a 200 reply, the product is added to the stored cart
     * with Stock set to 1, and the badge shows the new cart size. Any other reply shows the
     * out-of-stock message.
     */
    private void checkcount(){
        LoadingView.show(getContext());
        MallOrderPreCheckTask task = new MallOrderPreCheckTask();
        MallOrderPreCheckRequest req = new MallOrderPreCheckRequest();
        req.mgid_count=mItem.MGID+":1";
        task.setRequest(req);
        add(task);
        task.addListener(new NetTaskListener<MallOrderPreCheckRequest, MallOrderPreCheckResponse>() {
            @Override
            public void onComplete(INetTask<MallOrderPreCheckRequest, MallOrderPreCheckResponse> task, MallOrderPreCheckResponse response) {
                LoadingView.hide(getContext());
                if (response != null && response.ResultCode == 200) {
                    ArrayList<GoodItem> goods= GlobalSettings.getShoppingCartGood(getContext());
                    // Stock is set to 1 on the shared mItem before it is stored. The cart entry
                    // therefore records one unit.
                    mItem.Stock=1;
                    if(goods==null)
                        goods=new ArrayList<>();
                    goods.add(mItem);
                    GlobalSettings.setShoppingCartGood(getContext(),goods);
                    setNavRightTipCount(""+ goods.size(), true);
                    toast("已添加到购物车");
                } else {
                    Toast.makeText(GoodsDetailActivity.this, "库存不足", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onException(INetTask<MallOrderPreCheckRequest, MallOrderPreCheckResponse> task, Exception e) {
                Toast.makeText(GoodsDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                LoadingView.hide(getContext());
            }
        });

    }
    /**
     * Created in a field initializer while the activity is being built on the main thread, so
     * handleMessage runs on the main thread. The share URL embeds the product's MGID. With no
     * picture, the launcher icon resource is passed and the bitmap is null. With a picture, the
     * bitmap is passed and the resource id is 0.
     */
    Handler mhander=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            boolean isFrend=(boolean)msg.obj;
            if(mPic==null)
                ShareWXUtils.getInstance(getContext()).share2WXWEB("http://www.shop.example/mf_test/weixin_h5/productDetails.aspx?mgid=" + mItem.MGID, mItem.Title, mItem.Desc, isFrend, R.drawable.ic_launcher, null);
            else
                ShareWXUtils.getInstance(getContext()).share2WXWEB("http://www.shop.example/mf_test/weixin_h5/productDetails.aspx?mgid=" + mItem.MGID, mItem.Title, mItem.Desc, isFrend, 0, mPic);
        }
    };
    /**
     * Requests recommended goods of the same type as this product, limited to a page size of 2.
     * Only the first comma-separated Type value is used, so a Type of "5,8" asks for type 5.
     */
    private void loadData() {
        HashMap<String,Object> map=new HashMap<>();
        map.put("api","Mall.Goods.GetList");
        map.put("type",mItem.Type.split(",")[0]);
        map.put("pageSize", "2");
        RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
            @Override
            public void callback(Object object) {
                // A null reply, or an empty Goods array, hides both the grid and its header. A
                // reply that fails to parse is only logged and leaves them visible.
                if (!CommonUtility.isNull(object)) {
                    JSONObject jsonObj = (JSONObject) object;
                    try {
                        JSONArray jsonArr=jsonObj.getJSONObject("Res").getJSONArray("Goods");
                        int length = jsonArr.length();
                        if(length>0){
                            for (int j = 0; j < length; j++) {
                                // Each array entry is converted to a GoodItem and appended to
                                // mGoods. The grid click handler depends on that order to map a
                                // position back to a product.
                                GoodItem item = JsonUtil.convert(jsonArr.getJSONObject(j).toString(), GoodItem.class);
                                mGoods.add(item);
                            }
                            mAdapter = new GoodsAdapter(GoodsDetailActivity.this, mGoods);
                            mGridView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                        }else{
                            mGridView.setVisibility(View.GONE);
                            mGoodHead.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mGridView.setVisibility(View.GONE);
                    mGoodHead.setVisibility(View.GONE);
                }
            }
        }), false,map);
    }

    /**
     * Adds one small rounded tag to the flow layout. The text is 10 sp, the tag is 17 dp high, and
     * it has 6 dp of horizontal padding. Null or blank text adds nothing.
     */
    private void loadFlowlayoutData(FlowLayout mparent, String str) {
        if (str != null && !str.trim().equals("")) {
            TextView symptomButton = new TextView(getContext());
            symptomButton.setTextColor(getResources().getColor(R.color.text_tip));
            symptomButton.setBackgroundResource(R.drawable.round_btn_frame_white);
            symptomButton.setText(str);
            symptomButton.setTextSize(10f);
            symptomButton.setHeight((int) OUtil.dp2px(getContext(), 17));
            symptomButton.setPadding((int) OUtil.dp2px(getContext(), 6), (int) OUtil.dp2px(getContext(), 0), (int) OUtil.dp2px(getContext(), 6), (int) OUtil.dp2px(getContext(), 0));
            symptomButton.setGravity(Gravity.CENTER_VERTICAL);
            mparent.addView(symptomButton);
            mparent.setMaxLines(-1);
        }
    }

    ///////////////// ViewPager
    private InfiniteLoopViewPager mViewPager;
    private MyAdapter mPicAdapter;
    FlowLayout mAddDot;
    /**
     * Uses reflection to replace ViewPager's private mScroller field with a ViewPagerScroller. An
     * 800 ms scroller is set first and then replaced by a new scroller with no duration set, so
     * the second one is what stays installed. If the field cannot be found or set, the error is
     * only logged and the pager keeps its own scroller.
     */
    private void initViewPagerScroll(InfiniteLoopViewPager viewPager) {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
            scroller.setScrollDuration(800);
            mScroller.set(viewPager, scroller);

            // for default duration
            scroller = new ViewPagerScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    /**
     * Created by the first page MyAdapter builds, then reused for every later page.
     */
    BitmapUtils mBitmapUtils;
    /**
     * Builds one page per product picture. getCount reads mItem.Pic, so the adapter is only set up
     * when that list is non-empty.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup arg0, int arg1) {
            ImageView iv = new ImageView(getContext());
            if (mBitmapUtils == null) {
                mBitmapUtils = new BitmapUtils((Activity)getContext());
            }
            // The default image shows until displayYizhenImage loads the picture at this position
            // into the view.
            iv.setImageResource(R.drawable.ic_img_default);
            CommonUtility.displayYizhenImage(iv, mBitmapUtils, mItem.Pic.get(arg1), mRes);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

            iv.setClickable(true);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The photo viewer opens on the pager's current item and receives the full
                    // picture list, so it can page through every picture.
                    int pos = mViewPager.getCurrentItem();
                    PhotoExtra extra = new PhotoExtra();
                    extra.setDisplayedIndex(pos);
                    extra.setPhotos(mItem.Pic);

                    Intent intent = new Intent(activity, PhotoActivity.class);
                    extra.putTo(intent);
                    activity.startActivity(intent);
                }
            });

            ((ViewPager) arg0).addView(iv);
            return iv;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState ignores whatever it receives. Pages are
            // rebuilt from mItem.Pic.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object obj) {
            // Removes the view that instantiateItem returned for this page. That view is also the
            // key that isViewFromObject compares against.
            view.removeView((View) obj);
        }

        @Override
        public int getCount() {
            return mItem.Pic.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == (View) obj;
        }

    }
}
