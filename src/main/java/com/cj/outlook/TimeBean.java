/*
 * Holds an hour and a minute with no range checks, so an hour of 24 or 25 produced by clipping is
 * kept as is. Compares two times hour first, then minute.
 */
package com.cj.outlook;

public class TimeBean {
	private int hour;
	private int minute;
	
	public TimeBean() {
	}
	
	public void setHour(int hour) {
		this.hour = hour;
	}
	
	public int getHour() {
		return hour;
	}
	
	public void setMinute(int minute) {
		this.minute = minute;
	}
	
	public int getMinute() {
		return minute;
	}
	
	public boolean sameTime(TimeBean tb) {
		return (this.hour == tb.getHour()) && (this.minute == tb.getMinute());
	}
	
	/**
	 * Also true for equal times, so it means at or after, while beforeTime below means strictly
	 * before.
	 */
	public boolean afterTime(TimeBean tb) {
		if(this.hour < tb.getHour()) return false;
		if(this.hour > tb.getHour()) return true;
		if(this.minute < tb.getMinute()) return false;
		return true;
	}
	
	public boolean beforeTime(TimeBean tb) {
		if(this.hour < tb.getHour()) return true;
		if(this.hour > tb.getHour()) return false;
		if(this.minute < tb.getMinute()) return true;
		return false;
	}
	
	/**
	 * Same as afterTime, so moreThan includes equality; lessThan means strictly before.
	 */
	public boolean moreThan(TimeBean tb) {
		return afterTime(tb);
	}
	
	public boolean lessThan(TimeBean tb) {
		return !afterTime(tb);
	}
}
