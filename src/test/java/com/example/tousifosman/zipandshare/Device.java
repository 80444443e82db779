package com.example.tousifosman.zipandshare;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.tousifosman.zipandshare.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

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

    /** Runs the main thread until MainActivity's loading view hides, which ends a scan or sort. */
    static void finishLoading(Activity activity) throws InterruptedException {
        View loading = activity.findViewById(R.id.main_activity_loading);
        for (int i = 0; i < 1000 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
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
