/*
 * Wraps a layout that consists of a single RecyclerView. Root and list are one object, so there is
 * no bind step and inflate constructs the binding directly.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.R;

/** View binding of R.layout.account_controller_shopping_history_detail, written as the generated one would be. */
public final class AccountControllerShoppingHistoryDetailBinding implements ViewBinding {
	@NonNull
	public final RecyclerView rootView;

	/**
	 * Points to the same view as rootView, because the list is the whole layout.
	 */
	@NonNull
	public final RecyclerView recyclerView;

	private AccountControllerShoppingHistoryDetailBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView recyclerView) {
		this.rootView = rootView;
		this.recyclerView = recyclerView;
	}

	@Override
	@NonNull
	public RecyclerView getRoot() {
		return rootView;
	}

	@NonNull
	public static AccountControllerShoppingHistoryDetailBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		View root = inflater.inflate(R.layout.account_controller_shopping_history_detail, parent, false);
		if (attachToParent) parent.addView(root);
		// The one inflated view fills both fields. The cast throws ClassCastException if the
		// layout root is anything other than a RecyclerView.
		return new AccountControllerShoppingHistoryDetailBinding((RecyclerView) root, (RecyclerView) root);
	}
}
