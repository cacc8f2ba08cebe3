/*
 * Draws the menu screens of one game scene (chat categories, task list, backpack, item and
 * inventory grids, point shop, text panels and a choice list with an optional pet), reading and
 * writing shared lists, tables and selections on the GameState singleton. The TabBar in cursor
 * drives most screens: its selected index picks which list, table or key is drawn, and its
 * tabRight value sets where content starts below the tabs. Layout state is built before drawing:
 * initLayout2 must run before drawBackpack, since it creates layout, effect and the shared
 * activeMenu grid. computeLayout must run before drawDescriptionPanel, since it sets listPixelOffset and
 * itemCount2. The text and list screens also need bounds to be set, because they read its cell
 * (2,1) width.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BattleUi implements GameScene {

    /**
     * Linear scan that compares each element's level field, not its position, with itemId and
     * returns the first matching index. A null list or no match gives -1. Example: levels [3, 7,
     * 7] with itemId 7 give 1. Every element must be a Unit, or the cast fails.
     */
    public static int indexOfItem(Vector list, int itemId) {
        if (list == null) return -1;
        for (int idx = 0; idx < list.size(); idx++) {
            if (((Unit) list.elementAt(idx)).level == itemId) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Creates the shared three-entry slot vector only when none exists, so calling it again keeps
     * the existing SaveRecord objects.
     */
    public void initSlots() {
        if (GameState.getInstance().itemSlots == null) {
            GameState.getInstance().itemSlots = new Vector(3);
            for (int i = 0; i < 3; i++) {
                // insertElementAt(i) works here because i always equals the vector's current size.
                GameState.getInstance().itemSlots.insertElementAt(new SaveRecord(), i);
            }
        }
    }

    /**
     * Resets lineCount to 0, then sets it to the size of the list that matches
     * GameState.currentTab, not the cursor index. A null list, or a tab outside 0 to 8, leaves the
     * count at 0. In that case, for an unknown tab, setRgb is not called at all.
     */
    public void updateItemCount() {
        lineCount = 0;
        byte tab = cursor.getSelectedIndex();
        if (shopMode != tab) {
            shopMode = tab;
        }
        if (GameState.getInstance().currentTab == 0) {
            if (GameState.getInstance().listTab0 != null) {
                // The size is cast to short, so the count only stays correct up to 32767 entries.
                lineCount = (short) GameState.getInstance().listTab0.size();
            }
            setRgb(1, 4, 2);
        } else if (GameState.getInstance().currentTab == 6) {
            if (GameState.getInstance().listTab6 != null) {
                lineCount = (short) GameState.getInstance().listTab6.size();
            }
            setRgb(1, 4, 2);
        } else if (GameState.getInstance().currentTab == 2) {
            if (GameState.getInstance().listTab2 != null) {
                lineCount = (short) GameState.getInstance().listTab2.size();
            }
            setRgb(1, 4, 2);
        } else if (GameState.getInstance().currentTab == 5) {
            if (GameState.getInstance().listTab5 != null) {
                lineCount = (short) GameState.getInstance().listTab5.size();
            }
            setRgb(1, 4, 2);
        } else if (GameState.getInstance().currentTab == 4) {
            if (GameState.getInstance().listTab4 != null) {
                lineCount = (short) GameState.getInstance().listTab4.size();
            }
            setRgb(1, 4, 2);
        } else if (GameState.getInstance().currentTab == 1) {
            if (GameState.getInstance().listTab1 != null) {
                lineCount = (short) GameState.getInstance().listTab1.size();
            }
            setRgb(1, 4, 2);
        } else if (GameState.getInstance().currentTab == 3) {
            if (GameState.getInstance().listTab3 != null) {
                lineCount = (short) GameState.getInstance().listTab3.size();
            }
            setRgb(1, 4, 2);
        } else if (GameState.getInstance().currentTab == 8) {
            if (GameState.getInstance().listTab8 != null) {
                lineCount = (short) GameState.getInstance().listTab8.size();
            }
            setRgb(1, 4, 2);
        } else if (GameState.getInstance().currentTab == 7) {
            if (GameState.getInstance().listTab7 != null) {
                lineCount = (short) GameState.getInstance().listTab7.size();
            }
            setRgb(1, 4, 2);
        }
    }

    private void resetCache() {
        // Clearing shopMenu together with shopState keeps the two in step, so neither outlives
        // the other.
        shopMenu = null;
        shopState = 0;
    }


    /**
     * Rebuilds activeList from unitList followed by extraUnitList, keeping the units whose stance
     * is 1. Index i reads unitList while it is below unitList.size(), and extraUnitList at i minus
     * that size after that. Example: 3 plus 2 units give length 5, and i = 4 reads
     * extraUnitList[1]. A null unitList gives length 0, so the result is empty even if
     * extraUnitList holds units.
     */
    private void buildActiveList() {
        int length = GameState.getInstance().unitList == null ? 0 : GameState.getInstance().unitList.size() + (GameState.getInstance().extraUnitList == null ? 0 : GameState.getInstance().extraUnitList.size());
        GameState.getInstance().activeList = new Vector();
        for (int i = 0; i < length; i++) {
            if (i < GameState.getInstance().unitList.size()) {
                if (((Unit) GameState.getInstance().unitList.elementAt(i)).stance == 1) {
                    GameState.getInstance().activeList.addElement(GameState.getInstance().unitList.elementAt(i));
                }
            } else if (GameState.getInstance().extraUnitList != null && ((Unit) GameState.getInstance().extraUnitList.elementAt(i - GameState.getInstance().unitList.size())).stance == 1) {
                GameState.getInstance().activeList.addElement(GameState.getInstance().extraUnitList.elementAt(i - GameState.getInstance().unitList.size()));
            }
        }
    }

    /**
     * Same walk over unitList then extraUnitList as buildActiveList, but it keeps stance 2 units
     * in inactiveList.
     */
    private void buildInactiveList() {
        int length = GameState.getInstance().unitList == null ? 0 : GameState.getInstance().unitList.size() + (GameState.getInstance().extraUnitList == null ? 0 : GameState.getInstance().extraUnitList.size());
        GameState.getInstance().inactiveList = new Vector();
        for (int i = 0; i < length; i++) {
            if (i < GameState.getInstance().unitList.size()) {
                if (((Unit) GameState.getInstance().unitList.elementAt(i)).stance == 2) {
                    GameState.getInstance().inactiveList.addElement(GameState.getInstance().unitList.elementAt(i));
                }
            } else if (GameState.getInstance().extraUnitList != null && ((Unit) GameState.getInstance().extraUnitList.elementAt(i - GameState.getInstance().unitList.size())).stance == 2) {
                GameState.getInstance().inactiveList.addElement(GameState.getInstance().extraUnitList.elementAt(i - GameState.getInstance().unitList.size()));
            }
        }
    }

    private void drawCategoryItems(Graphics g) {
        drawTitledScreen(g, "Tr\u00f2 chuy\u1ec7n");
        // Copies the cursor index into both GameState.currentTab and shopMode before choosing a
        // list, so updateItemCount later counts the same tab that was drawn.
        GameState.getInstance().currentTab = cursor.getSelectedIndex();
        shopMode = cursor.getSelectedIndex();
        // A tab outside 0 to 8, or a null list, draws only the titled frame.
        if (GameState.getInstance().currentTab == 0) {
            if (GameState.getInstance().listTab0 != null) {
                drawList(g, GameState.getInstance().listTab0, cursor.tabRight + 8);
            }
        } else if (GameState.getInstance().currentTab == 2) {
            if (GameState.getInstance().listTab2 != null) {
                drawList(g, GameState.getInstance().listTab2, cursor.tabRight + 8);
            }
        } else if (GameState.getInstance().currentTab == 6) {
            if (GameState.getInstance().listTab6 != null) {
                drawList(g, GameState.getInstance().listTab6, cursor.tabRight + 8);
            }
        } else if (GameState.getInstance().currentTab == 5) {
            if (GameState.getInstance().listTab5 != null) {
                drawList(g, GameState.getInstance().listTab5, cursor.tabRight + 8);
            }
        } else if (GameState.getInstance().currentTab == 4) {
            if (GameState.getInstance().listTab4 != null) {
                drawList(g, GameState.getInstance().listTab4, cursor.tabRight + 8);
            }
        } else if (GameState.getInstance().currentTab == 1) {
            if (GameState.getInstance().listTab1 != null) {
                drawList(g, GameState.getInstance().listTab1, cursor.tabRight + 8);
            }
        } else if (GameState.getInstance().currentTab == 3) {
            if (GameState.getInstance().listTab3 != null) {
                drawList(g, GameState.getInstance().listTab3, cursor.tabRight + 8);
            }
        } else if (GameState.getInstance().currentTab == 8) {
            if (GameState.getInstance().listTab8 != null) {
                drawList(g, GameState.getInstance().listTab8, cursor.tabRight + 8);
            }
        } else if (GameState.getInstance().currentTab == 7 && GameState.getInstance().listTab7 != null) {
            drawList(g, GameState.getInstance().listTab7, cursor.tabRight + 8);
        }
    }

    public void drawOverlay(Graphics g) {
        drawTitledScreen(g, "Nhi\u1ec7m v\u1ee5");
        shopMode = cursor.getSelectedIndex();
        // List rows start one font line plus 4 below tabRight, under the header strip of height
        // fontHeight + 2 that is drawn at tabRight + 2.
        int yPos = cursor.tabRight + GameConfig.fontHeight + 4;
        int tabHeight = GameConfig.fontHeight + 2;
        scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth : 0;
        // Border width is the cell width minus margins and the scroll bar. Example: a width of 200
        // with a 6-pixel bar gives 200 - 12 - 8 - 6 = 174.
        GraphicsUtil.drawBorder(10, cursor.tabRight + 2, bounds.getCell(2, 1).width() - 12 - 8 - scrollbarWidth, tabHeight, new int[]{15195580}, true);
        GraphicsUtil.drawString("T\u00ean nhi\u1ec7m v\u1ee5", 12, cursor.tabRight + 2, 0, 20);
        // Only tab 1 adds the second, right-aligned column header, placed against the right edge
        // minus the scroll bar.
        if (shopMode == 1) {
            GraphicsUtil.drawString("\u0110i\u1ea1 \u0111i\u1ec3m", (GameConfig.hitPoints) - 12 - scrollbarWidth, cursor.tabRight + 2, 0, 24);
        }
        // Tab 0 lists the shared taskList; every other tab lists this scene's entries.
        drawRowList(g, mode, shopMode == 0 ? GameState.getInstance().taskList : entries, (short) 12, (short) yPos, selectedIndex, scrollOffset3, visibleRows);
        // Weekly counter, centred at half of hitPoints (used here as screen width) and one font
        // line above the bottom.
        GraphicsUtil.drawString("NV tu\u1ea7n ho\u00e0n: " + GameState.getInstance().weeklyTaskDone + "/" + GameState.getInstance().weeklyTaskTotal, GameConfig.hitPoints >> 1, GameConfig.manaPoints - GameConfig.fontHeight - 4, 0, 17);
    }

    private void drawBackpack(Graphics g) {
        UiRenderer.getInstance().drawBackground(13866046);
        cursor.getSelectedIndex();
        UiRenderer.getInstance().drawTitleBar(g, "Ba l\u00f4", 9263661, LayoutConstants.dialogX, 0, LayoutConstants.innerRightX, 30);
        // The panel height is the sum of layout rows 2 to 5, so one panel covers all four rows at
        // full width.
        UiRenderer.getInstance().drawPanel(tabRegion.getCell(2, 1).x(), tabRegion.getCell(2, 1).y(), GameConfig.hitPoints, tabRegion.getCell(2, 1).height() + tabRegion.getCell(3, 1).height() + tabRegion.getCell(4, 1).height() + tabRegion.getCell(5, 1).height(), new int[]{8142636, 14995858, 16314576});
        cursor.paint(g);
        effect.drawSlots(g);
        effect.render(g, GameState.getInstance().selectedItem);
        GameState.getInstance().activeMenu.drawItems(GameState.getInstance().cellItems);
        // modes -35 and -72 use the alternate slot count
        GameState.getInstance().activeMenu.setItemCount(mode != -35 && mode != -72 ? GameState.getInstance().defaultSlotCount : GameState.getInstance().altSlotCount);
        // Only an active grid refreshes its selection state.
        if (GameState.getInstance().activeMenu.isActive()) {
            GameState.getInstance().activeMenu.refresh();
        }
        drawCoinValue(g, BattleUnit.rowType, -1, menuX, true);
    }

    public void initLayout2() {
        // Splits the full screen (hitPoints by manaPoints) into rows using the header height,
        // column count and weights chosen above.
        tabRegion = new GridTable((short) 0, (short) 0, GameConfig.hitPoints, GameConfig.manaPoints, columnCount, rowCount, columnPercents, rowHeights);
        int panelWidth = 127;
        // Tab bar width. Example: hitPoints 240 gives 240 - 115 - 24 = 101, and the bar starts at
        // x 133, right of the 127-wide bag panel.
        int tabW = GameConfig.hitPoints - 115 - 24;
        cursor.setup((short) (panelWidth + 6), (short) (tabRegion.getCell(2, 1).y() + 12), (short) tabW, (short) 32, titleLines, menuLevel);
        short panelX = (short) (tabRegion.getCell(2, 1).x() + 12 + 6);
        short panelY = (short) (tabRegion.getCell(2, 1).y() + 12);
        effect = new BagPanel(panelX, panelY, true, true, true, false);
        int itemsPerRow = 3;
        int itemHeight = 24;
        // Example: manaPoints 320 gives 320 - 38 - 18 - 12 = 252.
        short bottomMargin = (short) (GameConfig.manaPoints - 38 - 18 - 12);
        effect.setGrid(itemHeight, bottomMargin, itemsPerRow);
        // Built after cursor.setup because it reads cursor.tabRight for its top. The grid sits at
        // x 139, is tabW - 24 wide, and fills down to the same bottom margins as the bag panel. It
        // replaces any previous shared activeMenu.
        GameState.getInstance().activeMenu = new InventoryGrid(panelWidth + 12, cursor.tabRight + 6, tabW - 24, (short) (GameConfig.manaPoints - 38 - cursor.tabRight - 24) - 18 - 12, GameState.getInstance().cellItems, false);
        // -1 means no pending selection; otherwise that cell is re-selected in the new grid.
        if (GameState.getInstance().pendingIndex != -1) {
            GameState.getInstance().activeMenu.setSelection(GameState.getInstance().pendingIndex, true);
        }
        // Selection mode shows the panel, sends a fixed request, moves focus from the tabs to the
        // grid and opens a prompt. Otherwise the tabs get focus only when no pending selection was
        // restored.
        if (boxVisible) {
            GameScreen2.getInstance().setPanelVisible(true);
            NetworkSender.getInstance().send((byte) 1, (byte) 0, 0, -1, (byte) 0);
            cursor.focused = false;
            GameState.getInstance().activeMenu.setActive(true);
            openPrompt("Vui l\u00f2ng ch\u1ecdn \u0111\u00e1 qu\u00fd b\u1ea1n mu\u1ed1n \u0111\u1eb7t.");
        } else {
            cursor.focused = GameState.getInstance().pendingIndex == -1;
        }
    }

    public void drawItemPanel(Graphics g) {
        GameScreen2.getInstance().drawTitledPanelWithBack(g, title, 9263661, optionLabels == null ? 0 : optionLabels.length, getSlotCount(), visibleRows);
        // The upper item panel is filled from itemsTable and then from filterTable, so entries
        // drawn from filterTable come last.
        GameState.getInstance().itemPanel.drawItems(GameState.getInstance().itemsTable);
        GameState.getInstance().itemPanel.drawItems(GameState.getInstance().filterTable);
        if (cursor != null && GameState.getInstance().activeMenu != null) {
            cursor.paint(g);
            // One tab index reads both menuModes and tabKeys, so both arrays need an entry for
            // every tab.
            byte rows = GameState.getInstance().menuModes[cursor.getSelectedIndex()];
            GameState.getInstance().activeMenu.setItemCount(rows);
            String key = GameState.getInstance().tabKeys[cursor.getSelectedIndex()];
            Hashtable inventory = (Hashtable) GameState.getInstance().tabData.get(key);
            if (inventory != null) {
                GameState.getInstance().activeMenu.drawItems(inventory);
            }
        }
        // Only one grid refreshes per frame, and the item panel takes precedence over the
        // inventory grid.
        if (GameState.getInstance().itemPanel.isActive()) {
            GameState.getInstance().itemPanel.refresh();
        } else if (GameState.getInstance().activeMenu.isActive()) {
            GameState.getInstance().activeMenu.refresh();
        }
        drawCoinValue(g, BattleUnit.rowType, -1, menuX + 1, true);
    }

    public void drawSecondaryPanel(Graphics g) {
        GameScreen2.getInstance().drawTitledPanelWithBack(g, title, 9263661, optionLabels == null ? 0 : optionLabels.length, getSlotCount(), visibleRows);
        GameState.getInstance().tabBar.paint(g);
        // Unlike drawItemPanel, the upper grid here comes from tabRows, keyed by the boxed index
        // of GameState.tabBar.
        Hashtable itemData = (Hashtable) GameState.getInstance().tabRows.get(new Integer(GameState.getInstance().tabBar.getSelectedIndex()));
        int itemCount = itemData.size();
        // at least 16 cells, otherwise rounded up to whole rows of 8
        int normalizedCount = itemCount < 16 ? 16 : itemCount / 8 * 8 + (itemCount % 8 == 0 ? 0 : 8);
        // Example: 10 items give 16 cells, 17 give 16 + 8 = 24, and 24 give 24.
        GameState.getInstance().itemPanel.setItemCount(normalizedCount);
        if (itemData != null) {
            GameState.getInstance().itemPanel.drawItems(itemData);
        }
        cursor.paint(g);
        byte rows = GameState.getInstance().menuModes[cursor.getSelectedIndex()];
        GameState.getInstance().activeMenu.setItemCount(rows);
        String key = GameState.getInstance().tabKeys[cursor.getSelectedIndex()];
        Hashtable inventory = (Hashtable) GameState.getInstance().tabData.get(key);
        if (inventory != null) {
            GameState.getInstance().activeMenu.drawItems(inventory);
        }
        if (GameState.getInstance().itemPanel.isActive()) {
            GameState.getInstance().itemPanel.refresh();
        } else if (GameState.getInstance().activeMenu.isActive()) {
            GameState.getInstance().activeMenu.refresh();
        }
        drawCoinValue(g, BattleUnit.rowType, -1, menuX + 1, true);
    }

    public void drawShopPanel(Graphics g) {
        int color = 6896918;
        drawTitledScreen(g, "C\u1eeda h\u00e0ng \u0111i\u1ec3m");
        // The area below the tabs, down to 31 from the bottom, is split into two equal boxes.
        // Example: manaPoints 320 and tabRight 60 give infoH = 320 - 31 - 62 - 2 = 225, so rowH =
        // 112.
        int infoH = GameConfig.manaPoints - 31 - (cursor.tabRight + 2) - 2;
        int infoY = cursor.tabRight + 2;
        int rowH = (infoH >> 1);
        GraphicsUtil.drawBorder(14, infoY + 4, bounds.getCell(2, 1).width() - 12 - 16, rowH - 4 - (GameConfig.fontHeight >> 1), new int[]{12026667, 14995858, 16642234}, true);
        // The upper box shows the rowData table keyed by the boxed cursor index.
        GameState.getInstance().activeMenu.drawItems((Hashtable) GameState.getInstance().rowData.get(new Integer(cursor.getSelectedIndex())));
        int listY = infoY + rowH + 2 + (GameConfig.fontHeight >> 1);
        int listH = rowH - 6 - (GameConfig.fontHeight >> 1);
        GraphicsUtil.drawBorder(14, listY, bounds.getCell(2, 1).width() - 12 - 16, listH, new int[]{12026667, 14995858, 16642234}, true);
        // The marquee is centred on the gap between the boxes: its top sits half a font height
        // above, and the lower box starts half a font height below.
        TextWrapper.drawMarquee(GameState.headerText, 14, infoY + rowH + 2 - (GameConfig.fontHeight >> 1), bounds.getCell(2, 1).width() - 12 - 16, 16711680, 0, true);
        TextWrapper.drawScrollList(g, cachedLines, 22, listY + 4, rowH - 6 - GameConfig.fontHeight, color, 20);
        drawGoldValue(g, GameConfig.pageIndex, -1, menuX, false);
    }

    /**
     * The mode parameter, not the field of the same name, is what gets passed to drawRowList.
     */
    public void drawStandardPanel(Graphics g, byte mode) {
        int color = 6896918;
        GameScreen2.getInstance().drawHeader(g, title);
        // A text box fills the top quarter from y 40. The list box runs from just below it to 38
        // above the bottom.
        int listText1Height = GameConfig.manaPoints >> 2;
        GraphicsUtil.drawBorder(10, 40, bounds.getCell(2, 1).width() - 12 - 8, listText1Height, new int[]{12026667, 14995858, 16642234}, true);
        TextWrapper.drawScrollList(g, cachedLines, 22, 40 + 2, listText1Height - 4, color, 20);
        int listY = 38 + listText1Height + 2;
        int listH = GameConfig.manaPoints - listY - 38;
        // Example: manaPoints 320 and fontHeight 16 give listText1Height 80, listY 120, listH 162
        // and 10 visible rows.
        visibleRows = (byte) (listH / GameConfig.fontHeight);
        GraphicsUtil.drawBorder(10, listY, bounds.getCell(2, 1).width() - 12 - 8, listH, new int[]{12026667, 14995858, 16642234}, true);
        int listY2 = 38 + listText1Height + 2 + 8;
        drawRowList(g, mode, GameState.getInstance().selectedList, (short) 10, (short) listY2, selectedIndex, scrollOffset3, visibleRows);
        drawGoldValue(g, GameConfig.pageIndex, -1, menuX, false);
    }

    public void drawBackground(Graphics g) {
        int color = 6896918;
        GameScreen2.getInstance().drawHeader(g, title);
        int listText1Height = GameConfig.manaPoints >> 2;
        // The text scrolls from y 42 through a height of manaPoints - 66 with no border box.
        TextWrapper.drawScrollList(g, cachedLines, 18, 40 + 2, GameConfig.manaPoints - 28 - 38, color, 20);
        drawGoldValue(g, GameConfig.pageIndex, -1, menuX, false);
    }

    public void drawListPanel(Graphics g) {
        int color = 65280;
        GameScreen2.getInstance().drawHeader(g, title);
        int listText1Height = GameConfig.manaPoints >> 2;
        int rowHeight = 28;
        if (cachedLines != null) {
            // The items are set again on every frame, so changes to lines appear at once;
            // itemList must exist whenever lines is non-null.
            itemList.setItems(cachedLines);
            itemList.paint(g);
        }
        drawGoldValue(g, GameConfig.pageIndex, -1, menuX, false);
    }

    public void computeLayout() {
        // Unlocks input before the choice list is laid out.
        GameState.inputLock.setLocked(false);
        short half = (short) (GameConfig.manaPoints / 2);
        // too many rows to fit: the item list starts below the text and scrolls
        if ((byte) ((cachedLines != null ? cachedLines.length : 0) + optionLabels.length + 1) > GameConfig.itemType) {
            // Counts the text lines that fit in the top half. Example: manaPoints 320, fontHeight
            // 16 and mapX 8 give half 160 and (160 - 16 - 8) / 16 = 8.
            byte i = (byte) ((half - GameConfig.fontHeight - GameConfig.mapX) / GameConfig.fontHeight);
            if (cachedLines.length > i) {
                // Too much text: the list starts one line below the middle (176 in the example).
                // Otherwise it starts just after the text; 5 lines give 16 + 8 + 96 = 120.
                listPixelOffset = (short) (half + GameConfig.fontHeight);
            } else {
                listPixelOffset = (short) (GameConfig.fontHeight + GameConfig.mapX + (cachedLines.length + 1) * GameConfig.fontHeight);
            }
            // Rows left above a 48-pixel bottom margin. Example: listPixelOffset 176 gives (320 - 176 -
            // 48) / 16 = 6, so the list scrolls.
            itemCount2 = (byte) ((GameConfig.manaPoints - listPixelOffset - 40 - 8) / GameConfig.fontHeight);
        } else {
            // Everything fits: without text the list starts one line plus mapX down, with text it
            // starts halfway, and every name gets a row.
            if (cachedLines == null) {
                listPixelOffset = (short) (GameConfig.fontHeight + GameConfig.mapX);
            } else {
                listPixelOffset = (short) (GameConfig.manaPoints >> 1);
            }
            itemCount2 = (byte) optionLabels.length;
        }
    }

    public void drawDescriptionPanel(Graphics g) {
        GameScreen2.getInstance().drawTitledPanelWithBack(g, title, 9263661, optionLabels == null ? 0 : optionLabels.length, getSlotCount(), visibleRows);
        if (promptText != null && !promptText.equals("")) {
            // The text is padded by 10 and centred horizontally, 10 above the bottom. Example:
            // hitPoints 240 and a string width of 100 give width 110 at x 65.
            int textWidth = GameConfig.defaultFont.stringWidth(promptText) + 10;
            byte textHeight = GameConfig.fontHeight;
            int textX = (GameConfig.hitPoints - textWidth) >> 1;
            int textY = (GameConfig.manaPoints - textHeight) - 10;
            GraphicsUtil.drawStringFlags(promptText, textX, textY, textWidth, textHeight, (short) 3, 16777215);
        }
        if (optionLabels != null && GameState.getInstance().showItemPanel) {
            GraphicsUtil.drawBorder(12, listPixelOffset, TextWrapper.getPanelBottom(), GameConfig.manaPoints - listPixelOffset - 37, new int[]{12026667, 16442771, 16642234}, true);
            // Highlight bar drawn at the row of selectedIndex, one font height per row from
            // listPixelOffset.
            UiRenderer.getInstance().drawDefaultPanel(12, listPixelOffset + selectedIndex * GameConfig.fontHeight, TextWrapper.getPanelBottom(), GameConfig.fontHeight);
            short[] itemWidth = null;
            String[] myItemList = null;
            if (GameState.getInstance().pet != null && GameState.getInstance().recordList != null) {
                // Extra labels and widths per row come from the last record in recordList, and
                // only while a pet is present.
                itemWidth = ((GameRecord) GameState.getInstance().recordList.elementAt(GameState.getInstance().recordList.size() - 1)).sizes;
                myItemList = ((GameRecord) GameState.getInstance().recordList.elementAt(GameState.getInstance().recordList.size() - 1)).labels;
            }
            // Scrolling case: row i shows entry i + scrollOffset3. Example: 12 names, 6 rows and
            // offset 4 show entries 4 to 9, so the offset must stay at most length minus
            // itemCount2.
            if (optionLabels.length > itemCount2) {
                int rowX = listPixelOffset;
                for (int i = 0; i < itemCount2; i++) {
                    // The highlight flag compares getSlotCount() with the visible row index i, not
                    // with the entry index.
                    drawLabelRow(g, (short) i, myItemList == null ? null : myItemList[i + scrollOffset3], itemWidth == null ? (short) 0 : (short) itemWidth[i + scrollOffset3], optionLabels[i + scrollOffset3], GameState.getInstance().useDefaultColor ? 0 : GameConfig.rarityColors[0], (short) (GameConfig.hitPoints >> 2), (short) rowX, getSlotCount() == i);
                    rowX += GameConfig.fontHeight;
                }
                // The progress bar spans from listPixelOffset to 35 above the bottom and shows itemCount2
                // of optionLabels.length at position getSlotCount().
                GameScreen2.getInstance().drawProgressBar(g, GameConfig.hitPoints - 12, listPixelOffset, GameConfig.manaPoints - 35, itemCount2, optionLabels.length, getSlotCount(), false);
            } else {
                int rowX = listPixelOffset;
                for (int i = 0; i < optionLabels.length; i++) {
                    drawLabelRow(g, (short) i, myItemList == null ? null : myItemList[i], itemWidth == null ? (short) 0 : (short) itemWidth[i], optionLabels[i + scrollOffset3], GameState.getInstance().useDefaultColor ? 0 : GameConfig.rarityColors[0], (short) (GameConfig.hitPoints >> 2), (short) rowX, getSlotCount() == i);
                    rowX += GameConfig.fontHeight;
                }
            }
        }
        if (GameState.getInstance().pet != null) {
            // The pet is drawn last but one, at the map width and height coordinates, so it
            // overlays the list.
            GameState.getInstance().pet.drawAt(g, (int) GameConfig.mapWidth, (int) GameConfig.mapHeight);
        }
        // The tip bubble is drawn last, over everything else, and its animation is driven by the
        // shared timers.
        TipBubble.drawPanel(g, cachedLines, 0, GameConfig.frameTimer, GameConfig.idleTimer, GameConfig.animTimer, GameConfig.sleepTimer, true);
    }
}
