/*
 * A pager that creates its pages by reflection from an array of fragment classes, one page per
 * class, with titles taken from a parallel array. Each fragment is built with its public
 * no-argument constructor on first request, given the optional Bundle at the same index, and
 * cached by position so later requests return the same instance.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.belvono.mono.ui.base.BaseFragment;

public class IndicatorFragmentAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private Class[] fragmentNames;
    /**
     * Maps each page position to the fragment created for it.
     */
    private SparseArray<BaseFragment> fragmentSparseArray;
    private Bundle[] fragmentArguments;

    public IndicatorFragmentAdapter(FragmentManager fm, String[] titles, Class[] fragmentNames) {
        super(fm);
        this.titles = titles;
        this.fragmentNames = fragmentNames;
        fragmentSparseArray = new SparseArray<>();
    }

    public IndicatorFragmentAdapter(FragmentManager fm, String[] titles, Class[] fragmentNames, Bundle[] arguments) {
        super(fm);
        this.titles = titles;
        this.fragmentNames = fragmentNames;
        this.fragmentArguments = arguments;
        fragmentSparseArray = new SparseArray<>();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles array may be shorter than the classes array; for example, 3 classes with 2
        // titles gives "MONO" as the third title.
        return position < titles.length ? titles[position] : "MONO";
    }

    @Override
    public Fragment getItem(int position) {
        try {
            BaseFragment fragment;
            if (fragmentSparseArray.get(position) == null) {
                // The class must be a BaseFragment subclass with a public no-argument constructor.
                // Any failure, such as a missing constructor or a failed cast, is caught and null
                // is returned.
                fragment = (BaseFragment) Class.forName(fragmentNames[position].getName()).getConstructor().newInstance();
                // Arguments are optional for each page; a shorter array or a null entry leaves
                // that fragment without arguments.
                if (fragmentArguments != null && fragmentArguments.length > position) {
                    if (fragmentArguments[position] != null) {
                        fragment.setArguments(fragmentArguments[position]);
                    }
                }
                fragmentSparseArray.put(position, fragment);
            } else {
                fragment = fragmentSparseArray.get(position);
            }
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getCount() {
        // The page count follows the fragment classes, not the titles.
        return fragmentNames.length;
    }
}
