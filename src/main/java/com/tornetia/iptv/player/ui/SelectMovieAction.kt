/*
 * Click action that selects a movie and then hides the categories.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState
import com.tornetia.iptv.player.data.VodItem

internal class SelectMovieAction(
    private val movie: VodItem,
    private val onHideCategories: () -> Unit,
    private val selectedId: MutableState<String>,
    private val armedMovieId: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Switching to another movie clears the armed id, while reselecting the same movie keeps
        // it.
        if (selectedId.value != movie.streamId) {
                            armedMovieId.value = ""
                        }
                        selectedId.value = movie.streamId
                        onHideCategories()
                    
    }

}
