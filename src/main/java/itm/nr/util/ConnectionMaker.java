package itm.nr.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Connects a socket to host and port on its own thread, started from the constructor at the given
 * priority. When timeoutSecs is positive, a Timer is created with this as its target. timeout()
 * closes the still-unconnected socket, which makes a blocked connect throw, so run ends with
 * getSocket() returning null.
 */
public class ConnectionMaker extends Thread implements TimerTarget {

    public ConnectionMaker(String host, int port, int timeoutSecs, int priority) {
        host_ = host;
        port_ = port;
        timeoutSecs_ = timeoutSecs;
        setPriority(priority);
        start();
    }

    public Socket getSocket() {
        return sock_;
    }

    public void run() {
        Timer timer = null;
        if(timeoutSecs_ > 0)
            timer = new Timer(this, timeoutSecs_, ServerPriorities.Timer);

        try {
            pending_.connect(new InetSocketAddress(host_, port_));
            sock_ = pending_;
        } catch(IOException e) {}

        if(null != timer)
            timer.stop();

    }

    public void timeout() {
        if(null == sock_) {
            try {
                pending_.close();
            } catch(IOException e) {}
        }
        Log.log(className(), "Timeout", 2);
    }

    private String className() {
        return "ConnectionMaker";
    }

    /**
     * volatile, so a thread polling getSocket, as Connection does, sees the socket that run sets.
     */
    private volatile Socket sock_;
    private final Socket pending_ = new Socket();
    private String host_;
    private int port_;
    private int timeoutSecs_;

}
