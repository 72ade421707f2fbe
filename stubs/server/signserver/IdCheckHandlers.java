// Stand-in for the signing server's identity checks. The Turkish population registry (MERNIS)
// cannot be reached from here, so validateMernis checks what can be checked without it: every
// field filled, the birth year plausible and the T.C. identity number's two check digits. OCR of
// an ID image is not rebuilt either: validateId and only-ocr answer only from what they were sent.
package signserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Year;

import signserver.Router.Call;
import signserver.Router.Reply;

final class IdCheckHandlers {

    private static final String[] FIELDS = {"tckn", "name", "surname", "birthYear"};

    void register(Router r) {
        r.secured("POST", "/validation/validateMernis", c -> {
            String problem = problem(c.json());
            JsonObject o = new JsonObject();
            o.addProperty("mernisResult", problem == null);
            o.addProperty("message", problem == null ? "checked offline: fields and check digits" : problem);
            return Reply.json(o);
        });
        r.secured("POST", "/validation/validateId", this::validateId);
        r.open("POST", "/id/only-ocr", this::onlyOcr);
    }

    /** Checks the identity fields sent (at the top or under idInformation) and hands them back. */
    private Reply validateId(Call c) {
        JsonObject body = c.json();
        JsonObject id = body.get("idInformation") instanceof JsonObject ? body.getAsJsonObject("idInformation") : body;
        JsonObject o = new JsonObject();
        if (Store.str(id, "tckn") == null) {
            o.addProperty("validated", false);
            o.addProperty("message", "no identity data was sent; this server reads no ID images");
            return Reply.json(o);
        }
        JsonObject info = new JsonObject();
        for (String f : FIELDS) info.addProperty(f, Store.str(id, f));
        String problem = problem(info);
        o.add("idInformation", info);
        o.addProperty("validated", problem == null);
        o.addProperty("message", problem == null ? "checked offline: fields and check digits" : problem);
        return Reply.json(o);
    }

    /** No OCR here: says so and names the fields it was sent. */
    private Reply onlyOcr(Call c) {
        JsonObject body = c.json();
        JsonArray received = new JsonArray();
        for (String key : body.keySet()) received.add(key);
        JsonObject o = new JsonObject();
        o.addProperty("ocrDone", false);
        o.addProperty("message", "OCR of an image is not available on this server");
        o.add("received", received);
        return Reply.json(o);
    }

    /** Why the identity data fails, or null when what can be checked offline holds. */
    static String problem(JsonObject id) {
        for (String f : FIELDS) {
            String v = Store.str(id, f);
            if (v == null || v.trim().isEmpty()) return f + " is empty";
        }
        String year = Store.str(id, "birthYear").trim();
        if (!year.matches("\\d{4}") || Integer.parseInt(year) < 1900 || Integer.parseInt(year) > Year.now().getValue()) return "birthYear " + year + " is not a year of birth";
        String tckn = Store.str(id, "tckn").trim();
        if (!tckn.matches("[1-9]\\d{10}")) return "tckn must be 11 digits, the first not 0";
        int[] d = new int[11];
        for (int i = 0; i < 11; i++) d[i] = tckn.charAt(i) - '0';
        int odd = d[0] + d[2] + d[4] + d[6] + d[8], even = d[1] + d[3] + d[5] + d[7];
        int tenth = ((odd * 7 - even) % 10 + 10) % 10;
        int eleventh = (odd + even + d[9]) % 10;
        if (d[9] != tenth || d[10] != eleventh) return "tckn check digits do not match";
        return null;
    }
}
