package unnamed;

import com.obletix.ciapp.account.view.LoginController;

import app.account.presenter.ViewStateProvider;

public final class LoginFieldConsumer<T> implements y.b.j0.d.Consumer<String> {
	/**
	 * target must be a LoginAttachListener; the cast runs on each accept and reaches its
	 * controller's presenter and binding.
	 */
	public final Object target;
	public final int kind;

	@Override
	public final void accept(String str) {
		// Kind 0 sends text to setStatus with the email state; kind 1 sends it to setBadge with
		// the password state.
		switch (this.kind) {
			case 0 :
				ViewStateProvider emailProvider = ((LoginAttachListener) this.target).controller.getPresenter().getFormHandler();
				emailProvider.setStatus(str, LoginController.getBinding(((LoginAttachListener) this.target).controller).emailInput.getInputState());
				return;
			case 1 :
				ViewStateProvider passwordProvider = ((LoginAttachListener) this.target).controller.getPresenter().getFormHandler();
				passwordProvider.setBadge(str, LoginController.getBinding(((LoginAttachListener) this.target).controller).passwordInput.getInputState());
				return;
			default:
				throw null;
		}
	}

	public LoginFieldConsumer(int i, Object obj) {
		this.kind = i;
		this.target = obj;
	}
}
