// Stand-in backend (stands in for the app's server; see Server): the shop APIs (goods, collections, orders,
// delivery addresses).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Goods (entity "Goods", seeded from Goods.json, fields of com.mivatec.skin.net.entity.GoodItem; Type, Effect
 * and Tag are comma lists), collected goods ("GoodsFollow": Uid, MGID), orders ("MallOrder", fields of
 * BusinessUserGetOrderTask.MallOrderData; Status 0 new, 1 paid, 2 expired, 3 cancelled, 4 shipped, 5 done) and
 * delivery addresses ("MallAddress", fields of com.mivatec.skin.vo.UserAddress). Goods are asked for as
 * "MGID:count;MGID:count"; those short of stock are refused with -2001 and their MGIDs as Res. An order is paid
 * through Payments (Account.RechargeApply, then the platform's notice to its Notify_Url); see settle.
 */
final class Shop {

	static final String GOODS = "Goods";
	static final String FOLLOW = "GoodsFollow";
	static final String ORDER = "MallOrder";
	static final String ADDRESS = "MallAddress";

	static final int NO_STOCK = -2001;
	static final int WRONG_STATE = -2002;
	static final int NOT_FOUND = -2003;

	private static final List<String> ADDRESS_FIELDS = Arrays.asList("Name", "Tel", "Province", "City", "County",
			"Address");

	private Shop() {
	}

	/** Goods on sale matching every filter sent, by id, after startMGID; Res {Count, Goods}. */
	static Reply goodsGetList(Call call) throws Exception {
		String keywords = call.str("keywords").trim().toLowerCase(Locale.ROOT);
		JSONArray tags = call.str("tag").startsWith("[") ? new JSONArray(call.str("tag")) : new JSONArray();
		double lower = number(call.str("priceLower"));
		double upper = number(call.str("priceUpper"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject goods : Store.table(GOODS)) {
			boolean match = goods.optInt("Is_OnSell") == 1 && listed(goods, "Type", call.str("type"))
					&& listed(goods, "Effect", call.str("effect")) && same(goods, "Brand", call.str("brand"))
					&& same(goods, "Origin", call.str("origin"))
					&& (call.integer("is_Promotion", 0) == 0 || goods.optInt("Is_Promotion") == 1)
					&& (lower <= 0 || price(goods) >= lower) && (upper <= 0 || price(goods) <= upper);
			for (int i = 0; match && i < tags.length(); i++) {
				match = listed(goods, "Tag", tags.getString(i));
			}
			if (match && !keywords.isEmpty()) {
				String text = (goods.optString("Name") + " " + goods.optString("Title") + " " + goods.optString("Brand")
						+ " " + goods.optString("Desc")).toLowerCase(Locale.ROOT);
				match = text.contains(keywords);
			}
			if (match) {
				found.add(goods);
			}
		}
		found.sort((a, b) -> Long.compare(a.optLong("id"), b.optLong("id")));
		return Reply.ok(new JSONObject().put("Count", found.size()).put("Goods",
				page(found, "id", call.integer("startMGID", 0), call.pageSize())));
	}

	/** Res: the MGIDs among mgids that the user collected. */
	static Reply followCheck(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		JSONArray followed = new JSONArray();
		for (Long mgid : call.longs("mgids")) {
			if (follow(user, mgid) != null) {
				followed.put(mgid);
			}
		}
		return Reply.ok(followed);
	}

	/** method "add" collects the goods of mgids, "cancle" drops them; Res 1. */
	static Reply followSet(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		for (Long mgid : call.longs("mgids")) {
			JSONObject follow = follow(user, mgid);
			if ("add".equals(call.str("method")) && follow == null && Store.find(GOODS, "MGID", mgid) != null) {
				Store.table(FOLLOW).add(new JSONObject().put("Uid", user.getLong("Uid")).put("MGID", mgid));
			} else if (!"add".equals(call.str("method")) && follow != null) {
				Store.table(FOLLOW).remove(follow);
			}
		}
		return Reply.ok(1);
	}

	/** The user's collected goods by MGID, after startMGID; Res {Count, Goods}. */
	static Reply followGetList(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		List<JSONObject> goods = new ArrayList<JSONObject>();
		for (JSONObject follow : Store.table(FOLLOW)) {
			JSONObject item = follow.getLong("Uid") == user.getLong("Uid") ? Store.find(GOODS, "MGID", follow.get("MGID"))
					: null;
			if (item != null) {
				goods.add(item);
			}
		}
		goods.sort((a, b) -> Long.compare(a.optLong("MGID"), b.optLong("MGID")));
		return Reply.ok(new JSONObject().put("Count", goods.size()).put("Goods",
				page(goods, "MGID", call.integer("startMGID", 0), call.pageSize())));
	}

	/** The order the goods of mgid_count would make (no MOID yet), or -2001 with the MGIDs short of stock. */
	static Reply orderPreCheck(Call call) throws Exception {
		if (Accounts.user(call) == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		Map<JSONObject, Integer> goods = new LinkedHashMap<JSONObject, Integer>();
		JSONArray short_ = goods(call.str("mgid_count"), goods);
		return short_.length() > 0 ? shortOfStock(short_) : Reply.ok(order(goods));
	}

	/** Stores a new order (Status 0) of mgid_count to the address sent and takes its goods from stock. */
	static Reply orderPlace(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		Map<JSONObject, Integer> goods = new LinkedHashMap<JSONObject, Integer>();
		JSONArray short_ = goods(call.str("mgid_count"), goods);
		if (short_.length() > 0) {
			return shortOfStock(short_);
		}
		if (goods.isEmpty() || call.str("Tel").isEmpty()) {
			return Reply.refused(Accounts.NO_FIELD, "请选择商品和收货地址");
		}
		JSONObject order = order(goods);
		long moid = Store.nextId();
		order.put("MOID", moid).put("id", moid).put("Uid", user.getLong("Uid")).put("Status", 0).put("Is_Del", 0)
				.put("CreateTime", now());
		for (String field : ADDRESS_FIELDS) {
			order.put(field, call.str(field));
		}
		for (Map.Entry<JSONObject, Integer> entry : goods.entrySet()) {
			entry.getKey().put("Stock", entry.getKey().optInt("Stock") - entry.getValue());
		}
		Store.table(ORDER).add(order);
		return Reply.ok(order);
	}

	/** The user's orders, newest first, of the statuses sent ("1" or "1,4"), before startMOID; Res {Count, MallOrder}. */
	static Reply orderGetList(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		settle(user);
		List<String> statuses = Arrays.asList(call.str("statuses").replace(" ", "").split(","));
		long start = call.integer("startMOID", 0);
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (JSONObject order : Store.table(ORDER)) {
			if (order.getLong("Uid") == user.getLong("Uid") && (start <= 0 || order.getLong("MOID") < start)
					&& (call.str("statuses").isEmpty() || statuses.contains(order.optString("Status")))) {
				orders.add(order);
			}
		}
		orders.sort((a, b) -> Long.compare(b.optLong("MOID"), a.optLong("MOID")));
		int size = call.pageSize();
		return Reply.ok(new JSONObject().put("Count", orders.size()).put("MallOrder",
				new JSONArray(orders.size() > size ? orders.subList(0, size) : orders)));
	}

	/** Res: [{Key: MOID, Value: order}] for each of the user's orders in moids. */
	static Reply orderGet(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		settle(user);
		JSONArray orders = new JSONArray();
		for (Long moid : call.longs("moids")) {
			JSONObject order = order(user, moid);
			if (order != null) {
				orders.put(new JSONObject().put("Key", moid).put("Value", order));
			}
		}
		return Reply.ok(orders);
	}

	/** A new (unpaid) order becomes cancelled and its goods go back to stock. */
	static Reply orderCancel(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		settle(user);
		JSONObject order = order(user, call.integer("moid", 0));
		if (order == null) {
			return Reply.refused(NOT_FOUND, "订单不存在");
		}
		if (order.getInt("Status") != 0) {
			return Reply.refused(WRONG_STATE, "只有待付款的订单可以取消");
		}
		order.put("Status", 3);
		JSONArray counts = order.getJSONArray("Goods_Count");
		for (int i = 0; i < counts.length(); i++) {
			JSONObject goods = Store.find(GOODS, "MGID", counts.getJSONObject(i).get("Key"));
			if (goods != null) {
				goods.put("Stock", goods.optInt("Stock") + counts.getJSONObject(i).getInt("Value"));
			}
		}
		return Reply.ok(1);
	}

	/** Receipt confirmed: shipped orders in moids become done. */
	static Reply orderSign(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		for (Long moid : call.longs("moids")) {
			JSONObject order = order(user, moid);
			if (order == null) {
				return Reply.refused(NOT_FOUND, "订单不存在");
			}
			if (order.getInt("Status") != 4) {
				return Reply.refused(WRONG_STATE, "订单尚未发货");
			}
		}
		for (Long moid : call.longs("moids")) {
			order(user, moid).put("Status", 5);
		}
		return Reply.ok(1);
	}

	/**
	 * New orders whose payment the platform reported: Account.RechargeApply opened a payment order (entity
	 * Payments.ORDER) with pay_for_type 2 and the MOID as pay_for_id, and Payments' Notify_Url marked it paid
	 * (Status 2), which put its money on the balance. That money now pays the order, which becomes paid (Status 1).
	 */
	private static void settle(JSONObject user) throws IOException, JSONException {
		for (JSONObject payment : Store.table(Payments.ORDER)) {
			JSONObject order = payment.getLong("Uid") == user.getLong("Uid") && payment.optInt("Status") == 2
					&& "2".equals(payment.optString("pay_for_type")) ? order(user, (long) number(payment.optString("pay_for_id")))
					: null;
			if (order != null && order.getInt("Status") == 0 && payment.getDouble("Cost") >= order.getDouble("Total_Price")) {
				JSONObject account = Payments.account(user);
				account.put("Balance", account.getDouble("Balance") - payment.getDouble("Cost"));
				order.put("Status", 1);
			}
		}
	}

	static Reply addressGetList(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		JSONArray addresses = new JSONArray();
		for (JSONObject address : Store.table(ADDRESS)) {
			if (address.getLong("Uid") == user.getLong("Uid")) {
				addresses.put(address);
			}
		}
		return Reply.ok(addresses);
	}

	/** Changes the user's address MAId, or adds a new one without it; Res: its MAId. */
	static Reply addressSet(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		JSONObject address;
		if (call.str("MAId").isEmpty()) {
			String id = String.valueOf(Store.nextId());
			address = new JSONObject().put("id", id).put("MAId", id).put("Uid", user.getLong("Uid"))
					.put("MOId", 0).put("CreateTime", now());
			Store.table(ADDRESS).add(address);
		} else {
			address = address(user, call.str("MAId"));
			if (address == null) {
				return Reply.refused(NOT_FOUND, "地址不存在");
			}
		}
		for (String field : ADDRESS_FIELDS) {
			address.put(field, call.str(field));
		}
		address.put("Is_Default", call.integer("Is_Default", 0));
		return Reply.ok(address.getString("MAId"));
	}

	static Reply addressDel(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		JSONObject address = address(user, call.str("MAId"));
		if (address == null) {
			return Reply.refused(NOT_FOUND, "地址不存在");
		}
		Store.table(ADDRESS).remove(address);
		return Reply.ok(1);
	}

	/**
	 * Reads "MGID:count;MGID:count" into goods (in that order); returns the MGIDs that are unknown, not on sale
	 * or short of stock.
	 */
	private static JSONArray goods(String mgidCount, Map<JSONObject, Integer> goods) throws Exception {
		JSONArray short_ = new JSONArray();
		for (String pair : mgidCount.split(";")) {
			String[] parts = pair.trim().split(":");
			if (parts.length != 2) {
				continue;
			}
			long mgid = Long.parseLong(parts[0].trim());
			int count = Integer.parseInt(parts[1].trim());
			JSONObject item = Store.find(GOODS, "MGID", mgid);
			if (item == null || item.optInt("Is_OnSell") != 1 || item.optInt("Stock") < count || count < 1) {
				short_.put(mgid);
			} else {
				goods.put(item, count);
			}
		}
		return short_;
	}

	private static Reply shortOfStock(JSONArray mgids) throws JSONException {
		return Reply.json(new JSONObject().put("ResultCode", NO_STOCK).put("ResultMessage", "商品库存不足")
				.put("Res", mgids));
	}

	/** Goods, counts, delivery (the highest of the goods') and total price of an order of these goods. */
	private static JSONObject order(Map<JSONObject, Integer> goods) throws JSONException {
		JSONArray items = new JSONArray();
		JSONArray counts = new JSONArray();
		double total = 0;
		double delivery = 0;
		for (Map.Entry<JSONObject, Integer> entry : goods.entrySet()) {
			JSONObject item = new JSONObject(entry.getKey().toString());
			long mgid = item.getLong("MGID");
			item.put("Count", String.valueOf(entry.getValue()));
			item.put("Price", price(item));
			items.put(new JSONObject().put("Key", mgid).put("Value", item));
			counts.put(new JSONObject().put("Key", mgid).put("Value", entry.getValue()));
			total += price(item) * entry.getValue();
			delivery = Math.max(delivery, item.optDouble("DC_Price", 0));
		}
		return new JSONObject().put("Goods", items).put("Goods_Count", counts).put("DC_Price", delivery)
				.put("Total_Price", BigDecimal.valueOf(total + delivery).setScale(2, RoundingMode.HALF_UP).doubleValue());
	}

	/** The price paid: the promotion price while the goods are on promotion. */
	private static double price(JSONObject goods) {
		return goods.optInt("Is_Promotion") == 1 ? goods.optDouble("Promotion_Price", 0) : goods.optDouble("Price", 0);
	}

	private static JSONObject follow(JSONObject user, long mgid) throws IOException, JSONException {
		for (JSONObject follow : Store.table(FOLLOW)) {
			if (follow.getLong("Uid") == user.getLong("Uid") && follow.getLong("MGID") == mgid) {
				return follow;
			}
		}
		return null;
	}

	private static JSONObject order(JSONObject user, long moid) throws IOException, JSONException {
		JSONObject order = Store.find(ORDER, "MOID", moid);
		return order != null && order.getLong("Uid") == user.getLong("Uid") ? order : null;
	}

	private static JSONObject address(JSONObject user, String maid) throws IOException, JSONException {
		JSONObject address = Store.find(ADDRESS, "MAId", maid);
		return address != null && address.getLong("Uid") == user.getLong("Uid") ? address : null;
	}

	/** The records after the one whose field is start (0: from the first), at most size of them. */
	private static JSONArray page(List<JSONObject> records, String field, long start, int size) {
		JSONArray page = new JSONArray();
		for (Iterator<JSONObject> it = records.iterator(); it.hasNext() && page.length() < size;) {
			JSONObject record = it.next();
			if (record.optLong(field) > start) {
				page.put(record);
			}
		}
		return page;
	}

	/** The value sought in a comma list field; an empty value matches every record. */
	private static boolean listed(JSONObject record, String field, String value) {
		return value.trim().isEmpty() || Arrays.asList(record.optString(field).split(",")).contains(value.trim());
	}

	private static boolean same(JSONObject record, String field, String value) {
		return value.trim().isEmpty() || value.trim().equals(record.optString(field));
	}

	private static double number(String text) {
		try {
			return text.trim().isEmpty() ? 0 : Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
