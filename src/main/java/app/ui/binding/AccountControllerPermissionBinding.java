/*
 * Binds the permission-request layout, with a header, description text, illustration and two
 * buttons, to typed final fields. inflate creates the tree and passes it to bind. bind fetches
 * each child by ID, throws for the first one that is absent, and only then builds the instance
 * through the private constructor. Unlike several sibling layouts, no close icon is looked up
 * here.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.button.MaterialButton;
import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.atoms.TitleHeaderView;

/** View binding of R.layout.account_controller_permission, written as the generated one would be. */
public final class AccountControllerPermissionBinding implements ViewBinding {
	@NonNull
	public final ConstraintLayout rootView;
	@NonNull
	public final TitleHeaderView titleHeaderView;
	@NonNull
	public final TextView descriptionTextView;
	@NonNull
	public final ImageView permissionImage;
	@NonNull
	public final MaterialButton permissionButton;
	@NonNull
	public final MaterialButton mayBeLaterButton;

	/**
	 * Private so that bind, after its null checks, is the only way to build an instance.
	 */
	private AccountControllerPermissionBinding(@NonNull ConstraintLayout rootView, @NonNull TitleHeaderView titleHeaderView, @NonNull TextView descriptionTextView, @NonNull ImageView permissionImage, @NonNull MaterialButton permissionButton, @NonNull MaterialButton mayBeLaterButton) {
		this.rootView = rootView;
		this.titleHeaderView = titleHeaderView;
		this.descriptionTextView = descriptionTextView;
		this.permissionImage = permissionImage;
		this.permissionButton = permissionButton;
		this.mayBeLaterButton = mayBeLaterButton;
	}

	/**
	 * Returns the stored root typed as ConstraintLayout.
	 */
	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	/**
	 * Inflates against parent for layout params without attaching. It then adds the view itself
	 * when attachToParent is true, which requires parent to be non-null.
	 */
	@NonNull
	public static AccountControllerPermissionBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		View root = inflater.inflate(R.layout.account_controller_permission, parent, false);
		if (attachToParent) parent.addView(root);
		return bind(root);
	}

	/**
	 * Lookups run in field order, and a missing ID throws a NullPointerException whose message
	 * names that ID. A view found with the wrong class throws ClassCastException at its
	 * assignment.
	 */
	@NonNull
	public static AccountControllerPermissionBinding bind(@NonNull View root) {
		TitleHeaderView titleHeaderView = root.findViewById(R.id.titleHeaderView);
		if (titleHeaderView == null) throw new NullPointerException("Missing required view with ID: titleHeaderView");
		TextView descriptionTextView = root.findViewById(R.id.descriptionTextView);
		if (descriptionTextView == null) throw new NullPointerException("Missing required view with ID: descriptionTextView");
		ImageView permissionImage = root.findViewById(R.id.permissionImage);
		if (permissionImage == null) throw new NullPointerException("Missing required view with ID: permissionImage");
		MaterialButton permissionButton = root.findViewById(R.id.permissionButton);
		if (permissionButton == null) throw new NullPointerException("Missing required view with ID: permissionButton");
		MaterialButton mayBeLaterButton = root.findViewById(R.id.mayBeLaterButton);
		if (mayBeLaterButton == null) throw new NullPointerException("Missing required view with ID: mayBeLaterButton");
		// The root cast comes last, so a layout that lacks a child reports the missing ID even if
		// its root type is also wrong.
		return new AccountControllerPermissionBinding((ConstraintLayout) root, titleHeaderView, descriptionTextView, permissionImage, permissionButton, mayBeLaterButton);
	}
}
