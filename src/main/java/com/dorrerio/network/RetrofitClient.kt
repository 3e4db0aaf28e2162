package com.dorrerio.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /** The backend stand-in on this machine (stubs/java/stub/BackendStub.java). */
    const val DEFAULT_BASE_URL = "http://127.0.0.1:8080/"

    /** Starts from -Ddorrerio.baseUrl or the default; setting it (e.g. from a test) rebuilds [apiService]. */
    @JvmStatic
    var baseUrl: String = System.getProperty("dorrerio.baseUrl") ?: DEFAULT_BASE_URL
        set(value) {
            field = value
            apiService = create(value)
        }

    @Volatile
    @JvmField
    var apiService: ApiService = create(baseUrl)

    @JvmStatic
    fun getApiService(): ApiService = apiService

    private fun create(url: String): ApiService = Retrofit.Builder()
        .baseUrl(url)
        .client(OkHttpClient.Builder().build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
