/*
 * Supplies a pager with two PageFragments and passes each one its position under the "page" key of
 * its arguments.
 */
package com.branonia.adapter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PageAdapter extends FragmentStatePagerAdapter {
    public PageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        PageFragment fragment = new PageFragment();
        Bundle bundle= new Bundle();
        bundle.putInt("page",position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every object makes the pager drop and recreate its pages
        // whenever notifyDataSetChanged is called.
        return POSITION_NONE;
    }


    @Override
    public void destroyItem(View container, int position, Object object) {
        Log.d("TEST", "remove");
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        // The count is fixed, so only positions 0 and 1 exist.
        return 2;
    }
}
