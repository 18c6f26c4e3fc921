/*
 * A ListView with a pull-down header for refreshing and a footer for loading more, both driven by
 * touch events. init inflates both views, measures the header and hides it with a negative top
 * padding equal to its height. onScroll stores the visible range and item count that onTouchEvent
 * reads. onTouchEvent moves mHeaderRefreshState through DONE, PULL_To_REFRESH, RELEASE_To_REFRESH
 * and REFRESHING for the header, or sets LOADING on an upward drag near the end, and calls the
 * listener with isTop true or false. The caller must call onRefreshComplete to return to DONE,
 * since no new refresh starts while REFRESHING or LOADING.
 */
package com.obtedor.xcard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtedor.xcard.R;

public class MyListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * All five states share mHeaderRefreshState: LOADING is the footer's load-more state and the
	 * other four belong to the header.
	 */
	private final static int RELEASE_To_REFRESH = 0;
	private final static int PULL_To_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	private final static int LOADING = 4;
	/**
	 * Divides the finger's drag distance so the header moves one pixel per three dragged, e.g. a
	 * 300px drag reveals 100px.
	 */
	private final static int RATIO = 3;
	
	private final static String TAG = "listview";
	/**
	 * Upward drag in pixels from mStartY that must be exceeded before a footer load starts.
	 */
	private final static int KHH_XCARD_FOOT_REFRESH_MINHEIGHT =  44;
	private LinearLayout mHeaderView = null;
	private LinearLayout mFooterView = null;
	
	private TextView mHeaderTipsTextview = null; 
	private ImageView mHeaderArrowImageView = null;
	private ProgressBar mHeaderProgressBar = null;
	private ProgressBar mFooterProgressBar = null;
	private TextView mFooterTextView = null;
	
	/**
	 * 上提刷新
	 */
	private boolean isCouldRefresh = false;

	/**
	 * 旋转动画
	 */
	private RotateAnimation mArrowAnimation = null;
	/**
	 * 反向旋转
	 */
	private RotateAnimation  mArrowReverseAnimation = null;
	
	/**
	 * The measured height is both the negative padding that hides the header and the reveal needed
	 * before release-to-refresh.
	 */
	private int mHeaderViewContentWidth = 0;
	private int mHeaderViewContentHeight = 0;

	/**
	 * Set once a start Y is taken for the current gesture while the list is at the top, and
	 * cleared on ACTION_UP.
	 */
	private boolean isRecored;
	/**
	 * Shared by the header pull and the footer drag, so when both ends qualify on a down, the
	 * footer check writes it last.
	 */
	private int mStartY = 0;
	private int mFirstItemIndex = 0;
	/**
	 * One past the last visible position (first plus visible count), so it compares directly with
	 * mChildCount.
	 */
	private int mLastItemIndex = 0;
	
	private int mHeaderRefreshState = DONE;
	/**
	 * Total item count from onScroll, which includes the header and footer added in init.
	 */
	private int mChildCount = 0;
	/**
	 * Set on entering RELEASE_To_REFRESH so the next PULL_To_REFRESH plays the reverse arrow
	 * rotation.
	 */
	private boolean isBack = false;
	private OnRefreshListener mRefreshListener = null;
	
	/**
	 * Becomes true only in setonRefreshListener; while false, onTouchEvent passes events straight
	 * to ListView.
	 */
	private boolean isRefreshable = false;
	
	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Each step is nested under null checks, so if any view is missing, the later setup is
	 * skipped, including adding the header, footer and scroll listener.
	 */
	private void init(Context context) {
		
		LayoutInflater mInflater = LayoutInflater.from(context);
		if(mInflater != null) {
			mHeaderView = (LinearLayout)mInflater.inflate(R.layout.module_pull_to_refresh_listview_head, null);
			mFooterView = (LinearLayout)mInflater.inflate(R.layout.module_pull_to_refresh_listview_foot, null);
			
			if(mHeaderView != null && mFooterView != null) {
				mHeaderArrowImageView = (ImageView)mHeaderView.findViewById(R.id.module_pull_to_refresh_listview_arrowImageView);
				if(mHeaderArrowImageView != null) {
					
					mHeaderArrowImageView.setMinimumWidth(70);
					mHeaderArrowImageView.setMinimumHeight(50);
					
					mHeaderProgressBar = (ProgressBar)mHeaderView.findViewById(R.id.module_pull_to_refresh_listview_progressBar);					
					mHeaderTipsTextview = (TextView)mHeaderView.findViewById(R.id.module_pull_to_refresh_listview_tipsTextView);
					if(mHeaderProgressBar != null && mHeaderTipsTextview != null) {		
						
						// The header is not attached yet, so it must be measured by hand before
						// its height can be read.
						measureView(mHeaderView);
						mHeaderViewContentHeight = mHeaderView.getMeasuredHeight();
						mHeaderViewContentWidth = mHeaderView.getMeasuredWidth();	
						
						Log.v(TAG,"mylistview width:"+mHeaderViewContentWidth+" height:"+mHeaderViewContentHeight);
						mHeaderView.setPadding(0, -1*mHeaderViewContentHeight, 0, 0);
						mHeaderView.invalidate();
						
						mFooterProgressBar = (ProgressBar)mFooterView.findViewById(R.id.module_pull_to_refresh_listview_progressBar);
						mFooterTextView = (TextView)mFooterView.findViewById(R.id.module_pull_to_refresh_listview_tipsTextView);
						if(mFooterProgressBar != null && mFooterTextView != null) {
							
							// A tap on the footer starts the same load as an upward drag, unless a
							// refresh or load is already running.
							mFooterView.setOnClickListener(new OnClickListener() {
	
								@Override
								public void onClick(View v) {
									if(mHeaderRefreshState != REFRESHING && mHeaderRefreshState != LOADING) {
										mHeaderRefreshState = LOADING;
										changeFootViewByState(true);
										isCouldRefresh = false;
										onRefresh(false);
									}
								}					
							});
							
							// Both are added as non-selectable items, so they count in
							// totalItemCount.
							addHeaderView(mHeaderView,null,false);
							addFooterView(mFooterView,null,false);
							setOnScrollListener(this);
							
							// Rotates the arrow 0 to -180 degrees about its centre in 250ms and
							// keeps the end angle; the reverse goes back in 200ms.
							mArrowAnimation = new RotateAnimation(0,-180,
									RotateAnimation.RELATIVE_TO_SELF, 0.5f,
									RotateAnimation.RELATIVE_TO_SELF, 0.5f);
							
							if(mArrowAnimation != null) {
								mArrowAnimation.setInterpolator(new LinearInterpolator());
								mArrowAnimation.setDuration(250);
								mArrowAnimation.setFillAfter(true);
								
							    mArrowReverseAnimation = new RotateAnimation( 
							        -180, 
							        0, 
							        RotateAnimation.RELATIVE_TO_SELF, 
							        0.5f, 
							        RotateAnimation.RELATIVE_TO_SELF, 
							        0.5f); 
								
								if(mArrowReverseAnimation != null) {
									mArrowReverseAnimation.setInterpolator(new LinearInterpolator()); 
									mArrowReverseAnimation.setDuration(200); 
									mArrowReverseAnimation.setFillAfter(true);      									
								}
							}
						}
					}
				}
				
			}
		}
	}

	/**
	 * Example: first 5 and visible 4 give mLastItemIndex 9.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {
		
		mFirstItemIndex = firstVisiableItem;
		mLastItemIndex = firstVisiableItem + visibleItemCount;
		
		if(totalItemCount != mChildCount){
			mChildCount = totalItemCount;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	

	/**
	 * Always hands the event to ListView after its own handling, so normal scrolling goes on
	 * during a pull.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
				
		if(isRefreshable && event != null) {		
			int tempY = 0;
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// The start point is taken only once per gesture, and only when the list shows
					// its first item.
					if(mFirstItemIndex ==0 && !isRecored) {
						isRecored = true;
						mStartY = (int)event.getY();
						Log.v(TAG,"在down时候记录当前位置");
					}
					// Arms the footer drag when the last visible index is within two of the item
					// count.
					if(mLastItemIndex == mChildCount || mLastItemIndex == mChildCount - 1 || mLastItemIndex == mChildCount -2) {
						 isCouldRefresh = true;
						 mStartY = (int)event.getY();
					}
					break;
				case MotionEvent.ACTION_UP:
					// The checks run in sequence: PULL_To_REFRESH collapses to DONE, and
					// RELEASE_To_REFRESH becomes REFRESHING and notifies the listener with isTop
					// true.
					if(mHeaderRefreshState != REFRESHING && mHeaderRefreshState != LOADING) {
						if(mHeaderRefreshState	== PULL_To_REFRESH) {
							mHeaderRefreshState = DONE;
							changeHeaderViewByState();
							Log.v(TAG,"由下拉刷新状态，到done状态");
						}
						
						if(mHeaderRefreshState == RELEASE_To_REFRESH) {
							mHeaderRefreshState = REFRESHING;
							changeHeaderViewByState();
							onRefresh(true);
							Log.v(TAG,"由松开刷新状态，到done状态");
						}
					}				
					isRecored = false;
					isBack = false;				
					break;
					
				case MotionEvent.ACTION_MOVE:
					tempY = (int)event.getY();
					
					// Example: mStartY 800 and tempY 750 give 50 > 44, so a load starts; clearing
					// isCouldRefresh allows only one load per down.
					if((mLastItemIndex == mChildCount || mLastItemIndex == mChildCount - 1 || mLastItemIndex == mChildCount -2 )
							&& mStartY - tempY > KHH_XCARD_FOOT_REFRESH_MINHEIGHT && isCouldRefresh
							&& mHeaderRefreshState != REFRESHING && mHeaderRefreshState != LOADING) {
						 mHeaderRefreshState = LOADING;
						 changeFootViewByState(true);
						 isCouldRefresh = false;
						 onRefresh(false);				
					} else {
						// If the down happened away from the top, the start point is taken at the
						// first move seen at the top.
						if(!isRecored && mFirstItemIndex == 0) {
							Log.v(TAG,"在move时候记录下位置");
							isRecored = true;
							mStartY = tempY;
						}
						
						if(mHeaderRefreshState != REFRESHING&&isRecored&&mHeaderRefreshState != LOADING) {
							
							if(mHeaderRefreshState == RELEASE_To_REFRESH) {
								
								// Keeps the list pinned to its first row while the header is being
								// pulled.
								setSelection(0);
								
								// Drops back to pull state when the drag shrinks below the
								// threshold, e.g. height 60 and drag 150 give 50 < 60.
								if(((tempY  - mStartY)/RATIO < mHeaderViewContentHeight) && (tempY  - mStartY) > 0) {
									mHeaderRefreshState = PULL_To_REFRESH;
									changeHeaderViewByState();
									Log.v(TAG,"由松开刷新状态转变到下拉刷新状态");
								}
								else if(tempY  - mStartY <= 0) {
									mHeaderRefreshState = DONE;
									changeHeaderViewByState();
									Log.v(TAG,"由松开刷新状态转变到done状态");
								} 
							}
							
							if(mHeaderRefreshState == PULL_To_REFRESH) {
								setSelection(0);
								
								// With height 60, a drag of 180px or more (180/3 = 60) reaches
								// release state.
								if(((tempY  - mStartY)/RATIO) >= mHeaderViewContentHeight) {
									mHeaderRefreshState = RELEASE_To_REFRESH;
									isBack = true;
									changeHeaderViewByState();
									Log.v(TAG,"由done或者下拉刷新状态转变到松开刷新");
								} else if(tempY - mStartY <= 0) {
									 mHeaderRefreshState = DONE;
									 changeHeaderViewByState(); 
									 Log.v(TAG,"由DOne或者下拉刷新状态转变到done状态");
								}
							}
							
							// This check comes after the other two, so one move can go from DONE
							// only to PULL_To_REFRESH; reaching release state needs a later move.
							if(mHeaderRefreshState == DONE) {
								if(tempY - mStartY > 0) {
									mHeaderRefreshState = PULL_To_REFRESH;
									changeHeaderViewByState();
								}
							}
							
							// The top padding is the revealed part minus the height, e.g. height
							// 60 and drag 90 give -30, so the header is half shown.
							if(mHeaderRefreshState == PULL_To_REFRESH) {
			    				mHeaderView.setPadding(0, -1 * mHeaderViewContentHeight+(tempY - mStartY)/RATIO, 0, 0); 
							}
							
							 if (mHeaderRefreshState == RELEASE_To_REFRESH) { 
								mHeaderView.setPadding(0, (tempY - mStartY)/RATIO-mHeaderViewContentHeight, 0, 0);
							}							
						}
					}
					break;
			}			
		    
			return super.onTouchEvent(event);
			
		} else {
			return super.onTouchEvent(event); 
		}
	}
	
	/**
	 * Does nothing unless the arrow, progress bar and tips text were all found in init.
	 */
	private void changeHeaderViewByState() {
		if(mHeaderArrowImageView != null && mHeaderProgressBar != null && mHeaderTipsTextview != null) {
			switch(mHeaderRefreshState){
				case RELEASE_To_REFRESH:
					mHeaderArrowImageView.setVisibility(View.VISIBLE);
					mHeaderProgressBar.setVisibility(View.GONE);
					mHeaderTipsTextview.setVisibility(View.VISIBLE);
					
					mHeaderArrowImageView.clearAnimation();
					mHeaderArrowImageView.startAnimation(mArrowAnimation);
					
					mHeaderTipsTextview.setText(R.string.release_to_refresh);
					Log.v(TAG,"当前状态，松开刷新");
					break;
					
				case PULL_To_REFRESH:
					mHeaderProgressBar.setVisibility(View.GONE);
					mHeaderTipsTextview.setVisibility(View.VISIBLE);
					mHeaderArrowImageView.clearAnimation();
					mHeaderArrowImageView.setVisibility(View.VISIBLE);
					// 是由RELEASE_To_REFRESH状态转变来的
					if (isBack) {
						isBack = false;						
						mHeaderArrowImageView.clearAnimation();
						mHeaderArrowImageView.startAnimation(mArrowReverseAnimation);
						mHeaderTipsTextview.setText(R.string.pull_to_refresh);
					} else {
						mHeaderTipsTextview.setText(R.string.pull_to_refresh);
					}
					Log.v(TAG,"当前状态，下拉刷新");
					break;
					
				// Collapses the header back to its hidden padding while the progress bar shows.
				case REFRESHING:
					mHeaderView.setPadding(0, -1 * mHeaderViewContentHeight, 0, 0);
					mHeaderProgressBar.setVisibility(View.VISIBLE);
					mHeaderArrowImageView.clearAnimation();
					mHeaderArrowImageView.setVisibility(View.GONE);
					mHeaderTipsTextview.setText(R.string.loading);
					Log.v(TAG,"当前状态,正在刷新...");
					break;
					
				// Hides the header again and resets the arrow image and tips text.
				case DONE:
					mHeaderView.setPadding(0, -1 * mHeaderViewContentHeight, 0, 0);
					mHeaderProgressBar.setVisibility(View.GONE);
					mHeaderArrowImageView.clearAnimation();
					mHeaderArrowImageView.setImageResource(R.drawable.arrow_down);
					mHeaderTipsTextview.setText(R.string.pull_to_refresh);
					Log.v(TAG,"当前状态，done");
					break;
				}
		}
	}
	
	/**
	 * True shows the loading text; false restores the "more" text, hides the progress bar and
	 * scrolls to two rows before the old last index.
	 */
	private void changeFootViewByState(boolean isLoading){
		if(mFooterProgressBar != null && mFooterTextView != null) {
			if(isLoading) {
				mFooterTextView.setText(R.string.loading);
				mFooterView.invalidate();
			}
			else {				
				mFooterProgressBar.setVisibility(View.GONE);
				mFooterTextView.setText(R.string.more);
				mFooterView.invalidate();
				setSelection(mLastItemIndex - 2);
			}
		}
	}
	
	/**
	 * Also enables touch handling, which stays off until a listener is set.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener){
		mRefreshListener = refreshListener;
		isRefreshable = true;
	}
	
	
	/**
	 * Must follow each onRefresh call to leave REFRESHING or LOADING; the state resets either way,
	 * and isTop only picks which view is redrawn.
	 */
	public void onRefreshComplete(boolean isTop){
		mHeaderRefreshState = DONE;
		if(isTop) {
			changeHeaderViewByState();
		}
		else {
			changeFootViewByState(false);
		}
	}
	
	private void onRefresh(boolean isTop){
		if(mRefreshListener != null){
			mRefreshListener.onRefresh(isTop);
		}
	}
	
	public interface OnRefreshListener{
		public abstract void onRefresh(boolean isTop);
	}
	
	/**
	 * Width uses the layout width against a parent size of 0. Height is EXACTLY when positive,
	 * otherwise UNSPECIFIED, so WRAP_CONTENT gives the natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}
}
