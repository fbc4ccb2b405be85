/*
 * An activity that serves as a callback. Success does nothing until a subclass overrides it, and
 * any failure message is shown in a snackbar tinted with the primary dark color.
 */
package com.fennelix.rest.service;

import android.support.v4.content.ContextCompat;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.ui.base.BaseAppCompatActivity;

public class CallbackHandler extends BaseAppCompatActivity implements CallbackInterface {

    private LogFactory.Log log = LogFactory.getLog(CallbackHandler.class);

    @Override
    public void onSuccess(Object success) {
        /**
         * To be implemented explicitly
         */
    }

    @Override
    public void onFailure(String errorMessage) {
        log.verbose("error");
        showSnackBarWithColor(errorMessage , ContextCompat.getColor(this , R.color.colorPrimaryDark));
    }
}
