/*
 * Enumerates two layout options, each carrying a nullable integer value, 0 or 1.
 */
package com.oblazo.android.commons.models

enum class LayoutBasic(val value: Int?) {
    basic_native(0),
    custom(1)
}
