package com.bririvel.gigatag.communication.crm.data.response;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

public class Captcha {

    @SerializedName("id")
    private String mId = null;

    @SerializedName("image")
    private String mImage = null;

    /**
     * Provider of Captcha Id.
     *
     * @return Id of Captcha.
     */
    public String getCaptchaId() {
        return mId;
    }

    /**
     * Provides Captcha's image.
     *
     * @return Captcha's image.
     */
    public byte[] getImage() {
        // Every backslash is removed before decoding, since a backslash is not a Base64 character.
        return Base64.decode(mImage.replace("\\", ""), Base64.DEFAULT);
    }
}
