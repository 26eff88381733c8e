/*
 * Runs the app in Robolectric by polling the intents it starts and building an activity for each.
 * Before each new activity is built, any open activity that is finishing is taken through pause,
 * stop and destroy. run advances the main looper's clock in step with real time, so network
 * threads can answer. show then prints each screen's visible text and writes a PNG of it.
 */
package com.hk43420.race668;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import stub.ApiServer;

/**
 * The start command (README), not a test: with the stub API server up, Robolectric creates the
 * application from the manifest and launches ActivitySplash as the launcher does. Then it plays
 * the host's part and no more: each activity the app asks for is started, and each screen
 * reached is printed (its name and visible text) and drawn to target/screens/. Nothing taps for
 * the user; it ends when no screen has been asked for in 10 s.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The stub server is stopped in finally, even if a screen fails.
        ApiServer server = ApiServer.standard();
        server.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), ActivitySplash.class.getName());
            List<ActivityController<? extends Activity>> open = new ArrayList<>();
            // setup takes the splash through create, start and resume, as the launcher would.
            open.add(Robolectric.buildActivity(ActivitySplash.class, launcher).setup());
            int screens = 0;
            show(open.get(0).get(), ++screens);
            // The quiet timer restarts after every new screen, so the loop ends only after 10 s
            // with no new request.
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() - quietSince < 10_000) {
                run(Duration.ofMillis(200));
                // Null means the app has asked for no activity since the last check.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null) {
                    continue;
                }
                // The class comes from the intent's explicit component.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Activities that called finish are taken down as the host would take them down.
                // The others stay open, like a back stack.
                for (ActivityController<? extends Activity> c : open) {
                    if (c.get().isFinishing()) {
                        c.pause().stop().destroy();
                    }
                }
                open.removeIf(c -> c.get().isDestroyed());
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
                open.add(controller);
                // Gives the new screen 3 s to load its data before it is drawn.
                run(Duration.ofSeconds(3));
                show(controller.get(), ++screens);
                quietSince = System.currentTimeMillis();
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper for about this long, letting the network threads answer. */
    private static void run(Duration duration) throws InterruptedException {
        // Each 50 ms step advances the looper clock and also sleeps 50 ms of real time, so
        // background threads can post their results. For example, 200 ms is four steps.
        for (long t = 0; t < duration.toMillis(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void show(Activity activity, int number) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        visibleText(root, text);
        System.out.println("== screen " + number + ": " + activity.getClass().getSimpleName() + "\n" + text);
        // Drawn at the decor view's laid-out size, using the native graphics mode set on the
        // class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + number + "-" + activity.getClass().getSimpleName() + ".png");
        // Creates target/screens the first time it is needed.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   drawn to " + png);
    }

    private static void visibleText(View view, StringBuilder text) {
        // A view that isn't visible is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines are flattened so each text fits on one indented line.
            text.append("   ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
