/*
 * A generic callback with no arguments that returns a value of type T each time get is called.
 */
package util.supplier;

public interface Supplier<T> {
    T get();
}
