// Stand-in for the PoC's server (OIDC sign-in, restore-key relying party, protected API), on 127.0.0.1 and a free port.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.util.*
import org.json.JSONObject

class PocServer : AutoCloseable {
  private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
  val url = "http://127.0.0.1:${http.address.port}"
  private val users = mutableMapOf<String, String>() // by "code X" or "token X"
  private val credentials = mutableMapOf<Any, Pair<String, UUID>>() // user, aaguid by id

  init {
    on("/authorize") { ex, _ ->
      val query = form(ex.requestURI.rawQuery)
      val code = fresh()
      users["code $code"] = query.getValue("username")
      ex.responseHeaders.add("Location", "${query["redirect_uri"]}?code=$code&state=${query["state"]}")
      ""
    }
    // Unlike an OAuth 2.0 token endpoint, which must check that redirect_uri and client_id match
    // the authorization request, this stub reads only the code.
    on("/token") { _, body -> tokens(users.remove("code " + form(body)["code"])!!, JSONObject()) }
    on("/api/protected") { ex, _ -> "Hello ${user(ex)}" }
    on("/restore/create/options") { ex, _ ->
      val name = user(ex)
      """{"challenge":"${fresh()}","rp":{"id":"localhost"},"user":${JSONObject().put("id", userId(name)).put("name", name)}}"""
    }
    on("/restore/create/verify") { ex, body ->
      val name = user(ex)
      credentials[JSONObject(body)["id"]] = name to ByteBuffer.wrap(authenticatorData(body), 37, 16).run { UUID(long, long) }
      "Restore key registered for $name"
    }
    on("/restore/get/options") { _, _ -> """{"challenge":"${fresh()}","rpId":"localhost"}""" }
    on("/restore/get/verify") { _, body ->
      val flags = authenticatorData(body)[32].toInt()
      val id = JSONObject(body)["id"]
      val (user, aaguid) = credentials.getValue(id)
      tokens(user, JSONObject().put("verified", true).put("credential_id", id).put("aaguid", aaguid)
        .put("backup_eligible", flags and 8 != 0).put("backup_state", flags and 16 != 0))
    }
    http.start()
  }

  override fun close() = http.stop(0)

  private fun on(path: String, handle: (HttpExchange, String) -> String) = http.createContext(path) { ex ->
    val answer = runCatching { handle(ex, String(ex.requestBody.readBytes())) }
    val bytes = answer.getOrElse { it.toString() }.toByteArray()
    ex.sendResponseHeaders(if ("Location" in ex.responseHeaders) 302 else if (answer.isSuccess) 200 else 401, bytes.size.toLong())
    ex.responseBody.use { it.write(bytes) }
  }

  private fun form(text: String?) = text.orEmpty().split('&').associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

  private fun fresh() = UUID.randomUUID().toString()

  private fun userId(user: String) = UUID.nameUUIDFromBytes(user.toByteArray()).toString()

  private fun user(ex: HttpExchange) = users.getValue("token " + ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer "))

  private fun tokens(user: String, answer: JSONObject) = answer.put("access_token", fresh().also { users["token $it"] = user })
    .put("refresh_token", fresh()).put("username", user).put("user_id", userId(user)).toString()

  private fun authenticatorData(body: String) = Base64.getUrlDecoder().decode(JSONObject(body).getJSONObject("response").getString("authenticatorData"))
}
