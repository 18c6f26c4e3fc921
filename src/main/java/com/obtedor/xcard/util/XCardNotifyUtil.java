/*
 * Builds and posts two status notifications, one for network trouble and one for location trouble.
 * Each method fills a fresh NotifyUtil.NotifyUtilParams with the launcher icon, the app name, a
 * message string, its own id and a settings intent from SystemIntentsUtil, then hands it to
 * NotifyUtil.setNotify.
 */
package com.obtedor.xcard.util;

import android.content.Context;

import com.obtedor.xcard.R;
import com.ralbera.middleware.util.NotifyUtil;
import com.ralbera.middleware.util.SystemIntentsUtil;

public class XCardNotifyUtil
{
    //notify for network error
    private final static int NOFIFY_ID_NETWORK_ERROR = 1;
    //notify for location error
    private final static int NOFIFY_ID_LOCATION_ERROR = 2;
    //set network error notify
    public static void networkError(Context context)
    {
        // A null context posts nothing and reports no error.
        if (context != null)
        {
            NotifyUtil.NotifyUtilParams notifyParams = new NotifyUtil.NotifyUtilParams();
            if (notifyParams != null)
            {
                notifyParams.mIcon = R.drawable.ic_launcher;
                notifyParams.mMessage = R.string.network_error;
                notifyParams.mNotifyId = NOFIFY_ID_NETWORK_ERROR;
                notifyParams.mNotifyName = R.string.app_name;
                // Attaches the intent from SystemIntentsUtil.getNetworkSettingIntent(); the
                // location variant differs only in its message, id and intent.
                notifyParams.mIntent = SystemIntentsUtil.getNetworkSettingIntent();
                NotifyUtil.setNotify(context, notifyParams);
            }
        }
    }

    //set location error notify
    public static void LocationError(Context context) {
        // Same steps as networkError, with the location message, the location id and the location
        // settings intent.
        if (context != null) {
            NotifyUtil.NotifyUtilParams notifyParams = new NotifyUtil.NotifyUtilParams();
            if (notifyParams != null) {
                notifyParams.mIcon = R.drawable.ic_launcher;
                notifyParams.mMessage = R.string.location_error;
                notifyParams.mNotifyId = NOFIFY_ID_LOCATION_ERROR;
                notifyParams.mNotifyName = R.string.app_name;
                notifyParams.mIntent = SystemIntentsUtil.getLcationSettingIntent();
                NotifyUtil.setNotify(context, notifyParams);
            }
        }
    }
}
