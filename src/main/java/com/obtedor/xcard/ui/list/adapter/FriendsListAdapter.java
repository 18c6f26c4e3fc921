/*
 * Binds friend rows with a name, a company, a logo and a checkbox whose visibility and behaviour
 * depend on which activity the context is. Checked states live in a map keyed by the card id as
 * text, so they survive updateChildView, which always inflates a new row. In AddFriendsActivity,
 * cards already among the friends loaded at construction are checked and locked. In
 * FriendsListActivity the checkbox is hidden and a row tap goes to the callback's onItemClick,
 * while in other contexts a tap flips the checkbox. Checkbox changes are reported through the
 * callback cast to FriendCallBack.
 */
package com.obtedor.xcard.ui.list.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.AddFriendsActivity;
import com.obtedor.xcard.activity.EditFriendsActivity;
import com.obtedor.xcard.activity.FriendsListActivity;
import com.obtedor.xcard.activity.implement.FriendsListActivityImpl;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.MyImageView;
import com.obtedor.xcard.ui.callback.CardListCallback;
import com.obtedor.xcard.ui.callback.FriendCallBack;

import java.util.HashMap;
import java.util.List;

public class FriendsListAdapter extends BaseCardListAdapter {

	protected LayoutInflater mInflater = null;
	/**
	 * Friends fetched once, when the adapter is built; used only to lock cards that are already
	 * added in AddFriendsActivity.
	 */
	private List<CardModel> friendList = null;
	/**
	 * Created on the first bind. Maps String.valueOf(card.mId) to the checkbox state, so card 42
	 * is stored under "42".
	 */
	private HashMap<String, Boolean> checkedList = null;
	private FriendsListActivityImpl mApi = null;

	public FriendsListAdapter(Context context, List<CardModel> cardList,
			CardListCallback callback) {
		super(context, cardList, callback);
		mInflater = LayoutInflater.from(mContext);

		mApi = FriendsListActivityImpl.getInstance();
		if (mApi != null) {
			friendList = mApi.getFriendsList(context);
		}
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
		return R.layout.module_friends_list_item;
	}

	protected int getNameTextViewResId() {
		return R.id.friends_list_item_module_textView_name;
	}

	protected int getCheckBoxViewResId() {
		return R.id.friends_list_item_module_checkBox;
	}

	protected int getLogoViewResId() {
		return R.id.friends_list_item_module_myImageView_logo;
	}

	protected int getCompanyTextViewResId() {
		return R.id.friends_list_item_module_textView_company;
	}

	protected int getCallAreaResId() {
		return R.id.friends_list_item_module_relativeLayout_content_container;
	}

	protected void initView(View view, final CardModel card) {
		if (null == view) {
			return;
		}
		if (null == card) {
			return;
		}
		// A card with id 0 gets the inflated layout, but nothing is bound to it.
		if (card.mId == 0) {
			return;
		}
		initItemOnClickListener(view, card);
		initName(view, card);
		initLogo(view, card);
		initCompany(view, card);
		initCheckBox(view, card);
	}

	protected void initCheckBox(View view, final CardModel card) {
		if (null == view) { return; }
		if (null == card) { return; }

		CheckBox checkBox = (CheckBox) view.findViewById(getCheckBoxViewResId());
		if (null != checkBox) {
			if (null == checkedList) {
				checkedList = new HashMap<String, Boolean>();
				if (null == checkedList) {
					return;
				}
			}

			// A card not yet in the map is set to false; stored states are kept.
			if (!checkedList.containsKey(String.valueOf(card.mId))) {
				checkedList.put(new StringBuilder(String.valueOf(card.mId))
						.toString(), false);
			}

			// The state is applied before this row's listener is attached, so restoring it on the
			// freshly inflated row reaches neither the callback nor the map.
			checkBox.setChecked(checkedList.get(
					new StringBuilder(String.valueOf(card.mId)).toString())
					.booleanValue());

			checkBox.setEnabled(true);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton checkBox,
						boolean isCheck) {
					if (null != checkBox) {
						checkBox.setChecked(isCheck);
						// Only changes on a row that is shown are reported. The map is written
						// after the callback, so if the cast or the callback throws, the exception
						// is printed and the map keeps the old state.
						if (checkBox.isShown()) {
							try {
								FriendCallBack callBack = (FriendCallBack) mCallback;//父类对象指向子类的引用=向下转型
								callBack.onCheckBoxClick(card, isCheck);
								checkedList.put(new StringBuilder(String
										.valueOf(card.mId)).toString(), isCheck);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
			// A card whose mId matches a loaded friend is shown checked and disabled, so the
			// isEnabled test in the row tap leaves it alone.
			if (AddFriendsActivity.class.isInstance(mContext)) {
				checkBox.setVisibility(View.VISIBLE);
				if (friendList != null) {
					for (CardModel tempCardModel : friendList) {
						if (tempCardModel.mId == card.mId) {
							checkBox.setChecked(true);
							checkBox.setEnabled(false);
						}
					}
				}
			} else if (EditFriendsActivity.class.isInstance(mContext)) {
				checkBox.setVisibility(View.VISIBLE);
			} else if (FriendsListActivity.class.isInstance(mContext)) {
				checkBox.setVisibility(View.GONE);
			} else {
				checkBox.setVisibility(View.GONE);
			}
		}
	}
	
	protected void initLogo(View view, final CardModel card) {
		if (null == view) {
			return;
		}
		if (null == card) {
			return;
		}

		MyImageView imageView = (MyImageView) view.findViewById(getLogoViewResId());
		if (null != imageView) {
			// A non-empty logo string is parsed as a URI; otherwise the bundled default picture is
			// used.
			if (null != card.mLogo && card.mLogo.length() > 0) {
				imageView.setImageURI(Uri.parse(card.mLogo));
			} else {
				imageView.setImageResource(R.drawable.logopic);
			}
		}
	}

	protected void initItemOnClickListener(View view, final CardModel card) {
		if (null == view) {
			return;
		}

		if (null == mCallback) {
			return;
		}

		View callView = view.findViewById(getCallAreaResId());
		if (null != callView) {
			callView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							if (FriendsListActivity.class.isInstance(mContext)) {
								mCallback.onItemClick(card);
							} else {
								try {
									// The checkbox is looked up from the tapped view's
									// grandparent, one level higher than in the contact dialog
									// rows. A missing checkbox ends in a printed exception.
									View parent = (View)view.getParent().getParent();
									CheckBox checkBox = (CheckBox)parent.findViewById(getCheckBoxViewResId());
									boolean isCheck = checkBox.isChecked();
									if(checkBox.isEnabled()){
										checkBox.setChecked(!isCheck);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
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
			textView.setTextColor(Color.BLACK);
			textView.setText(card.mName);
		}
	}

	protected void initCompany(View view, final CardModel card) {
		if (null == view) {
			return;
		}
		if (null == card) {
			return;
		}

		TextView textView = (TextView) view.findViewById(getCompanyTextViewResId());
		if (null != textView) {
			textView.setTextColor(Color.BLACK);
			textView.setText(card.mCompany);
		}
	}

	@Override
	protected View updateChildView(View convertView, Object card) {
		// Every recycled row is discarded and a new one inflated, so each bind builds a fresh view
		// with fresh listeners.
		return getChildView((CardModel) card);
	}
}
