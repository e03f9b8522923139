/*
 * Backs a fragment pager with three parallel lists filled by addTab: the pages and, at the same
 * index, a selected and an unselected icon resource. The two create methods inflate the same tab
 * layout and differ only in icon and scale, full size when selected and 0.8 when not.
 */
package app.closet.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.daldero.closet_outfit.R;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<Integer> selectedIcons = new ArrayList<>();
    private final List<Integer> unselectedIcons = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page title is an empty string.
        return "";
    }

    public void addTab(Fragment fragment, int selectedIcon, int unselectedIcon) {
        // Adds to all three lists together so an index means the same tab in each; call order sets
        // tab order.
        this.fragments.add(fragment);
        this.selectedIcons.add(selectedIcon);
        this.unselectedIcons.add(unselectedIcon);
    }

    public View createSelectedTab(Context c, int index) {
        // index must be below the number of added tabs; the view is inflated with no parent, so
        // the caller attaches it.
        View tab = LayoutInflater.from(c).inflate(R.layout.tab_main_layout, null);
        ImageView img = (ImageView) tab.findViewById(R.id.iconView);
        img.setImageResource(selectedIcons.get(index));
        img.setScaleX(1.f);
        img.setScaleY(1.f);
        return tab;
    }

    public View createUnselectedTab(Context c, int index) {
        View tab = LayoutInflater.from(c).inflate(R.layout.tab_main_layout, null);
        ImageView img = (ImageView) tab.findViewById(R.id.iconView);
        img.setImageResource(unselectedIcons.get(index));
        // Unselected icons are drawn at 80% of the selected size.
        img.setScaleX(0.8f);
        img.setScaleY(0.8f);
        return tab;
    }
}
