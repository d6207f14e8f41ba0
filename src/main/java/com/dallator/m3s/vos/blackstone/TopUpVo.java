/*
 * A mutable holder for one top-up: the product code, the amount as a string, an optional phone
 * number and country code, order and profile ids, the cashier, and a transaction mode. Two
 * constructors fill the common fields, one with the phone and country and one without. The
 * transaction mode is reachable only through its setter, and toString prints every field for
 * logging.
 */
package com.dallator.m3s.vos.blackstone;

public class TopUpVo {
    private String productMaincode;
    private String topUpAmount;
    private String phoneNumber;
    private String countryCode;
    /**
     * orderId and profileId are primitive ints, so they read 0 when not given, never null.
     */
    private int orderId;
    private int profileId;
    private String cashier;
    /**
     * Neither constructor takes this field, so it is null until setTransacctionMode is called.
     */
    private String transacctionMode;

    public TopUpVo() {
    }

    /**
     * cashier comes before profileId here, which is the reverse of the field order, so swapping
     * the two ints would not be caught by the compiler.
     */
    public TopUpVo(String productMaincode, String topUpAmount, String phoneNumber, String countryCode, int orderId, String cashier, int profileId) {
        this.productMaincode = productMaincode;
        this.topUpAmount = topUpAmount;
        this.phoneNumber = phoneNumber;
        this.countryCode = countryCode;
        this.orderId = orderId;
        this.cashier = cashier;
        this.profileId = profileId;
    }

    /**
     * phoneNumber, countryCode and transacctionMode stay null with this constructor.
     */
    public TopUpVo(String productMaincode, String topUpAmount, int orderId, String cashier, int profileId) {
        this.productMaincode = productMaincode;
        this.topUpAmount = topUpAmount;
        this.orderId = orderId;
        this.cashier = cashier;
        this.profileId = profileId;
    }

    public String getProductMaincode() {
        return productMaincode;
    }

    public void setProductMaincode(String productMaincode) {
        this.productMaincode = productMaincode;
    }

    public String getTopUpAmount() {
        return topUpAmount;
    }

    public void setTopUpAmount(String topUpAmount) {
        this.topUpAmount = topUpAmount;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public String getTransacctionMode() {
        return transacctionMode;
    }

    public void setTransacctionMode(String transacctionMode) {
        this.transacctionMode = transacctionMode;
    }

    public String getCashier() {
        return cashier;
    }

    public void setCashier(String cashier) {
        this.cashier = cashier;
    }

    @Override
    public String toString() {
        // Wraps String fields in single quotes and leaves the two ints bare. A field left null
        // prints as 'null', and orderId 5 prints as ", orderId=5".
        return "TopUpVo{" +
                "productMaincode='" + productMaincode + '\'' +
                ", topUpAmount='" + topUpAmount + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", orderId=" + orderId +
                ", profileId=" +profileId+
                ", cashier='" + cashier + '\'' +
                ", transacctionMode='" + transacctionMode + '\'' +
                '}';
    }
}
