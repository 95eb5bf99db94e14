package com.zennovex.zennovex.fragments.site

/**
 * Colour resources a site integration gives the header: page indicator dots and the footer.
 */
data class SiteIntegrationColors(
    val pageIndicatorActiveColorResId: Int,
    val pageIndicatorInactiveColorResId: Int,
    val footerColorResId: Int
)
