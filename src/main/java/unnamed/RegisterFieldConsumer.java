/*
 * Sends register form text to the presenter's settings view, together with the validity of the
 * matching input. kind 0 handles email, kind 1 password and kind 2 zip.
 */
package unnamed;

import com.obletix.ciapp.account.view.RegisterController;

/**
 * Consumers
 */
public final class RegisterFieldConsumer<T> implements io.reactivex.rxjava3.functions.Consumer<String> {
	/**
	 * Must be a RegisterController; it is cast twice per accept, once for the presenter and once
	 * for the binding.
	 */
	public final Object target;
	public final int kind;

	@Override
	public final void accept(String text) {
		switch (this.kind) {
			case 0 :
				((RegisterController) this.target).getPresenter().getSettingsView().onEmailInput(text, ((RegisterController) this.target).getExpansionContentBinding().emailTextInputView.isValid());
				return;
			case 1 :
				((RegisterController) this.target).getPresenter().getSettingsView().onPasswordInput(text, ((RegisterController) this.target).getExpansionContentBinding().passwordValidatedTextInputView.isValid());
				return;
			case 2 :
				((RegisterController) this.target).getPresenter().getSettingsView().onZipInput(text, ((RegisterController) this.target).getExpansionContentBinding().zipTextInputView.isValid());
				return;
			default:
				// Any kind outside 0 to 2 throws NullPointerException.
				throw null;
		}
	}

	public RegisterFieldConsumer(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}
}
