/*
 * Extends SavedStateful and adds no members of its own.
 */
package app.ui.base

interface SavedStateItem : SavedStateful
