/*
 * Decides whether the guide should run, from values held in UserPreferences; the instance keeps
 * the context from the first non-null getInstence call.
 */
package com.obtedor.xcard.activity.implement;

import android.content.Context;

import com.obtedor.xcard.activity.interfaces.XCardGuideActivityInterface;
import com.obtedor.xcard.util.UserPreferences;

/**
 * 
 * @Description : 用户指南界面实现类   
 *
 **/
public class XCardGuideActivityImpl implements XCardGuideActivityInterface
{

    private static XCardGuideActivityImpl mInstance = null;
    private Context                       mContext  = null;

    private XCardGuideActivityImpl(Context ctx)
    {
        mContext = ctx;
    }

    public static XCardGuideActivityImpl getInstence(Context ctx)
    {
        if (mInstance == null && ctx != null)
        {
            mInstance = new XCardGuideActivityImpl(ctx);
        }
        return mInstance;
    }

    /**
     * Counts as a first run when no preferences object exists, or when no user id, no password and
     * no location address are stored and the latitude is exactly 0.0. For example, a stored user
     * id alone makes it false.
     */
    public boolean isFirstRun()
    {
        boolean isFirst = false;
        UserPreferences mUserPreference = UserPreferences.getInstance(mContext);
        if (mUserPreference == null)
        {
            isFirst = true;
        }
        else
        {
            if ((mUserPreference.GetLastLoginUserId() == null && mUserPreference.GetLastLoginPwd() == null)
                && (0.0 == mUserPreference.getLatitude())
                && mUserPreference.getLocationAddress() == null)
            {
                isFirst = true;
            }
        }
        return isFirst;
    }

}
