package com.dorrerio.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    @POST("api/checkMobile")
    suspend fun checkMobile(@Body body: Map<String, String>): Response<CheckMobileResponse>

    @POST("api/login")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    @POST("api/register")
    suspend fun register(@Body body: Map<String, String>): Response<LoginResponse>

    @POST("api/changePassword")
    suspend fun changePassword(@Body body: Map<String, String>): Response<ApiResponse>

    @POST("api/getProfile")
    suspend fun getProfile(@Body body: Map<String, String>): Response<ProfileResponse>

    @POST("api/updateProfile")
    suspend fun updateProfile(@Body body: Map<String, String>): Response<ApiResponse>

    @POST("api/getWalletBalance")
    suspend fun getWalletBalance(@Body body: Map<String, String>): Response<WalletResponse>

    @POST("api/getWalletHistory")
    suspend fun getWalletHistory(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<TransactionListResponse>

    @POST("api/getWithdrawalHistory")
    suspend fun getWithdrawalHistory(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<TransactionListResponse>

    @POST("api/getBankDetails")
    suspend fun getBankDetails(@Body body: Map<String, String>): Response<BankDetailsResponse>

    @POST("api/saveBankDetails")
    suspend fun saveBankDetails(@Body body: Map<String, String>): Response<ApiResponse>

    @POST("api/getContact")
    suspend fun getContact(@Body body: Map<String, String>): Response<ContactResponse>

    @POST("api/getSettings")
    suspend fun getSettings(@Body body: Map<String, String>): Response<SettingsResponse>

    @POST("api/getNotifications")
    suspend fun getNotifications(@Body body: Map<String, String>): Response<NotificationResponse>

    @POST("api/getUsedDigits")
    suspend fun getUsedDigits(@Body body: Map<String, String>): Response<UsedDigitsResponse>

    @POST("api/getGames")
    suspend fun getGames(@Body body: Map<String, String>): Response<GamesResponse>

    @POST("api/getResults")
    suspend fun getResults(@Body body: Map<String, String>): Response<ResultsResponse>

    @POST("api/getGameRates")
    suspend fun getGameRates(@Body body: Map<String, String>): Response<GameRatesResponse>

    /** Answers a plain map: "success" (Boolean) and "message" (String). */
    @POST("api/placeBid")
    suspend fun placeBid(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<Map<String, @JvmSuppressWildcards Any>>

    @POST("api/createDeposit")
    suspend fun createDeposit(@Body body: Map<String, String>): Response<ApiResponse>

    @POST("api/submitWithdraw")
    suspend fun submitWithdraw(@Body body: Map<String, String>): Response<ApiResponse>

    @POST("api/getAppVersion")
    suspend fun getAppVersion(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<AppVersionResponse>

    /** Body keys: mobile, date ("yyyy-MM-dd"), filter ("all"|"won"|"lost"|"pending"), page (from 1). */
    @POST("api/getWinnings")
    suspend fun getWinnings(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<WinningsResponse>
}
