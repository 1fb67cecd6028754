package com.cyvotor.easyshare.ui.view;

import com.cyvotor.easyshare.ui.view.base.BaseView;

/**
 * @扫描页View
 */

public interface ScanView extends BaseView {
}
