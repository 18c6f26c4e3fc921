/*
 * Registers a user and links a phone number through UserDataControl, using one instance built from
 * the first non-null context.
 */
package com.obtedor.xcard.activity.implement;

import android.content.Context;

import com.obtedor.xcard.activity.interfaces.RegisterActivityInterface;
import com.obtedor.xcard.data.UserDataControl;

/**
 * 
 * @Description : 注册页面接口实现类    
 **/

public class RegisterActivityImpl implements RegisterActivityInterface
{
    private static RegisterActivityImpl mInstance       = null;

    private Context                     mContext        = null;
    private UserDataControl             mUserDataControl= null;

    private RegisterActivityImpl(Context ctx)
    {
        mContext = ctx;
       
        if (ctx != null)
        {
            mUserDataControl = UserDataControl.getInstance(mContext);
        }
    }

    /**
     * Returns null until called with a non-null context; later contexts are ignored because the
     * first one is kept.
     */
    public static RegisterActivityImpl getInstance(Context ctx)
    {
        if (mInstance == null && ctx != null)
        {
            mInstance = new RegisterActivityImpl(ctx);
        }
        return mInstance;
    }

    /**
     * Returns null when no UserDataControl was obtained; otherwise returns whatever register
     * produces.
     */
    public String registerOnline(String userName,String password)
    {
        if (mUserDataControl == null)
            return null;
        
        return mUserDataControl.register(userName, password);
    }
    
    /**
     * Forwards userId to sendPhoneNumberToServer and returns its result.
     */
    public boolean relatePhoneNumWithUserInServerBySms(String userId)
    {
        return mUserDataControl.sendPhoneNumberToServer(userId);
    }
}
