/*
 * Contract for writing an edit item's value into a given target object.
 */
package com.ralbera.middleware.ui.interfaces;

/**
 * 功能描述：编辑项接口，把编辑项的值保存到target中
 */
public interface BaseEditItemInterface
{
	public <T> boolean save(T target);
}
