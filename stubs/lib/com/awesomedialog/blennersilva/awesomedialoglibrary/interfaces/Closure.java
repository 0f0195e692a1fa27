/*
 * Stand-in for the dialog library's Closure, which is not served: what a dialog button runs.
 */
package com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces;

public interface Closure {
    void exec();
}
