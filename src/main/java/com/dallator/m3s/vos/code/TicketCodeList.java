/*
 * Wraps a list of TicketCodeVo entries and starts it empty, so add works at once. setCodes swaps
 * in the caller's list, and add then appends to it.
 */
package com.dallator.m3s.vos.code;

import java.util.ArrayList;
import java.util.List;

public class TicketCodeList {
    private List<TicketCodeVo> codes;

    public TicketCodeList() {
        codes = new ArrayList<TicketCodeVo>();
    }

    public List<TicketCodeVo> getCodes() {
        return codes;
    }

    public void setCodes(List<TicketCodeVo> codes) {
        this.codes = codes;
    }
    public void add(TicketCodeVo codeTicketVo) {
        this.codes.add(codeTicketVo);
    }

}
