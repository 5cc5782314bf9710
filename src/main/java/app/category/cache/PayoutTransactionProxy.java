/*
 * Binds PayoutTransactionEntry objects to rows of the PayoutTransactionDatabaseModel table,
 * reading and writing its four fields through a row at column indices resolved by the nested
 * ColumnInfo. A managed proxy gets nothing through its constructor: copyOrUpdate fills the
 * thread-local BaseRealm.ProxyThreadContext, the constructor's initProxyState copies it into
 * proxyState, and the context is then cleared, so those steps must run in that order on one
 * thread. copyOrUpdate turns a plain entry into a managed proxy, reusing proxies recorded in the
 * caller's map, while insert writes an entry's values straight to the table and returns the row
 * index. Equality and hashing rest on realm path, table name and row index.
 */
package app.category.cache;

import account.storage.entry.PayoutTransactionEntry;
import app.category.cache.internal.ColumnInfoBase;
import app.category.cache.internal.ObjectRow;
import app.category.cache.internal.RealmObjectProxy;
import app.util.Utils;
import io.realm.ImportFlag;
import io.realm.RealmFieldType;
import io.realm.exceptions.RealmException;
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

public class PayoutTransactionProxy extends PayoutTransactionEntry implements RealmObjectProxy,
        PayoutTransactionFields {

    /**
     * Set by initProxyState from the thread-local context; every accessor reaches the realm and
     * row through it, so it must be non-null before any getter or setter runs.
     */
    public ProxyState<PayoutTransactionEntry> proxyState;
    /**
     * Column indices for this table, taken from the same context as proxyState.
     */
    public ColumnInfo columnInfo;

    public PayoutTransactionProxy() {
        super("", 0.0, "", 0L);
        initProxyState();
        initProxyState();
        proxyState.finishConstruction();
    }

    /**
     * Every getter checks realm validity before reading its column from the row at the index held
     * in columnInfo.
     */
    @Override
    public String getId() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.idColumn);
    }

    @Override
    public void setStatus(String status) {
        ProxyState<PayoutTransactionEntry> proxyState = this.proxyState;
        // While under construction, the write is dropped when acceptDefaultValue is false, which
        // both creation paths in copyOrUpdate set. The null test comes after that check, so in
        // that case a null status is ignored rather than rejected.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            ObjectRow objectRow = proxyState.row;
            if (status == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'status' to null.");
            }
            objectRow.getTable().a(columnInfo.statusColumn, objectRow.getIndex(), status, true);
            return;
        }
        // After construction the realm is validated first, then null is rejected before any write,
        // so a failed call leaves the stored status unchanged.
        proxyState.realm.checkIfValid();
        if (status == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'status' to null.");
        }
        this.proxyState.row.setString(columnInfo.statusColumn, status);
    }

    @Override
    public double getAmount() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getDouble(columnInfo.amountColumn);
    }

    @Override
    public String getStatus() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.statusColumn);
    }

    /**
     * Two proxies are equal only when both are exactly PayoutTransactionProxy and share realm
     * path, table name and row index. A subclass instance or a plain entry never equals a proxy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null) {
            Class clazz = o.getClass();
            if (PayoutTransactionProxy.class == clazz) {
                PayoutTransactionProxy other = (PayoutTransactionProxy) o;
                String path = this.proxyState.realm.configuration.path;
                String otherPath = other.proxyState.realm.configuration.path;
                // Two null paths count as matching, so such proxies are compared by table name and
                // row index alone.
                if (path != null ? !path.equals(otherPath) : otherPath != null) {
                    return false;
                } else {
                    String tableName = this.proxyState.row.getTable().c();
                    String otherTableName = other.proxyState.row.getTable().c();
                    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) {
                        return false;
                    } else {
                        return this.proxyState.row.getIndex() == other.proxyState.row.getIndex();
                    }
                }
            }
        }

        return false;
    }

    /**
     * Combines path, table name and row index in the 17/31 pattern, so proxies equal under equals
     * hash alike. For example, a null path and null table name with rowIndex 5 give 31*(31*17)+5 =
     * 506452.
     */
    @Override
    public int hashCode() {
        String path = this.proxyState.realm.configuration.path;
        String tableName = this.proxyState.row.getTable().c();
        long rowIndex = this.proxyState.row.getIndex();
        int result = 17;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (tableName != null ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int by xoring its high half into its low half. rowIndex
        // 4294967299 (2^32+3) becomes 2.
        result = 31 * result + (int) (rowIndex ^ rowIndex >>> 32);
        return result;
    }

    /**
     * Static description of the table's four fields, built once in the static initializer when the
     * class loads.
     */
    public static final OsObjectSchemaInfo schemaInfo;
    /**
     * Returns early once proxyState exists, so repeated calls keep the first state. Otherwise it
     * copies realm, row, the default-value flag and the excluded fields from the current thread's
     * context into a new ProxyState.
     */
    @Override
    public void initProxyState() {
        if (proxyState != null) {
            return;
        }
        BaseRealm.ProxyThreadContext proxyThreadContext = (BaseRealm.ProxyThreadContext) BaseRealm.proxyThreadLocal.get();
        columnInfo = (ColumnInfo) proxyThreadContext.columnInfo;
        ProxyState proxyState = new ProxyState(this);
        this.proxyState = proxyState;
        proxyState.realm = proxyThreadContext.realm;
        proxyState.row = proxyThreadContext.row;
        proxyState.acceptDefaultValue = proxyThreadContext.acceptDefaultValue;
        proxyState.excludeFields = proxyThreadContext.excludeFields;
    }

    @Override
    public ProxyState<?> getProxyState() {
        return proxyState;
    }



    /**
     * An invalid object yields the fixed text "Invalid object" without touching the row. Otherwise
     * id, amount, status and tripDate are appended in that order through the validity-checking
     * getters before Utils.buildString produces the result.
     */
    @Override
    public String toString() {
        if (!RealmObjectValidity.isValid(this)) {
            return "Invalid object";
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("PayoutTransactionDatabaseModel = proxy[");
            stringBuilder.append("");
            stringBuilder.append(getId()).append("}");
            stringBuilder.append(",");
            stringBuilder.append("{amount:");
            stringBuilder.append(getAmount());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{status:");
            stringBuilder.append(getStatus());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{tripDate:");
            stringBuilder.append(getTripDate());
            return Utils.buildString(stringBuilder, "", "");
        }
    }

    /**
     * id is the primary key: after construction any call validates the realm and then throws
     * RealmException, while during construction the call returns without writing.
     */
    @Override
    public void setId(String id) {
        ProxyState<PayoutTransactionEntry> proxyState = this.proxyState;
        if (!proxyState.underConstruction) {
            proxyState.realm.checkIfValid();
            throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
        }
    }

    /**
     * Follows the setStatus pattern without a null check, since a primitive double cannot be null.
     */
    @Override
    public void setAmount(double amount) {
        ProxyState<PayoutTransactionEntry> proxyState = this.proxyState;
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            ObjectRow objectRow = proxyState.row;
            Table table = objectRow.getTable();
            long columnIndex = columnInfo.amountColumn;
            long rowIndex = objectRow.getIndex();
            table.a();
            Table.nativeSetDouble(table.a_5, columnIndex, rowIndex, amount, true);
            return;
        }
        proxyState.realm.checkIfValid();
        this.proxyState.row.setDouble(columnInfo.amountColumn, amount);
    }

    /**
     * setDate below is the writer for this same column.
     */
    @Override
    public long getTripDate() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getLong(columnInfo.tripDateColumn);
    }

    /**
     * Writes the column getTripDate reads, under the same construction and validity rules as
     * setAmount.
     */
    @Override
    public void setDate(long date) {
        ProxyState<PayoutTransactionEntry> proxyState = this.proxyState;
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            ObjectRow objectRow = proxyState.row;
            objectRow.getTable().a(columnInfo.tripDateColumn, objectRow.getIndex(), date, true);
            return;
        }
        proxyState.realm.checkIfValid();
        this.proxyState.row.setLong(columnInfo.tripDateColumn, date);
    }

    /**
     * The schema passed in must contain the PayoutTransactionDatabaseModel class, which the
     * ColumnInfo constructor looks up by that name.
     */
    public static ColumnInfo createColumnInfo(OsSchemaInfo osSchemaInfo) {
        return new ColumnInfo(osSchemaInfo);
    }

    /**
     * Returns a managed PayoutTransactionEntry for object in realm. A proxy already in a realm at
     * the same path is returned unchanged, one from a realm on another thread throws, and a source
     * already in map returns the proxy recorded for it. With update set, an existing row with the
     * same id is wrapped and refreshed; otherwise a new row is built. Each result is recorded in
     * map under its source, so repeated references within one copy share one managed object.
     */
    public static PayoutTransactionEntry copyOrUpdate( Realm realm, ColumnInfo columnInfo, PayoutTransactionEntry object, boolean update, Map<RealmModel, RealmObjectProxy> map, Set<ImportFlag> set) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            // A proxy with no realm falls through and is copied like a plain entry.
            if (proxy.getProxyState().realm != null) {
                BaseRealm baseRealm = proxy.getProxyState().realm;
                if (baseRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Same thread but a different realm path also falls through, so the object is
                // copied into this realm.
                if (baseRealm.configuration.path.equals(realm.configuration.path)) {
                    return object;
                }
            }
        }

        BaseRealm.ProxyThreadContext proxyThreadContext = (BaseRealm.ProxyThreadContext) BaseRealm.proxyThreadLocal.get();
        RealmObjectProxy cachedRealmObject = map.get(object);
        if (cachedRealmObject != null) {
            return (PayoutTransactionEntry) cachedRealmObject;
        }
        PayoutTransactionEntry realmObject = null;
        if(update) {
            // Look for an existing row with the same primary key; insert instead if there is none
            Table table = realm.schema.getTable(PayoutTransactionEntry.class);
            long index = table.a(columnInfo.idColumn, object.getId());
            if (index == -1) {
                update = false;
            } else {
                try {
                    UncheckedRow uncheckedRow = table.d(index);
                    List<String> emptyList = Collections.emptyList();
                    proxyThreadContext.realm = realm;
                    proxyThreadContext.row = uncheckedRow;
                    proxyThreadContext.columnInfo = columnInfo;
                    // With acceptDefaultValue false, setters called during construction skip their
                    // writes, so the found row is not overwritten while the proxy is built.
                    proxyThreadContext.acceptDefaultValue = false;
                    proxyThreadContext.excludeFields = emptyList;
                    realmObject = new PayoutTransactionProxy();
                    ((Map) map).put(object, realmObject);
                } finally {
                    // Cleared in finally, so a failure during construction leaves no realm or row
                    // in the thread-local context for the next proxy.
                    proxyThreadContext.clear();
                }
            }
        }

        // Reached only when a matching row was found. All four source values are staged on a
        // builder for that table, and the proxy created above is the one returned.
        if(update) {
            Table table = realm.schema.getTable(PayoutTransactionEntry.class);
            OsObjectBuilder osObjectBuilder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, set);
            osObjectBuilder.a(columnInfo.idColumn, object.getId());
            osObjectBuilder.a(columnInfo.amountColumn, Double.valueOf(object.getAmount()));
            osObjectBuilder.a(columnInfo.statusColumn, object.getStatus());
            osObjectBuilder.a(columnInfo.tripDateColumn, Long.valueOf(object.getTripDate()));
            osObjectBuilder.b();
        } else {
            RealmObjectProxy existingObject = map.get(object);
            if (existingObject != null) {
                realmObject = (PayoutTransactionEntry) existingObject;
            } else {
                Table table = realm.schema.getTable(PayoutTransactionEntry.class);
                // A new row is built from the source's four values, with the caller's import flags
                // handed to the builder.
                OsObjectBuilder osObjectBuilder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, set);
                osObjectBuilder.a(columnInfo.idColumn, object.getId());
                osObjectBuilder.a(columnInfo.amountColumn, Double.valueOf(object.getAmount()));
                osObjectBuilder.a(columnInfo.statusColumn, object.getStatus());
                osObjectBuilder.a(columnInfo.tripDateColumn, Long.valueOf(object.getTripDate()));
                UncheckedRow osObject = osObjectBuilder.a();
                BaseRealm.ProxyThreadContext proxyThreadContext1 = (BaseRealm.ProxyThreadContext) BaseRealm.proxyThreadLocal.get();
                // Column info for the new proxy comes from the realm's schema cache after
                // checkColumnInfo, not from the columnInfo argument used on the update path.
                RealmSchemaCache realmSchemaCache = realm.getSchema();
                realmSchemaCache.checkColumnInfo();
                ColumnInfoBase osObjectColumnInfo = realmSchemaCache.columnInfoCache.getColumnInfo(PayoutTransactionEntry.class);
                List<String> emptyList = Collections.emptyList();
                proxyThreadContext1.realm = realm;
                proxyThreadContext1.row = osObject;
                proxyThreadContext1.columnInfo = osObjectColumnInfo;
                proxyThreadContext1.acceptDefaultValue = false;
                // Loaded before the constructor runs so initProxyState picks up the new row, and
                // cleared right after construction.
                proxyThreadContext1.excludeFields = emptyList;
                PayoutTransactionProxy realmObject1 = new PayoutTransactionProxy();
                proxyThreadContext1.clear();
                // Recorded under the source object so a later lookup in the same copy returns this
                // proxy.
                map.put(object, (PayoutTransactionProxy) realmObject1);
                realmObject = realmObject1;
            }
        }

        return realmObject;
    }

    /**
     * Writes the entry's values to the table, records the source's row index in cache and returns
     * that index. An entry already managed by a realm at the same path is not written; its own
     * index is returned and no cache entry is added.
     */
    public static long insert(Realm realm, PayoutTransactionEntry object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).getProxyState().realm != null && ((RealmObjectProxy) object).getProxyState().realm.configuration.path.equals(realm.configuration.path)) {
            return ((RealmObjectProxy) object).getProxyState().row.getIndex();
        }
        Table table = realm.schema.getTable(PayoutTransactionEntry.class);
        long tableNativePtr = table.a_5;
        RealmSchemaCache schema = realm.schema;
        schema.checkColumnInfo();
        ColumnInfo columnInfo = (ColumnInfo) schema.columnInfoCache.getColumnInfo(PayoutTransactionEntry.class);
        long primaryKeyColumnIndex = columnInfo.idColumn;
        String realmGet$id = object.getId();
        // Reuse the row with the same primary key, or create one
        long rowIndex = -1L;
        // A null id skips the search, so createRowWithPrimaryKey is then called with null.
        if (realmGet$id != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, primaryKeyColumnIndex, realmGet$id);
        }
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, primaryKeyColumnIndex, realmGet$id);
        }
        // The index is recorded before the field writes, so the cache holds it even if a later
        // write throws.
        cache.put(object, rowIndex);
        Table.nativeSetDouble(tableNativePtr, columnInfo.amountColumn, rowIndex, object.getAmount(), false);
        String realmGet$status = object.getStatus();
        // Unlike setStatus, a null status here is written as null instead of being rejected.
        if (realmGet$status != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.statusColumn, rowIndex, realmGet$status, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.statusColumn, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.tripDateColumn, rowIndex, object.getTripDate(), false);

        return rowIndex;
    }

    /**
     * Holds the table's column indices, resolved by field name; every accessor and both copy paths
     * index rows through these fields.
     */
    public static final class ColumnInfo extends ColumnInfoBase {
        public long maxColumnIndex;
        public long idColumn;
        public long amountColumn;
        public long statusColumn;
        public long tripDateColumn;

        public ColumnInfo(OsSchemaInfo osSchemaInfo) {
            // Sized for the four columns registered below.
            super(4);
            // Looks up the same class name the static schema declares, and each addColumnDetails
            // call passes its field name twice.
            OsObjectSchemaInfo osObjectSchemaInfo = osSchemaInfo.a("PayoutTransactionDatabaseModel");
            this.idColumn = addColumnDetails("id", "id", osObjectSchemaInfo);
            this.amountColumn = addColumnDetails("amount", "amount", osObjectSchemaInfo);
            this.statusColumn = addColumnDetails("status", "status", osObjectSchemaInfo);
            this.tripDateColumn = addColumnDetails("tripDate", "tripDate", osObjectSchemaInfo);
            this.maxColumnIndex = osObjectSchemaInfo.a();
        }

        /**
         * Copies all five fields from src to dst. Both must be this ColumnInfo type, or the casts
         * throw ClassCastException.
         */
        @Override
        public final void copyColumnInfo(ColumnInfoBase srcBase, ColumnInfoBase dstBase) {
            ColumnInfo src = (ColumnInfo) srcBase;
            ColumnInfo dst = (ColumnInfo) dstBase;
            dst.idColumn = src.idColumn;
            dst.amountColumn = src.amountColumn;
            dst.statusColumn = src.statusColumn;
            dst.tripDateColumn = src.tripDateColumn;
            dst.maxColumnIndex = src.maxColumnIndex;
        }
    }


    static {
        // Declares four fields, matching the count given here and the size passed in ColumnInfo.
        // id is the only field registered with its first two flags true.
        OsObjectSchemaInfo.b builder = new OsObjectSchemaInfo.b("PayoutTransactionDatabaseModel", 4, 0);
        builder.a("id", RealmFieldType.STRING, true, true, true);
        builder.a("amount", RealmFieldType.DOUBLE, false, false, true);
        builder.a("status", RealmFieldType.STRING, false, false, true);
        builder.a("tripDate", RealmFieldType.INTEGER, false, false, true);
        schemaInfo = builder.a();
    }

}
