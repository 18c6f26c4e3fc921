/*
 * Gives the received-contacts screen its card list, a refresh, a reply launcher and a way to clear
 * a card's new flag. Each method forwards to the shared ReceiveCardDataControl for the given
 * context or starts an Activity. The one instance is created lazily and keeps no state.
 */
package com.obtedor.xcard.activity.implement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obtedor.xcard.activity.ReplyActivity;
import com.obtedor.xcard.activity.interfaces.ReceivedContactsActivityInterface;
import com.obtedor.xcard.data.ReceiveCardDataControl;
import com.obtedor.xcard.database.model.CardModel;

import java.util.List;

/**
 * 
 * @Description : ReceivedContactsActivity接口实现类    
 **/

public class ReceivedContactsActivityImpl implements ReceivedContactsActivityInterface
{
    private static ReceivedContactsActivityImpl mInstance = null;

    public static ReceivedContactsActivityImpl getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new ReceivedContactsActivityImpl();
        }
        return mInstance;
    }

    private ReceivedContactsActivityImpl()
    {
    }

    public List<CardModel> getReceivedContactCards(Context ctx)
    {
        List<CardModel> ret = null;
        if (ctx != null)
        {
            ReceiveCardDataControl mDataControl = ReceiveCardDataControl.getInstance(ctx);
            if (mDataControl != null)
            {
                ret = mDataControl.getContactCards();
            }
        }
        return ret;
    }

    /**
     * Asks the data control to sync contact cards with the arguments true and false and the
     * class's updateNumber. Reports true only when the returned count is positive; zero, a
     * negative count, or a missing context or control give false.
     */
    public boolean refresh(Context ctx)
    {
        boolean ret = false;
        if (ctx != null)
        {
            ReceiveCardDataControl mDataControl = ReceiveCardDataControl.getInstance(ctx);

            if (mDataControl != null)
            {
                int count = mDataControl.syncContactCard(true, false, ReceiveCardDataControl.updateNumber);
                if (count <= 0)
                {
                    ret = false;
                }
                else
                {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * ctx must be an Activity embedded in a parent, since the request goes through getParent();
     * the result for request code 101 therefore arrives at the parent's onActivityResult.
     */
    public void reply(Context ctx, CardModel card)
    {
        if (ctx != null && card != null)
        {
            Intent mIntent = new Intent(ctx, ReplyActivity.class);

            mIntent.putExtra("reply_activity_intent_key", card);
            ((Activity) ctx).getParent().startActivityForResult(mIntent, 101);
        }
    }

    /**
     * Passes false as the new-card state for card; returns false when the context or control is
     * missing.
     */
    public boolean setCardState(Context context, CardModel card)
    {
        boolean ret = false;
        if (context != null)
        {
            ReceiveCardDataControl mDataControl = ReceiveCardDataControl.getInstance(context);
            if (mDataControl != null)
            {
                ret = mDataControl.setNewCardState(card, false);
            }
        }

        return ret;
    }

}
