/*
 * Saves received cards into the phone's contacts and replies to their senders.
 * addToContact(Context, List) picks the new cards and, when the auto-save preference is on, saves
 * them at once; when it is off, it shows a multi-choice dialog and saves the entries checked on
 * confirm. Each card is saved on its own Thread by AddToContactRunnable, with an optional spinner,
 * and the result is reported as a toast posted through mHandler. The singleton keeps shared state
 * across calls: the last list and check array shown in the dialog, the last started thread and
 * spinner, and a flag that mutes result toasts after the spinner's back key.
 */
package com.obtedor.xcard.activity.implement;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Toast;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.interfaces.ReceiveIncomingCardInterface;
import com.obtedor.xcard.database.manager.MyCardDBManager;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.http.api.card.ReplyCardAPI;
import com.obtedor.xcard.util.AlertDialogUtil;
import com.obtedor.xcard.util.ContactsUtil;
import com.obtedor.xcard.util.ToastUtil;
import com.obtedor.xcard.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description : 接收名片的Activity接口实现类    
 **/
public class ReceiveIncomingCardImpl implements ReceiveIncomingCardInterface
{
    /**
     * Created on the first getInstance call and reused afterwards; all dialog and thread state
     * below lives on this one object.
     */
    private static ReceiveIncomingCardImpl mInstance                       = null;
    private Handler                        mHandler                        = null;
    private ProgressDialog                 mProgressDialog                 = null;
    /**
     * Only the most recently started save thread is kept, so stopSaveThrad can interrupt only that
     * one.
     */
    private Thread                         mThread                         = null;
    /**
     * Set true by the back key on the progress spinner to mute result toasts, and reset to false
     * whenever a save thread starts running.
     */
    private boolean                        theThreadNotRunning             = false;
    /**
     * Parallel to mCardModelList: entry i records whether card i in the dialog is checked; both
     * are rebuilt together in the multi-choice alertSaveCardDialog.
     */
    private boolean[]                      mCheckArr                       = null;
    private List<CardModel>                mCardModelList                  = null;

    public static final int                KHH_REQUEST_CODE_SET_DEFAULT_CARD = 100;

    public static ReceiveIncomingCardImpl getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new ReceiveIncomingCardImpl();
        }
        return mInstance;
    }

    private ReceiveIncomingCardImpl()
    {
        // Handler() binds to the Looper of the calling thread, so getInstance must first be called
        // on a thread with a looper, normally the UI thread; toasts posted later run on that
        // thread.
        mHandler = new Handler();
    }

    /**
     * Single-card confirmation: confirming starts a save of this card, while declining or
     * cancelling interrupts the last running save thread, if any.
     */
    public void alertSaveCardDialog(final Context context, final CardModel card)
    {
        if (context == null || card == null)
            return;

        AlertDialogUtil.AlertDialogParams mAlertDialogParams = new AlertDialogUtil.AlertDialogParams();

        if (mAlertDialogParams != null)
        {
            mAlertDialogParams.mIconResId = R.drawable.notification;// 对话框中图标
            mAlertDialogParams.mTitleResId = R.string.rec_card_comfirm_add_to_contacts_title;// 对话框中标题
            mAlertDialogParams.mMessageResId = R.string.rec_card_comfirm_add_to_contacts_message;// 对话框中内容
            mAlertDialogParams.mPositiveButtonResId = R.string.rec_card_comfirm_add_to_contacts;// 添加联系人
            mAlertDialogParams.mPositiveButtonClickListener = new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    addToContact(context, card);
                }
            };

            mAlertDialogParams.mNegativeButtonResId = R.string.rec_card_comfirm_no_add_to_contacts;// 取消添加
            mAlertDialogParams.mNegativeButtonClickListener = new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    stopSaveThrad();
                }
            };

            mAlertDialogParams.mOnCancelListener = new DialogInterface.OnCancelListener()
            {

                @Override
                public void onCancel(DialogInterface dialog)
                {
                    stopSaveThrad();
                }
            };

            AlertDialogUtil.textAlert(context, mAlertDialogParams);
        }
    }

    /**
     * Keeps cardList in mCardModelList so the positive button can later save by index; does
     * nothing for a null or empty list.
     */
    public void alertSaveCardDialog(final Context context, List<CardModel> cardList)
    {
        if (context == null || cardList == null || cardList.size() <= 0)
            return;
        mCardModelList = cardList;
        AlertDialogUtil.AlertDialogParams mAlertDialogParams = new AlertDialogUtil.AlertDialogParams();

        if (mAlertDialogParams != null)
        {
            mAlertDialogParams.mIconResId = R.drawable.notification;// 对话框中图标
            mAlertDialogParams.mTitleResId = R.string.rec_card_comfirm_add_to_contacts_title;// 对话框中标题
            mAlertDialogParams.mMessageResId = R.string.rec_card_comfirm_add_to_contacts_message;// 对话框中内容

            // Names and checks share indices with cardList, e.g. for cards A and B the items are
            // {A, B} with checks {false, false}.
            String[] nameArr = new String[cardList.size()];
            mCheckArr = new boolean[cardList.size()];
            if (nameArr != null && mCheckArr != null)
            {
                int nIndex = 0;
                for (CardModel card : cardList)
                {
                    nameArr[nIndex] = card.mName;
                    mCheckArr[nIndex] = false;
                    nIndex++;
                }
                mAlertDialogParams.mItems = nameArr;
                mAlertDialogParams.mMultiCheckedItems = mCheckArr;
            }
            mAlertDialogParams.mMultiClickListener = new DialogInterface.OnMultiChoiceClickListener()
            {
                // Fetched from the dialog on the first click and cached for later clicks.
                private Button positiveButton = null;

                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked)
                {
                    if (positiveButton == null)
                    {
                        positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);

                    }
                    // Updates the shared mCheckArr first, so the scan below sees the new state;
                    // the button is enabled while at least one name is checked.
                    setCardModelCheckState(which, isChecked);
                    boolean isOneNameChecked = false;
                    for (int i = 0; i < mCheckArr.length; i++)
                    {
                        if (mCheckArr[i])
                        {
                            isOneNameChecked = true;
                            break;
                        }
                    }
                    if (positiveButton != null)
                    {
                        positiveButton.setEnabled(isOneNameChecked);
                    }
                }
            };
            mAlertDialogParams.mPositiveButtonResId = R.string.rec_card_comfirm_add_to_contacts;// 添加联系人
            mAlertDialogParams.mPositiveButtonClickListener = new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    addToContact(context);
                }
            };

            mAlertDialogParams.mNegativeButtonResId = R.string.rec_card_comfirm_no_add_to_contacts;// 取消添加
            mAlertDialogParams.mNegativeButtonClickListener = new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    stopSaveThrad();
                }
            };

            mAlertDialogParams.mOnCancelListener = new DialogInterface.OnCancelListener()
            {

                @Override
                public void onCancel(DialogInterface dialog)
                {
                    stopSaveThrad();
                }
            };

            // All checks start false, so when the dialog comes back with its positive button the
            // scan finds none and the button starts disabled until a name is checked.
            final AlertDialog alertDialog = AlertDialogUtil.multiChoseAlert(context, mAlertDialogParams);
            if (alertDialog != null)
            {
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (positiveButton != null)
                {
                    boolean isOneNameChecked = false;
                    if (mCheckArr != null)
                    {
                        for (int i = 0; i < mCheckArr.length; i++)
                        {
                            if (mCheckArr[i])
                            {
                                isOneNameChecked = true;
                                break;
                            }
                        }
                    }
                    positiveButton.setEnabled(isOneNameChecked);
                }
            }
        }

    }

    private void setCardModelCheckState(int which, boolean isChecked)
    {
        if (mCheckArr != null)
        {
            // which is the list position reported by the dialog and indexes the array built from
            // the same list.
            mCheckArr[which] = isChecked;
        }
    }

    /**
     * Interrupt only sets the thread's interrupt status; whether a save stops depends on
     * ContactsUtil.addLocalContact checking it.
     */
    protected void stopSaveThrad()
    {
        if (mThread != null && mThread.isAlive())
            mThread.interrupt();
    }

    /**
     * Only cards with mIsNewCard set are considered. With auto-save on, each is saved straight
     * away on its own thread. With it off, they are offered in the multi-choice dialog, e.g. three
     * cards of which two are new give a dialog of two unchecked names. If none are new, the dialog
     * call receives an empty list and returns without showing anything.
     */
    public void addToContact(Context context, List<CardModel> cardList)
    {
        if (cardList == null || cardList.size() <= 0)
            return;
        UserPreferences mUserPreferences = UserPreferences.getInstance(context);
        if (mUserPreferences != null)
        {
            boolean bAutoSave = mUserPreferences.GetAutoSaveToPhonebook();
            if (bAutoSave)
            {
                for (CardModel card : cardList)
                {
                    if (card.mIsNewCard)
                    {
                        addToContact(context, card);
                    }
                }
            }
            else
            {
                List<CardModel> newCardList = new ArrayList<CardModel>();
                if (newCardList != null)
                {
                    for (CardModel card : cardList)
                    {
                        if (card.mIsNewCard)
                        {
                            newCardList.add(card);
                        }
                    }
                    this.alertSaveCardDialog(context, newCardList);
                }
            }
        }

    }

    /**
     * Shows the spinner only when auto-save is off, then runs the save on a new thread; the
     * runnable must be created after displayProgressDialog because it captures mProgressDialog
     * when constructed.
     */
    private void addToContact(final Context context, final CardModel card)
    {
        UserPreferences mUserPreferences = UserPreferences.getInstance(context.getApplicationContext());

        if (mUserPreferences != null)
        {
            boolean bAutoSave = mUserPreferences.GetAutoSaveToPhonebook();
            if (!bAutoSave)
                displayProgressDialog(context);

            AddToContactRunnable mRunnable = new AddToContactRunnable();

            if (mRunnable != null)
            {
                mRunnable.initParams(context, card);
                // Overwrites mThread, so when several cards are saved together only the last
                // thread remains reachable for interruption.
                mThread = new Thread(mRunnable);
                if (mThread != null)
                    mThread.start();
            }
        }
    }

    /**
     * Saves card i of mCardModelList for every checked entry i of mCheckArr, relying on both
     * having been built from the same list.
     */
    private void addToContact(Context context)
    {
        if (mCheckArr != null && mCardModelList != null && mCardModelList.size() > 0)
        {
            for (int i = 0; i < mCheckArr.length; i++)
            {
                if (mCheckArr[i])
                    addToContact(context, mCardModelList.get(i));
            }
        }
    }

    private void displayProgressDialog(final Context context)
    {
        mProgressDialog = new ProgressDialog(context);

        if (mProgressDialog != null)
        {
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(context.getResources().getString(R.string.is_saveing_card));

            // The listener returns false, so the key is not consumed and the dialog's default
            // handling still applies; it only records that the user left the spinner.
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_BACK:
                            theThreadNotRunning = true;
                            break;

                        default:
                            break;
                    }

                    return false;
                }
            });

            mProgressDialog.show();
        }
    }

    private void showAddToContactSuccess(final Context context)
    {
        // Skips the toast when the back key was pressed on the spinner; the post moves the toast
        // from the save thread onto mHandler's thread.
        if (context == null || mHandler == null || theThreadNotRunning)
            return;

        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ToastUtil.showToast(context, Toast.LENGTH_LONG, R.string.rec_card_comfirm_add_to_contacts_message_success);
            }
        });
    }

    private void showAddToContactFail(final Context context)
    {
        // Same rules as showAddToContactSuccess, with the failure message.
        if (context == null || mHandler == null || theThreadNotRunning)
            return;

        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ToastUtil.showToast(context, Toast.LENGTH_LONG, R.string.rec_card_comfirm_add_to_contacts_message_false);
            }
        });
    }

    /**
     * Holds one card and its context, set through initParams before the thread starts; run saves
     * the card, closes the spinner it captured and reports the outcome.
     */
    private class AddToContactRunnable implements Runnable
    {
        private Context   mContext = null;
        private CardModel mCard    = null;
        // The spinner shown for this card, if any, taken when the runnable is created.
        private ProgressDialog mDialog = mProgressDialog;

        public void initParams(Context ctx, CardModel card)
        {
            mContext = ctx;
            mCard = card;
        }

        @Override
        public void run()
        {
            // Clears the mute flag on entry, so a back press only silences saves that finish
            // before another save thread starts.
            theThreadNotRunning = false;

            if (mCard != null && mContext != null)
            {
                boolean isSucess = ContactsUtil.addLocalContact(mContext, mCard);

                // The spinner is closed after the save returns and before the toast is posted,
                // whether the save succeeded or failed.
                if (mDialog != null && mDialog.isShowing())
                    mDialog.cancel();

                if (isSucess)
                {
                    showAddToContactSuccess(mContext);
                }
                else
                {
                    showAddToContactFail(mContext);
                }
            }
            else
            {
                // With no card or context nothing is saved and no toast is shown, but the spinner
                // is still closed.
                if (mDialog != null && mDialog.isShowing())
                    mDialog.cancel();
            }
        }
    }

    /**
     * Returns false for any null argument or when no ReplyCardAPI is available. Otherwise it
     * returns the result of replying to the sender's user id with this user's card id and version,
     * the numbers turned into strings.
     */
    public boolean sendBackCard(Context context, CardModel receriveCardModel, CardModel myCardModel)
    {
        if (context == null || receriveCardModel == null || myCardModel == null)
            return false;

        boolean ret = false;

        ReplyCardAPI mApi = ReplyCardAPI.getInstance(context);

        if (mApi != null)
        {
            ret = mApi.replyCard(String.valueOf(receriveCardModel.mUserId), myCardModel.mId, String.valueOf(myCardModel.mVersion));
        }

        return ret;
    }

    /**
     * Looks the card up only when a last-login user id is stored, though that id is not passed to
     * the lookup; with no stored user or a null context the result is null.
     */
    private CardModel getSendBackCard(Context context, int cardId)
    {
        CardModel cardModel = null;

        if (context == null)
            return cardModel;

        MyCardDBManager mDbManager = new MyCardDBManager(context);

        if (mDbManager != null)
        {
            UserPreferences mUserPreferences = UserPreferences.getInstance(context.getApplicationContext());

            if (mUserPreferences != null)
            {
                String userId = mUserPreferences.GetLastLoginUserId();
                if (userId != null)
                {
                    if (cardId > 0)// 按指定的cardId获取名片
                    {
                        cardModel = mDbManager.getCard(cardId);
                    }
                    else// 未指定名片时取默认名片
                    {
                        cardModel = mDbManager.getDefaultCard();
                    }
                }
            }
        }

        return cardModel;
    }

    public CardModel getDefaultReplyCardModel(Context context, int cardId)// cardId不大于0时采用默认名片，大于0表示指定使用该card回复
    {
        return getSendBackCard(context, cardId);
    }
}
