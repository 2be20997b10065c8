/*
 * Cloud API stand-in (not the product's code): a small HTTP server on this machine's loopback that
 * keeps each account's purifiers, their state and their timers in memory, loaded from a data file
 * (stubs/cloud-data.txt). It applies the command frames it is sent to a purifier's state and
 * answers with that state. Every call is a GET under the base URL with uid and token in the query.
 * Given a push server, it passes each online purifier's status on to its owner every reportEvery ms,
 * as the purifiers' own reports reach it: {"ret":0,"data":{"did","status"}} under the key uid, not
 * kept for later.
 *
 * Run: java standin.CloudStandIn [--port N] [--data stubs/cloud-data.txt] [--push PUSH-HTTP-URL]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CloudStandIn {
    /** A purifier as the cloud knows it. */
    public static final class Device {
        public final String uid;
        public final Purifier purifier;
        public volatile boolean online = true;
        /** Seconds the device's last report lags the server clock. */
        public volatile long reportLag;
        /** Whether this account may control the device remotely. */
        public volatile boolean control = true;
        public volatile int filterType = 1;
        public volatile int filterWashedTime;
        public volatile int totalFilterMg = 300;
        /** PM2.5 readings as "seconds:value" pairs, oldest first. */
        public final List<long[]> history = new ArrayList<long[]>();
        /** Timers: {id, status, hour, weekday} as strings. */
        public final List<String[]> timers = new ArrayList<String[]>();

        Device(String uid, Purifier purifier) {
            this.uid = uid;
            this.purifier = purifier;
        }
    }

    /** Answers one API call: query parameters in, JSON out. */
    interface Call {
        String answer(Map<String, String> query) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, String> tokens = new HashMap<String, String>();
    private int nextTimerId = 1;
    final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    /** Weather by city code: {pm25, today, tomorrow, day 2, day 3}, each day as "key=value,...". */
    public final Map<String, String[]> weather = new HashMap<String, String[]>();
    /** Tonight's outdoor PM2.5 where each account's user lives, by uid. */
    public final Map<String, Integer> outdoorTonight = new HashMap<String, Integer>();
    /** Last night by uid: {place, purifier, the indoor PM2.5 of each hour ("a;b;...")}. */
    public final Map<String, String[]> nights = new LinkedHashMap<String, String[]>();
    /** Cities whose air a night is compared with: PM2.5 by name. */
    public final Map<String, Integer> samples = new LinkedHashMap<String, Integer>();
    /** Whether the app may send its usage reports; the report switch answers "dpr_con" when not. */
    public volatile boolean reporting = true;
    /** The push server's HTTP base URL, or null for none. */
    public volatile String pushUrl;
    /** How often each purifier's status is pushed, in ms. */
    public volatile long reportEvery = 30000;
    private volatile boolean stopped;

    public CloudStandIn(int port, List<String> data) throws IOException {
        load(data);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/device/list", new Call() {
            @Override
            public String answer(Map<String, String> q) {
                return deviceList(q);
            }
        });
        route("/device/command", new Call() {
            @Override
            public String answer(Map<String, String> q) {
                return command(q);
            }
        });
        route("/device/delete", new Call() {
            @Override
            public String answer(Map<String, String> q) {
                Device d = owned(q);
                if (d == null) {
                    return error("no such device", 1);
                }
                devices.remove(d.purifier.mac);
                return ok("{}");
            }
        });
        route("/device/rename", new Call() {
            @Override
            public String answer(Map<String, String> q) {
                Device d = owned(q);
                if (d == null) {
                    return error("no such device", 1);
                }
                d.purifier.name = q.get("name");
                return ok("{}");
            }
        });
        route("/device/bind", new Call() {
            @Override
            public String answer(Map<String, String> q) {
                return bind(q);
            }
        });
        route("/device/report7", new Call() {
            @Override
            public String answer(Map<String, String> q) {
                Device d = owned(q);
                return d == null ? error("no such device", 1) : ok(report7(d));
            }
        });
        route("/timer/", new Call() {
            @Override
            public String answer(Map<String, String> q) {
                return timer(q);
            }
        });
        route("/app/config", new Call() {
            @Override
            public String answer(Map<String, String> q) {
                return ok("{\"buy_url\":" + str(url() + "shop") + ",\"buy_title\":\"Filters\"}");
            }
        });
        route("/weather", new Call() {
            @Override
            public String answer(Map<String, String> q) {
                return weather(q.get("city"));
            }
        });
        route("/report/sleep", new Call() {
            @Override
            public String answer(Map<String, String> q) {
                return sleepReport(q);
            }
        });
        route("/report/rank", new Call() {
            @Override
            public String answer(Map<String, String> q) {
                return rank(q);
            }
        });
        route("/controller/controller.php", new Call() {
            @Override
            public String answer(Map<String, String> q) {
                return reporting ? "ok" : "dpr_con";
            }
        });
        route("/shop", new Call() {
            @Override
            public String answer(Map<String, String> q) {
                return "<html><body><h1>Filters</h1><p>Replacement filters for every purifier.</p></body></html>";
            }
        });
        server.start();
        Thread pusher = new Thread(new Runnable() {
            @Override
            public void run() {
                pushStatus();
            }
        }, "CloudStandIn-push");
        pusher.setDaemon(true);
        pusher.start();
    }

    private void pushStatus() {
        while (!stopped) {
            try {
                Purifier.pause(() -> reportEvery);
                for (Device d : new ArrayList<Device>(devices.values())) {
                    String push = pushUrl;
                    if (push != null && d.online) {
                        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(push
                                + "1/admin/push/private?expire=0&key=" + java.net.URLEncoder.encode(d.uid, "UTF-8")).openConnection();
                        post.setDoOutput(true);
                        post.getOutputStream().write(("{\"ret\":0,\"data\":{\"did\":" + str(d.purifier.mac) + ",\"status\":\""
                                + Purifier.hex(d.purifier.status()) + "\"}}").getBytes(StandardCharsets.UTF_8));
                        post.getInputStream().close();
                    }
                }
            } catch (InterruptedException stopped) {
                return;
            } catch (IOException | RuntimeException e) {
                System.err.println("cloud stand-in push: " + e);
            }
        }
    }

    /** The base URL the app's cloud setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public Device device(String did) {
        return devices.get(did);
    }

    public void stop() {
        stopped = true;
        server.stop(0);
    }

    /**
     * Lines: "account|uid|token" and "device|uid|did|pid|name|key=value,...", where the keys are
     * password, online (0/1), lag (s), control (0/1), pm25, filter_type, washed, history
     * (seconds:value;...); "weather|city|pm25|day|day|day|day" (see weather) and
     * "sleep|uid|outdoor PM2.5 tonight", "night|uid|place|did|indoor PM2.5 of each hour;...",
     * "sample|city|PM2.5" and "reporting|on|off"; '#' starts a comment.
     */
    private void load(List<String> data) {
        for (String line : data) {
            String[] f = line.trim().split("\\|", -1);
            if (f[0].equals("account")) {
                tokens.put(f[1], f[2]);
            } else if (f[0].equals("reporting")) {
                reporting = !f[1].equals("off");
            } else if (f[0].equals("sleep")) {
                outdoorTonight.put(f[1], Integer.parseInt(f[2]));
            } else if (f[0].equals("night")) {
                nights.put(f[1], Arrays.copyOfRange(f, 2, 5));
            } else if (f[0].equals("sample")) {
                samples.put(f[1], Integer.parseInt(f[2]));
            } else if (f[0].equals("weather")) {
                weather.put(f[1], Arrays.copyOfRange(f, 2, 7));
            } else if (f[0].equals("device")) {
                Map<String, String> options = new HashMap<String, String>();
                for (String option : f.length > 5 ? f[5].split(",") : new String[0]) {
                    int eq = option.indexOf('=');
                    if (eq > 0) {
                        options.put(option.substring(0, eq), option.substring(eq + 1));
                    }
                }
                Device device = new Device(f[1], new Purifier(Integer.parseInt(f[3]), f[2], f[4], options.get("password")));
                device.online = !"0".equals(options.get("online"));
                device.control = !"0".equals(options.get("control"));
                device.reportLag = Long.parseLong(options.containsKey("lag") ? options.get("lag") : "0");
                if (options.containsKey("pm25")) {
                    device.purifier.set(0x10001, Integer.parseInt(options.get("pm25")));
                }
                device.filterType = Integer.parseInt(options.containsKey("filter_type") ? options.get("filter_type") : "1");
                device.filterWashedTime = Integer.parseInt(options.containsKey("washed") ? options.get("washed") : "0");
                for (String point : options.containsKey("history") ? options.get("history").split(";") : new String[0]) {
                    String[] p = point.split(":");
                    device.history.add(new long[] {Long.parseLong(p[0]), Long.parseLong(p[1])});
                }
                devices.put(f[2], device);
            }
        }
    }

    void route(String path, final Call call) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body;
                try {
                    Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
                    q.put("path", exchange.getRequestURI().getPath());
                    body = call.answer(q);
                } catch (Exception e) {
                    body = error(e.toString(), 0);
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type",
                        (body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    /** JSON text of a string. */
    static String str(String text) {
        if (text == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    static String error(String text, int code) {
        return "{\"ret\":1,\"msg\":{\"error\":" + str(text) + ",\"code\":" + code + "}}";
    }

    static String ok(String data) {
        return "{\"ret\":0,\"data\":" + data + "}";
    }

    /** The caller's devices, or null when uid and token don't match an account. */
    List<Device> account(Map<String, String> q) {
        String token = tokens.get(q.get("uid"));
        if (token == null || !token.equals(q.get("token"))) {
            return null;
        }
        List<Device> own = new ArrayList<Device>();
        for (Device device : devices.values()) {
            if (device.uid.equals(q.get("uid"))) {
                own.add(device);
            }
        }
        return own;
    }

    /** The caller's device named by did, or null. */
    Device owned(Map<String, String> q) {
        List<Device> own = account(q);
        Device device = devices.get(q.get("did"));
        return own != null && own.contains(device) ? device : null;
    }

    private String deviceList(Map<String, String> q) {
        List<Device> own = account(q);
        if (own == null) {
            return error("invalid token", 1);
        }
        long now = System.currentTimeMillis() / 1000;
        StringBuilder list = new StringBuilder();
        for (Device d : own) {
            Purifier p = d.purifier;
            boolean base64 = p.pid == 2000000001 || p.pid == 2000000002;
            boolean flagged = base64 || p.pid == 2000001000;
            StringBuilder history = new StringBuilder();
            for (long[] point : d.history) {
                history.append(history.length() == 0 ? "" : ",").append("{\"time\":").append(point[0]).append(",\"pm25\":").append(point[1]).append('}');
            }
            list.append(list.length() == 0 ? "" : ",").append("{\"did\":").append(str(p.mac))
                    .append(",\"name\":").append(str(p.name))
                    .append(",\"type\":\"AP\",\"cfgversion\":\"1\",\"hwversion\":\"1\",\"swversion\":\"1.0\"")
                    .append(",\"status\":").append(str(base64 ? Base64.getEncoder().encodeToString(p.status()) : Purifier.hex(p.status())))
                    .append(",\"pid\":").append(p.pid)
                    .append(",\"pm25_history\":[").append(history).append(']')
                    .append(",\"password\":").append(str(p.password == null || p.password.isEmpty() ? "" : Purifier.md5(p.password)))
                    .append(",\"server_time\":").append(now)
                    .append(",\"report_time\":").append(now - d.reportLag)
                    .append(flagged ? ",\"online_flag\":\"" + (d.online ? 1 : 0) + "\"" : "")
                    .append(",\"last_on_time\":").append(now - 3600)
                    .append(",\"total_filter_mg\":").append(d.totalFilterMg)
                    .append(",\"filter_type\":").append(d.filterType)
                    .append(",\"filter_washed_time\":").append(d.filterWashedTime).append('}');
        }
        return "{\"ret\":0,\"data\":[" + list + "]}";
    }

    /**
     * data: the hex of a command frame, or of the envelope 01, length (2 bytes), frame, checksum.
     */
    private String command(Map<String, String> q) {
        Device d = owned(q);
        if (d == null) {
            return error("no such device", 1);
        }
        if (!d.online) {
            return error("0001-0003", 3);
        }
        if (!d.control) {
            return "{\"ret\":2,\"msg\":{\"error\":\"no remote control right\",\"code\":2}}";
        }
        byte[] data = Purifier.unhex(q.get("data"));
        if (data.length > 5 && data[0] == 0x01) {
            int length = (data[1] & 0xFF) << 8 | data[2] & 0xFF;
            byte[] frame = new byte[length];
            System.arraycopy(data, 3, frame, 0, length);
            data = frame;
        }
        if (!d.purifier.apply(data)) {
            return error("bad command", 4);
        }
        return ok("{\"status\":\"" + Purifier.hex(d.purifier.status()) + "\"}");
    }

    /** A purifier that joined the Wi-Fi binds itself to the account of the user who set it up. */
    private String bind(Map<String, String> q) {
        if (!tokens.containsKey(q.get("uid"))) {
            return error("no such account", 1);
        }
        Device d = devices.get(q.get("did"));
        if (d == null || !d.uid.equals(q.get("uid"))) {
            d = new Device(q.get("uid"), new Purifier(Integer.parseInt(q.get("pid")), q.get("did"), q.get("name"), null));
            devices.put(q.get("did"), d);
        }
        d.online = true;
        d.control = true;
        return ok("{}");
    }

    /**
     * The last seven days, oldest first: each day's mean PM2.5 from the history (the current
     * reading for a day without any) and the dust the filter took in, at 250 m3 an hour.
     */
    private static String report7(Device d) {
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        long now = System.currentTimeMillis();
        StringBuilder days = new StringBuilder();
        for (int i = 6; i >= 0; i--) {
            String date = day.format(new java.util.Date(now - i * 86400000L));
            long sum = 0;
            int count = 0;
            for (long[] point : d.history) {
                if (day.format(new java.util.Date(point[0] * 1000)).equals(date)) {
                    sum += point[1];
                    count++;
                }
            }
            long pm25 = count > 0 ? sum / count : d.purifier.get(0x10001);
            days.append(days.length() == 0 ? "" : ",").append("{\"date\":\"").append(date).append("\",\"pm25\":")
                    .append(pm25).append(",\"filter_mg\":").append(pm25 * 250 * 24 / 1000).append('}');
        }
        return "[" + days + "]";
    }

    /** timer/list, timer/add, timer/update and timer/delete of one device. */
    private synchronized String timer(Map<String, String> q) {
        Device d = owned(q);
        if (d == null) {
            return error("no such device", 1);
        }
        String action = q.get("path").substring("/timer/".length());
        if (action.equals("list")) {
            StringBuilder list = new StringBuilder();
            for (String[] t : d.timers) {
                list.append(list.length() == 0 ? "" : ",").append("{\"id\":").append(t[0]).append(",\"did\":").append(str(d.purifier.mac))
                        .append(",\"status\":").append(str(t[1])).append(",\"hour\":").append(str(t[2]))
                        .append(",\"weekday\":").append(str(t[3])).append('}');
            }
            return ok("[" + list + "]");
        } else if (action.equals("add")) {
            d.timers.add(new String[] {String.valueOf(nextTimerId++), q.get("status"), q.get("hour"), q.get("weekday")});
            return ok("{}");
        }
        for (String[] t : d.timers) {
            if (t[0].equals(q.get("id"))) {
                if (action.equals("delete")) {
                    d.timers.remove(t);
                } else {
                    t[1] = q.get("status");
                    t[2] = q.get("hour");
                    t[3] = q.get("weekday");
                }
                return ok("{}");
            }
        }
        return error("no such timer", 1);
    }

    /**
     * A city's forecast: {"rc":1, "forecast":{city:[day,...]}, "aqi":{city:{"pm25":...}}}, or rc 0
     * for a city without weather. Day keys: wc, kph, wd (lists joined by '/'), tn, tl, th
     * (numbers), pop, rh (percent); today also gets "aqi" and the later days "d", their weekday
     * (0 = Sunday) by this machine's clock.
     */
    private String weather(String city) {
        String[] w = weather.get(city);
        if (w == null) {
            return "{\"rc\":0}";
        }
        StringBuilder days = new StringBuilder();
        Calendar day = Calendar.getInstance();
        for (int i = 1; i < w.length; i++) {
            StringBuilder entry = new StringBuilder(i == 1 ? "\"aqi\":" + w[0] : "\"d\":\"" + (day.get(Calendar.DAY_OF_WEEK) - 1) + "\"");
            for (String field : w[i].split(",")) {
                String[] kv = field.split("=", 2);
                String value = kv[0].equals("pop") || kv[0].equals("rh") ? str(kv[1])
                        : kv[0].equals("wc") || kv[0].equals("kph") || kv[0].equals("wd") ? "[" + kv[1].replace('/', ',') + "]" : kv[1];
                entry.append(",").append(str(kv[0])).append(":").append(value);
            }
            days.append(i == 1 ? "" : ",").append("{").append(entry).append("}");
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return "{\"rc\":1,\"forecast\":{" + str(city) + ":[" + days + "]},\"aqi\":{" + str(city)
                + ":{\"pm25\":" + str(w[0]) + "}}}";
    }

    /**
     * The sleep report: tonight's outdoor PM2.5, the filter life left on the account's most worn
     * purifier (run hours, register 0x10005, of 2000 rated) and the share of its purifiers that
     * are on, in percent.
     */
    private String sleepReport(Map<String, String> q) {
        List<Device> own = account(q);
        if (own == null || own.isEmpty() || !outdoorTonight.containsKey(q.get("uid"))) {
            return error("no sleep report", 1);
        }
        int filter = 100;
        int on = 0;
        for (Device d : own) {
            filter = Math.min(filter, Math.max(0, 100 - d.purifier.get(0x10005) * 100 / 2000));
            on += d.purifier.get(6) == 1 ? 1 : 0;
        }
        return ok("{\"out_pm25\":" + outdoorTonight.get(q.get("uid")) + ",\"filter_percent\":" + filter
                + ",\"on_percent\":" + on * 100 / own.size() + "}");
    }

    private static int mean(String readings) {
        int sum = 0;
        String[] hours = readings.split(";");
        for (String pm25 : hours) {
            sum += Integer.parseInt(pm25);
        }
        return Math.round((float) sum / hours.length);
    }

    /**
     * Last night's PM2.5 ranking of the account, from its night's hourly indoor readings, which end
     * at 07:00 today: their mean and list, the night's length, the rank among the nights of the
     * same place (the lower mean first) and the share of those it beat, a level by that mean (1
     * below 36, 2 below 76, else 3), the sample city whose PM2.5 is nearest, tonight's outdoor
     * PM2.5, the dust the purifier took in at 250 m3 an hour, and its filter life left.
     */
    private String rank(Map<String, String> q) {
        String[] night = account(q) == null ? null : nights.get(q.get("uid"));
        if (night == null) {
            return error("no ranking", 1);
        }
        String[] hours = night[2].split(";");
        int indoor = mean(night[2]);
        int rank = 1;
        int others = 0;
        int beaten = 0;
        for (Map.Entry<String, String[]> other : nights.entrySet()) {
            if (!other.getKey().equals(q.get("uid")) && other.getValue()[0].equals(night[0])) {
                others++;
                rank += mean(other.getValue()[2]) < indoor ? 1 : 0;
                beaten += mean(other.getValue()[2]) > indoor ? 1 : 0;
            }
        }
        String equal = null;
        for (Map.Entry<String, Integer> sample : samples.entrySet()) {
            if (equal == null || Math.abs(sample.getValue() - indoor) < Math.abs(samples.get(equal) - indoor)) {
                equal = sample.getKey();
            }
        }
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, 7);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        long start = end.getTimeInMillis() / 1000 - hours.length * 3600L;
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < hours.length; i++) {
            list.append(i == 0 ? "" : ",").append("{\"time\":").append(start + i * 3600L).append(",\"pm25\":").append(hours[i]).append('}');
        }
        Device purifier = devices.get(night[1]);
        int filter = purifier == null ? 100 : Math.max(0, 100 - purifier.purifier.get(0x10005) * 100 / 2000);
        Integer outdoor = outdoorTonight.get(q.get("uid"));
        return ok("{\"did\":" + str(night[1]) + ",\"rank_place\":" + str(night[0]) + ",\"indoor_avg_pm25\":" + indoor
                + ",\"outdoor_avg_pm25\":" + (outdoor == null ? 0 : outdoor) + ",\"stat_time_length\":" + hours.length
                + ",\"rank\":" + rank + ",\"rank_percent\":" + (others == 0 ? 100 : beaten * 100 / others)
                + ",\"rank_level\":" + (indoor < 36 ? 1 : indoor < 76 ? 2 : 3)
                + ",\"equal_city\":" + str(equal) + ",\"equal_pm25\":" + (equal == null ? 0 : samples.get(equal))
                + ",\"total_filter_mg\":" + indoor * 250 * hours.length / 1000 + ",\"filter_percent\":" + filter
                + ",\"indoor_pm25_list\":[" + list + "]}");
    }

    public static void main(String[] args) throws Exception {
        int port = 8080;
        String data = "stubs/cloud-data.txt";
        String push = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--data")) {
                data = args[++i];
            } else if (args[i].equals("--push")) {
                push = args[++i];
            }
        }
        CloudStandIn cloud = new CloudStandIn(port, Files.readAllLines(Paths.get(data), StandardCharsets.UTF_8));
        cloud.pushUrl = push;
        System.out.println("cloud stand-in: " + cloud.devices.size() + " devices at " + cloud.url());
    }
}
