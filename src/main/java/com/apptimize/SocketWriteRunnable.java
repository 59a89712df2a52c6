/*
 * Writes one prepared byte frame to the network client's socket and flushes it, reporting any
 * failure to the client's listener.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class SocketWriteRunnable extends BaseTask {
    final NetworkClient client;
    final byte[] frame;

    SocketWriteRunnable(NetworkClient networkClient, byte[] frame) {
        this.client = networkClient;
        this.frame = frame;
    }

    @Override
    public void run() {
        try {
            // Holding client.lock makes the null check and the write a single step for other code
            // that locks the same object; if the socket is null, the frame is dropped silently.
            synchronized (this.client.lock) {
                if (this.client.socket != null) {
                    OutputStream outputStream = this.client.socket.getOutputStream();
                    outputStream.write(this.frame);
                    outputStream.flush();
                }
            }
        } catch (IOException e) {
            this.client.listener.onError(e);
        } catch (RuntimeException e) {
            this.client.listener.onError(e);
        }
    }
}
