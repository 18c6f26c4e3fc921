/*
 * Backs the reply screen: it finds the card to reply with, counts the user's own cards and clears
 * a card's need-reply flag. It uses the context stored by the first non-null getIntstance call.
 */
package com.obtedor.xcard.activity.implement;

import android.content.Context;

import com.obtedor.xcard.activity.interfaces.ReceiveIncomingCardInterface;
import com.obtedor.xcard.activity.interfaces.ReplyCardActivityInterface;
import com.obtedor.xcard.data.MyCardDataControl;
import com.obtedor.xcard.database.manager.CardDBManager;
import com.obtedor.xcard.database.model.CardModel;

/**
 * 
 * @Description : 回复名片页面接口实现类    
 **/
public class ReplyCardActivityImpl implements ReplyCardActivityInterface
{
    private static ReplyCardActivityImpl mInstance = null;
    private Context                      mContext  = null;

    private ReplyCardActivityImpl(Context context)
    {
        mContext = context;
    }

    public static ReplyCardActivityImpl getIntstance(Context context)
    {
        if (mInstance == null && context != null)
        {
            mInstance = new ReplyCardActivityImpl(context);
        }
        return mInstance;
    }

    /**
     * Passes cardId 0 to ReceiveIncomingCardImpl, which means the default card rather than a
     * specific one.
     */
    public CardModel getDefaultReplyCardModel()
    {
        if (mContext == null)
            return null;

        ReceiveIncomingCardInterface mReceiveIncomingCardInterface = ReceiveIncomingCardImpl.getInstance();

        if (mReceiveIncomingCardInterface != null)
        {
            return mReceiveIncomingCardInterface.getDefaultReplyCardModel(mContext, 0);
        }

        return null;
    }

    /**
     * Returns 0 when no MyCardDataControl is available.
     */
    public int getMyCardCount()
    {
        MyCardDataControl mDBControl = MyCardDataControl.getInstance(mContext);
        if (mDBControl == null)
            return 0;

        return mDBControl.getMyCardCount();
    }

    /**
     * Acts only on a card whose mIsNeedReply is true: the flip below then always sets it to false
     * before the card is written back through CardDBManager.
     */
    public void updateReplyFlag(CardModel card)
    {
        if (card == null || card.mIsNeedReply == false)
            return;

        CardDBManager mCardDB = CardDBManager.getInstance(mContext);

        if (mCardDB != null)
        {
            card.mIsNeedReply = !card.mIsNeedReply;
            mCardDB.updateCard(card);
        }
    }
}
