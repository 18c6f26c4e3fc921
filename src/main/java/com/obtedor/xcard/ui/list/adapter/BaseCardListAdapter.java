/*
 * Serves list rows from a card list held by reference, reporting zero rows while that list is
 * null. getView asks the subclass's getChildView for a new row when no view is offered for reuse,
 * and passes a recycled view to updateChildView otherwise. updateCardList swaps in a new list and
 * notifies, so the list view asks again for its count and rows.
 */
package com.obtedor.xcard.ui.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obtedor.xcard.ui.callback.CardListCallback;

import java.util.List;

public abstract class BaseCardListAdapter<T> extends BaseAdapter {

	protected List<T> mCardList = null;
	protected CardListCallback mCallback = null;
	protected Context mContext = null;

	public BaseCardListAdapter(Context context, List<T> cardList, CardListCallback callback) {
		mContext = context;
		mCardList = cardList;
		mCallback = callback;
	}

	@Override
	public int getCount() {
		return null == mCardList ? 0 : mCardList.size();
	}

	@Override
	public Object getItem(int position) {
		if (null == mCardList) {
			return null;
		} else {
			if (position < 0) {
				position = 0;
			} else if (position > mCardList.size() - 1) {
				position = mCardList.size() - 1;
			}
		}
		return mCardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = null;
		if (null != mCardList) {
			T card = mCardList.get(position);
			if (null != card) {
				if (null == convertView) {
					ret = getChildView(card);
				} else {
					ret = updateChildView(convertView, card);
				}
			}
		}
		return ret;
	}

	abstract protected View getChildView(T card);

	public void updateCardList(List<T> cardList) {
		mCardList = cardList;
		notifyDataSetChanged();
	}

	abstract protected View updateChildView(View convertView, T card);
}
