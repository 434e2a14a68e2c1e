package com.jalvivia.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

import stubserver.StandInServer;

/** Shared set-up of the job tests: the stand-in server, the launcher's host, tab screens, courses. */
final class Fixtures {

    private Fixtures() {
    }

    /** Runs what is posted to the main thread. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs posted work until the condition holds (background tasks run on their own threads). */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the stand-in server and gives the package the signature a device would have. */
    static void host() {
        StandInServer.start();
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.jalvivia.android");
        info.signatures = new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
    }

    /** Launches the app as the launcher does and returns the tab host it opens. */
    static TabMain launch() {
        host();
        Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(TabMain.class, next).setup().get();
    }

    /** The intent TabMain gives the tab with this tag. */
    static Intent tabIntent(TabMain main, String tag) {
        ShadowTabHost tabs = shadowOf(main.getTabHost());
        return shadowOf(tabs.getSpecByTag(tag)).getContentAsIntent();
    }

    /** Starts a tab's screen inside TabMain, as the TabHost does on a device. */
    static <T extends Activity> ActivityController<T> openTab(TabMain main, String tag, Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, tabIntent(main, tag));
        shadowOf(controller.get()).setParent(main);
        return controller.setup();
    }

    /** Downloads a course from the stand-in server the way Update All does, and waits for it. */
    static void downloadCourse(int remoteCourseId) {
        new CourseLoaderThread(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()),
                remoteCourseId, false, true).run();
        idle();
    }
}
