/*
 * Reads sites: all of them, or a single one by id.
 */
package com.zennovex.zennovex.services

import com.zennovex.zennovex.models.Site
import rx.Observable

interface SiteService {
    fun list(): Observable<List<Site>>

    fun get(siteId: Int): Observable<Site>
}
