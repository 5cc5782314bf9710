/*
 * Binds an OfferUpcEntity to one row of a Realm table, so getters and setters go through that row
 * instead of plain fields. createExpectedObjectSchemaInfo describes five fields under the name
 * "OfferUpcDatabaseModel", and the nested column-info class finds the index of each field in a
 * live schema. A proxy takes no arguments: copyOrUpdate writes a new row, puts the realm, row and
 * column info into a per-thread context, then constructs the proxy, which reads that context in
 * initProxyState. insert writes a row through native table setters without making a proxy. equals
 * and hashCode identify an object by realm path, table name and row index.
 */
package app.category.cache;

import app.category.cache.internal.ColumnInfoBase;
import app.category.cache.internal.ObjectRow;
import app.category.cache.internal.RealmObjectProxy;
import app.offers.entity.OfferUpcEntity;
import app.util.Utils;
import io.realm.ImportFlag;
import io.realm.RealmFieldType;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OfferUpcDatabaseModelProxy extends OfferUpcEntity implements RealmObjectProxy, OfferUpcDatabaseFields {

    /**
     * Built once when the class loads; it does not depend on any open realm.
     */
    public static final OsObjectSchemaInfo schemaInfo = createExpectedObjectSchemaInfo();
    /**
     * Assigned from the thread context in initProxyState; every getter and setter looks up its
     * column here.
     */
    public OfferUpcDatabaseModelColumnInfo columnInfo;
    /**
     * Holds the realm, row, construction flag and default-value settings; it is null until
     * initProxyState runs.
     */
    public ProxyState<OfferUpcEntity> proxyState;

    /**
     * Maps each entity field to its column index in one particular schema, so the same class works
     * against schemas whose column order differs.
     */
    public static final class OfferUpcDatabaseModelColumnInfo extends ColumnInfoBase {
        public long offerIdIndex;
        public long upcTypeIndex;
        public long upcsIndex;
        public long isUpcBasedOfferIndex;
        public long upcCountExceededThresholdIndex;
        /**
         * Passed to OsObjectBuilder in copyOrUpdate to size the new row.
         */
        public long maxColumnIndex;

        public OfferUpcDatabaseModelColumnInfo(OsSchemaInfo schemaInfo) {
            // Five matches the five columns registered below.
            super(5);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("OfferUpcDatabaseModel");
            // Each field name is passed twice, once as the Java field and once as the column, and
            // the returned index is stored for the accessors.
            this.offerIdIndex = addColumnDetails("offerId", "offerId", objectSchemaInfo);
            this.upcTypeIndex = addColumnDetails("upcType", "upcType", objectSchemaInfo);
            this.upcsIndex = addColumnDetails("upcs", "upcs", objectSchemaInfo);
            this.isUpcBasedOfferIndex = addColumnDetails("isUpcBasedOffer", "isUpcBasedOffer", objectSchemaInfo);
            this.upcCountExceededThresholdIndex = addColumnDetails("upcCountExceededThreshold", "upcCountExceededThreshold", objectSchemaInfo);
            this.maxColumnIndex = objectSchemaInfo.a();
        }

        /**
         * Both arguments are cast to this class, so any other ColumnInfoBase subtype throws
         * ClassCastException; all six values, maxColumnIndex included, are copied.
         */
        @Override
        public final void copyColumnInfo(ColumnInfoBase rawSrc,
                                         ColumnInfoBase rawDst) {
            OfferUpcDatabaseModelColumnInfo src = (OfferUpcDatabaseModelColumnInfo) rawSrc;
            OfferUpcDatabaseModelColumnInfo dst = (OfferUpcDatabaseModelColumnInfo) rawDst;
            dst.offerIdIndex = src.offerIdIndex;
            dst.upcTypeIndex = src.upcTypeIndex;
            dst.upcsIndex = src.upcsIndex;
            dst.isUpcBasedOfferIndex = src.isUpcBasedOfferIndex;
            dst.upcCountExceededThresholdIndex = src.upcCountExceededThresholdIndex;
            dst.maxColumnIndex = src.maxColumnIndex;
        }
    }

    /**
     * Takes its realm, row and column info from the thread context that copyOrUpdate fills.
     * setConstructionFinished is called last, once proxyState exists, and the setters branch on
     * proxyState.underConstruction.
     */
    public OfferUpcDatabaseModelProxy() {
        super("", "", "", true, false);
        initProxyState();
        initProxyState();
        proxyState.setConstructionFinished();
    }

    @Override
    public void initProxyState() {
        // Returns early once state exists, so repeated calls keep the values taken from the first
        // context.
        if (proxyState != null) {
            return;
        }
        // The context must already hold this object's realm, row and column info; otherwise the
        // proxy binds to whatever the context currently holds.
        final BaseRealm.ProxyThreadContext context = BaseRealm.ProxyThreadLocal.get();
        columnInfo = (OfferUpcDatabaseModelColumnInfo) context.columnInfo;

        proxyState = new ProxyState<>(this);
        proxyState.realm = context.realm;
        proxyState.row = context.row;
        proxyState.acceptDefaultValue = context.acceptDefaultValue;
        proxyState.excludeFields = context.excludeFields;
    }

    @Override
    public ProxyState<?> getProxyState() {
        return proxyState;
    }

    @Override
    public String getOfferId() {
        // Validates the realm before touching the row, so a read on an invalid realm fails there.
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.offerIdIndex);
    }

    @Override
    public void setOfferId(String value) {
        // While under construction, a value is written through the table at this row's index only
        // if acceptDefaultValue is set. A null in that phase without default acceptance is dropped
        // silently instead of rejected, because the flag check comes first.
        if (proxyState.underConstruction) {
            // Under construction: only written as a default value when allowed
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final ObjectRow row = proxyState.row;
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'offerId' to null.");
            }
            row.getTable().a(columnInfo.offerIdIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.realm.checkIfValid();
        // After construction, the realm check comes before the null check, so an invalid realm
        // fails first even for a null value.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'offerId' to null.");
        }
        proxyState.row.setString(columnInfo.offerIdIndex, value);
    }

    @Override
    public String getUpcType() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.upcTypeIndex);
    }

    @Override
    public void setUpcType(String value) {
        // Same construction-phase and null handling as setOfferId, applied to the upcType column.
        if (proxyState.underConstruction) {
            // Under construction: only written as a default value when allowed
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final ObjectRow row = proxyState.row;
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'upcType' to null.");
            }
            row.getTable().a(columnInfo.upcTypeIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'upcType' to null.");
        }
        proxyState.row.setString(columnInfo.upcTypeIndex, value);
    }

    @Override
    public String getUpcs() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.upcsIndex);
    }

    @Override
    public void setUpcs(String value) {
        // Same construction-phase and null handling as setOfferId, applied to the upcs column.
        if (proxyState.underConstruction) {
            // Under construction: only written as a default value when allowed
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final ObjectRow row = proxyState.row;
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'upcs' to null.");
            }
            row.getTable().a(columnInfo.upcsIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'upcs' to null.");
        }
        proxyState.row.setString(columnInfo.upcsIndex, value);
    }

    @Override
    public boolean isUpcBasedOffer() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getBoolean(columnInfo.isUpcBasedOfferIndex);
    }

    @Override
    public void setPrimary(boolean value) {
        // setPrimary writes the isUpcBasedOffer column; as a primitive boolean it has no null
        // check.
        if (proxyState.underConstruction) {
            // Under construction: only written as a default value when allowed
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final ObjectRow row = proxyState.row;
            row.getTable().a(columnInfo.isUpcBasedOfferIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.realm.checkIfValid();
        proxyState.row.setBoolean(columnInfo.isUpcBasedOfferIndex, value);
    }

    @Override
    public boolean isUpcCountExceededThreshold() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getBoolean(columnInfo.upcCountExceededThresholdIndex);
    }

    @Override
    public void setValid(boolean value) {
        // setValid writes the upcCountExceededThreshold column; as a primitive boolean it has no
        // null check.
        if (proxyState.underConstruction) {
            // Under construction: only written as a default value when allowed
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final ObjectRow row = proxyState.row;
            row.getTable().a(columnInfo.upcCountExceededThresholdIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.realm.checkIfValid();
        proxyState.row.setBoolean(columnInfo.upcCountExceededThresholdIndex, value);
    }

    /**
     * Describes the five fields by name and RealmFieldType, in the same order the column-info
     * constructor registers them.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.b builder = new OsObjectSchemaInfo.b("OfferUpcDatabaseModel", 5, 0);
        builder.a("offerId", RealmFieldType.STRING, false, false, true);
        builder.a("upcType", RealmFieldType.STRING, false, false, true);
        builder.a("upcs", RealmFieldType.STRING, false, false, true);
        builder.a("isUpcBasedOffer", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("upcCountExceededThreshold", RealmFieldType.BOOLEAN, false, false, true);
        return builder.a();
    }

    /**
     * Indices come from the given schema, so each schema needs its own column info.
     */
    public static OfferUpcDatabaseModelColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new OfferUpcDatabaseModelColumnInfo(schemaInfo);
    }

    /**
     * Returns a proxy bound to a row in realm. A proxy already managed by a realm with the same
     * path comes back unchanged, and an object copied earlier in this call returns its cached
     * copy. Otherwise the five field values go into a new row, and the thread context is filled so
     * the new proxy binds to that row. For example, passing a proxy from the same file on the same
     * thread writes nothing and returns the argument itself.
     */
    public static OfferUpcEntity copyOrUpdate(Realm realm, OfferUpcDatabaseModelColumnInfo columnInfo, OfferUpcEntity object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.getProxyState().realm != null) {
                final BaseRealm otherRealm = proxy.getProxyState().realm;
                // The thread check runs before the path check, so a proxy from another thread
                // throws even when it belongs to the same file.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                            " threads cannot be copied into this Realm instance.");
                }
                // The same path means the object is already stored here, so no copy is made.
                if (otherRealm.configuration.path.equals(realm.configuration.path)) {
                    return object;
                }
            }
        }
        final BaseRealm.ProxyThreadContext threadContext = BaseRealm.ProxyThreadLocal.get();
        OfferUpcEntity copy;
        // The cache maps source objects to copies already made; a hit returns that copy and
        // creates no new row.
        RealmObjectProxy existingRealmObject = cache.get(object);
        if (existingRealmObject != null) {
            return (OfferUpcEntity) existingRealmObject;
        }
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (OfferUpcEntity) cachedRealmObject;
        }

            // The new row is built with the indices from the columnInfo argument.
            Table table = realm.schema.getTable(OfferUpcEntity.class);
            OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

        builder.a(columnInfo.offerIdIndex, object.getOfferId());
        builder.a(columnInfo.upcTypeIndex, object.getUpcType());
        builder.a(columnInfo.upcsIndex, object.getUpcs());
        builder.a(columnInfo.isUpcBasedOfferIndex, object.isUpcBasedOffer());
        builder.a(columnInfo.upcCountExceededThresholdIndex, object.isUpcCountExceededThreshold());

        // The resulting row is the one the new proxy will be bound to.
        UncheckedRow row = builder.a();
        BaseRealm.ProxyThreadContext objectContext = BaseRealm.ProxyThreadLocal.get();
        RealmSchemaCache cache1 = realm.getSchema();
        cache1.ensureColumnIndices();
        // The proxy's accessors use the column info cached in the realm's schema, not the
        // columnInfo argument.
        ColumnInfoBase columnInfo1 = cache1.columnIndices.getColumnInfo(OfferUpcEntity.class);
        List<String> excludeFields = Collections.emptyList();

        objectContext.realm = realm;
        objectContext.row = row;
        objectContext.columnInfo = columnInfo1;
        // With acceptDefaultValue false, a setter called while the proxy is still under
        // construction returns without writing, so the values placed in the row above stay as they
        // are.
        objectContext.acceptDefaultValue = false;
        objectContext.excludeFields = excludeFields;

        copy = new OfferUpcDatabaseModelProxy();

            // Cleared after construction so a later proxy built on this thread cannot pick up this
            // row.
            objectContext.clear();
        // Recorded so a later occurrence of the same source object in this call reuses this copy.
        cache.put(object, (RealmObjectProxy) copy);



        return copy;
    }

    /**
     * Writes the object into a new row and returns that row's index without creating a proxy. A
     * proxy already managed by a realm with the same path returns its existing row index and
     * writes nothing.
     */
    public static long insert(Realm realm, OfferUpcEntity object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy objProxy = (RealmObjectProxy) object;
            if (objProxy.getProxyState().realm != null && objProxy.getProxyState().realm.configuration.path.equals(realm.configuration.path)) {
                return objProxy.getProxyState().row.getIndex();
            }
        }
        Table table = realm.schema.getTable(OfferUpcEntity.class);
        // Native table pointer used by the static setters below.
        long tableNativePtr = table.a_5;
        RealmSchemaCache cache1 = realm.schema;

        cache1.ensureColumnIndices();
        OfferUpcDatabaseModelColumnInfo columnInfo = (OfferUpcDatabaseModelColumnInfo) cache1.columnIndices.getColumnInfo(OfferUpcEntity.class);
        long rowIndex = OsObject.createRow(table);
        // The source object is mapped to its row index before any field is written.
        cache.put(object, rowIndex);
        String realmGet$offerId = object.getOfferId();
        // A null string is written as a null value rather than skipped.
        if (realmGet$offerId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.offerIdIndex, rowIndex, realmGet$offerId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.offerIdIndex, rowIndex, false);
        }
        String realmGet$upcType = object.getUpcType();
        if (realmGet$upcType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.upcTypeIndex, rowIndex, realmGet$upcType, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.upcTypeIndex, rowIndex, false);
        }
        String realmGet$upcs = object.getUpcs();
        if (realmGet$upcs != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.upcsIndex, rowIndex, realmGet$upcs, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.upcsIndex, rowIndex, false);
        }
        // Primitive booleans are written directly, with no null case.
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isUpcBasedOfferIndex, rowIndex, object.isUpcBasedOffer(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.upcCountExceededThresholdIndex, rowIndex, object.isUpcCountExceededThreshold(), false);
        return rowIndex;
    }

    @Override
    public String toString() {
        // An invalid object prints fixed text without calling the getters, which would otherwise
        // fail their realm check.
        if (!RealmObjectValidity.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("OfferUpcDatabaseModel = proxy[");
        stringBuilder.append("{offerId:");
        stringBuilder.append(getOfferId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("");
        stringBuilder.append(getUpcType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{upcs:");
        stringBuilder.append(getUpcs());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isUpcBasedOffer:");
        stringBuilder.append(isUpcBasedOffer());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{upcCountExceededThreshold:");
        stringBuilder.append(isUpcCountExceededThreshold());
        return Utils.appendStrStr(stringBuilder, "", "");
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares, so equal proxies get equal hashes.
        String realmName = proxyState.realm.configuration.path;
        String tableName = proxyState.row.getTable().c();
        long rowIndex = proxyState.row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The high and low halves of the 64-bit index are folded together by XOR; for index 5 the
        // high half is 0, so 5 is added.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires this exact class, so a plain OfferUpcEntity or a subclass is never equal.
        if (o == null || OfferUpcDatabaseModelProxy.class != o.getClass()) return false;

        OfferUpcDatabaseModelProxy aOfferUpcDatabaseModel = (OfferUpcDatabaseModelProxy)o;

        String path = proxyState.realm.configuration.path;
        String otherPath = aOfferUpcDatabaseModel.proxyState.realm.configuration.path;
        // Null-safe comparison: two null paths count as equal, and one null path does not match a
        // non-null one.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.row.getTable().c();
        String otherTableName = aOfferUpcDatabaseModel.proxyState.row.getTable().c();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two proxies with the same path and table still differ when they point at different rows.
        if (proxyState.row.getIndex() != aOfferUpcDatabaseModel.proxyState.row.getIndex()) return false;

        return true;
    }
}
