/*
 * Supplies a view pager with one fragment per PageItem and uses each item's own title for its
 * page, so every PageItem must be a Fragment.
 */
package app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.browse.PageItem;

import java.util.ArrayList;

public class SectionPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<PageItem> pages;
    private Context context;

    public SectionPagerAdapter(FragmentManager fm, Context context, ArrayList<PageItem> pages) {
        super(fm);
        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        // The list is read on each call, so its current size sets the page count.
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be below getCount(), or get throws.
        return pages.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }
}
