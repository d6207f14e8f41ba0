/*
 * Holds a result record built from an int code and a status string, plus, depending on the
 * constructor, sales statistics, a DriverVo, location and fleet identifiers, an sk1Session value,
 * BigDecimal commission, surcharge and split figures, and a set of per-product commissions. Four
 * constructors fill different subsets of fields. Anything a constructor skips keeps its default
 * until a setter runs. Nothing here computes a value, and getters return the stored references, so
 * objects and collections read from an instance are shared with it.
 */
package com.dallator.m3s.vos.login;

import com.dallator.m3s.vos.DriverVo;
import com.dallator.m3s.vos.SalesStatsVo;
import com.dallator.m3s.vos.company.CompanyProductCommissionVo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoginResultVo {
	
	/**
	 * Starts as an empty list, so the no-argument, two- and five-argument constructors never leave
	 * it null. Only the full constructor or setMessages can replace it, and they store whatever
	 * reference they are given, null included.
	 */
	private List<String> messages = new ArrayList<String>();
	
	/**
	 * Starts as an empty HashSet under the same rule as messages. Entries count as duplicates
	 * according to CompanyProductCommissionVo's equals and hashCode.
	 */
	private Set<CompanyProductCommissionVo> productCommissions = new HashSet<CompanyProductCommissionVo>();
	
	private int code;
	
	private String status;
	
	/**
	 * Only the five-argument constructor and setStats fill this; the full constructor leaves it
	 * null.
	 */
	private SalesStatsVo stats;
	
	private DriverVo driver;
	
	/**
	 * Primitive, so it reads 0 rather than null when no constructor or setter has set it.
	 */
	private long longDate;
	
	private String pimId;
	
	private String country;
	
	private String state;
	
	private String city;
	
	private String company;
	
	private String fleet;
	
	private String carId;
	
	private String driverId;
	
	private String sk1Session;
	
	private BigDecimal ccCommissionPercent;
	
	private BigDecimal ccSurchargePercent;
	
	private BigDecimal transSurcharge;
	
	private BigDecimal ccSplitPassenger;
	
	private BigDecimal ccSplitDriver;
	
	private BigDecimal ccSplitCompany;

	/**
	 * Leaves every object field null except messages and productCommissions, which keep their
	 * empty initial collections; callers fill the rest through setters.
	 */
	public LoginResultVo(){
		
	}
	
	/**
	 * Sets only code and status. longDate stays 0, and every other object field stays null apart
	 * from the two empty collections.
	 */
	public LoginResultVo( int code, 
						  String status){
		this.code = code;
		this.status = status;
	}
	
	/**
	 * Fills stats, driver and longDate alongside code and status, leaving the location, fleet,
	 * session and commission fields null.
	 */
	public LoginResultVo( int code, 
						  String status,
						  SalesStatsVo stats,
						  DriverVo driver,
						  long longDate){
		this.code = code;
		this.status = status;
		this.stats = stats;
		this.driver = driver;
		this.longDate = longDate;
	}
	
	/**
	 * Fills every field except stats. messages and productCommissions take the caller's references
	 * directly, so later changes the caller makes to those collections show up here, and a null
	 * argument replaces the empty default with null.
	 */
	public LoginResultVo( int code, 
						  String status,
						  String pimId,
						  String country,
						  String state,
						  String city,
						  String company,
						  String fleet,
						  String carId,
						  String driverId,
						  DriverVo driver,
						  List<String> messages,
						  long longDate,
						  String sk1Session,
						  BigDecimal ccCommissionPercent,
						  BigDecimal ccSurchargePercent,
						  BigDecimal transSurcharge, 
						  BigDecimal ccSplitPassenger,
						  BigDecimal ccSplitDriver,
						  BigDecimal ccSplitCompany,
						  Set<CompanyProductCommissionVo> productCommissions){
		this.code = code;
		this.status = status;
		this.pimId = pimId;
		this.country = country;
		this.state = state;
		this.city = city;
		this.company = company;
		this.fleet = fleet;
		this.carId = carId;
		this.driverId = driverId;
		this.driver = driver;
		this.messages = messages;
		this.longDate = longDate;
		this.sk1Session = sk1Session;
		this.ccCommissionPercent = ccCommissionPercent;
		this.ccSurchargePercent = ccSurchargePercent;
		this.transSurcharge = transSurcharge;
		this.ccSplitPassenger = ccSplitPassenger;
		this.ccSplitDriver = ccSplitDriver;
		this.ccSplitCompany = ccSplitCompany;
		this.productCommissions = productCommissions;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public DriverVo getDriver() {
		return driver;
	}

	public void setDriver(DriverVo driver) {
		this.driver = driver;
	}

	public SalesStatsVo getStats() {
		return stats;
	}

	public void setStats(SalesStatsVo stats) {
		this.stats = stats;
	}

	/**
	 * Returns the live list, so adding to it changes this object's messages.
	 */
	public List<String> getMessages() {
		return messages;
	}

	public void setMessages(List<String> messages) {
		this.messages = messages;
	}

	public String getPimId() {
		return pimId;
	}

	public void setPimId(String pimId) {
		this.pimId = pimId;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getFleet() {
		return fleet;
	}

	public void setFleet(String fleet) {
		this.fleet = fleet;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public long getLongDate() {
		return longDate;
	}

	public void setLongDate(long longDate) {
		this.longDate = longDate;
	}

	public String getSk1Session() {
		return sk1Session;
	}

	public void setSk1Session(String sk1Session) {
		this.sk1Session = sk1Session;
	}

	public BigDecimal getCcCommissionPercent() {
		return ccCommissionPercent;
	}

	public void setCcCommissionPercent(BigDecimal ccCommissionPercent) {
		this.ccCommissionPercent = ccCommissionPercent;
	}

	public BigDecimal getCcSurchargePercent() {
		return ccSurchargePercent;
	}

	public void setCcSurchargePercent(BigDecimal ccSurchargePercent) {
		this.ccSurchargePercent = ccSurchargePercent;
	}

	public BigDecimal getCcSplitPassenger() {
		return ccSplitPassenger;
	}

	public void setCcSplitPassenger(BigDecimal ccSplitPassenger) {
		this.ccSplitPassenger = ccSplitPassenger;
	}

	public BigDecimal getCcSplitDriver() {
		return ccSplitDriver;
	}

	public void setCcSplitDriver(BigDecimal ccSplitDriver) {
		this.ccSplitDriver = ccSplitDriver;
	}

	public BigDecimal getCcSplitCompany() {
		return ccSplitCompany;
	}

	public void setCcSplitCompany(BigDecimal ccSplitCompany) {
		this.ccSplitCompany = ccSplitCompany;
	}

	public BigDecimal getTransSurcharge() {
		return transSurcharge;
	}

	public void setTransSurcharge(BigDecimal transSurcharge) {
		this.transSurcharge = transSurcharge;
	}

	/**
	 * Returns the live set; changes made through it alter this object.
	 */
	public Set<CompanyProductCommissionVo> getProductCommissions() {
		return productCommissions;
	}

	public void setProductCommissions(Set<CompanyProductCommissionVo> productCommissions) {
		this.productCommissions = productCommissions;
	}

}
