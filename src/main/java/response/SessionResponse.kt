package response

import kotlinx.serialization.Serializable

/**
 * The session of the temporary sign-up reply ("data"): the member id and the app token.
 */
@Serializable
data class SessionResponse(val memberId: String, val token: String)
