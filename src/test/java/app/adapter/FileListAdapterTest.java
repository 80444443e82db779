/*
 * Builds a FileListAdapter over a two-file FileList and reads the four text views of each row it
 * inflates: name, size in megabytes to two places, and a two-part type label taken from the
 * extension. MainActivity.selectedFiles is reset first so no selection left by another test
 * reaches the rows.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.browse.FileList;

import com.example.tousifosman.zipandshare.MainActivity;
import com.tousifosman.zipandshare.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FileListAdapterTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void rowShowsNameSizeAndTheTwoPartTypeLabel() throws IOException {
        File pdf = temp.newFile("Report.pdf");
        // 1572864 bytes is 1.5 × 1048576, shown as 1.50 MB; the empty DOCX shows 0.00 MB.
        Files.write(pdf.toPath(), new byte[1572864]);
        FileList files = new FileList();
        files.add(pdf);
        files.add(temp.newFile("notes.DOCX"));
        MainActivity.selectedFiles = new HashSet<>();
        Context context = RuntimeEnvironment.getApplication();
        // Passing null as the view to recycle makes the adapter inflate a fresh row each time.
        FileListAdapter adapter = new FileListAdapter(LayoutInflater.from(context), files);
        // The type label spans two views: pdf shows "P" and "df", and DOCX shows "D" and "o.".
        assertEquals("Report.pdf 1.50 MB P df", row(adapter.getView(0, null, new FrameLayout(context))));
        assertEquals("notes.DOCX 0.00 MB D o.", row(adapter.getView(1, null, new FrameLayout(context))));
    }

    private static String row(View row) {
        return text(row, R.id.listview_file_list_filename) + " " + text(row, R.id.listview_file_list_size)
                + " " + text(row, R.id.listview_file_list_type_f) + " " + text(row, R.id.listview_file_list_type_r);
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
