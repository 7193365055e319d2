/*
 * Drives the app under Robolectric the way the Android system would. startService starts
 * StationServer, creates MediaPlayerService and registers its binder so that later bindService
 * calls connect to it, then keeps it in the static field the tests read. launchMain builds on
 * that: it sets up MainActivity, hands queued start intents to the service and lets 300 ms pass.
 * pass and waitFor advance the main looper in 10 ms steps and briefly sleep the test thread so
 * background threads can progress. startService must run before deliverStartCommands, which uses
 * the stored service.
 */
package com.melnotro.worldradio;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stationstub.StationServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: plays the part of the Android system around the app under Robolectric (the
 * station stand-in running, the playback service created and handed to bindService, start
 * intents delivered to it, time passing on the main looper).
 */
public final class Harness {
    /**
     * Set by startService and read by deliverStartCommands and by other tests; each startService
     * call replaces it with a new instance.
     */
    public static MediaPlayerService service;

    private Harness() {
    }

    /** Creates the service as the system would for bindService, and starts the stand-in. */
    public static MediaPlayerService startService() {
        StationServer.start();
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MediaPlayerService.class).create().get();
        // Without this registration, the activity's bindService would not reach this service
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.onBind(null));
        return service;
    }

    /** MainActivity as the launcher's 400 ms hand-over starts it, with the service bound. */
    public static MainActivity launchMain() {
        startService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric only queues the start intents the activity sends during setup; they reach
        // onStartCommand here and nowhere else.
        deliverStartCommands();
        pass(300);
        return main;
    }

    /** Hands every intent started for the service to its onStartCommand. */
    public static void deliverStartCommands() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains the queue until getNextStartedService returns null, so each queued intent is
        // delivered exactly once.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** Lets time pass on the main looper while background threads (network, player) run. */
    public static void pass(int millis) {
        // Integer division drops any remainder under 10, so pass(25) advances 20 ms and pass(5)
        // advances nothing.
        for (int i = 0; i < millis / 10; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The 1 ms real sleep gives background threads time between steps, because idleFor
                // moves only the looper's clock.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets time pass until the condition holds, at most the given time. */
    public static boolean waitFor(int millis, java.util.function.BooleanSupplier condition) {
        // The condition is checked before each 10 ms step, so a condition that already holds costs
        // no time. waitFor(5000, c) runs at most 500 steps, and the final check reports the state
        // after the last step.
        for (int i = 0; i < millis / 10 && !condition.getAsBoolean(); i++) {
            pass(10);
        }
        return condition.getAsBoolean();
    }
}
