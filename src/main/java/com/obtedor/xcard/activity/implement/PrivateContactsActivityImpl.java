/*
 * Supplies the private-contacts screen with its card list. It asks the per-context
 * PrivateCardDataControl for its private cards and converts them with
 * PrivateCardModel.getCardModels. One shared instance is created lazily and holds no state of its
 * own.
 */
package com.obtedor.xcard.activity.implement;

import android.content.Context;

import com.obtedor.xcard.activity.interfaces.PrivateContactsActivityInterface;
import com.obtedor.xcard.data.PrivateCardDataControl;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.PrivateCardModel;

import java.util.List;

/**
 * 
 * @Description : PrivateContactsActivity接口实现类    
 **/
public class PrivateContactsActivityImpl implements PrivateContactsActivityInterface
{
    private static PrivateContactsActivityImpl mInstance    = null;

    public static PrivateContactsActivityImpl getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new PrivateContactsActivityImpl();
        }
        return mInstance;
    }

    private PrivateContactsActivityImpl()
    {
    }

    /**
     * Returns null when ctx is null or no data control is available; otherwise returns whatever
     * the conversion yields for the fetched list.
     */
    public List<CardModel> getCards(Context ctx)
    {
        List<CardModel> ret = null;

        if (ctx != null)
        {
            PrivateCardDataControl mDataControl = PrivateCardDataControl.getInstance(ctx);
            if (mDataControl != null)
            {
                List<PrivateCardModel> privateCardModels = mDataControl.getPrivateCards();

                ret = PrivateCardModel.getCardModels(privateCardModels);
            }
        }
        return ret;
    }

}
