// Stand-in backend for the clan app, written from the app's callers: the server's
// state, in memory, and the endpoints that answer from it. Each endpoint takes the request's
// parameters and returns the envelope {"status","msg","data"}; StubServer maps paths to them.
//
// Seed data: each stubs/server/seed/<name>.json (a JSON array) is kept under <name> (see seed());
// groups.json fills the chat groups: {"groupid","groupname","owner","description",
// "membersonly": true|false, "public": true|false (default true), "members": [usernames]};
// surnames.json lists {"surname_id","sur_name"}.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {
    /** UserInfoModel's text fields: "" until set, except sex and has_relation1 ("0"). */
    static final String[] USER_FIELDS = {"user_id", "user_name", "real_name", "mobile_phone", "user_img",
            "position", "sex", "distance", "residence_id", "residence_name", "current_surname",
            "current_surname_id", "family_tree", "generation", "experience", "company_info", "introduction",
            "education", "home_phone", "email", "nation_id", "nation_name", "profession_id", "profession_name",
            "has_relation1"};
    /** UserInfoModel's list fields: [] until set. */
    static final String[] USER_LISTS = {"hometown", "residence", "often_to_pace", "interest", "concern_profession"};

    /** A chat group. */
    public static final class Group {
        public final String id;
        public String name = "";
        public String owner = "";
        public String description = "";
        public boolean membersOnly;
        public boolean isPublic = true;
        public final Set<String> members = new LinkedHashSet<>();

        public Group(String id) {
            this.id = id;
        }

        Map<String, Object> json() {
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("groupid", id);
            g.put("groupname", name);
            g.put("owner", owner);
            g.put("description", description);
            g.put("membersonly", membersOnly);
            g.put("members", new ArrayList<>(members));
            return g;
        }
    }

    /** Users by user_id, each a map of the UserInfoModel fields plus password, latitude, longitude. */
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    /** The last code issued per phone number. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Chat groups by groupid. */
    public final Map<String, Group> groups = new LinkedHashMap<>();
    /** Applications to join members-only groups: {groupid, username, reason}. */
    final List<Map<String, String>> applications = new ArrayList<>();
    /** Chat contacts (both ways) and blacklists, by username (= mobile_phone). */
    public final Map<String, Set<String>> contacts = new HashMap<>();
    final Map<String, Set<String>> blacklists = new HashMap<>();
    /** Pending contact invitations: invitee -> (inviter -> reason). */
    final Map<String, Map<String, String>> invitations = new HashMap<>();
    /** The pending invitations already handed to the invitee's client: invitee -> inviters. */
    final Map<String, Set<String>> delivered = new HashMap<>();
    /** Uploaded files by relative path ("upload/3.png"). */
    final Map<String, byte[]> uploads = new HashMap<>();
    /** Seed files by name (the file name without .json). */
    final Map<String, List<Object>> seed = new HashMap<>();

    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1;
    private int nextUpload = 1;

    public Store() {
    }

    /** Loads every <name>.json in dir (if dir exists). */
    public Store(File dir) throws IOException {
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) return;
        for (File f : files) {
            Object value = Json.read(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            @SuppressWarnings("unchecked")
            List<Object> items = value instanceof List ? (List<Object>) value : Collections.singletonList(value);
            seed.put(f.getName().substring(0, f.getName().length() - ".json".length()), items);
        }
        for (Object o : seed("groups")) {
            Map<?, ?> m = (Map<?, ?>) o;
            Group g = new Group(text(m.get("groupid")));
            g.name = text(m.get("groupname"));
            g.owner = text(m.get("owner"));
            g.description = text(m.get("description"));
            g.membersOnly = "true".equals(text(m.get("membersonly")));
            g.isPublic = !"false".equals(text(m.get("public")));
            if (!g.owner.isEmpty()) g.members.add(g.owner);
            if (m.get("members") instanceof List) {
                for (Object member : (List<?>) m.get("members")) g.members.add(text(member));
            }
            groups.put(g.id, g);
        }
    }

    /** The items of seed file <name>.json, or an empty list. */
    public synchronized List<Object> seed(String name) {
        return seed.computeIfAbsent(name, n -> new ArrayList<>());
    }

    // ---------------------------------------------------------------- envelope

    static Map<String, Object> answer(Object status, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    static Map<String, Object> ok(String msg, Object data) {
        return answer("1", msg, data);
    }

    static Map<String, Object> fail(String msg) {
        return answer("0", msg, null);
    }

    // ---------------------------------------------------------------- users

    /** Creates a user with the defaults of a new registration and returns it. */
    public synchronized Map<String, Object> addUser(String phone, String password, String realName) {
        Map<String, Object> u = new LinkedHashMap<>();
        for (String f : USER_FIELDS) u.put(f, "");
        for (String f : USER_LISTS) u.put(f, new ArrayList<>());
        String id = String.valueOf(nextUserId++);
        u.put("user_id", id);
        u.put("user_name", realName);
        u.put("real_name", realName);
        u.put("mobile_phone", phone);
        u.put("sex", "0");
        u.put("has_relation1", "0");
        if (!realName.isEmpty()) {
            String surname = realName.substring(0, realName.offsetByCodePoints(0, 1));
            u.put("current_surname", surname);
            u.put("current_surname_id", surnameId(surname));
        }
        u.put("password", password);
        u.put("latitude", "0.0");
        u.put("longitude", "0.0");
        users.put(id, u);
        return u;
    }

    public synchronized Map<String, Object> userByPhone(String phone) {
        for (Map<String, Object> u : users.values()) {
            if (u.get("mobile_phone").equals(phone)) return u;
        }
        return null;
    }

    /** The user as the app receives it: every field but the password. */
    static Map<String, Object> view(Map<String, Object> user) {
        Map<String, Object> v = new LinkedHashMap<>(user);
        v.remove("password");
        return v;
    }

    /** The id of a surname from surnames.json, adding it when it is new. */
    private String surnameId(String name) {
        int max = 0;
        for (Object o : seed("surnames")) {
            Map<?, ?> s = (Map<?, ?>) o;
            if (name.equals(text(s.get("sur_name")))) return text(s.get("surname_id"));
            try {
                max = Math.max(max, Integer.parseInt(text(s.get("surname_id"))));
            } catch (NumberFormatException ignored) {
            }
        }
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("surname_id", String.valueOf(max + 1));
        s.put("sur_name", name);
        seed("surnames").add(s);
        return String.valueOf(max + 1);
    }

    /** sendMsg: tel (Base64 of the phone), type 1 register / 2 forgotten password. The code goes to the phone (smsCodes), not into the answer. */
    public synchronized Map<String, Object> sendMsg(StubServer.Params p) {
        String phone = decodePhone(p.get("tel", ""));
        if (phone.isEmpty()) return fail("手机号不能为空");
        boolean known = userByPhone(phone) != null;
        if ("1".equals(p.get("type")) && known) return fail("该手机号已注册");
        if ("2".equals(p.get("type")) && !known) return fail("该手机号未注册");
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) code.append(random.nextInt(10));
        smsCodes.put(phone, code.toString());
        return ok("验证码已发送", null);
    }

    /** register/add: tel, tel_code (the code sent to that phone), password, real_name. */
    public synchronized Map<String, Object> register(StubServer.Params p) {
        String phone = p.get("tel", "").trim();
        String password = p.get("password", "");
        String realName = p.get("real_name", "").trim();
        if (phone.isEmpty() || password.isEmpty() || realName.isEmpty()) return fail("手机号、密码和真实姓名不能为空");
        if (userByPhone(phone) != null) return fail("该手机号已注册");
        if (!p.get("tel_code", "").equals(smsCodes.get(phone))) return fail("验证码不匹配");
        return ok("注册成功", view(addUser(phone, password, realName)));
    }

    /** user/login: tel, password, latitude, longitude. */
    public synchronized Map<String, Object> login(StubServer.Params p) {
        Map<String, Object> u = userByPhone(p.get("tel", "").trim());
        if (u == null || !u.get("password").equals(p.get("password"))) return fail("用户名或密码错误");
        if (p.get("latitude") != null) u.put("latitude", p.get("latitude"));
        if (p.get("longitude") != null) u.put("longitude", p.get("longitude"));
        return ok("登录成功", view(u));
    }

    /** forget/the/password: mobile_phone, tel_code (the code sent to that phone), password (the new one). */
    public synchronized Map<String, Object> forgetPassword(StubServer.Params p) {
        Map<String, Object> u = userByPhone(p.get("mobile_phone", "").trim());
        if (u == null) return fail("该手机号未注册");
        if (!p.get("tel_code", "").equals(smsCodes.get(u.get("mobile_phone")))) return fail("验证码不匹配");
        if (p.get("password", "").isEmpty()) return fail("密码不能为空");
        u.put("password", p.get("password"));
        return ok("找回成功", null);
    }

    /** update/password: user_id, old_password, new_password. */
    public synchronized Map<String, Object> updatePassword(StubServer.Params p) {
        Map<String, Object> u = users.get(p.get("user_id", ""));
        if (u == null) return fail("用户不存在");
        if (!u.get("password").equals(p.get("old_password"))) return fail("旧密码错误");
        if (p.get("new_password", "").isEmpty()) return fail("新密码不能为空");
        u.put("password", p.get("new_password"));
        return ok("密码修改成功，请重新登录", u.get("user_id"));
    }

    /** get/user/by/name: mobile_phone -> [that user] or []. */
    public synchronized Map<String, Object> userByName(StubServer.Params p) {
        List<Object> list = new ArrayList<>();
        Map<String, Object> u = userByPhone(p.get("mobile_phone", "").trim());
        if (u != null) list.add(view(u));
        return ok("", list);
    }

    /** get/user/by/name/new: mobile_phone -> the users among that user's chat contacts. */
    public synchronized Map<String, Object> contactsByName(StubServer.Params p) {
        List<Object> list = new ArrayList<>();
        for (String name : contacts.getOrDefault(p.get("mobile_phone", "").trim(), Set.of())) {
            Map<String, Object> u = userByPhone(name);
            if (u != null) list.add(view(u));
        }
        return ok("", list);
    }

    // ---------------------------------------------------------------- chat service (/chat/<op>)

    /** login: username (mobile_phone), password. */
    public synchronized Map<String, Object> chatLogin(StubServer.Params p) {
        Map<String, Object> u = userByPhone(p.get("username", ""));
        if (u == null || !u.get("password").equals(p.get("password"))) return fail("用户名或密码错误");
        return ok("", null);
    }

    /** groups: username -> the groups that user is a member of. */
    public synchronized Map<String, Object> chatGroups(StubServer.Params p) {
        List<Object> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.contains(p.get("username", ""))) list.add(g.json());
        }
        return ok("", list);
    }

    /** group: groupid -> that group. */
    public synchronized Map<String, Object> chatGroup(StubServer.Params p) {
        Group g = groups.get(p.get("groupid", ""));
        return g == null ? fail("群组不存在") : ok("", g.json());
    }

    /** publicgroups -> every public group. */
    public synchronized Map<String, Object> chatPublicGroups(StubServer.Params p) {
        List<Object> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.isPublic) list.add(g.json());
        }
        return ok("", list);
    }

    /** joingroup: groupid, username; refused for a members-only group. */
    public synchronized Map<String, Object> chatJoinGroup(StubServer.Params p) {
        Group g = groups.get(p.get("groupid", ""));
        if (g == null) return fail("群组不存在");
        if (g.membersOnly && !g.members.contains(p.get("username", ""))) return fail("该群需要申请加入");
        g.members.add(p.get("username", ""));
        return ok("", g.json());
    }

    /** applyjoin: groupid, username, reason. */
    public synchronized Map<String, Object> chatApplyJoin(StubServer.Params p) {
        if (!groups.containsKey(p.get("groupid", ""))) return fail("群组不存在");
        Map<String, String> a = new LinkedHashMap<>();
        a.put("groupid", p.get("groupid"));
        a.put("username", p.get("username", ""));
        a.put("reason", p.get("reason", ""));
        applications.add(a);
        return ok("", null);
    }

    /** removemember: groupid, username, operator; only the owner removes, and not themself. */
    public synchronized Map<String, Object> chatRemoveMember(StubServer.Params p) {
        Group g = groups.get(p.get("groupid", ""));
        String name = p.get("username", "");
        if (g == null) return fail("群组不存在");
        if (!g.owner.equals(p.get("operator")) || g.owner.equals(name)) return fail("没有权限");
        if (!g.members.remove(name)) return fail("不是群成员");
        return ok("", g.json());
    }

    /** addcontact: from, to, reason -> a pending invitation of to. */
    public synchronized Map<String, Object> chatAddContact(StubServer.Params p) {
        String from = p.get("from", "");
        String to = p.get("to", "");
        if (userByPhone(from) == null || userByPhone(to) == null || from.equals(to)) return fail("用户不存在");
        invitations.computeIfAbsent(to, k -> new LinkedHashMap<>()).put(from, p.get("reason", ""));
        delivered.getOrDefault(to, new HashSet<>()).remove(from);
        return ok("", null);
    }

    /** invitations: username -> the pending invitations {from, reason} not handed to them before. */
    public synchronized Map<String, Object> chatInvitations(StubServer.Params p) {
        String name = p.get("username", "");
        Set<String> handed = delivered.computeIfAbsent(name, k -> new HashSet<>());
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> e : invitations.getOrDefault(name, Map.of()).entrySet()) {
            if (!handed.add(e.getKey())) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("from", e.getKey());
            m.put("reason", e.getValue());
            list.add(m);
        }
        return ok("", list);
    }

    /** acceptinvitation: username (the invitee), from -> both become contacts. */
    public synchronized Map<String, Object> chatAcceptInvitation(StubServer.Params p) {
        String name = p.get("username", "");
        String from = p.get("from", "");
        Map<String, String> pending = invitations.getOrDefault(name, Map.of());
        if (!pending.containsKey(from)) return fail("没有该邀请");
        pending.remove(from);
        contacts.computeIfAbsent(name, k -> new LinkedHashSet<>()).add(from);
        contacts.computeIfAbsent(from, k -> new LinkedHashSet<>()).add(name);
        return ok("", null);
    }

    /** refuseinvitation: username (the invitee), from -> the invitation is dropped. */
    public synchronized Map<String, Object> chatRefuseInvitation(StubServer.Params p) {
        Map<String, String> pending = invitations.getOrDefault(p.get("username", ""), Map.of());
        if (!pending.containsKey(p.get("from", ""))) return fail("没有该邀请");
        pending.remove(p.get("from", ""));
        return ok("", null);
    }

    /** blacklist: username -> the usernames that user has blocked. */
    public synchronized Map<String, Object> chatBlacklist(StubServer.Params p) {
        return ok("", new ArrayList<>(blacklists.getOrDefault(p.get("username", ""), Set.of())));
    }

    // ---------------------------------------------------------------- uploads

    /** Stores an uploaded file and returns its relative path, "upload/<n>.<ext>". */
    public synchronized String saveUpload(String filename, byte[] bytes) {
        String ext = "png";
        int dot = filename.lastIndexOf('.');
        if (dot >= 0 && filename.substring(dot + 1).toLowerCase().matches("png|jpe?g|gif|webp|bmp")) {
            ext = filename.substring(dot + 1).toLowerCase();
        }
        String path = "upload/" + nextUpload++ + "." + ext;
        uploads.put(path, bytes);
        return path;
    }

    public synchronized byte[] upload(String path) {
        return uploads.get(path);
    }

    // ---------------------------------------------------------------- helpers

    static String text(Object o) {
        return o == null ? "" : o.toString();
    }

    /** The phone number in a sendMsg tel: Base64 (standard or URL-safe, padded or not), else as sent. */
    static String decodePhone(String tel) {
        String t = tel.replaceAll("\\s", "");
        StringBuilder b64 = new StringBuilder(t.replace('-', '+').replace('_', '/').replace("=", ""));
        while (b64.length() % 4 != 0) b64.append('=');
        try {
            String phone = new String(Base64.getDecoder().decode(b64.toString()), StandardCharsets.UTF_8).trim();
            if (phone.matches("\\+?[0-9]{3,20}")) return phone;
        } catch (IllegalArgumentException ignored) {
        }
        return t;
    }
}
