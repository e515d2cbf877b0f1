/*
 * Lists the widget kinds; each value string, uppercased, equals the constant's name, which
 * BaseWidgetModel.fromJson relies on.
 */
package com.fenlavo.suki.appwidget.model

enum class AppWidgetType(val value: String) {
    MEMORIAL("memorial"),
    QUESTION("question"),

    MOOD("mood"),

    DAODAO("daodao"),

    MENSTRUATION("menstruation"),
    PET("pet"),
    INTIMACY("intimacy"),
    BETTER("better"),
    TODAYDIARYMOOD("todayDiaryMood"),
    COMPANION("companion")
}
