// Stand-in for the signing server's storage: the in-memory state of the stand-in signing server
// (users, tokens, organisation, templates, documents), shared by all handler groups.
package signserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class Store {

    /** Dates travel as UTC strings such as 2024-01-31T09:15:00.000Z, like the client's adapter. */
    static final DateTimeFormatter DATES = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    public static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
        @Override
        public void write(JsonWriter out, Date date) throws IOException {
            if (date == null) out.nullValue(); else out.value(format(date));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) { in.nextNull(); return null; }
            return parse(in.nextString());
        }
    }).create();

    /** Template field lists the client reads as arrays. */
    static final String[] FIELD_LISTS = {"signatures", "editTextFields", "imageFields", "freeImageFields", "ocrFields",
            "biometricFields", "photoEvidenceFields", "textFields", "dropDownFields", "radioButtonFields",
            "checkBoxFields", "dateFields", "buttonFields", "additionalData"};

    public static final class User {
        public String username, password, firstName, lastName, email;
        public boolean autoLogin;
        public JsonArray grants = new JsonArray();
    }

    public static final class Token {
        public final String user;
        public final long expiresAt;

        Token(String user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    public static final class Attachment {
        public String id, fileName, contentType;
        public byte[] content;
    }

    public static final class Template {
        public String id, name;
        public volatile Date updatedAt;
        public volatile byte[] pdf;
        public JsonObject fields;
        public final List<Attachment> attachments = new CopyOnWriteArrayList<>();
    }

    public static final class Document {
        public String id, createdBy, templateId;
        public Date createdAt;
        /** Everything the owner sent: name, status, recipients, pdfTemplate, pdfTemplateData, ... */
        public JsonObject meta = new JsonObject();
        public volatile byte[] pdf;
        public final Set<String> signedBy = ConcurrentHashMap.newKeySet();
        public final List<Attachment> attachments = new CopyOnWriteArrayList<>();
        public final List<JsonObject> history = new CopyOnWriteArrayList<>();

        public String status() {
            return str(meta, "status");
        }

        public JsonObject template() {
            return meta.getAsJsonObject("pdfTemplate");
        }
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    public final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** Api key → username; an api key is accepted wherever an access token is. */
    public final Map<String, String> apiKeys = new ConcurrentHashMap<>();
    public final Map<String, Template> templates = new ConcurrentHashMap<>();
    public final Map<String, Document> documents = new ConcurrentHashMap<>();
    public final List<JsonObject> registrations = new CopyOnWriteArrayList<>();
    public final Map<String, String> passwordResets = new ConcurrentHashMap<>();
    public final JsonObject organisation = new JsonObject();
    public volatile int tokenSeconds = 3600;
    private final AtomicInteger ids = new AtomicInteger();

    /** A new URL-safe id such as "doc-12", not yet a key of taken. */
    public String newId(String prefix, Map<String, ?> taken) {
        String id;
        do {
            id = prefix + "-" + ids.incrementAndGet();
        } while (taken.containsKey(id));
        return id;
    }

    /** Issues an access token for the user, living the given seconds (negative: already expired). */
    public String issue(String user, int seconds) {
        String access = "AT-" + UUID.randomUUID();
        accessTokens.put(access, new Token(user, System.currentTimeMillis() + seconds * 1000L));
        return access;
    }

    /** The user behind a bearer credential, or null when it is unknown or expired. */
    public User userFor(String credential) {
        if (credential == null) return null;
        String name = apiKeys.get(credential);
        Token token = accessTokens.get(credential);
        if (name == null && token != null && token.expiresAt > System.currentTimeMillis()) name = token.user;
        return name == null ? null : users.get(name);
    }

    public User userByEmailOrName(String key) {
        for (User u : users.values()) {
            if (u.username.equals(key) || key.equalsIgnoreCase(u.email)) return u;
        }
        return null;
    }

    /** True when the user is one of the document's recipients (by e-mail or name). */
    public boolean isRecipient(Document doc, User user) {
        JsonElement recipients = doc.meta.get("recipients");
        if (recipients == null || !recipients.isJsonArray()) return false;
        for (JsonElement r : recipients.getAsJsonArray()) {
            JsonObject o = r.getAsJsonObject();
            if (user.username.equals(str(o, "name")) || (user.email != null && user.email.equalsIgnoreCase(str(o, "email")))) return true;
        }
        return false;
    }

    public boolean visible(Document doc, User user) {
        return user.username.equals(doc.createdBy) || isRecipient(doc, user);
    }

    public List<Document> visibleDocuments(User user) {
        List<Document> list = new ArrayList<>();
        for (Document d : documents.values()) if (visible(d, user)) list.add(d);
        list.sort((a, b) -> b.createdAt.compareTo(a.createdAt));
        return list;
    }

    /** Appends an event to the document's history log. */
    public void log(Document doc, String user, String operation, String detail) {
        JsonObject e = new JsonObject();
        e.addProperty("docId", doc.id);
        e.addProperty("docName", str(doc.meta, "name"));
        e.addProperty("user", user);
        e.addProperty("operation", operation);
        e.addProperty("detail", detail);
        e.addProperty("date", format(new Date()));
        doc.history.add(e);
    }

    /** A template with every field list present as an array. */
    static JsonObject normalise(JsonElement template) {
        JsonObject t = template != null && template.isJsonObject() ? template.getAsJsonObject().deepCopy() : new JsonObject();
        for (String list : FIELD_LISTS) {
            if (!(t.get(list) instanceof JsonArray)) t.add(list, new JsonArray());
        }
        return t;
    }

    public static String format(Date date) {
        return DATES.format(date.toInstant());
    }

    public static Date parse(String s) {
        return Date.from(Instant.from(DATES.parse(s)));
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonObject parseObject(String json) {
        JsonElement e = json == null || json.trim().isEmpty() ? null : JsonParser.parseString(json);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }
}
