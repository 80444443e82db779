/*
 * Shows the result of a zip job passed in the "SHARE_RECEIVER_BUNDLE_DATA" bundle: counts, sizes,
 * the bytes saved and one row per processed file marked as success or failure. The user can rename
 * the zip (the field holds the name without ".zip") before sending it by email or through the
 * system chooser, and each send applies the rename first. A layout listener watches the visible
 * window height and slides the floating container away when it shrinks sharply and back when it
 * grows.
 */
package com.example.tousifosman.zipandshare;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.browse.FileStatus;
import app.files.FileUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.tousifosman.zipandshare.R;

import java.io.File;

public class ShareActivity extends AppCompatActivity {
    private EditText fileNameInput;
    private TextView totalSharedFilesView, totalFileSizeView, zipFileSizeView, dataCompressedView;
    private LinearLayout processedFilesContainer;
    private ConstraintLayout floatingContainer;
    /**
     * Count and byte sizes read from the intent bundle in onCreate; they feed the summary views
     * only.
     */
    private int totalSharedFiles;
    private long totalSharedFileSize, zipFileSize;
    private String[] fileNames;
    /**
     * The zip being shared; applyFileName replaces it with the renamed file when a rename
     * succeeds.
     */
    private File zipFile;
    private FileStatus[] processedFiles;
    private Animation slideUpAnimation, slideDownAnimation;

    /**
     * Loads both slide animations and ties them to floatingContainer's visibility: slide-up makes
     * it visible and fades it from transparent to opaque, slide-down hides it once finished.
     */
    private void setupAnimations(){
        slideUpAnimation= AnimationUtils.loadAnimation(this, R.anim.floating_icons_slide_up);
        slideUpAnimation.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                floatingContainer.setAlpha(0f);
                floatingContainer.setVisibility(ConstraintLayout.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                floatingContainer.setAlpha(1f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        slideDownAnimation= AnimationUtils.loadAnimation(this, R.anim.floating_icons_slide_down);
        slideDownAnimation.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE after the animation ends, so the container stops taking layout space while
                // hidden.
                floatingContainer.setVisibility(ConstraintLayout.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    /**
     * Compares the window's visible height on each layout pass with the previous pass to detect a
     * large shrink or growth of the visible area.
     */
    private void setupKeyboardListener(){
        final View decorView= getWindow().getDecorView();
        final ViewTreeObserver decorViewTreeObserver = decorView.getViewTreeObserver();

        decorViewTreeObserver.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            // Zero means no height recorded yet, so the first layout pass only stores a height and
            // animates nothing.
            private int previousHeigt=0;

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int currentHeight = visibleFrame.height();

                if(previousHeigt !=0){
                    // A drop of more than 150 px hides the container, e.g. 1800 to 1000 gives 1800
                    // > 1150; a rise of more than 150 px shows it again; smaller changes do
                    // nothing.
                    if(previousHeigt > (currentHeight+150) ){
                        floatingContainer.startAnimation(slideDownAnimation);
                    }else if( (previousHeigt+150) < currentHeight ){
                        floatingContainer.startAnimation(slideUpAnimation);
                    }
                }
                // Updated on every pass, so only a change larger than 150 px between two
                // consecutive passes triggers an animation.
                previousHeigt=currentHeight;
            }
        });
    }
    //-------Buttons-----------------------------------------------------------------------------------------------------
    public void closeShare(View v){
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
            finishAndRemoveTask();
        }else{
            finish();
        }
    }

    public void emailShare(View v){
        // Rename first so the attached file carries the name in the field.
        applyFileName();
        Intent openEmail = new Intent(android.content.Intent.ACTION_SENDTO);
        openEmail.setData(Uri.parse("mailto:"));
        openEmail.putExtra(android.content.Intent.EXTRA_TEXT,"\r\n\r\n\r\n-Shared via Zip & Share");
        openEmail.putExtra(android.content.Intent.EXTRA_STREAM,Uri.fromFile(zipFile));
        try{
            startActivity(openEmail);
        }catch (Exception exception){
            // Reached when startActivity throws, e.g. when no app handles the mailto intent.
            Toast.makeText(this,"No applicable application installed", Toast.LENGTH_SHORT).show();
        }
    }

    public void generalShare(View v){
        applyFileName();
        Intent sendIntent = new Intent();
        sendIntent.setAction(android.content.Intent.ACTION_SEND);
        sendIntent.setType("*/*");
        sendIntent.putExtra(android.content.Intent.EXTRA_STREAM,Uri.fromFile(zipFile));
        // createChooser always shows the system picker, so no catch is needed here.
        this.startActivity(android.content.Intent.createChooser(sendIntent,"Share with"));
    }

    public void applyFileName(){
        // The typed name always gets ".zip" appended, e.g. "photos" becomes "photos.zip"; an empty
        // field gives ".zip".
        String newFileName = fileNameInput.getText().toString() + ".zip";
        if( ! zipFile.getName().equals(newFileName) ){
            File newZipFile = FileUtils.renameFile(zipFile, newFileName);
            // A null result means the rename failed, so the old file is kept and a toast explains
            // it.
            if(newZipFile!=null)
                zipFile= newZipFile;
            else
                Toast.makeText(this, "Filename cannot be used", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // The ad container is hidden until onAdLoaded makes it visible, so a failed ad load leaves
        // no empty space.
        MobileAds.initialize(this,getString(R.string.ad_app_id));
        AdView adView = findViewById(R.id.ad_share);
        adView.setAdListener( new AdListener(){
            @Override
            public void onAdLoaded(){
                super.onAdLoaded();
                ShareActivity.this.findViewById(R.id.ad_container).setVisibility(View.VISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        totalSharedFilesView= findViewById(R.id.textView_totalSharedFiles);
        totalFileSizeView= findViewById(R.id.textView_totalFileSize);
        zipFileSizeView= findViewById(R.id.textView_zipFileSize);
        dataCompressedView= findViewById(R.id.textView_dataCompressed);
        fileNameInput= findViewById(R.id.editText_fileName);
        processedFilesContainer=findViewById(R.id.ll_ProcessedFiles);
        floatingContainer= findViewById(R.id.share_floating_container);

        setupKeyboardListener();
        setupAnimations();

        Intent intent= getIntent();
        Bundle bundle= intent.getBundleExtra("SHARE_RECEIVER_BUNDLE_DATA");

        // Without the bundle, every view keeps its layout default and zipFile stays null.
        if(bundle!=null) {
            zipFile = (File) bundle.getSerializable("ZIP_FILE");
            totalSharedFiles = bundle.getInt("TOTAL_SHARED_FILES");
            totalSharedFileSize = bundle.getLong("TOTAL_SHARED_FILE_SIZE");
            zipFileSize = bundle.getLong("ZIP_FILE_SIZE");
            fileNames=bundle.getStringArray("FILE_NAMES");

            processedFiles= (FileStatus[]) bundle.getSerializable("PROCESSED_FILE_LIST");

            totalSharedFilesView.setText(Integer.toString(totalSharedFiles));
            totalFileSizeView.setText(FileUtils.formatMegabytes(totalSharedFileSize));
            zipFileSizeView.setText(FileUtils.formatMegabytes(zipFileSize));
            // The bytes saved are the input total minus the zip size, e.g. 10,000,000 - 4,000,000
            // = 6,000,000 bytes; the value is negative if the zip is larger.
            dataCompressedView.setText(FileUtils.formatMegabytes(totalSharedFileSize - zipFileSize) );

            //........Editable name field.......................................
            fileNameInput.setText(FileUtils.stripExtension(zipFile.getName()));

            //-------File List-----------------------------------------------------------------
            for(FileStatus processedFile: processedFiles) {
                // One inflated row per FileStatus, added in bundle order; failed files get the
                // close icon and a highlighted name.
                View listViewItem = getLayoutInflater().inflate(R.layout.listview_file_processed, null);
                TextView fileNameView = listViewItem.findViewById(R.id.textView_fileName);
                ImageView fileStatusView = listViewItem.findViewById(R.id.imageView_isProcessed);

                if (processedFile.isSuccess()) {
                    fileStatusView.setImageResource(R.drawable.checkmark_round);
                } else {
                    fileStatusView.setImageResource(R.drawable.close);
                    // Context.getColor(int) exists from API 23; older devices use the Resources
                    // method instead.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                        fileNameView.setTextColor(this.getColor(R.color.colorPrimaryDark));
                    }else{
                        fileNameView.setTextColor(this.getResources().getColor(R.color.colorPrimaryDark));
                    }
                }

                fileNameView.setText(processedFile.getName());
                processedFilesContainer.addView(listViewItem);
            }
        }
    }
}
