/*
 * Shows a swipeable series of what's-new pages, one WhatsNewPageFragment per page, with a row of
 * dot indicators under the pager and a button that leaves for HomeActivity. onCreate sets up the
 * pager and adapter, builds the dots, then colours them for the starting page. A page-change
 * listener recolours the dots on each swipe and tells the page being left that the selection
 * moved. The page count from WhatsNewUtillity sizes the adapter, the dots and the offscreen limit,
 * so all three stay in step.
 */
package com.bririvel.gigatag.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.ui.fragments.WhatsNewPageFragment;
import com.bririvel.gigatag.utils.WhatsNewUtillity;

public class WhatsNewActivity extends FragmentActivity {

    /**
     * Dot i gets the id FIRST_INDICATOR_ID + i, and updatePageFooter finds it again by the same
     * sum.
     */
    private static final int FIRST_INDICATOR_ID = 956232;
    private ViewPager mPager;
    private FragmentStatePagerAdapter mPagerAdapter;
    private WhatsNewUtillity whatsNewUtility;
    /**
     * Starts at 0 to match the pager's first page, so the first swipe notifies page 0.
     */
    private int previousSelectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_whats_new);
        whatsNewUtility = new WhatsNewUtillity();
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new WhatsNewPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // Setting the limit to the page count keeps every page's fragment alive, so
        // getRegisteredFragment normally finds the page being left instead of null.
        mPager.setOffscreenPageLimit(whatsNewUtility.getNumberOfPages());
        // Must run before updatePageFooter, which looks the dots up by id and would get null views
        // otherwise.
        createPageIndicator();
        updatePageFooter(mPager.getCurrentItem());
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updatePageFooter(mPager.getCurrentItem());
                // Only a real change of page notifies the old fragment, and a destroyed page,
                // which has no registered fragment, is skipped.
                if (previousSelectedPosition != position) {
                    WhatsNewPageFragment fragment = (WhatsNewPageFragment) ((WhatsNewPagerAdapter) mPagerAdapter)
                            .getRegisteredFragment(previousSelectedPosition);
                    if (fragment != null) {
                        fragment.onFragmentChanged();
                    }
                }
                previousSelectedPosition = position;
            }
        });

        findViewById(R.id.page_action).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                // CLEAR_TASK with NEW_TASK empties the task, so pressing back on the home screen
                // does not come back here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });
    }

    private class WhatsNewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Filled in instantiateItem and emptied in destroyItem, so it holds only the fragments
         * that currently exist, keyed by position.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<>();

        public WhatsNewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return WhatsNewPageFragment.create(position);
        }

        @Override
        public int getCount() {
            return whatsNewUtility.getNumberOfPages();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }
    }

    private void updatePageFooter(int currentPage) {
        for (int i = 0; i < whatsNewUtility.getNumberOfPages(); i++) {
            // mutate gives this dot its own drawable state, so setting its colour does not
            // recolour the other dots built from the same circle_current_page resource.
            GradientDrawable pageIndicator = (GradientDrawable) findViewById(FIRST_INDICATOR_ID + i).getBackground().mutate();
            if (i == currentPage) {
                pageIndicator.setColor(getResources().getColor(R.color.orange));
            } else {
                pageIndicator.setColor(Color.BLACK);
            }
        }

        // With 4 pages the last index is 3, so only there does the button read done; every other
        // page offers skip.
        if (mPager.getCurrentItem() == mPagerAdapter.getCount() - 1) {
            ((TextView) findViewById(R.id.page_action)).setText(R.string.done);
        } else {
            ((TextView) findViewById(R.id.page_action)).setText(R.string.action_skip);
        }
    }

    private void createPageIndicator() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.view_pager_indicator);

        for (int i = 0; i < whatsNewUtility.getNumberOfPages(); i++) {

            ImageView newView = new ImageView(this);
            float scale = getResources().getDisplayMetrics().density;
            // Converts dp to pixels with rounding: at density 2.0, 10 * 2 + 0.5 = 20.5 truncates
            // to 20 px, and the 5 dp margin becomes 10 px.
            int sizeInDensityPixel = (int) ((10 * scale) + 0.5f);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeInDensityPixel, sizeInDensityPixel);
            int marginInDensityPixel = (int) ((5 * scale) + 0.5f);

            params.setMargins(marginInDensityPixel, marginInDensityPixel, marginInDensityPixel, marginInDensityPixel);

            newView.setLayoutParams(params);
            newView.setBackgroundResource(R.drawable.circle_current_page);
            newView.setId(FIRST_INDICATOR_ID + i);
            layout.addView(newView);
        }

    }

}
