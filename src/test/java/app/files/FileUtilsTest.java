/*
 * Exercises the static helpers of FileUtils: file kinds by extension, extension splitting,
 * megabyte formatting, renaming within a folder, the external-storage check and the storage
 * permission request. Robolectric shadows supply the storage state and record the activity's
 * permission requests. A TemporaryFolder holds real files for the rename test.
 */
package app.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void kindsFollowTheExtensionInAnyCase() {
        // Kinds match the extension in any case: JpEg counts as an image while png does not, and
        // mp4 is not audio.
        assertTrue(FileUtils.isImage(new File("a.JpEg")) && !FileUtils.isImage(new File("a.png")));
        assertTrue(FileUtils.isAudio(new File("b.Mp3")) && !FileUtils.isAudio(new File("b.mp4")));
        assertTrue(FileUtils.isVideo(new File("c.MKV")) && !FileUtils.isVideo(new File("c.mp3")));
        // Only the last extension counts, so d.tar.Pdf is a document and d.pdf.zip is not.
        assertTrue(FileUtils.isDocument(new File("d.tar.Pdf")) && !FileUtils.isDocument(new File("d.pdf.zip")));
    }

    @Test
    public void extensionIsAfterTheLastDotAndStripRemovesIt() {
        assertEquals("gz", FileUtils.getExtension("a.tar.gz"));
        // getExtension takes the text after the last dot, which is empty for a trailing dot; with
        // no dot at all the whole name comes back.
        assertEquals("", FileUtils.getExtension("name."));
        assertEquals("README", FileUtils.getExtension("README"));
        assertEquals("a.tar", FileUtils.stripExtension("a.tar.gz"));
        // stripExtension keeps "name." whole, yet cuts ".bashrc" down to an empty string.
        assertEquals("name.", FileUtils.stripExtension("name."));
        assertEquals("", FileUtils.stripExtension(".bashrc"));
        // 1572864 / 1048576 = 1.5, formatted with two decimals.
        assertEquals("1.50 MB", FileUtils.formatMegabytes(1572864));
    }

    @Test
    public void renameStaysInTheFolderOrGivesNull() throws IOException {
        File old = temp.newFile("old.zip");
        // The new name is resolved against the old file's parent folder.
        File renamed = FileUtils.renameFile(old, "new.zip");
        assertEquals(new File(temp.getRoot(), "new.zip"), renamed);
        assertTrue(renamed.exists() && !old.exists());
        // The folder "missing" does not exist, so the rename fails, null comes back and the file
        // stays where it was.
        assertNull(FileUtils.renameFile(renamed, "missing/new.zip"));
        assertTrue(renamed.exists());
    }

    @Test
    public void storageIsMountedOnlyWhenTheStateSaysSo() {
        // Only MEDIA_MOUNTED counts; a read-only mount is reported as not mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(FileUtils.isExternalStorageMounted());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(FileUtils.isExternalStorageMounted());
    }

    @Test
    public void bothPermissionsAreAskedForOnlyWhileWriteIsNotGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // With nothing granted, read and write are requested together under request code 1.
        FileUtils.requestStoragePermission(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(1, request.requestCode);

        shadow.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileUtils.requestStoragePermission(activity);
        // Once write is granted no new request is made, so the last recorded request is still the
        // first one.
        assertEquals(request, shadow.getLastRequestedPermission());
    }
}
