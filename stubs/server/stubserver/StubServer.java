// Stand-in backend for the clan app, written from the app's callers: a small
// working replacement of the server at Urls.SERVER_HOST, JDK only, state in memory (Store).
//   /pelranex/app_interface/<endpoint>  the app's API (Urls.BASE_HOST), answered from the Store
//   /chat/<op>                          the chat service's server side, used by the chat stand-in
//   /application/pelranex/app_interface/<endpoint>  an API endpoint under the pages' prefix (Urls.ATTENTION)
//   /<path>                             uploaded files at the relative paths the API hands out
//   /5.jsp, /application/.../html5/web/ the pages the app opens in WebViews (Pages)
// Every answer is the envelope {"status","msg","data"} as application/json;charset=UTF-8.
// Parameters come from the query (form decoding, lenient) and from the body: form-urlencoded
// (UTF-8) or multipart/form-data. Any Host header is accepted.
//
// A front door owns the listening port, speaks TLS there with the key in stubs/clan-app.p12 (the
// app's JVM trusts it through -Djavax.net.ssl.trustStore), and relays each connection to the
// HttpServer behind it, escaping what java.net.URI refuses in request lines (e.g. a lone '%'),
// which com.sun.net.httpserver would otherwise answer with 400.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Maps endpoint paths onto handlers of the Store and its helper objects in two tables, one for the
 * API and one for chat, and then serves requests from them. `handle` first moves "html5/"
 * endpoints from the pages' prefix onto the API prefix and answers 404 to those same endpoints
 * asked for directly. It sends API and chat requests to their table, with Params filled from the
 * query first and then the body, so a query value wins over a body value of the same name. Any
 * other path is tried as a page and then as an uploaded file. `listen` starts the inner HttpServer
 * on a free loopback port behind a TLS socket on the given port; for each connection, one pool
 * task copies request heads (with escaped request lines) and their Content-Length bodies inward
 * while the relaying thread copies answers back. `port` and `stop` use fields that only `listen`
 * sets, so they work only on a server returned by `start`.
 */
public class StubServer {
    public static final String API = "/pelranex/app_interface/";
    public static final String CHAT = "/chat/";
    /** The pages' prefix; an API endpoint registered as "html5/..." (Urls.ATTENTION) answers under it. */
    public static final String WEB_API = "/application" + API;
    private static final String JSON = "application/json;charset=UTF-8";
    private static final String HTML = "text/html;charset=UTF-8";
    /** The front door's key and certificate, relative to the project's folder. */
    private static final String KEYSTORE = "stubs/clan-app.p12";
    private static final char[] KEYSTORE_PASSWORD = "clan-app".toCharArray();

    /** An endpoint: the request's parameters in, the envelope out. */
    public interface Endpoint {
        Map<String, Object> call(Params p);
    }

    /** A request's parameters: the first value of each name, and the paths of stored img_list files. */
    public static final class Params {
        final Map<String, String> values = new LinkedHashMap<>();
        public final List<String> images = new ArrayList<>();

        public String get(String name) {
            return values.get(name);
        }

        public String get(String name, String fallback) {
            String v = values.get(name);
            return v == null ? fallback : v;
        }

        void add(String name, String value) {
            values.putIfAbsent(name, value);
        }
    }

    private final Store store;
    private final Map<String, Endpoint> api = new HashMap<>();
    private final Map<String, Endpoint> chat = new HashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });
    private final Pages pages;
    private HttpServer http;
    private ServerSocket front;

    private StubServer(Store store) {
        this.store = store;
        api.put("user/login", store::login);
        api.put("register/add", store::register);
        api.put("sendMsg", store::sendMsg);
        api.put("forget/the/password", store::forgetPassword);
        api.put("update/password", store::updatePassword);
        api.put("get/user/by/name", store::userByName);
        api.put("get/user/by/name/new", store::contactsByName);

        chat.put("login", store::chatLogin);
        chat.put("groups", store::chatGroups);
        chat.put("group", store::chatGroup);
        chat.put("publicgroups", store::chatPublicGroups);
        chat.put("joingroup", store::chatJoinGroup);
        chat.put("applyjoin", store::chatApplyJoin);
        chat.put("removemember", store::chatRemoveMember);
        chat.put("addcontact", store::chatAddContact);
        chat.put("acceptinvitation", store::chatAcceptInvitation);
        chat.put("refuseinvitation", store::chatRefuseInvitation);
        chat.put("invitations", store::chatInvitations);
        chat.put("blacklist", store::chatBlacklist);
        ChatMessages messages = new ChatMessages(store);
        chat.put("sendmessage", messages::send);
        chat.put("messages", messages::list);

        Regions regions = Regions.load();
        News news = new News(store, regions);
        api.put("news/list", news::list);
        api.put("region/list", regions::list);
        Profile profile = new Profile(store, regions);
        api.put("appads/list", profile::adverts);
        api.put("select/query/data", profile::surnames);
        api.put("update/surname/by/id", profile::switchSurname);
        api.put("user/user_card", profile::card);
        api.put("user/visitor", profile::visitors);
        api.put("update/user/info", profile::updateInfo);
        api.put("update/user/img", profile::updateImg);
        api.put("nation/list", profile::nations);
        api.put("hobby/list", profile::hobbies);
        api.put("profession/list", profile::professions);
        api.put("html5/web/wb/attention", profile::attention);
        pages = new Pages(store, news);
        Needs needs = new Needs(store, regions);
        api.put("appeals/type", needs::types);
        api.put("appeals/add", needs::add);
        api.put("appeals/list", needs::list);
        api.put("user/appeals", needs::ofUser);
        api.put("appeals/info", needs::info);
        api.put("appeals/info/appeals_list", needs::followers);
        api.put("appeals/reply", needs::reply);
        api.put("appeals/concern", needs::concern);
        api.put("appeals/finish", needs::finish);
        api.put("appeals/doneList", needs::done);
        pages.needs = needs;
        Groups groups = new Groups(store);
        api.put("find/by/group/list", groups::findList);
        api.put("get/user/by/group", groups::userGroups);
        api.put("get/group/user/by/name", groups::members);
        People people = new People(store, regions, groups);
        api.put("profession/user/list", people::professionUsers);
        api.put("nearby/user/list", people::nearbyUsers);
        api.put("query/user/info/list", people::sharingUsers);
        api.put("find/seniority/by/user/list", people::sameFamilyTree);
        api.put("find/to/three/list", people::findThree);
        Activities activities = new Activities(store, regions, groups);
        api.put("activity/add", activities::add);
        api.put("activity/list", activities::list);
        api.put("user/activity", activities::userList);
        api.put("activity/info", activities::info);
        api.put("activity/join", activities::join);
        api.put("activity/canceljoin", activities::cancelJoin);
        api.put("activity/info/concern_list", activities::concernList);
        api.put("activity/reply", activities::reply);
        pages.activities = activities;
        people.activities = activities;
    }

    /** Starts a server on 127.0.0.1:port with the seed files of stubs/server/seed (or -Dstubserver.seed). */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(new Store(new File(System.getProperty("stubserver.seed", "stubs/server/seed"))));
            s.listen(port);
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 90);
        System.out.println("stub server on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    public int port() {
        return front.getLocalPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- requests

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith(WEB_API + "html5/") && api.containsKey(path.substring(WEB_API.length()))) {
                path = path.substring(WEB_API.length() - API.length());
            } else if (path.startsWith(API + "html5/")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); // answered under WEB_API only
                return;
            }
            Map<String, Endpoint> routes = path.startsWith(API) ? api : path.startsWith(CHAT) ? chat : null;
            if (routes == null) {
                String page = pages.page(path, ex.getRequestURI().getRawQuery());
                if (page != null) {
                    send(ex, 200, HTML, page.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                byte[] file = store.upload(path.substring(1));
                String type = URLConnection.guessContentTypeFromName(path);
                if (file == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, type == null ? "application/octet-stream" : type, file);
                return;
            }
            Endpoint endpoint = routes.get(path.substring(path.startsWith(API) ? API.length() : CHAT.length()));
            Params p = new Params();
            decodeForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                Multipart.parse(body, type, p, store);
            } else {
                decodeForm(new String(body, StandardCharsets.UTF_8), p);
            }
            Map<String, Object> answer = endpoint == null ? Store.fail("unknown endpoint " + path) : endpoint.call(p);
            send(ex, endpoint == null ? 404 : 200, JSON, Json.write(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, JSON, Json.write(Store.fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** Form decoding: '+' is a space, %XX a UTF-8 byte; anything else, a lone '%' too, stays as it is. */
    static void decodeForm(String s, Params p) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            p.add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else {
                out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    // ---------------------------------------------------------------- front door

    private void listen(int port) throws IOException {
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        front = tls().getServerSocketFactory().createServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(loopback, port));
        pool.execute(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    pool.execute(() -> relay(client));
                } catch (IOException e) {
                    if (!front.isClosed()) e.printStackTrace();
                }
            }
        });
    }

    /** The front door's TLS: the key pair in KEYSTORE, through the JVM's first TLS provider. */
    private static SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEYSTORE_PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, KEYSTORE_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Relays one connection: requests go in with their request line escaped, answers come back as they are. */
    private void relay(Socket client) {
        try (Socket c = client; Socket back = new Socket(http.getAddress().getAddress(), http.getAddress().getPort())) {
            pool.execute(() -> {
                try {
                    InputStream in = new BufferedInputStream(c.getInputStream());
                    OutputStream out = back.getOutputStream();
                    for (String head; (head = readHead(in)) != null; ) {
                        int eol = head.indexOf("\r\n");
                        out.write((escapeRequestLine(head.substring(0, eol)) + head.substring(eol))
                                .getBytes(StandardCharsets.ISO_8859_1));
                        String lower = head.toLowerCase();
                        if (lower.contains("\r\ntransfer-encoding:") && lower.contains("chunked")) {
                            in.transferTo(out); // not parsed: the rest of the connection passes as it is
                            break;
                        }
                        int at = lower.indexOf("\r\ncontent-length:");
                        long length = at < 0 ? 0 : Long.parseLong(head.substring(at + 17, head.indexOf("\r\n", at + 2)).trim());
                        for (byte[] buf = new byte[8192]; length > 0; ) {
                            int n = in.read(buf, 0, (int) Math.min(buf.length, length));
                            if (n < 0) break;
                            out.write(buf, 0, n);
                            length -= n;
                        }
                        out.flush();
                    }
                    back.shutdownOutput();
                } catch (IOException | RuntimeException ignored) {
                    // the connection ended
                }
            });
            back.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
            // the connection ended
        }
    }

    /** A request head (request line and headers, ending in a blank line), or null at the end of the stream. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        for (int b; (b = in.read()) >= 0; ) {
            if (head.length() == 0 && (b == '\r' || b == '\n')) continue;
            head.append((char) b); // ISO-8859-1: one char per byte
            int n = head.length();
            if (n >= 4 && head.charAt(n - 4) == '\r' && head.charAt(n - 3) == '\n' && b == '\n' && head.charAt(n - 2) == '\r') {
                return head.toString();
            }
            if (head.length() > 65536) throw new IOException("request head too long");
        }
        return null;
    }

    /** "GET <target> HTTP/1.1" with every byte of the target that java.net.URI refuses percent-encoded. */
    static String escapeRequestLine(String line) {
        int first = line.indexOf(' ');
        int last = line.lastIndexOf(' ');
        if (first < 0 || last <= first) return line;
        String target = line.substring(first + 1, last);
        StringBuilder out = new StringBuilder(line.substring(0, first + 1));
        for (int i = 0; i < target.length(); i++) {
            char c = target.charAt(i);
            boolean escape = c == '%' && (i + 2 >= target.length() || hex(target.charAt(i + 1)) < 0 || hex(target.charAt(i + 2)) < 0);
            if (escape || (c != '%' && !isUriChar(c))) out.append(String.format("%%%02X", (int) c & 0xff));
            else out.append(c);
        }
        return out.append(line.substring(last)).toString();
    }

    private static boolean isUriChar(char c) {
        return c < 0x7f && (Character.isLetterOrDigit(c) || "-._~!$&'()*+,;=:@/?".indexOf(c) >= 0);
    }
}
