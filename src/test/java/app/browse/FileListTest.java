/*
 * Checks FileList's two in-place sorts on File objects whose lastModified is overridden, so no
 * file needs to exist on disk.
 */
package app.browse;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

public class FileListTest {

    @Test
    public void sortsNewestFirstOrByCaseSensitiveName() {
        File apple = new File("apple") {
            @Override
            public long lastModified() {
                return 3000000000L;
            }
        };
        File zebra = new File("Zebra") {
            @Override
            public long lastModified() {
                return 1000L;
            }
        };
        // mango does not exist, so its lastModified is 0 and by date it comes last: 3000000000 >
        // 1000 > 0.
        File mango = new File("mango");
        FileList list = new FileList();
        list.addAll(Arrays.asList(zebra, mango, apple));
        list.sortByDate();
        assertEquals(Arrays.asList(apple, zebra, mango), list);
        list.sortByName();
        // The name sort is case-sensitive, so "Zebra" precedes "apple" because 'Z' (90) sorts
        // below 'a' (97).
        assertEquals(Arrays.asList(zebra, apple, mango), list);
    }
}
