/*
 * Plays and draws a frame animation described by a MapData table set and an ImageData sheet, both
 * looked up by resource id and key in the ScriptBlock cache and loaded on demand through
 * SpriteFactory. A sequence is a pair of pairsA entries giving its first and last index into
 * quads, which hold four values per frame: a frame id, a tick duration and two further values. A
 * frame id selects a range of indexList read in groups of four (part index, x, y, type), and each
 * group is drawn as an image region or a shape with offset and flip applied. Callers pick a
 * sequence with setFrame, advance it with repeated update calls, and draw it with drawCurrent or
 * drawAll.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    public String dataName;
    public String dataKey;
    public String imageKey;
    public String tag;
    public int resourceId;
    /**
     * Index of the current sequence, counted in pairsA pairs; -1 until setFrame is called.
     */
    private int frame;
    /**
     * Position within the current sequence, counted from the sequence's first quad.
     */
    private int frameIndex;
    /**
     * Frame count of the current sequence, refreshed by update each time a frame's time is up.
     */
    private int frameLength;
    /**
     * Remaining extra passes: -1 loops forever, and 0 stops at the end of the current pass.
     */
    private int loopCount;
    /**
     * Updates spent on the current frame, compared with that frame's duration in quads.
     */
    private int tick;
    /**
     * Frame id of the current quad, the index drawAll uses into rangeStart.
     */
    private int frameData;
    /**
     * Values set by cinitclone and zeroed by clears.
     */
    public static int STATE_IDLE;
    public static int STATE_LOOP;
    public static int DEFAULT_STATE;
    private MapData data;
    private ImageData image;
    private int offsetX;
    private int offsetY;
    /**
     * Flip mode: 1 mirrors shape x coordinates and 2 mirrors y coordinates, and drawImage combines
     * it with each part's transform.
     */
    private byte flip;
    /**
     * running, active and finished are set together by play and stop; update only advances while
     * active is set.
     */
    private boolean running = false;
    private boolean active = false;
    private boolean finished = false;

    static {
        Static.regClass(23);
        Sprite.cinitclone();
    }

    /**
     * Fetches data and image at once. Either may be null if not yet available, in which case
     * update retries.
     */
    public Sprite(final String dataName, final String dataKey, final String imageKey, final String tag, final int resourceId) {
        this.dataName = "";
        this.dataKey = "";
        this.imageKey = "";
        this.tag = "";
        this.frame = -1;
        this.loopCount = -1;
        this.resourceId = -1;
        this.dataName = dataName;
        this.dataKey = dataKey;
        this.imageKey = imageKey;
        this.tag = tag;
        this.resourceId = resourceId;
        this.data = this.getData();
        this.image = this.getImage();
    }

    public MapData getData() {
        return fetchData(this.resourceId, this.dataKey);
    }

    /**
     * Looks the key up in the ScriptBlock cache for this id. On a miss, and only if SpriteFactory
     * allows the key, it loads the key and looks again; the result may still be null.
     */
    public static MapData fetchData(final int id, final String key) {
        MapData mapData = (MapData)ScriptBlock.getInstance().getCached(id, key);
        if (null == mapData && SpriteFactory.getInstance().canLoad(key)) {
            SpriteFactory.load(id, key);
            mapData = (MapData) ScriptBlock.getInstance().getCached(id, key);
        }
        return mapData;
    }

    public ImageData getImage() {
        return fetchImage(this.resourceId, this.imageKey);
    }

    /**
     * Same lookup-then-load pattern as fetchData, applied to the image sheet.
     */
    public static ImageData fetchImage(final int id, final String key) {
        ImageData img = (ImageData)ScriptBlock.getInstance().getCached(id, key);
        if (null == img && SpriteFactory.getInstance().canLoad(key)) {
            SpriteFactory.loadImage(id, key);
            img = (ImageData) ScriptBlock.getInstance().getCached(id, key);
        }
        return img;
    }

    /**
     * Switches to the new data and image only when both are found and the image object yields an
     * Image; otherwise nothing changes and false is returned. dataName, frame and frame index are
     * left as they were in either case.
     */
    public boolean setResource(final String dataKey, final String imageKey, final String tag, final int resourceId) {
        boolean changed = false;
        final MapData loadedData = fetchData(resourceId, dataKey);
        final ImageData loadedImage = fetchImage(resourceId, imageKey);
        Image image = null;
        if (null != loadedImage) {
            image = loadedImage.getImage();
        }
        if (null != loadedData && null != image) {
            this.dataKey = dataKey;
            this.imageKey = imageKey;
            this.tag = tag;
            this.resourceId = resourceId;
            this.data = loadedData;
            this.image = loadedImage;
            changed = true;
        }
        return changed;
    }

    /**
     * Restarts sequence frame from its first quad and resets the play state. The first quad is
     * applied only when data is loaded and the sequence exists; otherwise frameData keeps its old
     * value. play is always called, so a loop count set before this call is already reduced here.
     */
    public void setFrame(final int frame) {
        this.frame = frame;
        this.frameIndex = 0;
        this.tick = 0;
        if (null != this.data && null != this.data.pairsA && frame >= 0 && (frame << 1) < this.data.pairsA.length) {
            this.setFrameIndex(0);
        }
        this.play();
    }

    public int getFrame() {
        return this.frame;
    }

    /**
     * pairsA entries 5 and 8 for the sequence give 4 frames; the result is 0 when no sequence is
     * set or data is missing.
     */
    public int getFrameLength() {
        int length = 0;
        if (this.frame >= 0 && null != this.data) {
            final int seqIndex = this.frame << 1;
            if (seqIndex + 1 < this.data.pairsA.length) {
                length = this.data.pairsA[seqIndex + 1] - this.data.pairsA[seqIndex] + 1;
            }
        }
        return length;
    }

    public int getFrameIndex() {
        return this.frameIndex;
    }

    /**
     * Does no bounds check: frame must name a valid sequence and frameIndex must fall within it,
     * or the array reads throw. tick is reset, so the new frame starts its duration afresh.
     */
    public void setFrameIndex(final int frameIndex) {
        if (null != this.data) {
            this.frameIndex = frameIndex;
            this.tick = 0;
            final int quadIndex = this.data.pairsA[this.frame << 1] + frameIndex;
            this.frameData = this.data.quads[quadIndex << 2];
        }
    }

    public void setLoopCount(final int loopCount) {
        this.loopCount = loopCount;
    }

    /**
     * Each sequence takes two pairsA entries, so the count is half the length.
     */
    public int getSequenceCount() {
        if (null != this.data) {
            return this.data.pairsA.length >>> 1;
        }
        return 0;
    }

    /**
     * Advances the animation by one tick. While data or image is missing it is fetched again, and
     * it is dropped again if not yet loaded or ready, so the animation waits until both are
     * usable. pairsA must also exist and the sprite must be active.
     */
    public void update() {
        if (null == this.data) {
            this.data = this.getData();
        }
        if (null == this.image) {
            this.image = this.getImage();
        }
        if (null != this.data && this.data.loaded != true) {
            this.data = null;
        }
        if (null != this.image && this.image.ready != true) {
            this.image = null;
        }
        if (null != this.data && null != this.image) {
            if (null == this.data.pairsA) {
                return;
            }
            if (!this.active) {
                return;
            }
            try {
                final int seqIndex = this.frame << 1;
                if (seqIndex >= 0 && seqIndex < this.data.pairsA.length) {
                    final int quadIndex = this.data.pairsA[seqIndex] + this.frameIndex;
                    // The frame holds until tick reaches the duration stored at quads[4 * q + 1].
                    if (this.tick < this.data.quads[(quadIndex << 2) + 1]) {
                        ++this.tick;
                        return;
                    }
                    if ((this.frame << 1) + 1 < this.data.pairsA.length) {
                        this.frameLength = this.data.pairsA[(this.frame << 1) + 1] - this.data.pairsA[this.frame << 1] + 1;
                    }
                    // At the last frame the loop count decides: 0 stops, -1 wraps, and a positive
                    // count is decremented and wraps. Setting frameIndex to -1 makes the step
                    // below land on 0.
                    if (this.frameIndex >= this.frameLength - 1) {
                        if (this.loopCount == 0) {
                            this.stop();
                            return;
                        }
                        if (this.loopCount == -1) {
                            this.frameIndex = -1;
                        }
                        else if (this.loopCount >= 1) {
                            --this.loopCount;
                            this.frameIndex = -1;
                        }
                    }
                    this.setFrameIndex(this.frameIndex + 1);
                    final int nextQuad = this.data.pairsA[this.frame << 1] + this.frameIndex;
                    final short frameX = this.data.quads[(nextQuad << 2) + 2];
                    final short frameY = this.data.quads[(nextQuad << 2) + 3];
                    // setFrameIndex zeroed tick, so the advancing update counts as the new frame's
                    // first tick: with duration 2, the frame starts at tick 1 and advances on the
                    // second update after.
                    ++this.tick;
                }
            }
            catch (final Exception ex) {
                // Any exception, such as an index outside the tables, is printed and this tick is
                // lost.
                ex.printStackTrace();
                System.out.println();
            }
        }
    }

    public void drawCurrent(final Graphics graphics, final int x, final int y) {
        this.drawSequence(graphics, this.frame, this.frameIndex, x, y);
    }

    /**
     * Draws one frame of any sequence without touching the play state. The guard needs both pairsA
     * entries of the sequence; each four-value group between the frame id's two rangeStart entries
     * is one part.
     */
    public void drawSequence(final Graphics graphics, final int sequence, final int index, final int x, final int y) {
        if (null != this.data && null != this.data.pairsA) {
            final int seqIndex = sequence << 1;
            if (seqIndex >= this.data.pairsA.length - 1 || seqIndex < 0) {
                return;
            }
            final int quadIndex = this.data.pairsA[seqIndex] + index;
            final int frameId = this.data.quads[quadIndex << 2];
            for (int i = this.data.rangeStart[frameId << 1]; i < this.data.rangeStart[(frameId << 1) + 1]; i += 4) {
                this.drawFrame(graphics, i, x, y);
            }
        }
    }

    /**
     * Reads one part group at offset (part index, x, y, type) and restores the caller's clip
     * afterwards, because image parts narrow it.
     */
    public void drawFrame(final Graphics graphics, int offset, final int x, final int y) {
        if (null == this.data) {
            return;
        }
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        final int part = this.data.indexList[offset++];
        this.drawPart(graphics, this.data.indexList[offset++] + x, this.data.indexList[offset++] + y, part, (byte)this.data.indexList[offset++]);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Draws the frame last chosen through setFrameIndex, using frameData instead of looking the
     * quad up again. It reads the same part format as drawFrame and restores the clip after each
     * part.
     */
    public void drawAll(final Graphics graphics, final int x, final int y) {
        if (null == this.data) {
            return;
        }
        int offset = this.data.rangeStart[this.frameData << 1];
        final int end = this.data.rangeStart[(this.frameData << 1) + 1];
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        while (offset < end) {
            final int part = this.data.indexList[offset++];
            this.drawPart(graphics, this.data.indexList[offset++] + x, this.data.indexList[offset++] + y, part, (byte)this.data.indexList[offset++]);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Dispatches on part type. Odd types are shapes whose fields come from a table indexed by part
     * index times the record size: 1 and 3 are arcs from rects, 5 lines from edges, 7 and 9
     * rectangles from links, and 11 and 13 round rectangles from zones, with the higher of each
     * pair filled. Any other odd type draws nothing.
     */
    protected void drawPart(final Graphics graphics, final int x, final int y, final int index, final byte type) {
        if (null == this.data) {
            return;
        }
        if ((type & 0x1) == 0x0) {
            // even types are image parts; bits 1-2 hold the transform
            byte transform = (byte)((byte)(type & 0x7) >> 1);
            // Swaps 1 and 2 to match the MIDP Sprite transform numbers used by drawRegion, where 1
            // is mirror with 180-degree rotation and 2 is a plain mirror. Type 2 gives 1 and
            // becomes 2; type 6 gives 3 and stays 3.
            if (transform == 2) {
                transform = 1;
            }
            else if (transform == 1) {
                transform = 2;
            }
            this.drawImage(graphics, x, y, index, transform);
        }
        else if (type == 1 || type == 3) {
            final int base = index * 5;
            this.drawArc(graphics, x, y, this.data.rects[base], this.data.rects[base + 1], this.data.rects[base + 2], this.data.rects[base + 3], this.data.rects[base + 4], type == 3);
        }
        else if (type == 5) {
            final int base = index * 3;
            this.drawLine(graphics, x, y, x + this.data.edges[base], y + this.data.edges[base + 1], this.data.edges[base + 2]);
        }
        else if (type == 7 || type == 9) {
            final int base = index * 3;
            this.drawRect(graphics, x, y, this.data.links[base], this.data.links[base + 1], this.data.links[base + 2], type == 9);
        }
        else if (type == 11 || type == 13) {
            final int base = index * 5;
            this.drawRoundRect(graphics, x, y, this.data.zones[base], this.data.zones[base + 1], this.data.zones[base + 2], this.data.zones[base + 3], this.data.zones[base + 4], type == 13);
        }
    }

    /**
     * The source rectangle comes from vertexData, four values per part: x, y, width and height on
     * the sheet.
     */
    protected void drawImage(final Graphics graphics, final int x, final int y, final int index, final byte transform) {
        if (null == this.data || null == this.image) {
            return;
        }
        int offset = index * 4;
        final short srcX = this.data.vertexData[offset++];
        final short srcY = this.data.vertexData[offset++];
        final short width = this.data.vertexData[offset++];
        final short height = this.data.vertexData[offset++];
        final byte flip = this.getFlip();
        final byte combined;
        // Equal values cancel to 0, a 0 on either side leaves the other value, and other pairs are
        // XORed: transform 1 with flip 2 gives 3, a 180-degree rotation.
        if (transform == flip) {
            combined = 0;
        }
        else if (0 == transform || 0 == flip) {
            combined = (byte)(transform + flip);
        }
        else {
            combined = (byte)(transform ^ flip);
        }
        final int drawX = x + this.getOffsetX();
        final int drawY = y + this.getOffsetY();
        // clipRect intersects the current clip with the part's rectangle, so drawing the whole
        // sheet below shows only the source region.
        graphics.clipRect(drawX, drawY, (int)width, (int)height);
        final Image image = this.image.getImage();
        if (combined == 0) {
            // Untransformed parts shift the whole sheet so the source region lands at drawX,
            // drawY.
            graphics.drawImage(image, drawX - srcX, drawY - srcY, 0);
        }
        else if (srcX + width <= image.getWidth() && srcY + height <= image.getHeight()) {
            // drawRegion throws for a source region outside the image, so such parts are skipped
            // by the bounds test.
            graphics.drawRegion(image, (int)srcX, (int)srcY, (int)width, (int)height, (int)combined, drawX, drawY, 0);
        }
    }

    protected void drawArc(final Graphics graphics, int x, int y, final int width, final int height, final int startAngle, final int arcAngle, final int color, final boolean fill) {
        final byte flip = this.getFlip();
        // A horizontal flip mirrors the box around the sprite origin, so its right edge moves to
        // -x: x 4 with width 10 becomes -14.
        if (flip == 1) {
            x = -x - width;
        }
        else if (flip == 2) {
            y = -y - height;
        }
        final int drawX = x + this.getOffsetX();
        final int drawY = y + this.getOffsetY();
        graphics.setColor(color);
        if (fill) {
            graphics.fillArc(drawX, drawY, width, height, startAngle, arcAngle);
        }
        else {
            graphics.drawArc(drawX, drawY, width, height, startAngle, arcAngle);
        }
    }

    protected void drawLine(final Graphics graphics, int x1, int y1, int x2, int y2, final int color) {
        final byte flip = this.getFlip();
        // Endpoints are negated directly, since a line has no width to offset.
        if (flip == 1) {
            x1 = -x1;
            x2 = -x2;
        }
        else if (flip == 2) {
            y1 = -y1;
            y2 = -y2;
        }
        final int startX = x1 + this.getOffsetX();
        final int endX = x2 + this.getOffsetX();
        final int startY = y1 + this.getOffsetY();
        final int endY = y2 + this.getOffsetY();
        graphics.setColor(color);
        graphics.drawLine(startX, startY, endX, endY);
    }

    protected void drawRect(final Graphics graphics, int x, int y, final int width, final int height, final int color, final boolean fill) {
        graphics.setColor(color);
        final byte flip = this.getFlip();
        if (flip == 1) {
            x = -x - width;
        }
        else if (flip == 2) {
            y = -y - height;
        }
        final int drawX = x + this.getOffsetX();
        final int drawY = y + this.getOffsetY();
        if (fill) {
            graphics.fillRect(drawX, drawY, width, height);
        }
        else {
            graphics.drawRect(drawX, drawY, width, height);
        }
    }

    protected void drawRoundRect(final Graphics graphics, int x, int y, final int width, final int height, final int arcWidth, final int arcHeight, final int color, final boolean fill) {
        final byte flip = this.getFlip();
        if (flip == 1) {
            x = -x - width;
        }
        else if (flip == 2) {
            y = -y - height;
        }
        final int drawX = x + this.getOffsetX();
        final int drawY = y + this.getOffsetY();
        graphics.setColor(color);
        if (fill) {
            graphics.fillRoundRect(drawX, drawY, width, height, arcWidth, arcHeight);
        }
        else {
            graphics.drawRoundRect(drawX, drawY, width, height, arcWidth, arcHeight);
        }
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
     * Marks the sprite active and running. Decrementing a positive loop count here makes it count
     * total passes: with 2, the first pass ends at 1 and wraps, and the second ends at 0 and
     * stops. 0 and 1 both give one pass, -1 loops, and values below -1 are only logged.
     */
    public void play() {
        this.active = true;
        this.running = true;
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
        this.running = false;
        this.active = false;
    }

    /**
     * True only after stop and before the next play.
     */
    public boolean isFinished() {
        return !this.active && !this.running && this.finished;
    }

    public byte getFlip() {
        return this.flip;
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    /**
     * Sets the state values, with the looping state as default; clears zeroes them again.
     */
    public static void cinitclone() {
        Sprite.STATE_IDLE = 1;
        Sprite.STATE_LOOP = 2;
        Sprite.DEFAULT_STATE = Sprite.STATE_LOOP;
    }

    public static void clears() {
        Sprite.STATE_IDLE = 0;
        Sprite.STATE_LOOP = 0;
        Sprite.DEFAULT_STATE = 0;
    }
}
