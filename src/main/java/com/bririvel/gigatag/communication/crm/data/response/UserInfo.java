package com.bririvel.gigatag.communication.crm.data.response;

import com.google.gson.annotations.SerializedName;

/**
 * The user's CRM profile, as received from the info request. The profile screen also uses it to
 * carry the changed fields only, so an unchanged field stays null there.
 */
public class UserInfo {

    @SerializedName("firstname")
    private String firstname;

    @SerializedName("lastname")
    private String lastname;

    @SerializedName("email")
    private String email;

    /**
     * "male" or "female" (see JsonGender).
     */
    @SerializedName("gender")
    private String gender;

    /**
     * "Mr" or "Ms" (see JsonSalutation); null when none is stored.
     */
    @SerializedName("salutation")
    private String salutation;

    /**
     * ISO 3166 two-letter code.
     */
    @SerializedName("country")
    private String country;

    @SerializedName("newsletter_flag")
    private boolean newsletterFlag;

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSalutation() {
        return salutation;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isNewsletterFlag() {
        return newsletterFlag;
    }

    public void setNewsletterFlag(boolean newsletterFlag) {
        this.newsletterFlag = newsletterFlag;
    }
}
