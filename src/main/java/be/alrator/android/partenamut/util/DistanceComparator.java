/*
 * Orders agencies by ascending distance, nearest first; equal distances compare as 0.
 */
package be.alrator.android.partenamut.util;

import be.alrator.android.partenamut.domain.Agence;

import java.util.Comparator;

public class DistanceComparator implements Comparator<Agence> {

	@Override
	public int compare(Agence lhs, Agence rhs) {
		if(lhs.getDistance() < rhs.getDistance())
			return -1;
		else if(lhs.getDistance() > rhs.getDistance())
			return 1;
		else return 0;
	}
}
