/*
 * Supplies a fixed list of fragments to a ViewPager2 whose lifecycle is tied to the host fragment.
 * The list has no null fallback, so it must be non-null for getItemCount.
 */
package com.bratemex.dianzi.card.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.bratemex.dianzi.card.base.BaseFragment;

import java.util.ArrayList;

public class FragmentAdapter2 extends FragmentStateAdapter {
    private ArrayList<BaseFragment> fragments;

    protected FragmentAdapter2(@NonNull Fragment fragment, ArrayList<BaseFragment> fragments){
        super(fragment);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Each position returns the instance held in the list.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
