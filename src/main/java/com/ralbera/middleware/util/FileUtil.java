/*
 * File helpers built on java.io.File: existence checks, folder creation, a buffered byte copy and
 * deletion on external storage. deleteFileExternal combines isSdCardExist and isFileExist before
 * it deletes. copyFile reads in 4 KB chunks and reports any failure by logging and returning false
 * rather than throwing.
 */
package com.ralbera.middleware.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 功能描述：文件工具类
 */
public class FileUtil
{
	private static final int KHH_FILE_BUF_MAX_LEN = 4 * 1024;

	public static boolean isFileExist(String path)
	{
		return null != path && path.length() > 0 && new File(path).exists();
	}

	/**
	 * True when external storage is mounted for reading and writing.
	 */
	public static boolean isSdCardExist()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Creates the folder and its parents when missing. True when the folder exists afterwards.
	 */
	public static boolean checkFolder(String path)
	{
		if(null == path || path.length() <= 0)
		{
			return false;
		}
		File folder = new File(path);
		if(!folder.exists())
		{
			// The result of mkdirs is ignored and isDirectory below decides, so a path that
			// already exists as a plain file also gives false.
			folder.mkdirs();
		}
		return folder.isDirectory();
	}

	/**
	 * Copies from over to, replacing to. False when from is not a file or the copy fails.
	 */
	public static boolean copyFile(File from, File to)
	{
		if(null == from || null == to || !from.isFile())
		{
			return false;
		}
		boolean bRet = false;
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buf = new byte[KHH_FILE_BUF_MAX_LEN];
			int numread = 0;
			// read returns -1 at end of stream, which ends the loop; each pass writes only the
			// numread bytes filled, so a short last chunk is not padded.
			while((numread = in.read(buf)) > 0)
			{
				out.write(buf, 0, numread);
			}
			out.flush();
			bRet = true;
		}
		catch(Exception e)
		{
			Log.e("com.ralbera.middleware", "FileUtil.java,copyFile(),exception occur:" + e.getLocalizedMessage());
		}
		finally
		{
			try
			{
				if(null != in)
				{
					in.close();
				}
				if(null != out)
				{
					out.close();
				}
			}
			catch(Exception e)
			{
				Log.e("com.ralbera.middleware", "FileUtil.java,copyFile(),close fail");
				// A failed close also turns a completed copy into false.
				bRet = false;
			}
		}
		return bRet;
	}

	/**
	 * Deletes a file on external storage. True when it was deleted.
	 */
	public static boolean deleteFileExternal(String path)
	{
		if(!isSdCardExist() || !isFileExist(path))
		{
			return false;
		}
		return new File(path).delete();
	}
}
