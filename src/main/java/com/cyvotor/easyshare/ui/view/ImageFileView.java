/*
 * Image screen view that declares nothing beyond the three BaseView load callbacks.
 */
package com.cyvotor.easyshare.ui.view;

import com.cyvotor.easyshare.ui.view.base.BaseView;

public interface ImageFileView extends BaseView {
}
