package com.jalrevio.runtime.api.ability.function;

/**
 * Takes one value, such as the answer of a lookup.
 */
public interface Consumer<T> {

    void accept(T t);
}
