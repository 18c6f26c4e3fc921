/*
 * Supplies the search string for a CardModel: the name, then each mobile number, then the company.
 */
package com.obtedor.xcard.ui.search;

import com.obtedor.xcard.database.model.CardModel;

public class ReceivedContactsQuickSearchTbl extends BaseQuickSearchTbl{
	
	/**
	 * The raw superclass type makes the parameter Object, so any argument that is not a CardModel
	 * fails at the cast.
	 */
	@Override
	protected String buildSearchKey(Object objCard){
		if (objCard == null)	return null;
		//////////////////////////////
		CardModel card = (CardModel)objCard;
		//////////////////////////////
		//############################################
		// Name + Mobie + Company
		//############################################
		StringBuffer strBuffer = new StringBuffer();
		if (strBuffer == null)		return null;
		//#### Name ####
		if (card.mName != null){
			String bufStr = doBuildString(card.mName);
			if (bufStr != null){
				strBuffer.append(bufStr);
			}
		}
		//#### Mobie ####
		if (card.mMoblieList != null && card.mMoblieList.size() > 0){
			for (String telNum : card.mMoblieList){
				// Each number is followed by a space, so "123" and "456" add "123 456 ". This code
				// adds no separator around the name and company parts.
				strBuffer.append(telNum);
				strBuffer.append(" ");
			}
		}
		//#### Company ####
		if (card.mCompany != null && card.mCompany.trim().length() > 0){
			String bufStr = doBuildString(card.mCompany);
			if (bufStr != null){
				strBuffer.append(bufStr);
			}
		}
		String keyStr = strBuffer.toString();
		return keyStr;
	}

}
