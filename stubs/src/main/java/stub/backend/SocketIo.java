/*
 * A small socket.io server for the backend stand-in, written because no served Java socket.io server fits this build
 * (see README): it speaks what the served socket.io client 1.0.0 speaks (Engine.IO protocol 3 over long-polling, the
 * handshake offering no upgrade; Socket.IO packets of the default namespace: connect, disconnect, events and their
 * acknowledgements, as text). It is served on a Backend server under socket.io/ and hands each event to a handler.
 */
package stub.backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

final class SocketIo {

    interface Handler {
        /** An event a client emitted; ack is null unless the client asked for an acknowledgement. */
        void onEvent(Session session, String event, List<Object> args, Consumer<Object> ack) throws Exception;

        void onClose(Session session);
    }

    /** One connected client. */
    static final class Session {
        final String sid = UUID.randomUUID().toString();
        final BlockingQueue<String> out = new LinkedBlockingQueue<>();
        final Map<Integer, Consumer<Object>> acks = new ConcurrentHashMap<>();
        final AtomicInteger nextAck = new AtomicInteger();
        /** What the handler keeps for this client (the chat keeps the customer's id). */
        volatile Object user;
        volatile boolean closed;

        /** Emits an event with one argument; onAck receives the client's first acknowledgement argument. */
        void emit(String event, Object data, Consumer<Object> onAck) throws IOException {
            int id = nextAck.getAndIncrement();
            acks.put(id, onAck);
            out.add("42" + id + Backend.JSON.writeValueAsString(List.of(event, data)));
        }
    }

    private static final long POLL_MILLIS = 3000;

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Handler handler;

    SocketIo(Backend b, Backend.Server server, Handler handler) {
        this.handler = handler;
        b.route(server, "GET", "socket.io/", this::poll);
        b.route(server, "POST", "socket.io/", this::receive);
    }

    private Object poll(Backend.Request r) throws Exception {
        String sid = r.query.get("sid");
        if (sid == null) {
            Session s = new Session();
            sessions.put(s.sid, s);
            String open = "0" + Backend.JSON.writeValueAsString(Map.of("sid", s.sid, "upgrades", List.of(),
                    "pingInterval", 25000, "pingTimeout", 60000));
            return payload(List.of(open, "40"));
        }
        Session s = sessions.get(sid);
        if (s == null || s.closed) {
            return Backend.status(400, Map.of("code", 1, "message", "Session ID unknown"));
        }
        List<String> packets = new ArrayList<>();
        String first = s.out.poll(POLL_MILLIS, TimeUnit.MILLISECONDS);
        if (first == null) {
            packets.add("6");
        } else {
            packets.add(first);
            s.out.drainTo(packets);
        }
        return payload(packets);
    }

    private Object receive(Backend.Request r) throws Exception {
        Session s = sessions.get(r.query.get("sid"));
        if (s == null || s.closed) {
            return Backend.status(400, Map.of("code", 1, "message", "Session ID unknown"));
        }
        String data = r.text();
        int i = 0;
        while (i < data.length()) {
            int colon = data.indexOf(':', i);
            int length = Integer.parseInt(data.substring(i, colon));
            onPacket(s, data.substring(colon + 1, colon + 1 + length));
            i = colon + 1 + length;
        }
        return new Backend.Response(200, "text/html; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
    }

    /** One Engine.IO packet: close, ping, or a message holding a Socket.IO packet. */
    @SuppressWarnings("unchecked")
    private void onPacket(Session s, String packet) throws Exception {
        if (packet.isEmpty()) {
            return;
        }
        switch (packet.charAt(0)) {
            case '1':
                close(s);
                return;
            case '2':
                s.out.add("3" + packet.substring(1));
                return;
            case '4':
                break;
            default:
                return;
        }
        String p = packet.substring(1);
        char type = p.charAt(0);
        int j = 1;
        while (j < p.length() && Character.isDigit(p.charAt(j))) {
            j++;
        }
        final Integer id = j > 1 ? Integer.valueOf(p.substring(1, j)) : null;
        List<Object> args = j < p.length() ? Backend.JSON.readValue(p.substring(j), List.class) : List.of();
        if (type == '1') {
            close(s);
        } else if (type == '2') {
            String event = (String) args.get(0);
            Consumer<Object> ack = id == null ? null : reply -> {
                try {
                    s.out.add("43" + id + Backend.JSON.writeValueAsString(List.of(reply)));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            };
            handler.onEvent(s, event, args.subList(1, args.size()), ack);
        } else if (type == '3' && id != null) {
            Consumer<Object> onAck = s.acks.remove(id);
            if (onAck != null) {
                onAck.accept(args.isEmpty() ? null : args.get(0));
            }
        }
    }

    private void close(Session s) {
        if (!s.closed) {
            s.closed = true;
            sessions.remove(s.sid);
            handler.onClose(s);
        }
    }

    /** Engine.IO protocol 3 text payload: each packet as its length in characters, a colon, and the packet. */
    private static Backend.Response payload(List<String> packets) {
        StringBuilder sb = new StringBuilder();
        for (String p : packets) {
            sb.append(p.length()).append(':').append(p);
        }
        return new Backend.Response(200, "text/plain; charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}
