/*
 * Declares login-time operations: online and offline login, card count and sync, presetting the
 * default template, uploading device info, and starting or stopping the location service.
 */
package com.obtedor.xcard.activity.interfaces;

public interface LoginingActivityInterface {
	
	public int getMyCardCount();
	
	public int sync();
	
	public void presetDefaultTemplate();
	
	public void syncMyCard();
	
	public boolean LoginOffline(String accountName,String password);
	
	public boolean LoginOnline(String accountName,String account,String password);
	
	public boolean uploadDeviceInfo();
	
	public boolean startLocationService();
	
	public boolean stopLocationService();

}
