// Stand-in backend for the clan app, written from the app's callers: the 宗亲会 news articles
// (seed file news.json: {"article_id","type" 1-4,"region_id" (a dw_region id),"title",
// "time" yyyy-MM-dd HH:mm:ss,"content"}) and news/list, which the four tabs of
// ConsultMessageActivity call with type 4 资讯, 1 新闻, 2 咨询, 3 消息.
// Each article's link is its page on this server (Pages.ARTICLE).
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class News {
    private final Store store;
    private final Regions regions;

    public News(Store store, Regions regions) {
        this.store = store;
        this.regions = regions;
    }

    /** The article with that id, or null. */
    public Map<?, ?> article(String articleId) {
        for (Object o : store.seed("news")) {
            Map<?, ?> a = (Map<?, ?>) o;
            if (Store.text(a.get("article_id")).equals(articleId)) return a;
        }
        return null;
    }

    /**
     * The articles of a type within a region, newest first. A region_id that is empty or the text
     * "null" (a user with no residence) means every region; an unknown one matches nothing.
     */
    public List<Map<?, ?>> articles(String type, String regionId) {
        boolean everywhere = regionId == null || regionId.trim().isEmpty() || "null".equals(regionId.trim());
        List<Map<?, ?>> list = new ArrayList<>();
        for (Object o : store.seed("news")) {
            Map<?, ?> a = (Map<?, ?>) o;
            if (!Store.text(a.get("type")).equals(type)) continue;
            if (everywhere || regions.within(Store.text(a.get("region_id")), regionId.trim())) list.add(a);
        }
        list.sort(Comparator.comparing((Map<?, ?> a) -> Store.text(a.get("time")))
                .thenComparing(a -> number(Store.text(a.get("article_id")), 0)).reversed());
        return list;
    }

    /** news/list: type (1-4), region_id, page, pageSize (user_id is not used). */
    public Map<String, Object> list(StubServer.Params p) {
        String type = p.get("type", "").trim();
        if (!type.matches("[1-4]")) return Store.fail("资讯类型错误");
        List<Object> items = new ArrayList<>();
        for (Map<?, ?> a : articles(type, p.get("region_id"))) items.add(view(a));
        return Store.ok("", page(items, p.get("page"), p.get("pageSize"), 8));
    }

    /** NewsListModel's fields (a list row shows the title), with the article's type, region and time. */
    Map<String, Object> view(Map<?, ?> article) {
        Map<String, Object> v = new LinkedHashMap<>();
        String id = Store.text(article.get("article_id"));
        v.put("article_id", id);
        v.put("type", Store.text(article.get("type")));
        v.put("title", Store.text(article.get("title")));
        v.put("time", Store.text(article.get("time")));
        v.put("region_id", Store.text(article.get("region_id")));
        v.put("link", Pages.articleLink(id));
        return v;
    }

    /** Page number page (from 1) of pageSize items; unreadable or non-positive values take 1 and fallbackSize. */
    static List<Object> page(List<Object> items, String page, String pageSize, int fallbackSize) {
        int n = number(page, 1);
        int size = number(pageSize, fallbackSize);
        if (n < 1) n = 1;
        if (size < 1) size = fallbackSize;
        long from = (long) (n - 1) * size;
        if (from >= items.size()) return new ArrayList<>();
        return new ArrayList<>(items.subList((int) from, (int) Math.min(items.size(), from + size)));
    }

    static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
