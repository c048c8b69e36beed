/*
 * Sends account operations to the API through Retrofit, exposed as a lazily created singleton.
 * Each public method builds a fresh RestAdapter and an AccountRequest proxy, then passes it the
 * request and callback, so results arrive asynchronously through the Callback. Email checks,
 * login, password reset and sign-up go through the plain service, which adds only JSON headers.
 * Fetching the user and updating the account or its notifications go through the authenticated
 * service, which appends the stored user token. Failures from both services pass through
 * BaseErrorHandler, which logs them.
 */
package com.valrivan.app.network.client;

import com.valrivan.app.BuildConfig;
import com.valrivan.app.model.account.request.CreateAccountRequest;
import com.valrivan.app.model.account.request.EmailRequest;
import com.valrivan.app.model.account.request.LoginRequest;
import com.valrivan.app.model.account.request.UpdateAccountRequest;
import com.valrivan.app.model.account.request.UpdateNotificationRequest;
import com.valrivan.app.model.account.response.CreateAccountResponse;
import com.valrivan.app.model.account.response.LoginResponse;
import com.valrivan.app.model.account.response.PasswordResponse;
import com.valrivan.app.model.account.response.UpdateAccountResponse;
import com.valrivan.app.model.account.response.VerifyResponse;
import com.valrivan.app.model.user.UserDto;
import com.valrivan.app.network.interfaces.AccountRequest;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class AccountClient extends BaseClient {

    /**
     * Created on the first getInstance call and returned unchanged after that.
     */
    private static AccountClient mInstance = null;
    /**
     * Shared static slot that each service getter overwrites with the adapter it has just built;
     * it is only used inside the getter that set it.
     */
    private static RestAdapter mRestAdapter;

    protected AccountClient(){
        super();
    }

    public static AccountClient getInstance(){
        if(mInstance == null) {
            mInstance = new AccountClient();
        }
        return mInstance;
    }

    /**
     * Uses requestInterceptor, so these requests carry the Accept and Content-Type JSON headers
     * and no token; the four methods that work without a signed-in user call this.
     */
    private AccountRequest getRequestService() {

        mRestAdapter = new RestAdapter.Builder()
                .setEndpoint(API_URL)
                .setRequestInterceptor(requestInterceptor)
                .setConverter(new GsonConverter(gson))
                .setErrorHandler(new BaseErrorHandler())
                .build();

        // TODO: Only for debug?
        if (BuildConfig.LOG_NETWORKING) {
            // Full request and response logging is enabled only when the LOG_NETWORKING build flag
            // is set.
            mRestAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
        }

        return mRestAdapter.create(AccountRequest.class);
    }

    /**
     * Identical to getRequestService except for authRequestInterceptor. That interceptor reads the
     * token from FeedbackPreferences as each request goes out, so a token saved after login is
     * used by later calls without any cached state to reset.
     */
    private AccountRequest getAuthRequestService() {

        mRestAdapter = new RestAdapter.Builder()
                .setEndpoint(API_URL)
                .setRequestInterceptor(authRequestInterceptor)
                .setConverter(new GsonConverter(gson))
                .setErrorHandler(new BaseErrorHandler())
                .build();

        // TODO: Only for debug?
        if (BuildConfig.LOG_NETWORKING) {
            mRestAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
        }

        return mRestAdapter.create(AccountRequest.class);
    }

    /**
     * Check to see if an email is already registered.
     */
    public void verifyEmail(EmailRequest request, Callback<VerifyResponse> callback) {
        // Sends the email without a token; the VerifyResponse reports whether it is already
        // registered.
        getRequestService().verifyEmail(request, callback);
    }

    public void login(LoginRequest request, Callback<LoginResponse> callback) {
        getRequestService().login(request, callback);
    }

    public void forgotPassword(EmailRequest request, Callback<PasswordResponse> callback) {
        getRequestService().forgotPassword(request, callback);
    }

    public void createAccount(CreateAccountRequest request, Callback<CreateAccountResponse> callback) {
        getRequestService().createAccount(request, callback);
    }

    public void getUser(Callback<UserDto> callback) {
        // Needs no user id: the server identifies the user from the user_token query parameter
        // alone.
        getAuthRequestService().getUser(callback);
    }

    /**
     * userId is passed to AccountRequest as given, with no null or zero check like the one the
     * bike-scoped clients apply.
     */
    public void updateAccount(long userId, UpdateAccountRequest request, Callback<UpdateAccountResponse> callback) {
        getAuthRequestService().updateAccount(userId, request, callback);
    }

    public void updateNotifications(long userId, UpdateNotificationRequest request, Callback<UserDto> callback) {
        getAuthRequestService().updateNotifications(userId, request, callback);
    }
}
