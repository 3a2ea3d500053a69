package emmo.golite.app.extensions

/**
 * Bold rules run before the single-asterisk and single-underscore rules, which would otherwise
 * consume only part of each pair. Without the MULTILINE option, ^ and $ match only at the ends of
 * the whole string, not per line.
 */
fun String.markdownToPlainText(): String {
    return this
        .replace(Regex("^#{1,6}\\s+"), "")
        .replace(Regex("\\*\\*(.+?)\\*\\*"), "$1")
        .replace(Regex("__(.+?)__"), "$1")
        .replace(Regex("\\*(.+?)\\*"), "$1")
        .replace(Regex("_(.+?)_"), "$1")
        // code blocks must go before inline code, which would otherwise eat the fences
        .replace(Regex("```[\\s\\S]*?```")) { m ->
            m.value.removeSurrounding("```").trim()
        }
        .replace(Regex("`(.+?)`"), "$1")
        // images must go before links, which would otherwise match their bracket part
        .replace(Regex("!\\[.*?\\]\\(.+?\\)"), "")
        .replace(Regex("\\[(.+?)\\]\\(.+?\\)"), "$1")
        .replace(Regex("^>\\s*"), "")
        .replace(Regex("^[\\*\\-\\+]\\s+"), "")
        .replace(Regex("^\\d+\\.\\s+"), "")
        .replace(Regex("^[-*_]{3,}$"), "")
        .replace(Regex("~~(.+?)~~"), "$1")
        .trim()
}
