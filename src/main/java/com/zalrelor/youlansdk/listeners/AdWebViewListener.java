package com.zalrelor.youlansdk.listeners;

/**
 * What a page asks for through the "zalrelor" JavaScript bridge.
 */
public interface AdWebViewListener {
    void close();

    void hideClose();

    void hideReplay();

    void replay();
}
