/*
 * Pairs a task with a volatile ready flag that other threads can see.
 */
package com.apptimize;

class StateHolder {
  public BaseTask state;
  public volatile boolean ready = false;

  StateHolder(BaseTask state) {
    this.state = state;
  }
}
