/*
 * A public-field summary of one save slot: whether it exists, the class type and level, the score,
 * and a save time split into separate year-to-second integers.
 */
package ch.kingdoms.ndk.data;

public class SaveSlotInfo {

	public boolean exist;
	
	public short classType;
	public short classLv;
	public int score;
	
	public int year;
	public int month;
	public int day;
	public int hour;
	public int min;
	public int sec;
	
	public SaveSlotInfo( boolean exist, short classType, short classLv, int score, int year, int month, int day, int hour, int min, int sec)
	{
		this.exist = exist;
		
		this.classType = classType;
		this.classLv = classLv;
		this.score = score;
		
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.min = min;
		this.sec = sec;
	}
	
}
