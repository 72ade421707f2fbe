// Stand-in for the signing server's SMS one-time-password service: makes a code for the phone
// number and keeps it (printed to the log) instead of sending an SMS.
package signserver;

import com.google.gson.JsonArray;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import signserver.Router.Call;
import signserver.Router.Failure;
import signserver.Router.Reply;

final class OtpHandlers {

    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger messages = new AtomicInteger();
    /** Phone number (digits only) → the last code made for it. */
    final Map<String, String> codes = new ConcurrentHashMap<>();

    void register(Router r) {
        r.secured("POST", "/sms/otp", this::send);
    }

    /** SendOTPModel {phoneNumber}; the reply is the id of the message that would carry the code. */
    private Reply send(Call c) {
        String phone = Store.str(c.json(), "phoneNumber");
        String digits = phone == null ? "" : phone.replaceAll("[\\s()+-]", "");
        if (!digits.matches("\\d{7,15}")) throw new Failure(400, "phoneNumber " + phone + " is not a phone number");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(digits, code);
        String id = "sms-" + messages.incrementAndGet();
        System.out.println("sign-server: " + id + " to " + phone + ": one-time code " + code);
        JsonArray out = new JsonArray();
        out.add(id);
        return Reply.json(out);
    }
}
