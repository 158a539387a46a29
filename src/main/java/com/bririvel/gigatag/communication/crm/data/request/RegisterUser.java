/*
 * Holds the values of one registration request; ApiFacade.registerUser reads every getter and
 * passes each as a separate argument to the CRM, so a field added here also needs a new argument
 * there.
 */
package com.bririvel.gigatag.communication.crm.data.request;

/**
 * The fields of a registration request; ApiFacade sends them as the register form.
 */
public class RegisterUser {

    private String mName;
    private String mSurname;
    private String mGender;
    private String mSalutation;
    private String mEmail;
    private String mPassword;
    private String mLanguage;
    /**
     * Stays null when the country list could not be loaded; the field is then not sent.
     */
    private String mCountry;
    /**
     * A primitive, so unlike the String fields it is never null and defaults to false until set.
     */
    private boolean mNewsletterFlag;
    /**
     * mCaptchaChallenge and mCaptchaResponse are sent together with the registration as a pair;
     * either one alone is of no use to the CRM check.
     */
    private String mCaptchaChallenge;
    private String mCaptchaResponse;

    /**
     * Getters and setters only copy the reference; nothing here validates, trims or hashes a
     * value, so the CRM receives the values exactly as they were set.
     */
    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmSurname() {
        return mSurname;
    }

    public void setmSurname(String mSurname) {
        this.mSurname = mSurname;
    }

    public String getmGender() {
        return mGender;
    }

    public void setmGender(String mGender) {
        this.mGender = mGender;
    }

    public String getmSalutation() {
        return mSalutation;
    }

    public void setmSalutation(String mSalutation) {
        this.mSalutation = mSalutation;
    }

    public String getmEmail() {
        return mEmail;
    }

    public void setmEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getmPassword() {
        return mPassword;
    }

    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public String getmLanguage() {
        return mLanguage;
    }

    public void setmLanguage(String mLanguage) {
        this.mLanguage = mLanguage;
    }

    public String getmCountry() {
        return mCountry;
    }

    public void setmCountry(String mCountry) {
        this.mCountry = mCountry;
    }

    public boolean ismNewsletterFlag() {
        return mNewsletterFlag;
    }

    public void setmNewsletterFlag(boolean mNewsletterFlag) {
        this.mNewsletterFlag = mNewsletterFlag;
    }

    public String getmCaptchaChallenge() {
        return mCaptchaChallenge;
    }

    public void setmCaptchaChallenge(String mCaptchaChallenge) {
        this.mCaptchaChallenge = mCaptchaChallenge;
    }

    public String getmCaptchaResponse() {
        return mCaptchaResponse;
    }

    public void setmCaptchaResponse(String mCaptchaResponse) {
        this.mCaptchaResponse = mCaptchaResponse;
    }
}
