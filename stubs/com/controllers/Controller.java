/*
 * Stand-in for the outside com.controllers library, which no package registry serves: the two
 * start steps a controller overrides, and the calls that run them.
 */
package com.controllers;

public abstract class Controller {

    public void preinitialize() {
        onPreinitialize();
    }

    public void initialize() {
        onInitialize();
    }

    protected void onPreinitialize() {
    }

    protected void onInitialize() {
    }
}
