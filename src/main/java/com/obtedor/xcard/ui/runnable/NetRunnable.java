/*
 * Marks a Runnable that is also Serializable, so one object serves both roles.
 */
package com.obtedor.xcard.ui.runnable;

import java.io.Serializable;

public interface NetRunnable extends Runnable, Serializable {
	
}
