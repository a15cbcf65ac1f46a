/*
 * Stand-in for the outside com.injections library, which no package registry serves.
 */
package com.injections;

public interface IInjector {
    <T> T resolve(Class<T> type);
}
