/*
 * Plain holder pairing a price string with a date given as separate year, month and day ints.
 */
package com.ixtalix.wjhealthy.datePick;

public class DayAndPrice {
	public int day;
	public String price;
	public int year;
	public int month;
	
	public DayAndPrice(String price,int year,int month,int day)
	{
		 this.price=price;
		 this.day=day;
		 this.year=year;
		 this.month=month;
	}
}
