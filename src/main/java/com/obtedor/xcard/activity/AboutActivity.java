/*
 * Shows the about screen: the version label keeps its layout text and gets the installed APK
 * version appended, and the title cancel button closes the screen with a cancelled result.
 */
package com.obtedor.xcard.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.XCardBaseActivity;
import com.ralbera.middleware.util.SystemUtil;

public class AboutActivity extends XCardBaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		initVersionInfo();
		initBackButton();
	}
	
	/**
	 * The label's layout text stays as it is if the view is missing or the built string is blank.
	 */
	private void initVersionInfo()
	{
		TextView version = (TextView)findViewById(R.id.app_version);
		if(version != null)
		{
		    String strVer = getVersionCode(version);	
		    if(null != strVer)
		    {
		        if(strVer.trim().length() > 0)
		        {
		            version.setText(strVer);
		        }	        
		    }
		}
	}
	
	/**
	 * Joins the label's current text, three spaces and the APK version, so "Version" and "1.2"
	 * give "Version   1.2"; returns null only when no view is passed.
	 */
	private String getVersionCode(TextView tv)
	{
	    if(tv == null)
	    {
	        return null;
	    }
	    String strVer = null;
	    StringBuilder txtView = new StringBuilder(tv.getText().toString());
	    if(txtView != null)
	    {
	        txtView.append("   ");
	        txtView.append(SystemUtil.getApkVersion(this));
	        strVer = txtView.toString();
	    }
	    
	    return strVer;		
	}

	private void initBackButton(){
        Button backButton = (Button)findViewById(R.id.about_activity_title_cancel_button);
		if(backButton != null){
			View.OnClickListener cancelListener = new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					goBack();
				}
			};
			backButton.setOnClickListener(cancelListener);
		}
	}
	
	/**
	 * A caller that started this screen for a result sees RESULT_CANCELED.
	 */
	protected void goBack(){
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
}
