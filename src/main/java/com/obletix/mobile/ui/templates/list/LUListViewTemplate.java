/*
 * A ListView subclass with no behavior of its own: each of its three constructors passes its
 * arguments unchanged to the matching ListView constructor, so it can stand in for a plain list in
 * code or in layout XML.
 */
package com.obletix.mobile.ui.templates.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class LUListViewTemplate extends ListView {


	// ================================================================================================
	// ================================================================================================
	// Constructors
	// ================================================================================================
	// ================================================================================================

    public LUListViewTemplate(Context context) {
        super(context);
    }
    
    
    /**
     * Layout inflation uses this (Context, AttributeSet) form when the class is named in an XML
     * layout.
     */
    public LUListViewTemplate(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }
    
    
    public LUListViewTemplate(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
    }

}
