/*
 * Walks the patient app's shop flows screen by screen under Robolectric. The flows are filtering
 * and searching goods, the goods detail with collect and share, cart to order with a chosen
 * address, Alipay and WeChat Pay payment with the platform's notice, cancelling and confirming
 * orders, and the address list. Each test builds the next activity from the intent the previous
 * one started, waits for asynchronous loads with waitFor, and checks the screens against the
 * records Server holds. The @Before method clears the static state GlobalSettings and the stubs
 * keep between tests; tests that need a user sign in themselves.
 */
package com.mellatro.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatec.skin.BusinessEditOrAddUserAddressActivity;
import com.mivatec.skin.BusinessOrderManagementActivity;
import com.mivatec.skin.BusinessOrderManagementInfoActivity;
import com.mivatec.skin.BusinessOrderPayActivity_v230;
import com.mivatec.skin.BusinessUserChangeAddressActivity;
import com.mivatec.skin.GoodsDetailActivity;
import com.mivatec.skin.GoodsSearchActivity;
import com.mivatec.skin.MyFollowingQuestionActivity;
import com.mivatec.skin.ShoppingCartActivity;
import com.mivatec.skin.WebViewActivity;
import com.mivatec.skin.net.BusinessOrderXiadanTask;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.vo.UserAddress;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.mellatro.patient.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import cn.o.app.pay.ali.AlipayTask;
import cn.o.app.ui.OTab;
import server.Server;

/** The shop jobs through their screens: browse and search goods, goods detail, cart and order, payment, orders, addresses. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest extends BackendTest {

	private static final String MOBILE = "13900000015";

	/**
	 * GlobalSettings fields are static and survive from one test to the next, so without this
	 * reset a token, address or coupon from an earlier test would carry into the next one.
	 */
	@Before
	public void loggedOutWithEmptyCart() {
		GlobalSettings.sUser = null;
		GlobalSettings.sToken = null;
		GlobalSettings.userAddressData = new ArrayList<UserAddress>();
		GlobalSettings.currentAddress = null;
		GlobalSettings.selectedYouhuiquan = null;
		// setNextPaid(false) makes the next Alipay attempt fail, so order flows see 支付失败 first
		// unless a test opts into success.
		AlipayTask.setNextPaid(false);
		WXAPIFactory.SENT.clear();
	}

	/**
	 * The brand is picked from the filter popup's list. The keyword search runs on its own screen
	 * and writes the keyword into a history; a newly built search screen lists it with the keyword
	 * as the row's tag.
	 */
	@Test
	public void brandFilterAndKeywordEachNarrowTheGoods() {
		NavigateActivity nav = shopTab();
		click(nav, R.id.brand_filter);
		ListView brands = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.country_lvcountry);
		clickRow(brands, R.id.title, "薇诺娜");
		// The expected lists are compared in order, so the grid must keep the server's order as
		// well as the filter.
		waitFor(() -> names(goods(nav)).equals(List.of("薇诺娜舒敏保湿特护霜", "薇诺娜清透防晒乳")));
		assertEquals("薇诺娜", text(nav, R.id.brand_arrow));

		click(nav, R.id.shop_search);
		GoodsSearchActivity search = next(nav, GoodsSearchActivity.class);
		type(search, R.id.edit_search, "防晒");
		assertEquals("搜索", text(search, R.id.text_right));
		click(search, R.id.text_right);
		waitFor(() -> names(grid(search)).equals(List.of("理肤泉特护清盈防晒乳", "薇诺娜清透防晒乳")));
		// the keyword is kept in the history a new search screen lists
		ListView history = Robolectric.buildActivity(GoodsSearchActivity.class).setup().get().findViewById(R.id.list_keywords);
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("防晒", history.getAdapter().getView(0, null, history).getTag());
	}

	@Test
	public void priceFilterCountsThePromotionPrice() {
		NavigateActivity nav = shopTab();
		click(nav, R.id.price_filter);
		ListView prices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview_price);
		// The row is found by its visible label, not by its position in the price list.
		clickRow(prices, R.id.item, "200+");
		// 雅漾修护保湿霜 costs 198 but sells at its promotion price 168
		waitFor(() -> names(goods(nav)).equals(List.of("理肤泉特护清盈防晒乳", "薇诺娜舒敏保湿特护霜")));
	}

	/**
	 * Checks the detail screen in order: two photos in the pager, the promotion price, and two
	 * recommended goods that load later. The "more" button opens a web view for mgid 2. Following
	 * shows a toast and puts the goods into the goods grid of the collections screen. The WeChat
	 * share links to the same mgid.
	 */
	@Test
	public void goodsDetailShowsPhotosAndHtmlCollectsAndShares() throws Exception {
		signIn(MOBILE, "secret123");
		GoodsDetailActivity detail = goodsDetail(shopTab(), "雅漾修护保湿霜");
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.goods_pic)).getAdapter().getCount());
		assertEquals("￥168.0", text(detail, R.id.good_price));
		GridView recommended = detail.findViewById(R.id.goods_rec_list);
		waitFor(() -> recommended.getAdapter() != null && recommended.getAdapter().getCount() == 2);

		click(detail, R.id.goods_detail_more);
		Intent html = started(detail, WebViewActivity.class);
		// identity_key_1 carries the page address the web view opens.
		assertTrue(html.getStringExtra("identity_key_1").endsWith("mgid=2"));

		click(detail, R.id.top_share_follow);
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// "me" → collections: the goods tab
		MyFollowingQuestionActivity collections = Robolectric.buildActivity(MyFollowingQuestionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyFollowingQuestionActivity.class)).setup().get();
		waitFor(() -> names(grid(collections, R.id.list_goods)).equals(List.of("雅漾修护保湿霜")));

		click(detail, R.id.top_share_weixin);
		waitFor(() -> !WXAPIFactory.SENT.isEmpty());
		SendMessageToWX.Req share = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
		assertTrue(((WXWebpageObject) share.message.mediaObject).webpageUrl.endsWith("mgid=2"));
	}

	/**
	 * Two different goods go into the cart, and both are selected and settled. A new address is
	 * added from the pay screen and chosen. Placing the order with a failing payment must still
	 * store one order with both goods and that address, in Status 0.
	 */
	@Test
	public void twoCartItemsBecomeOneOrderWithTheChosenAddress() throws Exception {
		signIn(MOBILE, "secret123");
		NavigateActivity nav = shopTab();
		addToCart(goodsDetail(nav, "雅漾舒护活泉喷雾"), 1);
		GoodsDetailActivity last = goodsDetail(nav, "薇诺娜清透防晒乳");
		addToCart(last, 2);
		// The detail screen's cart button leads to the shopping cart.
		click(last, R.id.right_tip_onclick);
		ShoppingCartActivity cart = next(last, ShoppingCartActivity.class);
		cart.findViewById(R.id.check_all).performClick();
		click(cart, R.id.settlement);
		BusinessOrderPayActivity_v230 pay = next(cart, BusinessOrderPayActivity_v230.class);

		click(pay, R.id.business_pay_top_info);
		Intent choose = started(pay, BusinessUserChangeAddressActivity.class);
		BusinessUserChangeAddressActivity addresses = Robolectric.buildActivity(BusinessUserChangeAddressActivity.class, choose)
				.setup().get();
		// Adding the address right away would race the list's own fetch.
		settle();
		BusinessEditOrAddUserAddressActivity edit = newAddress(addresses, "李四");
		waitFor(edit::isFinishing);
		ListView list = addresses.findViewById(R.id.business_user_change_address_lst);
		// Tapping the first row chooses the new address and must finish the list. Robolectric does
		// not deliver the result by itself, so the test hands RESULT_OK back to the pay screen for
		// the intent it started.
		list.performItemClick(null, 0, 0);
		assertTrue(addresses.isFinishing());
		shadowOf(pay).receiveResult(choose, Activity.RESULT_OK, null);
		assertEquals("李四,13800000001", text(pay, R.id.pay_user_info_name));

		click(pay, R.id.business_pay_commit);
		alert("支付失败");
		JSONArray orders = Server.records("MallOrder");
		// The newest order is the last record.
		JSONObject order = orders.getJSONObject(orders.length() - 1);
		assertEquals(2, order.getJSONArray("Goods").length());
		assertEquals("李四", order.getString("Name"));
		assertEquals("南山区", order.getString("County"));
		assertEquals(0, order.getInt("Status"));

		// the order took the last one of 薇诺娜清透防晒乳: the pre-check of the cart now names it
		click(cart, R.id.settlement);
		waitFor(() -> "薇诺娜清透防晒乳".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void unpaidPaymentLeavesTheOrderPendingPaidMovesItOn() throws Exception {
		signIn(MOBILE, "secret123");
		long moid = placeOrder();
		BusinessOrderManagementActivity orders = orders();
		View row = row(orders, 0);
		assertEquals("待付款", text(row, R.id.item_order_comment_state));
		// On a pending row, the second action button leads to the pay screen for that order.
		assertTrue(row.findViewById(R.id.item_order_user_wantdo_but2).performClick());
		BusinessOrderPayActivity_v230 pay = next(orders, BusinessOrderPayActivity_v230.class);

		click(pay, R.id.business_pay_commit);
		alert("支付失败");
		// A failed payment leaves the order at Status 0, the state the list shows as 待付款.
		assertEquals(0, order(moid).getInt("Status"));

		AlipayTask.setNextPaid(true);
		click(pay, R.id.business_pay_commit);
		Dialog paid = alert("支付成功");
		// The paid state comes from the platform's notice to the server, so the notice is sent
		// before confirming. The order list opened afterwards must show 待发货, and the record must
		// reach Status 1.
		platformNotifies(moid);
		assertTrue(button(paid, "确认").performClick());
		BusinessOrderManagementActivity after = next(pay, BusinessOrderManagementActivity.class);
		waitFor(() -> "待发货".equals(text(row(after, 0), R.id.item_order_comment_state)));
		assertEquals(1, order(moid).getInt("Status"));
	}

	/**
	 * One goods is left unchecked when settling, so a paid order must remove only the settled
	 * goods from the cart.
	 */
	@Test
	public void paidOrderFromTheCartTakesOnlyItsGoodsFromTheCart() throws Exception {
		signIn(MOBILE, "secret123");
		NavigateActivity nav = shopTab();
		addToCart(goodsDetail(nav, "雅漾舒护活泉喷雾"), 1);
		GoodsDetailActivity detail = goodsDetail(nav, "玉泽皮肤屏障修护保湿乳");
		addToCart(detail, 2);
		click(detail, R.id.right_tip_onclick);
		ActivityController<ShoppingCartActivity> controller = Robolectric
				.buildActivity(ShoppingCartActivity.class, started(detail, ShoppingCartActivity.class)).setup();
		ShoppingCartActivity cart = controller.get();
		ListView rows = cart.<PullToRefreshBase<ListView>>findViewById(R.id.list_comment).getRefreshableView();
		// shopping_add raises the first row's quantity; the total stays 0.0 because no row is
		// checked yet.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.shopping_add).performClick();
		waitFor(() -> "结算（0.0）".equals(text(cart, R.id.settlement)));
		// 全选 right after the quantity change, then the first goods left out again
		cart.findViewById(R.id.check_all).performClick();
		assertEquals("结算（344.00）", text(cart, R.id.settlement));
		// Unchecks the first row, so only the second goods goes into the order.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.check).performClick();
		click(cart, R.id.settlement);
		ActivityController<BusinessOrderPayActivity_v230> paying = Robolectric.buildActivity(BusinessOrderPayActivity_v230.class,
				started(cart, BusinessOrderPayActivity_v230.class)).setup();
		BusinessOrderPayActivity_v230 pay = paying.get();
		// The cart is paused, as it would be with the pay screen in front, and stays paused for
		// the rest of the test.
		controller.pause();
		// the address as the address list hands it back when one is chosen there
		GlobalSettings.currentAddress = address("王五");
		// The order count is taken before paying, so the test can assert exactly one new order
		// even though payment is tried twice.
		int orders = Server.records("MallOrder").length();

		click(pay, R.id.business_pay_commit);
		alert("支付失败");
		// paid again, through WeChat Pay
		click(pay, R.id.pay_by_weixin_view);
		click(pay, R.id.business_pay_commit);
		// A request in SENT shows the WeChat Pay call was handed to the SDK.
		waitFor(() -> !WXAPIFactory.SENT.isEmpty());
		JSONArray placed = Server.records("MallOrder");
		long moid = placed.getJSONObject(placed.length() - 1).getLong("MOID");
		// The pay screen is paused while WXPayEntryActivity receives a default PayResp and the
		// platform notice is sent, then resumed, following a return from WeChat. After that it
		// must start the order list.
		paying.pause();
		Robolectric.buildActivity(WXPayEntryActivity.class, WXAPIFactory.answer(new PayResp())).setup();
		platformNotifies(moid);
		paying.resume();
		started(pay, BusinessOrderManagementActivity.class);
		assertEquals(orders + 1, Server.records("MallOrder").length());
		// Only the unchecked goods remains in the cart.
		assertEquals(1, GlobalSettings.getShoppingCartGood(pay).size());
		assertEquals("雅漾舒护活泉喷雾", GlobalSettings.getShoppingCartGood(pay).get(0).Name);
	}

	@Test
	public void cartBoughtWholeHasNothingLeftToCheckOut() throws Exception {
		signIn(MOBILE, "secret123");
		NavigateActivity nav = shopTab();
		GoodsDetailActivity detail = goodsDetail(nav, "雅漾舒护活泉喷雾");
		addToCart(detail, 1);
		click(detail, R.id.right_tip_onclick);
		ActivityController<ShoppingCartActivity> controller = Robolectric
				.buildActivity(ShoppingCartActivity.class, started(detail, ShoppingCartActivity.class)).setup();
		ShoppingCartActivity cart = controller.get();
		cart.findViewById(R.id.check_all).performClick();
		click(cart, R.id.settlement);
		BusinessOrderPayActivity_v230 pay = next(cart, BusinessOrderPayActivity_v230.class);
		controller.pause();
		GlobalSettings.currentAddress = address("王五");
		AlipayTask.setNextPaid(true);
		click(pay, R.id.business_pay_commit);
		assertTrue(button(alert("支付成功"), "确认").performClick());
		// The cart is emptied asynchronously after a successful payment.
		waitFor(() -> GlobalSettings.getShoppingCartGood(pay).isEmpty());

		// back on the cart: the goods just bought are no longer there to check out again
		controller.resume();
		click(cart, R.id.settlement);
		assertEquals("请选择您要购买的物品", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A pending order is cancelled from its row, reaching Status 3 and 已取消 in its detail. The
	 * seeded shipped order is confirmed as received, reaching Status 5 and 已完成 in the list.
	 */
	@Test
	public void cancelAndConfirmReceiptChangeTheOrdersShownInTheirDetail() throws Exception {
		signIn(MOBILE, "secret123");
		long moid = placeOrder();
		BusinessOrderManagementActivity orders = orders();
		// newest first: the new order, then the shop's shipped seed order of this (first) user
		assertEquals("已发货", text(row(orders, 1), R.id.item_order_comment_state));
		// On a pending row, the first action button cancels the order.
		assertTrue(row(orders, 0).findViewById(R.id.item_order_user_wantdo_but1).performClick());
		waitFor(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, order(moid).getInt("Status"));
		// The row tap opens the detail of the order at position 0, the cancelled one.
		list(orders).performItemClick(null, 0, 0);
		BusinessOrderManagementInfoActivity info = next(orders, BusinessOrderManagementInfoActivity.class);
		waitFor(() -> "已取消".equals(text(info, R.id.order_zhifu_state)));
		assertEquals("订单号：" + moid, text(info, R.id.business_order_number));

		TextView confirm = row(orders, 1).findViewById(R.id.item_order_user_wantdo_but1);
		assertEquals("确认收货", confirm.getText().toString());
		confirm.performClick();
		waitFor(() -> "已完成".equals(text(row(orders, 1), R.id.item_order_comment_state)));
		assertEquals(5, order(1).getInt("Status"));
	}

	/**
	 * Switching to the shipped tab and straight back to all must not let the shipped tab's late
	 * reply replace the full list: both the pending and the shipped order must still show.
	 */
	@Test
	public void ordersOfATabLeftBeforeTheyArriveStayOffAllOrders() throws Exception {
		signIn(MOBILE, "secret123");
		placeOrder();
		orders();
		// opened again, with the orders kept from the first visit: "已发货" tapped and left for "全部" at once
		BusinessOrderManagementActivity orders = Robolectric.buildActivity(BusinessOrderManagementActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BusinessOrderManagementActivity.class)).setup().get();
		click(orders, R.id.order_manage_yifahuo);
		click(orders, R.id.order_manage_all);
		// Gives any late reply time to arrive before the rows are read.
		settle();
		assertEquals("待付款", text(row(orders, 0), R.id.item_order_comment_state));
		assertEquals("已发货", text(row(orders, 1), R.id.item_order_comment_state));
	}

	/**
	 * Adds an address, renames it through the edit screen, then deletes it with a long press and a
	 * confirmation. The server must end up with no addresses and the list must be empty.
	 */
	@Test
	public void addressAddedEditedAndDeleted() throws Exception {
		signIn(MOBILE, "secret123");
		// from "me": the address list
		BusinessUserChangeAddressActivity addresses = Robolectric.buildActivity(BusinessUserChangeAddressActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BusinessUserChangeAddressActivity.class)).setup().get();
		settle();
		waitFor(newAddress(addresses, "赵六")::isFinishing);
		assertEquals("赵六", Server.records("MallAddress").getJSONObject(0).getString("Name"));

		ListView list = addresses.findViewById(R.id.business_user_change_address_lst);
		// The right-hand action is tapped before the row's edit control is clicked.
		click(addresses, R.id.text_right);
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(row.findViewById(R.id.is_bianji_address).performClick());
		BusinessEditOrAddUserAddressActivity edit = next(addresses, BusinessEditOrAddUserAddressActivity.class);
		assertEquals("赵六", text(edit, R.id.pay_user_info_name));
		type(edit, R.id.pay_user_info_name, "赵七");
		click(edit, R.id.text_right);
		waitFor(edit::isFinishing);
		JSONArray stored = Server.records("MallAddress");
		assertEquals(1, stored.length());
		assertEquals("赵七", stored.getJSONObject(0).getString("Name"));

		// The long-press listener is called directly with the row built above.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		assertTrue(button(alert("确认删除这个地址吗？"), "确认").performClick());
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, Server.records("MallAddress").length());
		assertEquals(0, list.getAdapter().getCount());
	}

	/** The main screen on the shop tab, once the tab's filters and the goods have loaded. */
	private static NavigateActivity shopTab() {
		// Tab index 2 is the shop tab. The screen is ready once the grid exists, holds eight
		// goods, and the area filter has children; tests rely on that count of eight.
		NavigateActivity nav = Robolectric.buildActivity(NavigateActivity.class).setup().get();
		((OTab) nav.findViewById(R.id.tab)).getChildAt(2).performClick();
		waitFor(() -> nav.findViewById(R.id.gridviedw_shop) != null && goods(nav).getAdapter().getCount() == 8
				&& ((ViewGroup) nav.findViewById(R.id.text_shop_area)).getChildCount() > 0);
		return nav;
	}

	private static GridView goods(NavigateActivity nav) {
		return grid(nav);
	}

	private static GridView grid(Activity activity) {
		return grid(activity, R.id.gridviedw_shop);
	}

	@SuppressWarnings("unchecked")
	private static GridView grid(Activity activity, int id) {
		// The view with this id is a pull-to-refresh wrapper; the grid inside is the view with the
		// adapter.
		return ((PullToRefreshBase<GridView>) activity.findViewById(id)).getRefreshableView();
	}

	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<String>();
		// A grid with no adapter yet gives an empty list, so waitFor conditions can be checked
		// before loading ends. Names come from each row's good_name view, in adapter order.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			names.add(text(grid.getAdapter().getView(i, null, grid), R.id.good_name));
		}
		return names;
	}

	/** Taps the goods on the shop tab and opens its detail screen. */
	private static GoodsDetailActivity goodsDetail(NavigateActivity nav, String name) {
		GridView grid = goods(nav);
		// The position is the name's index in the grid, so the goods must be shown on the current
		// page.
		grid.performItemClick(null, names(grid).indexOf(name), 0);
		GoodsDetailActivity detail = next(nav, GoodsDetailActivity.class);
		assertEquals(name, text(detail, R.id.goods_name));
		return detail;
	}

	private static void addToCart(GoodsDetailActivity detail, int inCart) {
		click(detail, R.id.shopping_cart);
		// inCart is the expected number of distinct cart entries after the tap, not the quantity
		// added.
		waitFor(() -> GlobalSettings.getShoppingCartGood(detail).size() == inCart);
	}

	/** "新增收货地址" on the address list, filled in and saved. */
	/** Lets the address list's own fetch answer before an address is added, as a user's typing would. */
	private static void settle() {
		// Waits for one second of wall-clock time through waitFor.
		long settled = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > settled);
	}

	private static BusinessEditOrAddUserAddressActivity newAddress(BusinessUserChangeAddressActivity addresses, String name) {
		// Fills the new-address form and saves it. The province field takes province, city and
		// county as one comma-separated text. Saving happens asynchronously, so callers wait for
		// the edit screen to finish.
		click(addresses, R.id.pay_user_zizhu_add_address);
		BusinessEditOrAddUserAddressActivity edit = next(addresses, BusinessEditOrAddUserAddressActivity.class);
		type(edit, R.id.pay_user_info_name, name);
		type(edit, R.id.pay_user_info_mobile, "13800000001");
		type(edit, R.id.pay_user_info_province, "广东省,深圳市,南山区");
		type(edit, R.id.pay_user_info_address, "科技园2号");
		click(edit, R.id.text_right);
		return edit;
	}

	/**
	 * Builds an address object directly, the way the address list hands one back when it is
	 * chosen; tests assign it to GlobalSettings.currentAddress.
	 */
	private static UserAddress address(String name) {
		UserAddress address = new UserAddress();
		address.Name = name;
		address.Tel = "13800000001";
		address.Province = "广东省";
		address.City = "深圳市";
		address.County = "南山区";
		address.Address = "科技园2号";
		return address;
	}

	/** An order of two 雅漾舒护活泉喷雾 placed as the pay screen places it; returns its MOID. */
	private static long placeOrder() throws Exception {
		UserAddress address = address("王五");
		// The order is placed with the task itself, not through the screens; mgid_count lists
		// goods with their counts, and 1:2 asks for two of goods 1.
		BusinessOrderXiadanTask.BusinessOrderXiadanRequest place = new BusinessOrderXiadanTask.BusinessOrderXiadanRequest();
		place.mgid_count = "1:2";
		place.Name = address.Name;
		place.Tel = address.Tel;
		place.Province = address.Province;
		place.City = address.City;
		place.County = address.County;
		place.Address = address.Address;
		BusinessOrderXiadanTask.BusinessOrderXiadanResponse placed = run(new BusinessOrderXiadanTask(), place);
		assertEquals(200, placed.ResultCode);
		// Res is a JSON text whose MOID field is parsed into the returned id.
		return Long.parseLong(new JSONObject(placed.Res).optString("MOID"));
	}

	/** My orders as "me" opens them, once loaded. */
	private static BusinessOrderManagementActivity orders() {
		BusinessOrderManagementActivity orders = Robolectric.buildActivity(BusinessOrderManagementActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BusinessOrderManagementActivity.class)).setup().get();
		// The adapter's count includes footer views, so the list counts as loaded only when it has
		// more rows than footers.
		waitFor(() -> list(orders).getAdapter().getCount() > list(orders).getFooterViewsCount());
		return orders;
	}

	@SuppressWarnings("unchecked")
	private static ListView list(BusinessOrderManagementActivity orders) {
		return ((PullToRefreshBase<ListView>) orders.findViewById(R.id.order_manage_list)).getRefreshableView();
	}

	private static View row(BusinessOrderManagementActivity orders, int position) {
		ListView list = list(orders);
		return list.getAdapter().getView(position, null, list);
	}

	private static JSONObject order(long moid) throws Exception {
		JSONArray orders = Server.records("MallOrder");
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getLong("MOID") == moid) {
				return orders.getJSONObject(i);
			}
		}
		throw new AssertionError("no order " + moid);
	}

	/** The payment platform's notice to the shop's server that the order's last payment is done, as it is sent to Notify_Url. */
	private static void platformNotifies(long moid) throws Exception {
		// Finds the payment record whose pay_for_id matches the MOID; if several match, the loop
		// keeps the last one. Its OrderID is sent as out_trade_no with a success status.
		JSONArray payments = Server.records("Order");
		String orderId = null;
		for (int i = 0; i < payments.length(); i++) {
			if (("" + moid).equals(payments.getJSONObject(i).optString("pay_for_id"))) {
				orderId = payments.getJSONObject(i).getString("OrderID");
			}
		}
		HttpURLConnection notify = (HttpURLConnection) new URL("http://www.skin-api.example/mf_test/pay_notify.aspx"
				+ "?trade_status=TRADE_SUCCESS&out_trade_no=" + orderId).openConnection();
		// getResponseCode sends the request and requires the server to answer 200.
		assertEquals(200, notify.getResponseCode());
	}

	/** Taps the row of the list whose text view shows the text. */
	private static void clickRow(ListView list, int textId, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView label = row.findViewById(textId);
			// contentEquals compares the label's CharSequence without converting it to a String
			// first.
			if (label != null && text.contentEquals(label.getText())) {
				list.performItemClick(row, i, 0);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The shown dialog with the text, once it shows. */
	private static Dialog alert(String text) {
		// The one-element array lets the lambda pass the dialog out; if several showing dialogs
		// match, the last one found is returned.
		Dialog[] found = new Dialog[1];
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing() && withText(dialog.getWindow().getDecorView(), text) != null) {
					found[0] = dialog;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static View button(Dialog dialog, String text) {
		View button = withText(dialog.getWindow().getDecorView(), text);
		assertNotNull(button);
		return button;
	}

	private static Intent started(Activity from, Class<? extends Activity> cls) {
		// peekNextStartedActivity waits without consuming the intent; getNextStartedActivity then
		// consumes it, so each call sees the next started activity. The component class must match
		// cls.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Builds and sets up the activity of the expected class from the intent the previous
		// screen started.
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}



	private static String text(View view, int id) {
		// The view with this id must be a TextView, or the cast throws.
		return ((TextView) view.findViewById(id)).getText().toString();
	}

}
