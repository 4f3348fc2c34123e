/*
 * Downloads an APK into a cache file on a background thread behind a modal progress dialog, and
 * resumes from any bytes already in that file with an HTTP Range request. doInBackground streams
 * the body and publishes pairs of bytes so far and total size. onProgressUpdate turns each pair
 * into a percentage and, when the two match, closes the dialog and passes the file to installApk.
 * installApk opens the system installer only if the archive has this app's package name and
 * signatures. Cancelling or a failed download shows a dialog that offers to retry with a fresh
 * task or to give up.
 */
package com.dravilia.buyer.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dravilia.buyer.service.AppUpgradeService;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class ApkDownloadTask extends AsyncTask<Void, Integer, Boolean> {

    private Context mContext;

    private ProgressDialog mProgressDialog;

    private String mFileUrl;

    private String mCacheFilePath;

    /**
     * When true, giving up the upgrade ends the whole process instead of reporting false to the
     * listener.
     */
    private boolean mMustUpgrade;

    private AppUpgradeService.ReturnDateListener mReturnDateListener;

    public ApkDownloadTask(Context ctx, String fileUrl, String cacheFilePath, boolean mustUpgrade,
                           AppUpgradeService.ReturnDateListener returnDateListener) {
        this.mContext = ctx;
        this.mFileUrl = fileUrl;
        this.mCacheFilePath = cacheFilePath;
        this.mMustUpgrade = mustUpgrade;
        this.mReturnDateListener = returnDateListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog is built on the UI thread before doInBackground starts; because it is not
        // cancelable, the negative button is the only way to stop the download.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMessage("新版下载中，请稍候");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgress(0);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel(true) makes isCancelled() true, so the read loop stops. A cancelled task
                // gets onCancelled instead of onPostExecute, so the give-up dialog opened here is
                // not shown a second time.
                cancel(true);
                cancelUpgradePopup();
            }
        });
        mProgressDialog.show();

    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // An empty URL or path fails at once, which leads onPostExecute to the give-up-or-retry
        // dialog.
        if (TextUtils.isEmpty(mFileUrl) || TextUtils.isEmpty(mCacheFilePath)) return false;

        boolean isAppend = false;
        int existLength = 0;
        int fileTotalLength;

        HttpURLConnection conn = null;
        OutputStream output = null;
        InputStream input = null;
        URL url;
        try {
            url = new URL(mFileUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            // resume from the partially downloaded cache file
            File cacheFile = new File(mCacheFilePath);
            if (cacheFile.exists() && cacheFile.isFile()) {
                // For example, with 3,000,000 bytes already cached, the request sends "Range:
                // bytes=3000000-" and the file is opened for appending.
                existLength = (int) cacheFile.length();
                if (existLength > 0) {
                    String p = "bytes=" + existLength + "-";
                    conn.setRequestProperty("Range", p);

                    isAppend = true;
                }
            }

            conn.connect();

            int code = conn.getResponseCode();
            // A 206 reply carries only the remaining bytes, which are appended after the cached
            // ones.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                // A 200 reply ignores the Range and carries the whole file, which then replaces
                // the cache file's bytes.
                if (code == HttpURLConnection.HTTP_OK) {
                    isAppend = false;
                    existLength = 0;
                }

                // getContentLength counts only this body, so the cached bytes are added to get the
                // full size. For example, 3,000,000 cached bytes plus a 2,000,000 byte partial
                // body gives 5,000,000. getContentLength returns -1 when the server sends no
                // length.
                fileTotalLength = conn.getContentLength() + existLength;

                output = new BufferedOutputStream(new FileOutputStream(mCacheFilePath, isAppend));
                input = new BufferedInputStream(conn.getInputStream());

                byte[] data = new byte[4 * 1024];
                int r;
                do {
                    r = input.read(data);
                    // Stopping on cancel leaves the bytes written so far in the cache file, and a
                    // later task resumes from them.
                    if (r == -1 || isCancelled()) break;
                    existLength += r;
                    output.write(data, 0, r);
                    // Progress is published only when the total is positive. The last publish,
                    // where written bytes equal the total, is what starts installation in
                    // onProgressUpdate.
                    if (fileTotalLength > 0) {
                        publishProgress(existLength, fileTotalLength);
                    }
                } while (true);
                output.flush();
            } else if (code == 416 && existLength > 0) {
                // Range not satisfiable: the cache file already holds the whole file.
                publishProgress(existLength, existLength);
            } else {
                return false;
            }
            // Reached both by a finished transfer and by one stopped through cancel.
            return true;
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
            if (conn != null)
                conn.disconnect();
        }
        // download errors are reported as false
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (mProgressDialog != null) {
            // The cast to long keeps 100 * bytes from overflowing int on files larger than about
            // 21 MB. For example, 1,500,000 of 6,000,000 gives 25.
            int progress = (int) (100 * (long) values[0] / values[1]);
            mProgressDialog.setProgress(progress);
            // intValue is used because == on two Integer objects compares references. The values
            // are equal on the last chunk of a full download or on the 416 path, so installation
            // starts here and not in onPostExecute.
            if (values[0].intValue() == values[1].intValue()) {
                mProgressDialog.dismiss();
                installApk(mCacheFilePath);
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // A failed download closes the progress dialog and asks whether to give up or go on.
        if (!aBoolean) {
            mProgressDialog.dismiss();
            cancelUpgradePopup();
        }
    }

    private void cancelUpgradePopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setTitle("确定要放弃升级新版？");
        builder.setMessage("放弃将退出优饭");

        builder.setNegativeButton("放弃",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mMustUpgrade) {
                            // The analytics agent is told the process is ending before System.exit
                            // stops it.
                            MobclickAgent.onKillProcess(mContext);
                            System.exit(0);
                        } else {
                            if (mReturnDateListener != null)
                                mReturnDateListener.ReturnDateToActivity(false);
                        }
                    }
                });

        builder.setPositiveButton("继续下载",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An AsyncTask can be executed only once, so a retry builds a new task,
                        // which resumes from whatever the cache file already holds.
                        new ApkDownloadTask(mContext, mFileUrl, mCacheFilePath, mMustUpgrade, mReturnDateListener).execute();
                    }
                });

        builder.setCancelable(false);
        builder.show();
    }

    private void installApk(String filePath) {
        // An archive whose package name or signatures differ from the running app is deleted
        // rather than installed, so the next download starts from zero.
        if (!isSignedLikeThisApp(filePath)) {
            new File(filePath).delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        // NEW_TASK is required because mContext may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private boolean isSignedLikeThisApp(String filePath) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
            // getPackageArchiveInfo gives null for a file it cannot parse, such as a truncated
            // download.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) return false;
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signatures element by element, so both arrays must hold
            // the same signatures in the same order.
            return mContext.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
