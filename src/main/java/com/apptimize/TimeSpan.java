/*
 * Mutable start and end pair, held together with the MethodHookManager that owns it.
 */
package com.apptimize;

class TimeSpan {
  final MethodHookManager owner;
  long start;
  long end;

  TimeSpan(MethodHookManager owner, long start, long end) {
    this.owner = owner;
    this.start = start;
    this.end = end;
  }
}
