/*
 * Binds contact rows, each with a checkbox, a name and the first mobile number, for a selection
 * dialog, and records the chosen cards in its own list. Tapping the row container flips the
 * checkbox when it is enabled. The checkbox listener then adds or removes the card and reports the
 * change through the callback, which must be a FriendCallBack. A recycled row is either rebound in
 * place or replaced by a newly inflated one, depending on how many cards the list holds.
 */
package com.obtedor.xcard.ui.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.MainWindowActivity;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.callback.CardListCallback;
import com.obtedor.xcard.ui.callback.FriendCallBack;

import java.util.ArrayList;
import java.util.List;

public class ContactDialogListAdapter extends BaseCardListAdapter {

	protected LayoutInflater mInflater = null;

	/**
	 * Cards currently checked. initCheckBox reads it to restore each row's state, and the checkbox
	 * listener keeps it in step; matching goes through the card's equals.
	 */
	List<CardModel> mList = new ArrayList<CardModel>();
	public ContactDialogListAdapter(Context context, List<CardModel> cardList, CardListCallback callback) {
		super(context, cardList, callback);

		mInflater = LayoutInflater.from(context);//xml to view
	}

	@Override
	protected View getChildView(Object card) {
		View ret = null;
		if (null != mInflater && null != card) {
			ret = mInflater.inflate(getViewResId(), null);//view
			if (null == ret) {
				ret = null;
			} else {
				initView(ret, (CardModel) card);
			}
		}

		return ret;
	}

	protected void initView(View view, final CardModel card) {
		if (null == view) {
			return;
		}
		if (null == card) {
			return;
		}

		initCheckBox(view, card);
		initName(view, card);
		initPhone(view, card);
		initItemOnClickListener(view, card);// 整体一个单击事件监听器
	}

	
	/**
	 * Installed only when a callback exists. The tap itself only flips the checkbox found through
	 * the clicked view's parent, and that checkbox's own listener does the bookkeeping.
	 */
	private void initItemOnClickListener(View view, final CardModel card) {
		if (null == view) {
			return;
		}
		
		if (null == mCallback) {
			return;
		}
		
		View callView = view.findViewById(getItemResId());
		if (null != callView) {
			callView.setOnClickListener(new View.OnClickListener() {//添加监听器

				@Override
				public void onClick(View view) {
					try {
						View parent = (View)view.getParent();
						CheckBox checkBox = (CheckBox)parent.findViewById(getCheckBoxViewResId());
						boolean isCheck = checkBox.isChecked();
						if(checkBox.isEnabled()){
							checkBox.setChecked(!isCheck);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	protected void initPhone(View view, final CardModel card) {
		if (null == view) {
			return;
		}
		if (null == card) {
			return;
		}

		TextView textView = (TextView) view.findViewById(getPhoneViewResId());
		if (null != textView) {
			
			// Only the first mobile number is shown; with none, the field is hidden.
			if (card.mMoblieList != null && card.mMoblieList.size() > 0) {
				textView.setVisibility(View.VISIBLE);
				textView.setText(card.mMoblieList.get(0));
			} else { 
				textView.setVisibility(View.GONE);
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

		TextView textView = (TextView) view.findViewById(getNameViewResId());
		if (null != textView) {
			textView.setText(card.mName);
		}
	}

	protected void initCheckBox(View view, final CardModel card) {
		if (null == view) {
			return;
		}
		if (null == card) {
			return;
		}

		CheckBox checkBox = (CheckBox)view.findViewById(getCheckBoxViewResId());
		if(null != checkBox){
			
			// Restores the checked state from mList.
			if (mList.contains(card)) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton checkBox,
						boolean isChecked) {
					if(null != checkBox){
						checkBox.setChecked(isChecked);
						// Changes made while the row is not shown update neither mList nor the
						// callback.
						if (checkBox.isShown()) {
							if (isChecked) {
								mList.add(card);
							} else {
								mList.remove(card);
							}
							FriendCallBack callBack = (FriendCallBack) mCallback;//父类对象指向子类的引用=向下转型
							callBack.onCheckBoxClick( card, isChecked);
						}
					}
				}});
		}
	}
	
	protected int getPhoneViewResId() {
		return R.id.contact_list_contact_phone;
	}
	
	private int getNameViewResId() {
		return R.id.contact_list_contact_name;
	}
	private int getCheckBoxViewResId() {
		return R.id.contact_list_item_module_checkBox;
	}

	private int getItemResId() {
		return R.id.local_contacts_list_item_module_relativeLayout_content_all_container;
	}

	protected int getViewResId() {
		return R.layout.module_contact_list;
	}

	@Override
	protected View updateChildView(View convertView, Object card) {
		// Below the threshold, every recycled row is replaced by a new inflation; above it, the
		// row is rebound in place. With MainWindowActivity.size 1000 the threshold is
		// (1000-146)/56+1 = 15+1 = 16, so lists of 16 cards or fewer are reinflated.
		if (mCardList.size() <= (MainWindowActivity.size - 146) / 56 + 1) {
			convertView = getChildView((CardModel) card);
		} else {
			initView(convertView, (CardModel) card);
		}
		return convertView;
	}
}
