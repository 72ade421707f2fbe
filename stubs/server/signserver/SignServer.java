// Stand-in for the signing server the app talks to (the real one cannot be had): a small HTTP
// server on 127.0.0.1 at a free port, serving requests in parallel from in-memory state that a
// JSON seed (seed.json beside this file) and the API calls themselves fill. Run it alone with
// main, or in-process with start(seed), which returns the running server and its base URL.
package signserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SignServer {

    /** The seed beside this file, relative to the project's root. */
    public static final Path DEFAULT_SEED = Paths.get("stubs/server/signserver/seed.json");

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;

    private SignServer(HttpServer http, ExecutorService executor, Store store) {
        this.http = http;
        this.executor = executor;
        this.store = store;
    }

    /** Starts a server on 127.0.0.1 at a free port (port 0) or the given port, filled from the seed. */
    public static SignServer start(Path seed, int port) throws IOException {
        Store store = new Store();
        load(store, Store.parseObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)));
        Router router = new Router(store);
        // handler groups; each registers its own routes on the router
        new UserHandlers(store).register(router);
        new TemplateHandlers(store).register(router);
        new DocumentHandlers(store).register(router);
        RemoteKeyHandlers remote = new RemoteKeyHandlers();
        remote.register(router);
        SigningHandlers signing = new SigningHandlers(store, remote);
        signing.register(router);
        new OpenLinkHandlers(store, signing).register(router);
        new BiometricHandlers().register(router);
        new IdCheckHandlers().register(router);
        new AuditHandlers(store).register(router);
        new OtpHandlers().register(router);
        new PushHandlers(store).register(router);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sign-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", router);
        http.start();
        return new SignServer(http, executor, store);
    }

    public static SignServer start(Path seed) throws IOException {
        return start(seed, 0);
    }

    /** For example http://127.0.0.1:41234 */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: [seed file] [port]; prints the base URL and serves until killed. */
    public static void main(String[] args) throws IOException {
        SignServer server = start(args.length > 0 ? Paths.get(args[0]) : DEFAULT_SEED, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.baseUrl());
    }

    /** Fills the store from the seed; template and document PDFs are made from their "pages". */
    static void load(Store store, JsonObject seed) throws IOException {
        if (seed.has("tokenSeconds")) store.tokenSeconds = seed.get("tokenSeconds").getAsInt();
        if (seed.has("organisation")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("organisation").entrySet()) store.organisation.add(e.getKey(), e.getValue());
        }
        store.organisation.addProperty("updatedAt", Store.format(new Date()));
        if (seed.has("apiKeys")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("apiKeys").entrySet()) store.apiKeys.put(e.getKey(), e.getValue().getAsString());
        }
        for (JsonElement e : array(seed, "users")) {
            Store.User user = Store.GSON.fromJson(e, Store.User.class);
            store.users.put(user.username, user);
        }
        for (JsonElement e : array(seed, "templates")) {
            JsonObject o = e.getAsJsonObject();
            Pdfs.Made made = Pdfs.make(pages(o), Store.str(o, "owner"));
            Store.Template t = new Store.Template();
            t.id = Store.str(o, "id");
            t.name = Store.str(o, "name");
            t.updatedAt = new Date();
            t.pdf = made.pdf;
            t.fields = Store.normalise(null);
            t.fields.add("signatures", made.signatures);
            t.fields.add("editTextFields", made.editTextFields);
            store.templates.put(t.id, t);
        }
        for (JsonElement e : array(seed, "documents")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            Store.Document d = new Store.Document();
            d.id = Store.str(o, "id");
            d.createdBy = Store.str(o, "createdBy");
            d.createdAt = o.has("createdAt") ? Store.parse(Store.str(o, "createdAt")) : new Date();
            // the fields are left for the owner to add: the app finds them at the PDF's tags
            d.pdf = Pdfs.make(pages(o), null).pdf;
            for (JsonElement s : array(o, "signedBy")) d.signedBy.add(s.getAsString());
            for (String key : new String[]{"id", "createdBy", "createdAt", "pages", "signedBy"}) o.remove(key);
            o.add("pdfTemplate", Store.normalise(o.get("pdfTemplate")));
            d.meta = o;
            store.documents.put(d.id, d);
            store.log(d, d.createdBy, "CREATE", "seed");
        }
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.get(key) instanceof JsonArray ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static List<List<String>> pages(JsonObject o) {
        List<List<String>> pages = new ArrayList<>();
        for (JsonElement page : array(o, "pages")) {
            List<String> lines = new ArrayList<>();
            for (JsonElement line : page.getAsJsonArray()) lines.add(line.getAsString());
            pages.add(lines);
        }
        return pages;
    }
}
