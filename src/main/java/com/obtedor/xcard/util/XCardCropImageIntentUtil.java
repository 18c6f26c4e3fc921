/*
 * Builds an Intent for the CropImage activity carrying the source path, output path, crop flag and
 * aspect ratio, with an output size ten times each aspect value. Returns null when the source path
 * is null.
 */
package com.obtedor.xcard.util;

import android.content.Context;
import android.content.Intent;

public class XCardCropImageIntentUtil {
	
	public static int KHH_XCARD_CROP_IMAGE_ASPECT_X = 85;
	public static int KHH_XCARD_CROP_IMAGE_ASPECT_Y = 54;
	
	public static Intent getPhotoCropIntent(final Context context,final String crop_path, final String pruduce_filePath,int KHH_XCARD_CROP_IMAGE_ASPECT_X,int KHH_XCARD_CROP_IMAGE_ASPECT_Y) {  
		Intent intent = null;
		if (null != crop_path)
		{
			intent = new Intent(context,com.obtedor.xcard.util.imgcrop.copy.CropImage.class);
			if (null != intent){
				intent.putExtra("path", crop_path);
				intent.putExtra("image-path", pruduce_filePath);
				// 开启剪辑功能
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", KHH_XCARD_CROP_IMAGE_ASPECT_X);
				intent.putExtra("aspectY", KHH_XCARD_CROP_IMAGE_ASPECT_Y);
				//输出的图像大小
				intent.putExtra("outputX", KHH_XCARD_CROP_IMAGE_ASPECT_X * 10);
				intent.putExtra("outputY", KHH_XCARD_CROP_IMAGE_ASPECT_Y * 10);
			}
		}

		return intent;
	}

}
