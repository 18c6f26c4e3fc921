package com.obtedor.xcard.ui.picker;

/**
 * Wheel changed listener interface.
 */
public interface OnWheelChangedListener {
    /**
     * Called with the wheel and its old and new values.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
