/*
 * Gathers the data for one product email: sender, recipient array, subject, product id and,
 * optionally, item count, ticket codes, amount and a confirmation code. Three constructors give
 * increasing coverage: empty, the four message basics, or those plus count, codes and amount. The
 * confirmation code is set only through its setter.
 */
package com.dallator.m3s.vos.email;

import com.dallator.m3s.vos.code.TicketCodeList;

import java.math.BigDecimal;

public class ProductEmailVo {
    private String from;
    /**
     * The constructor and setTo store the caller's array itself, and getTo returns that same
     * array, so changes to its elements on either side are seen by both.
     */
    private String[] to;
    private String subject;
    /**
     * Wrapper types let productId, numberItems and amount be null when a constructor does not set
     * them.
     */
    private Long productId;
    private Integer numberItems;
    private TicketCodeList codeTicketList;
    private BigDecimal amount;

    private String confirmationCode;


    /**
     * Leaves numberItems, codeTicketList, amount and confirmationCode null.
     */
    public ProductEmailVo(String from, String[] to, String subject, Long productId) {
        this.from = from;
        this.to = to;
        this.subject = subject;
        this.productId = productId;
    }

    /**
     * Sets every field except confirmationCode.
     */
    public ProductEmailVo(String from, String[] to, String subject, Long productId, Integer numberItems, TicketCodeList codeTicketList, BigDecimal amount) {
        this.from = from;
        this.to = to;
        this.subject = subject;
        this.productId = productId;
        this.numberItems = numberItems;
        this.codeTicketList = codeTicketList;
        this.amount = amount;
    }

    public ProductEmailVo() {
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String[] getTo() {
        return to;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public Integer getNumberItems() {
        return numberItems;
    }

    public void setNumberItems(Integer numberItems) {
        this.numberItems = numberItems;
    }

    public TicketCodeList getCodeTicketList() {
        return codeTicketList;
    }

    public void setCodeTicketList(TicketCodeList codeTicketList) {
        this.codeTicketList = codeTicketList;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public void setConfirmationCode(String confirmationCode) {
        this.confirmationCode = confirmationCode;
    }
}
