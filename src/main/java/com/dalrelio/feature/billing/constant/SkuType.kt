package com.dalrelio.feature.billing.constant

/** The kinds of product a billing flow is launched for. */
enum class SkuType {
    INAPP, SUB
}
