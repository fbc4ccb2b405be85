/*
 * Shows a two-tab pager where the user either picks an existing patient or enters a new one, with
 * a full-width button at the bottom whose label and action follow the current tab. onCreate sets
 * the layout, binds the views and then builds the pager, the tab labels and the tab listener, in
 * that order. Each tab selection recolours the labels, moves the pager and replaces the bottom
 * button. A click on that button asks the adapter for the fragment at the pager's current index
 * and calls that fragment's own add method. The adapter keeps a position-to-fragment map,
 * refreshed whenever the pager instantiates a page, so the button reaches the fragment actually on
 * screen.
 */
package com.fennelix.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.ui.fragments.ExistingUserBillingPatientFragment;
import com.fennelix.ui.fragments.NewUserBillingPatientFragment;

import java.util.HashMap;

public class AddPatientBillingActivity extends BaseAppCompatActivity {
    private LogFactory.Log log = LogFactory.getLog(AddPatientBillingActivity.class);

    @BindView(R.id.patientBillingTabLayout)
    TabLayout patientBillingTabLayout;

    @BindView(R.id.patientBillingViewpager)
    ViewPager patientBillingViewpager;

    /**
     * The index in this array equals the pager position: 0 is the existing-user tab and 1 is the
     * new-user tab. Its length sets the adapter's page count.
     */
    private int[] tabTitle = {R.string.tab_title_existing_user, R.string.tab_title_new_user};
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * The button added by the last showAddPatientButton call. It is remembered so the next call
     * can remove it first, leaving one button on screen.
     */
    private Button shownAddPatientButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarBackEnable();
        setActionBarTitle(getString(R.string.toolbar_title_add_patient));
        setContentView(R.layout.activity_add_patient_billing_layout);

        // Binding must follow setContentView, because the lookups search the inflated layout and
        // would fail on an empty one.
        ButterKnife.bind(this);
        setupViewPagerWithIndicator();
    }

    private void setupViewPagerWithIndicator() {
        log.verbose("setupViewPagerWithIndicator");
        int mCount = tabTitle.length;
        // Rotates each page about its vertical axis by -30 degrees per page width of offset. A
        // page half scrolled in (position 0.5) turns -15 degrees, a page one full width to the
        // right (1.0) turns -30, and the centred page (0) is flat.
        patientBillingViewpager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setRotationY(position * -30);
            }
        });

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mCount);
        patientBillingViewpager.setAdapter(viewPagerAdapter);

        // setupWithViewPager creates the tabs from the adapter, so setCustomTabText has to run
        // after it; before this, getTabAt(0) and getTabAt(1) would have no tabs to return.
        patientBillingTabLayout.setupWithViewPager(patientBillingViewpager);
        setCustomTabText(patientBillingTabLayout);
        patientBillingTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // The custom view is the TextView from getInflatedView. The null check covers a
                // tab that has no custom view.
                TextView textView = (TextView) patientBillingTabLayout.getTabAt(position).getCustomView();
                if (textView != null) {
                    textView.setTextColor(ContextCompat.getColor(AddPatientBillingActivity.this, R.color.white));
                }

                // Moves the pager explicitly so the page always follows the tab the user picked.
                patientBillingViewpager.setCurrentItem(position);
                showAddPatientButton(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                log.debug("tab " + tab + "position " + tab.getPosition());
                int position = tab.getPosition();
                TextView textView = (TextView) patientBillingTabLayout.getTabAt(position).getCustomView();
                if (textView != null) {
                    textView.setTextColor(ContextCompat.getColor(AddPatientBillingActivity.this, R.color.tabGreyColor));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                log.debug("tab " + tab + "position " + tab.getPosition());
            }
        });
    }

    private void setCustomTabText(TabLayout tabLayout) {
        if (tabLayout != null) {

            // Only indexes 0 and 1 are labelled, matching the two entries in tabTitle.
            tabLayout.getTabAt(0).setCustomView(getInflatedView(tabTitle[0], 0));
            tabLayout.getTabAt(1).setCustomView(getInflatedView(tabTitle[1], 1));
        }
    }

    private View getInflatedView(int title, int position) {
        // Inflated with no parent, so the tab takes it as a standalone view. The cast requires the
        // layout's root element to be a TextView.
        TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_text_layout, null, false);
        textView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        textView.setText(title);
        // Tab 0 starts white and the other tab grey, the same colours the listener later applies
        // on select and unselect.
        textView.setTextColor(ContextCompat.getColor(this, position == 0 ? R.color.white : R.color.tabGreyColor));
        return textView;
    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps pager position to fragment. getItem reads it and instantiateItem overwrites it, so
         * the click handler can obtain the live fragment through getItem.
         */
        private HashMap<Integer, Fragment> fragmentHashMap = new HashMap<>();

        private final int mNumOfTabs;

        private ViewPagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 yields an ExistingUserBillingPatientFragment and 1 a
            // NewUserBillingPatientFragment, reusing the cached one if present. Any other position
            // returns null.
            if (position == 0) {
                if (fragmentHashMap.get(position) != null) {
                    return fragmentHashMap.get(position);
                } else {
                    Fragment fragment = new ExistingUserBillingPatientFragment();
                    fragmentHashMap.put(position, fragment);
                    if (!fragment.isAdded()) {
                        return fragment;
                    }
                }
            } else if (position == 1) {
                if (fragmentHashMap.get(position) != null) {
                    return fragmentHashMap.get(position);
                } else {
                    Fragment fragment = new NewUserBillingPatientFragment();
                    fragmentHashMap.put(position, fragment);
                    if (!fragment.isAdded()) {
                        return fragment;
                    }
                }
            }

            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may hand back a fragment the FragmentManager restored rather than the
            // one getItem built. Storing whatever it returns keeps the map pointing at the
            // fragment the pager really shows.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentHashMap.put(position, fragment);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the data set is
            // reported changed, so it destroys and re-creates all pages.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

    public void showAddPatientButton(int position) {
        log.verbose("showBookAppointmentButton");
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Full width, own height, placed at the bottom of the content layout so it sits over the
        // lower edge of the pager.
        lp.gravity = Gravity.BOTTOM;

        Button addPatientButton = new Button(this);
        // Position 0 shows the select-patient label; any other position shows the add-patient
        // title.
        addPatientButton.setText(getString(position==0?R.string.select_patient_text:R.string.toolbar_title_add_patient));
        addPatientButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        addPatientButton.setBackgroundColor(ContextCompat.getColor(this, R.color.blueButtonLight));
        addPatientButton.setLayoutParams(lp);

        // Removing the previous button first prevents buttons stacking up as the user switches
        // tabs.
        if (shownAddPatientButton != null) {
            getContentLayout().removeView(shownAddPatientButton);
        }
        getContentLayout().addView(addPatientButton);
        shownAddPatientButton = addPatientButton;

        addPatientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is read at click time rather than captured from position, so the
                // action matches the page visible when the button is pressed. Index 0 is cast to
                // the existing-user fragment and every other index to the new-user fragment,
                // following the mapping in getItem.
                int index = patientBillingViewpager.getCurrentItem();
                Fragment fragment = viewPagerAdapter.getItem(index);
                if (index == 0) {
                    ((ExistingUserBillingPatientFragment) fragment).onAddPatientClicked();
                } else {
                    ((NewUserBillingPatientFragment) fragment).onNewUserAddPatientClicked();
                }
            }
        });
    }
}
