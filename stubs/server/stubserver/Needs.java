// Stand-in backend for the clan app, written from the app's callers: the
// needs (互助 appeals), in memory, and the endpoints that answer from them.
//   appeals/type                the need types, seed file appeal_types.json: [{"text","value"}]
//   appeals/add                 a need of a user, with up to three images (img_list parts)
//   appeals/list, user/appeals  needs by type and region / of one user, newest first, paged
//   appeals/info                a need as its detail screen reads it (AppealsDetailModel)
//   appeals/info/appeals_list   the people who follow a need, as users
//   appeals/reply               type 1: a help (a comment) or, with reply_id, the poster's thanks
//                               for one; type 2: a share, counted
//   appeals/concern             type 2: "帮忙" once per user (a repeat answers status "2" and msg)
//   appeals/finish              the poster closes a need with closing words and a thanked reply
//   appeals/doneList            closed needs that were helped, newest closing first, paged
// A need keeps the region of its poster's residence when it was published. Its 帮忙的人
// (concern_list, favour_num) are those who pressed 帮忙; its followers (appeals_list, concern_num)
// are those who pressed 帮忙 or helped, in the order they first did. Times are yyyy-MM-dd HH:mm:ss.
// Everything runs under the Store's lock, which guards the users too.
package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Needs {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int MAX_IMAGES = 3;
    private static final int PAGE_SIZE = 8;

    /** A need (appeal, topic). */
    static final class Need {
        final String id;
        final String userId;
        final String type;
        final String content;
        final String showRange;
        final String reward;
        final String regionId;
        final String place;
        final String time;
        final List<String> images = new ArrayList<>();
        /** "1" open, "2" closed. */
        String status = "1";
        /** The closing words, their time, the credited reply and the order of closing. */
        String showWord = "";
        String closeTime = "";
        Reply credited;
        long closeOrder;
        int shares;
        final List<Reply> replies = new ArrayList<>();
        /** Who pressed 帮忙, in order. */
        final Set<String> helpers = new LinkedHashSet<>();
        /** Who pressed 帮忙 or helped, in the order they first did. */
        final Set<String> followers = new LinkedHashSet<>();

        Need(String id, String userId, String type, String content, String showRange, String reward,
             String regionId, String place, String time) {
            this.id = id;
            this.userId = userId;
            this.type = type;
            this.content = content;
            this.showRange = showRange;
            this.reward = reward;
            this.regionId = regionId;
            this.place = place;
            this.time = time;
        }
    }

    /** A reply: a help, or (thanked != null) the poster's thanks for a help. */
    static final class Reply {
        final String id;
        final String userId;
        final String content;
        final String time;
        final Reply thanked;

        Reply(String id, String userId, String content, String time, Reply thanked) {
            this.id = id;
            this.userId = userId;
            this.content = content;
            this.time = time;
            this.thanked = thanked;
        }
    }

    private final Store store;
    private final Regions regions;
    /** Needs by id, oldest first. */
    private final Map<String, Need> needs = new LinkedHashMap<>();
    private int nextNeed = 1;
    private int nextReply = 1;
    private long nextClose = 1;

    public Needs(Store store, Regions regions) {
        this.store = store;
        this.regions = regions;
    }

    // ---------------------------------------------------------------- endpoints

    /** appeals/type: user_id -> the types of appeal_types.json. */
    public Map<String, Object> types(StubServer.Params p) {
        synchronized (store) {
            List<Object> list = new ArrayList<>();
            for (Object o : store.seed("appeal_types")) {
                Map<?, ?> t = (Map<?, ?>) o;
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("text", Store.text(t.get("text")));
                v.put("value", Store.text(t.get("value")));
                list.add(v);
            }
            return Store.ok("", list);
        }
    }

    /** appeals/add (multipart): user_id, content ("【type label】text"), show_range, reward?, type, img_list x 0-3. */
    public Map<String, Object> add(StubServer.Params p) {
        synchronized (store) {
            Map<String, Object> user = store.users.get(p.get("user_id", "").trim());
            if (user == null) return Store.fail("用户不存在");
            String content = p.get("content", "").trim();
            if (content.replaceFirst("^【[^】]*】", "").trim().isEmpty()) return Store.fail("需求内容不能为空!");
            String type = p.get("type", "").trim();
            if (typeText(type) == null) return Store.fail("请选择求助类型");
            String range = p.get("show_range", "1").trim();
            if (!range.matches("[123]")) return Store.fail("可见范围错误");
            if (p.get("reward") != null && p.get("reward").trim().isEmpty()) return Store.fail("赏金不能为空!");
            if (p.images.size() > MAX_IMAGES) return Store.fail("最多上传" + MAX_IMAGES + "张图片");
            String regionId = Store.text(user.get("residence_id")).trim();
            Map<String, String> region = regions.get(regionId);
            String place = region != null ? region.get("region_full_name") : Store.text(user.get("residence_name"));
            Need n = new Need(String.valueOf(nextNeed++), Store.text(user.get("user_id")), type, content, range,
                    p.get("reward", "").trim(), regionId, place, now());
            n.images.addAll(p.images);
            needs.put(n.id, n);
            return Store.ok("发布成功", n.id);
        }
    }

    /** appeals/list: type?, user_id, region_id, page, count -> the needs of that type in that region, newest first. */
    public Map<String, Object> list(StubServer.Params p) {
        synchronized (store) {
            String type = p.get("type");
            List<Object> items = new ArrayList<>();
            for (Need n : newestFirst()) {
                if (type != null && !type.trim().equals(n.type)) continue;
                if (!inRegion(n, p.get("region_id"))) continue;
                items.add(item(n));
            }
            return Store.ok("", News.page(items, p.get("page"), p.get("count"), PAGE_SIZE));
        }
    }

    /** user/appeals: user_id (whose needs), page, count -> all that user's needs, open and closed, newest first. */
    public Map<String, Object> ofUser(StubServer.Params p) {
        synchronized (store) {
            String userId = p.get("user_id", "").trim();
            if (!store.users.containsKey(userId)) return Store.fail("用户不存在");
            List<Object> items = new ArrayList<>();
            for (Need n : newestFirst()) {
                if (n.userId.equals(userId)) items.add(item(n));
            }
            return Store.ok("", News.page(items, p.get("page"), p.get("count"), PAGE_SIZE));
        }
    }

    /** appeals/info: topic_id, user_id (the viewer) -> AppealsDetailModel. */
    public Map<String, Object> info(StubServer.Params p) {
        synchronized (store) {
            Need n = needs.get(p.get("topic_id", "").trim());
            if (n == null) return Store.fail("求助不存在");
            Map<String, Object> poster = user(n.userId);
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("user_id", n.userId);
            v.put("user_name", Store.text(poster.get("user_name")));
            v.put("real_name", Store.text(poster.get("real_name")));
            v.put("mobile_phone", Store.text(poster.get("mobile_phone")));
            v.put("user_img", Store.text(poster.get("user_img")));
            v.put("position", Store.text(poster.get("position")));
            v.put("time", n.time);
            v.put("content", n.content);
            v.put("status", n.status);
            v.put("is_fav", n.helpers.contains(p.get("user_id", "").trim()) ? "1" : "0");
            v.put("concern_num", String.valueOf(n.followers.size()));
            v.put("favour_num", String.valueOf(n.helpers.size()));
            v.put("reply_num", String.valueOf(n.replies.size()));
            v.put("retweeted_num", String.valueOf(n.shares));
            v.put("reward", n.reward);
            v.put("show_word", n.showWord);
            List<Object> images = new ArrayList<>();
            for (String file : n.images) images.add(Map.of("file", file));
            v.put("img_list", images);
            v.put("appeals_list", people(n.followers));
            v.put("concern_list", people(n.helpers));
            List<Object> replies = new ArrayList<>();
            for (Reply r : n.replies) {
                Map<String, Object> u = user(r.userId);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", r.id);
                m.put("user_id", r.userId);
                m.put("real_name", Store.text(u.get("real_name")));
                m.put("user_img", Store.text(u.get("user_img")));
                m.put("content", r.content);
                m.put("time", r.time);
                replies.add(m);
            }
            v.put("reply_list", replies);
            return Store.ok("", v);
        }
    }

    /** appeals/info/appeals_list: topic_id, type=3, page, count -> the followers, as users. */
    public Map<String, Object> followers(StubServer.Params p) {
        synchronized (store) {
            Need n = needs.get(p.get("topic_id", "").trim());
            if (n == null) return Store.fail("求助不存在");
            if (!"3".equals(p.get("type", "3").trim())) return Store.fail("类型错误");
            List<Object> items = new ArrayList<>();
            for (String id : n.followers) {
                Map<String, Object> u = store.users.get(id);
                if (u != null) items.add(Store.view(u));
            }
            return Store.ok("", News.page(items, p.get("page"), p.get("count"), 100));
        }
    }

    /**
     * appeals/reply: type 1 with topic_id, user_id, content -> a help, from anyone but the
     * poster, on an open need; with reply_id as well -> the poster's thanks for that help;
     * type 2 with topic_id, user_id -> a share, counted.
     */
    public Map<String, Object> reply(StubServer.Params p) {
        synchronized (store) {
            Need n = needs.get(p.get("topic_id", "").trim());
            if (n == null) return Store.fail("求助不存在");
            String userId = p.get("user_id", "").trim();
            if (!store.users.containsKey(userId)) return Store.fail("用户不存在");
            String type = p.get("type", "").trim();
            if (type.equals("2")) {
                n.shares++;
                return Store.ok("分享成功", String.valueOf(n.shares));
            }
            if (!type.equals("1")) return Store.fail("类型错误");
            if (!n.status.equals("1")) return Store.fail("求助已关闭");
            String content = p.get("content", "").trim();
            String replyId = id(p.get("reply_id"));
            if (replyId.isEmpty()) {
                if (content.isEmpty()) return Store.fail("帮助内容不能为空!");
                if (userId.equals(n.userId)) return Store.fail("不能帮助自己的求助");
                n.replies.add(new Reply(String.valueOf(nextReply++), userId, content, now(), null));
                n.followers.add(userId);
                return Store.ok("帮助成功", null);
            }
            if (!userId.equals(n.userId)) return Store.fail("只有发布者才能答谢");
            Reply helped = reply(n, replyId);
            if (helped == null) return Store.fail("请选择要答谢的人");
            if (helped.userId.equals(n.userId)) return Store.fail("不能对自己答谢或帮助!");
            if (content.substring(content.indexOf(':') + 1).trim().isEmpty()) return Store.fail("答谢内容不能为空!");
            n.replies.add(new Reply(String.valueOf(nextReply++), userId, content, now(), helped));
            return Store.ok("答谢成功", null);
        }
    }

    /** appeals/concern: topic_id, user_id, type=2 -> 帮忙, once per user; refusals answer status "2". */
    public Map<String, Object> concern(StubServer.Params p) {
        synchronized (store) {
            Need n = needs.get(p.get("topic_id", "").trim());
            if (n == null) return Store.fail("求助不存在");
            String userId = p.get("user_id", "").trim();
            if (!store.users.containsKey(userId)) return Store.fail("用户不存在");
            if (!"2".equals(p.get("type", "").trim())) return Store.fail("类型错误");
            if (!n.status.equals("1")) return Store.answer("2", "求助已关闭", null);
            if (userId.equals(n.userId)) return Store.answer("2", "不能给自己的求助帮忙", null);
            if (!n.helpers.add(userId)) return Store.answer("2", "您已经帮过忙了", null);
            n.followers.add(userId);
            return Store.ok("帮忙成功", String.valueOf(n.helpers.size()));
        }
    }

    /**
     * appeals/finish: user_id (the poster), topic_id, reply_id (may be empty or "null"),
     * content (closing words). The credited help is reply_id's (a thanks credits the help it
     * thanks), else the last thanked one, else the last help; a need with none is not listed as helped.
     */
    public Map<String, Object> finish(StubServer.Params p) {
        synchronized (store) {
            Need n = needs.get(p.get("topic_id", "").trim());
            if (n == null) return Store.fail("求助不存在");
            if (!n.userId.equals(p.get("user_id", "").trim())) return Store.fail("只有发布者才能关闭求助");
            if (!n.status.equals("1")) return Store.fail("求助已关闭");
            String content = p.get("content", "").trim();
            if (content.isEmpty()) return Store.fail("结束语不能为空!");
            Reply credited = reply(n, id(p.get("reply_id")));
            if (credited != null && credited.thanked != null) credited = credited.thanked;
            if (credited != null && credited.userId.equals(n.userId)) credited = null;
            for (int i = n.replies.size() - 1; i >= 0 && credited == null; i--) {
                if (n.replies.get(i).thanked != null) credited = n.replies.get(i).thanked;
            }
            for (int i = n.replies.size() - 1; i >= 0 && credited == null; i--) {
                if (n.replies.get(i).thanked == null) credited = n.replies.get(i);
            }
            n.status = "2";
            n.showWord = content;
            n.closeTime = now();
            n.credited = credited;
            n.closeOrder = nextClose++;
            return Store.ok("求助已关闭", null);
        }
    }

    /** appeals/doneList: user_id, region_id, page, count -> the helped needs in that region, newest closing first. */
    public Map<String, Object> done(StubServer.Params p) {
        synchronized (store) {
            List<Need> closed = new ArrayList<>();
            for (Need n : needs.values()) {
                if (n.status.equals("2") && n.credited != null && inRegion(n, p.get("region_id"))) closed.add(n);
            }
            closed.sort((a, b) -> Long.compare(b.closeOrder, a.closeOrder));
            List<Object> items = new ArrayList<>();
            for (Need n : closed) {
                Map<String, Object> helper = user(n.credited.userId);
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("topic_id", n.id);
                v.put("content", n.showWord);
                v.put("real_name", Store.text(helper.get("real_name")));
                v.put("user_img", Store.text(helper.get("user_img")));
                v.put("time", n.closeTime);
                items.add(v);
            }
            return Store.ok("", News.page(items, p.get("page"), p.get("count"), PAGE_SIZE));
        }
    }

    // ---------------------------------------------------------------- the share page

    /** The body of 5.jsp?type=hzxq&id=<topic_id>: the need, its images, its helps and how it closed. */
    public String page(String topicId) {
        synchronized (store) {
            Need n = needs.get(topicId == null ? "" : topicId.trim());
            if (n == null) return Pages.html("互助详情", "<p>求助不存在</p>");
            Map<String, Object> poster = user(n.userId);
            StringBuilder body = new StringBuilder();
            body.append("<p>").append(Pages.esc(poster.get("real_name"))).append(' ').append(Pages.esc(n.time)).append("</p>");
            if (!n.place.isEmpty()) body.append("<p>地点：").append(Pages.esc(n.place)).append("</p>");
            body.append("<p>").append(Pages.esc(n.content)).append("</p>");
            if (!n.reward.isEmpty()) body.append("<p>赏").append(Pages.esc(n.reward)).append("</p>");
            for (String file : n.images) {
                body.append("<img src=\"").append(Pages.esc(Pages.HOST + file)).append("\" width=\"200\">");
            }
            body.append("<p>").append(n.status.equals("1") ? "进行中" : "已关闭")
                    .append(" 关注:").append(n.followers.size()).append(" 帮忙:").append(n.helpers.size())
                    .append(" 评论:").append(n.replies.size()).append(" 分享:").append(n.shares).append("</p>");
            if (!n.showWord.isEmpty()) body.append("<p>结束语：").append(Pages.esc(n.showWord)).append("</p>");
            if (!n.replies.isEmpty()) {
                body.append("<ul>");
                for (Reply r : n.replies) {
                    body.append("<li>").append(Pages.esc(user(r.userId).get("real_name"))).append("：")
                            .append(Pages.esc(r.content)).append(" <small>").append(Pages.esc(r.time)).append("</small></li>");
                }
                body.append("</ul>");
            }
            return Pages.html("互助详情", body.toString());
        }
    }

    // ---------------------------------------------------------------- helpers

    /** AppealsModel: a list row. */
    private Map<String, Object> item(Need n) {
        Map<String, Object> poster = user(n.userId);
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("id", n.id);
        v.put("user_id", n.userId);
        v.put("user_name", Store.text(poster.get("user_name")));
        v.put("user_img", Store.text(poster.get("user_img")));
        v.put("mobile_phone", Store.text(poster.get("mobile_phone")));
        v.put("status", n.status);
        v.put("reward", n.reward);
        v.put("content", n.content);
        v.put("place", n.place);
        v.put("time", n.time);
        v.put("concern_num", String.valueOf(n.followers.size()));
        v.put("reply_num", String.valueOf(n.replies.size()));
        v.put("retweeted_num", String.valueOf(n.shares));
        return v;
    }

    /** joinArray rows {id (user id), mobile_phone, real_name, user_img} of those users. */
    private List<Object> people(Set<String> userIds) {
        List<Object> list = new ArrayList<>();
        for (String id : userIds) {
            Map<String, Object> u = user(id);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("mobile_phone", Store.text(u.get("mobile_phone")));
            m.put("real_name", Store.text(u.get("real_name")));
            m.put("user_img", Store.text(u.get("user_img")));
            list.add(m);
        }
        return list;
    }

    private List<Need> newestFirst() {
        List<Need> list = new ArrayList<>(needs.values());
        Collections.reverse(list);
        return list;
    }

    /**
     * Whether a need lies in the region region_id: one that is empty or the text "null" (a user
     * with no residence) means every region; an unknown one matches only needs of that same id.
     */
    private boolean inRegion(Need n, String regionId) {
        String r = regionId == null ? "" : regionId.trim();
        if (r.isEmpty() || r.equals("null")) return true;
        return r.equals(n.regionId) || regions.within(n.regionId, r);
    }

    /** The text of the type with that value in appeal_types.json, or null. */
    private String typeText(String value) {
        for (Object o : store.seed("appeal_types")) {
            Map<?, ?> t = (Map<?, ?>) o;
            if (Store.text(t.get("value")).equals(value)) return Store.text(t.get("text"));
        }
        return null;
    }

    private static Reply reply(Need n, String replyId) {
        for (Reply r : n.replies) {
            if (r.id.equals(replyId)) return r;
        }
        return null;
    }

    /** A user's record, or an empty one (every field reads as ""). */
    private Map<String, Object> user(String userId) {
        Map<String, Object> u = store.users.get(userId);
        return u == null ? Map.of() : u;
    }

    /** An id parameter: "" when missing, empty or the text "null". */
    private static String id(String value) {
        String v = value == null ? "" : value.trim();
        return v.equals("null") ? "" : v;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
