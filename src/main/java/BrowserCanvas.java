/*
 * Draws and drives every screen of a file-browsing client from one full-screen canvas whose
 * current view is the string in screenName, with keyPressed and keyRepeated turning key codes into
 * menu moves, page changes, scrolling and the start of loader objects. Paint first honours a
 * one-shot nextScreen and otherwise falls back to screenName, so key handlers switch screens by
 * setting one of these two strings and calling repaint. The package-level and static accessors let
 * other classes read and write the shared state: the four ItemListView menus, the selected
 * section, subsection and file, the page counters, the file detail strings, the images and the
 * ready flag that gates menu input. init must run before any key event or menu screen, since it
 * builds the menus and caches the screen size. Strings in the form key=value|key=value are split
 * by parseParams into a table plus ordered key and value vectors.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most fields are private and reached from outside through the small get and set methods below,
 * several of which come in pairs of a static form taking the canvas and an instance form.
 */
final class BrowserCanvas extends Canvas {
    
    public String serverUrl = "http://files-portal.example/cserv/";
    
    /**
     * Compared with latestVersion by plain string equality on the update screen, so any difference
     * at all, in either direction, counts as an update being needed; it is also printed on the
     * about screen.
     */
    private String version = "3.0";
    
    HttpClient httpClient = new HttpClient();
    
    /**
     * Page numbers are held as Integer objects and replaced with new Integer instances on each
     * change, never mutated; currentPage starts at 1, is reset to 1 when a subsection is chosen,
     * and is shown with pageCount as the counter in the file list header.
     */
    private Integer currentPage = new Integer(1);
    private Integer pageCount = new Integer(1);
    final Integer getCurrentPage() { return currentPage; }
    final void setPageCount(Integer pageCount) { this.pageCount = pageCount; }
    /**
     * Pixels moved per scroll step on the file details screen: each single press resets it to 5,
     * and each key repeat adds 1 until it reaches 50, so holding a key speeds scrolling up.
     */
    private int scrollStep = 5;
    /**
     * Name of the screen being shown; paint and both key handlers branch on it. It starts on the
     * logo screen, which any key leaves for main_menu.
     */
    public String screenName = "paint_logo";
    /**
     * One-shot transition target: when non-empty, the next paint draws that screen, copies the
     * name into screenName and clears this field. Only the seven names tested at the top of paint
     * draw anything on that pass.
     */
    private String nextScreen = "";
    /**
     * Screen the leave keys of the error screen go back to; each action that starts a loader sets
     * it first, so the user returns to the screen the request came from.
     */
    private String returnScreen = "";
    
    /**
     * Text wrapped into the body of the error screen.
     */
    private String errorText;
    /**
     * The static setters take the canvas explicitly and return the value they assign, so a caller
     * can set and use it in one expression; the instance forms only delegate to them.
     */
    static String setErrorText(final BrowserCanvas canvas, final String errorText) { return canvas.errorText = errorText; }
    final void setErrorText(String errorText) { setErrorText(this, errorText); }
    private String selectedSection;
    private String selectedSubsection;
    private String selectedFile;
    static String getSelectedSection(final BrowserCanvas canvas) { return canvas.selectedSection; }
    final String getSelectedSubsection() { return selectedSubsection; }
    static String getSelectedFile(final BrowserCanvas canvas) { return canvas.selectedFile; }
    /**
     * Scratch label reused by the detail and about screens: its measured width is the x offset of
     * the value printed after it on the same line.
     */
    private String labelText = "";
    /**
     * File detail strings shown on the file_info screen; a null field simply omits its row and
     * takes no vertical space.
     */
    private String comments;
    private String type;
    private String size;
    private String fileRef;
    private String description;
    private String added;
    private String downloaded;
    private String updateUrl;
    private String latestVersion;
    String title;
    private String downloadUrl;
    static String setComments(final BrowserCanvas canvas, final String comments) { return canvas.comments = comments; }
    static String setType(final BrowserCanvas canvas, final String type) { return canvas.type = type; }
    static String setSize(final BrowserCanvas canvas, final String size) { return canvas.size = size; }
    static String setFileRef(final BrowserCanvas canvas, final String fileRef) { return canvas.fileRef = fileRef; }
    static String getFileRef(final BrowserCanvas canvas) { return canvas.fileRef; }
    final String getFileRef() { return getFileRef(this); }
    static String setDescription(final BrowserCanvas canvas, final String description) { return canvas.description = description; }
    static String setAdded(final BrowserCanvas canvas, final String added) { return canvas.added = added; }
    static String setDownloaded(final BrowserCanvas canvas, final String downloaded) { return canvas.downloaded = downloaded; }
    static String setUpdateUrl(final BrowserCanvas canvas, final String updateUrl) { return canvas.updateUrl = updateUrl; }
    static String setLatestVersion(final BrowserCanvas canvas, final String latestVersion) { return canvas.latestVersion = latestVersion; }
    static String setDownloadUrl(final BrowserCanvas canvas, final String downloadUrl) { return canvas.downloadUrl = downloadUrl; }
    
    private Hashtable params = new Hashtable();
    private Hashtable pageParams = new Hashtable();
    private Hashtable cache = new Hashtable();
    private Hashtable resultsCache = new Hashtable();
    final Hashtable getParams() { return params; }
    static Hashtable getPageParams(final BrowserCanvas canvas) { return canvas.pageParams; }
    final void setCache(Hashtable cache) { this.cache = cache; }
    final Hashtable getCache() { return cache; }
    final Hashtable getResultsCache() { return resultsCache; }
    /**
     * Parallel vectors rebuilt on every parseParams call, holding keys and values in the order
     * they appear in the input, repeated keys included.
     */
    Vector keys;
    Vector values;
    /**
     * One text layout shared by the error, about and file detail screens; each use lays it out
     * again with its own position, width, font and text before drawing.
     */
    private TextLayout textView = new TextLayout();
    
    /**
     * The four menu levels: main menu, sections, subsections and the file list of one page. All
     * four are created in init and never reassigned afterwards.
     */
    private ItemListView mainMenu;
    private ItemListView sectionMenu;
    private ItemListView subMenu;
    private ItemListView fileMenu;
    final ItemListView getMainMenu() { return mainMenu; }
    final ItemListView getSectionMenu() { return sectionMenu; }
    static ItemListView getSubMenu(final BrowserCanvas canvas) { return canvas.subMenu; }
    final ItemListView getFileMenu() { return fileMenu; }
    
    /**
     * Images filled in through setters from other classes; each may still be null while loading,
     * and the drawing code checks for null before using any of them.
     */
    private Image logo;
    private Image leftIcon;
    private Image rightIcon;
    private Image centerIcon;
    private Image coverImage;
    final void setLogo(Image logo) { this.logo = logo; }
    final void setLeftIcon(Image leftIcon) { this.leftIcon = leftIcon; }
    final void setRightIcon(Image rightIcon) { this.rightIcon = rightIcon; }
    final void setCenterIcon(Image centerIcon) { this.centerIcon = centerIcon; }
    static Image setCoverImage(final BrowserCanvas canvas, final Image coverImage) { return canvas.coverImage = coverImage; }
    
    /**
     * Body font, first chosen when the logo screen paints; the screens that draw text set it on
     * the Graphics before doing so.
     */
    private Font font;
    private Font headerFont;
    /**
     * Screen size cached once in init; much of the layout code uses these rather than asking the
     * canvas each time.
     */
    private int width;
    private int height;
    /**
     * Vertical shift of the file details content, zero or negative once drawFileInfo has clamped
     * it: key handlers lower it to scroll down and raise it to scroll up.
     */
    private int scrollOffset;
    /**
     * Set by drawFileInfo when the bottom of the drawn content lies within the screen height;
     * while true, scroll-down keys do nothing.
     */
    private boolean contentFits = false;
    /**
     * Set when the offset has reached zero; while true, scroll-up keys do nothing.
     */
    private boolean atTop = false;
    /**
     * Gates navigation and selection on the list screens and the scroll and download keys on the
     * file details screen; the canvas itself changes it only through setReady.
     */
    private boolean ready = false;
    static int setScrollOffset(final BrowserCanvas canvas, final int scrollOffset) { return canvas.scrollOffset = scrollOffset; }
    final void setScrollOffset(int scrollOffset) { setScrollOffset(this, scrollOffset); }
    static boolean setContentFits(final BrowserCanvas canvas, final boolean contentFits) { return canvas.contentFits = contentFits; }
    final void setContentFits(boolean contentFits) { setContentFits(this, contentFits); }
    static boolean setAtTop(final BrowserCanvas canvas, final boolean atTop) { return canvas.atTop = atTop; }
    final void setAtTop(boolean atTop) { setAtTop(this, atTop); }
    static boolean setReady(final BrowserCanvas canvas, final boolean ready) { return canvas.ready = ready; }
    final void setReady(boolean ready) { setReady(this, ready); }
    
    private SlezaMobile midlet;
    static SlezaMobile getMidlet(final BrowserCanvas canvas) { return canvas.midlet; }
    final SlezaMobile getMidlet() { return midlet; }
    
    /**
     * Only stores the midlet; init must still be called before any key event or menu screen,
     * because the menus and cached sizes are created there.
     */
    BrowserCanvas(SlezaMobile instance) {
        midlet = instance;
    }
    
    /**
     * Starts three image loader threads that run concurrently with painting, so images can arrive
     * after the first frames; that is why the logo and icon drawing tests for null.
     */
    final void init() {
        setFullScreenMode(true);
        
        LogoLoader logoLoader = new LogoLoader(this);
        new Thread(logoLoader).start();
        
        ButtonImageReloader reloader = new ButtonImageReloader(this);
        new Thread(reloader).start();
        
        ButtonImageLoader buttonLoader = new ButtonImageLoader(this);
        new Thread(buttonLoader).start();
        
        width = getWidth();
        height = getHeight();
        // Only fileMenu gets an offsetY and only mainMenu gets extra padding; the section and
        // subsection menus keep the ItemListView defaults.
        fileMenu = new ItemListView();
       
       fileMenu.init(this);
       fileMenu.offsetY = 20;
       
       subMenu = new ItemListView();
       subMenu.init(this);
       
       sectionMenu = new ItemListView();
       sectionMenu.init(this);
       
       mainMenu = new ItemListView();
       mainMenu.init(this);
       mainMenu.padding = 4;
       // keyPressed compares this menu's getSelectedName() with loads, top, search, about and
       // exit, and drawFilePage and the file list back key test for loads and search, so these ids
       // must stay in step with those tests.
       mainMenu.addItem("loads", "Загрузки", "loads");
       mainMenu.addItem("top", "Топ файлов", "top");
       mainMenu.addItem("search", "Поиск", "search");
       mainMenu.addItem("about", "О программе", "about");
       mainMenu.addItem("exit", "Выход", "exit");
    }
    
    /**
     * Drops the canvas's references to all five images so they can be garbage collected; a later
     * paint then takes the null branches, such as the loading text on the logo screen.
     */
    final void releaseImages() {
       try {
           logo = null;
           centerIcon = null;
          leftIcon = null;
           logo = null;
           rightIcon = null;
           coverImage = null;
       }
       catch (Exception e) {
           throw new IllegalStateException(e.getMessage());
       }
    }

    /**
     * Screen selection happens in two steps: a pending nextScreen wins and is consumed, otherwise
     * screenName chooses the screen. A name found in neither chain, such as loading, draws nothing
     * on that pass.
     */
    protected final void paint( Graphics g ) {
     if (nextScreen.length() > 0 ) {
       screenName = nextScreen;
       if (nextScreen.equals("main_menu"))
           drawMainMenu( g );
       else if ( nextScreen.equals("main_sec") )
           drawMainSection( g );
       else if ( nextScreen.equals("sec_menu") )
           drawSecMenu( g );
       else if ( nextScreen.equals("filepage") ) 
           drawFilePage( g );
       else if ( nextScreen.equals("file_info") )
           drawFileInfo( g );
       else if (nextScreen.equals("search"))
           drawSearch(g);
       else if (nextScreen.equals("about"))
           drawAbout(g);
       // Clearing here makes the transition one-shot; following repaints go through screenName,
       // which now holds the same name.
       nextScreen = "";
       return;
     } //end nextScreen > 0 
      
      // Error screen: a centred title at the top, the left soft key, and errorText wrapped in a
      // box 20 pixels in from each side starting at y 40.
      if ( screenName.equals("error") ) {
          clearScreen( g );
          g.setColor( 200, 0, 0 );
          g.drawString( "Ошибка!\n", getWidth() / 2, 10, Graphics.HCENTER | Graphics.TOP );
          g.setColor( 0, 0, 0 );
          drawSoftKey( g, "Назад", 0 );
          textView.layout( 20, 40, width - 40, 0, Font.SIZE_MEDIUM, Font.STYLE_PLAIN, Font.FACE_SYSTEM, g, errorText );
          textView.setHeight( height - 40 );
          textView.draw();
      }
      else if (screenName.equals("paint_logo")) {
                  
       g.setColor(255, 255, 255);
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
         String txt = "Нажмите любую клавишу";
         // The prompt is drawn in the system face's large size. If it is wider than the screen,
         // it falls back to the small size.
         font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
         if (font.stringWidth(txt) > width)
             font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
         g.setFont(font);
         g.setColor(13, 36, 201);
         
         // A null logo means the loader thread has not delivered it yet or releaseImages dropped
         // it; placeholder text is drawn and paint returns early.
         if (logo == null) {
             g.setColor(0, 0, 0);
             g.drawString("Загрузка..", width / 2, (height - font.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
             g.drawString(txt, width / 2, height / 2 + 20, Graphics.HCENTER | Graphics.TOP);
             return;
         }
        
          // The logo is centred 20 pixels above the middle and the prompt is placed by the logo's
          // height: on a 240x320 screen with a 100 pixel logo, the logo spans y 90 to 190 and the
          // prompt's top is at 160 + 100 - 10 = 250.
          g.drawImage(logo, width / 2, height / 2 - 20, Graphics.HCENTER | Graphics.VCENTER);
          g.drawString(txt, width / 2, height / 2 + logo.getHeight() - 10, Graphics.HCENTER | Graphics.TOP);
      }
      else if ( screenName.equals("main_menu") ) {
          drawMainMenu( g );
      } 
      else if ( screenName.equals("main_sec") ) {
          drawMainSection( g );
      }
      else if ( screenName.equals("sec_menu") ) {
          drawSecMenu( g );
      }
      else if ( screenName.equals("filepage") ) {
          drawFilePage( g );
      }
      else if ( screenName.equals("file_info") ) {
          drawFileInfo( g );
      }
      else if ( screenName.equals("search")) {
          drawSearch( g );
      }
      else if ( screenName.equals("search_result")) {
          // Painting this screen starts one PageLoader; the screen turns to "loading" at once, so
          // a repaint before the loader runs starts no second one.
          screenName = "loading";
          PageLoader pageLoad = new PageLoader( this );
          pageLoad.start();
      }
      else if ( screenName.equals("about")) {
          drawAbout( g );
      }
      else if ( screenName.equals("obnovlenie")) {
          // The update screen compares the built-in version with latestVersion, which only
          // setLatestVersion assigns; the right soft key offering the update appears only when
          // they differ, the same test keyPressed uses before opening updateUrl.
          clearScreen( g );
          drawHeader( g, "Обновление программы");
          g.setColor( 0, 0, 0 );
          g.drawString( "Ваша версия: " + version, 10, 30, Graphics.LEFT | Graphics.TOP );
          g.drawString( "Последняя версия: " + latestVersion, 10, 50, Graphics.LEFT | Graphics.TOP );
          drawSoftKey( g, "Назад", 0 );
          
          if ( !version.equals( latestVersion ) ) {
              g.drawString( "Требуется обновление!", 10, 70, Graphics.LEFT | Graphics.TOP );
              drawSoftKey( g, "Обновить", 1 );
          } else
              g.drawString( "Обновление не требуется.", 10, 70, Graphics.LEFT | Graphics.TOP );
      }
     
    }
    
    /**
     * Label and value pairs share a line: the label is drawn in one colour and the value starts at
     * the label's measured width. Rows are one font height plus 5 pixels apart, so with a 16 pixel
     * font the rows sit at y 35 and 56 and the wrapped text block starts at 77.
     */
    private void drawAbout(Graphics g) {
        clearScreen( g );
        g.setFont( font );
        drawHeader( g, "О программе");
        
        int firstLineY = 35;
        int fontPadding = 5;
        int lineHeight = g.getFont().getHeight() + fontPadding;
        g.setColor( 85, 125, 162 );
        labelText = "Автор: ";
        g.drawString( labelText, 5, firstLineY, Graphics.LEFT | Graphics.TOP );
        g.setColor( 0, 19, 140 );
        g.drawString( "Иван Петров", 5 + g.getFont().stringWidth( labelText ), firstLineY, Graphics.LEFT | Graphics.TOP );
        
        firstLineY += lineHeight;
        g.setColor( 85, 125, 162 );
        labelText = "Версия: ";
        g.drawString( labelText, 5, firstLineY, Graphics.LEFT | Graphics.TOP );
        g.setColor( 0, 19, 140 );
        g.drawString( version, 5 + g.getFont().stringWidth( labelText ), firstLineY, Graphics.LEFT | Graphics.TOP );
        
        textView.layout( 5, firstLineY + lineHeight, width - 5 - 10, 0, Font.SIZE_SMALL, Font.STYLE_PLAIN, Font.FACE_MONOSPACE, g,
" Программа - клиент сайта files-portal.example, позволяет качать любые загрузки с этого сайта.");
        // Unlike the file details text, which is sized by getTextHeight(), this block gets a fixed
        // 300 pixel height.
        textView.setHeight( 300 );
        textView.draw();
        drawSoftKey( g, "Назад", 0 );
        drawSoftKey( g, "Обновить", 1 );
    }
    
    /**
     * Clears only the current clip rectangle to white, so a partial repaint leaves the rest of the
     * screen untouched.
     */
    private static void clearScreen( Graphics g ) {
        g.setColor( 255, 255, 255 );
        g.fillRect( g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() );
    }
    
    /**
     * kind selects the slot: 0 bottom left, 1 bottom right, 2 bottom centre; any other value draws
     * nothing. Positions come from the clip's width and height, which equal the screen size on the
     * full repaints this class requests.
     */
    private void drawSoftKey( Graphics g, String label, int kind ) {
        g.setColor( 41, 3, 80 );
        g.setFont( font );
        if ( kind == 0 ) {
          if (leftIcon != null )
              g.drawImage( leftIcon, 0, g.getClipHeight(), Graphics.LEFT | Graphics.BOTTOM );
          g.drawString( label, 3, g.getClipHeight() - 3, Graphics.LEFT | Graphics.BOTTOM );
        }
        if ( kind == 1 ) {
          if ( rightIcon != null )
              g.drawImage( rightIcon, g.getClipWidth(), g.getClipHeight(), Graphics.RIGHT | Graphics.BOTTOM );
          g.drawString( label, g.getClipWidth() - 3, g.getClipHeight() - 3, Graphics.RIGHT | Graphics.BOTTOM );
        }
        if ( kind == 2 ) {
          if ( centerIcon != null )
              g.drawImage( centerIcon, g.getClipWidth() / 2, g.getClipHeight(), Graphics.HCENTER | Graphics.BOTTOM );
          g.drawString( label, g.getClipWidth() / 2, g.getClipHeight() - 3, Graphics.HCENTER | Graphics.BOTTOM );
        }
    }
    
    /**
     * Lays out the details top to bottom with a running y that starts at 5 plus scrollOffset; each
     * row is drawn only if its top is no more than one row above the screen, and each present
     * field advances y whether drawn or not. The final y decides contentFits, which the key
     * handlers use to stop scrolling down.
     */
    private void drawFileInfo( Graphics g ) {
        clearScreen( g );
        g.setColor( 0, 19, 140 );
        g.setFont( font );
        
        // An offset at or above zero is reset to zero and marks the top as reached, so scrolling
        // up can never push the content below its resting place.
        if ( scrollOffset >= 0 ) {
         atTop = true;
         scrollOffset = 0;
      }
         int firstLineY = 5;
         int fontPadding = 5;
         int lineHeight = g.getFont().getHeight() + fontPadding;
         firstLineY += scrollOffset;
         g.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM ) );
         // lineHeight is recomputed for the bold title font here and again for the body font after
         // the title, since the two fonts may differ in height.
         lineHeight = g.getFont().getHeight() + fontPadding;
         // Worked case: with a 16 pixel title font lineHeight is 21; at scrollOffset -30 the
         // title's y is -25, below -21, so the title is skipped, while the next row at y -4 is
         // still drawn.
         if ( firstLineY >= -lineHeight ) {
            g.drawString( fileMenu.getSelectedLink(), getWidth() / 2, firstLineY, Graphics.HCENTER | Graphics.TOP );
         }
         g.setFont( font );
         firstLineY += lineHeight;
         lineHeight = g.getFont().getHeight() + fontPadding;


        // Both sides of the & are always evaluated; the row is drawn only when the field is
        // present and still at least partly visible, while the advance below depends only on
        // presence.
        if ( ( type != null ) & ( firstLineY >= -lineHeight ) ) {
           g.setColor( 85, 125, 162 );
           labelText = "Тип: ";
           g.drawString( labelText, 5, firstLineY, Graphics.LEFT | Graphics.TOP );
           g.setColor( 0, 19, 140 );
           g.drawString( type, 5 + g.getFont().stringWidth( labelText ), firstLineY, Graphics.LEFT | Graphics.TOP );
        }
        if ( type != null )
           firstLineY += lineHeight;

        if ( ( size != null ) & ( firstLineY >= -lineHeight ) ) {
           g.setColor( 85, 125, 162 );
           labelText = "Размер: ";
           g.drawString( labelText, 5, firstLineY, Graphics.LEFT | Graphics.TOP );
           g.setColor( 0, 19, 140 );
           g.drawString( size + " Кбайт", 5 + g.getFont().stringWidth( labelText ), firstLineY, Graphics.LEFT | Graphics.TOP );
        }
        if ( size != null )
           firstLineY += lineHeight;

        if ( ( downloaded != null ) & ( firstLineY >= -lineHeight ) ) {
           g.setColor( 85, 125, 162 );
           labelText = "Скачано: ";
           g.drawString( labelText, 5, firstLineY, Graphics.LEFT | Graphics.TOP );
           g.setColor( 0, 19, 140 );
           g.drawString( downloaded, 5 + g.getFont().stringWidth( labelText ), firstLineY, Graphics.LEFT | Graphics.TOP );
        }
        if ( downloaded != null )
           firstLineY += lineHeight;

        if ( ( added != null ) & (firstLineY >= -lineHeight) ) {
           g.setColor( 85, 125, 162 );
           labelText = "Добавил: ";
           g.drawString( labelText, 5, firstLineY, Graphics.LEFT | Graphics.TOP );
           g.setColor( 0, 19, 140 );
           g.drawString( added, 5 + g.getFont().stringWidth( labelText ), firstLineY, Graphics.LEFT | Graphics.TOP );
        }        
        if ( added != null )
           firstLineY += lineHeight;
        // The cover image has its own visibility test based on its height, and takes up its height
        // plus one line.
        if ( coverImage != null ) {
            if ( firstLineY >= -coverImage.getHeight() )
               g.drawImage( coverImage, width / 2, firstLineY, Graphics.HCENTER | Graphics.TOP );
            firstLineY += lineHeight + coverImage.getHeight();
        }
        
        // Section headings use a bold monospace font; the description and comment bodies are laid
        // out at their full measured height so the whole text is drawn, and y then moves past it
        // plus one line.
        headerFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
        g.setFont( headerFont );
        if ( description != null ) {
           g.drawString( "Описание: ", 5, firstLineY, Graphics.LEFT | Graphics.TOP );
           g.setFont( font );
           firstLineY += lineHeight;
           textView.layout( 10, firstLineY, getWidth() - 20, 10, Font.SIZE_SMALL, Font.STYLE_PLAIN, Font.FACE_PROPORTIONAL, g, description );
           textView.setHeight( textView.getTextHeight() );
           textView.draw();
           firstLineY += textView.getTextHeight() + lineHeight;
        }

        if ( comments != null ) {
           g.setFont( headerFont );
           g.drawString( "Комментарии: ", 5, firstLineY, Graphics.LEFT | Graphics.TOP );
           g.setFont( font );
           firstLineY += lineHeight;
           textView.layout( 10, firstLineY, getWidth() - 20, 10, Font.SIZE_SMALL, Font.STYLE_PLAIN, Font.FACE_PROPORTIONAL, g, comments );
           textView.setHeight( textView.getTextHeight() );
           textView.draw();
           firstLineY += textView.getTextHeight() + lineHeight;
        }
        //the custom line
        g.setColor( 175, 149, 224 );
        g.drawLine( 5, firstLineY, width - 5, firstLineY );
        firstLineY += lineHeight;
        
        // Example: content ending at y 350 on a 320 pixel screen leaves contentFits false, so
        // scroll-down keys work; after scrolling by 30 it ends at 320 and contentFits turns true,
        // stopping further scrolling down.
        int textHeight = firstLineY;
        //контент уместился?
        if ( textHeight <= height  )
          contentFits = true;
        else
          contentFits = false;  
        
        // The 20 pixel bar is painted after the content, covering whatever has scrolled under the
        // soft key labels.
        g.setColor( 255, 225, 255 );
        g.fillRect( 0, height - 20, width, 20 );
        drawSoftKey( g, "Назад", 0 );
        drawSoftKey( g, "Скачать", 1 );
    }
    
    private static void drawHeader( Graphics g, String title ) {
        g.setColor( 0, 0, 0 );
        g.drawString( title, 10, 3, Graphics.LEFT | Graphics.TOP );
    }
    
    /**
     * The header shows the page counter and subsection only when the list came from the loads
     * entry; otherwise it shows the main menu entry's link text. The right soft key shows which
     * page moves are possible: both on page 2 of 3, only forward on page 1 of 3, only back on page
     * 3 of 3, and none on a single page.
     */
    private void drawFilePage( Graphics g ) {
        clearScreen( g );
        g.setColor( 0, 0, 0 );
        String pageHeader = null;
        if ( mainMenu.getSelectedName().equals("loads") )
           pageHeader = "Стр " + currentPage + "/" + pageCount + " " + subMenu.getSelectedLink();
        else    
           pageHeader = mainMenu.getSelectedLink();
        
        drawHeader( g, pageHeader );
        
        // The list gets the clip height minus 40, leaving room for the header and the soft key
        // row.
        fileMenu.viewHeight = g.getClipHeight() - 40;
        fileMenu.paint( g );
        
        drawSoftKey( g, "Назад", 0 );
        if ( ( currentPage.intValue() < pageCount.intValue() ) & ( currentPage.intValue() > 1 ) )
           drawSoftKey( g, "<4 6>", 1 );
        else if ( currentPage.intValue() < pageCount.intValue() )
           drawSoftKey( g, "   6>", 1 );
        else if ( currentPage.intValue() > 1 )
           drawSoftKey( g, "<4   ", 1 );

        drawSoftKey( g, "Ок", 2 );
    }

    /**
     * The main menu screen has no header or soft keys; the menu draws itself.
     */
    private void drawMainMenu( Graphics g ) {
        clearScreen( g );
        mainMenu.paint( g );
    }
   
    private void drawMainSection( Graphics g ) {
        clearScreen( g );
        // Minus 20 for the soft key row only, since this screen draws no header.
        sectionMenu.viewHeight = g.getClipHeight() - 20;
        sectionMenu.paint( g );
        drawSoftKey( g, "Назад", 0 );
        drawSoftKey( g, "Ок", 2 );
        
    }
   
    /**
     * Shows the current contents of the midlet's search_area and a hint above the box; the text
     * itself is typed on that separate displayable, which the select keys in keyPressed open.
     */
    private void drawSearch( Graphics g ) {
        clearScreen( g );
        drawHeader( g, "Поиск файлов" );
        int boxY = 100;
        String hintText = "Введите слово для поиска";
        
        g.setColor( 0, 0, 0 );
        // Box 30 pixels high with a 30 pixel margin on each side; the hint's bottom edge sits 10
        // pixels above it.
        g.drawRect( 30, boxY, width - 60, 30 );
        
        Font inputFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL );
        
        g.setFont( inputFont );
        g.drawString( midlet.search_area.getString(), width / 2, boxY + 5, Graphics.HCENTER | Graphics.TOP );
        g.setColor( 116, 3, 237 );
        g.drawString( hintText, 30, boxY - 10, Graphics.BOTTOM | Graphics.LEFT );
        
       drawSoftKey( g, "Назад", 0 );
       drawSoftKey( g, "Ок", 2 );
    }
    
    /**
     * Same layout as drawMainSection, applied to the subsection menu.
     */
    private void drawSecMenu( Graphics g ) {
        clearScreen( g );
        subMenu.viewHeight = g.getClipHeight() - 20;
        subMenu.paint( g );
        drawSoftKey( g, "Назад", 0 );
        drawSoftKey( g, "Ок", 2 );
        
        
    }
    
    /**
     * Key codes are grouped in fixed sets reused across screens: one set moves to the next item,
     * one to the previous, one selects, one leaves the screen and one triggers the screen's
     * right-side action. Most screen blocks end in a return; on the lists below the main menu,
     * navigation and selection need ready, while the leave keys always work.
     */
    protected final void keyPressed( int i ) {
     // Any key at all leaves the logo screen, even while the logo is still loading.
     if ( screenName.equals("paint_logo") ) {
         screenName = "main_menu";
         repaint();
         return;
     }
     //main menu
     if ( screenName.equals("main_menu")) {
         if ((i == 6) | (i == 5) | (i == '8') | (i == '6') | (i == -60) | (i == -62) | (i == -2) | (i == -4)) {
             mainMenu.selectNext();               
             repaint();
             return;
         }   
         else if ((i == 1) | (i == 2) | (i == '2') | (i == '4') | (i == -59) | (i == -61) | (i == -1) | (i == -3)) {
             mainMenu.selectPrevious();                
             repaint();
             return;
         }   
         else if ((i == 8) | (i == '5') | (i == -5) | (i == -26) | (i == -20)) { 
                String link = mainMenu.getSelectedName();
                // Set before branching, so the error screen's leave keys lead back to the main
                // menu whichever loader below was started.
                returnScreen = "main_menu";
                if (link.equals("exit")) {
                  // Exit runs AppDestroyer on a new thread rather than inside the key callback.
                  AppDestroyer destroyer = new AppDestroyer( this );
                  new Thread( destroyer ).start();
                  return;
                }
                else if (link.equals("loads")) {
                  // Loads and top each start a loader object; search and about only switch the
                  // screen name and repaint.
                  MainLoader mainLoad = new MainLoader( this );
                  mainLoad.start();
                  return;
                }
                else if (link.equals("top")) {
                  PageLoader pageLoad = new PageLoader( this );
                  pageLoad.start();
                  return;
                }
                else if (link.equals("search")) {
                  screenName = "search";  
                  repaint();
                  return;
                }
                else if (link.equals("about")) {
                  screenName = "about";
                  repaint();
                  return;
                }
          }
          // Keys outside the three sets still cause a repaint.
          repaint();
          return;
        } //end main_menu
     
                
        //main section
         if ( screenName.equals("main_sec")) {
             // While ready is false, navigation and selection are ignored here, but the leave keys
             // below still work.
             if (ready) {
            if((i == 6) | (i == 5) | (i == '8') | (i == '6') | (i == -60) | (i == -62) | (i == -2) | (i == -4))
                sectionMenu.selectNext();
            if((i == 1) | (i == 2) | (i == '2') | (i == '4') | (i == -59) | (i == -61) | (i == -1) | (i == -3))
                sectionMenu.selectPrevious();
            if((i == 8) | (i == '5') | (i == -5) | (i == -26) | (i == -20)) {
                // The chosen section is stored before SectionLoader starts and is exposed through
                // getSelectedSection.
                selectedSection = sectionMenu.getSelectedName();
                SectionLoader getSection = new SectionLoader( this );
                getSection.start();
                repaint();
                return;
                
            }
         }
         if ( (i == -6) | (i == -21) | (i == '1') | (i == 'i') | (i == 21) | (i == -202) ) {
             
             
             returnScreen = "main_sec";
             // Leaving goes through nextScreen, so the main menu is drawn once via the one-shot
             // path and then stays in screenName.
             nextScreen = "main_menu";
             repaint();
             return;
         }   
         repaint();
         return;
        } //end main_sec
         
         //sec_menu
         if ( screenName.equals("sec_menu")) {
             if (ready) {
            if((i == 6) | (i == 5) | (i == '8') | (i == '6') | (i == -60) | (i == -62) | (i == -2) | (i == -4))
                subMenu.selectNext();               
            if((i == 1) | (i == 2) | (i == '2') | (i == '4') | (i == -59) | (i == -61) | (i == -1) | (i == -3))
                subMenu.selectPrevious();              
            if((i == 8) | (i == '5') | (i == -5) | (i == -26) | (i == -20)) {
                // A new subsection always starts at page 1, set before PageLoader starts so the
                // counter already holds 1 by then.
                currentPage = new Integer( 1 );
                returnScreen = "sec_menu";
                selectedSubsection = subMenu.getSelectedName(); 
                PageLoader pageLoad = new PageLoader( this );
                pageLoad.start();
                repaint();
                return;
            }
         }
         if ( (i == -6) | (i == -21) | (i == '1') | (i == 'i') | (i == 21) | (i == -202) ) {
             
             returnScreen = "sec_menu";
             nextScreen = "main_sec";
             repaint();
             return;
         }   
         repaint();
         return;
        } //end sec_menu
        
         //filepage
         if ( screenName.equals("filepage")) {
             if (ready) {
            // On the file list the vertical set is narrower: codes 5, '6', -62 and -4 turn the
            // page forward and 2, '4', -61 and -3 turn it back, instead of moving the selection.
            if( ( i == 6 ) | ( i == '8' ) | ( i == -60 ) | ( i == -2 ) )
                fileMenu.selectNext();               
            if( ( i == 1 ) | ( i == '2' ) | ( i == -59 ) | ( i == -1 ) )
                fileMenu.selectPrevious();              
            // Page moves are bounded by 1 and pageCount and do not return, so control continues
            // through the remaining tests to the final repaint.
            if( ( i == 5 ) | ( i == '6' ) | ( ( i == -62 ) | ( i == -4 ) ) )
               if ( currentPage.intValue() < pageCount.intValue() ) {
                  currentPage = new Integer( currentPage.intValue() + 1 );
                  PageLoader pageLoad = new PageLoader( this );
                  pageLoad.start();
                  repaint();
               }            
            if( ( i == 2 ) | ( i == '4' ) | ( i == -61 ) | ( i == -3 ) )
               if ( currentPage.intValue() > 1 ) {
                  currentPage = new Integer( currentPage.intValue() - 1 );
                  PageLoader pageLoad = new PageLoader( this );
                  pageLoad.start();
                  repaint();
               }            
            // Selecting on an empty list does nothing, so no file name is read from it.
            if( ( ( i == 8 ) | ( i == '5' ) | ( i == -5 ) | ( i == -26 ) | ( i == -20 ) ) & !fileMenu.isEmpty() ) {
               returnScreen = "filepage";
               selectedFile = fileMenu.getSelectedName();   
               FileInfoLoader getFileInfo = new FileInfoLoader( this );
               getFileInfo.start();
               
               repaint();
               return;
            }
         }    
         if ( (i == -6) | (i == -21) | (i == '1') | (i == 'i') | (i == 21) | (i == -202) ) {
             
             
             // Leaving the file list goes to the screen that led to it, judged by the main menu
             // entry: subsections for loads, search for search, otherwise the main menu.
             returnScreen = "sec_menu";
             if (mainMenu.getSelectedName().equals("loads"))
             nextScreen = "sec_menu";
             else if (mainMenu.getSelectedName().equals("search"))
             nextScreen = "search";
             else
             nextScreen = "main_menu";
             repaint();
             return;
         }    
         repaint();
         return;
        } //end filepage
        
         //file_info
         if ( screenName.equals("file_info")) {
          // Leave keys are tested before ready, so the user can always back out to the file list.
          if ( (i == -6) | (i == -21) | (i == '1') | (i == 'i') | (i == 21) | (i == -202) ) {
             
             returnScreen = "file_info";
             nextScreen = "filepage";
             repaint();
             return;
         }  
          else if (ready) {
             // Download hands downloadUrl to the platform; a ConnectionNotFoundException is only
             // printed, and although there is no return, the scroll tests below use other codes.
             if ((i == -7) | (i == 'j') | (i == '3') | (i == 22) | (i  == -22))
                 try {
                      midlet.platformRequest( downloadUrl );
                  }
                  catch ( ConnectionNotFoundException e ) {
                      e.printStackTrace();
                  }   
           if( ( i == 6 ) | ( i == 5 ) | ( i == '8' ) | ( i == '6' ) | ( i == -60 ) | ( i == -62 ) | (i == -2) ) {
               // A single press resets the step to 5, ending any speed-up built by key repeats.
               scrollStep = 5;
               if (!contentFits) {
                   // Lowering the offset moves the content up; it is allowed only while the
                   // content does not fit, and it clears atTop.
                   scrollOffset -= scrollStep;
                   atTop = false;
               }   
               
               repaint();
               return;

            }
            else if ( ( i == 1 ) | ( i == 2 ) | ( i == '2' ) | ( i == '4' ) | ( i == -59 ) | ( i == -61 ) | ( i == -1 ) ) {
               scrollStep = 5;
               
               if (!atTop) {
                   // Raising the offset moves the content down; contentFits is cleared so a
                   // following scroll-down press works before the next paint recomputes it.
                   scrollOffset += scrollStep;
                   contentFits = false;
               }    
               repaint();
               return;
            }
            
          } //end ready  
        } //end file_info    
      
        // Leave keys on the error screen return to returnScreen through the one-shot path.
        if (screenName.equals("error")) 
          if ( ( i == -6 ) | ( i == -21 ) | ( i == '1' ) | ( i == 'i' ) | ( i == 21 ) | ( i == -202 ) ) {
             nextScreen = returnScreen;
             repaint();
             return;
            }    
            if (screenName.equals("search")) {
                
                if ((i == -6) | (i == -21) | (i == '1') | (i == 'i') | (i == 21) | (i == -202))  {
                    nextScreen = "main_menu";
                    repaint();
                    return;
                }
                else if ((i == 8) | (i == '5') | (i == -5) | (i == -26) | (i == -20)) {
                    // Select makes the midlet's search_area the current displayable and the midlet
                    // its command listener, so the search text is entered outside this canvas.
                    SlezaMobile.display.setCurrent(midlet.search_area);
                    midlet.search_area.setCommandListener( midlet );
                }    
            }    
            if (screenName.equals("about")) {
                if ((i == -6) | (i == -21) | (i == '1') | (i == 'i') | (i == 21) | (i == -202))  {
                    nextScreen = "main_menu";
                    repaint();
                    return;
                }
                if ((i == -7) | (i == 'j') | (i == '3') | (i == 22) | (i == -22)) {
                    // The action key on the about screen starts UpdateChecker.
                    UpdateChecker updateCheck = new UpdateChecker( this );
                    updateCheck.start();
                }    
            }
            if (screenName.equals("obnovlenie")) {
                if ((i == -6) | (i == -21) | (i == '1') | (i == 'i') | (i == 21) | (i == -202))  {
                    nextScreen = "about";
                    repaint();
                    return;
                }
                // The update link is opened only when the versions differ, the same test paint
                // uses to show the update soft key.
                if ((i == -7) | (i == 'j') | (i == '3') | (i == 22) | (i == -22))
                  if ( !version.equals( latestVersion ) )
                    try {
                        midlet.platformRequest( updateUrl );
                    }     
                    catch ( ConnectionNotFoundException e ) {
                        e.printStackTrace();
                        return;
                    }
            }        
    }

    /**
     * Held keys repeat navigation on the four list screens, gated by ready, and scroll the file
     * details. Repeated scrolling adds 1 to scrollStep before each move, up to 50: after a press
     * at 5, three repeats move 6, 7 and 8 pixels, and the step stays at 50 once reached.
     */
    protected final void keyRepeated( int keyCode ) {
        if (screenName.equals("main_menu"))
          if (ready) {
            if ((keyCode == 6) | (keyCode == 5) | (keyCode == '8') | (keyCode == '6') | (keyCode == -60) | (keyCode == -62) | 
                (keyCode == -2) | (keyCode == -4))
             {mainMenu.selectNext(); repaint(); return;}       
            else if ((keyCode == 1) | (keyCode == 2) | (keyCode == '2') | (keyCode == '4') | (keyCode == -59) | (keyCode == -61) | 
                    (keyCode == -1) | (keyCode == -3))
            {mainMenu.selectPrevious(); repaint(); return;}
          } 
          
          if (screenName.equals("main_sec"))
          if (ready) {
            if ((keyCode == 6) | (keyCode == 5) | (keyCode == '8') | (keyCode == '6') | (keyCode == -60) | (keyCode == -62) | 
                (keyCode == -2) | (keyCode == -4))
             {sectionMenu.selectNext(); repaint(); return;}       
            else if ((keyCode == 1) | (keyCode == 2) | (keyCode == '2') | (keyCode == '4') | (keyCode == -59) | (keyCode == -61) | 
                    (keyCode == -1) | (keyCode == -3))
            {sectionMenu.selectPrevious(); repaint(); return;}
          }  

            if (screenName.equals("sec_menu"))
            if (ready) {
            if ((keyCode == 6) | (keyCode == 5) | (keyCode == '8') | (keyCode == '6') | (keyCode == -60) | (keyCode == -62) | 
                (keyCode == -2) | (keyCode == -4))
             {subMenu.selectNext(); repaint(); return;}       
            else if ((keyCode == 1) | (keyCode == 2) | (keyCode == '2') | (keyCode == '4') | (keyCode == -59) | (keyCode == -61) | 
                    (keyCode == -1) | (keyCode == -3))
            {subMenu.selectPrevious(); repaint(); return;}
            }     
                  
              if (screenName.equals("filepage"))
              if (ready) {
            // On the file list only the vertical codes repeat; page turns need separate presses.
            if ((keyCode == 6) | (keyCode == '8') | (keyCode == -60) | (keyCode == -2))
             {fileMenu.selectNext(); repaint(); return;}       
            else if ((keyCode == 1) | (keyCode == '2') | (keyCode == -59) | (keyCode == -1))
            {fileMenu.selectPrevious(); repaint(); return;}
              }
                
                if (screenName.equals("file_info"))
                  {
            if ((keyCode == 6) | (keyCode == 5) | (keyCode == '8') | (keyCode == '6') | (keyCode == -60) | (keyCode == -62) | 
                (keyCode == -2))
             {
                if (scrollStep < 50) scrollStep++;
                if (!contentFits) {
                   scrollOffset -= scrollStep;
                   atTop = false;
                }
                repaint(); return;}       
            else if ((keyCode == 1) | (keyCode == 2) | (keyCode == '2') | (keyCode == '4') | (keyCode == -59) | 
                    (keyCode == -61) | (keyCode == -1))
            {    
                if (scrollStep < 50) scrollStep++;
                if (!atTop) {
                   scrollOffset += scrollStep;
                   contentFits = false;
                }    
            repaint(); return;
            }
              }
        
    }

    // Parses "key=value|key=value" data, filling keys and values in order.
    final Hashtable parseParams( String data ) {
        // Walks the separators with pos on the current '|': for a=1|b=2|c=3 the first pass takes 0
        // to 3 as a=1, the second skips the separator at 3 and takes 4 to 7 as b=2, and the last
        // takes everything after 7 as c=3, ending the loop with pos -1.
        Hashtable table = new Hashtable();
        int pos = 0;
        keys = new Vector();
        values = new Vector();
        // An empty string yields an empty table and empty vectors; a null would throw on equals.
        if ( !data.equals("") ) {
            String pair = "";
            while ( pos != -1 ) {
                // Searching from pos + 1 keeps the '|' at pos from being found again.
                int next = data.indexOf( '|', pos + 1 );
                if ( next != -1 ) {
                    if ( pos > 0 )
                        pos++;
                    pair = data.substring( pos, next );
                    pos = next;
                }
                if ( next == -1 ) {
                    pair = data.substring( pos + 1 );
                    pos = -1;
                }
                // Pairs with an empty key, or with no '=', are dropped; a repeated key keeps its
                // last value in the table but appears every time in keys and values.
                String[] keyValue = splitPair( pair );
                if ( !keyValue[0].equals("") ) {
                    table.put( keyValue[0], keyValue[1] );
                    keys.addElement( keyValue[0] );
                    values.addElement( keyValue[1] );
                }
            }
        }
        return table;
    }

    /**
     * Static form delegating to the instance method, so it too replaces the canvas's keys and
     * values.
     */
    static Hashtable parseParams(final BrowserCanvas canvas, final String data) {
        return canvas.parseParams(data);
    }

    /**
     * Splits at the first '=', so a value may itself contain '='; k= gives an empty value, and an
     * empty pair or one with no '=' gives two empty strings.
     */
    private static String[] splitPair( String pair ) {
        String[] keyValue = { "", "" };
        int eq;
        if ( !pair.equals("") && ( eq = pair.indexOf("=") ) != -1 ) {
            keyValue[0] = pair.substring( 0, eq );
            keyValue[1] = pair.substring( eq + 1 );
        }
        return keyValue;
    }

    // Returns the lower-case extension after the last dot, or "" if there is none.
    final String getFileExtension( String fileName ) {
        // Lower-cases first, so Song.MP3 gives mp3; a.b.c gives c because the scan runs from the
        // end.
        String lower = fileName.toLowerCase();
        int dotPos = 0;
        // The loop stops at n > 0, so a dot at index 0 is never seen: ".jar" gives "" and "x.jar"
        // gives "jar". After the first dot from the right is found, later passes do nothing.
        for ( int n = lower.length() - 1; n > 0; n-- ) {
            if ( dotPos <= 0 ) {
                String ch = String.valueOf( lower.charAt( n ) );
                if ( ch.equals(".") )
                    dotPos = n;
            }
        }
        String extension;
        // A trailing dot, as in name., gives an empty extension because the substring starts at
        // the string's end.
        if ( dotPos == 0 )
            extension = "";
        else
            extension = lower.substring( dotPos + 1 );
        return extension;
    }

    final void logMessage( Object msg ) {
        // The message goes through string concatenation, so a null prints as null.
        System.out.println( "Msg: " + msg );
    }
}
