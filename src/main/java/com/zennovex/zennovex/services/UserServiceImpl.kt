/*
 * Manages login, the signed-in user and the authentication tokens behind all backend calls,
 * keeping the tokens and the user in Preferences and a cached Session built from them. At
 * construction it adds a request mapper that attaches the stored token to outgoing requests, and
 * an observable mapper that answers a 401 by refreshing the tokens and then retrying. Concurrent
 * 401s share one refresh request. Every write of tokens or user clears the cached Session so that
 * the next read rebuilds it, and token changes are announced through a BehaviorSubject.
 */
package com.zennovex.zennovex.services

import com.google.gson.Gson
import com.zennovex.zennovex.Configuration
import com.zennovex.zennovex.apis.CustomerApi
import com.zennovex.zennovex.apis.LoginBody
import com.zennovex.zennovex.apis.RequestLoginCodeRequestBody
import com.zennovex.zennovex.apis.UserApi
import com.zennovex.zennovex.extensions.any.log
import com.zennovex.zennovex.extensions.any.logException
import com.zennovex.zennovex.models.CustomerCoupon
import com.zennovex.zennovex.models.LoginToken
import com.zennovex.zennovex.models.LoyaltyWash
import com.zennovex.zennovex.models.PaymentMethod
import com.zennovex.zennovex.models.Session
import com.zennovex.zennovex.models.createSession
import com.zennovex.zennovex.models.Signup
import com.zennovex.zennovex.models.Tokens
import com.zennovex.zennovex.models.User
import com.zennovex.zennovex.models.errorHandling.PaymentMethodAuthenticationError
import com.zennovex.zennovex.models.errorHandling.PaymentMethodError
import com.zennovex.zennovex.reflection.Persistent
import com.zennovex.zennovex.utils.errorJsonFromThrowable
import com.zennovex.zennovex.utils.Json
import com.zennovex.zennovex.utils.NetworkHooks
import com.zennovex.zennovex.utils.NetworkTrafficListener
import com.zennovex.zennovex.utils.Preferences
import com.zennovex.zennovex.utils.clone
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.HttpException
import rx.Emitter
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject
import timber.log.Timber
import javax.inject.Inject

class UserServiceImpl @Inject constructor(
        private val api: UserApi,
        private val config: Configuration,
        private val pref: Preferences,
        private val client: OkHttpClient,
        private val customerApi: CustomerApi,
        networkHooks: NetworkHooks,
        networkTrafficListener: NetworkTrafficListener
) : UserService {

    companion object {
        /**
         * Last path segment of the refresh endpoint; it is used both to build the refresh URL and
         * to keep setAuthToken from adding a second token header to that call.
         */
        private const val TOKEN_REFRESH_PATH = "refresh"
    }

    /**
     * Cached session, built on demand by getSession and reset to null by setTokens and setUser.
     */
    private var _session: Session? = null
    /**
     * Non-null only while a token refresh is in flight; every 401 that arrives in that window
     * subscribes to this same subject instead of starting another refresh.
     */
    private var runningRefreshRequest: PublishSubject<Tokens>? = null

    @Persistent
    private val _tokenRefreshed: BehaviorSubject<Tokens?> = BehaviorSubject.create(tokensFromPref())

    private val isNetworkBusy: Observable<Boolean>

    init {
        this.isNetworkBusy = networkTrafficListener.isBusy()

        networkHooks.requestMappers.add { request ->
            setAuthToken(request)
        }

        // Retries requests that failed with 401 once the token has been refreshed
        networkHooks.observableMappers.add { observable ->
            observable.retryWhen {
                // Each error from the wrapped call comes here; a 401 waits on a refresh, and the
                // refresh's emission triggers the resubscribe.
                it.flatMap { error ->
                    if (errorRequiresTokenRefresh(error)) {
                        refreshTokenAndRetryIfNeeded(error)
                    } else {
                        // Errors other than 401 end the retry loop and reach the subscriber
                        // unchanged.
                        Observable.error(error)
                    }
                }
            }
        }

    }

    override fun isNetworkBusy(): Observable<Boolean> {
        return this.isNetworkBusy
    }

    private fun tokensFromPref(): Tokens? {
        val authenticationToken = pref.getAuthenticationToken()
        val refreshToken = pref.getRefreshToken()
        // Both tokens are required; a stored auth token with no refresh token counts as no tokens.
        return if (authenticationToken != null && refreshToken != null) {
            Tokens(authenticationToken, refreshToken)
        } else {
            null
        }
    }

    override fun getTokenRefreshed(): Observable<Tokens?> {
        return _tokenRefreshed
    }

    override fun getSession(): Session? {

        val authToken = pref.getAuthenticationToken()
        val refreshToken = pref.getRefreshToken()
        val user = pref.getUser()

        // The session is rebuilt only when the cache is empty and all three stored values exist;
        // otherwise the cached value, possibly null, is returned.
        if (_session == null && authToken != null && refreshToken != null && user != null) {
            _session = createSession(authToken, refreshToken, user)
        }
        return _session
    }

    override fun login(username: String, code: String, loginToken: String): Observable<User> {

        return api.login(LoginBody(username, code, loginToken, config.operatorGroupId))
                .flatMap { tokens ->
                    this.setTokens(tokens)
                    // Tokens are stored before self() so that its request carries the new auth
                    // token; if loading the user fails, the tokens are wiped so that no
                    // half-finished login remains.
                    self().doOnError { this.setTokens(null) }
                }
    }

    override fun loginWithTokens(tokens: Tokens): Observable<User> {
        // Unlike login, a failure in self() here leaves the given tokens stored.
        this.setTokens(tokens)
        return self()
    }

    override fun requestLoginCode(username: String): Observable<LoginToken> {
        return api.requestLoginCode(RequestLoginCodeRequestBody(username, config.operatorGroupId))
                .map { response ->
                    LoginToken(username, response.token, response.codeSentBySms ?: false)
                }
    }

    override fun logout() {

        setTokens(null)
        setUser(null)

        pref.clearUserSettings()
    }

    override fun self(): Observable<User> {

        return api.self()
                .flatMap { user ->
                    if (user.customerId != null) {
                        // When the user has a customer id, a second request loads the customer and
                        // attaches it before the user is emitted.
                        customerApi.get(user.customerId).map { customer ->
                            user.customer = customer
                            user
                        }
                    } else {
                        Observable.just(user)
                    }
                }
                .doOnNext({ this.setUser(it) })
    }

    override fun cachedSelf(): Observable<User> {
        // Reads the field rather than getSession(), so after setUser or setTokens has cleared it,
        // this goes to the network even if Preferences still hold a user.
        val session = this._session

        return session
                ?.user
                ?.let {
                    Observable.just(it)
                } ?: self()
    }

    override fun users(): Observable<List<User>> {
        // Throws IllegalStateException when no session user or customer id exists; the result
        // lists the customer's users without the caller.
        val user = checkNotNull(session?.user)
        return api.users(checkNotNull(user.customerId))
                .map {
                    it.filter { otherUser -> otherUser.id != user.id }
                }
    }

    override fun createUser(user: User): Observable<User> {
        val currentUser = checkNotNull(session?.user)
        // The new user is bound to the current user's customer and to the configured operator
        // group, whatever those fields held before.
        return api.createUser(user.copy(customerId = currentUser.customerId, operatorGroupId = config.operatorGroupId))
    }

    override fun removeUser(userId: Int): Observable<Any> {
        return api.archiveUser(userId, Any())
    }

    override fun update(user: User): Observable<User> {
        val clone = user.clone()

        // Vehicles are dropped from the customer before it is sent.
        clone.customer?.vehicles = null

        clone.operatorGroupId = config.operatorGroupId

        val customer = clone.customer
        val customerId = customer?.id
        // The customer is removed from the user payload and saved through customerApi in a
        // separate call.
        clone.customer = null

        val userId = checkNotNull(user.id)

        // Example: a customer with id 7 gives customerApi.update(7, customer), then
        // api.update(userId, clone); with no customer or no customer id, only the user update
        // runs.
        var operation = if ((customer != null) && (customerId != null)) {
            customer.customerships = null
            customerApi.update(customerId, customer).flatMap {
                api.update(userId, clone)
            }
        } else {
            api.update(userId, clone)

        }

        // Either path ends by reloading the user, so subscribers get the server's current state.
        operation = operation.flatMap {
            self()
        }

        return operation
    }

    override fun createPaymentMethod(paymentMethod: PaymentMethod): Observable<User> {
        val customerId = session?.user?.customerId ?: throw IllegalStateException("Cannot create a payment method if not logged in")
        return customerApi.createPaymentMethod(customerId, paymentMethod)
                .onErrorResumeNext { error -> handlePaymentError(error) }
                .flatMap {
                    self()
                }
    }

    override fun redeemCouponForCustomer(coupon: CustomerCoupon): Observable<User> {
        // Throws at call time, not through the Observable, when there is no user customer id.
        val customerId = user?.customerId ?: throw IllegalStateException("Cannot redeem a coupon without logging in")
        return customerApi
                .redeemCouponForCustomer(customerId, coupon)
                .flatMap { self() }
    }

    override fun getLoyaltyWashStatus(): Observable<LoyaltyWash?> {
        val customerId = user?.customerId ?: throw IllegalStateException("Cannot get loyalty wash status without logging in")
        return customerApi.getLoyaltyWashStatus(customerId)
    }

    override fun signup(signup: Signup): Observable<User> {
        return api.signup(config.operatorGroupId, signup)
                .onErrorResumeNext { handlePaymentError(it) }
    }

    /**
     * Never returns normally; because it is called inside onErrorResumeNext, the thrown exception
     * becomes the Observable's error. It becomes PaymentMethodAuthenticationError only when the
     * error body parses as a payment error that needs verification; otherwise the original error
     * is rethrown.
     */
    private fun <T> handlePaymentError(error: Throwable): Observable<T> {
        Timber.e(error)
        val errorJson = errorJsonFromThrowable(error)
        val paymentError = PaymentMethodError.fromJson(Gson(), errorJson)
        if (paymentError?.isVerificationAuthenticationRequiredError() == true) {
            throw PaymentMethodAuthenticationError(error)
        }
        throw error
    }

    private fun setAuthToken(req: Request): Request {
        val authToken = pref.getAuthenticationToken()
        // Example: a request to backendBaseUrl + "refresh" goes out unchanged, because
        // createRefreshRequest has already set its own token headers.
        if (!authToken.isNullOrEmpty() && req.url().pathSegments().last() != TOKEN_REFRESH_PATH) {
            return req.newBuilder().addHeader("X-Auth-Token", authToken).build()
        } else
            return req
    }

    private fun errorRequiresTokenRefresh(err: Throwable): Boolean =
            (err is HttpException) && (err.code() == 401)

    private fun refreshTokenAndRetryIfNeeded(err: Throwable?): Observable<Tokens> {
        val refreshToken = pref.getRefreshToken()
        val authToken = pref.getAuthenticationToken()
        val refreshTokenExists = refreshToken != null && authToken != null

        // A refresh is started only when both tokens are stored; a refresh already in flight is
        // joined even if Preferences were cleared in the meantime.
        return if (refreshTokenExists || runningRefreshRequest != null) {
            // The lock makes the check-and-create of the shared subject atomic, so two 401s cannot
            // start two refreshes.
            synchronized(this) {
                if (runningRefreshRequest == null) {
                    log("got 401 response. attempt to refresh token")
                    runningRefreshRequest = PublishSubject.create()
                    createRefreshRequest(authToken!!, refreshToken!!)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ tokens -> synchronized(this) {
                                // The lock keeps a concurrent 401 from taking the subject
                                // between its completion and its clearing.
                                log("refresh success")
                                setTokens(tokens)
                                runningRefreshRequest?.onNext(tokens)
                                runningRefreshRequest?.onCompleted()
                                // Clearing the subject lets a later 401 start a fresh refresh.
                                runningRefreshRequest = null
                            }}, { error -> synchronized(this) {
                                log("refresh error: $error")
                                // Only an HTTP error from the refresh endpoint clears the stored
                                // tokens; a network failure keeps them, so a later 401 can try
                                // again.
                                if (error is HttpException) {
                                    log("refresh token not valid or something else is wrong. Forcing login")
                                    logException(error)
                                    setTokens(null)
                                }
                                // Every request waiting on this refresh fails with the refresh
                                // error.
                                runningRefreshRequest?.onError(error)
                                runningRefreshRequest = null
                            }})
                }
                runningRefreshRequest!!
            }
        } else {
            // With nothing to refresh, a 401 is passed on unchanged; the manual refreshToken()
            // call, which has no error, gets a single null.
            if (err != null) Observable.error(err) else Observable.just(null)
        }
    }

    override fun refreshToken() {
        // Fire-and-forget: a failed refresh is only logged.
        refreshTokenAndRetryIfNeeded(null).subscribe({}, { logException(it) })
    }

    private fun createRefreshRequest(authToken: String, refreshToken: String): Observable<Tokens> {
        // Performs a blocking OkHttp call on the subscribing thread, which
        // refreshTokenAndRetryIfNeeded sets to the io scheduler.
        return Observable.create({
            val req = Request.Builder()
                    .url(config.backendBaseUrl + TOKEN_REFRESH_PATH)
                    .addHeader("X-Auth-Token", authToken)
                    .addHeader("X-Auth-Token-Refresh", refreshToken)
                    .build()
            try {
                client.newCall(req).execute().use { resp ->

                    if (!resp.isSuccessful) throw HttpException(retrofit2.Response.error<Any>(resp.body()!!, resp))
                    it.onNext(Json.parse(resp.body()?.string(), Tokens::class.java))
                    it.onCompleted()
                }
            } catch (err: Throwable) {
                // Any failure, including a JSON parse failure, is sent as onError rather than
                // thrown out of the emitter.
                it.onError(err)
            }
        }, Emitter.BackpressureMode.BUFFER)
    }

    private fun setTokens(tokens: Tokens?) {
        // Null tokens clear both stored values, which is how logout and failed logins end the
        // session.
        pref.setAuthenticationToken(tokens?.jwtToken)
        pref.setRefreshToken(tokens?.refreshToken)

        _session = null

        // Subscribers of getTokenRefreshed see every change, including a null on logout.
        _tokenRefreshed.onNext(tokens)
    }

    private fun setUser(user: User?) {

        if (user == null) {
            pref.setUser(null)
        } else {
            pref.setUser(Json.stringify(user))
        }
        // Resetting the cache makes the next getSession rebuild from the stored user.
        _session = null
    }

}
