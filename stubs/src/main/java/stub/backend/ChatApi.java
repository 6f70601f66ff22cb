/*
 * The backend stand-in's chat area: a small working replacement of the chat (IM) servers of the app's
 * ConnectionConfigs, on Server.CHAT. It keeps customers (known by the IMSESSION cookie it sets at customerInit, or by
 * the JWT of a signed-in borrower, which the account area issues and keeps in AccountApi.SESSIONS), a roster of agents, chats, messages, uploaded pictures, ratings and pending events in
 * memory, and speaks socket.io (SocketIo) to the app: a customer registers on the socket, gets its own messages back
 * as sent, and gets what an agent says. Agents are driven by a test or a run: the agent* methods below, or
 * POST agent/say {imChatId, content}. Also, on WWW, the IP lookup the app makes on its literal host.
 */
package stub.backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import stub.backend.Backend.Request;
import stub.backend.Backend.Server;

public final class ChatApi {
    public static final class Customer {
        public final long id;
        final String sid;
        volatile SocketIo.Session socket;

        Customer(long id, String sid) {
            this.id = id;
            this.sid = sid;
        }
    }

    public static final class Chat {
        public final long id;
        public final long customerId;
        public volatile long employeeId;
        public volatile boolean open = true;
        public volatile int score;
        public volatile String remark;

        Chat(long id, long customerId, long employeeId) {
            this.id = id;
            this.customerId = customerId;
            this.employeeId = employeeId;
        }
    }

    private static volatile ChatApi current;

    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<Long, Map<String, Object>> employees = new LinkedHashMap<>();
    private final Map<Long, Customer> customers = new ConcurrentHashMap<>();
    private final Map<String, Long> customersByUser = new ConcurrentHashMap<>();
    private final Map<Long, Chat> chats = new ConcurrentHashMap<>();
    /** Every message and notice, in the form the history list returns them, with "read" for the customer's. */
    private final List<Map<String, Object>> messages = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<Long, Map<Long, String>> events = new ConcurrentHashMap<>();

    private ChatApi() {
        employee(101, "客服小美", "EMPLOYEE");
        employee(102, "客服小王", "EMPLOYEE");
        employee(103, "客户经理老李", "CUSTOMER_MANAGER");
    }

    /** The chat area of the running backend. */
    public static ChatApi get() {
        return current;
    }

    static void register(Backend b) {
        ChatApi chat = new ChatApi();
        current = chat;
        chat.routes(b);
    }

    private void employee(long id, String name, String type) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("imEmployeeId", id);
        e.put("employeeName", name);
        e.put("employeeType", type);
        e.put("robot", false);
        employees.put(id, e);
    }

    private void routes(Backend b) {
        new SocketIo(b, Server.CHAT, new SocketIo.Handler() {
            @Override
            public void onEvent(SocketIo.Session s, String event, List<Object> args, java.util.function.Consumer<Object> ack) {
                // 注册: the customer this socket belongs to
                if ("regist".equals(event) && !args.isEmpty()) {
                    Customer c = customers.get(((Number) ((Map<?, ?>) args.get(0)).get("to")).longValue());
                    if (c != null) {
                        c.socket = s;
                        s.user = c;
                    }
                    if (ack != null) {
                        ack.accept(Map.of("code", c == null ? 1 : 0));
                    }
                }
            }

            @Override
            public void onClose(SocketIo.Session s) {
                if (s.user instanceof Customer && ((Customer) s.user).socket == s) {
                    ((Customer) s.user).socket = null;
                }
            }
        });

        b.route(Server.CHAT, "GET", "saas/im/getConnector", r -> ok("http://" + r.header("Host") + "/"));
        b.route(Server.CHAT, "GET", "restful/api/im/customerInit", r -> customerInit(b, r));
        b.route(Server.CHAT, "GET", "restful/api/im/switchCustomerStatus", r -> {
            Customer c = customer(r);
            return c == null ? fail(401, "未初始化") : ok(Map.of("customerId", c.id, "serverTime", System.currentTimeMillis()));
        });
        b.route(Server.CHAT, "GET", "saas/im/customer/userMessage/{customerId}/EVENT/merged-by-type", r -> {
            Map<Long, String> pending = events.getOrDefault(Long.parseLong(r.pathParams.get("customerId")), Map.of());
            return ok(pending.entrySet().stream().map(e -> Map.of("id", e.getKey(), "type", e.getValue())).collect(Collectors.toList()));
        });
        b.route(Server.CHAT, "PUT", "saas/im/customer/userMessage/ack/{customerId}/EVENT", r -> {
            Map<Long, String> pending = events.get(Long.parseLong(r.pathParams.get("customerId")));
            for (Object id : Backend.JSON.readValue(r.body, List.class)) {
                if (pending != null) {
                    pending.remove(((Number) id).longValue());
                }
            }
            return ok(null);
        });

        b.route(Server.CHAT, "POST", "restful/api/im/createImChat", r -> {
            Customer c = customer(r);
            if (c == null) {
                return fail(401, "未初始化");
            }
            Chat chat = chats.values().stream().filter(x -> x.customerId == c.id && x.open).findFirst().orElse(null);
            long last = chats.values().stream().filter(x -> x.customerId == c.id).mapToLong(x -> x.id).max().orElse(0);
            if (chat == null) {
                chat = new Chat(ids.incrementAndGet(), c.id, leastBusy(-1));
                chats.put(chat.id, chat);
            }
            Map<String, Object> e = employees.get(chat.employeeId);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("imChatId", chat.id);
            data.put("lastImChatId", last);
            data.put("imEmployeeId", chat.employeeId);
            data.put("employeeName", e.get("employeeName"));
            data.put("employeeType", e.get("employeeType"));
            data.put("serviceManagerOnline", true);
            return ok(data);
        });
        b.route(Server.CHAT, "POST", "restful/api/im/sendMessage", r -> {
            Map<String, Object> p = r.params();
            Chat chat = chats.get(Long.parseLong(String.valueOf(p.get("imChatId"))));
            Customer c = customer(r);
            if (chat == null || c == null || chat.customerId != c.id || !chat.open) {
                return fail(1, "会话已结束");
            }
            if (String.valueOf(p.getOrDefault("content", "")).trim().isEmpty()) {
                return fail(2, "消息内容为空");
            }
            Map<String, Object> m = message(chat, c.id, "CUSTOMER", chat.employeeId, "EMPLOYEE",
                    (String) p.get("type"), (String) p.get("content"), "msg");
            m.put("clientMessageId", p.get("clientMessageId"));
            m.put("read", true);
            push(c, "msg", m);
            return ok(null);
        });
        b.route(Server.CHAT, "POST", "saas/im/uploadFile", r -> {
            Backend.Part file = r.part("file");
            byte[] image = file == null ? null : file.data;
            if (image == null) {
                return fail(2, "没有文件");
            }
            String name = ids.incrementAndGet() + ".jpg";
            files.put(name, image);
            return ok("saas/im/file/" + name);
        });
        b.route(Server.CHAT, "GET", "saas/im/file/{name}", r -> {
            byte[] image = files.get(r.pathParams.get("name"));
            return image == null ? Backend.status(404, Map.of("message", "no such file")) : new Backend.Response(200, "image/jpeg", image);
        });
        b.route(Server.CHAT, "GET", "saas/im/customer/message/list", r -> {
            Customer c = customer(r);
            if (c == null) {
                return fail(401, "未初始化");
            }
            long before = r.query.containsKey("lastMsgTime") && !"0".equals(r.query.get("lastMsgTime"))
                    ? Long.parseLong(r.query.get("lastMsgTime")) : Long.MAX_VALUE;
            int size = r.query.containsKey("pageSize") ? Integer.parseInt(r.query.get("pageSize")) : 20;
            List<Map<String, Object>> page = messages.stream()
                    .filter(m -> c.id == (long) m.get("customerId") && (long) m.get("sendTime") < before)
                    .sorted(Comparator.comparingLong((Map<String, Object> m) -> (long) m.get("sendTime")).reversed())
                    .limit(size).map(ChatApi::historyForm).collect(Collectors.toList());
            return ok(Map.of("msgs", page));
        });
        b.route(Server.CHAT, "GET", "saas/im/customer/message/ack", r -> {
            Customer c = customer(r);
            long max = Long.parseLong(r.query.get("maxMessageTime"));
            for (Map<String, Object> m : messages) {
                if (c != null && c.id == (long) m.get("customerId") && (long) m.get("sendTime") <= max) {
                    m.put("read", true);
                }
            }
            return ok(null);
        });
        b.route(Server.CHAT, "GET", "restful/api/im/getUnReadCountIncludeClosed", r -> {
            Customer c = customer(r);
            long unread = c == null ? 0 : messages.stream()
                    .filter(m -> c.id == (long) m.get("customerId") && !Boolean.TRUE.equals(m.get("read"))).count();
            return ok(Map.of("imUnReadCount", unread));
        });
        b.route(Server.CHAT, "POST", "restful/api/im/getEmployees", r -> {
            Collection<?> wanted = (Collection<?>) r.params().getOrDefault("imEmployeeIds", List.of());
            return ok(wanted.stream().map(id -> employees.get(((Number) id).longValue()))
                    .filter(e -> e != null).collect(Collectors.toList()));
        });
        b.route(Server.CHAT, "POST", "restful/api/im/transferImChat", r -> {
            Map<String, Object> p = r.params();
            Chat chat = chats.get(Long.parseLong(String.valueOf(p.get("imChatId"))));
            if (chat == null || !chat.open) {
                return fail(1, "会话已结束");
            }
            long wanted = Long.parseLong(String.valueOf(p.get("imEmployeeId")));
            long to = employees.containsKey(wanted) ? wanted : leastBusy(chat.employeeId);
            chat.employeeId = to;
            Map<String, Object> e = employees.get(to);
            Map<String, Object> notice = message(chat, 0, "SYSTEM", chat.customerId, "CUSTOMER", "TRANSFER_SESSION",
                    "已为您转接至" + e.get("employeeName"), "iq");
            notice.put("read", true);
            notice.put("data", Map.of("chatId", String.valueOf(chat.id), "assignee", String.valueOf(to),
                    "assigneeName", String.valueOf(e.get("employeeName"))));
            notice.put("extData", Map.of("employeeType", String.valueOf(e.get("employeeType"))));
            push(customers.get(chat.customerId), "iq", notice);
            return ok(null);
        });
        b.route(Server.CHAT, "POST", "restful/api/im/estimateChat", r -> {
            Map<String, Object> p = r.params();
            Chat chat = chats.get(Long.parseLong(String.valueOf(p.get("imChatId"))));
            if (chat == null) {
                return fail(1, "会话不存在");
            }
            chat.score = ((Number) p.get("score")).intValue();
            chat.remark = (String) p.get("remark");
            return ok(null);
        });
        b.route(Server.CHAT, "GET", "restful/api/im/getChatScore", r -> {
            Chat chat = chats.get(Long.parseLong(r.query.get("imChatId")));
            if (chat == null) {
                return fail(1, "会话不存在");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("imChatId", chat.id);
            data.put("score", chat.score);
            data.put("remark", chat.remark);
            return ok(data);
        });
        b.route(Server.CHAT, "POST", "agent/say", r -> {
            Map<String, Object> p = r.params();
            return ok(agentSay(Long.parseLong(String.valueOf(p.get("imChatId"))), String.valueOf(p.get("content"))));
        });

        // 淘宝IP地址库: the caller's address; every caller of the stand-in is on 127.0.0.1
        b.route(Server.WWW, "GET", "service/getIpInfo.php", r -> {
            String ip = r.query.get("ip");
            return Map.of("code", 0, "data", Map.of("ip", ip == null || "myip".equals(ip) ? "127.0.0.1" : ip));
        });
    }

    private Object customerInit(Backend b, Request r) {
        String token = r.query.get("token");
        Object borrower = token == null ? null : AccountApi.borrowerId(b, token);
        String user = borrower == null ? null : String.valueOf(borrower);
        Customer c = user != null ? customers.get(customersByUser.getOrDefault(user, -1L)) : customer(r);
        if (c == null) {
            long id = ids.incrementAndGet();
            c = new Customer(id, "c" + id + "-" + Long.toHexString(System.nanoTime()));
            customers.put(id, c);
            if (user != null) {
                customersByUser.put(user, id);
            }
        }
        Backend.Response res;
        try {
            res = Backend.status(200, Map.of("code", 0, "message", "成功", "data", c.id));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        res.headers.put("Set-Cookie", "IMSESSION=" + c.sid + "; Path=/");
        return res;
    }

    /** The customer of the request's IMSESSION cookie. */
    private Customer customer(Request r) {
        String cookies = r.header("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String kv : cookies.split(";\\s*")) {
            if (kv.startsWith("IMSESSION=")) {
                String sid = kv.substring("IMSESSION=".length());
                return customers.values().stream().filter(c -> c.sid.equals(sid)).findFirst().orElse(null);
            }
        }
        return null;
    }

    /** The agent with the fewest open chats, other than the one given. */
    private long leastBusy(long except) {
        return employees.keySet().stream().filter(id -> id != except)
                .min(Comparator.comparingLong(id -> chats.values().stream().filter(c -> c.open && c.employeeId == id).count()))
                .orElseThrow();
    }

    private Map<String, Object> message(Chat chat, long from, String fromType, long to, String toType, String type,
            String content, String category) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("msgSeqId", ids.incrementAndGet());
        m.put("customerId", chat.customerId);
        m.put("chatId", chat.id);
        m.put("from", from);
        m.put("fromType", fromType);
        m.put("to", to);
        m.put("toType", toType);
        m.put("type", type);
        m.put("messageCategory", category);
        m.put("category", category);
        m.put("content", content);
        m.put("status", "NORMAL");
        m.put("sendTime", System.currentTimeMillis());
        messages.add(m);
        return m;
    }

    /** Sends to the customer's socket; a customer without one gets the message as a pending event. */
    private void push(Customer c, String event, Map<String, Object> m) {
        SocketIo.Session s = c == null ? null : c.socket;
        if (s == null) {
            return;
        }
        try {
            Map<String, Object> body = new LinkedHashMap<>(m);
            body.remove("read");
            s.emit(event, body, ackArg -> { });
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> agentMessage(Chat chat, String type, String content, Map<String, String> data) {
        Map<String, Object> m = message(chat, chat.employeeId, "EMPLOYEE", chat.customerId, "CUSTOMER", type, content,
                data == null ? "msg" : "iq");
        if (data != null) {
            m.put("data", data);
            m.put("read", true);
        }
        Customer c = customers.get(chat.customerId);
        if (data == null) {
            // 新消息事件: kept until the app acknowledges it, and sent at once to a customer on the socket
            long eventId = ids.incrementAndGet();
            events.computeIfAbsent(c.id, k -> new ConcurrentHashMap<>()).put(eventId, "L_E_IM");
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("msgSeqId", eventId);
            event.put("type", "L_E_IM");
            event.put("sendTime", m.get("sendTime"));
            push(c, "iq", event);
        }
        push(c, data == null ? "msg" : "iq", m);
        return m;
    }

    // The agent's side: what a test or a run makes an agent do in a chat.

    /** The agent of the chat says text to the customer; returns the message id. */
    public long agentSay(long chatId, String text) {
        return (long) agentMessage(chats.get(chatId), "TEXT", text, null).get("msgSeqId");
    }

    /** The agent is busy and offers the customer a transfer to another agent. */
    public void agentAskTransfer(long chatId) {
        agentMessage(chats.get(chatId), "REQUEST_TRANSFER_SESSION", "客服繁忙，建议转接其他客服", Map.of("chatId", String.valueOf(chatId)));
    }

    /** The agent asks the customer to rate the chat. */
    public void agentAskRating(long chatId) {
        agentMessage(chats.get(chatId), "CUSTOMER_EVALUATE", "请对本次服务进行评价", Map.of("chatId", String.valueOf(chatId)));
    }

    /** The latest chat, or null. */
    public Chat latestChat() {
        return chats.values().stream().max(Comparator.comparingLong(c -> c.id)).orElse(null);
    }

    /** The name of an agent of the roster. */
    public String agentName(long employeeId) {
        return (String) employees.get(employeeId).get("employeeName");
    }

    /** The messages of a chat as the server keeps them, oldest first. */
    public List<Map<String, Object>> messagesOf(long chatId) {
        return messages.stream().filter(m -> chatId == (long) m.get("chatId")).collect(Collectors.toList());
    }

    /** The uploaded picture a message names. */
    public byte[] file(String path) {
        return files.get(path.substring(path.lastIndexOf('/') + 1));
    }

    /** A message as the history list gives it: its extra data as a JSON string. */
    private static Map<String, Object> historyForm(Map<String, Object> m) {
        Map<String, Object> h = new LinkedHashMap<>(m);
        try {
            if (h.get("data") != null) {
                h.put("data", Backend.JSON.writeValueAsString(h.get("data")));
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return h;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("message", "成功");
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> fail(int code, String message) {
        return Map.of("code", code, "message", message);
    }
}
