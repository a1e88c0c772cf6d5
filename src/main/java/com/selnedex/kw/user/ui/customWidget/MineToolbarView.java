/*
 * A profile header that inflates widget_mine_toolbar and holds a circular avatar and an
 * emoji-capable name label. Building the view also configures the shared ImageLoader singleton.
 * setProfile with a URL loads the image asynchronously, writes the result to the app's
 * PROFILE_PATH through BimpUtils, and then shows it. A null or empty URL shows the default avatar
 * at once. Click listeners set on this view are forwarded to the inner ProfileMainView.
 */
package com.selnedex.kw.user.ui.customWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selnedex.kw.user.App;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.utils.BimpUtils;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MineToolbarView extends RelativeLayout{

    private CircleImageView mProfileIB;

    private Context mContext;

    private EmojiconTextView mNameTv;

    private View mMainView;

    public MineToolbarView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public MineToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView(){
        // Inflation has to happen before the findViewById lookups below, because they search the
        // children it adds.
        LayoutInflater.from(mContext).inflate(R.layout.widget_mine_toolbar,this);
        mMainView = findViewById(R.id.ProfileMainView);
        mProfileIB = (CircleImageView) findViewById(R.id.Profile);
        mNameTv = (EmojiconTextView)findViewById(R.id.Name);
        // Runs on every construction and configures a process-wide singleton, so the settings
        // affect every ImageLoader.getInstance() caller, not just this view.
        initImageLoader();
    }


    private void initImageLoader(){
        // An empty image URI shows default_profile, and loaded images are kept in both the memory
        // cache and the disk cache.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.default_profile)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Loads run at thread priority NORM_PRIORITY - 2 (5 - 2 = 3), the memory cache keeps one
        // size per image, disk files are named by MD5, and LIFO starts the most recently queued
        // request first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .defaultDisplayImageOptions(defaultOptions)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * The listener goes to the inner ProfileMainView instead of this layout, so taps register on
     * that child area.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        mMainView.setOnClickListener(l);
    }

    public void setName(String name){
        mNameTv.setText(name);
    }

    /**
     * loadImage is used rather than displayImage, so nothing binds the result to a view;
     * onLoadingComplete sets the bitmap by hand.
     */
    public void setProfile(String profileUrl){
        if(profileUrl!=null && !profileUrl.equals("")){
            ImageLoader.getInstance().loadImage(profileUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failure is only logged, and the avatar keeps whatever it showed before.
                    Log.i("Profile", "---------------------failReason=" + failReason);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        // Creates an empty file at PROFILE_PATH if none exists before storing.
                        // Because setImageBitmap comes after storeImage inside the try, a storage
                        // exception is logged and the new avatar is not shown.
                        File file=new File(App.getInstance().PROFILE_PATH);
                        if(!file.exists()){
                            file.createNewFile();
                        }

                        BimpUtils.storeImage(loadedImage, App.getInstance().PROFILE_PATH);
                        mProfileIB.setImageBitmap(loadedImage);
                        Log.i("Profile", "---------------------mProfileIB.setImageBitmap");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Log.i("Profile", "---------------------FileNotFoundException");
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i("Profile", "---------------------IOException");
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

        }else {
            // A null or empty URL skips any network work and shows the bundled default avatar.
            mProfileIB.setImageResource(R.mipmap.default_profile);
        }
    }

    /**
     * Shows the given bitmap directly, without caching it or writing it to PROFILE_PATH.
     */
    public void setProfile(Bitmap profile){
        mProfileIB.setImageBitmap(profile);
    }
}
