/*
 * Startable that schedules the transport's timer with the value 5 on start. On stop it holds the
 * transport's lock, moves a scheduled transport to sending and sends, or notifies an idle
 * transport through onIdle.
 */
package com.apptimize;

class StateTimerTask implements Startable {

    final Transport transport;

    StateTimerTask(Transport transport) {
        this.transport = transport;
    }

    @Override
    public void start() {
        transport.timer.schedule(5L);
    }

    @Override
    public void stop() {
        synchronized (transport) {
            if (transport.state == TransportState.SCHEDULED) {
                transport.state = TransportState.SENDING;
                transport.send();
                if (TimerGuard.sentinel == 0) {
                    return;
                }
            }

            if (transport.state == TransportState.IDLE) {
                transport.onIdle();
            }
        }
    }
}
