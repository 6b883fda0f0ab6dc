/*
 * Feeds the auto image slider. Pages live in a list owned by this adapter, grow only through
 * addItem, and each bind loads its page's url with Glide. There is no way to remove or replace a
 * page.
 */
package com.quaverex.urbexguidepremium.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaverex.urbexguidepremium.R;
import com.quaverex.urbexguidepremium.models.SliderItem;
import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;

/**
 * Pages of the place image slider. Each page shows one SliderItem's url, loaded with Glide.
 */
public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterVH> {

    /**
     * Private and final: callers change it only through addItem, which also refreshes the slider.
     */
    private final ArrayList<SliderItem> sliderItems = new ArrayList<>();

    /** Adds a page at the end and shows it at once. */
    public void addItem(SliderItem sliderItem) {
        sliderItems.add(sliderItem);
        // A full refresh is needed because the slider library's adapter is told only that the data
        // changed, not which page was added.
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_slider_layout_item, parent, false);
        return new SliderAdapterVH(view);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, int position) {
        // Glide bound to the item view drops the load when that view goes away; the placeholder
        // shows during loading and the error icon on failure.
        Glide.with(viewHolder.itemView)
                .load(sliderItems.get(position).getUrl())
                .error(R.drawable.ic_baseline_error_24)
                .placeholder(R.drawable.ic_baseline_replay_circle_filled_24)
                .into(viewHolder.getImageView());
    }

    @Override
    public int getCount() {
        return sliderItems.size();
    }

    public static class SliderAdapterVH extends SliderViewAdapter.ViewHolder {
        private final ImageView imageView;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_auto_image_slider);
        }

        public ImageView getImageView() {
            return imageView;
        }
    }
}
