/*
 * Shows an image preview full screen, centred over a green background of repeated text bands. When
 * there is no image it shows a placeholder message instead, and it can add a footer image and a
 * small number near the top left. The constructor repeats the banner phrase until it is at least
 * screenWidth wide and loads the footer through ResourceImageLoader. paint uses fixed 320 by 240
 * dimensions for centring, while the background fill takes its width from getWidth(). Pressing
 * FIRE switches owner.display back to the Displayable passed to the constructor.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImagePreviewCanvas extends Canvas {
    public NestorJavaMp3 owner;
    public Image image;
    public Image footerImage;
    public Displayable returnDisplayable;
    public StringBuffer scrollText = new StringBuffer();
    public Font font;
    public int greenLevel = 40;
    public int screenHeight;
    public int screenWidth;

    public ImagePreviewCanvas(Image image, Displayable displayable, NestorJavaMp3 owner) {
        setFullScreenMode(true);
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // These fixed sizes, not the canvas size, are what paint uses to centre the image and to
        // place the footer.
        screenHeight = 240;
        screenWidth = 320;

        scrollText.append("Brightwave, Proudly Nigerian. ");
        // The phrase is repeated until the whole string is at least screenWidth pixels wide, so
        // each band drawn at x 0 spans the assumed 320-pixel width.
        while(font.stringWidth(scrollText.toString()) < screenWidth)
            scrollText.append("Brightwave, Proudly Nigerian. ");
        returnDisplayable = displayable;
        this.owner = owner;
        this.image = image;
        
        try {
            footerImage = (new ResourceImageLoader()).loadImage("preview. class");
            
        } catch(Exception exception) {

        }
    }

    public final void paint(Graphics g) {      
        int scrollY = 0;
        int fontHeight = font.getHeight(); 
        g.setFont(font);
        g.setColor(0, 64, 0);
        g.fillRect(0, 0, getWidth(), screenHeight);
       
        // Bands start at the top and are two font heights apart. With a 16-pixel font they sit at
        // 0, 32, and so on up to 224, which gives eight bands, since 256 is past 240.
        for(; scrollY < screenHeight; scrollY += fontHeight * 2) {
            // The bands use green level greenLevel, 40 by default, which is darker than the 64
            // used for the fill, so the text shows faintly.
            g.setColor(0, greenLevel, 0);
            g.drawString(scrollText.toString(), 0, scrollY, Graphics.TOP | Graphics.LEFT);
        }

        if(image == null) {
           
            g.setColor(200, 200, 200);
            // The message is centred using the real canvas width and placed at a fixed y of 100.
            g.drawString("FILE TOO BIG", (getWidth()-font.stringWidth("FILE TOO BIG"))/2, 100, Graphics.TOP | Graphics.LEFT);
       
        } else {
           
            // The image is centred in the 320 by 240 box. A larger image gets negative offsets, so
            // a 400-pixel-wide image starts at x -40 and is cropped equally on both sides.
            g.drawImage(image, 
                       (screenWidth - image.getWidth()) / 2,
                       (screenHeight - image.getHeight()) / 2, 
                        Graphics.TOP | Graphics.LEFT);
        }              

        // A footer that failed to load is left out.
        if(footerImage != null)
            g.drawImage(footerImage, (screenWidth - footerImage.getWidth()) / 2,
                        screenHeight - 22, Graphics.TOP | Graphics.LEFT);

        // The number is drawn in whatever colour was set last: light grey after the placeholder,
        // otherwise the green of the last band.
        g.drawString(Integer.toString(greenLevel), 0, fontHeight, Graphics.TOP | Graphics.LEFT);
        
    }

    public final void keyPressed(int keyCode) {
        // getGameAction maps the raw key code to a game action, so FIRE covers whichever key the
        // device uses for select.
        switch (getGameAction(keyCode)) {
            case Canvas.FIRE:
                
                owner.display.setCurrent(returnDisplayable);
                break;
                
            default:
                break;
        }
        
        // Every key triggers a repaint, including keys that are ignored.
        repaint();
    }
}
