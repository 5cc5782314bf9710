/*
 * Adds nothing to SearchBarModel; it forwards realm, schema cache, table and column info to the
 * superclass constructor.
 */
package app.category.cache;

import app.category.cache.internal.ColumnInfoBase;
import io.realm.internal.Table;

public class PayoutTableSchema extends SearchBarModel {
    public PayoutTableSchema(BaseRealm baseRealm, RealmSchemaCache schemaCache, Table table, ColumnInfoBase columnInfo) {
        super(baseRealm, schemaCache, table, columnInfo);
    }
}
