/*
 * Calls the positive (kind 0) or negative (kind 1) click handler on the view of a
 * ShoppingListPresenter2 target, ignoring the argument.
 */
package unnamed;

import f.a.a.m.presenter.ShoppingListPresenter2;

public final class StateConsumer<T> implements y.b.j0.d.Consumer<b0.m> {
	public final Object target;
	public final int kind;

	@Override
	public final void accept(b0.m unit) {
		switch (this.kind) {
			case 0 :
				((ShoppingListPresenter2) this.target).view().onPositiveClicked();
				return;
			case 1 :
				((ShoppingListPresenter2) this.target).view().onNegativeClicked();
				return;
			default:
				// Any other kind throws NullPointerException.
				throw null;
		}
	}

	public StateConsumer(int i, Object obj) {
		this.kind = i;
		this.target = obj;
	}
}
