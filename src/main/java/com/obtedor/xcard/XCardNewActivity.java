package com.obtedor.xcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obtedor.xcard.activity.MainWindowActivity;
import com.obtedor.xcard.activity.MyCardsActivity;

public class XCardNewActivity extends XCardBaseActivity {

    /**
     * Called when the activity is first created. Responsible for initializing
     * the UI.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView. finish() only marks the activity to close, so the rest of
        // onCreate still runs and the layout below is still inflated.
        isFirstRun();
        setContentView(R.layout.main);

        // Initialize activity controls.
        initView();
    }

    /**
     * Forwards to the main window and closes this activity once the user
     * preferences are available.
     */
    protected void isFirstRun() {
    	Intent intent = this.getIntent();
        // Forwards only when the base class obtained preferences. Otherwise this screen stays open
        // with its two buttons.
        if (mUserPreferences != null) {
    		   startActivity(new Intent().setClass(getApplicationContext(),MainWindowActivity.class));
               finish();
        }
    }

    /**
     * This function is responsible for creating and registering callbacks to
     * activity control such as button.
     */
    private void initView() {
        Button btn = (Button) findViewById(R.id.activity_main_button1);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goLogin();
            }
        });

        Button btn2 = (Button) findViewById(R.id.activity_main_button2);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMain();
            }
        });
    }

    /**
     * Both handlers open a screen on top of this one; neither closes this screen.
     */
    private void goLogin() {
        Intent intent = new Intent(this, MyCardsActivity.class);
        startActivity(intent);
    }

    private void goMain() {
        Intent intent = new Intent(this, MainWindowActivity.class);
        startActivity(intent);
    }
}
