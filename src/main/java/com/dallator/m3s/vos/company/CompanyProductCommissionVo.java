/*
 * Pairs a name with three BigDecimal percentages, with no range or sum checks between them. The
 * no-argument constructor leaves all four null. The full constructor sets them in declaration
 * order.
 */
package com.dallator.m3s.vos.company;

import java.math.BigDecimal;

public class CompanyProductCommissionVo {

    private String name;
    /**
     * Compare these values with compareTo rather than equals, because BigDecimal.equals treats 10
     * and 10.0 as different.
     */
    private BigDecimal companyPercent;
    private BigDecimal driverPercent;
    private BigDecimal revenueSharePercent;

    public CompanyProductCommissionVo() {
    }

    public CompanyProductCommissionVo(String name, BigDecimal companyPercent, BigDecimal driverPercent, BigDecimal revenueSharePercent) {
        this.name = name;
        this.companyPercent = companyPercent;
        this.driverPercent = driverPercent;
        this.revenueSharePercent = revenueSharePercent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getCompanyPercent() {
        return companyPercent;
    }

    public void setCompanyPercent(BigDecimal companyPercent) {
        this.companyPercent = companyPercent;
    }

    public BigDecimal getDriverPercent() {
        return driverPercent;
    }

    public void setDriverPercent(BigDecimal driverPercent) {
        this.driverPercent = driverPercent;
    }

    public BigDecimal getRevenueSharePercent() {
        return revenueSharePercent;
    }

    public void setRevenueSharePercent(BigDecimal revenueSharePercent) {
        this.revenueSharePercent = revenueSharePercent;
    }
}
