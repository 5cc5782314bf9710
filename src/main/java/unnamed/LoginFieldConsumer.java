package unnamed;

import com.obletix.ciapp.account.view.LoginController;


public final class LoginFieldConsumer<T> implements io.reactivex.rxjava3.functions.Consumer<String> {
	/**
	 * target must be a LoginController; the cast runs on each accept and reaches its presenter and
	 * binding.
	 */
	public final Object target;
	public final int kind;

	@Override
	public final void accept(String text) {
		// Kind 0 sends text to emailChanged with the email state; kind 1 sends it to passwordChanged
		// with the password state.
		switch (this.kind) {
			case 0 :
				LoginController emailOwner = (LoginController) this.target;
				emailOwner.getPresenter().getHomeView().emailChanged(text, emailOwner.getBinding().emailTextInputView.isValid());
				return;
			case 1 :
				LoginController passwordOwner = (LoginController) this.target;
				passwordOwner.getPresenter().getHomeView().passwordChanged(text, passwordOwner.getBinding().passwordTextInputView.isValid());
				return;
			default:
				throw null;
		}
	}

	public LoginFieldConsumer(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}
}
