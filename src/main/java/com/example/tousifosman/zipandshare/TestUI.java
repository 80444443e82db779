/*
 * Shows the share receiver's loading layout and starts its animation without zipping or sharing
 * anything.
 */
package com.example.tousifosman.zipandshare;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.tousifosman.zipandshare.R;

public class TestUI extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_receiver);

        ImageView imageView_processing = findViewById(R.id.imageView_processing);
        // The cast requires the layout's imageView_processing background to be an animation
        // drawable, as in ShareReceiver.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView_processing.getBackground();
        animationDrawable.start();
    }
}
