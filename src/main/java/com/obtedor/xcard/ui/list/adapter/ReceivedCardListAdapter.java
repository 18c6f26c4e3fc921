/*
 * Shows received cards as inflated rows with a logo, a new-card marker, a name, a company and a
 * reply button. getChildView inflates the row layout and binds it through initView, whose six
 * steps each look up their view through an overridable id hook. updateChildView ignores the view
 * it is given and inflates a fresh row on every call. A row tap goes to onItemClick and a release
 * on the reply button goes to onButtonClick, both on the CardListCallback. The button is hidden
 * when the card needs no reply or when the user's auto-reply preference is on.
 */
package com.obtedor.xcard.ui.list.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.MyImageView;
import com.obtedor.xcard.ui.callback.CardListCallback;
import com.obtedor.xcard.util.UserPreferences;

import java.util.List;

/**
 * 卡片列表 Adapter
 */
public class ReceivedCardListAdapter extends BaseCardListAdapter{
    
    /**
     * Created once in the constructor from the context that the base class stores.
     */
    protected LayoutInflater mInflater = null;
    
    public ReceivedCardListAdapter(Context context, List<CardModel> cardList, CardListCallback callback){
        super(context, cardList, callback);
        this.mInflater = LayoutInflater.from(mContext);
    }
    
    /**
     * Takes Object because the base adapter is used without a type argument; the card is cast to
     * CardModel when it is bound.
     */
    @Override
    protected View getChildView(Object card){
        
        View view = null;
        
        if (null != mInflater && null != card) {
            
            // Inflates a new row on each call; a null inflater or a null card gives a null view.
            view = mInflater.inflate(getViewResId(), null);
            
            if (null == view) {
                view = null;
            } else {
                initView(view, (CardModel)card);
            }
        }
        
        return view;
    }
    
    /**
     * Each id hook lets a subclass point a binding step at a different layout.
     */
    protected int getViewResId() {
        return R.layout.module_card_list_item;
    }
    
    protected int getLogoImageViewResId() {
        return R.id.card_list_item_module_myImageView_logo;
    }
    
    protected int getNewIconImageViewResId() {
        return R.id.card_list_item_module_myImageView_new;
    }
    
    protected int getNameTextViewResId() {
        return R.id.card_list_item_module_textView_name;
    }
    
    protected int getCompanyTextViewResId() {
        return R.id.card_list_item_module_textView_company;
    }
    
    protected int getReplyButtonViewResId() {
        return R.id.card_list_item_module_button_reply;
    }
    
    /**
     * Label for the reply button, read by initReplyButton.
     */
    protected int getButtonTextResID(){
        return R.string.reply;
    }
    
    protected void initView(View view, final CardModel card) {
        // A card whose id is 0 is left unbound.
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
            // 6.设置卡片回复按钮视图对象
            initReplyButton(view, card);
        }
    }
    
    protected void initItemOnClickListener(View view, final CardModel card) {
        // Without a callback no listener is attached, so the click handler can call mCallback
        // without a null check.
        if (null != view && null != mCallback) {
            view.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mCallback.onItemClick(card);
                }
            });
        }
    }
    
    protected void initLogo(View view, CardModel card) {
        if (null != view && null != card) {
            MyImageView cardLogoImageView = (MyImageView) view.findViewById(getLogoImageViewResId());
            if (null != cardLogoImageView) {
                // 首先设置为默认图片
                cardLogoImageView.setImageResource(R.drawable.logopic);
                // 再设置名片的 Logo 图片
                if (null != card.mLogo && card.mLogo.trim().length() > 0) {
                    cardLogoImageView.setImageURI(Uri.parse(card.mLogo));
                }
            }
        }
    }
    
    protected void initNewIcon(View view, CardModel card) {
        if (null != view && null != card) {
            MyImageView cardNewIconImageView = (MyImageView) view.findViewById(getNewIconImageViewResId());
            if (null != cardNewIconImageView) {
                // GONE removes the marker's space when the card is not new.
                if(card.mIsNewCard){
                    cardNewIconImageView.setVisibility(View.VISIBLE);
                } else {
                    cardNewIconImageView.setVisibility(View.GONE);
                }
            }
        }
    }
    
    protected void initName(View view, CardModel card) {
        if (null != view && null != card) {
            TextView cardNameTextView = (TextView) view.findViewById(getNameTextViewResId());
            if (null != cardNameTextView) {
                // The text color is forced to black on every bind.
                cardNameTextView.setTextColor(Color.BLACK);
                cardNameTextView.setText(card.mName);
            }
        }
    }
    
    protected void initCompany(View view, CardModel card) {
        if (null != view && null != card) {
            TextView cardCompanyTextView = (TextView) view.findViewById(getCompanyTextViewResId());
            if (null != cardCompanyTextView) {
                cardCompanyTextView.setTextColor(Color.BLACK);
                // An empty or null company hides the view entirely, so the row closes up the gap.
                if (null != card.mCompany && card.mCompany.length() > 0) {
                    cardCompanyTextView.setVisibility(View.VISIBLE);
                    cardCompanyTextView.setText(card.mCompany);
                } else {
                    cardCompanyTextView.setVisibility(View.GONE);
                }
            }
        }
    }
    
    protected void initReplyButton(View view, final CardModel card) {
        if (null != view && null != card) {
            final Button reply = (Button) view.findViewById(getReplyButtonViewResId());
            if (null != reply) {
                reply.setText(getButtonTextResID());
                if (null != mCallback) {
                    // The touch listener swaps the pressed and normal backgrounds by hand and
                    // fires onButtonClick on ACTION_UP. A cancel only restores the normal
                    // background.
                    reply.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                reply.setBackgroundResource(R.drawable.btn_default_small_pressed);
                                break;
                            case MotionEvent.ACTION_UP:
                                reply.setBackgroundResource(R.drawable.btn_default_small_normal);
                                mCallback.onButtonClick(card);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                reply.setBackgroundResource(R.drawable.btn_default_small_normal);
                                break;
                            default:
                                break;
                            }
                            // Returning false leaves the event unconsumed, so the button's own
                            // touch handling still runs.
                            return false;
                        }
                    });
                }
                  
                // 读取用户设置
                UserPreferences mUserPreferences = UserPreferences.getInstance(mContext);
                // mIsNeedReply sets visibility first; the preference check below runs last, so it
                // overrides. For example, a card that needs a reply still hides its button when
                // auto-reply is on.
                if(card.mIsNeedReply)
                    reply.setVisibility(View.VISIBLE);
                else {
                    reply.setVisibility(View.GONE);
                }
                // 如果自己选择了自动回复，则回复按钮隐藏
                if (null != mUserPreferences && mUserPreferences.getAutoReplyCard()) {
                    reply.setVisibility(View.GONE);
                }
                
            }
        }
    }

    /**
     * The passed view is never reused; each update inflates and binds a new row.
     */
    @Override
    protected View updateChildView(View v, Object card){
        return getChildView((CardModel)card);
    }
}
