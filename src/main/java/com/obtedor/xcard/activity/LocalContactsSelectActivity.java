/*
 * Shows local contacts with checkboxes so that several can be picked and returned to the caller.
 * onCreate prepares the OK label prefix and the helpers, then runs init through mHandler, or
 * directly when there is none. init builds the search bar, loads the contacts and indexes them by
 * first letter, builds the ListView, hooks up the letter strip and wires the bottom buttons. Each
 * checkbox change adds or removes a card in mListPhoneList and rewrites the OK label with the
 * count. OK returns the picked cards in the launching Intent with RESULT_OK.
 */
package com.obtedor.xcard.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.implement.LocalContactsActivityImpl;
import com.obtedor.xcard.activity.interfaces.LocalContactsActivityInterface;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.MyQuickSearchView;
import com.obtedor.xcard.ui.MyTitleButton;
import com.obtedor.xcard.ui.callback.FriendCallBack;
import com.obtedor.xcard.ui.callback.SearchbarModuleCallback;
import com.obtedor.xcard.ui.list.ContactDialogList;
import com.obtedor.xcard.ui.module.SearchBarModule;
import com.obtedor.xcard.ui.search.ReceivedContactsQuickSearchTbl;
import com.obtedor.xcard.util.ChineseSpellUtil;
import com.ralbera.middleware.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @category 本地联系人列表界面(可多选)
 * 
 */
public class LocalContactsSelectActivity extends BaseActivity {
	/**
	 * Activity reference that the button listeners use for getIntent, setResult and finish.
	 */
	private Context mContext = null;

	private ReceivedContactsQuickSearchTbl mQuickSearchTbl = null;

	private List<CardModel> mCardList = null;

	private LocalContactsActivityInterface mGetContactInterface = null;

	private ListView mListView = null;

	private ContactDialogList mContactDialogList = null;

	/**
	 * Maps each first letter, or "#" for names without one, to the position in mCardList where a
	 * run of that letter starts; the letter strip uses it to jump the list.
	 */
	private HashMap<String, Integer> mSortMap = null;

	/**
	 * Cards checked so far, in the order they were checked; stays null until the first checkbox
	 * event.
	 */
	private List<CardModel> mListPhoneList = null;

	private MyTitleButton okBtn = null;

	/**
	 * Label prefix made of the select string and "("; the count and ")" are appended to complete
	 * it.
	 */
	private String okBtnTextString = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_contacts_select_activity);
		mContext = this;
		mQuickSearchTbl = new ReceivedContactsQuickSearchTbl();
		mGetContactInterface = LocalContactsActivityImpl.getInstance();
		mContactDialogList = ContactDialogList.getInstance();
		okBtnTextString = getResources().getString(R.string.select) + "(";
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					init();
				}
			});
		} else {
			init();
		}
	}

	private void init() {
		initSearch();
		initCardList();
		initListView();
		initQuickSearch();
		initBottomButton();
	}

	/**
	 * 底部按钮：初始化(确定/取消)两个button
	 * 
	 */
	private void initBottomButton() {
		initOkBtn();
		initCancelBtn();
	}

	/**
	 * 底部按钮：初始化取消按钮
	 * 
	 * 
	 */
	private void initCancelBtn() {
		MyTitleButton cancelBtn = (MyTitleButton) findViewById(R.id.local_contacts_select_activity_bottom_cancel_button);
		if (cancelBtn != null) {
			// Cancel sets no result, so the caller receives Android's default RESULT_CANCELED.
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((Activity) mContext).finish();
				}
			});
		}
	}

	/**
	 * 底部按钮：初始化确定按钮
	 * 
	 * 
	 */
	private void initOkBtn() {
		if (okBtn == null) {
			okBtn = (MyTitleButton) findViewById(R.id.local_contacts_select_activity_bottom_add_button);
		}
		if (okBtn != null) {
			// The label starts at "(0)", and changeOkText updates the count afterwards.
			okBtn.setText(okBtnTextString + "0" + ")");

			final Intent intent = ((Activity) mContext).getIntent();
			// Without a launching Intent, the OK button gets no listener.
			if (intent != null) {
				okBtn.setOnClickListener(new View.OnClickListener() {
					// Each card goes into the Bundle under the key "0", "1", "2" and so on. iKey
					// is a field of the listener, so if OK is clicked again, counting continues
					// from the last value.
					int iKey = 0;

					@Override
					public void onClick(View v) {
						// If no checkbox was ever touched, the activity finishes without a result.
						// A list emptied by unchecking still returns RESULT_OK with no cards.
						if (mListPhoneList == null) {
							((Activity) mContext).finish();
						} else {
							Bundle bundle = new Bundle();
							if (bundle != null) {
								for (CardModel cardModel : mListPhoneList) {
									if (cardModel == null) {
										// Copying stops at the first null card.
										break;
									}
									bundle.putSerializable(String.valueOf(iKey++), cardModel);
								}
								// The cards are added to the Intent that started this activity,
								// and that Intent is returned as the result.
								intent.putExtras(bundle);
								((Activity) mContext).setResult(RESULT_OK, intent);
								((Activity) mContext).finish();
							} else {
								((Activity) mContext).finish();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * 
	 * 初始化联系人列表ListView
	 */
	private void initListView() {
		LinearLayout listLayout = (LinearLayout) findViewById(R.id.local_contacts_select_activity_listView_linearLayout);
		if (listLayout == null) {
			return;
		}
		if (listLayout.getChildCount() > 0) {
			// Removes an older list view so that a rebuild leaves only one.
			listLayout.removeAllViews();
		}

		mListView = getContactListView();

		if (mListView != null) {
			mListView.setCacheColorHint(0);
			mListView.setBackgroundColor(0xfffafafa);
			mListView.setDivider(getResources().getDrawable(R.color.listview_parting_line));
			mListView.setDividerHeight(1);
			mListView.setVerticalScrollBarEnabled(false);
			mListView.setFastScrollEnabled(false);

			listLayout.addView(mListView);
		}
	}

	/**
	 * 获取联系人列表界面
	 **/
	private ListView getContactListView() {
		ListView listView = null;
		if (mContactDialogList != null) {
			// The list is created with the checkbox callback; it stays null when there is no
			// ContactDialogList.
			FriendCallBack callBack = getCallBack();
			if (callBack != null) {
				listView = mContactDialogList.create(mContext, mCardList,
						callBack);
			}
		}
		return listView;
	}
	
	/**
	 * 响应
	 * 
	 * 
	 */
	private FriendCallBack getCallBack() {
		// Only checkbox changes are acted on; row and button taps do nothing.
		return new FriendCallBack() {
			@Override
			public void onItemClick(CardModel card) {
			}

			@Override
			public void onButtonClick(CardModel card) {
			}

			@Override
			public void onCheckBoxClick(CardModel card, boolean isSave) {
				if (card != null) {
					// The change is recorded first, so changeOkText reads the new count.
					saveCard(card, isSave);
					changeOkText();
				}
			}
		};
	}

	/**
	 * 改变确定按钮的Text显示
	 * 
	 * 
	 */
	protected void changeOkText() {
		if (okBtn != null) {
			// Before the first checkbox event the list is null, and the label stays at "(0)".
			if (mListPhoneList == null) {
				return;
			} else {
				okBtn.setText(okBtnTextString + mListPhoneList.size() + ")");
			}
		}
	}

	/**
	 * 响应checkbox点击事件 保存卡片数据
	 * 
	 * 
	 */
	protected void saveCard(CardModel card, boolean isSave) {
		if (mListPhoneList == null) {
			mListPhoneList = new ArrayList<CardModel>();
			if (mListPhoneList == null)
				return;
		}
		// Checking appends the card, so a card checked twice without unchecking is stored twice.
		// Unchecking removes its first equal occurrence.
		if (isSave) {
			mListPhoneList.add(card);
		} else {
			if (mListPhoneList.contains(card)) {
				mListPhoneList.remove(card);
			}
		}
	}

	private void initSearch() {
		LinearLayout searchBarLayout = (LinearLayout) findViewById(R.id.local_contacts_select_activity_linearLayout_searchbar_container);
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

	private void initQuickSearch() {
		MyQuickSearchView quickSearchLayout = (MyQuickSearchView) findViewById(R.id.local_contacts_select_activity_quick_search);
		if (quickSearchLayout != null) {
			quickSearchLayout.setOnTouchingLetterChangedListener(new MyQuickSearchView.OnTouchingLetterChangedListener() {
				@Override
				public void onTouchingLetterChanged(String s) {
					refreshListView(s);
				}
			});
		}
	}

	protected void refreshListView(String s) {
		// Letters missing from mSortMap are ignored. The stored index is a position in mCardList,
		// and setSelection scrolls the list to it.
		if (mSortMap != null && mSortMap.get(s) != null) {
			mListView.setSelection(mSortMap.get(s));
		}
	}

	private void initCardList() {
		if (mGetContactInterface != null) {
			if (mCardList != null) {
				// Empties the previous list, replaces it with the one from getLocalContacts, then
				// builds the letter index.
				mCardList.clear();
			}
			mCardList = mGetContactInterface.getLocalContacts(this);
			sortList(mCardList);
		}
	}

	/**
	 * 排序逻辑
	 * 
	 * 
	 */
	private void sortList(List<CardModel> sortList) {
		if (sortList != null) {
			if (mSortMap == null) {
				mSortMap = new HashMap<String, Integer>();
			}
			if (mSortMap != null) {
				// Reads mCardList, which is the same list initCardList passes in. Each card's
				// first-spell string from ChineseSpellUtil gives its first character, or "#" when
				// that string is null or empty. A position is stored only when the letter differs
				// from the previous card's, so the first card is always stored. For first letters
				// A, A, B, A the map ends as {A: 3, B: 2}, because a later run of a letter
				// overwrites an earlier one.
				int groupSum = mCardList.size();
				for (int l = 0; l < groupSum; l++) {
					String nowSort = ChineseSpellUtil
							.converterToFirstSpell(mCardList.get(l).mName);
					if (nowSort != null && nowSort.length() > 0) {
						nowSort = String.valueOf(nowSort.charAt(0));
					} else
						nowSort = "#";

					String lastSort = "";
					if (l >= 1) {
						lastSort = ChineseSpellUtil.converterToFirstSpell(
								mCardList.get(l - 1).mName);
						if (lastSort != null && lastSort.length() > 0) {
							lastSort = String.valueOf(lastSort.charAt(0));
						} else
							lastSort = "#";
					}

					if (!lastSort.equals(nowSort))
						mSortMap.put(String.valueOf(nowSort), l);
				}
			}
		}
	}

	private void doFilter(String data) {
		if (mQuickSearchTbl == null) {
			return;
		}

		if (mCardList == null) {
			return;
		}

		// Non-empty text shows the search result over the full mCardList, and empty or null text
		// restores the whole list; exceptions are printed and the display is left unchanged.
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

	protected void updateListView(List<CardModel> cardList) {
		// A null list or a missing ListView leaves the display unchanged.
		if (cardList != null && mListView != null) {
			if (mContactDialogList != null) {
				mContactDialogList.updateCardList(mListView, cardList);
			}
		}
	}
}
