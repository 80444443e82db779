/*
 * Shows a FileList as a list page. A tap adds a file to the shared MainActivity.selectedFiles
 * collection or takes it out. A long press tries to open the file in another app, picking a MIME
 * type from its name. The list must be passed in through setFileList before onCreateView, because
 * that method hands it to a new FileListAdapter. After a restart, onCreate reads the list back
 * from the state written by onSaveInstanceState. refresh lets the owner redraw rows after the
 * list's contents change, and does nothing until the view exists.
 */
package com.example.tousifosman.zipandshare;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.tousifosman.zipandshare.R;

import java.io.File;

import app.adapter.FileListAdapter;
import app.browse.FileList;
import app.browse.PageItem;

public class FileListFragment extends PageItem
{
    /**
     * Positions reported by the ListView index straight into this list, so it and the adapter's
     * list must be the same FileList.
     */
    private FileList fileList;
    /**
     * Null until onCreateView runs, which is why refresh checks it.
     */
    private FileListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.file_list, container, false);

        ListView listView = view.findViewById(R.id.file_list_listview);

        // The adapter keeps the list it gets here, so a later setFileList changes what the click
        // handlers read but not what an existing adapter shows.
        adapter = new FileListAdapter(inflater, fileList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The mark is changed directly on the tapped row's view, not through the adapter.
                ImageView imageView_checkMark = view.findViewById(R.id.listview_file_list_checked);
                File file = fileList.get(position);
                // Toggles the file: if it is already selected it is removed and its mark cleared,
                // otherwise it is added and marked. selectedFiles is a static field of
                // MainActivity, so this selection is the same one the gallery page edits.
                if (MainActivity.selectedFiles.contains(file))
                {
                    // Resource id 0 clears the image, so the row shows no mark.
                    imageView_checkMark.setImageResource(0);
                    MainActivity.selectedFiles.remove(file);
                }
                else
                {
                    imageView_checkMark.setImageResource(R.drawable.checkmark_round);
                    MainActivity.selectedFiles.add(file);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                // Stays true unless opening fails, which tells the list that the long press was
                // consumed.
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
                    // startActivity throws ActivityNotFoundException when no app accepts this data
                    // and type. That, and any other exception in the block, is caught below.
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    // Shows the no-app message and returns false, so the long press counts as not
                    // handled.
                    Toast.makeText(getContext(), getString(R.string.msg_no_app), Toast.LENGTH_SHORT).show();
                    returnValue = false;
                }

                return returnValue;
            }
        });
        return view;
    }

    /**
     * Must be called before the view is created; otherwise the adapter and the click handlers get
     * a null list.
     */
    public void setFileList(FileList files)
    {
        fileList = files;
    }

    /**
     * Asks the adapter to redraw from its list, for use after that list's contents have changed in
     * place.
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

        // onCreate runs before onCreateView, so a list restored here is already in place when the
        // adapter is built. A null bundle means a fresh start, and fileList keeps whatever
        // setFileList set.
        if (savedInstanceState != null)
        {
            fileList = (FileList) savedInstanceState.getSerializable("zipandshare.fileList");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // putSerializable needs FileList to be Serializable. This key must match the one read in
        // onCreate, and it differs from the gallery page's key.
        outState.putSerializable("zipandshare.fileList", fileList);
    }
}
