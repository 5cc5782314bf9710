/*
 * Common base for table rows: a RelativeLayout that row types extend to take part in recycling and
 * listener wiring. Subclasses implement onRecycleView to clear per-row state before reuse. They
 * implement setListener to accept a listener; the shown subclasses cast it to their own Listener
 * subinterface. A row type supplies its layout through a static getLayoutResource, whose name is
 * also held as a string constant.
 */
package com.obletix.mobile.ui.templates.table;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class LUTableViewItem extends RelativeLayout {

/**
 * Spelled exactly like the static method below; renaming one without the other breaks the match.
 */
public static final String METHOD_NAME_GET_LAYOUT_RESOURCE = "getLayoutResource";

	// ================================================================================================
	// ================================================================================================
	// Constructors
	// ================================================================================================
	// ================================================================================================

    public LUTableViewItem(Context context) {
        super(context);
    }
    
    
    public LUTableViewItem(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }
    
    
    public LUTableViewItem(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
    }


	// ================================================================================================
	// ================================================================================================
	// Public Methods
	// ================================================================================================
	// ================================================================================================

	public static int getLayoutResource() {
		// Static methods are hidden rather than overridden, so each row type must declare its own
		// static getLayoutResource; calling this base version throws IllegalStateException.
		throw new IllegalStateException("getLayoutResource() must be implemented.");
	}	// end getLayoutResource


	public abstract void onRecycleView();


	public abstract void setListener(Listener listener);


	// ================================================================================================
	// ================================================================================================
	// Interfaces
	// ================================================================================================
	// ================================================================================================

	public interface Listener { }

}
