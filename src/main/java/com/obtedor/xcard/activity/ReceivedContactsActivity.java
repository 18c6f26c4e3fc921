/*
 * Shows received business cards in a pull-to-refresh list inside a parent tab activity, with a
 * search bar that filters the list and a reply button on each row. onCreate fetches the singletons
 * and posts init to the handler, which loads the cards, pads them with blank rows and builds the
 * list view and search bar. A pull runs the remote refresh on a pool thread; refreshList(boolean)
 * is the entry, posted to the UI thread, that closes the spinner and reloads. While
 * MainWindowActivity.mIsSyncing is set, loading is skipped and clicks or pulls show a waiting
 * dialog instead. Auto-replies send the default card loaded in onResume, and nothing is sent while
 * it is null.
 */
package com.obtedor.xcard.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.implement.OnTabActivityResultListener;
import com.obtedor.xcard.activity.implement.ReceiveIncomingCardImpl;
import com.obtedor.xcard.activity.implement.ReceivedContactsActivityImpl;
import com.obtedor.xcard.activity.interfaces.ReceiveIncomingCardInterface;
import com.obtedor.xcard.activity.interfaces.ReceivedContactsActivityInterface;
import com.obtedor.xcard.database.manager.CardDBManager;
import com.obtedor.xcard.database.manager.MyCardDBManager;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.MyListView;
import com.obtedor.xcard.ui.broadcast.MainWindowBroadCastReceiver;
import com.obtedor.xcard.ui.callback.CardListCallback;
import com.obtedor.xcard.ui.callback.SearchbarModuleCallback;
import com.obtedor.xcard.ui.list.ReceivedCardList;
import com.obtedor.xcard.ui.module.SearchBarModule;
import com.obtedor.xcard.ui.search.ReceivedContactsQuickSearchTbl;
import com.obtedor.xcard.util.UserPreferences;
import com.ralbera.middleware.threads.KhhNetThreadPool;
import com.ralbera.middleware.ui.BaseActivity;
import com.ralbera.middleware.ui.BaseRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到的名片
 */
public class ReceivedContactsActivity extends BaseActivity implements OnTabActivityResultListener {
	/**
	 * Id of the spinner dialog built in onCreateDialog; it is shown by doRefresh and dismissed by
	 * refreshList.
	 */
	private static final int KHH_REFRESH_DIALOG = 1;
	public static final int KHH_REQUEST_CODE_CARD_DETAIL = 100;
	public static final int KHH_REQUEST_CODE_CARD_REPLY = 101;

	private List<CardModel> mCardList = null;
	private ReceivedContactsActivityInterface mApi = null;
	private ReceivedCardList mReceivedCardListInstance = null;
	private MyListView mListView = null;
	private ReceivedContactsQuickSearchTbl mQuickSearchTbl = null;
	private UserPreferences mUserPreferences = null;
	/**
	 * The user's default card, sent back by auto-reply; while null, replyCards and MyReplyRunnable
	 * send nothing.
	 */
	private CardModel mReplyCardModel = null;
	private Context mContext = null;
	private Context mContextParent = null;
	/**
	 * Set once the refresh dialog has been shown, so that refreshList dismisses only a dialog that
	 * exists; dismissDialog throws for an id that was never shown.
	 */
	private boolean isShow = false;
	private boolean isFromTop = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_received_contacts);

			mContext = this;
			mContextParent = this.getParent();
			mApi = ReceivedContactsActivityImpl.getInstance();
			mReceivedCardListInstance = ReceivedCardList.getInstance();
			mQuickSearchTbl = new ReceivedContactsQuickSearchTbl();
			mUserPreferences = UserPreferences.getInstance(this);

			// init runs later from the handler's queue rather than inside onCreate, and it is
			// skipped entirely if there is no handler.
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						init();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		try {
			initCardList();
			initElements();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initElements() {
		initListView();
		initSearchBar();
		initRefreshButton();
	}

	private void initCardList() {
		// During a sync the current list is kept unchanged rather than reloaded.
		if (mApi != null && !MainWindowActivity.mIsSyncing) {
			if (mCardList != null) {
				mCardList.clear();
			}
			mCardList = mApi.getReceivedContactCards(this);
			if (mCardList == null) {
				mCardList = new ArrayList<CardModel>();
			}
			if (mCardList != null) {
				// 充满可视区域
				while ((MainWindowActivity.size - 146) / 56 + 1 > mCardList.size()) {
					CardModel mBlankCardModel = new CardModel();
					mCardList.add(mBlankCardModel);
				}
			}
		}
	}

	private void initCardList(List<CardModel> newCardList) {
		if (mApi != null) {
			if (newCardList == null) {
				mCardList = null;
			} else {
				// The list is copied so that padding never adds blanks to the caller's list.
				mCardList = new ArrayList<CardModel>(newCardList);
			}
			if (mCardList == null) {
				mCardList = new ArrayList<CardModel>();
			}
			if (mCardList != null) {
				// 充满可视区域
				while ((MainWindowActivity.size - 146) / 56 + 1 > mCardList.size()) {
					CardModel mBlankCardModel = new CardModel();
					mCardList.add(mBlankCardModel);
				}
			}
		}
	}

	private void initListView() {
		if (mReceivedCardListInstance != null) {
			LinearLayout listContainer = (LinearLayout) findViewById(R.id.received_contacts_linearLayout_list_container);
			if (listContainer != null) {
				mListView = (MyListView) mReceivedCardListInstance.create(this, mCardList, new CardListCallback() {
					public void onItemClick(CardModel card) {
						// The main window sits two parent levels up, so while a sync runs a click
						// only shows its waiting dialog.
						if (MainWindowActivity.mIsSyncing) {
							((MainWindowActivity) getParent().getParent()).showWaitingDialog();
						} else if (card != null && card.mId != 0) {
							checkCardState(card);
							jumpToCardDetailActivity(card);
						}
					}

					@Override
					public void onButtonClick(CardModel card) {
						reply(card);
					}
				});
				mListView.setonRefreshListener(new MyListView.OnRefreshListener() {
					public void onRefresh(boolean isTop) {
						if (MainWindowActivity.mIsSyncing && getParent() != null && getParent().getParent() != null) {
							((MainWindowActivity) getParent().getParent()).showWaitingDialog();
						} else {
							doRefresh(isTop);
						}
					}
				});
				mListView.setDivider(getResources().getDrawable(R.color.listview_parting_line));
				mListView.setDividerHeight(1);
				if (mListView != null) {
					listContainer.addView(mListView);
				}
				if (mUserPreferences != null) {
					if (mUserPreferences.getAutoReplyCard()) {
						// Runs once the list is built, so cards already marked as needing a reply
						// are answered on first display as well as after a pull.
						replyCards();
					}
				}
			}
		}
	}

	protected void checkCardState(CardModel card) {
		// Only the first open of a new card stores its state, redraws from the full mCardList and
		// broadcasts that the received count dropped; later clicks skip all of this.
		if (card != null && mApi != null && card.mIsNewCard) {
			mApi.setCardState(this, card);
			card.mIsNewCard = false;
			updateListView(mCardList);
			MainWindowBroadCastReceiver.sendBroadcast(ReceivedContactsActivity.this, MainWindowBroadCastReceiver.MAINWINDOW_MESSAGE_TYPE_RECEIVECARD_COUNT_REDUCE);
		}
	}

	private void jumpToCardDetailActivity(CardModel card) {
		Intent intent = new Intent(this, CardDetailActivity.class);
		intent.putExtra("is_private", false);
		intent.putExtra("card", card);
		// The detail screen is started from the parent activity, so its result reaches the parent
		// rather than this activity; onTabActivityResult is where it is handed back here.
		getParent().startActivityForResult(intent, KHH_REQUEST_CODE_CARD_DETAIL);
	}

	private void initSearchBar() {
		LinearLayout searchContainer = (LinearLayout) findViewById(R.id.received_contacts_linearLayout_searchbar_container);
		if (searchContainer != null) {
			SearchBarModule searchBarModule = new SearchBarModule(this);
			if (searchBarModule != null) {
				View view = searchBarModule.create(new SearchbarModuleCallback() {
					@Override
					public void onTextChanged(String text) {
						doFilter(text);
					}
				});
				searchContainer.addView(view);
			}
		}
	}

	private void doFilter(String text) {
		if (mQuickSearchTbl != null && mCardList != null) {
			try {
				// Empty or null text restores the full list. The search also scans the blank
				// padding rows, and any error in it is printed and leaves the display unchanged.
				if (text != null && text.length() > 0) {
					List<CardModel> filtedList = mQuickSearchTbl.search(mCardList, text);
					updateListView(filtedList);
				} else {
					updateListView(mCardList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void initRefreshButton() {
		Button btn = (Button) findViewById(R.id.received_contacts_activity_button_refresh);
		if (null != btn) {
			btn.setVisibility(View.GONE);
		}
	}

	private void doRefresh(boolean isTop) {
		if (mApi != null) {
			// The dialog cannot be cancelled, so it stays up until refreshList closes it.
			showDialog(KHH_REFRESH_DIALOG);
			isShow = true;
			KhhNetThreadPool khhThreadPool = KhhNetThreadPool.getInstance();
			if (khhThreadPool != null) {
				khhThreadPool.runInThread(new Runnable() {
					public void run() {
						mApi.refresh(mContext);
						// Replies go out once the sync has stored the new cards, not beside it on
						// the one shared HTTP client.
						if (mUserPreferences != null) {
							if (mUserPreferences.getAutoReplyCard()) {
								replyCards();//还需要发回
							}
						}
					}
				});
				// Kept so that refreshDone can tell the list which end the pull came from.
				isFromTop = isTop;
			}
		}
	}

	private void refreshDone(boolean isTop) {
		if (mListView != null) {
			mListView.invalidate();
			mListView.onRefreshComplete(isTop);
		}
	}

	private void updateListView(List<CardModel> cardList) {
		if (mListView != null && mReceivedCardListInstance != null) {
			mReceivedCardListInstance.updateCardList(mListView, cardList);
			mListView.invalidate();
		}
	}

	private void reply(CardModel card) {
		if (mApi != null && card != null) {
			mApi.reply(this, card);
		}
	}

	private void replyCards() {
		// Needs cards on screen and a default card. The actual reply pass reloads the received
		// cards from storage, so padding rows are never replied to.
		if (mCardList != null && mCardList.size() > 0 && mReplyCardModel != null) {
			MyReplyRunnable runnable = new MyReplyRunnable();
			if (runnable != null) {
				KhhNetThreadPool threadPool = KhhNetThreadPool.getInstance();
				if (threadPool != null) {
					threadPool.runInThread(runnable);
				}
			}
		}
	}

	protected void getDefaultCardModel() {
		// This local mApi hides the activity's field of the same name.
		MyCardDBManager mApi = MyCardDBManager.getMyCardInstance(mContext);
		if (mApi != null) {
			mReplyCardModel = mApi.getDefaultCard();
		}
	}

	private class MyReplyRunnable implements BaseRunnable {
		private List<CardModel> mReplyList = null;

		@Override
		public void run() {
			mReplyList = mApi.getReceivedContactCards(mContext);
			if (mReplyList != null && mReplyList.size() > 0 && mReplyCardModel != null) {
				ReceiveIncomingCardInterface replyInterface = ReceiveIncomingCardImpl.getInstance();
				CardDBManager mApi = CardDBManager.getInstance(mContext);
				for (CardModel model : mReplyList) {
					// Only cards that are both new and flagged for reply are answered.
					if (model != null && model.mIsNeedReply && model.mIsNewCard) {
						replyInThread(model, replyInterface, mApi);
					}
				}
			}
		}

		protected boolean replyInThread(CardModel model, ReceiveIncomingCardInterface replyInterface, CardDBManager mApi) {
			boolean result = false;
			if (replyInterface != null && mReplyCardModel != null) {
				// On success the reply flag is cleared and saved, so a later pass skips this card;
				// on failure the flag stays and the card is tried again next time.
				result = replyInterface.sendBackCard(mContext, model, mReplyCardModel);
				if (result && mApi != null) {
					model.mIsNeedReply = false;
					mApi.updateCard(model);
				}
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		public <T> void setParams(T... arg0) {
			if (arg0 != null && arg0.length > 0) {
				// Copies the first argument as the reply list, but run reloads mReplyList from
				// storage and replaces it.
				mReplyList = new ArrayList<CardModel>((List<CardModel>) arg0[0]);
			}
		}
	}

	public void refreshList(final boolean isNeedRefresh) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Closes the pull spinner only if doRefresh showed it, then reloads when asked;
				// the reload still skips during a sync because initCardList checks mIsSyncing.
				if (isShow) {
					dismissDialog(KHH_REFRESH_DIALOG);
					refreshDone(isFromTop);
				}
				if (isNeedRefresh) {
					initCardList();
					updateListView(mCardList);
					// Lets the parent ContactsActivity update its tab label through
					// refreshTabTag(0).
					refreshParentTabView();
				}
			}
		});
	}

	protected void refreshParentTabView() {
		if (getParent() != null) {
			((ContactsActivity) getParent()).refreshTabTag(0);
		}
	}

	private void refreshList(List<CardModel> newCardList) {
		initCardList(newCardList);
		updateListView(mCardList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes reload the list, but the detail screen does so only when it reports
		// is_need_update; results without data are ignored.
		if ((RESULT_OK == resultCode) && (null != data)) {
			if (KHH_REQUEST_CODE_CARD_DETAIL == requestCode) {
				boolean isNeedUpdate = data.getBooleanExtra("is_need_update", false);
				if (isNeedUpdate) {
					refreshList(true);
				}
			} else if (ReceivedContactsActivity.KHH_REQUEST_CODE_CARD_REPLY == requestCode) {
				refreshList(true);
			}
		}
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is forwarded, and onActivityResult also requires non-null data.
		if ((RESULT_OK == resultCode)) {
			onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		if (!MainWindowActivity.mIsSyncing) {
			// The default card is loaded once and only when no sync is running, so a resume during
			// a sync leaves auto-reply off until a later resume.
			if (mReplyCardModel == null) {
				getDefaultCardModel();
			}
		}
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog pDialog = null;
		switch (id) {
			case KHH_REFRESH_DIALOG:// 刷新
				// Built on the parent's context because this activity is embedded in a parent; any
				// other id returns null.
				pDialog = new ProgressDialog(mContextParent);
				if (pDialog != null) {
					pDialog.setMessage(getResources().getString(R.string.received_contacts_refresh));
					pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pDialog.setCancelable(false);
				}
				break;
			default:
				break;
		}
		return pDialog;
	}
}
