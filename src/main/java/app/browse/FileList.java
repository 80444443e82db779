/*
 * A linked list of File objects that can be reordered in place, either by modification time or by
 * name.
 */
package app.browse;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class FileList extends LinkedList<File> {
    /**
     * Newest first: a file modified at 200 sorts before one modified at 100, and files with equal
     * times keep their order.
     */
    public void sortByDate() {
        Collections.sort(this, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                return
                    file1.lastModified() < file2.lastModified() ? 1 :
                    file1.lastModified() > file2.lastModified() ? -1 :
                        0;
            }
        });
    }

    /**
     * Uses String.compareTo, which is case-sensitive, so "B.txt" sorts before "a.txt".
     */
    public void sortByName() {
        Collections.sort(this, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                return file1.getName().compareTo(file2.getName());
            }
        });
    }
}
