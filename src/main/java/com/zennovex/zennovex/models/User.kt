package com.zennovex.zennovex.models

import com.zennovex.zennovex.utils.Json

enum class Role { Customer, CustomerAdmin }

data class User(
    val id: Int? = null,
    var username: String = "",
    var firstName: String = "",
    var lastName: String = "",
    var phoneNumber: String = "",
    var emailMarketingEnabled: Boolean? = null,
    var smsMarketingEnabled: Boolean? = null,
    val role: Role? = null,
    val customerId: Int? = null,
    var operatorGroupId: String? = null,
    var customer: Customer? = null,
    /** Set only on the user a signup returns: the code and token that log it in. */
    val loginCode: String? = null,
    val loginCodeToken: String? = null
)

data class Tokens(val jwtToken: String, val refreshToken: String)

data class Session(val tokens: Tokens, val user: User)

/**
 * The session of the stored tokens and the stored user (as JSON).
 */
fun createSession(authToken: String, refreshToken: String, userJson: String): Session =
    Session(Tokens(authToken, refreshToken), Json.parse(userJson, User::class.java))

/**
 * A requested login code: [token] goes with the code to login.
 */
data class LoginToken(val username: String, val token: String, val codeSentBySms: Boolean)

data class Signup(
    val email: String?,
    val language: String,
    val firstName: String?,
    val lastName: String?,
    val phoneNumber: String?,
    val emailMarketingEnabled: Boolean?,
    val smsMarketingEnabled: Boolean?,
    val customer: Customer
)
