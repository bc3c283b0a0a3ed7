package model

import kotlinx.serialization.Serializable

/**
 * The user of the login reply ("data.user"): the user id and the transfer code.
 */
@Serializable
data class UserInfo(val id: Int, val code: String)
