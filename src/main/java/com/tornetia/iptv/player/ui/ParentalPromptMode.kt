/*
 * Lists the three modes a parental prompt can be in.
 */
package com.tornetia.iptv.player.ui

enum class ParentalPromptMode {
    Create,
    Confirm,
    Verify,
}
