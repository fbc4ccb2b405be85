/*
 * Shows the settings screen: a two-page ViewPager with personal details and health centers, tied
 * to a TabLayout whose custom text views change colour on selection. A toolbar subtitle switches
 * the personal details page between editable and read-only. isEditClicked is the shared toggle
 * state: onToolbarSubTitleText flips it, and onPageSelected resets it to false and disables
 * editing whenever the personal details page is shown. Tapping the profile image opens a
 * full-screen viewer. When that viewer returns RESULT_OK for the profile request code, the image
 * is reloaded from the stored profile_pic preference.
 */
package com.fennelix.ui.activity;

import com.fennelix.app.Constants;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.ui.base.BaseDrawerActivity;
import com.fennelix.ui.fragments.HealthCenterFragment;
import com.fennelix.ui.fragments.PersonalDetailFragment;
import com.fennelix.utils.GlideUtils;

import java.util.HashMap;

public class SettingActivity extends BaseDrawerActivity {

    LogFactory.Log log = LogFactory.getLog(SettingActivity.class);

    @BindView(R.id.settingTabLayout) TabLayout settingTabLayout;
    @BindView(R.id.settingViewpager) ViewPager settingViewpager;
    @BindView(R.id.fullNameText) public TextView fullNameText;
    @BindView(R.id.profileImageView) public ImageView profileImageView;
    @BindView(R.id.settingImageProgressBar) public ProgressBar settingImageProgressBar;

    /**
     * String resource ids for the tab titles in page order. Its length sets the adapter's page
     * count, and setCustomTabText reads indexes 0 and 1, so it must hold at least two entries.
     */
    private int[] tabTitle = new int[]{R.string.personal_detail_text,R.string.setting_screen_healthcenters};
    /**
     * True while the personal details page is in edit mode and the subtitle reads cancel. It goes
     * back to false when that page is selected again.
     */
    private boolean isEditClicked;
    private ViewPagerAdapter viewPagerAdapter;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must happen before setupViewPagerWithIndicator, which dereferences the bound tab
        // layout and view pager.
        ButterKnife.bind(this);
        setActionBarTitle(getString(R.string.toolbar_title_settings));
        // The subtitle starts as the edit action because page 0, personal details, is the first
        // page shown.
        setToolbarSubTitleText(getString(R.string.edit_text));

        setupViewPagerWithIndicator();
    }

    /**
     * On profile image view clicked.
     *
     * @param view the view
     */
    @OnClick(R.id.profileImageView)
    public void onProfileImageViewClicked(View view) {
        String profileImageUrl = App.get().getDefaultAppSharedPreferences().getString("profile_pic", "");
        String gender = App.get().getDefaultAppSharedPreferences().getString("gender", "");

        String url = Constants.PROFILE_PIC_BASE_URL + profileImageUrl;

        Intent intent = new Intent(this, FullScreenImageActivity.class);

        // An empty stored path sends an empty string instead of the bare base URL, so the viewer
        // gets no image address. The extra's key is the base URL constant itself, so the receiver
        // must read it with that same key.
        intent.putExtra(Constants.PROFILE_PIC_BASE_URL, TextUtils.isEmpty(profileImageUrl) ? "" : url);
        intent.putExtra("callingClassName", SettingActivity.class.getSimpleName());
        intent.putExtra("gender",gender);
        intent.putExtra("full_screen_image_title",getString(R.string.my_profile_text));

        // Shared-element transitions need API 21. On older versions the viewer starts without a
        // result request, so onActivityResult never refreshes the image there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {

            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,profileImageView , getString(R.string.activity_image_trans));
            // The request code must match the check in onActivityResult.
            startActivityForResult(intent, Constants.INTENT_EXTRA_PROFILE_INTENT, options.toBundle());
        }
        else {
            startActivity(intent);
        }

    }

    /**
     * Setup view pager with indicator.
     */
    private void setupViewPagerWithIndicator() {
        log.verbose("setupViewPagerWithIndicator");
        final int mTabCount = tabTitle.length;

        settingViewpager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Rotates each page about its vertical axis in proportion to its offset: a page
                // one full width to the right (position 1) turns -30 degrees, and the centred page
                // (position 0) stays flat.
                page.setRotationY(position * -30);
            }
        });

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mTabCount);
        settingViewpager.setAdapter(viewPagerAdapter);
        // setupWithViewPager creates the tabs from the adapter, so custom views can only be
        // attached after this call.
        settingTabLayout.setupWithViewPager(settingViewpager);
        setCustomTabText(settingTabLayout);
        // Selected tabs get the dark text colour and unselected ones the light colour, matching
        // the starting colours set in getInflatedView; selection also moves the pager to that
        // page.
        settingTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // The custom view is the TextView built by getInflatedView; the null check covers
                // a tab without one.
                TextView textView = (TextView) settingTabLayout.getTabAt(position).getCustomView();
                if(textView != null) {
                    textView.setTextColor(ContextCompat.getColor(SettingActivity.this,R.color.greyDark));
                }

                settingViewpager.setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                log.debug("tab " + tab + "position " + tab.getPosition());
                int position = tab.getPosition();
                TextView textView = (TextView) settingTabLayout.getTabAt(position).getCustomView();
                if(textView != null) {
                    textView.setTextColor(ContextCompat.getColor(SettingActivity.this,R.color.grey_light));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                log.debug("tab " + tab + "position " + tab.getPosition());
            }
        });


        settingViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                log.verbose("patientDetailViewPager onPageSelected position: " + position);

                // getItem returns the cached fragment for a position when one exists, and
                // instantiateItem keeps that cache current, so this reaches the instance the pager
                // shows.
                Fragment fragment = viewPagerAdapter.getItem(position);
                // The subtitle is hidden by default. Only the personal details page shows it,
                // reset to the edit action with its fields disabled, so leaving that page and
                // returning cancels any unfinished editing.
                toolbarSubTitleText.setVisibility(View.GONE);
                if(fragment instanceof PersonalDetailFragment){
                    toolbarSubTitleText.setVisibility(View.VISIBLE);
                    toolbarSubTitleText.setText(getString(R.string.edit_text));
                    ((PersonalDetailFragment)fragment).setViewEnabled(false);
                    isEditClicked = false;
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {
                log.verbose("");
            }
        });
    }

    /**
     * Set custom tab text on a tab layout.
     *
     * @param tabLayout the tab layout
     */
    private void setCustomTabText(TabLayout tabLayout) {
        if (tabLayout != null) {
            // Indexes 0 and 1 are fixed, so this assumes the layout holds at least two tabs; the
            // position argument picks each tab's starting colour.
            tabLayout.getTabAt(0).setCustomView(getInflatedView(tabTitle[0], 0));
            tabLayout.getTabAt(1).setCustomView(getInflatedView(tabTitle[1], 1));
        }
    }

    /**
     * Get inflated view for tab title with specific position.
     *
     * @param tabTitleResource the tab title string resource
     * @param position the position
     * @return the inflated view
     */
    private View getInflatedView(int tabTitleResource, int position) {
        // Inflated with a null parent so it can become a tab's custom view; the layout's root must
        // be a TextView for the cast to succeed.
        TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_text_layout, null, false);
        textView.setBackgroundColor(ContextCompat.getColor(this,R.color.transparent));
        textView.setText(tabTitleResource);

        // Position 0 starts dark because the first tab is selected initially; every other position
        // starts light.
        if(position == 0) {
            textView.setTextColor(ContextCompat.getColor(this, R.color.greyDark));
        } else{
            textView.setTextColor(ContextCompat.getColor(this,R.color.grey_light));
        }
        return textView;
    }

    /**
     * View pager adapter inner class
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final int mNumOfTabs;
        /**
         * Position-to-fragment cache that lets the activity reach live fragments through getItem.
         * instantiateItem overwrites entries with the instance the FragmentManager actually uses,
         * which may be one restored from saved state.
         */
        private HashMap<Integer, Fragment> fragmentHashMap = new HashMap<>();

        private ViewPagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the cached fragment if present, otherwise creates and caches a new one for
            // positions 0 and 1; any other position returns null.
            switch (position) {
                case 0:
                    if(fragmentHashMap.get(0) != null){
                        return fragmentHashMap.get(position);
                    }else{
                        PersonalDetailFragment fragment = new PersonalDetailFragment();
                        fragmentHashMap.put(position, fragment);
                        if(!fragment.isAdded()){
                            return fragment;
                        }
                    }
                case 1:
                    if(fragmentHashMap.get(1) != null){
                        return fragmentHashMap.get(position);
                    }else{
                        HealthCenterFragment fragment = new HealthCenterFragment();
                        fragmentHashMap.put(position, fragment);
                        if(!fragment.isAdded()){
                            return fragment;
                        }
                    }
                default:
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may reuse a fragment restored from saved state rather than calling
            // getItem, so the cache is refreshed here to point at that instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentHashMap.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged rather
            // than keep the existing ones.
            return POSITION_NONE;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_layout;
    }

    @Override
    protected void onToolbarSubTitleText() {
        super.onToolbarSubTitleText();
        log.verbose("onToolbarSubTitleText");
        // Edit mode is toggled on the current page's fragment. The cast assumes it is the personal
        // details page, the only page on which the subtitle is visible.
        int position = settingViewpager.getCurrentItem();
        Fragment fragment = viewPagerAdapter.getItem(position);

        // The first tap enables the fields and offers cancel; the next tap disables them and
        // restores the edit action.
        if(!isEditClicked) {
            if (fragment != null) {
                ((PersonalDetailFragment) fragment).setViewEnabled(true);
            }
            toolbarSubTitleText.setText(getString(R.string.cancel));
            isEditClicked = true;
        }else{
            if (fragment != null) {
                ((PersonalDetailFragment) fragment).setViewEnabled(false);
            }
            toolbarSubTitleText.setText(getString(R.string.edit_text));
            isEditClicked = false;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from preferences rather than from the result intent, so the viewer must have
        // stored any new path under profile_pic before returning RESULT_OK. The default user icon
        // resource is passed along with the URL.
        if(requestCode == Constants.INTENT_EXTRA_PROFILE_INTENT && resultCode == RESULT_OK){
            String profileImageUrl = App.get().getDefaultAppSharedPreferences().getString("profile_pic", "");
            String url = Constants.PROFILE_PIC_BASE_URL + profileImageUrl;
            GlideUtils.showRoundedGlideImage(this, profileImageView,url,R.drawable.default_user_icon);
        }
    }
}
