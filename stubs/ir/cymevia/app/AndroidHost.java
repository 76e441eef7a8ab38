package ir.cymevia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.editor.Analyzer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the Android system's part for the app under Robolectric, the host here, and no more: it
 * creates EngineService and registers its binder for bindService, starts activities with the
 * intents their callers send, and lets the app's background threads and main looper run.
 */
public final class AndroidHost {
    private AndroidHost() {
    }

    /** Creates the engine service and answers bindService with its binder, as the system would. */
    public static EngineService registerEngineService() {
        Application app = RuntimeEnvironment.getApplication();
        EngineService service = Robolectric.buildService(EngineService.class).create().get();
        ComponentName name = new ComponentName(app, EngineService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
        return service;
    }

    /** Starts the activity that the intent names, through its whole start-up. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the manifest's launcher activity with the engine service registered. */
    public static Activity startLauncher() throws ClassNotFoundException {
        registerEngineService();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
    }

    /**
     * Lets the analyzer thread and the main looper run until done holds, for at most ten seconds;
     * the main looper's clock moves on 10 ms each round, as time passes on a device.
     */
    public static boolean settle(BooleanSupplier done) throws InterruptedException {
        long until = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Analyzer.analyzerHandler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > until) return false;
            Thread.sleep(10);
        }
    }
}
