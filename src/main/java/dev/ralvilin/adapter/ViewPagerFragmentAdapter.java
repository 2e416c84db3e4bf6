package dev.ralvilin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments; getItem returns the instance held in the list, so
 * callers can cast it and call it directly.
 */
public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;

    public ViewPagerFragmentAdapter(AppCompatActivity activity, List<Fragment> fragmentList) {
        // Pages belong to the activity's support fragment manager, not to a parent fragment.
        super(activity.getSupportFragmentManager());
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // Read from the list on each call, so a changed list needs notifyDataSetChanged() before
        // the pager sees it.
        return fragmentList.size();
    }
}
