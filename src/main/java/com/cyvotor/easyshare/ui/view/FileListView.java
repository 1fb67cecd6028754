package com.cyvotor.easyshare.ui.view;

import com.cyvotor.easyshare.ui.view.base.BaseView;

/**
 * @文件页View
 */

public interface FileListView extends BaseView {
}
