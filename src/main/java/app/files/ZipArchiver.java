/*
 * Writes several input streams into one zip file, pairing each stream with the name at the same
 * index. It keeps a running byte count and a FileStatus per name in static fields, which
 * getBytesWritten and getResults expose. Each zipFiles call resets both fields, so they describe
 * only the latest call.
 */
package app.files;

import app.browse.FileStatus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipArchiver {

    /**
     * Uncompressed bytes copied into the archive during the latest call.
     */
    private static long bytesWritten;
    private static FileStatus[] results;

    public static long getBytesWritten() {
        return bytesWritten;
    }

    /**
     * Creates outdir/outputFilename.zip, replacing any existing file there; an IOException while
     * opening it propagates before any entry is written.
     */
    public static File zipFiles(InputStream[] inputStreams, String[] filenames, File outdir,
                                String outputFilename) throws IOException {
        bytesWritten = 0;
        results = new FileStatus[filenames.length];

        File outputFile = new File(outdir, outputFilename + ".zip");

        ZipOutputStream zipOutputStream = new ZipOutputStream(
                new FileOutputStream(outputFile));

        // Counts how often each original name has been seen, to number repeated names.
        Hashtable<String, Integer> fileMap = new Hashtable<>();

        for (int i = 0; i < inputStreams.length; i++) {
            results[i] = new FileStatus(filenames[i], false);
            try {
                BufferedInputStream origin = new BufferedInputStream(inputStreams[i], 2048);
                byte data[] = new byte[2048];

                // Duplicate names get a " (n)" suffix before the extension
                Integer ntimes = fileMap.get(filenames[i]);
                ZipEntry entry;
                if (ntimes == null) {
                    fileMap.put(filenames[i], 1);
                    entry = new ZipEntry(filenames[i]);
                } else {
                    // The third "a.txt" becomes "a (3).txt"; the count is kept under the original
                    // name.
                    ntimes = ntimes + 1;
                    fileMap.put(filenames[i], ntimes);

                    String renamedFileName =
                            FileUtils.stripExtension(filenames[i])
                                    + " (" + ntimes + ")" + "."
                                    + FileUtils.getExtension(filenames[i]);
                    // A name with no extension gets the suffix alone: "README (2)".
                    if (FileUtils.stripExtension(filenames[i]).equals(filenames[i]))
                        renamedFileName = filenames[i] + " (" + ntimes + ")";
                    entry = new ZipEntry(renamedFileName);
                }

                zipOutputStream.putNextEntry(entry);

                int count;
                // Copies in 2048-byte chunks, adding each chunk's length to the running total.
                while ((count = origin.read(data, 0, 2048)) != -1) {
                    zipOutputStream.write(data, 0, count);
                    bytesWritten += count;
                }

                origin.close();
                results[i].setSuccess(true);
            } catch (Exception e) {
                results[i].setSuccess(false);
                // The failed stream is released too; a null one has nothing to close.
                try {
                    inputStreams[i].close();
                } catch (Exception closeException) {
                }
            }
        }

        zipOutputStream.close();

        return outputFile;
    }

    /**
     * Returns the array from the latest zipFiles call, or null if zipFiles has not been called.
     */
    public static FileStatus[] getResults() {
        return results;
    }
}
