/*
 * Static helpers for working with local files and directories: existence checks, deletion,
 * renaming, copying, picking a free file name, timestamps, text reading and writing, and
 * downloading a URL to a file. No state is shared between calls, and the helpers do not depend on
 * being called in any order. Most helpers report an empty path or a failure by returning false,
 * null or 0 instead of throwing. A few build on one another: DeleteDirectory recurses and calls
 * DeleteFile, GetDefaultFilePath probes IsFileExisted, FileLastModifiedTime formats
 * FileLastModified, and readFile delegates to convertStreamToString.
 */
package com.dravilia.common.tools;

import android.app.Activity;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FileIO {
	
	/**
	 * Returns true only when a non-empty path names an existing file or directory; null or ""
	 * gives false.
	 */
	public static boolean IsFileExisted(String strFullFileName)
	{
		boolean bResult = false;

		if (strFullFileName != null && strFullFileName.length() > 0) {
			File file = new File(strFullFileName);
			if (file.isFile() || file.isDirectory()) {
				if (file.exists()) {
					bResult = true;
				}
			}
		}

		return bResult;
	}

	/**
	 * Only regular files are deleted; a directory or missing path returns false without touching
	 * the disk.
	 */
	public static boolean DeleteFile(String strFullFileName)
	{
		boolean bResult = false;

		if (strFullFileName != null && strFullFileName.length() > 0) {
			File file = new File(strFullFileName);
			if (file.isFile()) {
				bResult = file.delete();
			}
		}
		return bResult;
	}
		

	/**
	* 删除多级目录
	* @param dir 文件夹的路径
	* @return 操作结果
	*/
	public static boolean DeleteDirectory(String dir)
	{
		// Starts true so that a directory with no entries skips the loop and goes straight to
		// deleting itself.
		boolean bDeleteSucceed = true;
		
		if (!dir.endsWith(File.separator))//若果directory不以文件分隔符（/或\）结尾，自动添加文件分隔符 
		{
			dir += File.separator;
		}
		
		File dirFile = new File(dir);
		
		if (!dirFile.exists() || !dirFile.isDirectory())//如果dir对应的文件不存在，或者不是一个目录，则退出 
		{
			bDeleteSucceed = false;
		}
		else 
		{
			// listFiles can return null, e.g. on an I/O error; the loop is then skipped and the
			// directory delete is still attempted.
			File[] files = dirFile.listFiles();//删除文件夹下的所有文件(包括子目录) 
			
			if (files != null) {
				for (int i = 0; i < files.length; i++) 
				{
					if (files[i].isFile()) //删除子文件 
					{
						// The first failure stops the loop, so the remaining entries and this
						// directory stay in place and false is returned.
						bDeleteSucceed = DeleteFile(files[i].getAbsolutePath());
						if (!bDeleteSucceed)
							break; //如果删除文件失败，则退出循环
						
					} 
					else //运用递归，删除子目录 
					{
						bDeleteSucceed = DeleteDirectory(files[i].getAbsolutePath());
						
						if (!bDeleteSucceed)
							break; //如果删除子目录失败，则退出循环
					}
				}
			}
			
			// The directory is removed only after all its entries are gone, because File.delete
			// fails on a non-empty directory.
			if (!bDeleteSucceed) //如果删除失败，则返回 
			{
				bDeleteSucceed = false;
			}
			else if (dirFile.delete())//删除当前目录 
			{
				bDeleteSucceed = true;
			}
			else 
			{
				bDeleteSucceed = false;
			}
		}
		
		return bDeleteSucceed;
	}

	// 重命名文件
	public static boolean RenameFile(String strSrc, String strTo)
	{
		boolean bResult = false;

		// Only an existing regular file is renamed, and renameTo's own result is passed through,
		// so a move it cannot perform yields false.
		if (strSrc != null && strSrc.length() > 0 && strTo != null && strTo.length() > 0) {
			File fileSrc = new File(strSrc);
			File fileTo = new File(strTo);
			if (fileSrc.isFile()) {
				if (fileSrc.renameTo(fileTo)) {
					bResult = true;
				}
			}
		}

		return bResult;
	}

	// 判断是否为一个存在的文件夹
	public static boolean IsDirExisted(String strPath)
	{
		boolean bResult = false;

		// TextUtils.isEmpty treats both null and "" as empty, so either gives false.
		if (!TextUtils.isEmpty(strPath)) {
			File file = new File(strPath);
			if (file.isDirectory()) {
				if (file.exists()) {
					bResult = true;
				}
			}
		}

		return bResult;
	}

	// 复制文件(若同名文件存在，不覆盖)
	public static boolean CopyFile(String strSrcFile, String strDestFile)
	{
		boolean bResult = false;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		File src = new File(strSrcFile);
		// Nothing is copied if the source is not an existing regular file or the destination
		// already exists, so a destination is never overwritten.
		if (!src.exists() || !src.isFile()) {
			return bResult;
		}
		File dest = new File(strDestFile);
		if (dest.exists()) {
			return bResult;
		}
		try {
			inputStream = new FileInputStream(src);
			outputStream = new FileOutputStream(dest);
			byte[] buffer = new byte[1024];
			int byteread;
			// Only byteread bytes are written, because the last read usually fills just part of
			// the 1024-byte buffer.
			while ((byteread = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, byteread);
			}
			// Reached only after the whole loop; an exception leaves the result false, though
			// bytes already written stay in the destination.
			bResult = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bResult;
	}	
	
	/**
	 * 获取去掉后缀名的文件名
	 * @param filePath 
	 * @return
	 */
	public static String getFileName(String filePath) {
		String strResult = null;
		
		if (TextUtils.isEmpty(filePath)) {
			return strResult;
		}

		// 得到最后一个"/"和"."的地方；
		if (!TextUtils.isEmpty(filePath)) {
			// Example: "/a/b/c.txt" gives iIndex 4 and pIndex 6, so substring(5, 6) is "c". With
			// no dot (pIndex -1), or a dot only before the last slash, the substring throws and
			// null is returned.
			int iIndex = filePath.lastIndexOf('/');
			int pIndex = filePath.lastIndexOf('.');
			try {
				strResult = filePath.substring((iIndex + 1), pIndex);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		return strResult;
	}
	
	 /**
	 * 获取文件的扩展名
	 * 
	 * @param strPath 文件路径
	 * @return
	 */
	public static String GetFileExt(String strPath)
	{
		String strResult = null;
		if (!TextUtils.isEmpty(strPath)) 
		{
			int iLastDot = strPath.lastIndexOf(".");
			
			if (iLastDot >= 0) 
			{
				// Everything after the last dot, lower-cased: "Photo.JPG" gives "jpg", a trailing
				// dot gives "", and no dot gives null.
				strResult = strPath.substring(iLastDot + 1).toLowerCase();
			}
		}
		
		return strResult;
	}
	

	// 得到文件的大小
	public static long GetFileSize(String strFullFileName)
	{
		// 0 is returned for a missing path, a directory or an empty file alike.
		long lsize = 0;
		if (strFullFileName != null && strFullFileName.length() > 0) {
			File file = new File(strFullFileName);
			if (file.isFile()) {
				lsize = file.length();
			}
		}

		return lsize;
	}

	/**
	 * Returns the first non-existent name formed as filePath + prefix + two-digit year, month, day
	 * + counter + ext; filePath is joined as is, so it needs its own trailing separator. With
	 * prefix "IMG" and ext ".jpg" the first try is filePath, "IMG", six date digits, then
	 * "001.jpg".
	 */
	public static String GetDefaultFilePath(String filePath, String prefix, String ext)
	{
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		Calendar calendar = new GregorianCalendar();
		Date trialTime = new Date();
		calendar.setTime(trialTime);
		// The year is taken modulo 100 and the month is made 1-based, giving six digits.
		String strPrefix = String.format("%s%02d%02d%02d", (prefix == null) ? "" : prefix, (calendar.get(Calendar.YEAR))%100, (calendar.get(Calendar.MONTH) + 1), (calendar.get(Calendar.DAY_OF_MONTH)));
		String strPath = filePath;
		String strExt = (ext == null) ? "" : ext;
		int i = 1;
		while (true)
		{
			String strFreeFileName = null;
			// The counter is zero-padded to three digits up to 999, then written plainly, e.g.
			// 1000. The loop only ends once a free name is found.
			if (i > 999) {
				strFreeFileName = String.format("%s%s%d%s", strPath, strPrefix, i, strExt);
			} else {
				strFreeFileName = String.format("%s%s%03d%s", strPath, strPrefix, i, strExt);
			}
			
			if (!IsFileExisted(strFreeFileName)) {
				return strFreeFileName;
			}
			i++;
		}
	}

    // 得到最后修改文件的时间
    public static long FileLastModified(String strFullFileName) {
        // 0 means the path is empty, missing or not a regular file, which FileLastModifiedTime
        // relies on.
        long lModified = 0;
        if (strFullFileName != null && strFullFileName.length() > 0) {
            File file = new File(strFullFileName);
            if (file.isFile()) {
                lModified = file.lastModified();
            }
        }
        return lModified;
    }

    // 得到最后修改文件的时间
    public static String FileLastModifiedTime(String strFullFileName) {
        String strLastModified = null;
        long lLastModified = FileLastModified(strFullFileName);
        if (lLastModified <= 0) {
            return strLastModified;
        }

        Calendar cLastModified = Calendar.getInstance();
        cLastModified.setTimeInMillis(lLastModified);
        int iYy = cLastModified.get(Calendar.YEAR);
        int iMm = cLastModified.get(Calendar.MONTH) + 1;
        int iDd = cLastModified.get(Calendar.DATE);

        int iHh = cLastModified.get(Calendar.HOUR_OF_DAY);
        int iMi = cLastModified.get(Calendar.MINUTE);
        int iSs = cLastModified.get(Calendar.SECOND);
        // Fields are not zero-padded, so hour 9, minute 5, second 3 end in "/9.5.3".
        strLastModified = iYy + "." + iMm + "." + iDd + "/" + iHh + "." + iMi + "." + iSs;

        return strLastModified;
    }
    
	/**
	 * 创建多层目录
	 * @param strPath
	 * @return
	 */
	public static boolean  CreateMultilevelDirectory(String strPath) {
		boolean bResult = false;
		
		if (strPath == null || strPath.length() <= 0) {
			return bResult;
		}		

		File fPath = new File(strPath);
		// Any existing path counts as success, including one that is a regular file.
		if (fPath.exists())
		{
			bResult = true;
		}
		else
		{
			try {
				bResult = fPath.mkdirs();
			} catch (SecurityException se) {
				se.printStackTrace();
			}
		}
		
		return bResult;
	}

	
	/**
	 * 将字符串写入到文件中。
	 * @param activity
	 * @param data
	 * @param fileName
	 * @throws IOException
	 */
	public static void write(Activity activity, String data, String fileName) throws IOException {

        // data是要存到SD卡上的东西,一个字符串。fileName 是文件名。
        File file = null;
        // Files are resolved under the fixed base "/mnt/sdcard"; an existing file is deleted and
        // recreated, so its old content is replaced.
        file = new File("/mnt/sdcard", fileName);
        if (file.exists()) {
                file.delete();
        }
        file.createNewFile();
        FileOutputStream fo;
        fo = new FileOutputStream(file);
        // The writer wraps fo's file descriptor; both are closed in the finally block.
        BufferedWriter bf = new BufferedWriter(new FileWriter(fo.getFD()));
        try {
            bf.write(data);
            bf.flush();
        } finally {
            bf.close();
            fo.close();
        }
	}
	
	/**
	 * 从SD卡读取文件内容。
	 * @param activity
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public static String read(Activity activity, String fileName) throws IOException
	{
		File file = null;
        file = new File("/mnt/sdcard", fileName);
        FileInputStream is = new FileInputStream(file);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();     
        // Reads while the reader reports ready, and readLine strips line terminators, so lines are
        // joined with no breaks between them.
        while ( br.ready()) {
                String line = br.readLine();
                sb.append(line);
        }

        String data = sb.toString();
        is.close();
        br.close();
        return data;
	}
	
	
	/* 
	 * 功能：java实现url地址内容下载到本地文件; 
	 * 参数：strurl:下载地址;
	 * 		path:保存地址；
	 * return: boolean ; 
	 */
	public static boolean urlDownloadToFile(String strurl, String path) {
		boolean bRet = false;

		if (!TextUtils.isEmpty(strurl) && !TextUtils.isEmpty(path)) {
			try {
				URL url = new URL(strurl);
				HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
				urlcon.setConnectTimeout(10000);// 连接超时为10秒
				urlcon.setReadTimeout(30000);// 读取超时为30秒
				urlcon.setDoInput(true);// 使用 URL 连接进行输入
				urlcon.connect(); // 建立连接
				InputStream inputStream = urlcon.getInputStream();// 得到网络返回的输入流

				// FileOutputStream truncates any existing file at this path before the download is
				// written.
				File file = new File(path);
				file.createNewFile();// 创建文件
				FileOutputStream fos = new FileOutputStream(file);
				byte[] temp = new byte[1024];// 每次存1K
				int i = 0;
				// Stops when read returns -1 at end of stream; each chunk writes only the i bytes
				// actually read.
				while ((i = inputStream.read(temp)) > 0) {// 存入本地文件
					fos.write(temp, 0, i);
				}
				fos.close();
				inputStream.close();
				urlcon.disconnect();// 断开连接，释放资源
				// true only after the full body is saved; any IOException, including a connect or
				// read timeout, leaves false.
				bRet = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return bRet;
	}
	
	public static String convertStreamToString(InputStream is) {
		/*
		 * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder(); // 字符串连接，用于得到结果

	    String line = null;
	    try {
	        // Line breaks are dropped; an IOException ends reading and returns whatever was
	        // gathered. The stream is not closed here, so callers such as readFile close it.
	        while ((line = reader.readLine()) != null) {
	            sb.append(line);
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } 
	    
	    return sb.toString();
	}

	/**
	 * 读一个文件并转换为字符串。
	 * @param strFullFileName  文件全名。
	 * @return  返回文本内容
	 */
	public static String readFile(String strFullFileName)
	{
		// null is returned for an empty name or when the file cannot be opened.
		if (TextUtils.isEmpty(strFullFileName)) {
			return null;
		}
		
		String strResult = null; //获取数据包
		InputStream is = null;
		try {
			File file = new File(strFullFileName);
			is = new FileInputStream(file);
			strResult = FileIO.convertStreamToString(is);
			is.close();
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 
        return strResult;
	}	
}
