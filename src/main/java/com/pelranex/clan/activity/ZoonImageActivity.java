/*
 * Shows one image, given by the "img_url" extra, in a zoomable view loaded through the shared
 * image loader, using the same user placeholder while loading, for an empty URL and on failure.
 * The image gets slightly rounded corners and is cached in memory and on disk. It fades in only
 * the first time its URL is shown while the process lives. The back key closes the screen.
 */
package com.pelranex.clan.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelranex.clan.R;
import com.pelranex.clan.utils.BitmapManager;
import com.pelranex.clan.view.ZoomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ZoonImageActivity extends BaseActivity {
    private ZoomImageView imageImg;
    /**图片路径*/
    private String img_url;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoon_image_view);
        
        initIntentData();
        initView();
    }

    /**初始化Intent数据*/
    private void initIntentData() {
        img_url = getIntent().getStringExtra("img_url");
    }

    private void initView() {
        imageImg = (ZoomImageView) findViewById(R.id.image_img);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageImg.getLayoutParams();
        // Clears gravity on the view's linear layout params; the changed params are applied back
        // after the load call.
        lp.gravity = Gravity.NO_GRAVITY;
        //加载大图片
        loadImage(this, img_url, imageImg, R.drawable.user_img, R.drawable.user_img);   
        imageImg.setLayoutParams(lp);
    }
    
    private void loadImage(Context context, String imgUrl, ImageView imageView, int defaultImage, int errorImage){
        AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
        // Rounds the image's corners with a radius of 3.
        BitmapDisplayer roundedDisplayer = new RoundedBitmapDisplayer(3);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(defaultImage) 
                .showImageForEmptyUri(errorImage) 
                .showImageOnFail(errorImage) 
                .cacheInMemory(true) 
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .displayer(roundedDisplayer)
                .build();
        BitmapManager.imageLoader.displayImage(imgUrl, imageView, options, animateFirstListener);
    }
    
    /**
     * Keeps shown URLs in a static synchronized list shared by every instance, so the fade-in
     * plays once per URL until the process ends; entries are never removed.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap gets no animation and its URL is not recorded.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of the back key closes the screen, and the event is still passed on to
        // the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
