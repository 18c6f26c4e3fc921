/*
 * Downloads an image with a plain HTTP GET and writes the body to a file on external storage,
 * returning that file's path. Its two overrides plug into BaseHttpImage: getCacheInterface
 * supplies the database-backed URL-to-path cache, and getFromNet fetches the image. getFromNet
 * streams the response into saveImage, which checks the byte count and deletes the file if the
 * download failed.
 */
package com.obtedor.xcard.http;

import android.content.Context;
import android.util.Log;

import com.obtedor.xcard.util.ExternalStorageUtil;
import com.ralbera.middleware.http.BaseHttpImage;
import com.ralbera.middleware.http.KhhHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class HttpNormalImage extends BaseHttpImage{

	private static HttpNormalImage mInstance = null;
	private final int KHH_DOWNLOAD_FILE_BUF_MAX_LEN= 2048;
	
	private KhhHttpClient mHttpClient = null;
	
	private HttpNormalImage(Context context) {
		super(context);
		
		mHttpClient = KhhHttpClient.getInstance();
	}
	
	public static HttpNormalImage getInstance(Context context){
		if(null == mInstance && null != context){
			mInstance = new HttpNormalImage(context);
		}
		
		return mInstance;
	}

	@Override
	protected InterfaceCache getCacheInterface() {
		return CacheImpl.getInstance(mContext);
	}

	@Override
	protected <T> String getFromNet(String url, T t) {
		try{
			HttpResponse response = mHttpClient.get(url, null);
			if(null == response){
				return null;
			}
			
			HttpEntity entity = response.getEntity();
			if(null == entity){
				return null;
			}
			
			// HttpEntity reports a negative length when the size is unknown; the value is used
			// only for the completeness check in saveImage.
			long contentLen = entity.getContentLength();
			InputStream inputStream = entity.getContent();
			if(null == inputStream){
				return null;
			}
			
			String localPath = saveImage(inputStream, contentLen);
			inputStream.close();
			return localPath;
		}
		catch(Exception e){
			Log.e("XCardNew Project", "HttpNormalImage.java,getFromNet(),exception occur:"+e.getLocalizedMessage());
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	private String saveImage(InputStream instream, long contentLen){
		if(null == instream){
			return null;
		}
		
		ExternalStorageUtil  externStorageCard = ExternalStorageUtil.getInstance();
		if(null == externStorageCard){
			return null;
		}
		
		// If there is no path, the method returns null without reading the stream.
		String path = externStorageCard.genSavePath();
		if(null == path){
			return null;
		}
		
		File file = new File(path);
		if(null == file){
			return null;
		}
		
		if(file.exists()){
			file.delete();
		}
		
		try{
			FileOutputStream fos = new FileOutputStream(file);
			if(null == fos){
				file.delete();
				return null;
			}
			
			byte[] buffer = new byte[KHH_DOWNLOAD_FILE_BUF_MAX_LEN] ; //设置一个，每次装载信息的容器
			if(null == buffer){
				fos.close();
				file.delete();
				return null;
			}
			
    		int size = 0 ; //每次读取的字节长度
    		int curLen = 0 ; //总共读取的字节长度
    		
    		// A read result of 0 or -1 ends the loop; curLen counts the bytes actually written.
    		while((size = instream.read(buffer)) > 0){ //循环，当读取的字节长度不大于0时完成
    			curLen += size ;
    			fos.write(buffer, 0, size); //将byte数组写入文件
    		}//end of while(...
    		
    		fos.flush();
    		fos.close();
    		
    		Log.d("XCard Project", "saveImage(),contentLength:"+contentLen+"    count:"+curLen);
    		
    		//判断图片是否下载成功
    		if((0 < contentLen && 0 < curLen && curLen >= contentLen) ||
    		   (0 >= contentLen && 0 < curLen)){
    			
    			Log.d("XCard Project", "saveImage(),success");
    			return path;
    		}
		}
		catch(Exception e){
			Log.e("XCardNewProject", "HttpNormalImage.java,saveImage(),"+
									 "exception occur:"+e.getLocalizedMessage());
			e.printStackTrace();
		}
		
		Log.e("XCard Project", "saveImage(),fail!!!");
		// Every failure, exceptions included, ends here: the partial file is deleted and null is
		// returned.
		file.delete();
		return null;
	}
	

}
