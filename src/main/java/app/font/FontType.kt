package app.font

/**
 * One constant per bundled font asset, in the order of the font_style attribute values 0..7:
 * NanumSquareL, NanumSquareOTF_acL, NanumSquareR, NanumSquareOTF_acR, NanumSquareB,
 * NanumSquareOTF_acB, NanumSquareEB, NanumSquareOTF_acEB (.otf).
 */
enum class FontType {
    SQUIRE_AC_LIGHT,
    SQUIRE_ROUND_LIGHT,
    SQUIRE_AC_REGULAR,
    SQUIRE_ROUND_REGULAR,
    SQUIRE_AC_BOLD,
    SQUIRE_ROUND_BOLD,
    SQUIRE_AC_EXTRA_BOLD,
    SQUIRE_ROUND_EXTRA_BOLD
}
