package emmo.golite.app.utils

import emmo.golite.app.entity.net.result.DictData

/**
 * Maps the server dictionary to dictLabel -> dictValue. Encrypted values are the app's hidden
 * strings and are not decoded here: their keys read as absent, so callers keep their defaults.
 */
object DictionaryValues {
    fun decode(entries: List<DictData>): Map<String, String> {
        val values = mutableMapOf<String, String>()
        entries.forEach { entry ->
            val key = entry.dictLabel ?: return@forEach
            val value = entry.dictValue ?: return@forEach
            if ((entry.isEncrypted ?: 0) != 0) return@forEach
            values[key] = value
        }
        return values
    }
}
