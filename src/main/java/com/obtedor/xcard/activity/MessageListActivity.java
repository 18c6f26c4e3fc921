package com.obtedor.xcard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.XCardBaseActivity;
import com.obtedor.xcard.activity.implement.MessageListActivityImpl;
import com.obtedor.xcard.activity.interfaces.MessageListActivityInterface;
import com.obtedor.xcard.database.model.MessageModel;
import com.obtedor.xcard.ui.callback.ListCallback;
import com.obtedor.xcard.ui.list.MessageList;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class extends XCardBaseActivity and provide functions to operate 
 * message list
 */
public class MessageListActivity extends XCardBaseActivity
{
	
	/**
	 * Both are final with constant initialisers, so they are compile-time constants and can serve
	 * as case labels. They must differ so onActivityResult can tell the two screens apart.
	 */
	private final int KHH_XCARD_MESSAGE_DETAIL_REQUESTCODE = 100;
	
	private final int KHH_XCARD_MESSAGE_EDIT_REQUESTCODE = 101;
	
	/**
	 * store the list of message model
	 */
	private List<MessageModel> mChildList = null;
	
	/**
	 * store the object of message interface
	 */
	private MessageListActivityInterface mApi = null;
	
	/**
	 * store the message list which shown on the UI
	 */
	private MessageList mMessageList = null;
	
	/**
	 * store the object of list view
	 */
	private ListView mListView = null;
	
	/**
	 * store the compare object who can sor message according to message read state
	 * and message system/user
	 */
	private MyComparator mMyComparator = null;
	
	/**
	 * Set on the first refresh, so onResume loads the list only once.
	 */
	private boolean mIsRefreshed = false;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		mApi = MessageListActivityImpl.getInstance(this);
		if (null != mHandler) 
		{
			mHandler.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					init();
				}
			});
		}
	}

	/**
	 * initiate parameters
	 */
	private void init() {
		// The list itself is not loaded here. The first load comes from onResume.
		initTitleEditButton();
		initTitleRefreshButton();
	}

	/**
	 * initiate edit button
	 */
	private void initTitleEditButton() 
	{
		Button btn = (Button)findViewById(R.id.message_activity_title_button_edit);
		if (null != btn) 
		{
			btn.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// While a sync runs, getParent() must be a MainWindowActivity, or this cast
					// fails.
					if (MainWindowActivity.mIsSyncing) 
					{
						((MainWindowActivity)getParent()).showWaitingDialog();
					}else{
						jumpToEditMessageListActivity();
					}
				}
			});
		}

	}
	
	/**
	 * jump to edit message activity
	 */
	protected void jumpToEditMessageListActivity() 
	{
		Intent intent = new Intent(this, MessageEditListActivity.class);
		if (null != intent) 
		{
			startActivityForResult(intent, KHH_XCARD_MESSAGE_EDIT_REQUESTCODE);
		}
	}

	/**
	 * initiate refresh button
	 */
	private void initTitleRefreshButton() {
		Button btn = (Button)findViewById(R.id.message_activity_title_button_refresh);
		if (null != btn) 
		{
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					if (MainWindowActivity.mIsSyncing) 
					{
						((MainWindowActivity)getParent()).showWaitingDialog();
					}else{
						doRefresh();
					}
				}
			});
		}
	}

	/**
	 * sync message list between local database and server
	 */
	protected void doRefresh() 
	{
		if (null != mApi) 
		{
			mApi.syncMessageWithServer();
			refreshList();
		}
	}
	
	/**
	 * reload the message list and rebuild the list view
	 */
	protected void refreshList() 
	{
		// Set even when initMessageList skips the load because of a running sync. onResume will
		// then not retry.
		mIsRefreshed = true;
		initMessageList();
		initListView();
	}

	/**
	 * just get data from databse
	 */
	private void initMessageList() 
	{
		if (null != mApi && !MainWindowActivity.mIsSyncing) 
		{
			// The old list object is emptied before it is replaced, so anything still holding it
			// sees it empty.
			if(null != mChildList && 0 < mChildList.size())
			{
				mChildList.clear();
			}
			mChildList = mApi.getMessageList();
		}
	}

	/**
	 * initiate the list view layout
	 */
	private void initListView() 
	{
		LinearLayout listContainer = (LinearLayout)findViewById(R.id.message_activity_linearLayout_list_container);
		if (null != listContainer) 
		{
			// The previous list view is removed first, so the container only ever holds one.
			if (0 < listContainer.getChildCount()) 
			{
				listContainer.removeAllViews();
			}
			if (null == mMessageList) 
			{
				mMessageList = MessageList.getInstance();
				if (null == mMessageList) 
				{
					return;
				}
			}
			mListView = mMessageList.create(this, mChildList, new ListCallback() 
			{
				@Override
				public <T> void onItemClick(T model) 
				{
					MessageModel messageModel = (MessageModel)model;
					if (null != messageModel) 
					{
						// The item is marked read before the detail screen opens, so the list is
						// already re-sorted when the user returns.
						checkReadFlag(messageModel);
						jumpToMessageDetailActivity(messageModel);
					}
				}
			});
			if (null != mListView) 
			{
				listContainer.addView(mListView);
			}
		}
	}
	
	/**
	 * check if current message been read before, if not we marked as read and update message read state into database
	 * @param messageModel
	 */
	private void checkReadFlag(MessageModel messageModel) 
	{
		// Only an unread item on a built list is updated, re-sorted and redrawn.
		if (null != messageModel && !messageModel.mIsRead && null != mListView && null != mMessageList) 
		{
			messageModel.mIsRead = true;
			mApi.updateReadState(messageModel, true);
			sortList();
			updateMessageList();
		} 
	}
	
	/**
	 * sort message list
	 */
	private void sortList() 
	{
		if (null != mChildList && 0 < mChildList.size()) 
		{
			if (null == mMyComparator) 
			{
				mMyComparator = new MyComparator();
				if (null == mMyComparator) 
				{
					return;
				}
			}
			Collections.sort(mChildList, mMyComparator);
		}
	}

	/**
	 * jump to the message detail activity
	 * @param messageModel
	 */
	private void jumpToMessageDetailActivity(MessageModel messageModel) 
	{
		if (null != messageModel) 
		{
			Intent intent = new Intent(this, MessageContentActivity.class);
			if (null != intent) 
			{
				intent.putExtra("message_item_model", messageModel);
				startActivityForResult(intent, KHH_XCARD_MESSAGE_DETAIL_REQUESTCODE);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) 
		{
			switch (requestCode) 
			{
				// RESULT_OK from the detail screen means its message was deleted. An equal model
				// is removed here, and the list is redrawn.
				case KHH_XCARD_MESSAGE_DETAIL_REQUESTCODE:
					if (null != data) 
					{
						MessageModel model = (MessageModel)data.getSerializableExtra("message_item_model");
						if (null != model) 
						{
							if (null != mChildList && mChildList.contains(model)) 
							{
								mChildList.remove(model);
							}
							updateMessageList();
						}
					}
					break;
				case KHH_XCARD_MESSAGE_EDIT_REQUESTCODE:
					if (null != mHandler) 
					{
						// Posted, so the refresh runs after this result has been handled.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								doRefresh();
							}
						});
					}
					break;
				default:
					break;
			}
		} 
	}
	
	/**
	 * update message list after delete or update the message
	 */
	private void updateMessageList() 
	{
		if (null != mMessageList && null != mListView) 
		{
			mMessageList.updateCardList(mListView, mChildList);
		}
	}

	/**
	 * {@inheritDoc}
	 * refresh if synchronize operation not running
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Loads only on the first resume, with no sync running and nothing loaded yet.
		if (!MainWindowActivity.mIsSyncing && null == mChildList && !mIsRefreshed) 
		{
			refreshList();
		}
	}

	/**
	 * Order: unread before read, then system before user, then ascending mMsgID. For example,
	 * unread user id 5 against read system id 2 gives -1, so unread comes first.
	 */
	private class MyComparator implements Comparator<MessageModel> 
	{
		@Override
		public int compare(MessageModel lmodel, MessageModel rmodel) 
		{
			int result = 1;
			if (null != lmodel && null != rmodel) 
			{
				if (lmodel.mIsRead != rmodel.mIsRead) 
				{
					result = lmodel.mIsRead ? 1 :-1;
				}else if(lmodel.mIsSystem != rmodel.mIsSystem){
					result = lmodel.mIsSystem ? -1 : 1;
				}else{
					// This assumes the two IDs are close enough that their difference fits in an
					// int.
					result = lmodel.mMsgID - rmodel.mMsgID;
				}
			}else{
				// A null on either side counts as equal.
				result = 0;
			}
			return result;
		}

	}
}
