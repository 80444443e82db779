/*
 * Runs the app under Robolectric outside the test suite, driven by the system properties "storage"
 * and "share". With no "share" property it opens the launcher activity and prints each tab's title
 * and rows. With "share" it sends the comma-separated files as another app would, waits for the
 * zipping, and prints the result screen's figures, each file's status and the zip's path. Device
 * is handed the storage folder before either path, so it must be set up before any activity is
 * built.
 */
package com.example.tousifosman.zipandshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tousifosman.zipandshare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The app's start under Robolectric, its host here. Not a test: `mvn test` does not run it.
 *   mvn -q test -Dtest=StartApp -Dstorage=DIR                  the main screen on storage DIR
 *   mvn -q test -Dtest=StartApp -Dshare=FILE,FILE [-Dstorage=DIR]  another app shares the files
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        String storage = System.getProperty("storage");
        // A relative "storage" path is made absolute. Without the property, a new temporary folder
        // is used, so each run starts empty.
        Device.useStorage(storage != null ? new File(storage).getAbsoluteFile()
                : Files.createTempDirectory("storage").toFile());
        String share = System.getProperty("share");
        if (share == null) {
            openMainScreen();
        } else {
            share(share.split(","));
        }
    }

    /**
     * Finds the launcher activity through the package manager, just as a device's home screen
     * would.
     */
    private void openMainScreen() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // holdBackground and finishBackground bracket the activity's setup, so the tab contents
        // are read only after finishBackground returns.
        Device.holdBackground();
        Activity activity = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        Device.finishBackground();
        ViewPager pager = activity.findViewById(R.id.viewpager_app_window);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        // Each tab is selected and the looper idled before its fragment's view is read. A row
        // without a filename view, such as a header, prints the adapter's item instead.
        for (int tab = 0; tab < pages.getCount(); tab++) {
            pager.setCurrentItem(tab);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + pages.getPageTitle(tab));
            AbsListView list = (AbsListView) pages.getItem(tab).getView();
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                View view = list.getAdapter().getView(row, null, list);
                TextView name = view.findViewById(R.id.listview_file_list_filename);
                System.out.println(name == null ? "  " + list.getAdapter().getItem(row)
                        : "  " + text(view, R.id.listview_file_list_type_f)
                        + text(view, R.id.listview_file_list_type_r) + "  " + name.getText()
                        + "  " + text(view, R.id.listview_file_list_size));
            }
        }
    }

    private void share(String[] paths) throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(Uri.fromFile(new File(path).getAbsoluteFile()));
        }
        // One path is sent as ACTION_SEND with a single stream. Two or more are sent as
        // ACTION_SEND_MULTIPLE with a list, matching the two shapes the receiver accepts.
        Intent send = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        if (uris.size() == 1) {
            send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        send.setType("*/*");
        // Resolution through the manifest's filters picks the receiving activity, whose name is
        // then set on the intent so activityClass can load it.
        ResolveInfo receiver = context.getPackageManager().resolveActivity(send, 0);
        send.setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name);
        Activity receiving = Robolectric.buildActivity(activityClass(send), send).setup().get();
        System.out.println("Zipping in " + receiving.getClass().getSimpleName() + " ...");
        // A null result means no activity was started within 60 s, for example after a refused
        // share.
        Intent result = Device.awaitStartedActivity(receiving, 60000);
        if (result == null) {
            System.out.println("Nothing was zipped.");
            return;
        }
        Activity shown = Robolectric.buildActivity(activityClass(result), result).setup().get();
        System.out.println("Files: " + text(shown, R.id.textView_totalSharedFiles)
                + "\nSize: " + text(shown, R.id.textView_totalFileSize)
                + "\nZip size: " + text(shown, R.id.textView_zipFileSize)
                + "\nData saved: " + text(shown, R.id.textView_dataCompressed)
                + "\nName: " + text(shown, R.id.editText_fileName));
        ViewGroup rows = shown.findViewById(R.id.ll_ProcessedFiles);
        for (int row = 0; row < rows.getChildCount(); row++) {
            ImageView mark = rows.getChildAt(row).findViewById(R.id.imageView_isProcessed);
            // A row counts as zipped only when its mark was created from checkmark_round. Any
            // other drawable prints FAILED.
            boolean zipped = shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.checkmark_round;
            System.out.println("  " + (zipped ? "zipped  " : "FAILED  ")
                    + text(rows.getChildAt(row), R.id.textView_fileName));
        }
        System.out.println("Zip: " + result.getBundleExtra("SHARE_RECEIVER_BUNDLE_DATA").getSerializable("ZIP_FILE"));
    }

    /**
     * Loads the class named by the intent's component. asSubclass throws ClassCastException if
     * that class is not an Activity.
     */
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }
}
