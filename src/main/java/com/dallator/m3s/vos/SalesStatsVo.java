/*
 * Changeable set of sales totals: fare, items, tips and miles as BigDecimal values, and trips,
 * hours and days as Integer counts. The constructor takes all of them as given and setters can
 * replace them.
 */
package com.dallator.m3s.vos;

import java.math.BigDecimal;

public class SalesStatsVo {

    /**
     * BigDecimal keeps these decimal values exact, and no scale or rounding is applied here.
     */
    private BigDecimal fare;
    private BigDecimal items;
    private BigDecimal tips;
    private Integer trips;
    private BigDecimal miles;
    /**
     * Holds whole numbers only, so fractional hours cannot be stored, and the wrapper type allows
     * null.
     */
    private Integer hours;
    private Integer days;

    /**
     * No argument is checked, so null and negative values are stored as given.
     */
    public SalesStatsVo(BigDecimal fare, BigDecimal items, BigDecimal tips, Integer trips, BigDecimal miles, Integer hours, Integer days) {
        this.fare = fare;
        this.items = items;
        this.tips = tips;
        this.trips = trips;
        this.miles = miles;
        this.hours = hours;
        this.days = days;
    }

    public BigDecimal getFare() {
        return fare;
    }

    public void setFare(BigDecimal fare) {
        this.fare = fare;
    }

    public BigDecimal getItems() {
        return items;
    }

    public void setItems(BigDecimal items) {
        this.items = items;
    }

    public BigDecimal getTips() {
        return tips;
    }

    public void setTips(BigDecimal tips) {
        this.tips = tips;
    }

    public Integer getTrips() {
        return trips;
    }

    public void setTrips(Integer trips) {
        this.trips = trips;
    }

    public BigDecimal getMiles() {
        return miles;
    }

    public void setMiles(BigDecimal miles) {
        this.miles = miles;
    }

    public Integer getHours() {
        return hours;
    }

    public void setHours(Integer hours) {
        this.hours = hours;
    }

    public Integer getDays() {
        return days;
    }

    public void setDays(Integer days) {
        this.days = days;
    }
}
