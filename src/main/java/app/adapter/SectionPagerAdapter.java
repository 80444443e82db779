package app.adapter;

import android.content.Context;
import android.support.v4.a.h;
import android.support.v4.a.m;
import android.support.v4.a.q;

import model.PageItem;

import java.util.ArrayList;

/**
 * Supplies pager pages and their titles from the list it is given.
 */
public class SectionPagerAdapter extends q {

    private ArrayList<PageItem> pages;
    private Context context;

    public SectionPagerAdapter(m fm, Context context, ArrayList<PageItem> pages) {
        super(fm);
        this.context = context;
        // The list is kept by reference, so later changes to it alter the count and pages.
        this.pages = pages;
    }

    @Override
    public int a() {
        return pages.size();
    }

    @Override
    public h a(int position) {
        // The position must be below a(), or get throws.
        return pages.get(position);
    }

    @Override
    public CharSequence b(int position) {
        return pages.get(position).getTitle();
    }
}
