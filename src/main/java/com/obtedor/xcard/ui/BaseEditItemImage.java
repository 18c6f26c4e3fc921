/*
 * Base for an edit item that shows one image. create inflates the image layout, finds the
 * MyImageView and loads the URI that the subclass's getUri derives from the given parameter. The
 * URI string is kept as the image view's tag, set both at creation and by update. save later hands
 * that tag to the subclass's doSaveByTag, so the tag is the item's saved value.
 */
package com.obtedor.xcard.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.obtedor.xcard.R;
import com.ralbera.middleware.ui.interfaces.BaseEditItemInterface;

public abstract class BaseEditItemImage implements BaseEditItemInterface {
	
	protected Context mContext = null;
	protected LayoutInflater mInflater = null;
	protected View mView = null;
	protected MyImageView mImageView = null;
	public BaseEditItemImage(Context context)
	{
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Returns null when inflation fails; otherwise mView is replaced, so calling create again
	 * discards the old view and its listener.
	 */
	public <T> View create(T param)
	{
		View retView = null;
		do
		{
			if(mInflater == null)
			{
				break;
			}
			
			if(mContext == null)
			{
				break;
			}
			
			mView = mInflater.inflate(R.layout.module_base_image_edit, null);
			
			if(mView == null)
			{
				break;
			}
			initView(param);
			retView = mView;
		}while(false);
		return retView;
	}	

	protected<T> void initView(T param)
	{
		do
		{
			if(mView == null)
			{
				break;
			}
			
			initViewElements();
			initImageViewValue(param);
		}while(false);
	}
	protected void initViewElements() 
	{
		do
		{
			if(mView == null)
			{
				break;
			}
			mImageView = (MyImageView) mView.findViewById(R.id.module_base_image_edit_imageView1);
			if(mImageView == null)
			{
				break;
			}
		}while(false);
	}
	
	/**
	 * Takes effect only after create has made mView; an earlier call, or a null listener, does
	 * nothing.
	 */
	public void setOnClickListener(View.OnClickListener listener)
	{
		do
		{
			if(mView == null)
			{
				break;
			}
			if(listener == null)
			{
				break;
			}
			mView.setOnClickListener(listener);
		}while(false);
	}
	
	/**
	 * Nothing is shown and no tag is set when the parameter or the derived URI is null, so save
	 * would then pass a null tag.
	 */
	protected<T> void initImageViewValue(T param)
	{
		do
		{
			if(param == null)
			{
				break;
			}
			if(mImageView == null)
			{
				break;
			}
			String uri = getUri(param);
			if(uri == null)
			{
				break;
			}
			mImageView.setImageURI(Uri.parse(uri));
			mImageView.setTag(uri);
		}while(false);
	}
	
	/**
	 * Sets the tag as well as the image so that a later save stores the new URI.
	 */
	public void update(String uri)
	{
		do
		{
			if(uri == null)
			{
				break;
			}
			if(mImageView == null)
			{
				break;
			}
			mImageView.setTag(uri);
			mImageView.setImageURI(Uri.parse(uri));			
		}while(false);
	}
	
	/**
	 * Returns true whenever the image view exists, even if the tag is null; the subclass decides
	 * what a null tag means for the target.
	 */
	@Override
	public <T> boolean save(T target)
	{
		boolean ret = false;
		do
		{
			if(mImageView == null)
			{
				break;
			}
			Object obj = mImageView.getTag();
			doSaveByTag(obj, target);
			ret = true;
		}while(false);
		return ret;
	}

	protected abstract<T> String getUri(T param);
	protected abstract<T> void doSaveByTag(Object tag, T target);

	public MyImageView getImageView() {
		return mImageView;
	}
}
