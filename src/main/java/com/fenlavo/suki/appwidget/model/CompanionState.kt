/*
 * Five states a companion widget can be in, declared in this order.
 */
package com.fenlavo.suki.appwidget.model

/**
 * 伙伴组件当前所处的状态。
 */
enum class CompanionState {
    DEFAULT,
    ACCOMPANIED,
    LIGHT,
    MODERATE,
    CHURNED
}
