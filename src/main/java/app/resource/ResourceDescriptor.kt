/*
 * Plain holder of a name, label and description, compared by reference since it is not a data
 * class.
 */
package app.resource

class ResourceDescriptor(val name: String, val label: String, val description: String)
