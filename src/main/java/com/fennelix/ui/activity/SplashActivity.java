/*
 * Shows the splash image fading out and, each time the screen resumes, asks LoginRequestService
 * whether the user is authenticated. Either answer closes the splash: success opens HomeActivity
 * and failure opens LoginActivity.
 */
package com.fennelix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.LoginRequestService;
import com.fennelix.ui.base.BaseAppCompatActivity;

public class SplashActivity extends BaseAppCompatActivity {
  // Duration of the splash fade-out animation
  private static final long SPLASH_TIME_OUT = 3000;
  LogFactory.Log log = LogFactory.getLog(SplashActivity.class);

  @BindView(R.id.splashImageView)
  ImageView splashImageView;

  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash_layout);
    ButterKnife.bind(this);
    showBlinkAnimationOnView();
  }

  private void showBlinkAnimationOnView() {
    // Fades from fully opaque to fully transparent at a constant rate over SPLASH_TIME_OUT, which
    // is 3000 ms.
    AlphaAnimation animAlpha1 = new AlphaAnimation(1.0f, 0.0f);
    animAlpha1.setDuration(SPLASH_TIME_OUT);
    animAlpha1.setInterpolator(new LinearInterpolator());
    splashImageView.startAnimation(animAlpha1);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The check runs in onResume, not onCreate, so it repeats whenever the activity returns to the
    // foreground. Both callbacks hide the progress dialog.
    showProgressDialog();
    LoginRequestService.get().isAuthenticatedRequest(new CallbackInterface() {
      @Override
      public void onSuccess(Object object) {
        log.verbose("LoginRequestService isAuthenticatedRequest onSuccess");
        hideProgressDialog();
          Intent i = new Intent(SplashActivity.this, HomeActivity.class);
          // finish removes the splash so back cannot return to it. CLEAR_TOP reuses a HomeActivity
          // already in the task and clears any activities above it.
          i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(i);
          finish();
      }

      @Override
      public void onFailure(String object) {
        log.verbose("LoginRequestService isAuthenticatedRequest onFailure err: " + object);
        hideProgressDialog();
          // Any failure takes the same route to the login screen, whatever the error text.
          Intent i = new Intent(SplashActivity.this, LoginActivity.class);
          i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(i);
          finish();
      }
    });
  }

  @Override
  protected boolean toolbarNeeded() {
    return false;
  }
}
