package emmo.golite.app.extensions

/**
 * Bold rules run before the single-asterisk and single-underscore rules, which would otherwise
 * consume only part of each pair. The line rules use the MULTILINE option, so ^ and $ match at
 * each line's ends and every line loses its heading, quote, list and rule markers.
 */
fun String.markdownToPlainText(): String {
    return this
        .replace(Regex("^#{1,6}\\s+", RegexOption.MULTILINE), "")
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
        .replace(Regex("^>\\s*", RegexOption.MULTILINE), "")
        .replace(Regex("^[\\*\\-\\+]\\s+", RegexOption.MULTILINE), "")
        .replace(Regex("^\\d+\\.\\s+", RegexOption.MULTILINE), "")
        .replace(Regex("^[-*_]{3,}$", RegexOption.MULTILINE), "")
        .replace(Regex("~~(.+?)~~"), "$1")
        .trim()
}
