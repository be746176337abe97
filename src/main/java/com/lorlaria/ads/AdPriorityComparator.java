/*
 * Sorts adverts with the highest priority first, returning 1 when the left ad's priority is lower,
 * -1 when it is higher and 0 when equal; Collections.sort is stable, so equal priorities keep
 * their order.
 */
package com.lorlaria.ads;

import com.lorlaria.sdk.model.Advert;

import java.util.Comparator;

/**
 * Orders the cached ads by descending priority.
 */
final class AdPriorityComparator implements Comparator  {

	final AdCache owner;

	AdPriorityComparator(AdCache owner) {
		this.owner = owner;
	}

	@Override
	final public int compare(Object lhs, Object rhs) {
		final Advert ad1 = (Advert)lhs;
		final Advert ad2 = (Advert)rhs;
		if (ad1.getPriority() < ad2.getPriority())
			return 1;
		else if (ad1.getPriority() == ad2.getPriority())
			return 0;
		else if (ad1.getPriority() > ad2.getPriority())
			return -1;

		return 0;
	}
}
