package itm.nr.util;

import java.io.IOException;
import java.net.Socket;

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
            sock_ = new Socket(host_, port_);
        } catch(IOException e) {}

        if(null != timer)
            timer.stop();

    }

    public void timeout() {
        stop();
        Log.log(className(), "Timeout", 2);
    }

    private String className() {
        return "ConnectionMaker";
    }

    private Socket sock_;
    private String host_;
    private int port_;
    private int timeoutSecs_;

}
