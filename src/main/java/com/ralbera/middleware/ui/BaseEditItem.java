/*
 * Base class for a form row built from a layout. create inflates the view, the subclass then finds
 * its widgets in initViewElements and fills them from the parameter in initViewValue, and getValue
 * reads the edited value back.
 */
package com.ralbera.middleware.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ralbera.middleware.ui.interfaces.BaseEditItemInterface;

/**
 * 功能描述：编辑项基类，create时加载getViewResId的布局并初始化
 */
public abstract class BaseEditItem implements BaseEditItemInterface
{
	protected Context mContext = null;
	protected View mView = null;

	public BaseEditItem(Context context)
	{
		mContext = context;
	}

	/**
	 * Inflates a fresh view into mView, then runs initViewElements and initViewValue(param).
	 * Returns null when there is no context or the layout cannot be inflated.
	 */
	public <T> View create(T param)
	{
		View retView = null;
		do
		{
			if(mContext == null)
			{
				break;
			}
			LayoutInflater inflater = LayoutInflater.from(mContext);
			if(inflater == null)
			{
				break;
			}
			// Each call inflates a new view and replaces mView, so later calls on this object act
			// on the newest view only. With no parent, the layout root's layout_ attributes are
			// not applied.
			mView = inflater.inflate(getViewResId(), null);
			if(mView == null)
			{
				break;
			}
			// Widgets are looked up before values are set, because initViewValue writes into them.
			initViewElements();
			initViewValue(param);
			retView = mView;
		}while(false);
		return retView;
	}

	protected abstract int getViewResId();
	protected abstract void initViewElements();
	protected abstract <T> void initViewValue(T param);
	public abstract <T> T getValue(T param);
}
