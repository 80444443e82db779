/*
 * Drives MainActivity end to end under Robolectric over a temporary external storage. setUp mounts
 * a fresh folder as storage and holds the app's AsyncTasks, so each test decides through
 * Device.finishBackground when the scan and the sorts run. The helpers open the activity from its
 * launch intent with a MenuBuilder as the options menu, switch the ViewPager to a tab and read
 * that fragment's AbsListView, and find menu items by title. The tests cover tab contents and
 * order, taps that select, long presses that view, sharing, sorting and its persistence, history,
 * and the DATA_CACHE files the activity saves when stopped.
 */
package com.example.tousifosman.zipandshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import app.browse.FileList;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * ViewPager positions of the tabs, in the title order the first test checks.
     */
    private static final int HISTORY = 0, GALLERY = 1, MUSIC = 2, VIDEOS = 3, DOCUMENTS = 4, DOWNLOADS = 5;
    /**
     * Fixed reference time for file ages, so ordering by date does not depend on the clock.
     */
    private static final long NOW = 1700000000000L;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A fresh folder per test, which Device.useStorage makes the mounted external storage that the
     * scan walks.
     */
    private File storage;
    /**
     * Kept so tests can pause, stop or destroy the activity and then open a new one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * A detached MenuBuilder filled by onCreateOptionsMenu; clicks go through performItemAction
     * instead of an action bar.
     */
    private Menu menu;

    @Before
    public void setUp() throws IOException {
        storage = temp.newFolder("storage");
        Device.useStorage(storage);
        // Must come before open(), so the scan that starts on resume stays queued until a test
        // lets it run.
        Device.holdBackground();
    }

    /** A file of storage, older by the given minutes. */
    private File file(String path, int minutesOld) throws IOException {
        File file = new File(storage, path);
        // Creates folders such as Music or DCIM on demand.
        file.getParentFile().mkdirs();
        // The content is the path text, so every file is non-empty.
        Files.write(file.toPath(), path.getBytes());
        // minutesOld 5 gives NOW − 300000 ms; larger values mean older files.
        file.setLastModified(NOW - minutesOld * 60000L);
        return file;
    }

    /** Starts MainActivity from the launcher, its scan held until Device.finishBackground. */
    private MainActivity open() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs the activity through create, start and resume, which queues the scan
        // without running it.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        menu = new MenuBuilder(activity);
        // Fills the detached menu so that item() can find entries by title.
        activity.onCreateOptionsMenu(menu);
        return activity;
    }

    private MainActivity openAndScan() {
        open();
        // Runs the held scan and the main-thread work it posts, so every tab is filled when this
        // returns.
        Device.finishBackground();
        return activity;
    }

    private AbsListView list(int tab) {
        ViewPager pager = activity.findViewById(R.id.viewpager_app_window);
        // Switching the page and idling the main looper lets the pager create that fragment's view
        // before it is read.
        pager.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return (AbsListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    private List<File> rows(int tab) {
        AbsListView list = list(tab);
        List<File> files = new ArrayList<>();
        // Items come from the adapter, so this is the order of the list's data, not of what is on
        // screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            files.add((File) list.getAdapter().getItem(i));
        }
        return files;
    }

    /** The row as the list draws it now. */
    private View row(int tab, int position) {
        AbsListView list = list(tab);
        // Passing null as the view to recycle forces a new inflation from the adapter's current
        // data and selection.
        return list.getAdapter().getView(position, null, list);
    }

    private void tap(int tab, int position) {
        AbsListView list = list(tab);
        // Uses the on-screen child at that position, with the position as id, so the list's click
        // listener sees an ordinary tap.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * Background work is finished after the click because sorting and similar actions run as held
     * AsyncTasks.
     */
    private void clickMenu(String title) {
        ((MenuBuilder) menu).performItemAction(item(menu, title), 0);
        Device.finishBackground();
    }

    /**
     * Depth-first search by title that returns the first match, or null; a submenu holding the
     * match is searched twice, once to test and once to return.
     */
    private static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(title)) {
                return item;
            }
            if (item.hasSubMenu() && item(item.getSubMenu(), title) != null) {
                return item(item.getSubMenu(), title);
            }
        }
        return null;
    }

    /**
     * Gives the resource id the checkmark drawable was created from, or 0 when the row shows none.
     */
    private static int checkmark(View row) {
        ImageView checked = row.findViewById(R.id.listview_file_list_checked);
        return checked.getDrawable() == null ? 0 : shadowOf(checked.getDrawable()).getCreatedFromResId();
    }

    /**
     * Gallery cells show selection through the visibility of an overlay rather than a checkmark.
     */
    private static int gallerySelection(View cell) {
        return cell.findViewById(R.id.linearlayout_gallery_checked).getVisibility();
    }

    @Test
    public void opensWithTheSixTabsInOrderAndTheZipsOfBothCachesInHistory() throws IOException {
        // Zips under ZIP_CACHE in both the internal and the external cache are expected in
        // History; they are compared as sets, so their order is not checked.
        File internalZip = new File(context.getCacheDir(), "ZIP_CACHE/internal.zip");
        File externalZip = new File(context.getExternalCacheDir(), "ZIP_CACHE/external.zip");
        for (File zip : Arrays.asList(internalZip, externalZip)) {
            zip.getParentFile().mkdirs();
            zip.createNewFile();
        }
        open();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs_app);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("History", "Gallery", "Music", "Videos", "Documents", "Downloads"), titles);
        // History is read without finishing the background work, so it fills without waiting for
        // the held scan.
        assertEquals(new HashSet<>(Arrays.asList(internalZip, externalZip)), new HashSet<>(rows(HISTORY)));
    }

    @Test
    public void scanOnResumeSortsStorageIntoTheTabsBehindTheLoadingView() throws Exception {
        // Ages of 1 to 8 minutes fix a newest-first order inside each tab.
        File a = image("DCIM/a.jpg", 1), b = image("DCIM/b.JPEG", 2);
        File c = file("Music/c.mp3", 3), d = file("Movies/d.mp4", 4), e = file("Docs/e.pdf", 5);
        // other.bin matches no kind and sits outside Download, so it must appear in no tab.
        file("other.bin", 6);
        // g lies in a subfolder of Download and is also an image, so it lands in both Gallery and
        // Downloads, which shows the scan walks folders recursively.
        File f = file("Download/f.txt", 7), g = image("Download/sub/g.jpg", 8);
        // An empty folder must not upset the walk.
        new File(storage, "Empty").mkdir();
        open();
        View loading = activity.findViewById(R.id.main_activity_loading);
        AbsListView gallery = list(GALLERY);
        // While the scan is held, the loading view is shown and Gallery is empty.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(0, gallery.getCount());

        Device.finishBackground();
        // When the scan is done, the loading view is set to INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertEquals(3, gallery.getCount());
        assertEquals(Arrays.asList(a, b, g), rows(GALLERY));
        assertEquals(Arrays.asList(c), rows(MUSIC));
        assertEquals(Arrays.asList(d), rows(VIDEOS));
        // f.txt also counts as a document, so e (5 minutes old) precedes f (7 minutes old) in
        // Documents.
        assertEquals(Arrays.asList(e, f), rows(DOCUMENTS));
        assertEquals(Arrays.asList(f, g), rows(DOWNLOADS));

        ImageView thumbnail = list(GALLERY).getChildAt(0).findViewById(R.id.gallery_image);
        // Thumbnails load apart from the test's own steps, so the main looper is polled for up to
        // 200 × 10 ms.
        for (int i = 0; i < 200 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(thumbnail.getDrawable());
        // Thumbnails are expected to be square.
        assertEquals(thumbnail.getLayoutParams().width, thumbnail.getLayoutParams().height);
    }

    private File image(String path, int minutesOld) throws IOException {
        File file = file(path, minutesOld);
        // Writes a real 8×8 JPEG so the gallery has an image it can decode for a thumbnail.
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Writing the JPEG updated the modification time, so the age is set again.
        file.setLastModified(NOW - minutesOld * 60000L);
        return file;
    }

    @Test
    public void tapsToggleOneSelectionThatRowsAndCellsShowAgain() throws IOException {
        File photo = image("DCIM/photo.jpg", 1);
        File song = file("Music/song.mp3", 2);
        file("Music/other.wav", 3);
        openAndScan();
        // Music row 0 is song.mp3, the newer of the two; taps add files to the static
        // MainActivity.selectedFiles, which every tab shares.
        tap(MUSIC, 0);
        assertEquals(R.drawable.checkmark_round, checkmark(list(MUSIC).getChildAt(0)));
        tap(GALLERY, 0);
        assertEquals(View.VISIBLE, gallerySelection(list(GALLERY).getChildAt(0)));
        View cell = list(GALLERY).getChildAt(0), overlay = cell.findViewById(R.id.linearlayout_gallery_checked);
        // The selection overlay must fill the whole cell.
        assertEquals(cell.getWidth() + "x" + cell.getHeight(), overlay.getWidth() + "x" + overlay.getHeight());
        assertEquals(new HashSet<>(Arrays.asList(song, photo)), MainActivity.selectedFiles);
        // Rows drawn fresh after the taps show the same state, so the adapter reads the selection
        // from the shared set instead of only changing the tapped view.
        assertEquals(R.drawable.checkmark_round, checkmark(row(MUSIC, 0)));
        assertEquals(0, checkmark(row(MUSIC, 1)));
        assertEquals(View.VISIBLE, gallerySelection(row(GALLERY, 0)));

        // A second tap on each file removes it from the selection again.
        tap(MUSIC, 0);
        tap(GALLERY, 0);
        assertEquals(0, checkmark(list(MUSIC).getChildAt(0)));
        assertEquals(View.INVISIBLE, gallerySelection(list(GALLERY).getChildAt(0)));
        assertTrue(MainActivity.selectedFiles.isEmpty());
        assertEquals(0, checkmark(row(MUSIC, 0)));
    }

    @Test
    public void longPressOpensTheFileWithTheTypeItsNamePicks() throws IOException {
        File pdf = file("Docs/report.pdf", 1);
        file("Docs/notes.epub", 2);
        file("DCIM/photo.jpg", 3);
        openAndScan();
        for (Object[] expected : new Object[][]{{DOCUMENTS, 0, pdf, "application/pdf"},
                {DOCUMENTS, 1, new File(storage, "Docs/notes.epub"), "*/*"},
                {GALLERY, 0, new File(storage, "DCIM/photo.jpg"), "image/jpeg"}}) {
            // The long-click listener returns true when it started a viewer.
            assertTrue(longPress((int) expected[0], (int) expected[1]));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.fromFile((File) expected[2]), view.getData());
            assertEquals(expected[3], view.getType());
        }

        // checkActivities(true) makes Robolectric refuse intents that no activity handles, so the
        // viewer cannot start, the listener returns false and msg_no_app is shown as a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(longPress(DOCUMENTS, 0));
        assertEquals(activity.getString(R.string.msg_no_app), ShadowToast.getTextOfLatestToast());
    }

    private boolean longPress(int tab, int position) {
        AbsListView list = list(tab);
        return list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
    }

    @Test
    public void shareButtonAndShareItemSendTheSelectionToShareReceiver() throws IOException {
        File photo = image("DCIM/photo.jpg", 1), song = file("Music/song.mp3", 2);
        openAndScan();
        ArrayList<View> shareButtons = new ArrayList<>();
        // The Share button is found by its visible text.
        activity.getWindow().getDecorView().findViewsWithText(shareButtons, "Share", View.FIND_VIEWS_WITH_TEXT);
        shareButtons.get(0).performClick();
        // An empty selection only shows a toast and starts nothing.
        assertEquals("No File Selected", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The same flow runs twice, once through the button and once through the Share menu item;
        // each must start ShareReceiver with ACTION_SEND_MULTIPLE and the file URIs, then empty
        // the selection so the second pass starts fresh.
        for (Runnable share : new Runnable[]{shareButtons.get(0)::performClick, () -> clickMenu("Share")}) {
            tap(GALLERY, 0);
            tap(MUSIC, 0);
            share.run();
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(ShareReceiver.class.getName(), sent.getComponent().getClassName());
            assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
            assertEquals(new HashSet<>(Arrays.asList(Uri.fromFile(photo), Uri.fromFile(song))),
                    new HashSet<>(sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
            assertTrue(MainActivity.selectedFiles.isEmpty());
        }
    }

    @Test
    public void sortByNameAndByDateReorderEveryTabAndTheChoiceIsKept() throws Exception {
        File a = file("Docs/a.txt", 1), b = file("Docs/B.pdf", 2), c = file("Download/c.doc", 3);
        File z = file("Music/z.mp3", 4), y = file("Music/y.mp3", 5);
        openAndScan();
        // By date: a (1 minute old), b (2), c (3).
        assertEquals(Arrays.asList(a, b, c), rows(DOCUMENTS));
        clickMenu("By name");
        // The name sort is case-sensitive, so B.pdf precedes a.txt.
        assertEquals(Arrays.asList(b, a, c), rows(DOCUMENTS));
        assertEquals("B.pdf", name(list(DOCUMENTS).getChildAt(0)));
        assertEquals(Arrays.asList(y, z), rows(MUSIC));
        assertEquals(Arrays.asList(c), rows(DOWNLOADS));
        // The Sort item's icon shows the current choice.
        assertEquals(R.drawable.sort_by_name, shadowOf(item(menu, "Sort").getIcon()).getCreatedFromResId());
        // The sorted Documents list is also written to DATA_CACHE/documentsFiles in the external
        // cache.
        assertEquals(Arrays.asList(b, a, c), saved("documentsFiles"));

        // Destroying and reopening shows that the choice survives in preferences.
        controller.pause().stop().destroy();
        openAndScan();
        assertEquals(Arrays.asList(b, a, c), rows(DOCUMENTS));
        assertEquals(R.drawable.sort_by_name, shadowOf(item(menu, "Sort").getIcon()).getCreatedFromResId());
        clickMenu("By date");
        assertEquals(Arrays.asList(a, b, c), rows(DOCUMENTS));
        assertEquals("a.txt", name(list(DOCUMENTS).getChildAt(0)));
        assertEquals(Arrays.asList(z, y), rows(MUSIC));
        assertEquals(R.drawable.sort_by_date, shadowOf(item(menu, "Sort").getIcon()).getCreatedFromResId());
        // The choice is stored under the key SORT_BY in the activity's private preferences.
        assertEquals("SORT_BY_DATE", activity.getPreferences(Context.MODE_PRIVATE).getString("SORT_BY", null));
    }

    private static String name(View row) {
        return ((android.widget.TextView) row.findViewById(R.id.listview_file_list_filename)).getText().toString();
    }

    /**
     * Reads back a list that the activity serialized with Java object streams.
     */
    private Object saved(String name) throws Exception {
        File saveFile = new File(context.getExternalCacheDir(), "DATA_CACHE/" + name);
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.FileInputStream(saveFile))) {
            return in.readObject();
        }
    }

    @Test
    public void scanAndSortChangeTheListsThatTabsShowOnTheMainThreadOnly() throws Exception {
        File z = file("Music/z.mp3", 1), y = file("Music/y.mp3", 2);
        open();
        // The list view is taken before the scan so its adapter can be checked partway through.
        AbsListView music = list(MUSIC);
        // The scan runs on a separate thread, yet the adapter must still show nothing, since the
        // new list reaches it only through the main thread.
        Device.runBackgroundOnItsOwnThread();
        assertEquals(0, music.getAdapter().getCount());
        Device.finishBackground();
        assertEquals(Arrays.asList(z, y), rows(MUSIC));

        ((MenuBuilder) menu).performItemAction(item(menu, "By name"), 0);
        Device.runBackgroundOnItsOwnThread();
        // A sort run off the main thread must not reorder what the adapter shows; z stays first
        // until the main looper runs.
        assertEquals(z, music.getAdapter().getItem(0));
        Device.finishBackground();
        assertEquals(Arrays.asList(y, z), rows(MUSIC));
    }

    @Test
    public void clearHistoryClearSelectionAndClose() throws IOException {
        File zip = new File(context.getExternalCacheDir(), "ZIP_CACHE/old.zip");
        zip.getParentFile().mkdirs();
        zip.createNewFile();
        file("Music/song.mp3", 1);
        openAndScan();
        assertEquals(Arrays.asList(zip), rows(HISTORY));
        // Clear history deletes the zips in ZIP_CACHE and empties the History tab.
        clickMenu("Clear history");
        assertFalse(zip.exists());
        assertEquals(0, list(HISTORY).getCount());
        assertEquals(activity.getString(R.string.msg_cache_cleared), ShadowToast.getTextOfLatestToast());

        tap(MUSIC, 0);
        clickMenu("Clear selection");
        assertTrue(MainActivity.selectedFiles.isEmpty());
        assertEquals(activity.getString(R.string.msg_selected_cleared), ShadowToast.getTextOfLatestToast());

        clickMenu("Close");
        // Close finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void stoppedListsAreRestoredBeforeTheScanAndAnotherClassIsRefused() throws Exception {
        File photo = image("DCIM/photo.jpg", 1), song = file("Music/song.mp3", 2), pdf = file("Docs/a.pdf", 3);
        openAndScan();
        // Stopping saves each tab's list under DATA_CACHE and must close every stream it opened,
        // as counted through /proc/self/fd.
        controller.pause().stop();
        assertEquals(0, openSaveFiles());
        assertEquals(Arrays.asList(pdf), saved("documentsFiles"));
        // Replaces the saved Music list with a FileList that also holds the Integer 7.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
                new File(context.getExternalCacheDir(), "DATA_CACHE/musicFiles")))) {
            FileList other = new FileList();
            other.add(song);
            ((List<Object>) (List<?>) other).add(7);
            out.writeObject(other);
        }
        // Created after the lists were saved, so only a later scan can find it.
        File newPdf = file("Docs/new.pdf", 0);

        // On reopening, the saved lists fill the tabs before the scan runs; the Music file is
        // refused as a whole because it holds another class, which leaves Music empty.
        open();
        assertEquals(0, openSaveFiles());
        assertEquals(Arrays.asList(photo), rows(GALLERY));
        assertEquals(Arrays.asList(pdf), rows(DOCUMENTS));
        assertEquals(0, rows(MUSIC).size());
        // After the scan and another stop, the next open restores the scanned lists: new.pdf (0
        // minutes old) comes first, and song is back in Music.
        Device.finishBackground();
        controller.pause().stop();
        open();
        assertEquals(Arrays.asList(newPdf, pdf), rows(DOCUMENTS));
        assertEquals(Arrays.asList(song), rows(MUSIC));
    }

    /** How many files under DATA_CACHE this process still holds open. */
    private static int openSaveFiles() {
        int open = 0;
        // Each entry of /proc/self/fd is a link to what that descriptor has open, so this count
        // depends on Linux's procfs.
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            try {
                open += Files.readSymbolicLink(descriptor.toPath()).toString().contains("DATA_CACHE") ? 1 : 0;
            } catch (IOException e) {
                // The descriptor that listed the folder is closed by now.
            }
        }
        return open;
    }

    @Test
    public void scanListsFilesThatTieInTheOrderChosenByTheirPaths() throws IOException {
        // x and cameraX differ in age, while y and z are both 5 minutes old and must fall in an
        // order fixed by their paths.
        File x = image("DCIM/x.jpg", 1), cameraX = image("Camera/x.jpg", 2);
        File y = image("DCIM/y.jpg", 5), z = image("DCIM/z.jpg", 5);
        openAndScan();
        assertEquals(Arrays.asList(x, cameraX, y, z), rows(GALLERY));

        // Sorting by name ties the two x.jpg files, and Camera/x.jpg comes before DCIM/x.jpg.
        clickMenu("By name");
        // Pause and resume start another scan, whose result must keep the name order that was
        // chosen.
        controller.pause().resume();
        Device.finishBackground();
        assertEquals(Arrays.asList(cameraX, x, y, z), rows(GALLERY));
    }
}
