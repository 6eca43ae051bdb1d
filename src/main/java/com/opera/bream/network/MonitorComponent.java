/*
 * StorageMonitor's stop needs an earlier start, because only start registers the receiver that
 * stop removes.
 */
package com.opera.bream.network;

/**
 * A system-state monitor that BreamManager inits and starts together and stops on shutdown.
 */
public interface MonitorComponent {
  void init();

  void start();

  void stop();
}
