/*
 * Immutable holder for one purchasable item's store id, managed flag, database key and value.
 */
package ch.android.api.iap;

public class Product
{
	public final String ID;
	public final boolean isManagedItem;
	public final String DbKey;
	public final int value;
	
	public Product(String ID, boolean isManagedItem, String dbKey, int value)
	{
		this.ID = ID;
		this.isManagedItem = isManagedItem;
		this.DbKey = dbKey;
		this.value = value;
	}
}
