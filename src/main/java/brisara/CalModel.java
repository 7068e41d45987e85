/*
 * Holds the year and month that CalBox creates on each setCalendar.
 */
package brisara;

/**
 * カレンダーに表示する年月。month は 1～12。
 */
public class CalModel {
	int year;
	int month;

	public CalModel(int year, int month){
		this.year = year;
		this.month = month;
	}
}
