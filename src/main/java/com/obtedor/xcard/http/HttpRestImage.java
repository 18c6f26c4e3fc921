/*
 * Fetches an image through a JSON REST call whose response carries the picture as Base64 text,
 * decodes it and writes it as a JPEG under external storage, returning the file path. Subclasses
 * pick the REST client through getRestApiInstance. getFromNet calls that client, parseReturnData
 * checks the status and pulls out the text, and saveImg builds the file name and writes the bytes.
 */
package com.obtedor.xcard.http;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.obtedor.xcard.http.parser.ParseState;
import com.ralbera.middleware.http.BaseHttpImage;
import com.ralbera.middleware.util.CommonUtil;
import com.ralbera.middleware.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRestImage extends BaseHttpImage{
	protected abstract MyBaseHttpRestApi getRestApiInstance();

	public HttpRestImage(Context context) {
		super(context);
		
	}

	@Override
	protected InterfaceCache getCacheInterface() {
		return CacheImpl.getInstance(mContext);
	}

	@Override
	protected <T> String getFromNet(String url, T t) {
		String localPath = null;
		// t carries the request parameters and must be a HashMap, because it is cast to one
		// without a check before the call.
		if(null == url || null == t){
			return localPath;
		}
		
		MyBaseHttpRestApi rest = getRestApiInstance();
		JSONObject returnObj = rest.get(url, (HashMap)t);
		if(null != returnObj){//parse json data
			localPath = parseReturnData(returnObj);
		}
		
		return localPath;
	}
	
	
	private String parseReturnData(JSONObject jsonObj){
		String b64pic = null;
		if(null == jsonObj){
			return null;
		}
		
		// Only a status of 0 from ParseState goes on; any other value returns null without
		// touching storage.
		int result = ParseState.parseState(jsonObj);
		if(0 != result){
			return null;
		}
		
		try{
			// The picture is read from jsonData.imgByte; if either key is missing or a JSON error
			// occurs, b64pic stays null and saveImg returns null.
			if(jsonObj.has("jsonData")){
				JSONObject data = jsonObj.getJSONObject("jsonData");
				if(null != data && data.has("imgByte")){
					b64pic = data.getString("imgByte");
				}
			}
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		
		return saveImg(b64pic);
	}
	
	private String saveImg(String base64Pic){
		String fileFullName = null;
		if(null == base64Pic){
			return null;
		}
		
		if (!FileUtil.isSdCardExist()) {
			return null;
		}
		
		String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		// 模版图片存放路径
		String saveFolder = null;
		// Files go to external storage under XCard/template, and checkFolder must succeed or no
		// file is written.
		saveFolder = sdcardPath + File.separator + "XCard" + File.separator
				+ "template";

		if (!FileUtil.checkFolder(saveFolder)) {
			return null;
		}

		// 图片名称
		String picFileName = CommonUtil.getSysDate("yyyy-MM-dd") + "-"
				+ CommonUtil.getRandom() + ".jpg";
		
		// 生成文件完整路径
		fileFullName = saveFolder + File.separator + picFileName;
		
		File file = new File(fileFullName);
		if(!file.exists()){
			try{
				file.createNewFile(); 
			}
			catch(IOException e){
				e.printStackTrace();
			}
		}
		
		byte[] srcBytes = Base64.decode(base64Pic, Base64.DEFAULT);
		if(null == srcBytes){
			return null;
		}
		
		saveFileToSDCard(file, srcBytes);
		
		return fileFullName;
	}
	
	/**
	 * 追加写入数据到SD卡上的文件
	 * 
	 * @param file
	 * @param srcBytes
	 */
	private void saveFileToSDCard(File file, byte[] srcBytes){

        FileOutputStream outputStream= null; 
		try {
			// Opens in append mode, so bytes go after any existing content; the name from saveImg
			// is normally new, so the file starts empty.
			outputStream = new FileOutputStream (file,true ); 
			outputStream.write(srcBytes); 
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
        
	}

}
