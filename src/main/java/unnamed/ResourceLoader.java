package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads the art: sprites, images and frame sets, from files the server sent (kept by store) or
 * from the application's own resources. Loaded resources are cached by type and path. Missing art
 * gives a blank placeholder image. It also keeps the part records (short[6], keyed by [0]) that
 * actors read with readData.
 */
public class ResourceLoader {
    private static ResourceLoader instance;
    /**
     * Files the server sent, by path.
     */
    private static Hashtable files;
    /**
     * Pending downloads by path: {index, mode}. attachIndex and detachIndex keep the paths of an
     * index in indexes.
     */
    private static Hashtable downloads;
    private static Hashtable indexes;
    private static Hashtable parts;
    private static Hashtable frames;
    /**
     * Loaded resources by type, then by path.
     */
    private Hashtable cache;

    static {
        Static.regClass(20);
        cinitclone();
    }

    public ResourceLoader() {
        this.cache = new Hashtable();
    }

    public static ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    /**
     * Must run before the first sprite is loaded.
     */
    public static void init() {
        getInstance();
    }

    public static String buildResourceName(String folder, String name) {
        return folder + "/" + name;
    }

    // ── Cache ──

    public Resource get(int type, String path) {
        Hashtable table = (Hashtable) this.cache.get(new Integer(type));
        return table == null ? null : (Resource) table.get(path);
    }

    private void put(int type, Resource resource) {
        Hashtable table = (Hashtable) this.cache.get(new Integer(type));
        if (table == null) {
            table = new Hashtable();
            this.cache.put(new Integer(type), table);
        }
        table.put(resource.path, resource);
    }

    /**
     * Drops the cached resources of one type.
     */
    public void unload(int type) {
        this.cache.remove(new Integer(type));
    }

    public void release() {
        this.cache.clear();
    }

    public boolean hasResource(String path) {
        if (files.containsKey(path)) {
            return true;
        }
        InputStream in = ResourceLoader.class.getResourceAsStream(path);
        if (in == null) {
            return false;
        }
        try {
            in.close();
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * The file's bytes, or null when neither the server nor the application has it.
     */
    public static byte[] readBytes(String path) {
        byte[] data = (byte[]) files.get(path);
        if (data != null) {
            return data;
        }
        try {
            InputStream in = ResourceLoader.class.getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static void loadMapData(int type, String path) {
        MapData data = MapData.load(type, path);
        if (data != null) {
            data.loaded = true;
            getInstance().put(type, data);
        }
    }

    public static void loadImageData(int type, String path) {
        byte[] bytes = readBytes(path);
        if (bytes == null) {
            return;
        }
        try {
            ImageResource image = new ImageResource(type, path, Image.createImage(bytes, 0, bytes.length));
            image.loaded = true;
            getInstance().put(type, image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ── Sprites and images ──

    /**
     * A sprite whose frame set is folder/frames and whose image is folder/image.png.
     */
    public static Sprite loadSprite(int type, String name, String frames, String image, String folder) {
        return new Sprite(name, "/" + folder + "/" + frames, "/" + folder + "/" + image + ".png", folder, type);
    }

    public static Sprite loadSprite(int type, String name, String frames, String image, String folder, boolean cached, boolean shared) {
        return loadSprite(type, name, frames, image, folder);
    }

    /**
     * The image folder/name.png, or a blank placeholder when it is missing.
     */
    public static Image loadImage(String name, String folder) {
        return loadPackedImage(0, "/" + folder + "/" + name + ".png");
    }

    public static Image loadPackedImage(int type, String path) {
        byte[] bytes = readBytes(path);
        if (bytes != null) {
            try {
                return Image.createImage(bytes, 0, bytes.length);
            } catch (Exception e) {
            }
        }
        return Image.createImage(1, 1);
    }

    /**
     * The text drawn in white on a transparent image as wide as the text.
     */
    public static Image renderText(String text, Font font) {
        int width = Math.max(1, font.stringWidth(text));
        int height = font.getHeight();
        int[] rgb = new int[width * height];
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setFont(font);
        g.setColor(16777215);
        g.drawString(text, 0, 0, 20);
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        // Black is the background and becomes transparent.
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) == 0) {
                rgb[i] = 0;
            }
        }
        return Image.createRGBImage(rgb, width, height, true);
    }

    /**
     * Draws an item's icon, with its count when above 1.
     */
    public void drawIcon(Graphics g, short code, short count, int x, int y) {
        BattleScreen.getInstance().loadImage(code, "prop");
        Image icon = BattleScreen.getInstance().getImage(code);
        g.drawImage(icon, x, y, 20);
        if (count > 1) {
            g.setColor(16777215);
            g.drawString(count + "", x + icon.getWidth(), y + icon.getHeight(), 40);
        }
    }

    // ── Part records ──

    public void addPart(short[] part) {
        parts.put(new Integer(part[0]), part);
    }

    public void updatePart(short[] part) {
        parts.put(new Integer(part[0]), part);
    }

    public void addFrame(short[] frame) {
        frames.put(new Integer(frame[0]), frame);
    }

    /**
     * Field index of the part record key, or 0 when there is no such record.
     */
    public static short readData(short key, int index) {
        short[] part = (short[]) parts.get(new Integer(key));
        return part == null ? 0 : part[index];
    }

    // ── Files sent by the server ──

    /**
     * The folder a path names: "/prop/12.png" gives "prop", a bare name gives "".
     */
    public static String getResourceType(String path) {
        int start = path.startsWith("/") ? 1 : 0;
        int end = path.indexOf('/', start);
        return end < 0 ? "" : path.substring(start, end);
    }

    public static void store(String path, byte[] data) {
        files.put(path, data);
    }

    /**
     * Drops any cached copy of the path, so it is loaded again from the new file.
     */
    public static void markLoaded(String path) {
        Enumeration tables = getInstance().cache.elements();
        while (tables.hasMoreElements()) {
            ((Hashtable) tables.nextElement()).remove(path);
        }
    }

    public static int[] getInfo(String path) {
        return (int[]) downloads.get(path);
    }

    public static void attachIndex(int index, String path) {
        Vector paths = (Vector) indexes.get(new Integer(index));
        if (paths == null) {
            paths = new Vector(1, 1);
            indexes.put(new Integer(index), paths);
        }
        paths.addElement(path);
    }

    public static void detachIndex(int index, String path) {
        Vector paths = (Vector) indexes.get(new Integer(index));
        if (paths != null) {
            paths.removeElement(path);
        }
    }

    public static void finishDownload(String path, int[] info) {
        downloads.remove(path);
    }

    public static void cinitclone() {
        instance = null;
        files = new Hashtable();
        downloads = new Hashtable();
        indexes = new Hashtable();
        parts = new Hashtable();
        frames = new Hashtable();
    }

    public static void clears() {
        instance = null;
        files = null;
        downloads = null;
        indexes = null;
        parts = null;
        frames = null;
    }
}
