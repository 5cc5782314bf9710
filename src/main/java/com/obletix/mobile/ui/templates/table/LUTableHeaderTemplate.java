/*
 * Abstract base for a table header. It extends the plain Android View with no added state or
 * methods, and each of its three constructors only forwards to the matching View constructor.
 * Unlike the cell and section-header templates, it is not a LUTableViewItem, so it has no recycle
 * hook or listener.
 */
package com.obletix.mobile.ui.templates.table;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class LUTableHeaderTemplate extends View {


	// ================================================================================================
	// ================================================================================================
	// Constructors
	// ================================================================================================
	// ================================================================================================

    public LUTableHeaderTemplate(Context context) {
        super(context);
    }
    
    
    public LUTableHeaderTemplate(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }
    
    
    public LUTableHeaderTemplate(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
    }

}
