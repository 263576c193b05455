/*
 * Pages through drawable resource ids in a ViewPager, inflating one image page per position and
 * loading the id into it with Glide. The inflated view itself is the page key: instantiateItem
 * returns it, isViewFromObject matches by identity, and destroyItem removes that same view from
 * the pager.
 */
package com.priverex.mediasaver.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.priverex.mediasaver.R;

import java.util.ArrayList;

public class SliderImageAdapter extends PagerAdapter {

    Context context;
    ArrayList<Integer> imageIds;
    LayoutInflater inflater;

    public SliderImageAdapter(Context context, ArrayList<Integer> imageIds){
        this.context = context;
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Fetched again on every call, replacing the field's earlier value.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout params on the XML root are not applied; the
        // page is attached by the addView call below.
        View view = inflater.inflate(R.layout.slider_image_row, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);

        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        // The result is discarded; this only matters if centerCrop() changes options in place rather than
        // returning a copy.
        options.centerCrop();

        // Glide treats the Integer as a drawable resource id.
        Glide.with(context).load(imageIds.get(position)).apply(options).into(imageView);

        ((ViewPager) container).addView(view, 0);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

}
