package com.selnedex.kw.user.ui.customWidget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.CBPageAdapter;
import com.selnedex.kw.user.ui.WebViewActivity;
import com.selnedex.kw.user.utils.FormatUtils;

/**
 * Banner page holder for a local drawable (the data is the resource id). A click opens the url in
 * WebViewActivity, under the title, when FormatUtils accepts the url.
 */
public class LocalImageHolderView implements CBPageAdapter.Holder<Integer> {

    private ImageView imageView;

    private String mTitle;

    private String mUrl;

    public LocalImageHolderView(String title, String url) {
        mTitle = title;
        mUrl = url;
    }

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(final Context context, int position, Integer data) {
        imageView.setImageResource(data);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (FormatUtils.isStringValid(mUrl)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("Url", mUrl);
                    intent.putExtra("Title", mTitle);
                    context.startActivity(intent);
                }
            }
        });
    }
}
