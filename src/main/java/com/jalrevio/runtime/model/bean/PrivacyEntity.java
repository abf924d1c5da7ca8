/*
 * Serializable data for a privacy prompt: a title and message, filing numbers, a fee string, five
 * named agreement slots and a list of agreements, each agreement being a name, url and code. All
 * fields are public and most are read and written directly; only the filing and fee fields also
 * have accessors.
 */
package com.jalrevio.runtime.model.bean;

import java.io.Serializable;
import java.util.List;

import annotation.KeepFields;

@KeepFields
public class PrivacyEntity implements Serializable {

    public String filingNumber;
    public String icpFilingNumber;
    public String feeStr;

    public String getFeeStr() {
        return feeStr;
    }

    /**
     * Despite its name this setter writes feeStr, the value getFeeStr returns.
     */
    public void setFillDes(String feeStr) {
        this.feeStr = feeStr;
    }

    public String getIcpFilingNumber() {
        return icpFilingNumber;
    }

    public void setIcpFilingNumber(String icpFilingNumber) {
        this.icpFilingNumber = icpFilingNumber;
    }

    public String getFilingNumber() {
        return filingNumber;
    }

    public void setFilingNumber(String filingNumber) {
        this.filingNumber = filingNumber;
    }

    public String title;
    public String message;
    public PrivacyEntity.Agreement privacyAgreement;

    public PrivacyEntity.Agreement sdkAgreement;
    public PrivacyEntity.Agreement shareAgreement;
    public PrivacyEntity.Agreement childAgreement;


    public PrivacyEntity.Agreement userAgreement;

    /**
     * Nothing here initialises the list, so it stays null until assigned.
     */
    public List<Agreement> agreementUrlList ;

    @KeepFields
    public static final class Agreement implements Serializable {
        public String name;
        public String url;
        public String code;
    }

    @Override
    public String toString() {
        // Prints only title, message and two of the agreements; Agreement declares no toString, so
        // each shows in Object's class-and-hash form, or as null.
        return "PrivacyEntity{" +
                "title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", privacyAgreement=" + privacyAgreement +
                ", userAgreement=" + userAgreement +
                '}';
    }
}
