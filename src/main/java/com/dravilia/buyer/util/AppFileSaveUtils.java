/*
 * Builds paths and file names for app data on external storage, and deletes files one by one, by
 * extension, or as whole directory trees. Temporary goods and shop image names carry a timestamp
 * down to the millisecond. Capture files get a random UUID name and live in the external cache
 * directory, or in the internal cache when there is no external one. The delete helpers return
 * false or do nothing for a missing path, a path that is not a directory, or a directory that
 * cannot be listed.
 */
package com.dravilia.buyer.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class AppFileSaveUtils {
    public static final String CAPTURE_ORIGINAL_EXT = ".original.jpg";

    public static String savePath() {
        // The result ends with a separator, so callers can append file or folder names directly.
        return Environment.getExternalStorageDirectory() + "/ufan/";
    }

    public static String saveCrashLogPath() {
        return savePath() + "log/";
    }

    public static String fileNameforGoodsTmpImage() {
        return "goods_" + currentTimeString() + ".jpg";
    }

    public static String fileNameForShopTmpImage() {
        return "shop_" + currentTimeString() + ".jpg";
    }

    private static String currentTimeString() {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe. The
        // pattern puts date, time and milliseconds apart by underscores, so two calls in the same
        // millisecond give the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        Date curDate = new Date(System.currentTimeMillis());
        return dateFormat.format(curDate);
    }

    /**
     * Deletes depth-first and returns true only if every entry and the directory itself were
     * removed. Stops at the first failure, leaving later entries in place. A missing path, a
     * plain file or a directory that cannot be listed gives false.
     */
    public static boolean DeleteDirectory(String strDirectory) {
        boolean result = false;

        if (!strDirectory.endsWith(File.separator)) {
            strDirectory += File.separator;
        }

        File fileTem = new File(strDirectory);
        if (!fileTem.exists() || !fileTem.isDirectory()) {
            return result;
        }
        boolean flag = true;
        File[] files = fileTem.listFiles();
        // listFiles returns null on an I/O error or when listing is not permitted.
        if (files == null) {
            return result;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = DeleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else {
                // Any entry that is not a plain file is treated as a directory. The recursive call
                // returns false for entries that vanished in the meantime.
                flag = DeleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }

        }
        if (!flag) {
            return result;
        }
        // File.delete removes only an empty directory, which is why every child is deleted first.
        if (fileTem.delete()) {
            result = true;
        }

        return result;
    }

    /**
     * Description 根据路径删除指定的文件
     *
     * @param strFullFileName 要删除的文件全名
     * @return 删除成功 返回true 否则false
     */

    public static boolean DeleteFile(String strFullFileName) {
        boolean bResult = false;
        if (strFullFileName != null && strFullFileName.length() > 0) {
            File myDealFile = new File(strFullFileName);
            // isFile is false for directories and missing paths, so those return false without any
            // delete attempt.
            if (myDealFile.isFile()) {
                // 成功删除
                bResult = myDealFile.delete();
            }
        }

        return bResult;
    }

    /**
     * Description 根据路径及文件扩展名删除指定的文件
     *
     * @param strDirectory 欲删除文件所在的路径
     * @param Ext          文件的扩充名（如：“.jpg”）
     */

    public static void DeleteFileAtDirByExt(String strDirectory, String Ext) {
        //如果目录字符串不以文件分隔符结尾，则追加文件分隔符
        if (!strDirectory.endsWith(File.separator)) {
            strDirectory += File.separator;
        }

        File fileTem = new File(strDirectory);
        if (!fileTem.exists() || !fileTem.isDirectory()) {
            return;
        }

        File[] files = fileTem.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            String strFullFileName = files[i].getAbsolutePath();
            // Only the all-lowercase and all-uppercase forms of the extension match. For example,
            // ".jpg" matches "a.jpg" and "a.JPG" but not "a.Jpg". Results of the single deletes
            // are ignored.
            if (files[i].isFile() && (strFullFileName.endsWith(Ext.toLowerCase()) || strFullFileName.endsWith(Ext.toUpperCase()))) {
                DeleteFile(strFullFileName);
            }

        }

    }

    public static String getImageCaptureOriginalTempFileName() {
        // The random UUID keeps names from colliding, and the fixed suffix marks the file as an
        // original capture.
        return UUID.randomUUID().toString() + CAPTURE_ORIGINAL_EXT;
    }

    public static File getImageCaptureTempFile(Context mContext, String captureFileName) {
        // 保存图片至外部Cache目录
        File cacheDir = mContext.getExternalCacheDir();
        // Without external storage the app's internal cache directory is used.
        if (cacheDir == null) cacheDir = mContext.getCacheDir();
        // The returned File is only a path, and the file itself is not created here.
        if (!cacheDir.exists()) cacheDir.mkdirs();
        return new File(cacheDir, captureFileName);
    }
}
