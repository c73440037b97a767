/*
 * Shows a full-screen form with a number field, a message area and a send button, and a
 * free-moving cursor icon that the direction keys push 10 px at a time. FIRE checks the cursor
 * position: over the number or message field it records mode and shows the matching TextBox, and
 * over the button it hands both TextBoxes to SmsSender. Both TextBoxes share one OK command and
 * report to commandAction here, which uses mode to copy the text back into number or message and
 * returns to this canvas. The soft keys either go back to returnScreen or ask the midlet to call
 * the entered number.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class MenuCanvas extends Canvas implements CommandListener {
    public StringDecoder decoder = new StringDecoder();
    public TextBox numberBox;
    public TextBox messageBox;
    public NestorJavaMp3 midlet;
    public Displayable returnScreen;
    public Image cursorIcon;
    public Image bottomIcon;
    public int cursorX;
    public int cursorY;
    public int lineHeight;
    public int screenHeight;
    /**
     * 1 means the number box was opened and 2 the message box. It is needed because both boxes
     * share okCommand and this listener.
     */
    public int mode = 1;
   
    public int screenWidth;
    public Font font;
    public Command okCommand;
    /**
     * A single space means no number has been entered; the send soft key skips the call while
     * number equals it.
     */
    public String number = " ";
    /**
     * Wraps message into the message rectangle; paint lays it out and then draws it on every
     * repaint.
     */
    public WrappedText panel;
    public String message = " ";

    public MenuCanvas(Displayable returnScreen,NestorJavaMp3 midlet) {
    this.panel = new WrappedText();
    // The number box allows at most 11 characters and the message box 320.
    this.numberBox=new TextBox(this.decoder.decode("\u1e55^=\u221e|\u1e4b;+@\u221e`"),this.number,11,TextField.ANY);
    this.messageBox=new TextBox(this.decoder.decode("\u1e3f\u221edd$#\u221e"),this.message,320,TextField.ANY);
    // Under MIDP, text that does not fit the new constraint is cleared. The initial blank number is
    // therefore not kept in the box.
    this.numberBox.setConstraints(TextField.NUMERIC);
        this.midlet=midlet;
        this.returnScreen = returnScreen;
        setFullScreenMode(true);
        this.screenWidth = 320;
        this.screenHeight = 240;
        font = Font.getFont(
                Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        try {
            cursorIcon = new ResourceImageLoader().loadImage(
                    decoder.decode("?^0=:\u221e`}|9-$dd"));
             bottomIcon = new ResourceImageLoader().loadImage(
                    decoder.decode("\u1e05$`}|9-$dd"));
        } catch (Exception ex) {
        }
         
        lineHeight = font.getHeight();
        cursorX = 0;
        // Starts the cursor inside the number field rectangle, which spans lineHeight to
        // 2*lineHeight. With lineHeight 15 that is y 20, but cursorX starts at 0, so one move
        // right is needed before FIRE opens the box.
        cursorY = lineHeight + 5;
       // One command is added to both boxes, so commandAction cannot tell them apart by command
       // and relies on mode.
       this.okCommand=new Command(this.decoder.decode("\u1e4f\u1e35"),Command.OK,0);
        numberBox.addCommand(okCommand);
        messageBox.addCommand(okCommand);
        numberBox.setCommandListener(this);
        messageBox.setCommandListener(this);
        
        
    }

    public final void paint(Graphics g) {
        // The layout area matches the message rectangle drawn at 10, 3*lineHeight, with width
        // screenWidth-20 and height 5*lineHeight.
        this.panel.layout(10,3*lineHeight,screenWidth-20,lineHeight*5,5,Font.SIZE_SMALL,Font.STYLE_BOLD,
                Font.FACE_PROPORTIONAL,g,this.message);
        g.setColor(0,100,66);
        // The fill uses getWidth() for its width, while the other drawing uses the fixed
        // screenWidth.
        g.fillRect(0, 0,getWidth(), screenHeight);
        g.setFont(this.font);


        g.setColor(255, 255, 255);
        	g.drawString(this.decoder.decode("\u1e55\u1e27\u1e4f\u1e4b\u1e19|\u1e4b\u1e73\u1e3f\u1e05\u1e19\u1e5d"), (screenWidth
            - font.stringWidth(this.decoder.decode("\u1e55\u1e27\u1e4f\u1e4b\u1e19|\u1e4b\u1e73\u1e3f\u1e05\u1e19\u1e5d"))) / 2, 0,
                    Graphics.LEFT | Graphics.TOP);
       g.drawString(number, 12, lineHeight, Graphics.LEFT | Graphics.TOP);
          
        g.drawRect(10, lineHeight, screenWidth - 20, lineHeight);
         g.drawString(this.decoder.decode("\u1e3f\u1e19\u1e65\u1e65\u1e01\u1e21\u1e19"), (screenWidth
            - font.stringWidth(this.decoder.decode("\u1e3f\u1e19\u1e65\u1e65\u1e01\u1e21\u1e19"))) / 2, 2*lineHeight,
                    Graphics.LEFT | Graphics.TOP);
          g.drawRect(10, 3*lineHeight, screenWidth - 20, lineHeight*5);
          
      
           // Centres a button 4 px wider than the label. For a label width of 30: (320-30+4)/2
           // gives x 147 and width 34, at y 8*lineHeight+1. The label is drawn 2 px in.
           g.fillRoundRect((screenWidth
            - font.stringWidth(this.decoder.decode("\u1e65\u1e19\u1e4b\u1e0f")) + 4) / 2, 8 * lineHeight + 1, font.stringWidth(this.decoder.decode("\u1e65\u1e19\u1e4b\u1e0f")) + 4, lineHeight, 2,
                    2);
              g.setColor(0, 100, 66);
           g.drawString(this.decoder.decode("\u1e65\u1e19\u1e4b\u1e0f"), (screenWidth
            - font.stringWidth(this.decoder.decode("\u1e65\u1e19\u1e4b\u1e0f")) + 4) / 2 + 2,
                    8 * lineHeight + 1, Graphics.LEFT | Graphics.TOP);
            g.setColor(255, 255, 255);
             // The wrapped message is drawn in white after the button label, which was drawn in
             // the background green.
             this.panel.draw();
          g.drawImage(cursorIcon, cursorX, cursorY,
                    Graphics.LEFT | Graphics.TOP);
              // The bottom bar starts at 218, the last 22 px of the 240 px screen.
              g.drawImage(bottomIcon, 0, screenHeight-22,
                    Graphics.LEFT | Graphics.TOP);
             g.setColor(0, 64, 0);
        g.drawString(this.decoder.decode("\u1e05\u1e01\u1e09\u1e35"), 0, screenHeight-lineHeight , Graphics.LEFT | Graphics.TOP);
        g.drawString(this.decoder.decode("\u1e09\u1e01\u1e3b\u1e3b"), screenWidth
            - font.stringWidth(this.decoder.decode("\u1e09\u1e01\u1e3b\u1e3b")), screenHeight-lineHeight,
                    Graphics.LEFT | Graphics.TOP);
        
    }

    /**
     * Moves left only while the result stays above 0, so from x 10 a step of 10 is refused and the
     * cursor stops at 10.
     */
    private void moveLeft(int x) {
        if (cursorX - x > 0)
            cursorX -= x;
    }

    /**
     * The right and bottom limits are fixed at 310 and 230, the screen size minus 10.
     */
    private void moveRight(int x) {
        if (cursorX + x < 310)
            cursorX += x;
    }

 
    private void moveUp(int y) {
        if (cursorY - y > 0)
            cursorY -= y;
    }

    private void moveDown(int y) {
        if (cursorY + y < 230)
            cursorY += y;
    }
    private void switchTo(Canvas target){
      this.midlet.display.setCurrent(target);
    }
	
    public final void keyPressed(int i) {
         int gameAction = getGameAction(i);
        int sendKey=-7;
        int cancelKey=-6;
        // alternative soft key codes when -6 maps to a game action
        try {
            // getGameAction throws IllegalArgumentException for a code the device does not accept;
            // that is caught and the default codes -7 and -6 stay.
            if(getGameAction(-6)==Canvas.DOWN) {
                sendKey=-27;
                cancelKey=-26;
            }
            
        } catch (IllegalArgumentException iae) {
        }
        
        if(i==cancelKey) {
         this.midlet.display.setCurrent(this.returnScreen);
        }else if(i==sendKey) {
            
          // A blank number, the initial single space, is never passed to call.
          if(!this.number.equals(" ")) {
              this.midlet.call(this.number);
          }
        
                  }
                  
                
        switch (gameAction) {

            case Canvas.LEFT:
                moveLeft(10);

                break;

            case Canvas.RIGHT:
                moveRight(10);

                break;

           
            case Canvas.UP:
                moveUp(10);

                break;

            case Canvas.DOWN:
                moveDown(10);

                break;
            case Canvas.FIRE:
              
                // The bounds are strict, so a cursor exactly on a rectangle's edge does not count
                // as inside it.
                if (cursorX > 10 && cursorX < this.screenWidth-10 && cursorY > lineHeight && cursorY < 2 * lineHeight) {
                    this.midlet.display.setCurrent(this.numberBox);
                   this.mode=1;
                }
                // The message hit area covers rows 3 to 8, the five-row rectangle drawn in paint.
                if (cursorX > 10 && cursorX < this.screenWidth-10 && cursorY > 3 * lineHeight && cursorY < 8 * lineHeight) {
                    this.mode=2;
                   this.midlet.display.setCurrent(this.messageBox);
                }
                // The left edge uses the same x as the drawn button, and the right edge adds the
                // width of the literal "SEND" plus 4.
                if (cursorX > (this.screenWidth
                        - font.stringWidth(this.decoder.decode("\u1e65\u1e19\u1e4b\u1e0f")) + 4) / 2 && cursorX < (this.screenWidth
                        - font.stringWidth(this.decoder.decode("\u1e65\u1e19\u1e4b\u1e0f")) + 4) / 2 + font.stringWidth("SEND") + 4
                        && cursorY > (8 * lineHeight) + 1 && cursorY < (8 * lineHeight) + 1
                        + lineHeight) {
                    // SmsSender receives the TextBoxes themselves rather than the number and
                    // message fields.
                    SmsSender sms = new SmsSender(this.numberBox, this.messageBox);
                    sms.send();
                }
           }

        repaint();
    }

    public final void keyReleased(int i) {
    }

    public final void keyRepeated(int i) {
    }

    public final void pointerDragged(int i, int i1) {
    }

    public final void pointerPressed(int i, int i1) {
    }

    public final void pointerReleased(int i, int i1) {
    }

    public final void commandAction(final Command command,final Displayable screen) {
       // After switching back, the box text is copied into the field that paint draws; mode
       // decides which field is updated.
       if(screen instanceof TextBox&&this.mode==1) {
           this.switchTo(this);
      this.number=this.numberBox.getString();
       }
      if(screen instanceof TextBox&&this.mode==2) {
          this.switchTo(this);
      this.message=this.messageBox.getString();
       }
    }

}
