/*
 * Lets a component expose the RecyclerView it hosts through one property.
 */
package app.ui

import androidx.recyclerview.widget.RecyclerView

interface RecyclerViewProvider {
    val recyclerView: RecyclerView
}
