/*
 * Builds two OK/Cancel confirmations from string resources through one private helper. Each
 * returns the dialog as an Observable mapped to true for the positive button and false otherwise.
 * Subscribing and lifecycle binding are left to the caller.
 */
package com.zennovex.zennovex.activities.product

import android.content.Context
import com.zennovex.zennovex.R
import com.zennovex.zennovex.dialogs.DialogBuilder
import com.zennovex.zennovex.dialogs.asObservable
import rx.Observable

/**
 * Confirmations asked before a subscription change; each emits whether the user agreed.
 */
class ProductDialogs(private val context: Context) {

    fun confirmSubscriptionCancel(): Observable<Boolean> =
        confirm(R.string.product_dialog_cancel_subscription_title, R.string.product_dialog_cancel_subscription_content)

    fun confirmChangeToPayg(): Observable<Boolean> =
        confirm(R.string.product_dialog_change_to_payg_title, R.string.product_dialog_change_to_payg_content)

    /**
     * title and content are string resource ids.
     */
    private fun confirm(title: Int, content: Int): Observable<Boolean> =
        DialogBuilder(context)
            .title(title)
            .content(content)
            .positiveText(R.string.common_ok)
            .negativeText(R.string.common_cancel)
            .asObservable()
            .map { it.isPositiveAction }
}
