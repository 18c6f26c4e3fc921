/*
 * Copies the app's database file to a fixed folder on external storage, and copies it back.
 * InstallApk calls backup() before installing an update, and recovery() replaces the live database
 * with the saved copy. Both need external storage to be present and the backup folder to pass
 * FileUtil.checkFolder(). Each returns false on any missing file or IOException.
 */
package com.obtedor.xcard.apk;

import com.ralbera.middleware.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DBBackup {
	
	public static final String KHH_XCARD_DB_PATH = "/data/data/com.obtedor.xcard/databases/xcard";
	public static final String KHH_XCARD_DB_BACK_DIR = "/sdcard/fafamp/db/";
	public static final String KHH_XCARD_DB_BACK_PATH = "/sdcard/fafamp/db/xcard";
	
	public static boolean backup() {
		boolean result = false;
		if (FileUtil.isSdCardExist() && FileUtil.checkFolder(KHH_XCARD_DB_BACK_DIR)) {
			try {
				File dbFile = new File(KHH_XCARD_DB_PATH);
				if (dbFile != null && dbFile.exists()) {
					File dbBackFile = new File(KHH_XCARD_DB_BACK_PATH);
					// An existing backup is overwritten from its start, because FileOutputStream
					// truncates the file when it opens it.
					if (dbBackFile != null && (dbBackFile.exists() || dbBackFile.createNewFile())) {
						
						FileInputStream in = new FileInputStream(dbFile);		
			            
						if (in != null) {
							FileOutputStream out = new FileOutputStream(dbBackFile);
							if (out != null) {
								int i = 1024;
					            byte[] buffer = new byte[i];    //在定义读取时的中间缓存，防止在读取的过程中丢失数据.
					            if (buffer != null) {
					            	// Copies in 1024-byte chunks. i is reused as the count of
					            	// bytes read, and the loop ends when read() returns -1 at end
					            	// of file.
					            	while((i = in.read(buffer))>0){
					            		out.write(buffer, 0, i);                     
					            	}
					            	in.close();
					            	out.close();
					            	// Reached only after every chunk was written and both streams
					            	// closed without an exception.
					            	result = true;
					            }
							}							
						}
					}				
				}		
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}		
		return result;
	}
	
	public static boolean recovery() {
		boolean result = false;
		if (FileUtil.isSdCardExist() && FileUtil.checkFolder(KHH_XCARD_DB_BACK_DIR)) {
			try {
				File dbBackFile = new File(KHH_XCARD_DB_BACK_PATH);
				if (dbBackFile != null && dbBackFile.exists()) {
					File dbFile = new File(KHH_XCARD_DB_PATH);
					if (dbFile != null) {
						// The live file is deleted and recreated empty first; if createNewFile()
						// returns false, the copy is skipped and result stays false.
						if (dbFile.exists()) {
							 dbFile.delete();
						}	
						if (dbFile.createNewFile()) {
							FileInputStream in = new FileInputStream(dbBackFile);		
				            
							if (in != null) {
								FileOutputStream out = new FileOutputStream(dbFile);
								if (out != null) {
									int i = 1024;
						            byte[] buffer = new byte[i];    //在定义读取时的中间缓存，防止在读取的过程中丢失数据.
						            if (buffer != null) {
						            	while((i = in.read(buffer))>0){
						            		out.write(buffer, 0, i);                     
						            	}
						            	in.close();
						            	out.close(); 
						            	result = true;
						            }
								}							
							}			
						}
								
					}				
				}		
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}		
		return result;
	}

}
