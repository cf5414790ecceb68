/*
 * Scrollable list whose rows each hold a name, a link and a type, kept in three parallel vectors
 * and drawn with an icon chosen by type. init must run before paint: it stores the canvas that
 * paint asks to repaint and starts the two icon loader threads, whose icons may arrive after
 * painting has begun. selectNext and selectPrevious move the selection and keep it inside the
 * window of visible rows starting at scrollTop. paint draws that window, and while the selected
 * row's text is too wide it slides that text one pixel per frame by asking the canvas to repaint
 * again.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ItemListView {


    /**
     * Parallel vectors: index i in each belongs to the same row, and addItem and clear change all
     * three together.
     */
    private Vector names;
    private Vector links;
    private Vector types;
    /**
     * Holds the icon chosen for the row paint is drawing at the moment.
     */
    private Image currentIcon;
    private Image loadsIcon;
    private Image audioIcon;
    private Image dirIcon;
    private Image exeIcon;
    private Image imageIcon;
    private Image itemIcon;
    private Image topIcon;
    private Image exitIcon;
    private Image videoIcon;
    private Image zipIcon;
    private Image loadingIcon;
    private Image searchIcon;
    private Image jarIcon;
    /**
     * Index of the first row in the visible window.
     */
    private int scrollTop;
    /**
     * Top of the list panel, recomputed on each paint.
     */
    private int listY;
    /**
     * How far the selected row's long text has slid left, in pixels; every selection move resets
     * it to 0.
     */
    private int marqueeOffset;
    /**
     * paint clears it when it draws a selected row whose text is too wide; while it is clear, each
     * paint requests another repaint, which drives the sliding text. A selection move sets it
     * again.
     */
    private boolean repaintPending;
    private int reserved;
    private BrowserCanvas canvas;
    /**
     * Vertical position at which the background and rows are drawn.
     */
    public int offsetY;
    /**
     * viewWidth, viewHeight, itemHeight and visibleCount are zeroed by init and measured on the
     * next paint.
     */
    private int viewWidth;
    public int viewHeight;
    private int itemHeight;
    /**
     * Gap in pixels around the panel and its rows.
     */
    public int padding;
    private int visibleCount;
    private int selectedIndex;
    /**
     * Colour components, each 0 to 255, passed to setColor by paint.
     */
    private int bgRed;
    private int bgGreen;
    private int bgBlue;
    private int panelRed;
    private int panelGreen;
    private int panelBlue;
    private int itemBorderRed;
    private int itemBorderGreen;
    private int itemBorderBlue;
    private int itemRed;
    private int itemGreen;
    private int itemBlue;
    private int scrollbarRed;
    private int scrollbarGreen;
    private int scrollbarBlue;
    private int selectedBorderRed;
    private int selectedBorderGreen;
    private int selectedBorderBlue;
    private int selectedRed;
    private int selectedGreen;
    private int selectedBlue;
    private int shadowRed;
    private int shadowGreen;
    private int shadowBlue;


    {
        // Icons stay null until the loader threads set them, so currentIcon also starts null.
        this.imageIcon = null;
        this.exeIcon = null;
        this.zipIcon = null;
        this.itemIcon = null;
        this.dirIcon = null;
        this.audioIcon = null;
        this.videoIcon = null;
        this.jarIcon = null;
        this.loadsIcon = null;
        this.topIcon = null;
        this.searchIcon = null;
        this.exitIcon = null;
        this.loadingIcon = null;
        this.currentIcon = this.itemIcon;
        this.names = new Vector();
        this.links = new Vector();
        this.types = new Vector();
        this.scrollTop = 0;
        this.listY = 0;
        this.marqueeOffset = 0;
        this.repaintPending = true;
    }

    /**
     * On an empty list elementAt throws ArrayIndexOutOfBoundsException, so check isEmpty first.
     */
    public final String getSelectedName() {
        return this.names.elementAt(this.selectedIndex).toString();
    }

    public final String getSelectedLink() {
        return this.links.elementAt(this.selectedIndex).toString();
    }

    /**
     * An empty list has no selected row.
     */
    public final boolean isEmpty() {
        return this.names.isEmpty();
    }

    public final void selectNext() {
        // The selection stops at the last row.
        if (this.selectedIndex < this.names.size() - 1) {
            ++this.selectedIndex;
        }
        // The selection moves by one, so moving the window by one keeps it visible; with
        // visibleCount 5 and scrollTop 0, moving to index 5 gives scrollTop 1.
        if (this.selectedIndex > this.scrollTop + this.visibleCount - 1) {
            ++this.scrollTop;
        }
        // A selection move restarts the sliding text at 0 and lets the next paint decide again
        // whether to animate.
        this.repaintPending = true;
        this.marqueeOffset = 0;
    }


    public final void selectPrevious() {
        if (this.selectedIndex > 0) {
            --this.selectedIndex;
        }
        // Moving above the window makes the selected row the window's first row.
        if (this.selectedIndex < this.scrollTop) {
            this.scrollTop = this.selectedIndex;
        }
        this.repaintPending = true;
        this.marqueeOffset = 0;
    }


    /**
     * Rows are appended in order and duplicates are kept.
     */
    public final void addItem(final String name, final String href, final String type) {
        this.names.addElement(name);
        this.links.addElement(href);
        this.types.addElement(type);
    }


    public final void clear() {
        this.names.removeAllElements();
        this.links.removeAllElements();
        this.types.removeAllElements();
        // Selection and window are reset as well, so no index remains beyond the now empty list.
        this.selectedIndex = 0;
        this.scrollTop = 0;
    }


    /**
     * Icon loaders start on their own threads; rows without a loaded icon are drawn without one.
     */
    public final void init(final BrowserCanvas canvas) {
        this.canvas = canvas;
        new Thread(new MenuIconLoader(this)).start();
        new Thread(new FileIconLoader(this)).start();
        // Zero sizes make the next paint measure them again from the clip and the font.
        this.reserved = 0;
        this.offsetY = 0;
        this.viewWidth = 0;
        this.viewHeight = 0;
        this.itemHeight = 0;
        this.padding = 1;
        this.visibleCount = 0;
        this.bgRed = 9;
        this.bgGreen = 91;
        this.bgBlue = 201;
        this.panelRed = 183;
        this.panelGreen = 205;
        this.panelBlue = 252;
        this.itemBorderRed = 255;
        this.itemBorderGreen = 255;
        this.itemBorderBlue = 255;
        this.itemRed = 183;
        this.itemGreen = 205;
        this.itemBlue = 252;
        this.scrollbarRed = 0;
        this.scrollbarGreen = 0;
        this.scrollbarBlue = 0;
        this.selectedBorderRed = 224;
        this.selectedBorderGreen = 1;
        this.selectedBorderBlue = 1;
        this.selectedRed = 183;
        this.selectedGreen = 205;
        this.selectedBlue = 252;
        this.shadowRed = 0;
        this.shadowGreen = 0;
        this.shadowBlue = 0;

    }


    /**
     * Draws the background, the panel and each visible row with its fill, border, text and type
     * icon. It ends by either resetting the sliding text or asking the canvas for another frame.
     */
    public final void paint(final Graphics g) {
        if (this.viewWidth <= 0) {
            this.viewWidth = g.getClipWidth();
        }
        if (this.viewHeight == 0) {
            this.viewHeight = g.getClipHeight();
        }
        // A row is the font height plus 4, so a 16 px font gives 20.
        if (this.itemHeight <= 0) {
            this.itemHeight = g.getFont().getHeight() + 4;
        }
        // After the folder icon loads, the row grows to hold it plus 4 pixels; a 24 px icon gives
        // 28.
        if (this.dirIcon != null && this.itemHeight < this.dirIcon.getHeight() + 4) {
            this.itemHeight = this.dirIcon.getHeight() + 4;
        }
        // With itemHeight 20 and padding 1, a view shorter than 24 px becomes 25.
        if (this.viewHeight < this.itemHeight + 2 * this.padding + 2) {
            this.viewHeight = this.itemHeight + 2 * this.padding + 3;
        }
        if (this.visibleCount <= 0) {
            // Each row takes itemHeight + 4 pixels and the panel edge takes padding + 1 on each
            // side: height 200, padding 1 and itemHeight 20 give (200 - 4) / 24 = 8 rows.
            this.visibleCount = (this.viewHeight - 2 * (this.padding + 1)) / (this.itemHeight + 4);
        }
        g.setColor(this.bgRed, this.bgGreen, this.bgBlue);
        g.fillRect(0, this.offsetY, this.viewWidth, this.viewHeight);
        // last is the final row index drawn, clamped to the end of the list; on an empty list it
        // becomes -1, so the loop draws nothing.
        int last = this.scrollTop + this.visibleCount - 1;
        if (last > this.names.size() - 1) {
            last = this.names.size() - 1;
        }
        // Once the list is scrolled, the panel starts padding pixels higher.
        if (this.scrollTop > 0) {
            this.listY = this.offsetY - this.padding;
        } else {
            this.listY = this.offsetY;
        }
        int extraHeight = 0;
        // When rows remain below the window, the panel is lengthened by padding, or by 2 * padding
        // when it is also scrolled.
        if (last < this.names.size() - 1) {
            if (this.scrollTop == 0) {
                extraHeight = this.padding;
            } else {
                extraHeight = 2 * this.padding;
            }
        }
        g.setColor(this.panelRed, this.panelGreen, this.panelBlue);
        g.fillRect(this.padding, this.listY + this.padding, this.viewWidth - 2 * this.padding, this.viewHeight - 2 * this.padding + extraHeight);
        // An empty list shows the loading icon, if loaded, and a centred loading text instead of
        // rows.
        if (this.names.size() <= 0) {
            g.setColor(0, 0, 0);
            if (this.loadingIcon != null) {
                g.drawImage(this.loadingIcon, this.padding + 3, this.offsetY + this.padding + this.itemHeight / 2, Graphics.TOP | Graphics.LEFT);
            }
            g.drawString("Загрузка..", this.viewWidth / 2, this.offsetY + this.padding + this.itemHeight / 2, Graphics.TOP | Graphics.HCENTER);
        }
        // Row i is drawn at listY + (i - scrollTop) * (itemHeight + 4); scrollTop 3, i 5 and
        // itemHeight 20 give listY + 48.
        for (int i = this.scrollTop; i <= last; ++i) {
            // The text shown for a row comes from links, not names.
            String item = this.links.elementAt(i).toString();
            if (i == this.selectedIndex) {
                g.setColor(this.selectedRed, this.selectedGreen, this.selectedBlue);
                g.fillRect(this.padding + 1, this.listY + (i - this.scrollTop) * (this.itemHeight + 4) + this.padding + 1, this.viewWidth - 2 * (this.padding + 1) - 1, this.itemHeight + 1);
                g.setColor(this.selectedBorderRed, this.selectedBorderGreen, this.selectedBorderBlue);
                g.drawRect(this.padding + 1, this.listY + (i - this.scrollTop) * (this.itemHeight + 4) + this.padding + 1, this.viewWidth - 2 * (this.padding + 1) - 1, this.itemHeight + 1);
                g.setColor(0, 0, 0);
                // Text that fits, leaving 25 px for the icon, is centered; longer text is drawn
                // left-aligned after the icon.
                if (g.getFont().stringWidth(item) < this.viewWidth - 2 * (this.padding + 1) - 25) {
                    g.drawString(item, this.viewWidth / 2, this.listY + (i - this.scrollTop) * (this.itemHeight + 4) + g.getFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
                } else {
                    // The offset grows by one per frame and wraps to minus the text width once it
                    // passes that width, so the text comes back from the right; a 150 px text
                    // wraps at 151 to -150.
                    g.drawString(item, this.padding + 25 - this.marqueeOffset, this.listY + (i - this.scrollTop) * (this.itemHeight + 4) + g.getFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                    if (this.marqueeOffset > g.getFont().stringWidth(item)) {
                        this.marqueeOffset = -g.getFont().stringWidth(item);
                    }
                    ++this.marqueeOffset;
                    // Clearing the flag makes the end of this paint ask the canvas for the next
                    // frame.
                    this.repaintPending = false;
                }
            } else {
                g.setColor(this.itemRed, this.itemGreen, this.itemBlue);
                g.fillRect(this.padding + 1, this.listY + (i - this.scrollTop) * (this.itemHeight + 4) + this.padding + 1, this.viewWidth - 2 * (this.padding + 1) - 1, this.itemHeight + 1);
                g.setColor(this.itemBorderRed, this.itemBorderGreen, this.itemBorderBlue);
                g.drawRect(this.padding + 1, this.listY + (i - this.scrollTop) * (this.itemHeight + 4) + this.padding + 1, this.viewWidth - 2 * (this.padding + 1) - 1, this.itemHeight + 1);
                g.setColor(0, 0, 0);
                if (g.getFont().stringWidth(item) < this.viewWidth - 2 * (this.padding + 1) - 25) {
                    g.drawString(item, this.viewWidth / 2, this.listY + (i - this.scrollTop) * (this.itemHeight + 4) + g.getFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
                } else {
                    // Long text on an unselected row is drawn from 25 px in and does not slide.
                    g.drawString(item, this.padding + 25, this.listY + (i - this.scrollTop) * (this.itemHeight + 4) + g.getFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                }
            }
            String type;
            // The type is compared exactly, case included, and picks the icon; any type not
            // listed, the empty one included, gets the generic item icon.
            if ((type = this.types.elementAt(i).toString()).equals("gif") | type.equals("jpeg") | type.equals("jpg") | type.equals("png") | type.equals("bmp")) {
                this.currentIcon = this.imageIcon;
            } else if (type.equals("zip") | type.equals("rar") | type.equals("7z")) {
                this.currentIcon = this.zipIcon;
            } else if (type.equals("mp3") | type.equals("wma") | type.equals("mid") | type.equals("midi") | type.equals("mmf") | type.equals("ogg") | type.equals("wav")) {
                this.currentIcon = this.audioIcon;
            } else if (type.equals("3gp") | type.equals("asf") | type.equals("avi") | type.equals("flv") | type.equals("mp4") | type.equals("mpe") | type.equals("mpeg") | type.equals("mpg") | type.equals("wmv")) {
                this.currentIcon = this.videoIcon;
            } else if (type.equals("jar")) {
                this.currentIcon = this.jarIcon;
            } else if (type.equals("exe")) {
                this.currentIcon = this.exeIcon;
            } else if (type.equals("dir")) {
                this.currentIcon = this.dirIcon;
            } else if (type.equals("loads")) {
                this.currentIcon = this.loadsIcon;
            } else if (type.equals("search")) {
                this.currentIcon = this.searchIcon;
            } else if (type.equals("top")) {
                this.currentIcon = this.topIcon;
            } else if (type.equals("exit")) {
                this.currentIcon = this.exitIcon;
            } else if (type.equals("loading")) {
                this.currentIcon = this.loadingIcon;
            } else {
                this.currentIcon = this.itemIcon;
            }
            // An icon still null is skipped; icons sit 3 px in and 6 px below the row's top.
            if (this.currentIcon != null) {
                g.drawImage(this.currentIcon, this.padding + 3, this.listY + (i - this.scrollTop) * (this.itemHeight + 4) + 6, Graphics.TOP | Graphics.LEFT);
            }
        }
        // While the flag is set the sliding text rests at 0 and no new frame is requested; when it
        // is clear the canvas is asked to repaint at once.
        if (this.repaintPending) {
            this.marqueeOffset = 0;
        } else {
            this.canvas.repaint();
        }
    }

    /**
     * Static setters used by the loader threads; each returns the icon it stored.
     */
    static Image setLoadsIcon(final ItemListView list, final Image icon) {
        return list.loadsIcon = icon;
    }

    static Image setTopIcon(final ItemListView list, final Image icon) {
        return list.topIcon = icon;
    }

    static Image setSearchIcon(final ItemListView list, final Image icon) {
        return list.searchIcon = icon;
    }

    static Image setExitIcon(final ItemListView list, final Image icon) {
        return list.exitIcon = icon;
    }

    static Image setLoadingIcon(final ItemListView list, final Image icon) {
        return list.loadingIcon = icon;
    }

    static Image setImageIcon(final ItemListView list, final Image icon) {
        return list.imageIcon = icon;
    }

    static Image setExeIcon(final ItemListView list, final Image icon) {
        return list.exeIcon = icon;
    }

    static Image setZipIcon(final ItemListView list, final Image icon) {
        return list.zipIcon = icon;
    }

    static Image setItemIcon(final ItemListView list, final Image icon) {
        return list.itemIcon = icon;
    }

    static Image setDirIcon(final ItemListView list, final Image icon) {
        return list.dirIcon = icon;
    }

    static Image setJarIcon(final ItemListView list, final Image icon) {
        return list.jarIcon = icon;
    }

    static Image setVideoIcon(final ItemListView list, final Image icon) {
        return list.videoIcon = icon;
    }

    static Image setAudioIcon(final ItemListView list, final Image icon) {
        return list.audioIcon = icon;
    }
}
