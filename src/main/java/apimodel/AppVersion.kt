/*
 * Holds two string flags about the app version, and is serializable for transport.
 */
package apimodel

import java.io.Serializable

data class AppVersion(
    val isCurrentVersion: String,
    val isMandatory: String
) : Serializable
