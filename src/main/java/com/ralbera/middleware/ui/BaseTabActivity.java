package com.ralbera.middleware.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * 功能描述：多页签页面基类。每个页签以getString(label)为标识，指示器是RelativeLayout，包含
 * android.R.id.icon图标和底部对齐的android.R.id.title标题。
 */
@SuppressWarnings("deprecation")
public abstract class BaseTabActivity extends TabActivity
{
	protected Handler mHandler = new Handler(Looper.getMainLooper());

	private int mCurTabIndex = -1;

	public abstract int getTabStripLineRes();
	protected abstract void addTabs();
	/** Returns -1 to leave the icon unchanged. */
	protected abstract int getTabIconRes(int index, boolean isSelected);
	protected abstract int getLastestSelectedTabIndex();
	protected abstract void setLastestSelectedTabIndex(int index);
	protected abstract int getTabBackground(int index, boolean isSelected);
	protected abstract void OnTabChanged(int tabIndex);

	/**
	 * Tabs are added here, after the subclass's onCreate has set up what addTabs reads. Every
	 * other tab is drawn unselected, then getLastestSelectedTabIndex is selected.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		if(null == tabHost)
		{
			return;
		}
		addTabs();
		TabWidget tabWidget = tabHost.getTabWidget();
		int count = null == tabWidget ? 0 : tabWidget.getTabCount();
		if(count <= 0)
		{
			return;
		}
		int stripRes = getTabStripLineRes();
		if(stripRes > 0)
		{
			tabWidget.setLeftStripDrawable(stripRes);
			tabWidget.setRightStripDrawable(stripRes);
		}
		int index = getLastestSelectedTabIndex();
		if(index < 0 || index >= count)
		{
			index = 0;
		}
		for(int i = 0; i < count; i++)
		{
			if(i != index)
			{
				updateTab(i, false);
			}
		}
		tabHost.setCurrentTab(index);
		selectTab(index);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			public void onTabChanged(String tabId)
			{
				selectTab(getTabHost().getCurrentTab());
			}
		});
	}

	/**
	 * The tab's tag, and so its id in the LocalActivityManager, is getString(labelResId). An
	 * iconResId of 0 shows no icon.
	 */
	protected void addTab(int labelResId, int iconResId, Intent intent)
	{
		TabHost tabHost = getTabHost();
		if(null == tabHost || null == intent || labelResId <= 0)
		{
			return;
		}
		String label = getString(labelResId);

		RelativeLayout indicator = new RelativeLayout(this);
		ImageView icon = new ImageView(this);
		icon.setId(android.R.id.icon);
		if(iconResId > 0)
		{
			icon.setImageResource(iconResId);
		}
		else
		{
			icon.setVisibility(View.GONE);
		}
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicator.addView(icon, iconParams);

		TextView title = new TextView(this);
		title.setId(android.R.id.title);
		title.setText(label);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.BELOW, android.R.id.icon);
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicator.addView(title, titleParams);

		tabHost.addTab(tabHost.newTabSpec(label).setIndicator(indicator).setContent(intent));
	}

	/**
	 * Returns the tab's indicator view, or null when there is no tab at index.
	 */
	protected View getTabViewByIndex(int index)
	{
		TabWidget tabWidget = getTabWidget();
		if(null == tabWidget || index < 0 || index >= tabWidget.getTabCount())
		{
			return null;
		}
		return tabWidget.getChildTabViewAt(index);
	}

	protected void switchToTab(int index)
	{
		TabHost tabHost = getTabHost();
		if(null != tabHost)
		{
			tabHost.setCurrentTab(index);
		}
	}

	/**
	 * The old tab's hooks run before the new tab's, because the subclass hooks may change shared
	 * state such as the window background.
	 */
	private void selectTab(int index)
	{
		if(null == getTabViewByIndex(index))
		{
			return;
		}
		if(mCurTabIndex != index && null != getTabViewByIndex(mCurTabIndex))
		{
			updateTab(mCurTabIndex, false);
		}
		updateTab(index, true);
		mCurTabIndex = index;
		setLastestSelectedTabIndex(index);
		OnTabChanged(index);
	}

	private void updateTab(int index, boolean isSelected)
	{
		View tab = getTabViewByIndex(index);
		if(null == tab)
		{
			return;
		}
		int bgRes = getTabBackground(index, isSelected);
		if(bgRes > 0)
		{
			tab.setBackgroundResource(bgRes);
		}
		int iconRes = getTabIconRes(index, isSelected);
		View icon = tab.findViewById(android.R.id.icon);
		if(iconRes > 0 && icon instanceof ImageView)
		{
			((ImageView)icon).setImageResource(iconRes);
			icon.setVisibility(View.VISIBLE);
		}
	}
}
