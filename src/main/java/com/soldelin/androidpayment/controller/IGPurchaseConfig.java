/*
 * Holds a purchase's world, market and player id as plain mutable fields, with no checks.
 */
package com.soldelin.androidpayment.controller;

/**
 * The world, market and player a purchase is made for.
 */
public class IGPurchaseConfig {

	private String world;
	private String market;
	/**
	 * Boxed, so it is null until setPlayerId runs.
	 */
	private Integer playerId;

	public String getWorld() {
		return world;
	}

	public void setWorld(String world) {
		this.world = world;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public Integer getPlayerId() {
		return playerId;
	}

	public void setPlayerId(Integer playerId) {
		this.playerId = playerId;
	}
}
