/*
 * Forwards an event to one of four click handlers on the view of a ScreenContract target. kind
 * picks the handler and the argument is not read.
 */
package unnamed;

import app.rebates.presenter.ScreenContract;

/**
 * Consumers
 */
public final class ViewActionDispatcher<T> implements y.b.j0.d.Consumer<b0.m> {
	/**
	 * Cast to ScreenContract on each accept.
	 */
	public final Object target;
	public final int kind;

	@Override
	public final void accept(b0.m unit) {
		switch (this.kind) {
			case 0 :
				((ScreenContract) this.target).getView().onPrimaryButtonClicked();
				return;
			case 1 :
				((ScreenContract) this.target).getView().onSecondaryButtonClicked();
				return;
			case 2 :
				((ScreenContract) this.target).getView().onTertiaryButtonClicked();
				return;
			case 3 :
				((ScreenContract) this.target).getView().onQuaternaryButtonClicked();
				return;
			default:
				// Any kind outside 0 to 3 throws NullPointerException.
				throw null;
		}
	}

	public ViewActionDispatcher(int i, Object obj) {
		this.kind = i;
		this.target = obj;
	}
}
