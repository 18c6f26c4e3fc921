/*
 * Shows message rows in an edit mode: each row displays the message's type, time and content text
 * and a checkbox that reflects mIsSelected. When the list view passes no recycled view, getView
 * inflates a new row; otherwise it rebinds the recycled one. Both paths end in initView, which
 * runs five binding steps in a fixed order. A tap on the row and a tap on its checkbox both report
 * the row's MessageModel to the ListCallback's onItemClick. The adapter never writes mIsSelected
 * itself.
 */
package com.obtedor.xcard.ui.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.MessageModel;
import com.obtedor.xcard.ui.callback.ListCallback;

import java.util.List;

public class MessageEditListAdapter extends BaseAdapter{
    
    protected LayoutInflater mInflater = null;
    /**
     * Id returned by getItemId only when neither list is present.
     */
    private final long BAD_ITEM_ID = -1;
    
    protected List<MessageModel> mMessageList = null;
    
    protected ListCallback mCallback = null;
    
    protected Context mContext = null;
    
    /**
     * When non-null, this list takes priority over mMessageList in getCount, getItem and
     * getItemId.
     */
    private List<MessageModel> mChildList = null;
    
    /**
     * The list is kept by reference, and the inflater is obtained from the given context once,
     * here.
     */
    public MessageEditListAdapter(Context context, List<MessageModel> messageList, ListCallback callback){
        this.mContext = context;
        this.mMessageList = messageList;
        this.mCallback = callback;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Chooses the count in order: child list size, then message list size, then 0. For
        // example, with no child list and three messages it returns 3, and with both lists null it
        // returns 0.
        return null == mChildList ? (null != mMessageList ? mMessageList.size() : 0) : mChildList.size();
    }

    @Override
    public Object getItem(int position) {
        // Reads from the child list only when it is set and position lies within its bounds;
        // otherwise falls back to the message list, and returns null if that list is absent too.
        return null != mChildList && position >= 0 && position < mChildList.size() ? mChildList.get(position) : null != mMessageList ? mMessageList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever items before it are
        // added or removed.
        return null != mChildList && position >= 0 && position < mChildList.size() ? position : null != mMessageList ? position : BAD_ITEM_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent argument is not used; a null convertView means a fresh row must be inflated,
        // and anything else is rebound in place.
        return null == convertView ? initItemView(position) : updateItemView(convertView, position);
    }

    /**
     * 构建 Item 视图。
     * 
     * @param position              Item position
     * @return  View                每个卡片 Item 对应的视图
     */
    private View initItemView(int position) {
        
        View tempView = null;
        
        // Returns a null view when the inflater, the context or the messages are missing, or when
        // the list is empty.
        if (null != mInflater && null != mContext && null != mMessageList && mMessageList.size() > 0) {
            
            tempView = mInflater.inflate(getViewResId(), null);
            
            if (null == tempView) {
                tempView = null;
            } else {
                // The row is bound to the model at the same position it will be shown at.
                initView(tempView, mMessageList.get(position));
            }
        }
        
        return tempView;
    }
    
    /**
     * 更新 Item 视图。
     * 
     * @param position              Item position
     * @return  View                每个卡片 Item 对应的视图
     */
    private View updateItemView(View convertView, int position) {
        
        // Rebinding also replaces both click listeners. Without this, a recycled row would keep
        // reporting the model it was first built for.
        if (null != convertView && null != mMessageList&& mMessageList.size() > 0) {
            initView(convertView, mMessageList.get(position));
        } else {
            convertView = null;
        }
        
        return convertView;
    }
    
    /**
     * Layout hook read by initItemView, so a subclass can swap the row layout.
     */
    protected int getViewResId() {
        return R.layout.module_message_edit_list_item;
    }
    
    /**
     * This and the next two hooks give the view ids that the three text binders look up.
     */
    protected int getMsgTypeTextViewResId() {
        return R.id.message_edit_list_item_module_textView_message_first_line_type;
    }
    
    protected int getMsgTimeTextViewResId() {
        return R.id.message_edit_list_item_module_textView_message_first_line_time;
    }
    
    protected int getMsgContentViewResId() {
        return R.id.message_edit_list_item_module_second_line_textView;
    }
    
    protected void initView(View view, final MessageModel messageModel) {
        
        if (null != view && null != messageModel) {
            
            // 1.设置要点击的 Item 事件监听器
            initItemOnClickListener(view, messageModel);
            
            // 2.设置消息类型视图对象
            initMsgTypeTextView(view, messageModel);
            
            // 3.设置消息时间视图对象
            initMsgTimeTextView(view, messageModel);
            
            // 4.设置消息内容视图对象
            initMsgContentTextView(view, messageModel);
            
            // 5.设置是否选择标志视图对象
            initMsgSelelctedFlag(view, messageModel);
            
        }
    }
    
    /**
     * The listener captures this call's model, and it is set again on every bind, so a tap always
     * reports the row's current message.
     */
    protected void initItemOnClickListener(View view, final MessageModel messageModel) {
        
        if (null != view) {
            
            view.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (null != mCallback) {
                        mCallback.onItemClick(messageModel);
                    }
                    
                }
            });
            
        }
    }
    
    /**
     * 设置消息类型视图
     * 
     * @param view                  包含消息类型视图的父布局 View 对象
     * @param messageModel          要设置的消息 Model
     */
    protected void initMsgTypeTextView(View view, final MessageModel messageModel) {
        
        if (null != view && null != messageModel) {
            
            // If the id is missing from the layout, findViewById yields null and the step is
            // skipped.
            TextView msgTypeTextView = (TextView) view.findViewById(getMsgTypeTextViewResId());
            
            if (null != msgTypeTextView) {
                msgTypeTextView.setText(messageModel.mMsgType);
            }
        }
    }
    
    /**
     * 设置消息时间视图
     * 
     * @param view                  包含消息时间视图的父布局 View 对象
     * @param messageModel          要设置的消息 Model
     */
    protected void initMsgTimeTextView(View view, final MessageModel messageModel) {
        
        if (null != view && null != messageModel) {
            
            TextView msgTimeTextView = (TextView) view.findViewById(getMsgTimeTextViewResId());
            
            if (null != msgTimeTextView) {
                msgTimeTextView.setText(messageModel.mMsgTime);
            }
        }
    }
    
    /**
     * 设置消息内容视图
     * 
     * @param view                  包含消息内容视图的父布局 View 对象
     * @param messageModel          要设置的消息 Model
     */
    protected void initMsgContentTextView(View view, final MessageModel messageModel) {
        
        if (null != view && null != messageModel) {
            
            TextView msgContentTextView = (TextView) view.findViewById(getMsgContentViewResId());
            
            if (null != msgContentTextView) {
                msgContentTextView.setText(messageModel.mMsgContent);
            }
        }
    }
    
    /**
     * 设置是否选择标志视图
     * 
     * @param view                  包含是否选择标志视图的父布局 View 对象
     * @param messageModel          要设置的消息 Model
     */
    private void initMsgSelelctedFlag(View view, final MessageModel messageModel) {
        
        if (null != view && null != messageModel) {
            
            // 通过 ID 获取对应的视图
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.message_edit_list_item_module_checkBox_edit);
            
            if (null != checkBox) {
                // 设置 CheckBox 点击事件监听器
                checkBox.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if (null != mCallback) {
                            mCallback.onItemClick(messageModel);
                        }
                    }
                });
                // setChecked runs after the listener is attached; it does not fire an
                // OnClickListener, so binding a selected row reports no click.
                checkBox.setChecked(messageModel.mIsSelected);
            }
        }
    }
    
    /**
     * 用新的消息数据更新 Adapter，
     * 然后 Adapter 提醒观察者数据变化
     * 
     * @param messageList  消息 List 对象
     */
    public void updateCardList(List<MessageModel> messageList){
        // Only mMessageList is replaced; a child list, if present, would still take priority after
        // the refresh.
        this.mMessageList = messageList;
        notifyDataSetChanged();
    }

}
