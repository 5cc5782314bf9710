package unnamed;

import com.obletix.ciapp.account.model.UserAccountModel;

import app.fixtures.UserAccountFixtures;
import app.resource.state.Optional;
import app.result.Resource;

/**
 * Ignores the incoming resource and pushes a fixture account into a BehaviorSubject target via
 * Optional.invoke. Both valid kinds, 0 and 1, emit the secondary account.
 */
public final class AccountRefresher<T> implements y.b.j0.d.Consumer<Resource<UserAccountModel>> {
	/**
	 * Cast to BehaviorSubject on each accept; any other type fails with ClassCastException.
	 */
	public final Object target;
	public final int kind;

	@Override
	public final void accept(Resource<UserAccountModel> resource) {
		switch (this.kind) {
			case 0 :
				UserAccountFixtures.Companion companion = UserAccountFixtures.Companion;
				((io.reactivex.rxjava3.subjects.BehaviorSubject) this.target).onNext(Optional.invoke(UserAccountFixtures.secondaryAccount));
				return;
			case 1 :
				UserAccountFixtures.Companion companion2 = UserAccountFixtures.Companion;
				((io.reactivex.rxjava3.subjects.BehaviorSubject) this.target).onNext(Optional.invoke(UserAccountFixtures.secondaryAccount));
				return;
			default:
				// Any kind other than 0 or 1 throws NullPointerException.
				throw null;
		}
	}

	public AccountRefresher(int i, Object obj) {
		this.kind = i;
		this.target = obj;
	}
}
