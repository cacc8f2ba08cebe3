/*
 * Shows a loading screen: a centered spinner, a progress bar that animates toward a target
 * percent, and a wrapped tip that can scroll. Other code raises the target through setTarget on
 * the single instance that getInstance returns. Each update call moves the shown percent toward
 * the target, switches the scene once the shown value has reached 100, counts down the frame and
 * tip timers, and calls checkTimeout. The constructor registers the instance and calls enter; exit
 * and clears drop it again.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class LoadingScreen implements GameScreen {
   /**
    * Percent that displayProgress chases; setTarget only ever raises it.
    */
   private int targetProgress = 0;
   /**
    * Percent actually drawn; update adds progressStep per call, capped at 100.
    */
   private int displayProgress = 0;
   private int progressStep = 1;
   private byte frameIndex;
   private static final int FRAME_DURATION_MS = 200;
   /**
    * Milliseconds left before frameIndex advances, reduced by update's elapsed argument.
    */
   private int frameTimer;
   private Sprite spinner;
   private Sprite progressBar;
   private int barValue;
   private String[] tipLines;
   private int textWidth;
   private int scrollY;
   /**
    * Milliseconds before a long tip may start scrolling; set by resetTip.
    */
   private int tipCountdown;
   private static LoadingScreen instance;

   static {
      Static.regClass(26);
      cinitclone();
   }

   public LoadingScreen() {
      instance = this;
      this.enter();
   }

   public void enter() {
      GameScreen2.getInstance().setSessionHidden(true);
      GameScreen2.getInstance().setInGame(false);
      this.targetProgress = 0;
      this.displayProgress = 0;
      this.frameIndex = 0;
      this.frameTimer = FRAME_DURATION_MS;
      this.spinner = SpriteFactory.create(2, SpriteFactory.pathFor("loading1", "loading1"), "loading1", "loading1", "ui");
      this.spinner.setFrame(0);
      this.progressBar = SpriteFactory.create(2, SpriteFactory.pathFor("loading", "loading"), "loading", "loading", "ui");
      this.barValue = 0;
      this.progressBar.setFrame(this.barValue);
      if(GameState.getInstance().keywordList != null) {
         // One tip is picked at random from keywordList, with goldCap bounding the index range,
         // and wrapped to the screen width less 40 pixels, the same width as the bar.
         String tip = GameState.getInstance().keywordList[ArrayUtil.randomIndex(0, GameState.getInstance().goldCap)];
         this.textWidth = (short)(GameConfig.armorMax - 40);
         this.tipLines = TextRenderer.wrap(tip, this.textWidth);
         this.resetTip();
      }

      if(GameScreen2.getInstance().chatPanel != null) {
         SceneManager.getInstance().switchTo(7);
      }

   }

   public void setFocus(boolean focused) {
   }

   public static LoadingScreen getInstance() {
      return instance;
   }

   public void draw(Graphics g) {
      Draw.fillRect(0, 0, GameConfig.armorMax, GameConfig.weaponMax, 13866046);
      Draw.drawRect(0, 0, GameConfig.armorMax, GameConfig.weaponMax, 8612165);
      this.drawSpinner(g);
      this.drawProgressBar(g);
   }

   private void drawSpinner(Graphics g) {
      if(this.spinner != null) {
         this.spinner.drawCurrent(g, GameConfig.armorMax / 2, GameConfig.weaponMax / 2);
      }

   }

   private void updateSpinner() {
      if(this.spinner != null) {
         this.spinner.update();
      }

      if(this.spinner == null) {
         ;
      }

   }

   private void drawProgressBar(Graphics g) {
      byte left = 20;
      // The bar sits two thirds of the way down, 20 pixels tall, with 20-pixel margins on both
      // sides.
      short top = (short)(GameConfig.weaponMax / 3 * 2);
      short width = (short)(GameConfig.armorMax - 2 * left);
      int height = 20;
      // On a 240-pixel screen the width is 200, so 50 percent fills (200 - 10) * 50 / 100 = 95
      // pixels.
      short fill = (short)((width - 10) * this.displayProgress / 100);
      if(fill < 0) {
         fill = 0;
      }
      // Layers in order: outer box, a 1-pixel-inset outline and fill, then the progress fill with
      // a line along its top and bottom edges.
      Draw.fillRoundRect(left, top, width, height, 4, 4, 16777215);
      Draw.drawRoundRect(left + 1, top + 1, width - 2, height - 2, 4, 4, 8612165);
      Draw.fillRoundRect(left + 1, top + 1, width - 2, height - 2, 4, 4, 13866046);
      Draw.fillRect(left + 2, top + 2, fill - 3, height - 3, 1819385);
      Draw.drawLine(left + 2, top + 3, left + fill - 2, top + 3, 5830653);
      Draw.drawLine(left + 2, top + height - 2, left + fill - 2, top + height - 2, 556194);
      if(this.progressBar != null) {
         // The bar sprite sits 5 pixels past the end of the fill, so it moves right as progress
         // grows.
         this.progressBar.drawCurrent(g, left + fill + 5, top + 20);
      }

      this.drawTips();
   }

   private void updateProgressBar() {
      if(this.progressBar != null) {
         this.progressBar.update();
      }
   }

   public void update(int elapsed) {
      this.updateSpinner();
      this.updateProgressBar();
      // With elapsed 50, four calls take frameTimer from 200 to 0, and the fifth resets it and
      // advances frameIndex, which cycles 0 to 3.
      if(this.frameTimer > 0) {
         this.frameTimer -= elapsed;
      } else {
         this.frameTimer = FRAME_DURATION_MS;
         ++this.frameIndex;
         if(this.frameIndex > 3) {
            this.frameIndex = 0;
         }
      }

      int previous = this.displayProgress;
      // The switch to scene 6 sits in the else branch, so it fires on the call after
      // displayProgress has reached 100 and caught up with the target.
      if(this.displayProgress < this.targetProgress) {
         this.displayProgress += this.progressStep;
         if(this.displayProgress > 100) {
            this.displayProgress = 100;
         }
      } else if(this.displayProgress >= 100) {
         SceneManager.getInstance().switchTo(6);
      }

      this.checkTimeout();
      if(this.tipCountdown > 0) {
         this.tipCountdown -= elapsed;
      }
   }

   public void exit() {
      instance = null;
   }

   /**
    * Targets at or below the current one are ignored. When raising, the shown value first snaps to
    * the old target: target 30, shown 10, then setTarget(60) gives shown 30 and target 60.
    */
   public void setTarget(int target) {
      if(this.targetProgress < target) {
         this.displayProgress = this.targetProgress;
         this.targetProgress = target;
      }

   }

   /**
    * Acts only when playerState is not 1 and no ping time is recorded. If an action is pending and
    * more than 60 seconds have passed since idleTime, it sets retryPending and calls
    * resumeOrRetry.
    */
   public void checkTimeout() {
      if(GameConfig.playerState != 1 && ServerConnection.getInstance().lastPingTime == 0L) {
         long idleFor = System.currentTimeMillis() - ServerConnection.getInstance().idleTime;
         if(ServerConnection.getInstance().actionPending && idleFor > 60000L) {
            ServerConnection.getInstance().retryPending = true;
            ServerConnection.getInstance().resumeOrRetry();
         }
      }

   }

   public void resetTip() {
      this.scrollY = 0;
      // buffStage counts in seconds; 3 gives 3000 ms before scrolling may begin.
      this.tipCountdown = GameState.getInstance().buffStage * 1000;
   }

   public void drawTips() {
      if(this.tipLines != null) {
         // The tip area starts below the bar (two thirds down plus the bar's 20 pixels), leaves a
         // gap of one twentieth of the height, and is two font lines tall.
         int top = GameConfig.weaponMax / 3 * 2 + 20 + GameConfig.weaponMax / 20;
         int centerX = GameConfig.armorMax >> 1;
         int areaHeight = GameConfig.fontHeight << 1;
         Draw.fillArea(0, 0, GameConfig.armorMax, GameConfig.weaponMax);
         Draw.fillArea(0, top, GameConfig.armorMax, GameConfig.fontHeight << 1);
         // Scrolls 2 pixels per draw only for text taller than the area. With a 12-pixel font and
         // 4 lines (48 pixels), scrollY runs from 0 to -50 and then restarts at 24, the area's
         // bottom.
         if(this.tipCountdown <= 0 && this.tipLines.length * GameConfig.fontHeight > areaHeight) {
            this.scrollY -= 2;
            if(this.scrollY < -(this.tipLines.length * GameConfig.fontHeight)) {
               this.scrollY = areaHeight;
            }
         }

         for(int line = 0; line < this.tipLines.length; ++line) {
            // Anchor 17 is HCENTER | TOP in MIDP Graphics, so each line is centered horizontally.
            Draw.drawString(this.tipLines[line], centerX, top + line * GameConfig.fontHeight + this.scrollY, 0, 17);
         }

         Draw.fillArea(0, 0, GameConfig.armorMax, GameConfig.weaponMax);
      }
   }

   public static void cinitclone() {
   }

   public static void clears() {
      instance = null;
   }
}
