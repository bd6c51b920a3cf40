package com.dalredor.parts.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows the part image opened from the entry detail dialog over the whole screen. The image URL
 * comes in the "image_url" extra; the close button finishes the screen.
 */
public class FullScreenMyCustomAct extends Activity {

    ImageView fullScreenImageView;
    ImageButton btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_full_screenmy);

        fullScreenImageView = (ImageView) findViewById(R.id.fullScreenImageView);
        btnClose = (ImageButton) findViewById(R.id.btnClose);

        String imageUrl = getIntent().getStringExtra("image_url");

        // Glide loads the image off the main thread and scales it to fit the view.
        Glide.with(this).load(imageUrl).into(fullScreenImageView);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
