/*
 * Sorts OrderedNodePair values in ascending order of their order field; any other argument type
 * throws ClassCastException.
 */
package app.sort;

import java.io.Serializable;
import java.util.Comparator;

public final class OrderComparator implements Comparator, Serializable {

	@Override
	public int compare(Object o1, Object o2) {

		OrderedNodePair r1 = (OrderedNodePair) o1;
		OrderedNodePair r2 = (OrderedNodePair) o2;

		return r1.order - r2.order;
	}

}
