/*
 * Fixes tab positions 0 to 3, counted by TABS_COUNT. PAGE_PARTENAIR is -1, outside that range.
 */
package be.alrator.android.partenamut.adapters;

public interface TabsOrder {

	public static final int PAGE_PARTENAIR = -1;
	public static final int PAGE_LOGIN = 0;
	public static final int PAGE_AGENCES = 1;
	public static final int PAGE_CONTACT = 2;
	public static final int PAGE_EMERGENCIES = 3;
	public static final int TABS_COUNT = 4;
}
