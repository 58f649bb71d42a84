// Stand-in backend for the clan app, written from the app's callers: the groups (圈) as the app's
// lists see them, computed from Store.groups, the chat groups the chat stand-in reads and changes,
// so a group joined through EMGroupManager shows as joined here.
//   find/by/group/list, get/user/by/group (MyGroupActivity), get/group/user/by/name
//   (NumberActivity, ZQZoneItemActivity).
// Each group's image is the "image" of its seed entry in groups.json, a relative path such as
// "group/1001.png" that this server answers with a small placeholder PNG (MyGroupsAdapter loads
// Urls.SERVER_HOST plus group_img).
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Groups {
    private final Store store;
    /** group_img by groupid, from groups.json. */
    private final Map<String, String> images = new HashMap<>();

    public Groups(Store store) {
        this.store = store;
        for (Object o : store.seed("groups")) {
            Map<?, ?> m = (Map<?, ?>) o;
            String image = Store.text(m.get("image")).trim();
            if (image.isEmpty()) continue;
            images.put(Store.text(m.get("groupid")), image);
            synchronized (store) {
                store.uploads.putIfAbsent(image, placeholder(image));
            }
        }
    }

    /** find/by/group/list: mobile_phone, page, pageSize -> every public group, isjoin for that phone. */
    public Map<String, Object> findList(StubServer.Params p) {
        String phone = p.get("mobile_phone", "").trim();
        List<Object> list = new ArrayList<>();
        synchronized (store) {
            for (Store.Group g : store.groups.values()) {
                if (g.isPublic) list.add(view(g, phone));
            }
        }
        return Store.ok("", News.page(list, p.get("page"), p.get("pageSize"), 60));
    }

    /** get/user/by/group: mobile_phone, page, pageSize -> the groups that phone is a member of. */
    public Map<String, Object> userGroups(StubServer.Params p) {
        String phone = p.get("mobile_phone", "").trim();
        List<Object> list = new ArrayList<>();
        synchronized (store) {
            for (Store.Group g : store.groups.values()) {
                if (g.members.contains(phone)) list.add(view(g, phone));
            }
        }
        return Store.ok("", News.page(list, p.get("page"), p.get("pageSize"), 60));
    }

    /** get/group/user/by/name: group_id -> the group's members that are users, owner first. */
    public Map<String, Object> members(StubServer.Params p) {
        synchronized (store) {
            Store.Group g = store.groups.get(p.get("group_id", "").trim());
            if (g == null) return Store.fail("群组不存在");
            List<Object> list = new ArrayList<>();
            for (String phone : g.members) {
                Map<String, Object> u = store.userByPhone(phone);
                if (u != null) list.add(Store.view(u));
            }
            return Store.ok("", list);
        }
    }

    /** The group's name, or "" for an unknown group. */
    String name(String groupId) {
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            return g == null ? "" : g.name;
        }
    }

    /** MyGroupModel's fields of a group; isjoin "1" when phone is a member, else "0". */
    Map<String, Object> view(Store.Group g, String phone) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("groupid", g.id);
        v.put("groupname", g.name);
        v.put("owner", g.owner);
        v.put("descscription", g.description);
        v.put("group_img", images.getOrDefault(g.id, ""));
        v.put("isjoin", g.members.contains(phone) ? "1" : "0");
        return v;
    }

    /** A 48x48 PNG of one colour, picked from the path. */
    private static byte[] placeholder(String path) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
