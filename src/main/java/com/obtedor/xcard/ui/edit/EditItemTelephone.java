/*
 * Edits a card's telephone as a prefixed text row. The row starts from the first number in the
 * card's telephone list, and save() appends the entered text to that list. save() does not
 * validate anything; the phone-number rule is applied only in check().
 */
package com.obtedor.xcard.ui.edit;

import android.content.Context;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.BaseEditItemTextWithPrefix;
import com.ralbera.middleware.util.CheckValidUtil;

import java.util.ArrayList;

public class EditItemTelephone extends BaseEditItemTextWithPrefix {

    public EditItemTelephone(Context context) {
        super(context);
    }

    @Override
    protected <T> int getEditPrefixResId(T data) {
        return R.string.telephone;
    }

    @Override
    protected <T> int getEditHintResId(T data) {
        return R.string.please_input_tel;
    }

    @Override
    protected <T> String getEditDefaultValue(T data) {
        // Null data, or a telephone list that is null or empty, gives null. Otherwise only element
        // 0 is used, so a card with ["111","222"] starts with "111".
        String str = null;
        if (data != null) {
            CardModel cardModel = (CardModel) data;
            if (cardModel != null) {
                if (cardModel.mTelephoneList == null || cardModel.mTelephoneList.size() <= 0) {
                    //Do Nothing
                } else {
                    str = cardModel.mTelephoneList.get(0);
                }
            }
        }
        return str;
    }
    
    public boolean check(){
    	boolean ret = true;
    	// Null or empty text passes. Only non-empty text is checked, and a failure sets the
    	// telephone_check error and returns false.
    	String tel = getValue(null);
    	if(tel != null && tel.length() > 0){
    		if(!isAccountValid(tel)){
    			setEditError(R.string.telephone_check, null);
        		ret  = false;
    		}
    	}
    	
    	return ret;
    }
    
    private boolean isAccountValid(String tel){
    	boolean ret = false;
    	ret = CheckValidUtil.isValidTelePhoneNum(tel);
    	return ret;
    }

    @Override
    public <T> boolean save(T data) {
        // data must be a CardModel, or the cast throws ClassCastException. The method returns
        // false only when data is null.
        boolean ret = false;
        if (data != null) {
            CardModel cardModel = (CardModel) data;
            if (cardModel != null) {
                if (cardModel.mTelephoneList == null) {
                    cardModel.mTelephoneList = new ArrayList<String>();
                    if (cardModel.mTelephoneList == null) {
                        return ret;
                    }
                }
                String value = getValue(null);
                // Blank text such as "  " adds nothing, and text already in the list by equals is
                // not added twice. With ["111"], saving "222" gives ["111","222"], while saving
                // "111" leaves the list as it is.
                if (value != null && value.trim().length() > 0) {
                    if (!cardModel.mTelephoneList.contains(value)) {
                        cardModel.mTelephoneList.add(value);
                    }
                }
                // Success is reported even when nothing was added.
                ret = true;
            }

        }
        return ret;
    }

}
