/*
 * Supplies a fixed set of pages to a view pager. The constructor copies the given fragment and
 * title lists into its own lists, so later changes to the caller's lists don't reach the pager.
 * The page count comes from the title list, and getItem indexes the fragment list by the same
 * position, so getItem throws for any page past the last fragment.
 */
package com.caldanor.xian.main.user.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyBusinessTabAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment>  fragments;
    private ArrayList<String> titles;

    public MyBusinessTabAdapter(FragmentManager fm,ArrayList<Fragment> fragmentList,ArrayList<String> titleList) {
        super(fm);
        fragments=new ArrayList<>();
        titles=new ArrayList<>();
        // These clears act on lists created just above and so change nothing.
        fragments.clear();
        titles.clear();
        fragments.addAll(fragmentList);
        titles.addAll(titleList);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
