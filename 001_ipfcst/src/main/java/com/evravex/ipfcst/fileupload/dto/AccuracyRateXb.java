/*
 * Carries one time value and four rate values between layers as a plain bean with one getter and
 * setter per field and no logic, so nothing is validated or computed here.
 */
package com.evravex.ipfcst.fileupload.dto;

public class AccuracyRateXb {
    /**
     * Boxed, so it stays null until set; the four rates are strings, so callers do any numeric
     * formatting before setting them.
     */
    private Long time;
    private String dqAccuracyRate;
    private String cdqAccuracyRate;
    private String dqQualifiedRate;
    private String cdqQualifiedRate;

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getDqAccuracyRate() {
        return dqAccuracyRate;
    }

    public void setDqAccuracyRate(String dqAccuracyRate) {
        this.dqAccuracyRate = dqAccuracyRate;
    }

    public String getCdqAccuracyRate() {
        return cdqAccuracyRate;
    }

    public void setCdqAccuracyRate(String cdqAccuracyRate) {
        this.cdqAccuracyRate = cdqAccuracyRate;
    }

    public String getDqQualifiedRate() {
        return dqQualifiedRate;
    }

    public void setDqQualifiedRate(String dqQualifiedRate) {
        this.dqQualifiedRate = dqQualifiedRate;
    }

    public String getCdqQualifiedRate() {
        return cdqQualifiedRate;
    }

    public void setCdqQualifiedRate(String cdqQualifiedRate) {
        this.cdqQualifiedRate = cdqQualifiedRate;
    }
}
