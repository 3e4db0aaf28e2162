/*
 * Gson maps each class here straight from one endpoint's JSON by reflection, with @SerializedName
 * joining the keys to camelCase properties. Nothing here checks or converts values: amounts,
 * limits, dates and times stay strings for callers to parse, while ids, counts, version codes and
 * winnings come in as numbers. Most responses wrap one nullable data object, but WinningsResponse
 * puts its list straight into data. ResultItem serves both as a game's embedded result and as an
 * entry of the results list.
 */
package com.dorrerio.network

import com.google.gson.annotations.SerializedName

// Request and response bodies of ApiService. JSON keys are snake_case; every answer carries a boolean "success".

data class LoginRequest(
    val mobile: String,
    val password: String,
    @SerializedName("firebase_token") val firebaseToken: String?
)

/**
 * Body for calls that return only an outcome and a message, with no data object.
 */
data class ApiResponse(val success: Boolean, val message: String?)

data class CheckMobileResponse(val success: Boolean, val message: String?, val data: CheckMobileData?)
/**
 * exists is a nullable Boolean, so a missing key stays null rather than false, and a caller can
 * tell "absent" apart from "false".
 */
data class CheckMobileData(val exists: Boolean?, val status: String?, val name: String?)

data class LoginResponse(val success: Boolean, val message: String?, val data: LoginData?)
/**
 * These fields are declared non-null, but Gson sets fields by reflection and skips Kotlin's null
 * checks. A missing name, mobile or balance can still arrive as null, and a missing user_id
 * becomes 0.
 */
data class LoginData(
    @SerializedName("user_id") val userId: Int,
    val name: String,
    val mobile: String,
    val balance: String
)

data class ProfileResponse(val success: Boolean, val message: String?, val data: ProfileData?)
data class ProfileData(
    val name: String?,
    val email: String?,
    @SerializedName("joined_date") val joinedDate: String?,
    val status: String?
)

data class WalletResponse(val success: Boolean, val message: String?, val data: WalletData?)
/**
 * The balance is kept as the server's string, so formatting and arithmetic are left to the caller.
 */
data class WalletData(val balance: String?)

data class TransactionListResponse(val success: Boolean, val message: String?, val data: TransactionListData?)
data class TransactionListData(val items: List<Transaction>?)
/**
 * Every field is a nullable string, including amount, and date and time come as separate values.
 */
data class Transaction(
    val type: String?,
    val mode: String?,
    val status: String?,
    val amount: String?,
    val remark: String?,
    val date: String?,
    val time: String?
)

data class BankDetailsResponse(val success: Boolean, val message: String?, val data: BankDetails?)
data class BankDetails(
    @SerializedName("account_holder") val accountHolder: String?,
    @SerializedName("account_number") val accountNumber: String?,
    val ifsc: String?,
    @SerializedName("bank_name") val bankName: String?,
    val branch: String?
)

data class ContactResponse(val success: Boolean, val message: String?, val data: ContactData?)
data class ContactData(
    val phone: String?,
    val whatsapp: String?,
    val telegram: String?,
    @SerializedName("upi_id") val upiId: String?,
    @SerializedName("manual_upi") val manualUpi: String?,
    @SerializedName("notice_board") val noticeBoard: String?
)

data class SettingsResponse(val success: Boolean, val message: String?, val data: SettingsData?)
data class SettingsData(
    @SerializedName("min_deposit") val minDeposit: String?,
    @SerializedName("max_deposit") val maxDeposit: String?,
    @SerializedName("min_withdraw") val minWithdraw: String?,
    @SerializedName("max_withdraw") val maxWithdraw: String?,
    @SerializedName("min_transfer") val minTransfer: String?,
    @SerializedName("max_transfer") val maxTransfer: String?,
    @SerializedName("min_bid") val minBid: String?,
    @SerializedName("max_bid") val maxBid: String?,
    @SerializedName("welcome_bonus") val welcomeBonus: String?,
    @SerializedName("withdraw_open_time") val withdrawOpenTime: String?,
    @SerializedName("withdraw_close_time") val withdrawCloseTime: String?,
    @SerializedName("share_link") val shareLink: String?,
    val website: String?
)

data class NotificationResponse(val success: Boolean, val message: String?, val data: NotificationData?)
/**
 * unreadCount is a nullable Int, so a missing key gives null rather than 0.
 */
data class NotificationData(@SerializedName("unread_count") val unreadCount: Int?)

data class UsedDigitsResponse(val success: Boolean, val message: String?, val data: UsedDigitsData?)
/**
 * These are two separate lists of digit strings, one for each session, and either may be null.
 */
data class UsedDigitsData(
    @SerializedName("open_digits") val openDigits: List<String>?,
    @SerializedName("close_digits") val closeDigits: List<String>?
)

data class GamesResponse(val success: Boolean, val message: String?, val data: GamesData?)
/**
 * games is declared non-null, but a missing key still leaves it null, for the same reflection
 * reason as LoginData.
 */
data class GamesData(val games: List<Game>)
/**
 * openTime and closeTime are non-null strings. result is null when the game carries no result
 * object.
 */
data class Game(
    val id: Int,
    @SerializedName("game_name") val gameName: String?,
    @SerializedName("open_time") val openTime: String,
    @SerializedName("close_time") val closeTime: String,
    @SerializedName("chart_url") val chartUrl: String?,
    val result: ResultItem?
)

data class ResultsResponse(val success: Boolean, val message: String?, val data: ResultsData?)
data class ResultsData(val results: List<ResultItem>?)
data class ResultItem(
    @SerializedName("game_name") val gameName: String?,
    @SerializedName("open_panna") val openPanna: String?,
    @SerializedName("open_digit") val openDigit: String?,
    @SerializedName("close_panna") val closePanna: String?,
    @SerializedName("close_digit") val closeDigit: String?
)

data class GameRatesResponse(val success: Boolean, val message: String?, val data: GameRatesData?)
data class GameRatesData(val rates: List<GameRateItem>?)
/**
 * All four strings are declared non-null, so the same reflection caveat applies if the server
 * leaves one out.
 */
data class GameRateItem(val name: String, val bet: String, val win: String, val description: String)

data class AppVersionResponse(val success: Boolean, val message: String?, val data: AppVersionData?)
/**
 * versionCode and forceUpdate are primitives, so a missing key reads as 0 and false rather than
 * null.
 */
data class AppVersionData(
    @SerializedName("version_code") val versionCode: Int,
    @SerializedName("version_name") val versionName: String?,
    @SerializedName("apk_url") val apkUrl: String?,
    @SerializedName("force_update") val forceUpdate: Boolean
)

/**
 * hasMore is a primitive Boolean, so a body without "has_more" reads as false.
 */
data class WinningsResponse(
    val success: Boolean,
    val message: String?,
    val data: List<WinningItem>?,
    @SerializedName("has_more") val hasMore: Boolean
)
/**
 * points and winAmount are Doubles, unlike the string amounts elsewhere, and a missing key gives
 * 0.0.
 */
data class WinningItem(
    @SerializedName("game_name") val gameName: String?,
    @SerializedName("game_type") val gameType: String?,
    val session: String?,
    val digit: String?,
    val points: Double,
    @SerializedName("win_amount") val winAmount: Double,
    val status: String?,
    val date: String?,
    val time: String?
)
