/*
 * Helper shared by the screen tests. It opens a player screen through a launcher intent, then
 * drains the services the screen asked to start and drives each through its lifecycle by hand,
 * because Robolectric records startService calls without running them. open calls runServices,
 * which idles the main looper between services so that work posted by one service can start the
 * next. await polls a condition for up to ten seconds while idling the main looper, for results
 * that background threads post back there, and titles reads what the screen's list adapter shows.
 */
package com.fenrono.iran.amardig;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part under Robolectric: opens screens as the launcher does and runs the services they start. */
final class ScreenHost {
    /**
     * Every player screen class, in a fixed order. The tests loop over this list, so a screen left
     * out of it is not exercised.
     */
    static final List<Class<? extends AudioplayerActivity>> SCREENS = Arrays.asList(
            Audioplayer_1588845983_53c163d738.class, Audioplayer_1588846083_0200d46468.class,
            Audioplayer_1588846179_7efa2a883b.class, Audioplayer_1588846272_f861bf40ab.class,
            Audioplayer_1588846361_093760b47c.class, Audioplayer_1588846475_11e20ffd91.class,
            Audioplayer_1588846578_e4905d2aed.class, Audioplayer_1588846676_e8b73d4b0b.class,
            Audioplayer_1588846816_6fd2d7a027.class, Audioplayer_1588846893_a6a0e2e3b5.class,
            Audioplayer_1588847710_45df346e92.class, Audioplayer_1588847791_4070236a20.class,
            Audioplayer_1588847870_9d5acd29bd.class, Audioplayer_1588848824_a50d931cba.class,
            Audioplayer_1588848904_83b8935334.class, Audioplayer_1588848996_cc0b6fe123.class,
            Audioplayer_1588849071_cc7868e880.class, Audioplayer_1588849161_e6d2b753fb.class,
            Audioplayer_1588849222_a1a0b06da6.class);

    private ScreenHost() {
    }

    /** Opens the screen with the launcher's MAIN/LAUNCHER intent and runs the services it starts. */
    static <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Setting the component makes the intent explicit, so the screen receives the same action,
        // category and target that a launch from the launcher gives.
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), screen));
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // the returned screen is fully shown.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        runServices();
        return activity;
    }

    /** Runs each started service (an IntentService handles its intent) until none is left; returns them. */
    static List<Service> runServices() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        List<Service> services = new ArrayList<>();
        // Idling first runs tasks already queued on the main looper, and those may call
        // startService before the queue is read.
        idle();
        Intent intent;
        while ((intent = application.getNextStartedService()) != null) {
            try {
                // The recorded intent names the service class. asSubclass throws
                // ClassCastException if that class is not a Service.
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class);
                ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create();
                // An IntentService would handle its intent on a worker thread. Calling the
                // protected onHandleIntent by reflection runs it here instead, and destroy then
                // ends the service.
                if (IntentService.class.isAssignableFrom(cls)) {
                    Method onHandleIntent = cls.getDeclaredMethod("onHandleIntent", Intent.class);
                    onHandleIntent.setAccessible(true);
                    onHandleIntent.invoke(controller.get(), intent);
                    controller.destroy();
                } else {
                    // Other services get onStartCommand with flags 0 and start id 1 and stay
                    // created, so the caller can inspect the returned instance.
                    controller.startCommand(0, 1);
                }
                services.add(controller.get());
            } catch (ReflectiveOperationException e) {
                // A reflection failure becomes an AssertionError, so the test fails without every
                // caller having to declare checked exceptions.
                throw new AssertionError(e);
            }
            // Idling after each service can queue more started services, which the loop picks up.
            // The loop ends only when no started service is left.
            idle();
        }
        return services;
    }

    /** The titles the screen lists. */
    static List<String> titles(AudioplayerActivity screen) {
        ListAdapter adapter = screen.getListAdapter();
        List<String> titles = new ArrayList<>();
        // A null adapter yields an empty list. Each item goes through String.valueOf, so a null
        // item becomes "null".
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(String.valueOf(adapter.getItem(i)));
        }
        return titles;
    }

    /** Lets the main looper run until the condition holds (work done off the main thread reports there). */
    static void await(BooleanSupplier condition) {
        // Ten-second deadline. The condition is checked once more after the loop, so a timeout
        // fails with "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                // The short sleep gives background threads time to post their results before the
                // looper is idled again.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void idle() {
        // Runs the tasks queued on the main looper, on the calling thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
