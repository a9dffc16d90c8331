/*
 * Stand-in for the app's outside servers (annuaire.example, updates.example, api.example,
 * photos.example, uploads.example), which cannot be had here. One server answers for all of
 * them: plain http on 127.0.0.1:80, https on 127.0.0.1:443 with the key in
 * stubs/server/standin.p12. A run or a test points the names at it by settings only
 * (-Djdk.net.hosts.file=stubs/server/hosts, -Djavax.net.ssl.trustStore=stubs/server/standin.p12).
 * Its records are read from stubs/server/data.json (or the file named by -Dstandin.data) and
 * every answer is computed from them: paging, filters, members joined to their company and
 * commissions, access codes issued and checked, participations recorded.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer
{
    private static final String HOST = "127.0.0.1";
    private static final int HTTP_PORT = 80, HTTPS_PORT = 443;
    private static final String PASSWORD = "standin";
    private static final String SIGNATURE = "standin";

    private static StandInServer running;

    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool;
    private final JSONObject data;
    private final Path imgRoot;
    // Mutable state, guarded by this.
    private Object version;
    private final Map<String, String> codes = new HashMap<>();
    private final List<String> participations = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    // ------------------------------------------------------------------ life cycle

    /**
     * Starts the server once per JVM. Does nothing when it runs already, in this class loader or
     * in another one (Robolectric loads test classes once per sandbox): the ports then answer our
     * /standin/ping.
     */
    public static synchronized void start()
    {
        if (running != null)
            return;
        try
        {
            running = new StandInServer();
        }
        catch (BindException e)
        {
            if (!SIGNATURE.equals(control("GET", "/standin/ping")))
                throw new IllegalStateException("ports 80/443 are taken by something else than the stand-in", e);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("stand-in server failed to start: " + e, e);
        }
    }

    /** Stops the server started by this class loader, if any. */
    public static synchronized void stop()
    {
        if (running == null)
            return;
        running.http.stop(0);
        running.https.stop(0);
        running.pool.shutdownNow();
        running = null;
    }

    public static void main(String[] args) throws InterruptedException
    {
        start();
        System.out.println("stand-in listening on http://" + HOST + ":" + HTTP_PORT + " and https://" + HOST + ":" + HTTPS_PORT);
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ hooks for tests
    // They go through the server's own control routes, so they reach it whichever class loader
    // (or process) started it.

    /** Changes the published version that /versions/getLastAndroid answers. */
    public static void publish(String version, boolean etat, int device)
    {
        if (control("POST", "/standin/publish?version=" + enc(version) + "&etat=" + etat + "&device=" + device) == null)
            throw new IllegalStateException("stand-in server not reachable");
    }

    /** Makes /versions/getLastAndroid answer this text as it is, JSON or not. */
    public static void publishText(String text)
    {
        if (control("POST", "/standin/publish?text=" + enc(text)) == null)
            throw new IllegalStateException("stand-in server not reachable");
    }

    /** The last access code issued for this e-mail, or null. */
    public static String codeFor(String email)
    {
        String code = control("GET", "/standin/code?email=" + enc(email));
        return code == null || code.isEmpty() ? null : code;
    }

    /** The bodies posted to /events/participation, oldest first. */
    public static List<String> participations()
    {
        List<String> list = new ArrayList<>();
        String body = control("GET", "/standin/participations");
        if (body == null)
            throw new IllegalStateException("stand-in server not reachable");
        try
        {
            JSONArray array = new JSONArray(body);
            for (int i = 0; i < array.length(); i++)
                list.add(array.getString(i));
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private static String control(String method, String path)
    {
        try
        {
            HttpURLConnection con = (HttpURLConnection) new URL("http://" + HOST + ":" + HTTP_PORT + path).openConnection(Proxy.NO_PROXY);
            con.setRequestMethod(method);
            con.setConnectTimeout(2000);
            con.setReadTimeout(5000);
            if (con.getResponseCode() != 200)
                return null;
            try (InputStream in = con.getInputStream())
            {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        }
        catch (IOException e)
        {
            return null;
        }
    }

    private static String enc(String s)
    {
        try
        {
            return URLEncoder.encode(nz(s), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String dec(String s)
    {
        try
        {
            return URLDecoder.decode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ server

    private StandInServer() throws Exception
    {
        String dataFile = System.getProperty("standin.data", "stubs/server/data.json");
        Path dataPath = Paths.get(dataFile).toAbsolutePath();
        data = new JSONObject(new String(Files.readAllBytes(dataPath), StandardCharsets.UTF_8));
        version = new JSONObject(data.getJSONObject("version").toString());
        imgRoot = dataPath.getParent().resolve("img").normalize();

        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
        https = HttpsServer.create();
        try
        {
            https.bind(new InetSocketAddress(HOST, HTTPS_PORT), 0);
        }
        catch (IOException e)
        {
            http.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(dataPath.getParent().resolve("standin.p12"))));
        for (HttpServer server : new HttpServer[]{http, https})
        {
            server.createContext("/", this::handle);
            server.setExecutor(pool);
        }
        // The dispatcher threads inherit this thread's daemon flag, so a running stand-in never
        // keeps a test JVM alive.
        Thread starter = new Thread(() -> {
            http.start();
            https.start();
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private static SSLContext sslContext(Path p12) throws Exception
    {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12.toFile()))
        {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void handle(HttpExchange ex) throws IOException
    {
        try
        {
            String path = ex.getRequestURI().getPath();
            String[] s = path.replaceAll("^/+|/+$", "").split("/+");
            String route = s.length >= 2 ? s[0] + "/" + s[1] : s[0];
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/img/upload/"))
            {
                image(ex, path.substring("/img/upload/".length()));
                return;
            }
            Object answer;
            switch (route)
            {
                case "standin/ping": answer = SIGNATURE; break;
                case "standin/publish": answer = publishNow(query(ex)); break;
                case "standin/code": synchronized (this) { answer = nz(codes.get(key(query(ex).get("email")))); } break;
                case "standin/participations": synchronized (this) { answer = new JSONArray(participations).toString(); } break;
                case "versions/getLastAndroid": synchronized (this) { answer = version; } break;
                case "adherents/getAll": answer = wrap("adherent", page(members(), s, 2)); break;
                case "adherents/getAdherentByIdEntreprise": answer = membersOf(num(s, 2)); break;
                case "adherents/getCommissions": answer = commissionsOfMember(num(s, 2)); break;
                case "entreprises/getAll": answer = wrap("entreprise", page(companies(), s, 2)); break;
                case "entreprises/trie": answer = sortedCompanies(num(s, 2), num(s, 3)); break;
                case "posts/getAll": answer = wrap("post", page(posts(), s, 2)); break;
                case "posts/get": answer = wrap("post", byId(posts(), num(s, 2))); break;
                case "commissions/getAll": answer = wrap("commission", page(list("commissions"), s, 2)); break;
                case "commissions/get": answer = commission(num(s, 2)); break;
                case "events/getAll": answer = wrap("event", page(events(), s, 2)); break;
                case "events/participation": answer = participation(body); break;
                case "demandes/create": answer = demande(body); break;
                case "demandes/confirm": answer = confirm(body); break;
                default: answer = null;
            }
            if (answer == null)
                send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"not found\"}");
            else if (answer instanceof String)
                send(ex, 200, "text/plain; charset=utf-8", (String) answer);
            else
                send(ex, 200, "application/json; charset=utf-8", answer.toString());
        }
        catch (NumberFormatException e)
        {
            send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"not found\"}");
        }
        catch (JSONException e)
        {
            send(ex, 400, "application/json; charset=utf-8", "{\"error\":\"bad request\"}");
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"error\":\"server error\"}");
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException
    {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private void image(HttpExchange ex, String relative) throws IOException
    {
        Path file = imgRoot.resolve(dec(relative)).normalize();
        String type = Files.isRegularFile(file) ? Files.probeContentType(file) : null;
        if (!file.startsWith(imgRoot) || !Files.isRegularFile(file))
            send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"not found\"}");
        else
            send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    // ------------------------------------------------------------------ answers

    private synchronized Object publishNow(Map<String, String> q) throws JSONException
    {
        if (q.containsKey("text"))
            return version = q.get("text");
        version = new JSONObject().put("version", nz(q.get("version")))
                .put("etat", Boolean.parseBoolean(q.get("etat")))
                .put("device", Integer.parseInt(q.get("device")));
        return version;
    }

    /** Members joined with their company object and their commissions [{id, nom}]. */
    private List<JSONObject> members() throws JSONException
    {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : list("adherents"))
        {
            JSONObject company = byId(companies(), m.optInt("entreprises_id"));
            m.put("entreprise", company == null ? JSONObject.NULL : company);
            JSONArray commissions = new JSONArray();
            for (JSONObject c : list("commissions"))
                if (c.optInt("responsable_id") == m.optInt("id") || contains(c.optJSONArray("adherents_ids"), m.optInt("id")))
                    commissions.put(new JSONObject().put("id", c.optInt("id")).put("nom", c.optString("nom")));
            m.put("commissions", commissions);
            out.add(m);
        }
        return out;
    }

    /** Companies with their sectors [{id, nom}]. */
    private List<JSONObject> companies() throws JSONException
    {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : list("entreprises"))
        {
            JSONArray ids = e.optJSONArray("secteurs");
            JSONArray secteurs = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++)
            {
                JSONObject secteur = byId(list("secteurs"), ids.optInt(i));
                secteurs.put(secteur != null ? secteur : new JSONObject().put("id", ids.optInt(i)));
            }
            e.put("secteurs", secteurs);
            out.add(e);
        }
        return out;
    }

    private JSONArray membersOf(int companyId) throws JSONException
    {
        JSONArray out = new JSONArray();
        for (JSONObject m : members())
            if (m.optInt("entreprises_id") == companyId)
                out.put(m);
        return out;
    }

    private JSONObject commissionsOfMember(int memberId) throws JSONException
    {
        JSONObject m = byId(members(), memberId);
        return m == null ? null : new JSONObject().put("adherent", m);
    }

    private JSONArray sortedCompanies(int batiment, int secteur) throws JSONException
    {
        JSONArray out = new JSONArray();
        for (JSONObject e : companies())
        {
            boolean inSector = secteur == 0;
            JSONArray secteurs = e.getJSONArray("secteurs");
            for (int i = 0; i < secteurs.length(); i++)
                inSector |= secteurs.getJSONObject(i).optInt("id") == secteur;
            if ((batiment == 0 || e.optInt("batiments_id") == batiment) && inSector)
                out.put(e);
        }
        return out;
    }

    /** Posts newest first, each with its author as "adherent" {id, nom, prenom}. */
    private List<JSONObject> posts() throws JSONException
    {
        List<JSONObject> out = list("posts");
        for (JSONObject p : out)
        {
            JSONObject author = byId(list("adherents"), p.optInt("adherents_id"));
            if (author != null)
                p.put("adherent", new JSONObject().put("id", author.optInt("id"))
                        .put("nom", author.optString("nom")).put("prenom", author.optString("prenom")));
        }
        out.sort((a, b) -> b.optString("created").compareTo(a.optString("created")));
        return out;
    }

    private JSONObject commission(int id) throws JSONException
    {
        JSONObject c = byId(list("commissions"), id);
        if (c == null)
            return null;
        List<JSONObject> members = members();
        JSONArray adherents = new JSONArray();
        JSONArray ids = c.optJSONArray("adherents_ids");
        for (int i = 0; ids != null && i < ids.length(); i++)
        {
            JSONObject m = byId(members, ids.optInt(i));
            if (m != null)
                adherents.put(m);
        }
        JSONObject responsable = byId(members, c.optInt("responsable_id"));
        c.put("responsable", responsable == null ? JSONObject.NULL : responsable);
        c.put("adherents", adherents);
        return new JSONObject().put("commission", c);
    }

    /** Events by start date. */
    private List<JSONObject> events() throws JSONException
    {
        List<JSONObject> all = list("events");
        all.sort((a, b) -> a.optString("debut").compareTo(b.optString("debut")));
        return all;
    }

    private JSONObject participation(byte[] body) throws JSONException
    {
        String text = new String(body, StandardCharsets.UTF_8);
        synchronized (this)
        {
            participations.add(text);
        }
        System.out.println("participation: " + text);
        return success(true);
    }

    /** Access request {nom, prenom, tel, email, token}: a code only for a member's e-mail. */
    private JSONObject demande(byte[] body) throws JSONException
    {
        String email = key(fields(body).get("email"));
        boolean member = false;
        for (JSONObject m : list("adherents"))
            member |= !email.isEmpty() && email.equals(key(m.optString("email")));
        if (member)
        {
            String code = String.valueOf(100000 + random.nextInt(900000));
            synchronized (this)
            {
                codes.put(email, code);
            }
            System.out.println("access code for " + email + ": " + code);
        }
        return success(member);
    }

    private JSONObject confirm(byte[] body) throws JSONException
    {
        Map<String, String> f = fields(body);
        String issued;
        synchronized (this)
        {
            issued = codes.get(key(f.get("email")));
        }
        return success(issued != null && issued.equals(nz(f.get("code")).trim()));
    }

    private static JSONObject success(boolean ok) throws JSONException
    {
        return new JSONObject().put("reponse", new JSONObject().put("success", ok));
    }

    // ------------------------------------------------------------------ helpers

    /** Fresh copies of the records in data.json under this name. */
    private List<JSONObject> list(String name) throws JSONException
    {
        JSONArray array = new JSONArray(data.getJSONArray(name).toString());
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            out.add(array.getJSONObject(i));
        return out;
    }

    private static JSONObject byId(List<JSONObject> records, int id)
    {
        for (JSONObject r : records)
            if (r.optInt("id") == id)
                return r;
        return null;
    }

    private static boolean contains(JSONArray ids, int id)
    {
        for (int i = 0; ids != null && i < ids.length(); i++)
            if (ids.optInt(i) == id)
                return true;
        return false;
    }

    /** {limit}/{page} at s[from], s[from+1]; pages count from 1. */
    private static JSONArray page(List<JSONObject> records, String[] s, int from)
    {
        int limit = num(s, from), page = Math.max(num(s, from + 1), 1);
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * limit; i >= 0 && i < records.size() && i < page * limit; i++)
            out.put(records.get(i));
        return out;
    }

    private static JSONObject wrap(String name, Object value) throws JSONException
    {
        return value == null ? null : new JSONObject().put(name, value);
    }

    private static int num(String[] s, int i)
    {
        if (i >= s.length)
            throw new NumberFormatException("missing path segment");
        return Integer.parseInt(s[i]);
    }

    private static String nz(String s)
    {
        return s == null ? "" : s;
    }

    private static String key(String email)
    {
        return nz(email).trim().toLowerCase();
    }

    /** The fields of a JSON object body, as the app posts them. */
    private static Map<String, String> fields(byte[] body) throws JSONException
    {
        JSONObject o = new JSONObject(new String(body, StandardCharsets.UTF_8));
        Map<String, String> out = new HashMap<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); )
        {
            String k = it.next();
            out.put(k, o.isNull(k) ? null : o.optString(k));
        }
        return out;
    }

    private static Map<String, String> query(HttpExchange ex)
    {
        return decode(nz(ex.getRequestURI().getRawQuery()));
    }

    private static Map<String, String> decode(String form)
    {
        Map<String, String> out = new HashMap<>();
        for (String pair : form.split("&"))
        {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            out.put(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1)));
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
