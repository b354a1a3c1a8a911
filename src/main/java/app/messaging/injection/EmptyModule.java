/*
 * Declares a final class with no fields, constructors or methods.
 */
package app.messaging.injection;

public final class EmptyModule {
}
