/*
 * Shared base for the app's screens: after the inherited creation step it fetches the
 * UserPreferences instance into mUserPreferences for subclasses, and closeActivty just finishes
 * the activity.
 */
package com.obtedor.xcard;

import android.os.Bundle;

import com.obtedor.xcard.util.UserPreferences;
import com.ralbera.middleware.ui.BaseActivity;

public class XCardBaseActivity extends BaseActivity {
        public static final String STR_BUNDLE_URL = "Url";
        protected UserPreferences mUserPreferences = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mUserPreferences = UserPreferences.getInstance(this);
        }   
        
        protected void closeActivty()
        {
            finish();                   
        }
}
