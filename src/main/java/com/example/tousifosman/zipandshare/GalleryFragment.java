/*
 * Shows a FileList as a grid page, which works like the list page: a tap toggles a file in the
 * shared MainActivity.selectedFiles collection, and a long press tries to open it in another app
 * by MIME type. The grid shows a per-cell overlay for selection instead of a checkmark image.
 * setFileList must come before onCreateView, which gives the list to a new GalleryAdapter. The
 * list is saved under its own key in onSaveInstanceState and read back in onCreate. refresh
 * redraws cells once an adapter exists.
 */
package com.example.tousifosman.zipandshare;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tousifosman.zipandshare.R;

import java.io.File;

import app.adapter.GalleryAdapter;
import app.browse.FileList;
import app.browse.PageItem;

public class GalleryFragment extends PageItem
{
    /**
     * Grid positions index straight into this list, so it and the adapter's list must be the same
     * FileList.
     */
    private FileList fileList;
    /**
     * Stays null until onCreateView runs, so refresh must check it.
     */
    private GalleryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.gallery, container, false);

        GridView gridView = view.findViewById(R.id.gridview_gallery);

        // The adapter holds the list it gets here; setFileList afterwards updates only the
        // fragment's field, which the click handlers read.
        adapter = new GalleryAdapter(inflater, fileList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The overlay is toggled on the tapped cell's own view, not through the adapter.
                LinearLayout linearLayout_checked = view.findViewById(R.id.linearlayout_gallery_checked);
                File file = fileList.get(position);
                // Removes the file and hides the overlay if it is already selected, otherwise adds
                // it and shows the overlay. The collection is static on MainActivity, so the list
                // page sees the same selection.
                if (MainActivity.selectedFiles.contains(file))
                {
                    // INVISIBLE hides the overlay but keeps its space, so the cell layout does not
                    // shift.
                    linearLayout_checked.setVisibility(View.INVISIBLE);
                    MainActivity.selectedFiles.remove(file);
                }
                else
                {
                    linearLayout_checked.setVisibility(View.VISIBLE);
                    MainActivity.selectedFiles.add(file);
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Becomes false only if opening fails; true reports the long press as consumed.
                boolean returnValue = true;
                try
                {
                    File fileToOpen = fileList.get(position);
                    Uri druUri = Uri.fromFile(fileToOpen);
                    String fileName = fileToOpen.getName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    // Opens Word Based Files
                    if (fileName.contains(".doc") || fileName.contains(".docx"))
                    {
                        // Word document
                        intent.setDataAndType(druUri, "application/msword");
                    }
                    else if (fileName.contains(".pdf"))
                    {
                        // PDF file
                        intent.setDataAndType(druUri, "application/pdf");
                    }
                    else if (fileName.contains(".ppt") || fileName.contains(".pptx"))
                    {
                        // Powerpoint file
                        intent.setDataAndType(druUri, "application/vnd.ms-powerpoint");
                    }

                    // Opens Excel Based Files
                    else if (fileName.contains(".xls") || fileName.contains(".xlsx"))
                    {
                        // Excel file
                        intent.setDataAndType(druUri, "application/vnd.ms-excel");
                    }

                    // Opens Archive Files
                    else if (fileName.contains(".zip"))
                    {
                        // ZIP archive
                        intent.setDataAndType(druUri, "application/zip");
                    }
                    else if (fileName.contains(".rar"))
                    {
                        // RAR archive
                        intent.setDataAndType(druUri, "application/x-rar-compressed");
                    }
                    else if (fileName.contains(".rtf"))
                    {
                        // RTF file
                        intent.setDataAndType(druUri, "application/rtf");
                    }

                    // Opens Audio Files
                    else if (fileName.contains(".wav"))
                    {
                        // WAV audio file
                        intent.setDataAndType(druUri, "audio/x-wav");
                    }
                    else if (fileName.contains(".mp3"))
                    {
                        // MP3 audio file
                        intent.setDataAndType(druUri, "audio/mpeg");
                    }

                    // Opens Image Files
                    else if (fileName.contains(".gif"))
                    {
                        // GIF file
                        intent.setDataAndType(druUri, "image/gif");
                    }
                    else if (fileName.contains(".jpg") || fileName.contains(".jpeg"))
                    {
                        // JPG file
                        intent.setDataAndType(druUri, "image/jpeg");
                    }
                    else if (fileName.contains(".png"))
                    {
                        // PNG file
                        intent.setDataAndType(druUri, "image/png");
                    }
                    else if (fileName.contains(".txt"))
                    {
                        // Text file
                        intent.setDataAndType(druUri, "text/plain");
                    }

                    // Opens Video Files
                    else if (fileName.contains(".3gp") || fileName.contains(".mpg") ||
                            fileName.contains(".mpeg") || fileName.contains(".mpe") ||
                            fileName.contains(".mp4") || fileName.contains(".avi"))
                    {
                        // Video files
                        intent.setDataAndType(druUri, "video/*");
                    }

                    // Opens Other Files
                    else
                    {
                        // Asks the User to Open using which apps
                        intent.setDataAndType(druUri, "*/*");
                    }
                    // Throws ActivityNotFoundException if no app accepts this data and type; any
                    // exception from this block goes to the catch.
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    // Tells the user no app could open the file and returns false, so the long
                    // press is reported as not handled.
                    Toast.makeText(getContext(), getString(R.string.msg_no_app), Toast.LENGTH_SHORT).show();
                    returnValue = false;
                }
                return returnValue;
            }
        });
        return view;
    }

    /**
     * Call before the view is created; otherwise the adapter and the handlers are given a null
     * list.
     */
    public void setFileList(FileList files)
    {
        fileList = files;
    }

    /**
     * Asks the adapter to redraw, for use after the shared list's contents change.
     */
    public void refresh()
    {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // onCreate precedes onCreateView, so a restored list is ready before the adapter is built.
        // With no saved state, fileList is left as setFileList set it.
        if (savedInstanceState != null)
        {
            fileList = (FileList) savedInstanceState.getSerializable("zipandshare.galleryList");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stored as Serializable under the gallery's key, which is distinct from the list page's
        // key, and read back under the same key in onCreate.
        outState.putSerializable("zipandshare.galleryList", fileList);
    }
}
