package com.cyvotor.easyshare.ui.view;

import com.cyvotor.easyshare.ui.view.base.BaseView;

/**
 * @应用页View
 */

public interface AppsView extends BaseView {
}
