package com.cyvotor.easyshare.ui.view;

import java.util.List;

import com.cyvotor.easyshare.ui.entry.ContactEntry;
import com.cyvotor.easyshare.ui.view.base.BaseView;

/**
 * 联系人
 */

public interface ContactsView extends BaseView {
    /**
     * 显示联系人列表
     */
    void setContacts(List<ContactEntry> data);
}
