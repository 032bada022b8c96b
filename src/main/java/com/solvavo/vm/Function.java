/*
 * Script functions return a one-element array holding their converted result.
 */
package com.solvavo.vm;

/**
 * A callable value: a script function or a Java callback handed to the runtime.
 */
public abstract class Function {

    public abstract Object[] execute(Object[] args) throws Exception;
}
