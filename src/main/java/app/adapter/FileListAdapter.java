/*
 * Feeds a list view with one row per file from a FileList, showing the file's name, its size in
 * megabytes, a two-part type label and a checkmark when the file is in MainActivity.selectedFiles.
 * Rows read that shared static selection each time they are drawn, so each row shows the selection
 * as it stands at that moment.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tousifosman.zipandshare.MainActivity;
import com.tousifosman.zipandshare.R;

import app.browse.FileList;
import app.files.FileUtils;

import java.io.File;

public class FileListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private FileList files;

    public FileListAdapter(LayoutInflater inflater, FileList list) {
        this.inflater = inflater;
        this.files = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, giving zero rows.
        return files != null ? files.size() : 0;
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

        final File file = files.get(position);
        // A fresh row is inflated on every call; the recycled view v is not reused.
        View view = inflater.inflate(R.layout.listview_file_info, parent, false);
        TextView name = view.findViewById(R.id.listview_file_list_filename);
        TextView size = view.findViewById(R.id.listview_file_list_size);
        TextView type_f = view.findViewById(R.id.listview_file_list_type_f);
        TextView type_r = view.findViewById(R.id.listview_file_list_type_r);
        ImageView checked = view.findViewById(R.id.listview_file_list_checked);

        name.setText(file.getName());
        size.setText(FileUtils.formatMegabytes(file.length()));
        String type = FileUtils.getExtension(file.getName());
        // Type label: capitalised first letter, then the rest (shortened for long types)
        String rest;
        // The extension needs at least one character, since both branches and charAt(0) index into
        // it. For pdf the label is P followed by df; for jpeg it is J followed by p., the second
        // letter plus a dot.
        if (type.length() <= 3) {
            rest = type.substring(1);
        } else {
            rest = type.substring(1, 2) + ".";
        }
        type_f.setText(Character.toString(type.charAt(0)).toUpperCase());
        type_r.setText(rest.toLowerCase());

        if (MainActivity.selectedFiles.contains(file)) {
            checked.setImageResource(R.drawable.checkmark_round);
        } else {
            // Resource 0 leaves the checkmark view with no image.
            checked.setImageResource(0);
        }

        return view;
    }
}
