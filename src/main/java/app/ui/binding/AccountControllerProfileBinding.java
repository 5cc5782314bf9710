/*
 * Wraps a layout made of a single RecyclerView. The root and the list are one object, so inflate
 * constructs the binding directly without any ID lookups.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.R;

/** View binding of R.layout.account_controller_profile, written as the generated one would be. */
public final class AccountControllerProfileBinding implements ViewBinding {
	@NonNull
	public final RecyclerView rootView;

	/**
	 * Same instance as rootView, since the layout has no other views.
	 */
	@NonNull
	public final RecyclerView recyclerView;

	private AccountControllerProfileBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView recyclerView) {
		this.rootView = rootView;
		this.recyclerView = recyclerView;
	}

	@Override
	@NonNull
	public RecyclerView getRoot() {
		return rootView;
	}

	@NonNull
	public static AccountControllerProfileBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		View root = inflater.inflate(R.layout.account_controller_profile, parent, false);
		if (attachToParent) parent.addView(root);
		// A single cast value fills both fields. It throws ClassCastException when the inflated
		// root is not a RecyclerView.
		return new AccountControllerProfileBinding((RecyclerView) root, (RecyclerView) root);
	}
}
