package app.browse;

import android.support.v4.app.Fragment;

/**
 * Fragment holding a path string. It stays null until setPath is called.
 */
public abstract class PageItem extends Fragment {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
