/*
 * Callback contract whose execute method takes one value of type T.
 */
package com.dalratro.sizeitsdk.abs;

public interface TAction<T> {

    public void execute(T t);
}
