/*
 * Posts a status-bar notification described by a NotifyUtilParams holder, whose message, title and
 * icon are resource ids resolved through the given Context. The notification vibrates, flashes the
 * lights and is removed when tapped, and tapping it opens the holder's intent.
 */
package com.ralbera.middleware.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 功能描述：通知类
 */
public class NotifyUtil
{
	//1、网络连接错误提醒
	public static final int NOFIFY_ID_NETWORK_ERROR = 1;
	
	/**
	 * Every int field must be positive or setNotify returns without posting; a later call with the
	 * same mNotifyId replaces the notification already shown.
	 */
	public static class NotifyUtilParams
	{
		//1、通知栏中显示的提示
		public int mMessage = 0;
		//2、通知id
		public int mNotifyId = 0;
		//3、通知栏中通知图标
		public int mIcon = 0;
		//4、拉藍里面通知名称
        public int mNotifyName = 0;
        //5、跳转的activity对应的intent
        public Intent mIntent = null;
	}
	
	/**
	 * 功能描述：通知栏中放置图标
	 * @param context：当前页面上下文
	 * @param param:参数集合
	 */
	public static void setNotify(Context context, NotifyUtilParams param)
	{
		if(param == null || param.mMessage <= 0 || param.mIcon <= 0 || param.mNotifyId <= 0 || param.mNotifyName <= 0)
		{
			return;
		}
		
	    // The context is not null-checked, so a null context fails here.
	    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);      
	    
	    //实例化通知    
	    Notification notification = new Notification(param.mIcon, context.getString(param.mMessage), System.currentTimeMillis());  
	    if(notification == null)
	    {
	    	return;
	    }
	            
		PendingIntent pi = PendingIntent.getActivity(context, 0, param.mIntent, 0);      
		// This builder result replaces the notification built above and keeps only its timestamp
		// as the when value.
		notification = new Notification.Builder(context).setSmallIcon(param.mIcon).setTicker(context.getString(param.mMessage)).setWhen(notification.when).setContentTitle(context.getString(param.mNotifyName)).setContentText(context.getString(param.mMessage)).setContentIntent(pi).build();
		//震动
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		//灯光
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		//点击通知后其自动消失
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		//把通知手机消息加入通知栏中
		nm.notify(param.mNotifyId, notification);
	}	
}
