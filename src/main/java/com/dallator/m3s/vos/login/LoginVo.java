/*
 * Holds five string inputs: sk1Serial, driverCard, driverPIN, sk1RunningVersion and an optional
 * sk1Session. They are set through one of the constructors or the setters, and any field not given
 * stays null.
 */
package com.dallator.m3s.vos.login;

public class LoginVo {
	
	private String sk1Serial;
	
	private String driverCard;
	
	private String driverPIN;
	
	private String sk1RunningVersion; 
	
	private String sk1Session; 
	
	/**
	 * Leaves all five fields null so they can be filled one by one through the setters.
	 */
	public LoginVo(){
		
	}
	
	/**
	 * Leaves sk1Session null; use the five-argument constructor or setSk1Session when a session
	 * value is already known.
	 */
	public LoginVo( String sk1Serial, String driverCard, String driverPIN, String sk1RunningVersion ){
		this.sk1Serial = sk1Serial;
		this.driverCard = driverCard;
		this.driverPIN = driverPIN;
		this.sk1RunningVersion = sk1RunningVersion;
	}
	
	public LoginVo( String sk1Serial, String driverCard, String driverPIN, String sk1RunningVersion, String sk1Session ){
		this.sk1Serial = sk1Serial;
		this.driverCard = driverCard;
		this.driverPIN = driverPIN;
		this.sk1RunningVersion = sk1RunningVersion;
		this.sk1Session = sk1Session;
	}

	public String getSk1Serial() {
		return sk1Serial;
	}

	public void setSk1Serial(String sk1Serial) {
		this.sk1Serial = sk1Serial;
	}

	public String getDriverCard() {
		return driverCard;
	}

	public void setDriverCard(String driverCard) {
		this.driverCard = driverCard;
	}

	public String getDriverPIN() {
		return driverPIN;
	}

	public void setDriverPIN(String driverPIN) {
		this.driverPIN = driverPIN;
	}

	public String getSk1RunningVersion() {
		return sk1RunningVersion;
	}

	public void setSk1RunningVersion(String sk1RunningVersion) {
		this.sk1RunningVersion = sk1RunningVersion;
	}

	public String getSk1Session() {
		return sk1Session;
	}

	public void setSk1Session(String sk1Session) {
		this.sk1Session = sk1Session;
	}

}
