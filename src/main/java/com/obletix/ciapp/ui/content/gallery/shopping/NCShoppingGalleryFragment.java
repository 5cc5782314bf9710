/*
 * Abstract gallery host. getInstance builds whatever subclass the config key
 * mobile.ui.shopping.gallery names, through LMClassUtils, and casts it to this type.
 */
package com.obletix.ciapp.ui.content.gallery.shopping;

import com.obletix.ciapp.ui.content.gallery.NCGalleryHostFragment;
import com.obletix.mobile.manager.util.LMClassUtils;

public abstract class NCShoppingGalleryFragment extends NCGalleryHostFragment {

	public static NCShoppingGalleryFragment getInstance() {
		NCShoppingGalleryFragment fragment = (NCShoppingGalleryFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.shopping.gallery");
		return fragment;
	}
}
