/*
 * Enumerates two card kinds, each carrying a short abbreviation string returned by
 * getAbbreviation.
 */
package com.dallator.m3s.vos.shopping;

public enum CardType {
	
	CREDIT("CC"),				
	DEBIT("DC");

    private String abbreviation;

    CardType(String abbr) {
        this.abbreviation = abbr;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

}
