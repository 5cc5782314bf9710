package unnamed;

import com.obletix.ciapp.account.model.UserAccountModel;

import app.fixtures.UserAccountFixtures;
import app.ui.text.Optional;
import app.result.Resource;

public final class AccountRefresher<T> implements y.b.j0.d.Consumer<Resource<UserAccountModel>> {
	public final Object target;
	public final int kind;

	@Override
	public final void accept(Resource<UserAccountModel> resource) {
		switch (this.kind) {
			case 0 :
				UserAccountFixtures.Companion companion = UserAccountFixtures.Companion;
				((y.b.j0.l.a) this.target).onNext(new Optional(UserAccountFixtures.secondaryAccount));
				return;
			case 1 :
				UserAccountFixtures.Companion companion2 = UserAccountFixtures.Companion;
				((y.b.j0.l.a) this.target).onNext(new Optional(UserAccountFixtures.secondaryAccount));
				return;
			default:
				throw null;
		}
	}

	public AccountRefresher(int i, Object obj) {
		this.kind = i;
		this.target = obj;
	}
}
