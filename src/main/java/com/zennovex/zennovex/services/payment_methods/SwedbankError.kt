/*
 * Typed Swedbank error; without a message, the type's name becomes the exception message.
 */
package com.zennovex.zennovex.services.payment_methods

enum class SwedbankErrorType { AuthorizationError }

class SwedbankError(val type: SwedbankErrorType, message: String? = null) : Exception(message ?: type.name)
