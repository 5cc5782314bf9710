/*
 * Calls the positive (kind 0) or negative (kind 1) click handler on the view of a ScreenContract
 * target, ignoring the argument.
 */
package unnamed;

import app.rebates.presenter.ScreenContract;

public final class ViewStateConsumer<T> implements y.b.j0.d.Consumer<b0.m> {
	public final Object target;
	public final int kind;

	@Override
	public final void accept(b0.m unit) {
		switch (this.kind) {
			case 0 :
				((ScreenContract) this.target).getView().onPositiveClicked();
				return;
			case 1 :
				((ScreenContract) this.target).getView().onNegativeClicked();
				return;
			default:
				// Any other kind throws NullPointerException.
				throw null;
		}
	}

	public ViewStateConsumer(int i, Object obj) {
		this.kind = i;
		this.target = obj;
	}
}
