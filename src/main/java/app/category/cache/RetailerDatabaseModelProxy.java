/*
 * Binds RetailerRecord objects to rows of the RetailerDatabaseModel table, so reads and writes go
 * straight to the stored row. Each proxy is built with a no-argument constructor that takes its
 * realm, row, column indices and default-value flag from BaseRealm.ProxyThreadLocal. For that
 * reason copyOrUpdate and copy fill that context before construction and clear it after.
 * ColumnInfo resolves the six column indices from the schema, and every getter and setter reads
 * them from it. copyOrUpdate, copy and update move values from an unmanaged object into a row
 * through OsObjectBuilder, while insert writes the fields through native table calls and returns
 * the row index.
 */
package app.category.cache;

import app.category.cache.internal.ColumnInfoBase;
import app.category.cache.internal.RealmObjectProxy;
import app.category.cache.internal.Row;
import app.retailers.local.RetailerRecord;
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
import java.util.Map;
import java.util.Set;

/**
 * The setters share one pattern: while the proxy is under construction they either drop the value
 * or, when acceptDefaultValue is set, write it through the row's table; otherwise they check the
 * realm and write to the bound row.
 */
public class RetailerDatabaseModelProxy extends RetailerRecord
    implements RealmObjectProxy, RetailerDatabaseFields {

  /**
   * Schema the table is expected to match: six persisted properties and no computed ones, built
   * once when the class loads.
   */
  public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

  /**
   * Column indices for this table, taken from the thread context in injectRealmState and read by
   * every getter and setter.
   */
  public ColumnInfo columnInfo;
  /**
   * Holds the realm, row and construction flags; it stays null until injectRealmState runs.
   */
  public ProxyState<RetailerRecord> proxyState;

  public RetailerDatabaseModelProxy() {
    // The getters are overridden to read the row, so these constructor values are not what later
    // reads return.
    super("", "", false, "", false, "{}");
    // Both calls read BaseRealm.ProxyThreadLocal, so the caller must have set realm, row and
    // columnInfo on it before constructing; the second call returns at once because proxyState is
    // already set.
    injectRealmState();
    injectRealmState();
    proxyState.setConstructionFinished();
  }

  @Override
  public void injectRealmState() {
    // Only the first call injects state; any later call returns here with proxyState unchanged.
    if (this.proxyState != null) {
      return;
    }
    // The context is thread-local, so the proxy has to be constructed on the thread that filled
    // it.
    final BaseRealm.ProxyThreadContext context = BaseRealm.ProxyThreadLocal.get();
    columnInfo = (ColumnInfo) context.columnInfo;
    proxyState = new ProxyState<RetailerRecord>(this);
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
  public String getId() {
    // checkIfValid runs before the read, so a realm that is no longer valid fails here; every
    // getter follows the same order.
    proxyState.realm.checkIfValid();
    return proxyState.row.getString(columnInfo.idIndex);
  }

  @Override
  public void setId(String value) {
    if (proxyState.underConstruction) {
      // default value of the primary key is always ignored.
      return;
    }

    proxyState.realm.checkIfValid();
    // Outside construction this always throws after the validity check, so the id is fixed once
    // the row exists; copy and insert set it when they create the row.
    throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
  }

  @Override
  public String getName() {
    proxyState.realm.checkIfValid();
    return proxyState.row.getString(columnInfo.nameIndex);
  }

  @Override
  public void setName(String value) {
    if (proxyState.underConstruction) {
      // With acceptDefaultValue false, as copyOrUpdate and copy set it, a value given during
      // construction is dropped.
      if (!proxyState.acceptDefaultValue) {
        return;
      }
      final Row row = proxyState.row;
      // Null is rejected in both branches, matching the required flag the schema gives name.
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'name' to null.");
      }
      // The construction branch writes through the table by row index and passes true as the
      // default-value flag.
      row.getTable().setString(columnInfo.nameIndex, row.getIndex(), value, true);
      return;
    }

    proxyState.realm.checkIfValid();
    if (value == null) {
      throw new IllegalArgumentException("Trying to set non-nullable field 'name' to null.");
    }
    proxyState.row.setString(columnInfo.nameIndex, value);
  }

  @Override
  public boolean isUserLinked() {
    proxyState.realm.checkIfValid();
    return proxyState.row.getBoolean(columnInfo.isUserLinkedIndex);
  }

  @Override
  public void setLinked(boolean value) {
    // Writes the isUserLinked column; booleans need no null check because a primitive cannot be
    // null.
    if (proxyState.underConstruction) {
      if (!proxyState.acceptDefaultValue) {
        return;
      }
      final Row row = proxyState.row;
      row.getTable().setBoolean(columnInfo.isUserLinkedIndex, row.getIndex(), value, true);
      return;
    }

    proxyState.realm.checkIfValid();
    proxyState.row.setBoolean(columnInfo.isUserLinkedIndex, value);
  }

  @Override
  public String getStoreNameAlias() {
    proxyState.realm.checkIfValid();
    return proxyState.row.getString(columnInfo.storeNameAliasIndex);
  }

  @Override
  public void setStoreNameAlias(String value) {
    // Same pattern as setName, applied to the storeNameAlias column.
    if (proxyState.underConstruction) {
      if (!proxyState.acceptDefaultValue) {
        return;
      }
      final Row row = proxyState.row;
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'storeNameAlias' to null.");
      }
      row.getTable().setString(columnInfo.storeNameAliasIndex, row.getIndex(), value, true);
      return;
    }

    proxyState.realm.checkIfValid();
    if (value == null) {
      throw new IllegalArgumentException("Trying to set non-nullable field 'storeNameAlias' to null.");
    }
    proxyState.row.setString(columnInfo.storeNameAliasIndex, value);
  }

  @Override
  public boolean isUnlistedStore() {
    proxyState.realm.checkIfValid();
    return proxyState.row.getBoolean(columnInfo.isUnlistedStoreIndex);
  }

  @Override
  public void setUnlistedStore(boolean value) {
    if (proxyState.underConstruction) {
      if (!proxyState.acceptDefaultValue) {
        return;
      }
      final Row row = proxyState.row;
      row.getTable().setBoolean(columnInfo.isUnlistedStoreIndex, row.getIndex(), value, true);
      return;
    }

    proxyState.realm.checkIfValid();
    proxyState.row.setBoolean(columnInfo.isUnlistedStoreIndex, value);
  }

  @Override
  public String getJsonModel() {
    proxyState.realm.checkIfValid();
    return proxyState.row.getString(columnInfo.jsonModelIndex);
  }

  @Override
  public void setJsonModel(String value) {
    // Same pattern as setName, applied to the jsonModel column.
    if (proxyState.underConstruction) {
      if (!proxyState.acceptDefaultValue) {
        return;
      }
      final Row row = proxyState.row;
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'jsonModel' to null.");
      }
      row.getTable().setString(columnInfo.jsonModelIndex, row.getIndex(), value, true);
      return;
    }

    proxyState.realm.checkIfValid();
    if (value == null) {
      throw new IllegalArgumentException("Trying to set non-nullable field 'jsonModel' to null.");
    }
    proxyState.row.setString(columnInfo.jsonModelIndex, value);
  }

  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    // Each addPersistedProperty takes name, type, primary-key, indexed and required flags: id is
    // the string primary key, indexed and required, and the other five are required but not
    // indexed.
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RetailerDatabaseModel", 6, 0);
    builder.addPersistedProperty("id", RealmFieldType.STRING, true, true, true);
    builder.addPersistedProperty("name", RealmFieldType.STRING, false, false, true);
    builder.addPersistedProperty("isUserLinked", RealmFieldType.BOOLEAN, false, false, true);
    builder.addPersistedProperty("storeNameAlias", RealmFieldType.STRING, false, false, true);
    builder.addPersistedProperty("isUnlistedStore", RealmFieldType.BOOLEAN, false, false, true);
    builder.addPersistedProperty("jsonModel", RealmFieldType.STRING, false, false, true);
    return builder.build();
  }

  /**
   * Resolves this table's column indices from the given schema.
   */
  public static ColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
    return new ColumnInfo(schemaInfo);
  }

  /**
   * Maps each field to its column index in the open file; the indices come from the schema by
   * name, not from declaration order.
   */
  public static final class ColumnInfo extends ColumnInfoBase {
    public long idIndex;
    public long nameIndex;
    public long isUserLinkedIndex;
    public long storeNameAliasIndex;
    public long isUnlistedStoreIndex;
    public long jsonModelIndex;
    /**
     * Highest column index in the table, used to size each OsObjectBuilder.
     */
    public long maxColumnIndexValue;

    public ColumnInfo(OsSchemaInfo schemaInfo) {
      // Room for the six columns registered below.
      super(6);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("RetailerDatabaseModel");
      this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
      this.nameIndex = addColumnDetails("name", "name", objectSchemaInfo);
      this.isUserLinkedIndex = addColumnDetails("isUserLinked", "isUserLinked", objectSchemaInfo);
      this.storeNameAliasIndex = addColumnDetails("storeNameAlias", "storeNameAlias", objectSchemaInfo);
      this.isUnlistedStoreIndex = addColumnDetails("isUnlistedStore", "isUnlistedStore", objectSchemaInfo);
      this.jsonModelIndex = addColumnDetails("jsonModel", "jsonModel", objectSchemaInfo);
      this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
    }

    @Override
    public final void copy(ColumnInfoBase rawSrc, ColumnInfoBase rawDst) {
      final ColumnInfo src = (ColumnInfo) rawSrc;
      final ColumnInfo dst = (ColumnInfo) rawDst;
      dst.idIndex = src.idIndex;
      dst.nameIndex = src.nameIndex;
      dst.isUserLinkedIndex = src.isUserLinkedIndex;
      dst.storeNameAliasIndex = src.storeNameAliasIndex;
      dst.isUnlistedStoreIndex = src.isUnlistedStoreIndex;
      dst.jsonModelIndex = src.jsonModelIndex;
      dst.maxColumnIndexValue = src.maxColumnIndexValue;
    }
  }

  /**
   * Writes all six of newObject's values onto the row copyOrUpdate found and returns the proxy
   * already bound to that row; the id written matches, since the row was found by it.
   */
  private static RetailerRecord update(Realm realm, ColumnInfo columnInfo, RetailerRecord realmObject, RetailerRecord newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    final Table table = realm.schema.getTable(RetailerRecord.class);
    final OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

    builder.addString(columnInfo.idIndex, newObject.getId());
    builder.addString(columnInfo.nameIndex, newObject.getName());
    builder.addBoolean(columnInfo.isUserLinkedIndex, newObject.isUserLinked());
    builder.addString(columnInfo.storeNameAliasIndex, newObject.getStoreNameAlias());
    builder.addBoolean(columnInfo.isUnlistedStoreIndex, newObject.isUnlistedStore());
    builder.addString(columnInfo.jsonModelIndex, newObject.getJsonModel());

    // Applies the collected values to the existing row, with the given import flags, instead of
    // creating a new one.
    builder.updateExistingObject();
    return realmObject;
  }

  @Override
  public String toString() {
    // An invalid object gets a fixed string before any getter touches its row.
    if (!RealmObjectValidity.isValid(this)) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = new StringBuilder("RetailerDatabaseModel = proxy[");
    stringBuilder.append("");
    stringBuilder.append(getId());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{name:");
    stringBuilder.append(getName());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{isUserLinked:");
    stringBuilder.append(isUserLinked());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{storeNameAlias:");
    stringBuilder.append(getStoreNameAlias());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{isUnlistedStore:");
    stringBuilder.append(isUnlistedStore());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{jsonModel:");
    stringBuilder.append(getJsonModel());
    stringBuilder.append("");
    stringBuilder.append("");
    return stringBuilder.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires the exact proxy class, so a proxy never equals a plain RetailerRecord even with
    // identical field values.
    if (o == null || RetailerDatabaseModelProxy.class != o.getClass()) {
      return false;
    }
    RetailerDatabaseModelProxy other = (RetailerDatabaseModelProxy) o;

    // Two proxies are equal when they point at the same row: same realm file path, same table name
    // and same row index; field values are not compared.
    String path = proxyState.realm.configuration.path;
    String otherPath = other.proxyState.realm.configuration.path;
    if (path != null ? !path.equals(otherPath) : otherPath != null) {
      return false;
    }

    String tableName = proxyState.row.getTable().getName();
    String otherTableName = other.proxyState.row.getTable().getName();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) {
      return false;
    }

    return proxyState.row.getIndex() == other.proxyState.row.getIndex();
  }

  @Override
  public int hashCode() {
    // Hashes the same three parts equals compares, so equal proxies get the same hash code.
    String path = proxyState.realm.configuration.path;
    String tableName = proxyState.row.getTable().getName();
    long rowIndex = proxyState.row.getIndex();

    int result = 17;
    result = 31 * result + (path != null ? path.hashCode() : 0);
    result = 31 * result + (tableName != null ? tableName.hashCode() : 0);
    // Folds the long row index into an int by xoring its halves: for 2^32 + 3 the xor gives 2^32 +
    // 2, and the cast keeps 2.
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  /**
   * Returns the managed counterpart of object. With update false it always ends in copy, which
   * creates a new row; with update true it first looks for a row with the same id and overwrites
   * it through update if found, or falls back to copy if not.
   */
  public static RetailerRecord copyOrUpdate(Realm realm, ColumnInfo columnInfo, RetailerRecord object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
    boolean canCreate = update;
    if (object instanceof RealmObjectProxy) {
      final RealmObjectProxy objectProxy = (RealmObjectProxy) object;
      final BaseRealm otherRealm = objectProxy.getProxyState().realm;
      if (otherRealm != null) {
        // A managed object from another thread's realm is rejected, and one already in this realm
        // file is returned unchanged without any copy.
        if (otherRealm.threadId != realm.threadId) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
              " threads cannot be copied into this Realm instance.");
        }
        if (otherRealm.configuration.path.equals(realm.configuration.path)) {
          return object;
        }
      }
    }
    final BaseRealm.ProxyThreadContext threadContext = BaseRealm.ProxyThreadLocal.get();

    // The cache maps source objects to proxies already made in this operation, so the same source
    // object always yields one proxy.
    RealmObjectProxy cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (RetailerRecord) cachedRealmObject;
    }
    RetailerRecord realmObject = null;
    if (canCreate) {
      Table table = realm.schema.getTable(RetailerRecord.class);
      long pkColumnIndex = columnInfo.idIndex;
      String value = object.getId();
      // Looks up an existing row by primary key; only a match keeps canCreate true.
      long rowIndex = table.findFirstString(pkColumnIndex, value);
      if (rowIndex != Table.NO_MATCH) {
        // Fills the context the constructor reads; the finally clears it even if construction
        // throws, so no stale row is left for the next proxy on this thread.
        try {
          threadContext.realm = realm;
          threadContext.row = table.getUncheckedRow(rowIndex);
          threadContext.columnInfo = columnInfo;
          threadContext.acceptDefaultValue = false;
          threadContext.excludeFields = Collections.<String> emptyList();
          realmObject = new RetailerDatabaseModelProxy();
          // Cached before update runs, so a later lookup of the same object reuses this proxy.
          cache.put(object, (RealmObjectProxy) realmObject);
        } finally {
          threadContext.clear();
        }
      } else {
        // No row has this id, so the object goes to copy and is inserted as a new row.
        canCreate = false;
      }
    }

    // Here canCreate means a row with this id was found and realmObject is bound to it.
    if (canCreate) {
      return update(realm, columnInfo, realmObject, object, cache, flags);
    } else {
      return copy(realm, columnInfo, object, update, cache, flags);
    }
  }

  /**
   * Creates a new row holding newObject's six values and returns a proxy bound to it, unless the
   * cache already holds a proxy for newObject.
   */
  private static RetailerRecord copy(Realm realm, ColumnInfo columnInfo, RetailerRecord newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (RetailerRecord) cachedRealmObject;
    }

    final Table table = realm.schema.getTable(RetailerRecord.class);
    final OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

    builder.addString(columnInfo.idIndex, newObject.getId());
    builder.addString(columnInfo.nameIndex, newObject.getName());
    builder.addBoolean(columnInfo.isUserLinkedIndex, newObject.isUserLinked());
    builder.addString(columnInfo.storeNameAliasIndex, newObject.getStoreNameAlias());
    builder.addBoolean(columnInfo.isUnlistedStoreIndex, newObject.isUnlistedStore());
    builder.addString(columnInfo.jsonModelIndex, newObject.getJsonModel());

    // Inserts the row; the id added above becomes its primary key.
    UncheckedRow row = builder.createNewObject();

    // Wrap the new row in a proxy bound to this realm
    final BaseRealm.ProxyThreadContext threadContext = BaseRealm.ProxyThreadLocal.get();
    RealmSchema schema = realm.getSchema();
    schema.checkIndices();
    // The column info for the proxy is fetched from the schema after checkIndices, not taken from
    // the columnInfo argument.
    ColumnInfoBase rowColumnInfo = schema.columnIndices.getColumnInfo(RetailerRecord.class);
    threadContext.realm = realm;
    threadContext.row = row;
    threadContext.columnInfo = rowColumnInfo;
    threadContext.acceptDefaultValue = false;
    threadContext.excludeFields = Collections.<String> emptyList();
    RetailerDatabaseModelProxy proxy = new RetailerDatabaseModelProxy();
    // Cleared right after construction so the next proxy built on this thread does not pick up
    // this row.
    threadContext.clear();
    // Cached so later references to newObject in the same operation reuse this proxy.
    cache.put(newObject, proxy);
    return proxy;
  }

  /**
   * Writes object into this realm without making a proxy and returns its row index; the cache
   * records the row for each written object.
   */
  public static long insert(Realm realm, RetailerRecord object, Map<RealmModel,Long> cache) {
    // An object already managed by this realm file is not written again; its current row index is
    // returned.
    if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).getProxyState().realm != null && ((RealmObjectProxy)object).getProxyState().realm.configuration.path.equals(realm.configuration.path)) {
      return ((RealmObjectProxy)object).getProxyState().row.getIndex();
    }
    Table table = realm.schema.getTable(RetailerRecord.class);
    long tableNativePtr = table.getNativePtr();
    RealmSchema schema = realm.schema;
    schema.checkIndices();
    ColumnInfo columnInfo = (ColumnInfo) schema.columnIndices.getColumnInfo(RetailerRecord.class);
    long pkColumnIndex = columnInfo.idIndex;
    String primaryKeyValue = object.getId();
    long rowIndex = Table.NO_MATCH;
    // A null id skips the lookup, so createRowWithPrimaryKey is called with null.
    if (primaryKeyValue != null) {
      rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
    }
    // Reuses the row that already has this id, so inserting the same id twice rewrites one row
    // instead of adding a second.
    if (rowIndex == Table.NO_MATCH) {
      rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
    }
    // Recorded before the fields are written.
    cache.put(object, rowIndex);
    String realmGet$name = object.getName();
    if (realmGet$name != null) {
      // The trailing false writes these as ordinary values, not defaults; a null string is written
      // with nativeSetNull instead.
      Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.nameIndex, rowIndex, false);
    }
    Table.nativeSetBoolean(tableNativePtr, columnInfo.isUserLinkedIndex, rowIndex, object.isUserLinked(), false);
    String storeNameAlias = object.getStoreNameAlias();
    if (storeNameAlias != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.storeNameAliasIndex, rowIndex, storeNameAlias, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.storeNameAliasIndex, rowIndex, false);
    }
    Table.nativeSetBoolean(tableNativePtr, columnInfo.isUnlistedStoreIndex, rowIndex, object.isUnlistedStore(), false);
    String realmGet$jsonModel = object.getJsonModel();
    if (realmGet$jsonModel != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.jsonModelIndex, rowIndex, realmGet$jsonModel, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.jsonModelIndex, rowIndex, false);
    }
    // The same index is returned whether the row was found or newly created.
    return rowIndex;
  }

}
