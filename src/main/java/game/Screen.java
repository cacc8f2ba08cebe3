package game;

/**
 * A displayable screen. ScreenFactory passes its data in through setText.
 */
public abstract interface Screen
{
    public abstract void onShow();

    public abstract void setText(String line);

    public abstract void onHide();

    public abstract boolean isActive();

    public abstract void setActive(boolean visible);
}
