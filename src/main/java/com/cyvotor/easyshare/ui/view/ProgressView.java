package com.cyvotor.easyshare.ui.view;

import com.cyvotor.easyshare.ui.view.base.BaseView;

/**
 * @进度页面View
 */

public interface ProgressView extends BaseView {
}
