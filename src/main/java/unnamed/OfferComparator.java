/*
 * Ascending comparator whose order picks the element type and key. Orders 0 to 3 compare reward
 * offer ids, 4 and 5 retailer model names, and 6 to 8 grid UI model names. Cases with the same
 * type sort identically.
 */
package unnamed;

import com.obletix.ciapp.account.model.ShoppingTransactionModel;
import com.obletix.ciapp.retailers.model.RetailerModel;

import app.ui.components.RetailerGridContentUIModel;

import java.util.Comparator;

public final class OfferComparator<T> implements Comparator<T> {
	/**
	 * Must match the element type being sorted, or the casts fail with ClassCastException.
	 */
	public final int order;

	@Override
	public final int compare(T left, T right) {
		switch (this.order) {
			case 0 :
				// compareValues puts a null offer id before any non-null one.
				return kotlin.comparisons.ComparisonsKt.compareValues(((ShoppingTransactionModel.Reward) left).getOfferId(), ((ShoppingTransactionModel.Reward) right).getOfferId());
			case 1 :
				return kotlin.comparisons.ComparisonsKt.compareValues(((ShoppingTransactionModel.Reward) left).getOfferId(), ((ShoppingTransactionModel.Reward) right).getOfferId());
			case 2 :
				return kotlin.comparisons.ComparisonsKt.compareValues(((ShoppingTransactionModel.Reward) left).getOfferId(), ((ShoppingTransactionModel.Reward) right).getOfferId());
			case 3 :
				return kotlin.comparisons.ComparisonsKt.compareValues(((ShoppingTransactionModel.Reward) left).getOfferId(), ((ShoppingTransactionModel.Reward) right).getOfferId());
			case 4 :
				// Names compare by String natural order, so "Zeta" sorts before "alpha" because
				// uppercase letters rank first.
				return kotlin.comparisons.ComparisonsKt.compareValues(((RetailerModel) left).getName(), ((RetailerModel) right).getName());
			case 5 :
				return kotlin.comparisons.ComparisonsKt.compareValues(((RetailerModel) left).getName(), ((RetailerModel) right).getName());
			case 6 :
				return kotlin.comparisons.ComparisonsKt.compareValues(((RetailerGridContentUIModel) left).getName(), ((RetailerGridContentUIModel) right).getName());
			case 7 :
				return kotlin.comparisons.ComparisonsKt.compareValues(((RetailerGridContentUIModel) left).getName(), ((RetailerGridContentUIModel) right).getName());
			case 8 :
				return kotlin.comparisons.ComparisonsKt.compareValues(((RetailerGridContentUIModel) left).getName(), ((RetailerGridContentUIModel) right).getName());
			default:
				// Any order outside 0 to 8 throws NullPointerException.
				throw null;
		}
	}

	public OfferComparator(int i) {
		this.order = i;
	}
}
