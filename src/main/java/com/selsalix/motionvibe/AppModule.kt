/*
 * Lets Hilt inject App's lazily built AppService and ObservedPreferences, so injected classes and
 * code reaching through App share one instance of each. RxLocation has no scope annotation, so
 * each injection builds a new one.
 */
package com.selsalix.motionvibe

import android.app.Application
import com.patloew.rxlocation.RxLocation
import com.selsalix.motionvibe.api.AppService
import com.selsalix.motionvibe.utils.ObservedPreferences
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** What Hilt injects: the app's own instances. */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * The cast holds because App is the application class Hilt generates for. The provider itself
     * is unscoped, but it always hands out App's one lazy instance.
     */
    @Provides
    fun appService(application: Application): AppService = (application as App).appService

    @Provides
    fun observedPreferences(application: Application): ObservedPreferences = (application as App).observedPreferences

    @Provides
    fun rxLocation(application: Application): RxLocation = RxLocation(application)
}
