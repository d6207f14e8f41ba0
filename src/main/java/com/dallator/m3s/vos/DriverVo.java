/*
 * Changeable holder for a driver's name, numeric id, taxi and licence. Values are set through the
 * constructor and changed with plain setters.
 */
package com.dallator.m3s.vos;

public class DriverVo {

    private String driverName;
    /**
     * Unlike the string fields, the id is a primitive and cannot be null.
     */
    private long driverId;
    private String taxi;
    private String licence;

    /**
     * No argument is checked, so null strings are stored as given.
     */
    public DriverVo(String driverName, long driverId, String taxi, String licence) {
        this.driverName = driverName;
        this.driverId = driverId;
        this.taxi = taxi;
        this.licence = licence;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public long getDriverId() {
        return driverId;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }

    public String getTaxi() {
        return taxi;
    }

    public void setTaxi(String taxi) {
        this.taxi = taxi;
    }

    public String getLicence() {
        return licence;
    }

    public void setLicence(String licence) {
        this.licence = licence;
    }
}
