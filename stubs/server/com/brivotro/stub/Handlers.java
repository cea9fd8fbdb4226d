// Part of the stub server (a stand-in for the app's backend, which can't be had): see StubServer.java.
package com.brivotro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import static com.brivotro.stub.Db.*;

/**
 * One public static method per request type, named as the type (POST /api/TYPE), taking the form
 * parameters and returning the data of the answer (a JsonObject, a list, a String or a Boolean).
 * A refusal throws Refused with the message the app shows.
 */
public class Handlers {
    static final String WX_APP_ID = "wx0000000000000000";

    /** Form parameters. */
    public static class P extends HashMap<String, String> {
        String s(String k) {
            String v = get(k);
            return v == null ? "" : v.trim();
        }

        boolean has(String k) {
            return !s(k).isEmpty() && !s(k).equals("null");
        }

        int i(String k) {
            return (int) d(k);
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public static class Refused extends RuntimeException {
        Refused(String msg) {
            super(msg);
        }
    }

    static Refused no(String msg) {
        return new Refused(msg);
    }

    static Db db() {
        return StubServer.db;
    }

    // ---------------------------------------------------------------- account

    public static Object USERLOGIN(P p) {
        JsonObject u = find(db().users, "phone", p.s("mobile"));
        if (u == null || !s(u, "pwd").equalsIgnoreCase(p.s("password"))) throw no("用户名或密码错误");
        return obj("id", i(u, "id"), "name", s(u, "name"), "phone", s(u, "phone"), "hxKid", s(u, "hxKid"),
                "hxLoginId", s(u, "hxLoginId"), "hxPwd", s(u, "hxPwd"), "isAuthenticate", auth(u), "photo", s(u, "logo"));
    }

    public static Object USERREGISTER(P p) {
        String phone = p.s("mobile");
        if (!phone.matches("1\\d{10}")) throw no("手机号格式不正确");
        if (find(db().users, "phone", phone) != null) throw no("该手机号已注册");
        checkPasswords(p, "password", "surePassword");
        int id = nextId(db().users);
        db().users.add(obj("id", id, "phone", phone, "pwd", p.s("password"), "name", phone, "contact", "",
                "hxKid", "k" + id, "hxLoginId", "u" + id, "hxPwd", "123456", "checkStatus", "未审核", "logo", "",
                "money", 0.0, "red", 0.0, "address", "", "location", ""));
        return "注册成功";
    }

    public static Object USERFORGET(P p) {
        JsonObject u = find(db().users, "phone", p.s("mobile"));
        if (u == null) throw no("该手机号未注册");
        checkPasswords(p, "password", "surePassword");
        u.addProperty("pwd", p.s("password"));
        return "密码已重置";
    }

    /** Sends (stores) a registration code for a new phone. */
    public static Object UESRFROMCODE(P p) {
        String phone = p.s("mobile");
        if (!phone.matches("1\\d{10}")) throw no("手机号格式不正确");
        if (find(db().users, "phone", phone) != null) throw no("该手机号已注册");
        db().codes.put(phone, String.valueOf(100000 + new Random().nextInt(900000)));
        return "验证码已发送";
    }

    public static Object UPDATEPASSWORD(P p) {
        JsonObject u = user(p.i("depotId"));
        if (!s(u, "pwd").equalsIgnoreCase(p.s("oldPwd"))) throw no("原密码错误");
        checkPasswords(p, "newPwd", "surePwd");
        u.addProperty("pwd", p.s("newPwd"));
        return "密码修改成功";
    }

    public static Object MEINFOFROM(P p) {
        JsonObject u = user(p.i("depotId"));
        return obj("id", i(u, "id"), "depotName", s(u, "name"), "name", s(u, "contact"), "userName", s(u, "phone"),
                "checkStatus", s(u, "checkStatus"), "isAuthenticate", auth(u), "logo", s(u, "logo"),
                "money", d(u, "money"), "authenticateRed", d(u, "red"), "address", s(u, "address"),
                "location", s(u, "location"));
    }

    /** The uploaded picture (headPic, a stored upload name) becomes the depot's logo. */
    public static Object ME_INFO_HEAD(P p) {
        JsonObject u = user(p.i("depotId"));
        need(p, "headPic", "请选择头像");
        u.addProperty("logo", p.s("headPic"));
        return "头像上传成功";
    }

    /** The latest version of the platform; its detail is emptied unless the client's version is older. */
    public static Object CHECKVERSION(P p) {
        JsonObject last = null;
        for (JsonObject v : db().versions)
            if ((!p.has("platform") || i(v, "platform") == p.i("platform")) && (last == null || i(v, "version") > i(last, "version")))
                last = v;
        if (last == null) throw no("暂无版本信息");
        JsonObject r = last.deepCopy();
        if (p.i("version") >= i(last, "version")) r.addProperty("detail", "");
        return r;
    }

    public static Object BACKMESSAGE(P p) {
        JsonObject u = user(p.i("depotId"));
        need(p, "content", "反馈内容不能为空");
        db().feedback.add(obj("id", nextId(db().feedback), "depotId", i(u, "id"), "content", p.s("content"), "createTime", now()));
        return "提交成功，感谢您的反馈";
    }

    public static Object APPSHARE(P p) {
        return db().share;
    }

    // ---------------------------------------------------------------- shop catalogue

    public static Object SHOPSLIDEIMAGE(P p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : db().slides) l.add(pick(o, "id", "goodsId", "linkAddress", "orderNum", "picture", "remindType"));
        l.sort(Comparator.comparingInt(o -> i(o, "orderNum")));
        return l;
    }

    /** Hot big categories, then the "more" tile (id -1) that opens the full category list. */
    public static Object CATEGORYDATALIST(P p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : db().categories) if (i(c, "sid") == 0 && i(c, "isHot") == 1) l.add(category(c));
        l.add(obj("id", -1, "sid", 0, "name", "更多", "flag", "", "isHot", 1, "logo", "more.png"));
        return l;
    }

    /** Recommended goods: the six best sellers. */
    public static Object SHOPGROOMGOODS(P p) {
        List<JsonObject> l = new ArrayList<>(db().goods);
        l.sort(Comparator.comparingInt(g -> -i(g, "sales")));
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject g : l.subList(0, Math.min(6, l.size()))) r.add(goodsOut(g));
        return r;
    }

    /** Hot brands (the home screen's hot types; a tap lists the brand's goods). */
    public static Object SHOPHOTTYPE(P p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject b : where(db().brands, "isHot", 1))
            l.add(obj("id", i(b, "id"), "typeName", s(b, "name"), "logo", s(b, "logo"), "isHot", 1));
        return l;
    }

    public static Object SHOPBIGCATEGORYDETAIL(P p) {
        return goodsQuery(p, 0);
    }

    /** Big categories of one kind: flag wearingParts or fullCarParts. */
    public static Object SHOPCATEGORYMORE(P p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : where(db().categories, "sid", 0))
            if (!p.has("flag") || s(c, "flag").equals(p.s("flag"))) l.add(category(c));
        return l;
    }

    public static Object SHOPMORESMALLCATEGORY(P p) {
        List<JsonObject> l = new ArrayList<>();
        if (p.i("superId") > 0) for (JsonObject c : where(db().categories, "sid", p.i("superId"))) l.add(category(c));
        return l;
    }

    /** All brands, or (with categoryId, big or small) the brands that have goods in that category. */
    public static Object SHOPBRANDLIST(P p) {
        int cat = p.i("categoryId");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject b : db().brands) {
            boolean in = cat <= 0;
            for (JsonObject g : db().goods) in |= i(g, "brandId") == i(b, "id") && inCategory(g, cat, 1);
            if (in) l.add(pick(b, "id", "name", "logo", "isHot"));
        }
        return l;
    }

    /** Car makes. */
    public static Object SHOPFILTER(P p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : db().cars) l.add(pick(c, "id", "name", "logo"));
        return l;
    }

    /** The sub-models of a make (modelId), or with superId the years of that sub-model. */
    public static Object SHOPFILTERCARTYPE(P p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : where(db().carTypes, "modelId", p.i("modelId"))) {
            int id = i(t, "id");
            if (!p.has("superId")) {
                l.add(obj("id", id, "modelId", i(t, "modelId"), "sid", 0, "name", s(t, "name")));
            } else if (id == p.i("superId")) {
                JsonArray years = t.getAsJsonArray("years");
                for (int k = 0; k < years.size(); k++)
                    l.add(obj("id", id * 10 + k + 1, "modelId", i(t, "modelId"), "sid", id, "name", years.get(k).getAsString()));
            }
        }
        return l;
    }

    public static Object SHOPGROOMGOODSDETAIL(P p) {
        JsonObject g = goods(p.i("id")), c = company(i(g, "companyId")), r = goodsOut(g);
        JsonArray images = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("pics")) images.add(obj("path", e.getAsString()));
        JsonArray spec = new JsonArray();
        spec.add(obj("name", "规格", "value", s(g, "spec")));
        r.addProperty("spec", spec.toString());
        r.addProperty("images", images.toString());
        r.addProperty("oldPrice", d(g, "oldPrice"));
        r.addProperty("carerPrice", d(g, "carerPrice"));
        r.addProperty("companyName", s(c, "companyName"));
        r.addProperty("companyHeadPic", s(c, "userPhoto"));
        r.addProperty("companyPhone", s(c, "userPhones"));
        r.addProperty("isCollection", mark(db().goodsCollects, "goodsId", p.i("depotId"), i(g, "id")) == null ? 0 : 1);
        return r;
    }

    public static Object SHOPGROOMGOODSCOLLECT(P p) {
        return toggle(db().goodsCollects, "goodsId", i(user(p.i("depotId")), "id"), i(goods(p.i("goodsId")), "id"));
    }

    // ---------------------------------------------------------------- cart and checkout

    /** Adds the quantity to the depot's cart, onto the row of the same goods when there is one. */
    public static Object ADDTOSHOPCAR(P p) {
        JsonObject u = user(p.i("depotId")), g = goods(p.i("productId"));
        if (p.i("number") <= 0) throw no("购买数量不能为0");
        JsonObject row = null;
        for (JsonObject r : where(db().cart, "depotId", i(u, "id"))) if (i(r, "goodsId") == i(g, "id")) row = r;
        if (row == null)
            db().cart.add(obj("id", nextId(db().cart), "depotId", i(u, "id"), "goodsId", i(g, "id"), "number", p.i("number")));
        else
            add(row, "number", p.i("number"));
        return "加入购物车成功";
    }

    public static Object SHOPPINGCARLIST(P p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : where(db().cart, "depotId", p.i("depotId"))) {
            JsonObject g = goods(i(r, "goodsId"));
            l.add(obj("id", i(r, "id"), "goodsId", i(g, "id"), "name", s(g, "name"), "number", i(r, "number"),
                    "picture", s(g, "picture"), "price", d(g, "price"), "unit", s(g, "unit"), "count", i(g, "count")));
        }
        return page(l, p);
    }

    /** Sets a cart row's quantity; the screens expect the text "true". */
    public static Object UPDATESHOPPINGCAR(P p) {
        JsonObject r = find(db().cart, "id", p.i("productCarId"));
        if (r == null) throw no("购物车中没有该商品");
        if (p.i("number") < 0) throw no("数量不正确");
        r.addProperty("number", p.i("number"));
        return "true";
    }

    /** Deletes the cart rows of an id list such as "5,8,". */
    public static Object SHOPPINGDELETE(P p) {
        int n = 0;
        for (String id : p.s("productCarId").split(",")) if (db().cart.remove(find(db().cart, "id", id.trim()))) n++;
        if (n == 0) throw no("请选择要删除的商品");
        return "删除成功";
    }

    /** Buy now: the goods, the depot's default address, balance and red money. */
    public static Object SHOPPINGFASTPAY(P p) {
        JsonObject u = user(p.i("depotId")), g = goods(p.i("productId")), a = defaultAddress(u);
        if (a == null) throw no("请设置默认地址");
        List<JsonObject> items = new ArrayList<>();
        items.add(obj("id", i(g, "id"), "name", s(g, "name"), "picture", s(g, "picture"), "images", s(g, "picture"),
                "price", d(g, "price"), "unit", s(g, "unit"), "count", i(g, "count"), "number", p.i("number")));
        return obj("products", items, "address", accountsAddress(a), "balance", d(u, "money"), "redMoney", d(u, "red"));
    }

    /** Cart checkout preview of the rows productCarIds names. */
    public static Object BUYCARPAY(P p) {
        JsonObject u = user(p.i("depotId")), a = defaultAddress(u);
        if (a == null) throw no("请设置默认地址");
        List<JsonObject> items = new ArrayList<>();
        double all = 0;
        for (JsonObject r : cartRows(p)) {
            JsonObject g = goods(i(r, "goodsId"));
            items.add(obj("id", i(g, "id"), "name", s(g, "name"), "picture", s(g, "picture"), "unit", s(g, "unit"),
                    "count", i(g, "count"), "number", i(r, "number"), "price", money(d(g, "price")),
                    "oldPrice", money(d(g, "oldPrice"))));
            all += d(g, "price") * i(r, "number");
        }
        if (items.isEmpty()) throw no("请选择商品");
        return obj("allMoney", all, "address", accountsAddress(a), "products", items, "balance", d(u, "money"), "redMoney", d(u, "red"));
    }

    /** Red packet rules: redMoney usable on an order of at least fullRedmoney. */
    public static Object USERREDPACKET(P p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : db().redPackets) l.add(pick(r, "id", "fullRedmoney", "redMoney"));
        l.sort(Comparator.comparingDouble(r -> d(r, "fullRedmoney")));
        return l;
    }

    public static Object ACCOUNTSCASHDELIVERY(P p) {
        checkout(p, buyNow(p), "货到付款");
        return "下单成功";
    }

    public static Object ACCOUNTBALANCEPAY(P p) {
        checkout(p, buyNow(p), "余额支付");
        return "支付成功";
    }

    public static Object ACCOUNTSALIPAY(P p) {
        String trade = checkout(p, buyNow(p), "支付宝支付");
        return alipay(trade, tradeMoney(trade), "汽配商品");
    }

    public static Object ACCOUNTWEINXINPAY(P p) {
        String trade = checkout(p, buyNow(p), "微信支付");
        return weixin(trade, tradeMoney(trade));
    }

    public static Object ACCOUNTSCARCASHDELIVERY(P p) {
        cartOrder(p, "货到付款");
        return "下单成功";
    }

    public static Object ACCOUNTSCARBALANCEPAY(P p) {
        cartOrder(p, "余额支付");
        return "支付成功";
    }

    public static Object ACCOUNTSCARALIPAY(P p) {
        String trade = cartOrder(p, "支付宝支付");
        return alipay(trade, tradeMoney(trade), "汽配商品");
    }

    public static Object ACCOUNTSCARWEIXINPAY(P p) {
        String trade = cartOrder(p, "微信支付");
        return weixin(trade, tradeMoney(trade));
    }

    /** Alipay confirmed: the waiting orders of that order id (kid or checkout trade) are paid. */
    public static Object SURE_ALIPAY(P p) {
        return paid(p.s("orderId"));
    }

    public static Object SUREWEIXIN_PAY(P p) {
        return paid(p.s("orderId"));
    }

    // ---------------------------------------------------------------- orders

    /** orderState absent: all; waitPay; waitAccept (to ship or shipped); success. Newest first. */
    public static Object MEORDERBYSTATE(P p) {
        String st = p.s("orderState");
        List<JsonObject> rows = where(db().orders, "depotId", p.i("depotId")), l = new ArrayList<>();
        rows.sort(Comparator.comparing((JsonObject o) -> s(o, "createTime")).thenComparingInt(o -> i(o, "id")).reversed());
        for (JsonObject o : rows) {
            String os = s(o, "orderState");
            if (st.equals("waitPay") ? os.equals("待付款") : st.equals("waitAccept") ? os.equals("待发货") || os.equals("待收货")
                    : !st.equals("success") || os.equals("已完成")) {
                JsonObject g = goods(i(o, "goodsId"));
                l.add(obj("kid", s(o, "kid"), "createTime", s(o, "createTime"), "orderState", os, "payType", s(o, "payType"),
                        "allMoney", d(o, "allMoney"), "price", d(o, "price"), "number", i(o, "number"), "name", s(g, "name"),
                        "picture", s(g, "picture"), "unit", s(g, "unit"), "count", i(g, "count")));
            }
        }
        return page(l, p);
    }

    public static Object MEORDERDETAIL(P p) {
        JsonObject o = order(p), g = goods(i(o, "goodsId")), c = company(i(g, "companyId"));
        return obj("kid", s(o, "kid"), "orderState", s(o, "orderState"), "payType", s(o, "payType"),
                "createTime", s(o, "createTime"), "leaveMessage", s(o, "leaveMessage"), "number", i(o, "number"),
                "price", d(o, "price"), "depotId", s(o, "depotId"),
                "address", pick(o.getAsJsonObject("address"), "name", "phone", "area", "address").toString(),
                "goodsId", i(g, "id"), "goodsName", s(g, "name"), "goodsPic", s(g, "picture"), "goodsCount", i(g, "count"),
                "goodUnit", s(g, "unit"), "companyId", s(c, "id"), "companyName", s(c, "companyName"),
                "companyPhones", s(c, "userPhones"), "companyPic", s(c, "userPhoto"), "companyHx", hxCompany(c));
    }

    public static Object MELOGISTICS(P p) {
        JsonObject o = order(p);
        if (!o.has("logistics")) throw no("暂无物流信息");
        JsonObject r = o.getAsJsonObject("logistics").deepCopy();
        r.addProperty("orderId", s(o, "kid"));
        return r;
    }

    public static Object MECANCELORDER(P p) {
        JsonObject o = order(p, "待付款", "该订单不能取消");
        o.addProperty("orderState", "已取消");
        JsonObject g = goods(i(o, "goodsId"));
        add(g, "count", i(o, "number"));
        add(g, "sales", -i(o, "number"));
        return "订单已取消";
    }

    public static Object MEREMINDSEND(P p) {
        JsonObject o = order(p, "待发货", "该订单不需要提醒发货");
        db().reminders.add(obj("id", nextId(db().reminders), "orderId", s(o, "kid"), "depotId", i(o, "depotId"), "createTime", now()));
        return "已提醒卖家发货";
    }

    public static Object MECONFRIMGOODS(P p) {
        order(p, "待收货", "该订单不能确认收货").addProperty("orderState", "已完成");
        return "确认收货成功";
    }

    /** 申请退货: an order to ship, shipped, or refused a return earlier becomes 退货中. */
    public static Object ORDERRETURN(P p) {
        JsonObject o = order(p);
        if (!Arrays.asList("待发货", "待收货", "拒绝退货").contains(s(o, "orderState"))) throw no("该订单不能申请退货");
        o.addProperty("orderState", "退货中");
        return "退货申请已提交";
    }

    public static Object ORDERALIPAY(P p) {
        JsonObject o = order(p, "待付款", "该订单无需付款");
        return alipay(s(o, "kid"), d(o, "allMoney"), "汽配商品");
    }

    public static Object ORDERWEIXINPAY(P p) {
        JsonObject o = order(p, "待付款", "该订单无需付款");
        return weixin(s(o, "kid"), d(o, "allMoney"));
    }

    // ---------------------------------------------------------------- wallet

    /** The depot's bills, newest first: 支出 (orders paid from the balance) and 收入 (top-ups). */
    public static Object MEINCOMEANDEXPENSES(P p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject b : where(db().bills, "depotId", p.i("depotId"))) l.add(b.deepCopy());
        l.sort(Comparator.comparing((JsonObject b) -> s(b, "createTime")).thenComparingInt(b -> i(b, "id")).reversed());
        return page(l, p);
    }

    public static Object RECHARGEBYALIPAY(P p) {
        JsonObject r = recharge(p, "支付宝");
        return alipay(s(r, "id"), d(r, "money"), "余额充值");
    }

    public static Object RECHARGEBYWEIXINPAY(P p) {
        JsonObject r = recharge(p, "微信");
        return weixin(s(r, "id"), d(r, "money"));
    }

    public static Object WALLET_SURE_ALIPAY(P p) {
        return recharged(p);
    }

    public static Object WALLET_SUREWEIXIN_PAY(P p) {
        return recharged(p);
    }

    // ---------------------------------------------------------------- merchants

    /** Majors: the hot ones and all of them (with pinyin). */
    public static Object BUSINRSS_FILTER(P p) {
        List<JsonObject> hot = new ArrayList<>(), all = new ArrayList<>();
        for (JsonObject m : db().majors) {
            JsonObject o = obj("id", s(m, "id"), "name", s(m, "name"), "picture", s(m, "picture"), "pinyin", s(m, "pinyin"), "sid", "0");
            all.add(o);
            if (i(m, "isHot") == 1) hot.add(o);
        }
        return obj("hotMajorList", hot, "majorList", all);
    }

    /** Merchants of a major (typeId) or matching a keyword (key), paged. */
    public static Object BUSINESSLIST(P p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : db().companies)
            if ((!p.has("typeId") || i(c, "majorId") == p.i("typeId"))
                    && (s(c, "companyName") + majorName(c) + s(c, "address")).contains(p.s("key")))
                l.add(companyOut(c));
        return page(l, p);
    }

    public static Object BUSINESSDETAIL(P p) {
        JsonObject c = company(p.i("companyId")), r = companyOut(c);
        r.addProperty("content", s(c, "content"));
        r.addProperty("photos", c.get("photos").toString());
        r.addProperty("isCollection", mark(db().companyCollects, "companyId", p.i("depotId"), i(c, "id")) == null ? 0 : 1);
        return r;
    }

    public static Object BUSINESSCOLLECT(P p) {
        return toggle(db().companyCollects, "companyId", i(user(p.i("depotId")), "id"), i(company(p.i("companyId")), "id"));
    }

    public static Object ADD_PHONE_RECORD(P p) {
        JsonObject u = user(p.i("depotId")), c = company(p.i("companyId"));
        db().calls.add(obj("id", nextId(db().calls), "depotId", i(u, "id"), "companyId", i(c, "id"),
                "companyPhone", p.s("companyPhone"), "depotPhone", p.s("depotPhone"), "createTime", now()));
        return true;
    }

    /** A merchant's news, newest first, paged. */
    public static Object BUSINESSINFO(P p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject n : where(db().news, "companyId", p.i("companyId"))) l.add(n.deepCopy());
        l.sort(Comparator.comparing((JsonObject n) -> s(n, "createTime")).reversed());
        return page(l, p);
    }

    /** The video of a merchant (id = company id). */
    public static Object GETCOMPANYVIDEOBYID(P p) {
        JsonObject c = company(p.i("id"));
        if (!c.has("video")) throw no("该商家暂无视频");
        return c.get("video");
    }

    /** A merchant's goods (isAdvantages 1: advantage goods only), with the goods filters. */
    public static Object BUSINESSSUPERGOODS(P p) {
        return goodsQuery(p, i(company(p.i("companyId")), "id"));
    }

    // ---------------------------------------------------------------- me

    /** Addresses of the depot, the default first, paged. */
    public static Object MEALLADDRESS(P p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : where(db().addresses, "depotId", p.i("depotId")))
            l.add(pick(a, "id", "depotId", "name", "phone", "area", "address", "isDefault"));
        l.sort(Comparator.comparingInt(a -> -i(a, "isDefault")));
        return page(l, p);
    }

    /** A new address; it is the default when the depot has none yet. */
    public static Object MEADDADDRESS(P p) {
        JsonObject u = user(p.i("depotId"));
        checkAddress(p);
        db().addresses.add(obj("id", nextId(db().addresses), "depotId", i(u, "id"), "name", p.s("userName"),
                "phone", p.s("phone"), "area", p.s("area"), "address", p.s("address"), "isDefault", defaultAddress(u) == null ? 1 : 0));
        return "添加成功";
    }

    public static Object MEUPDATEADDRESS(P p) {
        JsonObject a = address(p);
        checkAddress(p);
        a.addProperty("name", p.s("userName"));
        a.addProperty("phone", p.s("phone"));
        a.addProperty("area", p.s("area"));
        a.addProperty("address", p.s("address"));
        return "修改成功";
    }

    public static Object MEADDRESSDELETE(P p) {
        db().addresses.remove(address(p));
        return "删除成功";
    }

    /** One default per depot. */
    public static Object MEADDRESSDEFAULT(P p) {
        JsonObject a = address(p);
        for (JsonObject o : where(db().addresses, "depotId", i(a, "depotId"))) o.addProperty("isDefault", o == a ? 1 : 0);
        return "设置成功";
    }

    public static Object MEGOODSCOLLECTLIST(P p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : newest(where(db().goodsCollects, "depotId", p.i("depotId")))) {
            JsonObject g = goods(i(c, "goodsId"));
            l.add(obj("id", i(g, "id"), "name", s(g, "name"), "spec", s(g, "spec"), "price", d(g, "price"),
                    "count", i(g, "count"), "sales", i(g, "sales"), "picture", s(g, "picture"), "content", s(g, "content"),
                    "brand_id", i(g, "brandId"), "category_id", i(g, "categoryId"), "is_advantage", i(g, "isAdvantage"),
                    "goods_type", s(g, "goodsType"), "company_id", i(g, "companyId"), "unit", s(g, "unit"),
                    "is_public", i(g, "isPublic"), "createTime", s(c, "createTime")));
        }
        return page(l, p);
    }

    public static Object MEBUSINESSCOLLECT(P p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : newest(where(db().companyCollects, "depotId", p.i("depotId"))))
            l.add(companyOut(company(i(c, "companyId"))));
        return page(l, p);
    }

    /** Push messages for the user's phone (userName) or for all, newest first, paged. */
    public static Object MEPUSHMSGLIST(P p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : db().messages)
            if (s(m, "users").equals("all") || Arrays.asList(s(m, "users").split(",")).contains(p.s("userName")))
                l.add(m.deepCopy());
        l.sort(Comparator.comparing((JsonObject m) -> s(m, "createTime")).thenComparingInt(m -> i(m, "id")).reversed());
        return page(l, p);
    }

    /** Stores the certification form and its two pictures; the depot's state becomes 待审核. */
    public static Object AUTHENTICATEDEPOT(P p) {
        JsonObject u = user(p.i("depotId"));
        String[] keys = {"depotName", "peopleName", "telephone", "area", "address", "doorPhoto", "businessLicense"};
        for (String k : keys) need(p, k, k.endsWith("Photo") || k.equals("businessLicense") ? "图片不能为空" : "请填写完整的认证资料");
        JsonObject c = find(db().certs, "depotId", i(u, "id"));
        if (c == null) db().certs.add(c = obj("id", nextId(db().certs), "depotId", i(u, "id")));
        for (String k : keys) c.addProperty(k, p.s(k));
        u.addProperty("checkStatus", "待审核");
        return "提交成功，请等待审核";
    }

    public static Object GETAUTHENTICATEDEPOT(P p) {
        JsonObject c = find(db().certs, "depotId", p.i("depotId"));
        if (c == null) throw no("暂无认证资料");
        return c;
    }

    // ---------------------------------------------------------------- friends (chat users)

    /** The chat user of a company (userType "company") or of a depot. */
    public static Object GET_HX_USER(P p) {
        if (p.s("userType").equals("company")) return hxCompany(company(p.i("userId")));
        return hxDepot(user(p.i("userId")));
    }

    public static Object HX_USERINFO_EMID(P p) {
        String em = p.s("emId");
        for (JsonObject u : db().users) if (s(u, "hxLoginId").equals(em)) return hxDepot(u);
        for (JsonObject c : db().companies) if (("c" + i(c, "id")).equals(em)) return hxCompany(c);
        JsonObject g = find(db().groups, "emId", em);
        if (g != null) return obj("id", s(g, "kid"), "kid", s(g, "kid"), "emId", em, "name", s(g, "name"), "userId", s(g, "id"));
        throw no("用户不存在");
    }

    public static Object HX_CONTACT_ALL(P p) {
        String me = p.s("userKid");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject f : db().friends) {
            String other = s(f, "a").equals(me) ? s(f, "b") : s(f, "b").equals(me) ? s(f, "a") : null;
            JsonObject h = other == null ? null : hxByKid(other);
            if (h != null) l.add(h);
        }
        return l;
    }

    public static Object HX_CONTACT_DEL(P p) {
        String a = p.s("userKid"), b = p.s("toUserKid");
        if (!db().friends.removeIf(f -> s(f, "a").equals(a) && s(f, "b").equals(b) || s(f, "a").equals(b) && s(f, "b").equals(a)))
            throw no("该好友不存在");
        return "删除成功";
    }

    /** Pending notifications (friend requests) for the user. */
    public static Object HX_TODO_LIST(P p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : where(db().todos, "toKid", p.s("userKid"))) l.add(t.deepCopy());
        return l;
    }

    public static Object HX_GROUP_FIND(P p) {
        need(p, "groupName", "请输入群名称");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : db().groups)
            if (s(g, "name").contains(p.s("groupName"))) l.add(pick(g, "id", "kid", "emId", "groupId", "name", "intro"));
        return page(l, p);
    }

    /** Stores a join request; the answer is a list of one text. */
    public static Object HX_GROUP_ADD(P p) {
        JsonObject g = find(db().groups, "kid", p.s("groupKid"));
        if (g == null) throw no("该群不存在");
        need(p, "userKid", "请先登录");
        db().joins.add(obj("id", nextId(db().joins), "userKid", p.s("userKid"), "groupKid", s(g, "kid"), "createTime", now()));
        return Arrays.asList("群申请已发出");
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject user(int id) {
        JsonObject u = find(db().users, "id", id);
        if (u == null) throw no("用户不存在");
        return u;
    }

    static JsonObject goods(int id) {
        JsonObject g = find(db().goods, "id", id);
        if (g == null) throw no("商品不存在");
        return g;
    }

    static JsonObject company(int id) {
        JsonObject c = find(db().companies, "id", id);
        if (c == null) throw no("商家不存在");
        return c;
    }

    static JsonObject address(P p) {
        JsonObject a = find(db().addresses, "id", p.i("addressId"));
        if (a == null) throw no("地址不存在");
        return a;
    }

    static JsonObject order(P p) {
        JsonObject o = find(db().orders, "kid", p.s("orderId"));
        if (o == null) throw no("订单不存在");
        return o;
    }

    static JsonObject order(P p, String state, String refusal) {
        JsonObject o = order(p);
        if (!s(o, "orderState").equals(state)) throw no(refusal);
        return o;
    }

    static int auth(JsonObject u) {
        return s(u, "checkStatus").equals("审核通过") ? 1 : 0;
    }

    static void need(P p, String k, String msg) {
        if (!p.has(k)) throw no(msg);
    }

    static void checkPasswords(P p, String pwd, String sure) {
        need(p, pwd, "密码不能为空");
        if (!p.s(pwd).equals(p.s(sure))) throw no("两次输入的密码不一致");
    }

    static void checkAddress(P p) {
        need(p, "userName", "收货人不能为空");
        need(p, "phone", "联系电话不能为空");
        need(p, "area", "所在地区不能为空");
        need(p, "address", "详细地址不能为空");
    }

    /** Adds v to a number field; whole-number fields (count, sales, number) stay integers. */
    static void add(JsonObject o, String k, double v) {
        double r = d(o, k) + v;
        o.addProperty(k, r == Math.rint(r) && !s(o, k).contains(".") ? (Number) (int) r : (Number) r);
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static <T> List<T> page(List<T> l, P p) {
        if (!p.has("pageSize")) return l;
        int size = p.i("pageSize"), from = Math.min(l.size(), (Math.max(1, p.i("nowPage")) - 1) * size);
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    static List<JsonObject> newest(List<JsonObject> l) {
        l.sort(Comparator.comparing((JsonObject o) -> s(o, "createTime")).reversed());
        return l;
    }

    /** Collect when not yet collected, uncollect otherwise. */
    static String toggle(List<JsonObject> l, String k, int depot, int id) {
        JsonObject m = mark(l, k, depot, id);
        if (m != null) {
            l.remove(m);
            return "取消收藏成功";
        }
        l.add(obj("depotId", depot, k, id, "createTime", now()));
        return "收藏成功";
    }

    static JsonObject mark(List<JsonObject> l, String k, int depot, int id) {
        for (JsonObject o : l) if (i(o, "depotId") == depot && i(o, k) == id) return o;
        return null;
    }

    static JsonObject category(JsonObject c) {
        return pick(c, "id", "sid", "name", "flag", "isHot", "logo");
    }

    static JsonObject goodsOut(JsonObject g) {
        return pick(g, "id", "name", "spec", "price", "count", "sales", "picture", "content", "brandId", "categoryId",
                "isAdvantage", "goodsType", "companyId", "unit", "isPublic");
    }

    static String majorName(JsonObject c) {
        return s(find(db().majors, "id", i(c, "majorId")), "name");
    }

    static JsonObject companyOut(JsonObject c) {
        return obj("id", i(c, "id"), "companyName", s(c, "companyName"), "majorName", majorName(c),
                "address", s(c, "address"), "userPhones", s(c, "userPhones"), "userPhoto", s(c, "userPhoto"));
    }

    static int parent(int category) {
        return i(find(db().categories, "id", category), "sid");
    }

    /** Category ids are unique over both levels: flag 2 matches the small category, otherwise either level. */
    static boolean inCategory(JsonObject g, int type, int flag) {
        int c = i(g, "categoryId");
        return type <= 0 || c == type || flag != 2 && parent(c) == type;
    }

    /** Goods filtered by company, advantage, typeId (typeSizeFlag), modelId (car make), brandId and key; sorted; paged. */
    static List<JsonObject> goodsQuery(P p, int companyId) {
        int model = p.i("modelId"), brand = p.i("brandId");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : db().goods) {
            boolean fits = model <= 0;
            for (JsonElement e : g.getAsJsonArray("cars")) fits |= e.getAsInt() == model;
            if (fits && (companyId <= 0 || i(g, "companyId") == companyId) && (p.i("isAdvantages") != 1 || i(g, "isAdvantage") == 1)
                    && inCategory(g, p.i("typeId"), p.i("typeSizeFlag")) && (brand <= 0 || i(g, "brandId") == brand)
                    && (s(g, "name") + s(find(db().brands, "id", i(g, "brandId")), "name")).contains(p.s("key")))
                l.add(goodsOut(g));
        }
        String k = p.i("priceOrder") != 0 ? "price" : p.i("salesOrder") != 0 ? "sales" : null;
        if (k != null) {
            int dir = k.equals("price") ? p.i("priceOrder") : p.i("salesOrder");
            l.sort(Comparator.comparingDouble(g -> dir * d(g, k)));
        }
        return page(l, p);
    }

    static JsonObject defaultAddress(JsonObject u) {
        for (JsonObject a : where(db().addresses, "depotId", i(u, "id"))) if (i(a, "isDefault") == 1) return a;
        return null;
    }

    static JsonObject accountsAddress(JsonObject a) {
        return obj("addressId", i(a, "id"), "name", s(a, "name"), "mobile", s(a, "phone"), "area", s(a, "area"), "address", s(a, "address"));
    }

    static List<int[]> buyNow(P p) {
        List<int[]> l = new ArrayList<>();
        l.add(new int[]{p.i("productId"), p.i("number")});
        return l;
    }

    /** The depot's cart rows named by productCarIds ("5,8,"); a row named twice is ordered twice. */
    static List<JsonObject> cartRows(P p) {
        List<JsonObject> l = new ArrayList<>();
        for (String id : p.s("productCarIds").split(",")) {
            JsonObject r = find(db().cart, "id", id.trim());
            if (r != null && i(r, "depotId") == p.i("depotId")) l.add(r);
        }
        return l;
    }

    /** A cart checkout: its rows leave the cart. */
    static String cartOrder(P p, String pay) {
        List<JsonObject> rows = cartRows(p);
        List<int[]> items = new ArrayList<>();
        for (JsonObject r : rows) items.add(new int[]{i(r, "goodsId"), i(r, "number")});
        String trade = checkout(p, items, pay);
        db().cart.removeAll(rows);
        return trade;
    }

    /**
     * One order per goods, all under one trade number, sent to the given address of the depot (else
     * its default). Cash on delivery and balance orders are placed (待发货) and use the red money at
     * once; balance orders take the total less the red money from the balance and leave an expense
     * bill. Alipay and WeChat orders wait for payment (待付款).
     */
    static String checkout(P p, List<int[]> items, String pay) {
        JsonObject u = user(p.i("depotId"));
        JsonObject a = find(db().addresses, "id", p.i("addressId"));
        if (a == null || i(a, "depotId") != i(u, "id")) a = defaultAddress(u);
        if (a == null) throw no("请设置默认地址");
        if (items.isEmpty()) throw no("请选择商品");
        double red = p.d("redMoney"), total = 0;
        for (int[] it : items) {
            JsonObject g = goods(it[0]);
            if (it[1] <= 0) throw no("购买数量不能为0");
            if (it[1] > i(g, "count")) throw no(s(g, "name") + " 库存不足");
            total += d(g, "price") * it[1];
        }
        if (red < 0 || red > d(u, "red")) throw no("红包余额不足");
        boolean balance = pay.equals("余额支付"), placed = balance || pay.equals("货到付款");
        if (balance && d(u, "money") < total - red) throw no("余额不足，请先充值");
        String trade = null;
        for (int k = 0; k < items.size(); k++) {
            JsonObject g = goods(items.get(k)[0]);
            int n = items.get(k)[1], id = nextId(db().orders);
            double r = k == 0 ? red : 0, all = d(g, "price") * n - r;
            String kid = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id);
            if (trade == null) trade = "T" + kid;
            db().orders.add(obj("id", id, "kid", kid, "trade", trade, "depotId", i(u, "id"), "goodsId", i(g, "id"),
                    "number", n, "price", d(g, "price"), "redMoney", r, "allMoney", all, "orderState", placed ? "待发货" : "待付款",
                    "payType", pay, "address", pick(a, "id", "name", "phone", "area", "address"), "createTime", now(),
                    "leaveMessage", p.s("leaveMessage")));
            add(g, "count", -n);
            add(g, "sales", n);
            if (balance) bill(u, "支出", kid, all);
        }
        if (placed) add(u, "red", -red);
        if (balance) add(u, "money", -(total - red));
        return trade;
    }

    static double tradeMoney(String trade) {
        double m = 0;
        for (JsonObject o : where(db().orders, "trade", trade)) m += d(o, "allMoney");
        return m;
    }

    static Object paid(String id) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : db().orders)
            if ((s(o, "kid").equals(id) || s(o, "trade").equals(id)) && s(o, "orderState").equals("待付款")) l.add(o);
        if (l.isEmpty()) throw no("订单不存在或已支付");
        for (JsonObject o : l) {
            o.addProperty("orderState", "待发货");
            add(user(i(o, "depotId")), "red", -d(o, "redMoney"));
        }
        return true;
    }

    static JsonObject recharge(P p, String pay) {
        JsonObject u = user(p.i("depotId"));
        if (p.d("money") <= 0) throw no("请输入正确的充值金额");
        JsonObject r = obj("id", nextId(db().recharges), "depotId", i(u, "id"), "money", p.d("money"), "payType", pay,
                "state", "待支付", "createTime", now());
        db().recharges.add(r);
        return r;
    }

    static Object recharged(P p) {
        JsonObject r = find(db().recharges, "id", p.s("rechargeId"));
        if (r == null || !s(r, "state").equals("待支付")) throw no("充值记录不存在或已支付");
        r.addProperty("state", "已支付");
        JsonObject u = user(i(r, "depotId"));
        add(u, "money", d(r, "money"));
        bill(u, "收入", "R" + s(r, "id"), d(r, "money"));
        return true;
    }

    static void bill(JsonObject u, String type, String orderId, double money) {
        db().bills.add(obj("id", nextId(db().bills), "depotId", i(u, "id"), "billType", type, "orderId", orderId,
                "money", money, "createTime", now()));
    }

    /** Alipay order text (APliayData: payInfo for orders, alipay for top-ups, orderId to confirm). */
    static JsonObject alipay(String no, double money, String subject) {
        // The sign here is the MD5 hex of the trade number joined with the amount, although
        // sign_type names RSA; Alipay expects an order string with sign_type RSA to carry a Base64
        // RSA signature over the parameters, so this text only serves code that does not verify
        // it.
        String info = "out_trade_no=\"" + no + "\"&subject=\"" + subject + "\"&total_fee=\"" + money(money)
                + "\"&sign_type=\"RSA\"&sign=\"" + md5(no + money) + "\"";
        return obj("out_trade_no", no, "orderId", no, "payInfo", info, "alipay", info);
    }

    /** WeChat pay request as the JSON text MLWeiXinService reads from data.weixin. */
    static JsonObject weixin(String no, double money) {
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        // prepayid is derived from the trade number here rather than obtained from WeChat Pay's
        // unified order. WeChat Pay signs the sorted key=value pairs with the merchant key, while
        // this request is signed with the upper-case MD5 of its own JSON text. The stub SDK's
        // sendReq reads only prepayId and extData from the PayReq, so it accepts this request as
        // it is.
        JsonObject w = obj("appid", WX_APP_ID, "partnerid", "1900000109", "prepayid", "wx" + md5(no).substring(0, 24),
                "noncestr", md5(no + ts).substring(0, 16), "timestamp", ts, "package", "Sign=WXPay",
                "out_trade_no", no, "total_fee", Math.round(money * 100));
        w.addProperty("sign", md5(w.toString()).toUpperCase());
        return obj("weixin", w.toString());
    }

    static JsonObject hxDepot(JsonObject u) {
        return obj("id", s(u, "hxKid"), "kid", s(u, "hxKid"), "emId", s(u, "hxLoginId"), "name", s(u, "name"),
                "userId", s(u, "id"), "photo", s(u, "logo"), "avatar", s(u, "logo"));
    }

    static JsonObject hxCompany(JsonObject c) {
        int id = i(c, "id");
        return obj("id", "kc" + id, "kid", "kc" + id, "emId", "c" + id, "name", s(c, "companyName"),
                "userId", String.valueOf(id), "photo", s(c, "userPhoto"), "avatar", s(c, "userPhoto"));
    }

    /** Depot chat users have their hxKid; a company's kid is "kc" + its id. */
    static JsonObject hxByKid(String kid) {
        JsonObject u = find(db().users, "hxKid", kid);
        if (u != null) return hxDepot(u);
        for (JsonObject c : db().companies) if (("kc" + i(c, "id")).equals(kid)) return hxCompany(c);
        return null;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
