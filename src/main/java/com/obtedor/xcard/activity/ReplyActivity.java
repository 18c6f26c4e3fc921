/*
 * Lets the user reply to a received card by sending back one of their own cards, shown in a
 * preview first. onCreate posts init, which reads both cards from the intent, wires the buttons
 * and builds the CardModule preview. Reply runs sendBackCard on the KhhThreadPool behind a
 * spinner. On success it marks the received card as replied and finishes with RESULT_OK. A user
 * with several cards can pick another in MyCardsActivity, and the preview is rebuilt from the
 * returned intent. mThreadIsStop, set by Back on the spinner, suppresses the result toasts and the
 * finish.
 */
package com.obtedor.xcard.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obtedor.xcard.R;
import com.obtedor.xcard.XCardBaseActivity;
import com.obtedor.xcard.activity.implement.ReceiveIncomingCardImpl;
import com.obtedor.xcard.activity.implement.ReplyCardActivityImpl;
import com.obtedor.xcard.activity.interfaces.ReceiveIncomingCardInterface;
import com.obtedor.xcard.activity.interfaces.ReplyCardActivityInterface;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.callback.CardModuleCallback;
import com.obtedor.xcard.ui.module.CardModule;
import com.obtedor.xcard.util.ToastUtil;
import com.ralbera.middleware.threads.KhhThreadPool;

public class ReplyActivity extends XCardBaseActivity
{
    /**
     * Extra key under which the received card, a Serializable CardModel, is read from the
     * launching intent.
     */
    public static final String JHH_REPLAY_ACTIVITY_INTENT_KEY = "reply_activity_intent_key"; //$NON-NLS-1$

    /**
     * Card to send back. It starts from the "card" extra or mApi's default and is replaced when
     * the user picks another card.
     */
    private CardModel mReplyCardModel = null;

    private Context mContext = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Set to true by the spinner's Back key and reset to false at the start of each reply run.
     * replySuccess and replyFailed read it after the send finishes.
     */
    private boolean mThreadIsStop = false;

    /**
     * Current preview view inside cardViewLayout; it is removed and replaced on each refresh.
     */
    private View view = null;
    private LinearLayout cardViewLayout = null;

    private CardModule mCM = null;

    /**
     * Card being replied to. initIntentInfo reads it only while it is null, so a result intent
     * from MyCardsActivity cannot replace it.
     */
    private CardModel receiveCard = null;

    private static final int JHH_REPLY_DEFAULT_INT = -1;

    /**
     * Request code that ties the MyCardsActivity result to refreshCard in onActivityResult.
     */
    private static final int KHH_REQUEST_CODE_REPLY_CARD = 101;

    private ReplyCardActivityInterface mApi = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);

        mApi = ReplyCardActivityImpl.getIntstance(this);

        mContext = this;

        // init is posted rather than called directly, so the view setup runs after onCreate
        // returns. An activity result can therefore arrive before mCM exists, which refreshCard
        // allows for.
        if (mHandler != null)
        {
            mHandler.post(new Runnable()
            {
                public void run()
                {
                    init();
                }
            });
        }
    }

    protected void init()
    {
        initIntentInfo(null);

        initReplyButton();

        initOtherButton();

        initCardView();
    }


    /**
     * With null it reads the launching intent; with a result intent it reads that one instead. The
     * "card" extra always overwrites mReplyCardModel, and mApi's default card is used when that
     * extra is absent.
     */
    private void initIntentInfo(Intent intent)
    {
        if (intent == null)
        {
            intent = getIntent();
            if (intent == null)
            {
                return;
            }
        }

        if (receiveCard == null)
            receiveCard = (CardModel) intent.getSerializableExtra(JHH_REPLAY_ACTIVITY_INTENT_KEY);

        mReplyCardModel = (CardModel) intent.getSerializableExtra("card");
        if (mReplyCardModel == null
                && mApi != null)
        {
            mReplyCardModel = mApi.getDefaultReplyCardModel();
        }
    }

    private void initReplyButton()
    {
        Button replyButton = (Button)findViewById(R.id.reply_activity_reply_button);
        if (replyButton != null)
        {
            replyButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    replyInThread();
                }
            });
        }
    }


    /**
     * Shows the spinner, then on a pool thread sends the card. Only on success does it update the
     * received card's reply flag. It reports the outcome through replySuccess or replyFailed,
     * which post their UI work to mHandler.
     */
    protected void replyInThread()
    {
        displayProgressDialog(mContext);

        KhhThreadPool mKhhThreadPool = KhhThreadPool.getInstance();
        if (mKhhThreadPool != null)
        {
            mKhhThreadPool.runInThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mThreadIsStop = false;

                    if (mApi == null)
                    {
                        return ;
                    }

                    if (reply())
                    {
                        mApi.updateReplyFlag(receiveCard);

                        replySuccess();
                    }
                    else
                    {
                        replyFailed();
                    }

                    if (mProgressDialog != null
                            && mProgressDialog.isIndeterminate())
                        mProgressDialog.cancel();
                }
            });
        }
    }


    /**
     * Creates a new spinner on each call and keeps it in mProgressDialog so the pool thread can
     * cancel it. The key listener returns false, so Back still gets the dialog's default handling.
     * It also sets mThreadIsStop, which skips the result toast and the finish; the send itself
     * keeps running.
     */
    private void displayProgressDialog(Context context)
    {
        mProgressDialog = new ProgressDialog(context);
        if (mProgressDialog != null)
        {
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置对话框风格
            mProgressDialog.setMessage(context.getResources().getString(R.string.is_replying));
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {// 返回键的响应

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event)
                {
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_BACK:
                            mThreadIsStop = true;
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

    /**
     * Passes the context, the received card and the chosen reply card to ReceiveIncomingCardImpl.
     * A missing implementation counts as a failed reply.
     */
    protected boolean reply()
    {
        ReceiveIncomingCardInterface replyInterface = ReceiveIncomingCardImpl.getInstance();
        if (replyInterface == null)
        {
            return false;
        }

        return replyInterface.sendBackCard(mContext, receiveCard, mReplyCardModel);
    }

    /**
     * The button starts hidden and is shown only when mApi reports more than one own card.
     */
    private void initOtherButton()
    {
        Button otherButton = (Button)findViewById(R.id.reply_activity_other_button);
        if (otherButton != null)
        {
            otherButton.setVisibility(View.GONE);

            if (mApi != null
                    && mApi.getMyCardCount() > 1)
            {
                otherButton.setVisibility(View.VISIBLE);

                otherButton.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        jumpToSelectCard();
                    }
                });
            }
        }
    }


    /**
     * Passes the is_select_card flag to MyCardsActivity. Its RESULT_OK result returns through
     * onActivityResult under KHH_REQUEST_CODE_REPLY_CARD.
     */
    protected void jumpToSelectCard()
    {
        Intent intent = new Intent(this, MyCardsActivity.class);
        if (intent != null)
        {
            intent.putExtra("is_select_card", true);
            startActivityForResult(intent, KHH_REQUEST_CODE_REPLY_CARD);
        }
    }

    /**
     * Builds one preview of mReplyCardModel with fling disabled, links off, the default background
     * and no-op callbacks, and adds it to the layout. Each early return leaves mCM or view null.
     */
    private void initCardView()
    {
        cardViewLayout = (LinearLayout) findViewById(R.id.reply_activity_card_module_view);
        if (cardViewLayout == null)
            return;

        mCM = new CardModule(mContext);
        if (mCM == null)
            return;

        CardModule.Params params = mCM.new Params();
        if (params == null)
            return;

        params.mCard = mReplyCardModel;
        params.mWidth = LinearLayout.LayoutParams.FILL_PARENT;
        params.mHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.mFocusSlideIndex = 0;
        params.mIsForbiddenFling = true;
        params.mIsOpenLinkify = false;
        params.mIsShowDefaultBackground = true;
        params.mCallback = new CardModuleCallback()
        {
            @Override
            public void onFling(int flag)
            {
            }
            @Override
            public void onClick(CardModel card, int flag)
            {
            }
        };
        view = mCM.create(params);
        if (view == null)
            return;

        cardViewLayout.addView(view);
    }

    /**
     * Results other than RESULT_OK return early, before the switch and before super is called.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if(RESULT_OK != resultCode)
            return ;

        switch (requestCode)
        {
            case KHH_REQUEST_CODE_REPLY_CARD:
                refreshCard(data);
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    private void refreshCard(final Intent data)
    {
        // A result delivered before the posted init has built the card module is handled after it.
        if (mCM == null)
        {
            if (mHandler != null)
            {
                mHandler.post(new Runnable()
                {
                    public void run()
                    {
                        if (mCM != null)
                            refreshCard(data);
                    }
                });
            }
            return;
        }

        // The result intent's "card" extra becomes the new reply card before the preview is
        // rebuilt.
        initIntentInfo(data);

        updateCardView();
    }


    /**
     * updateCardModule removes the old preview and prepares fresh params, mCM.update returns the
     * view to show, and that view is added back to the layout.
     */
    private void updateCardView()
    {
        CardModule.Params params = updateCardModule();

        if (mCM != null)
        {
            view = mCM.update(params);
        }

        if (cardViewLayout != null)
        {
            cardViewLayout.addView(view);

            cardViewLayout.refreshDrawableState();
        }
    }


    private CardModule.Params updateCardModule()
    {
        if (cardViewLayout != null)
        {
            cardViewLayout.removeView(view);
        }

        CardModule.Params params = mCM.new Params();
        if(params == null)
        {
            params = null;

            return params;
        }

        params.mCard = mReplyCardModel;
        params.mWidth = LinearLayout.LayoutParams.FILL_PARENT;
        params.mHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.mFocusSlideIndex = 0;
        params.mIsForbiddenFling = true;
        params.mIsOpenLinkify = false;
        params.mIsShowDefaultBackground = true;
        params.mCallback = new CardModuleCallback()
        {
            @Override
            public void onFling(int flag)
            {
            }
            @Override
            public void onClick(CardModel card, int flag)
            {
            }
        };
        view = mCM.create(params);

        return params;
    }

    /**
     * Called on the pool thread. It posts the failure toast unless the user pressed Back on the
     * spinner during the wait.
     */
    public void replyFailed()
    {
        if (mContext != null
                && mHandler != null
                && !mThreadIsStop)
        {
            mHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    ToastUtil.showToast(mContext, Toast.LENGTH_LONG, R.string.reply_failed);
                }
            });
        }
    }

    /**
     * Called on the pool thread. It posts the success toast and the finish unless Back was pressed
     * during the wait.
     */
    public void replySuccess()
    {
        if (mContext != null
                && mHandler != null
                && !mThreadIsStop)
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    ToastUtil.showToast(mContext, Toast.LENGTH_LONG, R.string.reply_success);

                    // 回到列表页面
                    //
                    backToReveiveCardList();
                }
            });
        }
    }

    /**
     * Returns the launching intent unchanged as a RESULT_OK result, then closes the screen.
     */
    protected void backToReveiveCardList()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            setResult(RESULT_OK, intent);

            finish();
        }
    }
}
