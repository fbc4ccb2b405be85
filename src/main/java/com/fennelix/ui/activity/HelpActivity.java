/*
 * Help screen that turns taps on its rows into outside actions: dialling a fixed support number,
 * writing an email, opening site pages in WebViewActivity, calling the base class's update check,
 * or handing off to Utils.launchPlayStore. ButterKnife wires views and clicks through
 * HelpActivity_ViewBinding, which assigns the bound fields and calls the on...Clicked methods, so
 * those fields and methods must not be made private. Every handler first passes the tapped view to
 * isTooEarlyMultipleClicks and stops if it returns true.
 */
package com.fennelix.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.ui.base.BaseDrawerActivity;
import com.fennelix.ui.base.WebViewActivity;
import com.fennelix.utils.Utils;

public class HelpActivity extends BaseDrawerActivity {
    LogFactory.Log log = LogFactory.getLog(HelpActivity.class);

    /**
     * The five page addresses for WebViewActivity; each one is read by exactly one click handler
     * below.
     */
    private String WEBSITE_URL = "https://www.healthapp.example";
    private String TERMS_OF_USE_URL = "https://www.healthapp.example/termsOfUse.html";
    private String PRIVACY_POLICY_URL = "https://www.healthapp.example/privacyPolicy.html";
    private String PRICING_URL = "https://www.healthapp.example/pricing.html";
    private String BLOG_URL = "http://blog.healthapp.example/";

    /**
     * Package-private so HelpActivity_ViewBinding, in the same package, can assign it; binding
     * goes by the id callUsButton, not by the field name.
     */
    @BindView(R.id.callUsButton)
    Button contactUsText;

    @BindView(R.id.emailIdTitle)
    TextView emailIdTitle;

    @BindView(R.id.pricingTitle)
    TextView pricingTitle;

    @BindView(R.id.websiteText)
    TextView websiteText;

    @BindView(R.id.termsOfUseText)
    TextView termsOfUseText;

    @BindView(R.id.privacyPolicyText)
    TextView privacyPolicyText;

    @BindView(R.id.checkForUpdateText)
    TextView checkForUpdateText;

    @BindView(R.id.RateUsText)
    TextView RateUsText;

    /**
     * Layout this screen is built from; it must hold every id bound here, blogTitle included, or
     * findRequiredView throws while the screen is being created.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds after super.onCreate so the views it looks up already exist in the activity.
        ButterKnife.bind(this);
        setActionBarTitle(getString(R.string.toolbar_title_help));
    }

    @OnClick(R.id.callUsButton)
    public void onContactUsButtonClicked(View view){
        // Ignore repeated clicks that come too soon.
        if (isTooEarlyMultipleClicks(view)) {
            return;
        }
        log.verbose("On number clicked: +915550100100");
        String telephoneNumber = "+915550100100";
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user, so no call permission is needed.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:" + telephoneNumber));
        startActivity(dialIntent);
    }

    @OnClick(R.id.emailIdTitle)
    public void onEmailButtonClicked(View view){
        // Ignore repeated clicks that come too soon.
        if (isTooEarlyMultipleClicks(view)) {
            return;
        }
        // ACTION_SENDTO with a mailto: URI narrows the choice to apps that handle email addresses.
        Intent emailSelectorIntent = new Intent(Intent.ACTION_SENDTO);
        emailSelectorIntent.setType("message/rfc822");
        emailSelectorIntent.setData(Uri.parse("mailto:support@healthapp.example"));

        try {
            startActivity(emailSelectorIntent);
        } catch (ActivityNotFoundException e) {
            // If no app can handle mailto:, startActivity throws ActivityNotFoundException, and
            // the user sees a red snackbar instead of a crash.
            showSnackBarWithColor(getString(R.string.error_no_email_client_installed), ContextCompat.getColor(this, R.color.red));
        }
    }

    @OnClick(R.id.pricingTitle)
    public void onPricingButtonClicked(View view){
        // Ignore repeated clicks that come too soon.
        if (isTooEarlyMultipleClicks(view)) {
            return;
        }
        // Each page handler builds the same intent shape: the extras web_view_title, from a string
        // resource, and web_view_url, from one of the address fields.
        Intent pricingIntent = new Intent(this, WebViewActivity.class);
        pricingIntent.putExtra("web_view_title", getString(R.string.help_title_pricing));
        pricingIntent.putExtra("web_view_url", PRICING_URL);
        startActivity(pricingIntent);
    }

    @OnClick(R.id.blogTitle)
    public void onBlogButtonClicked(View view){
        // Ignore repeated clicks that come too soon.
        if (isTooEarlyMultipleClicks(view)) {
            return;
        }
        Intent blogIntent = new Intent(this, WebViewActivity.class);
        blogIntent.putExtra("web_view_title", getString(R.string.help_title_blog));
        blogIntent.putExtra("web_view_url", BLOG_URL);
        startActivity(blogIntent);
    }

    @OnClick(R.id.websiteText)
    public void onWebsiteButtonClicked(View view){
        // Ignore repeated clicks that come too soon.
        if (isTooEarlyMultipleClicks(view)) {
            return;
        }
        Intent websiteIntent = new Intent(this, WebViewActivity.class);
        // The website page is titled with the app name rather than a help_title string.
        websiteIntent.putExtra("web_view_title", getString(R.string.app_name));
        websiteIntent.putExtra("web_view_url", WEBSITE_URL);
        startActivity(websiteIntent);
    }

    @OnClick(R.id.termsOfUseText)
    public void onTermsOfUseButtonClicked(View view){
        // Ignore repeated clicks that come too soon.
        if (isTooEarlyMultipleClicks(view)) {
            return;
        }
        Intent termsOfUseIntent = new Intent(this, WebViewActivity.class);
        termsOfUseIntent.putExtra("web_view_title", getString(R.string.help_title_terms_of_use));
        termsOfUseIntent.putExtra("web_view_url", TERMS_OF_USE_URL);
        startActivity(termsOfUseIntent);
    }

    @OnClick(R.id.privacyPolicyText)
    public void onPrivacyPolicyButtonClicked(View view){
        // Ignore repeated clicks that come too soon.
        if (isTooEarlyMultipleClicks(view)) {
            return;
        }
        Intent privacyPolicyIntent = new Intent(this, WebViewActivity.class);
        privacyPolicyIntent.putExtra("web_view_title", getString(R.string.help_title_privacy_policy));
        privacyPolicyIntent.putExtra("web_view_url", PRIVACY_POLICY_URL);
        startActivity(privacyPolicyIntent);
    }

    @OnClick(R.id.checkForUpdateText)
    public void onCheckForUpdateButtonClicked(View view){
        // Ignore repeated clicks that come too soon.
        if (isTooEarlyMultipleClicks(view)) {
            return;
        }

        // Passes true on an explicit tap, whereas HomeActivity passes false from onResume; the
        // base class decides what the flag changes.
        checkForUpdateAvailableFromServer(true);
    }

    @OnClick(R.id.RateUsText)
    public void onRateUsButtonClicked(View view){
        // Ignore repeated clicks that come too soon.
        if (isTooEarlyMultipleClicks(view)) {
            return;
        }
        // The Play Store hand-off is left entirely to Utils.launchPlayStore, with this activity as
        // the context.
        Utils.launchPlayStore(this);
    }
}
