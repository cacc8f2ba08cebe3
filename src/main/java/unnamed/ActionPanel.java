package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The panel of layer 4. sessionId is the code it was opened with: -30 is the in-game main menu,
 * whose rows are UiStrings.mainMenuItems (the character, social and shop rows list
 * UiStrings.propertyTabs, UiStrings.socialTabLabels and UiStrings.shopMenuItems in their place); 0,
 * the right soft key on the map, is the support menu (UiStrings.supportTabs); -15, opened by the
 * ranking tree (23841), lists its categories, each opening the ranking screen (-51) on its index;
 * -18 (top-up for the role) and -19 (for the role named in GameState.inputText) list the card types
 * of the billing tables (GameState.sourceList, from 15112); any other code is a BattleUi screen,
 * opened at once.
 */
public class ActionPanel implements GameScene {
    private static ActionPanel instance;
    public byte sessionId;
    private byte selectedIndex;
    private boolean focused;
    /** The rows shown: UiStrings.mainMenuItems, or the social row's labels once it is chosen. */
    private String[] items;

    static {
        Static.regClass(40);
        cinitclone();
    }

    public ActionPanel() {
        instance = this;
    }

    public static ActionPanel getInstance() {
        if (instance == null) {
            new ActionPanel();
        }
        return instance;
    }

    public void init() {
        this.selectedIndex = 0;
    }

    public void onFocus(boolean gained) {
        this.focused = gained;
    }

    public void release() {
        instance = null;
    }

    /**
     * Opens the panel with a code; layer 4 must be open.
     */
    public void open(byte code) {
        this.sessionId = code;
        this.selectedIndex = 0;
        // -15 lists the ranking categories 23841 gave (GameState.options); -18 and -19 the card types
        // (a card type's row opens the cards of that type, BattleUi -16, titled with the row).
        this.items = code == 0 ? UiStrings.supportTabs : code == -15 ? names(GameState.getInstance().options, 1)
                : code == -18 || code == -19 ? names(GameState.getInstance().sourceList, 3) : UiStrings.mainMenuItems;
        if (!this.listed()) {
            BattleScreen.getInstance().sendCommandWithArg(code, "");
        }
    }

    /** The name column of a table of String[] rows (none while the table has not come). */
    private static String[] names(Vector rows, int column) {
        String[] names = new String[rows == null ? 0 : rows.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((String[]) rows.elementAt(i))[column];
        }
        return names;
    }

    /**
     * Opens the panel again with its current code; a panel released with its layer holds none
     * (it would open the support menu unasked), so its layer closes again.
     */
    public void flush() {
        if (this.items == null) {
            SceneManager.getInstance().removeLayer(4);
            return;
        }
        open(this.sessionId);
    }

    public void paint(Graphics graphics) {
        if (!this.listed()) {
            return;
        }
        String[] items = this.items;
        int rowHeight = GameConfig.fontHeight + 5;
        int width = GameConfig.screenWidth / 2;
        int x = (GameConfig.screenWidth - width) / 2;
        int y = (GameConfig.screenHeight - items.length * rowHeight) / 2;
        GraphicsUtil.drawBorder(x - 5, y - 5, width + 10, items.length * rowHeight + 10, new int[] { 6494722, 16777215, 16763066, 11370322 }, true);
        for (int row = 0; row < items.length; row++) {
            GraphicsUtil.drawBorder(x, y + row * rowHeight, width, rowHeight - 2, new int[] { 9263661, row == this.selectedIndex ? 16753705 : 16762219 }, true);
            graphics.setColor(row == this.selectedIndex ? 10944554 : 0);
            graphics.drawString(items[row], x + 5, y + row * rowHeight + 2, 20);
        }
        GameScreen2.getInstance().drawSoftKeys(graphics, (byte) 1, (byte) 0, (byte) 2, this.focused);
    }

    public void update(int delta) {
        if (!this.listed() || !this.focused) {
            return;
        }
        GameScreen2 screen = GameScreen2.getInstance();
        if (this.items.length == 0 && !screen.wasReleased(131072)) {
            // No card tables have come: only the back key.
            return;
        }
        if (screen.wasPressed(8192)) {
            this.selectedIndex = (byte) ((this.selectedIndex + 1) % this.items.length);
        } else if (screen.wasPressed(4096)) {
            this.selectedIndex = (byte) ((this.selectedIndex + this.items.length - 1) % this.items.length);
        } else if (screen.wasReleased(65536) || screen.wasReleased(262144)) {
            if (this.sessionId == -15) {
                BattleScreen.getInstance().sendCommandWithArg((byte) -51, "" + this.selectedIndex);
            } else if (this.items == UiStrings.propertyTabs) {
                openPropertyItem(this.selectedIndex);
            } else if (this.items == UiStrings.socialTabLabels) {
                openSocialItem(this.selectedIndex);
            } else if (this.items == UiStrings.shopMenuItems) {
                openShopItem(this.selectedIndex);
            } else if (this.items == UiStrings.topUpOptions) {
                openTopUpItem(this.selectedIndex);
            } else if (this.items == UiStrings.shortcutTabs) {
                // "Phím tắt": the quick-bar keys (-81); "Hệ thống": the settings (60).
                BattleScreen.getInstance().sendCommandWithArg(this.selectedIndex == 0 ? (byte) -81 : (byte) 60, UiStrings.shortcutTabs[this.selectedIndex]);
            } else if (this.items == UiStrings.roleTabs) {
                openRoleItem(this.selectedIndex);
            } else if (this.items == UiStrings.expandOptions) {
                if (this.selectedIndex == 0) {
                    // The bag expansion (its rows: the mall's tabs, GameState.pool).
                    BattleScreen.getInstance().sendCommandWithArg((byte) -15, UiStrings.expandOptions[0]);
                } else {
                    SceneManager.getInstance().removeLayer(4);
                }
            } else if (this.sessionId == -18 || this.sessionId == -19) {
                BattleScreen.getInstance().sendCommandWithArg((byte) -16, "" + this.selectedIndex);
            } else if (this.items == UiStrings.supportTabs) {
                openSupportItem(this.selectedIndex);
            } else {
                openItem(this.selectedIndex);
            }
        } else if (screen.wasReleased(131072)) {
            if (this.items == UiStrings.socialTabLabels || this.items == UiStrings.propertyTabs
                    || this.items == UiStrings.shopMenuItems || this.items == UiStrings.expandOptions
                    || this.items == UiStrings.topUpOptions || this.items == UiStrings.shortcutTabs
                    || this.items == UiStrings.roleTabs) {
                open((byte) -30);
            } else {
                SceneManager.getInstance().removeLayer(4);
            }
        }
    }

    /**
     * Opens the screen of a main menu row, in the order of UiStrings.mainMenuItems.
     */
    private void openItem(byte row) {
        BattleScreen scene = BattleScreen.getInstance();
        switch (row) {
            case 0:
                this.items = UiStrings.propertyTabs;
                this.selectedIndex = 0;
                break;
            case 2:
                GameState.getInstance().keyState = GameState.getInstance().cellSize;
                scene.sendCommandWithArg((byte) 10, UiStrings.mainMenuItems[row]);
                GameScreen2.getInstance().setPanelVisible(true);
                NetworkSender.getInstance().sendAction((byte) 1, (byte) 0, 0);
                break;
            case 3:
                this.items = UiStrings.socialTabLabels;
                this.selectedIndex = 0;
                break;
            case 4:
                this.items = UiStrings.shopMenuItems;
                this.selectedIndex = 0;
                break;
            case 5:
                SceneManager.getInstance().removeLayer(4);
                scene.beginInteraction();
                break;
            case 6:
                scene.sendCommandWithArg((byte) 63, UiStrings.mainMenuItems[row]);
                break;
            case 7:
                scene.sendCommandWithArg((byte) 61, UiStrings.mainMenuItems[row]);
                break;
            case 8:
                SceneManager.getInstance().removeLayer(4);
                ChatMessageForm.getInstance().applyMode((byte) -70);
                break;
            case 9:
                this.items = UiStrings.shortcutTabs;
                this.selectedIndex = 0;
                break;
            case 10:
                this.items = UiStrings.roleTabs;
                this.selectedIndex = 0;
                break;
            case 11:
                // The activity list (23845) opens its list (-53).
                SceneManager.getInstance().removeLayer(4);
                GameScreen2.getInstance().setPanelVisible(true);
                NetworkSender.getInstance().requestDefaultList();
                break;
            default:
                // The code holds no pet screen: the pet row opens nothing.
                SceneManager.getInstance().removeLayer(4);
                break;
        }
    }

    /**
     * Opens the screen of a Thoát row, in the order of UiStrings.roleTabs: the change of role leaves
     * the map for the title screen and asks the game link for the role list (750, then the tables
     * 738 open its mode 10), where a role enters as at the start; the exit asks with the exit prompt.
     */
    private void openRoleItem(byte row) {
        SceneManager.getInstance().removeLayer(4);
        if (row == 1) {
            SceneManager.getInstance().showLayer((byte) 7);
            TradeScreen.getInstance().openMessage((byte) 14, UiStrings.roleTabs[row], (byte) 2);
            return;
        }
        // The role leaves the scene it was in; the role chosen next enters as at the start.
        BattleScreen.getInstance().removeCharacter(BattleUnit.instance);
        SceneManager.getInstance().reset();
        SceneManager.getInstance().removeLayer(2);
        SceneManager.getInstance().showLayer((byte) 1);
        GameScreen2.getInstance().setPanelVisible(true);
        NetworkSender.getInstance().refreshConnection();
    }

    /** Whether the panel shows rows of its own (not a BattleUi screen). */
    private boolean listed() {
        return this.sessionId == -30 || this.sessionId == 0 || this.sessionId == -15 || this.sessionId == -18
                || this.sessionId == -19;
    }

    /**
     * Opens the screen of a shop row, in the order of UiStrings.shopMenuItems: the coin mall; the
     * top-up, which lists UiStrings.topUpOptions; "Khác", the expansions (UiStrings.expandOptions,
     * the first the bag's).
     */
    private void openShopItem(byte row) {
        if (row == 0) {
            BattleScreen.getInstance().sendCommandWithArg((byte) -11, UiStrings.shopMenuItems[0]);
        } else if (row == 1) {
            this.items = UiStrings.topUpOptions;
            this.selectedIndex = 0;
        } else {
            // "Khác" lists UiStrings.expandOptions.
            this.items = UiStrings.expandOptions;
            this.selectedIndex = 0;
        }
    }

    /**
     * Opens the screen of a top-up row, in the order of UiStrings.topUpOptions: the top-up for the
     * role, whose billing login (the server 0) brings the card tables (15112) that open the top-up
     * panel (-18) while the main menu is shown; the top-up for another role, whose name form (-23)
     * leads to the card types (-24, then -19), the billing login bringing their tables while it is
     * filled. The records have no screen of their own.
     */
    private void openTopUpItem(byte row) {
        if (row == 0) {
            GameScreen2.getInstance().setPanelVisible(true);
        } else {
            SceneManager.getInstance().removeLayer(4);
            if (row > 1) {
                return;
            }
            ChatMessageForm.getInstance().applyMode((byte) -23);
        }
        NetworkSender.getInstance().sendLogin(0, GameConfig.clientVersion, "0", GameConfig.connectionType);
    }

    /**
     * Opens the screen of a character row, in the order of UiStrings.propertyTabs: the character
     * info, the equipment (the bag screen), the own stall, and the ranking, whose category tree
     * (23841) comes back into this panel.
     */
    private void openPropertyItem(byte row) {
        switch (row) {
            case 0:
                BattleScreen.getInstance().sendCommandWithArg((byte) -7, UiStrings.mainMenuItems[0]);
                break;
            case 1:
                openItem((byte) 2);
                break;
            case 2:
                // The own stall's shelf (11281), which opens the stall and asks for its bag (11282); the target
                // is dropped as BattleUnit.changeShop does, so the shelf's price is not taken as an NPC's.
                GameScreen2.getInstance().setPanelVisible(true);
                BattleUnit.instance.resetTarget();
                NetworkSender.getInstance().sendAction((byte) 0);
                break;
            default:
                GameScreen2.getInstance().setPanelVisible(true);
                NetworkSender.getInstance().sendAction((byte) 0, 0, 0, (byte) 0, (byte) 0);
                break;
        }
    }

    /**
     * Opens the screen of a social row, in the order of UiStrings.socialTabLabels, the way the
     * quick-bar actions open the same screens.
     */
    private void openSocialItem(byte row) {
        BattleScreen scene = BattleScreen.getInstance();
        String title = UiStrings.socialTabLabels[row];
        switch (row) {
            case 0:
                scene.sendCommandWithArg((byte) 42, title);
                BattleUi.getInstance().chatOpen = true;
                break;
            case 1:
                GameState.getInstance().damage = 1;
                scene.sendCommandWithArg((byte) -31, title);
                break;
            case 2:
                scene.sendCommandWithArg((byte) 35, title);
                break;
            case 3:
                scene.sendCommandWithArg((byte) -48, title);
                break;
            case 4:
                GameScreen2.getInstance().setPanelVisible(true);
                NetworkSender.getInstance().sendMail();
                scene.sendCommandWithArg((byte) -36, title);
                break;
            case 5:
                if (BattleUnit.instance.guildName == null || BattleUnit.instance.guildName.equals("")) {
                    // The notice shows on the map, as the quick bar's guild key shows it.
                    SceneManager.getInstance().removeLayer(4);
                    GameScreen2.getInstance().addMessage("你没有加入任何帮派");
                    break;
                }
                GameScreen2.getInstance().setPanelVisible(true);
                NetworkSender.getInstance().sendParty((byte) 1, (byte) 1, 1);
                break;
            case 6:
                // The partner's record (23042) opens the partner page (-50).
                GameScreen2.getInstance().setPanelVisible(true);
                NetworkSender.getInstance().requestPartner();
                break;
            default:
                // Search has no screen of its own.
                SceneManager.getInstance().removeLayer(4);
                break;
        }
    }

    /**
     * Opens the screen of a support row, in the order of UiStrings.supportTabs.
     */
    private void openSupportItem(byte row) {
        switch (row) {
            case 0:
                BattleScreen.getInstance().sendCommandWithArg((byte) -25, UiStrings.supportTabs[row]);
                break;
            case 2:
                SceneManager.getInstance().removeLayer(4);
                ChatMessageForm.getInstance().applyMode((byte) -70);
                break;
            case 3:
                // The forum opens on its first page (19728 shows it while the forum is open).
                BattleScreen.getInstance().sendCommandWithArg((byte) -85, UiStrings.supportTabs[row]);
                NetworkSender.getInstance().sendCommand("" + GameConfig.connectionType, (short) 1);
                break;
            default:
                // Questions have no screen of their own.
                SceneManager.getInstance().removeLayer(4);
                break;
        }
    }

    public static void cinitclone() {
        instance = null;
    }

    public static void clears() {
        instance = null;
    }
}
