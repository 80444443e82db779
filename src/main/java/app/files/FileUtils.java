/*
 * Static file helpers for renaming, size text, extension parsing, storage permission and mount
 * checks, and classifying files by extension. Each isX check builds its HashSet from
 * FileExtensions on first use. It then compares the upper-cased result of getExtension against
 * that set, so a name with no dot is compared as a whole and normally matches nothing.
 */
package app.files;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class FileUtils {

    private static HashSet<String> imageExtensions;
    private static HashSet<String> audioExtensions;
    private static HashSet<String> videoExtensions;
    private static HashSet<String> documentExtensions;

    private static String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Keeps the file in its current directory; returns null when renameTo reports failure, so
     * callers must check for null.
     */
    public static File renameFile(File oldPath, String newName) {
        File newPath = new File(oldPath.getParentFile(), newName);
        if (!oldPath.renameTo(newPath)) {
            return null;
        }
        return newPath;
    }

    /**
     * Divides by 1024 twice: 1572864 bytes gives "1.50 MB". String.format uses the default locale,
     * so the decimal separator can vary.
     */
    public static String formatMegabytes(long numBytes) {
        double numMB = numBytes / 1024.0 / 1024.0;
        return String.format("%.2f MB", numMB);
    }

    /**
     * Removes the last dot and what follows: "a.tar.gz" gives "a.tar". Names without a dot or
     * ending in a dot stay unchanged, and ".bashrc" becomes an empty string.
     */
    public static String stripExtension(String filename) {
        return filename.replaceFirst("[.][^.]+$", "");
    }

    /**
     * Asks for both read and write permission when write is not granted; request code 1 comes back
     * to the activity's permission result callback.
     */
    public static void requestStoragePermission(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 1);
        }
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isImage(File file) {
        // The set is built once on the first call and reused after that.
        if (imageExtensions == null) {
            imageExtensions = new HashSet<>();
            imageExtensions.addAll(Arrays.asList(FileExtensions.IMAGE_EXTENSIONS));
        }
        String extension = getExtension(file.getName()).toUpperCase();
        return imageExtensions.contains(extension);
    }

    /**
     * The greedy ".*" makes the capture follow the last dot: "a.tar.gz" gives "gz" and "file."
     * gives an empty string. With no dot the pattern fails, and the whole name is returned.
     */
    public static String getExtension(String fileName) {
        return fileName.replaceAll("^.*[.](.*)$", "$1");
    }

    public static boolean isAudio(File file) {
        if (audioExtensions == null) {
            audioExtensions = new HashSet<>();
            audioExtensions.addAll(Arrays.asList(FileExtensions.AUDIO_EXTENSIONS));
        }
        String extension = getExtension(file.getName()).toUpperCase();
        return audioExtensions.contains(extension);
    }

    public static boolean isVideo(File file) {
        if (videoExtensions == null) {
            videoExtensions = new HashSet<>();
            videoExtensions.addAll(Arrays.asList(FileExtensions.VIDEO_EXTENSIONS));
        }
        String extension = getExtension(file.getName()).toUpperCase();
        return videoExtensions.contains(extension);
    }

    public static boolean isDocument(File file) {
        if (documentExtensions == null) {
            documentExtensions = new HashSet<>();
            documentExtensions.addAll(Arrays.asList(FileExtensions.DOCUMENT_EXTENSIONS));
        }
        String extension = getExtension(file.getName()).toUpperCase();
        return documentExtensions.contains(extension);
    }
}
