/*
 * Public-field record with no methods: a time string, one int per weekday, and id, type and uid.
 */
package com.welsanex.candylepu.model;

public class Remind {
	public String time;
	public int monday;
	public int tuesday;
	public int wednesday;
	public int thursday;
	public int friday;
	public int saturday;
	public int sunday;
	public int id;
	public int type;
	public String uid;
}
