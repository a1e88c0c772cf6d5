/*
 * A page holder for a ConvenientBanner carousel. createView builds one stretched ImageView per
 * holder, and UpdateUI loads that page's image URL into it with ImageLoader. UpdateUI also makes
 * the page clickable: when link mode is on, a click opens WebViewActivity with the link and
 * optional title at the same position. The link and title lists are indexed by page position, so
 * they need an entry for every page shown.
 */
package com.selnedex.kw.user.ui.customWidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.CBPageAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.WebViewActivity;
import com.selnedex.kw.user.utils.FormatUtils;

import java.util.ArrayList;

public class NetworkImageHolderView implements CBPageAdapter.Holder<String> {

    /**
     * Set by createView, so createView must run before UpdateUI on the same holder.
     */
    private ImageView imageView;


    private final DisplayImageOptions options;
    private ArrayList<String> titles;

    /**
     * Links indexed by banner position, matching the order of the image URLs passed to UpdateUI.
     */
    private ArrayList<String> mNetworkImagesPtrUrl;

    /**
     * When false, clicks on a banner do nothing.
     */
    private boolean mIsUrlPtr;

    public NetworkImageHolderView(ArrayList<String> networkImagesPtrUrl,ArrayList<String> titles,boolean isUrlPtr) {
        mNetworkImagesPtrUrl = networkImagesPtrUrl;
        mIsUrlPtr = isUrlPtr;
        this.titles = titles;
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory;
        // default_banner shows while loading and after a failure.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_banner) // resource or drawable
                .showImageOnFail(R.mipmap.default_banner) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public NetworkImageHolderView(ArrayList<String> networkImagesPtrUrl,boolean isUrlPtr) {
        mNetworkImagesPtrUrl = networkImagesPtrUrl;
        mIsUrlPtr = isUrlPtr;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_banner) // resource or drawable
                .showImageOnFail(R.mipmap.default_banner) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        // FIT_XY stretches the image to fill the view and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(final Context context, final int position, String data) {
        // Clears any image left from an earlier bind before the new load starts.
        imageView.setImageResource(R.mipmap.ic_default_adimage);
        ImageLoader.getInstance().displayImage(data, imageView, options);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the page only when link mode is on and the link passes
                // FormatUtils.isStringValid; for example, a click on position 2 sends
                // mNetworkImagesPtrUrl.get(2) as Url.
                if(mIsUrlPtr && FormatUtils.isStringValid(mNetworkImagesPtrUrl.get(position))){
                    Intent intent = new Intent(context,WebViewActivity.class);
                    intent.putExtra("Url",mNetworkImagesPtrUrl.get(position));
                    // the two-argument constructor leaves titles unset
                    intent.putExtra("Title",titles != null ? titles.get(position) : null);
                    context.startActivity(intent);
                }
            }
        });
    }
}
