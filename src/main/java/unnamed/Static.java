/*
 * Maps small integer class ids to static-state hooks: each class registers its id through
 * regClass, and cinitclones or clears turn an id back into a call to that class's initializer or
 * clearer. The ids live in one static Vector that every Static instance hands to its Stack
 * superclass. The switch numbering is the only link between an id and a class, so the number a
 * class passes to regClass must equal its case label in both switches; TextUtil, for example,
 * registers 0 and is reached through case 0 in each.
 */
package unnamed;

import game.CMidlet;

import java.util.Vector;

import ixtatec.microedition.lcdui.Form;
import ixtatec.microedition.lcdui.Kalvaz;
import ixtatec.microedition.midlet.MiDlet;

import lib.Stack;

/**
 * Final, so the id-to-class mapping changes only by editing the two switches below.
 */
public final class Static extends Stack {
    /**
     * Holds Integer ids in registration order, one entry per regClass call; duplicates are not
     * filtered, so a class that registers twice appears twice.
     */
    private static Vector staticvector;
    
    /**
     * Every instance passes the same shared Vector to the superclass.
     */
    public Static() {
        super(Static.staticvector);
    }
    
    static {
        Static.staticvector = new Vector();
    }
    
    /**
     * Boxes n because a Vector stores only objects; the id is not checked against the switch
     * labels, so an id without a case is stored but later has no effect.
     */
    public static void regClass(final int n) {
        Static.staticvector.addElement(new Integer(n));
    }
    
    /**
     * Calls the static initializer of the class with id num. Ids 12 and 13 and any value outside 0
     * to 49 match no case and return without effect.
     */
    @Override
    public final void cinitclones(final int num) {
        switch (num) {
            case 0: {
                // TextUtil also runs cinitclone from its own static block, so this case puts its
                // paging fields back to the same start values.
                TextUtil.cinitclone();
                break;
            }
            case 1: {
                NumberPad.cinitclone();
                break;
            }
            case 2: {
                TipBubble.cinitclone();
                break;
            }
            case 3: {
                InputScreen.cinitclone();
                break;
            }
            case 4: {
                Actor.cinitclone();
                break;
            }
            case 5: {
                GameState.cinitclone();
                break;
            }
            case 6: {
                MenuScreen.cinitclone();
                break;
            }
            case 7: {
                GameConfig.cinitclone();
                break;
            }
            case 8: {
                UiStrings.cinitclone();
                break;
            }
            case 9: {
                // Here and for ids 11, 18, 22, 23 and 42 the hook has another name than
                // cinitclone, so check the name the target class declares when adding or changing
                // a case.
                MenuPanel.resetStatics();
                break;
            }
            case 10: {
                BattleUi.cinitclone();
                break;
            }
            case 11: {
                ConnectionManager.initStatics();
                break;
            }
            case 14: {
                ClientConfig.cinitclone();
                break;
            }
            case 15: {
                SceneEvent.cinitclone();
                break;
            }
            case 16: {
                StartScreen.cinitclone();
                break;
            }
            case 17: {
                ScrollList.cinitclone();
                break;
            }
            case 18: {
                MenuScreen2.initStatics();
                break;
            }
            case 19: {
                SceneManager.cinitclone();
                break;
            }
            case 20: {
                ResourceLoader.cinitclone();
                break;
            }
            case 21: {
                PopupMenu.cinitclone();
                break;
            }
            case 22: {
                TextLayout.initStatics();
                break;
            }
            case 23: {
                Sprite.initStatics();
                break;
            }
            case 24: {
                TradeScreen.cinitclone();
                break;
            }
            case 25: {
                MapRenderer.cinitclone();
                break;
            }
            case 26: {
                LoadingScreen.cinitclone();
                break;
            }
            case 27: {
                BattleUnit.cinitclone();
                break;
            }
            case 28: {
                SaveStore.cinitclone();
                break;
            }
            case 29: {
                Combatant.cinitclone();
                break;
            }
            case 30: {
                PacketIO.cinitclone();
                break;
            }
            case 31: {
                BattleScreen.cinitclone();
                break;
            }
            case 32: {
                UiRenderer.cinitclone();
                break;
            }
            case 33: {
                DebugLog.cinitclone();
                break;
            }
            case 34: {
                BagPanel.cinitclone();
                break;
            }
            case 35: {
                ItemInventoryPanel.cinitclone();
                break;
            }
            case 36: {
                GameScreen2.cinitclone();
                break;
            }
            case 37: {
                ChatMessageForm.cinitclone();
                break;
            }
            case 38: {
                InventoryGrid.cinitclone();
                break;
            }
            case 39: {
                GraphicsUtil.cinitclone();
                break;
            }
            case 40: {
                ActionPanel.cinitclone();
                break;
            }
            case 41: {
                Pet.cinitclone();
                break;
            }
            case 42: {
                GameMap.initStatics();
                break;
            }
            case 43: {
                NetworkSender.cinitclone();
                break;
            }
            case 44: {
                ObjectReader.cinitclone();
                break;
            }
            case 45: {
                Level.cinitclone();
                break;
            }
            case 46: {
                // Ids 46 to 49 reach classes outside this package, imported from game and the
                // ixtatec lcdui and midlet packages, so their hooks are driven through the same
                // registry.
                CMidlet.cinitclone();
                break;
            }
            case 47: {
                Kalvaz.cinitclone();
                break;
            }
            case 48: {
                Form.cinitclone();
                break;
            }
            case 49: {
                MiDlet.cinitclone();
                break;
            }
        }
    }
    
    /**
     * Mirror of cinitclones: the same id selects the class whose static state is cleared, so both
     * switches must keep identical numbering.
     */
    @Override
    public final void clears(final int num) {
        switch (num) {
            case 0: {
                // Nulls TextUtil's wrap buffers and page arrows and zeroes its counters;
                // cinitclone is what restores pageCount 1 and arrowsVisible true.
                TextUtil.clears();
                break;
            }
            case 1: {
                NumberPad.clears();
                break;
            }
            case 2: {
                TipBubble.clears();
                break;
            }
            case 3: {
                InputScreen.clears();
                break;
            }
            case 4: {
                Actor.clears();
                break;
            }
            case 5: {
                GameState.clears();
                break;
            }
            case 6: {
                MenuScreen.clears();
                break;
            }
            case 7: {
                GameConfig.clears();
                break;
            }
            case 8: {
                UiStrings.clears();
                break;
            }
            case 9: {
                // MenuPanel pairs resetStatics for initialization with clearStatics here.
                MenuPanel.clearStatics();
                break;
            }
            case 10: {
                BattleUi.clears();
                break;
            }
            case 11: {
                ConnectionManager.clearStatics();
                break;
            }
            case 14: {
                ClientConfig.clears();
                break;
            }
            case 15: {
                SceneEvent.clears();
                break;
            }
            case 16: {
                StartScreen.clears();
                break;
            }
            case 17: {
                ScrollList.clears();
                break;
            }
            case 18: {
                MenuScreen2.clearStatics();
                break;
            }
            case 19: {
                SceneManager.clears();
                break;
            }
            case 20: {
                ResourceLoader.clears();
                break;
            }
            case 21: {
                PopupMenu.clears();
                break;
            }
            case 22: {
                TextLayout.clearStatics();
                break;
            }
            case 23: {
                Sprite.clearStatics();
                break;
            }
            case 24: {
                TradeScreen.clears();
                break;
            }
            case 25: {
                MapRenderer.clears();
                break;
            }
            case 26: {
                LoadingScreen.clears();
                break;
            }
            case 27: {
                BattleUnit.clears();
                break;
            }
            case 28: {
                SaveStore.clears();
                break;
            }
            case 29: {
                Combatant.clears();
                break;
            }
            case 30: {
                PacketIO.clears();
                break;
            }
            case 31: {
                BattleScreen.clears();
                break;
            }
            case 32: {
                UiRenderer.clears();
                break;
            }
            case 33: {
                DebugLog.clears();
                break;
            }
            case 34: {
                BagPanel.clears();
                break;
            }
            case 35: {
                ItemInventoryPanel.clears();
                break;
            }
            case 36: {
                GameScreen2.clears();
                break;
            }
            case 37: {
                ChatMessageForm.clears();
                break;
            }
            case 38: {
                InventoryGrid.clears();
                break;
            }
            case 39: {
                GraphicsUtil.clears();
                break;
            }
            case 40: {
                ActionPanel.clears();
                break;
            }
            case 41: {
                Pet.clears();
                break;
            }
            case 42: {
                // GameMap is the only class whose clear hook is called clearInstance rather than
                // clears or clearStatics; its init hook is initStatics.
                GameMap.clearInstance();
                break;
            }
            case 43: {
                NetworkSender.clears();
                break;
            }
            case 44: {
                ObjectReader.clears();
                break;
            }
            case 45: {
                Level.clears();
                break;
            }
            case 46: {
                CMidlet.clears();
                break;
            }
            case 47: {
                Kalvaz.clears();
                break;
            }
            case 48: {
                Form.clears();
                break;
            }
            case 49: {
                // Adding a class means choosing an id used by neither switch, adding a case for it
                // to both, and calling regClass with it from the class's static block, as TextUtil
                // does.
                MiDlet.clears();
                break;
            }
        }
    }
}
