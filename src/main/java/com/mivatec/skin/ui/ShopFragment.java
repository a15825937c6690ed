/*
 * Shows a shop screen with three parts: a two-column grid of goods loaded in pages of ten, four
 * drop-down filter popups (category, effect, brand, price) and a row of tag check boxes. onCreate
 * builds the views and the empty popups, then requests the first page. onResume fills the popups
 * and the tag row once, either from cached tab JSON in GlobalSettings or from a
 * GoodsTabHomePgeTask response. Every filter pick or tag toggle writes its value into the shared
 * mRequest, resets the cursor start_qid to 0, empties mGoods, clears the net queue and calls
 * loadData. loadData appends the response to the grid and moves start_qid to the last item's id.
 */
package com.mivatec.skin.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetQueueOwner;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.FlowLayout;
import cn.o.app.util.DisplayUtil;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshGridView;
import com.mivatec.skin.GoodsDetailActivity;
import com.mivatec.skin.GoodsSearchActivity;
import com.mivatec.skin.LoginActivity;
import com.mivatec.skin.ShoppingCartActivity;
import com.mivatec.skin.adapter.GoodsHomeTabAdapter;
import com.mivatec.skin.adapter.GoodsListAdapter;
import com.mivatec.skin.adapter.ShopBrandSortAdapterAdapter;
import com.mivatec.skin.citylist.CityPinyinComparator;
import com.mivatec.skin.citylist.SideBar_Shop;
import com.mivatec.skin.extra.GoodsExtra;
import com.mivatec.skin.net.GoodsGetListTask;
import com.mivatec.skin.net.GoodsTabHomePgeTask;
import com.mivatec.skin.net.RecAreaGetTask;
import com.mivatec.skin.net.entity.GoodItem;
import com.mivatec.skin.util.CharacterParser;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.utils.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as its own pull-to-refresh listener and as the click listener for the filter headers,
 * search bar and cart button. Item clicks inside the filter popups go to the four inner listener
 * classes instead, and grid item clicks go to an anonymous listener set in onCreate.
 */
public class ShopFragment extends BasicFragment implements
        PullToRefreshBase.OnRefreshListener<GridView>, AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView sortListView;
    private SideBar_Shop sideBar;
    private CharacterParser characterParser;
    private ShopBrandSortAdapterAdapter adapter;
    private CityPinyinComparator pinyinComparator;
    private PullToRefreshGridView gridview_shop;
    private FrameLayout shop_search;
    private Button btn_shopingcart;
    private LinearLayout btn_shopingcart_layout;
    private TextView tv_right_tip_count;
    private LinearLayout tab1;
    private LinearLayout mShopArea;
    /**
     * Scratch holder used while wrapping brand names as CityItem entries; each loop pass replaces
     * it with a new object before adding it to SourceDateList.
     */
    RecAreaGetTask.CityItem cityItem;
    ListView mBrandListview;
    GridView mClassifyGridview;
    PopupWindow mClassifyFilter;
    View view_listview_price;
    ListView mPriceListview;
    GridView mEffectGridview;
    PopupWindow mEffectFilter;
    private TextView mTv_Classify_arrow, mTv_Effect_arrow, mTv_Brand_arrow, mTv_Price_arrow;
    private RelativeLayout mRelayout_Classify_filter, mRelayout_Effect_filter, mRelayout_Brand_filter, mRelayout_Price_filter;
    PopupWindow mBrandFilter, mPriceFilter;
    /**
     * Shared request used for every goods page. The filter listeners write type, effect, brand,
     * priceLower, priceUpper and tag into it, and loadData overwrites pageSize and startMGID just
     * before each call, so the chosen criteria persist across pages until changed.
     */
    protected GoodsGetListTask.GoodsGetListRequest mRequest = new GoodsGetListTask.GoodsGetListRequest();
    GoodItem mItem;
    /**
     * Goods currently listed. It is handed to goodsListAdapter as its data provider in onCreate,
     * and the grid click handler indexes it by position, so it has to stay in step with what the
     * adapter displays.
     */
    ArrayList<GoodItem> mGoods = new ArrayList<GoodItem>();
    /**
     * Labels for the category popup: a leading "全部分类" entry, then the server's types, then one
     * blank entry when needed so the two-column grid has an even count.
     */
    ArrayList<String> Classifylist = new ArrayList<String>();
    ArrayList<String> Effectlist = new ArrayList<String>();
    ArrayList<String> sBrandlist = new ArrayList<String>();
    /**
     * Brand entries for the brand popup, held as CityItem objects whose City field carries the
     * brand name; filledData gives each one a sort letter and initBrandview sorts them.
     */
    private ArrayList<RecAreaGetTask.CityItem> SourceDateList = new ArrayList<RecAreaGetTask.CityItem>();
    /**
     * Price labels built from the server's ranges. A value with a comma such as "100,200" is
     * stored as "100-200", and a single value such as "500" as "500+";
     * FilterPricenItemClickListener turns these labels back into bounds.
     */
    ArrayList<String> Pricelist = new ArrayList<String>();
    /**
     * Tag labels, appended each time a tab response is rendered.
     */
    ArrayList<String> TagArealist = new ArrayList<String>();
    private GoodsListAdapter goodsListAdapter;
    GoodsTabHomePgeTask.GoodsTabHomePgeResponse mTabFilter = new GoodsTabHomePgeTask.GoodsTabHomePgeResponse();
    /**
     * Screen size is read once when the object is built; heights caps each filter popup at five
     * eighths of the screen height.
     */
    WindowManager wm = (WindowManager) getContext().getSystemService(
            Context.WINDOW_SERVICE);
    int widths = wm.getDefaultDisplay().getWidth();
    int heights = wm.getDefaultDisplay().getHeight();
    /**
     * Each flag copies the matching popup's isShowing() after every show or dismiss, and onClick
     * reads it to decide whether a header tap opens or closes that popup.
     */
    private boolean mClassifyFilterisShow = false;
    private boolean mEffectFilterisShow = false;
    private boolean mBrandFilterisShow = false;
    private boolean mPriceFilterisShow = false;
    private HorizontalScrollView hsv_imgs;
    GoodsHomeTabAdapter mClassifyAdapter;
    GoodsHomeTabAdapter mEffectAdapter, mPriceAdapter, mBrandAdapter;
    private TextView mBrandTitle;
    /**
     * Stays true until a non-null tab response has been rendered. onResume loads the tabs only
     * while it is true, so a null response or a failed cache parse gets another try on the next
     * resume.
     */
    private boolean isFirst = true;
    GoodsTabHomePgeTask.GoodsTabHomePgeResponse goodsTabHomePgeResponse;

    public ShopFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShopFragment(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ShopFragment(Context context) {
        super(context);
    }

    /**
     * Builds the goods grid, the four filter headers and four popups, then starts the first goods
     * request with empty filters. Popup contents are filled later by loadDataTab or loadDataTabss,
     * and the brand popup is first built while SourceDateList is still empty.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtility.getDisease((BasicActivity) getContext(), mDefaultEditor);
        setContentView(R.layout.fragment_shop);
        goodsListAdapter = new GoodsListAdapter();
        goodsListAdapter.setDataProvider(mGoods);
        gridview_shop = findViewById(R.id.gridviedw_shop,
                PullToRefreshGridView.class);
        GridView gridview = gridview_shop.getGridView();
        gridview.setNumColumns(2);
        gridview.setHorizontalSpacing((int) OUtil.dp2px(getContext(), 12));
        gridview.setVerticalSpacing((int) OUtil.dp2px(getContext(), 12));
        gridview.setAdapter(goodsListAdapter);
        gridview_shop.setOnRefreshListener(this);
        // Pull-down refresh is switched off while pull-up and scroll loading are switched on, so
        // paging is driven from the bottom of the grid.
        gridview_shop.setPullRefreshEnabled(false);
        gridview_shop.setPullLoadEnabled(true);
        gridview_shop.setScrollLoadEnabled(true);
        mTv_Classify_arrow = findViewById(R.id.classify_arrow, TextView.class);
        mTv_Effect_arrow = findViewById(R.id.effect_arrow, TextView.class);
        mTv_Brand_arrow = findViewById(R.id.brand_arrow, TextView.class);
        mTv_Price_arrow = findViewById(R.id.price_arrow, TextView.class);
        mRelayout_Classify_filter = findViewById(
                R.id.classify_filter, RelativeLayout.class);
        mRelayout_Effect_filter = findViewById(
                R.id.effect_filter, RelativeLayout.class);
        mRelayout_Brand_filter = findViewById(R.id.brand_filter,
                RelativeLayout.class);
        mRelayout_Price_filter = findViewById(R.id.price_filter,
                RelativeLayout.class);
        // All four header rows report to onClick, which tells them apart by view id.
        mRelayout_Classify_filter.setOnClickListener(this);
        mRelayout_Effect_filter.setOnClickListener(this);
        mRelayout_Brand_filter.setOnClickListener(this);
        mRelayout_Price_filter.setOnClickListener(this);
        tab1 = findViewById(R.id.tab1, LinearLayout.class);

        btn_shopingcart = findViewById(R.id.btn_shopingcart,
                Button.class);
        btn_shopingcart_layout = findViewById(
                R.id.btn_shopingcart_layout, LinearLayout.class);
        tv_right_tip_count = findViewById(R.id.right_tip_count,
                TextView.class);

        // The button and the layout around it share one listener, so a tap on either reaches the
        // same login() check in onClick.
        btn_shopingcart.setOnClickListener(this);
        btn_shopingcart_layout.setOnClickListener(this);
        shop_search = findViewById(R.id.shop_search,
                FrameLayout.class);
        shop_search.setOnClickListener(this);

        mShopArea = findViewById(R.id.text_shop_area,
                LinearLayout.class);
        hsv_imgs = findViewById(R.id.hsv_imgs,
                HorizontalScrollView.class);
        // -------------Classify

        mClassifyFilter = Util.getPopWindow(getContext());

        // Category grid shown inside mClassifyFilter; its adapter and the popup's content view are
        // set once tab data arrives. The popup is made non-focusable, and setOutsideTouchable
        // makes it receive touches outside its window.
        mClassifyGridview = new GridView(getContext());
        mClassifyGridview.setBackgroundResource(R.color.shop_tab_bg);
        mClassifyGridview.setNumColumns(2);
        mClassifyGridview.setVerticalSpacing(2);
        mClassifyGridview.setHorizontalSpacing(2);
        mClassifyFilter.setFocusable(false);
        mClassifyFilter.setOutsideTouchable(true);
        mClassifyGridview.setOnItemClickListener(new FilterClassifyGridnItemClickListener());
        // --------------Effect
        mEffectFilter = Util.getPopWindow(getContext());

        // Effect grid, set up like the category grid with two columns and 2px spacing; its popup
        // is filled from tab data.
        mEffectGridview = new GridView(getContext());
        mEffectGridview.setBackgroundResource(R.color.shop_tab_bg);
        mEffectGridview.setNumColumns(2);
        mEffectGridview.setHorizontalSpacing(2);
        mEffectGridview.setVerticalSpacing(2);
        mEffectFilter.setFocusable(false);
        mEffectFilter.setOutsideTouchable(true);
        mEffectGridview.setOnItemClickListener(new FilterEffectGridnItemClickListener());
        // -------------------------Brand
        mBrandFilter = Util.getPopWindow(getContext());

        // Brand list styled like the other filters; the brand popup's content view itself is set
        // in initBrandview.
        mBrandListview = new ListView(getContext());
        mBrandListview.setBackgroundResource(R.color.shop_tab_bg);
        mBrandListview.setVerticalScrollBarEnabled(false);
        // A divider of 1dp converted to pixels, shared by the brand and price lists.
        int heightPx = DisplayUtil.dip2px(getContext(), 1);
        mBrandListview.setDividerHeight(heightPx);
        mBrandFilter.setFocusable(false);
        mBrandFilter.setOutsideTouchable(true);
        mBrandListview.setOnItemClickListener(new FilterBrandOnItemClickListener());
        // ---------------------------Price
        mPriceFilter = Util.getPopWindow(getContext());
        // The price list comes from its own layout. When tab data is rendered, the inflated root
        // of that layout, not the ListView alone, becomes the price popup's content.
        view_listview_price = LayoutInflater.from(getContext()).inflate(
                R.layout.listview_price, null);
        mPriceListview = (ListView) view_listview_price
                .findViewById(R.id.listview_price);

        mPriceListview.setBackgroundResource(R.color.shop_tab_bg);
        mPriceListview.setVerticalScrollBarEnabled(false);
        mPriceListview.setDividerHeight(heightPx);
        mPriceFilter.setFocusable(false);
        mPriceFilter.setOutsideTouchable(true);
        mPriceListview.setOnItemClickListener(new FilterPricenItemClickListener());

        getContext().getResources();
        // Empties the goods list and the activity's net queue before loadData issues the first
        // page request, with empty filters and start_qid 0.
        mGoods.clear();
        ((INetQueueOwner) getContext()).getNetQueue().clear();
        loadData();
        // Builds the brand popup now, while SourceDateList is still empty, so it shows only its
        // header row until tab data rebuilds it.
        initBrandview();
        gridview_shop
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The click position is used directly as an index into mGoods. The chosen
                        // item reaches GoodsDetailActivity through GoodsExtra, and the activity
                        // starts only if putTo reports that the extra was written into the intent.
                        GoodItem item = mGoods.get(position);
                        Intent i = new Intent(getContext(),
                                GoodsDetailActivity.class);
                        GoodsExtra extra = new GoodsExtra();
                        extra.setUser(item);
                        if (extra.putTo(i)) {
                            startActivity(i);
                        }
                    }
                });
    }

    /**
     * Every resume refreshes the cart badge, but the tab popups are built only while isFirst is
     * true.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isFirst) {
            //得到已经保存的数据
            String tmp = GlobalSettings.getShopBiaoqianData(getContext());
            if (!tmp.trim().equals("")) {
                try {
                    goodsTabHomePgeResponse = JsonUtil.convert(tmp,
                            GoodsTabHomePgeTask.GoodsTabHomePgeResponse.class);
                    ((INetQueueOwner) getContext()).getNetQueue().clear();
                    //展现
                    loadDataTabss(goodsTabHomePgeResponse);
                } catch (Exception e) {

                }
            } else {
                ((INetQueueOwner) getContext()).getNetQueue().clear();
                loadDataTab();
            }
        }

        // The badge shows how many goods are saved in the cart and is hidden when the cart is
        // empty. When no cart list is stored (null), the badge keeps whatever state it had.
        btn_shopingcart.setVisibility(View.VISIBLE);
        ArrayList<GoodItem> goods = GlobalSettings.getShoppingCartGood(getContext());
        if (goods != null) {
            if (goods.size() > 0) {
                tv_right_tip_count.setVisibility(View.VISIBLE);
                tv_right_tip_count.setBackgroundResource(R.drawable.no_read_count);
                tv_right_tip_count.setText(goods.size() + "");
            } else {
                tv_right_tip_count.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the filter options from the server. A non-null response rebuilds every popup and the
     * tag row in the same way loadDataTabss does for cached data. A null response sets isFirst
     * back to true so the next onResume fetches again, and an exception changes nothing.
     */
    private void loadDataTab() {
        GoodsTabHomePgeTask task = new GoodsTabHomePgeTask();
        task.addListener(new NetTaskListener<GoodsTabHomePgeTask.GoodsTabHomePgeRequest, GoodsTabHomePgeTask.GoodsTabHomePgeResponse>() {

            @Override
            public void onComplete(
                    INetTask<GoodsTabHomePgeTask.GoodsTabHomePgeRequest, GoodsTabHomePgeTask.GoodsTabHomePgeResponse> task,
                    GoodsTabHomePgeTask.GoodsTabHomePgeResponse response) {
                if (response != null) {
                    isFirst = false;
                    // Issues another goods page request, using whatever start_qid and filters are
                    // current at this moment.
                    loadData();
                    // The option lists are cleared before refilling, so loading again does not
                    // duplicate their entries.
                    Classifylist.clear();
                    Effectlist.clear();
                    sBrandlist.clear();
                    SourceDateList.clear();
                    Pricelist.clear();
                    // The contact phone and email from the response are stored in GlobalSettings
                    // statics.
                    GlobalSettings.touchTel = response.Tel;
                    GlobalSettings.touchEmal = response.Email;
                    // 分类
                    Classifylist.add("全部分类");
                    for (int i = 0; i < response.Type.size(); i++) {
                        Classifylist.add(response.Type.get(i));
                    }
                    // The list holds the "all" entry plus n types, so when n is even the count is
                    // odd and a blank entry is appended. For example, 4 types give 5 entries,
                    // padded to 6, which fills 3 full rows of the two-column grid.
                    if (response.Type.size() % 2 == 0) {
                        Classifylist.add(" ");//只放一个空格
                    }
                    mClassifyAdapter = new GoodsHomeTabAdapter(getContext(),
                            Classifylist);
                    mClassifyGridview.setAdapter(mClassifyAdapter);
                    mClassifyFilter.setContentView(mClassifyGridview);
                    // -----------------------------------------------------------Effect
                    Effectlist.add("全部分类");
                    for (int i = 0; i < response.Effect.size(); i++) {
                        Effectlist.add(response.Effect.get(i));
                    }
                    // Same padding rule as the category list: 3 effects give 4 entries, so no
                    // blank is added.
                    if (response.Effect.size() % 2 == 0) {
                        Effectlist.add(" ");//只放一个空格
                    }
                    mEffectAdapter = new GoodsHomeTabAdapter(getContext(),
                            Effectlist);
                    mEffectGridview.setAdapter(mEffectAdapter);
                    mEffectFilter.setContentView(mEffectGridview);
                    // -------------------------------------------------------------sBrand
                    for (int i = 0; i < response.Brand.size(); i++) {

                        // Each brand name is wrapped in a CityItem with the name in City, which is
                        // the field filledData reads first.
                        cityItem = new RecAreaGetTask.CityItem();
                        cityItem.City = response.Brand.get(i);
                        SourceDateList.add(cityItem);
                    }
                    initBrandview();
                    // -------------------------------------Price
                    Pricelist.add("全部价格");
                    for (int i = 0; i < response.Price.size(); i++) {
                        String Prices = response.Price.get(i);
                        // A comma marks a range, so "100,200" becomes "100-200". A lone value such
                        // as "500" becomes "500+", which the price handler later reads as a lower
                        // bound only.
                        if (Prices.indexOf(",") != -1) {
                            Pricelist.add(Prices.replaceAll(",", "-"));
                        } else {
                            Pricelist.add(Prices + "+");
                        }
                    }
                    mPriceAdapter = new GoodsHomeTabAdapter(getContext(),
                            Pricelist);
                    mPriceListview.setAdapter(mPriceAdapter);
                    mPriceFilter.setContentView(view_listview_price);

                    // ---------------------------------------TagArea--------------

                    String[] picStrs = new String[response.Tag.size()];
                    // The tag row is emptied first, so each render replaces the check boxes
                    // instead of adding a second set.
                    mShopArea.removeAllViews();
                    for (int i = 0; i < response.Tag.size(); i++) {
                        final String tag = response.Tag.get(i);
                        if (tag != null && !tag.trim().equals("")) {
                        }
                        TagArealist.add(tag);
                        picStrs[i] = response.Tag.get(i);
                        // Inflates one goods_tag_button per tag. The CheckBox inside carries the
                        // tag text, and its checked state drives both its colours and
                        // mRequest.tag.
                        View view = LayoutInflater.from(getContext()).inflate(
                                R.layout.goods_tag_button, null);
                        final CheckBox imgShow = (CheckBox) view
                                .findViewById(R.id.img_show);

                        imgShow.setText(tag);
                        imgShow.setTextSize(10);
                        imgShow.setHeight((int) OUtil.dp2px(getContext(), 22));
                        imgShow.setBackgroundResource(R.drawable.round_btn_frame_white);
                        mShopArea.addView(view);
                        // This is reassigned on every pass, so after the loop mRequest.tag is a
                        // single fresh empty list that all the check box listeners read at click
                        // time. Rebuilding the row therefore drops any earlier tag selection.
                        mRequest.tag = new ArrayList<String>();
                        imgShow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tag toggle restarts paging: start_qid becomes 0, the goods
                                // list is emptied, the net queue is cleared, the adapter refreshes
                                // and a new first page is requested. Checking adds the tag and
                                // turns the box red with white text. Unchecking removes the tag
                                // (List.remove drops only the first equal entry) and restores the
                                // white frame.
                                start_qid = 0;
                                CheckBox cb = (CheckBox) v;
                                if (cb.isChecked()) {
                                    imgShow.setBackgroundResource(R.drawable.round_btn_frame_red_white);
                                    imgShow.setTextColor(getContext().getResources().getColor(R.color.white));
                                    mRequest.tag.add(tag);
                                    mGoods.clear();
                                    ((INetQueueOwner) getContext()).getNetQueue()
                                            .clear();
                                    goodsListAdapter.notifyDataSetChanged();
                                    loadData();
                                } else {
                                    imgShow.setBackgroundResource(R.drawable.round_btn_frame_white);
                                    imgShow.setTextColor(getContext().getResources().getColor(R.color.text_tip));
                                    mRequest.tag.remove(tag);
                                    mGoods.clear();
                                    ((INetQueueOwner) getContext()).getNetQueue()
                                            .clear();
                                    goodsListAdapter.notifyDataSetChanged();
                                    loadData();
                                }
                            }
                        });

                        // The check box carries its index and, under R.id.tag_obj, the array of
                        // all tag strings from this response.
                        imgShow.setTag(Integer.valueOf(i));
                        imgShow.setTag(R.id.tag_obj, picStrs);

                    }
                    // The tab row, the tag row and its scroller become visible only after the data
                    // has been rendered.
                    tab1.setVisibility(View.VISIBLE);
                    mShopArea.setVisibility(View.VISIBLE);
                    hsv_imgs.setVisibility(View.VISIBLE);
                } else {
                    isFirst = true;
                }
            }

            @Override
            public void onException(
                    INetTask<GoodsTabHomePgeTask.GoodsTabHomePgeRequest, GoodsTabHomePgeTask.GoodsTabHomePgeResponse> task,
                    Exception e) {

            }
        });
        add(task);
    }

    /**
     * Renders tab data already in hand, here the cached JSON from onResume. It mirrors the
     * completion handler of loadDataTab step for step, so a change to one normally needs the same
     * change in the other.
     */
    private void loadDataTabss(GoodsTabHomePgeTask.GoodsTabHomePgeResponse response) {
        if (response != null) {
            isFirst = false;
            // As in loadDataTab, reaching this point sets isFirst to false and issues a goods
            // request with the current filters and cursor.
            loadData();
            Classifylist.clear();
            Effectlist.clear();
            sBrandlist.clear();
            SourceDateList.clear();
            Pricelist.clear();
            GlobalSettings.touchTel = response.Tel;
            GlobalSettings.touchEmal = response.Email;
            // 分类
            Classifylist.add("全部分类");
            for (int i = 0; i < response.Type.size(); i++) {
                Classifylist.add(response.Type.get(i));
            }
            // Pads to an even count as in loadDataTab: 2 types give 3 entries, padded with a blank
            // to 4.
            if (response.Type.size() % 2 == 0) {
                Classifylist.add(" ");//只放一个空格
            }
            mClassifyAdapter = new GoodsHomeTabAdapter(getContext(),
                    Classifylist);
            mClassifyGridview.setAdapter(mClassifyAdapter);
            mClassifyFilter.setContentView(mClassifyGridview);
            // -----------------------------------------------------------Effect
            Effectlist.add("全部分类");
            for (int i = 0; i < response.Effect.size(); i++) {
                Effectlist.add(response.Effect.get(i));
            }
            if (response.Effect.size() % 2 == 0) {
                Effectlist.add(" ");//只放一个空格
            }
            mEffectAdapter = new GoodsHomeTabAdapter(getContext(),
                    Effectlist);
            mEffectGridview.setAdapter(mEffectAdapter);
            mEffectFilter.setContentView(mEffectGridview);
            // -------------------------------------------------------------sBrand
            for (int i = 0; i < response.Brand.size(); i++) {

                cityItem = new RecAreaGetTask.CityItem();
                cityItem.City = response.Brand.get(i);
                SourceDateList.add(cityItem);
            }
            initBrandview();
            // -------------------------------------Price
            Pricelist.add("全部价格");
            for (int i = 0; i < response.Price.size(); i++) {
                String Prices = response.Price.get(i);
                // "80,150" is stored as "80-150", and "300" as "300+".
                if (Prices.indexOf(",") != -1) {
                    Pricelist.add(Prices.replaceAll(",", "-"));
                } else {
                    Pricelist.add(Prices + "+");
                }
            }
            mPriceAdapter = new GoodsHomeTabAdapter(getContext(),
                    Pricelist);
            mPriceListview.setAdapter(mPriceAdapter);
            mPriceFilter.setContentView(view_listview_price);

            // ---------------------------------------TagArea--------------

            String[] picStrs = new String[response.Tag.size()];
            mShopArea.removeAllViews();
            for (int i = 0; i < response.Tag.size(); i++) {
                final String tag = response.Tag.get(i);
                if (tag != null && !tag.trim().equals("")) {
                }
                TagArealist.add(tag);
                picStrs[i] = response.Tag.get(i);
                View view = LayoutInflater.from(getContext()).inflate(
                        R.layout.goods_tag_button, null);
                final CheckBox imgShow = (CheckBox) view
                        .findViewById(R.id.img_show);

                imgShow.setText(tag);
                imgShow.setTextSize(10);
                imgShow.setHeight((int) OUtil.dp2px(getContext(), 22));
                imgShow.setBackgroundResource(R.drawable.round_btn_frame_white);
                mShopArea.addView(view);
                // As in loadDataTab, this leaves mRequest.tag as one fresh empty list shared by
                // all the listeners, which clears any earlier tag choice.
                mRequest.tag = new ArrayList<String>();
                imgShow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggling restarts paging with the updated tag list, in the same way as
                        // the listener in loadDataTab.
                        start_qid = 0;
                        CheckBox cb = (CheckBox) v;
                        if (cb.isChecked()) {
                            imgShow.setBackgroundResource(R.drawable.round_btn_frame_red_white);
                            imgShow.setTextColor(getContext().getResources().getColor(R.color.white));
                            mRequest.tag.add(tag);
                            mGoods.clear();
                            ((INetQueueOwner) getContext()).getNetQueue()
                                    .clear();
                            goodsListAdapter.notifyDataSetChanged();
                            loadData();
                        } else {
                            imgShow.setBackgroundResource(R.drawable.round_btn_frame_white);
                            imgShow.setTextColor(getContext().getResources().getColor(R.color.text_tip));
                            mRequest.tag.remove(tag);
                            mGoods.clear();
                            ((INetQueueOwner) getContext()).getNetQueue()
                                    .clear();
                            goodsListAdapter.notifyDataSetChanged();
                            loadData();
                        }
                    }
                });

                imgShow.setTag(Integer.valueOf(i));
                imgShow.setTag(R.id.tag_obj, picStrs);

            }

            tab1.setVisibility(View.VISIBLE);
            mShopArea.setVisibility(View.VISIBLE);
            hsv_imgs.setVisibility(View.VISIBLE);
        } else {
            isFirst = true;
        }
    }

    /**
     * Rebuilds the whole brand popup content from SourceDateList each time it is called. A new
     * layout, side bar, header row, list and adapter replace sortListView, sideBar, adapter and
     * mBrandTitle, so later code works on the latest instances. The header takes list position 0,
     * which is why the brand click handler subtracts one.
     */
    private void initBrandview() {
        final View brandview = LayoutInflater.from(getContext()).inflate(
                R.layout.shop_popwindow_brand_select, null);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new CityPinyinComparator();
        sideBar = (SideBar_Shop) brandview.findViewById(R.id.sidrbar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar_Shop.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });
        // The header row is inflated separately, and its title view is kept in mBrandTitle so the
        // click handler can colour it as selected or not.
        View mHead = LayoutInflater.from(getContext()).inflate(R.layout.shophome_brand_filter_item, null);
        mBrandTitle = ((TextView) mHead.findViewById(R.id.title));
        sortListView = (ListView) brandview.findViewById(R.id.country_lvcountry);
        // Sort letters are filled in first, then SourceDateList itself is reordered in place
        // before it is handed to the adapter.
        filledData(SourceDateList);
        Collections.sort(SourceDateList, pinyinComparator);

        //添加head，全部分类
        sortListView.addHeaderView(mHead);
        adapter = new ShopBrandSortAdapterAdapter(getContext(),
                SourceDateList
        );
        sortListView.setAdapter(adapter);
        // Clicks on brand rows and on the header both go to FilterBrandOnItemClickListener, where
        // position 0 is the header.
        sortListView.setOnItemClickListener(new FilterBrandOnItemClickListener());
        mBrandFilter.setContentView(brandview);
    }


    /**
     * Gives each item a one-character sort letter taken from the pinyin of its name: the
     * uppercased first character when it falls in A to Z, otherwise "#". The name is City, or
     * Province when City is null or blank, and the entry "全部分类" is forced to "A". For example,
     * pinyin starting with "m" gives "M", and a name starting with "3" gives "#".
     */
    private void filledData(ArrayList<RecAreaGetTask.CityItem> date) {
        for (int i = 0; i < date.size(); i++) {
            RecAreaGetTask.CityItem  sortModel = date.get(i);
            String city = sortModel.City;
            if (city == null || city.trim().equals("")) {
                city = sortModel.Province;
            }

            String pinyin = characterParser.getSelling(city);
            String sortString;
            if (city.equals("全部分类")) {
                sortString = "A";
            } else {
                sortString = pinyin.substring(0, 1).toUpperCase();

            }

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
        }
    }

    private void loadFlowlayoutData(FlowLayout mparent, String str) {
        if (str != null && !str.trim().equals("")) {
        }
    }

    /**
     * Handles a pick in the category popup: it closes the popup, slides the grid up, marks the
     * chosen cell in the adapter and restarts paging with mRequest.type set. An entry containing
     * "全部" clears the type to "" and resets the header label to "分类". Any other entry's text
     * becomes both the type and the header label.
     */
    private class FilterClassifyGridnItemClickListener implements
            AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The popup is dismissed first, and the flag is synced to isShowing() so the next
            // header tap opens it again.
            mClassifyFilter.dismiss();
            mClassifyFilterisShow = mClassifyFilter.isShowing();
            int height = mClassifyFilter.getHeight();
            // The grid slides up a fixed 300px here, whereas onClick slides by the popup's height.
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
                    -300);
            anim.setDuration(500);
            anim.setFillAfter(true);
            anim.setRepeatCount(0);
            anim.setRepeatMode(Animation.REVERSE);
            mClassifyGridview.startAnimation(anim);
            TextView view1 = (TextView) view.findViewById(R.id.item);

            String textValue = (String) ((TextView) view.findViewById(R.id.item))
                    .getText();
            mClassifyAdapter.setShowTitle(position);
            start_qid = 0;
            if (textValue.indexOf("全部") != -1) {
                textValue = "";
                mTv_Classify_arrow.setText("分类");
            } else {
                textValue = (String) ((TextView) view.findViewById(R.id.item))
                        .getText();
                mTv_Classify_arrow.setText(textValue);
            }
            mRequest.type = textValue;
            mGoods.clear();
            ((INetQueueOwner) getContext()).getNetQueue().clear();
            goodsListAdapter.notifyDataSetChanged();
            loadData();
        }

    }

    /**
     * Follows the same flow as the category handler, without the slide animation. The "全部" entry
     * clears mRequest.effect and resets the label to "功效"; any other entry sets both to its text.
     * Paging then restarts from the first page.
     */
    private class FilterEffectGridnItemClickListener implements
            AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            mEffectFilter.dismiss();
            mEffectFilterisShow = mEffectFilter.isShowing();
            String textValue = (String) ((TextView) view.findViewById(R.id.item))
                    .getText();
            mEffectAdapter.setShowTitle(position);
            start_qid = 0;
            if (textValue.indexOf("全部") != -1) {
                textValue = "";
                mTv_Effect_arrow.setText("功效");
            } else {
                textValue = (String) ((TextView) view.findViewById(R.id.item))
                        .getText();
                mTv_Effect_arrow.setText(textValue);

            }
            mRequest.effect = textValue;
            mGoods.clear();
            ((INetQueueOwner) getContext()).getNetQueue().clear();
            goodsListAdapter.notifyDataSetChanged();
            loadData();
        }

    }

    /**
     * Handles brand picks from sortListView. The header row sits at position 0, so the adapter's
     * selection index is position - 1, and the header itself gives -1. Picking a title containing
     * "全部" clears mRequest.brand, resets the label to "品牌" and colours the header shop_tab_on. A
     * brand row sets the brand and the label to its name and colours the header shop_tab_off.
     */
    private class FilterBrandOnItemClickListener implements
            AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            mBrandFilter.dismiss();
            mBrandFilterisShow = mBrandFilter.isShowing();
            String textValue;
            final TextView view2 = (TextView) view.findViewById(R.id.title);
            String s = (String) view2.getText();
            adapter.setShowTitle(position - 1);
            start_qid = 0;
            if (s.indexOf("全部") != -1) {
                textValue = "";
                mTv_Brand_arrow.setText("品牌");
                mBrandTitle.setTextColor(getResources().getColor(R.color.shop_tab_on));
            } else {
                textValue = (String) ((TextView) view.findViewById(R.id.title))
                        .getText();
                mTv_Brand_arrow.setText(textValue);
                mBrandTitle.setTextColor(getResources().getColor(R.color.shop_tab_off));
            }
            mRequest.brand = textValue;
            mGoods.clear();
            ((INetQueueOwner) getContext()).getNetQueue().clear();
            goodsListAdapter.notifyDataSetChanged();
            loadData();
        }
    }

    /**
     * Turns the chosen price label into bounds on mRequest, then restarts paging. "100-200" splits
     * on "-" into priceLower "100" and priceUpper "200", and "500+" gives priceLower "500" with an
     * empty priceUpper. The "全部" entry becomes "", which sets both bounds to "" and removes the
     * price filter. The header label shows the chosen text, or "价格" for the "全部" entry.
     */
    private class FilterPricenItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            mPriceFilter.dismiss();
            mPriceFilterisShow = mPriceFilter.isShowing();
            String textValue = (String) ((TextView) view.findViewById(R.id.item))
                    .getText();
            mPriceAdapter.setShowTitle(position);
            start_qid = 0;
            if (textValue.indexOf("全部") != -1) {
                textValue = "";
                mTv_Price_arrow.setText("价格");
            } else {
                textValue = (String) ((TextView) view.findViewById(R.id.item))
                        .getText();
                mTv_Price_arrow.setText(textValue);
            }
            String priceUpper = "";
            String priceLower = "";

            if (textValue.indexOf("-") != -1) {
                String[] prices = textValue.split("-");
                priceLower = prices[0];
                priceUpper = prices[1];
                mRequest.priceUpper = priceUpper;
                mRequest.priceLower = priceLower;
            } else {
                if (textValue.indexOf("+") != -1) {
                    String[] prices = textValue.split("\\+");
                    priceLower = textValue.replaceAll("\\+", "");
                } else {
                    priceLower = textValue;
                }
                mRequest.priceUpper = "";
                mRequest.priceLower = priceLower;
            }
            mGoods.clear();
            ((INetQueueOwner) getContext()).getNetQueue().clear();
            goodsListAdapter.notifyDataSetChanged();
            loadData();
        }

    }

    /**
     * Every click first clears the activity's net queue, including search and cart taps. For a
     * filter header, it closes the other three popups, highlights only that header's label, sizes
     * its popup and then opens or closes it below the headers.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        ((INetQueueOwner) getContext()).getNetQueue().clear();

        int x = 0, y = 0;
        // Vertical offset of the popups from the top of the window: tab1 height plus search bar
        // height plus status bar height plus 1dp. For example, 120, 144 and 72 px plus 1dp at 3px
        // give y = 339, and x stays 0.
        y = tab1.getMeasuredHeight() + shop_search.getMeasuredHeight() + getStatusBarHeight(getContext()) + DisplayUtil.dip2px(getContext(), 1);

        if (id == R.id.classify_filter) {
            mEffectFilter.dismiss();
            mBrandFilter.dismiss();
            mPriceFilter.dismiss();
            mEffectFilterisShow = mEffectFilter.isShowing();
            mBrandFilterisShow = mBrandFilter.isShowing();
            mPriceFilterisShow = mPriceFilter.isShowing();

            mTv_Classify_arrow
                    .setTextColor(getResources().getColor(R.color.shop_tab_on));
            mTv_Effect_arrow
                    .setTextColor(getResources().getColor(R.color.shop_tab_off));
            mTv_Brand_arrow
                    .setTextColor(getResources().getColor(R.color.shop_tab_off));
            mTv_Price_arrow
                    .setTextColor(getResources().getColor(R.color.shop_tab_off));
            // Classify

            mRelayout_Classify_filter.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);

            // Measured with UNSPECIFIED specs, a GridView reports a single row's height (first
            // child plus padding), which is used below as the row height; with no items it is only
            // the padding.
            mClassifyGridview.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);
            int width = tab1.getMeasuredWidth();
            mClassifyFilter.setWidth(width);
            // The row count is the entry count halved and rounded up, so 7 entries give ceil(3.5)
            // = 4 rows. With a 90px row that makes 360px, which is kept unless it exceeds heights
            // * 5 / 8 (1200px on a 1920px-tall screen); above that, the cap is used.
            double itemNum = Math.ceil(Classifylist.size() / 2.000);
            int itemview = (mClassifyGridview.getMeasuredHeight() * (int) itemNum);
            int sc1 = (mClassifyGridview.getMeasuredHeight() * 9);
            int Llsitheight = heights * 5 / 8;
            if (itemview > (Llsitheight)) {
                mClassifyFilter.setHeight(Llsitheight);
            } else {
                mClassifyFilter.setHeight(itemview);
            }
            int height = mClassifyFilter.getHeight();

            // When the flag says the popup is open, the grid slides up by the popup height and the
            // popup closes. Otherwise the grid starts one popup-height above and slides down as
            // the popup is shown. showAtLocation takes the anchor view only for its window token,
            // so the TOP|RIGHT gravity and (x, y) decide where the popup appears.
            if (mClassifyFilterisShow) {
                TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
                        -height);
                anim.setDuration(500);
                anim.setFillAfter(true);
                anim.setRepeatCount(0);
                anim.setRepeatMode(Animation.REVERSE);
                mClassifyGridview.startAnimation(anim);
                mClassifyFilter.dismiss();
                mClassifyFilterisShow = mClassifyFilter.isShowing();
            } else {
                TranslateAnimation anim = new TranslateAnimation(0, 0, -height,
                        0);
                anim.setDuration(500);
                anim.setFillAfter(true);
                anim.setRepeatCount(0);
                anim.setRepeatMode(Animation.REVERSE);
                mClassifyGridview.startAnimation(anim);
                mClassifyFilter.showAtLocation(mRelayout_Classify_filter,
                        Gravity.TOP | Gravity.RIGHT, x, y);
                mClassifyFilterisShow = mClassifyFilter.isShowing();
            }
        } else if (id == R.id.effect_filter) {
            mClassifyFilter.dismiss();
            mBrandFilter.dismiss();
            mPriceFilter.dismiss();
            mClassifyFilterisShow = mClassifyFilter.isShowing();
            mBrandFilterisShow = mBrandFilter.isShowing();
            mPriceFilterisShow = mPriceFilter.isShowing();
            mClassifyFilterisShow = mClassifyFilter.isShowing();
            mTv_Classify_arrow
                    .setTextColor(getResources().getColor(R.color.shop_tab_off));
            mTv_Effect_arrow
                    .setTextColor(getResources().getColor(R.color.shop_tab_on));
            mTv_Brand_arrow
                    .setTextColor(getResources().getColor(R.color.shop_tab_off));
            mTv_Price_arrow
                    .setTextColor(getResources().getColor(R.color.shop_tab_off));
            // Classify

            mRelayout_Classify_filter.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);

            mEffectGridview.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);
            int width = tab1.getMeasuredWidth();
            mEffectFilter.setWidth(width);
            // Same sizing as the category popup: ceil(entries / 2) rows times one measured row
            // height, capped at five eighths of the screen height. All four popups use the
            // category header as their anchor.
            double itemNum = Math.ceil(Effectlist.size() / 2.000);
            int itemview = (mEffectGridview.getMeasuredHeight() * (int) itemNum);
            int sc1 = (mEffectGridview.getMeasuredHeight() * 9);
            int Llsitheight = heights * 5 / 8;
            if (itemview > (Llsitheight)) {
                mEffectFilter.setHeight(Llsitheight);
            } else {
                mEffectFilter.setHeight(itemview);
            }
            int height = mEffectFilter.getHeight();
            if (mEffectFilterisShow) {
                TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
                        -height);
                anim.setDuration(500);
                anim.setFillAfter(true);
                anim.setRepeatCount(0);
                anim.setRepeatMode(Animation.REVERSE);
                mEffectGridview.startAnimation(anim);
                mEffectFilter.dismiss();
                mEffectFilterisShow = mEffectFilter.isShowing();
            } else {
                TranslateAnimation anim = new TranslateAnimation(0, 0, -height,
                        0);
                anim.setDuration(500);
                anim.setFillAfter(true);
                anim.setRepeatCount(0);
                anim.setRepeatMode(Animation.REVERSE);
                mEffectGridview.startAnimation(anim);
                mEffectFilter.showAtLocation(mRelayout_Classify_filter,
                        Gravity.TOP | Gravity.RIGHT, x, y);
                mEffectFilterisShow = mEffectFilter.isShowing();
            }
        } else if (id == R.id.brand_filter) {
            mClassifyFilter.dismiss();
            mEffectFilter.dismiss();
            mPriceFilter.dismiss();
            mClassifyFilterisShow = mClassifyFilter.isShowing();
            mEffectFilterisShow = mEffectFilter.isShowing();
            mPriceFilterisShow = mPriceFilter.isShowing();
            mTv_Classify_arrow
                    .setTextColor(getResources().getColor(R.color.shop_tab_off));
            mTv_Effect_arrow
                    .setTextColor(getResources().getColor(R.color.shop_tab_off));
            mTv_Brand_arrow
                    .setTextColor(getResources().getColor(R.color.shop_tab_on));
            mTv_Price_arrow
                    .setTextColor(getResources().getColor(R.color.shop_tab_off));
            // Classify

            mRelayout_Classify_filter.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);

            // Measured with UNSPECIFIED specs, a ListView likewise reports the height of one row
            // plus padding.
            sortListView.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);
            int width = tab1.getMeasuredWidth();
            mBrandFilter.setWidth(width);
            // The brand popup height is one row per brand plus 78dp. For example, 30 brands at
            // 60px plus 234px (78dp at 3x) give 2034px, which is above the 1200px cap on a 1920px
            // screen, so the popup is capped and the letter side bar is shown; lists that fit hide
            // the side bar.
            int itemNum = SourceDateList.size();
            int itemview = (sortListView.getMeasuredHeight() * itemNum+(int)OUtil.dp2px(getContext(), 78));
            int sc1 = (sortListView.getMeasuredHeight() * 5);
            int Llsitheight = heights * 5 / 8;
            if (itemview > (Llsitheight)) {
                mBrandFilter.setHeight(Llsitheight);
                sideBar.setVisibility(View.VISIBLE);
            } else {
                sideBar.setVisibility(View.GONE);
                mBrandFilter.setHeight(itemview);
            }
            int height = mBrandFilter.getHeight();
            // Both branches slide the list in from one popup-height above; only the flag decides
            // between dismissing and showing.
            if (mBrandFilterisShow) {
                TranslateAnimation anim = new TranslateAnimation(0, 0,
                        -height, 0);
                anim.setDuration(500);
                anim.setFillAfter(true);
                anim.setRepeatCount(0);
                anim.setRepeatMode(Animation.REVERSE);
                sortListView.startAnimation(anim);
                mBrandFilter.dismiss();
                mBrandFilterisShow = mBrandFilter.isShowing();
            } else {
                TranslateAnimation anim = new TranslateAnimation(0, 0,
                        -height, 0);
                anim.setDuration(500);
                anim.setFillAfter(true);
                anim.setRepeatCount(0);
                anim.setRepeatMode(Animation.REVERSE);
                sortListView.startAnimation(anim);
                mBrandFilter.showAtLocation(mRelayout_Classify_filter,
                        Gravity.TOP | Gravity.RIGHT, x, y);
                mBrandFilterisShow = mBrandFilter.isShowing();
            }
        } else if (id == R.id.price_filter) {
            mClassifyFilter.dismiss();
            mEffectFilter.dismiss();
            mBrandFilter.dismiss();
            mClassifyFilterisShow = mClassifyFilter.isShowing();
            mEffectFilterisShow = mEffectFilter.isShowing();
            mBrandFilterisShow = mBrandFilter.isShowing();
            mTv_Classify_arrow
                    .setTextColor(getResources().getColor(R.color.shop_tab_off));
            mTv_Effect_arrow
                    .setTextColor(getResources().getColor(R.color.shop_tab_off));
            mTv_Brand_arrow
                    .setTextColor(getResources().getColor(R.color.shop_tab_off));
            mTv_Price_arrow
                    .setTextColor(getResources().getColor(R.color.shop_tab_on));
            // Classify

            mRelayout_Classify_filter.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);

            mPriceListview.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);
            int width = tab1.getMeasuredWidth();
            mPriceFilter.setWidth(width);
            // The price list has one column, so every entry is a row: 6 entries with a 100px row
            // give 600px, which is under a 1200px cap.
            int itemNum = Pricelist.size();
            int itemview = (mPriceListview.getMeasuredHeight() * itemNum);
            int sc1 = (mPriceListview.getMeasuredHeight() * 9);
            int Llsitheight = heights * 5 / 8;
            if (itemview > (Llsitheight)) {
                mPriceFilter.setHeight(Llsitheight);
            } else {
                mPriceFilter.setHeight(itemview);
            }
            int height = mPriceFilter.getHeight();
            if (mPriceFilterisShow) {
                TranslateAnimation anim = new TranslateAnimation(0, 0,
                        -height, 0);
                anim.setDuration(500);
                anim.setFillAfter(true);
                anim.setRepeatCount(0);
                anim.setRepeatMode(Animation.REVERSE);
                mPriceListview.startAnimation(anim);
                mPriceFilter.dismiss();
                mPriceFilterisShow = mPriceFilter.isShowing();
            } else {
                TranslateAnimation anim = new TranslateAnimation(0, 0,
                        -height, 0);
                anim.setDuration(500);
                anim.setFillAfter(true);
                anim.setRepeatCount(0);
                anim.setRepeatMode(Animation.REVERSE);
                mPriceListview.startAnimation(anim);
                mPriceFilter.showAtLocation(mRelayout_Classify_filter,
                        Gravity.TOP | Gravity.RIGHT, x, y);
                mPriceFilterisShow = mPriceFilter.isShowing();
            }

        } else if (id == R.id.shop_search) {
            // Opens the search screen; the net queue has already been cleared above.
            Intent intent = new Intent(getContext(), GoodsSearchActivity.class);
            startActivity(intent);
        } else if (id == R.id.btn_shopingcart
                || id == R.id.btn_shopingcart_layout) {
            // Cart taps go through login(), which sends the user to the login screen first when no
            // session is stored.
            login();
        }
    }

    /**
     * Reads the platform's internal status_bar_height dimension by reflection: the resource id
     * comes from the static field of com.android.internal.R$dimen and is then resolved to pixels
     * for this context. Any failure is printed and the method returns 0, in which case the popup
     * offsets leave out the status bar.
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources()
                    .getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Restarts paging from the first page by zeroing the cursor before calling loadData.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        start_qid = 0;
        loadData();
    }

    /**
     * Paging cursor sent as startMGID. A value of 0 asks for the first page, and after each
     * non-empty response it becomes the id of the last goods item received. Every filter change
     * and tag toggle sets it back to 0.
     */
    long start_qid;

    /**
     * Loads the next page after start_qid without changing the filters.
     */
    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<GridView> refreshView) {
        loadData();
    }

    /**
     * Requests one page with pageSize 10 after start_qid, using the shared mRequest, and appends
     * the result to the adapter's list. Before the call, empty-state mode 0 is set according to
     * whether the list is empty. After a response, mode 2 reflects whether anything is listed;
     * after an exception, mode 3 is set with the empty flag true.
     */
    public void loadData() {
        GoodsGetListTask task1 = new GoodsGetListTask();
        mRequest.pageSize = 10;
        mRequest.startMGID = start_qid;
        task1.setRequest(mRequest);
        if (goodsListAdapter.getDataProvider() == null
                || goodsListAdapter.getDataProvider().size() == 0) {
            gridview_shop.setContextEmptyType(true, 0);
        } else {
            gridview_shop.setContextEmptyType(false, 0);
        }
        task1.addListener(new NetTaskListener<GoodsGetListTask.GoodsGetListRequest, GoodsGetListTask.GoodsGetListResponse>() {

            @Override
            public void onComplete(
                    INetTask<GoodsGetListTask.GoodsGetListRequest, GoodsGetListTask.GoodsGetListResponse> task,
                    GoodsGetListTask.GoodsGetListResponse response) {
                gridview_shop.doComplete();

                // ResultCode 200 counts as success. Any other code shows the server_unavailable
                // toast and leaves the list unchanged.
                if (response.ResultCode == 200) {

                    int retSize = response.Res.Goods.size();
                    if (retSize > 0) {
                        List<GoodItem> tmp = goodsListAdapter
                                .getDataProvider();
                        putplateAll(tmp, response.Res.Goods);
                        goodsListAdapter.notifyDataSetChanged();

                        // A short page marks the end. With 10 items more may follow, but with 4
                        // the grid is told there is no more data and pull-up loading is switched
                        // off. Either way the cursor moves to the last item's id; for example, a
                        // page ending with id 5531 makes the next request start at 5531.
                        if (response.Res.Goods.size() < 10) {
                            gridview_shop.setHasMoreData(false);
                            gridview_shop.setPullLoadEnabled(false);
                            gridview_shop.setScrollLoadEnabled(true);
                        } else {
                            gridview_shop.setHasMoreData(true);
                        }
                        start_qid = response.Res.Goods.get(retSize - 1).id;
                    } else {
                        // An empty page leaves the cursor where it was and only reports that there
                        // is no more data.
                        gridview_shop.setHasMoreData(false);
                    }
                    try {
                        if (start_qid == 0) {
                            if (response.Res.Goods.toString().isEmpty()) {
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    toast(R.string.server_unavailable);
                }
                // The final mode 2 is set on every completion, whether or not it succeeded, based
                // on whether the list now holds any goods.
                if (goodsListAdapter.getDataProvider() != null && goodsListAdapter.getDataProvider().size() > 0)
                    gridview_shop.setContextEmptyType(false, 2);
                else
                    gridview_shop.setContextEmptyType(true, 2);
            }

            @Override
            public void onException(
                    INetTask<GoodsGetListTask.GoodsGetListRequest, GoodsGetListTask.GoodsGetListResponse> task,
                    Exception e) {
                // doComplete is called on failure just as on success, so the grid's refresh
                // handling ends either way.
                gridview_shop.doComplete();

                gridview_shop.setContextEmptyType(true, 3);
            }
        });
        add(task1);
    }

    /**
     * Appends each goods item of the response to tmp in response order. tmp is the adapter's data
     * provider, so the grid shows the new items after the notifyDataSetChanged that follows.
     */
    private void putplateAll(List<GoodItem> tmp,
                             ArrayList<GoodItem> arrayList) {
        for (Iterator<GoodItem> iterator = arrayList.iterator(); iterator
                .hasNext(); ) {
            GoodItem goods = iterator.next();
            tmp.add(goods);
        }
    }

    /**
     * Both GlobalSettings.sUser and sToken must be non-null to open the cart. If either is null,
     * LoginActivity starts instead, with the extra user_type set to 1.
     */
    private void login() {
        if ((GlobalSettings.sUser == null) || (GlobalSettings.sToken == null)) {
            Intent i = new Intent(getContext(), LoginActivity.class);
            i.putExtra("user_type", 1);
            startActivity(i);
        } else {
            Intent intent = new Intent(getContext(),
                    ShoppingCartActivity.class);
            startActivity(intent);

        }
    }

}
