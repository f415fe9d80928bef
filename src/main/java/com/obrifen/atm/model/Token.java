/*
 * Holds server-issued session settings: a token id, fleet identity, server timeouts, tracking
 * parameters and two localized descriptions, exposed through plain accessors. saveToConstants
 * pushes the operational values into static fields of CommonStuff. Those fields reflect a token
 * only after that call.
 */
package com.obrifen.atm.model;

import com.obrifen.atm.common.CommonStuff;

import java.io.Serializable;

public class Token implements Serializable{
	
	/**
	 * A fixed id means Java serialization does not compute one from the class shape, so compatible
	 * field changes still let earlier serialized tokens be read.
	 */
	private static final long serialVersionUID = -3052748594450789088L;
	
	private String tokenId;
	
	private String fleetName;
	private String fleetId;
	
	private int serverConnectTimeout;
	private int serverReadTimeout;
	
	private long vehiclePositionInterval;
	private double averageSpeed;
	private int busStopRadius;
	private int maxWaitingTime;
	
	private String descriptionIt;
	private String descriptionEn;

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getFleetName() {
		return fleetName;
	}

	public void setFleetName(String fleetName) {
		this.fleetName = fleetName;
	}

	public String getFleetId() {
		return fleetId;
	}

	public void setFleetId(String fleetId) {
		this.fleetId = fleetId;
	}

	public int getServerConnectTimeout() {
		return serverConnectTimeout;
	}

	public void setServerConnectTimeout(int serverConnectTimeout) {
		this.serverConnectTimeout = serverConnectTimeout;
	}

	public int getServerReadTimeout() {
		return serverReadTimeout;
	}

	public void setServerReadTimeout(int serverReadTimeout) {
		this.serverReadTimeout = serverReadTimeout;
	}

	public long getVehiclePositionInterval() {
		return vehiclePositionInterval;
	}

	public void setVehiclePositionInterval(long vehiclePositionInterval) {
		this.vehiclePositionInterval = vehiclePositionInterval;
	}

	public double getAverageSpeed() {
		return averageSpeed;
	}

	public void setAverageSpeed(double averageSpeed) {
		this.averageSpeed = averageSpeed;
	}

	public int getBusStopRadius() {
		return busStopRadius;
	}

	public void setBusStopRadius(int busStopRadius) {
		this.busStopRadius = busStopRadius;
	}

	public String getDescriptionIt() {
		return descriptionIt;
	}

	public void setDescriptionIt(String descriptionIt) {
		this.descriptionIt = descriptionIt;
	}

	public String getDescriptionEn() {
		return descriptionEn;
	}

	public void setDescriptionEn(String descriptionEn) {
		this.descriptionEn = descriptionEn;
	}

	public int getMaxWaitingTime() {
		return maxWaitingTime;
	}

	public void setMaxWaitingTime(int maxWaitingTime) {
		this.maxWaitingTime = maxWaitingTime;
	}
	
	/**
	 * Copies eight settings into global state and leaves out the token id and both descriptions.
	 * Calling it again overwrites the values stored from an earlier token.
	 */
	public void saveToConstants (){
		CommonStuff.FLEET_NAME = this.fleetName;
		CommonStuff.FLEET_ID = this.fleetId;
		CommonStuff.SERVER_CONNECT_TIMEOUT = this.serverConnectTimeout;
		CommonStuff.SERVER_READ_TIMEOUT = this.serverReadTimeout;
		CommonStuff.VEHICLE_POSITION_INTERVAL = this.vehiclePositionInterval;
		CommonStuff.AVERAGE_SPEED = this.averageSpeed;
		CommonStuff.BUSSTOP_RADIUS = this.busStopRadius;
		CommonStuff.MAX_WAITING_TIME = this.maxWaitingTime;
		
	}

	
	
}
