// Stand-in backend for the clan app, written from the app's callers (the chat stand-in's
// EMChatManager.sendMessage and fetchMessagesFromServer): the chat service's text messages, in
// memory. A 1:1 message goes to its peer; a group message goes to the members the group has
// when it is sent. Ids grow by one per message, so a client asks for those after the last it has.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatMessages {

    /** A stored message and the usernames it went to. */
    static final class Message {
        final long id;
        final String from;
        final String to;
        final int chatType;
        final String body;
        final long time;
        final Set<String> recipients = new LinkedHashSet<>();

        Message(long id, String from, String to, int chatType, String body, long time) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.chatType = chatType;
            this.body = body;
            this.time = time;
        }

        Map<String, Object> json() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("msgid", id);
            m.put("from", from);
            m.put("to", to);
            m.put("chattype", chatType);
            m.put("body", body);
            m.put("time", time);
            return m;
        }
    }

    private final Store store;
    private final List<Message> messages = new ArrayList<>();
    private long nextId = 1;

    public ChatMessages(Store store) {
        this.store = store;
    }

    /** sendmessage: from, to (peer username or groupid), chattype 1|2, body -> the stored message. */
    public Map<String, Object> send(StubServer.Params p) {
        String from = p.get("from", "");
        String to = p.get("to", "");
        String body = p.get("body", "");
        int chatType = "2".equals(p.get("chattype")) ? 2 : 1;
        if (body.isEmpty()) return Store.fail("消息不能为空");
        synchronized (store) {
            if (store.userByPhone(from) == null) return Store.fail("用户不存在");
            Set<String> recipients = new LinkedHashSet<>();
            if (chatType == 2) {
                Store.Group g = store.groups.get(to);
                if (g == null) return Store.fail("群组不存在");
                if (!g.members.contains(from)) return Store.fail("不是群成员");
                recipients.addAll(g.members);
            } else {
                if (store.userByPhone(to) == null || from.equals(to)) return Store.fail("用户不存在");
                if (store.blacklists.getOrDefault(to, Set.of()).contains(from)) return Store.fail("对方拒收消息");
                recipients.add(to);
            }
            recipients.add(from);
            synchronized (this) {
                Message m = new Message(nextId++, from, to, chatType, body, System.currentTimeMillis());
                m.recipients.addAll(recipients);
                messages.add(m);
                return Store.ok("", m.json());
            }
        }
    }

    /**
     * messages: username, conversation (peer username or groupid), chattype 1|2, after (an id,
     * default 0) -> the conversation's messages that went to username, with ids above after,
     * oldest first.
     */
    public synchronized Map<String, Object> list(StubServer.Params p) {
        String name = p.get("username", "");
        String conversation = p.get("conversation", "");
        boolean group = "2".equals(p.get("chattype"));
        long after;
        try {
            after = Long.parseLong(p.get("after", "0").trim());
        } catch (NumberFormatException e) {
            after = 0;
        }
        List<Object> list = new ArrayList<>();
        for (Message m : messages) {
            if (m.id <= after || !m.recipients.contains(name) || (m.chatType == 2) != group) continue;
            boolean inConversation = group ? m.to.equals(conversation)
                    : (m.from.equals(name) && m.to.equals(conversation))
                            || (m.from.equals(conversation) && m.to.equals(name));
            if (inConversation) list.add(m.json());
        }
        return Store.ok("", list);
    }
}
