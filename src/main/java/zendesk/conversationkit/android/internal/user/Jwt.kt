package zendesk.conversationkit.android.internal.user

import android.util.Base64
import lorlavex.api.Result
import org.json.JSONObject

/**
 * The claims of a JSON web token that the kit reads: userId is its subject ("sub"), the user the
 * token was issued for.
 */
internal class Jwt(val userId: String) {

    /**
     * Reads the payload, the second dot-separated part; the signature is left to the server.
     */
    class JwtDecoder {
        fun decode(jwt: String): Result<Jwt> =
            try {
                // A token with no dot throws an index error here, which is caught below.
                val payload = String(Base64.decode(jwt.split(".")[1], Base64.URL_SAFE or Base64.NO_WRAP))
                Result.Success(Jwt(JSONObject(payload).getString("sub")))
            } catch (e: Exception) {
                // Bad base64, bad JSON or a missing "sub" gives a Failure instead of throwing.
                Result.Failure(e)
            }
    }
}
