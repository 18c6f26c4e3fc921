/*
 * Loads, encodes and saves images as Bitmaps. decodeBitmap reads an image file's size first and
 * then decodes it downsampled toward a requested width and height. saveBitmapToPng encodes a
 * Bitmap to PNG bytes through BitmapToByte and passes them to writeImageExternal, which writes
 * them to a path. Each step reports failure as null or false instead of throwing.
 */
package com.ralbera.middleware.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 功能描述：Bitmap工具类
 */
public class ImageUtil
{
	/**
	 * 功能描述：按预期宽高对图片做缩放采样处理
	 * @param imgPath：图片存储路径
	 * @param width:图片预期宽度
	 * @param height:图片预期高度
	 * @return Bitmap 如果图片解析成功，图片转换为Bitmap格式并返回；否则返回null
	 */
	public static Bitmap decodeBitmap(String imgPath, int width, int height)
	{
		//1、判断图片是否存在
		if(imgPath == null || imgPath.length() <= 0 || !FileUtil.isFileExist(imgPath))
		{
			return null;
		}
		
		//2、设置图片Option
		BitmapFactory.Options opt = new BitmapFactory.Options();
		if(opt == null)
		{
			return null;
		}
		
		//3获取图片的像素值
		opt.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass only fills outWidth and outHeight without
		// allocating pixels, and its returned Bitmap is ignored.
		BitmapFactory.decodeFile(imgPath, opt);
		int w = opt.outWidth;
		int h = opt.outHeight;
		
		//4计算图片的屏幕显示像素和预期像素的比例
		int wratio = 1;
		// The ratio stays 1 unless the image is larger than a positive target, and integer
		// division floors it: width 4000 with target 800 gives 5.
		if(width > 0 && w > 0 && w > width)
		{
			wratio = w/width;
		}
		int hratio = 1;
		if(height > 0 && h > 0 && h > height)
		{
			// Height 3000 with target 800 gives 3, and the smaller of 5 and 3 becomes inSampleSize
			// below, so both decoded sides stay at or above the target, here about 1333 by 1000.
			hratio = h/height;
		}
		
		//5设置图片像素值
		opt.inJustDecodeBounds = false;		
		//6取较小的比例作为采样率，对图片进行解析，返回Bitmap
		opt.inSampleSize = (wratio>hratio?hratio:wratio);
		opt.inInputShareable = true;
        opt.inPurgeable = true;
		try
		{
			// A file the decoder cannot read makes decodeFile return null, and exceptions are
			// logged and also end in null.
			return BitmapFactory.decodeFile(imgPath, opt);
		}
		catch(Exception e)
		{			
			Log.d("com.ralbera.middleware", "ImageUtil.java,decodeBitmap(),exception occur:" + e.getLocalizedMessage());
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 功能描述：Bitmap转换为byte数组
	 * 输入参数：bitmap，输入图片
	 * 输出参数：无
	 * 返 回 值：byte[] ,转换后的byte数组，如果转换失败，返回null
	 * 其它说明：无	 
	 */
	public static byte[] BitmapToByte(Bitmap bitmap)
	{
		if(null == bitmap)
		{
			return null;
		}
		
		ByteArrayOutputStream outstr = new ByteArrayOutputStream();
    	if(null == outstr)
    	{
    		return null;
    	}
    	
    	// PNG is lossless, so the quality value 100 has no effect; a false result from compress
    	// makes the method return null.
    	if(bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstr))
    	{
    		byte[] imageData = outstr.toByteArray();
    		byte[] retImgData = imageData.clone();
    		imageData = null;
    		try
			{
    			if(null != outstr)
				{
					// A failure closing the stream is only logged, and the encoded bytes are still
					// returned.
					outstr.close();
					outstr = null;
				}
			}
			catch (Exception e)
			{
				Log.e("XCard Project", "CommonUtil.java, savePngImage(),close fail");
				e.printStackTrace();
			}
    		return retImgData;
    	}
			
		return null;
	}
	
	/**
	 * 功能描述：将Bitmap写入指定路径形成图片
	 * 输入参数：bitmap,Bitmap图片
	 * 		  strFilePath,图片存放路径
	 * 输出参数：无
	 * 返 回 值：boolean ,成功true，否则false
	 * 其它说明：无	 
	 */
	public static boolean  saveBitmapToPng(Bitmap img, String savePath)
	{
		if(img == null || savePath == null || savePath.length() <= 0)
		{
			return false;
		}
		
		// If encoding fails this is null, which writeImageExternal rejects, so the method returns
		// false.
		byte[] bTmpBimap = BitmapToByte(img);
		if(writeImageExternal(bTmpBimap, savePath))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * 功能描述：根据输入文件流，生成文件
	 * 输入参数：data,byte数组格式的文件流
	 * 		 strFilePath,文件存储路径
	 * 输出参数：无
	 * 返 回 值：boolean, 成功true，否则false（关闭文件失败也返回false）
	 * 其它说明：无	 
	 */
	private static boolean writeImageExternal(byte[] data, String strFilePath)
	{
		//1.输入参数检查
		if(data == null || data.length <= 0 || strFilePath == null || strFilePath.length() <= 0)
		{
			return false;
		}
		
		//2.判断sd卡是否存在
		if(!FileUtil.isSdCardExist())
		{
			// No write is attempted when FileUtil.isSdCardExist reports false, whatever the target
			// path.
			return false;
		}
		
		//3.创建文件，并写入
		RandomAccessFile out = null;
		boolean bRet = false;
		try
		{
			File file = new File(strFilePath);
			if(file == null)
			{
				return false;
			}
			// Mode "rw" creates a missing file. An existing file is written from offset 0 and is
			// then cut to the length of the new data.
			out = new RandomAccessFile(file, "rw");
			if(out != null)
			{
				out.write(data);
				out.setLength(data.length);
				bRet = true;
			}
		}
		catch(Exception e)
		{
			// Any exception from opening or writing leaves bRet false, and the finally block still
			// closes the file.
			Log.d("XCard Project","CommonUtil.java,writeImageExternal(),exception occur:" + e.getLocalizedMessage());
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(null != out)
				{
					out.close();
					out = null;
				}
			}
			catch (IOException e)
			{
				Log.e("XCard Project", "CommonUtil.java, writeImageExternal(),close fail");
				e.printStackTrace();
				bRet = false;
			}
		}
		return bRet;
	}  
}
