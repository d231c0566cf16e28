package com.quanotra.skxwy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quanotra.skxwy.backend.BackendStandIn;
import com.quanotra.skxwy.entity.Simpleness;
import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientCallBack;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.util.PreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;

import cz.msebera.android.httpclient.Header;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app as its host does: the backend stand-in behind the address setting, and screens
 *  opened, settled and followed the way the app opens them. */
public final class AppRun implements AutoCloseable {

    public final BackendStandIn backend;
    /** the stand-in of the run under way, which settle() waits for */
    private static BackendStandIn current;
    private static boolean warm;

    public AppRun() throws Exception {
        this(null);
    }

    /** With a data folder, the stand-in answers from its files (stubs/data for the start). */
    public AppRun(Path data) throws Exception {
        VFunApplication.mHomeActivity = null;
        VFunApplication.payloadData.setLength(0);
        backend = data == null ? BackendStandIn.start() : BackendStandIn.start(data);
        System.setProperty(AsyncHttpClient.BACKEND_PROPERTY, backend.baseUrl());
        current = backend;
        if (!warm) {
            // The first request of a run is slow (the HTTP client starts up); make it here.
            warm = true;
            final boolean[] answered = {false};
            HttpClientUtils.newClient().get(backend.baseUrl() + "/warm-up", new TextHandler(0, new HttpClientCallBack() {
                @Override
                public void onTextSuccess(int code, Header[] headers, String text) {
                    answered[0] = true;
                }

                @Override
                public void onTextFailure(int code, Header[] headers, String text, Throwable error) {
                    answered[0] = true;
                }
            }));
            for (int i = 0; i < 250 && !answered[0]; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            backend.clearRequests();
        }
    }

    @Override
    public void close() {
        // Requests still under way are answered before the stand-in stops: a refused request is
        // retried after SystemClock.sleep, which moves the clock of whatever test runs then.
        for (int i = 0; i < 250 && backend.busy(300); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        current = null;
        System.clearProperty(AsyncHttpClient.BACKEND_PROPERTY);
        backend.stop();
    }

    /** A later launch: the guide was seen and the consent given, so the application's deferred
     *  set-up runs; a new process holds no push yet. */
    public static void laterLaunch() {
        VFunApplication.payloadData.setLength(0);
        Simpleness seen = new Simpleness();
        seen.setFirst(false);
        seen.save();
        PreferencesUtil.putBoolean("isFirstIn", false);
        RuntimeEnvironment.getApplication().onCreate();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(activity);
        return activity;
    }

    public static <T extends Activity> T open(Class<T> type) throws InterruptedException {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the screen that the activity started next, with the intent it was given, once it
     *  has been started. */
    public static Activity next(Activity activity) throws Exception {
        for (int i = 0; i < 20 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            settle(activity);
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen was started by " + activity.getClass().getSimpleName(), intent);
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Lets answers from the stand-in, posted work and animations run for about a second, and
     *  longer while the stand-in is still answering. */
    public static void settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 60 && (i < 12 || (current != null && current.busy(150))); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw(activity.getWindow().getDecorView());
        }
    }

    /** A finger drags the view past its end (up) or past its top (down) and lets go. */
    public static void pull(Activity activity, PullToRefreshBase<?> view, boolean up) throws InterruptedException {
        view.getRefreshableView().scrollTo(0, up ? 1000000 : 0);
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f, step = up ? -60 : 60;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
        settle(activity);
    }

    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        settle(activity);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text views under root that show the text. */
    public static List<TextView> withText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(withText(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    /** Settles until the stand-in has had a request on the path that matches and its answer has
     *  reached the screen, and returns the latest such (pages that load side by side send theirs
     *  in any order). */
    public static BackendStandIn.Request request(Activity activity, String path,
                                                 Predicate<BackendStandIn.Request> match) throws InterruptedException {
        settleUntil(activity, () -> current.last(path, match) != null && !current.busy(150));
        return current.last(path, match);
    }

    /** Settles until the stand-in has had a request on the path, and returns the latest. */
    public static BackendStandIn.Request request(Activity activity, String path) throws InterruptedException {
        return request(activity, path, r -> true);
    }

    /** Settles until the condition holds, for answers that take longer than one settle. */
    public static void settleUntil(Activity activity, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            settle(activity);
        }
        assertTrue(done.getAsBoolean());
    }
}
