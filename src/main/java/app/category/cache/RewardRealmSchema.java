/*
 * A RealmSchema bound to a given realm, built with a null second argument.
 */
package app.category.cache;

public class RewardRealmSchema extends RealmSchema {
    public RewardRealmSchema(BaseRealm realm) {
        super(realm, null);
    }
}
