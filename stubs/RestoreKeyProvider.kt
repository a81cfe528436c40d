// Stand-in for the device's restore-key provider (Google Play services on a phone), found by CredentialManager
// through the manifest's CREDENTIAL_PROVIDER_KEY meta-data.
package stubs

import android.content.Context
import android.os.CancellationSignal
import androidx.core.os.bundleOf
import androidx.credentials.*
import androidx.credentials.exceptions.*
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.Executor
import kotlin.random.Random
import org.json.JSONObject

class RestoreKeyProvider(context: Context) : CredentialProvider {
  private companion object {
    /**
     * Keys live only in this process's memory, whereas the real provider keeps them on the device
     * and can back them up.
     */
    val keys = mutableMapOf<String, Pair<ByteArray, Boolean>>() // id, backed up by rp id
    val aaguid = ByteArray(16) { 0x5a }
  }

  override fun isAvailableOnDevice() = true

  override fun onCreateCredential(context: Context, request: CreateCredentialRequest, cancellationSignal: CancellationSignal?,
    executor: Executor, callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>) {
    val options = JSONObject((request as CreateRestoreCredentialRequest).requestJson)
    val rpId = options.getJSONObject("rp")["id"] as String
    val id = Random.nextBytes(16)
    keys[rpId] = id to request.isCloudBackupEnabled
    val json = answer(rpId, "create", options, 0x40, aaguid + byteArrayOf(0, 16) + id)
    executor.execute { callback.onResult(CreateRestoreCredentialResponse(json)) }
  }

  override fun onGetCredential(context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?,
    executor: Executor, callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>) {
    val options = JSONObject((request.credentialOptions[0] as GetRestoreCredentialOption).requestJson)
    val rpId = options["rpId"] as String
    if (rpId !in keys) return executor.execute { callback.onError(NoCredentialException("No restore key for $rpId")) }
    val data = bundleOf("androidx.credentials.BUNDLE_KEY_GET_RESTORE_CREDENTIAL_RESPONSE" to answer(rpId, "get", options, 0, byteArrayOf()))
    executor.execute { callback.onResult(GetCredentialResponse(Credential.createFrom(RestoreCredential.TYPE_RESTORE_CREDENTIAL, data))) }
  }

  override fun onClearCredential(request: ClearCredentialStateRequest, cancellationSignal: CancellationSignal?,
    executor: Executor, callback: CredentialManagerCallback<Void?, ClearCredentialException>) {
    keys.clear()
    executor.execute { callback.onResult(null) }
  }

  // authenticatorData: rp id hash, flags (backup eligible, state), sign count, [attested]
  private fun answer(rpId: String, type: String, options: JSONObject, flags: Int, attested: ByteArray): String {
    val (id, backedUp) = keys.getValue(rpId)
    val clientData = """{"type":"webauthn.$type","challenge":"${options["challenge"]}"}""".toByteArray()
    // Unlike a WebAuthn authenticator, which signs its responses, this stub returns clientDataJSON
    // and bare authenticatorData unsigned.
    val data = MessageDigest.getInstance("SHA-256").digest(rpId.toByteArray()) +
      byteArrayOf((flags or 8 or if (backedUp) 16 else 0).toByte(), 0, 0, 0, 0) + attested
    return """{"id":"${b64(id)}","type":"public-key","response":{"clientDataJSON":"${b64(clientData)}","authenticatorData":"${b64(data)}"}}"""
  }

  private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
}
