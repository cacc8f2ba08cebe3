/*
 * Panel contract: reset, set text, commit, report readiness and toggle enabling.
 */
package app.game;

public abstract interface Pane {

	public abstract void reset();

	public abstract void setText(String text);

	public abstract void commit();

	public abstract boolean isReady();

	public abstract void setEnabled(boolean enabled);
}
