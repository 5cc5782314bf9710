/*
 * Binds the signed-in confirmation layout, which has only a header and a done button, to typed
 * fields. inflate creates the tree and calls bind, which checks both IDs before the private
 * constructor stores them together with the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.button.MaterialButton;
import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.atoms.TitleHeaderView;

/** View binding of R.layout.account_controller_user_authenticated, written as the generated one would be. */
public final class AccountControllerUserAuthenticatedBinding implements ViewBinding {
	@NonNull
	public final ConstraintLayout rootView;
	@NonNull
	public final TitleHeaderView titleHeaderView;
	@NonNull
	public final MaterialButton doneButton;

	/**
	 * Private; bind is the only caller and has already rejected nulls.
	 */
	private AccountControllerUserAuthenticatedBinding(@NonNull ConstraintLayout rootView, @NonNull TitleHeaderView titleHeaderView, @NonNull MaterialButton doneButton) {
		this.rootView = rootView;
		this.titleHeaderView = titleHeaderView;
		this.doneButton = doneButton;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	/**
	 * Inflates against parent without attaching and adds the view only on request, so a null
	 * parent is valid only with attachToParent false.
	 */
	@NonNull
	public static AccountControllerUserAuthenticatedBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		View root = inflater.inflate(R.layout.account_controller_user_authenticated, parent, false);
		if (attachToParent) parent.addView(root);
		return bind(root);
	}

	/**
	 * titleHeaderView is checked first, so it is the one reported if both IDs are absent.
	 */
	@NonNull
	public static AccountControllerUserAuthenticatedBinding bind(@NonNull View root) {
		TitleHeaderView titleHeaderView = root.findViewById(R.id.titleHeaderView);
		if (titleHeaderView == null) throw new NullPointerException("Missing required view with ID: titleHeaderView");
		MaterialButton doneButton = root.findViewById(R.id.doneButton);
		if (doneButton == null) throw new NullPointerException("Missing required view with ID: doneButton");
		// The root cast throws ClassCastException for a layout not rooted in a ConstraintLayout.
		return new AccountControllerUserAuthenticatedBinding((ConstraintLayout) root, titleHeaderView, doneButton);
	}
}
