/*
 * Types 1 and 2 pass the other panel singleton to ServerConnection.disconnect. They then return
 * the chosen panel with msg set. Any other type returns null.
 */
package app.game;

public class PanelFactory {
	
	public static Pane createPanel(byte panelType,String msg){
		Pane result=null;
		switch (panelType) {
		case 1:
			ServerConnection.getInstance().disconnect(SocketClient.getInstance());
			result=MenuPanel.getInstance();
			result.setText(msg);
			break;
		case 2:
			ServerConnection.getInstance().disconnect(MenuPanel.getInstance());
			result=SocketClient.getInstance();
			result.setText(msg);
			break;
		default:
			break;
		}
		return result;
	}
}
