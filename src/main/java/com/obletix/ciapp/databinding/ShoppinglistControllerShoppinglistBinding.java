/*
 * Binds the shopping list layout, whose root is the RecyclerView itself, so getRoot and
 * recyclerView are one view. inflate creates it with parent-based layout params, adds it to parent
 * only when attachToParent is true, and leaves the cast to bind.
 */
package com.obletix.ciapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.R;

/**
 * The binding of layout shoppinglist_controller_shoppinglist: the shopping list tab's list.
 */
public final class ShoppinglistControllerShoppinglistBinding implements ViewBinding {
	@NonNull
	public final RecyclerView recyclerView;

	private ShoppinglistControllerShoppinglistBinding(@NonNull RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

	@Override
	@NonNull
	public View getRoot() {
		return recyclerView;
	}

	@NonNull
	public static ShoppinglistControllerShoppinglistBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		View view = inflater.inflate(R.layout.shoppinglist_controller_shoppinglist, parent, false);
		if (attachToParent) {
			parent.addView(view);
		}
		return bind(view);
	}

	@NonNull
	public static ShoppinglistControllerShoppinglistBinding bind(@NonNull View view) {
		// Throws ClassCastException if the layout's root is not a RecyclerView.
		return new ShoppinglistControllerShoppinglistBinding((RecyclerView) view);
	}
}
