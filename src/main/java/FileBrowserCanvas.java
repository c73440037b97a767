/*
 * Shows a full-screen listing of the device file system and lets the user move a selection through
 * it, enter directories, go back up, preview image files and collect audio file paths. The
 * constructor and every directory change rebuild names from fileList.items, directories (entries
 * ending in "/") first and files after. paint reads names, scrollOffset, selectedIndex and cursorY
 * to draw rows and a footer whose labels depend on the selected name's extension; it also sets
 * canPreview, which the open key reads. A Timer repeats the held direction every 100 ms, and FIRE
 * on a file writes selectedPaths and selectedTimes into two record stores through the midlet.
 */
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FileBrowserCanvas extends Canvas {
    /**
     * Index into names of the row paint is drawing; each paint resets it to scrollOffset and
     * advances it once per drawn row.
     */
    public int topIndex = 0;
    /**
     * Index of the first name drawn when the list is windowed; scrollDown raises it once the
     * cursor sits on the last visible row, and scrollUp lowers it once the cursor sits on the top
     * row.
     */
    public int scrollOffset = 0;
    public Image previewImage = null;
    /**
     * Two separate enumerations over the same entries: one pass keeps directories and the other
     * keeps files, so every directory is listed ahead of every file.
     */
    public Enumeration dirEnum = null;
    public Enumeration fileEnum = null;
    public NestorJavaMp3 midlet;
    public Displayable returnScreen;
    /**
     * Shared with the caller; every path added here gets a matching "??:??" in selectedTimes, so
     * equal indexes in the two vectors belong together.
     */
    public Vector selectedPaths;
    public Vector selectedTimes;
    public Timer timer;
    public TimerTask repeatTask;
    public Font font;
   public FileLister fileList;
   public Vector entries;
    /**
     * Y of the next row during paint; as a field it carries over between calls, so paint and every
     * directory change set it back to 0.
     */
    public int drawY = 0;
    /**
     * Pixel y of the cursor icon; it starts at lineHeight/2 and moves by whole lineHeight steps,
     * so it stays half a row below a row's top.
     */
    public int cursorY;
    public Image bottomIcon;
    public Image cursorIcon;
    public Image dirIcon;
    public Image fileIcon;
    public Image loadedImage;
    public Image loadingIcon;
    public int lineHeight;
    /**
     * Changed only by the left and right keys; it moves the icon sideways and never changes which
     * entry is selected.
     */
    public int cursorX = 12;
    /**
     * Index into names of the highlighted entry; paint uses it to choose footer labels, and
     * openPreview and FIRE use it to pick the name to act on.
     */
    public int selectedIndex = 0;
    public int screenHeight;
    public int screenWidth;
    /**
     * Written on the key event thread by keyRepeated and keyReleased, and read on the Timer thread
     * by the repeat task.
     */
    public boolean keyHeld = false;
    /**
     * Path segments from the root in order; joining them gives the full path, and each directory
     * segment keeps its trailing "/" as listed.
     */
    public Vector pathParts;
    public int repeatAction = 0;
    /**
     * Decides whether FIRE on a file adds only that file or every audio file in the same
     * directory.
     */
    public boolean playlistMode;
    public StringBuffer pathBuilder = null;
    public StringBuffer parentPathBuilder = null;
    public Vector names;
    public String currentDir = " ";
    /**
     * Set by paint from the selected name, so the open key acts on what the last paint found.
     */
    public boolean canPreview = false;
    /**
     * True from the open key until the preview image is scaled; while it is set, paint draws
     * loadingIcon.
     */
    public boolean loadingImage = false;
   public Canvas viewer = null;
    public int visibleCount = 0;
   public String currentFile = "NONE";
    public StringDecoder decoder = new StringDecoder();
       public FileConnection fileConn = null;
    public InputStream inputStream = null;
    public Thread loaderThread = null;
    
   /**
    * Number of rows the windowed branch of paint draws; derived once in the constructor.
    */
   public int visibleRows=0;
    public NumberTruncator rowCalc;

    public FileBrowserCanvas(Displayable returnScreen, Vector selectedPaths, Vector selectedTimes,
             NestorJavaMp3 midlet, boolean playlistMode) {
        this.playlistMode = playlistMode;
     
        this.returnScreen = returnScreen;
       
        this.selectedPaths = selectedPaths;
        this.selectedTimes = selectedTimes;
        this.midlet = midlet;
        this.names = new Vector();
        // Full-screen mode hands the whole display to paint, which matches the fixed 320 by 240
        // size used below.
        setFullScreenMode(true);

        // If any icon fails to load, the exception is printed and that icon and any later ones
        // stay null.
        try {
            bottomIcon = new ResourceImageLoader().loadImage(
                    decoder.decode("\u1e05$`}|9-$dd"));
            cursorIcon = new ResourceImageLoader().loadImage(
                    decoder.decode("?^0=:\u221e`}|9-$dd"));
            dirIcon = new ResourceImageLoader().loadImage(
                    decoder.decode("%0`}|9-$dd"));
            fileIcon = new ResourceImageLoader().loadImage(
                    decoder.decode(">0-\u221e}|9-$dd"));
             loadingIcon = new ResourceImageLoader().loadImage(
                    decoder.decode("{$0:}|9-$dd"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        pathParts = new Vector();
        fileList = new FileLister();
        // load must run before items is read, because the listing is built from it.
        fileList.load();
        entries = fileList.items;
        dirEnum = entries.elements();
        fileEnum = entries.elements();
      // Two passes over the same items fill names with directories first, then files.
      while (dirEnum.hasMoreElements()) {
            String fileName = (String) dirEnum.nextElement();
            if (fileName.endsWith("/")) {
                names.addElement(fileName);
            }
        }
        while (fileEnum.hasMoreElements()) {
            String fileName = (String) fileEnum.nextElement();
            if (!fileName.endsWith("/")) {
                names.addElement(fileName);
            }
        }
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        lineHeight = font.getHeight();
        // The screen size is fixed here instead of being read from getWidth and getHeight.
        screenHeight = 240;
        screenWidth = 320;
       // The bottom 22 px hold the footer bar drawn at y 218. The division is on ints, so the
       // result is already whole: with lineHeight 15, 218/15 gives 14 rows.
       rowCalc=new NumberTruncator((screenHeight-22)/lineHeight);
       this.visibleRows=rowCalc.intPart();
      // Puts the cursor half a row into the first row; scrollUp and scrollDown depend on this
      // starting point.
      cursorY = lineHeight / 2;
        // The repeat timer starts here and runs for the life of the canvas.
        this.startTimer();
      
    }
    /**
     * Nearest-neighbour scale to targetWidth, keeping the aspect ratio. Both paths clear
     * loadingImage, and a null source returns null.
     */
    private Image scaleImage(Image source, int targetWidth) {
        if (source != null) {
            int sourceWidth = source.getWidth();
            int sourceHeight = source.getHeight();

            // Height keeps the source aspect ratio: for a 640 by 480 source at width 128,
            // 480*128/640 gives 96.
            int targetHeight = sourceHeight * targetWidth / sourceWidth;

            Image scaled = Image.createImage(targetWidth, targetHeight);
            Graphics g = scaled.getGraphics();
            for (int y = 0; y < targetHeight; y++) {
                for (int x = 0; x < targetWidth; x++) {
                    // Clipping to one pixel lets each drawImage call set exactly one target pixel.
                    g.setClip(x, y, 1, 1);
                    // The offset puts source pixel x*sourceWidth/targetWidth under target pixel x.
                    // For 640 to 128 at x 10, the source pixel is 50 and dx is 10-50 = -40.
                    int dx = x - (x * sourceWidth / targetWidth);
                    int dy = y - (y * sourceHeight / targetHeight);
                    g.drawImage(source, dx, dy,
                            Graphics.LEFT | Graphics.TOP);
                }
            }

            // Image.createImage(Image) gives an immutable image of the mutable drawing buffer.
            Image result = Image.createImage(scaled);
            loadingImage=false;
            return result;
        }
        loadingImage=false;
        return null;
    }

    /**
     * Moves the selection up one entry. The cursor moves up while a row stays above it; otherwise
     * the window scrolls. Example with lineHeight 15: cursorY 22 moves to 7, but at 7 the test
     * 7-15 fails, so scrollOffset drops instead.
     */
    public final void scrollUp() {
        if (selectedIndex > 0) {
            selectedIndex--;
            if (cursorY - lineHeight > 0) {
                cursorY -= lineHeight;
            } else {
                if (scrollOffset > 0) {
                    scrollOffset--;
                }
            }
        }
    }

    public final void scrollDown() {
        // entries.size() equals names.size(), because names receives every element of entries.
        if (selectedIndex + 1 < entries.size()) {
            selectedIndex++;
            // The cursor moves down until the next row would pass the last of the visibleRows that
            // paint draws. From there the window scrolls.
            if (cursorY + lineHeight < visibleRows * lineHeight) {
                cursorY += lineHeight;
            } else {
                // With lineHeight 15 and 14 visible rows, cursorY steps 7, 22, ... up to 202, the
                // fourteenth row, because 202+15 is not below 210. Further presses scroll.
                scrollOffset++;
            }
        }
    }

    /**
     * Moves the cursor icon 10 px right, staying short of screenWidth-5. moveCursorLeft moves it
     * 10 px left, staying above 0.
     */
    public final void moveCursorRight() {
        if (cursorX + 10 < screenWidth - 5) {
            cursorX += 10;
        }
    }

    public final void moveCursorLeft() {
        if (cursorX - 10 > 0) {
            cursorX -= 10;
        }
    }

    private void startTimer() {
        // repeats the held key's action every 100 ms
        repeatTask = new TimerTask() {

            // Runs on the Timer thread and does nothing unless a key is held. Codes 1 to 4 match
            // the values keyRepeated stores: up, down, left, right.
            public final void run() {
                if (keyHeld) {
                    if (repeatAction == 1) {
                        scrollUp();
                    }
                    if (repeatAction == 2) {
                        scrollDown();
                    }
                    if (repeatAction == 3) {
                        moveCursorLeft();
                    }
                    if (repeatAction == 4) {
                        moveCursorRight();
                    }

                    // Repaints after each repeated step, because the Timer thread has no other way
                    // to show the change.
                    repaint();
                }
            }
        };

        timer = new Timer();

        // Delay 0 and period 100 ms: the task first runs at once, then every 100 ms.
        timer.schedule(repeatTask, 0, 100);
    }

    /**
     * Draws the green background, the listing, the cursor and footer, and the loading icon. It
     * also sets canPreview from the selected name's extension as a side effect.
     */
    public final void paint(Graphics g) {
        // Counts rows drawn in this paint so the windowed loop stops after visibleRows.
        visibleCount = 0;

        topIndex = scrollOffset;
        Enumeration allNames = names.elements();

        g.setFont(font);

        g.setColor(0, 113, 66);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // An empty listing shows only a centred title and the footer bar.
        if (entries.isEmpty()) {
            g.setColor(255, 255, 255);
        
          g.drawString(this.decoder.decode("B\u1e19+?:\u01b1|\u1e1f^-%\u221e`R"), (screenWidth
            - font.stringWidth(this.decoder.decode("B\u1e19+?:\u01b1|\u1e1f^-%\u221e`R"))) / 2, 0,
                    Graphics.LEFT | Graphics.TOP);
            g.drawImage(bottomIcon, 0, 218,
                    Graphics.LEFT | Graphics.TOP);
            g.drawString(this.decoder.decode("\u1e05$9_"), screenWidth
            - font.stringWidth(this.decoder.decode("\u1e05$9_")), screenHeight-lineHeight,
                    Graphics.LEFT | Graphics.TOP);
          
            // Returning here also skips names.elementAt(selectedIndex) below, which an empty names
            // would fail.
            return;
        }
         
  
    // Above 12 entries, only a visibleRows window starting at scrollOffset is drawn, up to the
    // last name. Otherwise every name is drawn.
    if(entries.size()>12) {
            
            g.setColor(255, 255, 255);
            
            // Stops at visibleRows or at the end of names, whichever comes first, so a short tail
            // after scrolling draws fewer rows.
            while (visibleCount < this.visibleRows && topIndex < names.size()) {
                String current = (String) names.elementAt(topIndex);
                if (current.endsWith("/")) {
                    // The icon's y is drawY + lineHeight - 12: with lineHeight 15 it sits 3 px
                    // below the row top.
                    g.drawImage(dirIcon, 0, drawY + (lineHeight - 12),
                            Graphics.LEFT | Graphics.TOP);

                    // Text starts at x 14, since "SS".length() is 2, just right of the icon
                    // column.
                    g.drawString(current,
                            12 + ("SS").length(), drawY,
                            Graphics.LEFT | Graphics.TOP);
                } else {

                    g.drawImage(fileIcon, 0, drawY + (lineHeight - 12),
                            Graphics.LEFT | Graphics.TOP);
                    g.drawString(current,
                            12 + ("SS").length(), drawY,
                            Graphics.LEFT | Graphics.TOP);
                }
                drawY += lineHeight;
                visibleCount++;
                topIndex++;
            }
        } else {
            g.setColor(255, 255, 255);
           
            // With 12 entries or fewer, names is drawn from index 0 and scrollOffset is ignored.
            while (allNames.hasMoreElements()) {
                String current = (String) allNames.nextElement();
                if (current.endsWith("/")) {
                     
                    g.drawImage(dirIcon, 0, drawY + (lineHeight - 12),
                            Graphics.LEFT | Graphics.TOP);

                    g.drawString(current,
                            12 + ("SS").length(), drawY,
                            Graphics.LEFT | Graphics.TOP);
                    
                } else {

                    g.drawImage(fileIcon, 0, drawY + (lineHeight - 12),
                            Graphics.LEFT | Graphics.TOP);
                    g.drawString(current,
                            12 + ("SS").length(), drawY,
                            Graphics.LEFT | Graphics.TOP);
                }
                drawY += lineHeight;
            }
        }
      // The cursor is drawn after the rows so it stays on top of them.
      g.drawImage(cursorIcon, cursorX, cursorY, Graphics.LEFT | Graphics.TOP);
      
            // The footer bar is drawn at y 218, the 22 px that visibleRows leaves out.
            g.drawImage(bottomIcon, 0, 218,
                    Graphics.LEFT | Graphics.TOP);
        g.setColor(0, 64, 0);
        // Resetting drawY here lets the next paint start at the top row.
        drawY = 0;

        g.setColor(0, 52, 0);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                Font.SIZE_SMALL));
          
            g.drawString(this.decoder.decode("\u1e05$9_"), screenWidth
            - font.stringWidth(this.decoder.decode("\u1e05$9_")), screenHeight-lineHeight,
                    Graphics.LEFT | Graphics.TOP);
            // The selected name decides the footer labels and canPreview.
            String name = (String) names.elementAt(selectedIndex);
            // The test uppercases the name, so case is ignored, and matches by suffix only,
            // without a dot.
            if ((name.toUpperCase().endsWith(this.decoder.decode("\u1e2f\u1e55\u1e21")))
                    || (name.toUpperCase().endsWith("JPEG"))
                    || (name.toUpperCase().endsWith("BMP"))
                    || (name.toUpperCase().endsWith("GIF")
                    || (name.toUpperCase().endsWith("PNG")))) {
            	
            	g.drawString(this.decoder.decode("\u1e55`\u221e]0\u221e{"), 0,screenHeight-lineHeight , Graphics.LEFT | Graphics.TOP);
            		
            		g.drawString(this.decoder.decode("\u1e65\u1e19\u1e3b\u1e19\u1e09\u1e6b"), (screenWidth
            		- font.stringWidth(this.decoder.decode("\u1e65\u1e19\u1e3b\u1e19\u1e09\u1e6b"))) / 2, screenHeight-lineHeight,
                   Graphics.LEFT | Graphics.TOP);
    
                // The open key in keyPressed reads this to choose between starting a preview and
                // leaving the browser.
                canPreview = true;
            } else {
            g.drawString(this.decoder.decode("\u1e09$=9\u221e-"), 0, screenHeight-lineHeight , Graphics.LEFT | Graphics.TOP);
               
                canPreview = false;
            }
            // Audio extensions get the same centred label as images, but canPreview keeps the
            // value set above.
            if(name.toUpperCase().endsWith("MIDI")   || name.toUpperCase().endsWith("MID")||name.toUpperCase().endsWith("AAC")||name.toUpperCase().endsWith("MP3")||name.toUpperCase().endsWith("WMA")||name.toUpperCase().endsWith("SWF")||
            		name.toUpperCase().endsWith("AMR")) {
                 g.drawString(this.decoder.decode("\u1e65\u1e19\u1e3b\u1e19\u1e09\u1e6b"), (screenWidth
            		- font.stringWidth(this.decoder.decode("\u1e65\u1e19\u1e3b\u1e19\u1e09\u1e6b"))) / 2, screenHeight-lineHeight,
                   Graphics.LEFT | Graphics.TOP);
            }
            
            
       // Centres a 128 by 55 area: (320-128)/2 gives x 96 and (240-55)/2 gives y 92.
       if(this.loadingImage) {
        g.drawImage(this.loadingIcon,(this.screenWidth-128)/2,(this.screenHeight-55)/2,Graphics.LEFT | Graphics.TOP);
       }
         
      
    }
    /**
     * A file that cannot be opened or decoded, or an OutOfMemoryError while decoding, returns null,
     * which scaleImage passes through as null.
     * The connection fields are cleared on every path.
     */
    private Image loadImage(String imagePath)  {
           // Records an OutOfMemoryError so the method returns null even if loadedImage was partly
           // set.
           boolean outOfMem=false;
           // Cleared first so a failed load cannot return the image from an earlier call.
           this.loadedImage=null;
         
                      try {
                       
                        // If opening fails, inputStream keeps the null set at the end of the
                        // previous call. Image.createImage then throws on the null stream, and
                        // that is caught below.
                        fileConn = (FileConnection) Connector.open(this.decoder.decode(">0-\u221e8777") + imagePath);
                        inputStream = fileConn.openInputStream();
                    } catch (Exception ex) {
                     
                    }
                 
                  
          // The connection is closed before the stream, and only when createImage succeeds.
          try {  this.loadedImage=Image.createImage(inputStream); 
          
          fileConn.close();
          inputStream.close();
          
          } catch (Exception e) {
              
          }catch (OutOfMemoryError ooe) {
              outOfMem=true;
          }
          
           fileConn=null;
           inputStream=null;
        	
            if(!outOfMem) {
              return this.loadedImage;
            }else {
                return null;
            } 
       
    }
    /**
     * Runs on loaderThread, not the event thread, so the slow load and pixel-by-pixel scaling do
     * not block key handling.
     */
    public final void openPreview() {
                // currentDir is the path built from pathParts at the last directory change; the
                // selected name is appended to it.
                this.currentFile=this.currentDir + names.elementAt(selectedIndex);

           
                    // Scales to 128 px wide; a failed load gives a null previewImage.
                    previewImage=scaleImage(this.loadImage(this.currentFile),128);
                
            
            // The viewer receives this canvas so it can come back to the browser.
            this.viewer=new ImagePreviewCanvas(previewImage,this,midlet);
                    
            this.loadingImage=false;
                // Switching the display from this thread follows the load, so the preview appears
                // only once the image is ready.
                this.midlet.display.setCurrent(this.viewer);

    }

    /**
     * Soft keys are tested against the key code, and direction keys against the game action. Both
     * tests run for every key, and the canvas repaints at the end.
     */
    public final void keyPressed(int i) {
        int gameAction = getGameAction(i);
        int openKey=-6;
        int backKey=-7;
        // alternative soft key codes when -6 maps to a game action
        try {
            if(getGameAction(-6)==Canvas.DOWN) {openKey=-26;
            backKey=-27;
        }
            
        } catch (IllegalArgumentException iae) {
        }
        
        // loadingImage is set before the thread starts, so the repaint at the end of this method
        // already shows loadingIcon.
        if(i==openKey) {
            if(this.canPreview) {
                
                this.loadingImage=true;
                this.loaderThread=new Thread() {
                    public void run() {
                        openPreview();
                    }
                };
                loaderThread.start();
            } else {
                // When the selection is not an image, the open key leaves the browser without
                // changing selectedPaths.
                this.midlet.display.setCurrent(this.returnScreen);
            }
            
        }else if(i==backKey) {
            // At the root, the back key does nothing.
            if(!(this.fileList.path.equals("/"))) {
               
                // Drops the last segment and rebuilds the path: for parts "a/", "b/", "c/" the new
                // path is "a/b/".
                if(this.pathParts.size()>1) {
                    this.pathBuilder = new StringBuffer();
               
                    cursorY = lineHeight / 2;
                  
                    drawY = 0;
                    pathParts.removeElement(pathParts
                            .lastElement());
                    for (int index = 0; index < pathParts.size(); index++) {
                        pathBuilder
                                .append(pathParts.elementAt(index));
                    }
                    
                    this.currentDir = pathBuilder
                    .toString();
                    // A reload happens only when the rebuilt path is a directory; otherwise the
                    // listing and selection stay as they were.
                    if ((pathBuilder.toString().endsWith("/"))) {
                    
                        this.fileList.path=pathBuilder.toString();
                        fileList.items.removeAllElements();
                         entries.removeAllElements();
                        fileList.reload();
                
                        // entries is read again from fileList.items after reload, so it refers to
                        // the Vector that holds the new listing.
                        entries = fileList.items;
                        dirEnum = entries.elements();
                        fileEnum = entries.elements();
                       // names is emptied before the two passes refill it, or the old listing
                       // would remain ahead of the new one.
                       names.removeAllElements();
                       while (dirEnum.hasMoreElements()) {
                            String fileName = (String) dirEnum.nextElement();
                            if (fileName.endsWith("/")) {
                                names.addElement(fileName);
                            }
                        }
                        while (fileEnum.hasMoreElements()) {
                            String fileName = (String) fileEnum.nextElement();
                            if (!fileName.endsWith("/")) {
                                names.addElement(fileName);
                            }
                        }
                       
                     
                     // Selection, scroll window and cursor all go back to the first row of the new
                     // listing.
                     selectedIndex=0;
            
            scrollOffset=0;
            topIndex = scrollOffset;
                        
                    }
                    
                } else {
                    // With one segment or none left, the back key returns to the root listing "/"
                    // and clears pathParts.
                    this.pathBuilder = new StringBuffer();
               
                    cursorY = lineHeight / 2;
                  
                    drawY = 0;
                    this.pathParts.removeAllElements();
                    
                    
             
                    this.fileList.path="/";
                    fileList.items.removeAllElements();
                    entries.removeAllElements();
                        fileList.reload();
                       
                        entries = fileList.items;
                        dirEnum = entries.elements();
                        fileEnum = entries.elements();
                       names.removeAllElements();
                       while (dirEnum.hasMoreElements()) {
                            String fileName = (String) dirEnum.nextElement();
                            if (fileName.endsWith("/")) {
                                names.addElement(fileName);
                            }
                        }
                        while (fileEnum.hasMoreElements()) {
                            String fileName = (String) fileEnum.nextElement();
                            if (!fileName.endsWith("/")) {
                                names.addElement(fileName);
                            }
                        }
                       
                     
                     selectedIndex=0;
            
            scrollOffset=0;
            topIndex = scrollOffset;
                        
                }
            }
            
            
        }
        // This switch runs after the soft-key tests for the same key code, so a soft key that also
        // maps to a game action does both.
        switch (gameAction) {

            case Canvas.LEFT:
                moveCursorLeft();

                break;

            case Canvas.RIGHT:
                moveCursorRight();

                break;

            case Canvas.UP:
                scrollUp();

                break;

            case Canvas.DOWN:
                scrollDown();

                break;
            case Canvas.FIRE:
                // FIRE does nothing on an empty listing, so names.elementAt below always has an
                // element.
                if (entries.size() > 0) {
                    this.pathBuilder = new StringBuffer();
                    this.parentPathBuilder = new StringBuffer();
                    cursorY = lineHeight / 2;
                  
                    drawY = 0;
                    // The selected name is always appended, so for a file pathParts keeps the file
                    // name as its last segment.
                    pathParts.addElement(names
                            .elementAt(selectedIndex));
                    for (int index = 0; index < pathParts.size(); index++) {
                        pathBuilder
                                .append(pathParts.elementAt(index));
                    }
                    if ((pathBuilder.toString().endsWith("/"))) {
                    
                        this.fileList.path=pathBuilder.toString();
                        fileList.items.removeAllElements();
                        entries.removeAllElements();
                          names.removeAllElements();
                        fileList.reload();
                        entries = fileList.items;
                        dirEnum = entries.elements();
                        fileEnum = entries.elements();
                       while (dirEnum.hasMoreElements()) {
                            String fileName = (String) dirEnum.nextElement();
                            if (fileName.endsWith("/")) {
                                names.addElement(fileName);
                            }
                        }
                        while (fileEnum.hasMoreElements()) {
                            String fileName = (String) fileEnum.nextElement();
                            if (!fileName.endsWith("/")) {
                                names.addElement(fileName);
                            }
                        }
                       
                     
                     selectedIndex=0;
            
            scrollOffset=0;
            topIndex = scrollOffset;
            this.currentDir = pathBuilder
                    .toString();
                  // pathBuilder is dropped after a directory is entered; the file branch keeps it
                  // because it still needs the full file path.
                  pathBuilder=null;  
                        
                    }
                    else {
                    selectedIndex=0;
            
            scrollOffset=0;
            topIndex = scrollOffset;
            
            
                     // Joins every segment but the last, giving the directory that holds the file,
                     // as a prefix for playlist mode.
                     for (int index = 0; index < pathParts.size() - 1; index++) {
                        parentPathBuilder.append(pathParts
                                .elementAt(index));
     }
                  
            this.currentDir = pathBuilder
                    .toString();
                    // Outside playlist mode, only the chosen file is added, and only if its suffix
                    // is an audio type.
                    if (!this.playlistMode) {
                        if ((pathBuilder.toString().toUpperCase().endsWith("MIDI")) || (pathBuilder.toString().toUpperCase().endsWith("MID")) || (pathBuilder.toString().toUpperCase().endsWith("AAC")) || (
                        		pathBuilder.toString().toUpperCase().endsWith("MP3"))||(pathBuilder.toString().toUpperCase().endsWith("WMA")) 
                        		
                        		
                        		||(pathBuilder.toString().toUpperCase().endsWith("SWF")) || (pathBuilder.toString().toUpperCase().endsWith("AMR"))) {
                         
                            this.selectedPaths.addElement(pathBuilder
                                    .toString());
                            this.selectedTimes.addElement("??:??");
                         
                           
                        }
                    } else {
                        
                        // Playlist mode adds every audio file in the current names, each prefixed
                        // with the directory path.
                        for (int n = 0; n < names.size(); n++) {
                            if ((names.elementAt(n).toString().toUpperCase().endsWith("MIDI")) || (names.elementAt(n).toString().toUpperCase().endsWith("MID")) || (names.elementAt(n).toString().toUpperCase().endsWith("AAC")) || (
                            		names.elementAt(n).toString().toUpperCase().endsWith("MP3"))||(names.elementAt(n).toString().toUpperCase().endsWith("WMA")) 
                            		
                            		
                            		||(names.elementAt(n).toString().toUpperCase().endsWith("SWF")) || (names.elementAt(n).toString().toUpperCase().endsWith("AMR"))) {
                         
                                this.selectedPaths.addElement(parentPathBuilder
                                        .toString()
                                        + names.elementAt(n));
                                this.selectedTimes.addElement("??:??");
                            }
                        }

                    }
  
    // Both stores are deleted before the rewrite, so they end up holding the whole current
    // selectedPaths and selectedTimes rather than an appended copy.
    this.midlet.deleteRecStore(this.decoder.decode("-0d:"));
    this.midlet.deleteRecStore(this.decoder.decode("%;`$:0^="));
// Writes one record per path, in vector order.
for (int index = 0; index < this.selectedPaths.size(); index++) {
                           
                        this.midlet.writePRMS((String) this.selectedPaths.elementAt(index));
                          
                    } 
                    this.midlet.openPRecStore(this.decoder.decode("-0d:"));
                       this.midlet.readPRecords(true);
                        this.midlet.closePRecStore();
                      // resetWriteCounts runs after each store is read back, before the next batch
                      // of writes.
                      this.midlet.resetWriteCounts();
                    // Times are written the same way, one per path, which keeps them index-aligned
                    // with the paths.
                    for (int index = 0; index < this.selectedTimes.size(); index++) {
                           
                        this.midlet.writeDRMS((String) this.selectedTimes.elementAt(index));
                         
                    } 
                    this.midlet.openDRecStore(this.decoder.decode("%;`$:0^="));
                       this.midlet.readDRecords(true);
                        this.midlet.closeDRecStore();
                        this.midlet.resetWriteCounts();
                      
                    // After a file is chosen, the browser hands control back to the screen that
                    // opened it.
                    this.midlet.display.setCurrent(this.returnScreen);

                }
            }
             }

        // Repaints after every key press, including after a screen switch.
        repaint();
    }

    public final void keyReleased(int i) {
     
        // Stops the timer repeating, and clears repeatAction so that a later held key without a
        // direction repeats nothing.
        this.keyHeld = false;
        this.repeatAction = 0;

    }

    /**
     * Only arms the repeat: keyHeld and repeatAction tell the Timer task what to repeat. A
     * non-direction key leaves repeatAction unchanged, so the task then only repaints.
     */
    public final void keyRepeated(int i) {
        int gameAction = getGameAction(i);
        this.keyHeld = true;

        switch (gameAction) {

            case Canvas.LEFT:
                repeatAction = 3;

                break;

            case Canvas.RIGHT:
                repeatAction = 4;

                break;

            case Canvas.UP:
                repeatAction = 1;

                break;

            case Canvas.DOWN:
                repeatAction = 2;

                break;
        }

        
    }
}
