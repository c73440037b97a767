/*
 * Drives single-track playback and keeps three record stores in step with in-memory state.
 * startApp reads the settings store into lastRecord, the playlist store into playlist and the
 * duration store into durationList, opening and closing each store in turn. Writes go through
 * writePRMS and writeDRMS, which open, append and close once per string. A zero write counter
 * makes the next write delete the store first, and resetWriteCounts sets up that replace for both
 * stores. Playback always works through one Player field: changeTrack closes the old player, and
 * play builds a new one from trackLocator, volume and startPosition.
 */
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * MIDlet that plays one track at a time through a single Player and keeps volume and start
 * position across track changes. It also persists the playlist and the track lengths in record
 * stores, and player events set flags that other code reads with isEndOfMedia and
 * isDeviceAvailable.
 */
public class NestorJavaMp3 extends MIDlet implements CommandListener, PlayerListener{
    
    /**
     * Taken from the current player in play(). getVolume and volumeIsMute read it directly, so
     * play() must have run before they are used.
     */
    public VolumeControl volumeControl = null;
    
    /**
     * The stored level is applied to each new player in play(). VolumeControl works on a 0 to 100
     * scale.
     */
    public int volume = 50;
    
    /**
     * When set, destroyApp rewrites the playlist and duration stores from the in-memory vectors
     * before exiting.
     */
    public boolean removeRequested = false;
    
    /**
     * Holds the settings store that readRecords(false) reads. Its last record ends up in
     * lastRecord.
     */
    public RecordStore settingsStore;
    
    public RecordStore playlistStore;
      
    public RecordStore durationStore;
    
    public Canvas canvas;
      
    public StringDecoder stringDecoder = new StringDecoder();
    
    /**
     * Holds one String per playlist record, in record order. readPRecords replaces the contents.
     */
    public Vector playlist = new Vector();
    
    /**
     * Holds durations as Strings read from the duration store. readDRecords replaces the contents.
     */
    public Vector durationList = new Vector();
    
    public Display display;
    
    /**
     * Set by playerUpdate on DEVICE_AVAILABLE and cleared only by clearDeviceAvailable.
     */
    private boolean deviceAvailable = false;
    
    private boolean endOfMedia = false;
    
    public Command stopCommand;
    
    public Command pauseCommand;
    
    /**
     * Zero means the next writePRMS deletes the playlist store before writing, so a batch of
     * writes replaces its content. resetWriteCounts resets this counter together with
     * durationWriteCount.
     */
    public int playlistWriteCount = 0;
    
    public int durationWriteCount = 0;
    
    public Command resumeCommand;
    
    /**
     * Holds the last record read with flag false, and is a single space until a read happens.
     */
    public String lastRecord = " ";
    
    public Player player;
      
    /**
     * Set by play() from getDuration, in microseconds, or Player.TIME_UNKNOWN (-1) when the length
     * is not known.
     */
    public long songDuration = 0L;
         
    public String trackLocator = " ";
    
    /**
     * Set at the end of play() whether or not the player was created and started, because the
     * assignment sits after the try block.
     */
    public boolean songLoaded = false;
    
    /**
     * Media time in microseconds, set through setStartPosition and applied by play() just before
     * start.
     * changeTrack does not reset it.
     */
    public long startPosition = 0L;
    
    private String songName = " ";
                
    public NestorJavaMp3() {        
        
        // The same Display is used by ImagePreviewCanvas to switch screens through owner.display.
        display = Display.getDisplay(this);
        
        stopCommand = new Command("Stop", Command.STOP, 1);
        
        pauseCommand = new Command("Pause", Command.ITEM, 1);
        
        resumeCommand = new Command("Stop", Command.ITEM, 1);
                
    }
    
    public int getVolume() {
        
         return volumeControl.getLevel();    
    } 
    
    /**
     * The splash is shown first, and the record stores are read while it is up. The settings store
     * is seeded only when the device has no record stores at all. Each store is opened, read and
     * closed in turn, and the playlist and duration reads clear their vectors first, so a repeated
     * startApp does not duplicate entries.
     */
    public void startApp() {                
               
        canvas = new StartCanvas(this);
              
        display.setCurrent(new SplashScreen(canvas, this));
              
        // listRecordStores returns null when the suite owns no record stores, so the settings
        // store is seeded only on a first run.
        if(RecordStore.listRecordStores() == null){
            
            writeVRMS(stringDecoder.decode("\u1e4b\u1e19\u1e65\u1e6b\u1e4f\u1e5d\u1e2f\u1e01\u1e7d\u1e01"));
                  
        }
        
         openRecStore("viz");
                  
         // With flag false each settings record overwrites lastRecord, so the last record read is
         // the one kept.
         readRecords(false);
                  
         closeRecStore();
                  
         openPRecStore(stringDecoder.decode("-0d:"));
                  
         // With flag true the records go into playlist, which readPRecords clears first.
         readPRecords(true);
                  
         closePRecStore();                
        
         openDRecStore(stringDecoder.decode("%;`$:0^="));
         
         readDRecords(true);
         
         closeDRecStore();                                               
    }       
    
    public void pauseApp(){
        
        try{
            
            // A null player throws here, and the catch lets notifyPaused still run.
            if (player.getState() == Player.STARTED) {
                
                player.stop();
            }
        } catch(Exception e){
                
        }
        
        notifyPaused();        
    }
       
    public void updateRemove(){
       
        removeRequested = true;
    }
    
    public void destroyApp(boolean unconditional) {
                
        // Closing the player releases its media resources before the MIDlet ends.
        if(player != null) {
            
            player.close();
        } 
        
        if(removeRequested == true){
                   
            // Both stores are deleted up front, so the loop below rebuilds the playlist store from
            // the vector whatever playlistWriteCount holds.
            deleteRecStore(stringDecoder.decode("-0d:"));
        
            deleteRecStore(stringDecoder.decode("%;`$:0^="));            
                        
            // Each playlist entry is written with its own open, append and close.
            for(int i = 0; i < playlist.size(); i++) {                   
    
                writePRMS((String)playlist.elementAt(i));
            }
                
            openPRecStore(stringDecoder.decode("-0d:"));
            
            // The playlist is read back from the store, so the vector matches the record order
            // just written.
            readPRecords(true);
            
            closePRecStore();
                                     
            // Resets both counters, so the loop below begins by deleting the duration store.
            resetWriteCounts();
            
            for(int i = 0; i < durationList.size(); i++){    
    
                writeDRMS((String)durationList.elementAt(i));
            }
              
            openDRecStore(stringDecoder.decode("%;`$:0^="));
                
            readDRecords(true);
                
            closeDRecStore(); 
                
            // The counters are left at zero, so a later batch of writes starts by replacing the
            // store.
            resetWriteCounts();                        
        }
        
        notifyDestroyed();
    }
    
    public void kill(){
        
        // Passing true means the store rewrite runs if updateRemove was called.
        destroyApp(true);
               
        notifyDestroyed();
    }    
    
    public void call(String s) {
        
        try {
            
            // The request is a decoded prefix followed by s, and platformRequest hands it to the
            // platform.
            platformRequest(stringDecoder.decode(":\u221e-8") + s);
            
        }
        
        catch(ConnectionNotFoundException connectionnotfoundexception) {
            
            // A request the platform cannot handle is only printed.
            System.err.print(connectionnotfoundexception);
        }
    }   
    
   /**
    * Only commands from a Canvas are handled. resumeCommand resumes the current player from
    * its position, and any exception, including a null player, is printed.
    */
   public void commandAction(Command c, Displayable s) {
        
       try{
           // Commands arriving from other Displayable types fall through and are ignored.
           if (s instanceof Canvas) {	
                if (c == stopCommand) {
                    
                    if(player != null) {
                        
                        player.close();
                    }
                    
                } else if (c == pauseCommand) {
                    
                    // stop keeps the media time, so resumeCommand's start continues from the same
                    // position.
                    player.stop();                    
                } 
                else if (c == resumeCommand) {
                    
                    player.start();
                }
            }	
           
        } catch(Exception ex){
            
            System.err.println(ex);
        }                   
    }    
   
   public boolean isPlaying() {
       
       // This needs an existing player and throws otherwise. Only STARTED counts as playing, so a
       // stopped or finished player reports false.
       if(player.getState() == Player.STARTED) {
      
          return true;
       } 
         
         return false;
   }   
   
   public boolean isFinished() {
       
       // A Player goes back to PREFETCHED both at end of media and after stop, so this returns
       // true in either case.
       if(player.getState() == Player.PREFETCHED) {
        
           return true;
       } 
           return false;
   }
   
   public void setPause() {
       
        // Any exception here, including one from a null player, is ignored.
        try {
            
            player.stop();
            
            player.prefetch();
        } 
        
        catch(Exception exception){
            
        }
   }
   
   public void stopSong() {
              
       if(player != null) {
           
           player.close();
       }
       
       // Clearing the field makes isNull return true, getSongLength return -1 and getSongPosition
       // return 0.
       player = null;
   }  
   
  /**
   * The new track starts at startPosition. Call setStartPosition(0) first to begin from the start.
   */
  public void changeTrack(String s) {  
      
      // Manager.createPlayer in play() resolves this locator.
      trackLocator = s;
            
        if(player != null) {
      
            // The old player is closed before a new one is made, so only one player holds the
            // audio device.
            player.close();
        } 
        
        player = null;
        
        // The new player takes startPosition and volume as they stand, since neither is reset
        // here.
        play();        
    }
         
    public final void setVolume(int i) {
             
        if(player != null) {
                
           // The level goes to the control from the latest play(). volume is always stored, so the
           // next play() applies it.
           volumeControl.setLevel(i);                                   
        }
        
        volume = i;            
    }      
      
    public boolean volumeIsMute() {
        
        // With no player this reports muted. With a player it reports the state of volumeControl.
        if(player != null){
            
            if (volumeControl.isMuted() == true) {
            
                return true;
            }
            } else {
                
                return true;
            }
            
        return false;
    }   
    
    public String getName(){
        
        return songName;
    }
   
    public void play() {   
        
        try {
           
            // A failure at any step skips the remaining steps silently. player may then hold an
            // unstarted instance or stay null.
            player = Manager.createPlayer(trackLocator);
                        
            player.addPlayerListener(this);
            
            // A loop count of 1 plays the track once and ends with END_OF_MEDIA.
            player.setLoopCount(1);
            
            // The player must be realized before getControl, which throws IllegalStateException on
            // an unrealized player. Prefetching also reduces the delay before start.
            player.realize();
            
            player.prefetch();
            
            volumeControl = (VolumeControl)player.getControl("VolumeControl");
            
            // The stored volume is applied to each new player, so the level carries over across
            // track changes.
            volumeControl.setLevel(volume);
              
            songDuration = player.getDuration();
                    
            if(volumeIsMute() == true) {
                   
                volumeControl.setMute(true);
            }
                              
            // Media time is in microseconds, and the player may settle on the nearest position it
            // supports.
            player.setMediaTime(startPosition);              
            
            player.start();
              
            } catch(Exception exception) {
                
            }
            
        songLoaded = true;            
    }
   
    
    public boolean isNull() {
        
        if(player == null) {
            
            return true;
        }
        
        return false;
    }
    
    public void setStartPosition(long l) {
        
        startPosition = l;
        
    }
    
    public Player sound() {
        
        return player;
        
    }
    
    public final void clearSongLoaded() {
        
        songLoaded = false;
    }
    
    /**
     * Returns -1 when there is no player. getDuration itself can also return TIME_UNKNOWN (-1).
     */
    public long getSongLength() {
        
        if (player != null) {
            
            return player.getDuration();
        } else {
            
            return -1;
        }
    }           
    
    public long getSongPosition() {
        
        if (player != null) {
            
            return player.getMediaTime();
        } else {
            
            return 0L;
        }
    }         
    
    public void openRecStore(String s) {
        
        try {
            
            // The true argument creates the store when it is missing. On failure settingsStore
            // keeps its previous reference.
            settingsStore = RecordStore.openRecordStore(s, true);
            
        } 
        
        catch (Exception exception) {
            
        }
    }
    
    public void openPRecStore(String s) {
        
        try {
            
            playlistStore = RecordStore.openRecordStore(s, true);
            
        } catch (Exception exception) {
            
        }
    }
    
    public void openDRecStore(String s) {
        
        try {
                       
            durationStore = RecordStore.openRecordStore(s, true);
                        
        } catch (Exception exception) {
            
        }
    }
    
    public void closeRecStore() {
        
        try {
            
            settingsStore.closeRecordStore();
        }
        
        catch (Exception exception) { 
            
        }
    }
    
    public void closePRecStore() {
        
        try {
            
            playlistStore.closeRecordStore();
        }
        
        catch (Exception exception) { 
            
            
        }
    }
    
    public void closeDRecStore() {
        
        try {
            
            durationStore.closeRecordStore();
        } catch (Exception exception) { 
            
            
        }
    }
    
    public void deleteRecStore(String s) {
        
        // Deleting a store that does not exist throws, and that exception is swallowed here.
        if (RecordStore.listRecordStores() != null) {
            
            try {
                
                RecordStore.deleteRecordStore(s);
            } catch (Exception exception) {
                
                
            }
        }
    }
    
    public void writeRecords(String s) {
                
        
        // getBytes uses the platform default encoding, and the read methods decode with the same
        // default through new String(byte[], int, int).
        byte abyte0[] = s.getBytes();
        
        try {
            
            settingsStore.addRecord(abyte0, 0, abyte0.length);
            
        }
        
        catch (Exception exception) { 
            
            
        }
    }
    
    public void writePRecords(String s) {
        
        
        byte abyte0[] = s.getBytes();
        
        try {
            
            playlistStore.addRecord(abyte0, 0, abyte0.length);
            
        }
        
        catch (Exception exception) { 
            
            
        }
    }
    
    public void writeDRecords(String s) {
        
        byte abyte0[] = s.getBytes();
        
        try {
            
            durationStore.addRecord(abyte0, 0, abyte0.length);
            
        }
        
        catch (Exception exception) { 
            
            
        }
    }   
    
    /**
     * Appends each string through writeDRMS, so the first write after a counter reset replaces the
     * duration store. The duration list is then reloaded from the store.
     */
    public void addDuration(NestorJavaMp3 mp, Vector v) {
              
        for(int i = 0; i < v.size(); i++) {
            
            writeDRMS((String)v.elementAt(i));
        }    
                        
        openDRecStore(stringDecoder.decode("%;`$:0^="));
        
        readDRecords(true);
        
        closeDRecStore(); 
    }
    
    public void readRecords(boolean flag) {
        
        try {
            
            // The buffer starts at 5 bytes and grows only when a record is larger, otherwise it is
            // reused.
            byte abyte0[] = new byte[5];
            
            // Record IDs are taken as 1 to getNumRecords. An exception from a missing ID ends the
            // read, and entries added so far are kept.
            for (int i = 1; i <= settingsStore.getNumRecords(); i++) {
                
                if (settingsStore.getRecordSize(i) > abyte0.length) {
                    
                    abyte0 = new byte[settingsStore.getRecordSize(i)];
                }
                
                // getRecord returns the byte count, so after a 12-byte record a following 3-byte
                // record uses j = 3 and ignores the leftover bytes.
                int j = settingsStore.getRecord(i, abyte0, 0);
                
                String s = new String(abyte0, 0, j);
                
                // With flag true records are appended to playlist, which this method does not
                // clear first.
                if (flag == true) {
                    
                    playlist.addElement(s);
                } else {
                    
                    lastRecord = new String(abyte0, 0, j);
                }
            }
            
        } 
        
        catch (Exception exception) {
            
        }
    }
    
    public void readPRecords(boolean flag) {
        
        try {
            
            byte abyte0[] = new byte[5];
            
            // Clearing first means each read replaces the playlist instead of adding to it.
            if(!playlist.isEmpty()) {
                
                playlist.removeAllElements();
            }
            
            for (int i = 1; i <= playlistStore.getNumRecords(); i++) {
                
                if (playlistStore.getRecordSize(i) > abyte0.length) {
                    
                    abyte0 = new byte[playlistStore.getRecordSize(i)];
                }
                
                int j = playlistStore.getRecord(i, abyte0, 0);
                
                String s = new String(abyte0, 0, j);
                
                if (flag == true) {
                    
                    playlist.addElement(s);
                } else {
                    
                    lastRecord = new String(abyte0, 0, j);
                }
            }
            
        } 
        
        catch (Exception exception) {
            
        }
    }
    
    /**
     * Clears durationList first, so reading again does not duplicate entries.
     */
    public void readDRecords(boolean flag) {
        
        try {
            
            byte abyte0[] = new byte[5];
            
            
            if(!durationList.isEmpty()) {
                
                durationList.removeAllElements();
            }
            
            for (int i = 1; i <= durationStore.getNumRecords(); i++) {
                
                if (durationStore.getRecordSize(i) > abyte0.length) {
                    
                    abyte0 = new byte[durationStore.getRecordSize(i)];
                }
                
                int j = durationStore.getRecord(i, abyte0, 0);
                
                String s = new String(abyte0, 0, j);
                
                if (flag == true) {
                    
                    durationList.addElement(s);
                } else {
                    
                    lastRecord = new String(abyte0, 0, j);
                }
            }
            
        } 
        
        catch (Exception exception) {
            
        }
    }
    
    /**
     * The settings store is deleted and rewritten with one record, which is then read back, so
     * lastRecord equals s afterwards.
     */
    public void writeVRMS(String s) {
        
        deleteRecStore("viz");
        
        openRecStore("viz");
        
        writeRecords(s);
        
        readRecords(false);
        
        closeRecStore();
        
    }
    
    public void resetWriteCounts(){
        
        playlistWriteCount = 0;
        
        durationWriteCount = 0;
        
    }
    
    public void writePRMS(String s) {
        
        // The first write after a reset replaces the whole store
        if(playlistWriteCount == 0) {
            
                deleteRecStore(stringDecoder.decode("-0d:"));
                                        
        }
        
            openPRecStore(stringDecoder.decode("-0d:"));
                        
            writePRecords(s);
        
            closePRecStore();

            playlistWriteCount += 1;
        
    }
    
    public void writeDRMS(String s) {
        
        // The first write after a reset replaces the whole store
        if(durationWriteCount == 0) {
            
            deleteRecStore(stringDecoder.decode("%;`$:0^="));                
        }
        
        openDRecStore(stringDecoder.decode("%;`$:0^="));
                        
        writeDRecords(s);
        
        closeDRecStore(); 
        
        // The count rises even if the append failed, because writeDRecords swallows its
        // exceptions.
        durationWriteCount += 1;
        
    }

    /**
     * Other code polls this because playerUpdate only sets the flag.
     */
    public boolean isDeviceAvailable() {
        
        return deviceAvailable;           
    }
    
    public void clearDeviceAvailable() {
        
        deviceAvailable = false;          
    }
    
    /**
     * Stays true after END_OF_MEDIA until clearEndOfMedia clears it.
     */
    public boolean isEndOfMedia() {
        
        return endOfMedia;           
    }
    
    public void clearEndOfMedia() {
        
        this.endOfMedia = false;
    }
    
    /**
     * Only sets flags here. They are cleared by clearEndOfMedia and clearDeviceAvailable.
     */
    public void playerUpdate(Player player, String event, Object eventData) {
        
        // The event strings are compared with equals, and any other event is ignored.
        if(event.equals(PlayerListener.END_OF_MEDIA)) {
            
            endOfMedia = true;
        }        
    
        if(event.equals(PlayerListener.DEVICE_AVAILABLE)) {
            
            deviceAvailable = true;   
        }   
    }
}
