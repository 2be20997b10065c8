/*
 * Purifier stand-in (not the product's code): plays one or more purifiers on this machine's
 * loopback so the app's LAN code can run. Discovery is UDP on one port: "DISCOVER" is answered by
 * each purifier that is not a TCL one, "TCL_DISCOVER" by each TCL one (product 2000001000), with
 * {mac, name, pid, ip, port, version, key, status}. Each purifier takes its LAN link on a TCP port
 * of its own and speaks the line protocol of com.galbemex.history.local.LocalConnection.
 *
 * Run: java standin.PurifierStandIn [--port N] pid,mac,name[,password] ...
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
import java.util.ArrayList;
import java.util.List;

public final class PurifierStandIn {
    static final int TCL = 2000001000;
    private final DatagramSocket discovery;
    private final List<Purifier> purifiers = new ArrayList<Purifier>();
    private final List<ServerSocket> links = new ArrayList<ServerSocket>();
    private volatile boolean stopped;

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
                for (int i = 0; i < purifiers.size(); i++) {
                    boolean tcl = purifiers.get(i).pid == TCL;
                    if (word.equals(tcl ? "TCL_DISCOVER" : "DISCOVER")) {
                        byte[] answer = describe(i).getBytes("UTF-8");
                        discovery.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
                    }
                }
            } catch (IOException e) {
                if (!stopped) {
                    System.err.println("purifier stand-in discovery: " + e);
                }
            }
        }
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
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            OutputStream out = socket.getOutputStream();
            boolean verified = false;
            for (String line; (line = in.readLine()) != null; ) {
                int space = line.indexOf(' ');
                String word = space < 0 ? line : line.substring(0, space);
                String rest = space < 0 ? null : line.substring(space + 1);
                StringBuilder answer = new StringBuilder();
                if (word.equals("HELLO")) {
                    answer.append("HELLO ").append(key(purifier)).append('\n');
                } else if (word.equals("VERIFY") || word.equals("PASSWORD")) {
                    verified = purifier.accepts(rest);
                    answer.append(verified ? "VERIFY OK\n" : "VERIFY FAIL\n");
                    if (verified) {
                        answer.append("NAME ").append(purifier.name).append('\n');
                        answer.append("STATUS ").append(Purifier.hex(purifier.status())).append('\n');
                    }
                } else if (word.equals("CMD") && !verified) {
                    answer.append("VERIFY FAIL\n");
                } else if (word.equals("CMD") && purifier.apply(Purifier.unhex(rest)) || word.equals("STATUS")) {
                    answer.append("STATUS ").append(Purifier.hex(purifier.status())).append('\n');
                }
                out.write(answer.toString().getBytes("UTF-8"));
                out.flush();
            }
        } catch (IOException e) {
            System.err.println("purifier stand-in link: " + e);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 48899;
        List<Purifier> purifiers = new ArrayList<Purifier>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[++i]);
            } else {
                purifiers.add(Purifier.parse(args[i]));
            }
        }
        PurifierStandIn standIn = new PurifierStandIn(port, purifiers);
        System.out.println("purifier stand-in: " + purifiers.size() + " purifiers, discovery on udp 127.0.0.1:" + standIn.port());
        Thread.currentThread().join();
    }
}
