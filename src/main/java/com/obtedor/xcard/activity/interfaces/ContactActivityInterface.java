/*
 * Declares three card-count queries: received, private and phone contacts.
 */
package com.obtedor.xcard.activity.interfaces;

public interface ContactActivityInterface {

	public int getReceivedContactCardCount(); 

	public int getPrivateContactCardCount();

	public int getPhoneContactCardCount();


}
