/*
 * Base for a single-line text edit item that builds on BaseEditItem with its own layout.
 * initViewItem finds the EditText once and attaches a focus listener; both initViewElements and
 * initViewValue call it, so either may run first. Subclasses give the hint, the default text and
 * the validation in check, and validation runs on focus loss only after setStartCheck(true).
 */
package com.obtedor.xcard.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.obtedor.xcard.R;
import com.ralbera.middleware.ui.BaseEditItem;

public abstract class BaseEditItemText extends BaseEditItem
{
	protected EditText mEditText = null;
	protected boolean mIsStartChecking = false;
	public BaseEditItemText(Context context) 
	{
		super(context);
	}
	
	public EditText getEditText()
	{
		return mEditText;
	}

	protected abstract <T>int getEditHintResId(T param);
	protected abstract <T>String getEditDefaultValue(T param);
	
	/**
	 * The param is ignored and the text is returned as a String cast to T, so callers must ask for
	 * String.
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
		return R.layout.module_base_text_edit;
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
	
	@Override
	protected <T> void initViewValue(T param) 
	{
		initViewItem();
		
		if(mEditText == null)
		{
			return;
		}
		
		int editHintResId = getEditHintResId(param);
		// A hint id of 0 or less keeps the layout's hint; a null default keeps the current text,
		// while an empty string clears it.
		if(editHintResId > 0)
		{
			mEditText.setHint(editHintResId);
		}
		
		String editDefaultValue = getEditDefaultValue(param);
		if(editDefaultValue != null)
		{
			mEditText.setText(editDefaultValue);
		}
	}
	
	protected<T> void initViewItem() 
	{
		do
		{
			if(mView == null)
			{
				break;
			}
			// Returns once the EditText has been found, so repeated calls do not attach another
			// listener.
			if(mEditText != null)
			{
				break;
			}			
			mEditText = (EditText)mView.findViewById(getEditTextViewResId());
			
			View.OnFocusChangeListener listener = getFocusChangeListener(); 
			if(mEditText == null || listener == null)
			{
				break;
			}
			mEditText.setOnFocusChangeListener(listener);
		}while(false);
	}
	protected int getEditTextViewResId() 
	{
		return R.id.module_base_text_edit_editText1;
	}
	
	protected int getEditInputType()
	{
		return EditorInfo.TYPE_CLASS_TEXT;
	}

	/**
	 * Subclasses may override this to return null, and then no listener is attached.
	 */
	protected View.OnFocusChangeListener getFocusChangeListener() 
	{
		return new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				// Validates on focus loss only, so errors show up when the user leaves the field,
				// not while typing.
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
	
	public void setStartCheck(boolean isStartCheck)
	{
		mIsStartChecking = isStartCheck;
	}
	
	public void setEditText(String str)
	{
		do
		{
			if(mEditText == null)
			{
				break;
			}
			mEditText.setText(str);
		}while(false);
	}
}
