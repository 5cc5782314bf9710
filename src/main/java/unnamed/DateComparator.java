/*
 * Sorts by date newest first. order 0 compares the second element of Pair values as Dates, and
 * order 1 compares offer activation dates.
 */
package unnamed;

import com.obletix.ciapp.rebates.model.OfferModel;

import java.util.Comparator;
import java.util.Date;

import kotlin.Pair;

public final class DateComparator<T> implements Comparator<T> {
	public final int order;

	@Override
	public final int compare(T left, T right) {
		switch (this.order) {
			case 0 :
				// Arguments are swapped to reverse the order; compareValues ranks null lowest, so
				// a null date sorts after any real date.
				return kotlin.comparisons.ComparisonsKt.compareValues((Date) ((Pair) right).second, (Date) ((Pair) left).second);
			case 1 :
				return kotlin.comparisons.ComparisonsKt.compareValues(((OfferModel) right).getActivationDate(), ((OfferModel) left).getActivationDate());
			default:
				// Any other order throws NullPointerException.
				throw null;
		}
	}

	public DateComparator(int i) {
		this.order = i;
	}
}
