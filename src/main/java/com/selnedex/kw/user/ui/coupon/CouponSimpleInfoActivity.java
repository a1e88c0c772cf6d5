/*
 * Shows a coupon's description as a vertical list of title-and-text rows built from a JSON array
 * passed in the launching intent. initCustomActivity parses the array and appends one inflated row
 * per element to the container in the layout returned by customMainContentRes. The toolbar only
 * has a back button, which closes the screen.
 */
package com.selnedex.kw.user.ui.coupon;

import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.BaseCustomToolbarActivity;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponSimpleInfoActivity extends BaseCustomToolbarActivity {

    private ViewGroup mContainerVIew;

    @Override
    protected void initCustomActivity(ViewGroup mMainContainer) {
        mContainerVIew = (ViewGroup) findViewById(R.id.ContainerView);

        // "Desc" holds a JSON array string such as [{"title":"Rules","desc":"One per order"}].
        // ShowCouponActivity passes its coupon's description under this key.
        String desc = getIntent().getStringExtra("Desc");
        LayoutInflater inflater = LayoutInflater.from(this);
        try {
            JSONArray jsonArray = new JSONArray(desc);
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                String title = jsonObject.getString("title");
                String couponInfo = jsonObject.getString("desc");

                // Inflating with a null parent drops the root layout parameters from the row XML,
                // so wrap-content parameters are built and set by hand below.
                View view = inflater.inflate(R.layout.item_simple_coupon_info, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so the 15-unit gap above each row is not scaled by
                // screen density.
                lp.setMargins(0, 15, 0 , 0);
                view.setLayoutParams(lp);
                TextView titleView = (TextView) view.findViewById(R.id.TitleTv);
                TextView contentView = (TextView) view.findViewById(R.id.ContentTv);
                titleView.setText(title);
                contentView.setText(couponInfo);
                mContainerVIew.addView(view);
            }
        } catch (JSONException e) {
            // A malformed array, or an element missing "title" or "desc", stops the loop there,
            // and rows already added stay on screen.
            e.printStackTrace();
        }
    }

    @Override
    protected int customMainContentRes() {
        return R.layout.activity_coupon_simple_info;
    }

    @Override
    protected int getCustomToolBarContentResId() {
        return R.layout.toolbar_simple_coupon;
    }

    @Override
    protected void onToolbarInitiate(Toolbar toolbar) {
        ImageButton backPtr = (ImageButton) toolbar.findViewById(R.id.BackPtr);
        backPtr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResponse(int what, Response<JSONObject> response) throws JSONException {

    }

    @Override
    protected int customStatusBarBgColor() {
        return R.color.white;
    }

    @Override
    protected int customToolBarBgColor() {
        return R.color.white;
    }
}
