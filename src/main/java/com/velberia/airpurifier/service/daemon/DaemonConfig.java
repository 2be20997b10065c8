package com.velberia.airpurifier.service.daemon;

/**
 * Settings of the push service's watchdog; it has none to set.
 */
public final class DaemonConfig {
}
