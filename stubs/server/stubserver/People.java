// Stand-in backend for the clan app, written from the app's callers: finding people (找宗亲).
// NearbyPeopleActivity's five modes and FindActivitiesPeopleZoneActivity's keyword search:
//   profession/user/list          users by trade and/or region (byPeople 2 and 4)
//   nearby/user/list              users of a surname, nearest first, with distance (byPeople 1)
//   query/user/info/list          users sharing a field of a card's tag (byPeople 3)
//   find/seniority/by/user/list   users of the same family tree (字辈, byPeople 5)
//   find/to/three/list            people, groups and activities matching a keyword
// Everything is read from the user maps of the Store (the UserInfoModel keys update/user/info
// keeps: profession_id, nation_id, family_tree, current_surname_id, hometown / residence /
// often_to_pace [{region_id, region_name}], interest / concern_profession [{id, content}]) and
// from each user's point, the latitude/longitude sent with the last user/login.
// A user who never sent a point (0.0, 0.0) has no distance and is left out of nearby/user/list.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class People {
    /** The region kinds: the user map's region lists. */
    private static final String[] REGION_LISTS = {"hometown", "residence", "often_to_pace"};
    private static final double EARTH_RADIUS_M = 6371000.0;

    private final Store store;
    private final Regions regions;
    private final Groups groups;
    /** For find/to/three/list's activities; set once Activities is made. */
    Activities activities;

    public People(Store store, Regions regions, Groups groups) {
        this.store = store;
        this.regions = regions;
        this.groups = groups;
    }

    // ---------------------------------------------------------------- endpoints

    /**
     * profession/user/list: page, pageSize, and profession_id and/or region_id. The users with
     * that profession_id and/or one of whose places (hometown, residence, often_to_pace, residence_id)
     * lies in region_id; both given, both must hold. In registration order.
     */
    public Map<String, Object> professionUsers(StubServer.Params p) {
        String professionId = given(p.get("profession_id"));
        String regionId = given(p.get("region_id"));
        if (professionId == null && regionId == null) return Store.fail("区域或行业不能为空");
        List<Object> list = new ArrayList<>();
        synchronized (store) {
            for (Map<String, Object> u : store.users.values()) {
                if (professionId != null && !professionId.equals(Store.text(u.get("profession_id")))) continue;
                if (regionId != null && !livesIn(u, regionId)) continue;
                list.add(row(u, null));
            }
        }
        return Store.ok("", News.page(list, p.get("page"), p.get("pageSize"), 20));
    }

    /**
     * nearby/user/list: page, pageSize, user_id, current_surname_id (else the user's own),
     * longitude, latitude. The other users of that surname who have a point, nearest to the given
     * point first, each with distance in whole metres. The given point is not stored.
     */
    public Map<String, Object> nearbyUsers(StubServer.Params p) {
        double[] from = point(p.get("latitude"), p.get("longitude"));
        if (from == null) return Store.fail("位置信息错误");
        String userId = given(p.get("user_id"));
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (store) {
            Map<String, Object> me = userId == null ? null : store.users.get(userId);
            String surnameId = given(p.get("current_surname_id"));
            if (surnameId == null && me != null) surnameId = given(Store.text(me.get("current_surname_id")));
            if (surnameId == null) return Store.fail("请先选择姓氏");
            for (Map<String, Object> u : store.users.values()) {
                if (u == me || !surnameId.equals(Store.text(u.get("current_surname_id")))) continue;
                double[] at = point(Store.text(u.get("latitude")), Store.text(u.get("longitude")));
                if (at != null) list.add(row(u, Math.round(metres(from, at))));
            }
        }
        list.sort(Comparator.comparingLong((Map<String, Object> r) -> Long.parseLong(Store.text(r.get("distance"))))
                .thenComparingInt(r -> News.number(Store.text(r.get("user_id")), 0)));
        return Store.ok("", News.page(new ArrayList<>(list), p.get("page"), p.get("pageSize"), 20));
    }

    /**
     * query/user/info/list: page, pageSize, user_id, type, id, value. The caller splits its
     * type extra "<kind>&id=<id>" into the parameters type and id. The other users
     * sharing that field: hometown / residence / often_to_pace (a place of that kind in region id),
     * interest / concern_profession (an item with that id), profession_id, nation (nation_id), and
     * family_tree (no id: the value, one character, is in the user's family tree).
     */
    public Map<String, Object> sharingUsers(StubServer.Params p) {
        String kind = p.get("type", "").trim();
        String id = given(p.get("id"));
        String value = p.get("value", "").trim();
        if (shares(new LinkedHashMap<>(), kind, id, value) == null) return Store.fail("查询类型错误");
        List<Object> list = new ArrayList<>();
        synchronized (store) {
            Map<String, Object> me = store.users.get(p.get("user_id", ""));
            for (Map<String, Object> u : store.users.values()) {
                if (u != me && shares(u, kind, id, value)) list.add(row(u, null));
            }
        }
        return Store.ok("", News.page(list, p.get("page"), p.get("pageSize"), 20));
    }

    /** find/seniority/by/user/list: page, pageSize, user_id. The other users with the same family_tree. */
    public Map<String, Object> sameFamilyTree(StubServer.Params p) {
        List<Object> list = new ArrayList<>();
        synchronized (store) {
            Map<String, Object> me = store.users.get(p.get("user_id", ""));
            if (me == null) return Store.fail("用户不存在");
            String tree = Store.text(me.get("family_tree")).trim();
            if (tree.isEmpty()) return Store.fail("请先填写字辈");
            for (Map<String, Object> u : store.users.values()) {
                if (u != me && tree.equals(Store.text(u.get("family_tree")).trim())) list.add(row(u, null));
            }
        }
        return Store.ok("", News.page(list, p.get("page"), p.get("pageSize"), 20));
    }

    /**
     * find/to/three/list: findName, longitude, latitude, page, pageSize, type (1; not used),
     * user_id. An object of three lists, each paged on its own:
     *   user:     the other users whose user_name, real_name, position, company_info or
     *             profession_name contains the keyword, nearest to the point first (those with no
     *             point last, distance ""), as ActivityPeopleZoneModel.UserInfo;
     *   group:    the public groups, and the caller's own, whose name or description contains it,
     *             as Groups shows them (isjoin "1" when the caller's mobile_phone is a member, else "0");
     *   activity: the activities the caller may see whose title contains it, newest first (Activities.search).
     */
    public Map<String, Object> findThree(StubServer.Params p) {
        String keyword = p.get("findName", "").trim();
        if (keyword.isEmpty()) return Store.fail("关键字不能为空");
        double[] from = point(p.get("latitude"), p.get("longitude"));
        List<Map<String, Object>> users = new ArrayList<>();
        List<Object> found = new ArrayList<>();
        synchronized (store) {
            Map<String, Object> me = store.users.get(p.get("user_id", ""));
            String phone = me == null ? "" : Store.text(me.get("mobile_phone"));
            for (Map<String, Object> u : store.users.values()) {
                if (u == me || !matches(u, keyword)) continue;
                double[] at = point(Store.text(u.get("latitude")), Store.text(u.get("longitude")));
                users.add(userInfo(u, from == null || at == null ? null : Math.round(metres(from, at))));
            }
            for (Store.Group g : store.groups.values()) {
                boolean joined = !phone.isEmpty() && g.members.contains(phone);
                if (!g.isPublic && !joined) continue;
                if (g.name.contains(keyword) || g.description.contains(keyword)) found.add(this.groups.view(g, phone));
            }
        }
        users.sort(Comparator.comparingLong((Map<String, Object> r) -> {
            String d = Store.text(r.get("distance"));
            return d.isEmpty() ? Long.MAX_VALUE : Long.parseLong(d);
        }));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", News.page(new ArrayList<>(users), p.get("page"), p.get("pageSize"), 100));
        data.put("group", News.page(found, p.get("page"), p.get("pageSize"), 100));
        data.put("activity", News.page(activities.search(keyword, p.get("user_id", "").trim()), p.get("page"), p.get("pageSize"), 100));
        return Store.ok("", data);
    }

    // ---------------------------------------------------------------- matching

    /** Whether u shares the field of a card's tag; null for an unknown kind. */
    private Boolean shares(Map<String, Object> u, String kind, String id, String value) {
        switch (kind) {
            case "hometown":
            case "residence":
            case "often_to_pace":
                return id != null && inRegion(u.get(kind), id);
            case "interest":
            case "concern_profession":
                return id != null && hasItem(u.get(kind), id);
            case "profession_id":
                return id != null && id.equals(Store.text(u.get("profession_id")));
            case "nation":
                return id != null && id.equals(Store.text(u.get("nation_id")));
            case "family_tree":
                return !value.isEmpty() && Store.text(u.get("family_tree")).contains(value);
            default:
                return null;
        }
    }

    /** Whether one of u's places (any region list, or residence_id) lies in regionId. */
    private boolean livesIn(Map<String, Object> u, String regionId) {
        for (String kind : REGION_LISTS) {
            if (inRegion(u.get(kind), regionId)) return true;
        }
        return regions.within(Store.text(u.get("residence_id")), regionId);
    }

    /** Whether a [{region_id, region_name}] list has a region that is, or lies in, regionId. */
    private boolean inRegion(Object places, String regionId) {
        if (!(places instanceof List)) return false;
        for (Object o : (List<?>) places) {
            if (!(o instanceof Map)) continue;
            String id = Store.text(((Map<?, ?>) o).get("region_id")).trim();
            if (id.equals(regionId) || regions.within(id, regionId)) return true;
        }
        return false;
    }

    /** Whether an [{id, content}] list has an item with that id. */
    private static boolean hasItem(Object items, String id) {
        if (!(items instanceof List)) return false;
        for (Object o : (List<?>) items) {
            if (o instanceof Map && id.equals(Store.text(((Map<?, ?>) o).get("id")).trim())) return true;
        }
        return false;
    }

    /** Whether the keyword is in u's name, position, company or trade. */
    private static boolean matches(Map<String, Object> u, String keyword) {
        for (String field : new String[] {"user_name", "real_name", "position", "company_info", "profession_name"}) {
            if (Store.text(u.get(field)).contains(keyword)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- rows

    /** A UserInfoModel row: the user as the app receives it, without its point, and the distance (or ""). */
    private static Map<String, Object> row(Map<String, Object> u, Long distance) {
        Map<String, Object> r = Store.view(u);
        r.remove("latitude");
        r.remove("longitude");
        r.put("distance", distance == null ? "" : String.valueOf(distance));
        return r;
    }

    /** ActivityPeopleZoneModel.UserInfo. */
    private static Map<String, Object> userInfo(Map<String, Object> u, Long distance) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String field : new String[] {"user_id", "user_name", "mobile_phone", "user_img", "position", "sex"}) {
            r.put(field, Store.text(u.get(field)));
        }
        r.put("distance", distance == null ? "" : String.valueOf(distance));
        return r;
    }

    // ---------------------------------------------------------------- points

    /** A value that was sent: null for missing, blank or the text "null" (how the app sends a null). */
    private static String given(String value) {
        if (value == null) return null;
        String v = value.trim();
        return v.isEmpty() || "null".equals(v) ? null : v;
    }

    /** {latitude, longitude}, or null when unreadable, out of range or the "no fix" 0.0, 0.0. */
    static double[] point(String latitude, String longitude) {
        try {
            double lat = Double.parseDouble(latitude == null ? "" : latitude.trim());
            double lng = Double.parseDouble(longitude == null ? "" : longitude.trim());
            if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) return null;
            if (lat == 0 && lng == 0) return null;
            return new double[] {lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The great-circle distance in metres (haversine). */
    static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
