/*
 * Forwards site reads to the site API; the list is scoped to the configured operator group, while
 * a single lookup is by id alone.
 */
package com.zennovex.zennovex.services

import com.zennovex.zennovex.Configuration
import com.zennovex.zennovex.apis.SiteApi
import javax.inject.Inject

class SiteServiceImpl @Inject constructor(
    private val api: SiteApi,
    private val config: Configuration
) : SiteService {

    override fun list() = api.list(config.operatorGroupId)

    override fun get(siteId: Int) = api.get(siteId)
}
