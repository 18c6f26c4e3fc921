/*
 * Lets the user pick a template from a list and hands it back to the caller. onCreate relabels the
 * title and the edit button of the message-list layout it reuses, then queues loading the
 * templates and building the ListView on mHandler. Tapping a template stores it and finishes with
 * RESULT_OK, returning the launching Intent with the template under SELECT_TEMPLATE_MODEL. The
 * back button finishes with RESULT_CANCELED.
 */
package com.obtedor.xcard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.XCardBaseActivity;
import com.obtedor.xcard.activity.implement.GallerySelectorActivityImpl;
import com.obtedor.xcard.activity.interfaces.GallerySelectorActivityInterface;
import com.obtedor.xcard.database.model.TemplateModel;
import com.obtedor.xcard.ui.callback.ListCallback;
import com.obtedor.xcard.ui.list.GallerySelectorList;

import java.util.List;

/**
 * 
 * @category 选择模板
 *
 */
public class GallerySelectorActivity extends XCardBaseActivity {
	/**
	 * Extra key under which goBack stores the chosen TemplateModel in the result Intent.
	 */
	public static final String SELECT_TEMPLATE_MODEL = "select_template_model";

	//选择模板
	private TemplateModel mSelectModel = null;
	//模板列表
	private List<TemplateModel> mTemplateModels = null;
	//接口
	private GallerySelectorActivityInterface mApi = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		initTitle();
		initBackButton();
		mApi = GallerySelectorActivityImpl.getInstance(this);
		// The title and back button are set right away, while the list is built later from the
		// handler queue; without a handler the list is never built.
		if (mHandler != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					initElement();
				}
			});
		}
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.message_activity_title_textView);
		if (title != null) {
			title.setText(R.string.select_template);
		}
	}

	private void initElement() {
		initTemplates();
		initListView();
	}

	private void initTemplates() {
		if (mApi == null) {
			return;
		}
		mTemplateModels = mApi.getTemplateList();
		if (mTemplateModels == null) {

		}
	}

	private void initListView() {
		LinearLayout listLayout = (LinearLayout) findViewById(R.id.message_activity_linearLayout_list_container);
		if (listLayout == null) {
			return;
		}
		GallerySelectorList list = GallerySelectorList.getInstance();
		if (list == null) {
			return;
		}

		ListView listView = list.create(this, mTemplateModels,
				new ListCallback() {

					@Override
					public <T> void onItemClick(T model) {
						if (model != null) {
							// The choice is stored before goBack is posted, so goBack(false) finds
							// it; posting lets the click callback return before the activity
							// finishes.
							mSelectModel = (TemplateModel) model;
							if (mHandler != null) {
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										goBack(false);
									}
								});
							}
						}

					}
				});
		if (listView != null) {
			listLayout.addView(listView);
		}
	}

	private void initBackButton() {
		Button button = (Button) findViewById(R.id.message_activity_title_button_edit);
		if (button != null) {
			// The layout's edit button is relabelled and used as the return button.
			button.setText(R.string.Return);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goBack(true);
				}
			});
		}
	}

	protected void goBack(boolean isCancle) {
		if (isCancle) {
			setResult(RESULT_CANCELED);
		} else {
			// The result reuses the Intent that started this activity; with no Intent, RESULT_OK
			// is set without data.
			Intent result = getIntent();
			if (result == null) {
				setResult(RESULT_OK);
			} else {
				if (mSelectModel != null) {
					result.putExtra(SELECT_TEMPLATE_MODEL, mSelectModel);
				}
				setResult(RESULT_OK, result);
			}

		}
		finish();
	}
}
