/*
 * Full-screen MIDP canvas that runs the game loop, holds the current scene, and turns key and
 * pointer input into shared static state. The first showNotify starts one background thread. That
 * thread times each frame, steps the scene, switches scenes when update returns a different id,
 * and asks for a repaint; paint draws the scene or a pause message. Key events become bits in
 * keyState, which other code reads through isKeyDown and consumeKey. Pointer events are tested
 * against hitAreas, sprites and an optional on-screen keypad, and are either replayed as key
 * events or stored in the static pointer fields.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import src.appcore.MainMIDlet;

public final class GameCanvas extends Canvas implements GameTables, Runnable, CommandListener {
   public static Graphics graphics;
   public static Image keypadImage = null;
   public static boolean keypadVisible = false;
   /**
    * Key code of the digit currently held through the on-screen keypad, or 0 when none is held, so
    * a slide to another cell can release the old digit first.
    */
   private static int pressedDigit = 0;
   public static int keypadTop = 0;
   public static int typedKey = 0;
   public static long typedKeyTime;
   public static boolean keyTyped = false;
   public static int scrollX = 0;
   public static int scrollY = 0;
   public static int pressFrames = 0;
   public static int pressedId = -1;
   /**
    * Off-screen sentinel set again by reset, meaning no sprite has been grabbed.
    */
   public static int pointerDownX = -200;
   public static int pointerDownY = -200;
   public static int pointerX = -1;
   public static int pointerY = -1;
   public static int dragX = -1;
   public static int dragY = -1;
   public static int hitSlot = -1;
   public static int releasedSlot = -1;
   public static Vector hitAreas = new Vector();
   public static boolean pointerDown = false;
   public static boolean dragging = false;
   public static Hotspot[] sprites = new Hotspot[18];
   public static int scrollDir = 0;
   public static MainMIDlet midlet;
   private static Scene scene;
   private static int sceneId;
   private long lastTime;
   /**
    * Milliseconds since the previous frame; run also uses it to choose the sleep length.
    */
   public static int frameDelta = 1;
   private static int elapsed = 0;
   private boolean paused;
   private boolean exiting;
   /**
    * Handshake with paint: run only computes a new frame while this is false, sets it true, and
    * paint clears it after drawing, so frames are never stepped faster than they are painted.
    */
   private boolean needsRedraw;
   private Thread gameThread = null;
   public static int lastKeyCode;
   public static int lastKeyMask;
   public static int keyState;

   public GameCanvas(MainMIDlet m) {
      this.setFullScreenMode(true);
      midlet = m;
      scene = null;

      // A missing or unparsable default-lang property leaves language at -1.
      try {
         if(midlet.getAppProperty("MIDlet-Version") != null) {
            GameConfig.appVersion = midlet.getAppProperty("MIDlet-Version");
         }

         if(midlet.getAppProperty("default-lang") != null) {
            GameConfig.language = (byte)Integer.parseInt(midlet.getAppProperty("default-lang"));
         } else {
            GameConfig.language = -1;
         }
      } catch (Exception e) {
         GameConfig.language = -1;
      }

      // Screen sizes are filled in before GameConfig.init runs and before the first scene is
      // built.
      this.sizeChanged(this.getWidth(), this.getHeight());
      GameConfig.init(this);
      this.changeScene(1);
   }

   public final void commandAction(Command c, Displayable d) {}

   public final void resize() {
      this.sizeChanged(this.getWidth(), this.getHeight());
   }

   /**
    * The w and h arguments are ignored and the sizes are read from the canvas again. For a width
    * of 240 this gives halfWidth 120, quarterWidth 60, eighthWidth 30 and viewWidthFixed 245760.
    */
   protected final void sizeChanged(int w, int h) {
      GameConfig.screenWidth = this.getWidth();
      GameConfig.screenHeight = this.getHeight();
      GameConfig.viewWidth = GameConfig.screenWidth;
      GameConfig.viewHeight = GameConfig.screenHeight;
      GameConfig.halfWidth = GameConfig.viewWidth >> 1;
      GameConfig.halfHeight = GameConfig.viewHeight >> 1;
      GameConfig.quarterWidth = GameConfig.viewWidth >> 2;
      GameConfig.quarterHeight = GameConfig.viewHeight >> 2;
      GameConfig.eighthWidth = GameConfig.viewWidth >> 3;
      GameConfig.eighthHeight = GameConfig.viewHeight >> 3;
      // fixed-point (10 fractional bits) copies of the view dimensions
      GameConfig.viewWidthFixed = GameConfig.viewWidth << 10;
      GameConfig.viewHeightFixed = GameConfig.viewHeight << 10;
      GameConfig.halfWidthFixed = GameConfig.halfWidth << 10;
      GameConfig.halfHeightFixed = GameConfig.halfHeight << 10;
   }

   /**
    * While not paused, the game thread is created only once and later shows just repaint. lastTime
    * is reset so the hidden time does not land in the next frameDelta. Clearing needsRedraw lets
    * the loop compute a frame straight away.
    */
   protected final void showNotify() {
      if(!this.paused) {
         if(this.gameThread == null) {
            this.gameThread = new Thread(this);
            this.gameThread.start();
         } else {
            this.repaint();
         }

         this.lastTime = System.currentTimeMillis();
         Engine.resume();
         this.needsRedraw = false;
         System.gc();
      } else {
         Engine.pause();
      }
   }

   /**
    * When not already paused, it pauses and forces an immediate paint so the pause message is
    * drawn. keyState is cleared so no key stays held while the canvas is hidden.
    */
   protected final void hideNotify() {
      if(!this.paused) {
         this.pause();
         this.repaint();
         this.serviceRepaints();
      }

      keyState = 0;
   }

   /**
    * paused is set before hideNotify is called, so hideNotify skips its own pause branch and only
    * clears keyState, which prevents endless recursion.
    */
   public final void pause() {
      this.paused = true;
      Engine.pause();
      this.hideNotify();
   }

   /**
    * Any exception thrown inside the loop is caught outside it, which ends the thread without
    * reporting.
    */
   public final void run() {
      try {
         while(!this.exiting) {
            long t = System.currentTimeMillis();
            if(!this.needsRedraw) {
               frameDelta = (int)(t - this.lastTime);
               this.lastTime = t;
               this.needsRedraw = true;
               if(!this.paused && scene != null) {
                  elapsed += frameDelta;
                  int next;
                  if((next = scene.update(frameDelta)) != sceneId) {
                     this.changeScene(next);
                  }
               }

               Engine.update();
               this.repaint();
               this.serviceRepaints();
            }

            Thread.yield();

            try {
               // Aims at about 30 ms per loop: a 12 ms frame sleeps 18 ms, while a frame of 30 ms
               // or more still sleeps 5 ms.
               if(frameDelta < 30) {
                  Thread.sleep(30 - frameDelta);
               } else {
                  Thread.sleep(5L);
               }
            } catch (InterruptedException e) {
               ;
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Synchronized with the disposal step in changeScene. The static graphics field is only set
    * while a paint is running.
    */
   public final synchronized void paint(Graphics g) {
      graphics = g;

      try {
         g.setColor(0);
         // The fill runs 10 pixels past the reported height.
         g.fillRect(0, 0, this.getWidth(), 10 + this.getHeight());
         GameConfig.prepareFrame();
         if(this.paused) {
            Draw.setFont(1);
            Draw.setTone(0);
            // While paused, only the message from Strings.get(5) is drawn, and no scene is drawn.
            Draw.drawTextArea(Strings.get(5), GameConfig.leftMargin, 0, GameConfig.viewWidth - GameConfig.rightMargin, GameConfig.viewHeight, 5);
            graphics = null;
         } else if(this.needsRedraw) {
            // With no scene, for example after an id other than 1 to 3 was requested, a centred
            // message is drawn.
            if(scene == null) {
               Draw.setFont(0);
               Draw.drawText(Strings.get(19), GameConfig.halfWidth, GameConfig.halfHeight, 5);
               Draw.setFont(0);
            } else {
               scene.draw(g);
            }

            this.needsRedraw = false;
         }
      } catch (Exception e) {
         ;
      }

      graphics = null;
   }

   /**
    * Ids 1, 2 and 3 each build a new scene and call its init. Any other id except 4 leaves scene
    * null. The old scene is always disposed first.
    */
   public final void changeScene(int newScene) {
      if(scene != null) {
         // Held like paint, so a scene is never disposed while it is being drawn.
         synchronized(this) {
            scene.dispose();
            scene = null;
         }
         System.gc();
      }

      if(newScene == 1) {
         scene = new MenuScene();
      } else if(newScene == 2) {
         scene = new MenuScreen();
      } else if(newScene == 3) {
         scene = new SplashScene();
      } else if(newScene == 4) {
         // scene 4 shuts the application down
         scene = null;
         if(scene != null) {
            scene.dispose();
         }

         Engine.shutdown();
         GameConfig.release();
         GameConfig.canvas = null;
         this.exiting = true;
         midlet.destroyApp(false);
      }

      if(scene != null) {
         scene.init(this);
      }

      this.lastTime = (int)System.currentTimeMillis();
      sceneId = newScene;
      // Cleared so the loop computes the first frame of the new scene on its next pass.
      this.needsRedraw = false;
   }

   /**
    * Letters A–Z and a–z and the codes ±8 and ±127 are kept in typedKey with a timestamp. Other
    * keys leave typedKey at 0.
    */
   protected final void keyPressed(int key) {
      typedKey = 0;
      if(key >= 65 && key <= 90 || key >= 97 && key <= 122 || (Math.abs(key) == 8 || Math.abs(key) == 127 || key == -8)) {
         typedKey = key;
         typedKeyTime = System.currentTimeMillis();
      }

      keyTyped = false;
      pressedId = -1;
      // A key pressed while paused only unpauses, and its own bit is never set.
      if(this.paused) {
         this.paused = false;
         this.showNotify();
      } else if(!this.paused) {
         // translate the key code into the game's key bit mask
         int gameAction = 0;
         if(key == -6) {
            gameAction = 32;
         } else if(key == -7) {
            gameAction = 128;
         } else if(Math.abs(key) == 20) {
            gameAction = 32;
         } else if(Math.abs(key) == 21) {
            gameAction = 128;
         } else if(key == -202) {
            gameAction = 32;
         } else if(key == -203) {
            gameAction = 128;
         }

         // The digit pad mirrors the directions found through getGameAction: '2' gives 1 like UP,
         // '4' gives 8 like LEFT, '6' gives 4 like RIGHT, '8' gives 2 like DOWN, and '5' gives 16
         // like FIRE. A digit therefore matches the direction it sits on.
         switch(key) {
         case 35:
            gameAction = 524288;
            break;
         case 42:
            gameAction = 262144;
            break;
         case 48:
            gameAction = 256;
            break;
         case 49:
            gameAction = 512;
            break;
         case 50:
            gameAction = 1;
            break;
         case 51:
            gameAction = 2048;
            break;
         case 52:
            gameAction = 8;
            break;
         case 53:
            gameAction = 16;
            break;
         case 54:
            gameAction = 4;
            break;
         case 55:
            gameAction = 32768;
            break;
         case 56:
            gameAction = 2;
            break;
         case 57:
            gameAction = 131072;
         }

         if(gameAction == 0) {
            try {
               switch(this.getGameAction(key)) {
               case 1:
                  gameAction = 1;
                  break;
               case 2:
                  gameAction = 8;
                  break;
               case 5:
                  gameAction = 4;
                  break;
               case 6:
                  gameAction = 2;
               }
            } catch (Throwable t) {
               ;
            }
         }

         // Soft-key codes are checked a second time as a fallback when nothing else matched.
         if(gameAction == 0) {
            switch(key) {
            case -11:
            case -7:
               gameAction = 128;
               break;
            case -6:
               gameAction = 32;
            }
         }

         try {
            // FIRE gives bit 16 only when no earlier step chose a bit.
            if(gameAction == 0 && this.getGameAction(key) == 8) {
               gameAction = 16;
            }
         } catch (Throwable t) {
            ;
         }

         // soft keys replace the whole state, other keys are added to it
         if(gameAction == 32 || gameAction == 64 || gameAction == 128) {
            // Example: with keyState 0x11, pressing -6 leaves keyState at 32.
            keyState = gameAction;
         } else {
            keyState |= gameAction;
         }

         lastKeyCode = key;
         lastKeyMask = gameAction;
      }
   }

   /**
    * Uses the same mapping as keyPressed so a release clears exactly the bit its press set.
    * Releases while paused are ignored.
    */
   protected final void keyReleased(int key) {
      typedKey = 0;
      if(!this.paused) {
         int gameAction = 0;
         if(key == -6) {
            gameAction = 32;
         } else if(key == -7) {
            gameAction = 128;
         } else if(Math.abs(key) == 20) {
            gameAction = 32;
         } else if(Math.abs(key) == 21) {
            gameAction = 128;
         } else if(key == -202) {
            gameAction = 32;
         } else if(key == -203) {
            gameAction = 128;
         }

         switch(key) {
         case 35:
            gameAction = 524288;
            break;
         case 42:
            gameAction = 262144;
            break;
         case 48:
            gameAction = 256;
            break;
         case 49:
            gameAction = 512;
            break;
         case 50:
            gameAction = 1;
            break;
         case 51:
            gameAction = 2048;
            break;
         case 52:
            gameAction = 8;
            break;
         case 53:
            gameAction = 16;
            break;
         case 54:
            gameAction = 4;
            break;
         case 55:
            gameAction = 32768;
            break;
         case 56:
            gameAction = 2;
            break;
         case 57:
            gameAction = 131072;
         }

         if(gameAction == 0) {
            try {
               switch(this.getGameAction(key)) {
               case 1:
                  gameAction = 1;
                  break;
               case 2:
                  gameAction = 8;
                  break;
               case 5:
                  gameAction = 4;
                  break;
               case 6:
                  gameAction = 2;
               }
            } catch (Throwable t) {
               ;
            }
         }

         if(gameAction == 0) {
            switch(key) {
            case -11:
            case -7:
               gameAction = 128;
               break;
            case -6:
               gameAction = 32;
            }
         }

         try {
            if(gameAction == 0 && this.getGameAction(key) == 8) {
               gameAction = 16;
            }
         } catch (Throwable t) {
            ;
         }

         // Every mask used fits in the low 20 bits. Example: releasing '5' (16) from 0x11 ands
         // with 0xfffef and leaves 0x01.
         keyState &= 0xfffff ^ gameAction;
      }
   }

   /**
    * Removes every area with this groupId from index start onward. It recurses on later matches
    * before removing the current one, so earlier indices stay valid. Example: matches at 2 and 5
    * remove index 5 first, then index 2. Recursion depth equals the number of matches.
    */
   public static void removeHitAreas(int id, int start) {
      int rem = -1;
      boolean found = false;

      for(int idx = start; idx < hitAreas.size() && !found; ++idx) {
         if(((Hotspot)hitAreas.elementAt(idx)).groupId == id) {
            rem = idx;
            found = true;
            removeHitAreas(id, idx + 1);
         }
      }

      if(found) {
         hitAreas.removeElementAt(rem);
         hitAreas.trimToSize();
      }

   }

   /**
    * Restores every pointer field to its "nothing pressed" sentinel and empties all hit areas and
    * sprite slots.
    */
   public static void reset() {
      pressFrames = 0;
      pressedId = -1;
      pointerDownX = -200;
      pointerDownY = -200;
      pointerX = -1;
      pointerY = -1;
      dragX = -1;
      dragY = -1;
      hitSlot = -1;
      releasedSlot = -1;
      pointerDown = false;
      dragging = false;
      sprites = new Hotspot[18];
      hitAreas.removeAllElements();
      scrollDir = 0;
      scrollX = 0;
      scrollY = 0;
   }

   /**
    * index must be 0 to 17, the length of sprites.
    */
   public static void setSprite(int index, int frame, int x, int y, int anchor, int spriteId, int scaleX, int scaleY) {
      sprites[index] = new Hotspot(0, 0, 0, 0, spriteId, scaleX, 0);
   }

   /**
    * Areas are tested in insertion order, and pointerPressed acts on every area that contains the
    * point, not only the first.
    */
   public static void addHitArea(int x, int y, int w, int h, int action, int spriteId, int tileIndex) {
      hitAreas.addElement(new Hotspot(x, y, w, h, action, spriteId, tileIndex));
      hitAreas.trimToSize();
   }

   /**
    * rect is {x, y, width, height} with both edges inclusive. {10,20,30,40} accepts x from 10 to
    * 40 and y from 20 to 60.
    */
   private static boolean containsPoint(int[] rect, int pointX, int pointY) {
      return pointX >= rect[0] && pointX <= rect[0] + rect[2] && pointY >= rect[1] && pointY <= rect[1] + rect[3];
   }

   /**
    * A touch while paused sends '5', which unpauses through keyPressed.
    */
   public final void pointerPressed(int x, int y) {
      if(this.paused) {
         this.keyPressed(53);
      }

      pointerDown = true;
      int gameX = x;
      int gameY = y;

      int resultKey;
      Hotspot hotspot;
      for(resultKey = 0; resultKey < hitAreas.size(); ++resultKey) {
         if(containsPoint((hotspot = (Hotspot)hitAreas.elementAt(resultKey)).rect, x, y)) {
            // An action-0 area needs two taps. The first stores its itemId in pressedId, and the
            // second sends '5', whose keyPressed resets pressedId to -1.
            if(hotspot.action == 0 && pressedId == hotspot.itemId) {
               this.keyPressed(53);
            } else if(hotspot.action == -2) {
               scrollDir = 1;
            } else if(hotspot.action == -3) {
               scrollDir = -1;
            } else if(hotspot.action == -4) {
               this.keyPressed(-6);
            } else if(hotspot.action == -5) {
               this.keyPressed(-7);
            } else {
               pressedId = hotspot.itemId;
            }
         }
      }

      // Sprites are tested in scrolled coordinates except while SplashScene.mode is 1. When
      // several sprites match, the last one wins hitSlot.
      if(SplashScene.mode != 1) {
         gameX = x + scrollX;
         gameY = y + scrollY;

         for(resultKey = 0; resultKey < sprites.length; ++resultKey) {
            if(sprites[resultKey] != null && containsPoint(sprites[resultKey].rect, gameX, gameY)) {
               keyTyped = false;
               pressFrames = 0;
               hitSlot = resultKey;
               pointerDownX = gameX;
               pointerDownY = gameY;
            }
         }
      }

      pointerX = gameX;
      pointerY = gameY;
      if(keypadVisible && keypadImage != null) {
         // the keypad image holds ten digit cells side by side
         int cellWidth = keypadImage.getWidth() / 10;
         // resultKey is reused here, first for the image height and then for the previously held
         // digit.
         resultKey = keypadImage.getHeight();
         if(gameY >= keypadTop && gameY <= keypadTop + resultKey) {
            resultKey = pressedDigit;
            if((pressedDigit = gameX / cellWidth) >= 9) {
               pressedDigit = 48;
            } else {
               pressedDigit += 49;
            }

            // Sliding onto another cell releases the old digit and presses the new one; staying in
            // the same cell sends nothing.
            if(resultKey != pressedDigit) {
               if(resultKey != 0) {
                  this.keyReleased(resultKey);
               }

               this.keyPressed(pressedDigit);
            }

            return;
         }

         // A touch outside the keypad rows releases any digit still held.
         if(pressedDigit != 0) {
            this.keyReleased(pressedDigit);
            pressedDigit = 0;
         }
      }

   }

   /**
    * Hit areas are tested in raw screen coordinates, as in pointerPressed, so each press on a
    * soft-key or action-0 area gets its matching release.
    */
   public final void pointerReleased(int x, int y) {
      pointerDown = false;
      dragging = false;

      for(int resultKey = 0; resultKey < hitAreas.size(); ++resultKey) {
         Hotspot hotspot = (Hotspot)hitAreas.elementAt(resultKey);
         if(containsPoint(hotspot.rect, x, y)) {
            if(hotspot.action == 0 && pressedId == hotspot.itemId) {
               this.keyReleased(53);
            } else if(hotspot.action == -4) {
               this.keyReleased(-6);
            } else if(hotspot.action == -5) {
               this.keyReleased(-7);
            }
         }
      }

      // releasedSlot keeps the sprite slot that was held so scene code can read it after hitSlot
      // is cleared.
      releasedSlot = hitSlot;
      hitSlot = -1;
      pointerX = -1;
      pointerY = -1;
      if(pressedDigit != 0) {
         this.keyReleased(pressedDigit);
         pressedDigit = 0;
      }

   }

   /**
    * The grab point follows the drag only while a sprite slot is held. dragX and dragY always
    * track the pointer.
    */
   public final void pointerDragged(int x, int y) {
      dragging = true;
      int gameXScrolled = x + scrollX;
      int gameYScrolled = y + scrollY;
      if(hitSlot != -1) {
         pointerDownX = gameXScrolled;
         pointerDownY = gameYScrolled;
      }

      dragX = gameXScrolled;
      dragY = gameYScrolled;
   }

   /**
    * True when any bit of keyMask is set, so a combined mask tests for any one of its keys.
    */
   public static final boolean isKeyDown(int keyMask) {
      return (keyState & keyMask) != 0;
   }

   /**
    * Clears the bits it finds so a held key is reported only once until it is pressed again.
    * Example: keyState 0x30 with consumeKey(16) returns true and leaves 0x20.
    */
   public static final boolean consumeKey(int keyMask) {
      boolean pressed;
      if((pressed = (keyState & keyMask) != 0)) {
         keyState &= 0xfffff ^ keyMask;
      }

      return pressed;
   }
}
