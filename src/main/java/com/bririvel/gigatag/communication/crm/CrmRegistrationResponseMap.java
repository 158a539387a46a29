/*
 * Maps CRM registration response codes to string resource IDs, with all entries filled in the
 * constructor.
 */
package com.bririvel.gigatag.communication.crm;

import com.bririvel.g_tag.R;

import java.util.HashMap;

/**
 * Represents mapping for registration response codes: [error code]-[message resource ID]
 */
public class CrmRegistrationResponseMap extends HashMap<Object, Integer> {

    private static final long serialVersionUID = 1L;

    /**
     * Keys are autoboxed Integers, so a lookup must also pass an Integer: get("101") or get(101L)
     * finds nothing and returns null, because the key type is Object.
     */
    public CrmRegistrationResponseMap() {
        put(0, R.string.sign_up_user_created);
        put(101, R.string.sign_up_email_already_in_use);
        put(102, R.string.sign_up_invalid_email);
        put(103, R.string.sign_up_enter_secure_passwd);
        put(104, R.string.sign_up_invalid_first_name);
        put(105, R.string.sign_up_invalid_last_name);
        put(109, R.string.sign_up_invalid_request);
        put(119, R.string.sign_up_error_please_register_again);
        put(131, R.string.sign_up_captcha_ver_negative);
    }

}
