/*
 * Lays out templates two per row. Each row shows a left image and a right image, and a tap on
 * either reports its template to the callback's onItemClick. The constructor copies the given list
 * into its own list through init, but stops early and leaves the adapter empty when the context,
 * the list or the callback is null. Row views are inflated once and reused; each bind fills both
 * images from that row's pair of templates and blanks any image with no template behind it.
 */
package com.obtedor.xcard.ui.list.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.TemplateModel;
import com.obtedor.xcard.ui.MyImageView;
import com.obtedor.xcard.ui.callback.ListCallback;

import java.util.ArrayList;
import java.util.List;

public class GallerySelectorAdapter extends BaseAdapter {

	private final long BAD_ITEM_ID = -1;

	private List<TemplateModel> mChildList = null;

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ListCallback mCallback = null;

	public GallerySelectorAdapter(Context context,
			List<TemplateModel> templateList,
			ListCallback callback) {
		if (null == context) {
			return;
		}
		if (null == templateList) {
			return;
		}
		if (null == callback) {
			return;
		}

		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mChildList = new ArrayList<TemplateModel>();
		if (null == mChildList) {
			return;
		}

		mCallback = callback;//Java中的回调模式mCallback所对应的类实现了ListCallback接口

		init(templateList);
	}

	public void init(List<TemplateModel> list) {
		if (null == mContext) {
			return;
		}
		// A null or empty list leaves the current contents untouched rather than clearing them.
		if (null == list || list.size() == 0) {
			return;
		}
		if (null == mChildList) {
			return;
		}

		mChildList.clear();//清空GallerySelectorAdapter#mChildList
		mChildList.addAll(list);//往GallerySelectorAdapter#mChildList中添加模板列表
	}

	@Override
	public int getCount() {
		// Rows are half the template count, rounded up: five templates give 5/2 + 5%2 = 2 + 1 = 3
		// rows.
		return mChildList == null ? 0 : (mChildList.size() / 2 + ((mChildList
				.size() % 2))); //两个元素合并为一行
	}

	@Override
	public Object getItem(int position) {
		TemplateModel item = null;

		if (null != mChildList) {
			// Indexes templates directly rather than rows, and returns null outside the list.
			if (position >= 0 && position < mChildList.size()) {
				item = mChildList.get(position);
			}
		}

		return item;
	}

	@Override
	public long getItemId(int position) {
		long id = BAD_ITEM_ID;
		if (null != mChildList) {
			if (position >= 0 && position < mChildList.size()) {
				id = position;
			}
		}

		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return initItemView(convertView, position);
	}

	private View initItemView(View tempView, int position) {
		View view = null;

		if (null == mInflater) {
			return view;
		}

		if (null == mContext) {
			return view;
		}

		if (null == tempView) {
			tempView = mInflater.inflate(R.layout.module_gallery_list, null);
			if (null == tempView) {
				return view;
			}
		}

		MyImageView image_Left = (MyImageView) tempView
				.findViewById(R.id.module_templates_ImageView_left);
		MyImageView image_Right = (MyImageView) tempView
				.findViewById(R.id.module_templates_ImageView_right);
		if (null == image_Left || null == image_Right) {
			return view;
		}

		initImageEvent(image_Left, position, true);
		initImageEvent(image_Right, position, false);

		view = tempView;

		return view;
	}

	private void initImageEvent(MyImageView image, int position,
			boolean isLeft) {
		if (null == image) {
			return;
		}

		if (null == mChildList) {
			return;
		}

		// The row index is compared against the template count, which any valid row passes because
		// rows never outnumber templates.
		if (position < 0 || position >= mChildList.size()) {
			return;
		}

		// Row 2 maps to template 4 on the left and template 5 on the right; with five templates,
		// the right slot is past the end and is blanked.
		int iRealPosition = position * 2;//定位每一行的左边item
		if (false == isLeft) {
			iRealPosition += 1;//定位每一行的右边item
		}

		if (iRealPosition >= mChildList.size()) {
			clearOldTemplateInfo(image);
			return;
		}

		final TemplateModel model = mChildList.get(iRealPosition);
		if (null == model) {
			clearOldTemplateInfo(image);
			return;
		}

		image.setImageURI(Uri.parse(model.mImageUrl), true);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mCallback) {
					mCallback.onItemClick(model);
				}

			}
		});

	}

	/**
	 * Clears the image and makes it unclickable, so a reused row does not keep showing or opening
	 * the template it held before.
	 */
	private void clearOldTemplateInfo(MyImageView image) {
		if (null != image) {
			image.setImageURI((Uri) null);
			image.setImageBitmap(null);
			image.setClickable(false);
			image.invalidate();
		}
	}

	/**
	 * Keeps the given list itself instead of copying it as init does, and sends no change
	 * notification.
	 */
	public void updateCardList(List<TemplateModel> templateList) {
		mChildList = templateList;
	}
}
