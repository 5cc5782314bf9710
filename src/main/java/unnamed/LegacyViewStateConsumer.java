/*
 * Calls the positive (kind 0) or negative (kind 1) click handler on the retailers view of a
 * RetailersContract target.
 */
package unnamed;

import app.permission.disabled.RetailersContract;

public final class LegacyViewStateConsumer<T> implements y.b.j0.d.Consumer<b0.m> {
	public final Object target;
	public final int kind;

	@Override
	public final void accept(b0.m unit) {
		switch (this.kind) {
			case 0 :
				((RetailersContract) this.target).getRetailersView().onPositiveClicked();
				return;
			case 1 :
				((RetailersContract) this.target).getRetailersView().onNegativeClicked();
				return;
			default:
				// Any other kind throws NullPointerException.
				throw null;
		}
	}

	public LegacyViewStateConsumer(int i, Object obj) {
		this.kind = i;
		this.target = obj;
	}
}
