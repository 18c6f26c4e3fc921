/*
 * Shows the friend card list with checkboxes and deletes the ticked cards on a background thread.
 * onCreate posts init to mHandler, so view setup runs after onCreate returns. Ticked cards collect
 * in mFriendsNewList. delete copies the lists, shows a spinner and runs DeleteCardRunnable on
 * KhhThreadPool. The worker saves the remaining cards through
 * FriendsListActivityInterface.setFriendsList and reports back via deleteSuccess or deleteFailed,
 * which post to mHandler. Pressing Back on the spinner sets mThreadIsStop, and that flag
 * suppresses the result messages.
 */
package com.obtedor.xcard.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.XCardBaseActivity;
import com.obtedor.xcard.activity.implement.FriendsListActivityImpl;
import com.obtedor.xcard.activity.interfaces.FriendsListActivityInterface;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.callback.FriendCallBack;
import com.obtedor.xcard.ui.list.FriendsList;
import com.obtedor.xcard.util.ToastUtil;
import com.ralbera.middleware.threads.KhhThreadPool;

import java.util.ArrayList;
import java.util.List;

public class EditFriendsActivity extends XCardBaseActivity {
    /**
     * The full list shown on screen, including any blank padding cards added by initFriendsList.
     */
    private List<CardModel>       mFriendsList   = null;
    /**
     * Ticked cards. It is created on the first checkbox change, so until then it is null and the
     * delete button does nothing.
     */
    private List<CardModel>       mFriendsNewList= null;
    private FriendsListActivityInterface mFriendsImpl   = null;
    private ProgressDialog        mProgressDialog= null;
    private Context               mContext  = null;
    /**
     * Copies taken in delete, so the worker thread works on lists the checkbox callbacks no longer
     * change.
     */
    private List<CardModel>       mDeleteList    = null;
    private List<CardModel>       mSaveList      = null;
    /**
     * Set true by Back on the progress dialog to hide the outcome messages. It is reset to false
     * when the worker starts.
     */
    private boolean               mThreadIsStop  = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_friends);
        // 初始化 context
        mContext = this;
        mFriendsImpl = FriendsListActivityImpl.getInstance();

        if (mHandler != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    init();
                }
            });
        }
    }

    protected void init() {

        initFriendsList();
        initListView();
        initBackButton();
        initDeleteButton();
        initCancelButton();
    }

    private void initCancelButton() {

        Button cancelButton = (Button) findViewById(R.id.edit_friends_activity_bottom_cancel_button);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 取消编辑
                    finish();
                }
            });
        }
    }

    private void initDeleteButton() {

        Button deleteButton = (Button) findViewById(R.id.edit_friends_activity_bottom_delete_button);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 删除已选中的名片
                    if (mFriendsList != null
                        && mFriendsNewList != null
                        && mFriendsNewList.size() > 0) {
                        delete();
                    }
                }
            });
        }
    }

    protected void delete() {
        if (mContext != null) {
            // The snapshot is taken before the dialog appears and the worker is queued.
            mDeleteList = new ArrayList<CardModel>(mFriendsNewList);
            mSaveList = new ArrayList<CardModel>(mFriendsList);
            displayProgressDialog(mContext);

            DeleteCardRunnable runnable = new DeleteCardRunnable();
            if (runnable != null) {
                KhhThreadPool mKhhThreadPool = KhhThreadPool.getInstance();
                if (mKhhThreadPool != null) {
                    mKhhThreadPool.runInThread(runnable);
                }
            }
        }
    }

    private void displayProgressDialog(Context context) {

        mProgressDialog = new ProgressDialog(context);
        if (mProgressDialog != null) {
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置进度条的形式为圆形转动的进度条
            mProgressDialog.setMessage(context.getResources().getString(R.string.is_delete_friend_card));

            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            mThreadIsStop = true;
                            break;
                        default:
                            break;
                    }
                    // Returning false lets the dialog still handle Back in its usual way after the
                    // flag is set.
                    return false;
                }
            });
            mProgressDialog.show();
        }
    }

    /**
     * Called from the worker thread, so the toast is posted to mHandler to run on the UI thread.
     */
    public void deleteFailed(final Context context) {
        if (context != null && mHandler != null) {
            if (!mThreadIsStop) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil.showToast(context, 1, R.string.delete_card_failed);
                    }
                });
            }
        }
    }

    /**
     * On success the toast, RESULT_OK and finish all run together on the handler thread, so the
     * caller can reload its list.
     */
    public void deleteSuccess(final Context context) {
        if (context != null && mHandler != null) {
            if (!mThreadIsStop) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil.showToast(context, 1, R.string.delete_card_success);
                        EditFriendsActivity.this.setResult(RESULT_OK);
                        EditFriendsActivity.this.finish();
                    }
                });
            }
        }
    }

    protected boolean deleteCard() {

        if (mFriendsImpl != null) {
            // For each ticked card, the code looks for an entry in mSaveList with the same mId. If
            // one is found, remove(cardModel) is called, which removes by equals; the mId match
            // only decides whether remove is attempted.
            for (CardModel cardModel : mDeleteList) {
                boolean bExist = false;

                for (CardModel temp : mSaveList) {
                    if (temp.mId == cardModel.mId) {
                        bExist = true;
                        break;
                    }
                }

                if (bExist) {
                    mSaveList.remove(cardModel);
                }
            }
            // Saves the reduced list as the complete friends list; its boolean result decides
            // success or failure.
            return mFriendsImpl.setFriendsList(this, mSaveList);
        }
        return false;
    }

    private void initListView() {
        LinearLayout listContainer = (LinearLayout) findViewById(R.id.edit_friends_activity_edit_linearLayout);
        if (listContainer != null) {
        	
        	FriendsList instance = FriendsList.getInstance();
        	if (instance != null)
        	{
        		// Only the checkbox callback acts here; item and button clicks are ignored.
        		ListView listView = instance.create(mContext, mFriendsList, 
        				new FriendCallBack() {
							
        					public void onItemClick(CardModel card) {
							}
        					
        					public void onCheckBoxClick(CardModel card, boolean isChecked) {

        	                    if (mFriendsNewList == null) {
        	                        mFriendsNewList = new ArrayList<CardModel>();
        	                        if (mFriendsNewList == null) {
        	                            return;
        	                        }
        	                    }

        	                    if (isChecked) {
        	                        // Ticking adds the card and unticking removes it by equals, so
        	                        // the list mirrors the checkbox states.
        	                        mFriendsNewList.add(card);
        	                    } else {
        	                        mFriendsNewList.remove(card);
        	                    }
        	                }
        					
							public void onButtonClick(CardModel card) {
							}
						});
        		
        		// Adds a 1-pixel divider in the list colour between rows.
        		listView.setDivider(getResources().getDrawable(R.color.listview_parting_line));
				listView.setDividerHeight(1);
				listContainer.addView(listView);    
        	}
        }
    }

    private void initBackButton() {

        Button backButton = (Button) findViewById(R.id.edit_friends_activity_title_cancel_button);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void initFriendsList() {

        if (mFriendsImpl != null) {
            mFriendsList = mFriendsImpl.getFriendsList(this);
            if (mFriendsList == null) {
                mFriendsList = new ArrayList<CardModel>();
            }

            // 执行 ListView Item 显示填充
            if (mFriendsList != null) {
                int nSize = MainWindowActivity.size;
                // This is the number of rows needed to fill the height. For example, a size of 800
                // gives (800 - 44 - 56) / 56 + 1 = 12 + 1 = 13 rows.
                int rowNumber = (nSize - 44 - 56) / 56 + 1;

                // 行数不足，执行添加空白 Card
                while (rowNumber > mFriendsList.size()) {
                    mFriendsList.add(new CardModel());
                }
            }
        }
    }

    class DeleteCardRunnable implements Runnable {
        public void run() {
            mThreadIsStop = false;
            // 删除名片
            boolean ret = deleteCard();
            // The spinner is closed before the result is reported, whether or not the delete
            // succeeded.
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
            }

            if (ret) {
                deleteSuccess(mContext);
            } else {
                deleteFailed(mContext);
            }
        }
    }
}
