package com.obtedor.xcard.ui.picker;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {
    /**
     * get item by position
     * @param index item position
     * @return item
     */
    String getItem(int index);
    
    /**
     * get the num of all items
     */
    int getItemsCount();
    
    /**
     * get max length in the items
     */
    int getMaximumLength();
}
