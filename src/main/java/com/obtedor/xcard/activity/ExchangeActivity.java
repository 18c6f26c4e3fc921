/*
 * Shows one of the user's business cards and lets them exchange it with another device or send it
 * to a phone. The exchange starts from the exchange button or from broadcast message 100, which an
 * existing comment marks as shake-triggered. onCreate picks a layout, reads the card from the
 * intent and builds the card view. onResume registers the network receiver and sensor, then
 * checkCardUpdate decides which controls to show and reloads the card; onPause undoes the
 * registrations. doBumpExchange sends the request, handleBroadcast reacts to the result codes with
 * toasts or a countdown dialog plus a delayed contact sync on a static Timer, and while
 * MainWindowActivity.mIsSyncing is set a placeholder card is shown and the buttons only ask the
 * parent to show a waiting dialog.
 */
package com.obtedor.xcard.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obtedor.xcard.R;
import com.obtedor.xcard.XCardBaseActivity;
import com.obtedor.xcard.activity.implement.ExchangeActivityImpl;
import com.obtedor.xcard.activity.implement.MainWindowActivityImpl;
import com.obtedor.xcard.activity.implement.MyCardsActivityImpl;
import com.obtedor.xcard.activity.interfaces.MainWindowActivityInterface;
import com.obtedor.xcard.data.ReceiveCardDataControl;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.service.NetServiceBroadcastReceiver;
import com.obtedor.xcard.ui.MyTextButton;
import com.obtedor.xcard.ui.manager.MySensorManager;
import com.obtedor.xcard.ui.module.CardWithSlideIconsModule;
import com.obtedor.xcard.util.AnimationStoreUtil;
import com.obtedor.xcard.util.ToastUtil;
import com.obtedor.xcard.util.XCardNotifyUtil;
import com.ralbera.middleware.threads.KhhThreadPool;
import com.ralbera.middleware.util.NetworkUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 交换名片Activity。
 * 
 * 实现商务交换名片，发送到手机，自动随电子名片
 */
public class ExchangeActivity extends XCardBaseActivity {
	
	/**
	 * Delay in ms before the contact sync runs after a successful exchange, so the sync starts
	 * almost at once.
	 */
	private final int KHH_XCARD_TASKSCHEDULE_SUCCESS_DELAY_TIME = 10;
	/**
	 * Delay in ms before the contact sync runs when the server answers that it is still waiting
	 * for a partner.
	 */
	private final int KHH_XCARD_TASKSCHEDULE_WAITINT_DELAY_TIME = 5 * 1000;
	/**
	 * Minimum gap in ms between two exchange attempts; also the sync delay used by
	 * startTimeScheduleSecond.
	 */
	private final int KHH_XCARD_TASKSCHEDULE_PERIOD_TIME = 3 * 1000;
	/**
	 * Seconds after the last request during which a new exchange is refused with a toast;
	 * isDuringBumpExchangeWaitingTime multiplies it by 1000.
	 */
	private final int KHH_XCARD_DIALOG_SHOW_TIME = 15;
	/**
	 * Countdown value shared by the worker loop in runnable, which waits while it is above zero,
	 * and mMyHandler, which shows and decrements it on the main thread.
	 */
	private int mSumTime = 0;
	private MyTimeTask mTimeTask = null;
	/**
	 * Static, so one timer serves every instance and the static dismissExchangeDialog can purge
	 * it.
	 */
	private static Timer mSyncTimer = null;
	
	// 跳转到名片管理是，传递当前名片信息的KEY
	public static final String KHH_BUNDLE_CARD = "card";
	
	// 第一次进入交换名片时，选择名片选择 
	private static final int KHH_REQUEST_CODE_SELECT_CARD = 100;
	
	/**
	 * Set in onCreate and fetched again in doBumpExchange if still null.
	 */
	private ExchangeActivityImpl mApi = null;

	//当前名片信息
	private CardModel mCard = null;
	
	// 名片类
	private CardWithSlideIconsModule mCardModule = null;
	
	// 传感器的类
	private MySensorManager sensorManger = null;
	
	// 监听网络
	private NetServiceBroadcastReceiver receiver = null;
	
	// 是否在交换中
	private boolean mIsDuringBumpExchange = false;

	// 交换名片消息时间
	private int mBumpExchangeTime = 0;
	
	// 震动上次时间
	private int thatSensorTime = (int)System.currentTimeMillis() - 3 * 1000; 
	
	/* UI */
	//设置默认回复名片控件
	private CheckBox mCheckBox = null;
	//设置默认回复名片布局控件
	private RelativeLayout mCheckBoxLayout = null;
	//切换名片按钮
	private Button mChangeCardButton = null;
	//名片视图
	private View view = null;
	
	/**
	 * Static so the static dismissExchangeDialog, called from timer threads, can reach the dialog.
	 */
	private static ProgressDialog mProgressDialog;
	/**
	 * Message resource remembered by showExchangeDialog so the handler can rebuild the text with
	 * each new countdown number.
	 */
	private int dialogMessageResId = 0;
	
	/**
	 * Runs on the thread that created the activity, so the dialog is only touched there even
	 * though the ticks come from a pool thread.
	 */
	Handler mMyHandler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressDialog dialog = mProgressDialog;
			if (dialog != null && dialog.isShowing()) {
				// Shows the current count, then decrements it: starting at 14 the dialog reads
				// "text  14", then 13, and so on down to 1.
				dialog.setMessage(getResources().getString(dialogMessageResId) + "  " +(mSumTime--));
				dialog.show();
			}else {
				// Forcing the count to zero when the dialog is gone ends the worker loop in
				// runnable.
				mSumTime = 0;
			}
		};
	};

	/**
	 * Passed as the duration argument to every ToastUtil.showToast call here.
	 */
	private static final int TOAST_SHOW_TIME = 1;

    /**
     * Result codes compared against NetServiceBroadcastReceiver.getMessage in handleBroadcast.
     */
    private final int JHH_BUMP_EXCHANGE_RESULT_OK = 0;
    private final int JHH_BUMP_EXCHANGE_RESULT_FAIL = -1;
    private final int JHH_BUMP_EXCHANGE_RESULT_WAITING = -11;
    private final int JHH_BUMP_EXCHANGE_ADD_REPEAT = -12;
    private final int JHH_BUMP_EXCHANGE_NOT_LONGITUDE_AND_LATITUDE = -14;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置视图
        if (MainWindowActivity.size*0.86<=320 && 319 <= MainWindowActivity.size*0.86) {
			// Small layout only when size*0.86 falls between 319 and 320, i.e. size from about
			// 370.9 to 372.1; for example size 372 gives 319.92.
			setContentView(R.layout.activity_exchange_240);
		}else {
			setContentView(R.layout.activity_exchange);
		}
		
		// 初始化传递参数
		initIntentParams(null);

		// 初始化
		mApi = ExchangeActivityImpl.getInstance();
		// The card module and timer must exist before initElements, because initCardElement
		// returns early without a module.
		mCardModule = new CardWithSlideIconsModule(this);
		// A fresh Timer for each creation, since onDestroy cancels the static one and a cancelled
		// Timer accepts no more tasks.
		mSyncTimer = new Timer();

		// initCardElement inside this call already reads MainWindowActivity.mIsSyncing and may
		// replace mCard with a placeholder.
		initElements();
	}
	
	/**
	 * 初始化传递的参数
	 * 
	 * @param data
	 *            Intent
	 */
	private void initIntentParams(Intent data) {
		// A null argument means "read from the launching intent"; refreshCard passes the result
		// intent of the card picker instead.
		Intent intent = data;
		if (intent == null) {
			intent = getIntent();
			if (intent == null) {
				return;
			}
		}
		// 取得名片信息
		mCard = (CardModel) intent.getSerializableExtra(KHH_BUNDLE_CARD);
	}

	/**
	 * 初始化UI元素
	 */
	private void initElements() {
		
		// 设置default名片控件
		initCardElement();
		
		//设置默认回复名片控件
		initSetDefaultCardCheckBox();
        
        //初始化交换名片按钮
        initExchangeButton();
		
        //初始化发送到手机按钮
		initSendButton();
		
		//获取卡片显示的标题按钮控件 
		initChangeCardButton();
	}
	
	/**
	 * 初始化名片控件
	 */
	private void initCardElement() {
		
		// Without the module no card view can be made, so the container is left untouched.
		if (mCardModule == null) {
			return;
		} 
		
		// 取得名片容器
		LinearLayout cardContainer = (LinearLayout) findViewById(R.id.exchange_activity_LinearLayout_card_container);
		if (cardContainer == null) {
			return;
		}
		
		// 清空名片内容
		if (cardContainer.getChildCount() > 0) {
			// The container holds only the current card view, so a rebuild first drops the old
			// one.
			cardContainer.removeAllViews();
		}
		
		/**
		 * 名片显示分两种情况：是否正在校验
		 * 1.若处于校验状态，创建空名片并显示进度条
		 * 2.否则显示当前名片
		 */
		if (MainWindowActivity.mIsSyncing) {
			// 若向服务器校验还未结束则创建一张空名片						
			mCard = new CardModel();
			// Id -1 marks the placeholder, so getCardInfo swaps it for the default reply card once
			// syncing has ended.
			mCard.mId = -1;
		} 
		
		// 获取标志位传递是否在校验状态
		boolean isShowCardModuleProgressBar = false;	
		if (MainWindowActivity.mIsSyncing) {
			isShowCardModuleProgressBar = true;
		}

		// 创建名片视图
		if (mCard != null) {
			// Recording the shown id overwrites any -2 marker, so getCardInfo reloads an edited
			// card only once.
			ModifyCardActivity.mCardStatic = mCard.mId;
		}
		view = mCardModule.create(mCard, 0, false, isShowCardModuleProgressBar,
				null);
		if (view == null) {
			return;
		}
		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		if (lp != null) {
			view.setLayoutParams(lp);
		}

		// 将名片添加到名片容器
		cardContainer.addView(view);
		cardContainer.invalidate();

	}
	
	//设置默认名片复选框
	private void initSetDefaultCardCheckBox() {
		mCheckBoxLayout = (RelativeLayout) this.findViewById(R.id.exchange_activity_defaultCard_relativeLayout);
		if (mCheckBoxLayout == null) {
			return ;
		}
		
		mCheckBox = (CheckBox) this.findViewById(R.id.exchange_activity_defaultCard_checkBox_set_default);
		if (mCheckBox == null) {
			return;
		}
	}
	
	/**
	 * Clears the label text instead of changing visibility; with false the checkbox stays but
	 * shows no text.
	 */
	private void setCheckBoxLayoutVisible( boolean isShow) {
		if (mCheckBoxLayout == null) {
			return;
		}
		
		if (isShow) {
			mCheckBox.setText(R.string.mycards_set_default_card);
		}else {
			mCheckBox.setText("");
		}
	}
	
	/**
	 * Only a non-default card gets a listener; a card that is already the default is shown checked
	 * and made unfocusable, with no listener added, so it cannot be turned off here.
	 */
	private void setDefaultCheckbox(boolean isShow) {
		if (mApi == null || mCheckBox == null || mCard == null) {
			return;
		}
		
		if (!isShow) {
			mCheckBox.setVisibility(CheckBox.GONE);
			return;
		}else {
			mCheckBox.setVisibility(CheckBox.VISIBLE);
			boolean isDefault = mApi.isDefaultReplyCard(this, mCard.mId);
			
			if (isDefault) {
				mCheckBox.requestFocus();
				mCheckBox.setFocusable(false);
				mCheckBox.setChecked(true);
			}else {
				mCheckBox.setChecked(false);
				mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (MainWindowActivity.mIsSyncing) {
			    			((MainWindowActivity) getParent()).showWaitingDialog();
			    		}else {
			    			// Unchecking does nothing; only checking a box marks the shown card as
			    			// the default reply card.
			    			if (isChecked) {
			    				setDefaultReplyCard();
			    			}
			    		}

					}
				});
			}
		}
	}
	
	/**
	 * Returns false when the helper or card is missing, otherwise whatever setAsDefaultReplyCard
	 * reports.
	 */
	private boolean setDefaultReplyCard() {
		boolean ret = false;
		if (mApi == null || mCard == null) {
			return ret;
		}
		
		ret = mApi.setAsDefaultReplyCard(this, mCard.mId);
		return ret;
	}
	
	//设置交换名片的按钮
	private void initExchangeButton() {
		final LinearLayout mLinearLayout = (LinearLayout)findViewById(R.id.button_exchange_card);
		final MyTextButton mExchangeCardBtn = new MyTextButton(this,null);
		if (mExchangeCardBtn != null) {
			mExchangeCardBtn.setBigTextViewResId(R.string.exchange_card);
			mExchangeCardBtn.setSmallTextViewResId(R.string.exchange_card_button_content);
			// The listener is on the button itself; returning true for every event keeps the
			// ACTION_UP of the same gesture coming, which is where the action runs.
			mExchangeCardBtn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						// The container background swaps between pressed and normal images to show
						// touch feedback.
						mLinearLayout.setBackgroundResource(R.drawable.btn_exchange_selected);
						break;
					case MotionEvent.ACTION_UP:
						mLinearLayout.setBackgroundResource(R.drawable.btn_exchange_normal);
			            if (MainWindowActivity.mIsSyncing) {
			    			((MainWindowActivity) getParent()).showWaitingDialog();
			    		} else {
			    			doBumpExchange();
			    		}
						break;
					default:
						break;
					}
					return true;
				}
			});
			mLinearLayout.addView(mExchangeCardBtn);
			mLinearLayout.setBackgroundResource(R.drawable.btn_exchange_normal);
		}
	}

	/**
	 * 设置发送到手机的控件
	 */
	private void initSendButton() {
		final LinearLayout mLinearLayout = (LinearLayout)findViewById(R.id.button_send_to_moblie);
		final MyTextButton mSendToMobileBtn = new MyTextButton(this,null);
		if (mSendToMobileBtn != null) {
			mSendToMobileBtn.setBigTextViewResId(R.string.send_to_moble);
			mSendToMobileBtn.setSmallTextViewResId(R.string.send_to_moble_btn_content);
			// Unlike the exchange button, this listener sits on the container, so touches anywhere
			// in that area count.
			mLinearLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						mLinearLayout.setBackgroundResource(R.drawable.btn_send_selected);
						break;
					case MotionEvent.ACTION_UP:
						mLinearLayout.setBackgroundResource(R.drawable.btn_send_normal);
			            if (MainWindowActivity.mIsSyncing) {
			    			((MainWindowActivity) getParent()).showWaitingDialog();
			    		} else {
			    			goToSendToCard();
			    		}
					// ACTION_UP runs on into this branch, which only breaks.
					default:
						break;
					}
					return true;
				}
			});
			mLinearLayout.addView(mSendToMobileBtn);
			mLinearLayout.setBackgroundResource(R.drawable.btn_send_normal);
		}
	}
	
	/**
	 * 获取标题栏 
	 */
	private void initChangeCardButton() {
		mChangeCardButton = (Button) this.findViewById(R.id.exchange_activity_title_button);
		if (mChangeCardButton == null) {
			return;
		}
		
		// Hidden at start; checkButtonAndCheckBox shows it later if the user owns more than one
		// card.
		mChangeCardButton.setVisibility(Button.GONE);
	}

	private void setChangeCardButton(boolean isShow) {
		if (mChangeCardButton == null) {
			return;
		}
		
		if (!isShow) {
			mChangeCardButton.setVisibility(Button.GONE);
		}else {
			mChangeCardButton.setVisibility(Button.VISIBLE);
			// A new listener is set each time the button is shown, replacing the previous one.
			mChangeCardButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (MainWindowActivity.mIsSyncing) {
		    			((MainWindowActivity) getParent()).showWaitingDialog();
		    		} else {
			    		jumpToSelectCard();
			    		
		    		}
				}
			});
		}
	}

	/**
	 * 跳转到My Cards界面
	 */
	protected void jumpToSelectCard() {
		Intent intent = new Intent(this, MyCardsActivity.class);
		if (intent == null) {
			return;
		}
		// Asks MyCardsActivity to act as a picker; the chosen card comes back in onActivityResult
		// under KHH_BUNDLE_CARD.
		intent.putExtra("is_select_card", true);
		
		startActivityForResult(intent, KHH_REQUEST_CODE_SELECT_CARD);
	}
	
	/**
	 * 进入发送界面
	 */
	protected void goToSendToCard() {
		// Shows a toast instead of opening the send screen when no card is loaded.
		if (mCard == null) {
			ToastUtil.showToast(this, TOAST_SHOW_TIME,
					R.string.exchange_activity_send_card_is_null);
		} else {
			Intent i = new Intent();
			i.putExtra("card_info_for_key", mCard);
			i.setClass(getApplicationContext(), SendToMobileActivity.class);
			startActivity(i);		
		}
	}

	@Override
	protected void onResume() {

		// 开启网络监听广播
		receiver = NetServiceBroadcastReceiver.register(this);
		
		// 摇一摇
		if (sensorManger == null) {
			sensorManger = new MySensorManager(this);
		}
		sensorManger.startSensorRunnable();

		// 名片
		if (mCardModule != null) {
			mCardModule.initTimer();
			// 显示网络提示
			mCardModule.setIsShowNetTip(true);
		}

		// Runs after the receiver and sensor are started, so the card and controls are refreshed
		// on every return to the screen.
		checkCardUpdate();

		super.onResume();
	}
	
	/**
	 * 根据名片数量设置显示的按钮和checkbox
	 * @return 名片数量
	 */
	private int checkButtonAndCheckBox() {
		int cardNumbers = 0;
		if (mApi == null) {
			cardNumbers = 0;
		} else {
			cardNumbers = mApi.getMyCardCount(this);
			// Zero or one card: nothing to switch to and no choice of default reply card, so both
			// controls are hidden; two or more shows them.
			if (cardNumbers <= 1) {
				setChangeCardButton(false);
				setDefaultCheckbox(false);
			}else {
				setChangeCardButton(true);
				setDefaultCheckbox(true);
			}
		}
		return cardNumbers;
	}
	
	/**
	 * 检查名片更新 用于更新名片，校验用
	 */
	public void checkCardUpdate() {
		
		// Runs even when mCardModule is null, so the button and checkbox still follow the card
		// count.
		int cardNumbers = checkButtonAndCheckBox();
		
		if (mCardModule == null) {
			return;
		}
		
		if (!MainWindowActivity.mIsSyncing) {
			mCardModule.switchCardModuleProgressBar(false);
			setCheckBoxLayoutVisible(true);
		}else {
			mCardModule.switchCardModuleProgressBar(true);
			setCheckBoxLayoutVisible(false);
		}
		
		// With no cards getCardInfo is skipped and the current view stays.
		if (cardNumbers > 0) {
			getCardInfo();
		}
	}
	
	private void getCardInfo() {
		if (MainWindowActivity.mIsSyncing) {
			return;
		}

		// 名片被修改过时重新读取当前名片，否则在无当前名片时显示默认回复名片
		if (mCard != null && ModifyCardActivity.mCardStatic == -2) {
			// A local helper that shadows the mApi field; the field itself is left as it is.
			MyCardsActivityImpl mApi = MyCardsActivityImpl.getInstance(this);
			List<CardModel> mlist = mApi.getMyCards();
			for (CardModel cardModel : mlist) {
				if (mCard.mId == cardModel.mId) {
					mCard = cardModel;
					initCardElement();
					return;
				} 
			} 
		} else if (-1 == ModifyCardActivity.mCardStatic || mCard == null|| -1 == mCard.mId) {
			mCard = getDefaultCard();
			initCardElement();
		}
	}
	
	private CardModel getDefaultCard() {
		MainWindowActivityInterface api = MainWindowActivityImpl.getInstance(this);

		if (api == null) {
			return null;
		}

		// May return null; initCardElement then builds the view with a null card.
		return api.getDefaultReplyCard();
	}

	@Override
	protected void onPause() {

		if (receiver != null) {
			NetServiceBroadcastReceiver.unRegister(this, receiver);
		}

		if (sensorManger != null) {
			sensorManger.stop();
		}

		// 取消名片的自动刷新
		if (mCardModule != null) {
			mCardModule.purgeTimer();
			// 停止更新网络提示
			mCardModule.setIsShowNetTip(false);
		}
		super.onPause();
	}

	/**
	 * Handles both exchange results and sensor messages; any other code is ignored.
	 */
	public void handleBroadcast(Intent intent) {
		if (intent == null) {
			return;
		}

		int message = NetServiceBroadcastReceiver.getMessage(intent);
		switch (message) {
		case JHH_BUMP_EXCHANGE_RESULT_OK:
			// Success clears the in-progress flag, shows the countdown dialog and syncs contacts
			// after 10 ms.
			mIsDuringBumpExchange = false;
			showExchangeDialog(R.string.bump_exchange_success);
			startTimeSchedule(KHH_XCARD_TASKSCHEDULE_SUCCESS_DELAY_TIME);
			break;
		case JHH_BUMP_EXCHANGE_RESULT_FAIL:
			mIsDuringBumpExchange = false;
			ToastUtil.showToast(this, TOAST_SHOW_TIME,
					R.string.bump_exchange_failed);
			break;
		case JHH_BUMP_EXCHANGE_RESULT_WAITING:
			// Waiting keeps mIsDuringBumpExchange set, so repeated tries within 15 s only get the
			// "during exchange" toast.
			showExchangeDialog(R.string.bump_exchange_waitting);
			startTimeSchedule(KHH_XCARD_TASKSCHEDULE_WAITINT_DELAY_TIME);
			break;
		case JHH_BUMP_EXCHANGE_ADD_REPEAT:
			ToastUtil.showToast(this, TOAST_SHOW_TIME,
					R.string.bump_exchange_repeat);
			break;
		case JHH_BUMP_EXCHANGE_NOT_LONGITUDE_AND_LATITUDE:
			mIsDuringBumpExchange = false;
			ToastUtil.showToast(this, TOAST_SHOW_TIME,
					R.string.bump_exchange_not_longitude_and_latitude);
			break;

		case 100: {
			// 摇一摇触发交换
			int thisSensorTime = (int)System.currentTimeMillis();

			// Values are currentTimeMillis cut to int; the difference still gives the true gap for
			// short intervals. Messages closer than 3000 ms to the last attempt are dropped.
			if (thisSensorTime - thatSensorTime >= KHH_XCARD_TASKSCHEDULE_PERIOD_TIME) {
				doBumpExchange();

				// Set here as well as inside doBumpExchange, which has just stored nearly the same
				// time.
				thatSensorTime = thisSensorTime;
			}
		}
			break;
		}
	}

	/**
	 * 交换名片的主要函数
	 */
	private void doBumpExchange() {
		// The network is checked before the debounce, so a failed check does not move
		// thatSensorTime.
		if (!NetworkUtil.IsNetworkAvailable(this)) {
			XCardNotifyUtil.networkError(this);
			return;
		}
		
		int thisSensorTime = (int)System.currentTimeMillis();
		// A gap of 3000 ms or less is ignored; the field starts 3 s in the past, so the first
		// attempt after creation passes once any time has gone by.
		if (thisSensorTime - thatSensorTime <= KHH_XCARD_TASKSCHEDULE_PERIOD_TIME) {
			return;
		}
		thatSensorTime = thisSensorTime;
		
		// A request sent less than 15 s ago blocks a new one; older than that, the flag is treated
		// as stale and cleared. Example: sent at t, retry at t+10000 gets the toast, retry at
		// t+20000 goes ahead.
		if (mIsDuringBumpExchange) {
			if (isDuringBumpExchangeWaitingTime()) {
				ToastUtil.showToast(this, TOAST_SHOW_TIME,
						R.string.bump_exchange_during);
				return;
			}

			mIsDuringBumpExchange = false;
		}
		
		animateBumpExchange();
		
		// 震动
		vibrator(this);

		if (mApi == null) {
			mApi = ExchangeActivityImpl.getInstance();

			if (mApi == null) {
				return;
			}
		}
		// The flag and timestamp are set only after the request is handed off, so early returns
		// above leave the previous state intact.
		mApi.exchangeCard(this, mCard, 0);
		mIsDuringBumpExchange = true;
		mBumpExchangeTime = (int)System.currentTimeMillis(); 
	}
	
	/**
	 * 启动交换名片处理Schedule
	 */
	private void startTimeSchedule(int delay) {
		// Replaces any pending one-shot sync with a new one, so only the latest result's delay
		// applies.
		if ((mSyncTimer == null)) {
			return;
		}

		if (mTimeTask != null) {
			mTimeTask.cancel();
		}

		mTimeTask = new MyTimeTask();
		if (mTimeTask != null) {
			mSyncTimer.schedule(mTimeTask, delay);
		}

	}

	/**
	 * 是否是在等待交换中
	 * 
	 * @return true 是 false 否
	 */
	private boolean isDuringBumpExchangeWaitingTime() {
		int curTime = (int)System.currentTimeMillis(); 
		// True while less than 15000 ms have passed since the last request was sent.
		return curTime - mBumpExchangeTime < KHH_XCARD_DIALOG_SHOW_TIME * 1000; 
	}
	
	/**
	 * 启动震动 震动数组的格式：｛等待时间，震动时间, 等待时间, 震动时间....｝，只震动一次不重复
	 * 
	 * @param ac
	 *            Context对象
	 */
	public static void vibrator(Context ac) {
		if (ac == null) {
			return;
		}
		Vibrator vibrator = (Vibrator) ac
				.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator == null) {
			return;
		}

		// Total length 800 ms: two 100 ms pulses, each after a 300 ms pause.
		long[] pattern = { 300, 100, 300, 100 };
		vibrator.vibrate(pattern, -1);
	}
	
	/**
	 * 交换名片动画
	 */
	private void animateBumpExchange() {
		if (view == null) {
			return;
		}

		// Hides the card, blocks the calling thread for 200 ms, then shows it again with the
		// push-right-in animation.
		view.setVisibility(View.GONE);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		view.setVisibility(View.VISIBLE);
		view.setAnimation(AnimationStoreUtil.pushRightIn(this));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks leave the current card in place.
		if (RESULT_OK != resultCode) {
			return;
		}

		switch (requestCode) {
		case KHH_REQUEST_CODE_SELECT_CARD:
			refreshCard(data);
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 切换名片
	 * 
	 * @param data
	 *            Intent
	 */
	private void refreshCard(Intent data) {
		// 初始化传递参数
		initIntentParams(data);

		// 设置名片View
		initCardElement();
	}

	/**
	 * Public entry for a sync 3 s from now through the same single-task schedule.
	 */
	public void startTimeScheduleSecond() {
		startTimeSchedule(KHH_XCARD_TASKSCHEDULE_PERIOD_TIME);
	}
	
	/**
	 * 定时交换名片Task
	 * 
	 */
	private class MyTimeTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer thread, not the UI thread.
			ReceiveCardDataControl dataControl = ReceiveCardDataControl.getInstance(ExchangeActivity.this); 
			
			if (dataControl != null) {
				dataControl.syncContactCard(true, true, ReceiveCardDataControl.updateNumber);
			}

		}
	}
	
	/**
	 * the dialog show message when is exchanging or exchange is failed cancele.
	 * 
	 * @param resID
	 *            message resource id
	 */
	private void showExchangeDialog(int resID) {
		// Stored before showing so each handler tick repeats the right message with the countdown
		// appended.
		dialogMessageResId = resID;
		if (mProgressDialog == null) {
			// Built on the parent activity and kept in the static field until
			// dismissExchangeDialog clears it, so it is reused across calls.
			mProgressDialog = new ProgressDialog(getParent());
		}
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(getResources().getString(resID));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					switch (keyCode) {
					// 当点击back键时停止倒计时
					case KeyEvent.KEYCODE_BACK: {
						mSumTime = 0;
						break;
					}
					}
					// Every key is consumed, so Back does not close the dialog itself; it zeroes
					// the count, the worker loop ends and the dialog is dismissed from there.
					return true;
				}
			});
			
			// Two closers are armed: the 1 s countdown on a pool thread, which ends after about 14
			// ticks, and a 16 s timer as a backstop.
			mProgressDialog.show();
			// 等待dialog显示16s自动消失
			dialogOutTime();
			prepareDialog();
		}
	}
	
	private void prepareDialog() {
		KhhThreadPool thread = KhhThreadPool.getInstance();
		if (thread != null) {
			thread.runInThread(runnable);
		}
		
	}
	
	// 每秒刷新对话框中的倒计时，结束后关闭对话框
	final Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Starts at 14 and waits until the handler has counted down to zero, checking once a
			// second.
			mSumTime = 14;
			while (mSumTime > 0) {
				try {
					Thread.sleep(1000);
					changeDialogMessage();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				dismissExchangeDialog();
			}
		}
	};

	/**
	 * 当显示dialog时启动定时消失线程
	 */
	private void dialogOutTime() {
		// A separate one-shot Timer each time, so it does not touch mSyncTimer or its pending sync
		// task.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				ExchangeActivity.dismissExchangeDialog();
			}
		}, 16000);
	}
	
	private void changeDialogMessage() {
		if (mMyHandler != null) {
			mMyHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * 取消交换名片对话框
	 */
	public static void dismissExchangeDialog() {
		ProgressDialog dialog = mProgressDialog;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// Nulling the field makes the next showExchangeDialog build a new dialog.
			mProgressDialog = null;
		}
		
		if (mSyncTimer != null)  {
				// Removes cancelled tasks from the shared timer's queue; scheduled tasks stay.
				mSyncTimer.purge();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the shared static timer and any pending sync; a later onCreate installs a new
		// timer.
		if (mSyncTimer != null) {
			mSyncTimer.cancel();
		}
		
		if (mTimeTask != null) {
			mTimeTask.cancel();
		}
		
		// 取消名片的自动刷新
		if (mCardModule != null) {
			mCardModule.purgeTimer();
			// 停止更新网络提示
			mCardModule.setIsShowNetTip(false);
		}
		
		super.onDestroy();
	}
}
