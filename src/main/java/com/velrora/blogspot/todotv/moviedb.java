package com.velrora.blogspot.todotv;

/**
 * One saved show: its tvdb id, its name, and the "year" text (the year, or the episode summary
 * that MyShows stores after an update).
 */
public class moviedb {

	int id;
	String name, year;

	public moviedb(int id, String name, String year) {
		this.id = id;
		this.name = name;
		this.year = year;
	}

	public int getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getYear() {
		return year;
	}
}
