/*
 * Receives one changed setting as a key with a boolean, string or int value.
 */
package com.dalradex.dwjassis.listener;

public interface IConfigObserver
{
    void notifyChanged(String key, boolean value);

    void notifyChanged(String key, String value);

    void notifyChanged(String key, int value);
}
