package com.example.restorecredentialspoc

/**
 * 認証結果（トークンとパスキー情報）のデータモデル
 */
data class AuthTokenResult(
    val accessToken: String,
    val refreshToken: String,
    val userId: String,
    val username: String,
    val aaguid: String? = null,
    val backupEligible: Boolean? = null,
    val backupState: Boolean? = null
)
