/*
 * Read accessors for a payout transaction's id, trip date, amount and status.
 */
package app.category.cache;

public interface PayoutTransactionFields {

    public String getId();

    public long getTripDate();
    public double getAmount();
    public String getStatus();
}
