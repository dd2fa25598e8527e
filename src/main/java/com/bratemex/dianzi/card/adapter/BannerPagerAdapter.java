/*
 * Pages a list of banner cards in a ViewPager. Each page inflates item_banner and shows either the
 * add image or the card's front image, loaded with Glide. A tap on a page is passed to the
 * registered click listener, if one is set. The inflated view is itself the page object:
 * instantiateItem adds it to the container and returns it, and destroyItem removes that same view.
 * The listener can be set or replaced at any time, because a click reads it only when it happens.
 */
package com.bratemex.dianzi.card.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bratemex.dianzi.card.R;
import com.bratemex.dianzi.card.entity.BannerCardModel;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    private Activity activity;
    private List<BannerCardModel> cards;
    private BannerClickListener listener;

    public BannerPagerAdapter(Activity activity, List<BannerCardModel> cards) {
        this.activity = activity;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so instantiateItem is not asked for any position.
        return cards == null ? 0 : cards.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page keys are the views themselves, so an identity check is all ViewPager needs.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (activity == null) return container;
        BannerCardModel item = cards.get(position);
        View inflate = View.inflate(activity, R.layout.item_banner, null);
        ImageView ivcard = inflate.findViewById(R.id.iv_card);
        ImageView ivadd = inflate.findViewById(R.id.iv_add);
        // An add entry shows only iv_add. Any other entry hides it and loads its work card's
        // foreground front into iv_card, so such items need a non-null work card model.
        if (item.isAdd()) {
            ivadd.setVisibility(View.VISIBLE);
            ivcard.setVisibility(View.GONE);
        } else {
            ivadd.setVisibility(View.GONE);
            ivcard.setVisibility(View.VISIBLE);
            Glide.with(activity).load(item.getWorkCardModel().getForegroundFront()).into(ivcard);
        }
        // Position and item are captured when the page is built, so a click reports those values.
        inflate.setOnClickListener(v -> dispatchItemClick(position, item, v));

        container.addView(inflate);
        return inflate;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, which is why the cast holds.
        View view = (View) object;
        container.removeView(view);
    }

    private void dispatchItemClick(int position, BannerCardModel item, View view) {
        if (listener != null) {
            listener.onItemClick(position, view, item);
        }
    }

    public void setBannerClickListener(BannerClickListener listener) {
        this.listener = listener;
    }

    public interface BannerClickListener {
        void onItemClick(int position, View view, BannerCardModel item);
    }
}
