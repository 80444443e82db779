package com.example.tousifosman.zipandshare;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's part for the start and the tests: its external storage, and waiting for work that
 * the app runs on other threads.
 */
class Device {

    /**
     * Makes dir the mounted external storage, and so the root that the scan walks, with the app
     * allowed to use it.
     */
    static void useStorage(File dir) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(dir.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static final List<Runnable> background = new ArrayList<>();

    /** From now on the app's AsyncTasks wait until finishBackground runs them. */
    static void holdBackground() {
        background.clear();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /** Runs the held background work, then the main thread, until neither has any left. */
    static void finishBackground() {
        do {
            while (!background.isEmpty()) {
                background.remove(0).run();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (!background.isEmpty());
    }

    /** Runs the next held background task on a thread of its own, as a device does, and waits. */
    static void runBackgroundOnItsOwnThread() throws InterruptedException {
        Thread thread = new Thread(background.remove(0));
        thread.start();
        thread.join();
    }

    /** Runs the main thread until the activity has started another one; null if none in time. */
    static Intent awaitStartedActivity(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }
}
