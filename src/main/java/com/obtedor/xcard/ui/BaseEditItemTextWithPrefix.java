/*
 * Base for a text edit item with a prefix label, an input field and a delete image, built on
 * BaseEditItem. initViewItem looks up each of the three views on its own while it is still null
 * and attaches the focus listener once. initViewElements sets the input type and initViewValue
 * fills the prefix, hint and default text from subclass methods. The setters after that act on the
 * found views and do nothing while the view is missing. As in BaseEditItemText, check runs when
 * the field loses focus after setStartCheck(true).
 */
package com.obtedor.xcard.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtedor.xcard.R;
import com.ralbera.middleware.ui.BaseEditItem;

public abstract class BaseEditItemTextWithPrefix extends BaseEditItem
{
	protected TextView mTextView = null;
	protected EditText mEditText = null;
	protected MyImageView mMyImageView = null;
	protected boolean mIsStartChecking = false;
	public BaseEditItemTextWithPrefix(Context context) {
		super(context);
	}
	
	public TextView getTextView()
	{
		return mTextView;
	}
	
	public EditText getEditText()
	{
		return mEditText;
	}

	protected abstract <T>int getEditPrefixResId(T param);
	protected abstract <T>int getEditHintResId(T param);
	protected abstract <T>String getEditDefaultValue(T param);
	
	/**
	 * The param is ignored; the field text is cast to T, so callers must ask for String.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getValue(T param) 
	{
		return mEditText == null ? null : (T)(mEditText.getText().toString());
	}

	@Override
	protected int getViewResId() 
	{
		return R.layout.module_base_text_edit_with_prefix;
	}

	@Override
	protected void initViewElements()
	{
		initViewItem();
		if(mEditText != null)
		{
			mEditText.setInputType(getEditInputType());
		}
	}

	/**
	 * Replaces the type set by getEditInputType during initViewElements, so it must be called
	 * afterwards to stick.
	 */
	public void setEditInputType(int type)
	{
		do
		{
			if(mEditText == null)
			{
				break;
			}
			mEditText.setInputType(type);
		}while(false);
	}
	
	public void setEditEnabled(boolean enable)
	{
		do
		{
			if(mEditText == null)
			{
				break;
			}
			mEditText.setEnabled(enable);
		}while(false);
	}
	
	public void requestFocus()
	{
		do
		{
			if(mEditText == null)
			{
				break;
			}
			mEditText.requestFocus();
		}while(false);
	}
	
	public void setEditError(int errorResId, Drawable drawable)
	{
		do
		{
			if(mEditText == null)
			{
				break;
			}
			// A resource id of 0 or less leaves any current error as it is.
			if(errorResId <= 0)
			{
				break;
			}
			if(mContext == null)
			{
				break;
			}
			if(mContext.getResources() == null)
			{
				break;
			}
			if(drawable == null)
			{
				mEditText.setError(mContext.getResources().getString(errorResId));
			}
			else
			{
				mEditText.setError(mContext.getResources().getString(errorResId), drawable);
			}
		}while(false);
	}
	
	public void setStartCheck(boolean isStartCheck)
	{
		mIsStartChecking = isStartCheck;
	}
	
	@Override
	protected <T> void initViewValue(T param) 
	{
		initViewItem();
		
		// A missing prefix view does not stop the hint and default text from being set below.
		if(mTextView != null)
		{
			int prefixResId = getEditPrefixResId(param);
			if(prefixResId > 0)
			{
				mTextView.setText(prefixResId);
			}
		}
		
		if(mEditText == null)
		{
			return;
		}
		
		int editHintResId = getEditHintResId(param);
		if(editHintResId > 0)
		{
			mEditText.setHint(editHintResId);
		}
		
		String editDefaultValue = getEditDefaultValue(param);
		// Unlike BaseEditItemText, a default that is blank after trimming, such as "  ", leaves
		// the field text untouched.
		if((editDefaultValue != null) && (editDefaultValue.trim().length() > 0))
		{
			mEditText.setText(editDefaultValue);
		}
	}
	
	/**
	 * A null object is ignored, so a tag once set cannot be cleared through this method.
	 */
	public void setTag(Object obj)
	{
		do
		{
			if(mEditText == null)
			{
				break;
			}
			if(obj == null)
			{
				break;
			}
			mEditText.setTag(obj);
		}while(false);
	}
	
	public void setAnimation(Animation animation)
	{
		do
		{
			if(mEditText == null)
			{
				break;
			}
			if(animation == null)
			{
				break;
			}
			mEditText.setAnimation(animation);
		}while(false);
	}
	
	/**
	 * Each view is looked up only while its field is null, so a view missing from one call can
	 * still be found on a later call once mView exists.
	 */
	protected<T> void initViewItem() 
	{
		do
		{
			if(mView == null)
			{
				break;
			}
			if(mTextView == null)
			{
				mTextView = (TextView)mView.findViewById(getTextViewResId());
			}
			if(mEditText == null)
			{
				mEditText = (EditText)mView.findViewById(getEditTextViewResId());
				
				View.OnFocusChangeListener listener = getFocusChangeListener(); 
				if(mEditText != null && listener != null)
				{
					mEditText.setOnFocusChangeListener(listener);
				}
			}
			if(mMyImageView == null)
			{
				mMyImageView = (MyImageView)mView.findViewById(getMyImageViewResId());
			}
		}while(false);
	}
	private int getMyImageViewResId() 
	{
		return R.id.edit_text_base_imageview_delete;
	}
	protected int getTextViewResId() 
	{
		return R.id.edit_text_base_textview;
	}
	protected int getEditTextViewResId() 
	{
		return R.id.edit_text_base_edittext;
	}
	
	protected int getEditInputType()
	{
		return EditorInfo.TYPE_CLASS_TEXT;
	}

	protected View.OnFocusChangeListener getFocusChangeListener() 
	{
		return new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if(hasFocus == false)
				{
					if(mIsStartChecking)
					{
						check();
					}
				}
				return;
			}
		};
	}

	public abstract boolean check();
	/**
	 * The values go straight into the layout params, so they are pixels or the MATCH_PARENT and
	 * WRAP_CONTENT constants; mView must already exist.
	 */
	public void resizeTextview(int width, int height){
		RelativeLayout rrr = (RelativeLayout)mView.findViewById(R.id.edit_text_base_relativeLayout);
		if (rrr != null ){
			ViewGroup.LayoutParams  params = rrr.getLayoutParams();
			if (params != null) {
				params.width = width;
				params.height = height;
				rrr.setLayoutParams(params);
			}
		}
	}
	public void setText(String  st){
		do
		{
			if(mEditText == null)
			{
				break;
			}
			mEditText.setText(st);
		} while(false);
	}
	/**
	 * The delete image becomes visible only when a non-null listener is given, so items without
	 * one keep the visibility the layout gives it.
	 */
	public void setImageViewClickListener(View.OnClickListener  listener) {
		do{
			if (mMyImageView == null) {
				break;
			}
			if(listener== null)
			{
				break;
			}
			mMyImageView.setVisibility(View.VISIBLE);
			mMyImageView.setOnClickListener(listener);
		}while(false);
	}
}
