package com.cyvotor.easyshare.ui.view;

import com.cyvotor.easyshare.ui.view.base.BaseView;

/**
 * @页管理View
 */

public interface PagerView extends BaseView {
}
