/*
 * Zips five streams into a folder through ZipArchiver.zipFiles and reads the archive back with
 * java.util.zip to check entry names and sizes. It then checks the per-stream results and the byte
 * total that ZipArchiver exposes through static getters after the call. The stream helper wraps a
 * string's bytes, so each entry's size equals its text length.
 */
package app.files;

import static org.junit.Assert.assertEquals;

import app.browse.FileStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipArchiverTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    @Test
    public void zipsEachStreamUnderItsNameAndReportsWhatItRead() throws IOException {
        // A file named out.zip that is not a zip already sits in the folder; the archive is
        // written to that same path, built from the folder and "out" plus .zip.
        File old = temp.newFile("out.zip");
        try (FileOutputStream out = new FileOutputStream(old)) {
            out.write("not a zip".getBytes());
        }
        // Every read throws, so this source's entry must be recorded as failed.
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("unreadable");
            }
        };
        File zip = ZipArchiver.zipFiles(
                new InputStream[]{stream("one"), stream("two!"), failing, stream("three"), stream("x")},
                new String[]{"a.txt", "a.txt", "b.bin", "a.txt", "c.txt"}, temp.getRoot(), "out");

        assertEquals(old, zip);
        List<String> names = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                names.add(entry.getName() + "=" + entry.getSize());
            }
        }
        // Repeated names gain " (n)" before the extension, counting from 2, and the unreadable
        // stream still leaves an empty b.bin entry of size 0.
        assertEquals(Arrays.asList("a.txt=3", "a (2).txt=4", "b.bin=0", "a (3).txt=5", "c.txt=1"), names);
        StringBuilder results = new StringBuilder();
        for (FileStatus status : ZipArchiver.getResults()) {
            results.append(status.getName()).append(status.isSuccess() ? " ok, " : " failed, ");
        }
        // Results keep the names as given and the input order, not the renamed entry names.
        assertEquals("a.txt ok, a.txt ok, b.bin failed, a.txt ok, c.txt ok, ", results.toString());
        // Bytes written sum what was read: 3 + 4 + 0 + 5 + 1 = 13.
        assertEquals(13, ZipArchiver.getBytesWritten());
    }
}
