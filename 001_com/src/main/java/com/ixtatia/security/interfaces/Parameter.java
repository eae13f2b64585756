package com.ixtatia.security.interfaces;

/**
 * A value handed to and back from an {@link ISeedKey} call.
 */
public class Parameter<T> {

    private T value;

    public Parameter(T value) {
        this.value = value;
    }
}
