/*
 * Forwards an event to one of four click handlers on the view of a ShoppingListPresenter2 target.
 * kind picks the handler and the argument is not read.
 */
package unnamed;

import f.a.a.m.presenter.ShoppingListPresenter2;

/**
 * Consumers
 */
public final class ActionDispatcher<T> implements y.b.j0.d.Consumer<b0.m> {
	/**
	 * Cast to ShoppingListPresenter2 on each accept.
	 */
	public final Object target;
	public final int kind;

	@Override
	public final void accept(b0.m unit) {
		switch (this.kind) {
			case 0 :
				((ShoppingListPresenter2) this.target).view().onPrimaryButtonClicked();
				return;
			case 1 :
				((ShoppingListPresenter2) this.target).view().onSecondaryButtonClicked();
				return;
			case 2 :
				((ShoppingListPresenter2) this.target).view().onTertiaryButtonClicked();
				return;
			case 3 :
				((ShoppingListPresenter2) this.target).view().onQuaternaryButtonClicked();
				return;
			default:
				// Any kind outside 0 to 3 throws NullPointerException.
				throw null;
		}
	}

	public ActionDispatcher(int i, Object obj) {
		this.kind = i;
		this.target = obj;
	}
}
