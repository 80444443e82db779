/*
 * Receives single or multiple shared streams from another app and zips them into a ZIP_CACHE
 * folder inside the app cache. While that runs, it shows a loading animation and an ad. A
 * background thread reads the share intent and resolves a display name and input stream for each
 * Uri. It passes them to ZipArchiver, then forwards the zip file, counts, sizes and per-file
 * results to ShareActivity in one Bundle. The fields are written by that thread and read back by
 * it after zipping. If no zip was produced, it shows a toast and closes.
 */
package com.example.tousifosman.zipandshare;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.tousifosman.zipandshare.R;
import app.browse.FileStatus;
import app.files.FileUtils;
import app.files.ZipArchiver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ShareReceiver extends AppCompatActivity
{
    /**
     * Lets the anonymous Thread and Runnable below refer to the activity, since this inside them
     * means the anonymous object.
     */
    private ShareReceiver activity = this;
    /**
     * zipFile stays null until ZipArchiver.zipFiles returns, and the thread checks it to choose
     * between the failure and success paths. cacheDir is set in onCreate before the thread starts.
     */
    private File zipFile, cacheDir;
    /**
     * fileNames is filled by createZipFromUris, one entry per Uri in order, and is later forwarded
     * unchanged.
     */
    private String zipName, fileNames[];
    private FileStatus[] processedFiles;
    private int sharedFileCount;
    /**
     * startTime is when the loading screen began, and it sets the minimum wait before leaving.
     */
    private long totalSharedFileSize, zipFileSize, startTime;

    private File createZipFromUri(Intent compressIntent, Uri compressUri)
    {
        return createZipFromUris(compressIntent, new Uri[]{compressUri});
    }

    private File createZipFromUris(Intent compressIntent, Uri[] compressUris)
    {
        // inputStreams and fileNames are parallel arrays: index i of each belongs to the same Uri.
        InputStream[] inputStreams = new InputStream[compressUris.length];
        fileNames = new String[compressUris.length];
        int i = 0;
        for (Uri uri : compressUris)
        {
            if (uri.getScheme().equals("file"))
                fileNames[i] = uri.getLastPathSegment();
            else
            {
                Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // A new cursor sits before the first row, so this move is needed before reading
                // the name.
                returnCursor.moveToFirst();
                fileNames[i] = returnCursor.getString(nameIndex);
                returnCursor.close();
            }
            Log.i("Input Filename " + i, fileNames[i]);
            try
            {
                // If opening fails, the trace is printed and this slot stays null while its name
                // is still set, and both arrays go to zipFiles as they are.
                inputStreams[i] = getContentResolver().openInputStream(uri);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            i++;
        }
        try
        {
            // On IOException zipFile keeps its earlier value, null on a first attempt, so the
            // thread takes the failure path.
            zipFile = ZipArchiver.zipFiles(inputStreams, fileNames, cacheDir, zipName);
            Log.i("Output Filename", zipFile.getName());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Returns the field; the callers in the thread ignore this value and read zipFile
        // directly.
        return zipFile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_receiver);

        MobileAds.initialize(this, getString(R.string.ad_app_id));
        AdView mAdView = findViewById(R.id.ad_loading);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        ImageView imageView_processing = findViewById(R.id.imageView_processing);
        // The cast requires imageView_processing's background to be an animation drawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView_processing.getBackground();
        animationDrawable.start();

        // Picks external or internal cache depending on FileUtils.isExternalStorageMounted(), then
        // works inside a ZIP_CACHE subfolder.
        cacheDir = (FileUtils.isExternalStorageMounted()) ? getExternalCacheDir() : getCacheDir();
        // The mkdir result is ignored; it is false when the folder already exists, and that folder
        // is simply reused.
        cacheDir = new File(cacheDir, "ZIP_CACHE");
        cacheDir.mkdir();
        FileUtils.requestStoragePermission(this);

        // Taken before the worker starts, so zipping time counts toward the minimum wait.
        startTime = System.currentTimeMillis();

        // Zipping runs off the main thread so the animation and ad keep running; the toast is
        // posted back with runOnUiThread.
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                Intent compressIntent = getIntent();
                String action = compressIntent.getAction();
                String type = compressIntent.getType();

                SimpleDateFormat sdf = new SimpleDateFormat("MMM yy, dd - hh mm ss aa");
                // The name is "untitled - " followed by the month abbreviation, two-digit year,
                // day, 12-hour time to the second, and AM/PM.
                zipName = "untitled - " + sdf.format(new Date());

                // Only SEND and SEND_MULTIPLE with a MIME type are handled; any other action
                // leaves zipFile null and reaches the failure path.
                if (action.equals(Intent.ACTION_SEND) && type != null)
                {
                    // Counted as 1 even when EXTRA_STREAM is missing, in which case nothing is
                    // zipped.
                    sharedFileCount = 1;
                    Uri compressUri = compressIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (compressUri != null)
                        createZipFromUri(compressIntent, compressUri);
                }
                else if (action.equals(Intent.ACTION_SEND_MULTIPLE) && type != null)
                {
                    ArrayList<Uri> compressUris = compressIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    Log.i("Uris", Arrays.toString(compressUris.toArray()));
                    // This counts the Uris received, not the files zipped successfully.
                    sharedFileCount = compressUris.size();
                    createZipFromUris(compressIntent, compressUris.toArray(new Uri[compressUris.size()]));
                }

                if (zipFile == null)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(activity, "Incomparable Selection", Toast.LENGTH_LONG).show();
                        }
                    });

                    // On API 21 and up, finishAndRemoveTask also removes the task from recents;
                    // older versions only finish.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        finishAndRemoveTask();
                    else finish();
                }
                else
                {
                    // These are read right after zipFiles on this same thread.
                    totalSharedFileSize = ZipArchiver.getBytesWritten();
                    zipFileSize = zipFile.length();
                    processedFiles = ZipArchiver.getResults();

                    Intent shareIntent = new Intent(activity, ShareActivity.class);
                    Bundle sendBundle = new Bundle();
                    sendBundle.putSerializable("ZIP_FILE", zipFile);
                    sendBundle.putInt("TOTAL_SHARED_FILES", sharedFileCount);
                    sendBundle.putLong("TOTAL_SHARED_FILE_SIZE", totalSharedFileSize);
                    sendBundle.putLong("ZIP_FILE_SIZE", zipFileSize);
                    sendBundle.putSerializable("PROCESSED_FILE_LIST", processedFiles);
                    sendBundle.putStringArray("FILE_NAMES", fileNames);
                    shareIntent.putExtra("SHARE_RECEIVER_BUNDLE_DATA", sendBundle);

                    // Keep the loading screen (and its ad) up for at least this long
                    long timeToWait = 15000;
                    // For example, if zipping ends 4000 ms after startTime, the thread sleeps
                    // 11000 ms; at 15000 ms or more it does not sleep.
                    long endTime = System.currentTimeMillis();
                    if (endTime - startTime < timeToWait)
                    {
                        try
                        {
                            sleep(timeToWait - (endTime - startTime));
                        }
                        catch (InterruptedException e)
                        {
                            // An interrupt only ends the wait early, and the share still goes
                            // ahead.
                            e.printStackTrace();
                        }
                    }
                    startActivity(shareIntent);
                    // Finishing removes the loading screen, so going back does not return to it.
                    finish();
                }
            }
        };
        thread.start();
    }
}
