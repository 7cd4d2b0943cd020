/*
 * Reacts to the licensing library's result. An application error or a denial only shows a toast.
 * allow clears the static licenseChecking flag and passes control to the activity.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.widget.Toast;

import com.android.vending.licensing.LicenseCheckerCallback;

final class LicenseCheckCallback implements LicenseCheckerCallback {
    final MainActivity activity;

    LicenseCheckCallback(MainActivity main) {
        activity = main;
    }

    @Override
    public void applicationError(LicenseCheckerCallback.ApplicationErrorCode ev) {
        // The error code is matched by its string form, and any other code is shown in the toast
        // as its raw name.
        if ("NOT_MARKET_MANAGED".equals(ev.toString())) {
            Toast.makeText(activity.getBaseContext(), "マーケットに公開されてません", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity.getBaseContext(), ev.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void dontAllow() {
        Toast.makeText(activity.getBaseContext(), "ネットワークに繋がっていないか、不正なアプリケーションです。",
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void allow() {
        // The flag is cleared before onLicenseAllowed, so the code it runs sees the check as
        // finished.
        MainActivity.licenseChecking = false;
        activity.onLicenseAllowed();
    }
}
