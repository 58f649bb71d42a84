// Stand-in backend for the clan app, written from the app's callers: the web pages the app opens
// in its WebViews, as plain UTF-8 HTML built from the server's data.
//   /5.jsp (StringConfig.COMMON_INFO_HTML): ?type=...&id=...&user_id=..., or ?t=<Base64 of a
//     5.jsp address with that query> as the share links make. type 1 我的家谱, 2 达人 (tel: and
//     sms: links, WebViewActivity2), zqhxq a news article, mpfx a card, yqzq an invitation,
//     hzxq/hdxq an appeal/activity, sqcwzj/qydj the forms below.
//   ARTICLE?id=<article_id>: a news article (NewsListModel.link).
//   FORMS (StringConfig.BIG_GUN, COMMANY_INFO): a form whose submit calls window.finish.back(),
//     WebViewActivity's bridge "finish".
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class Pages {
    /** Urls.SERVER_HOST. */
    static final String HOST = "https://www.clan-app.example:90/";
    static final String WEB = "application/pelranex/app_interface/html5/web/";
    static final String ARTICLE = WEB + "news/detail.jsp";
    /** The form pages by path: StringConfig.BIG_GUN and COMMANY_INFO. */
    static final Map<String, String> FORMS = Map.of(
            WEB + "companyInfo.jsp", "企业信息",
            WEB + "adult/adult.jsp", "成人动态");

    private final Store store;
    private final News news;
    /** The needs, for hzxq (set by StubServer). */
    Needs needs;
    /** The activities, for Activities.PAGE and hdxq (set by StubServer). */
    Activities activities;

    public Pages(Store store, News news) {
        this.store = store;
        this.news = news;
    }

    /** A news article's absolute address. */
    static String articleLink(String articleId) {
        return HOST + ARTICLE + "?id=" + articleId;
    }

    /** The page at path (starting with '/') for the raw query, or null when no page is there. */
    public String page(String path, String rawQuery) {
        String p = path.substring(1);
        StubServer.Params params = new StubServer.Params();
        StubServer.decodeForm(rawQuery, params);
        if (p.equals("5.jsp")) return common(params);
        if (p.equals(ARTICLE)) return article(params.get("id", ""));
        if (FORMS.containsKey(p)) return form(FORMS.get(p), params.get("user_id", ""));
        if (p.equals(Activities.PAGE) && activities != null) {
            return activities.page(params.get("id", ""), params.get("user_id", ""), params.get("concern"));
        }
        return null;
    }

    // ---------------------------------------------------------------- 5.jsp

    private String common(StubServer.Params params) {
        if (params.get("t") != null) {
            String inner = unBase64(params.get("t"));
            params = new StubServer.Params();
            StubServer.decodeForm(inner == null || inner.indexOf('?') < 0 ? null : inner.substring(inner.indexOf('?') + 1), params);
            if (inner == null) return html("分享", "<p>链接无效</p>");
        }
        String type = params.get("type", "");
        String id = params.get("id", "");
        String userId = params.get("user_id", "");
        switch (type) {
            case "1":
                return familyTree(userId);
            case "2":
                return experts();
            case "zqhxq":
                return article(id);
            case "mpfx":
                return card(userId);
            case "yqzq":
                return invitation(userId);
            case "hzxq":
                return needs == null ? html("互助详情", "<p>互助编号：" + esc(id) + "</p>") : needs.page(id);
            case "hdxq":
                return activities == null ? html("活动详情", "<p>活动编号：" + esc(id) + "</p>") : activities.page(id, userId, null);
            case "sqcwzj":
                return form("申请成为专家", userId);
            case "qydj":
                return form("企业登记", userId);
            default:
                return html("宗亲", "<p>没有这个页面：" + esc(type) + "</p>");
        }
    }

    /** The text of a Base64 value sent unencoded in a query ('+' arrives as a space), or null. */
    static String unBase64(String value) {
        StringBuilder b64 = new StringBuilder(value.trim().replace(' ', '+').replace('-', '+').replace('_', '/').replace("=", ""));
        while (b64.length() % 4 != 0) b64.append('=');
        try {
            return new String(Base64.getDecoder().decode(b64.toString()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private String familyTree(String userId) {
        Map<String, Object> u = user(userId);
        if (u == null) return html("我的家谱", "<p>用户不存在</p>");
        return html("我的家谱", "<p>姓名：" + esc(u.get("real_name")) + "</p>"
                + "<p>姓氏：" + esc(u.get("current_surname")) + "</p>"
                + "<p>字辈：" + esc(u.get("generation")) + "</p>"
                + "<p>家谱：" + esc(u.get("family_tree")) + "</p>");
    }

    /** 达人: every user, each with a tel: and an sms: link. */
    private String experts() {
        StringBuilder body = new StringBuilder("<ul>");
        int n = 0;
        synchronized (store) {
            for (Map<String, Object> u : store.users.values()) {
                String phone = Store.text(u.get("mobile_phone"));
                body.append("<li>").append(esc(u.get("real_name"))).append(' ').append(esc(u.get("position")))
                        .append(" <a href=\"tel:").append(esc(phone)).append("\">打电话</a>")
                        .append(" <a href=\"sms:").append(esc(phone)).append("\">发短信</a></li>");
                n++;
            }
        }
        body.append("</ul>");
        String photo = "<form><p>照片 <input type=\"file\" accept=\"image/*\"></p></form>";
        return html("达人", (n == 0 ? "<p>暂无达人</p>" : body.toString()) + photo);
    }

    private String card(String userId) {
        Map<String, Object> u = user(userId);
        if (u == null) return html("名片", "<p>用户不存在</p>");
        return html("名片", "<p>" + esc(u.get("real_name")) + "</p><p>" + esc(u.get("position")) + "</p><p>"
                + esc(u.get("company_info")) + "</p>");
    }

    private String invitation(String userId) {
        Map<String, Object> u = user(userId);
        String who = u == null ? "宗亲" : esc(u.get("real_name"));
        return html("邀请", "<p>" + who + " 邀请你加入宗亲</p><p><a href=\"" + HOST + "\">下载宗亲</a></p>");
    }

    private Map<String, Object> user(String userId) {
        synchronized (store) {
            return store.users.get(userId);
        }
    }

    // ---------------------------------------------------------------- articles

    /** An article: title, time, content, and links to others of its type (to walk the page history). */
    private String article(String id) {
        Map<?, ?> a = news.article(id);
        if (a == null) return html("资讯", "<p>资讯不存在</p>");
        StringBuilder body = new StringBuilder();
        body.append("<p>").append(esc(a.get("time"))).append("</p>")
                .append("<p>").append(esc(a.get("content"))).append("</p>");
        List<String> others = new ArrayList<>();
        for (Map<?, ?> o : news.articles(Store.text(a.get("type")), null)) {
            String oid = Store.text(o.get("article_id"));
            if (oid.equals(id) || others.size() >= 3) continue;
            others.add("<li><a href=\"" + esc(articleLink(oid)) + "\">" + esc(o.get("title")) + "</a></li>");
        }
        if (!others.isEmpty()) body.append("<h2>相关资讯</h2><ul>").append(String.join("", others)).append("</ul>");
        return html(Store.text(a.get("title")), body.toString());
    }

    // ---------------------------------------------------------------- forms

    /** A form whose submit calls window.finish.back() in the app (outside it, says it was sent). */
    private String form(String title, String userId) {
        return html(title, "<form onsubmit=\"return send()\">"
                + "<input type=\"hidden\" name=\"user_id\" value=\"" + esc(userId) + "\">"
                + "<p>姓名 <input name=\"name\"></p>"
                + "<p>电话 <input name=\"phone\" type=\"tel\"></p>"
                + "<p>介绍 <textarea name=\"content\"></textarea></p>"
                + "<p><input type=\"submit\" value=\"提交\"></p></form>"
                + "<p id=\"done\" style=\"display:none\">提交成功</p>"
                + "<script>function send() {"
                + " if (window.finish && window.finish.back) window.finish.back();"
                + " else document.getElementById('done').style.display = 'block';"
                + " return false; }</script>");
    }

    // ---------------------------------------------------------------- helpers

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String esc(Object o) {
        return Store.text(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
