/*
 * Runs a modal screen with three modes chosen by state: a laid-out text view (1), a scrollable
 * titled list (2), and a 4x4 grid picker (3) whose choice is inserted into ComposeForm's draft as
 * a "#C" code. Each show method sets state and the three-slot side-button buffer, where 100 in the
 * center slot blocks commit and 100 in the right slot blocks cancel. update maps keys and taps to
 * navigation, commitInput and cancelInput, and render draws the current mode plus the side
 * buttons. load must run before any show call or render, since both write or read buffer.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public class DialogScreen implements GameScreen {
    /**
     * Set by the constructor; getInstance returns it as is, so it is null before construction and
     * after release or clearStatics.
     */
    private static DialogScreen instance = null;
    private MenuDialog textView;
    private String title;
    private String[] lines;
    /**
     * Grid cursor column (0 to 3) in state 3; in state 2 it is reused as the index of the first
     * visible list line.
     */
    private byte selCol;
    private byte selRow;
    /**
     * 0 until a show method runs, then 1 for text, 2 for list, 3 for grid; render, navigation and
     * commit all branch on it.
     */
    private byte state;
    /**
     * Left, center and right values handed to drawSideButtons; 100 in slot 1 or slot 2 turns off
     * commit or cancel respectively.
     */
    private byte[] buffer;
    /**
     * Grid geometry, recomputed by layoutGrid whenever the grid is shown or the selection moves.
     */
    private short boxSize;
    private short boxX;
    private short boxY;
    private short cursorX;
    private short cursorY;
    private boolean focused = false;

    public DialogScreen() {
        instance = this;
    }

    public static DialogScreen getInstance() {
        return instance;
    }

    public void load() {
        // setBuffer and render both index this array, so load has to precede them.
        this.buffer = new byte[3];
    }

    public void release() {
        instance = null;
        this.buffer = null;
        this.textView = null;
    }

    public void setActive(boolean active) {
        this.focused = active;
    }

    private void setBuffer(int left, int center, int right) {
        this.buffer[0] = (byte) left;
        this.buffer[1] = (byte) center;
        this.buffer[2] = (byte) right;
    }

    public void showText(String text) {
        this.textView = new MenuDialog();
        this.textView.layoutText(text, -1, (short) -1, (byte) -1, (byte) 1, -1);
        // Right slot 100 disables cancel; commit stays enabled and just switches screens in this
        // mode.
        this.setBuffer(0, 0, 100);
        this.state = 1;
    }

    public void showList(String title, String text) {
        this.title = title;
        // Wrapping happens once here; scrolling later only moves selCol over these lines.
        this.lines = TextRenderer.wrapText(text, TextRenderer.bottomOffset());
        // Center slot 100 disables commit, so only cancel leaves list mode.
        this.setBuffer(1, 100, 2);
        this.state = 2;
    }

    public void showInput() {
        // Geometry is computed before the first render so drawInput has a box and cursor; selCol
        // and selRow keep their previous values.
        this.layoutGrid();
        this.setBuffer(0, 0, 2);
        this.state = 3;
    }

    public void render(Graphics g) {
        if(this.state == 1) {
            this.textView.paint(g);
        } else if(this.state == 2) {
            // selCol acts as the scroll offset here, and GameConfig.rowCount lines are drawn
            // starting from it.
            GameScreen2.getInstance().drawTitledPanel(g, this.title, 0, this.lines.length, (int) this.selCol, GameConfig.rowCount);
            GameScreen2.getInstance().drawTextLines(g, this.lines, 12, GameConfig.fontHeight + 16, (short) this.selCol, GameConfig.rowCount, (byte) 20);
        } else if(this.state == 3) {
            this.drawInput(g);
        }

        // The side buttons are drawn in every state, including state 0.
        GameScreen2.getInstance().drawSideButtons(g, this.buffer[0], this.buffer[1], this.buffer[2], this.focused);
    }

    public void update(int dt) {
        // Only one branch of this chain runs per update, in the order listed; leftButtonStyle and
        // rightButtonStyle are set to 1 while their keys are pressed and back to 0 on release.
        if(GameScreen2.getInstance().isKeyReleased(65536) || GameScreen2.getInstance().isKeyReleased(262144)) {
            this.commitInput();
            GameScreen2.getInstance().leftButtonStyle = 0;
        } else if(GameScreen2.getInstance().isKeyPressed(65536) || GameScreen2.getInstance().isKeyPressed(262144)) {
            GameScreen2.getInstance().leftButtonStyle = 1;
        } else if(GameScreen2.getInstance().isKeyReleased(131072)) {
            this.cancelInput();
            GameScreen2.getInstance().rightButtonStyle = 0;
        } else if(GameScreen2.getInstance().isKeyPressed(131072)) {
            GameScreen2.getInstance().rightButtonStyle = 1;
        } else if(GameScreen2.getInstance().isKeyPressed(16384)) {
            this.movePrevCol();
        } else if(GameScreen2.getInstance().isKeyPressed(32768)) {
            this.moveNextCol();
        } else if(GameScreen2.getInstance().isKeyPressed(4096)) {
            this.movePrevRow();
        } else if(GameScreen2.getInstance().isKeyPressed(8192)) {
            this.moveNextRow();
        }

        // Touch input counts only when pointer events are supported and a pointer is down; the
        // same 100 values in buffer gate the on-screen buttons.
        if(GameScreen2.getInstance().hasPointerEvents && GameScreen2.getInstance().pointerDown) {
            if(GameScreen2.getInstance().isLeftButtonTapped()) {
                if(this.buffer[1] != 100) {
                    this.commitInput();
                }
            } else if(GameScreen2.getInstance().isRightButtonTapped()) {
                if(this.buffer[2] != 100) {
                    this.cancelInput();
                }
            } else if(this.state == 3 && GameScreen2.getInstance().consumeTapInside(this.boxX + 2, this.boxY + 2, this.boxSize - 5, this.boxSize - 5)) {
                byte gridC = (byte) ((GameScreen2.getInstance().tapX - this.boxX) / 22);
                byte gridR = (byte) ((GameScreen2.getInstance().tapY - this.boxY) / 22);
                // A second tap on the selected cell commits; a tap on another cell only moves the
                // cursor there.
                if(this.selCol == gridC && this.selRow == gridR) {
                    this.commitInput();
                } else {
                    this.selCol = gridC;
                    this.selRow = gridR;
                    this.layoutGrid();
                }
            }
        }
    }

    private void commitInput() {
        // Outside state 3 a permitted commit only switches screens.
        if(this.buffer[1] != 100) {
            if(this.state == 3) {
                if(ComposeForm.getInstance().draftText != null) {
                    // Inserts only while the draft is shorter than 21 characters; "#C" plus two
                    // digits adds 4, so the draft stays at most 24. Past the limit the draft is
                    // redisplayed unchanged.
                    int limit = 24 - 3;
                    if(ComposeForm.getInstance().draftText.length() < limit) {
                        String head = ComposeForm.getInstance().draftText.substring(0, ComposeForm.getInstance().caretPosition);
                        String tail = ComposeForm.getInstance().draftText.substring(ComposeForm.getInstance().caretPosition);
                        // Splits the draft at the caret and inserts the code between the halves.
                        // The number is col + row * 4 + 10, giving 10 to 25; e.g. column 2, row 1
                        // yields 2 + 4 + 10 = 16, inserting "#C16".
                        ComposeForm.getInstance().draftText = new StringBuffer().append(head).append("#C").append((int)this.selCol + (int)this.selRow * 4 + 10).append(tail).toString();
                    }

                    ComposeForm.getInstance().setContentAndShow(ComposeForm.getInstance().draftText);
                } else {
                    // With no draft yet, the code alone becomes the draft.
                    ComposeForm.getInstance().draftText = new StringBuffer().append("#C").append((int)this.selCol + (int)this.selRow * 4 + 10).toString();
                    ComposeForm.getInstance().setContentAndShow(ComposeForm.getInstance().draftText);
                }
            }

            ScreenManager.getInstance().switchTo(11);
        }
    }

    private void cancelInput() {
        // Blocked in text mode; in grid mode the form is shown again with its draft untouched, and
        // commit and cancel both go to screen 11.
        if(this.buffer[2] != 100) {
            if(this.state == 3) {
                ComposeForm.getInstance().display();
            }

            ScreenManager.getInstance().switchTo(11);
        }
    }

    private void movePrevCol() {
        if(this.state == 3) {
            // Steps left, wrapping from column 0 to column 3 of the previous row and from row 0 to
            // row 3, so (col 0, row 0) goes to (3, 3).
            --this.selCol;
            if(this.selCol < 0) {
                this.selCol = 3;
                --this.selRow;
                if(this.selRow < 0) {
                    this.selRow = 3;
                }
            }

            this.layoutGrid();
        }

    }

    private void moveNextCol() {
        if(this.state == 3) {
            // Mirror of movePrevCol: column 3 wraps to column 0 of the next row, and (3, 3) wraps
            // to (0, 0).
            ++this.selCol;
            if(this.selCol > 3) {
                this.selCol = 0;
                ++this.selRow;
                if(this.selRow > 3) {
                    this.selRow = 0;
                }
            }

            this.layoutGrid();
        }

    }

    private void movePrevRow() {
        if(this.state == 3) {
            // Steps up a row, wrapping from row 0 to row 3 of the previous column.
            --this.selRow;
            if(this.selRow < 0) {
                this.selRow = 3;
                --this.selCol;
                if(this.selCol < 0) {
                    this.selCol = 3;
                }
            }

            this.layoutGrid();
        } else {
            // Outside grid mode this sets GameScreen2.alignment to 1; in list mode it also scrolls
            // up one line, stopping at 0, but only when there are at least rowCount lines.
            GameScreen2.getInstance().alignment = 1;
            if(this.state == 2 && GameConfig.rowCount <= this.lines.length) {
                --this.selCol;
                if(this.selCol <= 0) {
                    this.selCol = 0;
                }
            }
        }

    }

    private void moveNextRow() {
        if(this.state == 3) {
            ++this.selRow;
            if(this.selRow > 3) {
                this.selRow = 0;
                ++this.selCol;
                if(this.selCol > 3) {
                    this.selCol = 0;
                }
            }

            this.layoutGrid();
        } else {
            GameScreen2.getInstance().alignment = 2;
            if(this.state == 2 && GameConfig.rowCount <= this.lines.length) {
                // The largest offset is lines.length - rowCount, which puts the last line at the
                // bottom; e.g. 10 lines and 4 rows allow offsets 0 to 6.
                if(this.selCol < this.lines.length - GameConfig.rowCount) {
                    ++this.selCol;
                }
            }
        }

    }

    private void layoutGrid() {
        this.boxSize = 88;
        // Centers the 88-pixel box across GameConfig.hpBonus and across GameConfig.mpBonus minus
        // 18. The cursor sits 3 pixels inside the box plus 21 per cell; e.g. hpBonus 176 gives
        // boxX = (176 - 88) / 2 = 44, and column 2 gives cursorX = 44 + 3 + 42 = 89.
        this.boxX = (short) ((GameConfig.hpBonus - this.boxSize) / 2);
        this.boxY = (short) ((GameConfig.mpBonus - 18 - this.boxSize) / 2);
        this.cursorX = (short) ((GameConfig.hpBonus - this.boxSize) / 2 + 3 + (int) this.selCol * 21);
        this.cursorY = (short) ((GameConfig.mpBonus - 18 - this.boxSize) / 2 + 3 + (int) this.selRow * 21);
    }

    private void drawInput(Graphics g) {
        g.setColor(0);
        // Clears the full hpBonus by mpBonus area before drawing the box, its two outlines and the
        // icons.
        g.fillRect(0, 0, GameConfig.hpBonus, GameConfig.mpBonus);
        g.setColor(16777215);
        g.fillRect(this.boxX, this.boxY, this.boxSize - 2, this.boxSize - 2);
        g.setColor(5660182);
        g.drawRect(this.boxX, this.boxY, this.boxSize - 2, this.boxSize - 2);
        g.setColor(8492619);
        g.drawRect(this.boxX + 1, this.boxY + 1, 84, 84);

        for(byte row = 0; row < 4; ++row) {
            for(byte col = 0; col < 4; ++col) {
                // Icon index row * 4 + col runs 0 to 15, which is the inserted code minus 10; each
                // icon is drawn at the cell center, 12 plus 21 per cell from the box origin.
                GameState.getInstance().hudPanel.paintSequenceAt(g, (int) row * 4 + (int) col, 0, this.boxX + 5 + (int) col * 21 + 7, this.boxY + 5 + (int) row * 21 + 7);
            }
        }

        g.setColor(11253897);
        // Two nested outlines, 19 and 17 pixels square, mark the selected cell.
        g.drawRect((int) (this.cursorX - 1), (int) (this.cursorY - 1), 19, 19);
        g.setColor(8492619);
        g.drawRect((int) this.cursorX, (int) this.cursorY, 17, 17);
    }

    static {
        Static.regClass(3);
        initStatics();
    }

    public static void initStatics() {
    }

    public static void clearStatics() {
        // Only the singleton reference is reset; an existing object keeps its fields.
        instance = null;
    }
}
