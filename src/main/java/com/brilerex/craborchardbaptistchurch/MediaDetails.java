/*
 * Plain mutable holder for one media list entry: an icon drawable id and five strings; the full
 * constructor takes length before link.
 */
package com.brilerex.craborchardbaptistchurch;

public class MediaDetails {
	public int icon;
	public String title;
	public String message;
	public String date;
	public String link;
	public String length;


	public MediaDetails() {
	}

	public MediaDetails(int icon, String title, String message, String date, String length, String link) {
		this.icon = icon;
		this.title = title;
		this.message = message;
		this.date = date;
		this.link = link;
		this.length = length;

	}
}
