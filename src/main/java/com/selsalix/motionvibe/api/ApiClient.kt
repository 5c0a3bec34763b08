package com.selsalix.motionvibe.api

import com.selsalix.motionvibe.BuildConfig
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type

/**
 * Builds the Retrofit instance for the club network's API. Every call runs on Schedulers.io()
 * and delivers its results on the main thread.
 */
object ApiClient {

    /** BuildConfig.API_BASE_URL, or the system property api.baseUrl when set. */
    val baseUrl: String
        get() = System.getProperty("api.baseUrl") ?: BuildConfig.API_BASE_URL

    fun create(baseUrl: String = this.baseUrl): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(MainThreadCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io())))
            .build()

    /** Where the server serves the image set through AppService.setUserImage. */
    fun userImageUrl(fileName: String, baseUrl: String = this.baseUrl): String = "${baseUrl}UserImages/$fileName"

    private class MainThreadCallAdapterFactory(private val delegate: CallAdapter.Factory) : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            @Suppress("UNCHECKED_CAST")
            val adapter = delegate.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
            return object : CallAdapter<Any, Any> {
                override fun responseType(): Type = adapter.responseType()

                override fun adapt(call: Call<Any>): Any {
                    val adapted = adapter.adapt(call)
                    return if (adapted is Observable<*>) adapted.observeOn(AndroidSchedulers.mainThread()) else adapted
                }
            }
        }
    }
}
