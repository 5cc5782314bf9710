/*
 * Inflates the screen title layout into a parent and exposes its info icon and its title and
 * subtitle texts. The three views are looked up in parent in order. The first missing one stops
 * the search and throws a NullPointerException naming its id; otherwise parent becomes the
 * binding's root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.R;

public final class ScreenTitleBinding implements ViewBinding {
	@NonNull
	public final View rootView;

	@NonNull
	public final ImageView infoIcon;

	@NonNull
	public final TextView subtitleText;

	@NonNull
	public final TextView titleText;

	public ScreenTitleBinding(@NonNull View rootView, @NonNull ImageView infoIcon,
		@NonNull TextView subtitleText, @NonNull TextView titleText) {
		this.rootView = rootView;
		this.infoIcon = infoIcon;
		this.subtitleText = subtitleText;
		this.titleText = titleText;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static ScreenTitleBinding inflate(@NonNull LayoutInflater inflater,
			@NonNull ViewGroup parent) {
		// Checked before inflating, so a null parent fails with the argument's name.
		if (parent == null) {
			throw new NullPointerException("parent");
		}
		inflater.inflate(R.layout.ui_view_screen_title, parent);
		String missingId;
		lookup: {
			// The field is infoIcon, but the id and the error name are infoImage, so messages use
			// the layout id.
			missingId = "infoImage";
			ImageView infoIcon = parent.findViewById(R.id.infoImage);
			if (infoIcon == null) {
				break lookup;
			}

			missingId = "subtitleTextView";
			TextView subtitleText = parent.findViewById(R.id.subtitleTextView);
			if (subtitleText == null) {
				break lookup;
			}

			missingId = "titleTextView";
			TextView titleText = parent.findViewById(R.id.titleTextView);
			if (titleText == null) {
				break lookup;
			}

			return new ScreenTitleBinding(parent, infoIcon, subtitleText, titleText);
		}
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
