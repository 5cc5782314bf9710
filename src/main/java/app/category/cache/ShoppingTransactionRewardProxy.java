/*
 * Maps RewardEntry objects onto rows of a Realm table with eight string columns, looked up by the
 * column keys held in ColumnInfo. Each getter and post-construction setter checks that the realm
 * is still valid, then reads or writes the row held in proxyState. A proxy takes its realm, row
 * and column info from the thread's object context, which copyOrUpdate fills just before
 * constructing one and clears right after. copyOrUpdate creates a row through OsObjectBuilder and
 * returns a bound proxy, while insert writes a new row through native table calls and returns only
 * its index. Equality and hashing depend on realm path, table name and row index, not on field
 * values.
 */
package app.category.cache;

import account.storage.entry.RewardEntry;
import app.category.cache.internal.ColumnInfoBase;
import app.category.cache.internal.RealmObjectProxy;
import app.category.cache.internal.Row;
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

public class ShoppingTransactionRewardProxy extends RewardEntry
        implements RealmObjectProxy, OfferRewardFields {
    /**
     * Built once when the class loads; it lists the persisted properties that ColumnInfo later
     * resolves by name.
     */
    public static final OsObjectSchemaInfo SCHEMA_INFO = createExpectedObjectSchemaInfo();

    /**
     * Null until realm$injectObjectContext runs; every accessor dereferences it, so a proxy is
     * only usable once it is bound.
     */
    public ColumnInfo             columnInfo;
    /**
     * Carries the realm, the row and the construction flags that decide which branch each setter
     * takes.
     */
    public ProxyState<RewardEntry> proxyState;

    /**
     * The empty strings and null passed up are placeholders, because reads go to the bound row
     * rather than to the superclass values. The object context must already be filled, as
     * copyOrUpdate does, or injection has no row to bind.
     */
    public ShoppingTransactionRewardProxy() {
        super("", "", "","", "", "", null, "");
        realm$injectObjectContext();
        realm$injectObjectContext();
        // From here on underConstruction is false, so setters take the validated row-write branch.
        proxyState.setConstructionFinished();
    }

    /**
     * Each getter follows this pattern: checkIfValid guards against a closed or invalid realm,
     * then the value is read straight from the row at this column's key, so nothing is cached on
     * the proxy.
     */
    @Override public String getOfferId() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.offerIdColumn);
    }

    @Override public String getOfferBrand() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.offerBrandColumn);
    }

    @Override public String getOfferSummary() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.offerSummaryColumn);
    }

    @Override public String getOfferDescription() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.offerDescriptionColumn);
    }

    @Override public String getOfferType() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.offerTypeColumn);
    }

    @Override public String getOfferImage() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.offerImageColumn);
    }

    /**
     * This is the one column the schema marks as not required, so this getter may return null.
     */
    @Override public String getOfferPurchaseCondition() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.offerPurchaseConditionColumn);
    }

    @Override public String getRewardStatus() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.rewardStatusColumn);
    }

    /**
     * While the proxy is under construction, a write is dropped unless acceptDefaultValue is set.
     * copyOrUpdate sets it to false, so a call made during that construction returns at once and
     * leaves the row untouched.
     */
    @Override public void setOfferId(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }

            // During construction the write goes through the row's table with the row index, not
            // through the row itself.
            Row row = proxyState.row;

            // offerId is a required column, so null is rejected before anything is written.
            if (value == null) {
                throw new IllegalArgumentException(
                        "Trying to set non-nullable field 'offerId' to null.");
            }

            row.getTable().setString(columnInfo.offerIdColumn, row.getIndex(), value, true);
        }
        else {
            // After construction, validity is checked first, so a closed realm fails before the
            // null check runs.
            proxyState.realm.checkIfValid();

            if (value == null) {
                throw new IllegalArgumentException(
                        "Trying to set non-nullable field 'offerId' to null.");
            }

            proxyState.row.setString(columnInfo.offerIdColumn, value);
        }
    }

    /**
     * Same two-branch logic as setOfferId, applied to the offerBrand column.
     */
    @Override public void setOfferBrand(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }

            Row row = proxyState.row;

            if (value == null) {
                throw new IllegalArgumentException(
                        "Trying to set non-nullable field 'offerBrand' to null.");
            }

            row.getTable().setString(columnInfo.offerBrandColumn, row.getIndex(), value, true);
        }
        else {
            proxyState.realm.checkIfValid();

            if (value == null) {
                throw new IllegalArgumentException(
                        "Trying to set non-nullable field 'offerBrand' to null.");
            }

            proxyState.row.setString(columnInfo.offerBrandColumn, value);
        }
    }

    /**
     * Same construction and validity handling as the other required string setters, applied to
     * offerSummary.
     */
    @Override public void setOfferSummary(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }

            Row row = proxyState.row;

            if (value == null) {
                throw new IllegalArgumentException(
                        "Trying to set non-nullable field 'offerSummary' to null.");
            }

            row.getTable().setString(columnInfo.offerSummaryColumn, row.getIndex(), value, true);
        }
        else {
            proxyState.realm.checkIfValid();

            if (value == null) {
                throw new IllegalArgumentException(
                        "Trying to set non-nullable field 'offerSummary' to null.");
            }

            proxyState.row.setString(columnInfo.offerSummaryColumn, value);
        }
    }

    /**
     * Same construction and validity handling as the other required string setters, applied to
     * offerDescription.
     */
    @Override public void setOfferDescription(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }

            Row row = proxyState.row;

            if (value == null) {
                throw new IllegalArgumentException(
                        "Trying to set non-nullable field 'offerDescription' to null.");
            }

            row.getTable().setString(columnInfo.offerDescriptionColumn, row.getIndex(), value, true);
        }
        else {
            proxyState.realm.checkIfValid();

            if (value == null) {
                throw new IllegalArgumentException(
                        "Trying to set non-nullable field 'offerDescription' to null.");
            }

            proxyState.row.setString(columnInfo.offerDescriptionColumn, value);
        }
    }

    /**
     * Same construction and validity handling as the other required string setters, applied to
     * offerType.
     */
    @Override public void setOfferType(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }

            Row row = proxyState.row;

            if (value == null) {
                throw new IllegalArgumentException(
                        "Trying to set non-nullable field 'offerType' to null.");
            }

            row.getTable().setString(columnInfo.offerTypeColumn, row.getIndex(), value, true);
        }
        else {
            proxyState.realm.checkIfValid();

            if (value == null) {
                throw new IllegalArgumentException(
                        "Trying to set non-nullable field 'offerType' to null.");
            }

            proxyState.row.setString(columnInfo.offerTypeColumn, value);
        }
    }

    /**
     * Same construction and validity handling as the other required string setters, applied to
     * offerImage.
     */
    @Override public void setOfferImage(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }

            Row row = proxyState.row;

            if (value == null) {
                throw new IllegalArgumentException(
                        "Trying to set non-nullable field 'offerImage' to null.");
            }

            row.getTable().setString(columnInfo.offerImageColumn, row.getIndex(), value, true);
        }
        else {
            proxyState.realm.checkIfValid();

            if (value == null) {
                throw new IllegalArgumentException(
                        "Trying to set non-nullable field 'offerImage' to null.");
            }

            proxyState.row.setString(columnInfo.offerImageColumn, value);
        }
    }

    /**
     * This is the only setter that accepts null, matching the nullable offerPurchaseCondition
     * property in the schema. Null clears the cell with setNull, and any other value is stored as
     * a string, in both branches.
     */
    @Override public void setOfferPurchaseCondition(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }

            Row row = proxyState.row;

            if (value == null) {
                row.getTable()
                        .setNull(columnInfo.offerPurchaseConditionColumn, row.getIndex(), true);
            }
            else {
                row.getTable()
                        .setString(columnInfo.offerPurchaseConditionColumn, row.getIndex(), value, true);
            }
        }
        else {
            proxyState.realm.checkIfValid();

            if (value == null) {
                proxyState.row.setNull(columnInfo.offerPurchaseConditionColumn);
            }
            else {
                proxyState.row.setString(columnInfo.offerPurchaseConditionColumn, value);
            }
        }
    }

    /**
     * Same construction and validity handling as the other required string setters, applied to
     * rewardStatus.
     */
    @Override public void setRewardStatus(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }

            Row row = proxyState.row;

            if (value == null) {
                throw new IllegalArgumentException(
                        "Trying to set non-nullable field 'rewardStatus' to null.");
            }

            row.getTable().setString(columnInfo.rewardStatusColumn, row.getIndex(), value, true);
        }
        else {
            proxyState.realm.checkIfValid();

            if (value == null) {
                throw new IllegalArgumentException(
                        "Trying to set non-nullable field 'rewardStatus' to null.");
            }

            proxyState.row.setString(columnInfo.rewardStatusColumn, value);
        }
    }

    /**
     * Binds the proxy to whatever the thread-local object context holds at the moment it is
     * called.
     */
    @Override public void realm$injectObjectContext() {
        // Once proxyState exists, a repeat call returns here, so the first binding stays in place.
        if (proxyState != null) {
            return;
        }

        // The context is shared per thread and must be filled by the caller before construction.
        // Its columnInfo is cast to this class's ColumnInfo, so a context holding another type's
        // info throws ClassCastException.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        columnInfo = (ColumnInfo) context.columnInfo;
        proxyState = new ProxyState<>(this);
        proxyState.realm = context.realm;
        proxyState.row = context.row;
        proxyState.acceptDefaultValue = context.acceptDefaultValue;
        proxyState.excludeFields = context.excludedFields;

    }

    /**
     * Lets other code reach the realm and row behind any RealmObjectProxy, as copyOrUpdate and
     * insert do below.
     */
    @Override public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Returns a proxy bound to a row in the given realm for the object's eight values. An object
     * already managed by a realm at the same canonical path is returned as it is. The cache stops
     * an object that has already been copied in this run from producing a second row.
     */
    public static RewardEntry copyOrUpdate(final Realm realm, final ColumnInfo columnInfo,
            final RewardEntry object, final boolean update, final Map<RealmModel, RealmObjectProxy> cache,
            Set<ImportFlag> flags) {
        final boolean isManaged = object instanceof RealmObjectProxy;
        // A proxy whose realm is null is not attached to any realm, so it is copied like a plain
        // object.
        if (isManaged && ((RealmObjectProxy) object).realmGet$proxyState().realm != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().realm;
            // Managed objects can only be copied on the thread that owns their realm, so a
            // mismatch throws before any row is written.
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in "
                        + "other threads cannot be copied into this Realm instance.");
            }
            // The same canonical path means the object already lives in this realm, so no copy is
            // made.
            if (otherRealm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext threadContext = BaseRealm.objectContext.get();
        // Cache hit: this object was already copied earlier in the same operation, so the existing
        // proxy is reused.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (RewardEntry) cachedRealmObject;
        }

        RewardEntry realmObject;
        RealmObjectProxy realmObjectRaw = cache.get(object);
        if (realmObjectRaw != null) {
            realmObject = (RewardEntry) realmObjectRaw;
        } else {
            // Each of the eight values is added at its column key, and createNewObject then writes
            // them as one new row.
            final Table table = realm.schema.getTable(RewardEntry.class);
            // maxColumnIndex comes from ColumnInfo and sizes the builder for this table's columns.
            OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
            builder.addString(columnInfo.offerIdColumn, object.getOfferId());
            builder.addString(columnInfo.offerBrandColumn, object.getOfferBrand());
            builder.addString(columnInfo.offerSummaryColumn, object.getOfferSummary());
            builder.addString(columnInfo.offerDescriptionColumn, object.getOfferDescription());
            builder.addString(columnInfo.offerTypeColumn, object.getOfferType());
            builder.addString(columnInfo.offerImageColumn, object.getOfferImage());
            builder.addString(columnInfo.offerPurchaseConditionColumn, object.getOfferPurchaseCondition());
            builder.addString(columnInfo.rewardStatusColumn, object.getRewardStatus());
            UncheckedRow row = builder.createNewObject();

            // Bind the new row to a proxy instance through the thread's object context
            final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
            // checkIndices runs before the lookup so that the column info read from the schema is
            // current.
            RealmSchema schema = realm.getSchema();
            schema.checkIndices();
            ColumnInfoBase rowColumnInfo = schema.columnIndices.getColumnInfo(RewardEntry.class);
            List<String> excludedFields = Collections.emptyList();
            objectContext.realm = realm;
            objectContext.row = row;
            objectContext.columnInfo = rowColumnInfo;
            // With acceptDefaultValue false, any setter called while the new proxy is being
            // constructed is a no-op, so the values just written to the row are not overwritten.
            objectContext.acceptDefaultValue = false;
            objectContext.excludedFields = excludedFields;
            // The constructor reads the context filled above, so these assignments must come
            // before this line.
            realmObject = new ShoppingTransactionRewardProxy();
            // Clearing keeps a later proxy construction on this thread from binding to this row by
            // mistake.
            objectContext.clear();
            // Recorded under the source object so that a repeat reference in the same run maps to
            // this proxy.
            cache.put(object, (RealmObjectProxy) realmObject);
        }
        return realmObject;
    }

    /**
     * Writes the object's values into a new row without creating a proxy, and returns the row
     * index. A managed object from a realm at the same path is not written; its existing row index
     * is returned instead.
     */
    public static long insert(Realm realm, RewardEntry object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().realm != null &&
                ((RealmObjectProxy)object).realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {

            return ((RealmObjectProxy)object).realmGet$proxyState().row.getIndex();
        }

        // Column keys are fetched from the schema on each call rather than passed in, so
        // checkIndices runs first to keep them current.
        Table table = realm.schema.getTable(RewardEntry.class);
        long tableNativePtr = table.nativePtr;
        RealmSchema schema = realm.schema;
        schema.checkIndices();
        ColumnInfo columnInfo = (ColumnInfo) schema.columnIndices.getColumnInfo(RewardEntry.class);
        // The row is created empty and its cells are filled one by one below.
        long rowIndex = OsObject.createRow(table);
        // The index is cached before the fields are written, so later lookups of the same object
        // find this row.
        cache.put(object, rowIndex);

        // For each field, a null from the getter goes to nativeSetNull and any other value to
        // nativeSetString, at the same row index and column key.
        String realmGet$offerId = object.getOfferId();
        if (realmGet$offerId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.offerIdColumn, rowIndex, realmGet$offerId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.offerIdColumn, rowIndex, false);
        }

        String realmGet$offerBrand = object.getOfferBrand();
        if (realmGet$offerBrand != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.offerBrandColumn, rowIndex, realmGet$offerBrand, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.offerBrandColumn, rowIndex, false);
        }

        String realmGet$offerSummary = object.getOfferSummary();
        if (realmGet$offerSummary != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.offerSummaryColumn, rowIndex, realmGet$offerSummary, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.offerSummaryColumn, rowIndex, false);
        }

        String realmGet$offerDescription = object.getOfferDescription();
        if (realmGet$offerDescription != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.offerDescriptionColumn, rowIndex, realmGet$offerDescription, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.offerDescriptionColumn, rowIndex, false);
        }

        String realmGet$offerType = object.getOfferType();
        if (realmGet$offerType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.offerTypeColumn, rowIndex, realmGet$offerType, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.offerTypeColumn, rowIndex, false);
        }

        String realmGet$offerImage = object.getOfferImage();
        if (realmGet$offerImage != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.offerImageColumn, rowIndex, realmGet$offerImage, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.offerImageColumn, rowIndex, false);
        }

        String realmGet$offerPurchaseCondition = object.getOfferPurchaseCondition();
        if (realmGet$offerPurchaseCondition != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.offerPurchaseConditionColumn, rowIndex, realmGet$offerPurchaseCondition, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.offerPurchaseConditionColumn, rowIndex, false);
        }

        String realmGet$rewardStatus = object.getRewardStatus();
        if (realmGet$rewardStatus != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.rewardStatusColumn, rowIndex, realmGet$rewardStatus, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.rewardStatusColumn, rowIndex, false);
        }

        // For example, if createRow returned 12, the caller gets 12 and the cache maps the object
        // to 12.
        return rowIndex;
    }

    /**
     * Declares the class name, eight persisted properties and no computed ones. The last argument
     * of each call is the required flag: every column is required except offerPurchaseCondition,
     * which is why only that setter accepts null.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("ShoppingTransactionRewardDatabaseModel", 8, 0);
        builder.addPersistedProperty("offerId", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("offerBrand", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("offerSummary", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("offerDescription", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("offerType", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("offerImage", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("offerPurchaseCondition", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("rewardStatus", RealmFieldType.STRING, false, false, true);
        return builder.build();
    }

    /**
     * Resolves the column keys against the given schema info, which must contain the class name
     * used above.
     */
    public static ColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ColumnInfo(schemaInfo);
    }

    /**
     * Builds a string such as ShoppingTransactionRewardDatabaseModel =
     * proxy[{offerId:a1},{offerBrand:b},...,{rewardStatus:s}] with the eight fields in a fixed
     * order. An object that is no longer valid yields the fixed text Invalid object without
     * reading any field.
     */
    @Override public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ShoppingTransactionRewardDatabaseModel = proxy[");

        stringBuilder.append("{offerId:");
        stringBuilder.append(getOfferId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{offerBrand:");
        stringBuilder.append(getOfferBrand());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{offerSummary:");
        stringBuilder.append(getOfferSummary());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{offerDescription:");
        stringBuilder.append(getOfferDescription());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{offerType:");
        stringBuilder.append(getOfferType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{offerImage:");
        stringBuilder.append(getOfferImage());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{offerPurchaseCondition:");
        // A null purchase condition prints as the word null.
        stringBuilder.append(getOfferPurchaseCondition() != null ? getOfferPurchaseCondition() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rewardStatus:");
        stringBuilder.append(getRewardStatus());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Hashes the row's identity, not its contents, so two proxies for the same row hash alike.
     * Starting from 17, each part is folded in as 31 times the running result plus the part's
     * hash. The index is folded by XORing its high 32 bits into the low 32, so a row index of 5
     * contributes 5.
     */
    @Override public int hashCode() {
        String realmName = proxyState.realm.configuration.canonicalPath;
        String tableName = proxyState.row.getTable().getName();
        long rowIndex = proxyState.row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only when realm path, table name and row index all match, so equality
     * follows row identity, as hashCode does.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class must match, so a plain RewardEntry or a subclass is never equal to a
        // proxy.
        if (o == null || ShoppingTransactionRewardProxy.class != o.getClass()) return false;

        ShoppingTransactionRewardProxy aRealmDbShoppingTransactionReward = (ShoppingTransactionRewardProxy) o;

        String path = proxyState.realm.configuration.canonicalPath;
        String otherPath = aRealmDbShoppingTransactionReward.proxyState.realm.configuration.canonicalPath;
        // Null-safe comparison, in which two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.row.getTable().getName();
        String otherTableName = aRealmDbShoppingTransactionReward.proxyState.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.row.getIndex() != aRealmDbShoppingTransactionReward.proxyState.row.getIndex()) return false;

        return true;
    }

    /**
     * Holds the column key for each of the eight properties, plus the table's maxColumnIndex, as
     * resolved from a schema.
     */
    public static final class ColumnInfo extends ColumnInfoBase {
        public long maxColumnIndex;
        public long offerIdColumn;
        public long offerBrandColumn;
        public long offerSummaryColumn;
        public long offerDescriptionColumn;
        public long offerTypeColumn;
        public long offerImageColumn;
        public long offerPurchaseConditionColumn;
        public long rewardStatusColumn;

        public ColumnInfo(OsSchemaInfo schemaInfo) {
            // The 8 passed up matches the eight columns registered below.
            super(8);
            // Each column is found by its property name in this class's object schema, so the
            // names must match those in createExpectedObjectSchemaInfo.
            OsObjectSchemaInfo info = schemaInfo.getObjectSchemaInfo("ShoppingTransactionRewardDatabaseModel");
            this.offerIdColumn = addColumnDetails("offerId", "offerId", info);
            this.offerBrandColumn = addColumnDetails("offerBrand", "offerBrand", info);
            this.offerSummaryColumn = addColumnDetails("offerSummary", "offerSummary", info);
            this.offerDescriptionColumn = addColumnDetails("offerDescription", "offerDescription", info);
            this.offerTypeColumn = addColumnDetails("offerType", "offerType", info);
            this.offerImageColumn = addColumnDetails("offerImage", "offerImage", info);
            this.offerPurchaseConditionColumn = addColumnDetails("offerPurchaseCondition", "offerPurchaseCondition", info);
            this.rewardStatusColumn = addColumnDetails("rewardStatus", "rewardStatus", info);
            // Read after the columns are added; copyOrUpdate passes it to OsObjectBuilder.
            this.maxColumnIndex = info.getMaxColumnIndex();
        }

        /**
         * Overwrites every key in dst with the one in src, including maxColumnIndex. Both
         * arguments must be this ColumnInfo type, or the casts throw ClassCastException.
         */
        @Override
        public final void copy(ColumnInfoBase rawSrc,
                ColumnInfoBase rawDst) {
            final ColumnInfo src = (ColumnInfo) rawSrc;
            final ColumnInfo dst = (ColumnInfo) rawDst;
            dst.offerIdColumn = src.offerIdColumn;
            dst.offerBrandColumn = src.offerBrandColumn;
            dst.offerSummaryColumn = src.offerSummaryColumn;
            dst.offerDescriptionColumn = src.offerDescriptionColumn;
            dst.offerTypeColumn = src.offerTypeColumn;
            dst.offerImageColumn = src.offerImageColumn;
            dst.offerPurchaseConditionColumn = src.offerPurchaseConditionColumn;
            dst.rewardStatusColumn = src.rewardStatusColumn;
            dst.maxColumnIndex = src.maxColumnIndex;
        }
    }
}
