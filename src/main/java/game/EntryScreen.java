/*
 * Runs a screen in one of three modes: a message panel (mode 1), a titled list of wrapped text
 * that scrolls (mode 2), or a 4×4 grid of symbol frames (mode 3). Each show method stores the
 * content and soft-key values and sets the mode; draw and update then branch on that mode. Picking
 * a grid cell inserts "#C" plus a number into ChatComposeForm's draft at its caret, and every
 * confirm or back action switches the Navigator to screen 11. The constructor publishes the
 * singleton, and enter must run before any show method, because it allocates the soft-key array
 * that show, draw and update all use.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class EntryScreen implements Renderable {
    /**
     * Set by the constructor and cleared by exit and clears, so getInstance returns null after
     * either of them.
     */
    private static EntryScreen instance;
    private boolean highlighted;
    /**
     * 1 draws the message panel, 2 the list, 3 the grid; any other value draws only the soft keys.
     */
    private byte mode;
    private String[] lines;
    private String title;
    /**
     * Three values passed straight to drawSoftKeys. A 100 in slot 1 disables the left action and a
     * 100 in slot 2 disables the right action. It stays null until enter and becomes null again
     * after exit.
     */
    private byte[] coords;
    /**
     * Grid row 0..3 in mode 3.
     */
    private byte selRow;
    /**
     * Grid column 0..3 in mode 3. In mode 2 it holds the list's scroll position instead.
     */
    private byte selCol;
    /**
     * Board geometry and cursor position are recomputed only by updateCursor.
     */
    private short boardX;
    private short boardY;
    private short boardSize;
    private short cursorX;
    private short cursorY;
    private OptionPanel message;

    public EntryScreen() {
        this.highlighted = false;
        instance = this;
    }

    public static EntryScreen getInstance() {
        return instance;
    }

    public void enter() {
        this.coords = new byte[3];
    }

    public void exit() {
        instance = null;
        this.coords = null;
        this.message = null;
    }

    public void setFocus(boolean highlighted) {
        this.highlighted = highlighted;
    }

    private void setCoords(int a, int b, int c) {
        coords[0] = (byte) a;
        coords[1] = (byte) b;
        coords[2] = (byte) c;
    }

    public void showMessage(String text) {
        message = new OptionPanel();
        message.layoutText(text, -1, (short) -1, (byte) -1, (byte) 1, -1);
        // The right slot is 100, so deleteChar returns early and only the left action leaves a
        // message.
        setCoords(0, 0, 100);
        mode = 1;
    }

    public void showList(String title, String text) {
        this.title = title;
        this.lines = TextUtil.wrap(text, TextUtil.defaultWidth());
        // The left slot is 100, so insertCode returns early and only the right action leaves the
        // list.
        setCoords(1, 100, 2);
        mode = 2;
    }

    public void showBoard() {
        // Computes board and cursor geometry before the mode becomes 3, so the first draw and the
        // first tap test use valid coordinates.
        updateCursor();
        setCoords(0, 0, 2);
        mode = 3;
    }

    @Override
    public void draw(Graphics graphics) {
        if (this.mode == 1) {
            this.message.paint(graphics);
        } else if (this.mode == 2) {
            // In mode 2, selCol is the scroll offset. GameConfig.weaponType bounds how far
            // moveDown lets it grow.
            GameScreen2.getInstance().drawTitledScreen(graphics, this.title, 0, this.lines.length, this.selCol, GameConfig.weaponType);
            GameScreen2.getInstance().drawLines(graphics, this.lines, 12, GameConfig.fontHeight + 16, (short) this.selCol, GameConfig.weaponType, (byte) 20);
        } else if (this.mode == 3) {
            drawBoard(graphics);
        }
        // Soft keys are drawn last, over the mode content, in every mode.
        GameScreen2.getInstance().drawSoftKeys(graphics, this.coords[0], this.coords[1], this.coords[2], this.highlighted);
    }

    @Override
    public void update(int keyMask) {
        // The else-if chain allows at most one key action per call. Pressing 65536 or 262144 only
        // sets selectedIndex to 1; releasing either key runs insertCode and resets it to 0. The
        // right key 131072 works the same way through rightSoftState and deleteChar.
        if (GameScreen2.getInstance().isKeyReleased(65536) || GameScreen2.getInstance().isKeyReleased(262144)) {
            insertCode();
            GameScreen2.getInstance().selectedIndex = 0;
        } else if (GameScreen2.getInstance().isKeyPressed(65536) || GameScreen2.getInstance().isKeyPressed(262144)) {
            GameScreen2.getInstance().selectedIndex = 1;
        } else if (GameScreen2.getInstance().isKeyReleased(131072)) {
            deleteChar();
            GameScreen2.getInstance().rightSoftState = 0;
        } else if (GameScreen2.getInstance().isKeyPressed(131072)) {
            GameScreen2.getInstance().rightSoftState = 1;
        } else if (GameScreen2.getInstance().isKeyPressed(16384)) {
            moveLeft();
        } else if (GameScreen2.getInstance().isKeyPressed(32768)) {
            moveRight();
        } else if (GameScreen2.getInstance().isKeyPressed(4096)) {
            moveUp();
        } else if (GameScreen2.getInstance().isKeyPressed(8192)) {
            moveDown();
        }

        // Pointer handling runs after the key chain in the same call, so a key action and a tap
        // can both happen in one update.
        if (GameScreen2.getInstance().hasPointer && GameScreen2.getInstance().pointerDown) {
            if (GameScreen2.getInstance().isBottomLeftTapped()) {
                // Repeats insertCode's own guard, so a tap on a disabled soft key does nothing.
                if (this.coords[1] != 100) {
                    insertCode();
                }
            } else if (GameScreen2.getInstance().isBottomRightTapped()) {
                if (this.coords[2] != 100) {
                    deleteChar();
                }
            } else if (this.mode == 3 && GameScreen2.getInstance().consumeTapInRect(boardX + 2, boardY + 2, boardSize - 5, boardSize - 5)) {
                // Divides by 22, while cells are drawn 21 px apart. For example, a tap 50 px right
                // of boardX gives column 2, and the largest offset inside the area, 84, gives
                // column 3.
                byte col = (byte) ((GameScreen2.getInstance().tapX - boardX) / 22);
                byte row = (byte) ((GameScreen2.getInstance().tapY - boardY) / 22);
                // The first tap on a cell only moves the cursor there. A second tap on the same
                // cell inserts its code.
                if (this.selCol == col && this.selRow == row) {
                    insertCode();
                } else {
                    this.selCol = col;
                    this.selRow = row;
                    updateCursor();
                }
            }
        }
    }

    private void insertCode() {
        if (this.coords[1] == 100) {
            return;
        }
        // Only mode 3 edits the draft. In other modes this just switches to screen 11.
        if (this.mode == 3) {
            if (ChatComposeForm.getInstance().draftText != null) {
                // The insertion adds four characters ("#C" plus a two-digit number from 10 to 25),
                // so drafts of 20 or fewer characters stay at most 24. Longer drafts are left
                // unchanged.
                if (ChatComposeForm.getInstance().draftText.length() < 24 - 3) {
                    String prefix = ChatComposeForm.getInstance().draftText.substring(0, ChatComposeForm.getInstance().caretPosition);
                    String suffix = ChatComposeForm.getInstance().draftText.substring(ChatComposeForm.getInstance().caretPosition);
                    // The code is row-major plus 10. For example, column 2 and row 1 give 2 + 4 +
                    // 10 = 16, which inserts "#C16".
                    ChatComposeForm.getInstance().draftText = prefix + "#C" + (this.selCol + this.selRow * 4 + 10) + suffix;
                }
                // Runs even when the length check skipped the insertion, so the form is refreshed
                // either way.
                ChatComposeForm.getInstance().setDraftText(ChatComposeForm.getInstance().draftText);
            } else {
                ChatComposeForm.getInstance().draftText = "#C" + (this.selCol + this.selRow * 4 + 10);
                ChatComposeForm.getInstance().setDraftText(ChatComposeForm.getInstance().draftText);
            }
        }
        Navigator.getInstance().switchTo(11);
    }

    private void deleteChar() {
        if (this.coords[2] == 100) {
            return;
        }
        if (this.mode == 3) {
            // In the grid, the right action reopens the compose form before switching screens.
            ChatComposeForm.getInstance().showForm();
        }
        Navigator.getInstance().switchTo(11);
    }

    /**
     * Moves in row-major order with wraparound. Column 0 steps to column 3 of the previous row,
     * and cell (0,0) steps to (3,3).
     */
    private void moveLeft() {
        if (this.mode == 3) {
            this.selCol--;
            if (this.selCol < 0) {
                this.selCol = 3;
                this.selRow--;
                if (this.selRow < 0) {
                    this.selRow = 3;
                }
            }
            updateCursor();
        }
    }

    private void moveRight() {
        if (this.mode == 3) {
            this.selCol++;
            if (this.selCol > 3) {
                this.selCol = 0;
                this.selRow++;
                if (this.selRow > 3) {
                    this.selRow = 0;
                }
            }
            updateCursor();
        }
    }

    /**
     * In the grid, this moves column-major: row 0 wraps to row 3 of the previous column. Outside
     * the grid it sets alignMode to 1, and in list mode it also scrolls up.
     */
    private void moveUp() {
        if (this.mode == 3) {
            this.selRow--;
            if (this.selRow < 0) {
                this.selRow = 3;
                this.selCol--;
                if (this.selCol < 0) {
                    this.selCol = 3;
                }
            }
            updateCursor();
            return;
        }
        GameScreen2.getInstance().alignMode = 1;
        if (this.mode != 2) {
            return;
        }
        this.selCol--;
        // Scrolling up clamps at 0, so a byte that briefly reaches -1 is restored to 0.
        if (this.selCol <= 0) {
            this.selCol = 0;
        }
    }

    private void moveDown() {
        if (this.mode == 3) {
            this.selRow++;
            if (this.selRow > 3) {
                this.selRow = 0;
                this.selCol++;
                if (this.selCol > 3) {
                    this.selCol = 0;
                }
            }
            updateCursor();
            return;
        }
        // Outside the grid, this sets alignMode to 2. In list mode it also scrolls down, stopping
        // once selCol reaches lines.length minus GameConfig.weaponType.
        GameScreen2.getInstance().alignMode = 2;
        if (this.mode != 2) {
            return;
        }
        if (this.selCol < this.lines.length - GameConfig.weaponType) {
            this.selCol++;
        }
    }

    /**
     * Centres an 88 px board horizontally in GameConfig.armorMax and vertically in
     * GameConfig.weaponMax minus 18. The cursor sits 3 px in from the board edge, plus 21 px per
     * cell. For example, with armorMax 176 the board starts at x = 44, and column 2 puts cursorX
     * at 44 + 3 + 42 = 89.
     */
    private void updateCursor() {
        this.boardSize = 88;
        this.boardX = (short) ((GameConfig.armorMax - this.boardSize) / 2);
        this.boardY = (short) ((GameConfig.weaponMax - 18 - this.boardSize) / 2);
        this.cursorX = (short) ((GameConfig.armorMax - this.boardSize) / 2 + 3 + this.selCol * 21);
        this.cursorY = (short) ((GameConfig.weaponMax - 18 - this.boardSize) / 2 + 3 + this.selRow * 21);
    }

    private void drawBoard(Graphics graphics) {
        graphics.setColor(0);
        // Clears the whole armorMax × weaponMax area before drawing the board.
        graphics.fillRect(0, 0, GameConfig.armorMax, GameConfig.weaponMax);
        graphics.setColor(16777215);
        graphics.fillRect(this.boardX, this.boardY, this.boardSize - 2, this.boardSize - 2);
        graphics.setColor(5660182);
        graphics.drawRect(this.boardX, this.boardY, this.boardSize - 2, this.boardSize - 2);
        graphics.setColor(8492619);
        graphics.drawRect(this.boardX + 1, this.boardY + 1, 84, 84);
        for (byte r = 0; r < 4; r++) {
            for (byte c = 0; c < 4; c++) {
                // Draws frame r*4+c at each cell, so the frame shown in a cell has the number
                // insertCode uses minus 10.
                GameState.getInstance().mainMenu.drawFrame(graphics, r * 4 + c, 0, this.boardX + 5 + c * 21 + 7, this.boardY + 5 + r * 21 + 7);
            }
        }
        graphics.setColor(11253897);
        // Two nested rectangles, 19 and 17 px, outline the selected cell.
        graphics.drawRect(this.cursorX - 1, this.cursorY - 1, 19, 19);
        graphics.setColor(8492619);
        graphics.drawRect(this.cursorX, this.cursorY, 19 - 2, 19 - 2);
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }

    static {
        // Runs when the class loads: passes 3 to Static.regClass, then calls cinitclone.
        Static.regClass(3);
        cinitclone();
    }
}
