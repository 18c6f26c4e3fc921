/*
 * Supplies the one card-list builder whose rows come from MyCardListAdapter. Building and updating
 * the ListView is inherited.
 */
package com.obtedor.xcard.ui.list;

import android.content.Context;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.callback.CardListCallback;
import com.obtedor.xcard.ui.list.adapter.BaseCardListAdapter;
import com.obtedor.xcard.ui.list.adapter.MyCardListAdapter;

import java.util.List;

public class MyCardList extends BaseCardList {
    
    private static MyCardList mInstance = null;
    
    /**
     * Creates the instance on the first call and then returns it every time. The private
     * constructor makes this the only way to get one.
     */
    public static MyCardList getInstance(){
        if(mInstance == null){
            mInstance = new MyCardList();
        }
        return mInstance;
    }
    
    private MyCardList(){
        
    }
    
    @Override
    protected BaseCardListAdapter<?> createAdapter(Context context,
            List<CardModel> cardList, CardListCallback listener) {
        return new MyCardListAdapter(context, cardList, listener);
    }

}
