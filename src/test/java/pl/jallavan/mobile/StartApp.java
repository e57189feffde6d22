/*
 * Runs the app from its launcher activity against the replacement server and records the screen it
 * reaches. The splash activity is set up, and the main looper is idled until it starts another
 * activity, which is then built from the recorded intent. That activity's visible texts are
 * printed depth-first, and its decor view is drawn into target/home.png.
 */
package pl.jallavan.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import pl.jallavan.mobile.ui.user.SplashScreenActivity;

/**
 * The start run (README): starts the replacement server, runs the app's launcher under
 * Robolectric up to the home screen, prints what the screen shows and writes
 * target/home.png. Not a test: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * AppRule starts the replacement server and registers the app's account authenticator before
     * the test.
     */
    @Rule
    public final AppRule server = new AppRule();

    @Test
    public void start() throws Exception {
        System.out.println("Replacement server at " + server.get().getUrl());
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        final Application app = RuntimeEnvironment.getApplication();
        // The splash screen moves on asynchronously, so Await idles the main looper until an
        // activity start is recorded and fails after twenty seconds.
        Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent home = shadowOf(app).getNextStartedActivity();
        // The started activity is built from its own intent, so it sees the extras the splash
        // screen passed.
        Activity activity = Robolectric.buildActivity(Class.forName(home.getComponent().getClassName())
                .asSubclass(Activity.class), home).setup().get();
        // Lets work that the new activity posted during setup run before the screen is read.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // Hidden views and everything under them are skipped, and empty text views print nothing.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
