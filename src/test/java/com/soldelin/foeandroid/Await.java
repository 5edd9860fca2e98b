package com.soldelin.foeandroid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, while background work (AsyncTask, HTTP) goes on. */
final class Await {

    static void until(BooleanSupplier condition) {
        // 1000 rounds means at least 20 s of sleeping before giving up.
        if (!within(1000, condition)) {
            throw new AssertionError("condition not reached in time");
        }
    }

    /** Runs the main looper for at most the given rounds of 20 ms, telling whether the condition came to hold. */
    static boolean within(int rounds, BooleanSupplier condition) {
        // Robolectric's clock stands still in instrumented code, so the time-out counts rounds.
        for (int round = 0; ; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The condition is checked rounds + 2 times with rounds + 1 sleeps. within(75, ...)
            // therefore waits about 1.5 s.
            if (round > rounds) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
