/*
 * Declares one boolean check of whether this is the first run.
 */
package com.obtedor.xcard.activity.interfaces;

public interface XCardGuideActivityInterface {

	boolean isFirstRun();

}
