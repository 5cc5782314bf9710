/*
 * Style guide whose colors come from the style the theme assigns to
 * ncStyleGuideCardLinkedOldSchool.
 */
package com.obletix.ciapp.ui.styleguide.oldschool;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;

public class NCStyleGuideCardLinkedOldSchool extends NCStyleGuide {

    @Override
    protected int getStyle() {
        return R.attr.ncStyleGuideCardLinkedOldSchool;
    }
}
