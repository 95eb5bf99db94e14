// Stand-in for the Swedbank Pay mobile SDK (not served here; a billing service, so no real payment is made):
// the merchant configuration the payment fragment is given.
package com.swedbankpay.mobilesdk

abstract class Configuration
