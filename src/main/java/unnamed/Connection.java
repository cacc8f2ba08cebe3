package unnamed;

/**
 * A connection. ScreenFactory passes its address in through setUrl.
 */
public abstract interface Connection
{
    public abstract void connect();

    public abstract void setUrl(String url);

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract void setConnected(boolean connected);
}
