/*
 * Schema cache subclass that hands its realm and column-info cache unchanged to RealmSchemaCache.
 */
package app.category.cache;

import app.category.cache.internal.ColumnInfoCache;

public class PayoutSchema extends RealmSchemaCache {

    public PayoutSchema(BaseRealm baseRealm, ColumnInfoCache columnInfoCache) {
        super(baseRealm, columnInfoCache);
    }
}
