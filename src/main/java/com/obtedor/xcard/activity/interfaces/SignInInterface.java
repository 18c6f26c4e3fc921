/*
 * Declares sign-in by an int type, which may throw UnsupportedEncodingException, and an
 * int-returning company card query.
 */
package com.obtedor.xcard.activity.interfaces;

import java.io.UnsupportedEncodingException;

public interface SignInInterface {

	boolean signIn(int signInType) throws UnsupportedEncodingException;

	int getCompanyCard();

}
