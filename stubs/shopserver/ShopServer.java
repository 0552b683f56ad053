/*
 * Answers a shop client's form-posted calls, a district lookup, requests for temporary upload
 * credentials and object uploads and downloads, all from one loopback HTTP server. Every request
 * passes through handle, which routes it by method and path and, under LOCK, reads and changes a
 * JSON database loaded from seed.json by start. Uploaded objects and issued security tokens are
 * kept in maps that start rebuilds, so every change lasts only until the next start. Shop calls
 * answer JSON with a numeric code and message, and any refusal is turned into that code and
 * message.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Stand-in for the shop's server, the district lookup, the STS credential server and the OSS object
 * store, in one loopback HTTP server. Every start reseeds the state from seed.json; changes live in
 * memory until the next start.
 * <p>
 * Routes: POST /api/{call} (form fields; answers JSON with "code", 0 for success, and "msg"),
 * /district?keywords=adcode (the sub-districts), /sts-server/sts.php (temporary OSS credentials),
 * PUT /{key} with the bucket in the Host header (how the OSS SDK addresses an IP endpoint) and GET
 * /{bucket}/{key} (OSS objects), /img/{name} (placeholder images) and /page/{name} (banner pages).
 */
public class ShopServer {

    private static HttpServer server;
    private static String base;
    private static JSONObject db;
    private static Map<String, byte[]> objects;
    private static Set<String> stsTokens;
    private static final SecureRandom random = new SecureRandom();
    /** Guards the data; not the class lock, which stop() holds while it waits for a running handler. */
    private static final Object LOCK = new Object();

    /** A refused call: answered with this code and message. */
    static class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        start(18080);
    }

    public static synchronized void start(int port) throws IOException {
        stop();
        try (InputStream in = ShopServer.class.getResourceAsStream("seed.json")) {
            db = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad seed.json", e);
        }
        objects = new HashMap<>();
        stsTokens = new HashSet<>();
        base = "http://127.0.0.1:" + port + "/";
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ShopServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        // A path beginning with "//" (the OSS SDK's for an IP endpoint) would parse as an authority.
        String path = ex.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
        path = URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            synchronized (LOCK) {
                if (ex.getRequestMethod().equals("PUT")) {
                    putObject(ex, path, body);
                } else if (path.startsWith("/api/") || path.equals("/district")) {
                    Map<String, String> p = params(ex.getRequestURI().getRawQuery());
                    p.putAll(params(new String(body, StandardCharsets.UTF_8)));
                    JSONObject answer = new JSONObject().put("code", 0).put("msg", "ok");
                    try {
                        if (path.equals("/district")) {
                            answer.put("districts", district(db.getJSONObject("districts"), p.get("keywords")));
                        } else {
                            api(path.substring(5), p, answer);
                        }
                    } catch (Refused e) {
                        answer = new JSONObject().put("code", e.code).put("msg", e.getMessage());
                    }
                    send(ex, 200, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/sts-server/sts.php")) {
                    send(ex, 200, "application/json", sts().toString().getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/img/")) {
                    send(ex, 200, "image/png", image(path));
                } else if (path.startsWith("/page/") && db.getJSONObject("pages").has(path.substring(6))) {
                    send(ex, 200, "text/html;charset=utf-8", db.getJSONObject("pages").getString(path.substring(6)).getBytes(StandardCharsets.UTF_8));
                } else if (objects.containsKey(path)) {
                    send(ex, 200, "image/jpeg", objects.get(path));
                } else {
                    ossError(ex, 404, "NoSuchKey", "The specified key does not exist.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void api(String call, Map<String, String> p, JSONObject r) throws Exception {
        switch (call) {
            case "checkUpdate": {
                // The newest version; forced when any version newer than the caller's is forced.
                int code = num(p, "versionCode");
                JSONObject newest = null;
                int forced = 0;
                for (JSONObject v : list("versions")) {
                    if (newest == null || v.getInt("versionCode") > newest.getInt("versionCode")) {
                        newest = v;
                    }
                    if (v.getInt("versionCode") > code && v.optInt("isForced") == 1) {
                        forced = 1;
                    }
                }
                copy(newest, r);
                r.put("isForced", forced).put("apkUrl", url(newest.getString("apkUrl")));
                break;
            }
            case "login": {
                for (JSONObject u : list("users")) {
                    if (u.getString("mobile").equals(p.get("mobile")) && u.getString("password").equals(p.get("password"))) {
                        if (u.optString("token").isEmpty()) {
                            u.put("token", randomHex(16));
                        }
                        userJson(u, r);
                        return;
                    }
                }
                throw new Refused(1, "手机号或密码错误");
            }
            case "getUserInfo":
                userJson(user(p), r);
                break;
            case "changeUserInfo": {
                JSONObject u = user(p);
                if (str(p, "nickname").isEmpty()) {
                    throw new Refused(1, "昵称不能为空");
                }
                // The image-processing query the app appends is not part of the stored address.
                u.put("nickname", p.get("nickname")).put("headPic", str(p, "headPic").split("\\?")[0]);
                userJson(u, r);
                break;
            }
            case "getMainInfos": {
                JSONArray banners = new JSONArray();
                for (JSONObject b : list("banners")) {
                    banners.put(new JSONObject().put("img", url(b.getString("img"))).put("link", url(b.getString("link"))));
                }
                r.put("goodsList", products(list("products"), p, false)).put("categoryList", db.getJSONArray("categories")).put("bannerList", banners);
                break;
            }
            case "getBrandProducts": {
                int categoryId = num(p, "categoryId"), brandId = num(p, "brandId");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject g : list("products")) {
                    if (g.getInt("categoryId") == categoryId && (brandId == 0 || g.getInt("brandId") == brandId)) {
                        found.add(g);
                    }
                }
                r.put("goodsList", products(found, p, true));
                break;
            }
            case "getAllBrand": {
                JSONArray brands = new JSONArray();
                for (JSONObject b : list("brands")) {
                    if (b.getInt("categoryId") == num(p, "categoryId")) {
                        brands.put(new JSONObject().put("id", b.getInt("id")).put("name", b.getString("name")));
                    }
                }
                r.put("brandList", brands);
                break;
            }
            case "getProductInfo":
                copy(productJson(product(num(p, "goodsId"))), r);
                break;
            case "searchProducts": {
                String words = str(p, "keywords").trim().toLowerCase();
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject g : list("products")) {
                    if (!words.isEmpty() && g.getString("goodsName").toLowerCase().contains(words)) {
                        found.add(g);
                    }
                }
                r.put("goodsList", products(found, p, true));
                break;
            }
            case "addTrolley": {
                JSONObject u = user(p);
                int goodsId = product(num(p, "goodsId")).getInt("goodsId"), n = count(p);
                JSONObject row = trolleyRow(u, goodsId);
                if (row == null) {
                    db.getJSONArray("trolley").put(new JSONObject().put("userId", u.getInt("userId")).put("goodsId", goodsId).put("goodsNum", n));
                } else {
                    row.put("goodsNum", row.getInt("goodsNum") + n);
                }
                break;
            }
            case "getTrolleyList": {
                JSONObject u = user(p);
                JSONArray rows = new JSONArray();
                for (JSONObject row : list("trolley")) {
                    if (row.getInt("userId") == u.getInt("userId")) {
                        rows.put(goodsRow(row, product(row.getInt("goodsId")).getDouble("price"), false));
                    }
                }
                r.put("goodsList", rows);
                break;
            }
            case "changeTrolleyGoodsNum": {
                JSONObject row = trolleyRow(user(p), num(p, "goodsId"));
                if (row == null) {
                    throw new Refused(1, "购物车中没有该商品");
                }
                row.put("goodsNum", count(p));
                break;
            }
            case "deleteTrolleyGoods": {
                JSONObject u = user(p);
                JSONArray ids = new JSONArray(str(p, "goodsIds"));
                for (int i = 0; i < ids.length(); i++) {
                    removeTrolley(u, ids.getInt(i));
                }
                break;
            }
            case "getAddressList": {
                // The default address comes first.
                JSONObject u = user(p);
                JSONArray rows = new JSONArray();
                for (int isDefault = 1; isDefault >= 0; isDefault--) {
                    for (JSONObject a : list("addresses")) {
                        if (a.getInt("userId") == u.getInt("userId") && a.getInt("isDefault") == isDefault) {
                            rows.put(a);
                        }
                    }
                }
                r.put("addressList", rows);
                break;
            }
            case "updateAddress": {
                JSONObject u = user(p);
                if (str(p, "name").isEmpty() || str(p, "mobile").isEmpty() || str(p, "address").isEmpty() || str(p, "provinceName").isEmpty()) {
                    throw new Refused(1, "请填写完整信息");
                }
                JSONObject a;
                if ("create".equals(p.get("action"))) {
                    a = new JSONObject().put("addressId", nextId("addresses", "addressId")).put("userId", u.getInt("userId")).put("isDefault", 0);
                    db.getJSONArray("addresses").put(a);
                } else {
                    a = address(u, num(p, "addressId"));
                }
                for (String key : new String[]{"name", "mobile", "address", "provinceId", "provinceName", "cityId", "cityName", "areaId", "areaName"}) {
                    a.put(key, str(p, key));
                }
                // A user's only address is the default one.
                setDefault(u, a, "1".equals(p.get("isDefault")) || addresses(u) == 1);
                break;
            }
            case "setDefaultAddress": {
                JSONObject u = user(p);
                setDefault(u, address(u, num(p, "addressId")), "1".equals(p.get("isDefault")));
                break;
            }
            case "deleteAddress": {
                JSONObject u = user(p);
                remove("addresses", address(u, num(p, "addressId")));
                break;
            }
            case "createOrder": {
                // An unpaid order of the posted goods at today's prices; they leave the cart.
                JSONObject u = user(p);
                JSONArray posted = new JSONArray(str(p, "goodsList")), goods = new JSONArray();
                if (posted.length() == 0) {
                    throw new Refused(1, "请选择商品");
                }
                for (int i = 0; i < posted.length(); i++) {
                    JSONObject g = product(posted.getJSONObject(i).getInt("goodsId"));
                    int n = posted.getJSONObject(i).getInt("goodsNum");
                    if (n <= 0) {
                        throw new Refused(1, "商品数量错误");
                    }
                    goods.put(new JSONObject().put("goodsId", g.getInt("goodsId")).put("goodsNum", n).put("price", g.getDouble("price")));
                }
                int orderId = nextId("orders", "orderId");
                long now = System.currentTimeMillis();
                JSONObject o = new JSONObject().put("orderId", orderId).put("userId", u.getInt("userId")).put("orderStatus", 1)
                        .put("orderSn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + String.format("%04d", orderId))
                        .put("payCode", byDefault("payTypes").getInt("payType")).put("shippingId", byDefault("shippings").getInt("id"))
                        .put("goods", goods).put("addTime", now / 1000);
                JSONObject a = find("addresses", "addressId", num(p, "addressId"));
                if (a != null && a.getInt("userId") == u.getInt("userId")) {
                    shipTo(o, a);
                }
                db.getJSONArray("orders").put(o);
                for (int i = 0; i < goods.length(); i++) {
                    removeTrolley(u, goods.getJSONObject(i).getInt("goodsId"));
                }
                r.put("orderId", orderId).put("goodsList", orderJson(o).getJSONArray("goodsList"))
                        .put("payList", db.getJSONArray("payTypes")).put("shippingList", db.getJSONArray("shippings"));
                break;
            }
            case "confirmOrder": {
                // Fixes address, shipping and payment type, and answers the chosen type's payment parameters.
                JSONObject u = user(p), o = order(u, num(p, "orderId"));
                if (o.getInt("orderStatus") != 1) {
                    throw new Refused(1, "订单已支付");
                }
                JSONObject a = owned(u, "addresses", "addressId", num(p, "addressId"), "请选择收货地址");
                if (find("shippings", "id", num(p, "shippingId")) == null || find("payTypes", "payType", num(p, "payType")) == null) {
                    throw new Refused(1, "配送或支付方式错误");
                }
                shipTo(o, a);
                o.put("shippingId", num(p, "shippingId")).put("payCode", num(p, "payType"));
                JSONObject oj = orderJson(o);
                if (o.getInt("payCode") == 1) {
                    r.put("aliInfo", oj.getString("orderInfo"));
                } else {
                    r.put("weichatInfo", oj.getJSONObject("weichatInfo"));
                }
                break;
            }
            case "getOrderList": {
                // Status 0 means all; newest first.
                JSONObject u = user(p);
                int status = num(p, "orderStatus");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject o : list("orders")) {
                    if (o.getInt("userId") == u.getInt("userId") && (status == 0 || o.getInt("orderStatus") == status)) {
                        found.add(0, orderJson(o));
                    }
                }
                r.put("orderList", page(found, p));
                break;
            }
            case "getOrderInfo": {
                JSONObject o = find("orders", "orderId", num(p, "orderId"));
                if (o == null) {
                    throw new Refused(1, "订单不存在");
                }
                copy(orderJson(o), r);
                break;
            }
            case "completeOrder": {
                JSONObject o = order(user(p), num(p, "orderId"));
                if (o.getInt("orderStatus") != 3) {
                    throw new Refused(1, "订单未发货，无法确认收货");
                }
                o.put("orderStatus", 4).put("confirmTime", System.currentTimeMillis() / 1000);
                break;
            }
            default:
                throw new Refused(404, "接口不存在");
        }
    }

    // ---- users, products, cart, addresses, orders

    private static JSONObject user(Map<String, String> p) throws Exception {
        JSONObject u = find("users", "userId", num(p, "userId"));
        if (u == null || u.optString("token").isEmpty() || !u.getString("token").equals(p.get("token"))) {
            throw new Refused(100, "登录已失效，请重新登录");
        }
        return u;
    }

    private static void userJson(JSONObject u, JSONObject r) throws JSONException {
        for (String key : new String[]{"userId", "token", "nickname", "level", "levelText", "mobile"}) {
            r.put(key, u.opt(key));
        }
        r.put("headPic", url(u.getString("headPic")));
    }

    private static JSONObject product(int goodsId) throws Exception {
        JSONObject g = find("products", "goodsId", goodsId);
        if (g == null) {
            throw new Refused(1, "商品不存在");
        }
        return g;
    }

    private static JSONObject productJson(JSONObject g) throws JSONException {
        JSONObject j = new JSONObject();
        for (String key : new String[]{"goodsId", "goodsName", "price", "weight", "isPresell"}) {
            j.put(key, g.get(key));
        }
        JSONArray imgs = urls(g.getJSONArray("goodsImgs"));
        return j.put("isEffective", 1).put("goodsImgSmall", imgs.getString(0)).put("goodsImgs", imgs).put("contentImgs", urls(g.getJSONArray("contentImgs")));
    }

    private static JSONArray products(List<JSONObject> goods, Map<String, String> p, boolean paged) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : goods) {
            rows.add(productJson(g));
        }
        return paged ? page(rows, p) : new JSONArray(rows);
    }

    /** A product with its count; "price" is the line total in the cart, the unit price in an order. */
    private static JSONObject goodsRow(JSONObject row, double price, boolean inOrder) throws Exception {
        JSONObject j = productJson(product(row.getInt("goodsId")));
        BigDecimal total = BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(row.getInt("goodsNum")));
        return j.put("goodsNum", row.getInt("goodsNum")).put("price", inOrder ? price : total.doubleValue()).put("totalPrice", total.doubleValue());
    }

    private static JSONObject trolleyRow(JSONObject u, int goodsId) throws JSONException {
        for (JSONObject row : list("trolley")) {
            if (row.getInt("userId") == u.getInt("userId") && row.getInt("goodsId") == goodsId) {
                return row;
            }
        }
        return null;
    }

    private static void removeTrolley(JSONObject u, int goodsId) throws JSONException {
        JSONObject row = trolleyRow(u, goodsId);
        if (row != null) {
            remove("trolley", row);
        }
    }

    private static int count(Map<String, String> p) throws Refused {
        int n = num(p, "goodsNum");
        if (n <= 0) {
            throw new Refused(1, "商品数量错误");
        }
        return n;
    }

    /** The user's own row of the table, else a refusal with the given message. */
    private static JSONObject owned(JSONObject u, String table, String key, int id, String missing) throws Exception {
        JSONObject row = find(table, key, id);
        if (row == null || row.getInt("userId") != u.getInt("userId")) {
            throw new Refused(1, missing);
        }
        return row;
    }

    private static JSONObject address(JSONObject u, int addressId) throws Exception {
        return owned(u, "addresses", "addressId", addressId, "收货地址不存在");
    }

    private static int addresses(JSONObject u) throws JSONException {
        int n = 0;
        for (JSONObject a : list("addresses")) {
            n += a.getInt("userId") == u.getInt("userId") ? 1 : 0;
        }
        return n;
    }

    private static void setDefault(JSONObject u, JSONObject address, boolean isDefault) throws JSONException {
        for (JSONObject a : list("addresses")) {
            if (isDefault && a.getInt("userId") == u.getInt("userId")) {
                a.put("isDefault", 0);
            }
        }
        address.put("isDefault", isDefault ? 1 : 0);
    }

    private static void shipTo(JSONObject o, JSONObject a) throws JSONException {
        o.put("user", a.getString("name")).put("mobile", a.getString("mobile"))
                .put("address", a.getString("provinceName") + a.getString("cityName") + a.getString("areaName") + a.getString("address"));
    }

    private static JSONObject order(JSONObject u, int orderId) throws Exception {
        return owned(u, "orders", "orderId", orderId, "订单不存在");
    }

    /** An order with its goods, prices, shipping and, while unpaid, its payment parameters. */
    private static JSONObject orderJson(JSONObject o) throws Exception {
        JSONObject j = new JSONObject();
        for (String key : new String[]{"orderId", "orderSn", "orderStatus", "payCode", "shippingCode", "user", "mobile", "address",
                "addTime", "payTime", "shippingTime", "confirmTime"}) {
            j.put(key, o.opt(key));
        }
        JSONArray rows = new JSONArray();
        BigDecimal goodsTotal = BigDecimal.ZERO;
        for (int i = 0; i < o.getJSONArray("goods").length(); i++) {
            JSONObject row = goodsRow(o.getJSONArray("goods").getJSONObject(i), o.getJSONArray("goods").getJSONObject(i).getDouble("price"), true);
            rows.put(row);
            goodsTotal = goodsTotal.add(BigDecimal.valueOf(row.getDouble("totalPrice")));
        }
        JSONObject shipping = find("shippings", "id", o.getInt("shippingId"));
        BigDecimal total = goodsTotal.add(BigDecimal.valueOf(shipping.getDouble("price")));
        j.put("goodsList", rows).put("goodsTotalPrice", goodsTotal.doubleValue()).put("shippingPrice", shipping.getDouble("price"))
                .put("orderTotalPrice", total.doubleValue()).put("shippingName", shipping.getString("shippingName"))
                .put("shippingMobile", shipping.getString("mobile")).put("payName", find("payTypes", "payType", o.getInt("payCode")).getString("payName"));
        if (o.getInt("orderStatus") == 1 && o.getInt("payCode") == 1) {
            j.put("orderInfo", alipayOrder(o, total));
        } else if (o.getInt("orderStatus") == 1) {
            j.put("weichatInfo", wechatPay(o));
        }
        return j;
    }

    /** Alipay's app-pay order string: URL-encoded fields and a signature over them. */
    private static String alipayOrder(JSONObject o, BigDecimal total) throws Exception {
        String biz = new JSONObject().put("out_trade_no", o.getString("orderSn")).put("total_amount", total.toPlainString())
                .put("subject", "bbbsp订单" + o.getString("orderSn")).put("product_code", "QUICK_MSECURITY_PAY").toString();
        String content = "app_id=2019000000000001&biz_content=" + URLEncoder.encode(biz, "UTF-8") + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "UTF-8") + "&version=1.0";
        // Alipay's RSA2 sign type means an RSA signature with SHA-256 made with the merchant's
        // private key, but here the sign is only a SHA-256 digest of the content, so the string
        // would not verify against Alipay's public key.
        byte[] sign = MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8));
        return content + "&sign=" + URLEncoder.encode(Base64.getEncoder().encodeToString(sign), "UTF-8");
    }

    /** WeChat's app-pay fields, signed the WeChat way: MD5 of the sorted fields and the key. */
    private static JSONObject wechatPay(JSONObject o) throws Exception {
        String nonce = randomHex(16), timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The prepay id is made up locally from the order number and random hex, whereas WeChat's
        // app pay expects one returned by its unified order call, so WeChat would not recognise
        // it.
        String prepayId = "wx" + o.getString("orderSn") + randomHex(4);
        String signed = "appid=YOUR_WECHAT_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1500000001&prepayid=" + prepayId
                + "&timestamp=" + timestamp + "&key=bbbspshopserverstandinkey";
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02X", b));
        }
        return new JSONObject().put("partnerid", "1500000001").put("prepayid", prepayId).put("noncestr", nonce)
                .put("timestamp", timestamp).put("package", "Sign=WXPay").put("sign", sign.toString());
    }

    // ---- district lookup, STS and OSS

    /** The children of the district with this adcode, searched from node down. */
    private static JSONArray district(JSONObject node, String adcode) throws Exception {
        JSONObject found = findDistrict(node, adcode);
        if (found == null) {
            throw new Refused(1, "行政区不存在");
        }
        JSONArray rows = new JSONArray(), children = found.optJSONArray("districts");
        for (int i = 0; children != null && i < children.length(); i++) {
            rows.put(new JSONObject().put("adcode", children.getJSONObject(i).getString("adcode")).put("name", children.getJSONObject(i).getString("name")));
        }
        return rows;
    }

    private static JSONObject findDistrict(JSONObject node, String adcode) throws JSONException {
        JSONArray children = node.optJSONArray("districts");
        for (int i = 0; !node.getString("adcode").equals(adcode) && children != null && i < children.length(); i++) {
            JSONObject found = findDistrict(children.getJSONObject(i), adcode);
            if (found != null) {
                return found;
            }
        }
        return node.getString("adcode").equals(adcode) ? node : null;
    }

    /** Temporary credentials in the form OSSAuthCredentialsProvider reads. */
    private static JSONObject sts() throws JSONException {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String token = randomHex(32);
        stsTokens.add(token);
        // The access key id and secret are random and never stored; only the security token is
        // remembered, and nothing here enforces the one-hour expiration.
        return new JSONObject().put("StatusCode", 200).put("AccessKeyId", "STS." + randomHex(8)).put("AccessKeySecret", randomHex(16))
                .put("SecurityToken", token).put("Expiration", iso.format(new Date(System.currentTimeMillis() + 3600000)));
    }

    /**
     * Stores an object put with a security token this server issued. The bucket comes first in the
     * Host header ("bucket.host"); the object is then served at /{bucket}/{key}.
     */
    private static void putObject(HttpExchange ex, String path, byte[] body) throws Exception {
        // Real OSS authenticates a PUT by checking the request's Authorization signature made with
        // the access key id and secret, while this check only looks for a security token issued by
        // sts and ignores the key and signature.
        if (!stsTokens.contains(ex.getRequestHeaders().getFirst("x-oss-security-token"))) {
            ossError(ex, 403, "InvalidAccessKeyId", "The security token you provided is invalid.");
            return;
        }
        objects.put("/" + ex.getRequestHeaders().getFirst("Host").split("\\.")[0] + path, body);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
            md5.append(String.format("%02X", b));
        }
        ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", randomHex(12));
        send(ex, 200, "application/xml", new byte[0]);
    }

    private static void ossError(HttpExchange ex, int status, String code, String message) throws IOException {
        String requestId = randomHex(12);
        ex.getResponseHeaders().set("x-oss-request-id", requestId);
        send(ex, status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + requestId + "</RequestId><HostId>127.0.0.1</HostId></Error>").getBytes(StandardCharsets.UTF_8));
    }

    /** A plain image in a colour taken from its name; banners are wide. */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = path.contains("banner") ? new BufferedImage(720, 400, BufferedImage.TYPE_INT_RGB) : new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        int color = path.hashCode() | 0x404040;
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- helpers

    private static List<JSONObject> list(String table) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray array = db.getJSONArray(table);
        for (int i = 0; i < array.length(); i++) {
            rows.add(array.getJSONObject(i));
        }
        return rows;
    }

    private static JSONObject find(String table, String key, int id) throws JSONException {
        for (JSONObject row : list(table)) {
            if (row.getInt(key) == id) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject byDefault(String table) throws JSONException {
        for (JSONObject row : list(table)) {
            if (row.getInt("isDefault") == 1) {
                return row;
            }
        }
        return list(table).get(0);
    }

    private static void remove(String table, JSONObject row) throws JSONException {
        db.getJSONArray(table).remove(list(table).indexOf(row));
    }

    private static int nextId(String table, String key) throws JSONException {
        int id = 0;
        for (JSONObject row : list(table)) {
            id = Math.max(id, row.getInt(key));
        }
        return id + 1;
    }

    /** Page "page" (from 1) of "count" rows; count 0 gives all rows. */
    private static JSONArray page(List<JSONObject> rows, Map<String, String> p) throws Refused {
        int count = num(p, "count"), from = count == 0 ? 0 : (Math.max(num(p, "page"), 1) - 1) * count;
        return new JSONArray(rows.subList(Math.min(from, rows.size()), count == 0 ? rows.size() : Math.min(from + count, rows.size())));
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }

    /** Relative paths in the seed are served here. */
    private static String url(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    private static JSONArray urls(JSONArray paths) throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = 0; i < paths.length(); i++) {
            a.put(url(paths.getString(i)));
        }
        return a;
    }

    private static String str(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    private static int num(Map<String, String> p, String key) throws Refused {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            throw new Refused(1, "参数错误：" + key);
        }
    }

    private static String randomHex(int bytes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            s.append(String.format("%02x", random.nextInt(256)));
        }
        return s.toString();
    }

    private static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }
}
