/*
 * Read-only view of an offer's UPC record: three strings and two flags.
 */
package app.category.cache;

public interface OfferUpcDatabaseFields {
    String getOfferId();

    String getUpcType();

    String getUpcs();

    boolean isUpcBasedOffer();

    boolean isUpcCountExceededThreshold();
}
