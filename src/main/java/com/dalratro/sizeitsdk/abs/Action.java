/*
 * Callback contract with one execute method taking no arguments.
 */
package com.dalratro.sizeitsdk.abs;

public interface Action {

    void execute();
}
