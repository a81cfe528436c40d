package com.example.restorecredentialspoc

import android.content.Context
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateRestoreCredentialRequest
import androidx.credentials.CreateRestoreCredentialResponse
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetRestoreCredentialOption
import androidx.credentials.RestoreCredential
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import kotlinx.coroutines.CancellationException

/**
 * Wrapper class for managing WebAuthn Restore Credentials via Android Credential Manager.
 *
 * This class handles:
 * - Creating a new restore credential
 * - Retrieving an existing restore credential
 * - Clearing restore credentials
 */
class RestoreCredentialManager(private val context: Context) {

    private val credentialManager = CredentialManager.create(context)

    /**
     * Creates a new restore credential.
     *
     * This will:
     * 1. First attempt with cloud backup enabled
     * 2. If that throws a CreateCredentialException, fallback to a request with cloud backup disabled
     *
     * @param creationOptionsJson The WebAuthn credential creation options in JSON format
     * @return Result containing the response JSON on success, or an exception on failure
     */
    suspend fun createRestoreCredential(creationOptionsJson: String): Result<String> {
        // Try with cloud backup enabled first
        try {
            val request = CreateRestoreCredentialRequest(
                requestJson = creationOptionsJson,
                isCloudBackupEnabled = true
            )
            val response = credentialManager.createCredential(context, request)

            // A response of the wrong type returns a failure here and does not trigger the
            // fallback.
            return when (response) {
                is CreateRestoreCredentialResponse -> {
                    Result.success(response.responseJson)
                }
                else -> {
                    Result.failure(
                        IllegalStateException("Unexpected response type: ${response.javaClass.name}")
                    )
                }
            }
        } catch (e: CreateCredentialException) {
            // Failed with cloud backup enabled, try fallback without it
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return Result.failure(e)
        }

        // Fallback: retry with cloud backup disabled
        return try {
            // The JSON is the same as in the first attempt; only the backup flag differs.
            val fallbackRequest = CreateRestoreCredentialRequest(
                requestJson = creationOptionsJson,
                isCloudBackupEnabled = false
            )
            val fallbackResponse = credentialManager.createCredential(context, fallbackRequest)

            when (fallbackResponse) {
                is CreateRestoreCredentialResponse -> {
                    Result.success(fallbackResponse.responseJson)
                }
                else -> {
                    Result.failure(
                        IllegalStateException("Unexpected fallback response type: ${fallbackResponse.javaClass.name}")
                    )
                }
            }
        } catch (e: CreateCredentialException) {
            // Only the fallback's exception reaches the caller.
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Retrieves an existing restore credential.
     *
     * @param authenticationJson The WebAuthn authentication options in JSON format
     * @return Result containing the authentication response JSON on success, or an exception on failure
     */
    suspend fun getRestoreCredential(authenticationJson: String): Result<String> {
        return try {
            val option = GetRestoreCredentialOption(
                requestJson = authenticationJson
            )

            val request = GetCredentialRequest(
                credentialOptions = listOf(option)
            )

            // Errors from this call, including finding no matching credential, come back as a
            // failure rather than being thrown.
            val response = credentialManager.getCredential(context, request)
            val credential = response.credential

            // The request holds only a restore option, but the type is still checked before
            // reading the JSON; any other type becomes a failure.
            if (credential is RestoreCredential) {
                Result.success(credential.authenticationResponseJson)
            } else {
                Result.failure(
                    IllegalStateException("Retrieved credential is not of type RestoreCredential")
                )
            }
        } catch (e: GetCredentialException) {
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Clears all restore credentials for this app.
     *
     * @return Result containing Unit on success, or an exception on failure
     */
    suspend fun clearRestoreCredential(): Result<Unit> {
        return try {
            // The request type limits clearing to restore credentials.
            val request = ClearCredentialStateRequest(
                requestType = ClearCredentialStateRequest.TYPE_CLEAR_RESTORE_CREDENTIAL
            )
            credentialManager.clearCredentialState(request)
            // Success only means the call returned without throwing.
            Result.success(Unit)
        } catch (e: ClearCredentialException) {
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
