/*
 * Gives each screen shared helpers for the support action bar, the status bar colour, the soft
 * keyboard and one lazily built loading dialog, plus gates that read the static User state. Each
 * action-bar helper does nothing when the theme supplies no action bar. checkUserLogin and
 * checkUserStatus return true only when the action may go on. Otherwise they start a screen or
 * show a dialog and return false, so callers should stop on false.
 */
package com.pellarix.ysbei.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pellarix.ysbei.globle.User;

/**
 * The screens' base: action bar, Up arrow that closes the screen, loading dialog, and the login and
 * real-name checks.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Built on the first showLoadingDialog and then reused. A hide before any show finds null and
     * does nothing.
     */
    private ProgressDialog loadingDialog;

    public void actionBarsetTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(title);
    }

    public void actionBarShowLeftArrow(boolean show) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(show);
    }

    public void actionBarShow() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.show();
    }

    public void actionBarHiden() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();
    }

    public void setActionBarBackGroundColor(Drawable drawable) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setBackgroundDrawable(drawable);
    }

    /** The status bar's colour (a colour value, not a resource id). */
    public void setStatusBarColor(int color) {
        // Window.setStatusBarColor exists from API 21 and takes the colour value as given.
        getWindow().setStatusBarColor(color);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow turned on by actionBarShowLeftArrow. It finishes this
        // screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
            // Not cancelable, so the dialog stays until hideLoadingDialog is called, for example
            // from a request's onFinish.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    public void hideKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** True when logged in; otherwise opens the login screen. */
    public boolean checkUserLogin() {
        if (User.login) return true;
        startActivity(new Intent(this, LoginActivity.class));
        return false;
    }

    /** True when real-name certified; otherwise tells the state, and offers certification to the uncertified. */
    public boolean checkUserStatus() {
        String msg;
        // The messages show the meanings: 0 is uncertified, 1 is under review, 2 is certified and
        // 3 is rejected. Any other value gets a generic text. Only 2 returns true without a
        // dialog.
        if (User.uStatus == 0) {
            msg = "用户未认证，请点确定完成实名认证";
        } else if (User.uStatus == 1) {
            msg = "认证审核中";
        } else if (User.uStatus == 2) {
            return true;
        } else if (User.uStatus == 3) {
            msg = "认证审核不通过";
        } else {
            msg = "认证状态";
        }
        new AlertDialog.Builder(this).setTitle("提示").setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the uncertified state goes on to the certification screen. For the
                        // other states, OK just closes the dialog.
                        if (User.uStatus == 0) {
                            startActivity(new Intent(BaseActivity.this, UserCertifyActivity.class));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        // Returns false at once, so the user's answer in the dialog never reaches the caller.
        return false;
    }

    /** Opens this app's page in the system settings, where permissions are granted. */
    public static void toSelfSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets this static helper start the settings page from any Context, not only an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
