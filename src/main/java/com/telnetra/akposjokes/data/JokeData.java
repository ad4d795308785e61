/*
 * Holds one joke's id, title, author, text and publication date as strings, exposed through getter
 * and setter pairs that JokeAdapter reads.
 */
package com.telnetra.akposjokes.data;

public class JokeData {
	private String id;
	private String title;
	private String author;
	private String plain_excerpt;
	private String date_published;
	
	
	public JokeData() {
		super();
	}
	
	
	/**
	 * Takes the text first, before id, title, author and date; the no-argument constructor leaves
	 * every field null.
	 */
	public JokeData(String plain_excerpt, String id, String title, String author, String date_published) {
		super();
		this.id = id;
		this.title = title;
		this.author = author;
		this.plain_excerpt = plain_excerpt;
		this.date_published = date_published;

	}
	
	public String getJokeID() {
		return id;
	}
	public void setJokeID(String ID) {
		this.id = ID;
	}
	
	public String getJokeTitle() {
		return title;
	}
	public void setJokeTitle(String jokeTitle) {
		this.title = jokeTitle;
	}
	
	/**
	 * Returns plain_excerpt, the field the text setter also writes.
	 */
	public String getJokeText() {
		return plain_excerpt;
	}
	public void setJokeText(String jokeText) {
		this.plain_excerpt = jokeText;
	}
	
	public String getJokeAuthor() {
		return author;
	}
	public void setJokeAuthor(String jokeAuthor) {
		this.author = jokeAuthor;
	}
	
	public String getJokeDate() {
		return date_published;
	}
	public void setJokeDate(String jokeDate) {
		this.date_published = jokeDate;
	}
	
}
