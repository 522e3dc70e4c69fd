/*
 * Stand-in for the data of the app's backend server (part of the backend stand-in, see
 * BackendServer): content objects, user records, settings and files, loaded from a seed file
 * (stubs/server/data/seed.json) and kept in memory while the stand-in runs.
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class BackendStore {

    /** Records by kind: content kinds are named as the app names its object types. */
    private final Map<String, List<Map<String, Object>>> data = new LinkedHashMap<>();
    final Map<String, Object> settings;
    private final Map<String, Object> types;
    /** Files from the seed (read only) and files written while running (uploads). */
    final Path filesDir;
    final Path uploadDir;
    private long clock;

    @SuppressWarnings("unchecked")
    public BackendStore(Path seedFile) throws IOException {
        Map<String, Object> seed = (Map<String, Object>) Json.parse(Files.readString(seedFile, StandardCharsets.UTF_8));
        settings = (Map<String, Object>) seed.getOrDefault("settings", new LinkedHashMap<>());
        types = (Map<String, Object>) seed.getOrDefault("types", new LinkedHashMap<>());
        clock = System.currentTimeMillis() / 1000;
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.getOrDefault("data", Map.of())).entrySet()) {
            for (Object item : (List<Object>) e.getValue()) {
                // content objects are stamped now and listed in the modified feed, so a first sync finds them
                if (types.containsValue(e.getKey())) {
                    putObject(e.getKey(), (Map<String, Object>) item);
                } else {
                    add(e.getKey(), (Map<String, Object>) item);
                }
            }
        }
        filesDir = seedFile.toAbsolutePath().getParent().resolve("files");
        uploadDir = Files.createTempDirectory("backend-uploads");
    }

    /** The kind (the app's type name) that plays a role, e.g. "resource" -> the OBJECT_VIDEO name. */
    public String kind(String role) {
        return String.valueOf(types.getOrDefault(role, role));
    }

    /** Server time in seconds; every call returns a later value than the one before. */
    public synchronized long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis() / 1000);
        return clock;
    }

    public synchronized List<Map<String, Object>> all(String kind) {
        return new ArrayList<>(data.getOrDefault(kind, List.of()));
    }

    public List<Map<String, Object>> where(String kind, Predicate<Map<String, Object>> test) {
        return all(kind).stream().filter(test).collect(Collectors.toList());
    }

    public Map<String, Object> find(String kind, String field, String value) {
        return all(kind).stream().filter(r -> text(r.get(field)).equals(value)).findFirst().orElse(null);
    }

    /** Records of a kind that belong to uid (when given) and whose time field is after since. */
    public List<Map<String, Object>> since(String kind, String timeField, String since, String uid) {
        double after = number(since);
        List<Map<String, Object>> list = where(kind, r -> (uid.isEmpty() || text(r.get("uid")).equals(uid))
                && number(r.get(timeField)) > after);
        list.sort(Comparator.comparingDouble(r -> number(r.get(timeField))));
        return list;
    }

    public synchronized void add(String kind, Map<String, Object> record) {
        data.computeIfAbsent(kind, k -> new ArrayList<>()).add(record);
    }

    /** Replaces the record of the kind whose key fields all match, or adds it. */
    public synchronized void upsert(String kind, Map<String, Object> record, String... keys) {
        List<Map<String, Object>> list = data.computeIfAbsent(kind, k -> new ArrayList<>());
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> old = list.get(i);
            boolean same = true;
            for (String key : keys) {
                same &= text(old.get(key)).equals(text(record.get(key)));
            }
            if (same) {
                list.set(i, record);
                return;
            }
        }
        list.add(record);
    }

    public synchronized boolean remove(String kind, String field, String value) {
        return data.getOrDefault(kind, new ArrayList<>()).removeIf(r -> text(r.get(field)).equals(value));
    }

    /** Saves a content object by nid, moves its "changed" on and lists it in the modified feed. */
    public synchronized Map<String, Object> putObject(String kind, Map<String, Object> object) {
        String nid = text(object.get("nid"));
        boolean existed = find(kind, "nid", nid) != null;
        long now = tick();
        object.put("changed", now);
        upsert(kind, object, "nid");
        feed(kind, nid, existed ? "modified" : "created", now, "");
        return object;
    }

    public synchronized boolean deleteObject(String kind, String nid) {
        boolean removed = remove(kind, "nid", nid);
        if (removed) {
            feed(kind, nid, kind.equals(kind("batch")) ? "deleted" : "delete", tick(), "");
        }
        return removed;
    }

    /** Lists a change in the objects-modified feed; books and support docs go as resources with a content_type. */
    public synchronized void feed(String kind, String nid, String operation, long changed, String uid) {
        Map<String, Object> entry = new LinkedHashMap<>();
        boolean book = kind.equals(kind("book"));
        if (book || kind.equals(kind("supportdoc"))) {
            entry.put("type", kind("resource"));
            entry.put("content_type", book ? "content/ebook" : "content/supporting doc");
        } else {
            entry.put("type", kind);
        }
        entry.put("operation", operation);
        entry.put("nid", nid);
        entry.put("changed", changed);
        if (!uid.isEmpty()) {
            entry.put("uid", uid);
        }
        add("feed", entry);
    }

    /** The groups a user belongs to, from the seed's users. */
    public List<String> groupsOf(String uid) {
        Map<String, Object> user = find("user", "uid", uid);
        return user == null ? List.of() : list(user.get("groups"));
    }

    /** A value as text; numbers keep no ".0" when whole. */
    public static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value.toString();
    }

    public static double number(Object value) {
        try {
            return Double.parseDouble(text(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A list-like value (JSON array, array as JSON text, comma list or single value) as texts. */
    public static List<String> list(Object value) {
        if (value instanceof String && ((String) value).trim().startsWith("[")) {
            value = Json.parse((String) value);
        }
        List<String> out = new ArrayList<>();
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                out.add(item instanceof Map ? text(((Map<?, ?>) item).get("nid")) : text(item));
            }
        } else if (value != null) {
            for (String part : text(value).split(",")) {
                if (!part.trim().isEmpty()) {
                    out.add(part.trim());
                }
            }
        }
        return out;
    }

    public static boolean has(Object listValue, String item) {
        return list(listValue).contains(item);
    }

    public static boolean overlaps(Object listValue, List<String> items) {
        return list(listValue).stream().anyMatch(items::contains);
    }

    /** A file the stand-in holds: an upload or test file first, else a seed file. */
    public Path file(String relative) {
        Path upload = uploadDir.resolve(relative).normalize();
        if (upload.startsWith(uploadDir) && Files.isRegularFile(upload)) {
            return upload;
        }
        Path seeded = filesDir.resolve(relative).normalize();
        return seeded.startsWith(filesDir) && Files.isRegularFile(seeded) ? seeded : null;
    }

    public Path writeFile(String relative, byte[] bytes) throws IOException {
        Path target = uploadDir.resolve(relative).normalize();
        if (!target.startsWith(uploadDir)) {
            throw new IOException("path outside the upload folder: " + relative);
        }
        Files.createDirectories(target.getParent());
        return Files.write(target, bytes);
    }
}
