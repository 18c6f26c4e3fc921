/*
 * Records a check-in for one of the user's cards and finds the user's company card. The instance
 * keeps the context from the first getInstance call, even a null one. For each check-in it reads
 * the device IMEI and the stored location from UserPreferences.
 */
package com.obtedor.xcard.activity.implement;

import android.content.Context;

import com.obtedor.xcard.activity.interfaces.SignInInterface;
import com.obtedor.xcard.database.manager.MyCardDBManager;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.http.api.company.SignInAPI;
import com.obtedor.xcard.util.UserPreferences;
import com.ralbera.middleware.util.SystemUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 
 * @Description : 接口实现类    
 **/
public class SignInImpl implements SignInInterface
{
    private static SignInImpl    instance = null;
    private Context              mContext = null;

    private SignInImpl(Context ctx)
    {
        this.mContext = ctx;
    }

    public static SignInImpl getInstance(Context ctx)
    {
        if (instance == null)
        {
            instance = new SignInImpl(ctx);
        }
        return instance;
    }

    /**
     * Returns false without calling the API when cardId is 0 or negative, or when the API or
     * preferences are unavailable. Otherwise it returns the API's result for the card with the
     * device token, country, province, city, address, longitude and latitude.
     */
    @Override
    public boolean signIn(int cardId) throws UnsupportedEncodingException
    {
        if (cardId > 0)
        {
            SignInAPI mApi = SignInAPI.getInstance(mContext);
            UserPreferences mUserPreferences = UserPreferences.getInstance(mContext);
            if (mApi != null && mUserPreferences != null)
            {
                double longtitude = mUserPreferences.getLongitude();
                double latitud = mUserPreferences.getLatitude();

                String deviceToken = SystemUtil.getIMEI(mContext);
                String country = mUserPreferences.getLocationAddressCountry();
                String province = mUserPreferences.getLocationAddressProvince();
                String city = mUserPreferences.getLocationAddressCity();
                String detailAddress = mUserPreferences.getLocationAddress();

                return mApi.signIn(cardId, deviceToken, country, province, city, detailAddress, longtitude, latitud);

            }
        }
        return false;
    }

    /**
     * Returns -1 when no MyCardDBManager is available, -2 when the company-card list is null, and
     * otherwise the id of its first card.
     */
    @Override
    public int getCompanyCard()
    {
        MyCardDBManager dbManager = MyCardDBManager.getMyCardInstance(mContext);
        if (dbManager == null)
            return -1;
        List<CardModel> cardModel = dbManager.getCompanyCard();
        if (cardModel == null)
            return -2;
        return cardModel.get(0).mId;
    }

}
