package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.config.PrefManager;

/**
 * The app's local user: its id and the nickname the user enters.
 */
public class User {
	private int id;
	private String nick;

	public int getId() {
		return id;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void persist() {
		PrefManager.getInstance().setUser(this);
	}
}
