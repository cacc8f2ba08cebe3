/*
 * Draws the HUD's numeric readouts and star and rank badges, and turns direction keys and
 * shortcut-slot presses into movement, cursor steps, panel opens and ActionDispatcher requests.
 * Numbers are drawn either as 3x5 digit cells cut from GameState's logoImage over a 4x6 backdrop
 * taken from its colors array, or as sprite sequences of a Sprite font or numberRenderer. A
 * selection cursor walks four rows held by BattlePlayer.instance and the scene manager, with each
 * row a band of ten values in cursorIndex. Key handling reduces raw key bits to an entry of
 * GameScreen2's equippedIds, whose first four entries act as direction keys. Slot handling reads a
 * 13-row block of GameState.hitBoxes chosen by currentSide, and because every collaborator is
 * reached as a singleton, these methods read and change shared game state directly.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameHud implements PanelLayout, GameScreen
{

    public final String questionMark = "？";
    public final String confirmPromptText = "想要复活你，是否接收？";

    /**
     * Used as the title of the panel that slot code 6 opens in activateSlot.
     */
    public final String chatHistoryLabel = "聊天记录";
    public final String privateChatLabel = "私　　聊";

    public final String addFriendLabel = "加为好友";

    /**
     * Both mode and mapType are set to 1 by beginAction.
     */
    public byte mode;
    /**
     * The tens digit picks one of the four rows described at moveCursor and the units digit picks
     * the column; the value stays -1 until the cursor is moved.
     */
    public byte cursorIndex = -1;
    public byte[] cursorPos;
    /**
     * Holds the position in slotOrder of the slot that was last activated while hints were on.
     */
    public byte lastKey = 0;
    /**
     * activateSlot fills hoverName and hintTimer together, and only when Config.showHints is set.
     */
    public String hoverName = null;
    public short hintTimer = 0;
    public byte mapType;
    /**
     * Set to true when slot code 6 opens the chat history panel, and to false by slot code 5.
     */
    public boolean chatOpen;

    /**
     * Holds the 7x9 rank cells that drawRanks cuts out at an offset of code*7.
     */
    private Image iconImage;

    /**
     * Each byte is used directly as a numberRenderer sequence index by drawStars; only lengths 1
     * and 2 are drawn.
     */
    public byte[] starCodes;

    /**
     * drawRanks draws these codes from last to first, right to left; a null value hides them.
     */
    public byte[] rankCodes;

    /**
     * Selects which block of 13 hitBoxes rows a slot number refers to (row = currentSide*13 +
     * slot).
     */
    public byte currentSide;

    /**
     * Set to true by slot code 25, while pendingClose is set by code 26, both in activateSlot.
     */
    private boolean meleeEnabled = false;
    private boolean pendingClose = false;

    /**
     * Sequence 0 is never reached through drawNumberOffset, which adds one to the value; this
     * renderer must be set before drawNumberOffset or drawStars runs.
     */
    public Sprite numberRenderer;

    /**
     * Maps a menu action code to one ActionDispatcher request. Codes 9 and 18 each choose between
     * two sub-commands: 9 by the flag argument (6 or 8, with lineHeight) and 18 by
     * GameState.statusFlag (6 or 5, with timeLeft). Any code not listed does nothing.
     */
    private void runMenuAction( byte action, boolean flag )
    {
        switch ( action )
        {
            case 9:
                if( flag )
                {
                    ActionDispatcher.getInstance().sendTargetCommand( (byte) 6, GameState.getInstance().lineHeight );
                } else
                {
                    ActionDispatcher.getInstance().sendTargetCommand( (byte) 8, GameState.getInstance().lineHeight );
                }
                break;
            case 11:
                ActionDispatcher.getInstance().sendListRequest( (byte) 0 );
                break;
            case 12:
                ActionDispatcher.getInstance().sendQueryRequest( (byte) 0 );
                break;
            case 13:
                ActionDispatcher.getInstance().sendItemCommand( GameState.getInstance().packetLength, (byte) 4 );
                break;
            case 18:
                if( GameState.getInstance().statusFlag )
                {
                    ActionDispatcher.getInstance().sendStatusCommand( (byte) 6, GameState.getInstance().timeLeft );
                } else
                {
                    ActionDispatcher.getInstance().sendStatusCommand( (byte) 5, GameState.getInstance().timeLeft );
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws a as digit cells and, when s is zero or more, a one-pixel separator followed by the
     * digits of s, all on one row. Each character becomes a glyph-strip column by subtracting '0',
     * so digit d is the cell starting at x = d*3, and each digit advances 4 pixels. The anchor
     * also shifts the start: 4 pixels per digit for anchor 1 and 7 per digit for anchor 8.
     * Example: a=25, x=100, anchor 1 gives sx=92, so '2' (cell x 6) is drawn at 92 and '5' (cell x
     * 15) at 96.
     */
    public void drawNumber( Graphics g, int a, int s, int x, int y, int anchor )
    {
        StringBuffer tmp = new StringBuffer( Integer.toString( a ) );
        char ch = '-';
        int sx = x;
        if( anchor == 1 )
        {
            sx -= tmp.length() * 4;
        } else if( anchor == 8 )
        {
            sx -= tmp.length() * 7;
        }
        for( int i = 0; i < tmp.length(); i++ )
        {
            ch = tmp.charAt( i );
            // The 4x6 backdrop is read from colors at offset 0 with scan length 4 and starts one
            // pixel above the glyph, so colors must hold at least 24 values.
            g.drawRGB( GameState.getInstance().colors, 0, 4, sx, y - 1, 4, 6, true );
            Draw.drawRegion( GameState.getInstance().logoImage, sx, y, ( ch - 48 ) * 3, 0, 3, 5, 0, anchor | 16 );
            sx += 4;
        }
        if( s >= 0 )
        {
            // The separator is the one-pixel-wide cell at x 30, right after the ten digit cells,
            // with a one-pixel backdrop, so sx moves by only 1.
            g.drawRGB( GameState.getInstance().colors, 0, 4, sx, y - 1, 1, 6, true );
            Draw.drawRegion( GameState.getInstance().logoImage, sx, y, 30, 0, 1, 5, 0, anchor | 16 );
            sx += 1;
            // The digits of s use the same cell lookup and 4-pixel advance, continuing from where
            // the separator ended.
            tmp = new StringBuffer( Integer.toString( s ) );
            ch = '-';
            for( int i = 0; i < tmp.length(); i++ )
            {
                ch = tmp.charAt( i );
                g.drawRGB( GameState.getInstance().colors, 0, 4, sx, y - 1, 4, 6, true );
                Draw.drawRegion( GameState.getInstance().logoImage, sx, y, ( ch - 48 ) * 3, 0, 3, 5, 0, anchor | 16 );
                sx += 4;
            }
        }
    }

    /**
     * Draws number with sprite sequences of font, where the sequence index is the digit value and
     * sequence 10 is a leading mark drawn 14 pixels before the first digit for anchors 3 and 4.
     * The start is x minus 7 per digit, and the step between digits depends on anchor: 16 for 2,
     * 19 for 1, and 12 for 3 and 4. Example: number 305, x=100, anchor 2 gives sx=79, with digits
     * at 79, 95 and 111.
     */
    public void drawScore( Graphics g, int number, int x, int y, byte anchor, Sprite font )
    {
        StringBuffer tmp = new StringBuffer( Integer.toString( number ) );
        char ch = '-';
        int sx = x - tmp.length() * 7;
        if( 3 == anchor || 4 == anchor )
        {
            font.drawSequence( g, 10, 0, sx - 14, y );
        }
        for( int i = 0; i < tmp.length(); i++ )
        {
            ch = tmp.charAt( i );
            font.drawSequence( g, ch - 48, 0, sx, y );
            if( 2 == anchor )
            {
                sx += 16;
            } else if( 1 == anchor )
            {
                sx += 19;
            } else if( 3 == anchor || 4 == anchor )
            {
                sx += 12;
            }
        }
    }

    public void drawDigit( Graphics g, int index, int x, int y, Sprite font )
    {
        font.drawSequence( g, index, 0, x, y );
    }

    /**
     * A left-aligned form of the digit-cell drawing in drawNumber, with no anchor shift and no
     * separator; drawRegion is always anchored TOP|LEFT, so digits run right from x in 4-pixel
     * steps.
     */
    public void drawSmallNumber( Graphics g, int number, int x, int y )
    {
        StringBuffer tmp = new StringBuffer( Integer.toString( number ) );
        char ch = '-';
        int sx = x;
        for( int i = 0; i < tmp.length(); i++ )
        {
            ch = tmp.charAt( i );
            g.drawRGB( GameState.getInstance().colors, 0, 4, sx, y - 1, 4, 6, true );
            Draw.drawRegion( GameState.getInstance().logoImage, sx, y, ( ch - 48 ) * 3, 0, 3, 5, 0, 16 | 4 );
            sx += 4;
        }
    }


    /**
     * The sequence index is one more than the value, so number 0 draws sequence 1.
     */
    public void drawNumberOffset( Graphics g, int number, int x, int y )
    {
        numberRenderer.drawSequence( g, number + 1, 0, x, y );
    }

    /**
     * Splits the decimal text of number into one byte per character by subtracting '0'; for 472 it
     * returns {4, 7, 2}.
     */
    public byte[] toDigits( int number )
    {
        StringBuffer tmp = new StringBuffer( Integer.toString( number ) );
        byte[] result = new byte[ tmp.length() ];
        for( int i = 0; i < result.length; i++ )
        {
            result[ i ] = (byte) ( tmp.charAt( i ) - 48 );
        }
        return result;
    }


    /**
     * Draws the star codes 9 pixels below y, centred near x. One code is placed at x-2, and two
     * codes are placed at x-4 and x+1, 5 pixels apart. Any other length draws nothing.
     */
    public void drawStars( Graphics g, int x, int y )
    {
        int sx = x - starCodes.length * 4 - starCodes.length / 2;
        if( starCodes.length == 1 )
        {
            numberRenderer.drawSequence( g, starCodes[ 0 ], 0, x - 2, y + 9 );
        } else if( starCodes.length == 2 )
        {
            numberRenderer.drawSequence( g, starCodes[ 0 ], 0, x - 4, y + 9 );
            numberRenderer.drawSequence( g, starCodes[ 1 ], 0, x + 1, y + 9 );
        }
    }

    /**
     * Draws rankCodes from the last entry backwards, starting at x and stepping 6 pixels left, so
     * the last code is rightmost at x. Each 7-pixel cell overlaps its neighbour by one pixel.
     * Example: {2, 5} at x=50 draws cell 5 (source x 35) at 50 and cell 2 (source x 14) at 44.
     */
    public void drawRanks( Graphics g, int x, int y )
    {
        if( rankCodes == null )
        {
            return;
        }
        int sx = x;
        int index = 0;
        for( int i = rankCodes.length - 1; i >= 0; i-- )
        {
            index = rankCodes[ i ];
            Draw.drawRegion( iconImage, sx, y, index * 7, 0, 7, 9, 0, 16 | 4 );
            sx -= 6;
        }
    }

    // Cursor indices 0-9 and 10-19 address the two rows of BattlePlayer.instance,
    // 20-29 and 30-39 the two rows of the scene manager.
    public int moveCursor( byte dir )
    {
        // Direction 1 moves from a second row to the matching column of a first row, and direction
        // 2 does the reverse; directions 3 and 4 step along a row. Player rows count up with 4 and
        // scene rows count up with 3. Running off the end with 4 from a player row, or with 3 from
        // a scene row, jumps to the last entry of a row on the other side. A move with no target
        // leaves cursorIndex unchanged, and the new value is returned. The initial -1 passes every
        // "below 10" test.
        switch ( dir )
        {
            case 1:
                if( cursorIndex >= 10 && cursorIndex < 20 )
                {
                    if( BattlePlayer.instance.firstRow != null )
                    {
                        // The column is kept when the first row is long enough and otherwise
                        // clamped to its last entry. With a 5-entry first row, 17 goes to 4 and 12
                        // goes to 2.
                        if( cursorIndex - 10 > BattlePlayer.instance.firstRow.length - 1 )
                        {
                            cursorIndex = (byte) ( BattlePlayer.instance.firstRow.length - 1 );
                        } else
                        {
                            cursorIndex -= 10;
                        }
                    } else
                    {
                        // With no player first row, the cursor jumps to the last entry of the
                        // scene's first row (20 + length - 1), or stays put if that row is missing
                        // too.
                        if( GameState.getInstance().sceneManager == null || GameState.getInstance().sceneManager.firstRow == null )
                        {
                            break;
                        }
                        cursorIndex = (byte) ( GameState.getInstance().sceneManager.firstRow.length - 1 + 20 );
                    }
                } else if( cursorIndex >= 30 )
                {
                    if( GameState.getInstance().sceneManager != null && GameState.getInstance().sceneManager.firstRow != null )
                    {
                        // Scene rows use the same clamp: a 30-band value moves to the matching
                        // 20-band column, or to the last first-row entry at 20 + length - 1.
                        if( cursorIndex - 30 > GameState.getInstance().sceneManager.firstRow.length - 1 )
                        {
                            cursorIndex = (byte) ( GameState.getInstance().sceneManager.firstRow.length - 1 + 20 );
                        } else
                        {
                            cursorIndex -= 10;
                        }
                    } else if( BattlePlayer.instance.firstRow != null )
                    {
                        // With no scene first row, the cursor falls back to the last entry of the
                        // player's first row.
                        cursorIndex = (byte) ( BattlePlayer.instance.firstRow.length - 1 );
                    }
                }
                break;
            case 2:
                // Direction 2 mirrors direction 1, going from a first row to the second row on the
                // same side and clamping the column to the target row's last entry. For example, 7
                // with a 4-entry player second row becomes 13.
                if( cursorIndex < 10 )
                {
                    if( BattlePlayer.instance.secondRow != null )
                    {
                        if( cursorIndex > BattlePlayer.instance.secondRow.length - 1 )
                        {
                            cursorIndex = (byte) ( BattlePlayer.instance.secondRow.length - 1 + 10 );
                        } else
                        {
                            cursorIndex += 10;
                        }
                    } else
                    {
                        if( GameState.getInstance().sceneManager == null || GameState.getInstance().sceneManager.secondRow == null )
                        {
                            break;
                        }
                        cursorIndex = (byte) ( GameState.getInstance().sceneManager.secondRow.length - 1 + 30 );
                    }
                } else if( cursorIndex >= 20 && cursorIndex < 30 )
                {
                    if( GameState.getInstance().sceneManager != null && GameState.getInstance().sceneManager.secondRow != null )
                    {
                        if( cursorIndex - 20 > GameState.getInstance().sceneManager.secondRow.length - 1 )
                        {
                            cursorIndex = (byte) ( GameState.getInstance().sceneManager.secondRow.length - 1 + 30 );
                        } else
                        {
                            cursorIndex += 10;
                        }
                    } else if( BattlePlayer.instance.secondRow != null )
                    {
                        cursorIndex = (byte) ( BattlePlayer.instance.secondRow.length - 1 + 10 );
                    }
                }
                break;
            case 3:
                // In player rows this decrements and stops at column 0.
                if( cursorIndex < 10 )
                {
                    if( BattlePlayer.instance.firstRow != null && cursorIndex > 0 )
                    {
                        cursorIndex--;
                    }
                } else if( cursorIndex < 20 )
                {
                    if( BattlePlayer.instance.secondRow != null && cursorIndex % 10 > 0 )
                    {
                        cursorIndex--;
                    }
                } else if( cursorIndex < 30 )
                {
                    // The scene first row advances by incrementing up to its last entry. Past that
                    // entry the cursor crosses to the last entry of the player's first row, or of
                    // the player's second row if the first is missing.
                    if( GameState.getInstance().sceneManager != null && GameState.getInstance().sceneManager.firstRow != null && cursorIndex - 20 < GameState.getInstance().sceneManager.firstRow.length - 1 )
                    {
                        cursorIndex++;
                    } else if( BattlePlayer.instance.firstRow != null )
                    {
                        cursorIndex = (byte) ( BattlePlayer.instance.firstRow.length - 1 );
                    } else if( BattlePlayer.instance.secondRow != null )
                    {
                        cursorIndex = (byte) ( BattlePlayer.instance.secondRow.length - 1 + 10 );
                    }
                } else if( cursorIndex < 40 )
                {
                    // The scene second row works the same way, but when crossing it prefers the
                    // player's second row and then the first.
                    if( GameState.getInstance().sceneManager != null && GameState.getInstance().sceneManager.secondRow != null && cursorIndex - 30 < GameState.getInstance().sceneManager.secondRow.length - 1 )
                    {
                        cursorIndex++;
                    } else if( BattlePlayer.instance.secondRow != null )
                    {
                        cursorIndex = (byte) ( BattlePlayer.instance.secondRow.length - 1 + 10 );
                    } else if( BattlePlayer.instance.firstRow != null )
                    {
                        cursorIndex = (byte) ( BattlePlayer.instance.firstRow.length - 1 );
                    }
                }
                break;
            case 4:
                if( cursorIndex < 10 )
                {
                    // Past the last entry of the player's first row, the cursor crosses to the
                    // last entry of the scene's first row, or of its second row if the first is
                    // missing; with no scene manager it stays.
                    if( BattlePlayer.instance.firstRow != null && cursorIndex < BattlePlayer.instance.firstRow.length - 1 )
                    {
                        cursorIndex = (byte) ( cursorIndex + 1 );
                    } else
                    {
                        if( GameState.getInstance().sceneManager == null )
                        {
                            break;
                        }
                        if( GameState.getInstance().sceneManager.firstRow != null )
                        {
                            cursorIndex = (byte) ( GameState.getInstance().sceneManager.firstRow.length - 1 + 20 );
                        } else if( GameState.getInstance().sceneManager.secondRow != null )
                        {
                            cursorIndex = (byte) ( GameState.getInstance().sceneManager.secondRow.length - 1 + 30 );
                        }
                    }
                } else if( cursorIndex < 20 )
                {
                    // When crossing from the player's second row, the scene's second row is
                    // preferred, then its first.
                    if( BattlePlayer.instance.secondRow != null && cursorIndex - 10 < BattlePlayer.instance.secondRow.length - 1 )
                    {
                        cursorIndex = (byte) ( cursorIndex + 1 );
                    } else
                    {
                        if( GameState.getInstance().sceneManager == null )
                        {
                            break;
                        }
                        if( GameState.getInstance().sceneManager.secondRow != null )
                        {
                            cursorIndex = (byte) ( GameState.getInstance().sceneManager.secondRow.length - 1 + 30 );
                        } else if( GameState.getInstance().sceneManager.firstRow != null )
                        {
                            cursorIndex = (byte) ( GameState.getInstance().sceneManager.firstRow.length - 1 + 20 );
                        }
                    }
                } else if( cursorIndex < 30 )
                {
                    // In scene rows, direction 4 walks back towards column 0 and stops there.
                    if( GameState.getInstance().sceneManager != null && GameState.getInstance().sceneManager.firstRow != null && cursorIndex % 10 > 0 )
                    {
                        cursorIndex--;
                    }
                } else if( cursorIndex < 40 )
                {
                    if( GameState.getInstance().sceneManager != null && GameState.getInstance().sceneManager.secondRow != null && cursorIndex % 10 > 0 )
                    {
                        cursorIndex--;
                    }
                }
                break;
        }
        return cursorIndex;
    }

    /**
     * Reports whether index points at an existing entry. Bands 0-9 and 10-19 are checked against
     * the player's first and second rows, and bands 20-29 and 30-39 against the scene manager's,
     * using index minus the band start as the column. A missing row or an index of 40 or more
     * gives false; for example, 23 is valid only if the scene's first row has at least 4 entries.
     */
    private boolean isCursorValid( byte index )
    {
        if( index < 10 )
        {
            if( BattlePlayer.instance.firstRow != null && index < BattlePlayer.instance.firstRow.length )
            {
                return true;
            }
        } else if( index < 20 )
        {
            if( BattlePlayer.instance.secondRow != null && index - 10 < BattlePlayer.instance.secondRow.length )
            {
                return true;
            }
        } else if( index < 30 )
        {
            if( GameState.getInstance().sceneManager != null && GameState.getInstance().sceneManager.firstRow != null && index - 20 < GameState.getInstance().sceneManager.firstRow.length )
            {
                return true;
            }
        } else if( index < 40 )
        {
            if( GameState.getInstance().sceneManager != null && GameState.getInstance().sceneManager.secondRow != null && index - 30 < GameState.getInstance().sceneManager.secondRow.length )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks one of four directions from actor 1 towards actor 2 by comparing a horizontal sum with
     * a vertical term. Each actor spans getSize(shape) cells centred on its x, with offsets from
     * -(size/2) up to size-1-size/2. The result is 1 or 2 when the vertical term's magnitude is
     * larger (1 when y1 > y2); otherwise it is 4 when the horizontal sum is zero or positive and 3
     * when negative, so ties go horizontal.
     */
    public byte calcDirection( byte x1, byte y1, byte shape1, byte x2, byte y2, byte shape2 )
    {
        int sumC = 0;
        int sumB = 0;
        byte m = Actor.getSize( shape1 );
        byte n = Actor.getSize( shape2 );
        byte i = 0;
        byte offsetA = (byte) -( m / 2 );
        while( i < m )
        {
            int j = 0;
            byte offsetB = (byte) -( n / 2 );
            while( j < n )
            {
                // sumB adds (x2+offsetB) minus (x1+offsetA) over every pair of cells, m*n terms in
                // all, and equal columns add nothing. For odd sizes the offsets cancel, so sumB
                // equals m*n*(x2-x1).
                if( x1 + offsetA < x2 + offsetB )
                {
                    sumB += x2 + offsetB - ( x1 + offsetA );
                } else if( x1 + offsetA > x2 + offsetB )
                {
                    sumB += x2 + offsetB - ( x1 + offsetA );
                }
                j++;
                offsetB++;
            }
            // sumC is reassigned on each outer pass rather than summed, so after the loop it is
            // n*(y1-y2), or 0 if m is 0. The horizontal sum is therefore weighted m times more
            // heavily than the vertical term.
            if( y1 < y2 )
            {
                sumC = n * ( y1 - y2 );
            } else if( y1 > y2 )
            {
                sumC = n * ( y1 - y2 );
            }
            i++;
            offsetA++;
        }
        // Example with both sizes 1: from (5,5) to (7,4), sumB=2 and sumC=1, so 4 is returned.
        // From (5,5) to (6,2), sumC=3 beats sumB=1, and y1 > y2 gives 1.
        if( Math.abs( sumC ) > Math.abs( sumB ) )
        {
            if( sumC > 0 )
            {
                return 1;
            } else
            {
                return 2;
            }
        } else
        {
            if( sumB >= 0 )
            {
                return 4;
            } else
            {
                return 3;
            }
        }
    }

    /**
     * Turns a raw key bit mask into at most one movement call and reports whether it made one.
     * Entries 0 to 3 of equippedIds map to directions 1, 3, 4 and 2. While auto movement is on,
     * the direction comes from autoTargetId rather than the pressed key, so the stored key keeps
     * steering. Nothing happens while BattlePlayer.instance.inputLocked is set.
     */
    public boolean handleKey( int key )
    {
        for( int i = 0; i < GameScreen2.getInstance().equippedIds.length; i++ )
        {
            // The mask is reduced to the first entry whose bits it shares. For example, with a
            // first entry of 4096, the mask 4096|1 becomes 4096. A mask that shares no bits with
            // any entry becomes -1 once the last entry has been checked. An empty equippedIds
            // leaves key as it was passed.
            if( ( key & GameScreen2.getInstance().equippedIds[ i ] ) != 0 )
            {
                key = GameScreen2.getInstance().equippedIds[ i ];
                break;
            } else
            {
                if( i == GameScreen2.getInstance().equippedIds.length - 1 )
                {
                    key = -1;
                }
                continue;
            }
        }

        if( !BattlePlayer.instance.inputLocked )
        {
            // Combo handling runs only for a recognised key. While auto movement is active, a key
            // other than the opposite one replaces the stored target. With no auto movement,
            // control mode 1 starts it when matchesCombo accepts the key together with startTime.
            if( Config.autoCombo && key > -1 )
            {
                if( BattlePlayer.instance.autoMove && BattlePlayer.instance.autoTargetId != -1 && (
                        key & oppositeKey( BattlePlayer.instance.autoTargetId ) ) != 0 )
                {
                    // 如果按下反方向键，则取消当前的连技
                    BattlePlayer.instance.autoMove = false;
                    BattlePlayer.instance.autoTargetId = -1;
                    return true;
                } else if( BattlePlayer.instance.autoMove && BattlePlayer.instance.autoTargetId != -1 )
                {
                    // 重新设置键值
                    BattlePlayer.instance.autoTargetId = key;
                } else if( BattlePlayer.instance.controlMode == 1 )
                {
                    // A combo started here falls through to the movement test below in the same
                    // call, so the first step happens straight away.
                    if( GameScreen2.getInstance().matchesCombo( key, BattlePlayer.instance.startTime ) )
                    {
                        BattlePlayer.instance.autoMove = true;
                        BattlePlayer.instance.autoTargetId = key;
                    }
                }
            }

            // These checks use ==, so only a key already reduced to an entry, or the stored
            // target, can match.
            if( ( !BattlePlayer.instance.autoMove && key == GameScreen2.getInstance().equippedIds[ 0 ] ) ||
                ( BattlePlayer.instance.autoMove &&
                  BattlePlayer.instance.autoTargetId == GameScreen2.getInstance().equippedIds[ 0 ] ) )
            {
                moveDirection( (byte) 1 );
                return true;
            } else if( ( !BattlePlayer.instance.autoMove && key == GameScreen2.getInstance().equippedIds[ 1 ] ) ||
                       ( BattlePlayer.instance.autoMove &&
                         BattlePlayer.instance.autoTargetId == GameScreen2.getInstance().equippedIds[ 1 ] ) )
            {
                moveDirection( (byte) 3 );
                return true;
            } else if( ( !BattlePlayer.instance.autoMove && key == GameScreen2.getInstance().equippedIds[ 2 ] ) ||
                       ( BattlePlayer.instance.autoMove &&
                         BattlePlayer.instance.autoTargetId == GameScreen2.getInstance().equippedIds[ 2 ] ) )
            {
                moveDirection( (byte) 4 );
                return true;
            } else if( ( !BattlePlayer.instance.autoMove && key == GameScreen2.getInstance().equippedIds[ 3 ] ) ||
                       ( BattlePlayer.instance.autoMove &&
                         BattlePlayer.instance.autoTargetId == GameScreen2.getInstance().equippedIds[ 3 ] ) )
            {
                moveDirection( (byte) 2 );
                return true;
            }
        }
        return false;
    }

    /**
     * Pairs equippedIds entry 0 with 3 and entry 1 with 2, matching the direction pairs 1/2 and
     * 3/4 that handleKey uses. Returns -1 when key matches none of the first four entries or
     * equippedIds is null.
     */
    private int oppositeKey( int key )
    {
        int result = -1;
        if( GameScreen2.getInstance().equippedIds != null )
        {
            if( key == GameScreen2.getInstance().equippedIds[ 0 ] )
            {
                result = GameScreen2.getInstance().equippedIds[ 3 ];
            } else if( key == GameScreen2.getInstance().equippedIds[ 1 ] )
            {
                result = GameScreen2.getInstance().equippedIds[ 2 ];
            } else if( key == GameScreen2.getInstance().equippedIds[ 2 ] )
            {
                result = GameScreen2.getInstance().equippedIds[ 1 ];
            } else if( key == GameScreen2.getInstance().equippedIds[ 3 ] )
            {
                result = GameScreen2.getInstance().equippedIds[ 0 ];
            }
        }
        return result;
    }

    /**
     * Forwards a slot press to handleKey as a direction mask when the slot's hitBoxes row is of
     * kind 1 (column 4) and holds code 1 to 4 in column 0. The row is currentSide*13 + slot, so
     * side 1, slot 3 reads row 16. A slot of -1 means no slot and is ignored, as are other kinds
     * and codes, and nothing happens while input is locked.
     */
    public void handleSlotPress( int slot )
    {
        if( slot == -1 )
        {
            return;
        }
        if( !BattlePlayer.instance.inputLocked )
        {
            byte index = (byte) ( currentSide * 13 + slot );
            if( GameState.getInstance().hitBoxes[ index ][ 4 ] == 1 )
            {
                switch ( GameState.getInstance().hitBoxes[ index ][ 0 ] )
                {
                    case 1:
                        // These masks go through handleKey's reduction, so they move the player
                        // only if they share bits with an equippedIds entry.
                        handleKey( 4096 );
                        break;
                    case 2:
                        handleKey( 16384 );
                        break;
                    case 3:
                        handleKey( 32768 );
                        break;
                    case 4:
                        handleKey( 8192 );
                        break;
                }
            }
        }
    }

    /**
     * Runs the action of a slot in the current side's block of hitBoxes. Column 4 gives the kind:
     * kinds 2 and 3 pass the row index to BattlePlayer.useSlot with true or false, kind 1 runs the
     * command coded in column 0, and any other kind returns at once without touching the hint.
     * Unlike handleSlotPress, this method does not check inputLocked.
     */
    public void activateSlot( int slot )
    {
        if( slot == -1 )
        {
            return;
        }
        byte idx = (byte) ( currentSide * 13 + slot );

        if( GameState.getInstance().hitBoxes[ idx ][ 4 ] == 2 )
        {
            BattlePlayer.instance.useSlot( true, idx );
        } else if( GameState.getInstance().hitBoxes[ idx ][ 4 ] == 1 )
        {
            switch ( GameState.getInstance().hitBoxes[ idx ][ 0 ] )
            {
                case 5:
                    GameScreen3.getInstance().setMode( (byte) 40 );
                    chatOpen = false;
                    break;
                case 6:
                    SceneManager.getInstance().changeState( (byte) 3 );
                    chatOpen = true;
                    // Code 6 switches the scene manager to state 3 before opening panel 42 with
                    // chatHistoryLabel as its title, then shows and refreshes the panel.
                    BattleUi.getInstance().openPanel( (byte) 42, chatHistoryLabel );
                    BattleUi.getInstance().showing = true;
                    BattleUi.getInstance().refresh();
                    break;
                case 8:
                    beginAction();
                    break;
                case 9:
                    // Cycles autoLevel through 0 to 4 by pre-incrementing and wrapping at 5, so 4
                    // becomes 0 and 2 becomes 3.
                    Config.autoLevel = (byte) ( ( ++Config.autoLevel >= 5 ) ? 0 : Config.autoLevel );
                    break;
                case 14:
                    useItem( (byte) 63, "任务" );
                    break;
                case 15:
                    // The current tileWidth is copied into playerLevel before the equipment view
                    // opens and equipment is requested through ActionDispatcher.
                    GameState.getInstance().playerLevel = GameState.getInstance().tileWidth;
                    useItem( (byte) 10, "装　　备" );
                    GameScreen2.getInstance().setInGame( true );
                    ActionDispatcher.getInstance().requestEquipment( (byte) 1, (byte) 0, 0 );
                    break;
                case 16:
                    useItem( (byte) -7, "人物信息" );
                    break;
                case 17:
                    useItem( (byte) 35, "队　　伍" );
                    break;
                case 18:
                    GameState.getInstance().staminaMax = 1;
                    useItem( (byte) -31, "亲友名单" );
                    break;
                case 19:
                    // A null or empty guildName shows a toast instead of requesting guild data.
                    if( BattlePlayer.instance.guildName == null || BattlePlayer.instance.guildName.equals( "" ) )
                    {
                        GameScreen2.getInstance().addToastMessage( "你没有加入任何帮派" );
                    } else
                    {
                        GameScreen2.getInstance().setInGame( true );
                        ActionDispatcher.getInstance().requestGuild( (byte) 1, (byte) 1, 1 );
                    }
                    break;
                case 22:
                    GameScreen2.getInstance().setInGame( true );
                    ActionDispatcher.getInstance().requestMailbox();
                    useItem( (byte) -36, "信　　箱" );
                    break;
                case 23:
                    Config.autoCombo = !Config.autoCombo;
                    break;
                case 24:
                    Config.autoSprint = !Config.autoSprint;
                    // Turning autoSprint on removes state 3. Turning it off resets the player's
                    // state, but only when a scene manager exists, and adds state 3 back.
                    if( Config.autoSprint )
                    {
                        removeState( (short) 3 );
                    } else
                    {
                        if( GameState.getInstance().sceneManager != null )
                        {
                            BattlePlayer.instance.resetState();
                        }
                        addState( (short) 3 );
                    }
                    break;
                case 25:
                    // Codes 25 and 26 only raise a flag on this object; the switch does nothing
                    // else for them.
                    meleeEnabled = true;
                    break;
                case 26:
                    pendingClose = true;
                    break;
            }
        } else if( GameState.getInstance().hitBoxes[ idx ][ 4 ] == 3 )
        {
            BattlePlayer.instance.useSlot( false, idx );
        } else
        {
            return;
        }
        // The hint follows any handled slot of kind 1, 2 or 3, including kind-1 codes the switch
        // does not list. hintTimer restarts at 2000 and hoverName takes the row's command label.
        // lastKey becomes the position in slotOrder that holds the slot number within the side
        // (idx % 13), so row 16 looks for 3. If slotOrder holds no match, lastKey keeps its old
        // value.
        if( Config.showHints )
        {
            hintTimer = 2000;
            hoverName = GameState.getInstance().commandLabels[ idx ];
            for( byte e = 0; e < GameScreen2.getInstance().slotOrder.length; e++ )
            {
                if( GameScreen2.getInstance().slotOrder[ e ] == idx % 13 )
                {
                    lastKey = e;
                    break;
                }
            }
        }
    }

    /**
     * Sets mode and mapType to 1. If isTargetValid accepts kind 1 at WorldMap's current scale, the
     * map is loaded directly. Otherwise it calls setInGame(true), requests the map with WorldMap's
     * totalTiles and scale, and opens dialog 4.
     */
    public void beginAction()
    {
        mode = 1;
        mapType = 1;
        if( isTargetValid( (byte) 1, WorldMap.getInstance().scale ) )
        {
            loadMap();
        } else
        {
            GameScreen2.getInstance().setInGame( true );
            ActionDispatcher.getInstance()
                    .requestMap( (byte) 0, WorldMap.getInstance().totalTiles, WorldMap.getInstance().scale, 0 );
            getInstance().handleDialog( (byte) 4 );
        }
    }


    /**
     * Polls held keys rather than key events, checking equippedIds entries 0 to 3 in that order
     * and returning the same directions as handleKey (1, 3, 4, 2). The first held key wins, and -1
     * means none is held.
     */
    public byte pressedDirection()//按下方向键
    {
        if( GameScreen2.getInstance().isKeyHeld( GameScreen2.getInstance().equippedIds[ 0 ] ) )
        {
            return 1;
        } else if( GameScreen2.getInstance().isKeyHeld( GameScreen2.getInstance().equippedIds[ 1 ] ) )
        {
            return 3;
        } else if( GameScreen2.getInstance().isKeyHeld( GameScreen2.getInstance().equippedIds[ 2 ] ) )
        {
            return 4;
        } else if( GameScreen2.getInstance().isKeyHeld( GameScreen2.getInstance().equippedIds[ 3 ] ) )
        {
            return 2;
        }
        return -1;
    }
}
