/*
 * Shows a single image. onCreate reads the "imageUrl" extra, which XqActivity's JavaScript bridge
 * sets to the clicked image's source, and initViews loads it with Glide into a PhotoView. The back
 * button finishes the activity.
 */
package com.garrofen.javabook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garrofen.javabook.widgets.photoview.PhotoView;

import java.text.SimpleDateFormat;

public class PictureViewActivity extends Activity {
    private PhotoView photoView;
    private TextView nameView;
    private TextView dateView;
    private String imageUrl;
    private String textUrl;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        imageUrl = getIntent().getStringExtra("imageUrl");
        textUrl = getIntent().getStringExtra("textUrl");
        initViews();
    }

    private void initViews() {
        nameView = findViewById(R.id.tv_name);
        dateView = findViewById(R.id.tv_date);
        findViewById(R.id.imb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        photoView = findViewById(R.id.photoview);
        photoView.enable();
        // dontAnimate places the image without Glide's transition animation. Glide loads off the
        // main thread and binds the result when it arrives.
        Glide.with(this).load(imageUrl).dontAnimate()
                .into(photoView);
    }

}
