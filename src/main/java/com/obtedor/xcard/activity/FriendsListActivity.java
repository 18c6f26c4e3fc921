/*
 * Shows the user's friends as a card list padded with empty rows, with buttons to go back, edit
 * friends and add friends. onCreate sets the layout and queues init on mHandler. init syncs friend
 * data only while the static hadSynced flag is false, loads the list through
 * FriendsListActivityImpl, builds the ListView and wires the buttons. Edit and add screens are
 * started for a result, and an OK result from either reloads the list and rebuilds the view.
 * Tapping a row opens PreviewAcitivty for that card.
 */
package com.obtedor.xcard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obtedor.xcard.R;
import com.obtedor.xcard.XCardBaseActivity;
import com.obtedor.xcard.activity.implement.FriendsListActivityImpl;
import com.obtedor.xcard.data.FriendDataControl;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.callback.CardListCallback;
import com.obtedor.xcard.ui.list.FriendsList;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @category 好友列表
 * 
 */
public class FriendsListActivity extends XCardBaseActivity {
	/**
	 * Request code for EditFriendsActivity; onActivityResult handles it the same way as the add
	 * code.
	 */
	public static final int REQUEST_CODE_FOR_EDIT_FRIENDS = 1;
	
	public static final int REQUEST_CODE_FOR_ADD_FRIENDS = 2;
	
	//地同步只同步一次
	private static boolean hadSynced = false;
		
	//好友列表
	private List<CardModel> mFriendsList = null;
	
	//好友列表Api
	private FriendsListActivityImpl mApi = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_list);	
		mApi = FriendsListActivityImpl.getInstance();
		// init runs later from the handler queue, after onCreate returns; if mHandler is null,
		// nothing is initialised.
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					init();
				}
			});
		}
	}
	
	private void init() {
		syncFriend();
		initFriendsList();
		initListView();
		initBackButton();
		initEditButton();
		initAddFriendsView();
	}
	
	/**
	 * 同步
	 * @return
	 */
	private boolean syncFriend() {
		// Returns false only when no FriendDataControl is available. hadSynced is static, so it is
		// shared by every instance, and after the first call later calls return true without
		// syncing. The flag is set before syncFriendList runs, so a sync that returns false is not
		// tried again.
		FriendDataControl mFriendDataControl = FriendDataControl.getInstance(this);
		if (mFriendDataControl == null) {
			return false;
		}
		
		if (!hadSynced) {
			hadSynced = true;
			return mFriendDataControl.syncFriendList();
		}
		return true;
	}
	
	private void initAddFriendsView() {
		RelativeLayout addFriendsView = (RelativeLayout) 
				findViewById(R.id.friends_list_item_module_relativeLayout_content_item_1);
		if (addFriendsView == null) {
			return;
		}
		
		addFriendsView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goAddFriendsActivity();
			}
		});
	}
	
	protected void goAddFriendsActivity() {
		Intent intent = new Intent(FriendsListActivity.this, AddFriendsActivity.class);		
		startActivityForResult(intent, REQUEST_CODE_FOR_ADD_FRIENDS);
	}
	
	private void initFriendsList() {
		if (mApi == null) {
			return;
		}
		
		// A null result becomes an empty list, so the padding below and the list adapter always
		// receive a list.
		mFriendsList = mApi.getFriendsList(this);
		if (mFriendsList == null) {
			mFriendsList = new ArrayList<CardModel>();
		}
		if (mFriendsList != null) {
			// Pads with blank CardModel rows until the list holds (size - 100) / 56 + 1 entries,
			// using integer division. For example, size 800 gives 700 / 56 = 12, plus 1 is 13. A
			// list of 5 friends then gets 8 blank rows, and a list of 13 or more gets none.
			int iBlankLines = (MainWindowActivity.size - 44 - 56) / 56 
				+ 1 - mFriendsList.size();
			
			while (iBlankLines > 0) {
				mFriendsList.add(new CardModel());
				iBlankLines--;
			}
		}	
	}
	
	private void initListView() {
		LinearLayout listLayout = (LinearLayout) findViewById(R.id.friends_list_activity_linearLayout_list_container);
		if (listLayout == null) {
			return;
		}
		
		// Removes the previous ListView, so a rebuild after an edit or add result does not stack a
		// second list.
		if (listLayout.getChildCount() > 0) {
			listLayout.removeAllViews();
		}
		
		FriendsList list = FriendsList.getInstance();
		
		if (list == null) {
			return;
		}
		
		ListView listView = list.create(this, mFriendsList, new CardListCallback() {
			@Override
			public void onItemClick(CardModel card) {
				Intent intent = new Intent(FriendsListActivity.this, PreviewAcitivty.class);				
				if (intent != null) {
					// Passes the tapped card and slide index 0 to the preview screen as extras.
					intent.putExtra("card", card);	
					intent.putExtra("slide_index", 0);
					startActivity(intent);
				}
			}
			
			@Override
			public void onButtonClick(CardModel card) {
				
			}
		});
		
		if (listView != null) {			
			// Rows are separated by a 1-pixel line drawn from the listview_parting_line color.
			listView.setDivider(getResources().getDrawable(R.color.listview_parting_line));
			listView.setDividerHeight(1);
			
			listLayout.addView(listView);			
		}	
	}
	
	private void initEditButton() {
		Button button = (Button) findViewById(R.id.my_friends_activity_title_edit_button);
		if (button == null) {
			return;
		}
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goEditFriendsActivity();
			}
		});			
	}
	
	protected void goEditFriendsActivity() {
		Intent intent = new Intent(this, EditFriendsActivity.class);		
		startActivityForResult(intent, REQUEST_CODE_FOR_EDIT_FRIENDS);
		
	}
	
	private void initBackButton() {
		Button button = (Button) findViewById(R.id.my_friends_activity_title_cancel_button);
		if (button == null) {
			return;
		}
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and super.onActivityResult is reached only in that
		// case.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_CODE_FOR_EDIT_FRIENDS:
			case REQUEST_CODE_FOR_ADD_FRIENDS:
				updateListView();
				break;
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}	
	}
	
	private void updateListView() {
		// Reloads the friends and pads them again, then replaces the ListView; no sync is made on
		// this path.
		initFriendsList();
		initListView();
	}
}
