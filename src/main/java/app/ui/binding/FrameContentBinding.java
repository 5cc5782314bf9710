/*
 * Holds a FrameLayout root with title and message texts, a child frame and two optional
 * LinearLayout containers. The constructor only stores the references, and getRoot returns the
 * frame.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FrameContentBinding implements ViewBinding {
	@NonNull
	public final FrameLayout rootView;

	/**
	 * Nullable, as is actionsContainer, so callers must check both before adding views to them.
	 */
	@androidx.annotation.Nullable
	public final LinearLayout contentContainer;

	@NonNull
	public final TextView titleText;

	@androidx.annotation.Nullable
	public final LinearLayout actionsContainer;

	/**
	 * Required, unlike the two LinearLayout containers.
	 */
	@NonNull
	public final FrameLayout childContainer;

	@NonNull
	public final TextView messageText;

	public FrameContentBinding(@NonNull FrameLayout rootView,
		@androidx.annotation.Nullable LinearLayout contentContainer, @NonNull TextView titleText,
		@androidx.annotation.Nullable LinearLayout actionsContainer,
		@NonNull FrameLayout childContainer, @NonNull TextView messageText) {
		this.rootView = rootView;
		this.contentContainer = contentContainer;
		this.titleText = titleText;
		this.actionsContainer = actionsContainer;
		this.childContainer = childContainer;
		this.messageText = messageText;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}
}
