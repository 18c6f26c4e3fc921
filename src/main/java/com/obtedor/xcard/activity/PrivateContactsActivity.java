/*
 * Lists the user's private contact cards inside a tabbed parent activity, with a search bar that
 * filters the list and a button that opens the card editor. Cards come from
 * PrivateContactsActivityImpl and are padded with blank CardModel rows so the list fills the
 * screen, and init is posted to the inherited handler so loading happens after onCreate. Detail
 * and editor screens are started through the parent activity, so their results reach this class
 * through onTabActivityResult, which passes RESULT_OK results on to onActivityResult. Several
 * steps check MainWindowActivity.mIsSyncing and skip loading, filtering or opening the editor
 * while a sync runs.
 */
package com.obtedor.xcard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.implement.OnTabActivityResultListener;
import com.obtedor.xcard.activity.implement.PrivateContactsActivityImpl;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.callback.CardListCallback;
import com.obtedor.xcard.ui.callback.SearchbarModuleCallback;
import com.obtedor.xcard.ui.list.PrivateCardList;
import com.obtedor.xcard.ui.module.SearchBarModule;
import com.obtedor.xcard.ui.search.ReceivedContactsQuickSearchTbl;
import com.ralbera.middleware.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PrivateContactsActivity extends BaseActivity implements OnTabActivityResultListener{
	private final int KHH_XCARD_REQUESTCODE_CREATECARD = 100;
	private final int KHH_XCARD_REQUESTCODE_DETAIL = 101;
	private List<CardModel> mCardList = null;
	private PrivateContactsActivityImpl mApi = null;
	private PrivateCardList mPrivateCardListInstance = null;
	private ListView mListView = null;
	private ReceivedContactsQuickSearchTbl mQuickSearchTbl = null;
	private SearchBarModule mSearchBarModule = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_received_contacts);

    	mApi = PrivateContactsActivityImpl.getInstance();
    	mPrivateCardListInstance = PrivateCardList.getInstance();
		mQuickSearchTbl = new ReceivedContactsQuickSearchTbl();
    	// Deferred so the list is loaded after onCreate returns; with a null mHandler nothing is
    	// loaded.
    	if (mHandler != null) mHandler.post(new Runnable() {
			public void run() 	  {                                                                                  
	    		init(); 
	    	}                                                                                            
	    });
	}

	private void init() {
		getCardList();
		initElements();
	}

	@Override
	protected void onResume()  {
		super.onResume();
		// The shared mIsNeverRefreshContactList flag is cleared before refreshing, so the list
		// reloads only on the first resume after the flag is set, and never during a sync.
		if (!MainWindowActivity.mIsSyncing && MainWindowActivity.mIsNeverRefreshContactList) {
			MainWindowActivity.mIsNeverRefreshContactList = false;
			refreshList();							// refresh once if the list was not refreshed yet
		}
	}
	
	private void initElements() {
		initListView();
		initSearchBar();
		initCreateButton();
	}

	private void getCardList() {
		// During a sync the previous list is kept unchanged; a null result from the API becomes an
		// empty list before padding.
		if (mApi != null && !MainWindowActivity.mIsSyncing) {
			if (mCardList != null) mCardList.clear();
			mCardList = mApi.getCards(this);
		    if (mCardList == null) mCardList = new ArrayList<CardModel>();
		    // add blank items for any size of screen
		    if (mCardList != null) {
				// Integer division sets how many rows the list must hold, and blank CardModel rows
				// are appended until it does. For example, with MainWindowActivity.size 800 the
				// target is (800 - 146) / 56 + 1 = 12, so a list of 5 cards gets 7 blanks; any
				// size below 146 gives a target of 1, because Java division truncates toward zero.
				// A longer list is left as it is.
				int defaultSize = (MainWindowActivity.size - 146) / 56 + 1;
				while (defaultSize > mCardList.size()) mCardList.add(new CardModel());
		    }
		}
	}

	private boolean initCardList() {
		if (mCardList == null) { 
			mCardList = new ArrayList<CardModel>();
			if (mCardList == null) return false;
		}
		return true;
	}

	private void initListView() {
		if (mPrivateCardListInstance != null) {
			LinearLayout listContainer = (LinearLayout) findViewById(R.id.received_contacts_linearLayout_list_container);
			if (listContainer != null) {
				// Every row tap opens the detail screen for that row's card.
				mListView = mPrivateCardListInstance.create(this, mCardList, new CardListCallback() {
					@Override
					public void onItemClick(CardModel card) {					
						jumpToCardDetailActivity(card);
					}
					@Override
					public void onButtonClick(CardModel card) {						
					}});
				// Rows are separated by a one-pixel line in the listview_parting_line color.
				mListView.setDivider(getResources().getDrawable(R.color.listview_parting_line));
				mListView.setDividerHeight(1); 
				if (mListView != null) listContainer.addView(mListView);
			}
		}
	}
	
	private void updateListView() {
		if (mListView != null && mPrivateCardListInstance != null) mPrivateCardListInstance.updateCardList(mListView, mCardList);
	}

	private void jumpToCardDetailActivity(CardModel card) {
		Intent intent = new Intent(this, CardDetailActivity.class);
		intent.putExtra("is_private", true);
		intent.putExtra("card", card);
		// Started from the parent activity, so the result returns there and reaches this class
		// through onTabActivityResult.
		getParent().startActivityForResult(intent, KHH_XCARD_REQUESTCODE_DETAIL);
	}

	private void jumpToModifyCardActivity(int requestCode, CardModel card) {
		Intent intent = new Intent(this, ModifyCardActivity.class);
		if (card != null) intent.putExtra("card", card);
		intent.putExtra("is_private", true);
		getParent().startActivityForResult(intent, requestCode);
	}

	private void initSearchBar() {
		LinearLayout searchContainer = (LinearLayout) findViewById(R.id.received_contacts_linearLayout_searchbar_container);
		if (searchContainer != null) {
			mSearchBarModule = new SearchBarModule(this);
			if (mSearchBarModule != null) {
				// Filtering is skipped while syncing, leaving the shown list as it was.
				View view = mSearchBarModule.create(new SearchbarModuleCallback() {
					public void onTextChanged(String text) {
						if (!MainWindowActivity.mIsSyncing) doFilter(text);
					}
				});
				
				searchContainer.addView(view);
			}
		}
	}

	private void doFilter(String text) {
		if (mQuickSearchTbl != null && mCardList != null) {
			try {
				// A non-empty query shows the search table's matches from the padded list, while
				// null or empty text restores the full list. Any exception is printed and the list
				// view keeps its previous content.
				if (text != null && text.length() > 0) {
					List<CardModel>filtedList = mQuickSearchTbl.search(mCardList, text);
					updateListView(filtedList);
				}
				else updateListView(mCardList);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initCreateButton() {
		Button btn = (Button) findViewById(R.id.received_contacts_activity_button_refresh);
		if (btn != null) {
			// The layout's refresh button is reused and relabelled as the create-card button.
			btn.setText(R.string.create_card);
			btn.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// During a sync, the waiting dialog is shown on the grandparent activity, cast
					// to MainWindowActivity; if either parent is missing, the editor opens even
					// while syncing.
					if (MainWindowActivity.mIsSyncing &&
						getParent() != null           &&
						getParent().getParent() != null) {
						((MainWindowActivity)getParent().getParent()).showWaitingDialog();
					}
					else jumpToModifyCardActivity(KHH_XCARD_REQUESTCODE_CREATECARD, null);										
				}
			});
		}
	}

	private void updateListView(List<CardModel> cardList) {
		if (mListView != null && mPrivateCardListInstance != null) {
			mPrivateCardListInstance.updateCardList(mListView, cardList);
			// invalidate requests a redraw after the new list is handed over.
			mListView.invalidate();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data are ignored; a detail result reloads only when it carries
		// is_need_update set to true.
		if (RESULT_OK == resultCode && data != null) {
			switch (requestCode) {
				case KHH_XCARD_REQUESTCODE_CREATECARD: refreshList();  break;
				case KHH_XCARD_REQUESTCODE_DETAIL:
					boolean isNeedUpdate = data.getBooleanExtra("is_need_update", false);
					if (isNeedUpdate) refreshList();
					break;
				default: break;
			}
		}
	}

	public void refreshList() {
		// The search text is cleared first so the reloaded list is shown unfiltered.
		if (mSearchBarModule != null) mSearchBarModule.clearSearchText();
		getCardList();
		// The ListView is built on first use and otherwise updated with the new list.
		if (mListView != null && mPrivateCardListInstance != null) updateListView();
		else                                                       initListView();
		// After each refresh, the parent, cast to ContactsActivity, is asked to refresh tab 1.
		refreshParentTabView();
		// Cleared only outside a sync, so a refresh made during a sync, which loads nothing new,
		// leaves the flag set for onResume.
		if (!MainWindowActivity.mIsSyncing) MainWindowActivity.mIsNeverRefreshContactList = false;
	}
	
	protected void refreshParentTabView() {
		if (getParent() != null) ((ContactsActivity)getParent()).refreshTabTag(1);
	}
	
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are forwarded; onActivityResult also requires non-null data.
		if (RESULT_OK == resultCode) onActivityResult(requestCode, resultCode, data);
	}
}
