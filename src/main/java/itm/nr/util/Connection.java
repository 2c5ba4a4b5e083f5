package itm.nr.util;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

/**
 * Base for threads that talk over one socket, reading through a SockInputStream used as a
 * DataInput and writing through a PrintStream. It is built either from an existing socket or by
 * connecting out through a ConnectionMaker. cleanUp, which finalize also runs, flushes and closes
 * the output after an optional delay and then closes the socket.
 */
public abstract class Connection extends Thread {
    
    public Connection(Socket sock) throws IOException  {
        sock_ = sock;
        in_ = new SockInputStream(sock_.getInputStream());
        out_ = new PrintStream(sock_.getOutputStream());
    }

    // host is host name or ip address
    public Connection(String host, int port, int timeoutSecs, int priority) throws IOException {

        // ConnectionMaker starts its own connect thread, and this loop polls it every 100 ms until
        // that thread ends. sleep is static, so it pauses the calling thread, not this Connection,
        // which has not started yet.
        ConnectionMaker cm = new ConnectionMaker(host, port, timeoutSecs, priority);

        while(cm.isAlive()) {
            try{sleep(100);} catch(InterruptedException e) {}
            yield();
        }

        sock_ = cm.getSocket();

        if(null == sock_)
            throw new IOException("Unable to connect to " + host + " " + port);

        try {
            in_ = new SockInputStream(sock_.getInputStream());
            out_ = new PrintStream(sock_.getOutputStream());
        } catch(IOException e) {
            
            // Closing the socket before rethrowing keeps a half-built Connection from leaving the
            // socket open.
            try {
                sock_.close();
            } catch(IOException e2) {}

            throw e;
        }

    }

    public void setSleepSecsBeforeClose(int secs) {
        sleepMsBeforeClose_ = secs * 1000;
    }

    public void finalize() {
        cleanUp();
    }

    protected void cleanUp() {
        

        if(null != out_) {

            // By default this waits 10000 ms before closing output. Setting out_ to null
            // afterwards makes a second cleanUp skip the wait and the flush.
            if(sleepMsBeforeClose_> 0) {
                try{Thread.sleep(sleepMsBeforeClose_);} catch(InterruptedException e) {}
            }

            out_.flush();
            out_.close();
            out_ = null;
        }

        if(null != sock_) {
          try {
              sock_.close();
          } catch(IOException e) {}
        }
    }

    protected DataInput in_;
    protected PrintStream out_;
    protected Socket sock_;
    private int sleepMsBeforeClose_ = 10000;
}
