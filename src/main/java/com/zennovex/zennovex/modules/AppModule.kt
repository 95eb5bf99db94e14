/*
 * Supplies the `Application`, both as itself and as `Context`, and one app-wide `Picasso` built on
 * it.
 */
package com.zennovex.zennovex.modules

import android.app.Application
import android.content.Context
import com.squareup.picasso.Picasso
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule(private val application: Application) {
    @Provides
    fun application(): Application = application

    @Provides
    fun context(): Context = application

    @Provides
    @Singleton
    fun picasso(context: Context): Picasso = Picasso.Builder(context).build()
}
