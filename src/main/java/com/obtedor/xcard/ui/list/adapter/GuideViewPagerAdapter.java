/*
 * Pages a fixed array of guide images through a ViewPager, with one MyGuideImageView per entry. A
 * position value, isWhere, is shifted by instantiateItem and destroyItem as pages come and go.
 * finishUpdate passes it to the callback's onFling after each update.
 */
package com.obtedor.xcard.ui.list.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.obtedor.xcard.ui.MyGuideImageView;
import com.obtedor.xcard.ui.callback.GuideViewPagerCallBack;

//引导页图片的ViewPager适配器
public class GuideViewPagerAdapter extends PagerAdapter {

	private GuideViewPagerCallBack mGuideCallBack = null;
	private int isWhere = -1;
	private Context mContext = null;
	private int[] cardImg = null;

	public GuideViewPagerAdapter(Context context, int[] cardImg,
			GuideViewPagerCallBack callBack) {

		if ((null == context) || null == cardImg) {
			return;
		}
		mGuideCallBack = callBack;
		mContext = context;
		this.cardImg = cardImg;
	}

	// 获取当前窗体界面数
	@Override
	public int getCount() {
		return cardImg.length;
	}

	// 页面更新完成后通知回调当前位置
	@Override
	public void finishUpdate(ViewGroup container) {
		mGuideCallBack.onFling(isWhere);
		super.finishUpdate(container);
	}

	// 判断是否由对象生成界面
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	// 实例化一个页面
	@Override
	public Object instantiateItem(View collection, int position) {
		MyGuideImageView mGuideImageView = new MyGuideImageView(mContext, null);
		mGuideImageView.setImageView(cardImg[position]);
		// Starting from -1, creating page 0 leaves isWhere at 0-1 = -1, and then creating page 1
		// sets it to 1-1 = 0.
		if (position > isWhere) {
			isWhere = position - 1;
		} else {
			isWhere = position + 1;
		}
		((ViewPager) collection).addView(mGuideImageView, 0);//在collection的（指定下标）位置处添加一个View
		return mGuideImageView;
	}

	// 销毁Item
	@Override
	public void destroyItem(View collection, int position, Object view) {
		// Destroying page 3 while isWhere is 4 sets it to 5; while isWhere is 2, it becomes 1.
		if (isWhere > position) {
			isWhere = position + 2;
		} else {
			isWhere = position - 2;
		}
		((ViewPager)collection).removeView((View)view);
	}
}
