/*
 * Hosts three contact tabs: received cards, self-created cards and local contacts. Each tab is
 * backed by its own child activity and added through BaseTabActivity's addTab. The background hook
 * resizes every tab button and chooses left, middle or right drawables by position. Results from
 * started activities are forwarded to whichever tab activity is current. refreshContactCard
 * rewrites the tab titles with counts from ContactActivityInterface and asks the received and
 * private tab activities to reload.
 */
package com.obtedor.xcard.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.implement.ContactActivityImpl;
import com.obtedor.xcard.activity.implement.OnTabActivityResultListener;
import com.obtedor.xcard.activity.interfaces.ContactActivityInterface;
import com.ralbera.middleware.ui.BaseTabActivity;
import com.ralbera.middleware.util.CommonUtil;

public class ContactsActivity extends BaseTabActivity {

    /**
     * Tab button size and vertical margins in dp, converted to pixels with CommonUtil.dip2px in
     * getDefaultTabLayoutParams.
     */
    private static final int JHH_TAB_DEFAULT_WIDTH         = 106;
    private static final int JHH_TAB_DEFAULT_HEIGHT        = 40;
    private static final int JHH_TAB_DEFAULT_MARGIN_BOTTOM = 5;
    private static final int JHH_TAB_DEFAULT_MARGIN_TOP    = 5;

    /**
     * Cached in onCreate; getTabBackground and initTabBackground return defaults while it is null.
     */
    private TabHost                   mTabHost             = null;
    /**
     * Supplies the card counts shown in the tab titles.
     */
    private ContactActivityInterface  mApi                 = null;

    @Override
    public int getTabStripLineRes() {
        return (R.drawable.tabel_line);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        mApi = ContactActivityImpl.getInstance(this);

        if (mTabHost == null) {
            mTabHost = getTabHost();
            if (mTabHost == null) {
                return;
            }
        }
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * The order of these calls fixes the tab indices 0, 1 and 2 that refreshTabTag and
     * getSelectBgRes depend on. An exception stops any later tabs from being added and is only
     * printed.
     */
    protected void addTabs() {
        try {
            addReceviedContactsTab();
            addSelfCreatedContactsTab();
            addLocalContactsTab();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addReceviedContactsTab() {
        // 已收到的名片
        Intent intent = new Intent(this, ReceivedContactsActivity.class);

        addTab(R.string.received_contacts, 0, intent);
    }

    private void addSelfCreatedContactsTab() {
        // 自已 创建名片
        Intent intent = new Intent(this, PrivateContactsActivity.class);

        addTab(R.string.created_contacts, 0, intent);
    }

    private void addLocalContactsTab() {
        // 本地联系人
        Intent intent = new Intent(this, LocalContactsActivity.class);

        addTab(R.string.local_contacts, 0, intent);
    }

    @Override
    protected int getLastestSelectedTabIndex() {
        // Always opens on the first tab. setLastestSelectedTabIndex ignores its argument, so the
        // selection is not remembered.
        return 0;
    }

    @Override
    protected int getTabBackground(int index, boolean hasFocus) {
        // Each call first reapplies size and centered white text to every tab, then chooses the
        // drawable for the requested tab.
        int ret = R.drawable.tab_bg;

        if (mTabHost == null || mTabHost.getTabWidget() == null) {
            return ret;
        }

        int nTabCount = mTabHost.getTabWidget().getChildCount();

        if (nTabCount < 0) {
            return ret;
        }

        initTabBackground();
        ret = getSelectBgRes(index, nTabCount, hasFocus);
        return ret;
    }

    @Override
    protected void setLastestSelectedTabIndex(int index) {

    }

    @Override
    protected int getTabIconRes(int index, boolean hasFocus) {
        return -1;
    }

    /**
     * Chooses the drawable by position: index 0 gets the left image, the last index gets the right
     * image, and others get the middle image. With 3 tabs, index 0 is left, index 2 is right (2 +
     * 1 == 3) and index 1 is middle. An index out of range falls back to the middle drawable.
     */
    private int getSelectBgRes(int index, int nTabCount, boolean hasFocus) {
        int ret = R.drawable.title_btn_middle_normal;
        if (index < 0 || nTabCount < 0 || index > nTabCount) {
            return hasFocus ? R.drawable.title_btn_middle_selected : R.drawable.title_btn_middle_normal;
        }
        View tab = mTabHost.getTabWidget().getChildAt(index);
        // Reached for index == nTabCount, which passes the range check but has no child, so the
        // normal middle drawable is returned.
        if (tab == null) {
            return ret;
        }
        // The size and margins are reapplied to this tab before its background is chosen.
        LinearLayout.LayoutParams param = getDefaultTabLayoutParams();
        if (param != null) {
            tab.setLayoutParams(param);
        }
        if (index == 0) {
            return hasFocus ? R.drawable.title_btn_left_selected : R.drawable.title_btn_left_normal;
        }
        if ((index + 1) == nTabCount) {
            return hasFocus ? R.drawable.title_btn_right_selected : R.drawable.title_btn_right_normal;
        }

        return hasFocus ? R.drawable.title_btn_middle_selected : R.drawable.title_btn_middle_normal;
    }

    protected void initTabBackground() {
        if (mTabHost == null || mTabHost.getTabWidget() == null) {
            return;
        }
        int nTabCount = mTabHost.getTabWidget().getChildCount();
        if (nTabCount < 0) {
            return;
        }

        for (int i = 0; i < nTabCount; i++) {
            View tab = mTabHost.getTabWidget().getChildAt(i);
            if (tab == null) {
                continue;
            }

            LinearLayout.LayoutParams param = getDefaultTabLayoutParams();
            if (param != null) {
                tab.setLayoutParams(param);
            }
            setTabTextAlignCenter(tab);
        }
    }

    private LinearLayout.LayoutParams getDefaultTabLayoutParams() {
        LinearLayout.LayoutParams param = null;
        int width = CommonUtil.dip2px(ContactsActivity.this, JHH_TAB_DEFAULT_WIDTH);
        int height = CommonUtil.dip2px(ContactsActivity.this, JHH_TAB_DEFAULT_HEIGHT);

        // Width and height are the dp constants after conversion. Only the top and bottom margins
        // are set below; left and right stay 0.
        param = new LinearLayout.LayoutParams(width, height);
        if (param == null) {
            return null;
        }
        /*set margin to tab's tabWidget*/
        param.setMargins(0,
                        CommonUtil.dip2px(ContactsActivity.this, JHH_TAB_DEFAULT_MARGIN_TOP),
                        0,
                        CommonUtil.dip2px(ContactsActivity.this, JHH_TAB_DEFAULT_MARGIN_BOTTOM));
        return param;
    }

    private void setTabTextAlignCenter(View tab) {
        if (tab == null) {
            return;
        }
        // android.R.id.title is the standard title view inside a tab indicator. Its parameters are
        // cast to RelativeLayout.LayoutParams, so the indicator layout must be a RelativeLayout.
        TextView textView = (TextView) tab.findViewById(android.R.id.title);
        if (textView == null) {
            return;
        }
        textView.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams txtParam = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        if (txtParam == null) {
            return;
        }
        // Passing 0 clears the bottom alignment so that CENTER_IN_PARENT alone positions the
        // title.
        txtParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        txtParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results come back to the tab host rather than the child. They are passed on to the tab
        // currently shown if it implements OnTabActivityResultListener, then handled by super as
        // usual.
        Activity activity = getLocalActivityManager().getCurrentActivity();
        if (activity instanceof OnTabActivityResultListener) {
            OnTabActivityResultListener listener = (OnTabActivityResultListener) activity;
            listener.onTabActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void OnTabChanged(int tabIndex) {
    }

    public void refreshContactCard(boolean needRefreshPrivate, boolean needReshReceived) {
        // Titles are updated first. The received tab is then looked up by the text of
        // R.string.received_contacts, and needReshReceived is passed through to it.
        refreshTabTags();

        LocalActivityManager manager = getLocalActivityManager();
        if (manager != null) {
            Activity receivedActivity = manager.getActivity(getResources().getString(R.string.received_contacts));
            if (receivedActivity != null) {
                if (ReceivedContactsActivity.class.isInstance(receivedActivity))
                {
                    ((ReceivedContactsActivity) receivedActivity).refreshList(needReshReceived);
                }

                // The private list is refreshed only when the current tab is a
                // PrivateContactsActivity and needRefreshPrivate is set. This step is nested
                // inside the received-tab check, so it is skipped if that activity is not found.
                Activity privateActivity = manager.getCurrentActivity();
                if (privateActivity != null) {
                    if (PrivateContactsActivity.class.isInstance(privateActivity)) {
                        if (needRefreshPrivate) {
                            ((PrivateContactsActivity) privateActivity).refreshList();
                        }
                    }
                }
            }
        }
    }

    private void refreshTabTags() {
        refreshTabTag(0);
        refreshTabTag(1);
        refreshTabTag(2);
    }

    /**
     * Rewrites one tab title as its label plus a count. For example, 5 received cards gives
     * "label(5)", and 0 gives just the label. An unknown index, a negative count or a missing tab
     * leaves the title unchanged.
     */
    protected void refreshTabTag(int index) {
        if (mApi == null || getTabHost() == null || getTabHost().getTabWidget() == null) {
            return;
        }

        int childNumber = getTabHost().getTabWidget().getChildCount();
        if (index < 0 || index >= childNumber) {
            return;
        }

        int titleRes = 0;
        int num = 0;
        switch (index) {
            case 0:
                titleRes = R.string.received_contacts;
                num = mApi.getReceivedContactCardCount();
                break;
            case 1:
                titleRes = R.string.created_contacts;
                num = mApi.getPrivateContactCardCount();
                break;
            case 2:
                titleRes = R.string.local_contacts;
                num = mApi.getPhoneContactCardCount();
                break;
            default:
                break;
        }

        if (titleRes <= 0 || num < 0) {
            return;
        }

        View view = getTabHost().getTabWidget().getChildAt(index);
        if (view == null) {
            return;
        }

        TextView txtView = (TextView) view.findViewById(android.R.id.title);
        if (txtView == null) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        if (builder == null) {
            return;
        }

        builder.append(getResources().getString(titleRes));
        if (num != 0) {
            builder.append("(");
            builder.append(num);
            builder.append(")");
        }

        txtView.setText(builder.toString());
    }
}
