/*
 * Binds local contact rows showing the name and the first mobile number. The call area and the row
 * tap go to the callback only for contacts that have a non-blank name or at least one mobile
 * number. A send button is wired to the callback's onButtonClick but is hidden on every bind.
 * Recycled rows are rebound in place or replaced by a new inflation, depending on how many cards
 * the list holds.
 */
package com.obtedor.xcard.ui.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.MainWindowActivity;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.callback.CardListCallback;

import java.util.List;

public class LocalContactsListAdapter extends BaseCardListAdapter {

	protected LayoutInflater mInflater = null;

	public LocalContactsListAdapter(Context context, List<CardModel> cardList, CardListCallback callback) {
		super(context, cardList, callback);

		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	protected View getChildView(Object card) {
		View ret = null;

		if (null != mInflater && null != card) {
			ret = mInflater.inflate(getViewResId(), null);
			if (null == ret) {
				ret = null;
			} else {
				initView(ret, (CardModel) card);
			}
		}

		return ret;
	}

	protected int getViewResId() {
		return R.layout.module_local_contacts_list_item;
	}

	protected int getNameTextViewResId() {
		return R.id.local_contacts_list_item_module_textView_name;
	}

	protected int getPhoneNumberTextViewResId() {
		return R.id.local_contacts_list_item_module_textView_phone_number;
	}

	protected int getReplyButtonViewResId() {
		return R.id.card_list_item_module_button_reply;
	}

	protected int getCallAreaResId() {
		return R.id.local_contacts_list_item_module_relativeLayout_content_all_container;
	}
	
	private int getCallLinearLayoutResId() {
		return R.id.local_contacts_list_item_module_linearlayout_call;
	}

	protected void initView(View view, final CardModel card) {
		if (null == view) {
			return;
		}
		if (null == card) {
			return;
		}

		initItemOnClickListener(view, card);//整体一个单击事件监听器
		initName(view, card);
		initPhoneNumber(view, card);
		initSendButton(view, card);
		initCallImage(view, card);
	}

	/**
	 * Requires a callback; tapping anywhere in the content container calls onItemClick with this
	 * card.
	 */
	protected void initItemOnClickListener(View view, final CardModel card) {
		if (null == view) {
			return;
		}

		if (null == mCallback) {
			return;
		}
		if (null == card) {
			return;
		}
		// Rows with a blank name and no numbers get no tap listener; a name of only spaces counts
		// as blank after trim.
		if ((card.mName != null && card.mName.trim().length() > 0)
				|| (card.mMoblieList != null && card.mMoblieList.size() > 0)) {
			View callView = view.findViewById(getCallAreaResId());
			if (null != callView) {
				callView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						mCallback.onItemClick(card);
					}
				});
			}
		}
	}

	protected void initName(View view, final CardModel card) {
		if (null == view) {
			return;
		}
		if (null == card) {
			return;
		}

		TextView textView = (TextView) view.findViewById(getNameTextViewResId());
		if (null != textView) {
			textView.setText(card.mName);
		}
	}

	protected void initPhoneNumber(View view, final CardModel card) {
		if (null == view) {
			return;
		}
		if (null == card) {
			return;
		}

		TextView textView = (TextView) view.findViewById(getPhoneNumberTextViewResId());
		if (null != textView) {
			// Only the first number in mMoblieList is shown; with none, the field is hidden rather
			// than left empty.
			if (card.mMoblieList != null && card.mMoblieList.size() > 0) {
				textView.setVisibility(View.VISIBLE);
				textView.setText(card.mMoblieList.get(0));
			} else {
				textView.setVisibility(View.GONE);
			}
		}
	}

	protected void initSendButton(View view, final CardModel card) {
		if (null == view) {
			return;
		}

		if (null == card) {
			return;
		}

		Button button = (Button)view.findViewById(getReplyButtonViewResId());
		if (null != button) {
			button.setText(R.string.send);
			if (null != mCallback) {
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						mCallback.onButtonClick(card);
					}
				});
			}
			// The text and the listener are set first, then the button is made GONE, so it takes
			// no space in the row.
			button.setVisibility(View.GONE);
		}
	}
	
	private void initCallImage(View view ,final CardModel card) {
		
		if (null == view) {
			return;
		}
		if (null == card) {
			return;
		}
		
		LinearLayout linearLayout = (LinearLayout) view.findViewById(getCallLinearLayoutResId());
		if (null != linearLayout) {
			// Applies the same name-or-number test as the row tap.
			if ((card.mName != null && card.mName.trim().length() > 0)
					|| (card.mMoblieList != null && card.mMoblieList.size() > 0)) {
				linearLayout.setVisibility(View.VISIBLE);
			} else {
				linearLayout.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected View updateChildView(View convertView, Object card) {
		// With MainWindowActivity.size 700 the threshold is (700-146)/56+1 = 9+1 = 10. With ten or
		// fewer cards, each recycled row is replaced by a new one; with more, it is rebound
		// through initView.
		if (mCardList.size() <= (MainWindowActivity.size - 146) / 56 + 1) {
			convertView = getChildView((CardModel) card);
		} else {
			initView(convertView, (CardModel) card);
		}
		return convertView;
	}
}
