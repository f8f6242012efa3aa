/*
 * Runs a block on a cursor and closes the cursor even when the block throws.
 */
package ai.belmetor.library

import android.database.Cursor

internal inline fun <T> Cursor.safetyUse(block: (Cursor) -> T): T {
    try {
        return block.invoke(this)
    } finally {
        this.close()
    }
}
