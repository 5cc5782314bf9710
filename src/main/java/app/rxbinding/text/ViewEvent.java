/*
 * Abstract base type that TextChangeEvent extends and TextViewObservable emits.
 */
package app.rxbinding.text;

public abstract class ViewEvent {
}
