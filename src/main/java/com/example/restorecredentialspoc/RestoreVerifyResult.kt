/*
 * Immutable five-field value holder; as a data class it gets equals, hashCode, toString and copy.
 */
package com.example.restorecredentialspoc

data class RestoreVerifyResult(
    val verified: Boolean,
    val credentialId: String,
    val aaguid: String,
    val backupEligible: Boolean,
    val backupState: Boolean
)
