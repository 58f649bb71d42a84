// Stand-in backend for the clan app, written from the app's callers (IndexFragment, UserFragment,
// UserDetailActivity, EditUserDataActivity, MyVisitorsActivity, FindZQActivity, FilterZQActivity):
// the home page and the profile, answered from the Store's users and the seed files.
//   appads/list            adverts.json {"ad_id","title","content","color" (RRGGBB),"sur_name"} (an
//                          empty sur_name shows to everyone, else only to users of that current surname);
//                          ad_code is a banner PNG drawn here, ad_link a page about the advert, both
//                          served from the Store's files at res/ads/<ad_id>.png and .html
//   select/query/data      the surnames of surnames.json to switch between, the current one first
//   update/surname/by/id   sets the user's current surname
//   user/user_card         the card of a user as the viewer sees it (has_relation1), recording a visit
//   user/visitor           those visits, newest first, one row per visitor
//   update/user/info       stores the fields sent (ids as nations.json, hobbies.json, professions.json
//                          and the app's regions name them) and an img_list file as the avatar
//   update/user/img        stores an img_list file as the avatar
//   nation/list, hobby/list, profession/list   the seed files, paged
//   html5/web/wb/attention follow (and type=cancel unfollow); status "true" / "false" as the app checks
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Profile {
    /** Where the advert banners and pages are served, relative to Urls.SERVER_HOST. */
    static final String ADS = "res/ads/";
    static final int BANNER_WIDTH = 640;
    static final int BANNER_HEIGHT = 240;

    /** A visit of a card: who and when; seq orders visits made within the same second. */
    private static final class Visit {
        final String visitorId;
        final String time;
        final long seq;

        Visit(String visitorId, String time, long seq) {
            this.visitorId = visitorId;
            this.time = time;
            this.seq = seq;
        }
    }

    private final Store store;
    private final Regions regions;
    /** Follows: user_id -> the user_ids that user follows. */
    private final Map<String, Set<String>> follows = new HashMap<>();
    /** Visits by the visited user_id: visitor_id -> that visitor's latest visit. */
    private final Map<String, Map<String, Visit>> visits = new HashMap<>();
    private long nextVisit = 1;

    public Profile(Store store, Regions regions) {
        this.store = store;
        this.regions = regions;
        synchronized (store) {
            for (Object o : store.seed("adverts")) {
                Map<?, ?> ad = (Map<?, ?>) o;
                String id = Store.text(ad.get("ad_id"));
                store.uploads.put(ADS + id + ".png", banner(color(Store.text(ad.get("color"))), Integer.parseInt(id)));
                store.uploads.put(ADS + id + ".html", Pages.html(Store.text(ad.get("title")),
                        "<p>" + Pages.esc(ad.get("content")) + "</p>").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** Whether user_id follows auid. */
    public boolean follows(String userId, String auid) {
        synchronized (store) {
            return follows.getOrDefault(userId, Set.of()).contains(auid);
        }
    }

    // ---------------------------------------------------------------- home

    /** appads/list: user_id -> the adverts for everyone and for the user's current surname. */
    public Map<String, Object> adverts(StubServer.Params p) {
        synchronized (store) {
            Map<String, Object> u = store.users.get(p.get("user_id", ""));
            String surname = u == null ? "" : Store.text(u.get("current_surname"));
            List<Object> list = new ArrayList<>();
            for (Object o : store.seed("adverts")) {
                Map<?, ?> ad = (Map<?, ?>) o;
                String scope = Store.text(ad.get("sur_name"));
                if (!scope.isEmpty() && !scope.equals(surname)) continue;
                String id = Store.text(ad.get("ad_id"));
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("ad_id", id);
                v.put("title", Store.text(ad.get("title")));
                v.put("ad_code", Pages.HOST + ADS + id + ".png");
                v.put("ad_link", Pages.HOST + ADS + id + ".html");
                list.add(v);
            }
            return Store.ok("", list);
        }
    }

    /** select/query/data: user_id -> [{sur_name, surname_id}], the user's current surname first. */
    public Map<String, Object> surnames(StubServer.Params p) {
        synchronized (store) {
            Map<String, Object> u = store.users.get(p.get("user_id", ""));
            if (u == null) return Store.fail("用户不存在");
            String current = Store.text(u.get("current_surname_id"));
            List<Object> list = new ArrayList<>();
            for (Object o : store.seed("surnames")) {
                Map<?, ?> s = (Map<?, ?>) o;
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("sur_name", Store.text(s.get("sur_name")));
                v.put("surname_id", Store.text(s.get("surname_id")));
                if (v.get("surname_id").equals(current)) list.add(0, v);
                else list.add(v);
            }
            return Store.ok("", list);
        }
    }

    /** update/surname/by/id: user_id, surname_id -> {current_surname, current_surname_id}. */
    public Map<String, Object> switchSurname(StubServer.Params p) {
        synchronized (store) {
            Map<String, Object> u = store.users.get(p.get("user_id", ""));
            if (u == null) return Store.fail("用户不存在");
            Map<?, ?> s = find(store.seed("surnames"), "surname_id", p.get("surname_id", "").trim());
            if (s == null) return Store.fail("姓氏不存在");
            u.put("current_surname", Store.text(s.get("sur_name")));
            u.put("current_surname_id", Store.text(s.get("surname_id")));
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("current_surname", u.get("current_surname"));
            v.put("current_surname_id", u.get("current_surname_id"));
            return Store.ok("切换成功", v);
        }
    }

    // ---------------------------------------------------------------- cards, visits, follows

    /** user/user_card: user_id or mobile_phone, visitor_id -> the user, has_relation1 as the visitor sees it. */
    public Map<String, Object> card(StubServer.Params p) {
        synchronized (store) {
            Map<String, Object> u = store.users.get(p.get("user_id", "").trim());
            if (u == null && !p.get("mobile_phone", "").trim().isEmpty()) u = store.userByPhone(p.get("mobile_phone").trim());
            if (u == null) return Store.fail("用户不存在");
            String target = Store.text(u.get("user_id"));
            String visitor = p.get("visitor_id", "").trim();
            if (store.users.containsKey(visitor) && !visitor.equals(target)) {
                Map<String, Visit> seen = visits.computeIfAbsent(target, k -> new LinkedHashMap<>());
                seen.put(visitor, new Visit(visitor, now(), nextVisit++));
            }
            Map<String, Object> v = Store.view(u);
            v.put("has_relation1", follows.getOrDefault(visitor, Set.of()).contains(target) ? "1" : "0");
            return Store.ok("", v);
        }
    }

    /** user/visitor: user_id, page, count -> the users who viewed that card, newest visit first. */
    public Map<String, Object> visitors(StubServer.Params p) {
        synchronized (store) {
            if (!store.users.containsKey(p.get("user_id", "").trim())) return Store.fail("用户不存在");
            List<Visit> seen = new ArrayList<>(visits.getOrDefault(p.get("user_id").trim(), Map.of()).values());
            seen.sort((a, b) -> Long.compare(b.seq, a.seq));
            List<Object> list = new ArrayList<>();
            for (Visit visit : seen) {
                Map<String, Object> u = store.users.get(visit.visitorId);
                Map<String, Object> v = new LinkedHashMap<>();
                for (String key : new String[] {"user_id", "user_name", "real_name", "mobile_phone", "user_img", "position", "sex"}) {
                    v.put(key, Store.text(u.get(key)));
                }
                v.put("time", visit.time);
                list.add(v);
            }
            return Store.ok("", News.page(list, p.get("page"), p.get("count"), 100));
        }
    }

    /** html5/web/wb/attention: user_id (me), auid, [type=cancel] -> status "true", or "false" and msg. */
    public Map<String, Object> attention(StubServer.Params p) {
        synchronized (store) {
            String me = p.get("user_id", "").trim();
            String auid = p.get("auid", "").trim();
            if (!store.users.containsKey(me) || !store.users.containsKey(auid)) return Store.answer("false", "用户不存在", null);
            if (me.equals(auid)) return Store.answer("false", "不能关注自己", null);
            if ("cancel".equals(p.get("type", "").trim())) {
                follows.getOrDefault(me, new LinkedHashSet<>()).remove(auid);
                return Store.answer("true", "已取消关注", null);
            }
            follows.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(auid);
            return Store.answer("true", "关注成功", null);
        }
    }

    // ---------------------------------------------------------------- editing

    /**
     * update/user/info: user_id and any of real_name (unchangeable), sex 0/1/2, email, home_phone,
     * experience, company_info, introduction, position, education, family_tree (Chinese characters),
     * generation (one character of the family's), nation_id, profession_id, concern_profession and
     * interest (comma-separated ids), hometown / residence / often_to_pace (region_code paths), an
     * img_list file (the avatar) -> the whole user.
     */
    public Map<String, Object> updateInfo(StubServer.Params p) {
        synchronized (store) {
            Map<String, Object> u = store.users.get(p.get("user_id", "").trim());
            if (u == null) return Store.fail("用户不存在");
            Map<String, Object> next = new LinkedHashMap<>(u);
            String name = p.get("real_name");
            if (name != null && !name.trim().isEmpty() && !name.trim().equals(u.get("real_name"))) return Store.fail("不能修改真实姓名");
            String sex = p.get("sex");
            if (sex != null) {
                if (!sex.trim().matches("[012]")) return Store.fail("性别错误");
                next.put("sex", sex.trim());
            }
            for (String key : new String[] {"email", "home_phone", "experience", "company_info", "introduction", "position", "education"}) {
                if (p.get(key) != null) next.put(key, p.get(key).trim());
            }
            String tree = p.get("family_tree");
            if (tree != null) {
                tree = tree.trim();
                if (!tree.isEmpty() && !tree.matches("\\p{IsHan}+")) return Store.fail("家族字辈只能输入中文");
                next.put("family_tree", tree);
            }
            String generation = p.get("generation");
            if (generation != null) next.put("generation", generation.trim());
            String gen = Store.text(next.get("generation"));
            if (!gen.isEmpty() && (gen.codePointCount(0, gen.length()) != 1 || !Store.text(next.get("family_tree")).contains(gen))) {
                if (generation != null) return Store.fail("我的字辈须是家族字辈中的一个字");
                next.put("generation", ""); // the family's 字辈 changed and no longer holds it
            }
            if (p.get("nation_id") != null) {
                Map<?, ?> n = find(store.seed("nations"), "nation_id", p.get("nation_id").trim());
                if (n == null) return Store.fail("民族不存在");
                next.put("nation_id", Store.text(n.get("nation_id")));
                next.put("nation_name", Store.text(n.get("nation_name")));
            }
            if (p.get("profession_id") != null) {
                Map<?, ?> t = find(store.seed("professions"), "profession_id", p.get("profession_id").trim());
                if (t == null) return Store.fail("行业不存在");
                next.put("profession_id", Store.text(t.get("profession_id")));
                next.put("profession_name", Store.text(t.get("name")));
            }
            if (p.get("concern_profession") != null) {
                List<Object> items = items(p.get("concern_profession"), "professions", "profession_id", "name");
                if (items == null) return Store.fail("关注行业不存在");
                next.put("concern_profession", items);
            }
            if (p.get("interest") != null) {
                List<Object> items = items(p.get("interest"), "hobbies", "hobby_id", "hobby_name");
                if (items == null) return Store.fail("兴趣爱好不存在");
                next.put("interest", items);
            }
            for (String key : new String[] {"hometown", "residence", "often_to_pace"}) {
                if (p.get(key) == null) continue;
                Map<String, String> region = region(p.get(key));
                if (region == null) return Store.fail("地区不存在");
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("region_id", region.get("region_id"));
                item.put("region_name", region.get("region_name"));
                next.put(key, new ArrayList<>(List.of(item)));
                if (key.equals("residence")) {
                    next.put("residence_id", region.get("region_id"));
                    next.put("residence_name", region.get("region_name"));
                }
            }
            if (!p.images.isEmpty()) next.put("user_img", p.images.get(0));
            u.putAll(next);
            return Store.ok("保存成功", Store.view(u));
        }
    }

    /** update/user/img: user_id, an img_list file -> the whole user with that file as user_img. */
    public Map<String, Object> updateImg(StubServer.Params p) {
        synchronized (store) {
            Map<String, Object> u = store.users.get(p.get("user_id", "").trim());
            if (u == null) return Store.fail("用户不存在");
            if (p.images.isEmpty()) return Store.fail("请选择头像");
            u.put("user_img", p.images.get(0));
            return Store.ok("头像修改成功", Store.view(u));
        }
    }

    // ---------------------------------------------------------------- catalogs

    /** nation/list: page, pageSize -> [{nation_id, nation_name}]. */
    public Map<String, Object> nations(StubServer.Params p) {
        return catalog("nations", p);
    }

    /** hobby/list: page, pageSize -> [{hobby_id, hobby_name}]. */
    public Map<String, Object> hobbies(StubServer.Params p) {
        return catalog("hobbies", p);
    }

    /** profession/list: page, pageSize -> [{profession_id, name}]. */
    public Map<String, Object> professions(StubServer.Params p) {
        return catalog("professions", p);
    }

    private Map<String, Object> catalog(String name, StubServer.Params p) {
        synchronized (store) {
            return Store.ok("", News.page(new ArrayList<>(store.seed(name)), p.get("page"), p.get("pageSize"), 20));
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Map<?, ?> find(List<Object> items, String key, String value) {
        for (Object o : items) {
            Map<?, ?> m = (Map<?, ?>) o;
            if (Store.text(m.get(key)).equals(value)) return m;
        }
        return null;
    }

    /** Comma-separated ids of seed file name as [{id, content}] (each id once), or null if one is unknown. */
    private List<Object> items(String ids, String name, String idKey, String textKey) {
        Set<String> seen = new LinkedHashSet<>();
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) seen.add(id.trim());
        }
        List<Object> list = new ArrayList<>();
        for (String id : seen) {
            Map<?, ?> m = find(store.seed(name), idKey, id);
            if (m == null) return null;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", id);
            item.put("content", Store.text(m.get(textKey)));
            list.add(item);
        }
        return list;
    }

    /** The region a region_code path (or a single region id) ends in, or null if unknown. */
    private Map<String, String> region(String code) {
        String[] parts = code.trim().split(",");
        return regions.get(parts[parts.length - 1]);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int color(String hex) {
        try {
            return Integer.parseInt(hex.trim(), 16) & 0xffffff;
        } catch (NumberFormatException e) {
            return 0x8b0000;
        }
    }

    // ---------------------------------------------------------------- banner images

    /** 5x7 digits, one row of 5 bits per entry. */
    private static final int[][] DIGITS = {
            {14, 17, 19, 21, 25, 17, 14}, {4, 12, 4, 4, 4, 4, 14}, {14, 17, 1, 2, 4, 8, 31}, {31, 2, 4, 2, 1, 17, 14},
            {2, 6, 10, 18, 31, 2, 2}, {31, 16, 30, 1, 1, 17, 14}, {6, 8, 16, 30, 17, 17, 14}, {31, 1, 2, 4, 8, 8, 8},
            {14, 17, 17, 14, 17, 17, 14}, {14, 17, 17, 15, 1, 2, 12}};

    /** A banner: a gradient of the advert's colour, light stripes, a white disc holding the advert's number. */
    static byte[] banner(int rgb, int number) {
        int w = BANNER_WIDTH, h = BANNER_HEIGHT;
        int[] pixels = new int[w * h];
        int r0 = rgb >> 16 & 0xff, g0 = rgb >> 8 & 0xff, b0 = rgb & 0xff;
        String digits = String.valueOf(number);
        int scale = 12, cx = h / 2 + 20, cy = h / 2, radius = h / 2 - 30;
        int textW = digits.length() * 6 * scale - scale, textX = cx - textW / 2, textY = cy - 7 * scale / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double f = 1.0 - 0.45 * x / w;
                int r = (int) (r0 * f), g = (int) (g0 * f), b = (int) (b0 * f);
                if (((x + y) / 24) % 4 == 0) {
                    r += (255 - r) / 4;
                    g += (255 - g) / 4;
                    b += (255 - b) / 4;
                }
                int dx = x - cx, dy = y - cy;
                if (dx * dx + dy * dy <= radius * radius) {
                    r = g = b = 255;
                    int gx = x - textX, gy = y - textY;
                    if (gx >= 0 && gy >= 0 && gx < textW && gy < 7 * scale && gx / scale % 6 < 5) {
                        int[] glyph = DIGITS[digits.charAt(gx / scale / 6) - '0'];
                        if ((glyph[gy / scale] >> (4 - gx / scale % 6) & 1) == 1) {
                            r = r0;
                            g = g0;
                            b = b0;
                        }
                    }
                } else if (x > w / 2 - 20 && x < w - 40 && (Math.abs(y - h / 2 + 40) < 8 || Math.abs(y - h / 2 - 40) < 5)
                        || x > w / 2 - 20 && x < w - 120 && Math.abs(y - h / 2) < 5) {
                    r = g = b = 255;
                }
                pixels[y * w + x] = (Math.max(0, Math.min(255, r)) << 16) | (Math.max(0, Math.min(255, g)) << 8) | Math.max(0, Math.min(255, b));
            }
        }
        return png(w, h, pixels);
    }

    /** An 8-bit RGB PNG of the pixels (0xRRGGBB, row by row). */
    static byte[] png(int w, int h, int[] pixels) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                int c = pixels[y * w + x];
                raw.write(c >> 16 & 0xff);
                raw.write(c >> 8 & 0xff);
                raw.write(c & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) zipped.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        int32(ihdr, w);
        int32(ihdr, h);
        ihdr.writeBytes(new byte[] {8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter set, no interlace
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int32(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 0xff);
        out.write(v >>> 8 & 0xff);
        out.write(v & 0xff);
    }
}
