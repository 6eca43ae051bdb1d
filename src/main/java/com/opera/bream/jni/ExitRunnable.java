/*
 * run stops the BreamManager singleton; the class holds no state.
 */
package com.opera.bream.jni;

import com.opera.bream.BreamManager;

final class ExitRunnable implements Runnable {


  @Override
  public final void run() {
    // Posted by exitApp, so BreamManager is stopped on the UI thread.
    BreamManager.getInstance().stop();
  }
}
