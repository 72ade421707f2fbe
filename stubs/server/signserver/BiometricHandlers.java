// Stand-in for the signing server's biometric signature service: keeps enrolled and saved ISO/IEC
// 19794-7 signatures per signer and verifies a new one against the enrolled ones by a simple
// comparison (same stroke count, similar duration and point count), not a real matcher.
package signserver;

import com.elnonor.isolib.data.IsoSignature;
import com.elnonor.isolib.data.SignPoint;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import signserver.Router.Call;
import signserver.Router.Failure;
import signserver.Router.Reply;

final class BiometricHandlers {

    private static final class Enrollment {
        String by;
        Date at;
        final List<double[]> samples = new CopyOnWriteArrayList<>();
    }

    private final Map<String, Enrollment> enrolled = new ConcurrentHashMap<>();
    private final Map<String, List<String>> saved = new ConcurrentHashMap<>();

    void register(Router r) {
        r.secured("POST", "/signature/enroll", this::enroll);
        r.secured("GET", "/signature/enroll/{signerId}", c -> {
            Enrollment e = enrolled.get(c.param("signerId"));
            if (e == null) throw new Failure(404, c.param("signerId") + " is not enrolled");
            JsonObject o = new JsonObject();
            o.addProperty("enrolledBy", e.by);
            o.addProperty("enrolledAt", Store.format(e.at));
            return Reply.json(o);
        });
        r.secured("POST", "/signature/verify", this::verify);
        r.secured("POST", "/signature/save", this::save);
    }

    /** Adds the sent signatures (base64 ISO data) to the signer's references. */
    private Reply enroll(Call c) {
        JsonObject body = c.json();
        String signer = signer(body);
        if (!(body.get("biometrics") instanceof JsonArray) || body.getAsJsonArray("biometrics").size() == 0) throw new Failure(400, "biometrics are required");
        Enrollment e = enrolled.computeIfAbsent(signer, k -> new Enrollment());
        for (JsonElement b : body.getAsJsonArray("biometrics")) e.samples.add(features(b.getAsString()));
        synchronized (e) {
            if (e.by == null) {
                e.by = c.user.username;
                e.at = new Date();
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("message", "ENROLLED");
        o.addProperty("samples", e.samples.size());
        return Reply.json(o);
    }

    /** VERIFIED when a reference matches, DECLINED when none does, NOT_ENROLLED without references. */
    private Reply verify(Call c) {
        JsonObject body = c.json();
        String signer = signer(body);
        double[] probe = features(Store.str(body, "biometric"));
        Enrollment e = enrolled.get(signer);
        String result = e == null ? "NOT_ENROLLED" : "DECLINED";
        if (e != null) {
            for (double[] ref : e.samples) {
                if (ref[0] == probe[0] && similar(ref[1], probe[1]) && similar(ref[2], probe[2])) result = "VERIFIED";
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("message", result);
        return Reply.json(o);
    }

    /** Keeps a signer's signature as sent. */
    private Reply save(Call c) {
        JsonObject body = c.json();
        String signer = signer(body);
        String biometric = Store.str(body, "biometric");
        features(biometric);
        List<String> list = saved.computeIfAbsent(signer, k -> new CopyOnWriteArrayList<>());
        list.add(biometric);
        JsonObject o = new JsonObject();
        o.addProperty("message", "SAVED");
        o.addProperty("count", list.size());
        return Reply.json(o);
    }

    private static String signer(JsonObject body) {
        String signer = Store.str(body, "signerId");
        if (signer == null || signer.isEmpty()) throw new Failure(400, "signerId is required");
        return signer;
    }

    /** Stroke count, duration (the sum of DT, or the T span) and point count of ISO data. */
    static double[] features(String base64) {
        if (base64 == null) throw new Failure(400, "biometric is required");
        IsoSignature iso;
        try {
            iso = IsoSignature.fromIso(Pdfs.decode(base64));
        } catch (RuntimeException e) {
            throw new Failure(400, "biometric is no ISO signature: " + e.getMessage());
        }
        double strokes = 0, dt = 0, points = 0, first = Double.NaN, last = 0;
        for (List<SignPoint> signature : iso.getAllSignatures()) {
            boolean down = false;
            for (SignPoint p : signature) {
                if (p.isPenDown() && !down) strokes++;
                down = p.isPenDown();
                dt += p.getDT();
                if (Double.isNaN(first)) first = p.getTimestamp();
                last = p.getTimestamp();
                points++;
            }
        }
        return new double[]{strokes, Math.max(dt, Double.isNaN(first) ? 0 : last - first), points};
    }

    private static boolean similar(double a, double b) {
        double max = Math.max(a, b);
        return max == 0 || Math.min(a, b) / max >= 0.6;
    }
}
