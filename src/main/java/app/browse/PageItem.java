package app.browse;

import android.support.v4.app.Fragment;

/**
 * Fragment holding the title of its tab. It stays null until setTabTitle is called.
 */
public abstract class PageItem extends Fragment {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTabTitle(String title) {
        this.title = title;
    }
}
