/*
 * Read accessors for the six stored retailer fields, implemented by RetailerDatabaseModelProxy.
 */
package app.category.cache;

public interface RetailerDatabaseFields {
    String getId();

    String getName();

    boolean isUserLinked();

    String getStoreNameAlias();

    boolean isUnlistedStore();

    String getJsonModel();

}
