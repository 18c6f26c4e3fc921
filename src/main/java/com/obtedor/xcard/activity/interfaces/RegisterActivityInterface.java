/*
 * Declares online registration with two strings, and relating a phone number by SMS.
 */
package com.obtedor.xcard.activity.interfaces;

public interface RegisterActivityInterface {

	String registerOnline(String parameter1, String parameter2);
	
	boolean relatePhoneNumWithUserInServerBySms(String phoneNumber);
}
