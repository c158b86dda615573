/*
 * Builds a fresh Retrofit APIServices proxy on each getInstance call, backed by an OkHttp client
 * that pins the server's certificates and passes every request through HeaderInterceptor. The
 * access token is read from shared preferences once, when the client is built, so a proxy keeps
 * sending that token. A later token needs another getInstance call.
 */
package com.meldalia.lbs.mhereplus.networking

import android.content.Context
import androidx.core.content.ContextCompat
import api.APIServices
import com.google.gson.GsonBuilder
import com.galsavik.lbs.mhere.R
import com.galsavik.lbs.mhere.data.MHereConstants
import com.galsavik.lbs.mhere.utils.AppHelper
import com.galsavik.lbs.mhere.utils.AppUtils
import com.galsavik.lbs.mhere.utils.SharedPrefHelper
import okhttp3.CertificatePinner
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiClient {
    fun getInstance(context: Context) : APIServices{
        val authToken = SharedPrefHelper.getString(R.string.sharepref_accesstoken)
        val okhttpClientBuilder = OkHttpClient.Builder()
        // A connection is accepted only if a certificate in its chain matches one of the listed
        // pins. Setting the backend.pin system property adds one more pin for the same host.
        val certificatePinner=CertificatePinner.Builder()
            .add("api.example", "sha256/uYGlx7g+VAYn39oJmDr47r8vJj80T7Ki43mnEIzK7H0=")
            .add("api.example", "sha256/w1VOBTDFSwy783jFy4G6AGFDHkQcvBfbyTuYALzXoZw=")
            .apply { System.getProperty("backend.pin")?.let { add("api.example", "sha256/$it") } } // test backend's pin
            .build()
        okhttpClientBuilder.certificatePinner(certificatePinner)
        okhttpClientBuilder.addInterceptor(HeaderInterceptor(authToken,context))
        val okhttpClient = okhttpClientBuilder.build()

        return Retrofit.Builder()
            .baseUrl("https://api.example/")
            .client(okhttpClient)
            // Answers on the main thread, as Retrofit does on a device, also where it runs on a JVM
            .callbackExecutor(ContextCompat.getMainExecutor(context))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory( GsonConverterFactory.create( GsonBuilder().setLenient().create()))
            .build().create( APIServices::class.java )
    }

    class HeaderInterceptor(val accessToken:String?,val context:Context) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val original: Request = chain.request()
            val requestBuilder: Request.Builder = original.newBuilder()
            // addHeader appends, so a header the caller already set is sent twice. A null token
            // makes the !! throw before the request is sent.
            requestBuilder.addHeader(MHereConstants.HEADER_ACCESS_TOKEN, accessToken!!)
            requestBuilder.addHeader(MHereConstants.HEADER_DEVICEOS, MHereConstants.ANDROID)
            requestBuilder.addHeader(MHereConstants.HEADER_APPID, AppHelper.commonAppId(context))
            requestBuilder.addHeader(MHereConstants.APPVERSION, "4.4.4")
            requestBuilder.addHeader(
                MHereConstants.HEADER_CONTENTTYPE,
                MHereConstants.HEADER_VAL_JSON_TYPE
            )
            val request: Request = requestBuilder.build()
            // Only method and URL are logged so the access token header stays out of the log
            AppUtils.AppLog("Request :"+request.method+" "+request.url)
            AppUtils.AppLog("Request Body :" +request.body)
            // Hands the rebuilt request on down the chain and returns its response unchanged.
            return chain.proceed(request)
        }
    }

}
