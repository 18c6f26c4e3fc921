/*
 * Renders the user's own cards as CardModule views and keeps built views in a CardCache keyed by
 * card id. getChildView builds a view with the slide timer on. updateChildView builds with the
 * timer off, and it chooses between a cached view and a fresh build based on isNewCard and the
 * CardModule stored in the row's tag. Each build replaces the cache entry for its card.
 * updateCardList drops the whole cache before handing the new list to the base class. Taps on a
 * card module go to the callback's onItemClick.
 */
package com.obtedor.xcard.ui.list.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.obtedor.xcard.activity.SendToMobileActivity;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.callback.CardListCallback;
import com.obtedor.xcard.ui.callback.CardModuleCallback;
import com.obtedor.xcard.ui.module.CardModule;
import com.ralbera.middleware.cache.BaseCache;

import java.util.List;

/**
 * 我的名片列表 Adapter
 */
public class MyCardListAdapter extends BaseCardListAdapter<CardModel>{
	/**
	 * Created lazily on the first build and set back to null by updateCardList, so it only holds
	 * views for the current list.
	 */
	private CardCache hashMapCache = null;
	/**
	 * Starts true. When false, new builds hide a visible progress bar and updateChildView always
	 * tries the cache first.
	 */
	private boolean isNewCard = true;
	
	public MyCardListAdapter(Context context, List<CardModel> cardList, CardListCallback callback){
		super(context, cardList, callback);
	}
	
	@Override
	protected View getChildView(CardModel card){
		// Needs the context, the card and the card list before it builds anything; this path
		// starts the slide timer.
		return ((null != mContext) && (null != card) && (null != mCardList)) ? createAndUpdateView(card, true) : null;
	}
	
	/**
     * 创建名片 View 对象，并放入名片列表 View 对象缓存。
     * 
     * @param card                      Card Model
     * @param isNeedTimer               是否需要 Timer 更新，针对幻灯而设置
     * @return  View                    我的名片 View 对象
     */
    private View createAndUpdateView(CardModel card, boolean isNeedTimer){
    
        View view = null;
        
        if (null != card && null != mContext) {
            
            // The cache is created the first time it is needed, and again after updateCardList has
            // cleared it.
            if (null == hashMapCache) {
                hashMapCache = new CardCache();
                if (null == hashMapCache) {
                    return view;
                }
            }
            
            CardModule cardModule = new CardModule(mContext);
            
            if (null != cardModule && null != mCardList){
                
                // Params is an inner class of CardModule, so it must be created through a module
                // instance.
                CardModule.Params params = cardModule.new Params();
                
                if (null != params) {
                    prepareCardModuleParams(params, card, isNeedTimer);
                    
                    view = cardModule.create(params);
                    
                    // Outside new-card mode, a progress bar left showing by the module is hidden
                    // on the built view.
                    if (!isNewCard) {
                        View progressBar = cardModule.getmProgressBar();
                        if (null != progressBar && progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                    
                    if (null != hashMapCache) {
                        // 用新的 View 替换该名片原来的缓存
                        hashMapCache.removeFromCache(card.mId);
                        hashMapCache.addCache(card.mId, view);
                    }
                }
            }
        }
        
        return view;
    }
    
  /**
    * 构建 Item 视图。
    * 如果当前 View 的 Tag 标识不需要刷新模板，则创建新的 View 对象，而不是到 hashMapCache 中去取对应的 View 对象。
    * 
    * @param card                      Card Model
    * @return  View                    我的名片 View 对象
    */
    @Override
    protected View updateChildView(View v, CardModel card){
    
        View view = null;
        
        // With no cache yet, a null card or an id of 0, the view is always built fresh.
        if (null == hashMapCache || null == card || card.mId == 0) {
            view = createAndUpdateView(card, false);
        } else {
            CardModule cardModule = (CardModule) v.getTag();
            // The cache is used when the tag holds no module, when the module's template refresh
            // flag is set, or when isNewCard is false. Only a tagged module with the flag clear in
            // new-card mode forces a rebuild.
            if (null == cardModule || cardModule.getTemplateRefreshFlag() || !isNewCard) {
                view = (View) hashMapCache.getFromCache(card.mId);
                // A cache miss falls back to a fresh build, which also stores the new view.
                if (null == view) {
                    view = createAndUpdateView(card, false);
                }
            } else {
                view = createAndUpdateView(card, false);
            }
        }
        
        return view;
    }
	
	
	/**
	 * Fills the module settings: full width, height that wraps the content, focus on slide 0,
	 * fling disabled, links not made clickable, and the default background shown. The timer
	 * follows isNeedTimer.
	 */
	private void prepareCardModuleParams(CardModule.Params params, CardModel card, boolean isNeedTimer){
		if(null == params || null == card)
			return;
		
		params.mCard = card;
		params.mWidth = LayoutParams.MATCH_PARENT;
		params.mHeight = LayoutParams.WRAP_CONTENT;
		params.mFocusSlideIndex = 0;
		params.mIsForbiddenFling = true;
        params.mIsOpenLinkify = false;
        params.mIsShowDefaultBackground = true;
        params.mIsStartTimerRefreshed = isNeedTimer;
		
		// Fling events are ignored; a click forwards the clicked card to the list callback.
		params.mCallback = new CardModuleCallback() {
			
			@Override
			public void onFling(int newFocusIndex){
			}
			
			@Override
			public void onClick(CardModel card, int focusSlideIndex){
				
				if(null != mCallback){
					mCallback.onItemClick(card);
				}
			}
		};
	}
	
    /**
     * Expects the view's tag to hold the CardModel to send.
     */
    protected void jumpToSendCard(View view) {
        if (null != mContext && null != view && null != view.getTag()) {
            // 1.获取提交的名片 Model
            CardModel card = (CardModel) view.getTag();
            // 2.启动名片发送的 Activity
            if (null != card) {
                Intent intent = new Intent();
                // 将名片 Model 传递给需要启动的 Activity
                intent.putExtra("card_info_for_key", card);
                intent.setClass(mContext, SendToMobileActivity.class);
                mContext.startActivity(intent);
            }
        }
    }
	    
	/**
     * 从表的信息发生变化时，新的表数据更新清单 Adapter， 
     * 然后 Adapter 提醒观察者数据变化
     * 
     * @param cardList  卡片 List 对象
     */
    @Override
    public void updateCardList(List<CardModel> cardList){
    	// Dropping the cache before the base update keeps views built for the old list from being
    	// reused.
    	hashMapCache = null;
        super.updateCardList(cardList);
    }
    
    public void setNewCard(boolean isNewCard) {
        this.isNewCard = isNewCard;
    }
    
    /**
     * Builds a missing entry from the current card list by id.
     */
    public class CardCache extends BaseCache{
        
        @Override
        protected Object createCache(Object key){
        	if(null == mCardList){
        		return null;
        	}
            
            View view = null;
            // The key goes through its string form, so the Integer 42 and the String "42" both
            // resolve to id 42; a key that is not an integer string throws NumberFormatException.
            int id = Integer.valueOf(String.valueOf(key));
        
            for (CardModel card : mCardList) {
                if(id == card.mId){
                    // getChildView goes through createAndUpdateView, which also writes the new
                    // view into hashMapCache.
                    view = getChildView(card);
                    break;
                }
            }
            
            return view;
        }
    }
}
