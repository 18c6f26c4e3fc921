/*
 * Builds command text messages and sends them through SmsUtil to one fixed service number. A
 * single instance keeps the first context it is given. Each message is key:value pairs joined by
 * "-". sendPhoneNumber sends the sender's uid, and sendCard sends an exchange command with the
 * sender's uid, card id, card version and the receiving phone number.
 */
package com.obtedor.xcard.sms;

import android.content.Context;

import com.ralbera.middleware.util.SmsUtil;

public class KhhSmsManager 
{
	protected final String KHH_SMS_SERVER_NUMBER = "10690000000000";	//服务号码
	protected final String KHH_SMS_COMMAND = "cmd";							//命令
	protected final String KHH_SMS_COMMAND_PHONE_NUMBER = "phone_num";		//发送手机号码
	protected final String KHH_SMS_COMMPAND_SEPARATOR = "-";				//命令之间的分隔符
	protected final String KHH_SMS_UID = "uid";								//发送者的识别ID
	protected final String KHH_SMS_SEPARATOR = ":";							//命令和数据之间的分隔符
	protected final String KHH_SMS_COMMAND_EXCHANGE = "exchange";			//交换命令
	protected final String KHH_SMS_CARD_ID = "card_id";						//发送者携带的card的identity
	protected final String KHH_SMS_VERSION = "version";						//如果携带card的话，该字段表示card的版本
	protected final String KHH_SMS_RECEIVER_PHONE = "receiver_phone";		//交换者的手机号码
	private Context mContext = null;
	/**
	 * Protected so that subclasses can build their own instance; other callers go through
	 * getInstance.
	 */
	protected KhhSmsManager(Context context)
	{
		mContext = context;
	}
	
	private static KhhSmsManager mInstance = null;
	/**
	 * The first non-null context creates the instance, and later contexts are ignored. A null
	 * context before that returns null, so callers must check the result.
	 */
	public static KhhSmsManager getInstance(Context context)
	{
		if(mInstance == null && context != null)
		{
			mInstance = new KhhSmsManager(context);
		}
		return mInstance;
	}
	
	/**
	 * Returns false on a null uid or context, otherwise SmsUtil's result; for uid "42" the text is
	 * "cmd:phone_num-uid:42".
	 */
	public boolean sendPhoneNumber(String uid)
	{
		boolean retValue = false;
		do
		{
			if(uid == null)
			{
				break;
			}
			if(mContext == null)
			{
				break;
			}
			StringBuffer strBuf = new StringBuffer();
			if(strBuf == null)
			{
				break;
			}
			strBuf.append(KHH_SMS_COMMAND);
			strBuf.append(KHH_SMS_SEPARATOR);
			strBuf.append(KHH_SMS_COMMAND_PHONE_NUMBER);
			strBuf.append(KHH_SMS_COMMPAND_SEPARATOR);
			strBuf.append(KHH_SMS_UID);
			strBuf.append(KHH_SMS_SEPARATOR);
			strBuf.append(uid);
			retValue = SmsUtil.sendTextSms(mContext, KHH_SMS_SERVER_NUMBER, strBuf.toString());
		}while(false);
		return retValue;
	}
	
	/**
	 * Returns false for a null sid or phone number or a card id of 0 or less; the version is not
	 * checked. For sid "s1", card 7, version 2 and phone "123" the text is
	 * "cmd:exchange-uid:s1-card_id:7-version:2-receiver_phone:123".
	 */
	public boolean sendCard(String mySid, int myCardId, int myCardVersion, String toPhoneNumber)
	{
		boolean retValue = false;
		do
		{
			if(mySid == null)
			{
				break;
			}
			if(myCardId <= 0)
			{
				break;
			}
			if(toPhoneNumber == null)
			{
				break;
			}
			if(mContext == null)
			{
				break;
			}
			StringBuffer strBuf = new StringBuffer();
			if(strBuf == null)
			{
				break;
			}
			strBuf.append(KHH_SMS_COMMAND);
			strBuf.append(KHH_SMS_SEPARATOR);
			strBuf.append(KHH_SMS_COMMAND_EXCHANGE);
			strBuf.append(KHH_SMS_COMMPAND_SEPARATOR);
			strBuf.append(KHH_SMS_UID);
			strBuf.append(KHH_SMS_SEPARATOR);
			strBuf.append(mySid);
			strBuf.append(KHH_SMS_COMMPAND_SEPARATOR);
			strBuf.append(KHH_SMS_CARD_ID);
			strBuf.append(KHH_SMS_SEPARATOR);
			strBuf.append(myCardId);
			strBuf.append(KHH_SMS_COMMPAND_SEPARATOR);
			strBuf.append(KHH_SMS_VERSION);
			strBuf.append(KHH_SMS_SEPARATOR);
			strBuf.append(myCardVersion);
			strBuf.append(KHH_SMS_COMMPAND_SEPARATOR);
			strBuf.append(KHH_SMS_RECEIVER_PHONE);
			strBuf.append(KHH_SMS_SEPARATOR);
			strBuf.append(toPhoneNumber);
			retValue = SmsUtil.sendTextSms(mContext, KHH_SMS_SERVER_NUMBER, strBuf.toString());
		}while(false);
		return retValue;
	}
}
