/*
 * An abstract, seekable source of single bytes. Subclasses supply reading and positioning, and
 * close does nothing unless it is overridden.
 */
package itm.nr.parse;

import java.io.IOException;

public abstract class RandomByteSource
{
    public abstract char readByte()
        throws IOException;

    public abstract void setPosition(int offset)
        throws IOException;

    public abstract int getPosition();

    public void close() {}

    protected String className_;
}
