package com.zennovex.zennovex.services.equipment_state_service.socket

import android.os.Handler
import android.os.Looper
import com.zennovex.zennovex.Configuration
import com.zennovex.zennovex.extensions.any.log
import com.zennovex.zennovex.extensions.any.logException
import com.zennovex.zennovex.models.socket.ErrorMessage
import com.zennovex.zennovex.services.UserService
import com.zennovex.zennovex.utils.Preferences
import io.socket.client.IO
import io.socket.client.Manager
import io.socket.client.Socket
import io.socket.engineio.client.Transport
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import okhttp3.JavaNetCookieJar
import org.json.JSONObject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.filterNotNull
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject
import rx.subjects.ReplaySubject
import timber.log.Timber

class SocketIOServiceImpl @Inject constructor(
    private val config: Configuration,
    private val userService: UserService,
    private val pref: Preferences
) : SocketIOService {
    /**
     * A value-less marker: subjects of this type carry only the fact that something happened.
     */
    private enum class Irrelevant { EMPTY }
    private enum class ExpectedState {
        CONNECTED, DISCONNECTED
    }

    /**
     * Gates token-refresh reconnects, so a refreshed token never reopens a socket after
     * disconnect() was called.
     */
    private var expectedState: ExpectedState = ExpectedState.DISCONNECTED
    private var client: Socket? = null

    // The token SocketIO should currently connect with.
    // Replays the latest token to new subscribers.
    private val connectWithToken: ReplaySubject<String?> = ReplaySubject.createWithSize(1)

    /**
     * Fed by every EVENT_DISCONNECT; each emission rebuilds the client with the latest token.
     */
    private var didDisconnect: PublishSubject<Irrelevant> = PublishSubject.create()
    /**
     * Replays the last socket that raised EVENT_CONNECT to new subscribers; it is reset to null
     * when that client is removed, so getSocket() waits for the next connected one.
     */
    private var connectedClient: BehaviorSubject<Socket?> = BehaviorSubject.create()

    /**
     * Runs the delayed connect() of retry(); disconnect() drops a pending one.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    init {
        // A signal to try connecting again.
        // We must .startWith something so that we can .combineLatest everything
        val tryToConnect: Observable<Irrelevant> =
            didDisconnect.startWith(Irrelevant.EMPTY)
                // SocketIO might send lots of disconnect/reconnect events in a row.
                // This is a safeguard against trying to connect too often.
                .throttleWithTimeout(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        val tokenWrapper = connectWithToken.share()
        Timber.d("init")
        // combineLatest waits until both sources have emitted. startWith supplies the retry side,
        // so the first connection waits only for a token. A null or blank token tears the old
        // client down and creates none, which is how disconnect() takes effect.
        Observable.combineLatest(tokenWrapper, tryToConnect) { token, irrelevant -> Pair(token, irrelevant) }
            .subscribe({ (token, irrelevant) ->
                Timber.d("token/reconnect  ${token != null}/$irrelevant")
                removeSocketClient()
                val client: Socket? = createClient(token)
                if (client != null) setSocketClient(client)
            }, {
                logException(it)
            })

        // Reconnect if the user's authentication token changed.
        userService.tokenRefreshed.distinctUntilChanged().subscribe {
            Timber.d("Connection token changed. expectedState=$expectedState")
            if (expectedState == ExpectedState.CONNECTED) {
                connectWithToken.onNext(it?.jwtToken)
            }
        }
    }

    override fun getSocket() = connectedClient.filterNotNull()

    private fun removeSocketClient() {
        client?.let {
            // Listeners come off before disconnect(), so the old socket's own EVENT_DISCONNECT
            // cannot feed didDisconnect and start another rebuild.
            unsubscribeClientSocketEvents(it)
            it.disconnect()
        }
        client = null
        connectedClient.onNext(null)
    }

    private fun setSocketClient(socketClient: Socket) {
        subscribeToClientSocketEvents(socketClient)
        this.client = socketClient
        socketClient.connect()
    }

    private fun createClient(token: String?): Socket? {
        Timber.d("createClient")
        if (token.isNullOrBlank()) return null;
        val client = createOkHttpClient();
        val opts = IO.Options()
        // forceNew gives each client its own Manager instead of a cached one for the same URL, so
        // the header hook below only sees this client's transports.
        opts.forceNew = true
        opts.path = "/socket.io"
        // We have a retry function implemented in this class
        // so we don't want to retry automatically.
        opts.reconnection = false
        // One OkHttpClient backs both polling and websocket, so cookies set during polling go
        // along on the upgrade.
        opts.callFactory = client;
        opts.webSocketFactory = client;

        val socket = IO.socket(config.backendBaseUrl, opts)
        // EVENT_TRANSPORT fires for every transport created. The header is therefore added to each
        // handshake request. The token is captured here, so a new token needs a new client.
        socket.io().on(Manager.EVENT_TRANSPORT) { args ->
            val transport = args[0] as Transport;
            transport.on(Transport.EVENT_REQUEST_HEADERS) {
                val headers = it[0] as MutableMap<String, List<String>>
                headers["X-Auth-Token"] = listOf(token)
            }
        }
        return socket
    }

    private fun createOkHttpClient(): OkHttpClient {
        // cookiejar
        val cookieManager = CookieManager()
        // A new CookieManager per client means cookies do not survive a rebuild.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        val cookieJar: CookieJar = JavaNetCookieJar(cookieManager)

        // add to OkHttpClient
        return OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .build();
    }

    private fun subscribeToClientSocketEvents(socketClient: Socket) {
        socketClient.on(Socket.EVENT_ERROR) {
            log("SocketIO EVENT_ERROR -- ")
            it.forEach { arg ->
                log("SocketIO EVENT_ERROR Arg -- " + arg)
            }
            // Assumes the error event carries at least one argument.
            val eventData = it[0]
            // The reconnect then comes from the tokenRefreshed subscription, and only while
            // expectedState is CONNECTED.
            if (errorRequiresTokenRefresh(eventData)) {
                // The token was either expired or incorrect.
                // Attempt a token refresh.
                userService.refreshToken()
            } else {
                // We don't know what the error was so just
                // disconnect and retry shortly.
                disconnect()
                // disconnect() has just nulled the token. The delayed connect() re-reads it from
                // preferences after 3000 ms.
                retry()
            }
        }
        .on(Socket.EVENT_DISCONNECT) {
            log("SocketIO EVENT_DISCONNECT -- ")
            didDisconnect.onNext(Irrelevant.EMPTY)
        }
        // Without automatic reconnection a failed connect raises no EVENT_DISCONNECT, so the
        // failure itself starts the rebuild.
        .on(Socket.EVENT_CONNECT_ERROR) {
            log("SocketIO EVENT_CONNECT_ERROR -- ")
            didDisconnect.onNext(Irrelevant.EMPTY)
        }
        .on(Socket.EVENT_CONNECT) {
            log("SocketIO EVENT_CONNECT -- ")
            connectedClient.onNext(socketClient)
        }
    }

    private fun unsubscribeClientSocketEvents(socketClient: Socket) {
        socketClient.off(Socket.EVENT_ERROR)
        socketClient.off(Socket.EVENT_DISCONNECT)
        socketClient.off(Socket.EVENT_CONNECT_ERROR)
        socketClient.off(Socket.EVENT_CONNECT)
    }

    /**
     * SocketIO expiration tokens can also be parsed if the EVENT_ERROR arg (not Exception) is a JSONObject
     */
    private fun errorRequiresTokenRefresh(eventData: Any): Boolean {
        // Exceptions and other non-JSON payloads never trigger a refresh.
        if (eventData !is JSONObject) return false

        val message = ErrorMessage.fromJson(eventData)
        return message?.let {
            it.code == "expired-token" ||
                it.isNetworkAuthorizationError
        } ?: false
    }

    override fun connect() {
        Timber.d("SocketIO connect")
        expectedState = ExpectedState.CONNECTED
        connectWithToken.onNext(pref.authenticationToken)
    }

    override fun disconnect() {
        Timber.d("SocketIO disconnect")
        expectedState = ExpectedState.DISCONNECTED
        handler.removeCallbacksAndMessages(null)
        connectWithToken.onNext(null)
    }

    private fun retry() {
        // Posts to the main looper, so connect() runs on the main thread.
        handler.postDelayed({
            connect()
        }, 3000)
    }
}
