/* Stand-in for the HTTP administration interface of the messaging daemons (communications, routing,
   secure, secure routing, gateway daemons, agent and cache): a small HTTP server on loopback that
   serves the pages the configuration tool requests, keeps the configuration the tool changes and
   asks for the administrator login once one is set. Only the pages the tool reads are served. */
package rvadmin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RvAdminServer {

    /** Component names, as the start page shows them. */
    static final List<String> TYPES = List.of("rvd", "rvrd", "rvsd", "rvsrd", "rva", "rvcache", "rvgd");

    /**
     * The start page reports this one fixed string as the version for every component type, while
     * a running daemon reports the version of its own build.
     */
    static final String VERSION = "8.4.0";

    /** Fields of the start page per kind, in page order. */
    static final String[] DAEMON_INFO = { "component", "version", "licenseTicket", "hostName", "ipAddress",
            "processID", "userName", "clientPort", "ipcPathname", "networkServices", "routingNames", "storeFile",
            "managed", "controlChannel", "inboxPort" };
    static final String[] RVA_INFO = { "component", "version", "licenseTicket", "hostName", "ipAddress",
            "processID", "clientPort", "httpTunnel", "state", "totalClients", "directClients", "tunnelClients" };
    static final String[] RVCACHE_INFO = { "component", "version", "licenseTicket", "hostName", "ipAddress",
            "processID", "state", "faulToleranceState", "cacheMode", "mergeMode" };
    static final String[] TUNNEL = { "httpTunnelingStatus", "tunnelPort", "clientTimeout", "pingInterval",
            "maxClientQueue", "maxQueueSize", "activeFlush", "inactiveFlush", "requestFlush", "maxProxyBuffer" };
    static final String[] TUNNEL_FORM = { "enable_tunnel", "edit_port", "edit_timeout", "edit_ping", "edit_maxmsgs",
            "edit_maxsize", "edit_aflush", "edit_iflush", "edit_fflush", "edit_maxproxy" };

    /** Raised for a request the daemon refuses; shown as an error block on the answer page. */
    static class Refused extends Exception {
        Refused(String text) {
            super(text);
        }
    }

    static class Net {
        String service = "", spec = "", ha = "no", cost = "1";
        Map<String, String> imports = new LinkedHashMap<>();
        Set<String> exports = new LinkedHashSet<>();
    }

    static class Neighbor {
        String key, id, localHost, localPort, remoteName, remoteHost, remotePort, compression, ssl, cost;
    }

    static class Router {
        boolean border;
        String backlog = "0";
        Map<String, Net> nets = new LinkedHashMap<>();
        List<Neighbor> neighbors = new ArrayList<>();
        int nextNeighbor = 1;
        Map<String, Set<String>[]> policies = new LinkedHashMap<>();
    }

    static class Slot {
        int uses;
        String pathname = "", text = "";
    }

    static class User {
        String password = "";
        Map<Integer, String> certificates = new LinkedHashMap<>();
    }

    private final String type;
    private final int kind;
    private HttpServer server;

    // security
    private String adminUser = "", adminPassword = "";
    private final Slot[] slots = { new Slot(), new Slot(), new Slot(), new Slot() };
    // routing
    private final Map<String, Router> routers = new LinkedHashMap<>();
    private boolean logConnections, logInterest, logData;
    private int nextKey = 1;
    // secure daemon
    private String[] defaultPair;
    private final List<String[]> pairs = new ArrayList<>();
    private final Set<String> listen = new LinkedHashSet<>(), send = new LinkedHashSet<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private int nextCertificate = 1;
    // agent and cache
    private boolean running = true;
    private String listenPort = "7600", service = "7500", network = "", daemon = "tcp:7500";
    private final Set<String> imports = new LinkedHashSet<>(), exports = new LinkedHashSet<>();
    private final String[] tunnel = { "disabled", "8080", "30", "10", "1000", "1000000", "10", "100", "10", "65536" };
    private boolean ftEnabled;
    private String[] ft = { "", "", "", "", "", "" };
    private final Map<String, String> cached = new LinkedHashMap<>();

    /**
     * @param type component name: rvd, rvrd, rvsd, rvsrd, rva, rvcache or rvgd
     */
    public RvAdminServer(String type) {
        this.type = type;
        this.kind = TYPES.indexOf(type);
        if (kind < 0) {
            throw new IllegalArgumentException("Unknown daemon type: " + type);
        }
    }

    /**
     * Sets the administrator login the daemon asks for; an empty user asks for none.
     */
    public synchronized RvAdminServer setLogin(String user, String password) {
        adminUser = user;
        adminPassword = password;
        return this;
    }

    /**
     * Listens on loopback; port 0 picks a free port.
     */
    public RvAdminServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    boolean routing() {
        return kind == 1 || kind == 3 || kind == 6;
    }

    boolean secure() {
        return kind == 2 || kind == 3;
    }

    boolean communications() {
        return kind <= 3 || kind == 6;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, List<String>> p = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            boolean post = "POST".equals(ex.getRequestMethod());
            if (post) {
                parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            }
            synchronized (this) {
                if (!path.equals("/") && !path.equals("/https") && !authorized(ex)) {
                    ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"" + type + "\"");
                    status = 401;
                    body = page("Unauthorized", "<p>Login required</p>");
                } else {
                    String content = null;
                    try {
                        content = post ? submit(path, p) : show(path, p);
                        if (content == null) {
                            status = 404;
                            content = "<p>Not found</p>";
                        }
                    } catch (Refused r) {
                        content = "<div class=\"error\"><h2>Error</h2><p>" + esc(r.getMessage()) + "</p></div>";
                    }
                    body = page(type, content);
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            body = page("Error", "<p>" + esc(String.valueOf(e)) + "</p>");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private boolean authorized(HttpExchange ex) {
        if (adminUser.isEmpty()) {
            return true;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return false;
        }
        String login = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        return login.equals(adminUser + ":" + adminPassword);
    }

    // ---------------------------------------------------------------- pages read (GET)

    private String show(String path, Map<String, List<String>> p) throws Refused {
        switch (path) {
        case "/":
            return info();
        case "/https":
            return "<p>HTTP only</p>";
        }
        if (kind != 0 && path.equals("/security")) {
            StringBuilder sb = new StringBuilder(table(new String[] { "administrator", adminUser },
                    new String[] { "validUses", String.valueOf(validUses()) }));
            for (int i = 0; i < slots.length; i++) {
                sb.append(row("slot", String.valueOf(i + 1), String.valueOf(slots[i].uses), slots[i].pathname,
                        slots[i].text));
            }
            return sb.toString();
        }
        if (communications()) {
            switch (path) {
            case "/clients":
            case "/services":
            case "/subjectmaps":
            case "/portmap":
                // no client is connected to this stand-in, so these lists are empty
                return "<table></table>";
            }
        }
        if (routing()) {
            switch (path) {
            case "/routers": {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, Router> e : routers.entrySet()) {
                    Router r = e.getValue();
                    sb.append(row("router", e.getKey(), r.border ? "(" : "", String.valueOf(r.nets.size()),
                            String.valueOf(r.neighbors.size())));
                }
                return sb.toString();
            }
            case "/parameters":
                return "<h1>Daemon Parameters</h1>\n" + checkbox("conns", logConnections) + "\n"
                        + checkbox("subs", logInterest) + "\n" + checkbox("data", logData) + "\n";
            case "/router":
                return "<input type=\"text\" name=\"limit_value\" value=\"" + router(p).backlog + "\">";
            case "/router/networks": {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, Net> e : router(p).nets.entrySet()) {
                    Net n = e.getValue();
                    sb.append(row("network", e.getKey(), n.service, n.spec, n.ha, n.cost));
                }
                return sb.toString();
            }
            case "/router/subjects": {
                Net n = net(p);
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : n.imports.entrySet()) {
                    sb.append(row("import", e.getKey(), e.getValue()));
                }
                for (String s : n.exports) {
                    sb.append(row("export", s));
                }
                return sb.toString();
            }
            case "/router/neighbors":
                return neighbors(router(p), first(p, "router"));
            case "/neighbor":
                return table(new String[] { "backlog", "0" });
            case "/border/policies": {
                StringBuilder sb = new StringBuilder();
                for (String k : border(p).policies.keySet()) {
                    String[] ft = k.split("\n", 2);
                    sb.append(row("policy", ft[0], ft[1]));
                }
                return sb.toString();
            }
            case "/border/policy": {
                Set<String>[] subjects = policy(p);
                StringBuilder sb = new StringBuilder();
                for (String s : subjects[0]) {
                    sb.append(row("first", s));
                }
                for (String s : subjects[1]) {
                    sb.append(row("other", s));
                }
                return sb.toString();
            }
            }
        }
        if (secure()) {
            switch (path) {
            case "/sd/networks": {
                StringBuilder sb = new StringBuilder();
                if (defaultPair != null) {
                    sb.append(row("default", defaultPair));
                }
                for (String[] pair : pairs) {
                    sb.append(row("pair", pair));
                }
                return sb.toString();
            }
            case "/sd/subjects": {
                StringBuilder sb = new StringBuilder();
                for (String s : listen) {
                    sb.append(row("listen", s));
                }
                for (String s : send) {
                    sb.append(row("send", s));
                }
                return sb.toString();
            }
            case "/sd/users": {
                StringBuilder sb = new StringBuilder();
                for (String u : users.keySet()) {
                    sb.append(row("user", u));
                }
                return sb.toString();
            }
            case "/sd/user": {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<Integer, String> e : user(first(p, "name")).certificates.entrySet()) {
                    sb.append(row("certificate", String.valueOf(e.getKey()), e.getValue()));
                }
                return sb.toString();
            }
            }
        }
        if (kind == 4) {
            switch (path) {
            case "/state":
                return table(new String[] { "state", running ? "running" : "idle" });
            case "/connection":
                return input("edit_listen", listenPort) + input("edit_service", service)
                        + input("edit_network", network) + input("edit_daemon", daemon);
            case "/subjects": {
                StringBuilder sb = new StringBuilder();
                for (String s : imports) {
                    sb.append(row("import", s));
                }
                for (String s : exports) {
                    sb.append(row("export", s));
                }
                return sb.toString();
            }
            case "/tunnel": {
                String[][] rows = new String[TUNNEL.length][];
                for (int i = 0; i < TUNNEL.length; i++) {
                    rows[i] = new String[] { TUNNEL[i], tunnel[i] };
                }
                return table(rows);
            }
            }
        }
        if (kind == 5) {
            switch (path) {
            case "/state":
                return table(new String[] { "state", running ? "running" : "idle" });
            case "/subjects": {
                StringBuilder sb = new StringBuilder();
                for (String s : cached.keySet()) {
                    sb.append(row("subject", URLEncoder.encode(s, StandardCharsets.UTF_8)));
                }
                return sb.toString();
            }
            case "/subject": {
                String mode = cached.get(first(p, "subject"));
                if (mode == null) {
                    throw new Refused("This subject is not cached.");
                }
                // nothing is published to this stand-in, so no value is held yet
                return table(new String[] { "storageMethod", mode }, new String[] { "messageSize", "0" },
                        new String[] { "updatesApplied", "0" }, new String[] { "initialValuesServed", "0" });
            }
            case "/connection":
                return input("Service", service) + input("Network", network) + input("Daemon", daemon);
            case "/ft":
                return "<input type=\"checkbox\" name=\"Enable Fault Tolerance\"" + (ftEnabled ? " checked" : "")
                        + ">" + input("Service", ft[0]) + input("Network", ft[1]) + input("Group", ft[2])
                        + input("Weight", ft[3]) + input("Heartbeat", ft[4]) + input("Activation", ft[5]);
            }
        }
        return null;
    }

    private String info() {
        String[] fields = kind == 4 ? RVA_INFO : kind == 5 ? RVCACHE_INFO : DAEMON_INFO;
        List<String[]> rows = new ArrayList<>();
        for (String f : fields) {
            if ((f.equals("routingNames") && !routing()) || (f.equals("storeFile") && !routing() && !secure())) {
                continue;
            }
            rows.add(new String[] { f, infoValue(f) });
        }
        return table(rows.toArray(new String[0][]));
    }

    private String infoValue(String field) {
        switch (field) {
        case "component":
            return type;
        case "version":
            return VERSION;
        case "licenseTicket":
            return "none";
        case "hostName":
            try {
                return InetAddress.getLocalHost().getHostName();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        case "ipAddress":
            return InetAddress.getLoopbackAddress().getHostAddress();
        case "processID":
            return String.valueOf(ProcessHandle.current().pid());
        case "userName":
            return System.getProperty("user.name");
        case "clientPort":
            return kind == 4 ? listenPort : "7500";
        case "ipcPathname":
            return "N/A";
        case "networkServices":
            return "0";
        case "routingNames":
            return String.valueOf(routers.size());
        case "storeFile":
            return "none";
        case "managed":
            return "no";
        case "controlChannel":
            return "none";
        case "inboxPort":
            return "0";
        case "httpTunnel":
            return tunnel[0];
        case "state":
            return running ? "running" : "idle";
        case "totalClients":
        case "directClients":
        case "tunnelClients":
            return "0";
        case "faulToleranceState":
            return ftEnabled ? "enabled" : "disabled";
        case "cacheMode":
            return "memory only";
        case "mergeMode":
            return "shallow";
        }
        return "";
    }

    private String neighbors(Router r, String routerName) {
        StringBuilder sb = new StringBuilder();
        for (Neighbor n : r.neighbors) {
            sb.append("<tr class=\"neighbor\"><td><input type=\"checkbox\" name=\"").append(esc(routerName))
                    .append("\" value=\"").append(esc(n.key)).append("\"></td>");
            for (String v : new String[] { n.id, routerName, n.localHost, n.localPort, n.remoteName, n.remoteHost,
                    n.remotePort, n.compression, n.ssl, n.cost }) {
                sb.append("<td>").append(esc(v)).append("</td>");
            }
            sb.append("</tr>\n");
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- forms submitted (POST)

    private String submit(String path, Map<String, List<String>> p) throws Refused {
        if (kind != 0) {
            switch (path) {
            case "/security/administrator": {
                String user = first(p, "user");
                if (!first(p, "pass1").equals(first(p, "pass2"))) {
                    throw new Refused("The passwords do not match.");
                }
                if (!user.isEmpty() && first(p, "pass1").isEmpty()) {
                    throw new Refused("A password must be given with the user name.");
                }
                adminUser = user;
                adminPassword = user.isEmpty() ? "" : first(p, "pass1");
                return done();
            }
            case "/security/certificate": {
                Slot slot = slot(first(p, "slot"));
                // A password must be present, but this stub never uses it. Its own refusal text
                // says a daemon needs the password to decrypt the private key.
                if (first(p, "password").isEmpty()) {
                    throw new Refused("A password must be provided to decrypt the private key.");
                }
                String pathname = first(p, "pathname");
                String text = first(p, "text");
                if (!pathname.isEmpty()) {
                    try {
                        text = new String(Files.readAllBytes(new File(pathname).toPath()), StandardCharsets.UTF_8);
                    } catch (IOException e) {
                        throw new Refused("Cannot read certificate file " + pathname + ".");
                    }
                }
                // The certificate text is accepted once it contains both marker strings; nothing
                // is parsed or checked against the password. A daemon must decode the certificate
                // and private key to use them.
                if (!text.contains("-----BEGIN CERTIFICATE-----") || !text.contains("PRIVATE KEY-----")) {
                    throw new Refused("A certificate and a private key must be provided.");
                }
                slot.pathname = pathname;
                slot.text = text;
                return done();
            }
            case "/security/uses": {
                int[] chosen = { toInt(first(p, "https")), toInt(first(p, "routers")), toInt(first(p, "daemon")) };
                for (int u = 0; u < 3; u++) {
                    if (chosen[u] == 0) {
                        continue;
                    }
                    if ((validUses() & (1 << u)) == 0) {
                        throw new Refused("This use is not valid for the daemon.");
                    }
                    if (slot(String.valueOf(chosen[u])).text.isEmpty()) {
                        throw new Refused("Certificate slot #" + chosen[u] + " holds no certificate.");
                    }
                }
                for (Slot s : slots) {
                    s.uses = 0;
                }
                for (int u = 0; u < 3; u++) {
                    if (chosen[u] != 0) {
                        slots[chosen[u] - 1].uses |= 1 << u;
                    }
                }
                return done();
            }
            }
        }
        if (routing()) {
            switch (path) {
            case "/routers/add": {
                String name = first(p, "router_name").trim();
                if (name.isEmpty()) {
                    throw new Refused("A router name must be given.");
                }
                if (routers.containsKey(name)) {
                    throw new Refused("Router " + name + " already exists.");
                }
                Router r = new Router();
                r.border = first(p, "type").contains("Border");
                routers.put(name, r);
                return done();
            }
            case "/routers/remove":
                for (String name : all(p, "remove")) {
                    if (routers.remove(name) == null) {
                        throw new Refused("Router " + name + " does not exist.");
                    }
                }
                return done();
            case "/parameters/logging":
                logConnections = p.containsKey("conns");
                logInterest = p.containsKey("subs");
                logData = p.containsKey("data");
                return done();
            case "/router": {
                Router r = router(p);
                toInt(first(p, "limit_value"));
                r.backlog = p.containsKey("memory_limit") ? first(p, "limit_value").trim() : "0";
                return done();
            }
            case "/router/networks/add": {
                Router r = router(p);
                String name = first(p, "network_name").trim();
                if (name.isEmpty()) {
                    throw new Refused("A local network name must be given.");
                }
                if (r.nets.containsKey(name)) {
                    throw new Refused("Local network " + name + " already exists.");
                }
                Net n = new Net();
                n.service = first(p, "service").trim();
                if (!n.service.isEmpty()) {
                    toInt(n.service);
                }
                n.spec = first(p, "network").trim();
                n.ha = "yes".equals(first(p, "ha")) ? "yes" : "no";
                n.cost = String.valueOf(toInt(first(p, "cost")));
                r.nets.put(name, n);
                return done();
            }
            case "/router/networks/remove": {
                Router r = router(p);
                for (String name : all(p, first(p, "router"))) {
                    if (r.nets.remove(name) == null) {
                        throw new Refused("Local network " + name + " does not exist.");
                    }
                }
                return done();
            }
            case "/router/subjects/add": {
                Net n = net(p);
                String subject = first(p, "subject").trim();
                if (subject.isEmpty()) {
                    throw new Refused("A subject must be given.");
                }
                String kindOf = first(p, "type");
                if (kindOf.contains("Import")) {
                    n.imports.put(subject, String.valueOf(toInt(first(p, "weight"))));
                }
                if (kindOf.contains("Export")) {
                    n.exports.add(subject);
                }
                return done();
            }
            case "/router/subjects/remove": {
                Net n = net(p);
                for (String s : all(p, "import")) {
                    n.imports.remove(s);
                }
                for (String s : all(p, "export")) {
                    n.exports.remove(s);
                }
                return done();
            }
            case "/router/neighbors/add":
                return addNeighbor(router(p), first(p, "router"), p);
            case "/router/neighbors/remove": {
                Router r = router(p);
                List<String> keys = all(p, first(p, "router"));
                r.neighbors.removeIf(n -> keys.contains(n.key));
                return done();
            }
            case "/border/policies/add": {
                Router r = border(p);
                String k = first(p, "from") + "\n" + first(p, "to");
                if (first(p, "from").isEmpty() || first(p, "to").isEmpty()) {
                    throw new Refused("Both interfaces of a policy must be given.");
                }
                if (!r.policies.containsKey(k)) {
                    @SuppressWarnings("unchecked")
                    Set<String>[] subjects = new Set[] { new LinkedHashSet<String>(), new LinkedHashSet<String>() };
                    r.policies.put(k, subjects);
                }
                return done();
            }
            case "/border/policies/remove":
                if (border(p).policies.remove(first(p, "from") + "\n" + first(p, "to")) == null) {
                    throw new Refused("This policy does not exist.");
                }
                return done();
            case "/border/policy/add": {
                Set<String>[] subjects = policy(p);
                String subject = first(p, "subject").trim();
                if (subject.isEmpty()) {
                    throw new Refused("A subject must be given.");
                }
                boolean firstBorder = "yes".equals(first(p, "first_border"));
                subjects[firstBorder ? 1 : 0].remove(subject);
                subjects[firstBorder ? 0 : 1].add(subject);
                return done();
            }
            case "/border/policy/remove": {
                Set<String>[] subjects = policy(p);
                for (String s : all(p, "subject")) {
                    subjects[0].remove(s);
                    subjects[1].remove(s);
                }
                return done();
            }
            }
        }
        if (secure()) {
            switch (path) {
            case "/sd/networks/default":
                defaultPair = pair(p);
                return done();
            case "/sd/networks/add": {
                String[] pair = pair(p);
                pairs.removeIf(x -> x[0].equals(pair[0]) && x[1].equals(pair[1]));
                pairs.add(pair);
                return done();
            }
            case "/sd/networks/remove":
                for (String s : all(p, "pair")) {
                    int i = s.lastIndexOf(':');
                    String net = s.substring(0, i), port = s.substring(i + 1);
                    if (!pairs.removeIf(x -> x[0].equals(net) && x[1].equals(port))) {
                        throw new Refused("Network and service " + s + " are not authorized.");
                    }
                }
                return done();
            case "/sd/subjects/add":
            case "/sd/subjects/remove": {
                boolean add = path.endsWith("add");
                for (String s : all(p, "subject")) {
                    if (s.trim().isEmpty()) {
                        throw new Refused("A subject must be given.");
                    }
                    if (p.containsKey("listen")) {
                        if (add) listen.add(s); else listen.remove(s);
                    }
                    if (p.containsKey("send")) {
                        if (add) send.add(s); else send.remove(s);
                    }
                }
                return done();
            }
            case "/sd/users/add": {
                String name = first(p, "username").trim();
                if (name.isEmpty()) {
                    throw new Refused("A user name must be given.");
                }
                if (users.containsKey(name)) {
                    throw new Refused("User " + name + " already exists.");
                }
                users.put(name, new User());
                return done();
            }
            case "/sd/users/remove":
                for (String name : all(p, "username")) {
                    if (users.remove(name) == null) {
                        throw new Refused("User " + name + " does not exist.");
                    }
                }
                return done();
            case "/sd/user/certificates/add": {
                User u = user(first(p, "hidden_name"));
                String text = first(p, "certificate_text");
                String pathname = first(p, "certificate_pathname");
                if (!pathname.isEmpty()) {
                    try {
                        text = new String(Files.readAllBytes(new File(pathname).toPath()), StandardCharsets.UTF_8);
                    } catch (IOException e) {
                        throw new Refused("Cannot read certificate file " + pathname + ".");
                    }
                }
                // Any text containing the certificate header is stored as a user certificate
                // without being parsed, so malformed content is kept and shown back as given.
                if (!text.contains("-----BEGIN CERTIFICATE-----")) {
                    throw new Refused("The text is not a PEM certificate.");
                }
                u.certificates.put(nextCertificate++, text.trim());
                return done();
            }
            case "/sd/user/certificates/remove": {
                User u = user(first(p, "hidden_name"));
                for (String id : all(p, "certificates")) {
                    u.certificates.remove(toInt(id));
                }
                return done();
            }
            case "/sd/user/password": {
                User u = user(first(p, "hidden_name"));
                if (!first(p, "password").equals(first(p, "confirmed_password"))) {
                    throw new Refused("The passwords do not match.");
                }
                u.password = first(p, "password");
                return done();
            }
            }
        }
        if (kind == 4) {
            switch (path) {
            case "/state":
                running = !running;
                return done();
            case "/connection":
                toInt(first(p, "edit_listen"));
                toInt(first(p, "edit_service"));
                listenPort = first(p, "edit_listen").trim();
                service = first(p, "edit_service").trim();
                network = first(p, "edit_network");
                daemon = first(p, "edit_daemon");
                return done();
            case "/subjects/add": {
                String subject = first(p, "subject").trim();
                if (subject.isEmpty()) {
                    throw new Refused("A subject must be given.");
                }
                if (p.containsKey("add_import") || p.containsKey("add_exchange")) {
                    imports.add(subject);
                }
                if (p.containsKey("add_export") || p.containsKey("add_exchange")) {
                    exports.add(subject);
                }
                return done();
            }
            case "/subjects/remove":
                imports.removeAll(all(p, "removei"));
                exports.removeAll(all(p, "removee"));
                return done();
            case "/tunnel":
                for (int i = 1; i < TUNNEL_FORM.length; i++) {
                    toInt(first(p, TUNNEL_FORM[i]));
                }
                tunnel[0] = p.containsKey("enable_tunnel") ? "enabled" : "disabled";
                for (int i = 1; i < TUNNEL_FORM.length; i++) {
                    tunnel[i] = first(p, TUNNEL_FORM[i]).trim();
                }
                return done();
            }
        }
        if (kind == 5) {
            switch (path) {
            case "/state":
                running = !running;
                return done();
            case "/connection":
                if (!first(p, "Service").isEmpty()) {
                    toInt(first(p, "Service"));
                }
                service = first(p, "Service");
                network = first(p, "Network");
                daemon = first(p, "Daemon");
                return done();
            case "/ft": {
                String[] values = { first(p, "Service"), first(p, "Network"), first(p, "Group"), first(p, "Weight"),
                        first(p, "Heartbeat"), first(p, "Activation") };
                ftEnabled = p.containsKey("Enable Fault Tolerance");
                if (ftEnabled && values[2].isEmpty()) {
                    throw new Refused("A fault tolerance group must be given.");
                }
                ft = values;
                return done();
            }
            case "/subjects/add": {
                String subject = first(p, "Subject").trim();
                if (subject.isEmpty()) {
                    throw new Refused("A subject must be given.");
                }
                cached.put(subject, p.containsKey("merge") ? "merge" : "replace");
                return done();
            }
            case "/subjects/remove":
                for (String s : all(p, "Remove")) {
                    cached.remove(s);
                }
                return done();
            }
        }
        return null;
    }

    private String addNeighbor(Router r, String routerName, Map<String, List<String>> p) throws Refused {
        Neighbor n = new Neighbor();
        n.key = "k" + nextKey++;
        n.localHost = p.containsKey("local_host_name") ? first(p, "local_host_name") : "<local_host>";
        n.cost = String.valueOf(toInt(first(p, "cost")));
        String conn = first(p, "conn_type");
        n.compression = conn.equals("COMPR") || conn.equals("SSL") || p.containsKey("do_compression") ? "yes" : "no";
        n.ssl = conn.equals("SSL") || p.containsKey("SSL_required") ? "yes" : "no";
        if (p.containsKey("any_neighbor")) {
            for (Neighbor o : r.neighbors) {
                if (o.id.endsWith("[0]")) {
                    throw new Refused("An accept-any neighbor interface already exists.");
                }
            }
            n.id = routerName + "[0]";
            n.localPort = String.valueOf(toInt(first(p, "any_port")));
            n.remoteName = n.remoteHost = n.remotePort = "Any";
        } else if (p.containsKey("any")) {
            n.id = routerName + "[" + r.nextNeighbor++ + "]";
            n.localPort = "Any";
            n.remoteName = "Any";
            n.remoteHost = host(p);
            n.remotePort = String.valueOf(toInt(first(p, "remote_port")));
        } else if (p.containsKey("passive") || p.containsKey("active")) {
            n.remoteName = first(p, "neighbor_name").trim();
            if (n.remoteName.isEmpty()) {
                throw new Refused("A neighbor name must be given.");
            }
            n.localPort = String.valueOf(toInt(first(p, "local_port")));
            if (p.containsKey("active")) {
                n.remoteHost = host(p);
                n.remotePort = String.valueOf(toInt(first(p, "remote_port")));
            } else {
                n.remoteHost = n.remotePort = "Any";
            }
            n.id = routerName + "[" + r.nextNeighbor++ + "]";
        } else {
            throw new Refused("Unknown neighbor interface type.");
        }
        r.neighbors.add(n);
        return neighbors(r, routerName);
    }

    // ---------------------------------------------------------------- helpers

    private int validUses() {
        switch (kind) {
        case 1:
        case 6:
            return 1 | 2;
        case 2:
            return 1 | 4;
        case 3:
            return 1 | 2 | 4;
        default:
            return 1;
        }
    }

    private Router router(Map<String, List<String>> p) throws Refused {
        Router r = routers.get(first(p, "router"));
        if (r == null) {
            throw new Refused("Router " + first(p, "router") + " does not exist.");
        }
        return r;
    }

    private Router border(Map<String, List<String>> p) throws Refused {
        Router r = router(p);
        if (!r.border) {
            throw new Refused("Router " + first(p, "router") + " is not a border router.");
        }
        return r;
    }

    private Set<String>[] policy(Map<String, List<String>> p) throws Refused {
        Set<String>[] subjects = border(p).policies.get(first(p, "from") + "\n" + first(p, "to"));
        if (subjects == null) {
            throw new Refused("This policy does not exist.");
        }
        return subjects;
    }

    private Net net(Map<String, List<String>> p) throws Refused {
        Net n = router(p).nets.get(first(p, "lnet"));
        if (n == null) {
            throw new Refused("Local network " + first(p, "lnet") + " does not exist.");
        }
        return n;
    }

    private User user(String name) throws Refused {
        User u = users.get(name);
        if (u == null) {
            throw new Refused("User " + name + " does not exist.");
        }
        return u;
    }

    private Slot slot(String index) throws Refused {
        int i = toInt(index);
        if (i < 1 || i > slots.length) {
            throw new Refused("Certificate slot #" + index + " does not exist.");
        }
        return slots[i - 1];
    }

    private String[] pair(Map<String, List<String>> p) throws Refused {
        String port = first(p, "service").trim();
        if (!port.equals("-1")) {
            toInt(port);
        }
        return new String[] { first(p, "network").trim(), port };
    }

    private static String host(Map<String, List<String>> p) throws Refused {
        String host = first(p, "host_name").trim();
        if (host.isEmpty()) {
            throw new Refused("A remote host must be given.");
        }
        return host;
    }

    private static int toInt(String s) throws Refused {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Refused("'" + s + "' is not a valid number.");
        }
    }

    private static String first(Map<String, List<String>> p, String name) {
        List<String> v = p.get(name);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    private static List<String> all(Map<String, List<String>> p, String name) {
        List<String> v = p.get(name);
        return v == null ? new ArrayList<>() : v;
    }

    private static void parse(String query, Map<String, List<String>> p) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pairs : query.split("&")) {
            int i = pairs.indexOf('=');
            String name = URLDecoder.decode(i < 0 ? pairs : pairs.substring(0, i), StandardCharsets.UTF_8);
            String value = i < 0 ? "" : URLDecoder.decode(pairs.substring(i + 1), StandardCharsets.UTF_8);
            p.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\n': sb.append("&#10;"); break;
            case '\r': break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String row(String cls, String... cells) {
        StringBuilder sb = new StringBuilder("<tr class=\"").append(cls).append("\">");
        for (String c : cells) {
            sb.append("<td>").append(esc(c)).append("</td>");
        }
        return sb.append("</tr>\n").toString();
    }

    private static String table(String[]... rows) {
        StringBuilder sb = new StringBuilder("<table>\n");
        for (String[] r : rows) {
            sb.append("<tr><th>").append(r[0]).append("</th><td>").append(esc(r[1])).append("</td></tr>\n");
        }
        return sb.append("</table>\n").toString();
    }

    private static String checkbox(String name, boolean checked) {
        return "<input type=\"checkbox\" name=\"" + name + "\"" + (checked ? " checked" : "") + ">";
    }

    private static String input(String name, String value) {
        return "<input type=\"text\" name=\"" + name + "\" value=\"" + esc(value) + "\">\n";
    }

    private static String done() {
        return "<p>Done</p>";
    }

    private static String page(String title, String content) {
        return "<html><head><title>" + esc(title) + "</title></head><body>\n" + content + "\n</body></html>\n";
    }

    /**
     * Usage: RvAdminServer [-type rvd|rvrd|rvsd|rvsrd|rva|rvcache|rvgd] [-port 7580] [-login user:password]
     */
    public static void main(String[] args) throws IOException {
        String type = "rvrd", login = null;
        int port = 7580;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
            case "-type": type = args[i + 1]; break;
            case "-port": port = Integer.parseInt(args[i + 1]); break;
            case "-login": login = args[i + 1]; break;
            default:
                System.err.println("Usage: RvAdminServer [-type " + String.join("|", TYPES)
                        + "] [-port 7580] [-login user:password]");
                System.exit(1);
            }
        }
        RvAdminServer s = new RvAdminServer(type);
        if (login != null) {
            int i = login.indexOf(':');
            s.setLogin(login.substring(0, i), login.substring(i + 1));
        }
        s.start(port);
        System.out.println("Administration interface of " + type + " on http://localhost:" + s.getPort());
    }
}
