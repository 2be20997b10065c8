/*
 * Purifier stand-in (not the product's code): plays one or more purifiers on this machine's
 * loopback so the app's LAN code can run. Discovery is UDP on one port: "DISCOVER" is answered by
 * each purifier that is not a TCL one, "TCL_DISCOVER" by each TCL one (product 2000001000), with
 * {mac, name, pid, ip, port, version, key, status}. Each purifier takes its LAN link on a TCP port
 * of its own and speaks the line protocol of com.galbemex.history.local.LocalConnection.
 * A purifier in setup mode answers "SETUP {ssid, passwd, uid}" with "SETUP_OK {mac}", takes the
 * Wi-Fi password as its own, joins the network a second later and, when a cloud is given, binds
 * itself to the user's account there. Every reportEvery ms each purifier reports its status, as its
 * discovery answer to each address that discovered it and as a STATUS line on each verified link;
 * an unplugged one answers and reports nothing and drops its links.
 *
 * Run: java standin.PurifierStandIn [--port N] [--cloud URL] [setup:]pid,mac,name[,password] ...
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

public final class PurifierStandIn {
    static final int TCL = 2000001000;
    private final DatagramSocket discovery;
    private final List<Purifier> purifiers = new ArrayList<Purifier>();
    private final List<ServerSocket> links = new ArrayList<ServerSocket>();
    /** Who discovered the purifiers: {address, the word it sent}. */
    private final List<Object[]> discoverers = new ArrayList<Object[]>();
    /** Verified links: {purifier, socket, its output}. */
    private final List<Object[]> clients = new ArrayList<Object[]>();
    /** How often each purifier reports its status, in ms. */
    public volatile long reportEvery = 30000;
    private volatile boolean stopped;
    /** The cloud stand-in's base URL that purifiers bind to after setup; null for none. */
    public volatile String cloudUrl;
    static final long JOIN_MS = 1000;

    /** Starts the purifiers; port 0 takes a free discovery port. */
    public PurifierStandIn(int port, List<Purifier> purifiers) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        discovery = new DatagramSocket(new InetSocketAddress(loopback, port));
        for (final Purifier purifier : purifiers) {
            final ServerSocket link = new ServerSocket(0, 10, loopback);
            this.purifiers.add(purifier);
            links.add(link);
            daemon(new Runnable() {
                @Override
                public void run() {
                    accept(purifier, link);
                }
            });
        }
        daemon(new Runnable() {
            @Override
            public void run() {
                answerDiscovery();
            }
        });
        daemon(new Runnable() {
            @Override
            public void run() {
                report();
            }
        });
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "PurifierStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return discovery.getLocalPort();
    }

    public Purifier purifier(String mac) {
        for (Purifier purifier : purifiers) {
            if (purifier.mac.equals(mac)) {
                return purifier;
            }
        }
        return null;
    }

    /** Takes the purifier off the network, as pulling its plug does. */
    public void unplug(String mac) throws IOException {
        Purifier purifier = purifier(mac);
        purifier.unplugged = true;
        synchronized (clients) {
            for (Object[] client : clients) {
                if (client[0] == purifier) {
                    ((Socket) client[1]).close();
                }
            }
        }
    }

    public void stop() throws IOException {
        stopped = true;
        discovery.close();
        for (ServerSocket link : links) {
            link.close();
        }
    }

    private String describe(int index) {
        Purifier p = purifiers.get(index);
        return "{\"mac\":\"" + p.mac + "\",\"name\":\"" + p.name + "\",\"pid\":" + p.pid
                + ",\"ip\":\"127.0.0.1\",\"port\":" + links.get(index).getLocalPort()
                + ",\"version\":\"1.0\",\"key\":\"" + key(p) + "\",\"status\":\"" + Purifier.hex(p.status()) + "\"}";
    }

    private static String key(Purifier purifier) {
        return Purifier.md5("key" + purifier.mac).substring(0, 32);
    }

    private void answerDiscovery() {
        byte[] buffer = new byte[512];
        while (!stopped) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                discovery.receive(request);
                String word = new String(request.getData(), 0, request.getLength(), "UTF-8").trim();
                if (word.startsWith("SETUP ")) {
                    setup(word.substring(6), request);
                    continue;
                }
                synchronized (discoverers) {
                    discoverers.add(new Object[] {request.getSocketAddress(), word});
                }
                answer(request.getSocketAddress(), word);
            } catch (IOException e) {
                if (!stopped) {
                    System.err.println("purifier stand-in discovery: " + e);
                }
            }
        }
    }

    /** Each purifier on the network that the word asks for sends its description to the address. */
    private void answer(SocketAddress to, String word) throws IOException {
        for (int i = 0; i < purifiers.size(); i++) {
            Purifier p = purifiers.get(i);
            if (!p.setupMode && !p.unplugged && word.equals(p.pid == TCL ? "TCL_DISCOVER" : "DISCOVER")) {
                byte[] answer = describe(i).getBytes("UTF-8");
                discovery.send(new DatagramPacket(answer, answer.length, to));
            }
        }
    }

    private void report() {
        while (!stopped) {
            try {
                Purifier.pause(() -> reportEvery);
                List<Object[]> to;
                synchronized (discoverers) {
                    to = new ArrayList<Object[]>(discoverers);
                }
                for (Object[] d : to) {
                    answer((SocketAddress) d[0], (String) d[1]);
                }
                synchronized (clients) {
                    for (Object[] client : clients) {
                        send((OutputStream) client[2], "STATUS " + Purifier.hex(((Purifier) client[0]).status()) + "\n");
                    }
                }
            } catch (InterruptedException | IOException e) {
                if (!stopped) {
                    System.err.println("purifier stand-in report: " + e);
                }
            }
        }
    }

    private static void send(OutputStream out, String text) throws IOException {
        synchronized (out) {
            out.write(text.getBytes("UTF-8"));
            out.flush();
        }
    }

    /** The first purifier waiting for credentials takes them. */
    private void setup(String json, DatagramPacket request) throws IOException {
        for (final Purifier purifier : purifiers) {
            if (purifier.setupMode) {
                final String passwd = field(json, "passwd");
                final String uid = field(json, "uid");
                byte[] answer = ("SETUP_OK {\"mac\":\"" + purifier.mac + "\"}").getBytes("UTF-8");
                discovery.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
                daemon(new Runnable() {
                    @Override
                    public void run() {
                        join(purifier, passwd, uid);
                    }
                });
                return;
            }
        }
    }

    private void join(Purifier purifier, String passwd, String uid) {
        try {
            Thread.sleep(JOIN_MS);
        } catch (InterruptedException e) {
            return;
        }
        purifier.password = passwd;
        purifier.setupMode = false;
        String cloud = cloudUrl;
        if (cloud != null && uid != null && !uid.isEmpty()) {
            try {
                new java.net.URL(cloud + "device/bind?uid=" + enc(uid) + "&did=" + enc(purifier.mac) + "&pid=" + purifier.pid
                        + "&name=" + enc(purifier.name)).openStream().close();
            } catch (IOException e) {
                System.err.println("purifier stand-in bind: " + e);
            }
        }
    }

    private static String enc(String text) throws java.io.UnsupportedEncodingException {
        return java.net.URLEncoder.encode(text, "UTF-8");
    }

    /** A string field of a flat JSON object. */
    static String field(String json, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    private void accept(final Purifier purifier, ServerSocket link) {
        while (!stopped) {
            try {
                final Socket client = link.accept();
                daemon(new Runnable() {
                    @Override
                    public void run() {
                        serve(purifier, client);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One LAN link: commands count only once the password check passed. */
    private void serve(Purifier purifier, Socket client) {
        Object[] entry = null;
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            OutputStream out = socket.getOutputStream();
            boolean verified = false;
            for (String line; !purifier.unplugged && (line = in.readLine()) != null; ) {
                int space = line.indexOf(' ');
                String word = space < 0 ? line : line.substring(0, space);
                String rest = space < 0 ? null : line.substring(space + 1);
                StringBuilder answer = new StringBuilder();
                if (word.equals("HELLO")) {
                    answer.append("HELLO ").append(key(purifier)).append('\n');
                } else if (word.equals("VERIFY") || word.equals("PASSWORD")) {
                    verified = purifier.accepts(rest);
                    answer.append(verified ? "VERIFY OK\n" : "VERIFY FAIL\n");
                    if (verified && entry == null) {
                        entry = new Object[] {purifier, socket, out};
                        synchronized (clients) {
                            clients.add(entry);
                        }
                    }
                    if (verified) {
                        answer.append("NAME ").append(purifier.name).append('\n');
                        answer.append("STATUS ").append(Purifier.hex(purifier.status())).append('\n');
                    }
                } else if (word.equals("MSG") && rest != null && rest.startsWith("name=")) {
                    purifier.name = rest.substring(5);
                    answer.append("NAME ").append(purifier.name).append('\n');
                } else if (word.equals("CMD") && !verified) {
                    answer.append("VERIFY FAIL\n");
                } else if (word.equals("CMD") && purifier.apply(Purifier.unhex(rest)) || word.equals("STATUS")) {
                    answer.append("STATUS ").append(Purifier.hex(purifier.status())).append('\n');
                }
                send(out, answer.toString());
            }
        } catch (IOException e) {
            if (!purifier.unplugged) {
                System.err.println("purifier stand-in link: " + e);
            }
        }
        synchronized (clients) {
            clients.remove(entry);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 48899;
        String cloud = null;
        List<Purifier> purifiers = new ArrayList<Purifier>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--cloud")) {
                cloud = args[++i];
            } else {
                purifiers.add(Purifier.parse(args[i]));
            }
        }
        PurifierStandIn standIn = new PurifierStandIn(port, purifiers);
        standIn.cloudUrl = cloud;
        System.out.println("purifier stand-in: " + purifiers.size() + " purifiers, discovery on udp 127.0.0.1:" + standIn.port());
        Thread.currentThread().join();
    }
}
