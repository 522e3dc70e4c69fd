/*
 * Stand-in for the app's backend server (the real one can't be had): a small HTTP server on this
 * machine's loopback that answers the calls listed in the project's endpoint notes from data it
 * is seeded with (stubs/server/data/seed.json) and from what the app uploads. Content, database
 * and upload files are files it holds (stubs/server/data/files, uploads in a temp folder).
 * Device validation, products, subscriptions, content drives and the key store answer
 * refused/unpaid unless a test's own call allows them.
 * Start: java -cp target/test-classes backend.BackendServer [port] [seed file]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.BackendStore.has;
import static backend.BackendStore.list;
import static backend.BackendStore.number;
import static backend.BackendStore.overlaps;
import static backend.BackendStore.text;

public class BackendServer {

    public static final int DEFAULT_PORT = 18080;
    public static final Path DEFAULT_SEED = Paths.get("stubs/server/data/seed.json");

    interface Route {
        void handle(Req r) throws IOException;
    }

    private final BackendStore store;
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    /** Encodes the key store answer as the app's CryptoUtils expects; null = keys refused. */
    private volatile UnaryOperator<String> keyEncoder;

    public BackendServer() throws IOException {
        this(DEFAULT_SEED);
    }

    public BackendServer(Path seedFile) throws IOException {
        store = new BackendStore(seedFile);
        registerRoutes();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer backend = new BackendServer(args.length > 1 ? Paths.get(args[1]) : DEFAULT_SEED).start(port);
        System.out.println("Backend stand-in listening on " + backend.baseUrl());
    }

    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        server.start();
        return this;
    }

    /** Stops serving and drops what was uploaded. */
    public void stop() throws IOException {
        server.stop(0);
        executor.shutdownNow();
        try (Stream<Path> files = Files.walk(store.uploadDir)) {
            for (Path f : (Iterable<Path>) files.sorted((a, b) -> b.compareTo(a))::iterator) {
                Files.delete(f);
            }
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + getPort();
    }

    // ---- Calls for tests: data, and the answers of the licence and purchase endpoints ----

    public BackendStore store() {
        return store;
    }

    /** Saves a content object (JSON text with "nid") of a kind and lists it in the modified feed. */
    public void putObject(String kind, String json) {
        store.putObject(kind, object(json));
    }

    public boolean deleteObject(String kind, String nid) {
        return store.deleteObject(kind, nid);
    }

    /** Adds any record (a notification, a note, a feed entry, a user ...). */
    public void addRecord(String kind, String json) {
        store.add(kind, object(json));
    }

    /** The records of a kind as JSON text, e.g. what the app uploaded. */
    public String records(String kind) {
        return Json.write(store.all(kind));
    }

    /** A file the stand-in serves under /sites/default/files/. */
    public void putFile(String relativePath, byte[] bytes) throws IOException {
        store.writeFile(relativePath, bytes);
    }

    /** Replaces a setting the stand-in answers with (sync_settings, video_view_settings, app_version ...). */
    public void setSetting(String name, String json) {
        store.settings.put(name, Json.parse(json));
    }

    /** Device validation answers 200 for this user and device (else 403). */
    public void allowDevice(String uid, String deviceId) {
        store.add("device", new LinkedHashMap<>(Map.of("uid", uid, "deviceid", deviceId)));
    }

    /** USER_PRODUCTS lists this product for the user (a user with none is refused, 403). */
    public void grantProduct(String uid, String productJson) {
        Map<String, Object> product = object(productJson);
        product.put("uid", uid);
        store.add("product", product);
        store.feed("product", text(product.get("nid")), "created", store.tick(), uid);
    }

    /** The subscription list of the user holds this subscription (else it is empty). */
    public void grantSubscription(String uid, String subscriptionJson) {
        Map<String, Object> subscription = object(subscriptionJson);
        subscription.put("uid", uid);
        store.add("subscription", subscription);
    }

    /** The content drive check answers status 200 for this chip (else 403). */
    public void acceptContentDrive(String uid, String chipId) {
        store.add("sdcard_valid", new LinkedHashMap<>(Map.of("uid", uid, "chipid", chipId)));
    }

    /** The key store answers the user's key JSON through this encoder (without one, 403). */
    public void issueContentKeys(UnaryOperator<String> encoder) {
        keyEncoder = encoder;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> object(String json) {
        return (Map<String, Object>) Json.parse(json);
    }

    // ---- Requests ----

    static final class Req {
        final HttpExchange ex;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq)).replaceFirst("^\\?+", "");
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                // the app may repeat a parameter (uid, lang, requestfrom): the first non-empty wins
                if (!name.isEmpty() && params.getOrDefault(name, "").isEmpty()) {
                    params.put(name, value);
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
        }

        String p(String name) {
            return params.getOrDefault(name, "");
        }

        String base() {
            String host = ex.getRequestHeaders().getFirst("Host");
            return "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
        }

        /** The posted JSON: raw, percent-encoded as HttpHelper.post sends it, or as "content=". */
        Object json() {
            String text = new String(body, StandardCharsets.UTF_8).trim().replaceFirst("^content=", "");
            if (text.isEmpty()) {
                return null;
            }
            try {
                return Json.parse(text);
            } catch (RuntimeException raw) {
                return Json.parse(percentDecode(text));
            }
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> jsonObject() {
            Object value = json();
            return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
        }

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> jsonArray() {
            Object value = json();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object item : value instanceof List ? (List<Object>) value : value == null ? List.of() : List.of(value)) {
                if (item instanceof Map) {
                    out.add((Map<String, Object>) item);
                }
            }
            return out;
        }

        void send(int code, String type, byte[] data) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            boolean noBody = data.length == 0 || ex.getRequestMethod().equals("HEAD");
            ex.sendResponseHeaders(code, noBody ? -1 : data.length);
            try (OutputStream out = ex.getResponseBody()) {
                if (!noBody) {
                    out.write(data);
                }
            }
        }

        void json(int code, Object value) throws IOException {
            send(code, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        void text(int code, String text) throws IOException {
            send(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** 200 with the whole bytes, or 206 with the part a "Range: bytes=n-[m]" header asks for. */
        void bytes(String type, byte[] data) throws IOException {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)")
                    .matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
            if (!range.matches()) {
                send(200, type, data);
                return;
            }
            long start = Long.parseLong(range.group(1));
            long end = range.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(range.group(2)), data.length - 1);
            if (start >= data.length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            byte[] part = new byte[(int) (end - start + 1)];
            System.arraycopy(data, (int) start, part, 0, part.length);
            send(206, type, part);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Decodes %XX escapes only ('+' stays), as CommonUtils.urlEncode writes them. */
    static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < in.length; i++) {
            if (in[i] == '%' && i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0 && Character.digit(in[i + 2], 16) >= 0) {
                out.write(Character.digit(in[i + 1], 16) * 16 + Character.digit(in[i + 2], 16));
                i += 2;
            } else {
                out.write(in[i]);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            if (r.path.startsWith("/api/")) {
                Route route = routes.get(r.path.substring(5).toLowerCase());
                if (route == null) {
                    route = patternRoute(r.path.substring(5));
                }
                route.handle(r);
            } else if (r.path.startsWith("/sites/default/files/")) {
                serveFile(r, decode(r.path.substring("/sites/default/files/".length())));
            } else if (r.path.startsWith("/database/") && r.path.endsWith(".zip")) {
                String name = r.path.substring("/database/".length(), r.path.length() - 4);
                sendDatabase(r, store.find("database", "name", name));
            } else if (r.path.startsWith("/upload/")) {
                storeSignedUpload(r, decode(r.path.substring("/upload/".length())));
            } else {
                r.text(404, "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] message = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, message.length);
            ex.getResponseBody().write(message);
        } finally {
            ex.close();
        }
    }

    /** Paths built from config type names: get<type>fromid, download<type>[/zip], test_collection/<bucket>quiz. */
    private Route patternRoute(String name) {
        Matcher m;
        if ((m = Pattern.compile("get(\\w+)fromid").matcher(name)).matches()) {
            String kind = m.group(1);
            // books and support docs are asked for as resources (event names book-, supportdoc-)
            List<String> kinds = kind.equals(store.kind("resource"))
                    ? List.of(kind, store.kind("book"), store.kind("supportdoc")) : List.of(kind);
            return r -> {
                Map<String, Object> object = kinds.stream().map(k -> store.find(k, "nid", r.p("nid")))
                        .filter(o -> o != null).findFirst().orElse(null);
                if (object == null) {
                    r.text(404, "no " + kind + " " + r.p("nid"));
                } else {
                    // a caption (CLIPPING_CAPTION_API) comes as one object, the others in an array
                    r.json(200, kind.equals(store.kind("caption")) ? object : List.of(object));
                }
            };
        }
        if ((m = Pattern.compile("test_collection/(active|upcoming|attempted|missed)quiz").matcher(name)).matches()) {
            String bucket = m.group(1);
            return r -> r.json(200, collectionQuizzes(r).stream().filter(q -> bucket(q, r.p("uid")).equals(bucket))
                    .map(q -> {
                        Map<String, Object> copy = new LinkedHashMap<>(q);
                        copy.put("groups", Json.write(list(q.get("groups"))));
                        return copy;
                    }).collect(Collectors.toList()));
        }
        if (Pattern.matches("download\\w+(/zip)?", name)) {
            return this::download;
        }
        return r -> r.text(404, "no route " + name);
    }

    private void registerRoutes() {
        // §1 databases and keys
        routes.put("database_url", r -> databaseFile(r, "database_name"));
        routes.put("database_lookup", r -> databaseFile(r, "database_url"));
        routes.put("db_update_status", r -> {
            Map<String, Object> db = store.all("database").stream()
                    .filter(d -> r.p("dbname").startsWith(text(d.get("name")))).findFirst().orElse(null);
            double since = number(r.p("timestamp"));
            since = since > 1e11 ? since / 1000 : since;
            r.json(200, Map.of("status", db != null && number(db.get("changed")) > since));
        });
        routes.put("keystore", r -> {
            UnaryOperator<String> encoder = keyEncoder;
            Map<String, Object> user = store.find("user", "uid", r.p("uid"));
            if (encoder == null || user == null || text(user.get("key")).isEmpty()) {
                r.text(403, "key refused");
            } else {
                r.text(200, encoder.apply(Json.write(Map.of("key", user.get("key"), "algo", "AES"))));
            }
        });
        routes.put("generate/s3uploadurl", r -> {
            // FileManager blanks the start of this JSON, so the two fields are picked out of the text
            String body = new String(r.body, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("\"filename\"\\s*:\\s*\"([^\"]+)\"").matcher(body);
            Matcher folder = Pattern.compile("\"path\"\\s*:\\s*\"([^\"]+)\"").matcher(body);
            if (!name.find()) {
                r.text(400, "no filename");
                return;
            }
            String path = (folder.find() ? folder.group(1) + "/" : "userdatabase/" + r.p("uid") + "/") + name.group(1);
            r.text(200, r.base() + "/upload/" + path);
        });

        // §2 objects-modified feed and queued content events
        Route feed = r -> {
            List<String> users = new ArrayList<>(list(r.p("userids")));
            users.add(r.p("uid"));
            List<Map<String, Object>> entries = store.since("feed", "changed", r.p("ts"), "").stream()
                    .filter(e -> text(e.get("uid")).isEmpty() || users.contains(text(e.get("uid"))))
                    .collect(Collectors.toList());
            if (entries.isEmpty()) {
                r.text(404, "nothing modified since " + r.p("ts"));
            } else {
                r.json(200, entries);
            }
        };
        routes.put("defaulturl", feed);
        routes.put("objects_modified", feed);
        routes.put("modified_objects_url", feed);
        for (String[] byNid : new String[][] {{"category", "category"}, {"course", "course"}, {"chapter", "chapter"},
                {"quiz", "quiz"}, {"quiz_url", "quiz"}, {"folder", "folder"}, {"batch_schedule", "batch"},
                {"webinar_record", "webinar_record"}, {"webinar_record_url", "webinar_record"}}) {
            routes.put(byNid[0], r -> {
                Map<String, Object> object = store.find(store.kind(byNid[1]), "nid", r.p("nid"));
                if (object == null) {
                    r.text(404, "no " + byNid[1] + " " + r.p("nid"));
                } else {
                    r.json(200, List.of(object));
                }
            });
        }
        routes.put("caption_detail", r -> {
            Map<String, Object> caption = store.find(store.kind("caption"), "nid", r.p("nid"));
            if (caption == null) {
                r.text(404, "no caption " + r.p("nid"));
            } else {
                r.json(200, caption);
            }
        });
        routes.put("courses_for_category", r -> r.json(200, coursesOf(r.p("nid"), r.p("groupid"))));
        routes.put("chapters_for_course", r -> r.json(200, chaptersOf(r.p("nid"))));
        routes.put("resources_for_chapter", r -> r.json(200, resourcesOf(r.p("nid"))));
        routes.put("support_docs_for_chapter", r -> r.json(200, linked("supportdoc", "chapter", r.p("nid"))));
        routes.put("books_for_course", r -> r.json(200, linked("book", "course", r.p("nid"))));
        routes.put("quizzes_for_course", r -> r.json(200, store.where(store.kind("quiz"), q -> has(q.get("courses"), r.p("nid")))));
        routes.put("tag_properties", r -> r.json(200, store.where(store.kind("tag"),
                t -> text(t.get("nid")).equals(r.p("tag_id")) || text(t.get("tag_tid")).equals(r.p("tag_id")))));
        routes.put("user_groups", r -> {
            if (store.find("user", "uid", r.p("uid")) == null) {
                r.text(404, "no user " + r.p("uid"));
            } else {
                List<String> groups = store.groupsOf(r.p("uid"));
                r.json(200, store.where(store.kind("group"), g -> groups.contains(text(g.get("nid")))));
            }
        });
        routes.put("group_categories", r -> r.json(200, store.where(store.kind("category"), c -> has(c.get("group"), r.p("groupid")))));
        routes.put("category_details", this::categoryDetails);
        routes.put("user_products", r -> {
            List<Map<String, Object>> products = store.where("product", p -> text(p.get("uid")).equals(r.p("uid")));
            if (products.isEmpty()) {
                r.text(403, "no products paid for");
            } else {
                r.json(200, products);
            }
        });
        routes.put("video_breaks", r -> {
            Map<String, Object> breaks = new LinkedHashMap<>();
            for (Map<String, Object> b : store.where("video_break", b -> text(b.get("clippingNid")).equals(r.p("clip_id")))) {
                Map<String, Object> copy = new LinkedHashMap<>();
                b.forEach((k, v) -> copy.put(k, text(v)));
                breaks.put(text(b.get("breakId")), copy);
            }
            r.json(200, breaks);
        });
        routes.put("video_index", r -> r.json(200, store.where(store.kind("videoindex"), v -> text(v.get("clipping_nid")).equals(r.p("nid")))));
        routes.put("resource_path", r -> {
            Map<String, Object> resource = withFile(r.p("nid"));
            Map<String, Object> urls = new LinkedHashMap<>();
            for (String format : new String[] {"original", r.p("format")}) {
                String file = resource == null ? null : fileFor(resource, format);
                if (file != null) {
                    urls.put(format, r.base() + "/sites/default/files/" + file);
                }
            }
            if (urls.isEmpty()) {
                r.text(404, "no file for " + r.p("nid"));
            } else {
                r.json(200, List.of(Map.of("nid", r.p("nid"), "videourl", urls)));
            }
        });

        // §3 user data sync
        routes.put("getalllanguages", r -> r.json(200, store.all("language")));
        routes.put("userscheduleurl", r -> {
            List<String> groups = store.groupsOf(r.p("uid"));
            r.json(200, store.where(store.kind("batch"), b -> overlaps(b.get("groups"), groups)));
        });
        routes.put("video_view_settings_url", r -> r.json(200, store.settings.getOrDefault("video_view_settings", Map.of())));
        routes.put("video_view_history_url", r -> r.json(200, store.since("video_view_history", "timestamp", r.p("ts"), r.p("uid"))));
        Route viewHistoryUpload = r -> {
            Object posted = r.json();
            Object rows = posted instanceof Map ? ((Map<?, ?>) posted).get("videoviewed") : posted;
            // VideoViewSync.uploadCompleteHistory sends the array as a JSON string
            rows = rows instanceof String ? Json.parse((String) rows) : rows;
            int saved = 0;
            for (Object row : rows instanceof List ? (List<?>) rows : List.of()) {
                @SuppressWarnings("unchecked")
                Map<String, Object> record = new LinkedHashMap<>((Map<String, Object>) row);
                record.put("timestamp", store.tick());
                // the app reads a downloaded view's count as "count"
                record.putIfAbsent("count", record.getOrDefault("viewcount", "1"));
                store.upsert("video_view_history", record, "uid", "resourceid", "createdtime");
                saved++;
            }
            r.json(200, Map.of("saved", saved));
        };
        routes.put("upload_video_view_history_url", viewHistoryUpload);
        routes.put("complete_video_view_history_url", viewHistoryUpload);
        routes.put("vvh_upload_url", viewHistoryUpload);
        routes.put("pdfviewhistoryurl", r -> saveRecord(r, "pdf_view_history", r.jsonObject()));
        routes.put("notificationsurl", r -> {
            List<String> acked = store.where("notification_ack", a -> text(a.get("uid")).equals(r.p("uid")))
                    .stream().map(a -> text(a.get("nid"))).collect(Collectors.toList());
            r.json(200, store.since("notification", "modified", r.p("ts"), "").stream()
                    .filter(n -> text(n.get("uid")).isEmpty() || text(n.get("uid")).equals(r.p("uid")))
                    .filter(n -> r.p("type").isEmpty() || text(n.getOrDefault("type", r.p("type"))).equals(r.p("type")))
                    .filter(n -> !acked.contains(text(n.get("nid"))))
                    .sorted((a, b) -> Double.compare(number(b.get("modified")), number(a.get("modified")))).collect(Collectors.toList()));
        });
        routes.put("notificationackurl", r -> {
            store.add("notification_ack", new LinkedHashMap<>(Map.of("nid", r.p("nid"), "uid", r.p("uid"))));
            r.json(200, Map.of("nid", r.p("nid")));
        });
        routes.put("notessyncurl", r -> r.json(200, store.since("note", "changed", r.p("ts"), r.p("uid"))));
        routes.put("createnotesurl", r -> saveNotes(r, "create"));
        routes.put("updatenotesurl", r -> saveNotes(r, "update"));
        routes.put("deletenotesurl", r -> saveNotes(r, "delete"));
        routes.put("quiz_result_download", r -> r.json(200, store.since("quiz_result", "changed", r.p("ts"), r.p("uid"))));
        routes.put("quiz_result_upload", r -> {
            // a result with a temp_ id (or none) is new and gets the server's nid; "changed" moves on only for a changed result
            List<Map<String, Object>> saved = new ArrayList<>();
            for (Map<String, Object> result : r.jsonArray()) {
                String nid = text(result.get("nid"));
                if (nid.isEmpty() || nid.startsWith("temp_")) {
                    result.put("nid", String.valueOf(store.tick()));
                }
                Map<String, Object> old = store.find("quiz_result", "nid", text(result.get("nid")));
                Map<String, Object> before = old == null ? null : new LinkedHashMap<>(old);
                if (before != null) {
                    result.put("changed", before.remove("changed"));
                }
                Map<String, Object> after = new LinkedHashMap<>(result);
                after.remove("changed");
                if (!after.equals(before)) {
                    result.put("changed", store.tick());
                    store.upsert("quiz_result", result, "nid");
                }
                saved.add(result);
            }
            r.json(200, r.json() instanceof List ? saved : saved.isEmpty() ? Map.of() : saved.get(0));
        });
        routes.put("subscriptionurl", r -> r.json(200, store.where("subscription", s -> text(s.get("uid")).equals(r.p("uid")))));
        routes.put("reviewsfetchurl", r -> r.json(200, store.since("review", "reviewed_time", r.p("ts"), r.p("uid"))));
        routes.put("reviewuploadurl", r -> {
            Map<String, Object> review = r.jsonObject();
            review.put("reviewed_time", store.tick());
            store.upsert("review", review, "result_id");
            r.json(200, review);
        });
        routes.put("scormfetchurl", r -> {
            String uid = text(r.jsonObject().getOrDefault("uid", r.p("uid")));
            List<Map<String, Object>> results = store.since("scorm_result", "updated", r.p("updated"), uid);
            int page = (int) number(store.settings.getOrDefault("scorm_page_size", 20));
            // 201 tells the app that more pages follow, 200 that this is the last one
            r.json(results.size() > page ? 201 : 200, results.subList(0, Math.min(page, results.size())));
        });
        Route scormUpload = r -> {
            Map<String, Object> result = r.jsonObject();
            result.putIfAbsent("nid", r.p("nid"));
            result.putIfAbsent("uid", r.p("uid"));
            result.put("updated", store.tick());
            store.upsert("scorm_result", result, "uid", "nid");
            r.json(200, result);
        };
        routes.put("scormuploadurl", scormUpload);
        routes.put("scrom_upload_url", scormUpload);
        routes.put("sdcardurl", r -> {
            boolean valid = !store.where("sdcard_valid", c -> text(c.get("chipid")).equals(r.p("chipid"))
                    && text(c.get("uid")).equals(r.p("uid"))).isEmpty();
            r.json(200, List.of(Map.of("status", valid ? 200 : 403,
                    "message", valid ? "content drive valid" : "content drive not registered for this user")));
        });
        routes.put("device_validation", r -> {
            boolean valid = !store.where("device", d -> text(d.get("uid")).equals(r.p("uid"))
                    && text(d.get("deviceid")).equals(r.p("deviceid"))).isEmpty();
            if (valid) {
                r.json(200, Map.of("status", "valid"));
            } else {
                r.text(403, "device not registered");
            }
        });
        routes.put("sync_settings", r -> r.json(200, store.settings.getOrDefault("sync_settings", Map.of())));
        routes.put("user_sdcards", r -> r.json(200, store.where("sdcard", c -> text(c.get("uid")).equals(r.p("uid")))));
        routes.put("learning_path", r -> r.json(200, store.where("learning_path", l -> text(l.get("uid")).equals(r.p("uid")))));
        routes.put("learning_path_settings", r -> r.json(200, store.settings.getOrDefault("learning_path_settings", Map.of())));
        routes.put("program_list", r -> r.json(200, store.all("program")));
        routes.put("course_status_download", r -> r.json(200, store.where("course_status", c -> text(c.get("uid")).equals(r.p("uid")))));
        routes.put("course_status_upload", r -> {
            List<Map<String, Object>> rows = r.jsonArray();
            for (Map<String, Object> row : rows) {
                store.upsert("course_status", row, "uid", "nid");
            }
            r.json(200, Map.of("saved", rows.size()));
        });
        routes.put("contest_download", r -> {
            double since = number(r.p("ts"));
            r.json(200, store.where("contest", c -> text(c.get("uid")).equals(r.p("uid"))
                    && number(((Map<?, ?>) c.get("objectvalue")).get("timestamp")) > since));
        });
        routes.put("contest_upload", r -> {
            Map<String, Object> value = r.jsonObject();
            long id = store.tick();
            value.put("timestamp", id);
            Map<String, Object> contest = new LinkedHashMap<>();
            contest.put("objectid", String.valueOf(id));
            contest.put("uid", text(value.get("uid")));
            contest.put("objectvalue", value);
            store.add("contest", contest);
            r.json(200, Map.of("objectid", String.valueOf(id)));
        });
        routes.put("file_upload", this::fileUpload);
        routes.put("forum_question_submit", r -> saveRecord(r, "forum_question", r.jsonObject()));
        routes.put("searchuploadurl", r -> saveRecord(r, "search", r.jsonObject()));
        routes.put("getalltest_collection", r -> r.json(200, store.where("test_collection",
                c -> overlaps(c.get("groups"), list(r.p("groups"))))));
        routes.put("test_collection/getcount", r -> {
            Map<String, Object> counts = new LinkedHashMap<>();
            for (String bucket : new String[] {"active", "upcoming", "attempted", "missed"}) {
                counts.put(bucket, collectionQuizzes(r).stream().filter(q -> bucket(q, r.p("uid")).equals(bucket)).count());
            }
            r.json(200, counts);
        });

        // §4 content files
        routes.put("downloadposter", r -> {
            Path poster = store.file("posters/" + r.p("nid") + ".png");
            if (poster == null) {
                r.text(404, "no poster " + r.p("nid"));
            } else {
                r.bytes("image/png", Files.readAllBytes(poster));
            }
        });
        routes.put("download/usermeta", r -> saveRecord(r, "download_count",
                new LinkedHashMap<>(Map.of("nid", r.p("nid"), "uid", r.p("uid")))));
        routes.put("getm3u8file", r -> {
            Map<String, Object> resource = withFile(r.p("nid"));
            String file = resource == null ? null : fileFor(resource, "m3u8");
            if (file == null || !file.endsWith(".m3u8")) {
                r.text(404, "no stream for " + r.p("nid"));
            } else {
                r.text(200, r.base() + "/sites/default/files/" + file);
            }
        });

        // §5 app
        routes.put("app_ratings_url", r -> r.json(200, store.settings.getOrDefault("app_ratings", List.of())));
        routes.put("install_count_url", r -> saveRecord(r, "install", r.jsonObject()));
        routes.put("status_url", r -> saveRecord(r, "status", r.jsonObject()));
        routes.put("app_version", r -> r.json(200, store.settings.getOrDefault("app_version", Map.of())));
        routes.put("asset_update", r -> {
            Path folder = store.filesDir.resolve("asset_update");
            if (!Files.isDirectory(folder)) {
                r.text(404, "no asset update");
                return;
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip); Stream<Path> files = Files.walk(folder)) {
                for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    out.putNextEntry(new ZipEntry(folder.relativize(f).toString().replace('\\', '/')));
                    out.write(Files.readAllBytes(f));
                }
            }
            r.bytes("application/zip", zip.toByteArray());
        });
    }

    // ---- Route helpers ----

    private void saveRecord(Req r, String kind, Map<String, Object> record) throws IOException {
        record.putIfAbsent("nid", String.valueOf(store.tick()));
        record.put("server_time", store.tick());
        store.add(kind, record);
        r.json(200, record);
    }

    /** Notes are kept by the server's nid; a note the app created keeps its own id as client_nid. */
    private void saveNotes(Req r, String op) throws IOException {
        List<Map<String, Object>> done = new ArrayList<>();
        for (Map<String, Object> note : r.jsonArray()) {
            String nid = text(note.getOrDefault("server_nid", note.get("nid")));
            Map<String, Object> old = store.find("note", "nid", nid);
            if (old == null) {
                old = store.find("note", "client_nid", nid);
            }
            Map<String, Object> saved = new LinkedHashMap<>(old != null ? old : Map.of());
            saved.putAll(note);
            if (old == null) {
                saved.put("client_nid", nid);
                saved.put("nid", String.valueOf(store.tick()));
            } else {
                saved.put("nid", old.get("nid"));
            }
            saved.putIfAbsent("uid", r.p("uid"));
            // an update carries the note's delete flag as "op"
            saved.put("delete", op.equals("delete") || text(note.get("op")).equals("1") ? "1" : "0");
            saved.put("op", op);
            saved.put("changed", store.tick());
            store.upsert("note", saved, "nid");
            done.add(Map.of("nid", nid));
        }
        r.json(200, done);
    }

    /** The zip of a database chosen by the request's groups, or (redirect=false) where it is. */
    private void databaseFile(Req r, String field) throws IOException {
        List<String> groups = list(r.p("groups"));
        Map<String, Object> db = store.all("database").stream()
                .filter(d -> groups.isEmpty() || overlaps(d.get("groups"), groups)).findFirst().orElse(null);
        if (!r.p("redirect").equals("false")) {
            sendDatabase(r, db);
        } else if (db == null) {
            r.text(404, "no database for groups " + r.p("groups"));
        } else {
            String name = text(db.get("name"));
            String value = field.equals("database_name") ? "Database/" + name + ".zip"
                    : URLEncoder.encode(r.base() + "/database/" + name + ".zip", StandardCharsets.UTF_8);
            r.json(200, List.of(Map.of(field, value)));
        }
    }

    private void sendDatabase(Req r, Map<String, Object> db) throws IOException {
        Path file = db == null ? null : store.file(text(db.get("file")));
        if (file == null) {
            r.text(404, "no database");
            return;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(text(db.get("name")) + ".db"));
            out.write(Files.readAllBytes(file));
        }
        r.bytes("application/zip", zip.toByteArray());
    }

    /** The multipart PUT of a database backup to the URL that s3uploadurl handed out; GET reads it back. */
    private void storeSignedUpload(Req r, String path) throws IOException {
        if (r.body.length == 0) {
            serveFile(r, "upload/" + path);
            return;
        }
        store.writeFile("upload/" + path, multipartFile(r)[1]);
        r.text(200, "stored");
    }

    private void fileUpload(Req r) throws IOException {
        byte[][] part = multipartFile(r);
        String name = new String(part[0], StandardCharsets.UTF_8).replaceAll("[^\\w.-]", "_");
        String fid = String.valueOf(store.tick());
        String path = "uploads/" + fid + "/" + name;
        store.writeFile(path, part[1]);
        Map<String, Object> upload = new LinkedHashMap<>();
        upload.put("fid", fid);
        upload.put("uid", r.p("uid"));
        upload.put("type", r.p("type"));
        upload.put("filename", name);
        upload.put("filepath", r.base() + "/sites/default/files/" + path);
        store.add("upload", upload);
        r.json(200, List.of(upload));
    }

    /** {file name, bytes} of the multipart field "file"; a plain body is taken whole. */
    private static byte[][] multipartFile(Req r) {
        String type = String.valueOf(r.ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        if (boundary.find()) {
            String delimiter = "--" + boundary.group(1);
            for (String part : body.split(Pattern.quote(delimiter))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"file\"")) {
                    Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
                    String content = part.substring(headerEnd + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
                    return new byte[][] {(name.find() ? name.group(1) : "upload.bin").getBytes(StandardCharsets.ISO_8859_1),
                            content.getBytes(StandardCharsets.ISO_8859_1)};
                }
            }
        }
        return new byte[][] {"upload.bin".getBytes(StandardCharsets.ISO_8859_1), r.body};
    }

    private void serveFile(Req r, String relative) throws IOException {
        Path file = store.file(relative);
        if (file == null) {
            r.text(404, "no file " + relative);
        } else {
            r.bytes(contentType(relative), Files.readAllBytes(file));
        }
    }

    /** A content file or quiz package by nid (quizid for quizzes); playlists get absolute segment URLs. */
    private void download(Req r) throws IOException {
        String nid = r.p("quizid").isEmpty() ? r.p("nid") : r.p("quizid");
        Map<String, Object> object = withFile(nid);
        String format = r.p("stream").isEmpty() ? r.p("format") : r.p("stream");
        String relative = object == null ? null : fileFor(object, format);
        Path file = relative == null ? null : store.file(relative);
        if (file == null) {
            r.text(404, "no file for " + nid);
            return;
        }
        byte[] data = Files.readAllBytes(file);
        if (relative.endsWith(".m3u8")) {
            String folder = r.base() + "/sites/default/files/" + relative.substring(0, relative.lastIndexOf('/') + 1);
            StringBuilder playlist = new StringBuilder();
            for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
                boolean segment = !line.isBlank() && !line.startsWith("#") && !line.startsWith("http");
                playlist.append(segment ? folder + line.trim() + "?fname=" + line.trim() : line).append('\n');
            }
            data = playlist.toString().getBytes(StandardCharsets.UTF_8);
        }
        r.bytes(contentType(relative), data);
    }

    private Map<String, Object> withFile(String nid) {
        for (String role : new String[] {"resource", "quiz", "book", "supportdoc", "caption"}) {
            Map<String, Object> object = store.find(store.kind(role), "nid", nid);
            if (object != null && object.get("file") != null) {
                return object;
            }
        }
        return null;
    }

    /** The object's file: "file" is a path, or paths by format ("original" when none fits). */
    private static String fileFor(Map<String, Object> object, String format) {
        Object file = object.get("file");
        if (file instanceof Map) {
            Map<?, ?> byFormat = (Map<?, ?>) file;
            Object chosen = byFormat.containsKey(format) ? byFormat.get(format) : byFormat.get("original");
            return chosen == null ? null : text(chosen);
        }
        return file == null ? null : text(file);
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "mp4": return "video/mp4";
            case "pdf": return "application/pdf";
            case "m3u8": return "application/vnd.apple.mpegurl";
            case "ts": return "video/mp2t";
            case "png": return "image/png";
            case "jpg": return "image/jpeg";
            case "zip": return "application/zip";
            case "json": return "application/json";
            case "vtt": return "text/vtt";
            default: return "application/octet-stream";
        }
    }

    /** Objects of one kind whose field (named after another kind) lists the nid. */
    private List<Map<String, Object>> linked(String role, String parentRole, String nid) {
        return store.where(store.kind(role), o -> has(o.get(store.kind(parentRole)), nid));
    }

    /** Courses of a category, asked for by the category's tid (or nid), optionally of one group. */
    private List<Map<String, Object>> coursesOf(String tid, String groupId) {
        Map<String, Object> category = store.find(store.kind("category"), "tid", tid);
        String nid = category == null ? tid : text(category.get("nid"));
        return store.where(store.kind("course"), c -> (has(c.get(store.kind("category")), tid) || has(c.get(store.kind("category")), nid))
                && (groupId.isEmpty() || has(c.get("group"), groupId)));
    }

    /** Chapters of a course, in the order of the course's chapter list. */
    private List<Map<String, Object>> chaptersOf(String courseNid) {
        Map<String, Object> course = store.find(store.kind("course"), "nid", courseNid);
        List<String> order = course == null ? List.of() : list(course.get(store.kind("chapter")));
        List<Map<String, Object>> chapters = linked("chapter", "course", courseNid);
        chapters.sort((a, b) -> Integer.compare(rank(order, a), rank(order, b)));
        return chapters;
    }

    private static int rank(List<String> order, Map<String, Object> object) {
        int i = order.indexOf(text(object.get("nid")));
        return i < 0 ? Integer.MAX_VALUE : i;
    }

    /** Resources a chapter lists, then any resource that names the chapter. */
    private List<Map<String, Object>> resourcesOf(String chapterNid) {
        Map<String, Object> chapter = store.find(store.kind("chapter"), "nid", chapterNid);
        List<Map<String, Object>> resources = new ArrayList<>();
        for (String nid : chapter == null ? List.<String>of() : list(chapter.get(store.kind("resource")))) {
            Map<String, Object> resource = store.find(store.kind("resource"), "nid", nid);
            if (resource != null) {
                resources.add(resource);
            }
        }
        for (Map<String, Object> resource : linked("resource", "chapter", chapterNid)) {
            if (!resources.contains(resource)) {
                resources.add(resource);
            }
        }
        return resources;
    }

    /** One category with its courses, each with its chapters (their resources and documents), quizzes and books. */
    private void categoryDetails(Req r) throws IOException {
        Map<String, Object> category = store.find(store.kind("category"), "nid", r.p("nid"));
        if (category == null) {
            r.text(404, "no category " + r.p("nid"));
            return;
        }
        List<String> groups = list(r.p("groups"));
        Map<String, Object> details = new LinkedHashMap<>(category);
        List<Object> courses = new ArrayList<>();
        for (Map<String, Object> course : coursesOf(text(category.get("tid")), "")) {
            if (!groups.isEmpty() && !overlaps(course.get("group"), groups)) {
                continue;
            }
            Map<String, Object> c = new LinkedHashMap<>(course);
            List<Object> chapters = new ArrayList<>();
            for (Map<String, Object> chapter : chaptersOf(text(course.get("nid")))) {
                String nid = text(chapter.get("nid"));
                Map<String, Object> ch = new LinkedHashMap<>(chapter);
                ch.put(store.kind("resource"), resourcesOf(nid));
                ch.put("support_docs", linked("supportdoc", "chapter", nid));
                chapters.add(ch);
            }
            c.put(store.kind("chapter"), chapters);
            c.put("quiz", store.where(store.kind("quiz"), q -> has(q.get("courses"), text(course.get("nid")))));
            c.put("ebook", linked("book", "course", text(course.get("nid"))));
            courses.add(c);
        }
        details.put(store.kind("course"), courses);
        r.json(200, details);
    }

    /** The quizzes of the test collection nid, of the asked groups. */
    private List<Map<String, Object>> collectionQuizzes(Req r) {
        List<String> groups = list(r.p("groups"));
        return store.where(store.kind("quiz"), q -> has(q.get("test_collection"), r.p("nid"))
                && (groups.isEmpty() || overlaps(q.get("groups"), groups)));
    }

    /** attempted (a quiz_result of the user), upcoming, missed or active, by the quiz's start and end (s). */
    private String bucket(Map<String, Object> quiz, String uid) {
        String nid = text(quiz.get("nid"));
        if (!store.where("quiz_result", q -> text(q.get("uid")).equals(uid) && text(q.get("quiz")).equals(nid)).isEmpty()) {
            return "attempted";
        }
        double now = System.currentTimeMillis() / 1000.0;
        if (number(quiz.get("start_time")) > now) {
            return "upcoming";
        }
        double end = number(quiz.get("end_time"));
        return end > 0 && end < now ? "missed" : "active";
    }
}
