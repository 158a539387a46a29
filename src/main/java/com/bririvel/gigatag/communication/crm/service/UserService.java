/*
 * Retrofit interface for account calls: registration and its confirmation, login, logout and
 * session check, reading and updating the profile, and changing the email or password, including a
 * forgotten-password flow. Each method is asynchronous: it returns nothing and hands the parsed
 * Response, UserInfo or LoginResult to its callback. POST methods marked FormUrlEncoded send their
 * arguments as form fields under the annotated names, while the GET confirmations pass the code as
 * the activation_code query parameter.
 */
package com.bririvel.gigatag.communication.crm.service;

import com.bririvel.gigatag.communication.crm.data.Response;
import com.bririvel.gigatag.communication.crm.data.response.LoginResult;
import com.bririvel.gigatag.communication.crm.data.response.UserInfo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface UserService {

    /**
     * Interface constants are implicitly public static final, so this can serve as an annotation
     * value. Only registerUser uses it; the other methods spell out "email".
     */
    String EMAIL_FIELD = "email";

    /**
     * Retrofit sends the boolean newsletter flag as its string form. The challenge and response
     * fields travel together with the profile data in one form body.
     */
    @FormUrlEncoded
    @POST("/register")
    void registerUser(@Field("salutation") String salutation, @Field("firstname") String firstName,
                      @Field("lastname") String lastName, @Field(EMAIL_FIELD) String email,
                      @Field("password") String password, @Field("language") String language,
                      @Field("newsletter_flag") boolean newsletter, @Field("gender") String gender,
                      @Field("challenge_field") String recaptchaChallenge, @Field("response_field") String recaptchaResponse, @Field("country") String country,
                      Callback<Response> callback);

    @GET("/confirm")
    void confirmUserRegistration(@Query("activation_code") String activationCode, Callback<Response> callback);

    @GET("/info")
    void getUserInfo(Callback<UserInfo> callback);

    /**
     * The path keeps its trailing slash, unlike /confirm, so it addresses a different URL.
     */
    @GET("/email_confirm/")
    void confirmUserEmail(@Query("activation_code") String activationCode, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/email_change")
    void changeEmail(@Field("email") String email, @Field("password") String password, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/password_change")
    void changePassword(@Field("old_password") String oldPassword, @Field("password") String newPassword,
                        @Field("password_confirm") String newPasswordConfirm, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/password_forgot")
    void forgotPasswordSendEmail(@Field("email") String email, Callback<Response> callback);

    /**
     * Sets a new password by sending the sent_password value together with the new password and a
     * confirmation copy of it.
     */
    @FormUrlEncoded
    @POST("/password_new")
    void newPassword(@Field("email") String email, @Field("sent_password") String sentPassword,
                     @Field("new_password") String newPassword, @Field("new_password_confirm") String newPasswordConfirm,
                     Callback<Response> callback);

    /**
     * Each map entry becomes one form field, so only the keys the caller puts in the map are sent.
     */
    @FormUrlEncoded
    @POST("/update")
    void updateUser(@FieldMap Map<String, String> fieldMap, Callback<Response> callback);

    @GET("/loggedin")
    void loggedIn(Callback<Response> callback);

    /**
     * Credentials go as form fields, and the result is parsed as LoginResult rather than the
     * generic Response.
     */
    @FormUrlEncoded
    @POST("/login")
    void login(@Field("email") String email, @Field("password") String password, Callback<LoginResult> callback);

    @GET("/logout")
    void logout(Callback<Response> callback);


}
