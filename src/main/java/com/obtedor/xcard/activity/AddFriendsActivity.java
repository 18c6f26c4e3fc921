/*
 * Lets the user pick received contact cards and add them to the friends list. Setup runs in a
 * posted runnable: search bar, add and cancel buttons, the contact list padded with blank cards,
 * and a list view whose checkboxes collect picks in mFriendsNewList. Tapping add shows a spinner
 * and runs AddCardRunnable on the thread pool, which merges the picks into the stored friends by
 * id and saves them. The outcome is posted back to the UI thread as a toast, and success finishes
 * the screen with RESULT_OK, unless back was pressed in the dialog.
 */
package com.obtedor.xcard.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obtedor.xcard.R;
import com.obtedor.xcard.XCardBaseActivity;
import com.obtedor.xcard.activity.implement.FriendsListActivityImpl;
import com.obtedor.xcard.activity.implement.ReceivedContactsActivityImpl;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.callback.FriendCallBack;
import com.obtedor.xcard.ui.callback.SearchbarModuleCallback;
import com.obtedor.xcard.ui.list.FriendsList;
import com.obtedor.xcard.ui.module.SearchBarModule;
import com.obtedor.xcard.ui.search.ReceivedContactsQuickSearchTbl;
import com.obtedor.xcard.util.ToastUtil;
import com.ralbera.middleware.threads.KhhThreadPool;

import java.util.ArrayList;
import java.util.List;

public class AddFriendsActivity extends XCardBaseActivity {

	private List<CardModel> mFriendsList = null;//用于存储friends
	private List<CardModel> mContactList = null;//用于存储cardlist
	private List<CardModel> mFriendsNewList = null;//用于存储添加的新的friends数据
	private ReceivedContactsActivityImpl mContactsImpl = null;
	private FriendsListActivityImpl mFriendsImpl = null;
    private Context mContext = null;
    private ProgressDialog mProgressDialog = null;
    private ReceivedContactsQuickSearchTbl mQuickSearchTbl = null;
    private ListView mListView = null;
    private FriendsList mFriends = null;
    /**
     * Set by the back key in the progress dialog so that addSuccess and addFailed skip their UI
     * work; AddCardRunnable clears it when it starts.
     */
    private boolean mThreadIsStop = false; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends);
		mContext = this;
		mContactsImpl = ReceivedContactsActivityImpl.getInstance();
		mFriendsImpl = FriendsListActivityImpl.getInstance();
		mQuickSearchTbl = new ReceivedContactsQuickSearchTbl();
		// init is posted so it runs after onCreate returns; if mHandler is null, no controls or
		// list are built.
		if(mHandler != null) {
		    mHandler.post(new Runnable() {
		        @Override
                public void run() {
		            init();
		        }
		    });
		}

	}
	
	/**
	 * initCardCaseList must run before initListView, because the list view is created from
	 * mContactList.
	 */
	protected void init(){		
		initSearchBar();
		initAddButton();
		initBackButton();
		initCardCaseList();
		initListView();		
	}
	
	/**
	 * Loads the received contact cards and pads the list with empty cards
	 * so that it fills the screen.
	 */
	private void initCardCaseList(){
		//获得用于显示的数据
		if(mContactsImpl != null){
			// A null result becomes an empty list so the padding below can still fill the screen.
			mContactList = mContactsImpl.getReceivedContactCards(this);	
			if(mContactList == null) {
			    mContactList = new ArrayList<CardModel>();
			}
			if(null != mContactList)
		    {
		        // Worked example: with size 800 the height is 800 - 44 - 56 - 56 - 40 = 604, so
		        // 604 / 56 + 1 = 11 rows fit and 3 contacts get 8 blank CardModel rows; with more
		        // contacts than rows nCount is negative and nothing is added.
		        final int SPACE = 44; 
                final int PAGESPACE = 56;
                int listViewHeight = MainWindowActivity.size;
		        listViewHeight = listViewHeight - SPACE - PAGESPACE - PAGESPACE - 40;
                int MaxCount = listViewHeight/56 + 1;
                int nCount = MaxCount - mContactList.size();
                for(int nLoop = 0; nLoop < nCount; nLoop++)
                {                   	
                    mContactList.add(new CardModel());
                }
		    }
		}

	}
	
	private void initListView(){
		LinearLayout listContainer = (LinearLayout)findViewById(R.id.add_friends_activity_edit_linearLayout);
		if(listContainer != null){
			mFriends = FriendsList.getInstance();
			if(mFriends != null){
				mListView = mFriends.create(this, mContactList, new FriendCallBack(){

                    @Override
                    public void onItemClick(CardModel card) {
                    }

                    @Override
                    public void onButtonClick(CardModel card) {
                    }         
			        
                    @Override
                    public void onCheckBoxClick(CardModel model, boolean isChecked) {
                        // The selection list is created on the first checkbox change; checking
                        // adds the card and unchecking removes the first equal entry.
                        if(mFriendsNewList == null) {
                            mFriendsNewList = new ArrayList<CardModel>();
                            if(mFriendsNewList == null) {
                                return;
                            }
                        }
                        if(isChecked) {
                            mFriendsNewList.add(model);
                        } else {
                            mFriendsNewList.remove(model);
                        }
                    }});
					mListView.setDivider(getResources().getDrawable(R.color.listview_parting_line)); 
					mListView.setDividerHeight(1);
					listContainer.addView(mListView);
			}
		}
	}
	
	private void initBackButton(){
        Button backButton = (Button)findViewById(R.id.add_friends_activity_title_cancel_button);
	    final View.OnClickListener cancelListener = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		};		
		// Both listeners are attached only when both the title and bottom cancel buttons exist.
		if(backButton != null){
			Button cancelButton = (Button)findViewById(R.id.add_friends_activity_bottom_cancel_button);
			if(cancelButton != null){
				backButton.setOnClickListener(cancelListener);
				cancelButton.setOnClickListener(cancelListener);					 
			}
		}
	}
	
	private void initAddButton(){
		Button addButton = (Button)findViewById(R.id.add_friends_activity_bottom_add_button);
		if(addButton != null){
			 addButton.setOnClickListener(new View.OnClickListener() {		
			 @Override
			 public void onClick(View v) {
			        // Nothing happens until at least one card has been checked.
			        if(mContactList != null && mFriendsNewList != null && mFriendsNewList.size() > 0) {
					  addFriendsCard();
			        }
				}
			 });
		}
	}
	
	/**
	 * The dialog is shown on the UI thread before the work is queued, so AddCardRunnable can
	 * cancel it when the save ends.
	 */
	protected void addFriendsCard(){
	    if(null != mContext){	    	
	    	displayProgressDialog(mContext);
	        AddCardRunnable runnable = new AddCardRunnable();
	        if(runnable != null){
	        	KhhThreadPool mThreadPool = KhhThreadPool.getInstance();		
	    		if(mThreadPool != null){
	    			mThreadPool.runInThread(runnable);
	    		}
	        }				        
	    }
	}
	
	private void displayProgressDialog(Context context){		
		mProgressDialog = new ProgressDialog(context);
    	if(mProgressDialog != null){
    		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		mProgressDialog.setMessage(context.getResources().getString(R.string.is_add_friend_card));    		
    		// Back only sets mThreadIsStop and is not consumed, so the dialog still handles the
    		// key; the save keeps running and only its toast and finish are skipped.
    		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

    			@Override
    			public boolean onKey(DialogInterface dialog, int keyCode,
    					KeyEvent event) {
    				switch(keyCode)
    				{
    				case KeyEvent.KEYCODE_BACK:
    				    mThreadIsStop = true;
    					break;
    				default:
    					break;
    				}
    				return false;
    			}    			
    		});

    		mProgressDialog.show();
    	}
    }
	
	/**
	 * Called from the worker thread; the toast is posted through mHandler to run on the UI thread.
	 */
	public void addFailed(Context context){
        if(null != context && mHandler != null && !mThreadIsStop)
        {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(context, Toast.LENGTH_LONG, R.string.add_card_failed);
                }
            });            
        }		
	}
	
	/**
	 * Like addFailed, but the posted runnable also sets RESULT_OK and finishes the screen.
	 */
	public void addSuccess(Context context){
        if(null != context && mHandler != null && !mThreadIsStop)
        {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(context, Toast.LENGTH_LONG, R.string.add_card_success);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        }
	}
	
	/**
	 * Runs on a pool thread: saves the picks, cancels the dialog and routes the outcome to
	 * addSuccess or addFailed.
	 */
	class AddCardRunnable implements Runnable{
		@Override
		public void run() {	
		    mThreadIsStop = false;
			boolean result = addFriends();//先判断friendslist是否有数据，有则判断数据是否重复，没有直接写入
			if(mProgressDialog != null) {
		        mProgressDialog.cancel();
			}
			if(result) {
				addSuccess(mContext);
			} else {
				addFailed(mContext);
			}
		}
	}
	
	/**
	 * Without a friends implementation it returns false unsaved. If stored friends exist, each
	 * pick whose mId matches none of them is appended and the merged list saved, else the picks
	 * are saved as they are; the result is setFriendsList's return value. Example: stored ids {1,
	 * 2} and picks {2, 5} save {1, 2, 5}.
	 */
	protected boolean addFriends(){
		boolean bRet = false;

		if(mFriendsImpl == null)
			return bRet;

		mFriendsList = mFriendsImpl.getFriendsList(this);		
		if(mFriendsList != null && mFriendsList.size() > 0){
			for(CardModel cardModel : mFriendsNewList){
				boolean bExist = false;
				for(CardModel temp : mFriendsList){
					if(temp.mId == cardModel.mId){
						bExist = true;
						break;
					}			
				}
				if(!bExist){
					mFriendsList.add(cardModel);
				}
			}
			bRet = mFriendsImpl.setFriendsList(this, mFriendsList);
		}
		else{
			bRet = mFriendsImpl.setFriendsList(this, mFriendsNewList);
		}

		return bRet;
	}   
	
	/**
	 * Every text change in the search bar refilters the shown cards through doFilter.
	 */
	private void initSearchBar() {
        LinearLayout searchContainer = (LinearLayout)findViewById(R.id.add_friends_activity_linearLayout_searchbar_container);
        if (searchContainer != null) {
            SearchBarModule searchBarModule = new SearchBarModule(this);
            if (searchBarModule != null) {
                View view = searchBarModule.create(new SearchbarModuleCallback() {

                    @Override
                    public void onTextChanged(String text) {
                        AddFriendsActivity.this.doFilter(text);
                    }});
                searchContainer.addView(view);
            }
        }
    }
	
    /**
     * Non-empty text shows the quick-search result over mContactList; null or empty text restores
     * the full list, blank padding rows included. A search exception is printed and the list stays
     * as it was.
     */
    private void doFilter(String text) {
        if(mQuickSearchTbl == null || mContactList == null) {
            return;
        }
        try{
            if(text != null && text.length() > 0) {
                List<CardModel> filtedList = mQuickSearchTbl.search(mContactList, text);
                updateListView(filtedList);
            } else {                
                updateListView(mContactList);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Passes the new data to FriendsList and redraws; does nothing before initListView has built
     * the view.
     */
    private void updateListView(List<CardModel> friendsList) {
        if(mListView == null || mFriends == null) {
            return;
        }
        mFriends.updateCardList(mListView, friendsList);
        mListView.invalidate();
    }
}
