package com.zennovex.zennovex.apis

import com.zennovex.zennovex.models.Signup
import com.zennovex.zennovex.models.Tokens
import com.zennovex.zennovex.models.User
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

// POST login/code  RequestLoginCodeRequestBody -> RequestLoginCodeResponse (the code goes by SMS or e-mail)
// POST login  LoginBody -> Tokens
// GET  refresh  (headers X-Auth-Token, X-Auth-Token-Refresh; UserServiceImpl calls it) -> Tokens
// GET  users/self -> User
// GET  users?customerId= -> [User]
// POST users  User -> User
// PUT  users/{id}  User -> User
// POST users/{id}/archive  {} -> {}
// POST signup?operatorGroupId=  Signup -> User (with loginCode, loginCodeToken)

interface UserApi {
    @POST("login/code")
    fun requestLoginCode(@Body body: RequestLoginCodeRequestBody): Observable<RequestLoginCodeResponse>

    @POST("login")
    fun login(@Body body: LoginBody): Observable<Tokens>

    @GET("users/self")
    fun self(): Observable<User>

    @GET("users")
    fun users(@Query("customerId") customerId: Int): Observable<List<User>>

    @POST("users")
    fun createUser(@Body user: User): Observable<User>

    @PUT("users/{id}")
    fun update(@Path("id") id: Int, @Body user: User): Observable<User>

    @POST("users/{id}/archive")
    fun archiveUser(@Path("id") id: Int, @Body body: Any): Observable<Any>

    @POST("signup")
    fun signup(@Query("operatorGroupId") operatorGroupId: String, @Body signup: Signup): Observable<User>
}

data class RequestLoginCodeRequestBody(val username: String, val operatorGroupId: String)

data class RequestLoginCodeResponse(val token: String, val codeSentBySms: Boolean? = null)

data class LoginBody(val username: String, val code: String, val loginToken: String, val operatorGroupId: String)
