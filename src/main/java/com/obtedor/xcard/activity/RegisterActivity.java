/*
 * Builds a registration screen with a phone-number field prefilled from the device, a password
 * field with a show-password toggle, a privacy-policy link and a register button. A click on
 * register shows a progress dialog, checks the fields, the network and the user's consent in
 * prepareRegister, and then runs mApi.registerOnline on the KhhThreadPool. The result string is
 * posted back through mHandler to registerResult. On success the entered phone number and password
 * go back to the caller as result extras. On failure an alert is shown, and an already-existing
 * account closes the screen as cancelled.
 */
package com.obtedor.xcard.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtedor.xcard.R;
import com.obtedor.xcard.XCardBaseActivity;
import com.obtedor.xcard.activity.implement.RegisterActivityImpl;
import com.obtedor.xcard.ui.edit.EditItemAccount;
import com.obtedor.xcard.ui.edit.EditItemPassword;
import com.obtedor.xcard.util.AlertDialogUtil;
import com.obtedor.xcard.util.ProgressDialogUtil;
import com.obtedor.xcard.util.ToastUtil;
import com.obtedor.xcard.util.UiWidgetUtil;
import com.obtedor.xcard.util.XCardNotifyUtil;
import com.ralbera.middleware.threads.KhhThreadPool;
import com.ralbera.middleware.util.CommonUtil;
import com.ralbera.middleware.util.NetworkUtil;
import com.ralbera.middleware.util.PhoneUtil;

public class RegisterActivity extends XCardBaseActivity
{
    /**
     * Created in addNameEdit; while it is null, prepareRegister rejects every registration
     * attempt.
     */
    private EditItemAccount mItemName = null;
    private EditItemPassword mItemPassword = null;
    /**
     * Read by prepareRegister on each attempt. Its listener only recolours the register button, so
     * consent is enforced when the button is clicked, not by disabling the button.
     */
    private CheckBox mPrivacyCheckBox = null;
    private Button mRegisterButton = null;

    /**
     * Width in dip of the label area of both edit rows, converted to pixels with CommonUtil.dip2px
     * before it is passed to resizeTextview.
     */
    private final int KHH_REGISTER_EDIT_PREFIX_LENGTH = 37;
    /**
     * Passed to UiWidgetUtil.getLineView when the divider between the two edit rows is built.
     */
    private final int KHH_REGISTER_EDIT_LINE = 1;

    /**
     * Set in onCreate before initElements; prepareRegister refuses to register while it is null.
     */
    private RegisterActivityImpl mApi = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Fetched before the widgets are built, so mApi is already set when any click can reach
        // doRegister.
        mApi = RegisterActivityImpl.getInstance(this);

        initElements();
    }


    private void initReturnButton()
    {
        Button btn = (Button) findViewById(R.id.login_activity_title_button);
        if (btn != null)
            btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    closeActivty();

                    // Leaving through the title-bar button reports RESULT_CANCELED with no extras.
                    goBack(true, null, null);
                }
            });
    }

    /**
     * Sets the activity result and finishes. With isCancle true, only RESULT_CANCELED is set.
     * Otherwise the launching intent is reused as the result, carrying user, pwd and a fixed type
     * of MOBILE so the caller can use the new account. If getIntent returns null, RESULT_OK is set
     * without data.
     */
    protected void goBack(boolean isCancle, String userId, String pwd)
    {
        if (isCancle)
        {
            setResult(RESULT_CANCELED);
        }
        else
        {
            Intent intent = getIntent();
            if(intent == null)
            {
                setResult(RESULT_OK);
            }
            else
            {
                Bundle bundle = new Bundle();
                if (bundle == null)
                {
                    return ;
                }

                bundle.putString("user", userId); //$NON-NLS-1$
                bundle.putString("pwd", pwd); //$NON-NLS-1$
                bundle.putString("type", "MOBILE"); //$NON-NLS-1$

                // putExtras merges into the extras the launching intent already carries, so the
                // caller gets those back along with the credentials.
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
            }
        }

        finish();
    }

    /**
     * The edit rows are built before initRegisterButton, so mItemName and mItemPassword exist
     * before a click can reach doRegister. The privacy checkbox listener allows for
     * mRegisterButton being null, because the button is assigned last.
     */
    private void initElements()
    {
        initEditElement();

        initReturnButton();

        initShowPasswordCheckBox();
        initPrivacyCheckBox();
        initPrivacyPoliceTextView();

        initRegisterButton();
    }

    /**
     * Adds the account row, a divider and the password row to the container in that order. It then
     * gives focus to the account row and turns on input checking for both rows.
     */
    private void initEditElement()
    {
        LinearLayout editContainer = (LinearLayout) findViewById(R.id.register_activity_edit_linearLayout);
        if (editContainer == null)
        {
            return;
        }

        // 用户手机号
        //
        addNameEdit(editContainer);

        addLine(editContainer);

        // 密码
        //
        addPasswordEdit(editContainer);

        setDefaultFocus();

        startOnFocusChangedListener();
    }


    /**
     * Builds the account row with phone-keypad input and prefills it when PhoneUtil returns a
     * number. The row is added to the container only if create returns a view, but mItemName stays
     * assigned either way.
     */
    private void addNameEdit(LinearLayout editContainer)
    {
        if (editContainer == null)
            return;

        mItemName = new EditItemAccount(this);
        if (mItemName == null)
            return;

        View view = mItemName.create(null);
        if (view == null)
            return;

        mItemName.setEditInputType(InputType.TYPE_CLASS_PHONE);
        mItemName.resizeTextview(CommonUtil.dip2px(this, KHH_REGISTER_EDIT_PREFIX_LENGTH), -1);

        String phoneNum = PhoneUtil.getPhoneNumber(this);
        if (phoneNum != null)
            mItemName.setText(phoneNum);

        editContainer.addView(view);
    }


    /**
     * Same steps as the account row, but with masked text input and no prefill.
     */
    private void addPasswordEdit(LinearLayout editContainer)
    {
        if (editContainer == null)
            return;

        mItemPassword = new EditItemPassword(this);
        if (mItemPassword == null)
            return;

        View view = mItemPassword.create(null);
        if (view == null)
            return;

        mItemPassword.setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mItemPassword.resizeTextview(CommonUtil.dip2px(this, KHH_REGISTER_EDIT_PREFIX_LENGTH), -1);

        editContainer.addView(view);
    }

    private void setDefaultFocus()
    {
        if (mItemName != null)
            mItemName.requestFocus();
    }

    private void startOnFocusChangedListener()
    {
        if (mItemName != null)
            mItemName.setStartCheck(true);

        if (mItemPassword != null)
            mItemPassword.setStartCheck(true);
    }

    /**
     * Toggling switches the password field between plain and masked text. After each switch the
     * typeface is set to sans serif, so both states use the same font.
     */
    private void initShowPasswordCheckBox()
    {
        CheckBox checkBox = (CheckBox) findViewById(R.id.register_activity_checkbox_showpwd);
        if (checkBox == null)
            return;

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    if (mItemPassword != null)
                    {
                        mItemPassword.setEditInputType(InputType.TYPE_CLASS_TEXT);
                        mItemPassword.getEditText().setTypeface(Typeface.SANS_SERIF);
                    }
                }
                else
                {
                    if (mItemPassword != null)
                    {
                        mItemPassword.setEditInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        mItemPassword.getEditText().setTypeface(Typeface.SANS_SERIF);
                    }
                }
            }
        });
    }

    /**
     * The listener only changes the button's text colour: line_color when unchecked and white when
     * checked. The button stays clickable either way.
     */
    private void initPrivacyCheckBox()
    {
        mPrivacyCheckBox = (CheckBox) findViewById(R.id.register_activity_checkbox_accept_agreement);
        if (mPrivacyCheckBox == null)
        {
            return;
        }

        mPrivacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (mRegisterButton != null)
                {
                    if (!isChecked)
                    {
                        // 灰化按钮
                        //
                        mRegisterButton.setTextColor(getResources().getColor(R.color.line_color));
                    }
                    else
                    {
                        mRegisterButton.setTextColor(Color.WHITE);
                    }
                }
            }
        });
    }

    /**
     * Wraps the whole privacy_policy string in a URLSpan so it renders as a link. It also sets a
     * click listener on the view that opens the in-app privacy page.
     */
    private void initPrivacyPoliceTextView()
    {
        TextView privacyTextView = (TextView) findViewById(R.id.register_activity_checkbox_privacy_textView);
        if (privacyTextView == null)
        {
            return;
        }

        String privacy = getString(R.string.privacy_policy);
        if (privacy == null)
        {
            return;
        }

        Spannable spannable = new SpannableString(privacy);
        if (spannable == null)
        {
            return;
        }

        spannable.setSpan(new URLSpan("http://www.vendor.example"), 0, privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyTextView.setText(spannable);
        privacyTextView.setLinksClickable(true);
        privacyTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goPrivacyWebPage();
            }
        });
    }

    /**
     * Opens WebViewActivity with the privacy URL from resources under "Url". Under "title" it puts
     * the app_name resource id, which is an int, not the resolved string.
     */
    private void goPrivacyWebPage()
    {
        Intent intent_feedback = new Intent(this, WebViewActivity.class);
        intent_feedback.putExtra("Url", getResources().getString(R.string.khh_url_privacy)); //$NON-NLS-1$
        intent_feedback.putExtra("title", R.string.app_name); //$NON-NLS-1$
        startActivity(intent_feedback);
    }

    private void initRegisterButton()
    {
        mRegisterButton = (Button) findViewById(R.id.register_activity_register_button);
        if (mRegisterButton == null)
            return;

        mRegisterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is shown before validation. Each path in doRegister that does not
                // start the network call hides it again.
                showProgressBar();

                doRegister();
            }
        });
    }

    /**
     * Stays on the UI thread until the network call. A failed check or a missing thread pool hides
     * the dialog and stops. The pool thread reads both field values, calls registerOnline, and
     * posts the result through mHandler to registerResult instead of handling it on the pool
     * thread.
     */
    private void doRegister()
    {
        if (!prepareRegister())
        {
            hideProgressBar();

            return ;
        }

        KhhThreadPool threadPool = KhhThreadPool.getInstance();
        if (threadPool == null)
        {
            hideProgressBar();

            return ;
        }

        threadPool.runInThread(new Runnable()
        {
            @Override
            public void run()
            {
                final String ret = mApi.registerOnline(mItemName.getValue(null), mItemPassword.getValue(null));
                if (mHandler != null)
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            registerResult(ret);
                        }
                    });
            }
        });
    }

    /**
     * Checks run in this order: the widgets and mApi exist and both rows pass their own check; the
     * network is available, with a network-error notice if not; consent is given, with a toast if
     * not. It returns false at the first failure; the first group shows no message of its own
     * here.
     */
    private boolean prepareRegister()
    {
        if (mItemName == null
                || mItemPassword == null
                || mApi == null
                || !mItemName.check()
                || !mItemPassword.check())
        {
            return false;
        }

        if (!NetworkUtil.IsNetworkAvailable(this))
        {
            XCardNotifyUtil.networkError(this);
            return false;
        }

        if (!mPrivacyCheckBox.isChecked())
        {
            ToastUtil.showToast(this, Toast.LENGTH_LONG, R.string.please_agree_privacy);
            return false;
        }

        return true;
    }

    /**
     * Reads the string from registerOnline. Null or blank text, "-1" and "-2" show the generic
     * failure alert, and "-3" shows the already-exists alert. Any other value counts as success:
     * for example, "0" shows the success toast and calls goBack(false, name, password).
     */
    private void registerResult(String ret)
    {
        hideProgressBar();

        if (ret == null
                || ret.trim().length() <= 0)
        {
            alertRegister(-1);

            return;
        }

        if (ret.compareToIgnoreCase("-1") == 0 || ret.compareToIgnoreCase("-2") == 0) //$NON-NLS-1$ //$NON-NLS-2$
        {
            alertRegister(-1);
        }
        else if (ret.compareToIgnoreCase("-3") == 0) //$NON-NLS-1$
        {
            alertRegister(-3);
        }
        else
        {
            ToastUtil.showToast(this, Toast.LENGTH_LONG, R.string.register_success);

            goBack(false, mItemName.getValue(null), mItemPassword.getValue(null));
        }
    }

    /**
     * Shows a one-button alert whose message depends on nState: -3 means the account already
     * exists, and any other value gives the generic failure text. For -3, both OK and cancel close
     * the screen as cancelled. Otherwise they only dismiss the dialog, leaving the form open for
     * another try.
     */
    private void alertRegister(final int nState)
    {
        AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
        if (params == null)
            return;

        params.mIconResId = R.drawable.notification;
        params.mTitleResId = R.string.register;
        if (-3 == nState)
            params.mMessageResId = R.string.register_already_exist;
        else
            params.mMessageResId = R.string.register_fail;

        params.mPositiveButtonResId = android.R.string.ok;
        params.mPositiveButtonClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                if (-3 == nState)
                {
                    closeActivty();

                    goBack(true, null, null);
                }
                else
                {
                    // 隐藏对话框
                    //
                    arg0.dismiss();
                }
            }
        };

        params.mOnCancelListener = new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (-3 == nState)
                {
                    closeActivty();

                    goBack(true, null, null);
                }
                else
                {
                    // 隐藏对话框
                    //
                    dialog.dismiss();
                }
            }
        };

        AlertDialogUtil.textAlert(this, params);
    }

    private void addLine(LinearLayout editContainer)
    {
        if (editContainer == null)
            return ;

        View view = UiWidgetUtil.getLineView(this, KHH_REGISTER_EDIT_LINE);
        if (view == null)
            return;

        editContainer.addView(view);
    }

    private void showProgressBar()
    {
        ProgressDialogUtil.ProgressDialogParams params = new ProgressDialogUtil.ProgressDialogParams();
        if (params == null)
            return ;

        params.mMessageResId = R.string.register_loding;

        ProgressDialogUtil.showProgressDialog(this, params);
    }

    /**
     * Takes no dialog reference, so it closes whatever ProgressDialogUtil is showing, which pairs
     * it with showProgressBar.
     */
    private void hideProgressBar()
    {
        ProgressDialogUtil.hideProgressDialog();
    }
}
