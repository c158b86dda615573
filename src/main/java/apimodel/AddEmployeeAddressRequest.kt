/*
 * Holds one employee address, with its coordinates and postal code kept as strings.
 */
package apimodel

data class AddEmployeeAddressRequest(
    val address: String,
    val city: String,
    val country: String,
    val latitude: String,
    val longitude: String,
    val pincode: String,
    val state: String
)
