package com.quanotra.skxwy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotra.skxwy.activity.main.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here (not a test: `mvn test` does not run it; the
 * README gives the command). The backend stand-in answers from stubs/data, and the address setting
 * points the app at it. From the launcher activity it follows the screens that the app opens by
 * itself and, for each, prints its class and visible texts and writes a picture under
 * target/start/. It ends at the first screen that waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        try (AppRun run = new AppRun(Paths.get("stubs/data"))) {
            Intent next = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                    .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            for (int n = 1; next != null && n <= 10; n++) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                Activity activity = AppRun.open(type, next);
                for (int i = 0; i < 2; i++) {
                    AppRun.settle(activity);
                }
                show(n, activity, front(activity));
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    /** The latest dialog shown over the activity, else the activity's window. */
    static View front(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    static void show(int n, Activity activity, View screen) throws Exception {
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        if (screen != activity.getWindow().getDecorView()) {
            texts(screen, texts);
        }
        System.out.println("[start] " + n + ". " + activity.getClass().getName() + ": " + texts);
        File dir = new File("target/start");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", n, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            AppRun.draw(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start]    picture: " + png.getPath());
    }

    static void texts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
