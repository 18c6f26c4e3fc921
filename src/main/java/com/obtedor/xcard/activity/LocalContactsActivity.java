/*
 * Lists the phone's local contacts as cards inside a tabbed parent, with a search bar that filters
 * the list as the text changes. onCreate gets the data, list and search helpers and hides the
 * refresh button, then queues init on mHandler. init loads and pads the contacts, builds the
 * ListView and search bar, and asks the parent ContactsActivity to refresh tab 2. Tapping a row
 * places a call through MyCallManager, and a row's button sends that contact a card. onResume
 * reloads the list when its size differs from the count ContactsUtil reports.
 */
package com.obtedor.xcard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.implement.LocalContactsActivityImpl;
import com.obtedor.xcard.activity.implement.MainWindowActivityImpl;
import com.obtedor.xcard.activity.interfaces.LocalContactsActivityInterface;
import com.obtedor.xcard.activity.interfaces.MainWindowActivityInterface;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.callback.CardListCallback;
import com.obtedor.xcard.ui.callback.SearchbarModuleCallback;
import com.obtedor.xcard.ui.list.LocalContactsList;
import com.obtedor.xcard.ui.manager.MyCallManager;
import com.obtedor.xcard.ui.module.SearchBarModule;
import com.obtedor.xcard.ui.search.ReceivedContactsQuickSearchTbl;
import com.obtedor.xcard.util.ContactsUtil;
import com.ralbera.middleware.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 本地联系人
 * 
 */
public class LocalContactsActivity extends BaseActivity {
	// 卡片列表
	private List<CardModel> mCardList = null;

	/**
	 * Supplies the local contact list and sends cards.
	 */
	private LocalContactsActivityInterface mApi = null;
	// 联系人列表
	private LocalContactsList mLocalContactsListInstance = null;

	// 列表
	private ListView mListView = null;

	/**
	 * Matches cards against the search text for doFilter.
	 */
	private ReceivedContactsQuickSearchTbl mQuickSearchTbl = null;

	/**
	 * Used only by send, to check that a default reply card exists.
	 */
	private MainWindowActivityInterface mInterface = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_received_contacts);
		mApi = LocalContactsActivityImpl.getInstance();
		mLocalContactsListInstance = LocalContactsList.getInstance();
		mQuickSearchTbl = new ReceivedContactsQuickSearchTbl();
		mInterface = MainWindowActivityImpl.getInstance(this);
		initRefreshButton();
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
		initCardList();
		initElements();
		refreshParentTabView();
	}

	protected void refreshParentTabView() {
		// Casts the parent to ContactsActivity and refreshes its tab index 2 once the list has
		// been loaded.
		if (getParent() != null) {
			((ContactsActivity) getParent()).refreshTabTag(2);
		}

	}

	private void initElements() {
		initListView();
		initSearchBar();
	}

	private void initCardList() {
		if (mApi == null) {
			return;
		}

		mCardList = mApi.getLocalContacts(this);

		if (mCardList == null) {
			mCardList = new ArrayList<CardModel>();
		}

		if (mCardList != null) {
			// Pads with blank CardModel rows until the list holds (size - 146) / 56 + 1 entries,
			// using integer division. For example, size 800 gives 654 / 56 = 11, plus 1 is 12, so
			// 4 contacts get 8 blank rows.
			int iBlankLines = (MainWindowActivity.size - 146) / 56 + 1
					- mCardList.size();
			while (iBlankLines > 0) {
				mCardList.add(new CardModel());
				iBlankLines--;
			}
		}
	}

	private void initListView() {
		if (mLocalContactsListInstance == null) {
			return;
		}

		LinearLayout listLayout = (LinearLayout) findViewById(R.id.received_contacts_linearLayout_list_container);
		if (listLayout == null) {
			return;
		}

		mListView = mLocalContactsListInstance.create(this, mCardList,
				new CardListCallback() {

					@Override
					public void onItemClick(CardModel card) {
						doCall(card);
					}

					@Override
					public void onButtonClick(CardModel card) {
						send(card);
					}
				});

		mListView.setVerticalScrollBarEnabled(false);
		mListView.setDivider(getResources().getDrawable(
				R.color.listview_parting_line));
		mListView.setDividerHeight(1);

		if (mListView != null) {
			listLayout.addView(mListView);
		}
	}

	private void doCall(CardModel card) {
		MyCallManager module = MyCallManager.getInstance();
		if (module != null) {
			// The call is made with the grandparent activity, two levels above this tab, as its
			// context.
			module.call(getParent().getParent(), card);
		}
	}

	private void initSearchBar() {
		LinearLayout searchBarLayout = (LinearLayout) findViewById(R.id.received_contacts_linearLayout_searchbar_container);
		if (searchBarLayout == null) {
			return;
		}

		SearchBarModule searchBarModele = new SearchBarModule(this);
		if (searchBarModele == null) {
			return;
		}

		View view = searchBarModele.create(new SearchbarModuleCallback() {

			@Override
			public void onTextChanged(String text) {
				doFilter(text);
			}
		});

		searchBarLayout.addView(view);

	}

	private void doFilter(String data) {
		if (mQuickSearchTbl == null) {
			return;
		}

		if (mCardList == null) {
			return;
		}

		// Non-empty text shows the search result over the full mCardList, and empty or null text
		// restores the whole list. Any exception from search or update is printed, and the list
		// keeps what it showed before.
		try {
			if (data != null && data.length() > 0) {
				List<CardModel> filtedList = mQuickSearchTbl.search(mCardList,
						data);
				updateListView(filtedList);
			} else {
				updateListView(mCardList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateListView(List<CardModel> cardList) {
		if (mListView == null) {
			return;
		}
		if (mLocalContactsListInstance == null) {
			return;
		}

		// Hands the given list to the shared LocalContactsList for mListView, then invalidate
		// requests a redraw.
		mLocalContactsListInstance.updateCardList(mListView, cardList);
		mListView.invalidate();
	}

	private void send(CardModel card) {
		if (mApi == null) {
			return;
		}

		if (card == null) {
			return;
		}

		// A card is sent only when a default reply card exists, and it goes to the first number in
		// the contact's mMoblieList. The default card itself is not passed to sendCard.
		CardModel defultCardModel = mInterface.getDefaultReplyCard();

		if (defultCardModel != null) {
			mApi.sendCard(this, card, card.mMoblieList.get(0));
		}
	}

	private void initRefreshButton() {
		Button btn = (Button) findViewById(R.id.received_contacts_activity_button_refresh);
		if (btn != null) {
			// The refresh button from the layout is hidden on this screen.
			btn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		// When the stored list size differs from the local contact count, the list is reloaded,
		// padded again and pushed into the existing ListView before super.onResume runs.
		if (mCardList != null
				&& mCardList.size() != ContactsUtil
						.getLocalContactCardCount(this)) {
			initCardList();
			mLocalContactsListInstance.updateCardList(mListView, mCardList);
		}
		super.onResume();
	}
}
