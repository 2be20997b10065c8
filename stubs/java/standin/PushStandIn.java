/*
 * Push server stand-in (not the product's code): a small gopush-style server on this machine's
 * loopback. Its HTTP side gives time ids (/1/time/get), the comet node of a key (/1/server/get)
 * and the messages kept for a key since a mid (/1/msg/get), and takes new messages
 * (POST /1/admin/push/private?key=K, body = the message; with expire=0 it is not kept). Its TCP side takes subscriptions
 * ("sub key heartbeat" in Redis-style lines, answered "+h"), answers each heartbeat "h" with "+h",
 * and pushes each new message to the key's subscribers as "$length" and {"msg","mid","gid":0}.
 *
 * Run: java standin.PushStandIn [--http 8090] [--tcp 8091] [KEY=MESSAGE ...]; each KEY=MESSAGE is
 * pushed when KEY first subscribes.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the HTTP and TCP sides over shared state: every map and the mid counter are read and
 * changed only under the instance's monitor, so HTTP requests, connection threads and callers of
 * the public methods see one view. One daemon thread accepts TCP connections and starts a thread
 * per socket. That thread reads a single multi-bulk command, registers the socket under its key
 * and sends any messages queued for the key in order, then counts heartbeats until the socket ends
 * and removes itself. Each push takes a new mid that rises by at least one even if the clock
 * stands still or goes back, and writes the frame to every current subscriber, skipping sockets
 * whose write fails. stop closes the HTTP side, the listener and all subscriber sockets, which
 * ends the reader threads.
 */
public final class PushStandIn {
    private final HttpServer http;
    private final ServerSocket comet;
    /** Messages by key: {mid, message}, oldest first. */
    private final Map<String, List<Object[]>> kept = new HashMap<String, List<Object[]>>();
    private final Map<String, List<Socket>> subscribers = new HashMap<String, List<Socket>>();
    private final Map<String, List<String>> waiting = new HashMap<String, List<String>>();
    private final Map<String, Integer> heartbeats = new HashMap<String, Integer>();
    private long lastMid;

    public PushStandIn(int httpPort, int tcpPort) throws IOException {
        comet = new ServerSocket(tcpPort, 50, InetAddress.getByName("127.0.0.1"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/1/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> q = CloudStandIn.query(exchange.getRequestURI().getRawQuery());
                String path = exchange.getRequestURI().getPath();
                String body;
                if (path.equals("/1/time/get")) {
                    body = "{\"ret\":0,\"data\":{\"timeid\":" + nextMid() + "}}";
                } else if (path.equals("/1/server/get")) {
                    body = "{\"ret\":0,\"data\":{\"server\":\"127.0.0.1:" + comet.getLocalPort() + "\"}}";
                } else if (path.equals("/1/msg/get")) {
                    body = "{\"ret\":0,\"data\":{\"msgs\":[" + keptSince(q.get("k"), Long.parseLong(q.get("m"))) + "],\"pmsgs\":[]}}";
                } else if (path.equals("/1/admin/push/private")) {
                    byte[] message = exchange.getRequestBody().readAllBytes();
                    body = "{\"ret\":0,\"data\":{\"mid\":" + push(q.get("key"), new String(message, StandardCharsets.UTF_8),
                            !"0".equals(q.get("expire"))) + "}}";
                } else {
                    body = "{\"ret\":65535}";
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        http.start();
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = comet.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "PushStandIn-conn").start();
                    }
                } catch (IOException closed) {
                    // stopped
                }
            }
        }, "PushStandIn-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** Time-based and always rising, like the ids a gopush server gives. */
    private synchronized long nextMid() {
        lastMid = Math.max(lastMid + 1, System.currentTimeMillis() * 1000);
        return lastMid;
    }


    private static String frame(long mid, String message) {
        return "{\"msg\":" + CloudStandIn.str(message) + ",\"mid\":" + mid + ",\"gid\":0}";
    }

    private synchronized String keptSince(String key, long mid) {
        StringBuilder out = new StringBuilder();
        for (Object[] m : kept.containsKey(key) ? kept.get(key) : new ArrayList<Object[]>()) {
            if ((Long) m[0] > mid) {
                out.append(out.length() == 0 ? "" : ",").append(frame((Long) m[0], (String) m[1]));
            }
        }
        return out.toString();
    }

    /** Keeps the message for the key and sends it to the key's subscribers; answers its mid. */
    public synchronized long push(String key, String message) {
        return push(key, message, true);
    }

    private synchronized long push(String key, String message, boolean keep) {
        long mid = nextMid();
        if (!kept.containsKey(key)) {
            kept.put(key, new ArrayList<Object[]>());
        }
        if (keep) {
            kept.get(key).add(new Object[] {mid, message});
        }
        byte[] json = frame(mid, message).getBytes(StandardCharsets.UTF_8);
        for (Socket s : subscribers.containsKey(key) ? subscribers.get(key) : new ArrayList<Socket>()) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(("$" + json.length + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(json);
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException gone) {
                // the reader drops it
            }
        }
        return mid;
    }

    /** Pushes the message once the key subscribes (at once if it has). */
    public synchronized void pushOnSubscribe(String key, String message) {
        if (subscribers.containsKey(key) && !subscribers.get(key).isEmpty()) {
            push(key, message);
        } else {
            if (!waiting.containsKey(key)) {
                waiting.put(key, new ArrayList<String>());
            }
            waiting.get(key).add(message);
        }
    }

    public synchronized boolean subscribed(String key) {
        return subscribers.containsKey(key) && !subscribers.get(key).isEmpty();
    }

    public synchronized int heartbeats(String key) {
        return heartbeats.containsKey(key) ? heartbeats.get(key) : 0;
    }

    /** Drops the key's connections, as a server restart would. */
    public synchronized void kick(String key) throws IOException {
        for (Socket s : subscribers.containsKey(key) ? subscribers.remove(key) : new ArrayList<Socket>()) {
            s.close();
        }
    }

    private void serve(Socket socket) {
        String key = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            List<String> command = new ArrayList<String>();
            String header = in.readLine();
            int count = header != null && header.startsWith("*") ? Integer.parseInt(header.substring(1)) : 0;
            for (int i = 0; i < count; i++) {
                in.readLine();
                command.add(in.readLine());
            }
            OutputStream out = socket.getOutputStream();
            if (command.size() < 3 || !command.get(0).equals("sub")) {
                out.write("-p\r\n".getBytes(StandardCharsets.UTF_8));
                socket.close();
                return;
            }
            key = command.get(1);
            synchronized (this) {
                out.write("+h\r\n".getBytes(StandardCharsets.UTF_8));
                if (!subscribers.containsKey(key)) {
                    subscribers.put(key, new ArrayList<Socket>());
                }
                subscribers.get(key).add(socket);
                for (String message : waiting.containsKey(key) ? waiting.remove(key) : new ArrayList<String>()) {
                    push(key, message);
                }
            }
            for (String line; (line = in.readLine()) != null; ) {
                if (line.equals("h")) {
                    synchronized (this) {
                        heartbeats.put(key, heartbeats(key) + 1);
                        out.write("+h\r\n".getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // connection ended
        }
        synchronized (this) {
            if (key != null && subscribers.containsKey(key)) {
                subscribers.get(key).remove(socket);
            }
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public void stop() throws IOException {
        http.stop(0);
        comet.close();
        synchronized (this) {
            for (List<Socket> sockets : subscribers.values()) {
                for (Socket s : sockets) {
                    s.close();
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int httpPort = 8090;
        int tcpPort = 8091;
        List<String> messages = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--http")) {
                httpPort = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--tcp")) {
                tcpPort = Integer.parseInt(args[++i]);
            } else {
                messages.add(args[i]);
            }
        }
        PushStandIn push = new PushStandIn(httpPort, tcpPort);
        for (String m : messages) {
            push.pushOnSubscribe(m.substring(0, m.indexOf('=')), m.substring(m.indexOf('=') + 1));
        }
        System.out.println("push stand-in: http 127.0.0.1:" + httpPort + ", comet 127.0.0.1:" + tcpPort);
    }
}
