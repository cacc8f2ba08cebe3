package unnamed;

import game.CMidlet;

import java.util.Vector;

import ixtatec.microedition.lcdui.Form;
import ixtatec.microedition.lcdui.Kalvaz;
import ixtatec.microedition.midlet.MiDlet;

import lib.Stack;

/**
 * Maps the integer ids that classes register through regClass to their static reset hooks. An id
 * must equal that class's case number in both cinitclones and clears; TextUtil, for example,
 * registers 0 in its static initializer and case 0 calls TextUtil. A class gets its id only when
 * its own static initializer runs, so the Vector lists classes in the order they were first
 * initialized.
 */
public final class Static extends Stack {
    private static Vector staticvector;
    
    /**
     * Hands the registry to the Stack base. staticvector is assigned only in the static block, so
     * ids registered after this object is built go into the same Vector object.
     */
    public Static() {
        super(Static.staticvector);
    }
    
    static {
        Static.staticvector = new Vector();
    }
    
    /**
     * There is no duplicate check: registering the same id twice puts it in the Vector twice.
     */
    public static void regClass(final int n) {
        Static.staticvector.addElement(new Integer(n));
    }
    
    @Override
    public final void cinitclones(final int num) {
        switch (num) {
            case 0: {
                TextUtil.cinitclone();
                break;
            }
            case 1: {
                Keypad.cinitclone();
                break;
            }
            case 2: {
                SceneBattle.cinitclone();
                break;
            }
            case 3: {
                SceneShop.cinitclone();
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
                GameCanvas.cinitclone();
                break;
            }
            case 7: {
                Layout.cinitclone();
                break;
            }
            case 8: {
                SceneHelp.cinitclone();
                break;
            }
            case 9: {
                DialogHub.cinitclone();
                break;
            }
            case 10: {
                Account.cinitclone();
                break;
            }
            case 11: {
                Connection.cinitclone();
                break;
            }
            case 12: {
                SceneTitle.cinitclone();
                break;
            }
            case 13: {
                Cache.cinitclone();
                break;
            }
            case 14: {
                Config.cinitclone();
                break;
            }
            case 15: {
                SceneEvent.cinitclone();
                break;
            }
            case 16: {
                Audio.cinitclone();
                break;
            }
            case 17: {
                FontMetrics.cinitclone();
                break;
            }
            case 18: {
                ActorTable.cinitclone();
                break;
            }
            case 19: {
                Navigator.cinitclone();
                break;
            }
            case 20: {
                ResourceLoader.cinitclone();
                break;
            }
            case 21: {
                MessageBox.cinitclone();
                break;
            }
            case 22: {
                FontSet.cinitclone();
                break;
            }
            case 23: {
                Sprite.cinitclone();
                break;
            }
            case 24: {
                DialogManager.cinitclone();
                break;
            }
            case 25: {
                ColorTable.cinitclone();
                break;
            }
            case 26: {
                BattleUnit.cinitclone();
                break;
            }
            case 27: {
                Account2.cinitclone();
                break;
            }
            case 28: {
                ItemPool.cinitclone();
                break;
            }
            case 29: {
                Fighter.cinitclone();
                break;
            }
            case 30: {
                DataStore.cinitclone();
                break;
            }
            case 31: {
                SceneManager.cinitclone();
                break;
            }
            case 32: {
                ButtonPainter.cinitclone();
                break;
            }
            case 33: {
                Logger.cinitclone();
                break;
            }
            case 34: {
                Tile.cinitclone();
                break;
            }
            case 35: {
                Camera.cinitclone();
                break;
            }
            case 36: {
                Input.cinitclone();
                break;
            }
            case 37: {
                Dispatcher.cinitclone();
                break;
            }
            case 38: {
                ScrollState.cinitclone();
                break;
            }
            case 39: {
                Draw.cinitclone();
                break;
            }
            case 40: {
                ActionPanel.cinitclone();
                break;
            }
            case 41: {
                Game.cinitclone();
                break;
            }
            case 42: {
                GameMap.cinitclone();
                break;
            }
            case 43: {
                ActionDispatcher.cinitclone();
                break;
            }
            case 44: {
                EntityReader.cinitclone();
                break;
            }
            case 45: {
                Level.cinitclone();
                break;
            }
            // Cases 46 to 49 reach classes outside this package. They keep the same contract, so
            // those classes must register 46 to 49.
            case 46: {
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
    
    @Override
    public final void clears(final int num) {
        switch (num) {
            case 0: {
                TextUtil.clears();
                break;
            }
            case 1: {
                Keypad.clears();
                break;
            }
            case 2: {
                SceneBattle.clears();
                break;
            }
            case 3: {
                SceneShop.clears();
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
                GameCanvas.clears();
                break;
            }
            case 7: {
                Layout.clears();
                break;
            }
            case 8: {
                SceneHelp.clears();
                break;
            }
            case 9: {
                DialogHub.clears();
                break;
            }
            case 10: {
                Account.clears();
                break;
            }
            case 11: {
                Connection.clears();
                break;
            }
            case 12: {
                SceneTitle.clears();
                break;
            }
            case 13: {
                Cache.clears();
                break;
            }
            case 14: {
                Config.clears();
                break;
            }
            case 15: {
                SceneEvent.clears();
                break;
            }
            case 16: {
                Audio.clears();
                break;
            }
            case 17: {
                FontMetrics.clears();
                break;
            }
            case 18: {
                ActorTable.clears();
                break;
            }
            case 19: {
                Navigator.clears();
                break;
            }
            case 20: {
                ResourceLoader.clears();
                break;
            }
            case 21: {
                MessageBox.clears();
                break;
            }
            case 22: {
                FontSet.clears();
                break;
            }
            case 23: {
                Sprite.clears();
                break;
            }
            case 24: {
                DialogManager.clears();
                break;
            }
            case 25: {
                ColorTable.clears();
                break;
            }
            case 26: {
                BattleUnit.clears();
                break;
            }
            case 27: {
                Account2.clears();
                break;
            }
            case 28: {
                ItemPool.clears();
                break;
            }
            case 29: {
                Fighter.clears();
                break;
            }
            case 30: {
                DataStore.clears();
                break;
            }
            case 31: {
                SceneManager.clears();
                break;
            }
            case 32: {
                ButtonPainter.clears();
                break;
            }
            case 33: {
                Logger.clears();
                break;
            }
            case 34: {
                Tile.clears();
                break;
            }
            case 35: {
                Camera.clears();
                break;
            }
            case 36: {
                Input.clears();
                break;
            }
            case 37: {
                Dispatcher.clears();
                break;
            }
            case 38: {
                ScrollState.clears();
                break;
            }
            case 39: {
                Draw.clears();
                break;
            }
            case 40: {
                ActionPanel.clears();
                break;
            }
            case 41: {
                Game.clears();
                break;
            }
            case 42: {
                GameMap.clears();
                break;
            }
            case 43: {
                ActionDispatcher.clears();
                break;
            }
            case 44: {
                EntityReader.clears();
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
                MiDlet.clears();
                break;
            }
        }
    }
}
