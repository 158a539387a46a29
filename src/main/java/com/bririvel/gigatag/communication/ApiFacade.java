/*
 * Wraps the CRM and cloud REST services behind callback methods: each call builds a Retrofit
 * service for its base URL, runs on a shared cached pool and reaches its ValueProvider through a
 * main-thread executor. CRM services share one OkHttp client with a process-wide cookie store, and
 * an interceptor sends the saved session id while that store is empty. Login chains CRM login,
 * cloud login with the CRM session, the wrapper token, Preferences and device registration. Every
 * failure passes through fail, which may run one silent re-login and resendRequest per provider,
 * tracked in a weakly keyed set.
 */
package com.bririvel.gigatag.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bririvel.gigatag.GtagApplication;
import com.bririvel.gigatag.communication.backend.CloudAuthenticator;
import com.bririvel.gigatag.communication.backend.DeviceAndAppInstanceHelper;
import com.bririvel.gigatag.communication.backend.data.WhoAmI;
import com.bririvel.gigatag.communication.backend.service.CloudUserLoginService;
import com.bririvel.gigatag.communication.crm.data.Response;
import com.bririvel.gigatag.communication.crm.data.request.RegisterUser;
import com.bririvel.gigatag.communication.crm.data.response.Captcha;
import com.bririvel.gigatag.communication.crm.data.response.LoginResult;
import com.bririvel.gigatag.communication.crm.data.response.SupportedCountries;
import com.bririvel.gigatag.communication.crm.data.response.UserInfo;
import com.bririvel.gigatag.communication.crm.service.CaptchaService;
import com.bririvel.gigatag.communication.crm.service.NewsletterService;
import com.bririvel.gigatag.communication.crm.service.SupportedCountriesService;
import com.bririvel.gigatag.communication.crm.service.UserService;
import com.bririvel.gigatag.communication.exception.ConflictException;
import com.bririvel.gigatag.communication.exception.ConnectionException;
import com.bririvel.gigatag.communication.exception.CrmException;
import com.bririvel.gigatag.communication.exception.UnauthorizedException;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.utils.StringUtils;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ralnelin.de.bririvel.wrapper.GAWrapper;
import ralnelin.de.bririvel.wrapper.entities.User;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.mime.TypedString;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Entry point to the CRM and cloud services. Every call is asynchronous and reports to its
 * ValueProvider on the main thread. Instances are short-lived; the HTTP clients, the CRM cookie
 * store and the executors are shared by all of them.
 * <p>
 * Errors: HTTP 401 gives onAuthorizationFail; for calls other than login and logout, a silent
 * login with the stored credentials and one resendRequest come first. 409 gives a
 * ConflictException, any other HTTP status a CrmException and a network or parse failure a
 * ConnectionException.
 */
public class ApiFacade {

    private static final String TAG = ApiFacade.class.getSimpleName();

    /**
     * Cookies the CRM sets; emptied by clearCookies.
     */
    private static final CookieManager CRM_COOKIES = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    /**
     * Shared by every CRM service, so a session cookie set by one endpoint, such as the user
     * service, is sent to the newsletter or captcha endpoints as well.
     */
    private static final Client CRM_CLIENT = new Client() {
        // CRM_COOKIES is the cookie handler, so Set-Cookie answers are stored and sent back on
        // later CRM requests.
        private final OkClient client = new OkClient(new OkHttpClient().setCookieHandler(CRM_COOKIES));

        @Override
        public retrofit.client.Response execute(Request request) throws IOException {
            // OkHttp refuses a POST without a body, which Retrofit builds for /subscribe.
            if ("POST".equals(request.getMethod()) && request.getBody() == null) {
                // Method, URL and headers are kept; only the missing body is replaced by an empty
                // string.
                request = new Request("POST", request.getUrl(), request.getHeaders(), new TypedString(""));
            }
            return client.execute(request);
        }
    };

    /**
     * Cloud requests go through a separate client carrying CloudAuthenticator instead of the CRM
     * cookie store.
     */
    private static final Client CLOUD_CLIENT =
            new OkClient(new OkHttpClient().setAuthenticator(new CloudAuthenticator()));

    /**
     * Runs the blocking HTTP calls of every Retrofit adapter built here; threads are created as
     * needed and reused when idle.
     */
    private static final Executor HTTP_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Retrofit's callback executor: each callback is posted to the main looper, which is why
     * providers and RESENT are only touched on the main thread.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * Providers whose request was already repeated after a silent login. A second 401 for them
     * goes to onAuthorizationFail. Only touched on the main thread.
     */
    private static final Set<ValueProvider<?>> RESENT =
            Collections.newSetFromMap(new WeakHashMap<ValueProvider<?>, Boolean>());

    private final Context context;
    /**
     * Holds the credentials, reefssid, token, owner id and open id that the login chain and the
     * interceptor read and write.
     */
    private final Preferences prefs;

    public ApiFacade(Context context) {
        this.context = context;
        this.prefs = new Preferences(context);
    }

    public void clearCookies() {
        // Removes every CRM cookie, so the next CRM request depends on the interceptor sending the
        // stored reefssid, if any.
        CRM_COOKIES.getCookieStore().removeAll();
    }

    /**
     * Logs in to the CRM, then to the cloud with the CRM session, hands the cloud token to the
     * wrapper and registers this device there. An empty reefssid is reported to onSuccess at
     * once. A failure after the CRM login goes to onFail.
     */
    public void loginUserToCrm(String login, String pass, final ValueProvider<LoginResult> provider) {
        // Any CRM failure here skips the silent re-login, since resend is false; a 401 goes
        // straight to onAuthorizationFail.
        crm(ApiUrl.CRM_USER, UserService.class).login(login, pass, new Callback<LoginResult>() {
            @Override
            public void success(LoginResult result, retrofit.client.Response response) {
                // The answer's reefssid decides the path: empty ends here with the result as it
                // is, anything else continues to the cloud login.
                if (StringUtils.isEmpty(result.getmReefssid())) {
                    provider.onSuccess(result);
                } else {
                    // Saved before the cloud step, so the open id remains even if the cloud login
                    // then fails.
                    prefs.setOpenId(result.getmOpenID());
                    loginToCloud(result, provider);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                fail(provider, error, false);
            }
        });
    }

    private void loginToCloud(final LoginResult result, final ValueProvider<LoginResult> provider) {
        // Built per call with the cloud base URL and client; its callbacks still land on the main
        // thread.
        CloudUserLoginService service = new RestAdapter.Builder().setEndpoint(ApiUrl.CLOUD.getUrl())
                .setClient(CLOUD_CLIENT).setExecutors(HTTP_EXECUTOR, MAIN_THREAD).build()
                .create(CloudUserLoginService.class);
        // The service sends the session id verbatim as the cookie header value.
        service.authorizeWithCloud(result.getmReefssid(), new Callback<WhoAmI>() {
            @Override
            public void success(WhoAmI whoAmI, retrofit.client.Response response) {
                // A null body gives a null oid, so the check below rejects it even if a GSESS
                // cookie was set.
                final String oid = whoAmI == null ? null : whoAmI.getOid();
                final String token = whoAmI != null && whoAmI.getToken() != null ? whoAmI.getToken() : sessionCookie(response);
                if (token == null || oid == null) {
                    provider.onFail(new IllegalStateException("No cloud session in the login answer"));
                    return;
                }
                final GAWrapper wrapper = GtagApplication.getWrapperFrom(context);
                // first() takes only the wrapper's first User; Preferences are written only after
                // the wrapper has accepted the token, so a failing setAuthToken leaves no new
                // token or owner id stored and reaches onFail.
                wrapper.setAuthToken(token, oid).first()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<User>() {
                            @Override
                            public void call(User user) {
                                prefs.setToken(token);
                                prefs.setOwnerId(oid);
                                // The provider gets the CRM LoginResult, not the cloud user, once
                                // token and owner id are saved and device registration has been
                                // started.
                                new DeviceAndAppInstanceHelper(wrapper).updateOrCreateDeviceInCloud(prefs);
                                provider.onSuccess(result);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                // Throwables that are not Exceptions, such as Errors, are wrapped
                                // because onFail takes an Exception.
                                provider.onFail(e instanceof Exception ? (Exception) e : new Exception(e));
                            }
                        });
            }

            @Override
            public void failure(RetrofitError error) {
                fail(provider, error, false);
            }
        });
    }

    /**
     * The GSESS value of the answer's Set-Cookie header, or null.
     */
    private static String sessionCookie(retrofit.client.Response response) {
        // Takes the first Set-Cookie header that starts with GSESS=; e.g. "GSESS=abc; Path=/"
        // gives abc. The header name is matched ignoring case, the cookie name is not.
        for (Header header : response.getHeaders()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getName()) && header.getValue().startsWith("GSESS=")) {
                return header.getValue().substring("GSESS=".length()).split(";")[0];
            }
        }
        return null;
    }

    public void logout(ValueProvider<Response> provider) {
        // Logout never triggers a silent re-login: a 401 here goes straight to
        // onAuthorizationFail.
        user().logout(callback(provider, false));
    }

    public void getUserInfo(ValueProvider<UserInfo> provider) {
        // resend is true here and for every CRM call below, so a 401 first tries loginAndResend
        // with the stored credentials.
        user().getUserInfo(callback(provider, true));
    }

    /**
     * Stores the nickname once the cloud has taken it; failures are only logged.
     */
    public void updateUserInCloud(final Preferences prefs, final User user) {
        // Only a TRUE result saves the nickname; false or null leaves Preferences unchanged, and
        // nothing reaches a ValueProvider either way.
        GtagApplication.getWrapperFrom(context).getUserManager().update(user)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean updated) {
                        if (Boolean.TRUE.equals(updated)) {
                            prefs.setUserNickname(user.getNickname());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "Updating the user in the cloud failed", e);
                    }
                });
    }

    public void getSupportedCountries(ValueProvider<SupportedCountries> provider) {
        // Supported countries come from the CRM base URL itself rather than a sub-path.
        crm(ApiUrl.CRM_COUNTRIES, SupportedCountriesService.class).getSupportedCountries(callback(provider, true));
    }

    public void updateUserInfo(Map<String, String> fields, ValueProvider<Response> provider) {
        user().updateUser(fields, callback(provider, true));
    }

    public void subscribeNewsletter(ValueProvider<Response> provider) {
        newsletter().subscribeNeswletter(callback(provider, true));
    }

    public void unsubscribeNewsletter(ValueProvider<Response> provider) {
        newsletter().unsubscribeNeswletter(callback(provider, true));
    }

    public void changeUserEmail(String newEmail, String password, ValueProvider<Response> provider) {
        user().changeEmail(newEmail, password, callback(provider, true));
    }

    public void getCaptcha(ValueProvider<Captcha> provider) {
        // The service takes any body; an empty object is sent as {}.
        crm(ApiUrl.CRM_CAPTCHA, CaptchaService.class).getCaptcha(new Object(), callback(provider, true));
    }

    public void registerUser(ValueProvider<Response> provider, RegisterUser user) {
        // Most arguments are Strings, so a swapped pair still compiles; this order must match the
        // parameters of UserService.registerUser.
        user().registerUser(user.getmSalutation(), user.getmName(), user.getmSurname(), user.getmEmail(),
                user.getmPassword(), user.getmLanguage(), user.ismNewsletterFlag(), user.getmGender(),
                user.getmCaptchaChallenge(), user.getmCaptchaResponse(), user.getmCountry(),
                callback(provider, true));
    }

    public void confirmUserRegistration(String activationCode, ValueProvider<Response> provider) {
        // Registration, e-mail change and newsletter each have their own confirmation call; all
        // three re-login and resend on a 401 like the other CRM calls.
        user().confirmUserRegistration(activationCode, callback(provider, true));
    }

    public void confirmEmail(String activationCode, ValueProvider<Response> provider) {
        user().confirmUserEmail(activationCode, callback(provider, true));
    }

    public void confirmNewsletter(String activationCode, ValueProvider<Response> provider) {
        newsletter().confirmNewsletter(activationCode, callback(provider, true));
    }

    public void changePassword(String oldPassword, String newPassword, String newPasswordConfirm,
                               ValueProvider<Response> provider) {
        user().changePassword(oldPassword, newPassword, newPasswordConfirm, callback(provider, true));
    }

    public void newPassword(String email, String sentPassword, String newPassword, String newPasswordConfirm,
                            ValueProvider<Response> provider) {
        // The confirmation is passed along without a local comparison, so the CRM decides whether
        // the two new passwords match.
        user().newPassword(email, sentPassword, newPassword, newPasswordConfirm, callback(provider, true));
    }

    public void forgotPassword(String email, ValueProvider<Response> provider) {
        user().forgotPasswordSendEmail(email, callback(provider, true));
    }

    private UserService user() {
        return crm(ApiUrl.CRM_USER, UserService.class);
    }

    private NewsletterService newsletter() {
        return crm(ApiUrl.CRM_NEWSLETTER, NewsletterService.class);
    }

    /**
     * After a restart the cookie store is empty, so the stored CRM session is sent as its cookie.
     */
    private <S> S crm(ApiUrl url, Class<S> service) {
        // A new adapter and service proxy are built on each call; only the client, cookie store
        // and executors are shared between them.
        return new RestAdapter.Builder().setEndpoint(url.getUrl()).setClient(CRM_CLIENT)
                .setExecutors(HTTP_EXECUTOR, MAIN_THREAD)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The session cookie is added only while the store is empty; once the CRM
                        // has set cookies, the cookie handler sends those instead. Preferences are
                        // read per request, so a reefssid saved by loginAndResend applies to the
                        // resent request.
                        String reefSsid = prefs.getReefSSID("");
                        if (!StringUtils.isEmpty(reefSsid) && CRM_COOKIES.getCookieStore().getCookies().isEmpty()) {
                            request.addHeader("Cookie", "reefssid=" + reefSsid);
                        }
                    }
                }).build().create(service);
    }

    /**
     * Wraps a provider for Retrofit: success clears its resend mark so a later 401 may re-login
     * again, and failure routes through fail with the given resend flag.
     */
    private <T> Callback<T> callback(final ValueProvider<T> provider, final boolean resend) {
        return new Callback<T>() {
            @Override
            public void success(T value, retrofit.client.Response response) {
                RESENT.remove(provider);
                provider.onSuccess(value);
            }

            @Override
            public void failure(RetrofitError error) {
                fail(provider, error, resend);
            }
        };
    }

    private void fail(ValueProvider<?> provider, RetrofitError error, boolean resend) {
        // Only HTTP errors carry a status; network and conversion errors map to -1 and end as
        // ConnectionException.
        int status = error.getKind() == RetrofitError.Kind.HTTP ? error.getResponse().getStatus() : -1;
        // With resend allowed, a 401 hands off to loginAndResend and the RESENT mark stays; every
        // other outcome clears it below.
        if (status == 401 && resend) {
            loginAndResend(provider, new UnauthorizedException(error));
            return;
        }
        RESENT.remove(provider);
        if (status == 401) {
            provider.onAuthorizationFail(new UnauthorizedException(error));
        } else if (status == 409) {
            provider.onFail(new ConflictException(error));
        } else if (status != -1) {
            Exception reason;
            // Any other HTTP status, e.g. 500, becomes a CrmException; if building it throws a
            // runtime exception, the error is reported as a ConnectionException instead.
            try {
                reason = new CrmException(error);
            } catch (RuntimeException notJson) {
                reason = new ConnectionException(error);
            }
            provider.onFail(reason);
        } else {
            provider.onFail(new ConnectionException(error));
        }
    }

    /**
     * Logs in to the CRM with the stored credentials and lets the provider repeat its request,
     * once per provider.
     */
    private void loginAndResend(final ValueProvider<?> provider, final UnauthorizedException reason) {
        // Empty stored credentials, or a provider already in RESENT (add returns false), end in
        // onAuthorizationFail; this allows one silent re-login per provider until a success or a
        // final failure clears the mark.
        String login = prefs.getUserName("");
        String pass = prefs.getPassword("");
        if (StringUtils.isEmpty(login) || StringUtils.isEmpty(pass) || !RESENT.add(provider)) {
            RESENT.remove(provider);
            provider.onAuthorizationFail(reason);
            return;
        }
        // This login answers through its own callback rather than fail, so a 401 on the login
        // itself cannot start another re-login.
        user().login(login, pass, new Callback<LoginResult>() {
            @Override
            public void success(LoginResult result, retrofit.client.Response response) {
                if (StringUtils.isEmpty(result.getmReefssid())) {
                    // A login answer without reefssid counts as a failed login; failure(null) uses
                    // only the captured reason, not its argument.
                    failure(null);
                } else {
                    // Saved before resendRequest so the interceptor can send it while the cookie
                    // store is empty.
                    prefs.setReefSSID(result.getmReefssid());
                    // If the repeated request answers 401 again for the same provider, RESENT is
                    // still marked, so it ends in onAuthorizationFail instead of another login.
                    provider.resendRequest();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                RESENT.remove(provider);
                // The original 401 is reported, not the login error, so the provider sees the
                // failure of its own request.
                provider.onAuthorizationFail(reason);
            }
        });
    }
}
