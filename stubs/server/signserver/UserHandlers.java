// Stand-in for the signing server's account endpoints: OAuth token grant and refresh, the users,
// registration, password reset and the organisation's brand and logo, answered from the Store.
package signserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import signserver.Router.Call;
import signserver.Router.Failure;
import signserver.Router.Reply;

/**
 * Registers the account routes on a Router and answers each from the shared Store, three through
 * open and the rest through secured. A client_credentials grant creates a new refresh token and
 * records it. A refresh_token grant returns that same refresh token with a fresh access token, and
 * nothing in this class removes refresh tokens. Failures are thrown as Failure with an HTTP
 * status, except token errors, which come back as a 401 JSON body. The logo is drawn anew on each
 * request from logoColor rather than read from storage.
 */
final class UserHandlers {

    private final Store store;

    UserHandlers(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.open("POST", "/oauth/access_token", this::token);
        r.secured("GET", "/user/me", c -> Reply.json(userJson(c.user)));
        r.secured("GET", "/user/{username}", this::user);
        r.secured("POST", "/user/me", this::updateSelf);
        r.secured("POST", "/user/password", this::updatePassword);
        r.secured("GET", "/user/grants/{grantType}", this::grants);
        r.open("POST", "/open/registration", this::registration);
        r.open("POST", "/open/password/reset", this::resetPassword);
        r.secured("GET", "/organisation/brand", c -> Reply.json(store.organisation));
        r.secured("GET", "/organisation/logo", this::logo);
    }

    /** client_credentials checks the user's password; refresh_token checks the refresh token only. */
    private Reply token(Call c) {
        Map<String, String> form = c.form();
        String user;
        String refresh;
        if ("refresh_token".equals(form.get("grant_type"))) {
            refresh = form.get("refresh_token");
            user = refresh == null ? null : store.refreshTokens.get(refresh);
            if (user == null) return tokenError("invalid_grant", "unknown refresh token");
        } else if ("client_credentials".equals(form.get("grant_type"))) {
            Store.User u = store.users.get(String.valueOf(form.get("client_id")));
            if (u == null || !u.password.equals(form.get("client_secret"))) return tokenError("invalid_grant", "wrong username or password");
            user = u.username;
            refresh = "RT-" + UUID.randomUUID();
            store.refreshTokens.put(refresh, user);
            System.out.println("sign-server: login " + user + " captcha=" + c.header("User-Captcha-Response") + " channel=" + c.header("User-Channel"));
        } else {
            return tokenError("unsupported_grant_type", "grant_type " + form.get("grant_type"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("access_token", store.issue(user, store.tokenSeconds));
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", store.tokenSeconds);
        o.addProperty("refresh_token", refresh);
        o.addProperty("scope", "all");
        return Reply.json(o);
    }

    private static Reply tokenError(String code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("error_description", description);
        return Reply.json(401, o);
    }

    private Reply user(Call c) {
        Store.User u = store.users.get(c.param("username"));
        if (u == null) throw new Failure(404, "no user " + c.param("username"));
        return Reply.json(userJson(u));
    }

    /** Changes the profile fields present in the body. */
    private Reply updateSelf(Call c) {
        JsonObject body = c.json();
        Store.User u = c.user;
        synchronized (u) {
            if (body.has("firstName")) u.firstName = Store.str(body, "firstName");
            if (body.has("lastName")) u.lastName = Store.str(body, "lastName");
            if (body.has("email")) u.email = Store.str(body, "email");
            if (body.has("autoLogin")) u.autoLogin = body.get("autoLogin").getAsBoolean();
        }
        return Reply.message("OK");
    }

    /** Needs newPassword; oldPassword, when sent, must match. */
    private Reply updatePassword(Call c) {
        JsonObject body = c.json();
        String newPassword = Store.str(body, "newPassword");
        if (newPassword == null || newPassword.isEmpty()) throw new Failure(400, "newPassword is required");
        if (body.has("oldPassword") && !c.user.password.equals(Store.str(body, "oldPassword"))) throw new Failure(400, "oldPassword does not match");
        c.user.password = newPassword;
        return Reply.message("OK");
    }

    private Reply grants(Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement g : c.user.grants) {
            if (c.param("grantType").equalsIgnoreCase(Store.str(g.getAsJsonObject(), "grantType"))) out.add(g);
        }
        return Reply.json(out);
    }

    /** Keeps the registration request; needs an organisation name and a contact e-mail not yet in use. */
    private Reply registration(Call c) {
        JsonObject body = c.json();
        String mail = Store.str(body, "contactMail");
        if (Store.str(body, "name") == null || mail == null) throw new Failure(400, "name and contactMail are required");
        if (store.userByEmailOrName(mail) != null) throw new Failure(409, mail + " is already registered");
        for (JsonObject o : store.registrations) {
            if (mail.equalsIgnoreCase(Store.str(o, "contactMail"))) throw new Failure(409, mail + " is already registered");
        }
        store.registrations.add(body);
        return Reply.message("OK");
    }

    /** Keeps a reset code for a known user (a real server would mail it). */
    private Reply resetPassword(Call c) {
        String username = Store.str(c.json(), "username");
        Store.User u = username == null ? null : store.userByEmailOrName(username);
        if (u == null) throw new Failure(404, "no user " + username);
        String code = UUID.randomUUID().toString().substring(0, 8);
        store.passwordResets.put(u.username, code);
        System.out.println("sign-server: password reset code for " + u.username + ": " + code);
        return Reply.message("OK");
    }

    /** A PNG square in the organisation's logoColor with a lighter inner square. */
    private Reply logo(Call c) throws IOException {
        String hex = Store.str(store.organisation, "logoColor");
        if (hex == null) throw new Failure(404, "the organisation has no logo");
        Color color = Color.decode(hex);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.setColor(color.brighter());
        g.fillRect(16, 16, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Reply.bytes(out.toByteArray(), "image/png");
    }

    static JsonObject userJson(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("username", u.username);
        o.addProperty("firstName", u.firstName);
        o.addProperty("lastName", u.lastName);
        o.addProperty("email", u.email);
        o.addProperty("autoLogin", u.autoLogin);
        return o;
    }
}
