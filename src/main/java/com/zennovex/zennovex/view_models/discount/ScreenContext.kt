/*
 * The screens for which the loyalty widget's data can be requested.
 */
package com.zennovex.zennovex.view_models.discount

enum class ScreenContext {
    SiteList, Offers, Operation, OperationOptionList
}
