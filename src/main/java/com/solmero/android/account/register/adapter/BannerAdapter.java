/*
 * Pages a list of banners, giving each position a new BannerFragment built from that banner.
 */
package com.solmero.android.account.register.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solmero.android.account.register.fragment.BannerFragment;
import com.solmero.android.account.register.net.entity.BannerEntity;

import java.util.List;

public class BannerAdapter extends FragmentStatePagerAdapter {

    private List<BannerEntity> banners;

    public BannerAdapter(FragmentManager fm, List<BannerEntity> banners) {
        super(fm);
        this.banners = banners;
    }

    /**
     * Replaces the list and refreshes; because getItemPosition returns POSITION_NONE, every
     * existing page is rebuilt.
     */
    public void setBanners(List<BannerEntity> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        BannerEntity banner = banners.get(position);
        BannerFragment fragment = BannerFragment.newInstance(banner);
        return fragment;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return banners == null ? 0 : banners.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting POSITION_NONE for every fragment makes the pager drop and recreate its pages
        // on each refresh.
        return POSITION_NONE;
    }
}
