/*
 * Builds a search bar around an EditText and reports each text change to a caller-supplied
 * callback. create() stores the callback, inflates the view, finds the edit text and hooks up a
 * TextWatcher. clearSearchText() empties the field, which in turn fires that watcher.
 */
package com.obtedor.xcard.ui.module;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obtedor.xcard.R;
import com.obtedor.xcard.ui.callback.SearchbarModuleCallback;

public class SearchBarModule extends BaseModule {
	
	//############################################
	// Attributes													
	//############################################
	//######## Elements ########
	private EditText mSearchEditText = null;
	//#### Callback ####
	private SearchbarModuleCallback mCallback = null;
	

	
	
	
	//############################################
	// Default Constructor	
	//############################################ 
	public SearchBarModule(Context context){
		super(context);
	}
	
	
	
	
	//############################################
	// Adjustable Function												
	//############################################
	//######## R.xx.xxx ########
	protected int getViewResId(){
		return R.layout.module_search_bar;
	}
	
	protected int getEditHintResId(){
		return R.string.search_hint;
	}
	
	protected int getSearhEditTextResId(){
		return R.id.search_bar_module_editText_search;
	}
	
	protected void initElements(){
		if (mView == null){
			return;
		}
		mSearchEditText = (EditText)mView.findViewById(getSearhEditTextResId());
		//Layout Params
		mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	
	
	
	//#############################################
	//  Public Function
	//#############################################
	public View create(final SearchbarModuleCallback callback){
		mCallback = callback;
		//#### CreateView ####
		createView();
		//#### Init Elements ####
		initElements();
		//#### Init Search Edit Text ####
		initSearchEditText();
		
		return mView;
	}
	
	
	
	
	//#############################################
	// Public Function													
	//#############################################
	protected void initSearchEditText(){		
		if (mSearchEditText == null){
			return;
		}
		mSearchEditText.setHint(getEditHintResId());
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// mCallback is read on each change rather than captured, so a null callback just
				// silences the watcher.
				if (mCallback == null){
					return;
				}
				// Null is sent only when the edit removed nothing and inserted nothing; otherwise
				// the whole current text is sent. Typing "a" into an empty field sends "a", and
				// deleting that last character sends an empty string, not null.
				if ((s == null) || ((count <= 0) && (before <= 0))){
					mCallback.onTextChanged(null);
				}else{
					mCallback.onTextChanged(s.toString());
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
	}
	
	public void clearSearchText(){
		if (mSearchEditText != null){
			// Clearing non-empty text fires onTextChanged with before above zero, so the callback
			// receives an empty string.
			mSearchEditText.setText(null);
		}
	}
}
