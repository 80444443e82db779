/*
 * Runs the main screen: six tabs (history, gallery, music, video, documents, downloads), each
 * backed by a FileList that its fragment is given once in onCreate and that later code only clears
 * and refills in place, never replaces. onCreate restores the lists from serialized files under
 * the external cache's DATA_CACHE folder, refills history from the ZIP_CACHE folders, binds every
 * list to its fragment and wires the pager and tabs. Each onResume with no scan running starts
 * LoadFilesTask, which rescans the caches and device storage off the UI thread, refreshes the tabs
 * and saves the lists again. The sort menu runs SortFilesTask, which reaches the activity through
 * the static instance, while nextActivity sends the static selectedFiles set to ShareReceiver.
 */
package com.example.tousifosman.zipandshare;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import app.adapter.SectionPagerAdapter;
import app.browse.FileList;
import app.browse.PageItem;
import app.files.FileUtils;
import com.tousifosman.zipandshare.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.TreeSet;

public class MainActivity extends AppCompatActivity {
    /**
     * Set in onResume; SortFilesTask is a static class and reaches the lists, fragments and
     * loading view only through this field, so it must point at the live activity before a sort
     * runs.
     */
    private static MainActivity instance;
    /**
     * Static, so selections are shared across the app; being a HashSet, a file can be selected
     * once. It is replaced in each onCreate and emptied by clearSelected and after nextActivity
     * sends it.
     */
    public static HashSet<File> selectedFiles;

    private ArrayList<PageItem> tabAdapters;
    private FileListFragment historyAdapter, musicAdapter, videoAdapter, documentAdapter, downloadAdapter;
    private GalleryFragment galleryAdapter;
    /**
     * These objects are handed to the fragments in onCreate; later updates must clear and refill
     * them on the UI thread rather than assign new lists, or the tabs would keep showing the old
     * ones.
     */
    private FileList historyFileList, galleryFileList, musicFileList, videoFileList, documentFileList, downloadFileList;
    /**
     * Holds "SORT_BY_NAME" or "SORT_BY_DATE"; it is read from the activity's preferences in
     * onCreate and updated by the sort menu handlers.
     */
    private String sortOrder;
    private Menu optionsMenu;
    private SectionPagerAdapter pagerAdapter;
    /**
     * Non-null from the moment onResume starts a scan until finishLoad clears it, so a resume
     * during a scan does not start a second one.
     */
    private MainActivity.LoadFilesTask loadTask;

    //--------------------------Custom methods--------------------------------------------------------------------------
    private void loadCachedFiles()
    {
        // Builds the history list from the ZIP_CACHE folders in both the internal and the external
        // cache; it runs on the UI thread from onCreate and on a worker thread from LoadFilesTask.
        File cachedZipFiles;
        FileList cachedZipFileList= new FileList();

        //---Internal cached files------------------------------------------------------------
        try {
            // Any exception while listing this folder is printed and only this source is skipped;
            // the external one is still tried.
            cachedZipFiles= new File(getCacheDir(),"ZIP_CACHE");
            if(cachedZipFiles.isDirectory()){
                cachedZipFileList.addAll(Arrays.asList(cachedZipFiles.listFiles()));
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
        //---External cached files------------------------------------------------------------
        try {
            cachedZipFiles= new File(getExternalCacheDir(),"ZIP_CACHE");
            // The external folder is read only while external storage is mounted; otherwise
            // history holds internal entries only.
            if(FileUtils.isExternalStorageMounted() && cachedZipFiles.isDirectory()){
                cachedZipFileList.addAll(Arrays.asList(cachedZipFiles.listFiles()));
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }

        //-----Sort files-----------------------------------------------------------------------------------
        if(sortOrder.equals("SORT_BY_NAME"))
            cachedZipFileList.sortByName();
        else if(sortOrder.equals("SORT_BY_DATE"))
            cachedZipFileList.sortByDate();

        // The history list is cleared and refilled in place rather than replaced, so the fragment
        // that was given this same object in onCreate sees the new contents. The tab reads it on
        // the UI thread, so it is changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                historyFileList.clear();
                historyFileList.addAll(cachedZipFileList);
            }
        });
    }

    /**
     * Walks device storage breadth first, sorting each file into the gallery, music, video or
     * document set, then walks Downloads a second time to collect every file there. The five sets
     * replace the contents of the tab lists on the UI thread.
     */
    private void scanDeviceFiles()
    {
        Comparator<File> fileComparator;
        // Any stored value other than "SORT_BY_NAME" falls into the date order below.
        if(sortOrder.equals("SORT_BY_NAME")) {
            // Ordered by name, and files of the same name by path, so that the TreeSet (which treats
            // compare()==0 as a duplicate) keeps them all and the same path only once.
            fileComparator = new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    int order = file1.getName().compareTo(file2.getName());
                    return order != 0 ? order : file1.compareTo(file2);
                }
            };
        }else{
            // Newest first. Files with the same lastModified are ordered by path, so none of them
            // is taken for a duplicate in the TreeSet.
            fileComparator = new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    if(file1.lastModified()<file2.lastModified())
                        return 1;
                    if(file1.lastModified()>file2.lastModified())
                        return -1;
                    return file1.compareTo(file2);
                }
            };
        }
        // Because the sets are ordered by the comparator while they fill, the lists come out
        // sorted and with each path once, with no separate sort step as in loadCachedFiles.
        TreeSet<File> galleryFiles = new TreeSet<>(fileComparator);
        TreeSet<File> musicFiles = new TreeSet<>(fileComparator);
        TreeSet<File> videoFiles = new TreeSet<>(fileComparator);
        TreeSet<File> documentFiles = new TreeSet<>(fileComparator);
        TreeSet<File> downloadFiles = new TreeSet<>(fileComparator);
        // Used as a FIFO queue: pollFirst takes from the head and a directory's children are
        // appended at the tail, which gives breadth-first order.
        LinkedList<File> pathList = new LinkedList<>();
        try{
            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT){
                // Returns one app-specific folder per storage volume, so each mounted volume gets
                // its own scan root.
                File[] externalFileDirectories = getExternalFilesDirs("");

                for(File externalFileDirectory : externalFileDirectories){
                    // Cuts everything from "/Android/data" onward to reach the volume root, e.g.
                    // "/storage/emulated/0/Android/data/pkg/files" becomes "/storage/emulated/0".
                    pathList.add(new File(externalFileDirectory.getPath().replaceAll("(^.*)[/]Android[/]data.*$","$1")));
                }
            }else{
                //Low API Devices: Gets files only from the public directories
                pathList.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
                pathList.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
                pathList.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
                pathList.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
            }
        }catch (Exception e){
            // An exception here stops further roots from being added; roots already in pathList
            // are still scanned.
            Log.d("Data Path Loading Error", "Data Path/s cannot be loaded");
        }

        // Keyed by path string so a directory reached twice, for example as a root and as a child
        // of another root, is listed once.
        HashSet<String> visitedPaths= new HashSet<>();
        File currentFile;
        while(!pathList.isEmpty()){
            currentFile= pathList.pollFirst();

            if(currentFile.isFile()) {
                // The first matching test wins, in the order image, audio, video, document; files
                // matching none are left out of every tab in this pass.
                if (FileUtils.isImage(currentFile))
                    galleryFiles.add(currentFile);
                else if (FileUtils.isAudio(currentFile))
                    musicFiles.add(currentFile);
                else if (FileUtils.isVideo(currentFile))
                    videoFiles.add(currentFile);
                else if (FileUtils.isDocument(currentFile))
                    documentFiles.add(currentFile);
            }else if(currentFile.isDirectory()){
                if(!visitedPaths.contains(currentFile.getPath())) {
                    visitedPaths.add(currentFile.getPath());
                    try {
                        // A folder that cannot be listed is logged and skipped; the walk goes on
                        // with the rest of the queue.
                        pathList.addAll(Arrays.asList(currentFile.listFiles()));
                    } catch (Exception e) {
                        Log.d("Access Denied", "Directory cannot be accessed");
                    }
                }
            }

        }

        //>>>>>>>>>>>>>>>Scan the download directory for everything
        try{
            // The second pass starts from the children of the public Downloads folder and, unlike
            // the first pass, keeps every file whatever its type.
            pathList.addAll(Arrays.asList(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles()));
        }catch (Exception e){
            Log.d("Access Denied", "Download Directory cannot be accessed");
        }
        // The first pass has already marked the Downloads subfolders as visited; without clearing,
        // they would be skipped here and their files lost.
        visitedPaths.clear();
        while(!pathList.isEmpty()){
            currentFile= pathList.pollFirst();
            if(currentFile.isFile()){
                downloadFiles.add(currentFile);
            }else if(currentFile.isDirectory()){
                if (!visitedPaths.contains(currentFile.getPath())) {
                    visitedPaths.add(currentFile.getPath());
                    try {
                        pathList.addAll(Arrays.asList(currentFile.listFiles()));
                    } catch (Exception e) {
                        Log.d("Access Denied", "Directory cannot be accessed");
                    }
                }
            }
        }

        // Lists are cleared and refilled in place to keep the objects already bound to the
        // fragments, on the UI thread that the fragments read them on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                galleryFileList.clear();
                musicFileList.clear();
                videoFileList.clear();
                documentFileList.clear();
                downloadFileList.clear();
                galleryFileList.addAll(galleryFiles);
                musicFileList.addAll(musicFiles);
                videoFileList.addAll(videoFiles);
                documentFileList.addAll(documentFiles);
                downloadFileList.addAll(downloadFiles);
            }
        });
    }

    private void setInstance()
    {
        instance= this;
    }

    /**
     * Opens a saved list file for reading, limiting the classes it may resolve to File and to
     * FileList or any of its supertypes. resolveClass is called for each class descriptor in the
     * stream, so FileList's serializable superclasses also pass; any other class raises
     * InvalidClassException, which onCreate turns into an empty list for that tab.
     */
    private ObjectInputStream openFileListStream(File saveFile) throws IOException
    {
        return new ObjectInputStream(new FileInputStream(saveFile)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                Class<?> cls = super.resolveClass(desc);
                if (cls == File.class || cls.isAssignableFrom(FileList.class))
                    return cls;
                throw new InvalidClassException(desc.getName(), "Unexpected class in file list");
            }
        };
    }

    public void clearCache(MenuItem menuItem)
    {
        // Loops over an array copy, so removing from historyFileList inside the loop does not
        // disturb the iteration. Only files whose delete succeeds leave the list; the others stay
        // listed.
        for(File cachedFile: historyFileList.toArray(new File[historyFileList.size()])){
            try{
                if(cachedFile.delete()){
                    historyFileList.remove(cachedFile);
                }
            }catch(Exception e){
                Log.i("Can not delete", cachedFile.getPath());
            }
        }
        historyAdapter.refresh();

        Toast.makeText(this, getString(R.string.msg_cache_cleared), Toast.LENGTH_SHORT).show();
    }

    public void clearSelected(MenuItem menuItem)
    {
        // Drops every selection without touching any file on disk.
        MainActivity.selectedFiles.clear();
        Toast.makeText(this, getString(R.string.msg_selected_cleared), Toast.LENGTH_SHORT).show();
    }

    public void closeActivity(MenuItem menuItem)
    {
        // finishAndRemoveTask exists from API 21 and also takes the task off the recents screen;
        // older devices only finish.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
            finishAndRemoveTask();
        }else{
            finish();
        }
    }

    /**
     * An inner (non-static) task, so it calls this activity's methods directly. onPreExecute shows
     * the loader, doInBackground runs both scans on a worker thread, and onPostExecute refreshes,
     * saves, hides the loader and frees loadTask.
     */
    private class LoadFilesTask extends AsyncTask<Void,Void,Void>
    {
        protected Void loadInBackground(Void... params)
        {
            // Each loader posts its own list refill to the UI thread, so the lists are never
            // changed from this worker thread.
            loadCachedFiles();
            scanDeviceFiles();

            return null;
        }

        protected void finishLoad(Void param)
        {
            super.onPostExecute(param);

            // onPostExecute already runs on the UI thread, so runOnUiThread refreshes the adapters
            // at once, before saveFileLists below.
            MainActivity.this.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.refreshAdapters();
                }
            });

            // Writes the freshly scanned lists, so the next onCreate starts from this scan rather
            // than an older one.
            saveFileLists();
            hideLoading();
            // Clearing the field lets the next onResume start a new scan.
            loadTask= null;
        }

        @Override
        protected Void doInBackground(Void[] params)
        {
            return loadInBackground(params);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the loader is visible for the whole
            // scan.
            showLoading();
        }

        @Override
        protected void onPostExecute(Void param)
        {
            finishLoad(param);
        }
    }
    //-------Sorting files-------------------------------------------------------------------------------------------------
    private static class SortFilesTask extends AsyncTask<String,String,Void>
    {
        /**
         * Used as progress tokens: each names the list just sorted, and updateProgress matches it
         * to refresh that tab.
         */
        private String processedHistoryKey= "PROCESSED_HISTORY";
        private String processedGalleryKey= "PROCESSED_GALLERY";
        private String processedMusicKey= "PROCESSED_MUSIC";
        private String processedVideoKey= "PROCESSED_VIDEO";
        private String processedDocumentKey= "PROCESSED_DOCUMENT";
        private String processedDownloadKey= "PROCESSED_DOWNLOAD";

        private void sortByDate()
        {
            // An AsyncTask instance can execute only once, so each sort request needs a new
            // SortFilesTask, as the menu handlers create.
            this.execute("SORT_BY_DATE");
        }

        private void sortByName()
        {
            this.execute("SORT_BY_NAME");
        }

        protected Void sortFileLists(String... param)
        {
            // A null or unrecognized order sorts nothing and publishes no progress; finishSort
            // still saves and hides the loader.
            if(param[0]!= null){
                if(param[0].equals("SORT_BY_NAME")){
                    instance.historyFileList.sortByName();
                    // Publishing after each list lets that tab refresh without waiting for the
                    // other five.
                    publishProgress(processedHistoryKey);

                    instance.galleryFileList.sortByName();
                    publishProgress(processedGalleryKey);

                    instance.musicFileList.sortByName();
                    publishProgress(processedMusicKey);

                    instance.videoFileList.sortByName();
                    publishProgress(processedVideoKey);

                    instance.documentFileList.sortByName();
                    publishProgress(processedDocumentKey);

                    instance.downloadFileList.sortByName();
                    publishProgress(processedDownloadKey);
                }else if(param[0].equals("SORT_BY_DATE")){
                    instance.historyFileList.sortByDate();
                    publishProgress(processedHistoryKey);

                    instance.galleryFileList.sortByDate();
                    publishProgress(processedGalleryKey);

                    instance.musicFileList.sortByDate();
                    publishProgress(processedMusicKey);

                    instance.videoFileList.sortByDate();
                    publishProgress(processedVideoKey);

                    instance.documentFileList.sortByDate();
                    publishProgress(processedDocumentKey);

                    instance.downloadFileList.sortByDate();
                    publishProgress(processedDownloadKey);
                }
            }

            return null;
        }

        protected void finishSort(Void param)
        {
            super.onPostExecute(param);

            // Saves the lists in their new order so the next onCreate restores them sorted.
            instance.saveFileLists();
            instance.hideLoading();
        }

        protected void updateProgress(final String... keys)
        {
            super.onProgressUpdate(keys);

            // onProgressUpdate already runs on the UI thread, so this Runnable runs at once rather
            // than being queued.
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the first key is read; each publishProgress call above passes exactly
                    // one.
                    if(keys[0]!=null){
                        if(keys[0].equals(processedHistoryKey)){
                            try{
                                // A failing refresh is ignored so the other tabs still get their
                                // updates.
                                instance.historyAdapter.refresh();
                            }catch (Exception e){}
                        }else if(keys[0].equals(processedGalleryKey)) {
                            try{
                                instance.galleryAdapter.refresh();
                            }catch (Exception e){}
                        }else if(keys[0].equals(processedMusicKey)){
                            try{
                                instance.musicAdapter.refresh();
                            }catch (Exception e){}
                        }else if(keys[0].equals(processedVideoKey)){
                            try{
                                instance.videoAdapter.refresh();
                            }catch (Exception e){}
                        }else if(keys[0].equals(processedDocumentKey)){
                            try{
                                instance.documentAdapter.refresh();
                            }catch (Exception e){}
                        }else if(keys[0].equals(processedDownloadKey)){
                            try{
                                instance.downloadAdapter.refresh();
                            }catch (Exception e){}
                        }
                    }
                }
            });
        }

        @Override
        protected Void doInBackground(String[] params)
        {
            // The lists are the ones the tabs read, so they are sorted on the UI thread.
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sortFileLists(params);
                }
            });
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            instance.showLoading();
        }

        @Override
        protected void onProgressUpdate(String[] values)
        {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(Void param)
        {
            finishSort(param);
        }
    }

    /**
     * Serializes each tab list to its own file in the external cache's DATA_CACHE folder. The file
     * names must match those read in onCreate, including "documentsFiles". One try covers every
     * write, so an exception skips the lists after it and is only printed.
     */
    public void saveFileLists()
    {
        ObjectOutputStream objectOutputStream;
        File saveFile, saveFileDir;

        try {
            saveFileDir = new File(this.getExternalCacheDir(), "DATA_CACHE");
            if (saveFileDir.mkdir()) {
                //Do Nothing!!
            } else {
                saveFile = new File(saveFileDir, "historyFileList");
                // Each list is written into a new file, or over the one that an earlier call wrote.
                if (saveFile.createNewFile() || saveFile.isFile()) {
                    // FileOutputStream truncates an existing file, so the previous copy is
                    // replaced, not appended to.
                    objectOutputStream= new ObjectOutputStream(new FileOutputStream(saveFile));
                    objectOutputStream.writeObject(historyFileList);
                    objectOutputStream.close();
                }
                saveFile = new File(saveFileDir, "galleryFiles");
                if (saveFile.createNewFile() || saveFile.isFile()) {
                    objectOutputStream= new ObjectOutputStream(new FileOutputStream(saveFile));
                    objectOutputStream.writeObject(galleryFileList);
                    objectOutputStream.close();
                }

                saveFile = new File(saveFileDir, "musicFiles");
                if (saveFile.createNewFile() || saveFile.isFile()) {
                    objectOutputStream= new ObjectOutputStream(new FileOutputStream(saveFile));
                    objectOutputStream.writeObject(musicFileList);
                    objectOutputStream.close();
                }

                saveFile = new File(saveFileDir, "videoFiles");
                if (saveFile.createNewFile() || saveFile.isFile()) {
                    objectOutputStream= new ObjectOutputStream(new FileOutputStream(saveFile));
                    objectOutputStream.writeObject(videoFileList);
                    objectOutputStream.close();
                }

                saveFile = new File(saveFileDir, "documentsFiles");
                if (saveFile.createNewFile() || saveFile.isFile()) {
                    objectOutputStream= new ObjectOutputStream(new FileOutputStream(saveFile));
                    objectOutputStream.writeObject(documentFileList);
                    objectOutputStream.close();
                }

                saveFile= new File(saveFileDir, "downloadFiles");
                if(saveFile.createNewFile() || saveFile.isFile()){
                    objectOutputStream= new ObjectOutputStream(new FileOutputStream(saveFile));
                    objectOutputStream.writeObject(downloadFileList);
                    objectOutputStream.close();
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each tab refresh has its own try, so one failing fragment does not stop the ones after it.
     */
    public void refreshAdapters()
    {
        try {
            historyAdapter.refresh();
        }catch (Exception e){}

        try {
            galleryAdapter.refresh();
        }catch (Exception e){}

        try {
            musicAdapter.refresh();
        }catch (Exception e){}

        try {
            videoAdapter.refresh();
        }catch(Exception e){}

        try{
            documentAdapter.refresh();
        }catch (Exception e){}

        try{
            downloadAdapter.refresh();
        }catch (Exception e){}

    }

    /**
     * Hands the selected files to ShareReceiver in a single multiple-send intent, or shows a toast
     * when nothing is selected. The view argument is not read.
     */
    public void nextActivity(View v){
        if(MainActivity.selectedFiles.isEmpty()){
            Toast.makeText(this,"No File Selected", Toast.LENGTH_SHORT).show();
        }else {
            Intent intent = new Intent(MainActivity.this, ShareReceiver.class);
            intent.setAction(android.content.Intent.ACTION_SEND_MULTIPLE);
            intent.setType("*/*");

            ArrayList<Uri> uris = new ArrayList<>();
            for (File selectedFile : MainActivity.selectedFiles)
                uris.add(Uri.fromFile(selectedFile));

            intent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);

            MainActivity.this.startActivity(intent);
            // The URIs already sit in their own ArrayList in the intent, so clearing the selection
            // here does not change what is sent.
            MainActivity.selectedFiles.clear();
        }
    }

    private void showLoading()
    {
        // Touches a view, so it must run on the UI thread; its callers are onPreExecute and
        // onPostExecute, which do.
        MainActivity.this.findViewById(R.id.main_activity_loading).setVisibility(View.VISIBLE);
    }

    private void hideLoading()
    {
        // INVISIBLE hides the loader but keeps its layout space, so the screen does not shift.
        MainActivity.this.findViewById(R.id.main_activity_loading).setVisibility(View.INVISIBLE);
    }

    //------------------Starting point of the APP-----------------------------------------------------------------------
    @Override
    protected void onCreate (Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.activity_main);
        // A new set on every create, so a recreated activity starts with nothing selected.
        MainActivity.selectedFiles = new HashSet<>();

        tabAdapters =new ArrayList<>();
        historyAdapter= new FileListFragment();
        galleryAdapter= new GalleryFragment();
        musicAdapter= new FileListFragment();
        videoAdapter= new FileListFragment();
        documentAdapter= new FileListFragment();
        downloadAdapter= new FileListFragment();


       //Sort order.........................................................................................................
        sortOrder= getPreferences(Context.MODE_PRIVATE).getString(
                "SORT_BY",
                "SORT_BY_DATE"
        );

        //Load cached files from local........................................................................................
        File dataSaveFileDir = null ;
        // Only a failure building this path is caught here; a bad folder then makes each read
        // below fall back to an empty list.
        try {
            dataSaveFileDir= new File(this.getExternalCacheDir(), "DATA_CACHE");
        }catch(Exception e) {
            e.printStackTrace();
        }

        // A missing, unreadable or rejected cache file for any tab falls back to an empty list
        // without affecting the other tabs. Each stream is closed, whether its list is read or not.
        ObjectInputStream objectInputStream;
        //History File List.......................................................................................................
        try{
            File saveFile= new File(dataSaveFileDir,"historyFileList");
            objectInputStream= openFileListStream(saveFile);
            try{
                // The cast succeeds only for FileList or a subtype; a stream holding anything else
                // lands in the catch and yields an empty list.
                historyFileList=(FileList)objectInputStream.readObject();
            }finally{
                objectInputStream.close();
            }
        }catch (Exception e){
            historyFileList= new FileList();
        }
        //Handle Exception for gallery Image List........................................................................
        try{
            File saveFile= new File(dataSaveFileDir,"galleryFiles");
            objectInputStream= openFileListStream(saveFile);
            try{
                galleryFileList=(FileList)objectInputStream.readObject();
            }finally{
                objectInputStream.close();
            }
        }catch (Exception e){
            galleryFileList= new FileList();
        }
        //Handle Exception for musicFileList..............................................................................
        try{
            File saveFile= new File(dataSaveFileDir,"musicFiles");
            objectInputStream= openFileListStream(saveFile);
            try{
                musicFileList=(FileList)objectInputStream.readObject();
            }finally{
                objectInputStream.close();
            }
        }catch (Exception e){
            musicFileList= new FileList();
        }
        //Handle Exception for videoFileList..................................................................................
        try{
            File saveFile= new File(dataSaveFileDir,"videoFiles");
            objectInputStream= openFileListStream(saveFile);
            try{
                videoFileList=(FileList)objectInputStream.readObject();
            }finally{
                objectInputStream.close();
            }

        }catch (Exception e){
            videoFileList= new FileList();
        }
        //Handle Exception for documentFileList.................................................................................
        try{
            File saveFile= new File(dataSaveFileDir,"documentsFiles");
            objectInputStream= openFileListStream(saveFile);
            try{
                documentFileList=(FileList)objectInputStream.readObject();
            }finally{
                objectInputStream.close();
            }

        }catch (Exception e){
            documentFileList= new FileList();
        }

        try{
            File saveFile= new File(dataSaveFileDir,"downloadFiles");
            objectInputStream= openFileListStream(saveFile);
            try{
                downloadFileList=(FileList)objectInputStream.readObject();
            }finally{
                objectInputStream.close();
            }

        }catch (Exception e){
            downloadFileList= new FileList();
        }

        // The order added here becomes the tab order in the pager.
        tabAdapters.add(historyAdapter);
        tabAdapters.add(galleryAdapter);
        tabAdapters.add(musicAdapter);
        tabAdapters.add(videoAdapter);
        tabAdapters.add(documentAdapter);
        tabAdapters.add(downloadAdapter);

        // Called on the UI thread, so its runOnUiThread refill runs at once: history is replaced
        // with the current ZIP_CACHE contents before it is bound below, overriding the restored
        // copy.
        loadCachedFiles();
        // The fragment keeps this same object, which later in-place refills rely on.
        historyAdapter.setFileList(historyFileList);
        historyAdapter.setTabTitle(this.getResources().getString(R.string.app_tab_history));

        galleryAdapter.setFileList(galleryFileList);
        galleryAdapter.setTabTitle(this.getResources().getString(R.string.app_tab_gallery));

        musicAdapter.setFileList(musicFileList);
        musicAdapter.setTabTitle(this.getResources().getString(R.string.app_tab_music));

        videoAdapter.setFileList(videoFileList);
        videoAdapter.setTabTitle(this.getResources().getString(R.string.app_tab_videos));

        documentAdapter.setFileList(documentFileList);
        documentAdapter.setTabTitle(this.getResources().getString(R.string.app_tab_documents));

        downloadAdapter.setFileList(downloadFileList);
        downloadAdapter.setTabTitle(this.getResources().getString(R.string.app_tab_downloads));

        // The pager adapter takes the fragments in tabAdapters order.
        pagerAdapter= new SectionPagerAdapter(getSupportFragmentManager(),this, tabAdapters);
        ViewPager viewPager = findViewById(R.id.viewpager_app_window);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.sliding_tabs_app);
        // Tab titles and selection follow the pager from here on.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        optionsMenu=menu;
        getMenuInflater().inflate(R.menu.menu_main,menu);

        // The icon reflects the stored order; any other value leaves the menu's default icon.
        if(sortOrder.equals("SORT_BY_NAME"))
            optionsMenu.findItem(R.id.menu_item_sort).setIcon( R.drawable.sort_by_name);
        else if(sortOrder.equals("SORT_BY_DATE"))
            optionsMenu.findItem(R.id.menu_item_sort).setIcon( R.drawable.sort_by_date);

        return true;
    }

    @Override
    protected void onResume(){
        super.onResume();
        this.setInstance();
        // Each resume after a finished scan starts a new full scan; while one runs, loadTask is
        // non-null and nothing starts.
        if(loadTask==null) {
            loadTask= new MainActivity.LoadFilesTask();
            loadTask.execute();
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();

        // Saving on every stop keeps the files current even when the activity is later destroyed
        // without a fresh scan.
        saveFileLists();
    }

    public void shareMenu(MenuItem item){
        // nextActivity does not use its view argument, so null is passed.
        MainActivity.this.nextActivity(null);
    }

    public void sortByDate(MenuItem item){
        // A new task each time, since an AsyncTask runs only once.
        MainActivity.SortFilesTask task= new MainActivity.SortFilesTask();
        task.sortByDate();

        optionsMenu.findItem(R.id.menu_item_sort).setIcon(R.drawable.sort_by_date);
        SharedPreferences.Editor sortOrderEditor= this.getPreferences(Context.MODE_PRIVATE).edit();
        // apply stores the choice asynchronously; it is read back in the next onCreate.
        sortOrderEditor.putString("SORT_BY","SORT_BY_DATE").apply();
        // Later scans in loadCachedFiles and scanDeviceFiles read this field to pick their order.
        sortOrder="SORT_BY_DATE";
    }

    public void sortByName(MenuItem item){
        MainActivity.SortFilesTask task= new MainActivity.SortFilesTask();
        task.sortByName();

        optionsMenu.findItem(R.id.menu_item_sort).setIcon(R.drawable.sort_by_name);
        SharedPreferences.Editor sortOrderEditor= this.getPreferences(Context.MODE_PRIVATE).edit();
        sortOrderEditor.putString("SORT_BY","SORT_BY_NAME").apply();
        sortOrder="SORT_BY_NAME";
    }
}
