/*
 * Shows one business card passed in through the launching Intent: a rendered card view at the top,
 * a read-only list of contact and company fields below it, and a row of touch buttons that call,
 * text, email or open a map for the card. onCreate reads the Intent extras first, because every
 * later step depends on mCard, isPrivate and isFromMyCard: which rows appear, and whether the edit
 * button, icon row and delete button are shown. Editing goes through ModifyCardActivity for a
 * result, and the views are then rebuilt from the returned card. Deletion asks for confirmation,
 * runs mApi.deleteCard on a pool thread and posts the outcome back through mHandler. Whenever an
 * edit or delete changes the data, isNeedRefresh is set so goBack returns RESULT_OK with
 * is_need_update to the caller.
 */
package com.obtedor.xcard.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.implement.CardDetailActivityImpl;
import com.obtedor.xcard.activity.interfaces.CardDetailActivityInterface;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.BaseEditItemTextWithPrefix;
import com.obtedor.xcard.ui.alert.EmailAlert;
import com.obtedor.xcard.ui.alert.SmsAlert;
import com.obtedor.xcard.ui.edit.EditItemAddress;
import com.obtedor.xcard.ui.edit.EditItemCoEmail;
import com.obtedor.xcard.ui.edit.EditItemCompanyName;
import com.obtedor.xcard.ui.edit.EditItemDepartment;
import com.obtedor.xcard.ui.edit.EditItemEmail;
import com.obtedor.xcard.ui.edit.EditItemFax;
import com.obtedor.xcard.ui.edit.EditItemMSN;
import com.obtedor.xcard.ui.edit.EditItemMobile;
import com.obtedor.xcard.ui.edit.EditItemQQ;
import com.obtedor.xcard.ui.edit.EditItemTelephone;
import com.obtedor.xcard.ui.edit.EditItemWebsite;
import com.obtedor.xcard.ui.edit.EditItemWeibo;
import com.obtedor.xcard.ui.edit.EditItemZipCode;
import com.obtedor.xcard.ui.manager.MyCallManager;
import com.obtedor.xcard.ui.module.CardWithSlideIconsModule;
import com.obtedor.xcard.util.AlertDialogUtil;
import com.obtedor.xcard.util.ProgressDialogUtil;
import com.obtedor.xcard.util.UiWidgetUtil;
import com.ralbera.middleware.threads.KhhThreadPool;
import com.ralbera.middleware.ui.BaseActivity;
import com.ralbera.middleware.util.CommonUtil;
import com.ralbera.middleware.util.NetworkUtil;
import com.ralbera.middleware.util.SystemIntentsUtil;

/**
 * 名片详情类
 */
public class CardDetailActivity extends BaseActivity {
	
	/**
	 * 编辑界面中名片编辑框的前缀的宽度
	 */
	private static final float KHH_LOGIN_EDIT_PREFIX_LENGTH = 37.0F;
	
	/**
	 * 输入框下面线条的高度
	 */
	private static final int KHH_LOGIN_EDIT_LINE = 1;
	
	
	/**
	 * Intent extra key for the serializable CardModel; it is read on entry, passed to
	 * ModifyCardActivity, and read again from that activity's result.
	 */
	public static final String KHH_BUNDLE_CARD = "card";
	
	/**
	 * Boolean extra key; when true, a type 4 card hides the icon row, and cards of types 2, 3 and
	 * 4 hide the delete button.
	 */
	public static final String KHH_BUNDLE_IS_FROM_MYCARD = "is_from_mycard";
	
	/**
	 * Boolean extra key; the edit button is shown only when it is true, and the same value is
	 * passed to mApi.deleteCard.
	 */
	public static final String KHH_BUNDLE_IS_PRIVATE = "is_private";
	
	/**
	 * is_need_update
	 */
	public static final String KHH_BUNDLE_IS_NEEDUPDATE = "is_need_update";
	
	/** 编辑修改名片Activity 请求码 */
	private final int KHH_XCARD_REQUESTCODE_UPDATECARD = 100;
	
	/** 详情名片数据源 */
	private CardModel mCard = null;
	
	/** 详情名片Module */
	private CardWithSlideIconsModule mCardModule = null;
	
	/** 是否是来自我的名片页面，默认为false */
	private boolean isFromMyCard = false;
	
	/** 是否是个人名片，默认为false */
	private boolean isPrivate = false;
	
	/** 是否需要更新数据，默认为false */
	private boolean isNeedRefresh = false;
	
	/** 与接口层交互的手柄 */
	private CardDetailActivityInterface mApi = null;

	/**
	 * 初始化信息
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view must be set before any of the init methods below call findViewById, or
		// every lookup would return null and the screen would stay empty.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_detail);
		
		// Runs first because mCard, isPrivate and isFromMyCard are read by every init step that
		// follows; a missing Intent leaves all three at their defaults.
		this.initIntentParams();
		// mApi must exist before initBottomButton, which asks it whether the card is the user's
		// company card, and before any delete.
		this.mApi = CardDetailActivityImpl.getInstance(this);
		// The module must be created before initElment asks it for the card view, and before
		// checkNeedHideImageButtons changes its background.
		this.mCardModule = new CardWithSlideIconsModule(this);
		this.initElment();
		this.initImageButtons();
		this.initTitle();
		this.initBottomButton();
		this.scrollToTop();
	}

	/**
	 * Rebuilds the card view and both detail containers from mCard. It is called again after a
	 * successful edit, so each container is emptied first to keep rows from appearing twice.
	 * Nothing happens when mCard is null.
	 */
	private void initElment() {
		if (null != this.mCard) {
			this.initLabelElement();
			LinearLayout ContactDetailContainer = (LinearLayout)findViewById(R.id.card_detail_activity_edit_linearLayout_contact);
			if (null != ContactDetailContainer) {
				if (ContactDetailContainer.getChildCount() > 0) {
					ContactDetailContainer.removeAllViews();
				}
				
				//add mobile/tel/fax/email 
				this.addMobileCardDetail(ContactDetailContainer);
				this.addTelCardDetail(ContactDetailContainer);
				this.addFaxCardDetail(ContactDetailContainer);
				this.addEmailCardDetail(ContactDetailContainer);
				// Each list row above is followed by a divider, so the last child is a divider and
				// is removed here. For example, one mobile and one email give four children (row,
				// line, row, line), and removing the last leaves three. If every list was empty,
				// the container has no children and nothing is removed.
				if (ContactDetailContainer.getChildCount() > 0) {
					//移除最后一条线
					int tempCount = ContactDetailContainer.getChildCount();
					ContactDetailContainer.removeViewAt(tempCount - 1);
				}
				
				// The single-value fields put the divider before their row instead, so they never
				// leave a trailing divider. A null or whitespace-only value adds neither the
				// divider nor the row. If the lists added nothing, the first of these rows starts
				// the container with a divider.
				if (null != this.mCard.mQQ && this.mCard.mQQ.trim().length() > 0) { 
					addLine(ContactDetailContainer);
					this.addQQCardDetail(ContactDetailContainer);
				}
				
				if (null != this.mCard.mMSN && this.mCard.mMSN.trim().length() > 0) {
					addLine(ContactDetailContainer);
					this.addMSNCardDetail(ContactDetailContainer);
				}
				
				if (null != this.mCard.mWebPage && this.mCard.mWebPage.trim().length() > 0) {
					addLine(ContactDetailContainer);
					this.addWebsiteCardDetail(ContactDetailContainer);
				}
				
				if (null != this.mCard.mSinaWeibo && this.mCard.mSinaWeibo.trim().length() > 0) {
					addLine(ContactDetailContainer);
					this.addWeiboCardDetail(ContactDetailContainer);
				}
				
				// end of add QQ, MSN, WEBPAGE, SINAWEIBO
				

				LinearLayout CompanyEditContainer = (LinearLayout) findViewById(R.id.card_detail_activity_edit_linearLayout_company);
				// Company rows follow the divider-after pattern of the lists, and the trailing
				// divider is trimmed once at the end of this block.
				if (null != CompanyEditContainer) {
					if (CompanyEditContainer.getChildCount() > 0) {
						CompanyEditContainer.removeAllViews();
					}

					// add company name
					if (null != this.mCard.mCompany && this.mCard.mCompany.trim().length() > 0) {
						this.addCompanyCardDetail(CompanyEditContainer);
						this.addLine(CompanyEditContainer);
					}

					// add company Address
					if (null != this.mCard.mDetailAddress && this.mCard.mDetailAddress.trim().length() > 0) {
						this.addAddressCardDetail(CompanyEditContainer);
						this.addLine(CompanyEditContainer);
					}
					
					if (null != this.mCard.mDepartment && this.mCard.mDepartment.trim().length() > 0) {
						this.addDeptCardDetail(CompanyEditContainer);
						this.addLine(CompanyEditContainer);
					}

					// add Company email

					this.addCompanyEmailCardDetail(CompanyEditContainer);

					// add ZipCode
					if (null != this.mCard.mZipCode && this.mCard.mZipCode.trim().length() > 0) {
						this.addZipCardDetail(CompanyEditContainer);
						this.addLine(CompanyEditContainer);
					}

					// Every add step in this block ends with addLine whenever it adds anything, so
					// the last child is a divider and is removed. An empty container is left as it
					// is.
					if (CompanyEditContainer.getChildCount() > 0) {
						// 移除最后一条线
						int tempCount = CompanyEditContainer.getChildCount();
						CompanyEditContainer.removeViewAt(tempCount - 1);
					}
				}
				
				// end of 单位+邮箱+地址+部门+邮编  
			}
		}
		
	}

	/**
	 * 初始化标题上的界面内容
	 */
	private void initTitle() {
		this.initBackButton();
		this.initEditButton();
	}

	/**
	 * 初始化标题栏中的后退按钮
	 */
	private void initBackButton() {
		Button btn = (Button)findViewById(R.id.card_detail_activity_title_button_back);
		if (null != btn) {
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					// After a delete or an edited save, isNeedRefresh is true and the caller gets
					// RESULT_OK with the update flag. Otherwise the screen reports a cancel.
					if (isNeedRefresh) {
						goBack(false);
					}
					else {
						goBack(true);
					}
				}
			};
			
			btn.setOnClickListener(listener);
		}
	}

	/**
	 * 关闭，返回上级界面
	 * @param isCancle true，不需要更新数据 false，需要更新数据
	 */
	protected void goBack(boolean isCancle) {
		// true only sets RESULT_CANCELED. false reuses the launching Intent as the result, so the
		// caller gets back its own extras plus is_need_update. If there is no Intent, only
		// RESULT_OK is sent.
		if (isCancle) {
			setResult(RESULT_CANCELED);
		}
		else {
			Intent intent = this.getIntent();
			if (null == intent) {
				setResult(RESULT_OK);
			}
			else {
				intent.putExtra(KHH_BUNDLE_IS_NEEDUPDATE, this.isNeedRefresh);
				setResult(RESULT_OK, intent);
			}
		}
		
		// The result is set before finish so the caller receives it when this activity closes.
		finish();
	}

	/**
	 * 初始化标题栏中的编辑按钮
	 */
	private void initEditButton() {
		Button btn = (Button)findViewById(R.id.card_detail_activity_title_button_edit);
		if (null != btn) {
			// Only private cards can be edited. For any other card the button is set to GONE, so
			// it takes no space in the title bar.
			if (false == this.isPrivate) {
				btn.setVisibility(View.GONE);
			}
			else {
				// 进入编辑名片页面
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						jumpToModifyCardActivity();
					}
				};
				
				btn.setOnClickListener(listener);
			}
		}
	}

	/**
	 * 跳转到“编辑名片”页面(ModifyCardActivity)
	 */
	private void jumpToModifyCardActivity() {
		if (null != this.mCard) {
			//进入编辑名片页面
			Intent intent = new Intent(this,ModifyCardActivity.class);
			//将名片信息存储到intent中
			intent.putExtra(KHH_BUNDLE_CARD, this.mCard);
			// Always true here, because this path is reachable only when isPrivate is true.
			intent.putExtra(KHH_BUNDLE_IS_PRIVATE, true);
			// The editor's reply comes back to onActivityResult under this request code, where a
			// deletion or an updated card is applied.
			startActivityForResult(intent, KHH_XCARD_REQUESTCODE_UPDATECARD);
		}
	}

	/**
	 * 初始化/接收传入的参数（名片数据，是否是来自我的名片，是否是个人名片）
	 */
	private void initIntentParams() {
		Intent intent = this.getIntent();
		if (null != intent) {
			// Missing extras default to false. A missing card leaves mCard null, and every builder
			// and action below checks for that.
			this.isPrivate = intent.getBooleanExtra(KHH_BUNDLE_IS_PRIVATE, false);
			this.isFromMyCard = intent.getBooleanExtra(KHH_BUNDLE_IS_FROM_MYCARD,false);
			this.mCard = (CardModel)intent.getSerializableExtra(KHH_BUNDLE_CARD);
			
			if (null == this.mCard) {
				//TODO 如果名片数据为null，不需要提示，不能显示，不能做任何操作。只能退出
			}
		}
	}

	/**
	 * 初始化图标按钮
	 */
	private void initImageButtons() {
		// Touch handlers are bound only when the icon row stays visible; a hidden row gets no
		// handlers.
		if (false == this.checkNeedHideImageButtons()) {
			this.initCallButton(); //拨打电话
			this.initSmsButton(); //发送短信
			this.initEmailButton(); //发送电子邮箱
			this.initMapButton(); //地址图标
		}
	}

	/**
	 * 方法用于判断是否需要隐藏图标
	 * @return true需要隐藏  false 不需要隐藏（默认）情况是这个
	 */
	private boolean checkNeedHideImageButtons() {
		boolean result = false;
		if (null != this.mCard) {
			// Only a type 4 card opened from the my-card entry point hides the icon row, and only
			// in that case is updateCardModelBackGround(true) called on the module.
			if (4 == this.mCard.mType) {
				//本人名片
				if (true == this.isFromMyCard && null != this.mCardModule) {
					//表示当前界面是来自于我的名片
					//表示需要隐藏图标，这里要修改名片背景颜色
					LinearLayout layout = (LinearLayout)findViewById(R.id.card_detail_card_linearLayout_1);
					// Returns true only when the layout was found and hidden, so a missing layout
					// falls back to binding the buttons as usual.
					if (null != layout) {
						layout.setVisibility(View.GONE);
						this.mCardModule.updateCardModelBackGround(true);
						result = true;
					}
				}
			}
		}
		return result;
	}
	/**
	 * 初始化拨打电话按钮
	 */
	private void initCallButton() {//调用电话
		
		LinearLayout callButton =  (LinearLayout)this.findViewById(R.id.card_detail_linearLayout_dial_tel);
		if(null != callButton){
			// This one listener gives both the pressed-state feedback and the call action; see
			// setOnTouchListener.
			this.setOnTouchListener(callButton);
		}
	}
	
	/**
	 * 若名片上有多个电话，弹框让用户选择一个
	 */
	private void alertPhoneCall() {
		// The whole card is handed to MyCallManager, which makes the number choice; nothing about
		// the numbers is checked here.
		MyCallManager callModule = MyCallManager.getInstance();
		if (null != callModule) {
			callModule.call(this, this.mCard);
		}
	}
	
	/**
	 * 初始化发送短信按钮
	 */
	private void initSmsButton() {
		LinearLayout smsButton  = (LinearLayout)this.findViewById(R.id.card_detail_LinearLayout_mssage);
		if (null != smsButton) {
			this.setOnTouchListener(smsButton);
		}
	}
	
	/**
	 * 判断手机是否为空值
	 */
	private void alertSms() {
		
		// A null card, a null or empty mobile list, and a null first entry all show the same
		// no-number message. Exactly one number texts it directly, and two or more open SmsAlert
		// so the user can pick one.
		if (null == this.mCard) {
			this.showErrorDialog(R.string.cardcase_detail_no_number_to_sms);
		} else if (null == this.mCard.mMoblieList || this.mCard.mMoblieList.size() <= 0) {
			this.showErrorDialog(R.string.cardcase_detail_no_number_to_sms);
		} else if (null == this.mCard.mMoblieList.get(0)) {
			this.showErrorDialog(R.string.cardcase_detail_no_number_to_sms);
		} else if (this.mCard.mMoblieList.size() == 1) {
			this.SMSContact(this.mCard.mMoblieList.get(0));
		} else{
			SmsAlert smsAlert = new SmsAlert(this, this.mCard.mMoblieList);
			if(null != smsAlert){
				smsAlert.show();
			}
		}
	}

	/**
	 * 调用系统短信功能
	 * @param phoneNumb
	 */
	private void SMSContact(String phoneNumb) {// 发送短信
		// Null or empty numbers show the no-number message. A whitespace-only number is not
		// trimmed and is passed on to the intent.
		if (null == phoneNumb || phoneNumb.length() == 0) {
			this.showErrorDialog(R.string.cardcase_detail_no_number_to_sms);
		} else {
			// Any failure while building or starting the SMS intent, such as no app to handle it,
			// is logged and shown as a dialog instead of ending the activity.
			try {
				Intent intent = SystemIntentsUtil.getSmsIntent(phoneNumb);
				if (null != intent) {
					this.startActivity(intent);
				}
			} catch (Exception e) {
				Log.e("XCARD CardCaseDetail", "start sms intent error! "
						+ e.getMessage());
				e.printStackTrace();
				this.showErrorDialog(R.string.not_find_system_intent);
			}

		}

	}
	
	/**
	 * 初始化发送电子邮件按钮
	 */
	private void initEmailButton() {
		// The variable is named smsButton, but it holds the email row, and it gets the same touch
		// handling as the others.
		LinearLayout smsButton  = (LinearLayout)this.findViewById(R.id.card_detail_LinearLayout_send_email);
		if(null!=smsButton){			
			this.setOnTouchListener(smsButton);
		}		
	}
	
	/**
	 * 判断邮箱是否为空值
	 */
	private void alertEmail() {
		// Follows the same order of checks as alertSms: no card, an empty list or a null first
		// address shows the no-address message. One address opens mail directly, and several open
		// EmailAlert.
		if (null == this.mCard) {
			this.showErrorDialog(R.string.cardcase_detail_no_emailadd_to_email);
		} else if (null == this.mCard.mEmailList || this.mCard.mEmailList.size() <= 0) {
			this.showErrorDialog(R.string.cardcase_detail_no_emailadd_to_email);
		} else if (null == this.mCard.mEmailList|| this.mCard.mEmailList.get(0) == null || this.mCard.mEmailList.size() <= 0) {
			this.showErrorDialog(R.string.cardcase_detail_no_emailadd_to_email);
		} else if (this.mCard.mEmailList.size() == 1) {
			this.EmailContact(this.mCard.mEmailList.get(0));
		} else {
			EmailAlert emailAlert = new EmailAlert(this,this.mCard.mEmailList);
			if(null != emailAlert){
				emailAlert.show();
			}			
		}
	}
	
	/**
	 * 调用系统功能去发送邮箱
	 * @param emailadd
	 */
	private void EmailContact(String emailadd) {

		// Null or empty addresses are rejected. Failures to start the mail intent are logged and
		// reported in a dialog, as with SMS.
		if (null == emailadd || emailadd.length() == 0) {
			this.showErrorDialog(R.string.cardcase_detail_no_emailadd_to_email);
		} else {
			try {
				Intent intent = SystemIntentsUtil.getEmailIntent(emailadd);
				if (null != intent) {
					this.startActivity(intent);
				}
			} catch (Exception e) {
				Log.e("XCARD CardCaseDetail", "start email intent error! "
						+ e.getMessage());
				e.printStackTrace();
				this.showErrorDialog(R.string.not_find_system_intent);
			}
		}
	}
	
	/**
	 * 初始化地图按钮
	 */
	private void initMapButton() {
		
		LinearLayout mapButton  = (LinearLayout)this.findViewById(R.id.card_detail_linearLayout_map_show);	
		if(null!=mapButton){
			this.setOnTouchListener(mapButton);
		}
	}
	
	/**
	 * 显示地址
	 */
	private void showAddressInMap() {
		// The detail address is the only required field. Province, city and company name are
		// passed to BMapMapActivity even when they are null.
		if (null == this.mCard) {
			this.showErrorDialog(R.string.cardcase_detail_no_locationadd_to_locaion);
		} else {
			String address = this.mCard.mDetailAddress;
			if (null == address || address.length() <= 0) {
				this.showErrorDialog(R.string.cardcase_detail_no_locationadd_to_locaion);
			} else {
				String name = this.mCard.mCompany;

				Intent it = new Intent();
				it.putExtra("province", this.mCard.mProvince);
				it.putExtra("city", this.mCard.mCity);
				it.putExtra("detail_addr", this.mCard.mDetailAddress);
				it.putExtra("name", name); // 公司名字


				it.setClass(this, BMapMapActivity.class);
				startActivity(it);
			}
		}
	}
	
	/**
	 * 初始化界面中label element
	 */
	private void initLabelElement(){
		// Only the card view is built here. It runs inside initElment, so it is rebuilt after
		// every edit.
		this.initCardElement();
	}
	
	/** 
	 * 创建名片视图并放入容器
	 */
	private void initCardElement(){
		
		// Replaces any existing card view with a fresh one from the module for the current mCard.
		// Nothing happens if the module or the container is missing.
		if (null != this.mCardModule) {
			LinearLayout cardContainer = (LinearLayout)this.findViewById(R.id.card_detail_linearLayout_cardview_container);
			if (cardContainer != null) {
				if(cardContainer.getChildCount()>0){
					cardContainer.removeAllViews();
				}
				View view = null;
				try {
					// If the module returns no view, the method returns at once and the container
					// is left empty.
					view = this.mCardModule.create(mCard, 0, false, false, null);
					if (null == view) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The card view fills the container's width and takes only the height it needs.
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				if (null != params) {
					view.setLayoutParams(params);
				}
				cardContainer.addView(view);
			}
		}		
	}
	
	/////////////////////////////////////// 名片详情页面  start ////////////////////////////////////////
	//添加手机号码
	private void addMobileCardDetail(LinearLayout editContainer){
		
		// Adds one read-only row and one divider for each number, in list order. A null entry
		// still gets a row, which addEditTextView shows as a single space.
		if (null != editContainer && null != this.mCard) {
			if (null != this.mCard.mMoblieList && this.mCard.mMoblieList.size() > 0) {
				for(int i = 0;i<this.mCard.mMoblieList.size();i++){
					addMobile(editContainer,this.mCard.mMoblieList.get(i));
					this.addLine(editContainer);
				}
			}				
		}
	}
	
	/**
	 * 添加手机号码
	 * @param editContainer
	 */
	private void addMobile(LinearLayout editContainer,String content){
		if(null != editContainer){
			// The row's look comes from EditItemMobile. The value is set and the row made
			// read-only in addEditTextView.
			EditItemMobile mCardDetailMobile = new EditItemMobile(this);
			if (null != mCardDetailMobile) {
				this.addEditTextView(editContainer, mCardDetailMobile, content);
			}
		}
		
	}
	
	/**
	 * 添加Telephone
	 * @param editContainer
	 */
	private void addTelCardDetail(LinearLayout editContainer){
		// Same pattern as the mobile list: a row and a divider for each telephone entry.
		if (null != editContainer && null != this.mCard) {
			if (null != this.mCard.mTelephoneList && this.mCard.mTelephoneList.size() > 0) {
				for(int i = 0;i<this.mCard.mTelephoneList.size();i++){
					addTelephone(editContainer,this.mCard.mTelephoneList.get(i));
					addLine(editContainer);
				}
			}	
		}
	}
	
	/**
	 * 添加座机
	 * @param editContainer
	 * @param teleContent
	 */
	private void addTelephone(LinearLayout editContainer,String teleContent){
		if (null != editContainer) {
			EditItemTelephone mCardDetailTel = new EditItemTelephone(this);
			if (null != mCardDetailTel) {
				this.addEditTextView(editContainer, mCardDetailTel	,teleContent);
			}
		}
	}
	
	/**
	 * 添加传真
	 * @param editContainer
	 */
	private void addFaxCardDetail(LinearLayout editContainer){
		// Fax numbers use the same row-plus-divider loop, so initElment's trailing-divider trim
		// covers them too.
		if (null != editContainer && null != this.mCard) {
			if (null != this.mCard.mFaxList && this.mCard.mFaxList.size() > 0) {
				for(int i = 0;i<this.mCard.mFaxList.size();i++){
					addFax(editContainer,this.mCard.mFaxList.get(i));
					addLine(editContainer);
				}
			}	
		}
	}
	
	/**
	 * 添加传真
	 */
	private void addFax(LinearLayout editContainer,String faxContent){
		if (null != editContainer) {
			EditItemFax mCardDetailFax = new EditItemFax(this);
			if (null != mCardDetailFax) {
				this.addEditTextView(editContainer, mCardDetailFax, faxContent);
			}
		}
	}
	
	/**
	 * 添加邮箱
	 * @param editContainer
	 */
	private void addEmailCardDetail(LinearLayout editContainer){
		// Email addresses are the last list in the contact block, so their final divider is the
		// one initElment removes.
		if (null != editContainer && null != this.mCard) {
			if (null != this.mCard.mEmailList && this.mCard.mEmailList.size() > 0) {
				for(int i = 0;i<this.mCard.mEmailList.size();i++){
					addEmail(editContainer,this.mCard.mEmailList.get(i));
					addLine(editContainer);
				}
			}	
		}
	}
	
	/**
	 * 添加Email
	 * @param editContainer
	 * @param emailContent
	 */
	private void addEmail(LinearLayout editContainer,String emailContent){
		if (null != editContainer) {
			EditItemEmail mCardDetailEmail = new EditItemEmail(this);
			if (null != mCardDetailEmail) {
				this.addEditTextView(editContainer, mCardDetailEmail, emailContent);
			}
		}
	}
	
	/**
	 * 添加QQ
	 * @param editContainer
	 */
	private void addQQCardDetail(LinearLayout editContainer){
		// Called only from initElment after mQQ has been checked as non-blank. It reads mCard
		// directly.
		if (null != editContainer) {
			EditItemQQ mCardDetailQQ = new EditItemQQ(this);
			if (null != mCardDetailQQ) {
				this.addEditTextView(editContainer, mCardDetailQQ, this.mCard.mQQ);
			}
		}
	}
	
	/**
	 * 添加MSN
	 * @param editContainer
	 */
	private void addMSNCardDetail(LinearLayout editContainer){
		if (null != editContainer) {
			// Like QQ, it is reached only after the caller has checked that mMSN is non-blank.
			EditItemMSN mCardDetailMSN = new EditItemMSN(this);
			if (null != mCardDetailMSN) {
				this.addEditTextView(editContainer, mCardDetailMSN, this.mCard.mMSN);
			}
		}
	}
	
	/**
	 * 添加Website
	 */
	private void addWebsiteCardDetail(LinearLayout editContainer){
		if (null != editContainer) {
			// The website row is added only after the caller has checked that mWebPage is
			// non-blank.
			EditItemWebsite mCardDetailWebsite = new EditItemWebsite(this);
			if (null != mCardDetailWebsite) {
				this.addEditTextView(editContainer, mCardDetailWebsite, this.mCard.mWebPage);
			}
		}
	}
	
	/**
	 * 添加单位
	 * @param editContainer
	 */
	private void addCompanyCardDetail(LinearLayout editContainer){
		// Repeats the caller's non-blank check, so calling it with an empty company name adds
		// nothing.
		if (null != editContainer && null != this.mCard && null != this.mCard.mCompany && this.mCard.mCompany.trim().length()>0) {
			EditItemCompanyName mCardDetailCompany = new EditItemCompanyName(this);
			if (null != mCardDetailCompany) {
				this.addEditTextView(editContainer, mCardDetailCompany, this.mCard.mCompany);
			}
		}
	}
	
	/**
	 * 添加公司邮箱
	 * @param editContainer
	 */
	private void addCompanyEmailCardDetail(LinearLayout editContainer){
		// Every entry gets a divider, but addCompanyEmail skips null or blank entries. A blank
		// entry therefore adds only a divider.
		if (null != editContainer && null != this.mCard) {
			if (null != this.mCard.mCoEmailList && this.mCard.mCoEmailList.size() > 0) {
				for(int i = 0;i<this.mCard.mCoEmailList.size();i++){
					addCompanyEmail(editContainer,this.mCard.mCoEmailList.get(i));
					addLine(editContainer);					
				}
			}	
		}
	}
	
	/**
	 * 添加公司邮箱
	 * @param editContainer
	 * @param companyEmail
	 */
	private void addCompanyEmail(LinearLayout editContainer,String companyEmail){
		// Unlike the other list items, blank company emails are dropped here instead of being
		// shown as a space.
		if (null != editContainer && null != companyEmail && companyEmail.trim().length() >0) {
			EditItemCoEmail mCardDetailCompanyEmail = new EditItemCoEmail(this);
			if(null!= mCardDetailCompanyEmail){
				this.addEditTextView(editContainer, mCardDetailCompanyEmail, companyEmail);
			}
		}
	}
	
	/**
	 * 添加新浪微博
	 * @param editContainer
	 */
	private void addWeiboCardDetail(LinearLayout editContainer){
		if (null != editContainer) {
			// Reached only after initElment has checked that mSinaWeibo is non-blank.
			EditItemWeibo mCardDetailWeibo = new EditItemWeibo(this);
			if(null != mCardDetailWeibo){
				this.addEditTextView(editContainer, mCardDetailWeibo, this.mCard.mSinaWeibo);
			}
		}
	}
	
	/**
	 * 添加公司地址
	 * @param editContainer
	 */
	private void addAddressCardDetail(LinearLayout editContainer){
		// Same guard as the caller, so the address row appears only for a non-blank
		// mDetailAddress.
		if (null != editContainer && null != this.mCard && null != this.mCard.mDetailAddress && this.mCard.mDetailAddress.trim().length()>0) {	
			EditItemAddress mCardDetailAddr = new EditItemAddress(this);
			if (null != mCardDetailAddr) {
				this.addEditTextView(editContainer, mCardDetailAddr, this.mCard.mDetailAddress);
			}
		}
	}
	
	/**
	 * 添加部门
	 * @param editContainer
	 */
	private void addDeptCardDetail(LinearLayout editContainer){
		// Department rows follow the same guard and divider-after pattern as the company and
		// address rows.
		if (null != editContainer && null != this.mCard && null != this.mCard.mDepartment && this.mCard.mDepartment.trim().length()>0) {
			EditItemDepartment deptCardDetail = new EditItemDepartment(this);
			if (null != deptCardDetail) {
				this.addEditTextView(editContainer, deptCardDetail, this.mCard.mDepartment);
			}
		}
	}
	
	/**
	 * 添加邮编
	 * @param editContainer
	 */
	private void addZipCardDetail(LinearLayout editContainer){
		// The zip code is the last company row, so its divider is the one trimmed at the end of
		// initElment.
		if (null != editContainer && null != this.mCard && null != this.mCard.mZipCode && this.mCard.mZipCode.trim().length()>0) {
			EditItemZipCode mCardDetailZip = new EditItemZipCode(this);
			if (null != mCardDetailZip) {
				this.addEditTextView(editContainer, mCardDetailZip, this.mCard.mZipCode);
			}
		}
	}
	
	/////////////////////////////////////// 名片详情页面  end ////////////////////////////////////////
	
	
	/////////////////////////////////////////工具函数 start//////////////////////////////////////////
	
	/**
	 * 添加横线
	 */
	private void addLine(LinearLayout editContainer) {
		// The divider height is KHH_LOGIN_EDIT_LINE, passed to UiWidgetUtil.getLineView.
		// initElment relies on these dividers being separate children when it trims the last one.
		if(null != editContainer){
			View view = UiWidgetUtil.getLineView(this,KHH_LOGIN_EDIT_LINE);
			if(null != view){
				editContainer.addView(view);
			}
		}
	}
	
	/**
	 * @param editContainer
	 * @param edit
	 * @param defaultValue
	 */
	private void addEditTextView(LinearLayout editContainer,BaseEditItemTextWithPrefix edit,String defaultValue){
		// Every detail row is built the same way: the item's view is created, editing is switched
		// off, the prefix is sized to 37 dip converted to pixels, input type is set to TYPE_NULL
		// so no keyboard opens, and then the value is set. The view is added only if create
		// returned one.
		if(null != editContainer && null != edit){
			View view = edit.create(null);
			if (null != view) { 
				edit.setEditEnabled(false);				 
				edit.resizeTextview(CommonUtil.dip2px(this, KHH_LOGIN_EDIT_PREFIX_LENGTH),ViewGroup.LayoutParams.MATCH_PARENT);//设置各个EditText前缀的长度
				edit.setEditInputType(InputType.TYPE_NULL);
				
				/**
				 * setText 输出即为null，输入也为null，所以现将其置为空格，便于和EditText输入内容为空字符串进行区分
				 * 这样的话，未编辑前保存信息时，正好也对应于编辑界面保存同样的格式
				 */
				if(null != defaultValue && defaultValue.trim().length()>0){
					// A null or whitespace-only value is shown as a single space; for example, "
					// " becomes " ". A non-blank value is shown as given, untrimmed.
					edit.setText(defaultValue);
				}else{
					edit.setText(" ");
				}				
				// The view is appended only after it is fully set up, so it never appears
				// half-configured.
				editContainer.addView(view);
			}
		}
	}
	
	/**
	 * 设置底部按钮
	 */
	private void initBottomButton() {
		// For card types 2, 3 and 4, the button is hidden when the screen was opened from my-card
		// or when mApi.isMyCompany(mId) is true; otherwise it gets the delete handler. Any other
		// type, or a null card, always gets the handler, and prepareDeleteCard then ignores a null
		// card.
		Button delete = (Button)findViewById(R.id.card_detail_activity_button1_delete);
		if (null != delete) {
			if (null != this.mCard && (4 == this.mCard.mType || 3 == this.mCard.mType || 2 == this.mCard.mType)) {
				if (true == this.isFromMyCard) {
					delete.setVisibility(View.GONE);
				}
				else {
					// Reached only when isFromMyCard is false, so only isMyCompany decides between
					// hiding and the handler.
					if (true == this.mApi.isMyCompany(this.mCard.mId) && false == this.isFromMyCard) {
						delete.setVisibility(View.GONE);
					}
					else {
						View.OnClickListener listener = new View.OnClickListener() {
							@Override
                            public void onClick(View v) {
								prepareDeleteCard();
                            }
						};
						delete.setOnClickListener(listener);
					}
				}
			}
			else {
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
                    public void onClick(View v) {
						prepareDeleteCard();
                    }
				};
				
				delete.setOnClickListener(listener);
			}
		}
	}
	
	/**
	 * 使ImageButton有被触发的感觉，点击有触屏效果
	 * @param btn
	 */
	private void setOnTouchListener(LinearLayout btn){
		if(null != btn){
			// A touch listener is used instead of a click listener so the background can follow
			// the finger. ACTION_DOWN switches to the pressed drawable, ACTION_UP restores the
			// normal one and then runs the action, and other actions change nothing.
			View.OnTouchListener listener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if(null == v || null == event){
						return false;
					}
					LinearLayout btn = (LinearLayout)v;
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						int bgResId = getBackGroundResId(btn.getId(),true);
						if(bgResId > 0 ){
							btn.setBackgroundResource(bgResId);
						}
						break;
					case MotionEvent.ACTION_UP:						
						int oldBgResId = getBackGroundResId(btn.getId(),false);
						if(oldBgResId > 0 ){
							btn.setBackgroundResource(oldBgResId);
						}	
						// The action runs on every ACTION_UP, wherever the finger was lifted.
						imageButonClick(btn.getId());
						break;
					default:
						
						break;
					}
					// Returning true consumes the gesture, so later MOVE and UP events keep coming
					// to this listener; returning false on DOWN would stop the UP from arriving.
					return true;
				}
			};
			btn.setOnTouchListener(listener);
		}		
	}
	
	/**
	 * 图标点击触屏效果
	 * @param resId
	 */
	protected void imageButonClick(int resId){
		// Dispatches by view id. Ids other than the four icon rows do nothing.
		if(resId > 0){
			switch (resId) {
			case R.id.card_detail_linearLayout_dial_tel: //打电话
				this.alertPhoneCall();
				break;
			case R.id.card_detail_LinearLayout_mssage:// 发短信
				this.alertSms();
				break;
			case R.id.card_detail_LinearLayout_send_email:// 发邮件
				this.alertEmail();
				break;
			case R.id.card_detail_linearLayout_map_show:// 地图
				this.showAddressInMap();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 根据resId，得到msBkg
	 * @param ResId
	 * @param isPress 判断是否是触屏事件，true：触屏down事件    false：触屏up事件
	 * @return
	 */
	protected int getBackGroundResId(int ResId,boolean isPress){
		// Returns 0 for unknown ids, and callers treat 0 as "leave the background unchanged". SMS
		// and email share the middle drawables. For example, pressing the call row gives
		// btn_icon_left_selected and releasing it gives cardcase_btn_icon_left.
		int msResId = 0;
		if(ResId > 0){
			switch (ResId) {
			case R.id.card_detail_linearLayout_dial_tel: //打电话
				msResId = isPress ? R.drawable.btn_icon_left_selected
						: R.drawable.cardcase_btn_icon_left;
				break;
			case R.id.card_detail_LinearLayout_mssage:// 发短信
			case R.id.card_detail_LinearLayout_send_email:// 发邮件
				msResId = isPress ? R.drawable.btn_bg_middle_selected
						: R.drawable.cardcase_btn_icon_middle;
				break;
			case R.id.card_detail_linearLayout_map_show:// 地图
				msResId = isPress ? R.drawable.btn_bg_right_selected
						: R.drawable.cardcase_btn_icon_right;
				break;
			default:
				break;
			}
		}
		return msResId;
	}
	
	/**
	 * 删除名片前置操作
	 */
	protected void prepareDeleteCard() {
		if (null != this.mCard) {
			// Without a network, only an error dialog is shown; no confirmation appears and
			// nothing is deleted.
			if (false == NetworkUtil.IsNetworkAvailable(this)) {
				AlertDialogUtil.showErrorDialog(this, R.string.network_error);
			}
			else {
				AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
				
				//标题“删除”
				params.mTitleResId = R.string.delete;
				
				//确定
				params.mPositiveButtonResId = android.R.string.ok;
				// Confirming closes the dialog, shows the progress dialog and starts the
				// background delete. The progress dialog is hidden again in afterDeleteCard.
				params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
					@Override
                    public void onClick(DialogInterface dialog, int which) {
						//关闭弹框
						if (null != dialog) {
							dialog.dismiss();
						}
						
						//显示进度条“正在删除名片”
						showProgressBar(R.string.modify_card_delete_card);
						
						//删除名片
						deleteCard();
                    }
				};
				
				//取消
				params.mNegativeButtonResId = android.R.string.cancel;
				// Cancel and back-cancel only dismiss; the card and the screen are left as they
				// were.
				params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
					@Override
                    public void onClick(DialogInterface dialog, int which) {
						//关闭弹框
						if (null != dialog) {
							dialog.dismiss();
						}
                    }
				};
				
				//取消
				params.mOnCancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (null != dialog) {
							dialog.dismiss();
						}
					}
				};
				
				// The confirmation shows a preview of the card from the module when one is
				// produced. When it is null, a text message is set instead and the text-only
				// dialog is used.
				View view = this.mCardModule.create(this.mCard, 0, true, false, null);
				if(null == view){
					params.mMessageResId = R.string.delete_card_notify;
				}
				if (null != view) {
					AlertDialogUtil.showAlertDialog(this, view, params);
				}
				else {
					AlertDialogUtil.textAlert(this, params);
				}
			}
		}
	}
	
	/**
	 * 显示进度条
	 * @param resId
	 */
	private void showProgressBar(int resId) {
		// Zero is accepted, so the check lets only negative ids through without a dialog.
		if (resId >= 0) {
			ProgressDialogUtil.ProgressDialogParams params = new ProgressDialogUtil.ProgressDialogParams();
			params.mMessageResId = resId;
			ProgressDialogUtil.showProgressDialog(this, params);
		}
	}
	
	/**
	 * 隐藏进度条
	 */
	private void hideProgressBar() {
		ProgressDialogUtil.hideProgressDialog();
	}
	
	/**
	 * 删除名片
	 */
	private void deleteCard() {
		// mApi.deleteCard runs on a pool thread. The result is copied into a final local so the
		// posted Runnable can read it, and afterDeleteCard runs on mHandler's thread, where the UI
		// can be changed. Without a pool, nothing is started.
		KhhThreadPool threadPool = KhhThreadPool.getInstance();
		if (null != threadPool) {
			Runnable runnable = new Runnable() {
				
				@Override
                public void run() {
					//删除名片
					boolean result = false;
					if (null != mApi) {
						result = mApi.deleteCard(isPrivate, mCard);
					}
					
					final boolean isSucess = result;
					//UI动作
					if (null != mHandler) {
						mHandler.post(new Runnable() {
							@Override
                            public void run() {
								afterDeleteCard(isSucess);
                            }
						});
					}
                }
			};
			
			threadPool.runInThread(runnable);
		}
	}
	
	/**
	 * 删除名片之后的处理
	 * @param isSucess true，删除成功 false，删除失败
	 */
	private void afterDeleteCard(boolean isSucess) {
		//关闭进度条
		this.hideProgressBar();
		
		// The flag is set before goBack(false) so the result Intent carries is_need_update true. A
		// failure keeps the screen open and shows an error.
		if (true == isSucess) {
			this.isNeedRefresh = true;
			this.goBack(false);
		}
		else {
			AlertDialogUtil.showErrorDialog(this, R.string.delete_card_failed);
		}
	}
	
	/////////////////////////////////////////工具函数 end//////////////////////////////////////////
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Only RESULT_OK replies are handled; any other result leaves the screen as it was.
	    if (RESULT_OK == resultCode) {
	    	switch (requestCode) {
			case KHH_XCARD_REQUESTCODE_UPDATECARD:
				if (null != data) {
					//判断是否删除名片
					boolean isDeleted = data.getBooleanExtra("is_deleted", false);
					if (true == isDeleted) {
						this.isNeedRefresh = true;
						this.goBack(false);
					}
					else {
						// Otherwise the returned card replaces mCard, and initElment rebuilds the
						// card view and both containers. isNeedRefresh makes the back button
						// report the change. If no card comes back, nothing changes.
						CardModel card = (CardModel)data.getSerializableExtra(KHH_BUNDLE_CARD);
						if (null != card) {
							this.mCard = card;
							this.initElment();
							
							this.isNeedRefresh = true;
						}
					}
				}
				break;
			default:
				break;
			}
	    }
    }
	
	/**
	 * 弹错误提示框
	 * @param message
	 */
	private void showErrorDialog(int message) {
		// Ids of zero or less are ignored, so no dialog opens for them.
		if (message > 0) {
			AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
			if (null != params) {
				params.mTitleResId = R.string.maps_attention;
				params.mMessageResId = message;
				
				//确定
				params.mPositiveButtonResId = android.R.string.ok;
				params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
					@Override
                    public void onClick(DialogInterface dialog, int which) {
						if (null != dialog) {
							dialog.dismiss();
						}
                    }
				};
				
				AlertDialogUtil.textAlert(this, params);
			}
		}
	}
	
	/**
	 * 界面显示时，滑到scrollView的最上面
	 */
	private void scrollToTop(){
		// Focus is cleared and the scroll is posted so it runs after the pending layout pass, once
		// the rebuilt rows have their sizes.
		final ScrollView scrollView=(ScrollView)this.findViewById(R.id.edit_card_scrollView1);
		if(null !=scrollView )
		{
			scrollView.clearFocus();
			scrollView.post(new Runnable() { 
		        public void run() { 
		        	scrollView.scrollTo(-100, 0); 
		        } 
		    }); 
		}

	}

	@Override
	protected void onPause() {
		// The module's timer is stopped and its network tip turned off while the screen is not
		// visible. onResume restores both, so the two calls must stay paired.
		if (null != this.mCardModule) {
			this.mCardModule.purgeTimer();
			this.mCardModule.setIsShowNetTip(false);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Restarts what onPause stopped. This also runs on first display, after onCreate has built
		// the module.
		if (null != this.mCardModule) {
			this.mCardModule.initTimer();
			this.mCardModule.setIsShowNetTip(true);
		}
		super.onResume();
	}
}
