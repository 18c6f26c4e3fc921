/*
 * Shows message rows, each with its type, time and content text and an unread marker driven by
 * mIsRead. getView inflates a row when the list view has no recycled view to offer and otherwise
 * rebinds the one passed in. Both paths go through initView, which runs its five binding steps in
 * a fixed order. A tap anywhere on the row sends that row's MessageModel to the ListCallback's
 * onItemClick. updateCardList swaps in a new list and asks the list view to redraw.
 */
package com.obtedor.xcard.ui.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.MessageModel;
import com.obtedor.xcard.ui.MyImageView;
import com.obtedor.xcard.ui.callback.ListCallback;

import java.util.List;

public class MessageListAdapter extends BaseAdapter{
    
    protected LayoutInflater mInflater = null;
    /**
     * Marker id of -1, returned by getItemId only when neither list exists.
     */
    private final long BAD_ITEM_ID = -1;
    
    protected List<MessageModel> mMessageList = null;
    
    protected ListCallback mCallback = null;
    
    protected Context mContext = null;
    
    /**
     * A non-null child list overrides mMessageList for the count, items and ids.
     */
    private List<MessageModel> mChildList = null;
    
    /**
     * The caller's list is stored as is, so later calls read whatever that list holds at the time.
     */
    public MessageListAdapter(Context context, List<MessageModel> messageList, ListCallback callback){
        this.mContext = context;
        this.mMessageList = messageList;
        this.mCallback = callback;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Count comes from the child list if set, else the message list, else 0. For example, a
        // null child list and a five-item message list give 5.
        return null == mChildList ? (null != mMessageList ? mMessageList.size() : 0) : mChildList.size();
    }

    @Override
    public Object getItem(int position) {
        // The bounds check guards only the child list; the fallback reads mMessageList at the
        // given position, and the method gives null when no list exists.
        return null != mChildList && position >= 0 && position < mChildList.size() ? mChildList.get(position) : null != mMessageList ? mMessageList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the id whenever a list exists, and -1 otherwise.
        return null != mChildList && position >= 0 && position < mChildList.size() ? position : null != mMessageList ? position : BAD_ITEM_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView leads to inflation; a recycled view is reused and rebound.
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
        
        // Any missing dependency or an empty list leaves the result null.
        if (null != mInflater && null != mContext && null != mMessageList && mMessageList.size() > 0) {
            
            tempView = mInflater.inflate(R.layout.module_message_list_item, null);
            
            if (null == tempView) {
                tempView = null;
            } else {
                // The fresh row is bound to the message at this position before it is returned.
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
        
        if (null != convertView && null != mMessageList&& mMessageList.size() > 0) {
            // Rebinding swaps the click listener and refreshes every field, so a recycled row
            // shows and reports the message now at this position.
            initView(convertView, mMessageList.get(position));
        } else {
            convertView = null;
        }
        
        return convertView;
    }
    
    /**
     * Overridable hook returning the row layout id.
     */
    protected int getViewResId() {
        return R.layout.module_message_list_item;
    }
    
    /**
     * The three id hooks supply the text view ids looked up by the binders below.
     */
    protected int getMsgTypeTextViewResId() {
        return R.id.message_list_item_module_textView_message_first_line_type;
    }
    
    protected int getMsgTimeTextViewResId() {
        return R.id.message_list_item_module_textView_message_first_line_time;
    }
    
    protected int getMsgContentViewResId() {
        return R.id.message_list_item_module_second_line_textView;
    }
    
    /**
     * The model must be non-null; for a null model the row keeps whatever it showed before.
     */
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
            
            // 5.设置消息读取标志视图对象
            initMsgReadFlag(view, messageModel);
            
        }
    }
    
    protected void initItemOnClickListener(View view, final MessageModel messageModel) {
        
        if (null != view) {
            
            // The listener closes over the model given to this bind, and rebinding replaces it.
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
            
            // A layout without this id makes findViewById return null, and the step does nothing.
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
     * 设置的消息读取标志视图
     * 
     * @param view                  包含消息读取标志图标的父布局 View 对象
     * @param messageModel          要设置的消息 Model
     */
    private void initMsgReadFlag(View view, final MessageModel messageModel) {
        
        if (null != view && null != messageModel) {
            
            // The unread marker is looked up by a fixed id rather than through a hook.
            MyImageView unreadIcon = (MyImageView) view.findViewById(R.id.message_list_item_module_unread);
            
            if (null != unreadIcon) {
                // Read messages use INVISIBLE rather than GONE, so the icon's space is kept and
                // the row layout does not shift between read and unread.
                if (messageModel.mIsRead) {
                    unreadIcon.setVisibility(View.INVISIBLE);
                } else {
                    unreadIcon.setVisibility(View.VISIBLE);
                }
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
        // Replaces the list reference and notifies observers so the list view queries the count
        // and views again.
        this.mMessageList = messageList;
        notifyDataSetChanged();
    }

}
