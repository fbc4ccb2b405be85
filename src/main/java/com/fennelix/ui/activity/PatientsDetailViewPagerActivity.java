/*
 * Shows one patient, passed in the launching intent, as a toolbar with name and photo above a tab
 * strip and a swipeable pager. The pager has five pages (profile, prescriptions, appointments,
 * documents, messages), or four without prescriptions for staff who lack that permission. onCreate
 * binds the views first. initViews then picks the tab titles and the prescription flag, and
 * setupViewPager reads both to choose and size the adapter, so this order must hold. The adapter
 * caches each page fragment by position. The edit button, page selection and crop results all
 * reach fragments through adapter.getItem. isEditClicked toggles the profile page between
 * read-only and editable, and is reset whenever that page is selected again.
 */
package com.fennelix.ui.activity;

import com.fennelix.app.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.ui.fragments.DocumentsFragment;
import com.fennelix.ui.fragments.MessageFragment;
import com.fennelix.ui.fragments.PatientProfileFragment;
import com.fennelix.ui.fragments.PatientsAppointmentFragment;
import com.fennelix.ui.fragments.PrescriptionsFragment;
import com.fennelix.utils.GlideUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PatientsDetailViewPagerActivity extends BaseAppCompatActivity {

    LogFactory.Log log = LogFactory.getLog(PatientsDetailViewPagerActivity.class);

    @BindView(R.id.patientDetailToolbar)
    Toolbar patientDetailToolbar;
    @BindView(R.id.patientDetailToolbarTitle)
    TextView toolbarTitle;
    @BindView(R.id.patientDetailViewPager)
    ViewPager patientDetailViewPager;
    /**
     * Acts as the Edit/Cancel toggle; onPageSelected shows it only while the profile page is
     * selected and hides it on every other page.
     */
    @BindView(R.id.toolbarIconSubText)
    public TextView toolbarIconSubText;
    @BindView(R.id.patientDetailTabLayout)
    TabLayout patientDetailTabLayout;
    @BindView(R.id.profileDetailImageIcon)
    ImageView profileDetailImageIcon;
    /**
     * Patient read from the "patient" intent extra in initViews; left public so code outside the
     * activity can read it.
     */
    public Patient patientDetail;
    /**
     * Either the five-page ViewPagerAdapter or the four-page subclass, chosen in setupViewPager;
     * it stays null until that method runs.
     */
    private ViewPagerAdapter adapter;
    /**
     * True while the profile page is editable and the toggle reads Cancel, false while it is
     * read-only and reads Edit.
     */
    private boolean isEditClicked;
    /**
     * True when the prescriptions page is present (five pages). It decides which adapter is built
     * and whether the documents page sits at position 3 or 2.
     */
    private boolean isIncludePrescription;
    /**
     * Tab titles in page order; their count becomes the adapter's page count, and getPageTitle and
     * setCustomTabText index into them.
     */
    private String[] title;
    /**
     * Second request code, besides 6709, whose results onActivityResult forwards to the documents
     * page.
     */
    private int REQUEST_CODE_GALLERY_IMAGE_CROP = 9162;

    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    /**
     * Flips the profile page between editable and read-only and swaps the label to match. The cast
     * assumes the current page is PatientProfileFragment, which holds because the button is
     * visible only on that page.
     */
    @OnClick({R.id.toolbarIconSubText})
    public void onEditIconClicked(View view) {
        if(isTooEarlyMultipleClicks(view)) {
            return;
        }

        int currentPosition = patientDetailViewPager.getCurrentItem();
        // Returns the fragment cached for this position, so the toggle acts on the page on screen
        // rather than on a fresh instance.
        Fragment fragment = adapter.getItem(currentPosition);

        if (!isEditClicked) {

            ((PatientProfileFragment) fragment).setViewsClickStatus(true);
            toolbarIconSubText.setText(getString(R.string.cancel));
            isEditClicked = true;

        } else {

            ((PatientProfileFragment) fragment).setViewsClickStatus(false);
            toolbarIconSubText.setText(getString(R.string.edit_text));
            isEditClicked = false;
        }

    }

    @OnClick({R.id.backButton})
    public void onBackButtonClicked(View view) {
        if(isTooEarlyMultipleClicks(view)) {
            return;
        }

        // Skips finish when the activity is already finishing, so a repeated back press does not
        // request it twice.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * The activity installs its own toolbar in initActionBarView instead.
     */
    @Override
    protected boolean toolbarNeeded() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_detail_view_pager_layout);
        // Binding must come before the init calls, since each of them uses the bound view fields.
        ButterKnife.bind(this);

        initViews();
        initActionBarView();
        // Must run after initViews, because it reads title and isIncludePrescription, which
        // initViews sets.
        setupViewPager();
    }

    private void initViews() {
        log.verbose("initViews");

        isIncludePrescription = true;

        String userGroup = App.get().getDefaultAppSharedPreferences().getString("group_name", "");
        // The stored permission string is split on commas. For example, "appointment,prescription"
        // gives two entries and contains "prescription", while an empty string gives a single
        // empty entry that does not.
        List<String> permissions = Arrays.asList(App.get().getDefaultAppSharedPreferences().getString("staff_permission","").split(","));
        isIncludePrescription = permissions.contains("prescription");

        // Only the pairing of group "staff" with no prescription permission drops the Rx tab,
        // giving four titles; any other group keeps all five.
        if("staff".equals(userGroup) && !isIncludePrescription) {
            title = new String[]{getString(R.string.tab_title_profile_detail), getString(R.string.tab_title_profile_appt), getString(R.string.tab_title_profile_document), getString(R.string.tab_title_profile_message)};
        } else {
            title = new String[]{getString(R.string.tab_title_profile_detail), getString(R.string.tab_title_profile_rx), getString(R.string.tab_title_profile_appt), getString(R.string.tab_title_profile_document), getString(R.string.tab_title_profile_message)};
            // Forced to true so a non-staff user keeps the prescriptions page even with no
            // "prescription" permission, for example group "doctor" with an empty permission
            // string.
            isIncludePrescription = true;
        }

        // The launching intent must carry a Patient under "patient", since the next line
        // dereferences it.
        patientDetail = (Patient) getIntent().getSerializableExtra("patient");
        setToolbarTitle(patientDetail.getFullName());
        // The stored profile picture value is appended to the base URL to form the full image
        // address.
        String patientImageUrl = Constants.PROFILE_PIC_BASE_URL + patientDetail.getProfilePic();
        log.verbose("patient detail image Url: " + patientImageUrl);

        GlideUtils.showRoundedGlideImageWithProgress(this, profileDetailImageIcon, patientImageUrl, R.drawable.default_user_icon, false, null);
    }

    private void setupViewPager() {
        int tabSize = title.length;

        // Each page is rotated about its vertical axis in proportion to its offset. Position -1
        // gives 30 degrees, 0 gives none, and 1 gives -30, so swiping tilts the pages.
        patientDetailViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setRotationY(position * -30);
            }
        });

        // Both adapter variants get the same page count, taken from the chosen titles, so tab
        // count and page count always agree.
        if (isIncludePrescription) {
            adapter = new ViewPagerAdapter(getSupportFragmentManager(), tabSize);
        } else {
            adapter = new ViewPagerAdapterWithoutPrescription(getSupportFragmentManager(), tabSize);
        }

        patientDetailViewPager.setAdapter(adapter);
        // A limit of 4 keeps every other page instantiated for both four and five pages, so the
        // fragments cached in the adapter stay live while swiping.
        patientDetailViewPager.setOffscreenPageLimit(4);
        // setupWithViewPager creates one tab per page. setCustomTabText must run after it so that
        // there are tabs to replace with custom text views.
        patientDetailTabLayout.setupWithViewPager(patientDetailViewPager);
        setCustomTabText(patientDetailTabLayout);

        // Colours the selected tab's custom text dark and unselected ones light grey, and moves
        // the pager to a tapped tab.
        patientDetailTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                // The null check covers a tab without a custom view, which setCustomTabText
                // normally sets for every title.
                TextView textView = (TextView) patientDetailTabLayout.getTabAt(pos).getCustomView();

                if (textView != null) {
                    textView.setTextColor(ContextCompat.getColor(PatientsDetailViewPagerActivity.this, R.color.colorPrimaryDark));
                }

                patientDetailViewPager.setCurrentItem(pos);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                log.debug("tab " + tab + "position " + tab.getPosition());
                int position = tab.getPosition();
                TextView textView = (TextView) patientDetailTabLayout.getTabAt(position).getCustomView();
                if (textView != null) {
                    textView.setTextColor(ContextCompat.getColor(PatientsDetailViewPagerActivity.this, R.color.grey_light));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                log.debug("tab " + tab + "position " + tab.getPosition());

            }
        });

        patientDetailViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                log.verbose("patientDetailViewPager onPageSelected position: " + position);

                Fragment fragment = adapter.getItem(position);
                // Hidden first, then shown again only for the profile page, so the Edit toggle
                // never appears on other pages.
                toolbarIconSubText.setVisibility(View.GONE);

                if (fragment instanceof PatientProfileFragment) {
                    toolbarIconSubText.setVisibility(View.VISIBLE);
                    toolbarIconSubText.setText(getString(R.string.edit_text));
                    ((PatientProfileFragment) fragment).setViewsClickStatus(false);
                    // Returning to the profile page always puts it back to read-only with label
                    // Edit, even if it was left in edit mode.
                    isEditClicked = false;

                } else if (fragment instanceof PrescriptionsFragment) {
                    ((PrescriptionsFragment) fragment).clearPrescriptionSearchField();
                } else if (fragment instanceof DocumentsFragment) {
                    ((DocumentsFragment) fragment).clearDocumentSearchField();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                log.verbose("");
            }
        });
    }

    /*
     * Set Custom View For Tabs
     * */
    private void setCustomTabText(TabLayout tabLayout) {
        if (tabLayout != null) {
            // getTabAt(i) relies on the tab count equalling title.length, which holds because the
            // adapter's count is taken from the same array.
            for (int i = 0; i < title.length; i++) {
                tabLayout.getTabAt(i).setCustomView(getInflatedView(title[i], i));
            }
        }
    }

    /*
     * Get Inflated view for tabs
     * */
    private View getInflatedView(String text, int pos) {
        TextView textView;
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, since TabLayout attaches the custom view itself.
        textView = (TextView) inflater.inflate(R.layout.custom_tab_text_layout, null, false);
        textView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        textView.setText(text);
        // Tab 0 starts dark to match the first page, which is shown on open; every other tab
        // starts light grey.
        textView.setTextColor(ContextCompat.getColor(this, pos == 0 ? R.color.colorPrimaryDark : R.color.grey_light));
        return textView;
    }

    private void initActionBarView() {
        setSupportActionBar(patientDetailToolbar);
        // Removes the extra inset that would otherwise appear between a navigation icon and the
        // toolbar title.
        patientDetailToolbar.setContentInsetStartWithNavigation(0);
    }

    /**
     * Five-page adapter: profile 0, prescriptions 1, appointments 2, documents 3, messages 4.
     * Fragments are kept in fragmentHashMap so that later getItem calls return the same instance.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final int mNumOfTabs;
        private HashMap<Integer, Fragment> fragmentHashMap;

        private ViewPagerAdapter(FragmentManager fm, int mNumOfTabs) {
            super(fm);
            this.fragmentHashMap = new HashMap<>();
            this.mNumOfTabs = mNumOfTabs;
        }

        /**
         * super returns either the fragment it already holds for this position or one it got from
         * getItem. Storing the result keeps the map pointing at the fragment actually in the
         * pager.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentHashMap.put(position, fragment);
            return fragment;
        }

        /**
         * Returns the cached fragment for the position when one exists. Otherwise it creates the
         * page's fragment, caches it and returns it, so repeated calls from the activity reuse one
         * instance.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    if (fragmentHashMap.get(0) != null) {
                        return fragmentHashMap.get(position);
                    } else {
                        fragment = new PatientProfileFragment();
                        fragmentHashMap.put(position, fragment);
                        if (!fragment.isAdded()) {
                            return fragment;
                        }
                    }
                case 1:
                    if (fragmentHashMap.get(1) != null) {
                        return fragmentHashMap.get(position);
                    } else {
                        fragment = new PrescriptionsFragment();
                        fragmentHashMap.put(position, fragment);
                        if (!fragment.isAdded()) {
                            return fragment;
                        }
                    }
                case 2:
                    if (fragmentHashMap.get(2) != null) {
                        return fragmentHashMap.get(position);
                    } else {
                        fragment = new PatientsAppointmentFragment();
                        fragmentHashMap.put(position, fragment);
                        if (!fragment.isAdded()) {
                            return fragment;
                        }
                    }
                case 3:
                    if (fragmentHashMap.get(3) != null) {
                        return fragmentHashMap.get(position);
                    } else {
                        fragment = new DocumentsFragment();
                        fragmentHashMap.put(position, fragment);
                        if (!fragment.isAdded()) {
                            return fragment;
                        }
                    }
                case 4:
                    if (fragmentHashMap.get(4) != null) {
                        return fragmentHashMap.get(position);
                    } else {
                        fragment = new MessageFragment();
                        fragmentHashMap.put(position, fragment);
                        if (!fragment.isAdded()) {
                            return fragment;
                        }
                    }
                // Any position outside 0 to 4 has no page and returns null.
                default:
                    return null;
            }

        }

        @Override
        public String getPageTitle(int position) {
            return title[position];
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }

        /**
         * Returns POSITION_NONE so that pages are recreated
         * whenever the data set changes.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


    /**
     * Four-page variant without prescriptions: profile 0, appointments 1, documents 2, messages 3.
     * Its instantiateItem chains through ViewPagerAdapter, so each fragment is recorded in both
     * the parent's map and this one; getItem reads only this one.
     */
    private class ViewPagerAdapterWithoutPrescription extends ViewPagerAdapter {
        private final int mNumOfTabs;
        private HashMap<Integer, Fragment> fragmentHashMap;


        private ViewPagerAdapterWithoutPrescription(FragmentManager fm, int mNumOfTabs) {
            super(fm, mNumOfTabs);
            this.fragmentHashMap = new HashMap<>();
            this.mNumOfTabs = mNumOfTabs;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentHashMap.put(position, fragment);
            return fragment;
        }

        /**
         * Same caching as the parent's getItem, with the positions shifted down by one after
         * profile.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    if (fragmentHashMap.get(position) != null) {
                        return fragmentHashMap.get(position);
                    } else {
                        fragment = new PatientProfileFragment();
                        fragmentHashMap.put(position, fragment);
                        if (!fragment.isAdded()) {
                            return fragment;
                        }
                    }
                case 1:
                    if (fragmentHashMap.get(position) != null) {
                        return fragmentHashMap.get(position);
                    } else {
                        fragment = new PatientsAppointmentFragment();
                        fragmentHashMap.put(position, fragment);
                        if (!fragment.isAdded()) {
                            return fragment;
                        }
                    }
                case 2:
                    if (fragmentHashMap.get(position) != null) {
                        return fragmentHashMap.get(position);
                    } else {
                        fragment = new DocumentsFragment();
                        fragmentHashMap.put(position, fragment);
                        if (!fragment.isAdded()) {
                            return fragment;
                        }
                    }
                case 3:
                    if (fragmentHashMap.get(position) != null) {
                        return fragmentHashMap.get(position);
                    } else {
                        fragment = new MessageFragment();
                        fragmentHashMap.put(position, fragment);
                        if (!fragment.isAdded()) {
                            return fragment;
                        }
                    }
                // Positions outside 0 to 3 return null.
                default:
                    return null;
            }

        }

        @Override
        public String getPageTitle(int position) {
            return title[position];
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }

        /**
         * Returns POSITION_NONE so that pages are recreated
         * whenever the data set changes.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Crop results (6709 or REQUEST_CODE_GALLERY_IMAGE_CROP) arrive at the activity and are passed
     * on to the DocumentsFragment page (position 3 with prescriptions, 2 without). Other request
     * codes go only to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 6709 is the request code used by the image crop screen
        if (requestCode == 6709 || requestCode == REQUEST_CODE_GALLERY_IMAGE_CROP) {
            if (adapter == null) {
                return;
            }
            // getItem returns the documents fragment cached by instantiateItem, so the result
            // reaches the instance already in the pager. The offscreen limit keeps that instance
            // instantiated.
            adapter.getItem(isIncludePrescription ? 3 : 2).onActivityResult(requestCode, resultCode, data);
        }
    }

}
