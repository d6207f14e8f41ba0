/*
 * Holds one string that Gson maps to and from the JSON key egc_code.
 */
package com.dallator.m3s.vos.cashstar;

import com.google.gson.annotations.SerializedName;

public class ResponseVo {

    @SerializedName("egc_code")
    private String egcCode;

    public String getEgcCode() {
        return egcCode;
    }

    public void setEgcCode(String egcCode) {
        this.egcCode = egcCode;
    }

}
