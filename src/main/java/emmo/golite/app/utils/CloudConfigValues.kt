package emmo.golite.app.utils

import emmo.golite.app.entity.net.result.DictData

data class CloudConfigValues(
    val bucket: String = BundledCloudSecrets.bucket(),
    val secretId: String = BundledCloudSecrets.secretId(),
    val secretKey: String = BundledCloudSecrets.secretKey(),
) {
    /**
     * Hides all three fields so logging or string templates never print them.
     */
    override fun toString() = "CloudConfigValues(<redacted>)"

    companion object {
        fun fromDictionary(entries: List<DictData>): CloudConfigValues {
            val values = DictionaryValues.decode(entries)
            val bucket = values["cos_bucket"]
            val secretId = values["cos_secret_id"]
            val secretKey = values["cos_secret_key"]
            // The bucket must be lowercase letters, digits and hyphens ending in "-digits", for
            // example "photos-123". The ids must be non-blank and contain no whitespace.
            return if (bucket != null && bucket.matches(Regex("[a-z0-9][a-z0-9-]*-[0-9]+")) &&
                !secretId.isNullOrBlank() && !secretKey.isNullOrBlank() &&
                !secretId.any { it.isWhitespace() } && !secretKey.any { it.isWhitespace() }
            ) {
                // All three cloud values are taken together. If any check fails, every field falls
                // back to the bundled default, never a mix.
                CloudConfigValues(bucket, secretId, secretKey)
            } else {
                // An empty/stale cloud record must not remove the bundled default config.
                CloudConfigValues()
            }
        }
    }
}
