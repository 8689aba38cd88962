/*
 * Holds the state of one parental-code prompt for a category in a home section; attempts default
 * to zero and the error to null.
 */
package com.tornetia.iptv.player.ui

data class ParentalPrompt(
    val mode: ParentalPromptMode,
    val section: HomeSection,
    val categoryId: String,
    val categoryName: String,
    val attemptsLeft: Int = 0,
    val description: String = "",
    val errorMessage: String? = null,
)
