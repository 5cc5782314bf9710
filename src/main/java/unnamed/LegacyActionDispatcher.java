/*
 * Forwards an event to one of four click handlers on the retailers view of a RetailersContract
 * target. kind picks the handler and the argument is not read.
 */
package unnamed;

import app.permission.disabled.RetailersContract;

/**
 * Consumers
 */
public final class LegacyActionDispatcher<T> implements y.b.j0.d.Consumer<b0.m> {
	/**
	 * Cast to RetailersContract on each accept.
	 */
	public final Object target;
	public final int kind;

	@Override
	public final void accept(b0.m unit) {
		switch (this.kind) {
			case 0 :
				((RetailersContract) this.target).getRetailersView().onPrimaryButtonClicked();
				return;
			case 1 :
				((RetailersContract) this.target).getRetailersView().onSecondaryButtonClicked();
				return;
			case 2 :
				((RetailersContract) this.target).getRetailersView().onTertiaryButtonClicked();
				return;
			case 3 :
				((RetailersContract) this.target).getRetailersView().onQuaternaryButtonClicked();
				return;
			default:
				// Any kind outside 0 to 3 throws NullPointerException.
				throw null;
		}
	}

	public LegacyActionDispatcher(int i, Object obj) {
		this.kind = i;
		this.target = obj;
	}
}
