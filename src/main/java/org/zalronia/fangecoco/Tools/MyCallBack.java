/*
 * Single-method callback taking a string that may be null, as MyWebView.getLocalStorage passes.
 */
package org.zalronia.fangecoco.Tools;

public interface MyCallBack {
    void run(String contents);
}
