// The start command's launcher. It does the host's part that a device would do: it starts the
// stand-in signing server with its seed, launches MainMenuActivity under Robolectric, logs in on
// the login screen with the user and password it is given, and writes a PNG and the visible text
// of each screen it passes (login, the list, and a document when asked to open one) to out/.
// Run it through the README's start command; it is not part of the test suite.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calratec.digisignapp.activities.LoginActivity;
import com.calratec.digisignapp.activities.MainMenuActivity;
import com.calratec.macrodentalsigned.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import signserver.SignServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppLauncher {

    private final File out = new File(System.getProperty("start.out", "out"));
    private int screens;

    @Test
    public void start() throws Exception {
        SignServer server = SignServer.start(Paths.get(System.getProperty("start.seed", SignServer.DEFAULT_SEED.toString())));
        System.out.println("stand-in server: " + server.baseUrl());
        out.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MainMenuActivity.SERVER_URL_KEY, server.baseUrl()).commit();

        Robolectric.buildActivity(MainMenuActivity.class).setup();
        Activity login = Robolectric.buildActivity(LoginActivity.class, next(app, "the login screen")).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(System.getProperty("start.user", ""));
        ((EditText) login.findViewById(R.id.password)).setText(System.getProperty("start.password", ""));
        write(login, "login");
        login.findViewById(R.id.login).performClick();
        Intent main = waitFor(app, () -> shadowOf(app).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null)
                ? shadowOf(app).getNextStartedActivity() : null;
        if (main == null) {
            write(login, "login-failed");
            server.stop();
            return;
        }
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class, main).setup().get();
        waitFor(app, () -> {
            ListView list = menu.findViewById(R.id.to_be_signed_list);
            return list != null && list.getAdapter() != null;
        });
        write(menu, "documents");

        String open = System.getProperty("start.open", "");
        if (!open.isEmpty()) {
            ListView list = menu.findViewById(R.id.to_be_signed_list);
            int position = Integer.parseInt(open);
            list.performItemClick(list.getChildAt(position), position, position);
            waitFor(app, () -> {
                View pdfView = menu.findViewById(R.id.pdfView);
                return pdfView instanceof ViewGroup && ((ViewGroup) pdfView).getChildCount() > 0;
            });
            idle(2000);
            write(menu, "document");
        }
        server.stop();
    }

    private static Intent next(Application app, String what) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) throw new IllegalStateException("no " + what + " was started");
        return intent;
    }

    /** Runs the main looper until the condition holds or 30 seconds have passed. */
    private static boolean waitFor(Application app, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    private static void idle(long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void write(Activity activity, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // a device draws a screen frame after frame; the page view lays out its fields over its first frames
        for (int frame = 0; frame < 3; frame++) {
            root.draw(new Canvas(bitmap));
        }
        String base = String.format("%02d-%s", ++screens, name);
        try (FileOutputStream png = new FileOutputStream(new File(out, base + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        StringBuilder text = new StringBuilder();
        collect(root, text);
        if (ShadowToast.getTextOfLatestToast() != null) text.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        Files.write(new File(out, base + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("screen " + base + ":\n" + text);
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText().length() == 0 ? textView.getHint()
                    : textView.getTransformationMethod() == null ? textView.getText()
                    : textView.getTransformationMethod().getTransformation(textView.getText(), textView);
            if (shown != null && shown.length() > 0) text.append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
