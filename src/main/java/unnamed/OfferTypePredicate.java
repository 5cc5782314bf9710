/*
 * Filters PermissionState values. mode 0 accepts PermissionGranted or PermanentlyDenied, and mode
 * 1 accepts only Undetermined. The results depend on b0.t.c.q.a.
 */
package unnamed;

import app.common.permission.PermissionState;

/**
 * Predicates
 */
public final class OfferTypePredicate<T> implements y.b.j0.d.Predicate<PermissionState> {
	/**
	 * Shared instances for modes 0 and 1.
	 */
	public static final OfferTypePredicate DEFAULT_FILTER = new OfferTypePredicate(0);
	public static final OfferTypePredicate SINGLE_TYPE_FILTER = new OfferTypePredicate(1);
	public final int mode;

	@Override
	public final boolean test(PermissionState permissionState) {
		boolean matches = true;
		switch (this.mode) {
			case 0 :
				// Returns false only when b0.t.c.q.a reports no match against both the granted and
				// the permanently denied instance.
				if (!b0.t.c.q.a((Object) permissionState, (Object) PermissionState.PermissionGranted.INSTANCE) && !b0.t.c.q.a((Object) permissionState, (Object) PermissionState.Denied.PermanentlyDenied.INSTANCE)) {
					matches = false;
				}
				return matches;
			case 1 :
				return b0.t.c.q.a((Object) permissionState, (Object) PermissionState.Undetermined.INSTANCE);
			default:
				// Any other mode throws NullPointerException.
				throw null;
		}
	}

	public OfferTypePredicate(int i) {
		this.mode = i;
	}
}
