/*
 * Plays frame-based sprite sequences from shared tables and paints each frame as image cut-outs
 * and simple shapes. The constructor and reload resolve a SpriteData and an ImageData through the
 * ResourceLoader cache, asking DataLoader to load a path first when the cache misses and the
 * loader reports the path as loadable. setSequence picks a sequence and starts playback; update,
 * called once per tick, counts ticks per frame, advances frames and applies the loop count.
 * Painting walks from a sequence's frame range to a frame's element range and sends each element
 * by type to an image or shape draw, shifted by the sprite offset and mirrored by its transform.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteAnimation {
	public String name = "";
	public String dataPath = "";
	public String imagePath = "";
	public String tag = "";
	/**
	 * Group key passed with each path to the resource and data loaders; -1 until the constructor
	 * or reload sets it.
	 */
	public int groupId = -1;
	/**
	 * Current sequence; each sequence owns two entries in regionPoints, so sequence n reads
	 * regionPoints[2n] and regionPoints[2n+1].
	 */
	private int animIndex = -1;
	
	/**
	 * frameIndex is relative to the sequence start; ticks counts updates spent on the frame;
	 * loopCount -1 repeats forever, n of at least 1 allows n passes, 0 stops after the current
	 * pass; currentFrameData caches the element-range index of the shown frame for
	 * paintCurrentFrame.
	 */
	private int frameIndex, frameCount, loopCount = -1, ticks, currentFrameData;
	/**
	 * Set to 1, 2 and 2 by cinitclone and zeroed by clears.
	 */
	public static int FLIP_X, FLIP_Y, DEFAULT_FLIP;
	
	private SpriteData spriteData;
	
	private ImageData imageData;

	private int offsetX, offsetY;
	
	/**
	 * Read through getTransform by every draw helper; 0 leaves elements as stored.
	 */
	private byte transform;
	
	private boolean isStarted = false, isPlaying = false, isFinished = false;

	public SpriteAnimation(String name, String dataPath, String iconPath, String tag, int groupId) {
		this.name = name;
		this.dataPath = dataPath;
		this.imagePath = iconPath;
		this.tag = tag;
		this.groupId = groupId;
		spriteData = getSpriteData();
		imageData = getImageData();
	}

	public SpriteData getSpriteData() {
		return findSpriteData(groupId, dataPath);
	}

	/**
	 * Looks in the cache first; only on a miss, and when DataLoader reports the path loadable,
	 * does it load and look again, so the result can still be null.
	 */
	public static SpriteData findSpriteData(int paramInt, String paramString) {
		SpriteData localSpriteData = (SpriteData) ResourceLoader.getInstance().getResource(paramInt, paramString);
		if (localSpriteData == null && DataLoader.getInstance().getLoadStatus(paramString)) {
			DataLoader.loadSpriteData(paramInt, paramString);
			localSpriteData = (SpriteData) ResourceLoader.getInstance().getResource(paramInt, paramString);
		}
		return localSpriteData;
	}

	public ImageData getImageData() {

		return findImageData(groupId, imagePath);

	}

	/**
	 * Same lookup as findSpriteData, for images.
	 */
	public static ImageData findImageData(int paramInt, String paramString) {
		ImageData localImageData = (ImageData) ResourceLoader.getInstance().getResource(paramInt, paramString);
		if (localImageData == null && DataLoader.getInstance().getLoadStatus(paramString)) {
			DataLoader.loadImageData(paramInt, paramString);
			localImageData = (ImageData) ResourceLoader.getInstance().getResource(paramInt, paramString);
		}
		return localImageData;
	}

	/**
	 * Switches to the new data, image, tag and group only when both the sprite data and a non-null
	 * image resolve; otherwise nothing changes and false is returned. Sequence and frame position
	 * are left as they were.
	 */
	public boolean reload(String paramString1, String paramString2, String paramString3, int paramInt7) {
		boolean bool = false;
		SpriteData localSpriteData = findSpriteData(paramInt7, paramString1);
		ImageData localObject = findImageData(paramInt7, paramString2);
		Image localImage = localObject != null ? localObject.getImage() : null;
		if ((localSpriteData != null) && (localImage != null)) {
			this.dataPath = paramString1;
			this.imagePath = paramString2;
			this.tag = paramString3;
			this.groupId = paramInt7;
			this.spriteData = localSpriteData;
			this.imageData = localObject;
			bool = true;
		}
		return bool;
	}

	/**
	 * Resets frame and tick counters; the frame-0 lookup runs only for a valid sequence index, but
	 * play always runs, so each call also uses up one pass when loopCount is at least 1.
	 */
	public void setSequence(int paramInt) {
		this.animIndex = paramInt;
		this.frameIndex = 0;
		this.ticks = 0;
		if (this.spriteData != null && this.spriteData.regionPoints != null && paramInt >= 0 && (paramInt << 1) < this.spriteData.regionPoints.length) {
			setFrameIndex(0);
		}
		play();
	}

	public int getSequence() {
		return this.animIndex;
	}

	/**
	 * A sequence spans regionPoints[2n] to regionPoints[2n+1] inclusive, so start 4 and end 7 give
	 * 4 frames; with no sequence or data the result is 0.
	 */
	public int getFrameCount() {
		int i = 0;
		if (this.animIndex >= 0 && this.spriteData != null) {
			int j = this.animIndex << 1;
			if (j + 1 < this.spriteData.regionPoints.length) {
				i = this.spriteData.regionPoints[(j + 1)] - this.spriteData.regionPoints[j] + 1;
			}
		}
		return i;
	}

	public int getFrameIndex() {
		return this.frameIndex;
	}

	/**
	 * Each frame has four shorts in regionLinks, the first being its index into pathRanges. There
	 * is no bounds check, so animIndex must already name a valid sequence.
	 */
	public void setFrameIndex(int paramInt) {

		if (this.spriteData != null) {
			this.frameIndex = paramInt;
			this.ticks = 0;
			paramInt = this.spriteData.regionPoints[(this.animIndex << 1)] + paramInt;
			this.currentFrameData = this.spriteData.regionLinks[(paramInt << 2)];
		}
	}

	public void setLoopCount(int paramInt) {
		this.loopCount = paramInt;
	}

	/**
	 * Two regionPoints entries per sequence, so a table of 10 gives 5.
	 */
	public int getSequenceCount() {
		int i = 0;
		if (this.spriteData != null) {
			i = this.spriteData.regionPoints.length >>> 1;
		}
		return i;
	}

	/**
	 * Data that is absent or whose loaded flag is false is dropped and looked up again on later
	 * calls, so nothing advances until both sprite data and image are loaded.
	 */
	public void update() {
		if (this.spriteData == null) {
			this.spriteData = getSpriteData();
		}
		if (this.imageData == null) {
			this.imageData = getImageData();
		}
		if (this.spriteData != null && !this.spriteData.loaded) {
			this.spriteData = null;
		}
		if (this.imageData != null && !this.imageData.loaded) {
			this.imageData = null;
		}
		if (this.spriteData == null || this.imageData==null || this.spriteData.regionPoints == null ) {
			return;
		}
		if (!this.isPlaying) {
			return;
		}

		try {
			int i = this.animIndex << 1;
			if (i < 0 || i >= this.spriteData.regionPoints.length) {
				return;
			}
			i = this.spriteData.regionPoints[i] + this.frameIndex;
			// regionLinks[frame*4+1] is the frame's duration. With duration 2, two calls just
			// count ticks up to 2 and the third advances; since setFrameIndex zeroes ticks and the
			// step below adds one, later frames of duration 2 advance every second call.
			if (this.ticks < this.spriteData.regionLinks[(i << 2) + 1]) {
				this.ticks += 1;
				return;
			}
			i = this.animIndex << 1;
			if (i + 1 < this.spriteData.regionPoints.length) {
				// Recomputed here so the end test below uses the current sequence's length.
				this.frameCount = (this.spriteData.regionPoints[(i + 1)] - this.spriteData.regionPoints[i] + 1);
			}
			// At the last frame, loopCount 0 stops; -1 and positive counts set frameIndex to -1 so
			// the increment below wraps to frame 0, a positive count spending one pass. With
			// setLoopCount(2), play lowers it to 1, the first wrap to 0, and the next end stops:
			// two passes.
			if (this.frameIndex >= this.frameCount - 1) {
				if (this.loopCount == 0) {
					stop();
					return;
				}
				if (this.loopCount == -1) {
					this.frameIndex = -1;
				} else if (this.loopCount >= 1) {
					this.loopCount -= 1;
					this.frameIndex = -1;
				}
			}
			setFrameIndex(this.frameIndex + 1);
			int k = this.spriteData.regionPoints[(this.animIndex << 1)] + this.frameIndex;
			short s1 = this.spriteData.regionLinks[(k << 2) + 2];
			short s2 = this.spriteData.regionLinks[(k << 2) + 3];
			this.ticks += 1;
		} catch (Exception localException) {
			localException.printStackTrace();
			System.out.println();
		}
	}

	public void paintSequence(Graphics paramGraphics, int paramInt1, int paramInt2) {

		paintSequenceAt(paramGraphics, this.animIndex, this.frameIndex, paramInt1, paramInt2);
	}

	/**
	 * Paints any sequence and frame, independent of playback. The sequence start plus the frame
	 * gives the frame entry, whose first regionLinks value picks a start and end pair in
	 * pathRanges; each run of four shorts in pathNodes within that range is one element.
	 */
	public void paintSequenceAt(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {

		if (this.spriteData == null || this.spriteData.regionPoints == null) {
			return;
		}
		paramInt1 <<= 1;
		if (paramInt1 >= this.spriteData.regionPoints.length - 1 || paramInt1 < 0) {
			return;
		}
		paramInt1 = this.spriteData.regionPoints[paramInt1] + paramInt2;
		short s = this.spriteData.regionLinks[(paramInt1 << 2)];
		paramInt1 = this.spriteData.pathRanges[(s << 1)];
		paramInt2 = this.spriteData.pathRanges[((s << 1) + 1)];
		while (paramInt1 < paramInt2) {
			paintFrameAt(paramGraphics, paramInt1, paramInt3, paramInt4);
			paramInt1 += 4;
		}
	}

	/**
	 * Reads one element as index, x, y and type, with x and y relative to the given origin, and
	 * restores the clip afterwards because image parts narrow it.
	 */
	public void paintFrameAt(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3) {

		if (this.spriteData == null) {
			return;
		}
		int i = paramGraphics.getClipX();
		int j = paramGraphics.getClipY();
		int k = paramGraphics.getClipWidth();
		int m = paramGraphics.getClipHeight();

		short s = this.spriteData.pathNodes[(paramInt1++)];
		int n = this.spriteData.pathNodes[(paramInt1++)] + paramInt2;
		int i1 = this.spriteData.pathNodes[(paramInt1++)] + paramInt3;
		byte type = (byte) this.spriteData.pathNodes[(paramInt1++)];

		paintElement(paramGraphics, n, i1, s, (byte) type);

		paramGraphics.setClip(i, j, k, m);
	}

	/**
	 * Same walk as paintSequenceAt but for the frame cached by setFrameIndex, restoring the clip
	 * after each element.
	 */
	public void paintCurrentFrame(Graphics paramGraphics, int paramInt1, int paramInt2) {
		if (this.spriteData == null) {
			return;
		}
		int i = this.spriteData.pathRanges[(this.currentFrameData << 1)];
		short s = this.spriteData.pathRanges[((this.currentFrameData << 1) + 1)];
		int k = paramGraphics.getClipX();
		int m = paramGraphics.getClipY();
		int n = paramGraphics.getClipWidth();
		int i1 = paramGraphics.getClipHeight();
		while (i < s) {
			short element = this.spriteData.pathNodes[(i++)];
			int i2 = this.spriteData.pathNodes[(i++)] + paramInt1;
			int i3 = this.spriteData.pathNodes[(i++)] + paramInt2;
			byte i4 = (byte) this.spriteData.pathNodes[(i++)];
			paintElement(paramGraphics, i2, i3, element, (byte) i4);
			paramGraphics.setClip(k, m, n, i1);
		}
	}

	protected void paintElement(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, byte paramByte) {

		if (this.spriteData == null) {
			return;
		}
		if ((paramByte & 0x1) == 0) {
			byte byte1 = (byte) ((byte) (paramByte & 0x7) >> 1);
			if (byte1 == 2) {
				byte1 = 1;
			} else if (byte1 == 1) {
				byte1 = 2;
			}
			paintImagePart(paramGraphics, paramInt1, paramInt2, paramInt3, byte1);
		} else if ((paramByte == 1) || (paramByte == 3)) {
			paramInt3 *= 5;
			paintArc(paramGraphics, paramInt1, paramInt2, this.spriteData.triggers[paramInt3], this.spriteData.triggers[(paramInt3 + 1)], this.spriteData.triggers[(paramInt3 + 2)], this.spriteData.triggers[(paramInt3 + 3)], this.spriteData.triggers[(paramInt3 + 4)],
					paramByte == 3);
		} else if (paramByte == 5) {
			paramInt3 *= 3;
			paintLine(paramGraphics, paramInt1, paramInt2, this.spriteData.warps[paramInt3], this.spriteData.warps[(paramInt3 + 1)], this.spriteData.warps[(paramInt3 + 2)]);
		} else if ((paramByte == 7) || (paramByte == 9)) {
			paramInt3 *= 3;
			paintRect(paramGraphics, paramInt1, paramInt2, this.spriteData.spawns[paramInt3], this.spriteData.spawns[(paramInt3 + 1)], this.spriteData.spawns[(paramInt3 + 2)], paramByte == 9);
		} else if ((paramByte == 11) || (paramByte == 13)) {
			paramInt3 *= 5;
			paintRoundRect(paramGraphics, paramInt1, paramInt2, this.spriteData.doors[paramInt3], this.spriteData.doors[(paramInt3 + 1)], this.spriteData.doors[(paramInt3 + 2)], this.spriteData.doors[(paramInt3 + 3)], this.spriteData.doors[(paramInt3 + 4)], paramByte == 13);
		}
	}

	/**
	 * edgeNodes holds four values per part: source x, source y, width, height. Part and sprite
	 * transforms combine as follows: equal values cancel to 0, a zero takes the other value,
	 * otherwise XOR, so 1 with 2 gives 3.
	 */
	protected void paintImagePart(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, byte paramByte) {

		if (this.spriteData == null || this.imageData == null) {
			return;
		}
		paramInt3 *= 4;
		short s1 = this.spriteData.edgeNodes[(paramInt3++)];
		short s2 = this.spriteData.edgeNodes[(paramInt3++)];
		short s3 = this.spriteData.edgeNodes[(paramInt3++)];
		short s4 = this.spriteData.edgeNodes[(paramInt3++)];
		byte byte1 = getTransform();
		if (paramByte == byte1) {
			paramByte = 0;
		} else if ((paramByte == 0) || (byte1 == 0)) {
			paramByte = (byte) (paramByte + byte1);
		} else {
			paramByte = (byte) (paramByte ^ byte1);
		}
		paramInt1 += getOffsetX();
		paramInt2 += getOffsetY();
		// The clip limits drawing to the part's area, which is what lets the untransformed path
		// below draw the whole image shifted by the source corner.
		paramGraphics.clipRect(paramInt1, paramInt2, s3, s4);

		Image image = this.imageData.getImage();
		if (paramByte == 0) {
			paramGraphics.drawImage(image, paramInt1 - s1, paramInt2 - s2, 0);
		} else if ((s1 + s3 <= image.getWidth()) && (s2 + s4 <= image.getHeight())) {
			paramGraphics.drawRegion(image, s1, s2, s3, s4, paramByte, paramInt1, paramInt2, 0);
		}
	}

	/**
	 * Transform 1 mirrors the box horizontally about the origin and 2 vertically: x 5 with width
	 * 10 becomes -15, so the box covers -15 to -5 instead of 5 to 15.
	 */
	protected void paintArc(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, boolean paramBoolean) {

		byte byte1 = getTransform();

		if (byte1 == 1) {
			paramInt1 = -paramInt1 - paramInt3;
		} else if (byte1 == 2) {
			paramInt2 = -paramInt2 - paramInt4;
		}
		paramInt1 += getOffsetX();
		paramInt2 += getOffsetY();
		paramGraphics.setColor(paramInt7);
		if (paramBoolean) {
			paramGraphics.fillArc(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6);
		} else {
			paramGraphics.drawArc(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6);
		}
	}

	/**
	 * Mirrors all coordinates by negation, then adds the sprite offset to both endpoints; the far
	 * endpoint and colour come from the warps entry.
	 */
	protected void paintLine(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {

		byte byte1 = getTransform();

		if (byte1 == 1) {
			paramInt1 = -paramInt1;
			paramInt3 = -paramInt3;
		} else if (byte1 == 2) {
			paramInt2 = -paramInt2;
			paramInt4 = -paramInt4;
		}
		paramInt1 += getOffsetX();
		paramInt3 += getOffsetX();
		paramInt2 += getOffsetY();
		paramInt4 += getOffsetY();
		paramGraphics.setColor(paramInt5);
		paramGraphics.drawLine(paramInt1, paramInt2, paramInt3, paramInt4);
	}

	/**
	 * Same mirroring as paintArc, with width, height and colour from spawns.
	 */
	protected void paintRect(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, boolean paramBoolean) {

		paramGraphics.setColor(paramInt5);

		byte byte1 = getTransform();

		if (byte1 == 1) {
			paramInt1 = -paramInt1 - paramInt3;
		} else if (byte1 == 2) {
			paramInt2 = -paramInt2 - paramInt4;
		}
		paramInt1 += getOffsetX();
		paramInt2 += getOffsetY();
		if (paramBoolean) {
			paramGraphics.fillRect(paramInt1, paramInt2, paramInt3, paramInt4);
		} else {
			paramGraphics.drawRect(paramInt1, paramInt2, paramInt3, paramInt4);
		}
	}

	/**
	 * Same mirroring as paintArc, with width, height, corner arc sizes and colour from doors.
	 */
	protected void paintRoundRect(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, boolean paramBoolean) {

		byte byte1 = getTransform();

		if (byte1 == 1) {
			paramInt1 = -paramInt1 - paramInt3;
		} else if (byte1 == 2) {
			paramInt2 = -paramInt2 - paramInt4;
		}
		paramInt1 += getOffsetX();
		paramInt2 += getOffsetY();
		paramGraphics.setColor(paramInt7);
		if (paramBoolean) {
			paramGraphics.fillRoundRect(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6);
		} else {
			paramGraphics.drawRoundRect(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6);
		}
	}

	public void setOffsetX(int paramInt) {
		this.offsetX = paramInt;
	}

	public void setOffsetY(int paramInt) {
		this.offsetY = paramInt;
	}

	public void setOffset(int paramInt1, int paramInt2) {
		setOffsetX(paramInt1);
		setOffsetY(paramInt2);
	}

	/**
	 * Starts playback and takes one pass off a positive loop count for the pass now starting; a
	 * count below -1 is only logged.
	 */
	public void play() {
		this.isPlaying = true;
		this.isStarted = true;
		this.isFinished = false;
		if (this.loopCount >= 1) {
			this.loopCount -= 1;
		} else if (this.loopCount < -1) {
			DebugLog.getInstance().log("Error! QSprite loop 数量小于1 或不等于-1");
		}
	}

	public void stop() {
		this.isFinished = true;
		isStarted = false;
		isPlaying = false;
	}

	/**
	 * True only after stop and before the next play or setSequence.
	 */
	public boolean isDone() {
		return (!this.isPlaying) && (!isStarted) && (this.isFinished);
	}

	public byte getTransform() {
		return this.transform;
	}

	public int getOffsetX() {
		return this.offsetX;
	}

	public int getOffsetY() {
		return this.offsetY;
	}

	public static void cinitclone() {
		FLIP_X = 1;
		FLIP_Y = 2;
		DEFAULT_FLIP = FLIP_Y;
	}

	public static void clears() {
		FLIP_X = 0;
		FLIP_Y = 0;
		DEFAULT_FLIP = 0;
	}

	static {
		// Class loading sets the flip constants through cinitclone after the Static.regClass call.
		Static.regClass(23);
		cinitclone();
	}

}
