package com.obtedor.xcard.activity;

import android.content.DialogInterface;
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
import com.obtedor.xcard.ui.list.MessageEditList;
import com.obtedor.xcard.util.AlertDialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This class extends XCardBaseActivity and provide functions to edit message list
 */
public class MessageEditListActivity extends XCardBaseActivity
{

	/**
	 * store the total list of message from database
	 */
	private List<MessageModel> mChildList = null;
	
	/**
	 * store the selected message list from user selection
	 */
	private List<MessageModel> mSelectedList = null;
	
	/**
	 * store the interface implements object
	 */
	private MessageListActivityInterface mApi = null;
	
	/**
	 * store the object
	 */
	private MessageEditList mMessageList = null;
	
	/**
	 * store the listview object which displayed on UI
	 */
	private ListView mListView = null;
	
	/**
	 * store delete all button object
	 */
	private Button mDeleteAllButton = null;
	
	/**
	 * store the delete button
	 */
	private Button mDeleteButton = null;
	
	/**
	 * whether a delete was attempted
	 */
	private boolean isModify = false;

	/**
	 * store the selection as it was before delete all marked every item, until the dialog closes
	 */
	private List<MessageModel> mSelectedBeforeAll = null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_edit_list);
		mApi = MessageListActivityImpl.getInstance(this);
		if (null != mHandler) 
		{
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					init();
				}
			});
		}
	}

	/**
	 * initiate activity parameters
	 */
	private void init() 
	{
		// The list must be loaded before the list view and the delete-all button, which checks its
		// size.
		initMessageList();
		initListView();
		initTitleDeleteAllButton();
		initButtomDeleteButton();
		initButtomCancleButton();
	}

	/**
	 * initiate delete all button on action bar
	 */
	private void initTitleDeleteAllButton() 
	{
		mDeleteAllButton = (Button)findViewById(R.id.message_edit_activity_title_button_delete_all);
		if (null != mDeleteAllButton) 
		{
			// Checked once at start-up against the list as loaded.
			if (null == mChildList || 0 >= mChildList.size()) 
			{
				mDeleteAllButton.setEnabled(false);
			}
			mDeleteAllButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// Every item is marked selected before the dialog opens. Cancelling restores
					// the selection saved here.
					mSelectedBeforeAll = (null == mSelectedList) ? new ArrayList<MessageModel>() : new ArrayList<MessageModel>(mSelectedList);
					sellectAll();
					prepareDeleteMessage();
				}
			});
		}
	}

	/**
	 * mark all message as selected
	 */
	protected void sellectAll() 
	{
		if (null != mChildList && 0 < mChildList.size()) 
		{
			for(MessageModel model : mChildList)
			{
				if (null != model) 
				{
					model.mIsSelected = true;
				}
			}
			// A separate copy, so that toggling items later in mSelectedList never changes
			// mChildList.
			mSelectedList = new ArrayList<MessageModel>(mChildList);
		}
	}

	/**
	 * put back the selection saved before delete all
	 */
	private void restoreSelection() 
	{
		if (null == mSelectedBeforeAll) 
		{
			return;
		}
		if (null != mChildList) 
		{
			for(MessageModel model : mChildList)
			{
				if (null != model) 
				{
					model.mIsSelected = mSelectedBeforeAll.contains(model);
				}
			}
		}
		mSelectedList = mSelectedBeforeAll;
		mSelectedBeforeAll = null;
		refreshList();
	}

	/**
	 * initiate the delete button
	 */
	private void initButtomDeleteButton() 
	{
		mDeleteButton  = (Button)findViewById(R.id.message_edit_activity_button_delete);
		if (null != mDeleteButton) 
		{
			// Stays disabled until checkSelectedModel finds at least one selected item.
			mDeleteButton.setEnabled(false);
			mDeleteButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					prepareDeleteMessage();
				}
			});
		}
	}

	/**
	 * initiate the cancle button to close current activity and return back to main windows activity
	 */
	private void initButtomCancleButton() 
	{
		Button cancleButton = (Button)findViewById(R.id.message_edit_activity_button_cancle);
		if (null != cancleButton) 
		{
			cancleButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					goBack();
				}
			});
		}
	}
	
	/**
	 * initiate the message list from database
	 */
	private void initMessageList() 
	{
		if (null != mApi) 
		{
			mChildList = mApi.getMessageList();
		}
	}

	/**
	 * initiate the listview
	 */
	private void initListView() 
	{
		LinearLayout listContainer = (LinearLayout)findViewById(R.id.message_edit_activity_linearLayout_list_container);
		if (null != listContainer) 
		{
			if (null == mMessageList) 
			{
				mMessageList = MessageEditList.getInstance();
				if (null == mMessageList) 
				{
					return;
				}
			}
			mListView = mMessageList.create(this, mChildList, new ListCallback(){
				@Override
				public <T> void onItemClick(T model)
				{
					MessageModel xcardModel = (MessageModel)model;
					if (null != xcardModel) 
					{
						// The flag is flipped first, then mSelectedList is brought in line with
						// it.
						xcardModel.mIsSelected = !xcardModel.mIsSelected;
						checkSelectedModel(xcardModel);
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
	 * add the selected message into selected list and remove the unselected message from selected list
	 * @param model
	 */
	protected void checkSelectedModel(MessageModel model) 
	{
		if (null != model) 
		{
			if (null == mSelectedList) 
			{
				mSelectedList = new ArrayList<MessageModel>();
				if (null == mSelectedList) 
				{
					return;
				}
			}
			if (model.mIsSelected) 
			{
				mSelectedList.add(model);
			}else if(mSelectedList.contains(model)){
				// remove(Object) drops the first element equal to the model.
				mSelectedList.remove(model);
			}
			if (0 < mSelectedList.size()) 
			{
				mDeleteButton.setEnabled(true);
			}else{
				mDeleteButton.setEnabled(false);
			}
			refreshList();
		}
	}
	
	/**
	 * refresh  the list
	 */
	private void refreshList() 
	{
		if (null != mMessageList && null != mListView) 
		{
			// mChildList shares its model objects with mSelectedList, so the redraw shows the
			// current selection flags.
			mMessageList.updateCardList(mListView, mChildList);
		}
	}

	/**
	 * open prompt dialog wait for confirm deleted information from user 
	 */
	protected void prepareDeleteMessage() 
	{
		final AlertDialogUtil.AlertDialogParams alertParameters = new AlertDialogUtil.AlertDialogParams();
		if (null != alertParameters) {
			alertParameters.mIconResId = android.R.drawable.stat_notify_error;
			alertParameters.mTitleResId = R.string.message_edit_delete_all;
			alertParameters.mMessageResId = R.string.message_edit_delete_mul;
			alertParameters.mPositiveButtonResId = android.R.string.ok;
			alertParameters.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
						int which) {
					mSelectedBeforeAll = null;
					deleteMessage();
				}
			};
			alertParameters.mNegativeButtonResId = android.R.string.cancel;
			alertParameters.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, int which) {
					if(null != dialog){
						dialog.dismiss();
					}
					restoreSelection();
					refreshList();
				}
			};
			alertParameters.mOnCancelListener = new DialogInterface.OnCancelListener() {
				public void onCancel(final DialogInterface dialog) {
					if(null != dialog){
						dialog.dismiss();
					}
					restoreSelection();
				}
			};
			AlertDialogUtil.textAlert(this, alertParameters);
		}
		
	}
	
	/**
	 * delete message from database
	 */
	protected void deleteMessage() 
	{
		// An empty or missing selection makes the confirm button do nothing.
		if (null != mApi && null != mSelectedList && 0 < mSelectedList.size()) 
		{
			// Set before the call, so even a failed delete makes goBack report RESULT_OK.
			isModify = true;
			boolean ret = mApi.deleteMessgaes(mSelectedList);
			if (!ret) 
			{
				AlertDialogUtil.showErrorDialog(this, R.string.message_delete_failed);
			}else
			{
				//delete from model
				mChildList.removeAll(mSelectedList);
				refreshList();
			}
		}
	}

	/**
	 * go back to upper activity
	 */
	protected void goBack() 
	{
		// MessageListActivity answers RESULT_OK from this screen by posting a full doRefresh.
		if (!isModify) 
		{
			setResult(RESULT_CANCELED);
		}else{
			setResult(RESULT_OK);
		}
		finish();
	}

}
