/*
 * Builds a password change screen with three input rows (old, new, confirm), separator lines
 * between them, a checkbox that shows or masks all three, a back button and a submit button. On
 * submit the values are checked in a fixed order: new equals confirm, new differs from old, then
 * XCardCheckValidUtil.isValidPassword. Only then is UserDataControl.modifyPassword called, and its
 * integer result picks the feedback. On success the user preferences are logged off, a toast is
 * shown, and the screen closes with RESULT_OK after a delay. The row fields are created in
 * onCreate and later read by the click, checkbox and focus code.
 */
package com.obtedor.xcard.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.obtedor.xcard.R;
import com.obtedor.xcard.XCardBaseActivity;
import com.obtedor.xcard.data.UserDataControl;
import com.obtedor.xcard.ui.edit.EditItemConfirmPwd;
import com.obtedor.xcard.ui.edit.EditItemNewPwd;
import com.obtedor.xcard.ui.edit.EditItemOldPwd;
import com.obtedor.xcard.util.ToastUtil;
import com.obtedor.xcard.util.UiWidgetUtil;
import com.obtedor.xcard.util.XCardCheckValidUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 更改用户登陆密码页面
 */
public class ChangePasswordActivity extends XCardBaseActivity {

    /**
     * Row widgets for the three passwords, assigned only when the edit container is found; the
     * submit, show-password and focus code all read them.
     */
    private EditItemOldPwd       mOldPwdEidt     = null;
    private EditItemNewPwd       mNewPwdEidt     = null;
    private EditItemConfirmPwd   mComfirmPwdEidt = null;

    /**
     * Passed to UiWidgetUtil.getLineView as the style argument for each separator between rows.
     */
    private final int KHH_LOGIN_EDIT_LINE        = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the init methods, because each one looks up its views with
        // findViewById.
        setContentView(R.layout.activity_change_password);

        // Creates the three row fields that the listeners installed by the next calls read.
        initEditElement();
        initChangePwdButton();
        initShowPasswordCheckBox();
        initBackButton();
    }

    private void initBackButton() {

        Button backButton = (Button) findViewById(R.id.change_password_activity_title_back_button);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * init view of Edit
     */
    private void initEditElement() {

        LinearLayout editContainer = (LinearLayout) findViewById(R.id.change_password_activity_edit_linearLayout);
        // Rows are added in screen order with a line between each pair. Focus and checking are
        // enabled only after all three rows exist.
        if (editContainer != null) {
            // add old password
            addOldPwdEdit(editContainer);
            addLine(editContainer);
            // add new password
            addNewPwdEdit(editContainer);
            addLine(editContainer);
            // add confirm password
            addConfirmPwdEdit(editContainer);
            setDefaultFocus();
            startOnFocusChangedListener();
        }
    }

    private void initChangePwdButton() {
        Button btn = (Button) findViewById(R.id.change_password_activity_title_button);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The entered values are read only at click time, so they reflect whatever the
                    // rows hold when the button is pressed.
                    UserDataControl userDataCtrl = UserDataControl.getInstance(getApplicationContext());
                    if (userDataCtrl != null) {
                        String oldPwd = mOldPwdEidt.getValue(null);
                        String newPwd = mNewPwdEidt.getValue(null);
                        String comfirmPwd = mComfirmPwdEidt.getValue(null);
                        // The checks run in order and stop at the first failure. For example, old
                        // "a1", new "b2", confirm "b3" reports a mismatch before the other checks
                        // run. If isValidPassword returns false, this method shows no toast.
                        if (!newPwd.equals(comfirmPwd)) {
                            ToastUtil.showToast(getApplicationContext(),
                                				1,
                                                R.string.change_password_is_not_equals);
                        } else if (oldPwd.equals(newPwd)) {
                            ToastUtil.showToast(getApplicationContext(),
                                				1,
                                                R.string.change_password_is_equals_old_pwd);
                        } else if (XCardCheckValidUtil.isValidPassword(newPwd)) {
                            // The result code picks the branch: -1 shows the failure message, 0 is
                            // success, and -13 shows the old-password error message.
                            int bRet = userDataCtrl.modifyPassword(oldPwd, newPwd);
                            switch (bRet) {
                                case -1:
                                    ToastUtil.showToast(getApplicationContext(),
                                    					1,
                                                        R.string.change_password_failed);
                                    break;
                                case 0:
                                    // mUserPreferences comes from the base class. logoff() is
                                    // called before the success toast and the delayed close.
                                    if (mUserPreferences != null) {
                                        mUserPreferences.logoff();
                                    }
                                    showSucessDialog();
                                    break;
                                case -13:
                                    ToastUtil.showToast(getApplicationContext(),
                                						1,
                                                        R.string.change_password_old_pwd_is_error);
                                    break;
                                // Any other result code gives the user no feedback from this
                                // handler.
                                default:
                                    break;
                            }
                        }
                    }
                }
            });
        }
    }

    private void initShowPasswordCheckBox() {
        CheckBox checkBox = (CheckBox) findViewById(R.id.change_password_activity_edit_checkBox_show_password);
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked sets plain TYPE_CLASS_TEXT, so the text is readable. Unchecked
                    // restores TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD, which masks it. All
                    // three rows change together so they stay consistent.
                    if (isChecked) {
                        if (mOldPwdEidt != null) {
                            mOldPwdEidt.setEditInputType(InputType.TYPE_CLASS_TEXT);
                        }
                        if (mNewPwdEidt != null) {
                            mNewPwdEidt.setEditInputType(InputType.TYPE_CLASS_TEXT);
                        }

                        if (mComfirmPwdEidt != null) {
                            mComfirmPwdEidt.setEditInputType(InputType.TYPE_CLASS_TEXT);
                        }
                    } else {
                        if (mOldPwdEidt != null) {
                            mOldPwdEidt.setEditInputType(InputType.TYPE_CLASS_TEXT
                                                         | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        if (mNewPwdEidt != null) {
                            mNewPwdEidt.setEditInputType(InputType.TYPE_CLASS_TEXT
                                                         | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        if (mComfirmPwdEidt != null) {
                            mComfirmPwdEidt.setEditInputType(InputType.TYPE_CLASS_TEXT
                                                             | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                    }
                }
            });
        }
    }

    private void addLine(LinearLayout editContainer) {
        if (editContainer != null) {
            // A separator is added only when getLineView returns a view.
            View lineView = UiWidgetUtil.getLineView(this, KHH_LOGIN_EDIT_LINE);
            if (lineView != null) {
                editContainer.addView(lineView);
            }
        }
    }

    private void addOldPwdEdit(LinearLayout editContainer) {
        if (editContainer != null) {
            mOldPwdEidt = new EditItemOldPwd(this);
            if (mOldPwdEidt != null) {
                // create(null) builds the row's view; the row is added to the container only when
                // a view comes back.
                View view = mOldPwdEidt.create(null);
                if (view != null) {
                    editContainer.addView(view);
                }
            }
        }
    }

    private void addNewPwdEdit(LinearLayout editContainer) {
        if (editContainer != null) {
            mNewPwdEidt = new EditItemNewPwd(this);
            if (mNewPwdEidt != null) {
                View view = mNewPwdEidt.create(null);
                if (view != null) {
                    editContainer.addView(view);
                }
            }
        }
    }

    private void addConfirmPwdEdit(LinearLayout editContainer) {
        if (editContainer != null) {
            mComfirmPwdEidt = new EditItemConfirmPwd(this);
            if (mComfirmPwdEidt != null) {
                View view = mComfirmPwdEidt.create(null);
                if (view != null) {
                    editContainer.addView(view);
                }
            }
        }
    }

    private void setDefaultFocus() {
        if (mOldPwdEidt != null) {
            // Focus goes to the old-password row first. The soft keyboard is then shown 100 ms
            // later on a Timer thread, which gives the row time to take focus.
            mOldPwdEidt.requestFocus();
            // 延迟显示软键盘
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mOldPwdEidt.getEditText(), 0);
                }
            }, 100);

        }
    }

    private void startOnFocusChangedListener() {
        if (mOldPwdEidt != null) {
            // Turns checking on for each row only after the rows are built and the default focus
            // is placed.
            mOldPwdEidt.setStartCheck(true);
        }

        if (mNewPwdEidt != null) {
            mNewPwdEidt.setStartCheck(true);
        }

        if (mComfirmPwdEidt != null) {
            mComfirmPwdEidt.setStartCheck(true);
        }
    }

    private void showSucessDialog() {

        // Shows a toast rather than a dialog. After 2000 ms a Timer thread sets RESULT_OK and
        // finishes, so the caller sees success once the message has been displayed.
        ToastUtil.showToast(this, 1, R.string.change_password_sucess);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                ChangePasswordActivity.this.setResult(RESULT_OK);
                finish();
            }
        }, 2000);
    }
}
