/*
 * Animates and draws a frame-based sprite from a MapData frame set and an ImageResource, both
 * fetched through the ResourceLoader cache. zoneBounds holds a [first, last] pair of frame-entry
 * indices per sequence, and zoneTiles holds four shorts per frame entry: a frame data index, then
 * a tick duration at offset 1. rowOffsets gives each frame data index a [start, end) range of
 * 4-value elements in tileRows. setFrame picks a sequence and starts play, and advanceFrame runs
 * once per tick to step subFrame and handle looping. The draw methods walk the element ranges and
 * dispatch each element to an image piece or to a filled or outlined shape, shifted by the sprite
 * offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    public String name;
    public String frameSetName;
    public String imageName;
    public String remark;
    public int resourceId;
    /**
     * Index of the current sequence, that is, the pair number in sheet.zoneBounds. It is -1 until
     * setFrame.
     */
    private int frameIndex;
    /**
     * Position inside the current sequence, counted from that sequence's first frame entry.
     */
    private int subFrame;
    /**
     * Length of the current sequence. advanceFrame refreshes it each time a frame's ticks run out.
     */
    private int frameCount;
    /**
     * -1 repeats forever. 0 plays the remaining pass and then stops. A positive value counts the
     * passes still to come.
     */
    private int loopCount;
    /**
     * Ticks spent on the current frame entry; setSubFrame resets it.
     */
    private int tickCounter;
    /**
     * Frame data index read from the current frame entry. It selects the tileRows range that
     * drawCurrentFrame draws.
     */
    private int dataIndex;
    public static int typeOne;
    public static int typeTwo;
    public static int typeThree;
    /**
     * Null while the frame set is missing or not loaded; advanceFrame retries the load.
     */
    private MapData sheet;
    private ImageResource imageResource;
    private int offsetX;
    private int offsetY;
    /**
     * Combined with each piece's own transform in drawImagePiece, and used by the shape methods to
     * mirror coordinates.
     */
    private byte flipMode;
    /**
     * play sets started and running, and stop sets finished; isEnded needs all three in the
     * stopped state.
     */
    private boolean started;
    private boolean running;
    private boolean finished;

    static {
        Static.regClass(23);
        initStatics();
    }

    public Sprite(final String name, final String frameSetName, final String imageName, final String remark, final int resourceId) {
        // Defaults are set first and then overwritten by the arguments. frameIndex -1 means no
        // sequence is chosen yet. loopCount -1 makes playback endless unless setLoopCount changes
        // it.
        this.name = "";
        this.frameSetName = "";
        this.imageName = "";
        this.remark = "";
        this.resourceId = -1;
        this.frameIndex = -1;
        this.loopCount = -1;
        this.started = false;
        this.running = false;
        this.finished = false;
        this.name = name;
        this.frameSetName = frameSetName;
        this.imageName = imageName;
        this.remark = remark;
        this.resourceId = resourceId;
        // Both loads can return null when the resource is not available yet; advanceFrame retries
        // them on each tick.
        this.sheet = this.loadFrameSet();
        this.imageResource = this.loadImageResource();
    }

    public MapData loadFrameSet() {
        return findFrameSet(this.resourceId, this.frameSetName);
    }

    /**
     * Checks the ResourceLoader cache first. On a miss it loads only when ResourceLoader has the resource,
     * then looks again, so null is possible.
     */
    public static MapData findFrameSet(final int n, final String str) {
        MapData mapData = (MapData)ResourceLoader.getInstance().get(n, str);
        if (mapData == null && ResourceLoader.getInstance().hasResource(str)) {
            ResourceLoader.loadMapData(n, str);
            mapData = (MapData)ResourceLoader.getInstance().get(n, str);
        }
        return mapData;
    }

    public ImageResource loadImageResource() {
        return findImageResource(this.resourceId, this.imageName);
    }

    /**
     * Same cache-then-load lookup as findFrameSet, but for an image. Returns null when the name is
     * neither cached nor known to ResourceLoader.
     */
    public static ImageResource findImageResource(final int n, final String str) {
        ImageResource imageResource = (ImageResource)ResourceLoader.getInstance().get(n, str);
        if (imageResource == null && ResourceLoader.getInstance().hasResource(str)) {
            ResourceLoader.loadImageData(n, str);
            imageResource = (ImageResource)ResourceLoader.getInstance().get(n, str);
        }
        return imageResource;
    }

    /**
     * Switches to another frame set and image only when both are found and the image is non-null.
     * Otherwise nothing changes and false is returned. frameIndex, subFrame and timing are kept,
     * so the current indices are then read against the new sheet.
     */
    public boolean setResource(final String frameSetName, final String imageName, final String remark, final int resourceId) {
        boolean b = false;
        final MapData frameSet = findFrameSet(resourceId, frameSetName);
        final ImageResource imageResource = findImageResource(resourceId, imageName);
        final Image image = (imageResource != null) ? imageResource.getImage() : null;
        if (frameSet != null && image != null) {
            this.frameSetName = frameSetName;
            this.imageName = imageName;
            this.remark = remark;
            this.resourceId = resourceId;
            this.sheet = frameSet;
            this.imageResource = imageResource;
            b = true;
        }
        return b;
    }

    /**
     * Starts sequence frameIndex from its first frame entry. The range check needs frameIndex*2 to
     * fall inside zoneBounds; when it fails, dataIndex keeps its old value but play still runs.
     * play also spends one loop count, so setLoopCount must come before setFrame.
     */
    public void setFrame(final int frameIndex) {
        this.frameIndex = frameIndex;
        this.subFrame = 0;
        this.tickCounter = 0;
        if (this.sheet != null && this.sheet.zoneBounds != null && frameIndex >= 0 && (frameIndex << 1) < this.sheet.zoneBounds.length) {
            this.setSubFrame(0);
        }
        this.play();
    }

    public int getFrameIndex() {
        return this.frameIndex;
    }

    /**
     * Counts the frame entries of the current sequence from its inclusive pair: zoneBounds pair
     * [4, 7] gives 7 - 4 + 1 = 4. Returns 0 with no sequence, no sheet or an incomplete pair.
     */
    public int getSequenceLength() {
        int n = 0;
        if (this.frameIndex >= 0 && this.sheet != null) {
            final int n2 = this.frameIndex << 1;
            if (n2 + 1 < this.sheet.zoneBounds.length) {
                n = this.sheet.zoneBounds[n2 + 1] - this.sheet.zoneBounds[n2] + 1;
            }
        }
        return n;
    }

    public int getSubFrame() {
        return this.subFrame;
    }

    /**
     * Reads the frame entry's first short as dataIndex. Shift binds looser than +, so the index is
     * (first + subFrame) * 4: first 4 and subFrame 2 read zoneTiles[24]. Without a sheet the call
     * changes nothing.
     */
    public void setSubFrame(final int subFrame) {
        if (this.sheet != null) {
            this.subFrame = subFrame;
            this.tickCounter = 0;
            this.dataIndex = this.sheet.zoneTiles[this.sheet.zoneBounds[this.frameIndex << 1] + subFrame << 2];
        }
    }

    /**
     * Takes effect at the next play; see loopCount.
     */
    public void setLoopCount(final int loopCount) {
        this.loopCount = loopCount;
    }

    /**
     * Each sequence takes two zoneBounds values, so a length of 10 gives 5 sequences.
     */
    public int getSequenceCount() {
        if (this.sheet != null) {
            return this.sheet.zoneBounds.length >>> 1;
        }
        return 0;
    }

    public void setOffsetX(final int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(final int offsetY) {
        this.offsetY = offsetY;
    }

    public void setOffset(final int offsetX, final int offsetY) {
        this.setOffsetX(offsetX);
        this.setOffsetY(offsetY);
    }

    /**
     * Call once per tick. It also retries loading missing resources and drops any that are not
     * marked loaded, so a half-loaded sheet is treated as absent.
     */
    public void advanceFrame() {
        if (this.sheet == null) {
            this.sheet = this.loadFrameSet();
        }
        if (this.imageResource == null) {
            this.imageResource = this.loadImageResource();
        }
        if (this.sheet != null && !this.sheet.loaded) {
            this.sheet = null;
        }
        if (this.imageResource != null && !this.imageResource.loaded) {
            this.imageResource = null;
        }
        // Without a frame set (missing art) the sequence has no frames, so a sprite that plays
        // once has reached its end, as the last-frame check below would find.
        if (this.sheet == null && this.running && this.loopCount == 0) {
            this.stop();
        }
        if (this.sheet != null && this.imageResource != null && this.sheet.zoneBounds != null) {
            // A stopped or never-played sprite stays on its frame.
            if (!this.running) {
                return;
            }
            try {
                final int n = this.frameIndex << 1;
                if (n < 0 || n >= this.sheet.zoneBounds.length) {
                    return;
                }
                final int n2 = this.sheet.zoneBounds[n] + this.subFrame;
                // Offset 1 of a frame entry is its tick duration. A frame entered by advanceFrame
                // already has tickCounter 1. With duration 2 it is held for two calls: one
                // increments to 2, the next advances.
                if (this.tickCounter < this.sheet.zoneTiles[(n2 << 2) + 1]) {
                    ++this.tickCounter;
                    return;
                }
                final int n3 = this.frameIndex << 1;
                if (n3 + 1 < this.sheet.zoneBounds.length) {
                    this.frameCount = this.sheet.zoneBounds[n3 + 1] - this.sheet.zoneBounds[n3] + 1;
                }
                // At the last entry, loopCount 0 stops on that frame, -1 wraps, and a positive
                // count is spent and wraps; subFrame -1 lets the +1 below land on 0. Example:
                // setLoopCount(3) then setFrame leaves 2 after play. Two wraps bring it to 0, and
                // the third pass ends with stop, so the sequence plays three times.
                if (this.subFrame >= this.frameCount - 1) {
                    if (this.loopCount == 0) {
                        this.stop();
                        return;
                    }
                    if (this.loopCount == -1) {
                        this.subFrame = -1;
                    }
                    else if (this.loopCount >= 1) {
                        --this.loopCount;
                        this.subFrame = -1;
                    }
                }
                // setSubFrame zeroes tickCounter, and the increment below counts this call as the
                // new frame's first tick.
                this.setSubFrame(this.subFrame + 1);
                final int n4 = this.sheet.zoneBounds[this.frameIndex << 1] + this.subFrame;
                final short n5 = this.sheet.zoneTiles[(n4 << 2) + 2];
                final short n6 = this.sheet.zoneTiles[(n4 << 2) + 3];
                ++this.tickCounter;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                System.out.println();
            }
        }
    }

    /**
     * Draws the current sequence and subFrame through drawSequence, which looks up the frame entry
     * again instead of using the cached dataIndex.
     */
    public void drawFrame(final Graphics graphics, final int x, final int y) {
        this.drawSequence(graphics, this.frameIndex, this.subFrame, x, y);
    }

    /**
     * Draws every element of the current frame at (x, y).
     */
    public void drawCurrentFrame(final Graphics graphics, final int x, final int y) {
        if (this.sheet != null) {
            // rowOffsets gives dataIndex a pair: a start and an exclusive end in tileRows. Each
            // element takes four values: record index, x, y and kind byte.
            int i = this.sheet.rowOffsets[this.dataIndex << 1];
            final short n3 = this.sheet.rowOffsets[(this.dataIndex << 1) + 1];
            final int clipX = graphics.getClipX();
            final int clipY = graphics.getClipY();
            final int clipWidth = graphics.getClipWidth();
            final int clipHeight = graphics.getClipHeight();
            while (i < n3) {
                final int type = this.sheet.tileRows[i++];
                final int n4 = this.sheet.tileRows[i++] + x;
                final int n5 = this.sheet.tileRows[i++] + y;
                final int flip = this.sheet.tileRows[i++];
                this.drawPrimitive(graphics, n4, n5, type, (byte)flip);
                // drawImagePiece narrows the clip with clipRect, so the clip is restored after
                // every element; otherwise each later piece would be clipped to the previous one.
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }
    }

    /**
     * index is the start index of one 4-value element in rowTiles.
     */
    public void drawElement(final Graphics graphics, int index, final int x, final int y) {
        if (this.sheet != null) {
            final int clipX = graphics.getClipX();
            final int clipY = graphics.getClipY();
            final int clipWidth = graphics.getClipWidth();
            final int clipHeight = graphics.getClipHeight();
            final int type = this.sheet.tileRows[index++];
            final int n4 = this.sheet.tileRows[index++] + x;
            final int n5 = this.sheet.tileRows[index++] + y;
            final int flip = this.sheet.tileRows[index++];
            // Only this one element is drawn; drawSequence steps index by 4 between calls.
            this.drawPrimitive(graphics, n4, n5, type, (byte)flip);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Draws any sequence and subFrame without changing the animation state, one element at a time
     * through drawElement.
     */
    public void drawSequence(final Graphics graphics, final int sequence, final int subFrame, final int x, final int y) {
        if (this.sheet != null && this.sheet.zoneBounds != null) {
            final int n5 = sequence << 1;
            // Needs both halves of the pair. subFrame is not range-checked.
            if (n5 >= this.sheet.zoneBounds.length - 1 || n5 < 0) {
                return;
            }
            // Same precedence as setSubFrame: (first + subFrame) * 4.
            final short n6 = this.sheet.zoneTiles[this.sheet.zoneBounds[n5] + subFrame << 2];
            // Same rowOffsets pair lookup as drawCurrentFrame, using the data index taken from the
            // frame entry.
            int i = this.sheet.rowOffsets[n6 << 1];
            final short n7 = this.sheet.rowOffsets[(n6 << 1) + 1];
            while (i < n7) {
                this.drawElement(graphics, i, x, y);
                i += 4;
            }
        }
    }

    /**
     * drawPrimitive passes the endpoint as the part's position plus the shape data. Mode 1 negates
     * x and mode 2 negates y before the offset is added.
     */
    protected void drawLine(final Graphics graphics, int n, int n2, int n3, int n4, final int color) {
        final byte flipMode = this.getFlipMode();
        if (flipMode == 1) {
            n = -n;
            n3 = -n3;
        }
        else if (flipMode == 2) {
            n2 = -n2;
            n4 = -n4;
        }
        // Both endpoints shift by the same offset, so a mirrored line keeps its length.
        final int n5 = n + this.getOffsetX();
        final int n6 = n3 + this.getOffsetX();
        final int n7 = n2 + this.getOffsetY();
        final int n8 = n4 + this.getOffsetY();
        graphics.setColor(color);
        graphics.drawLine(n5, n7, n6, n8);
    }

    /**
     * Mirroring moves the corner, not just the sign. A box at x 3 with width 10 spans 3 to 13;
     * mode 1 sets x to -3 - 10 = -13, so it spans -13 to -3. The last argument chooses fillRect
     * over drawRect.
     */
    protected void drawRect(final Graphics graphics, int n, int n2, final int n3, final int n4, final int color, final boolean b) {
        graphics.setColor(color);
        final byte flipMode = this.getFlipMode();
        if (flipMode == 1) {
            n = -n - n3;
        }
        else if (flipMode == 2) {
            n2 = -n2 - n4;
        }
        final int n5 = n + this.getOffsetX();
        final int n6 = n2 + this.getOffsetY();
        if (b) {
            graphics.fillRect(n5, n6, n3, n4);
        }
        else {
            graphics.drawRect(n5, n6, n3, n4);
        }
    }

    /**
     * Mirrors its bounding box the same way as drawRect before the offset is added; the angles are
     * passed on unchanged.
     */
    protected void drawArc(final Graphics graphics, int n, int n2, final int n3, final int n4, final int n5, final int n6, final int color, final boolean b) {
        final byte flipMode = this.getFlipMode();
        if (flipMode == 1) {
            n = -n - n3;
        }
        else if (flipMode == 2) {
            n2 = -n2 - n4;
        }
        final int n7 = n + this.getOffsetX();
        final int n8 = n2 + this.getOffsetY();
        graphics.setColor(color);
        if (b) {
            graphics.fillArc(n7, n8, n3, n4, n5, n6);
        }
        else {
            graphics.drawArc(n7, n8, n3, n4, n5, n6);
        }
    }

    /**
     * Same bounding-box mirroring as drawRect; the two arc sizes and the color come after the box
     * size in the record.
     */
    protected void drawRoundRect(final Graphics graphics, int n, int n2, final int n3, final int n4, final int n5, final int n6, final int color, final boolean b) {
        final byte flipMode = this.getFlipMode();
        if (flipMode == 1) {
            n = -n - n3;
        }
        else if (flipMode == 2) {
            n2 = -n2 - n4;
        }
        final int n7 = n + this.getOffsetX();
        final int n8 = n2 + this.getOffsetY();
        graphics.setColor(color);
        if (b) {
            graphics.fillRoundRect(n7, n8, n3, n4, n5, n6);
        }
        else {
            graphics.drawRoundRect(n7, n8, n3, n4, n5, n6);
        }
    }

    /**
     * The kind byte b decides what the element is, and n3 which record it uses. Even b draws image
     * piece n3 with transform (b & 7) >> 1, with values 1 and 2 swapped: b 2 gives 2, b 4 gives 1,
     * b 6 gives 3. Odd b selects a shape record; odd values other than those tested draw nothing.
     */
    protected void drawPrimitive(final Graphics graphics, final int n, final int n2, final int n3, final byte b) {
        if (this.sheet != null) {
            if ((b & 0x1) == 0x0) {
                byte b2 = (byte)((byte)(b & 0x7) >> 1);
                if (b2 == 2) {
                    b2 = 1;
                }
                else if (b2 == 1) {
                    b2 = 2;
                }
                this.drawImagePiece(graphics, n, n2, n3, b2);
            }
            else if (b == 1 || b == 3) {
                // objects holds five values per arc: width, height, start angle, arc angle and
                // color. 3 fills, 1 outlines.
                final int n4 = n3 * 5;
                this.drawArc(graphics, n, n2, this.sheet.objects[n4], this.sheet.objects[n4 + 1], this.sheet.objects[n4 + 2], this.sheet.objects[n4 + 3], this.sheet.objects[n4 + 4], b == 3);
            }
            else if (b == 5) {
                final int n5 = n3 * 3;
                // objectSlots holds three values per line: the end point relative to the start,
                // then the color.
                this.drawLine(graphics, n, n2, n + this.sheet.objectSlots[n5], n2 + this.sheet.objectSlots[n5 + 1], this.sheet.objectSlots[n5 + 2]);
            }
            else if (b == 7 || b == 9) {
                final int n6 = n3 * 3;
                // portals holds width, height and color per rectangle. 9 fills, 7 outlines.
                this.drawRect(graphics, n, n2, this.sheet.portals[n6], this.sheet.portals[n6 + 1], this.sheet.portals[n6 + 2], b == 9);
            }
            else if (b == 11 || b == 13) {
                final int n7 = n3 * 5;
                // triggers holds width, height, arc width, arc height and color. 13 fills, 11
                // outlines.
                this.drawRoundRect(graphics, n, n2, this.sheet.triggers[n7], this.sheet.triggers[n7 + 1], this.sheet.triggers[n7 + 2], this.sheet.triggers[n7 + 3], this.sheet.triggers[n7 + 4], b == 13);
            }
        }
    }

    /**
     * tileIndex holds four shorts per piece: source x, source y, width and height in the image.
     */
    protected void drawImagePiece(final Graphics graphics, final int n, final int n2, final int n3, final byte b) {
        if (this.sheet != null && this.imageResource != null) {
            int n4 = n3 * 4;
            final short n5 = this.sheet.tileIndex[n4++];
            final short n6 = this.sheet.tileIndex[n4++];
            final short n7 = this.sheet.tileIndex[n4++];
            final short n8 = this.sheet.tileIndex[n4++];
            final byte flipMode = this.getFlipMode();
            byte b2;
            // Combines the piece transform b with flipMode. Equal values cancel to 0, and a zero
            // on either side keeps the other value. Two different nonzero values are XORed, so 1
            // and 2 give 3, and 3 with 1 gives 2.
            if (b == flipMode) {
                b2 = 0;
            }
            else if (b == 0 || flipMode == 0) {
                b2 = (byte)(b + flipMode);
            }
            else {
                b2 = (byte)(b ^ flipMode);
            }
            final int n9 = n + this.getOffsetX();
            final int n10 = n2 + this.getOffsetY();
            // Clipping to the piece's screen box makes the untransformed path work: the whole
            // image is drawn shifted by the source corner, so only the piece stays visible.
            graphics.clipRect(n9, n10, n7, n8);
            final Image image = this.imageResource.getImage();
            if (b2 == 0) {
                graphics.drawImage(image, n9 - n5, n10 - n6, 0);
            }
            else if (n5 + n7 <= image.getWidth() && n6 + n8 <= image.getHeight()) {
                graphics.drawRegion(image, n5, n6, n7, n8, (int)b2, n9, n10, 0);
            }
        }
    }

    /**
     * Starts or restarts playback and clears the ended state. A positive loopCount is spent here
     * on the pass now starting; values below -1 are only logged.
     */
    public void play() {
        this.running = true;
        this.started = true;
        this.finished = false;
        if (this.loopCount >= 1) {
            --this.loopCount;
        }
        else if (this.loopCount < -1) {
            DebugLog.getInstance().log("Error! QSprite loop \u6570\u91cf\u5c0f\u4e8e1 \u6216\u4e0d\u7b49\u4e8e-1");
        }
    }

    public void stop() {
        this.finished = true;
        this.started = false;
        this.running = false;
    }

    /**
     * True only after stop and before the next play.
     */
    public boolean isEnded() {
        return !this.running && !this.started && this.finished;
    }

    public byte getFlipMode() {
        return this.flipMode;
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    /**
     * typeThree gets the same value as typeTwo; clearStatics zeroes all three.
     */
    public static void initStatics() {
        Sprite.typeOne = 1;
        Sprite.typeTwo = 2;
        Sprite.typeThree = Sprite.typeTwo;
    }

    public static void clearStatics() {
        Sprite.typeOne = 0;
        Sprite.typeTwo = 0;
        Sprite.typeThree = 0;
    }
}
