/*
 * Drives the share flow end to end under Robolectric. Another app's SEND or SEND_MULTIPLE intent
 * is resolved through the manifest to ShareReceiver, which zips the shared streams and starts
 * ShareActivity with a bundle stored under SHARE_RECEIVER_BUNDLE_DATA. The tests check the zip's
 * folder, name and entry CRCs, and the counts and sizes the result screen shows. They also cover
 * refused shares, renaming before email or general share, and the floating icons reacting to the
 * keyboard. Helpers write files under the temporary root, read a zip back as a map from entry name
 * to CRC, and click buttons by their label.
 */
package com.example.tousifosman.zipandshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.browse.FileStatus;

import com.tousifosman.zipandshare.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class ShareFlowTest {
    private static final String AUTHORITY = "zipandshare.test.files";
    /**
     * 1572864 chars of 'x' is 1.5 × 1048576 bytes, which is why the result screen must read "1.50
     * MB". Such a run of one letter compresses to almost nothing, so the zip size must read "0.00
     * MB".
     */
    private static final String MEGABYTE_AND_A_HALF = new String(new char[1572864]).replace('\0', 'x');

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each test gets its own empty storage folder inside that test's
     * TemporaryFolder.
     */
    @Before
    public void setUp() throws IOException {
        Device.useStorage(temp.newFolder("storage"));
    }

    /**
     * Creates any missing parent folders, so a path such as "a/report.txt" works. The text is
     * written with the platform's default charset, which is also what crc() uses, so the CRCs
     * match.
     */
    private File file(String path, String text) throws IOException {
        File file = new File(temp.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /** Starts the receiver as another app's share does, through the manifest's filters. */
    private ActivityController<ShareReceiver> receive(Intent share) {
        // Clearing the component forces the package manager to match the intent against the
        // manifest's intent filters, as a share from another app would. setClass is applied only
        // afterwards, for buildActivity.
        share.setComponent(null);
        assertEquals(ShareReceiver.class.getName(),
                context.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        // setup() takes the activity through create, start and resume, so the receiver's work has
        // already begun when this returns.
        return Robolectric.buildActivity(ShareReceiver.class, share.setClass(context, ShareReceiver.class)).setup();
    }

    /** Each entry's name and the CRC of its bytes. */
    private static Map<String, Long> entries(File zip) throws IOException {
        Map<String, Long> entries = new LinkedHashMap<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                entries.put(entry.getName(), entry.getCrc());
            }
        }
        return entries;
    }

    private static long crc(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes());
        return crc.getValue();
    }

    @Test
    public void severalFilesAreZippedAndHandedToTheResultScreen() throws Exception {
        // Registers a FileProvider under AUTHORITY with the shared_files paths. This lets
        // getUriForFile build a content URI for a file in getFilesDir(), and lets the receiver
        // open it. getUriForFile throws if no configured root covers the file.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.grantUriPermissions = true;
        provider.metaData = new Bundle();
        provider.metaData.putInt("android.support.FILE_PROVIDER_PATHS", R.xml.shared_files);
        provider.name = FileProvider.class.getName();
        provider.packageName = context.getPackageName();
        shadowOf(context.getPackageManager()).addOrUpdateProvider(provider);
        Robolectric.buildContentProvider(FileProvider.class).create(provider);
        File served = new File(context.getFilesDir(), "served.txt");
        Files.write(served.toPath(), "from a provider".getBytes());
        // Four streams. Two share the name report.txt, one file is never created, and one is
        // served through the provider instead of as a file URI.
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(
                Uri.fromFile(file("a/report.txt", "first report")),
                Uri.fromFile(file("b/report.txt", MEGABYTE_AND_A_HALF)),
                Uri.fromFile(new File(temp.getRoot(), "missing.txt")),
                FileProvider.getUriForFile(context, AUTHORITY, served)));

        long start = System.currentTimeMillis();
        ActivityController<ShareReceiver> receiver = receive(new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        ImageView processing = receiver.get().findViewById(R.id.imageView_processing);
        // Right after setup the processing animation must already be running and the ad slot must
        // have a background. The zipping has not yet finished at this point.
        assertTrue(((AnimationDrawable) processing.getBackground()).isRunning());
        assertNotNull(receiver.get().findViewById(R.id.ad_loading).getBackground());

        // Waits up to 30 s for the receiver to start the next activity.
        Intent result = Device.awaitStartedActivity(receiver.get(), 30000);
        // The result screen must not appear sooner than 15000 ms after the share was received,
        // even though zipping these few files is quick.
        assertTrue(System.currentTimeMillis() - start >= 15000);
        assertEquals(ShareActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(receiver.get().isFinishing());
        Bundle bundle = result.getBundleExtra("SHARE_RECEIVER_BUNDLE_DATA");
        File zip = (File) bundle.getSerializable("ZIP_FILE");
        assertEquals(new File(context.getExternalCacheDir(), "ZIP_CACHE"), zip.getParentFile());
        assertTrue(zip.getName().startsWith("untitled - "));
        // The second report.txt becomes "report (2).txt" inside the zip. The missing file still
        // gets an entry, with no bytes, so its CRC is that of the empty string.
        Map<String, Long> expected = new LinkedHashMap<>();
        expected.put("report.txt", crc("first report"));
        expected.put("report (2).txt", crc(MEGABYTE_AND_A_HALF));
        expected.put("missing.txt", crc(""));
        expected.put("served.txt", crc("from a provider"));
        assertEquals(expected, entries(zip));

        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, result).setup().get();
        assertEquals("4", text(screen, R.id.textView_totalSharedFiles));
        assertEquals("1.50 MB", text(screen, R.id.textView_totalFileSize));
        assertEquals("0.00 MB", text(screen, R.id.textView_zipFileSize));
        assertEquals("1.50 MB", text(screen, R.id.textView_dataCompressed));
        // The name field holds the zip's file name with ".zip" removed.
        assertEquals(zip.getName().replace(".zip", ""), text(screen, R.id.editText_fileName));
        ViewGroup rows = screen.findViewById(R.id.ll_ProcessedFiles);
        assertEquals(4, rows.getChildCount());
        for (int row = 0; row < 4; row++) {
            TextView name = rows.getChildAt(row).findViewById(R.id.textView_fileName);
            ImageView mark = rows.getChildAt(row).findViewById(R.id.imageView_isProcessed);
            // Rows list the shared names, not the entry names, so row 1 shows "report.txt" rather
            // than "report (2).txt". Only row 2, the missing file, gets the close mark and the
            // colorPrimaryDark text colour.
            assertEquals(new ArrayList<>(expected.keySet()).get(row).replace(" (2)", ""), name.getText().toString());
            assertEquals(row != 2 ? R.drawable.checkmark_round : R.drawable.close,
                    shadowOf(mark.getDrawable()).getCreatedFromResId());
            assertEquals(row == 2, name.getCurrentTextColor() == screen.getColor(R.color.colorPrimaryDark));
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void oneFileIsZippedInTheInternalCacheWhenStorageIsNotMounted() throws Exception {
        // With external storage reported as unmounted, the zip must go to ZIP_CACHE under the
        // internal cache dir rather than the external one.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        File photo = file("photo.jpg", "jpeg bytes");
        ActivityController<ShareReceiver> receiver = receive(new Intent(Intent.ACTION_SEND)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo)));
        Intent result = Device.awaitStartedActivity(receiver.get(), 30000);
        Bundle bundle = result.getBundleExtra("SHARE_RECEIVER_BUNDLE_DATA");
        File zip = (File) bundle.getSerializable("ZIP_FILE");
        assertEquals(new File(context.getCacheDir(), "ZIP_CACHE"), zip.getParentFile());
        assertEquals(Collections.singletonMap("photo.jpg", crc("jpeg bytes")), entries(zip));
        assertEquals(1, bundle.getInt("TOTAL_SHARED_FILES"));
    }

    @Test
    public void aShareWithNoStreamAnotherActionOrNoTypeIsRefused() throws Exception {
        Uri uri = Uri.fromFile(file("a.txt", "text"));
        // Three refused shares: SEND with a type but no stream, VIEW with both, and SEND with a
        // stream but no type.
        for (Intent share : new Intent[]{new Intent(Intent.ACTION_SEND).setType("*/*"),
                new Intent(Intent.ACTION_VIEW).setType("*/*").putExtra(Intent.EXTRA_STREAM, uri),
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri)}) {
            ShareReceiver receiver = Robolectric.buildActivity(ShareReceiver.class,
                    share.setClass(context, ShareReceiver.class)).setup().get();
            // Polls for at most 500 × 10 ms = 5 s until the receiver finishes. The main looper is
            // then idled so the toast it posted is shown before the asserts.
            for (int i = 0; i < 500 && !receiver.isFinishing(); i++) {
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(receiver.isFinishing());
            assertEquals("Incomparable Selection", ShadowToast.getTextOfLatestToast());
            // The external ZIP_CACHE folder must exist and hold no zip after a refusal.
            assertEquals(0, new File(context.getExternalCacheDir(), "ZIP_CACHE").list().length);
            ShadowToast.reset();
        }
    }

    /**
     * Builds the result screen straight from a hand-made bundle holding only ZIP_FILE and one
     * processed file, so no zipping is needed.
     */
    private ShareActivity resultScreen(File zip) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ZIP_FILE", zip);
        bundle.putSerializable("PROCESSED_FILE_LIST", new FileStatus[]{new FileStatus("a.txt", true)});
        Intent intent = new Intent(context, ShareActivity.class).putExtra("SHARE_RECEIVER_BUNDLE_DATA", bundle);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /**
     * Clicks the first view in the window whose text matches the label, so labels must be unique
     * enough that the wanted button is found first.
     */
    private static void click(Activity activity, String button) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, button, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    @Test
    public void theNameFieldRenamesTheZipBeforeEmailAndGeneralShare() throws IOException {
        // The file sits in a folder named ZIP_CACHE under the temporary root, so renames happen
        // next to it in that folder.
        File zip = file("ZIP_CACHE/untitled - now.zip", "zip");
        ShareActivity screen = resultScreen(zip);
        EditText name = screen.findViewById(R.id.editText_fileName);
        assertEquals("untitled - now", name.getText().toString());

        // Clicking Email renames the zip to the typed name plus ".zip" before the mailto intent is
        // built, and the old file must be gone afterwards.
        name.setText("holiday");
        click(screen, "Email");
        File holiday = new File(zip.getParentFile(), "holiday.zip");
        assertTrue(holiday.exists() && !zip.exists());
        Intent email = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(Uri.parse("mailto:"), email.getData());
        assertEquals(Uri.fromFile(holiday), email.getParcelableExtra(Intent.EXTRA_STREAM));

        name.setText("trip");
        click(screen, "Share");
        File trip = new File(zip.getParentFile(), "trip.zip");
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(trip), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // A name pointing into a folder that does not exist cannot be used. A toast must appear
        // and trip.zip must stay where it was.
        name.setText("no such folder/trip");
        click(screen, "Share");
        assertEquals("Filename cannot be used", ShadowToast.getTextOfLatestToast());
        assertTrue(trip.exists());

        // With activity checking on, a startActivity that no installed activity can handle throws.
        // The screen must catch this and show a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(screen, "Email");
        assertEquals("No applicable application installed", ShadowToast.getTextOfLatestToast());

        click(screen, "Close");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theKeyboardOpeningHidesTheFloatingIconsAndClosingShowsThem() throws IOException {
        ShareActivity screen = resultScreen(file("ZIP_CACHE/a.zip", "zip"));
        View icons = screen.findViewById(R.id.share_floating_container);
        Display display = ShadowDisplay.getDefaultDisplay();
        int height = display.getHeight();
        // Mimics a 300 px keyboard by shrinking the display height, then back to 0, which restores
        // the original height. Each step fires a global layout and idles 1 s so any delayed
        // visibility change has run.
        for (int keyboard : new int[]{0, 300, 0}) {
            shadowOf(display).setHeight(height - keyboard);
            screen.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(keyboard == 0 ? View.VISIBLE : View.GONE, icons.getVisibility());
        }
    }

    @Test
    public void testUiShowsTheProcessingAnimation() {
        TestUI testUi = Robolectric.buildActivity(TestUI.class).setup().get();
        ImageView processing = testUi.findViewById(R.id.imageView_processing);
        assertTrue(((AnimationDrawable) processing.getBackground()).isRunning());
    }
}
