/*
 * Shows one message handed over in the launching intent under "message_item_model": its send time,
 * its text, and an image view for each path in its comma-separated image link string. onCreate
 * posts init to mHandler, so the views are filled only after onCreate returns, and always in this
 * order: model, content, then the title buttons. The back button finishes with RESULT_CANCELED.
 * The delete button asks for confirmation, deletes through MessageListActivityImpl, and on success
 * returns RESULT_OK carrying the same model so MessageListActivity can drop it from its list.
 */
package com.obtedor.xcard.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.implement.MessageListActivityImpl;
import com.obtedor.xcard.database.model.MessageModel;
import com.obtedor.xcard.ui.MyImageView;
import com.obtedor.xcard.util.AlertDialogUtil;
import com.ralbera.middleware.ui.BaseActivity;

/**
 * This class extends BaseActivity and provide functions to show message
 * detail content
 */
public class MessageContentActivity extends BaseActivity 
{
	/**
	 * Separator for mMsgImageLink; for example "a.png,,b.png" splits into "a.png", "" and "b.png",
	 * and initMessageImages skips the empty middle entry.
	 */
	private final String KHH_MESSAGE_IMAGEPATH_SPLIT = ",";
	
	private final float KHH_MESSAGE_IMAGEPATH_SCALE = 0.6f;
	
	/**
	 * store the message model object which was userd at the list
	 */
	private MessageModel mMessageModel = null;
	
	/**
	 * store the interface object of Activity
	 */
	private MessageListActivityImpl mApi = null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_content);
		// mApi must be set before init runs, because initMessageModel and deleteMessage do nothing
		// while it is null.
		mApi = MessageListActivityImpl.getInstance(this);
		if (null != mHandler) 
		{
			// Posting runs init after onCreate has returned; when mHandler is null, init never
			// runs, so no content is shown and no button listeners are set.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					init();
				}
			});
		}
	}

	/**
	 * initiate the activity
	 */
	private void init()
	{
		// initContentView and deleteMessage read mMessageModel, so the model has to be loaded
		// first.
		initMessageModel();
		initContentView();
		initTitleButtons();
	}

	/**
	 * initiate the model object from upper activity
	 */
	private void initMessageModel() 
	{
		if (null != mApi) 
		{
			Intent intent = getIntent();
			if (null != intent) 
			{
				// The key must match the one MessageListActivity uses when it starts this screen
				// and when it reads the result in onActivityResult.
				mMessageModel = (MessageModel)intent.getSerializableExtra("message_item_model");
				if (null == mMessageModel) 
				{
				}
			}
		}

	}

	/**
	 * initiate the content view of activity
	 */
	private void initContentView() 
	{
		if (null != mMessageModel) 
		{
			TextView sendTimeView = (TextView)findViewById(R.id.message_content_textView_message_sendtime);
			// The text and the images are filled only when the send time view exists, and the
			// images only when the content view exists too.
			if (null != sendTimeView) 
			{
				sendTimeView.setText(mMessageModel.mMsgTime);
				TextView contentView = (TextView)findViewById(R.id.message_content_textView_messsge_content);
				if (null != contentView) 
				{
					contentView.setText(mMessageModel.mMsgContent);
					initMessageImages();
				}
			}
		}
	}

	/**
	 * initiate the images of current message
	 */
	private void initMessageImages() 
	{
		// A missing or blank link string adds no images, and the container keeps only the layout's
		// own views.
		if (null != mMessageModel 
				&& null != mMessageModel.mMsgImageLink
				&& 0 < mMessageModel.mMsgImageLink.trim().length())
		{
			LinearLayout messageContainer = (LinearLayout)findViewById(R.id.message_content_linearLayout_container);
			if (null != messageContainer) 
			{
				String[] imagePathLinks = mMessageModel.mMsgImageLink.split(KHH_MESSAGE_IMAGEPATH_SPLIT);
				if (null != imagePathLinks && 0 < imagePathLinks.length) 
				{
					for(String imagePath : imagePathLinks)
					{
						// Entries that are blank after trimming are skipped; for " ,x.png" only
						// "x.png" gets an image view.
						if (null != imagePath && 0 < imagePath.trim().length()) 
						{
							createAndAddImageView(imagePath, messageContainer);
						}
					}
				}
			}
		}
	}

	/**
	 * create an new MyImageView to set uri of image source and add the MyImageView into parent layout
	 * @param imagePath
	 * @param messageContainer
	 */
	private void createAndAddImageView(String imagePath,
			LinearLayout messageContainer) 
	{
		// The same checks are repeated here, so the method can also be called with input that
		// initMessageImages did not filter.
		if (null != imagePath && 0 < imagePath.trim().length() && null != messageContainer) 
		{
			MyImageView imageView = new MyImageView(this);
			if (null != imageView) 
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if (null != params) 
				{
					// LayoutParams margins are in pixels, so this gap above each image does not
					// scale with screen density.
					params.topMargin = 9;
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setImageURI(Uri.parse(imagePath));
					messageContainer.addView(imageView, params);
				}
			}
		}
	}

	/**
	 * initiate action bar buttons
	 */
	private void initTitleButtons() 
	{
		initTitleBackButton();
		initTitleDeleteButton();
	}

	/**
	 * can go back to upper activity
	 */
	private void initTitleBackButton() 
	{
		Button backButton = (Button)findViewById(R.id.message_content_activity_title_button_back);
		if (null != backButton) 
		{
			backButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) 
				{
					goBack(true);
				}
			});
		}
	}
	
	/**
	 * go back to upper activity
	 * @param isCancle
	 */
	protected void goBack(boolean isCancle) 
	{
		// A cancel sends no data back, so MessageListActivity leaves its list unchanged.
		if (isCancle) 
		{
			setResult(RESULT_CANCELED);
		}else
		{
			Intent intent = getIntent();
			if (null == intent) 
			{
				setResult(RESULT_OK);
			}else
			{
				// The returned model lets MessageListActivity find the matching entry with
				// contains and remove it before updating its list view.
				intent.putExtra("message_item_model", mMessageModel);
				setResult(RESULT_OK,intent);
			}
		}
		// The screen closes on both paths, after the result has been set.
		finish();
	}

	/**
	 * initiate the delete button which asks the user to confirm deleting current message
	 */
	private void initTitleDeleteButton() 
	{
		Button deleteButton = (Button)findViewById(R.id.message_content_activity_title_button_delete);
		if (null != deleteButton) 
		{
			deleteButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					prepareDeleteMessage();
				}
			});
		}
	}
	
	/**
	 * prepare the parameters of dialog to show to user to confirm to delete current message
	 */
	protected void prepareDeleteMessage() 
	{
		final AlertDialogUtil.AlertDialogParams alertParameters = new AlertDialogUtil.AlertDialogParams();
		if (null != alertParameters) {
			alertParameters.mIconResId = android.R.drawable.stat_notify_error;
			alertParameters.mTitleResId = R.string.delete;
			alertParameters.mMessageResId = R.string.message_delete_notify;
			alertParameters.mPositiveButtonResId = android.R.string.ok;
			// Only the positive button deletes anything; the negative button and a cancel just
			// dismiss the dialog and leave the screen open.
			alertParameters.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
						int which) {
					deleteMessage();
				}
			};
			alertParameters.mNegativeButtonResId = android.R.string.cancel;
			alertParameters.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, int which) {
					if(null != dialog){
						dialog.dismiss();
					}
				}
			};
			alertParameters.mOnCancelListener = new DialogInterface.OnCancelListener() {
				public void onCancel(final DialogInterface dialog) {
					if(null != dialog){
						dialog.dismiss();
					}
				}
			};
			AlertDialogUtil.textAlert(this, alertParameters);
		}
	}
	
	/**
	 * delete current message
	 */
	protected void deleteMessage() 
	{
		if (null != mApi && null != mMessageModel) 
		{
			// If the delete fails, an error dialog is shown and the screen stays open; if it
			// succeeds, goBack(false) returns the model with RESULT_OK.
			boolean ret = mApi.deleteMessageById(mMessageModel);
			if (!ret) 
			{
				AlertDialogUtil.showErrorDialog(this, R.string.message_delete_failed);
			}else
			{
				goBack(false);
			}
		}
	}
	
}
