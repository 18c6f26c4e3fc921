/*
 * Shows the user's own cards in a list and lets the user open, edit, create or, when launched in
 * select mode, pick one. onCreate gets the shared helper singletons and posts init() to the
 * inherited handler, so reading the intent flag, loading cards and building the list happen after
 * onCreate returns. Cards are loaded through MyCardsActivityImpl into mMyCardList, which the list
 * view, the card-limit check and the editor launch all read. Editor results that come back with
 * RESULT_OK reload the list, and addMsgInfo, also run through MyRunnable, pushes the current list
 * into the adapter again.
 */
package com.obtedor.xcard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.implement.MainWindowActivityImpl;
import com.obtedor.xcard.activity.implement.MyCardsActivityImpl;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.TemplateModel;
import com.obtedor.xcard.ui.callback.CardListCallback;
import com.obtedor.xcard.ui.list.MyCardList;
import com.obtedor.xcard.ui.list.adapter.MyCardListAdapter;
import com.obtedor.xcard.util.UserPreferences;
import com.obtedor.xcard.util.XCardNotifyUtil;
import com.ralbera.middleware.ui.BaseActivity;
import com.ralbera.middleware.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class MyCardsActivity extends BaseActivity {
	/**
	 * Boolean extra read in getTypeFromIntent; when it is true, tapping a row hands that card back
	 * to the caller instead of opening another screen.
	 */
	public static final String KHH_XCARD_BUNDLE_IS_SELECT_CARD = "is_select_card";							// intent key: open this activity to select a card
	public static final int KHH_XCARD_MYCARDSLIST_REFRESH = 1001;
	/**
	 * Both request codes are constant expressions, so onActivityResult can use them as switch
	 * labels; a RESULT_OK result with either code reloads the list.
	 */
	private final int KHH_XCARD_REQUESTCODE_CREATECARD = 100;								// request code for create card
	private final int KHH_XCARD_REQUESTCODE_UPDATECARD = 101;								// request code for update card
	private boolean isSelectCard = false;													// true: for select card
	/**
	 * Replaced on each reload that runs outside a sync; while it is null, canCreateCard counts
	 * nothing and jumpToEditActivity adds no list-size extra.
	 */
	private List<CardModel> mMyCardList = null;												// list for my card
	private MyCardsActivityImpl mApi = null;												// an interface between business logic and UI
	private MainWindowActivityImpl mMainWindowActivityImpl = null;							// an interface between business logic and UI
	private UserPreferences mUserPreferences = null;										// an interface between business logic and UI
	private ListView mListView = null;														// listview for mycard list
	private MyCardList mListViewBuilder = null;																// builder for mycard ListView builder
	/**
	 * onResume reads this so the create button is not rebuilt before the first load has run.
	 */
	private boolean isInitial = true;														// true until init() has run
	private Handler iHandler = null;
	private boolean isUpdateView = true;
	private int mCount = 0;

/*****************************************************************************************************************************
 * 
 * vNot:		Initial;
 * 
 *****************************************************************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);						
		setContentView(R.layout.activity_my_cards);
		mMainWindowActivityImpl = MainWindowActivityImpl.getInstance(this);
		mApi                    = MyCardsActivityImpl.getInstance(this);
		mUserPreferences        = UserPreferences.getInstance(this);
		// Posting queues init as a later message instead of running it inside onCreate; if the
		// inherited mHandler is null, init never runs and the list is never built.
		if (mHandler != null) mHandler.post(new Runnable() 	{
            @Override
            public void run()                                { 
            	init(); 
            }});
	}
	
/*****************************************************************************************************************************
 * 
 * vNot:		Initial
 * 
 *****************************************************************************************************************************/
	private void init() {		
		getTypeFromIntent();						// get intent parameter
		refreshList();								// refresh list
		initCreateButton();							// create new card button
		isInitial = false;							// initial setup is done
	}

/*****************************************************************************************************************************
 * 
 * vNot:		Refresh list
 * 
 *****************************************************************************************************************************/
	public void refreshList() {
		// While MainWindowActivity.mIsSyncing is set, the previous list is kept, but the view
		// below is still built or updated from it.
		if (!MainWindowActivity.mIsSyncing) {									// never refresh when syncing
			getMyCardList();
		}
		// The first call builds the ListView; later calls only hand the current list to the
		// existing builder.
		if (mListView == null || mListViewBuilder == null) initListView();
		else                                               updateListView();
	}
	
/*****************************************************************************************************************************
 * 
 * vNot:		Update list view
 * 
 *****************************************************************************************************************************/
	private void updateListView() {
		// Does nothing until initListView has set both fields.
		if (mListView != null && mListViewBuilder != null) mListViewBuilder.updateCardList(mListView, mMyCardList);
	}

	
/*****************************************************************************************************************************
 * 
 * vNot:		Get select card flag from intent
 * 
 *****************************************************************************************************************************/
	private void getTypeFromIntent() {
		Intent intent = getIntent();
		// A missing extra leaves the default false, which is normal browse mode.
		if (intent != null) isSelectCard = intent.getBooleanExtra(KHH_XCARD_BUNDLE_IS_SELECT_CARD, false);
	}

/*****************************************************************************************************************************
 * 
 * vNot:		Define touch event for new card button
 * 
 *****************************************************************************************************************************/
	private void initCreateButton() {
		Button btnCreate = (Button) findViewById(R.id.my_cards_activity_title_button_create_card);
		if (btnCreate != null) {
			// canCreateCard returns true once the limit is reached, so true hides the button and
			// false shows it.
			if (canCreateCard()) 	 btnCreate.setVisibility(View.GONE);
			else  	   				 btnCreate.setVisibility(View.VISIBLE);			// show new card button at the right time
			
			btnCreate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clicks during a sync are ignored entirely; without a network a notice is
					// shown and no editor opens.
					if (!MainWindowActivity.mIsSyncing) {							// never show editActivity when syncing
						if (!NetworkUtil.IsNetworkAvailable(MyCardsActivity.this.getApplicationContext()))  
						{
							XCardNotifyUtil.networkError(MyCardsActivity.this.getApplicationContext());
						}
						else							{
							// The default reply card is the starting content for a new card: its
							// mId is set to -1 and template 42 is attached when found. If
							// getDefaultReplyCard returns null, the editor still opens, just
							// without a card extra.
							CardModel cardModel = mMainWindowActivityImpl.getDefaultReplyCard();
												if (cardModel != null) {
													cardModel.mId = -1;
													if (mApi != null) {
														TemplateModel templateModel = mApi.getTemplateModel(42);
														if (templateModel != null) {
															cardModel.mTemplate = templateModel;
															cardModel.mTemplateId = templateModel.mId;
														}
													}
												}
							// Uses the create request code so a successful return reloads the list
							// in onActivityResult.
							jumpToEditActivity(cardModel, KHH_XCARD_REQUESTCODE_CREATECARD);
						}
					}
				}
			});
		}
	}
	
/*****************************************************************************************************************************
 * 
 * vNot:		Judge whether the card number limit has been reached (true: hide new card button)
 * 
 *****************************************************************************************************************************/
	private boolean canCreateCard() {
		// Counts cards whose mType is not 4 and compares the count with the limit from
		// UserPreferences. For example, with a limit of 3 and cards of types 1, 2, 4 and 1, the
		// count is 3, so it returns true and the button is hidden; with a null list it returns
		// false.
		boolean canCreate = false;
		int count = 0;
		if (mMyCardList != null) {
			for (CardModel model : mMyCardList) if (4 != model.mType) count++;
			if (count >= mUserPreferences.GetCardNumLimit())	canCreate = true;
		}
		return canCreate;
	}
	
/*****************************************************************************************************************************
 * 
 * vNot:		Get card information
 * 
 *****************************************************************************************************************************/
	private void getMyCardList() {
		if (mApi != null) {
			// The old list object is emptied before the reference is replaced; if mApi is null the
			// list is left as it was.
			if (mMyCardList != null) mMyCardList.clear();
			mMyCardList = mApi.getMyCards();							// get cards from database
		}
	}		

/*****************************************************************************************************************************
 * 
 * vNot:		Initial card list information
 * 
 *****************************************************************************************************************************/
	private boolean initMyCardList() {																				
		if (mMyCardList == null) {
			mMyCardList = new ArrayList<CardModel>();
			if (mMyCardList == null) return false;
		}
		return true;
	}

/*****************************************************************************************************************************
 * 
 * vNot:		Initial ListView builder
 * 
 *****************************************************************************************************************************/
	private void initListView() {
		LinearLayout listContainer = (LinearLayout) findViewById(R.id.my_cards_activity_linearLayout_list_container);
		if (listContainer != null) {
			mListViewBuilder = MyCardList.getInstance();
			if (mListViewBuilder != null) {
				// Earlier views in the container are removed so only one ListView is shown.
				if (listContainer.getChildCount() > 0) listContainer.removeAllViews();
				// Row taps branch three ways: in select mode the card is returned to the caller, a
				// card with mType 4 opens the detail screen, and any other card opens the editor
				// with the update request code. Type 4 cards are also the ones left out of the
				// limit count in canCreateCard.
				mListView = mListViewBuilder.create(this, mMyCardList, new CardListCallback(){
					@Override
					public void onItemClick(CardModel card) {
						if (isSelectCard) returnSelectCard(card);									// select card from list
						else if (card != null && 4 == card.mType) jumpToCardDetailActivity(card);
						else                                                jumpToEditActivity(card, KHH_XCARD_REQUESTCODE_UPDATECARD);					// jump to edit card activity
					}
					@Override
					public void onButtonClick(CardModel card) {
					}});
				// The divider is transparent with a height of 10, so rows are separated only by
				// spacing.
				mListView.setDivider(getResources().getDrawable(R.color.color_transparent));
				mListView.setDividerHeight(10);
				listContainer.addView(mListView);
			}
		}
	}
	
/*****************************************************************************************************************************
 * 
 * vNot:		Assemble new intent for result activity
 * 
 *****************************************************************************************************************************/
	protected void returnSelectCard(CardModel card) {
		if (card != null) {
			// The launching intent is reused as the result, carrying the chosen card under "card";
			// a null card does nothing and the screen stays open.
			Intent intent = this.getIntent();
			if (intent != null) {
				intent.putExtra("card", card);		
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	
/*****************************************************************************************************************************
 * 
 * vNot:		Jump to modify card activity
 * 
 *****************************************************************************************************************************/
	private void jumpToEditActivity(CardModel card, int requestCode) {
		Intent intent = new Intent(this, ModifyCardActivity.class);
		if (card != null) intent.putExtra("card", card);
		// "cardlist_size" is true only when exactly one card is loaded: 1 card gives true, 3 cards
		// give false, and an empty or null list omits the extra.
		if (mMyCardList != null && mMyCardList.size() > 0)  intent.putExtra("cardlist_size", 		 (1 == mMyCardList.size()) ? true : false);
		intent.putExtra("is_private", false);
		startActivityForResult(intent, requestCode);
	}
		
/*****************************************************************************************************************************
 * 
 * vNot:		Jump to card detail activity
 * 
 *****************************************************************************************************************************/
	private void jumpToCardDetailActivity(CardModel card) {
		Intent intent = new Intent(this, CardDetailActivity.class);
		intent.putExtra("is_private", false);
		intent.putExtra("is_from_mycard", true);
		intent.putExtra("card", card);
		startActivity(intent);
	}

/*****************************************************************************************************************************
 * 
 * vNot:		Refresh new card button when coming back
 * 
 *****************************************************************************************************************************/
	@Override
	protected void 	 onResume()  {
		// The card count may have changed while another screen was open, so the button's
		// visibility is rechecked here; before init has run this is skipped, because init sets the
		// button up itself.
		if (!isInitial) initCreateButton();
		super.onResume();
	}

/*****************************************************************************************************************************
 * 
 * vNot:		Get onActivityResult
 * 
 *****************************************************************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed editor results leave the list untouched.
		if (RESULT_OK == resultCode) {
			switch(requestCode) {
				case KHH_XCARD_REQUESTCODE_CREATECARD:
				case KHH_XCARD_REQUESTCODE_UPDATECARD: refreshList(); break;								// for new create card or update card, refresh list	
				default:break;
			}
		}
	}

	/**
	 * Exposes the handler inherited from BaseActivity to other classes.
	 */
	public Handler getHandler() {
		return mHandler;
	}
	
	public void addMsgInfo()
	{
		// Casts the adapter to MyCardListAdapter, clears its new-card flag and then gives it the
		// current mMyCardList, without reloading anything from the database.
		if(mListView != null && mListView.getAdapter() != null)
		{
			((MyCardListAdapter)(mListView.getAdapter())).setNewCard(false);
			((MyCardListAdapter)(mListView.getAdapter())).updateCardList(mMyCardList);
		}
	}

	/**
	 * Wraps addMsgInfo as a Runnable so it can be posted to a handler.
	 */
	public class MyRunnable implements Runnable{

		@Override
		public void run() {
			addMsgInfo();
		}
		
	}
}
