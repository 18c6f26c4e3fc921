/*
 * Runs the app's entry: on first run it shows a five-page image guide with a title per page and a
 * row of indicator dots, and a button leading to the login screen. On later runs the login
 * preference picks automatic login (LoginingActivity) or the manual login screen, and either path
 * finishes this activity. Page changes arrive through the adapter's onFling callback, which
 * updates the title and moves the highlighted dot using whichIsHhightlight as the shared current
 * index.
 */
package com.obtedor.xcard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.XCardBaseActivity;
import com.obtedor.xcard.activity.implement.XCardGuideActivityImpl;
import com.obtedor.xcard.activity.interfaces.XCardGuideActivityInterface;
import com.obtedor.xcard.ui.callback.GuideViewPagerCallBack;
import com.obtedor.xcard.ui.list.adapter.GuideViewPagerAdapter;

public class XCardGuideActivity extends XCardBaseActivity {
	
	/**
	 * Adding an image also needs a matching string in initTextDate, since textGuide is sized from
	 * this array.
	 */
	private int[] cardImg = { R.drawable.start_1, R.drawable.start_2,
			R.drawable.start_3, R.drawable.start_4, R.drawable.start_5};

	private String[] textGuide = new String[cardImg.length];  //对应图片的简介文字
    private Context mContext = null;
    private XCardGuideActivityInterface mXCardGuideActivityInterface = null;
    private GuideViewPagerAdapter mGuideViewPageAdapter = null;
    private LinearLayout bottomContent = null; //底部的页面指示点
    /**
     * Index of the highlighted dot; starts at 0 to match initTitleText(0) and the first page.
     */
    private int whichIsHhightlight = 0;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		        
		// 启动界面并非每次启动程序都会显示，而是只有在第一次启动的情况下才显示该界面
		// 根据是否是第一次启动，进行选择是进入启动页面还是登陆界面
		mXCardGuideActivityInterface = XCardGuideActivityImpl.getInstence(mContext);
		// finish() does not return from onCreate, so the layout and elements below are still built
		// even when another screen was started.
		if (null != mXCardGuideActivityInterface && false == mXCardGuideActivityInterface.isFirstRun()) {
			selectEntry();
		}
		
		setContentView(R.layout.activity_card_start_guide);
		initElements();
	}
	
	private void selectEntry() {
		int isAutoLogin = mUserPreferences.GetLoginPreference();
		// Any value other than 0 or 1 starts nothing and leaves the guide on screen.
		switch (isAutoLogin) {
		case 0: // 自动登录
			goLogining();
			break;
			
		case 1: // 手动登录
			goLogin();
			break;
		}
	}
	
	protected void initElements() {
		// Texts must be loaded before initTitleText(0) reads them, and the adapter must exist
		// before initViewPages checks it.
		initTextDate();
		initTitleText(0);
		initInButton();
		initAdapter();
		initViewPages();
		initViewIcon();
	}
	
	private void initViewIcon() {
		if (null == bottomContent) {
			bottomContent = (LinearLayout)findViewById(R.id.activity_guide_linearLayout_bottom);
		}
		if (null != bottomContent) {
			
			// Dots are added in page order, so child index i of bottomContent is the dot for page
			// i.
			for (int i = 0; i < cardImg.length; i++) {
				addIcon(i);
			}
		}
	}
	
	private void addIcon(int i) {
		ImageView iv = new ImageView(mContext);
		if (null != iv) {
			// Two pixels of right padding space the dots apart.
			iv.setPadding(0, 0, 2, 0);
			if (whichIsHhightlight == i) {
				iv.setImageResource(R.drawable.fafa_list_point_hightlight);
			} else {
				iv.setImageResource(R.drawable.fafa_list_point_normal);
			}
			
			bottomContent.addView(iv);
		}
	}
	
	private void refreshIcon(int index) {
		// 页面变化时，把高亮的指示点移到新的页面
		if (whichIsHhightlight != index && 2 >= index - whichIsHhightlight) {
			ImageView ivOld = (ImageView) bottomContent.getChildAt(whichIsHhightlight);
			if (null != ivOld) {
				ivOld.setImageResource(R.drawable.fafa_list_point_normal);
				
				ImageView ivNew = (ImageView) bottomContent.getChildAt(index);
				if (null != ivNew) {
					ivNew.setImageResource(R.drawable.fafa_list_point_hightlight);
					// Updated only after both dots are found, so the index always names the dot
					// currently drawn as highlighted.
					whichIsHhightlight = index;
				}
			}
		}
	}
	
	private void initInButton() {
		Button entryButton = (Button) findViewById(R.id.module_guide_image_view_button);
		if (null != entryButton) {
			entryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goLogin();
				}
			});
		}
    }
	
	private void initTextDate(){
		textGuide[0] = getResources().getString(R.string.guide_title_textone);
		textGuide[1] = getResources().getString(R.string.guide_title_texttwo);
		textGuide[2] = getResources().getString(R.string.guide_title_textthree);
		textGuide[3] = getResources().getString(R.string.guide_title_textfour);
		textGuide[4] = getResources().getString(R.string.guide_title_textfive);
    }
	
 	private void initTitleText(int position) {
		TextView titleTextView = (TextView) findViewById(R.id.guide_activity_title);
		if (titleTextView != null && textGuide!= null && textGuide.length > position) {
			titleTextView.setText(textGuide[position]);
		}
	}
 	
 	private void initAdapter() {
 		// Each fling reports the new page, which drives both the title text and the dot indicator.
 		mGuideViewPageAdapter = new GuideViewPagerAdapter(mContext, cardImg, new GuideViewPagerCallBack() {
			@Override
			public void onFling(int pos) {
				initTitleText(pos);
				refreshIcon(pos);
			}
 		});
 	}
    
    private void initViewPages() {
    	ViewPager viewPage = (ViewPager) findViewById(R.id.activity_card_start_guide_viewpager);
    	if (null != viewPage && null != mGuideViewPageAdapter) {
    		viewPage.setAdapter(mGuideViewPageAdapter);
    	}
	}
    
    private void goLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		if (null != intent) {
			// Last user, password and type "MOBILE" are passed only when a previous user is
			// stored, so the login screen can prefill them.
			if(mUserPreferences != null && mUserPreferences.GetLastLoginUser() != null) {
				intent.putExtra("user", mUserPreferences.GetLastLoginUser());
				intent.putExtra("pwd", mUserPreferences.GetLastLoginPwd());
				intent.putExtra("type", "MOBILE");
			}
			startActivity(intent);
			// The guide is finished so back from login does not return to it.
			finish();
		}
	}
	
	private void goLogining() {
		Intent intent = new Intent(this, LoginingActivity.class);
		if (null != intent) {
			Bundle bundle = new Bundle();
			if (null != bundle) {
				String user = mUserPreferences.GetLastLoginUser();
				String pwd = mUserPreferences.GetLastLoginPwd();
				// Automatic login needs both stored values; if either is missing it falls back to
				// the manual login screen.
				if (null != user && null != pwd) {
					bundle.putString("user", user);
					bundle.putString("pwd", pwd);
					bundle.putString("type", "MOBILE");
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} else {
                    goLogin();
				}
			}
		}
	}
}
