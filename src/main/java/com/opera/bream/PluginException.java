/*
 * Checked exception that carries the PluginHwRenderer it belongs to, with no message.
 */
package com.opera.bream;

final class PluginException extends Exception {

    final PluginHwRenderer owner;

    PluginException(PluginHwRenderer owner) {
        this.owner = owner;
    }
}
