/*
 * Keeps one subscription to a push node and passes messages to a PushMessageListener. start() runs
 * subscribe(), which looks up the node, connects, sends the subscription, waits for "+h", calls
 * onOpen, sends the offline messages and starts the heartbeat thread. After that, read() loops
 * over socket lines on the caller's thread or its own. The reader, heartbeat and writer threads
 * share the volatile flags and the socket. finish() runs exactly once, on failure, end of stream
 * or close(), and ends with onClose.
 */
package com.galbemex.gopush;

import com.cm.base.log.Logger;
import com.xxx.framework.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Client of a gopush-cluster style push server. The comet node for a key comes from
 * GET /1/server/get?k=key&p=2 ({"ret":0,"data":{"server":"host:port"}}). On a TCP connection to it
 * the client subscribes with the Redis-style command "sub key heartbeat"; "+h" answers it and each
 * heartbeat "h". A pushed message is a line "$length" followed by {"msg","mid","gid"} JSON.
 * Messages kept while offline, newer than mid (private) and pmid (public), come from
 * GET /1/msg/get?k=key&m=mid&p=pmid.
 */
public class GoPushClient {
    /**
     * Limit in ms for opening the TCP connection to the node.
     */
    static final int CONNECT_TIMEOUT_MS = 10000;
    public volatile String url;
    /**
     * True only from the "+h" answer until finish(). The four flags below it are all set true by
     * finish().
     */
    public volatile boolean connected;
    public volatile boolean disconnected = true;
    public volatile boolean closed;
    public volatile boolean stopped;
    private final String host;
    private final int port;
    private final String key;
    private final int heartbeatSec;
    private final long mid;
    private final long pmid;
    private final PushMessageListener listener;
    private final boolean sync;
    /**
     * One writer thread, so the subscription and heartbeats never interleave on the socket. After
     * shutdown, writes are dropped and logged.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private volatile Socket socket;
    private BufferedReader in;
    /**
     * started and finished are read and written only under the lock on this object.
     */
    private boolean started;
    private boolean finished;
    /**
     * Volatile because the heartbeat loop and the error paths read it from other threads.
     */
    private volatile boolean closing;
    private Thread heartbeat;

    /**
     * sync: start() reads on the calling thread until the connection ends; otherwise it returns
     * after the subscription and reads on a thread of its own.
     */
    public GoPushClient(String host, int port, String key, int heartbeatSec, long mid, long pmid,
            PushMessageListener listener, boolean sync) {
        this.host = host;
        this.port = port;
        this.key = key;
        this.heartbeatSec = heartbeatSec;
        this.mid = mid;
        this.pmid = pmid;
        this.listener = listener;
        this.sync = sync;
    }

    public void connect() {
        start();
    }

    /** Runs once per client; later calls, and calls after close(), do nothing. */
    public void start() {
        synchronized (this) {
            // A client closed before start() never connects, and a second start() returns at once.
            if (started || closing) {
                return;
            }
            started = true;
        }
        try {
            subscribe();
        } catch (IOException | JSONException | RuntimeException e) {
            // Errors caused by close() are not reported. finish() still runs, so onClose is always
            // delivered.
            if (!closing) {
                listener.onError(e, "connect failed");
            }
            finish();
            return;
        }
        if (sync) {
            read();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    read();
                }
            }, "GoPushReader").start();
        }
    }

    private String api(String path) {
        return HttpUtil.buildUrl("http", host, port, path);
    }

    private void subscribe() throws IOException, JSONException {
        // The key is URL-encoded only for the HTTP queries. The subscription command sends it raw.
        String k = URLEncoder.encode(key, "UTF-8");
        JSONObject node = new JSONObject(HttpUtil.get(api("/1/server/get?k=" + k + "&p=2")));
        if (node.getInt("ret") != 0) {
            throw new IOException("no node for " + key + ": " + node);
        }
        String server = node.getJSONObject("data").getString("server");
        url = "tcp://" + server;
        // Splits at the last colon: "node:8080" gives host "node" and port 8080. With no colon,
        // substring throws, and start() reports a connect failure.
        int colon = server.lastIndexOf(':');
        Socket s = new Socket();
        // Stored before connecting so close() can close the socket and break a slow connect.
        socket = s;
        s.connect(new InetSocketAddress(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1))), CONNECT_TIMEOUT_MS);
        // The read timeout is two heartbeat periods plus 15 s; heartbeatSec 30 gives 75000 ms. A
        // silent server then makes readLine throw, which is reported as "connection lost".
        s.setSoTimeout(heartbeatSec * 2000 + 15000);
        in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
        String beat = String.valueOf(heartbeatSec);
        // An array of three bulk strings, each prefixed by its byte length. For key "abc" and
        // heartbeat 30 it is "*3\r\n$3\r\nsub\r\n$3\r\nabc\r\n$2\r\n30\r\n".
        write("*3\r\n$3\r\nsub\r\n$" + key.getBytes("UTF-8").length + "\r\n" + key + "\r\n$" + beat.length() + "\r\n" + beat + "\r\n");
        // Blocks until the writer thread has sent the command and the node answers, or until the
        // read timeout.
        String answer = in.readLine();
        if (!"+h".equals(answer)) {
            throw new IOException("subscription refused: " + answer);
        }
        connected = true;
        disconnected = false;
        listener.onOpen();
        // Fetched after onOpen. If this throws, start() reports a connect failure and finishes,
        // even though the socket is already subscribed.
        JSONObject offline = new JSONObject(HttpUtil.get(api("/1/msg/get?k=" + k + "&m=" + mid + "&p=" + pmid)));
        ArrayList<PushMessage> messages = new ArrayList<PushMessage>();
        JSONObject data = offline.optJSONObject("data");
        // A non-zero ret still delivers an empty list, so onOfflineMessages is called on every
        // successful subscription.
        if (offline.getInt("ret") == 0 && data != null) {
            addMessages(messages, data.optJSONArray("msgs"));
            addMessages(messages, data.optJSONArray("pmsgs"));
        }
        listener.onOfflineMessages(messages);
        // Each pass sleeps one period and then sends "h". finish() interrupts the sleep to stop
        // the thread.
        heartbeat = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!closing) {
                        Thread.sleep(heartbeatSec * 1000L);
                        sendHeartbeat();
                    }
                } catch (InterruptedException stop) {
                    Logger.debug("GoPushClient", "heartbeat stopped");
                }
            }
        }, "GoPushHeartbeat");
        heartbeat.start();
    }

    private static void addMessages(ArrayList<PushMessage> messages, JSONArray array) throws JSONException {
        // A missing array (null) adds nothing.
        for (int i = 0; array != null && i < array.length(); i++) {
            messages.add(parse(array.getJSONObject(i)));
        }
    }

    private static PushMessage parse(JSONObject json) throws JSONException {
        // mid and msg are required and throw JSONException when absent. gid defaults to 0.
        return new PushMessage(json.getLong("mid"), json.optLong("gid"), json.getString("msg"));
    }

    private void read() {
        try {
            // The loop stops at end of stream or at a "-" error line. Other lines, such as
            // heartbeat answers, are skipped.
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("$")) {
                    // The length line is not used. The JSON is taken from the next whole line.
                    listener.onOnlineMessage(parse(new JSONObject(in.readLine())));
                } else if (line.startsWith("-")) {
                    listener.onError(new IOException(line), "server error " + line);
                    break;
                }
            }
        } catch (IOException | JSONException e) {
            if (!closing) {
                listener.onError(e, "connection lost");
            }
        }
        // Reached on every exit from the loop, so the client always ends through finish().
        finish();
    }

    private void write(final String text) {
        try {
            // The socket is read when the task runs, not when it is queued.
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        socket.getOutputStream().write(text.getBytes("UTF-8"));
                        socket.getOutputStream().flush();
                    } catch (IOException e) {
                        Logger.info("GoPushClient", "write failed: %s", e);
                    }
                }
            });
        } catch (RejectedExecutionException closedAlready) {
            Logger.debug("GoPushClient", "closed, nothing sent");
        }
    }

    /** Sends "h" from the client's writer thread; does nothing unless connected. */
    public void sendHeartbeat() {
        if (connected) {
            write("h\r\n");
        }
    }

    /** May be called from any thread, any number of times. */
    public void close() {
        boolean running;
        synchronized (this) {
            closing = true;
            running = started && !finished;
        }
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        // While start() or read() is blocked on the socket, that thread calls finish() when its
        // call fails. Otherwise finish() runs here.
        if (!running) {
            finish();
        }
    }

    /** Marks the client ended and tells the listener, once. */
    private void finish() {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
            // Also sets closing, so the heartbeat loop and any later start() stop.
            closing = true;
        }
        connected = false;
        disconnected = true;
        closed = true;
        stopped = true;
        // Null when the client ended before subscribe() reached the heartbeat.
        if (heartbeat != null) {
            heartbeat.interrupt();
        }
        // shutdown() lets writes already queued run, but rejects new ones.
        writer.shutdown();
        listener.onClose();
    }
}
