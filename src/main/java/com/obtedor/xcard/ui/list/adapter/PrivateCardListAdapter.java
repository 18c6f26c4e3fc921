/*
 * Shows private card-book rows by reusing the received-card row binding. Its initView runs the
 * first five steps of the parent's and leaves out the reply button step. It also swaps the button
 * label resource for the send-to-contact text.
 */
package com.obtedor.xcard.ui.list.adapter;

import android.content.Context;
import android.view.View;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.callback.CardListCallback;

import java.util.List;

/**
 * 私人名片簿列表 Adapter
 */
public class PrivateCardListAdapter extends ReceivedCardListAdapter{

    public PrivateCardListAdapter(Context context, List<CardModel> cardList, CardListCallback callback){
        super(context, cardList, callback);
    }
    
    @Override
    protected void initView(View view, final CardModel card) {
        // An id of 0 leaves the row unbound, as in the parent.
        if (null != view && null != card && card.mId != 0) {
            // 1.设置要点击的 Item 事件监听器
            initItemOnClickListener(view, card);
            // 2.设置卡片 Logo 图片视图对象
            initLogo(view, card);
            // 3.设置卡片是否是新卡标志视图对象
            initNewIcon(view, card);
            // 4.设置卡片用户名视图对象
            initName(view, card);
            // 5.设置卡片公司视图对象
            initCompany(view, card);
        }
    }
    
    @Override
    protected int getButtonTextResID(){
        // Label read by initReplyButton in place of the parent's reply text.
        return R.string.send_card_in_contact;
    }
}
