/*
 * An empty interface that marks a type and adds no methods.
 */
package app.category.cache;

public interface RewardRealmMarker {
}
