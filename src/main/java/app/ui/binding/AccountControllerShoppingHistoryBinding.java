/*
 * Binds a layout rooted in a LinearLayout that holds an expandable info section and a list.
 * inflate builds the tree and calls bind, which resolves both children by ID and fails at the
 * first absent one before the private constructor runs.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.molecules.ExpandableView;

/** View binding of R.layout.account_controller_shopping_history, written as the generated one would be. */
public final class AccountControllerShoppingHistoryBinding implements ViewBinding {
	/**
	 * LinearLayout here, unlike most sibling bindings, whose root is a ConstraintLayout.
	 */
	@NonNull
	public final LinearLayout rootView;
	@NonNull
	public final ExpandableView moreInfo;
	@NonNull
	public final RecyclerView recyclerView;

	private AccountControllerShoppingHistoryBinding(@NonNull LinearLayout rootView, @NonNull ExpandableView moreInfo, @NonNull RecyclerView recyclerView) {
		this.rootView = rootView;
		this.moreInfo = moreInfo;
		this.recyclerView = recyclerView;
	}

	@Override
	@NonNull
	public LinearLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static AccountControllerShoppingHistoryBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		View root = inflater.inflate(R.layout.account_controller_shopping_history, parent, false);
		if (attachToParent) parent.addView(root);
		return bind(root);
	}

	/**
	 * Checks moreInfo before recyclerView, so when both are missing only moreInfo is named. A
	 * found view of the wrong class throws ClassCastException at its assignment.
	 */
	@NonNull
	public static AccountControllerShoppingHistoryBinding bind(@NonNull View root) {
		ExpandableView moreInfo = root.findViewById(R.id.moreInfo);
		if (moreInfo == null) throw new NullPointerException("Missing required view with ID: moreInfo");
		RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
		if (recyclerView == null) throw new NullPointerException("Missing required view with ID: recyclerView");
		// The cast throws ClassCastException if the layout root is not a LinearLayout.
		return new AccountControllerShoppingHistoryBinding((LinearLayout) root, moreInfo, recyclerView);
	}
}
