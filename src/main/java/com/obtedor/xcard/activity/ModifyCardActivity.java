/*
 * Runs the screen that creates or edits one card. It reads a CardModel from the launching intent,
 * or builds an empty one with the default template and slide list, and shows a card preview. It
 * then builds rows of edit items into containers for the logo, name and title, communication
 * numbers, company details and other contact ways. Each row goes into mEditItems, whose save calls
 * write the form back into mCard; rows that need input checks also go into mListEditItem. Optional
 * company and social rows are offered from two mutable lists: adding a row takes its id out of a
 * list and deleting one puts it back. Saving and deleting run on KhhThreadPool and come back to
 * the UI thread through mHandler, which finishes the screen with the card in the result intent.
 */
package com.obtedor.xcard.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtedor.xcard.R;
import com.obtedor.xcard.XCardBaseActivity;
import com.obtedor.xcard.activity.implement.ModifyCardActivityImpl;
import com.obtedor.xcard.activity.interfaces.ModifyCardActivityInterface;
import com.obtedor.xcard.data.MyCardDataControl;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.CardSlideModel;
import com.obtedor.xcard.database.model.TemplateModel;
import com.obtedor.xcard.ui.BaseEditItemTextWithPrefix;
import com.obtedor.xcard.ui.alert.GetImageAlert;
import com.obtedor.xcard.ui.callback.CardModuleCallback;
import com.obtedor.xcard.ui.edit.EditItemAddressWithSpinner;
import com.obtedor.xcard.ui.edit.EditItemCoEmail;
import com.obtedor.xcard.ui.edit.EditItemCompanyName;
import com.obtedor.xcard.ui.edit.EditItemDepartment;
import com.obtedor.xcard.ui.edit.EditItemEmail;
import com.obtedor.xcard.ui.edit.EditItemFax;
import com.obtedor.xcard.ui.edit.EditItemLogo;
import com.obtedor.xcard.ui.edit.EditItemMSN;
import com.obtedor.xcard.ui.edit.EditItemMobile;
import com.obtedor.xcard.ui.edit.EditItemNameWithoutPrefix;
import com.obtedor.xcard.ui.edit.EditItemQQ;
import com.obtedor.xcard.ui.edit.EditItemTelephone;
import com.obtedor.xcard.ui.edit.EditItemTitle;
import com.obtedor.xcard.ui.edit.EditItemWebsite;
import com.obtedor.xcard.ui.edit.EditItemWeibo;
import com.obtedor.xcard.ui.edit.EditItemZipCode;
import com.obtedor.xcard.ui.module.CardModule;
import com.obtedor.xcard.ui.module.CardWithSlideIconsModule;
import com.obtedor.xcard.util.AlertDialogUtil;
import com.obtedor.xcard.util.ExternalStorageUtil;
import com.obtedor.xcard.util.ProgressDialogUtil;
import com.obtedor.xcard.util.ToastUtil;
import com.obtedor.xcard.util.UiWidgetUtil;
import com.obtedor.xcard.util.XCardCropImageIntentUtil;
import com.ralbera.middleware.threads.KhhThreadPool;
import com.ralbera.middleware.ui.interfaces.BaseEditItemInterface;
import com.ralbera.middleware.util.CommonUtil;
import com.ralbera.middleware.util.FileUtil;
import com.ralbera.middleware.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ModifyCardActivity extends XCardBaseActivity {
	/**
	 * Intent extra key for the serialized CardModel; initIntentParams reads it and goBack writes
	 * the edited card back under the same key.
	 */
	public final static String KHH_BUNDLE_CARD = "card";

	/**
	 * Despite its name, this key is read as a boolean: when true, the delete button shows a notice
	 * instead of starting the delete flow.
	 */
	public final static String KHH_BUNDLE_CARDLIST_SIZE = "cardlist_size";

	/**
	 * Intent extra key. When true, the update-type row is hidden, no slide list is built, and a
	 * missing name reports the private-card error.
	 */
	public final static String KHH_BUNDLE_IS_PRIVATE = "is_private";

	/**
	 * Result extra key set by goBack; it is true only when the screen finishes after a successful
	 * delete.
	 */
	public final static String KHH_BUNDLE_IS_DELETED = "is_deleted";

	/**
	 * String resource ids that seed KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD. Each id serves both as
	 * the dialog label and as the case key in addItem.
	 */
	private final int[] KHH_XCARD_OTHER_SOCIALWAY = { R.string.qq,
			R.string.msn,
			R.string.web_site
	};

	/**
	 * Fixed choices for the communication add dialog. This array is never shrunk, so the same type
	 * can be added any number of times. Its order is the dialog order, so which 0 means mobile.
	 */
	private final int[] KHH_XCARD_COMMUNICATION = {
	R.string.mobile,
			R.string.telephone,
			R.string.fax,
			R.string.email, };

	/**
	 * Passed to UiWidgetUtil.getLineView for every separator this screen inserts.
	 */
	private final static int KHH_LOGIN_EDIT_LINE = 1;

	/**
	 * Prefix label width in dp. It is converted with CommonUtil.dip2px before each resizeTextview
	 * call so the labels line up across all rows.
	 */
	private final static float KHH_LOGIN_EDIT_PREFIX_LENGTH = 37;

	/**
	 * Seeds KHH_XCARD_OTHER_COMPANY_COULD_ADD with the optional company rows: department, company
	 * email and zip code.
	 */
	private final int[] KHH_XCARD_COMPANY_EXTRA_INFO = { R.string.department,
			R.string.co_email,
			R.string.zipcode
	};

	/**
	 * Order matters. updateWay maps the friends-only entry to mCurrentUpdateIndex 0 and every
	 * other entry to 1. Those numbers must match positions in this array, both for the dialog's
	 * preselection and for the lookup in selectUpdateType.
	 */
	private final int[] KHH_XCARD_CARD_UPDATE_TYPE =
	{
			R.string.modify_card_update_type_my_friends_only,
			R.string.modify_card_update_type_all
	};

	/**
	 * Static, so it is shared across instances. It is compared with mCard.mId after a successful
	 * delete, which sets it to -1, or a successful save, which sets it to -2.
	 */
	public static int mCardStatic = 0;

	/**
	 * Social row types the user can still add. The list shrinks as rows are added and grows back
	 * as rows are deleted, so each type appears at most once.
	 */
	private List<Integer> KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD = null;

	/**
	 * Same bookkeeping as the social list, applied to the department, company email and zip code
	 * rows.
	 */
	private List<Integer> KHH_XCARD_OTHER_COMPANY_COULD_ADD = null;

	/**
	 * Request codes dispatched in onActivityResult; each one must be distinct from the others.
	 */
	private final int KHH_XCARD_REQUESTCODE_CHANGE_TEMPLATE = 104;

	private final int KHH_XCARD_REQUESTCODE_LOGO_FROM_CAMERA = 105;

	private final int KHH_XCARD_REQUESTCODE_LOGO_FROM_GALLERY = 106;

	private final int KHH_XCARD_REQUESTCODE_CROP_LOGO = 107;

	/**
	 * Logo row. Its click starts the image pick flow, and updateLogoImage feeds the cropped file
	 * back into it.
	 */
	private EditItemLogo mMyLogoEdit = null;

	private EditItemNameWithoutPrefix mMyName = null;

	private EditItemTitle mMyTitle = null;

	/**
	 * Base mobile row, built with isAdd false. Extra mobile rows are held only as locals and in
	 * the item lists.
	 */
	private EditItemMobile mModifyMobileEdit = null;

	private EditItemTelephone mModifyTelEdit = null;

	private EditItemFax mModifyFaxEdit = null;

	private EditItemEmail mModifyEmailEdit = null;

	private EditItemCompanyName mModifyCompanyEdit = null;

	private EditItemAddressWithSpinner mModifyAddressWithSpinnerEdit = null;

	/**
	 * Holds the base and extra communication rows. Every insert goes at getChildCount() - 2, which
	 * keeps the container's last two children at the bottom.
	 */
	private LinearLayout mCommnicationEditContainer = null;

	/**
	 * Company rows. Optional rows are inserted at getChildCount() - 1, so the last child always
	 * stays last.
	 */
	private LinearLayout mCompanyEditContainer = null;

	/**
	 * Social rows, inserted ahead of the last child in the same way as the company rows.
	 */
	private LinearLayout mOtherSocialWayEditContainer = null;

	private RelativeLayout mOtherSocialAddButton = null;

	private RelativeLayout mCompanyInfoAddButton = null;

	/**
	 * Every row whose save writes into mCard in getLastestCardmodel. Deleted rows are taken out of
	 * this list so their values are not saved.
	 */
	private List<BaseEditItemInterface> mEditItems = null;

	/**
	 * Rows that checkValidity runs check on before a save goes ahead.
	 */
	private List<BaseEditItemTextWithPrefix> mListEditItem = null;

	private CardModel mCard = null;

	private CardModule mCardModule = null;

	private LinearLayout mFirstSlideLayout = null;

	private LinearLayout mOtherSlideLayout = null;

	private ModifyCardActivityInterface mApi = null;

	/**
	 * Stays true unless the intent carried a card with mId > 0. It chooses addCard over saveCard
	 * and hides the delete button.
	 */
	private boolean isCreate = true;

	private boolean isPrivate = false;

	/**
	 * Slide index reported by the card preview callbacks and read by updateSlideImage.
	 */
	private int mCurrentSlideIndex = 0;

	private GetImageAlert mImageAlert = null;

	private String mTempSlideImagePath = null;

	/**
	 * Destination for the camera and crop output. updateBitmap replaces it with the path of a
	 * freshly written PNG, and updateLogoImage clears it once the logo row has the file.
	 */
	private String mTempLogoPath = null;

	private MyCardDataControl mDataControl = null;
	
	/**
	 * Stays -1 until updateWay runs, then becomes 0 or 1. It is passed as the preselected entry of
	 * the update-type dialog.
	 */
	private int mCurrentUpdateIndex = -1;
	
	/**
	 * Error text shown by checkEditChinese. It is loaded in onCreate, once the activity's
	 * resources can be read.
	 */
	private String EDITTEXT_SHOW_CHINESE = null;

	/**
	 * Matches exactly one character in the range U+4E00 to U+9FA5. isChinese applies it with
	 * String.matches to a one-character string.
	 */
	private final String JHH_PATTERN_CHINESE = "[\u4e00-\u9fa5]";

	/**
	 * Read from the KHH_BUNDLE_CARDLIST_SIZE extra; when true, delete shows a notice instead of
	 * deleting.
	 */
	private boolean bIsLastCard = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_card);
		// mApi must be set before initIntentParams, because createEmptyCardModel asks it for the
		// default template.
		mApi = ModifyCardActivityImpl.getInstance(this);
		EDITTEXT_SHOW_CHINESE = getResources().getString(R.string.modify_card_activity_error_alert);
		mDataControl = MyCardDataControl.getInstance(this);
		// Sets isCreate, isPrivate and mCard, which every later step reads.
		initIntentParams();
		// Both offer lists must exist before initUserAddEdits removes the ids of rows the card
		// already has.
		initOtherSocialList();
		initExtraCompanyList();
		// Created before initEditElement, because initCardElement returns early while the module
		// is null.
		mCardModule = new CardModule(this);
		initItemFunc();
		initEditElement();
		// Only existing cards get extra rows built from their stored values. initEditElement must
		// already have found the containers.
		if (!isCreate) {
			initUserAddEdits();
		}
		initTitle();
		initCardUpdatetype();
		initButtom();
		scrollToTop();
		notifyChangeTemplate();
	}

	/**
	 * The overlay is shown only while the preference reports a first modify. Tapping it clears the
	 * flag, so the overlay appears once per preference state.
	 */
	private void notifyChangeTemplate() {
		if (mUserPreferences != null && mUserPreferences.getFirstModifyCard()) {
			View.OnClickListener clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mUserPreferences.setFirstModifyCard();
				}
			};
			if (clickListener != null) {
				AlertDialogUtil.showTransparentAlert(this, R.style.template_nitice, clickListener);
			}
		}
	}

	/**
	 * Focus goes to the name row first, and the scroll view then drops its own focus. The scroll
	 * itself is posted so it runs after the pending layout pass. ScrollView clamps scroll offsets,
	 * so (-100, 0) ends at the top-left.
	 */
	private void scrollToTop() {
		final ScrollView scrollView = (ScrollView) findViewById(R.id.edit_card_scrollView1);
		if (scrollView != null) {
			if (mMyName != null) {
				mMyName.requestFocus();
			}
			scrollView.clearFocus();
			scrollView.post(new Runnable() {

				@Override
				public void run() {
					scrollView.scrollTo(-100, 0);

				}
			});
		}
	}

	/**
	 * Copies the fixed array into a mutable list, which removeExtraSocialItem and
	 * decreaseExtraSocialItem then change for this screen only.
	 */
	private void initOtherSocialList() {
		KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD = new ArrayList<Integer>();
		if (KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD != null) {
			for (int i = 0; i < KHH_XCARD_OTHER_SOCIALWAY.length; i++) {
				int resId = KHH_XCARD_OTHER_SOCIALWAY[i];
				KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD.add(resId);
			}
		}
	}

	private void initExtraCompanyList() {
		KHH_XCARD_OTHER_COMPANY_COULD_ADD = new ArrayList<Integer>();
		if (KHH_XCARD_OTHER_COMPANY_COULD_ADD != null) {
			for (int i = 0; i < KHH_XCARD_COMPANY_EXTRA_INFO.length; i++) {
				KHH_XCARD_OTHER_COMPANY_COULD_ADD.add(KHH_XCARD_COMPANY_EXTRA_INFO[i]);
			}
		}
	}

	/**
	 * Runs only for existing cards. It rebuilds the extra rows that the base rows cannot hold.
	 */
	private void initUserAddEdits() {
		initUserComunicationEdit();
		initUserSocialEdit();
		initUserCompnayEdit();
	}

	/**
	 * For each optional company field that already has a non-blank value, adds its row and takes
	 * its id off the offer list so it cannot be added twice. For example, a card with a department
	 * and a zip code leaves only co_email offerable.
	 */
	private void initUserCompnayEdit() {
		if (mCard != null && mCompanyEditContainer != null) {
			if (mCard.mDepartment != null && mCard.mDepartment.trim().length() > 0) {
				addModifyDepartmentEdit(mCompanyEditContainer, mCard.mDepartment);
				removeCompanyInfoItem(R.string.department);
			}
			if (mCard.mZipCode != null && mCard.mZipCode.trim().length() > 0) {
				addModifyZipEdit(mCompanyEditContainer, mCard.mZipCode);
				removeCompanyInfoItem(R.string.zipcode);
			}
			if (mCard.mCoEmailList != null && mCard.mCoEmailList.size() > 0) {
				// Adds one row per stored company email, but removes the id from the offer list
				// only once.
				addUserAddCompanyEmailEdit();
				removeCompanyInfoItem(R.string.co_email);
			}
		}

	}

	private void addUserAddCompanyEmailEdit() {
		if (mCompanyEditContainer != null && mCard != null && mCard.mCoEmailList != null && mCard.mCoEmailList.size() > 0) {
			for (int i = 0; i < mCard.mCoEmailList.size(); i++) {
				addModifyCompanyEmailEdit(mCompanyEditContainer, mCard.mCoEmailList.get(i));
			}
		}
	}

	private void initUserComunicationEdit() {
		if (mCard == null || mCommnicationEditContainer == null) {
			return;
		}
		addExtraMobiles();
		addExtraTelephone();
		addExtraFax();
		addExtraEmail();
	}

	/**
	 * The base row shows the first entry of each list, so extra rows start at index 1 and a list
	 * of size 1 returns here. For example, three stored mobiles add two extra rows, each with its
	 * own separator.
	 */
	private void addExtraMobiles() {
		if (mCard == null || mCard.mMoblieList == null || mCard.mMoblieList.size() <= 1 || mCommnicationEditContainer == null) {
			return;
		}
		for (int i = 1; i < mCard.mMoblieList.size(); i++) {
			String mobile = mCard.mMoblieList.get(i);
			if (mobile != null) {
				// With N children, the separator lands at N-2, and addModifyMobileEdit then
				// computes N-1 for the row. The row therefore sits below its separator, and the
				// two trailing children stay last.
				int index = mCommnicationEditContainer.getChildCount() - 2;
				addLine(mCommnicationEditContainer, index);
				addModifyMobileEdit(true, mobile);
			}
		}
	}

	private void addExtraTelephone() {
		if (mCard == null || mCard.mTelephoneList == null || mCard.mTelephoneList.size() <= 1 || mCommnicationEditContainer == null) {
			return;
		}
		for (int i = 1; i < mCard.mTelephoneList.size(); i++) {
			String telephone = mCard.mTelephoneList.get(i);
			if (telephone != null) {
				int index = mCommnicationEditContainer.getChildCount() - 2;
				addLine(mCommnicationEditContainer, index);
				addModifyTelEdit(true, telephone);
			}
		}
	}

	private void addExtraFax() {
		if (mCard == null || mCard.mFaxList == null || mCard.mFaxList.size() <= 1 || mCommnicationEditContainer == null) {
			return;
		}
		for (int i = 1; i < mCard.mFaxList.size(); i++) {
			String fax = mCard.mFaxList.get(i);
			if (fax != null) {
				int index = mCommnicationEditContainer.getChildCount() - 2;
				addLine(mCommnicationEditContainer, index);
				addModifyFaxEdit(true, fax);
			}
		}
	}

	private void addExtraEmail() {
		if (mCard == null || mCard.mEmailList == null || mCard.mEmailList.size() <= 1 || mCommnicationEditContainer == null) {
			return;
		}
		for (int i = 1; i < mCard.mEmailList.size(); i++) {
			String email = mCard.mEmailList.get(i);
			if (email != null) {
				int index = mCommnicationEditContainer.getChildCount() - 2;
				addLine(mCommnicationEditContainer, index);
				addModifyEmailEdit(true, email);
			}
		}
	}

	/**
	 * Each non-blank social value gets its row, then a separator inserted after that row and ahead
	 * of the container's last child, and finally its id is dropped from the offer list.
	 */
	private void initUserSocialEdit() {
		if (mCard == null || mCard == null || mOtherSocialWayEditContainer == null) {
			return;
		}
		if (mCard.mQQ != null && mCard.mQQ.trim().length() > 0) {
			addModifyQQEdit(mCard.mQQ);
			int index = mOtherSocialWayEditContainer.getChildCount() - 1;
			addLine(mOtherSocialWayEditContainer, index);
			removeExtraSocialItem(R.string.qq);
		}
		if (mCard.mMSN != null && mCard.mMSN.trim().length() > 0) {
			addModifyMSNEdit(mCard.mMSN);
			int index = mOtherSocialWayEditContainer.getChildCount() - 1;
			addLine(mOtherSocialWayEditContainer, index);
			removeExtraSocialItem(R.string.msn);
		}
		if (mCard.mWebPage != null && mCard.mWebPage.trim().length() > 0) {
			addModifyWebSiteEdit(mCard.mWebPage);
			int index = mOtherSocialWayEditContainer.getChildCount() - 1;
			addLine(mOtherSocialWayEditContainer, index);
			removeExtraSocialItem(R.string.web_site);
		}
		if (mCard.mSinaWeibo != null && mCard.mSinaWeibo.trim().length() > 0) {
			addModifyWeiboEdit(mCard.mSinaWeibo);
			int index = mOtherSocialWayEditContainer.getChildCount() - 1;
			addLine(mOtherSocialWayEditContainer, index);
			// weibo_account is not in KHH_XCARD_OTHER_SOCIALWAY, so this removal finds no index
			// and leaves the list unchanged.
			removeExtraSocialItem(R.string.weibo_account);
		}
	}

	/**
	 * Private cards hide the row. For other cards, only one already stored (mId > 0) shows its
	 * current setting and responds to taps. A new card leaves the label as the layout has it and
	 * keeps mCurrentUpdateIndex at -1.
	 */
	private void initCardUpdatetype() {
		RelativeLayout update = (RelativeLayout) findViewById(R.id.modify_activity_edit_relativeLayout_update_type);
		if (update != null) {

			if (isPrivate) {
				update.setVisibility(View.GONE);
			} else {
				if (mDataControl != null && mCard != null && mCard.mId > 0) {
					boolean isonly = mDataControl.getIsOnlyFriendVisible(mCard.mId);
					if (isonly) {
						// isInit true shows the stored value without writing it back.
						updateWay(true, R.string.modify_card_update_type_my_friends_only);
					} else {
						updateWay(true, R.string.modify_card_update_type_all);
					}
				}
				View.OnClickListener clickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mCard != null && mCard.mId > 0) {
							selectUpdateType();
						}
					}
				};
				if (clickListener != null) {
					update.setOnClickListener(clickListener);
				}

			}
		}
	}

	/**
	 * Opens a single-choice dialog preselected at mCurrentUpdateIndex. The chosen entry goes to
	 * updateWay with isInit false, so the choice is persisted.
	 */
	protected void selectUpdateType() {
		DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (KHH_XCARD_CARD_UPDATE_TYPE != null && KHH_XCARD_CARD_UPDATE_TYPE.length > 0) {
					// Clamps which into the array's range; for example, which 5 with two entries
					// becomes 1.
					if (which < 0) {
						which = 0;
					}
					if (which >= KHH_XCARD_CARD_UPDATE_TYPE.length) {
						which = KHH_XCARD_CARD_UPDATE_TYPE.length - 1;
					}
					int itemResId = KHH_XCARD_CARD_UPDATE_TYPE[which];
					if (itemResId > 0) {
						updateWay(false, itemResId);
					}
				}
			}
		};
		showSingleSelectDialog(R.string.the_card_update_setting, mCurrentUpdateIndex, KHH_XCARD_CARD_UPDATE_TYPE, itemClickListener);
	}

	/**
	 * Sets the label and mCurrentUpdateIndex. Only a user choice (isInit false) writes the
	 * visibility flag through mDataControl, using the card's id and version. The method does
	 * nothing when the label view is missing.
	 */
	protected void updateWay(boolean isInit, int itemResId) {
		if (itemResId > 0 && mCard != null && mDataControl != null) {
			TextView textView = (TextView) findViewById(R.id.modify_activity_edit_textView_update_type_type);
			if (textView != null) {
				textView.setText(itemResId);
				boolean isOnly = false;
				if (R.string.modify_card_update_type_my_friends_only == itemResId) {
					isOnly = true;
					mCurrentUpdateIndex = 0;
				}else{
					mCurrentUpdateIndex = 1;
				}
				if (!isInit) {
					mDataControl.setIsOnlyFriendVisible(isOnly, mCard.mId,mCard.mVersion);
				}
			}
		}
	}

	/**
	 * Lazily creates mEditItems. The add-row methods call it as a guard before they use the list.
	 */
	private boolean initEditItemsList() {
		if (mEditItems == null) {
			mEditItems = new ArrayList<BaseEditItemInterface>();
			if (mEditItems == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A new card has nothing to delete, so the button is hidden. Otherwise bIsLastCard swaps the
	 * delete flow for a notice.
	 */
	private void initButtom() {
		Button delete = (Button) findViewById(R.id.modify_activity_button1_delete);
		if (delete != null) {
			if (isCreate) {
				delete.setVisibility(View.GONE);
			} else {
				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (bIsLastCard) {
							ToastUtil.showToast(ModifyCardActivity.this, Toast.LENGTH_LONG, R.string.delete_card_flop_notify);
						} else {
							prepareDeleteCard();
						}
					}
				});
			}
		}
	}

	/**
	 * Stops for new cards or a missing api. The confirm dialog's positive button shows the
	 * progress dialog and starts deleteCard; cancel and back only dismiss it.
	 */
	protected void prepareDeleteCard() {
		if (mApi == null || mCard == null || isCreate) {
			return;
		}
		AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
		params.mTitleResId = R.string.delete;
		params.mPositiveButtonResId = android.R.string.ok;
		params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
				showProgressBar(R.string.modify_card_delete_card);
				deleteCard();
			}
		};
		params.mNegativeButtonResId = android.R.string.cancel;
		params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		};
		params.mOnCancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		};
		// The dialog body is a preview of the card. If the module returns no view, the text
		// message is set and a plain text alert is used instead.
		CardWithSlideIconsModule cardWithSlideIconsModule = new CardWithSlideIconsModule(this);
		if (cardWithSlideIconsModule != null) {
			View view = cardWithSlideIconsModule.create(mCard, 0, true, false, null);
			if (view == null) {
				params.mMessageResId = R.string.delete_card_notify;
			}
			if (view != null) {
				AlertDialogUtil.showAlertDialog(this, view, params);
			} else {
				AlertDialogUtil.textAlert(this, params);
			}
		}
	}

	/**
	 * The api call runs on a pool thread. The result is handed back to the UI thread through
	 * mHandler, because afterDeleteCard touches dialogs and finishes the activity.
	 */
	private void deleteCard() {
		KhhThreadPool threadPool = KhhThreadPool.getInstance();
		if (threadPool != null) {
			threadPool.runInThread(new Runnable() {

				@Override
				public void run() {
					boolean isSucess = false;
					if (mApi != null) {
						isSucess = mApi.deleteCard(isPrivate, mCard);
					}
					// Copied into a final local so the posted Runnable can capture it.
					final boolean result = isSucess;
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {

								afterDeleteCard(result);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Always hides the progress dialog. On success it marks mCardStatic if that value referred to
	 * this card, then returns RESULT_OK with the deleted flag set. On failure the screen stays
	 * open.
	 */
	private void afterDeleteCard(boolean isSucess) {
		hideProgressBar();
		if (isSucess) {
			if (mCard.mId == mCardStatic) {

				mCardStatic = -1;
			}
			goBack(false, true);
		}
	}

	private void initTitle() {
		initTitleButtonBcak();
		initTitleButtonSave();
	}

	private void initTitleButtonBcak() {
		Button back = (Button) findViewById(R.id.modify_card_activity_title_button_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goBack(true, false);
				}
			});
		}
	}

	/**
	 * isCancle true gives RESULT_CANCELED with no data. Otherwise the launching intent is reused
	 * as the result, carrying the current mCard and isDelete. The callers are back (true, false),
	 * delete (false, true) and save (false, false).
	 */
	protected void goBack(boolean isCancle, boolean isDelete) {
		if (isCancle) {
			setResult(Activity.RESULT_CANCELED);
		} else {
			Intent intent = getIntent();
			if (intent == null) {
				setResult(Activity.RESULT_OK);
			} else {
				intent.putExtra(KHH_BUNDLE_CARD, mCard);
				intent.putExtra(KHH_BUNDLE_IS_DELETED, isDelete);
				setResult(Activity.RESULT_OK, intent);
			}
		}
		finish();
	}

	private void initTitleButtonSave() {
		Button save = (Button) findViewById(R.id.modify_card_activity_title_button_save);
		if (save != null) {
			save.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					prepareSaveCard();
				}
			});
		}
	}

	/**
	 * The order is required. clearOldData empties the list and optional fields, the rows are
	 * checked, each row's save then writes into mCard, and only after that is the rebuilt model
	 * checked. Because clearing comes first, a failed check leaves those fields empty until the
	 * next save rebuilds them.
	 */
	protected void prepareSaveCard() {
		clearOldData();
		if (!checkValidity()) {
			AlertDialogUtil.showErrorDialog(this, R.string.check_input_validity);
		} else {
			getLastestCardmodel();
			if (checkCardModel()) {
				showProgressBar(R.string.modify_card_adding_card);
				saveCard();
			}
		}
	}

	/**
	 * Returns false at the first row whose check fails. With no list at all, the save is allowed.
	 */
	private boolean checkValidity() {
		if (mListEditItem == null || mListEditItem.size() < 0) {
			return true;
		}
		for (BaseEditItemTextWithPrefix baseEditItem : mListEditItem) {
			if (!baseEditItem.check()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The rules apply in order: a non-blank name, then at least one mobile or telephone entry,
	 * then a non-blank company or detail address. The first missing one picks the error shown; for
	 * example, a named card with no numbers reports the mobile-list error even when the company is
	 * also blank.
	 */
	private boolean checkCardModel() {
		boolean isValid = false;
		if (mCard == null) {
			AlertDialogUtil.showErrorDialog(this, R.string.modify_check_cardmodel_is_null);
		} else if (mCard.mName != null && mCard.mName.trim().length() > 0) {
			if ((mCard.mMoblieList != null && mCard.mMoblieList.size() > 0) || (mCard.mTelephoneList != null && mCard.mTelephoneList.size() > 0)) {
				if ((mCard.mCompany != null && mCard.mCompany.trim().length() > 0) || (mCard.mDetailAddress != null && mCard.mDetailAddress.trim().length() > 0)) {
					isValid = true;
				} else {
					AlertDialogUtil.showErrorDialog(this, R.string.modify_check_cardmodel_companyinfo_null);
				}
			} else {
				AlertDialogUtil.showErrorDialog(this, R.string.modify_check_cardmodel_mobilelist_null);
			}
		} else {
			if (isPrivate) {
				AlertDialogUtil.showErrorDialog(this, R.string.modify_check_private_cardmodel_name_is_null);
			} else {
				AlertDialogUtil.showErrorDialog(this, R.string.modify_check_cardmodel_name_is_null);
			}
		}
		return isValid;
	}

	/**
	 * Nulls every list and optional field the rows rebuild, so a deleted row's old value is not
	 * carried into the save. mName, mCompany and the detail address are left as they are.
	 */
	private void clearOldData() {
		if (mCard != null) {
			mCard.mMoblieList = null;
			mCard.mTelephoneList = null;
			mCard.mEmailList = null;
			mCard.mFaxList = null;
			mCard.mCoEmailList = null;
			mCard.mQQ = null;
			mCard.mWebPage = null;
			mCard.mMSN = null;
			mCard.mDepartment = null;
			mCard.mZipCode = null;
			mCard.mCoEmailList = null;
			mCard.mSinaWeibo = null;
		}
	}

	/**
	 * isCreate picks addCard or saveCard. The result returns to the UI thread the same way as in
	 * deleteCard.
	 */
	private void saveCard() {
		KhhThreadPool threadPool = KhhThreadPool.getInstance();
		if (threadPool != null) {
			threadPool.runInThread(new Runnable() {

				@Override
				public void run() {
					boolean isSucess = false;
					if (mApi != null) {
						if (isCreate) {
							isSucess = mApi.addCard(isPrivate, mCard);
						} else {
							isSucess = mApi.saveCard(isPrivate, mCard);
						}
					}
					final boolean result = isSucess;
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {

								afterSaveCard(result);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * On success the activity finishes with RESULT_OK. On failure a short toast is shown and the
	 * form stays open for another attempt.
	 */
	private void afterSaveCard(boolean result) {
		hideProgressBar();
		if (result) {
			if (mCard.mId == mCardStatic) {
				mCardStatic = -2;
			}
			goBack(false, false);
		} else {
			ToastUtil.showToast(this, Toast.LENGTH_SHORT, R.string.modify_failed);
		}
	}

	/**
	 * Creates a card if none exists, then lets each row write its value into mCard in mEditItems
	 * order. Rows the user deleted were taken out of that list and write nothing.
	 */
	private void getLastestCardmodel() {
		if (mEditItems != null) {
			if (mCard == null) {
				mCard = new CardModel();
				if (mCard == null) {
					return;
				}
			}
			for (BaseEditItemInterface edit : mEditItems) {
				if (edit != null) {
					edit.save(mCard);
				}
			}
		}
	}

	private void initItemFunc() {
		initAddCustomCommunicationItem();
		initAddCompanyInfoItem();
		initAddOtherSocialMore();
	}

	private void initAddCompanyInfoItem() {
		mCompanyInfoAddButton = (RelativeLayout) findViewById(R.id.modify_activity_edit_relativeLayout_add_company_item);
		if (mCompanyInfoAddButton != null) {
			mCompanyInfoAddButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doAddCompanyInfoItem();
				}
			});
		}
	}

	private void initAddCustomCommunicationItem() {
		RelativeLayout btn = (RelativeLayout) findViewById(R.id.modify_activity_edit_relativeLayout_add_item);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doAddCustomCommunicationItem();
				}
			});
		}
	}

	private void initAddOtherSocialMore() {
		mOtherSocialAddButton = (RelativeLayout) findViewById(R.id.modify_activity_edit_relativeLayout_add_more);
		if (mOtherSocialAddButton != null) {
			mOtherSocialAddButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doAddOtherSocialMore();
				}
			});
		}
	}

	/**
	 * Builds the dialog from the current offer list, so rows already added are absent. The
	 * listener reads the list again at click time and clamps which into its range.
	 */
	protected void doAddCompanyInfoItem() {
		if (KHH_XCARD_OTHER_COMPANY_COULD_ADD == null || KHH_XCARD_OTHER_COMPANY_COULD_ADD.size() < 0) {
			return;
		}
		DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (KHH_XCARD_OTHER_COMPANY_COULD_ADD != null && KHH_XCARD_OTHER_COMPANY_COULD_ADD.size() > 0) {
					if (which < 0) {
						which = 0;
					}
					if (which >= KHH_XCARD_OTHER_COMPANY_COULD_ADD.size()) {
						which = KHH_XCARD_OTHER_COMPANY_COULD_ADD.size() - 1;
					}
					int itemResId = KHH_XCARD_OTHER_COMPANY_COULD_ADD.get(which);
					if (itemResId > 0) {
						addItem(itemResId);
					}
				}
			}
		};
		// The list is copied into an int array because showSingleSelectDialog takes resource ids
		// as int[].
		int[] items = new int[KHH_XCARD_OTHER_COMPANY_COULD_ADD.size()];
		if (items == null) {
			return;
		}
		for (int i = 0; i < KHH_XCARD_OTHER_COMPANY_COULD_ADD.size(); i++) {
			items[i] = KHH_XCARD_OTHER_COMPANY_COULD_ADD.get(i);
		}
		showSingleSelectDialog(R.string.editcard_add_dialog_title, -1, items, itemClickListener);
	}

	/**
	 * Always offers all four communication types, since this array never shrinks.
	 */
	private void doAddCustomCommunicationItem() {
		DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (KHH_XCARD_COMMUNICATION != null && KHH_XCARD_COMMUNICATION.length > 0) {
					if (which < 0) {
						which = 0;
					}
					if (which >= KHH_XCARD_COMMUNICATION.length) {
						which = KHH_XCARD_COMMUNICATION.length - 1;
					}
					int itemResId = KHH_XCARD_COMMUNICATION[which];
					if (itemResId > 0) {
						addItem(itemResId);
					}
				}
			}
		};
		showSingleSelectDialog(R.string.editcard_add_dialog_title, -1, KHH_XCARD_COMMUNICATION, itemClickListener);

	}

	private void doAddOtherSocialMore() {
		if (KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD == null || KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD.size() < 0) {
			return;
		}
		DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD != null && KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD.size() > 0) {
					if (which < 0) {
						which = 0;
					}
					if (which >= KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD.size()) {
						which = KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD.size() - 1;
					}
					int itemResId = KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD.get(which);
					if (itemResId > 0) {
						addItem(itemResId);
					}
				}
			}
		};
		int[] items = new int[KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD.size()];
		if (items == null) {
			return;
		}
		for (int i = 0; i < KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD.size(); i++) {
			items[i] = KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD.get(i);
		}
		showSingleSelectDialog(R.string.editcard_add_dialog_title, -1, items, itemClickListener);

	}

	/**
	 * A card with mId > 0 is an existing card; anything else stays in create mode. With no card, a
	 * new empty one is built. An existing public card without slides gets the default slide list,
	 * and private cards never get one here.
	 */
	private void initIntentParams() {
		Intent intent = getIntent();
		if (intent != null) {
			isPrivate = intent.getBooleanExtra(KHH_BUNDLE_IS_PRIVATE, false);
			mCard = (CardModel) intent.getSerializableExtra(KHH_BUNDLE_CARD);
			bIsLastCard = intent.getBooleanExtra(KHH_BUNDLE_CARDLIST_SIZE, false);
			if (mCard != null && mCard.mId > 0) {
				isCreate = false;
			}
			if (mCard == null) {
				createEmptyCardModel();
			} else if (mCard.mSlideList == null && !isPrivate) {
				mCard.mSlideList = createSlideList();
			}
		}
	}

	/**
	 * Applies the api's default template when one exists. For public cards it also builds the
	 * default slide list.
	 */
	private void createEmptyCardModel() {
		mCard = new CardModel();
		if (mCard != null) {
			if (mApi != null) {
				TemplateModel templateModel = mApi.getDefaultTemplateModel();
				if (templateModel != null) {
					changeTemplate(templateModel);
				}
			}
			if (!isPrivate) {
				initDefaultUserInfo();
				mCard.mSlideList = createSlideList();
			}
		}
	}

	/**
	 * Keeps mTemplate and mTemplateId in step with each other.
	 */
	private void changeTemplate(TemplateModel templateModel) {
		if (templateModel == null || mCard == null) {
			return;
		}
		mCard.mTemplate = templateModel;
		mCard.mTemplateId = templateModel.mId;
	}

	private void initDefaultUserInfo() {
		if (mCard == null) {
			return;
		}
	}

	/**
	 * Builds as many slides as the preference limit allows, numbered from 1 and all pointing at
	 * the default URL; a limit of 3 gives slides with mIndex 1, 2 and 3. Returns null when
	 * preferences are missing.
	 */
	private List<CardSlideModel> createSlideList() {
		List<CardSlideModel> slides = null;
		if (mUserPreferences == null) {
			return slides;
		}
		slides = new ArrayList<CardSlideModel>();
		if (slides == null) {
			return slides;
		}
		int slideCount = mUserPreferences.GetCardSlideNumLimit();
		String defaultUri = mUserPreferences.GetDefaultCardSlideUrl();
		for (int i = 0; i < slideCount; i++) {
			CardSlideModel model = new CardSlideModel();
			if (model != null) {
				model.mIndex = i + 1;
				model.mUrl = defaultUri;
				slides.add(model);
			}
		}
		return slides;
	}

	/**
	 * Rows are inserted at index 0, so each later insert lands above the earlier ones. The
	 * communication container ends up as mobile, line, telephone, line, fax, line, email, line,
	 * followed by the layout's own children. A missing container stops setup at that point and
	 * leaves the later fields null.
	 */
	private void initEditElement() {
		initEditItemsList();
		initListEditItem();
		initCardElement();
		final LinearLayout LogoContainer = (LinearLayout) findViewById(R.id.modify_card_linearLayout_logo);
		if (LogoContainer == null) {
			return;
		}
		addLogo(LogoContainer);

		final LinearLayout NameAndTitileContainer = (LinearLayout) findViewById(R.id.modify_card_linearLayout_name_and_title);
		if (NameAndTitileContainer == null) {
			return;
		}
		addMyTitle(NameAndTitileContainer);
		addMyName(NameAndTitileContainer);
		mCommnicationEditContainer = (LinearLayout) findViewById(R.id.modify_activity_edit_linearLayout_contact);
		if (mCommnicationEditContainer == null) {
			return;
		}
		addLine(mCommnicationEditContainer, true);
		addModifyEmailEdit(false, null);
		addLine(mCommnicationEditContainer, true);
		addModifyFaxEdit(false, null);
		addLine(mCommnicationEditContainer, true);
		addModifyTelEdit(false, null);
		addLine(mCommnicationEditContainer, true);
		addModifyMobileEdit(false, null);

		mCompanyEditContainer = (LinearLayout) findViewById(R.id.modify_activity_edit_linearLayout_company);
		if (mCompanyEditContainer == null) {
			return;
		}
		// The company container becomes company name, line, address, line, followed by the
		// layout's own children.
		addLine(mCompanyEditContainer, true);
		addModifyAddressEdit(mCompanyEditContainer);
		addLine(mCompanyEditContainer, true);
		addModifyCompanyEdit(mCompanyEditContainer);

		// Only stored here; its rows come from initUserSocialEdit and addItem.
		mOtherSocialWayEditContainer = (LinearLayout) findViewById(R.id.modify_activity_edit_linearLayout_add_more_contact);
		if (mOtherSocialWayEditContainer == null) {
			return;
		}
	}

	private void initListEditItem() {
		if (mListEditItem == null) {
			mListEditItem = new ArrayList<BaseEditItemTextWithPrefix>();
		}
	}

	/**
	 * Added at index 0 after the title, so the name sits above the title.
	 */
	private void addMyName(LinearLayout editContainer) {
		if (editContainer == null) {

			return;
		}
		mMyName = new EditItemNameWithoutPrefix(this);
		if (mMyName == null) {
			return;
		}
		View view = mMyName.create(mCard);
		if (view == null) {
			return;
		}
		editContainer.addView(view, 0);
		mEditItems.add(mMyName);
	}

	private void addMyTitle(LinearLayout editContainer) {
		if (editContainer == null) {
			return;
		}
		mMyTitle = new EditItemTitle(this);
		if (mMyTitle == null) {
			return;
		}
		View view = mMyTitle.create(mCard);
		if (view == null) {
			return;
		}
		editContainer.addView(view, 0);
		mEditItems.add(mMyTitle);
	}

	/**
	 * Clears the container and rebuilds the preview. It is called again after a template change or
	 * a slide image update so the preview reflects mCard. An exception while building the view is
	 * printed and leaves the container empty.
	 */
	private void initCardElement() {
		if (mCardModule == null) {
			return;
		}
		RelativeLayout cardContainer = (RelativeLayout) findViewById(R.id.modify_card_relativeLayout_cardview_container);
		if (cardContainer == null) {
			return;
		}
		if (cardContainer.getChildCount() > 0) {
			cardContainer.removeAllViews();
		}

		View view = null;
		try {

			view = createCardModelView();
			if (view == null) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (params == null) {
		} else {
			view.setLayoutParams(params);
		}
		cardContainer.addView(view);
		cardContainer.invalidate();
	}

	/**
	 * Sets up the preview for editing: fling disabled, links off, default background on, focus on
	 * slide 0. A click on the preview opens the template gallery, while a fling only records the
	 * slide index.
	 */
	private View createCardModelView() {
		View view = null;
		CardModule.Params params = mCardModule.new Params();
		if (params == null) {
			return view;
		}
		params.mCard = mCard;
		params.mWidth = LayoutParams.MATCH_PARENT;
		params.mHeight = LayoutParams.WRAP_CONTENT;
		params.mFocusSlideIndex = 0;
		params.mIsForbiddenFling = true;
		params.mIsOpenLinkify = false;
		params.mIsShowDefaultBackground = true;
		params.mIsShowCardModuleProgressBar = false;
		params.mCallback = new CardModuleCallback() {

			@Override
			public void onFling(int slideIndex) {
				if (mHandler != null) {
					mCurrentSlideIndex = slideIndex;
				}
			}

			@Override
			public void onClick(CardModel card, int slideIndex) {
				mCurrentSlideIndex = slideIndex;
				changeBackground();
			}
		};
		view = mCardModule.create(params);
		if (view == null) {
			return view;
		}
		return view;
	}

	protected void changeBackground() {
		gotoChangeTemplate();
	}

	/**
	 * The chosen template comes back in onActivityResult under
	 * KHH_XCARD_REQUESTCODE_CHANGE_TEMPLATE.
	 */
	private void gotoChangeTemplate() {
		Intent intent = new Intent(this, GallerySelectorActivity.class);
		if (intent != null) {
			startActivityForResult(intent, KHH_XCARD_REQUESTCODE_CHANGE_TEMPLATE);
		}
	}

	/**
	 * Reuses one GetImageAlert. Nothing is shown without request codes or a non-empty temp path.
	 */
	private void showSelelctImageAlert(int[] requestCode, String tempPath) {
		if (requestCode != null && tempPath != null && tempPath.length() > 0) {
			if (mImageAlert == null) {
				mImageAlert = new GetImageAlert(this);
				if (mImageAlert == null) {
					return;
				}
			}
			mImageAlert.show(requestCode, tempPath);
		}
	}

	/**
	 * The logo fills its container. On click, a fresh save path is generated before the camera or
	 * gallery choice, so the camera result and the crop output have a destination.
	 */
	private void addLogo(LinearLayout editContainer) {
		if (editContainer == null) {
			return;
		}
		mMyLogoEdit = new EditItemLogo(this);
		if (mMyLogoEdit == null) {
			return;
		}
		View view = mMyLogoEdit.create(mCard);
		if (view == null) {
			return;
		}
		mMyLogoEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTempLogoPath = ExternalStorageUtil.getInstance().genSavePath();
				showSelelctImageAlert(new int[] { KHH_XCARD_REQUESTCODE_LOGO_FROM_CAMERA, KHH_XCARD_REQUESTCODE_LOGO_FROM_GALLERY }, mTempLogoPath);
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (params == null) {
			return;
		}
		editContainer.addView(view, params);
		mEditItems.add(mMyLogoEdit);

	}

	/**
	 * isAdd false builds the base row, stores it in the field and places it at index 0. isAdd true
	 * builds an extra row with the given text, a delete handler and focus, placed before the
	 * container's last two children. Both kinds get phone input and join mListEditItem for
	 * checking.
	 */
	private void addModifyMobileEdit(boolean isAdd, String text) {
		if (mCommnicationEditContainer == null || !initEditItemsList()) {
			return;
		}
		int index = 0;
		View view = null;
		if (!isAdd) {
			mModifyMobileEdit = new EditItemMobile(this);
			if (mModifyMobileEdit == null) {
				return;
			}
			mModifyMobileEdit.setStartCheck(true);
			view = getModifyCommunicationView(mModifyMobileEdit, false);
			mModifyMobileEdit.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
			mListEditItem.add(mModifyMobileEdit);
		} else {
			EditItemMobile mobile = new EditItemMobile(this);
			if (mobile == null) {
				return;
			}
			mobile.setStartCheck(true);
			view = getModifyCommunicationView(mobile, true);
			mobile.setText(text);
			// Computed after any separator the caller inserted, so the row lands just below that
			// separator.
			index = mCommnicationEditContainer.getChildCount() - 2;
			mobile.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
			mobile.requestFocus();
			mListEditItem.add(mobile);
		}
		if (view == null) {
			return;
		}
		mCommnicationEditContainer.addView(view, index);
	}

	/**
	 * Creates the row view from mCard, registers it in mEditItems for saving and sets the shared
	 * prefix width. Only extra rows get a delete handler, and they pass resource id 0.
	 */
	private View getModifyCommunicationView(final BaseEditItemTextWithPrefix edit, boolean isAdd) {
		if (edit == null) {
			return null;
		}
		View view = edit.create(mCard);
		if (view == null) {
			return null;
		}
		mEditItems.add(edit);
		edit.resizeTextview(CommonUtil.dip2px(this, KHH_LOGIN_EDIT_PREFIX_LENGTH), LayoutParams.MATCH_PARENT);
		if (isAdd) {
			final View itemView = view;
			edit.setImageViewClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteSelectExtendItem(0, mCommnicationEditContainer, edit, itemView);
				}
			});
		}
		return view;
	}

	/**
	 * Same layout rules as addModifyMobileEdit, applied to telephone rows.
	 */
	private void addModifyTelEdit(boolean isAdd, String text) {
		if (mCommnicationEditContainer == null || !initEditItemsList()) {
			return;
		}
		int index = 0;
		View view = null;
		if (!isAdd) {
			mModifyTelEdit = new EditItemTelephone(this);
			if (mModifyTelEdit == null) {
				return;
			}
			view = getModifyCommunicationView(mModifyTelEdit, false);
			mModifyTelEdit.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
			mModifyTelEdit.setStartCheck(true);
			mListEditItem.add(mModifyTelEdit);
		} else {
			EditItemTelephone telephone = new EditItemTelephone(this);
			if (telephone == null) {
				return;
			}
			view = getModifyCommunicationView(telephone, true);
			telephone.setText(text);
			telephone.setStartCheck(true);
			mListEditItem.add(telephone);
			index = mCommnicationEditContainer.getChildCount() - 2;
			telephone.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
			telephone.requestFocus();

		}
		if (view == null) {
			return;
		}
		mCommnicationEditContainer.addView(view, index);
	}

	/**
	 * Same layout rules as addModifyMobileEdit, applied to fax rows.
	 */
	private void addModifyFaxEdit(boolean isAdd, String text) {
		if (mCommnicationEditContainer == null || !initEditItemsList()) {
			return;
		}
		int index = 0;
		View view = null;
		if (!isAdd) {
			mModifyFaxEdit = new EditItemFax(this);
			if (mModifyFaxEdit == null) {
				return;
			}
			mModifyFaxEdit.setStartCheck(true);
			view = getModifyCommunicationView(mModifyFaxEdit, false);
			mModifyFaxEdit.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
		} else {
			EditItemFax fax = new EditItemFax(this);
			if (fax == null) {
				return;
			}
			fax.setStartCheck(true);
			view = getModifyCommunicationView(fax, true);
			fax.setText(text);
			index = mCommnicationEditContainer.getChildCount() - 2;
			fax.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
			fax.requestFocus();

		}
		mCommnicationEditContainer.addView(view, index);
	}

	/**
	 * Same layout rules as addModifyMobileEdit, applied to email rows, which keep the default
	 * input type.
	 */
	private void addModifyEmailEdit(boolean isAdd, String text) {
		if (mCommnicationEditContainer == null || !initEditItemsList()) {
			return;
		}
		int index = 0;
		View view = null;
		if (!isAdd) {
			mModifyEmailEdit = new EditItemEmail(this);
			if (mModifyEmailEdit == null) {
				return;
			}
			mModifyEmailEdit.setStartCheck(true);
			view = getModifyCommunicationView(mModifyEmailEdit, false);
			mListEditItem.add(mModifyEmailEdit);
		} else {
			EditItemEmail email = new EditItemEmail(this);
			if (email == null) {
				return;
			}
			email.setStartCheck(true);
			view = getModifyCommunicationView(email, true);
			email.setText(text);
			mListEditItem.add(email);
			index = mCommnicationEditContainer.getChildCount() - 2;
			email.requestFocus();

		}
		if (view == null) {
			return;
		}
		mCommnicationEditContainer.addView(view, index);
	}
	
	/**
	 * When the field loses focus and any character matches JHH_PATTERN_CHINESE, the field shows
	 * EDITTEXT_SHOW_CHINESE as its error. The check does not block typing.
	 */
	private void checkEditChinese(final EditText et){
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if (editTextIsChinese(et.getText().toString())) {
						et.setError(EDITTEXT_SHOW_CHINESE);
					}
				}
			}
		});
	}

	/**
	 * Trims the text, then stops at the first matching character; an empty string returns false.
	 */
	private boolean editTextIsChinese(String string) {
		boolean hasChinese = false;
		char[] wordArray = string.trim().toCharArray();
		for (char word : wordArray) {
			if (isChinese(word)) {
				hasChinese = true;
				break;
			}
		}

		return hasChinese;
	}

	/**
	 * Takes a boxed Character so that null can be passed, and returns false for null.
	 */
	public boolean isChinese(Character word) {
		return word == null ? false : Character.toString(word).matches(JHH_PATTERN_CHINESE);
	}

	/**
	 * Inserted at index 0 with checks enabled and the shared prefix width.
	 */
	private void addModifyCompanyEdit(LinearLayout editContainer) {
		if (editContainer == null) {
			return;
		}
		mModifyCompanyEdit = new EditItemCompanyName(this);
		if (mModifyCompanyEdit == null) {
			return;
		}
		View view = mModifyCompanyEdit.create(mCard);
		if (view == null) {
			return;
		}
		mModifyCompanyEdit.resizeTextview(CommonUtil.dip2px(this, KHH_LOGIN_EDIT_PREFIX_LENGTH), LayoutParams.MATCH_PARENT);
		mModifyCompanyEdit.setStartCheck(true);
		editContainer.addView(view, 0);
		mEditItems.add(mModifyCompanyEdit);
	}

	private void addModifyAddressEdit(LinearLayout editContainer) {
		if (editContainer == null) {
			return;
		}
		mModifyAddressWithSpinnerEdit = new EditItemAddressWithSpinner(this);
		if (mModifyAddressWithSpinnerEdit == null) {
			return;
		}
		View view = mModifyAddressWithSpinnerEdit.create(mCard);
		if (view == null) {
			return;
		}
		mModifyAddressWithSpinnerEdit.resizeTextview(CommonUtil.dip2px(this, KHH_LOGIN_EDIT_PREFIX_LENGTH), LayoutParams.MATCH_PARENT);
		editContainer.addView(view, 0);
		mEditItems.add(mModifyAddressWithSpinnerEdit);
	}

	/**
	 * Optional company rows go through addModifyCompanyInfo. It gives them a delete handler
	 * carrying their id, so deleting a row puts the id back on the offer list.
	 */
	private void addModifyDepartmentEdit(LinearLayout editContainer, String text) {
		if (editContainer == null) {
			return;
		}
		EditItemDepartment mModifyDepartment = new EditItemDepartment(this);
		if (mModifyDepartment == null) {
			return;
		}
		addModifyCompanyInfo(R.string.department, mModifyDepartment, text);
		mModifyDepartment.requestFocus();
	}

	/**
	 * Zip rows take numeric input.
	 */
	private void addModifyZipEdit(LinearLayout editContainer, String text) {
		if (editContainer == null) {
			return;
		}
		EditItemZipCode mModifyZipEdit = new EditItemZipCode(this);
		if (mModifyZipEdit == null) {
			return;
		}
		addModifyCompanyInfo(R.string.zipcode, mModifyZipEdit, text);
		mModifyZipEdit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		mModifyZipEdit.requestFocus();

	}

	/**
	 * Company email rows are also checked before a save.
	 */
	private void addModifyCompanyEmailEdit(LinearLayout editContainer, String text) {
		if (editContainer == null) {
			return;
		}
		EditItemCoEmail companyEmail = new EditItemCoEmail(this);
		if (companyEmail == null) {
			return;
		}
		addModifyCompanyInfo(R.string.co_email, companyEmail, text);
		companyEmail.setStartCheck(true);
		companyEmail.requestFocus();
		mListEditItem.add(companyEmail);
	}

	/**
	 * true inserts at the top, because the base rows are built bottom-up; false appends to the
	 * end.
	 */
	private void addLine(LinearLayout editContainer, boolean isContactView) {
		if (editContainer == null) {
			return;
		}
		View lineView = UiWidgetUtil.getLineView(this, KHH_LOGIN_EDIT_LINE);
		if (lineView != null) {
			if (isContactView) {
				editContainer.addView(lineView, 0);
			} else {
				editContainer.addView(lineView);
			}
		}
	}

	private void addLine(LinearLayout editContainer, int index) {
		if (editContainer == null) {
			return;
		}
		View lineView = UiWidgetUtil.getLineView(this, KHH_LOGIN_EDIT_LINE);
		if (lineView != null) {
			editContainer.addView(lineView, index);
		}
	}

	/**
	 * Finds both slide panels lazily and wires the slide image button the first time through.
	 * After that it shows either the first-slide panel or the other panel, never both.
	 */
	private void showNextSlideLayout(boolean isFirstSlide) {
		if (mFirstSlideLayout == null) {
			mFirstSlideLayout = (LinearLayout) findViewById(R.id.modify_card_linearLayout_first_slide_info);
			if (mFirstSlideLayout == null) {
				return;
			}
		}
		if (mOtherSlideLayout == null) {
			mOtherSlideLayout = (LinearLayout) findViewById(R.id.modify_card_linearLayout_add_new_slide);
			if (mOtherSlideLayout == null) {
				return;
			}
			initAddSlideBgButton();
		}
		if (isFirstSlide) {
			mFirstSlideLayout.setVisibility(View.VISIBLE);
			mOtherSlideLayout.setVisibility(View.GONE);
		} else {
			mFirstSlideLayout.setVisibility(View.GONE);
			mOtherSlideLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initAddSlideBgButton() {
		Button changeBackGround = (Button) findViewById(R.id.modify_activity_button2_change_slide_image);
		if (changeBackGround != null) {
			changeBackGround.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					changeBackground();
				}
			});
		}

	}

	/**
	 * Negative ids are skipped. The progress dialog stays up until hideProgressBar is called.
	 */
	private void showProgressBar(int resId) {
		if (resId >= 0) {
			ProgressDialogUtil.ProgressDialogParams params = new ProgressDialogUtil.ProgressDialogParams();
			params.mMessageResId = resId;
			ProgressDialogUtil.showProgressDialog(this, params);
		}
	}

	private void hideProgressBar() {
		ProgressDialogUtil.hideProgressDialog();
	}

	/**
	 * Only RESULT_OK results are handled, so cancelled picks and crops leave the form as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case KHH_XCARD_REQUESTCODE_CHANGE_TEMPLATE:
				updateTemplate(data);
				break;
			// The ternary calls data.getData() only for the gallery request, where
			// getImagePathFromGallery resolves the Uri to a file path. The camera request uses the
			// temp path directly.
			case KHH_XCARD_REQUESTCODE_LOGO_FROM_CAMERA:
			case KHH_XCARD_REQUESTCODE_LOGO_FROM_GALLERY:
				// The camera wrote to mTempLogoPath; the crop writes there as well.
				Intent cropIntent = XCardCropImageIntentUtil.getPhotoCropIntent(this, KHH_XCARD_REQUESTCODE_LOGO_FROM_CAMERA == requestCode ? mTempLogoPath : getImagePathFromGallery(data.getData()), mTempLogoPath,
						XCardCropImageIntentUtil.KHH_XCARD_CROP_IMAGE_ASPECT_X, XCardCropImageIntentUtil.KHH_XCARD_CROP_IMAGE_ASPECT_Y);
				if (cropIntent != null) {
					startActivityForResult(cropIntent, KHH_XCARD_REQUESTCODE_CROP_LOGO);
				}
				break;
			// The crop result is always treated as a logo, since only the logo flow starts a crop
			// here.
			case KHH_XCARD_REQUESTCODE_CROP_LOGO:
				updateImageAfterCrop(true, data);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads the bitmap from the "handled_img" extra and returns without change when the intent,
	 * the extras or the bitmap is missing. A logo result refreshes the logo row; any other result
	 * updates the current slide.
	 */
	private void updateImageAfterCrop(boolean isLogo, Intent data) {
		if (data == null) {
			return;
		}
		Bundle bundle = data.getExtras();
		if (bundle == null) {
			return;
		}
		Bitmap bmp = null;
		bmp = (Bitmap) bundle.get("handled_img");
		if (bmp != null) {
			if (isLogo) {
				mTempLogoPath = updateBitmap(bmp, mTempLogoPath);
				if (mTempLogoPath != null && mTempLogoPath.length() > 0) {
					updateLogoImage();
				}
			} else {
				mTempSlideImagePath = updateBitmap(bmp, mTempSlideImagePath);
				if (mTempSlideImagePath != null && mTempSlideImagePath.length() > 0) {
					updateSlideImage();
				}
			}
		}
	}

	/**
	 * Deletes the file at the old path, writes the bitmap as a PNG at a fresh path and returns
	 * that path. It returns null when no path is available or saving fails. For example, after a
	 * crop the temp path points at the new PNG, and the crop file is gone.
	 */
	private String updateBitmap(Bitmap bmp, String savePath) {
		if (savePath != null && savePath.length() > 0) {
			FileUtil.deleteFileExternal(savePath);
		}
		String newSavePath = ExternalStorageUtil.getInstance().genSavePath();
		if (newSavePath != null && newSavePath.length() > 0) {
			if (!ImageUtil.saveBitmapToPng(bmp, newSavePath)) {
				newSavePath = null;
			}
		} else {
			newSavePath = null;
		}
		return newSavePath;
	}

	/**
	 * Requires an index from 1 to size + 1, and getSlide clamps the upper end. On success the
	 * slide URL is replaced, the preview is rebuilt and the temp path is cleared.
	 */
	private void updateSlideImage() {
		if (mTempSlideImagePath == null || mCurrentSlideIndex < 1 || mCard == null || mCard.mSlideList == null || mCurrentSlideIndex > mCard.mSlideList.size() + 1) {
			return;
		}
		CardSlideModel slideModel = getSlide(mCurrentSlideIndex);
		if (slideModel != null) {
			slideModel.mUrl = new String(mTempSlideImagePath);
			initCardElement();
			mTempSlideImagePath = null;
		}
	}

	/**
	 * Slides are looked up by their 1-based mIndex, not by list position. An index beyond the size
	 * is clamped, so index 5 with three slides returns the slide whose mIndex is 3.
	 */
	private CardSlideModel getSlide(int index) {
		if (mCard == null || mCard.mSlideList == null || mCard.mSlideList.size() <= 0 || index < 1) {
			return null;
		}
		if (index > mCard.mSlideList.size()) {
			index = mCard.mSlideList.size();
		}
		for (CardSlideModel slide : mCard.mSlideList) {
			if (index == slide.mIndex) {
				return slide;
			}
		}
		return null;
	}

	/**
	 * Hands the path to the logo row, then clears the temp path so the next pick starts fresh.
	 */
	private void updateLogoImage() {
		if (mMyLogoEdit == null || mTempLogoPath == null || mTempLogoPath.length() <= 0) {
			return;
		}
		mMyLogoEdit.update(new String(mTempLogoPath));
		mTempLogoPath = null;
	}

	/**
	 * The gallery returns the chosen template in the "select_template_model" extra. Only a
	 * non-null template changes the card and rebuilds the preview.
	 */
	private void updateTemplate(Intent data) {
		if (data != null && mCard != null) {
			TemplateModel templateModel = (TemplateModel) data.getSerializableExtra("select_template_model");
			if (templateModel != null) {
				changeTemplate(templateModel);
				initCardElement();
			}
		}
	}

	/**
	 * Converts the ids to strings, attaches a cancel button and a cancel listener that only
	 * dismiss, and passes selectedIndex through for preselection. Nothing is shown when the title,
	 * the list or the listener is missing.
	 */
	private void showSingleSelectDialog(int titleResId, int selectedIndex, int[] resId, DialogInterface.OnClickListener itemClickListener) {
		if (resId == null || itemClickListener == null || titleResId <= 0) {
			return;
		}
		String[] items = getItems(resId);
		if (items == null || items.length <= 0) {
			return;
		}
		AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
		if (params == null) {
			return;
		}
		params.mTitleResId = titleResId;
		params.mItems = items;
		params.mItemClickListener = itemClickListener;
		params.mSingleCheckedItemIndex = selectedIndex;
		params.mNegativeButtonResId = android.R.string.cancel;
		params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		};
		params.mOnCancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		};
		AlertDialogUtil.singleChoseAlert(this, params);
	}

	/**
	 * Produces one string per id in the same order, so the dialog's which maps back to the array
	 * index.
	 */
	private String[] getItems(int[] resId) {
		String[] items = null;
		if (resId != null && resId.length > 0) {
			items = new String[resId.length];
			if (items == null) {
				return items;
			} else {
				for (int i = 0; i < resId.length; i++) {
					items[i] = getString(resId[i]);
				}
			}
		}
		return items;
	}

	/**
	 * All three containers must exist. A communication row gets its separator first and then the
	 * row, while a social row gets the row first and then a separator after it. Afterward the id
	 * is removed from whichever offer list holds it; communication ids are in neither list, so
	 * both lists stay unchanged.
	 */
	protected void addItem(int itemResId) {
		if (itemResId <= 0 || mCommnicationEditContainer == null || mOtherSocialWayEditContainer == null || mCompanyEditContainer == null) {
			return;
		}
		switch (itemResId) {
		case R.string.email:
			int index = mCommnicationEditContainer.getChildCount() - 2;
			addLine(mCommnicationEditContainer, index);
			addModifyEmailEdit(true, null);
			break;
		case R.string.fax:
			index = mCommnicationEditContainer.getChildCount() - 2;
			addLine(mCommnicationEditContainer, index);
			addModifyFaxEdit(true, null);
			break;
		case R.string.mobile:
			index = mCommnicationEditContainer.getChildCount() - 2;
			addLine(mCommnicationEditContainer, index);
			addModifyMobileEdit(true, null);
			break;
		case R.string.telephone:
			index = mCommnicationEditContainer.getChildCount() - 2;
			addLine(mCommnicationEditContainer, index);
			addModifyTelEdit(true, null);
			break;

		case R.string.department:
			addModifyDepartmentEdit(mCompanyEditContainer, null);
			break;
		case R.string.co_email:
			addModifyCompanyEmailEdit(mCompanyEditContainer, null);

			break;
		case R.string.zipcode:
			addModifyZipEdit(mCompanyEditContainer, null);
			break;
		case R.string.qq:
			addModifyQQEdit(null);
			index = mOtherSocialWayEditContainer.getChildCount() - 1;
			addLine(mOtherSocialWayEditContainer, index);
			break;
		case R.string.msn:
			addModifyMSNEdit(null);
			index = mOtherSocialWayEditContainer.getChildCount() - 1;
			addLine(mOtherSocialWayEditContainer, index);
			break;
		case R.string.web_site:
			addModifyWebSiteEdit(null);
			index = mOtherSocialWayEditContainer.getChildCount() - 1;
			addLine(mOtherSocialWayEditContainer, index);
			break;
		case R.string.weibo_account:
			addModifyWeiboEdit(null);
			index = mOtherSocialWayEditContainer.getChildCount() - 1;
			addLine(mOtherSocialWayEditContainer, index);
			break;
		default:
			break;
		}
		removeExtraSocialItem(itemResId);
		removeCompanyInfoItem(itemResId);
	}

	/**
	 * Removes the id from the offer list. When the last offer is taken and the container has more
	 * than two children, the child at count - 2 is removed, which is the separator added after the
	 * newest row, and the add button is hidden. decreaseExtraSocialItem undoes both steps.
	 */
	private void removeExtraSocialItem(int itemResId) {
		if (KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD == null || KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD.size() <= 0 || itemResId < 0) {
			return;
		}
		int index = getResidIndexFromList(KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD, itemResId);
		if (index < 0) {
			return;
		}
		KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD.remove(index);
		if (KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD.size() == 0 && mOtherSocialWayEditContainer != null && mOtherSocialWayEditContainer.getChildCount() > 2 && mOtherSocialAddButton != null) {
			mOtherSocialWayEditContainer.removeViewAt(mOtherSocialWayEditContainer.getChildCount() - 2);
			mOtherSocialAddButton.setVisibility(View.GONE);
		}
	}

	private void removeCompanyInfoItem(int itemResId) {
		if (KHH_XCARD_OTHER_COMPANY_COULD_ADD == null || KHH_XCARD_OTHER_COMPANY_COULD_ADD.size() <= 0 || itemResId < 0) {
			return;
		}
		int index = getResidIndexFromList(KHH_XCARD_OTHER_COMPANY_COULD_ADD, itemResId);
		if (index < 0) {
			return;
		}
		KHH_XCARD_OTHER_COMPANY_COULD_ADD.remove(index);
		if (KHH_XCARD_OTHER_COMPANY_COULD_ADD.size() == 0 && mCompanyEditContainer != null && mCompanyEditContainer.getChildCount() > 2 && mCompanyInfoAddButton != null) {
			mCompanyEditContainer.removeViewAt(mCompanyEditContainer.getChildCount() - 2);
			mCompanyInfoAddButton.setVisibility(View.GONE);
		}
	}

	/**
	 * indexOf boxes the int, so it finds the id by value. The caller then passes the returned
	 * position to remove(int), which removes by position. Returns -1 when the id is absent.
	 */
	private int getResidIndexFromList(List<Integer> container, int itemResId) {
		int index = -1;
		if (container == null || container.size() <= 0) {
			return index;
		}
		index = container.indexOf(itemResId);
		if (index < 0) {
			return -1;
		}
		if (index >= container.size()) {
			index = -1;
		}
		return index;
	}

	/**
	 * Puts a deleted row's id back on the list. If the list was empty, a separator is reinserted
	 * before the last child and the add button is shown again, reversing removeExtraSocialItem.
	 */
	private void decreaseExtraSocialItem(int itemResId) {
		if (KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD == null || itemResId < 0) {
			return;
		}
		boolean isAddMoreItem = false;
		if (KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD.size() == 0) {
			isAddMoreItem = true;
		}
		KHH_XCARD_OTHER_SOCIALWAY_COULD_ADD.add(itemResId);
		if (isAddMoreItem && mOtherSocialWayEditContainer != null && mOtherSocialAddButton != null) {
			int index = mOtherSocialWayEditContainer.getChildCount() - 1;
			addLine(mOtherSocialWayEditContainer, index);
			mOtherSocialAddButton.setVisibility(View.VISIBLE);
			mOtherSocialWayEditContainer.invalidate();
		}
	}

	/**
	 * The QQ row takes phone-style input.
	 */
	private void addModifyQQEdit(String text) {
		if (mOtherSocialWayEditContainer != null) {
			EditItemQQ qq = new EditItemQQ(this);
			if (qq != null) {
				addModifyOtherSocialWay(R.string.qq, qq, text);
				qq.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
				qq.requestFocus();
			}
		}
	}

	/**
	 * The MSN row takes text input, is flagged on focus loss when it contains a matching
	 * character, and is checked before a save.
	 */
	private void addModifyMSNEdit(String text) {
		if (mOtherSocialWayEditContainer != null) {
			EditItemMSN msn = new EditItemMSN(this);
			if (msn != null) {
				addModifyOtherSocialWay(R.string.msn, msn, text);
				msn.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
				msn.requestFocus();
				checkEditChinese(msn.getEditText());
				mListEditItem.add(msn);
			}
		}
	}

	private void addModifyWebSiteEdit(String text) {
		if (mOtherSocialWayEditContainer != null) {
			EditItemWebsite web = new EditItemWebsite(this);
			if (web != null) {
				addModifyOtherSocialWay(R.string.web_site, web, text);
				web.requestFocus();
			}
		}
	}

	private void addModifyRenRenEdit(String text) {
		if (mOtherSocialWayEditContainer == null) {
			return;
		}
	}

	private void addModifyWeiboEdit(String text) {
		if (mOtherSocialWayEditContainer != null) {
			EditItemWeibo weibo = new EditItemWeibo(this);
			if (weibo != null) {
				addModifyOtherSocialWay(R.string.weibo_account, weibo, text);
				weibo.requestFocus();
			}
		}
	}

	/**
	 * Rows are created without a card, so their text comes only from setText. The view is inserted
	 * ahead of the container's last child, and callers add the separator after it. The delete
	 * handler passes the id so the row type is offered again.
	 */
	private void addModifyOtherSocialWay(final int itemResId, final BaseEditItemTextWithPrefix edit, String text) {
		if (edit == null || mOtherSocialWayEditContainer == null) {
			return;
		}
		int index = mOtherSocialWayEditContainer.getChildCount() - 1;
		final View view = edit.create(null);
		if (view == null) {
			return;
		}
		edit.setText(text);
		edit.resizeTextview(CommonUtil.dip2px(this, KHH_LOGIN_EDIT_PREFIX_LENGTH), LayoutParams.MATCH_PARENT);
		mOtherSocialWayEditContainer.addView(view, index);
		mEditItems.add(edit);
		edit.setImageViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteSelectExtendItem(itemResId, mOtherSocialWayEditContainer, edit, view);
			}
		});

	}

	/**
	 * The separator is inserted at count - 1 first and the row at the same index, which puts the
	 * row above its separator and both above the last child. Blank text is not set, and only a
	 * positive id gets a delete handler.
	 */
	private void addModifyCompanyInfo(final int itemResId, final BaseEditItemTextWithPrefix edit, String text) {

		if (edit == null || mCompanyEditContainer == null) {
			return;
		}
		int index = mCompanyEditContainer.getChildCount() - 1;
		final View view = edit.create(null);
		if (view == null) {
			return;
		}
		if (text != null && text.trim().length() > 0) {
			edit.setText(text);
		}
		edit.resizeTextview(CommonUtil.dip2px(this, KHH_LOGIN_EDIT_PREFIX_LENGTH), LayoutParams.MATCH_PARENT);
		addLine(mCompanyEditContainer, index);
		mCompanyEditContainer.addView(view, index);
		mEditItems.add(edit);
		if (itemResId > 0) {
			edit.setImageViewClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteSelectExtendItem(itemResId, mCompanyEditContainer, edit, view);
				}
			});
		}
	}

	private void deleteSelectExtendItem(int itemResId, LinearLayout parent, BaseEditItemTextWithPrefix edit, View view) {
		if (itemResId < 0 || parent == null || edit == null || view == null || mOtherSocialWayEditContainer == null || mCommnicationEditContainer == null || mCompanyEditContainer == null) {
			return;
		}
		// Removes the item and then one neighbour: for communication rows the separator before it;
		// otherwise the sibling that moved into its slot, or the one before it when that slot is
		// now the last child. Communication rows pass itemResId 0,
		// which gets past the < 0 guard, and neither re-offer branch runs for them.
		int index = parent.indexOfChild(view);
		if (index >= 0) {
			parent.removeViewAt(index);
			// also remove the separator line that belongs to the item
			if (parent != mCommnicationEditContainer && index != parent.getChildCount() - 1) {
				parent.removeViewAt(index);
			} else {
				parent.removeViewAt(index - 1);
			}
			// Removing the row from both lists means its value is neither saved nor checked.
			if (mEditItems != null && mEditItems.contains(edit)) {
				mEditItems.remove(edit);
			}
			if (mListEditItem != null && mListEditItem.contains(edit)) {
				mListEditItem.remove(edit);
			}
			parent.invalidate();
			// Communication rows skip both branches, since their type is never taken off an offer
			// list.
			if (parent.equals(mOtherSocialWayEditContainer)) {
				decreaseExtraSocialItem(itemResId);
			} else if (parent.equals(mCompanyEditContainer)) {
				decreaseExtraCompanyItem(itemResId);
			}
		}
	}

	/**
	 * Mirror of decreaseExtraSocialItem for company rows: the id is put back, and an empty list
	 * regains its separator and a visible add button.
	 */
	private void decreaseExtraCompanyItem(int itemResId) {
		if (KHH_XCARD_OTHER_COMPANY_COULD_ADD == null || itemResId < 0) {
			return;
		}
		boolean isAddMoreItem = false;
		if (KHH_XCARD_OTHER_COMPANY_COULD_ADD.size() == 0) {
			isAddMoreItem = true;
		}
		KHH_XCARD_OTHER_COMPANY_COULD_ADD.add(itemResId);
		if (isAddMoreItem && KHH_XCARD_OTHER_COMPANY_COULD_ADD != null && mCompanyInfoAddButton != null) {
			int index = mCompanyEditContainer.getChildCount() - 1;
			addLine(mCompanyEditContainer, index);
			mCompanyInfoAddButton.setVisibility(View.VISIBLE);
			mCompanyEditContainer.invalidate();
		}
	}

	/**
	 * Resolves a gallery Uri to a file path through the MediaStore DATA column, reading only the
	 * first row. Returns null when the query yields no rows.
	 */
	private String getImagePathFromGallery(Uri originalUri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(originalUri, projection, null, null, null);
		String imagePath = null;
		if (cursor != null && cursor.getCount() > 0) {

			int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			imagePath = cursor.getString(actual_image_column_index);
			cursor.close();
		}
		return imagePath;
	}

	/**
	 * Returns false when either path is empty; otherwise returns the result of FileUtil.copyFile.
	 */
	private boolean copyFile(String fromFilePath, String toFilePath) {
		boolean isCopied = false;
		if (fromFilePath == null || fromFilePath.length() <= 0 || toFilePath == null || toFilePath.length() <= 0) {
			return isCopied;
		}
		File fromFile = new File(fromFilePath);
		if (fromFile == null) {
			return isCopied;
		}
		File toFile = new File(toFilePath);
		if (toFile == null) {
			return isCopied;
		}
		isCopied = FileUtil.copyFile(fromFile, toFile);
		return isCopied;
	}

	/**
	 * The result of File.delete is not checked.
	 */
	private void deleteImageFile(String filePath) {
		if (filePath != null && filePath.length() > 0) {
			File file = new File(filePath);
			if (file != null) {
				file.delete();
			}
		}
	}

	/**
	 * Stops the preview's timer and network tip while the screen is paused. onResume turns the tip
	 * back on but does not restart a timer here.
	 */
	@Override
	protected void onPause() {
		if (mCardModule != null) {
			mCardModule.purgeTimer();
			mCardModule.setIsShowNetTip(false);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mCardModule != null) {
			mCardModule.setIsShowNetTip(true);
		}
		super.onResume();
	}

}
