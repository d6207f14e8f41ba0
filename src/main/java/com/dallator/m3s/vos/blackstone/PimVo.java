/*
 * A mutable holder for one transaction result: error fields, transaction and reference
 * identifiers, product and PIN details, printable text lines, and two double amounts. Every field
 * has a getter and a setter that store or return it unchanged, with no checks or conversion.
 * Callers either start from the empty constructor and fill fields through setters, or use the
 * five-argument constructor for the identifiers, error fields and description only.
 */
package com.dallator.m3s.vos.blackstone;

public class PimVo {
    /**
     * Both error fields are free-form strings, and nothing here ties them to each other or to the
     * other fields.
     */
    private String errorCode;
    private String errorMessage;
    private String transactionID;
    private String referenceNumber;
    private String pinID;
    private String productMainCode;
    private String productDenomination;
    private String pinNumber;
    private String controlNumber;
    private String language;
    private String productSBT;
    private String conn800English;
    private String customerServiceEnglish;
    private String itemFK;
    private String transactionMode;
    private String productDescription;
    private String batch;
    /**
     * Kept as a String, so no date format is parsed or enforced here.
     */
    private String expirationDate;
    private String productType;
    private String barcode;
    private String instructions;
    private String printerDisclaimer;
    private String toppedUpNumber;
    private String accountNumber;
    private String authorizationCode;
    /**
     * As primitive doubles, this field and the next one read 0.0 until set, unlike the String
     * fields, which read null.
     */
    private double foreignAmount;
    private double foreignMoneyLeft;

    /**
     * Leaves every String null and both amounts at 0.0, so the setters must fill the fields that
     * readers need.
     */
    public PimVo() {
    }

    /**
     * The parameter order differs from the field order: transactionID, referenceNumber, errorCode,
     * errorMessage, productDescription. For example, new PimVo("T1", "R1", "E7", "msg", "desc")
     * sets errorCode to "E7" and referenceNumber to "R1". All other fields stay null or 0.0.
     */
    public PimVo(String transactionID, String referenceNumber, String errorCode, String errorMessage, String productDescription) {
        this.transactionID = transactionID;
        this.referenceNumber = referenceNumber;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.productDescription = productDescription;

    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    /**
     * The PIN fields and the remaining product fields are filled only through their setters,
     * because neither constructor takes them.
     */
    public String getPinID() {
        return pinID;
    }

    public void setPinID(String pinID) {
        this.pinID = pinID;
    }

    public String getProductMainCode() {
        return productMainCode;
    }

    public void setProductMainCode(String productMainCode) {
        this.productMainCode = productMainCode;
    }

    public String getProductDenomination() {
        return productDenomination;
    }

    public void setProductDenomination(String productDenomination) {
        this.productDenomination = productDenomination;
    }

    public String getPinNumber() {
        return pinNumber;
    }

    public void setPinNumber(String pinNumber) {
        this.pinNumber = pinNumber;
    }

    public String getControlNumber() {
        return controlNumber;
    }

    public void setControlNumber(String controlNumber) {
        this.controlNumber = controlNumber;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getProductSBT() {
        return productSBT;
    }

    public void setProductSBT(String productSBT) {
        this.productSBT = productSBT;
    }

    public String getConn800English() {
        return conn800English;
    }

    public void setConn800English(String conn800English) {
        this.conn800English = conn800English;
    }

    public String getCustomerServiceEnglish() {
        return customerServiceEnglish;
    }

    public void setCustomerServiceEnglish(String customerServiceEnglish) {
        this.customerServiceEnglish = customerServiceEnglish;
    }

    public String getItemFK() {
        return itemFK;
    }

    public void setItemFK(String itemFK) {
        this.itemFK = itemFK;
    }

    public String getTransactionMode() {
        return transactionMode;
    }

    public void setTransactionMode(String transactionMode) {
        this.transactionMode = transactionMode;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getBatch() {
        return batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getPrinterDisclaimer() {
        return printerDisclaimer;
    }

    public void setPrinterDisclaimer(String printerDisclaimer) {
        this.printerDisclaimer = printerDisclaimer;
    }

    public String getToppedUpNumber() {
        return toppedUpNumber;
    }

    public void setToppedUpNumber(String toppedUpNumber) {
        this.toppedUpNumber = toppedUpNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    /**
     * Returns 0.0 when the setter was never called, so a zero here cannot be told apart from an
     * unset value.
     */
    public double getForeignAmount() {
        return foreignAmount;
    }

    public void setForeignAmount(double foreignAmount) {
        this.foreignAmount = foreignAmount;
    }

    public double getForeignMoneyLeft() {
        return foreignMoneyLeft;
    }

    public void setForeignMoneyLeft(double foreignMoneyLeft) {
        this.foreignMoneyLeft = foreignMoneyLeft;
    }

    /**
     * Besides this setter, only the five-argument constructor fills the reference number.
     */
    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    /**
     * Neither constructor sets the authorization code, so it stays null unless this setter runs.
     */
    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }
}
