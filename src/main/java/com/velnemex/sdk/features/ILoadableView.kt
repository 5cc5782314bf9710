/*
 * A contract for views that can show and hide a loading indicator.
 */
package com.velnemex.sdk.features

internal interface ILoadableView {
    fun hideLoadingState()
    fun showLoadingState()
}
