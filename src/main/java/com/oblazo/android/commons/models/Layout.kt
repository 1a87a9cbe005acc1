package com.oblazo.android.commons.models

/**
 * The names are lowercase, so name() gives them exactly as written.
 */
enum class Layout {
    layout_native,
    half_width,
    full_width,
    custom
}
