/*
 * Shows a pager of feature pages to a user without an account, with links to register, log in to
 * an existing account or cancel back to the home screen. The page list and page count come from a
 * WhatsNewUtillity, the adapter builds one ViewFragment per page, and a RadioGroup of
 * non-clickable dots, whose ids equal page indexes, follows the selected page. A registration
 * result with the expected codes replaces this screen with the registration-success screen.
 */
package com.bririvel.gigatag.ui.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.dao.ImageResource;
import com.bririvel.gigatag.dao.PageResource;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.utils.WhatsNewUtillity;

import java.util.List;

public class ShareForUnregisteredUserActivity extends FragmentActivity {

    private RadioGroup group;
    WhatsNewUtillity utility;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_unregistered_user);
        setTitle(R.string.title_share_gtag);
        TextView textView = (TextView) findViewById(R.id.have_an_account);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        TextView textView1 = (TextView) findViewById(R.id.cancel);
        textView1.setPaintFlags(textView1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Must be created before the adapter below, whose field initializer reads its page list.
        utility = new WhatsNewUtillity(2);
        group = (RadioGroup) findViewById(R.id.view_pager_indicator_group);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                group.check(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        createPageIndicator();
    }

    public void onRegisterClick(View view) {
        Intent intent = new Intent(getApplicationContext(), UserRegistrationActivity.class);
        // Passes default_user=true to the registration screen; the result comes back to
        // onActivityResult under request code 4660.
        intent.putExtra("default_user", true);
        startActivityForResult(intent, 4660);
    }

    public void onAlreadyHaveAccountClick(View view) {
        // Clears saved preferences first, then starts LoginActivity in a fresh task; the two flags
        // together remove this and every other activity from the back stack.
        new Preferences(this).cleanOnLogout();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void onCancelClick(View view) {
        // Cancel reuses the back-button override, which goes home rather than to the previous
        // screen.
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only this exact pair of request and result codes leads to the success screen; anything
        // else falls back to the default handling.
        if (requestCode == 4660
                && resultCode == 984250) {
            startActivity(new Intent(this,UnregisterUserRegisterSuccessActivity.class));
            finish();

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Starts HomeActivity in a new task that clears the old one, instead of returning to
        // whatever opened this screen.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Fragments currently instantiated, keyed by position; filled in instantiateItem and
         * cleared in destroyItem so getItem can return a live instance.
         */
        SparseArray<Fragment> fragments = new SparseArray<>();

        List<PageResource> pageList = utility.getPageList();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int i) {

            // Reuses a cached fragment when one exists; otherwise builds one from the page
            // description, with icon 0 for a page that is not an ImageResource.
            return fragments.get(i) != null ? fragments.get(i)
                    : ViewFragment.createInstance(pageList.get(i).getPageDescription(),
                    pageList.get(i) instanceof ImageResource ? ((ImageResource)pageList.get(i)).getImageResouceId() : 0);
        }

        @Override
        public int getCount() {
            return utility.getNumberOfPages();
        }
    }

    public static class ViewFragment extends Fragment {

        /**
         * Set directly by createInstance and also stored in the arguments Bundle, which
         * onCreateView reads back so a fragment recreated by the system still shows its page.
         */
        private int description;
        private int icon;

        public static ViewFragment createInstance(int description, int icon){
            ViewFragment frag  = new ViewFragment();
            frag.description = description;
            frag.icon = icon;
            Bundle args = new Bundle();
            args.putInt("description", description);
            args.putInt("icon", icon);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            if (getArguments() != null) {
                description = getArguments().getInt("description");
                icon = getArguments().getInt("icon");
            }
            View rootView = inflater
                    .inflate(R.layout.share_view_pager_layout, container, false);

            TextView textView = (TextView) rootView.findViewById(R.id.text_view);
            textView.setText(description);
            ImageView image = (ImageView) rootView.findViewById(R.id.image_view);
            image.setImageResource(icon);

            return rootView;
        }
    }

    private void createPageIndicator() {

        // Dots are 10dp rounded to whole pixels: at density 2.0, 10 * 2.0 + 0.5 = 20.5 gives 20 px
        // with 10 px margins; at 1.5, 15.5 gives 15 px and a margin of 7 by integer division.
        final float scale = this.getResources().getDisplayMetrics().density;
        int pixels = (int) (10 * scale + 0.5f);
        final int margin = pixels / 2;

        for (int i = 0; i < utility.getNumberOfPages(); i++) {
            RadioButton button = new RadioButton(this);
            button.setBackgroundResource(R.drawable.circle_selector);
            button.setHeight(pixels);
            button.setWidth(pixels);
            button.setClickable(false);
            final RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(this, null);
            params.setMargins(margin, margin, margin, margin);
            button.setLayoutParams(params);
            // Removes the standard radio circle so only the circle_selector background shows.
            button.setButtonDrawable(0);
            // The id equals the page index, which onPageSelected relies on when it calls
            // group.check(position).
            button.setId(i);
            group.addView(button);
        }
        // Selects the first dot to match the pager's starting page.
        group.check(0);
    }
}
