package unnamed;

import com.obletix.ciapp.account.view.RegisterController;

/**
 * Consumers
 */
public final class RegisterFieldConsumer<T> implements y.b.j0.d.Consumer<String> {
	/**
	 * target is cast to RegisterController on every accept, so a wrong type fails only when text
	 * arrives.
	 */
	public final Object target;
	public final int kind;

	@Override
	public final void accept(String str) {
		// Kind 0 is email, 1 password, 2 zip code; each sends the text with that same field's
		// input state. Other kinds throw NullPointerException.
		switch (this.kind) {
			case 0 :
				((RegisterController) this.target).getPresenter().getFormHandler().onEmailChanged(str, ((RegisterController) this.target).getExpansionContentBinding().emailInput.getInputState());
				return;
			case 1 :
				((RegisterController) this.target).getPresenter().getFormHandler().onPasswordChanged(str, ((RegisterController) this.target).getExpansionContentBinding().passwordInput.getInputState());
				return;
			case 2 :
				((RegisterController) this.target).getPresenter().getFormHandler().onZipCodeChanged(str, ((RegisterController) this.target).getExpansionContentBinding().zipCodeInput.getInputState());
				return;
			default:
				throw null;
		}
	}

	public RegisterFieldConsumer(int i, Object obj) {
		this.kind = i;
		this.target = obj;
	}
}
