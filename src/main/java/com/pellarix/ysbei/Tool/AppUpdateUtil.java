/*
 * Offers an update in a dialog and, once the user agrees, fetches the package over HTTP and opens
 * it in the system installer. showUpdateNoticeDialog is the only public entry. Its positive button
 * calls download, whose success callback calls install, so the chain always runs dialog, then
 * download, then install. The context and download link given to the constructor are shared by all
 * three steps.
 */
package com.pellarix.ysbei.Tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.pellarix.ysbei.globle.Constant;
import com.pellarix.ysbei.globle.Urls;

import org.apache.http.Header;

import java.io.File;

/**
 * Offers a new version of the app: downloads the file from Urls.UPDATE_URL + link and hands it to
 * the package installer.
 */
public class AppUpdateUtil {
    private final Context context;
    private final String downloadLink;

    public AppUpdateUtil(Context context, String downloadLink) {
        this.context = context;
        this.downloadLink = downloadLink;
    }

    /** checkState "1" is a forced update: the dialog can't be put off. */
    public void showUpdateNoticeDialog(String message, String checkState, String version) {
        // setCancelable(false) stops Back and outside taps from closing the dialog. With
        // checkState "1" there is no negative button, so updating is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + version)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download();
                    }
                });
        // Any checkState other than "1", null included, gets the put-off button. Its null listener
        // only closes the dialog.
        if (!"1".equals(checkState)) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private void download() {
        T.showInCenterShort(context, "正在下载新版本");
        // The same path is used on every download, under the app's external files directory and a
        // fixed name.
        File apk = new File(context.getExternalFilesDir(null), Constant.APK_FILE_NAME + ".apk");
        new AsyncHttpClient().get(Urls.UPDATE_URL + downloadLink, new FileAsyncHttpResponseHandler(apk) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                install(file);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                T.showCustomeFail(context, "下载失败");
            }
        });
    }

    private void install(File file) {
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider"; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK allows the start from a context that is not an activity. The read grant lets
        // the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
