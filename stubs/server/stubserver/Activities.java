// Stand-in backend for the clan app, written from the app's callers: the activities (活动), kept in
// memory, and the endpoints and page that answer from them.
//   activity/add (ReleaseActivitiesActivity: a group owner publishes in the group),
//   activity/list, user/activity (the lists, ActivitiesAdapter rows),
//   activity/info, activity/join, activity/canceljoin, activity/info/concern_list,
//   activity/reply (ActivitiesDetailActivity, MorePeopleActivity), and the page PAGE
//   (StringConfig.ACTIVITY_DETAIL, the detail screen's WebView; also 5.jsp type hdxq).
// An activity's region is its organiser's residence_id when it is published; its status is "2"
// (ended) once activity_end has passed, else "1". "Interested" (concern_list) has no API call in the
// app: the page offers it as a link (?concern=1, ?concern=0 to withdraw).
// Enrolling in an activity of a group that is not members-only makes the user a member of that
// chat group (the detail's "进群" button opens the group's chat); leaving it later is the chat's business.
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Activities {
    /** StringConfig.ACTIVITY_DETAIL's path: ?id=<activity id>&user_id=<me>. */
    static final String PAGE = Pages.WEB + "activity/activitydetail.jsp";
    /** The forms activity_start and activity_end may take (DateTimeUtils hands out the second). */
    private static final String[] TIME_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** An activity and who enrolled in it, is interested in it and commented on it. */
    static final class Activity {
        String id;
        String groupId;
        String userId;
        String title;
        String content;
        String start;
        String end;
        /** The enrolment deadline, or "" when none was picked. */
        String enroll;
        String place;
        String cost;
        String isPublic;
        String regionId;
        final Set<String> joins = new LinkedHashSet<>();
        final Set<String> concerns = new LinkedHashSet<>();
        /** {user_id, content, time}, oldest first. */
        final List<Map<String, String>> replies = new ArrayList<>();
    }

    private final Store store;
    private final Regions regions;
    private final Groups groups;
    /** The activities, in the order they were published; ids count up from 1. */
    private final List<Activity> activities = new ArrayList<>();
    private int nextId = 1;

    public Activities(Store store, Regions regions, Groups groups) {
        this.store = store;
        this.regions = regions;
        this.groups = groups;
    }

    // ---------------------------------------------------------------- endpoints

    /** activity/add: title, content, activity_start, activity_end, enroll_time?, group_id, cost?, user_id, is_public (1|2), place. */
    public Map<String, Object> add(StubServer.Params p) {
        String title = p.get("title", "").trim();
        String content = p.get("content", "").trim();
        String place = p.get("place", "").trim();
        String start = p.get("activity_start", "").trim();
        String end = p.get("activity_end", "").trim();
        if (title.isEmpty()) return Store.fail("标题不能为空");
        if (content.isEmpty()) return Store.fail("活动内容不能为空");
        if (place.isEmpty()) return Store.fail("活动地点不能为空");
        if (start.isEmpty()) return Store.fail("请选择活动开始时间");
        if (end.isEmpty()) return Store.fail("请选择活动结束时间");
        String isPublic = p.get("is_public", "1").trim();
        if (!isPublic.matches("[12]")) return Store.fail("公开类型错误");
        synchronized (store) {
            Map<String, Object> user = store.users.get(p.get("user_id", "").trim());
            if (user == null) return Store.fail("用户不存在");
            Store.Group g = store.groups.get(p.get("group_id", "").trim());
            if (g == null) return Store.fail("群组不存在");
            if (!g.owner.equals(user.get("mobile_phone"))) return Store.fail("只有群主可以发布活动");
            Activity a = new Activity();
            a.id = String.valueOf(nextId++);
            a.groupId = g.id;
            a.userId = Store.text(user.get("user_id"));
            a.title = title;
            a.content = content;
            a.start = start;
            a.end = end;
            a.enroll = p.get("enroll_time", "").trim();
            a.place = place;
            a.cost = p.get("cost", "").trim();
            a.isPublic = isPublic;
            a.regionId = Store.text(user.get("residence_id"));
            activities.add(a);
            return Store.ok("发布成功", view(a, a.userId));
        }
    }

    /**
     * activity/list: type, region_id | group_id, user_id, page, count | pageSize (8), newest first.
     * type 1 without group_id: the public activities (is_public 1) in the region; with group_id: that
     * group's activities (its members-only ones too when user_id is a member); type 2: the activities
     * of the groups user_id is a member of, in the region. An empty or "null" region_id means
     * everywhere. is_join and is_concern are for user_id.
     */
    public Map<String, Object> list(StubServer.Params p) {
        String type = p.get("type", "").trim();
        if (!type.matches("[12]")) return Store.fail("活动类型错误");
        String userId = p.get("user_id", "").trim();
        String groupId = p.get("group_id", "").trim();
        String region = p.get("region_id", "").trim();
        boolean everywhere = region.isEmpty() || "null".equals(region);
        List<Object> items = new ArrayList<>();
        synchronized (store) {
            String phone = phone(userId);
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity a = activities.get(i);
                Store.Group g = store.groups.get(a.groupId);
                boolean member = g != null && g.members.contains(phone);
                boolean shown;
                if (type.equals("1") && !groupId.isEmpty()) shown = a.groupId.equals(groupId) && (a.isPublic.equals("1") || member);
                else if (type.equals("1")) shown = a.isPublic.equals("1") && (everywhere || regions.within(a.regionId, region));
                else shown = member && (everywhere || regions.within(a.regionId, region));
                if (shown) items.add(view(a, userId));
            }
        }
        return Store.ok("", News.page(items, p.get("page"), count(p), 8));
    }

    /** For find/to/three/list: the activities userId may see (public, or of a group they are in) whose title contains keyword, newest first. */
    public List<Object> search(String keyword, String userId) {
        List<Object> items = new ArrayList<>();
        synchronized (store) {
            String phone = phone(userId);
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity a = activities.get(i);
                Store.Group g = store.groups.get(a.groupId);
                boolean member = g != null && g.members.contains(phone);
                if (a.title.contains(keyword) && (a.isPublic.equals("1") || member)) items.add(view(a, userId));
            }
        }
        return items;
    }

    /** user/activity: type 1 (started by user_id) | 2 (joined by user_id), user_id, page, count (8), newest first. */
    public Map<String, Object> userList(StubServer.Params p) {
        String type = p.get("type", "").trim();
        if (!type.matches("[12]")) return Store.fail("活动类型错误");
        String userId = p.get("user_id", "").trim();
        List<Object> items = new ArrayList<>();
        synchronized (store) {
            if (!store.users.containsKey(userId)) return Store.fail("用户不存在");
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity a = activities.get(i);
                if (type.equals("1") ? a.userId.equals(userId) : a.joins.contains(userId)) items.add(view(a, userId));
            }
        }
        return Store.ok("", News.page(items, p.get("page"), count(p), 8));
    }

    /** activity/info: activity_id, user_id -> the activity with is_join, counts, join_list and concern_list. */
    public Map<String, Object> info(StubServer.Params p) {
        synchronized (store) {
            Activity a = activity(p.get("activity_id"));
            if (a == null) return Store.fail("活动不存在");
            Map<String, Object> v = view(a, p.get("user_id", "").trim());
            v.put("join_list", people(a.joins, true));
            v.put("concern_list", people(a.concerns, true));
            return Store.ok("", v);
        }
    }

    /** activity/join: activity_id, user_id, type (1). */
    public Map<String, Object> join(StubServer.Params p) {
        synchronized (store) {
            Activity a = activity(p.get("activity_id"));
            String userId = p.get("user_id", "").trim();
            if (a == null) return Store.fail("活动不存在");
            if (!store.users.containsKey(userId)) return Store.fail("用户不存在");
            if (ended(a)) return Store.fail("活动已结束");
            Store.Group g = store.groups.get(a.groupId);
            String phone = phone(userId);
            boolean member = g != null && g.members.contains(phone);
            if (a.isPublic.equals("2") && !member) return Store.fail("该活动仅限群成员报名");
            if (!a.joins.add(userId)) return Store.fail("您已报名该活动");
            if (g != null && !g.membersOnly) g.members.add(phone);
            return Store.ok("报名成功", null);
        }
    }

    /** activity/canceljoin: activity_id, user_id, type (1). */
    public Map<String, Object> cancelJoin(StubServer.Params p) {
        synchronized (store) {
            Activity a = activity(p.get("activity_id"));
            if (a == null) return Store.fail("活动不存在");
            if (ended(a)) return Store.fail("活动已结束");
            if (!a.joins.remove(p.get("user_id", "").trim())) return Store.fail("您还没有报名该活动");
            return Store.ok("已取消报名", null);
        }
    }

    /** activity/info/concern_list: activity_id, type 1 (enrolled) | 2 (interested), page, count (100) -> users. */
    public Map<String, Object> concernList(StubServer.Params p) {
        String type = p.get("type", "").trim();
        if (!type.matches("[12]")) return Store.fail("类型错误");
        synchronized (store) {
            Activity a = activity(p.get("activity_id"));
            if (a == null) return Store.fail("活动不存在");
            List<Object> users = people(type.equals("1") ? a.joins : a.concerns, false);
            return Store.ok("", News.page(users, p.get("page"), count(p), 100));
        }
    }

    /** activity/reply: activity_id, user_id, type (1), content -> the comment, shown on the page. */
    public Map<String, Object> reply(StubServer.Params p) {
        String content = p.get("content", "").trim();
        if (content.isEmpty()) return Store.fail("评论内容不能为空");
        synchronized (store) {
            Activity a = activity(p.get("activity_id"));
            String userId = p.get("user_id", "").trim();
            if (a == null) return Store.fail("活动不存在");
            if (!store.users.containsKey(userId)) return Store.fail("用户不存在");
            Map<String, String> r = new LinkedHashMap<>();
            r.put("user_id", userId);
            r.put("content", content);
            r.put("time", now());
            a.replies.add(r);
            return Store.ok("评论成功", null);
        }
    }

    // ---------------------------------------------------------------- page

    /**
     * The activity's page: title, status, time, enrolment deadline, place, cost, organiser, group and content, the
     * enrolled and interested people and the comments. For a known user_id it offers 感兴趣 (a link
     * with concern=1; concern=0 withdraws), which is how a user becomes interested.
     */
    String page(String id, String userId, String concern) {
        synchronized (store) {
            Activity a = activity(id);
            if (a == null) return Pages.html("活动详情", "<p>活动不存在</p>");
            boolean known = store.users.containsKey(userId);
            if (known && "1".equals(concern)) a.concerns.add(userId);
            if (known && "0".equals(concern)) a.concerns.remove(userId);
            Map<String, Object> organiser = store.users.get(a.userId);
            StringBuilder body = new StringBuilder();
            body.append("<p>").append(ended(a) ? "活动已结束" : "报名中").append("</p>")
                    .append("<p>活动时间：").append(Pages.esc(a.start)).append("</p>")
                    .append("<p>结束时间：").append(Pages.esc(a.end)).append("</p>")
                    .append(a.enroll.isEmpty() ? "" : "<p>报名截止：" + Pages.esc(a.enroll) + "</p>")
                    .append("<p>活动地点：").append(Pages.esc(a.place)).append("</p>")
                    .append("<p>费用：").append(a.cost.isEmpty() ? "免费" : Pages.esc(a.cost)).append("</p>")
                    .append("<p>发起人：").append(Pages.esc(organiser == null ? "" : organiser.get("real_name"))).append("</p>")
                    .append("<p>来自：").append(Pages.esc(groups.name(a.groupId))).append("</p>")
                    .append("<div style=\"white-space:pre-wrap\">").append(Pages.esc(a.content)).append("</div>")
                    .append("<p>报名 ").append(a.joins.size()).append(" 人：").append(names(a.joins)).append("</p>")
                    .append("<p>感兴趣 ").append(a.concerns.size()).append(" 人：").append(names(a.concerns)).append("</p>");
            if (known) {
                String link = "/" + PAGE + "?id=" + a.id + "&amp;user_id=" + Pages.esc(userId) + "&amp;concern=";
                body.append(a.concerns.contains(userId)
                        ? "<p>已感兴趣 <a href=\"" + link + "0\">取消</a></p>"
                        : "<p><a href=\"" + link + "1\">感兴趣</a></p>");
            }
            if (!a.replies.isEmpty()) {
                body.append("<h2>评论</h2><ul>");
                for (Map<String, String> r : a.replies) {
                    Map<String, Object> u = store.users.get(r.get("user_id"));
                    body.append("<li>").append(Pages.esc(u == null ? "" : u.get("real_name"))).append(' ')
                            .append(Pages.esc(r.get("time"))).append("：").append(Pages.esc(r.get("content"))).append("</li>");
                }
                body.append("</ul>");
            }
            return Pages.html(a.title, body.toString());
        }
    }

    // ---------------------------------------------------------------- helpers

    /** ActivitiesListModel's fields of an activity, with is_join and is_concern for userId. */
    private Map<String, Object> view(Activity a, String userId) {
        Map<String, Object> organiser = store.users.get(a.userId);
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("id", a.id);
        v.put("title", a.title);
        v.put("activity_status", ended(a) ? "2" : "1");
        v.put("time", a.start);
        v.put("activity_end", a.end);
        v.put("place", a.place);
        v.put("cost", a.cost);
        v.put("group_id", a.groupId);
        v.put("group_name", groups.name(a.groupId));
        v.put("is_join", a.joins.contains(userId) ? "1" : "0");
        v.put("is_concern", a.concerns.contains(userId) ? "1" : "0");
        v.put("is_public", a.isPublic);
        v.put("join_num", String.valueOf(a.joins.size()));
        v.put("concern_num", String.valueOf(a.concerns.size()));
        v.put("user_id", a.userId);
        for (String f : new String[] {"user_name", "real_name", "mobile_phone", "user_img"}) {
            v.put(f, organiser == null ? "" : Store.text(organiser.get(f)));
        }
        v.put("type", a.isPublic);
        v.put("typename", a.isPublic.equals("1") ? "公开活动" : "群内活动");
        return v;
    }

    /** The users with those ids, as the app receives users; withId adds "id" (joinArray's user id). */
    private List<Object> people(Set<String> userIds, boolean withId) {
        List<Object> list = new ArrayList<>();
        for (String id : userIds) {
            Map<String, Object> u = store.users.get(id);
            if (u == null) continue;
            Map<String, Object> v = Store.view(u);
            if (withId) v.put("id", id);
            list.add(v);
        }
        return list;
    }

    private String names(Set<String> userIds) {
        List<String> names = new ArrayList<>();
        for (String id : userIds) {
            Map<String, Object> u = store.users.get(id);
            if (u != null) names.add(Pages.esc(u.get("real_name")));
        }
        return String.join("、", names);
    }

    private Activity activity(String id) {
        String key = id == null ? "" : id.trim();
        for (Activity a : activities) {
            if (a.id.equals(key)) return a;
        }
        return null;
    }

    private String phone(String userId) {
        Map<String, Object> u = store.users.get(userId);
        return u == null ? "" : Store.text(u.get("mobile_phone"));
    }

    /** count, or pageSize as FindActivityListActivity sends. */
    private static String count(StubServer.Params p) {
        return p.get("count", p.get("pageSize"));
    }

    /** Whether activity_end has passed; an end this server cannot read never passes. */
    static boolean ended(Activity a) {
        for (String format : TIME_FORMATS) {
            SimpleDateFormat f = new SimpleDateFormat(format, Locale.CHINA);
            f.setLenient(false);
            try {
                return f.parse(a.end).before(new Date());
            } catch (ParseException ignored) {
            }
        }
        return false;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
