// Part of the stub server (a stand-in for the app's backend, which can't be had): see StubServer.java.
package com.brivotro.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.brivotro.stub.Db.*;

/** The web pages the app's WebViews load, built from the data and the query parameters. Unknown: null (404). */
class Pages {
    static String page(String path, Handlers.P q) {
        Db db = StubServer.db;
        switch (path) {
            case "/shop/webview/getGoodsInfo": {
                JsonObject g = find(db.goods, "id", q.i("goodsId"));
                return g == null ? null : html(s(g, "name"), "<p>" + esc(s(g, "content")) + "</p><p>规格：" + esc(s(g, "spec"))
                        + "</p><img src=\"/uploads/" + s(g, "picture") + "\" width=\"100%\"/>");
            }
            case "/shop/webview/getGoodsSuitCar": {
                JsonObject g = find(db.goods, "id", q.i("goodsId"));
                if (g == null) return null;
                StringBuilder b = new StringBuilder("<ul>");
                for (JsonElement e : g.getAsJsonArray("cars")) {
                    b.append("<li>").append(esc(s(find(db.cars, "id", e.getAsInt()), "name"))).append("：");
                    for (JsonObject t : where(db.carTypes, "modelId", e.getAsInt())) b.append(esc(s(t, "name"))).append(" ");
                    b.append("</li>");
                }
                return html(s(g, "name") + " 适用车型", b + "</ul>");
            }
            case "/app/webview/getInformationDetail":
                return article(find(db.news, "id", q.i("id")), "title");
            case "/webapp/webview/getMessageDetail":
                return article(find(db.messages, "id", q.i("msgId")), "title");
            case "/app/webview/getAdDetail":
                return article(find(db.slides, "id", q.i("id")), "title");
            case "/app/webview/getWebViewByCode":
                return db.pages.has(q.s("code")) ? article(db.pages.getAsJsonObject(q.s("code")), "title") : null;
            case "/": { // RedBagAty's page: the red packet rules
                StringBuilder b = new StringBuilder("<ul>");
                for (JsonObject r : db.redPackets)
                    b.append("<li>订单满").append(i(r, "fullRedmoney")).append("元可用红包").append(i(r, "redMoney")).append("元</li>");
                return html("红包使用说明", b + "</ul>");
            }
            default:
                return null;
        }
    }

    private static String article(JsonObject o, String title) {
        return o == null ? null : html(s(o, title), (o.has("createTime") ? "<p>" + esc(s(o, "createTime")) + "</p>" : "")
                + "<p>" + esc(s(o, "content")) + "</p>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>");
    }
}
