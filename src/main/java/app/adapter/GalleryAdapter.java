/*
 * Feeds a grid with one image tile per file from a FileList, loading each file through Glide and
 * showing a checked overlay when the file is in MainActivity.selectedFiles. Tile size is worked
 * out once, at construction, from the whole screen's display metrics.
 */
package app.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.tousifosman.zipandshare.MainActivity;
import com.tousifosman.zipandshare.R;

import app.browse.FileList;

import java.io.File;

public class GalleryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private FileList files;
    private int itemHeight;
    private int itemWidth;

    public GalleryAdapter(LayoutInflater inflater, FileList list) {
        this.files = list;
        this.inflater = inflater;
        this.itemHeight = Resources.getSystem().getDisplayMetrics().heightPixels / 3;
        this.itemWidth = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Each call inflates a new tile instead of reusing v, so the overlay state is set from
        // scratch every time.
        View view = inflater.inflate(R.layout.gallery_item, parent, false);
        ImageView image = view.findViewById(R.id.gallery_image);
        LinearLayout checked_icon = view.findViewById(R.id.linearlayout_gallery_checked);

        File current = files.get(position);

        //Change visibility of checked icon on gallery item
        if (MainActivity.selectedFiles.contains(current)) {
            checked_icon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the overlay's space in the layout, so selected and unselected tiles
            // keep the same size.
            checked_icon.setVisibility(View.INVISIBLE);
        }

        // Both sides use itemWidth, giving a square tile half the screen wide; on a
        // 1080-pixel-wide screen that is 540 by 540.
        image.getLayoutParams().height = this.itemWidth;
        image.getLayoutParams().width = this.itemWidth;
        // Center crop fills the square and trims the image's longer side instead of leaving empty
        // bands.
        Glide.with(view).load(files.get(position)).apply(RequestOptions.centerCropTransform()).into(image);

        return view;
    }

}
