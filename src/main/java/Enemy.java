/*
 * Runs one enemy actor in a tile-based side view, with 12-pixel tiles. Static loaders fill the
 * shared tables: loadProperties reads per-type stats, loadSteps reads a level's spawn steps, and
 * loadResources picks a resource group and loads its animations. init needs resourceIds and
 * animations to be loaded before it runs, and it reads its stats from propertyTable. init sets up
 * an instance from one spawn record and starts it in the patrol state. After that, paint marks the
 * enemy as seen and draws it, and update runs a per-tick state machine: patrol 5, chase 14, attack
 * 3, wait 15, hurt 2, dying 17 and special move 19. renderExtras draws the death effect, the
 * rising damage number and the hit spark, and sets removed once the death effect has finished.
 * onKnockback is the entry point for taking hits.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends Actor {
   /**
    * Half-sizes of the sight box used by inSight, compared with absolute x and y distances to the
    * target.
    */
   private int detectRangeX;
   private int detectRangeY;
   /**
    * First attack band used by tryAttack: a horizontal distance from attackMinX to attackMaxX
    * inclusive, and a vertical distance of at most attackRangeY.
    */
   private int attackMinX;
   private int attackMaxX;
   private int attackRangeY;
   /**
    * Second attack band. tryAttack checks it only for types 1 and 3, where a match starts the
    * special move in state 19.
    */
   private int attackMinX2;
   private int attackMaxX2;
   private int attackRangeY2;
   /**
    * Reload value copied into attackCooldown when a state-3 attack animation ends.
    */
   private int idleTicks;
   /**
    * Length of the state-15 wait that follows an ordinary attack.
    */
   private int waitTicks;
   /**
    * Reload value for dashCooldown, applied by resetDashCooldown after a special move ends.
    */
   private int dashCooldownTicks;
   /**
    * Length of the state-15 wait after a type 1 or type 3 special move.
    */
   private int recoverTicks;
   /**
    * Pause length at the end of a patrol leg; startPatrol loads it into turnCounter.
    */
   private int patrolTicks;
   /**
    * Counts down once per update while it is 0 or more, so it rests at -1. An attack may start
    * only while it is below 0.
    */
   private int attackCooldown;
   private int dashCooldown;
   /**
    * Post-decremented in patrol moveState 1; the pause ends on the first check that sees a
    * negative value.
    */
   private int turnCounter;
   /**
    * Countdown for state 15. When it passes zero the enemy returns to chase.
    */
   private int stunTicks;
   /**
    * Read from propertyTable columns 15 and 16, then scaled by difficulty in init in the same way
    * as hp.
    */
   public int hitboxWidth;
   public int hitboxHeight;
   /**
    * Movement budget of the special move for types 3 and 7, set to 10 when the move starts.
    */
   private int chargeTicks;
   private int effectTicks;
   /**
    * Death-effect animators; init creates exactly one. renderExtras tests only element 0 to decide
    * when the effect has finished.
    */
   private SpriteAnimator[] effects;
   private SpriteAnimator hitEffect;
   /**
    * Created only for type 1, so paint and update test it for null before use.
    */
   private Missile projectile;
   /**
    * True when both patrol points share the same x. The type 6 patrol then runs vertically instead
    * of horizontally.
    */
   private boolean straightPath;
   /**
    * Two patrol points in pixels: [0],[1] are the first point's x and y, and [2],[3] are the
    * second's. Both y values are offset by originY. Horizontal patrols use x range [0]..[2] at
    * height [1]; vertical ones use y range [1]..[3] at column [0].
    */
   private int[] patrolBounds = new int[4];
   private int moveSpeed = 7;
   /**
    * Phase within state 19: 0 is the wind-up or travel phase, and 1 is the strike.
    */
   private byte subState;
   private boolean effectPlaying;
   private boolean drawEffect;
   /**
    * 0 hides the damage number. onKnockback sets it to 1, and each renderExtras call raises it by
    * 5 and lifts the number by that many pixels.
    */
   private int damageTextTimer;
   private int lastDamage;
   private boolean pendingDeath;
   private boolean useAltDamageIcon;
   /**
    * The hurt state plays hurtAnim for hurtTicks ticks, then prepAnim for prepTicks ticks.
    */
   private int prepTicks = 3;
   private int hurtTicks = 5;
   /**
    * Ticks spent in the current hurt phase; it is reset both on each hit and when the phase
    * switches to prepAnim.
    */
   private int stateTicks;
   private boolean flipToggle;
   private boolean seen;
   /**
    * Only index 1 is used: it delays the start of the death effect in state 17.
    */
   private byte[] counters = new byte[2];
   /**
    * Filled by loadSteps: one array per step, holding rows of shorts. An empty step is a
    * zero-length array.
    */
   public static short[][][] spawnSteps;
   /**
    * One row per enemy type, keyed by column 0. init reads columns 1 to 19, so every row needs at
    * least 20 columns.
    */
   private static short[][] propertyTable;
   private static short propertyCount;
   private static CartoonData[] animations;
   private static byte[] resourceIds;
   /**
    * Per resource group, the enemy type numbers whose animations loadResources loads, in the order
    * init searches them. The last group is empty.
    */
   private static byte[][] resourceGroups = new byte[][]{{6, 7, 10, 12, 13, 14}, {5, 8, 11, 12}, {1, 7, 9, 13}, {2, 10, 13}, {5, 12, 14}, {5, 6, 10, 12, 13, 14}, {1, 9, 11}, {2, 10, 14}, {2, 6, 13}, new byte[0]};

   public final void init(short[] spawnData) {
      // spawnData layout: [0] is the type, [1],[2] the first point's tile row and column, [3],[4]
      // the second point's, and [5] the starting side. Column 5 gives x = 5 * 12 = 60.
      this.enemyType = spawnData[0];
      this.patrolBounds[0] = spawnData[2] * 12;
      this.patrolBounds[1] = spawnData[1] * 12 + this.originY;
      this.patrolBounds[2] = spawnData[4] * 12;
      this.patrolBounds[3] = spawnData[3] * 12 + this.originY;
      // A value of 0 starts the enemy at the first point facing left; any other value starts it at
      // the second point facing right. spawnY records the starting height.
      if (spawnData[5] == 0) {
         this.facingLeft = true;
         this.x = this.patrolBounds[0];
         this.y = this.patrolBounds[1];
         this.spawnY = this.patrolBounds[1];
      } else {
         this.facingLeft = false;
         this.x = this.patrolBounds[2];
         this.y = this.patrolBounds[3];
         this.spawnY = this.patrolBounds[3];
      }

      int index;
      // Maps the type to its animation set by its index in resourceIds. If the type is not in the
      // loaded group, cartoon is not assigned here.
      for(index = 0; index < resourceIds.length; ++index) {
         if (this.enemyType == resourceIds[index]) {
            this.cartoon = animations[index];
            break;
         }
      }

      for(index = 0; index < propertyCount; ++index) {
         if (this.enemyType == propertyTable[index][0]) {
            this.detectRangeX = propertyTable[index][1];
            this.detectRangeY = propertyTable[index][2];
            this.attackMinX = propertyTable[index][3];
            this.attackMaxX = propertyTable[index][4];
            this.attackRangeY = propertyTable[index][5];
            this.attackMinX2 = propertyTable[index][6];
            this.attackMaxX2 = propertyTable[index][7];
            this.attackRangeY2 = propertyTable[index][8];
            // Each timer is its table value plus ImageUtil.randomBelow(5), so enemies of the same
            // type need not share exact timings.
            this.idleTicks = propertyTable[index][9] + ImageUtil.randomBelow(5);
            this.waitTicks = propertyTable[index][10] + ImageUtil.randomBelow(5);
            this.dashCooldownTicks = propertyTable[index][11] + ImageUtil.randomBelow(5);
            this.recoverTicks = propertyTable[index][12] + ImageUtil.randomBelow(5);
            this.patrolTicks = propertyTable[index][13] + ImageUtil.randomBelow(5);
            this.maxHp = propertyTable[index][14];
            this.hp = this.maxHp;
            this.hitboxWidth = propertyTable[index][15];
            this.hitboxHeight = propertyTable[index][16];
            // Integer scaling by difficulty: hp 100 becomes 150 at difficulty 1 and 200 at
            // difficulty 2, and hp 15 becomes 15 + 7 = 22 at difficulty 1. maxHp keeps the
            // unscaled value.
            this.hp += this.hp * Game.difficulty / 2;
            this.hitboxWidth += this.hitboxWidth * Game.difficulty / 2;
            this.hitboxHeight += this.hitboxHeight * Game.difficulty / 2;
            this.width = propertyTable[index][17];
            this.halfWidth = this.width >> 1;
            this.height = propertyTable[index][18];
            this.moveSpeed = propertyTable[index][19];
            break;
         }
      }

      // Sets which cartoon sequence each role uses. A type with no case here keeps whatever values
      // these fields already hold.
      switch(this.enemyType) {
      case 1:
         this.idleAnim = 0;
         this.runAnim = 1;
         this.attackAnim = 2;
         this.prepAnim = 3;
         this.hurtAnim = 4;
         this.fallAnim = 4;
         this.dashAnim = 5;
         this.strikeAnim = 6;
         this.projectile = new Missile(this.cartoon);
         break;
      case 2:
         this.idleAnim = 0;
         this.runAnim = 1;
         this.attackAnim = 2;
         this.prepAnim = 3;
         this.hurtAnim = 4;
         this.fallAnim = 4;
         break;
      case 3:
         this.idleAnim = 0;
         this.runAnim = 1;
         this.attackAnim = 2;
         this.prepAnim = 3;
         this.hurtAnim = 4;
         this.fallAnim = 4;
         this.dashAnim = 5;
         this.strikeAnim = 6;
         break;
      case 4:
         this.idleAnim = 0;
         this.runAnim = 1;
         this.attackAnim = 2;
         this.prepAnim = 3;
         this.hurtAnim = 4;
         this.fallAnim = 4;
         break;
      case 5:
         this.idleAnim = 0;
         this.runAnim = 1;
         this.attackAnim = 2;
         this.prepAnim = 3;
         this.hurtAnim = 4;
         this.fallAnim = 4;
         this.dashAnim = 6;
         this.strikeAnim = 7;
         break;
      case 6:
         this.idleAnim = 0;
         this.runAnim = 1;
         this.attackAnim = 2;
         this.prepAnim = 3;
         this.hurtAnim = 4;
         this.fallAnim = 4;
         this.straightPath = this.patrolBounds[0] == this.patrolBounds[2];
         break;
      case 7:
         this.idleAnim = 0;
         this.runAnim = 1;
         // Type 7 sets no attackAnim here; tryAttack picks dashAnim from the vertical facing at
         // each attack.
         this.prepAnim = 4;
         this.hurtAnim = 5;
         this.strikeAnim = 6;
         this.fallAnim = 5;
         this.straightPath = this.patrolBounds[0] == this.patrolBounds[2];
         break;
      case 8:
      case 9:
      case 10:
      case 12:
      case 13:
      case 14:
         this.idleAnim = 0;
         this.runAnim = 1;
         this.attackAnim = 2;
         this.prepAnim = 3;
         this.hurtAnim = 4;
         this.fallAnim = 4;
         break;
      case 11:
         this.idleAnim = 1;
         this.runAnim = 3;
         this.attackAnim = 4;
         this.prepAnim = 8;
         this.hurtAnim = 9;
         this.fallAnim = 9;
      }

      // Every enemy starts in patrol state 5 with moveState 1, which is a pause that waits for
      // turnCounter to go negative.
      this.state = 5;
      this.moveState = 1;
      this.onStateChanged();
      this.hitEffect = new SpriteAnimator(Game.effectBank.sparkData);
      this.effects = new SpriteAnimator[1];

      // Sized by effects.length, so adding elements to the array in init also gives them death
      // animators here.
      for(int i = 0; i < this.effects.length; ++i) {
         this.effects[i] = new SpriteAnimator(Game.effectBank.deathData);
      }

      this.effectTicks = 0;
      this.seen = false;
      this.dying = false;
      this.visible = true;
      this.effectPlaying = false;
      // A debug switch that overrides the difficulty-scaled hp, so any single hit kills.
      if (Game.debugOneHit) {
         this.hp = 1;
      }

   }

   public final void paint(Graphics graphics) {
      // seen latches: once the body has overlapped the camera view it stays true, and update
      // does nothing before that. The body rectangle is centred on x, with y as its bottom edge.
      this.seen |= this.onScreen = ImageUtil.rectsIntersect(GameEngine.cameraX, GameEngine.cameraY, GameEngine.viewWidth, GameEngine.viewHeight, this.x - this.halfWidth, this.y - this.height, this.width, this.height);
      // Screen position of the body's anchor, which renderExtras also reads to place the death
      // effect.
      this.screenX = this.x - GameEngine.cameraX;
      this.screenY = this.y - GameEngine.cameraY;
      this.drawSprite(graphics);
      this.drawLayer(graphics, 2);
      // The type 1 projectile is drawn with its owner only while it is active.
      if (this.projectile != null && this.projectile.active) {
         this.projectile.paint(graphics);
      }

   }

   /**
    * One game tick. The projectile advances first, then the state machine runs, then the auto-kill
    * check and type-specific low-hp changes. Cooldowns, stateTicks and ageTicks advance last, so a
    * value set earlier in the tick is not decremented until the next one.
    */
   public final void update() {
      if (!this.removed) {
         if (this.seen) {
            if (this.projectile != null && this.projectile.active) {
               this.projectile.update();
            }

            // dx is cleared every tick, so only moveX calls made during this tick give it a value.
            this.dx = 0;
            switch(this.state) {
            case 2:
               // Hurt sequence: hurtAnim for hurtTicks ticks, then prepAnim for prepTicks ticks,
               // then back to patrol. hurtTicks drops back to 4 here after onKnockback raised it.
               if (this.hurtAnim == this.currentAnim && this.stateTicks >= this.hurtTicks) {
                  this.stateTicks = 0;
                  this.setAnim(this.prepAnim, true);
               } else if (this.prepAnim == this.currentAnim && this.stateTicks >= this.prepTicks) {
                  this.hurtTicks = 4;
                  this.state = 5;
                  this.moveState = 1;
                  this.onStateChanged();
               }

               // Shakes the body one pixel each tick while hurt: +1 then -1, a net move of zero
               // over two ticks.
               if (this.flipToggle) {
                  this.flipToggle = false;
                  ++this.x;
               } else {
                  --this.x;
                  this.flipToggle = true;
               }
               break;
            case 3:
               // Contact damage is checked every tick of the attack animation, so hitBy can be
               // called more than once per attack.
               if (this.collides(0, 1, Game.player)) {
                  Game.player.hitBy(this);
               }

               // When the attack animation ends, the enemy faces the player, waits waitTicks in
               // state 15, and attackCooldown reloads to idleTicks.
               if (this.animEnded) {
                  this.faceTowards(Game.player);
                  this.setWaitTimer(this.waitTicks);
                  this.attackCooldown = this.idleTicks;
               }
               break;
            case 5:
               // Sight is tested before any patrol movement, so a visible player always switches
               // the enemy to chase in the same tick.
               if (this.inSight(Game.player)) {
                  this.faceTowards(Game.player);
                  this.state = 14;
                  this.onStateChanged();
               } else {
                  switch(this.enemyType) {
                  case 6:
                     // Vertical flight patrol. moveState 0 travels, moveState 1 pauses, and
                     // moveState 2 returns to the path. For bounds 100..200 at speed 7, a downward
                     // step from 196 to 203 starts a pause; moveState 2 then sets facingUp and
                     // steps back to 196, and travel resumes upward.
                     if (this.straightPath) {
                        if (!this.frozen) {
                           switch(this.moveState) {
                           case 0:
                              this.y += this.facingUp ? -this.moveSpeed : this.moveSpeed;
                              if (this.y < this.patrolBounds[1] || this.y > this.patrolBounds[3]) {
                                 this.startPatrol();
                              }
                              break;
                           case 1:
                              // Post-decrement: with patrolTicks 10 the checks see 10 down to 0
                              // and fail, and the twelfth check, which sees -1, ends the pause.
                              if (this.turnCounter-- < 0) {
                                 if (this.y < this.patrolBounds[1] || this.y > this.patrolBounds[3] || this.x != this.patrolBounds[0]) {
                                    this.moveState = 2;
                                    // Out-of-range y picks the vertical direction back into range.
                                    // If the body is in range and on the column, only facingLeft
                                    // flips and travel resumes.
                                    this.facingLeft = this.x > this.patrolBounds[0];
                                    if (this.y < this.patrolBounds[1]) {
                                       this.facingUp = false;
                                    } else if (this.y > this.patrolBounds[3]) {
                                       this.facingUp = true;
                                    }
                                 } else {
                                    this.facingLeft = !this.facingLeft;
                                    this.moveState = 0;
                                 }

                                 this.onStateChanged();
                              }
                              break;
                           case 2:
                              // y moves only while outside the range. x steps toward column [0]
                              // and snaps to it once within one step, so the equality test below
                              // can pass.
                              if (this.y < this.patrolBounds[1] || this.y > this.patrolBounds[3]) {
                                 this.y += this.facingUp ? -this.moveSpeed : this.moveSpeed;
                              }

                              if (ImageUtil.abs(this.x - this.patrolBounds[0]) > this.moveSpeed) {
                                 this.x += this.facingLeft ? -this.moveSpeed : this.moveSpeed;
                              } else {
                                 this.x = this.patrolBounds[0];
                              }

                              if (this.y >= this.patrolBounds[1] && this.y <= this.patrolBounds[3] && this.x == this.patrolBounds[0]) {
                                 this.moveState = 0;
                                 this.onStateChanged();
                              }
                           }
                        }
                        break;
                     }

                     // Horizontal flight patrol, the same three phases with the axes swapped:
                     // travel along [0]..[2] at height [1].
                     if (!this.frozen) {
                        switch(this.moveState) {
                        case 0:
                           this.x += this.facingLeft ? -this.moveSpeed : this.moveSpeed;
                           if (this.x < this.patrolBounds[0] || this.x > this.patrolBounds[2]) {
                              this.startPatrol();
                           }
                           break;
                        case 1:
                           if (this.turnCounter-- < 0) {
                              if (this.x < this.patrolBounds[0] || this.x > this.patrolBounds[2] || this.y != this.patrolBounds[1]) {
                                 this.moveState = 2;
                                 if (this.x < this.patrolBounds[0]) {
                                    this.facingLeft = false;
                                 } else if (this.x > this.patrolBounds[2]) {
                                    this.facingLeft = true;
                                 }

                                 this.facingUp = this.y > this.patrolBounds[1];
                              } else {
                                 this.facingLeft = !this.facingLeft;
                                 this.moveState = 0;
                              }

                              this.onStateChanged();
                           }
                           break;
                        case 2:
                           // x moves only while the body is at or beyond an edge; y eases toward
                           // [1] and snaps to it once within moveSpeed.
                           if (this.x <= this.patrolBounds[0] || this.x >= this.patrolBounds[2]) {
                              this.x += this.facingLeft ? -this.moveSpeed : this.moveSpeed;
                           }

                           if (ImageUtil.abs(this.y - this.patrolBounds[1]) > this.moveSpeed) {
                              this.y += this.facingUp ? -this.moveSpeed : this.moveSpeed;
                           } else {
                              this.y = this.patrolBounds[1];
                           }

                           if (this.x >= this.patrolBounds[0] && this.x <= this.patrolBounds[2] && this.y == this.patrolBounds[1]) {
                              this.moveState = 0;
                              this.onStateChanged();
                           }
                        }
                     }
                     break;
                  // Type 7 does not move while patrolling; it only waits for sight.
                  case 7:
                     break;
                  default:
                     // Ground patrol through moveX. Reaching blockedAhead reverses the facing, and
                     // leaving the x range starts a pause.
                     switch(this.moveState) {
                     case 0:
                        this.dx = this.facingLeft ? -this.moveSpeed : this.moveSpeed;
                        this.moveX(this.dx);
                        if (this.x < this.patrolBounds[0] || this.x > this.patrolBounds[2]) {
                           this.startPatrol();
                        }

                        if (this.blockedAhead) {
                           this.facingLeft = !this.facingLeft;
                        }
                        break;
                     case 1:
                        // When the pause ends at an edge, the enemy faces inward and walks back
                        // inside in moveState 2; away from the edges it just turns around.
                        if (this.turnCounter-- < 0) {
                           if (this.x <= this.patrolBounds[0]) {
                              this.facingLeft = false;
                              this.moveState = 2;
                           } else if (this.x >= this.patrolBounds[2]) {
                              this.facingLeft = true;
                              this.moveState = 2;
                           } else {
                              this.facingLeft = !this.facingLeft;
                              this.moveState = 0;
                           }

                           this.onStateChanged();
                        }
                        break;
                     case 2:
                        this.dx = this.facingLeft ? -this.moveSpeed : this.moveSpeed;
                        this.moveX(this.dx);
                        // Strictly inside the range, so an enemy standing exactly on an edge keeps
                        // walking inward.
                        if (this.x > this.patrolBounds[0] && this.x < this.patrolBounds[2]) {
                           this.moveState = 0;
                           this.onStateChanged();
                        }
                     }
                  }
               }
               break;
            case 14:
               switch(this.enemyType) {
               // Type 6 flies straight at the player, aligning its own y + 30 with the player's y.
               // Each axis moves only while more than one step away, so it stops within a step
               // instead of stepping back and forth past the target.
               case 6:
                  if (this.inSight(Game.player)) {
                     if (!this.tryAttack(Game.player)) {
                        this.setAnim(this.runAnim, false);
                        if (ImageUtil.abs(this.x - Game.player.x) > this.moveSpeed) {
                           this.faceTowards(Game.player);
                           this.x += this.facingLeft ? -this.moveSpeed : this.moveSpeed;
                        }

                        if (ImageUtil.abs(this.y + 30 - Game.player.y) > this.moveSpeed) {
                           this.faceTarget(Game.player);
                           this.y += this.facingUp ? -this.moveSpeed : this.moveSpeed;
                        }
                     } else if (this.state == 14) {
                        this.setAnim(this.idleAnim, false);
                     }
                  } else {
                     this.startPatrol();
                  }
                  break;
               default:
                  if (this.inSight(Game.player)) {
                     if (!this.tryAttack(Game.player)) {
                        if (this.isBlocked()) {
                           this.moveX(-this.dx);
                           this.setAnim(this.idleAnim, false);
                        }

                        // The animation follows blockedAhead, but the enemy still faces the player
                        // and calls moveX every tick while chasing.
                        if (!this.blockedAhead) {
                           this.setAnim(this.runAnim, false);
                        } else {
                           this.setAnim(this.idleAnim, false);
                        }

                        this.faceTowards(Game.player);
                        this.dx = this.facingLeft ? -this.moveSpeed : this.moveSpeed;
                        this.moveX(this.dx);
                     } else if (this.state == 14) {
                        this.setAnim(this.idleAnim, false);
                     }
                  } else {
                     this.startPatrol();
                  }
               }
               break;
            case 15:
               // Faces the player during the wait. Post-decrement: with stunTicks 5 the sixth
               // check ends it, and the state changes to chase without onStateChanged.
               this.faceTowards(Game.player);
               if (this.stunTicks-- <= 0) {
                  this.state = 14;
               }
               break;
            case 17:
               if (this.pendingDeath && !this.effectPlaying) {
                  // counters[1] must exceed 5, so the body stays visible for six ticks before the
                  // death effect replaces it. Runs only with pendingDeath.
                  if (++this.counters[1] > 5) {
                     this.counters[1] = 0;
                     this.visible = false;
                     this.effectPlaying = true;
                     this.effectTicks = 0;

                     for(int i = 0; i < this.effects.length; ++i) {
                        this.effects[i].setSequence(0, true);
                     }
                  }
               }
               break;
            // Special moves, entered from tryAttack or, for type 5, from the low-hp check below.
            case 19:
               switch(this.enemyType) {
               case 1:
                  switch(this.subState) {
                  // Type 1 plays dashAnim as a wind-up, then switches to strikeAnim and fires the
                  // projectile 15 px ahead and 15 px up.
                  case 0:
                     if (this.animEnded) {
                        this.subState = 1;
                        this.setAnim(this.strikeAnim, true);
                        this.projectile.spawn(
                           this.x + (this.facingLeft ? -15 : 15), this.y - 15, this.facingLeft, (short)0
                        );
                     }
                     break;
                  case 1:
                     if (this.animEnded) {
                        // After the strike the enemy waits recoverTicks and dashCooldown reloads,
                        // so tryAttack cannot start another dash until it drops below 0.
                        this.setWaitTimer(this.recoverTicks);
                        this.resetDashCooldown();
                     }
                  }
                  break;
               case 3:
                  switch(this.subState) {
                  case 0:
                     // Type 3 charges at 20 px per tick. The checks see chargeTicks from 10 down
                     // to 0, giving at most 11 moves, or 220 px. The charge ends early on
                     // isBlocked, blockedAhead or hitting the player.
                     if (this.animEnded) {
                        this.chargeTicks = 10;
                        this.subState = 1;
                        this.setAnim(this.strikeAnim, true);
                     }
                     break;
                  case 1:
                     if (this.chargeTicks-- >= 0) {
                        this.dx = this.facingLeft ? -20 : 20;
                        this.moveX(this.dx);
                        if (this.isBlocked()) {
                           this.moveX(-this.dx);
                           this.setWaitTimer(this.recoverTicks);
                           this.resetDashCooldown();
                        }

                        if (this.blockedAhead) {
                           this.setWaitTimer(this.recoverTicks);
                           this.resetDashCooldown();
                        }

                        if (this.collides(0, 1, Game.player)) {
                           Game.player.hitBy(this);
                           // A charge hit also pushes the player 10 px in the charge direction.
                           Game.player.moveX(this.facingLeft ? -10 : 10);
                           this.setWaitTimer(this.recoverTicks);
                           this.resetDashCooldown();
                        }
                     } else {
                        this.setWaitTimer(this.recoverTicks);
                        this.resetDashCooldown();
                     }
                  }
                  break;
               case 5:
                  switch(this.subState) {
                  case 0:
                     if (this.animEnded) {
                        this.subState = 1;
                        this.setAnim(this.strikeAnim, true);
                     }
                     break;
                  case 1:
                     if (this.collides(0, 1, Game.player)) {
                        Game.player.hitBy(this);
                        Game.player.moveX(this.facingLeft ? -10 : 10);
                     }

                     // The strike is type 5's last act: die(false, true) removes it without
                     // the delayed death effect.
                     if (this.animEnded) {
                        this.die(false, true);
                     }
                  }
                  break;
               case 7:
                  switch(this.subState) {
                  case 0:
                     // Type 7 dives 10 px per axis each tick toward its facing. With chargeTicks
                     // 10 the dive lasts at most 12 ticks, or ends on contact.
                     this.x += this.facingLeft ? -10 : 10;
                     this.y += this.facingUp ? -10 : 10;
                     if (this.chargeTicks-- < 0 || this.collides(0, 1, Game.player)) {
                        this.subState = 1;
                        this.setAnim(this.strikeAnim, true);
                     }
                     break;
                  case 1:
                     if (this.collides(0, 1, Game.player)) {
                        Game.player.hitBy(this);
                        Game.player.moveX(this.facingLeft ? -10 : 10);
                     }

                     if (this.animEnded) {
                        this.die(false, true);
                     }
                  }
               }
            }

            // With autoAggro on, any living enemy whose screen x is at most 65 is killed. For
            // example, cameraX 300 and x 360 give 60, so the enemy dies.
            if (Game.autoAggro && !this.dying) {
               this.screenX = this.x - GameEngine.cameraX;
               if (this.screenX <= 65) {
                  this.die(true, false);
               }
            }

            switch(this.enemyType) {
            case 5:
               // hp << 1 <= maxHp means hp is at most half of maxHp; maxHp 100 triggers at hp 50.
               // maxHp keeps the unscaled table value while hp was raised by difficulty. Once in
               // state 19, type 5 ends in die(false, true), which removes it.
               if (this.state != 19 && this.state != 17 && this.hp << 1 <= this.maxHp) {
                  this.subState = 0;
                  this.state = 19;
                  this.setAnim(this.dashAnim, true);
               }
               break;
            case 11:
               // Type 11 switches to its second animation set once hp is at most half of maxHp.
               // The new idleAnim is 0, so the idleAnim != 0 guard makes the switch happen once.
               if (this.hp << 1 <= this.maxHp && this.idleAnim != 0) {
                  this.idleAnim = 0;
                  this.runAnim = 2;
                  this.attackAnim = 5;
                  this.prepAnim = 6;
                  this.hurtAnim = 7;
                  this.fallAnim = 7;
                  this.onStateChanged();
               }
            }

            // Both cooldowns stop at -1, the value tryAttack treats as ready.
            if (this.attackCooldown >= 0) {
               this.attackCooldown--;
            }

            if (this.dashCooldown >= 0) {
               this.dashCooldown--;
            }

            ++this.stateTicks;
            ++this.ageTicks;
         }
      }
   }

   /**
    * Starts state 15 for the given number of ticks; update then returns the enemy to chase.
    */
   private void setWaitTimer(int ticks) {
      this.stunTicks = ticks;
      this.state = 15;
      this.onStateChanged();
   }

   /**
    * Enters patrol with a fresh pause of patrolTicks.
    */
   private void startPatrol() {
      this.state = 5;
      this.turnCounter = this.patrolTicks;
      this.moveState = 1;
      this.onStateChanged();
   }

   /**
    * Uses the same y + 30 offset as the type 6 chase. A target exactly at that height counts as
    * up.
    */
   private void faceTarget(Actor target) {
      if (target.y <= this.y + 30) {
         this.facingUp = true;
      } else if (target.y > this.y + 30) {
         this.facingUp = false;
      }

   }

   /**
    * Returns true when the target is inside any attack band, even if a cooldown blocks the attack,
    * so the chase stops closing in. The state shows whether an attack actually started. Type 7
    * attacks as soon as this is called, which happens only while the player is in sight.
    */
   private boolean tryAttack(Actor target) {
      boolean attacked = false;
      int distanceX = ImageUtil.abs(target.x - this.x);
      int distanceY = ImageUtil.abs(target.y - this.y);
      int offsetDistanceY;
      switch(this.enemyType) {
      case 1:
      case 3:
         if (distanceX <= this.attackMaxX && distanceX >= this.attackMinX && distanceY <= this.attackRangeY) {
            attacked = true;
            if (this.attackCooldown < 0) {
               this.state = 3;
               this.onStateChanged();
            }
         }

         // Dash band for types 1 and 3. It is checked after the melee band, so when both match and
         // both cooldowns are ready the dash state wins.
         if (distanceX <= this.attackMaxX2 && distanceX >= this.attackMinX2 && distanceY <= this.attackRangeY2) {
            attacked = true;
            if (this.dashCooldown < 0) {
               this.state = 19;
               this.subState = 0;
               this.setAnim(this.dashAnim, true);
            }
         }
         break;
      case 6:
         // Type 6 measures vertical distance from y + 30, matching its chase offset.
         offsetDistanceY = ImageUtil.abs(this.y + 30 - target.y);
         if (distanceX <= this.attackMaxX && distanceX >= this.attackMinX && offsetDistanceY <= this.attackRangeY) {
            attacked = true;
            if (this.attackCooldown < 0) {
               this.state = 3;
               this.onStateChanged();
            }
         }
         break;
      case 7:
         this.chargeTicks = 10;
         this.faceTowards(Game.player);
         this.faceTarget(Game.player);
         // The dive animation is chosen from the vertical facing: 2 for up, 3 for down.
         this.dashAnim = this.facingUp ? 2 : 3;
         this.state = 19;
         this.subState = 0;
         this.setAnim(this.dashAnim, true);
         attacked = true;
         break;
      default:
         if (distanceX <= this.attackMaxX && distanceX >= this.attackMinX && distanceY <= this.attackRangeY) {
            attacked = true;
            if (this.attackCooldown < 0) {
               this.state = 3;
               this.onStateChanged();
            }
         }
      }

      return attacked;
   }

   private void resetDashCooldown() {
      this.dashCooldown = this.dashCooldownTicks;
   }

   /**
    * Inclusive box test on absolute distances; both axes must be within range.
    */
   private boolean inSight(Actor target) {
      return ImageUtil.abs(target.x - this.x) <= this.detectRangeX && ImageUtil.abs(target.y - this.y) <= this.detectRangeY;
   }

   /**
    * lastDamage feeds the number drawn by renderExtras. hp at or below 0 triggers the delayed
    * death.
    */
   private void takeDamage(int damage) {
      this.lastDamage = damage;
      this.hp -= damage;
      if (this.hp <= 0) {
         this.die(true, false);
      }

   }

   public final void renderExtras(Graphics graphics) {
      // effectTicks is raised before the test, so its value is at least 1 when the animators are
      // drawn. Removal happens on the first call after effects[0] finishes.
      if (this.effectPlaying) {
         ++this.effectTicks;
         if (!this.effects[0].finished) {
            for(int i = 0; i < this.effects.length; ++i) {
               if (!this.effects[i].finished && this.effectTicks > 0) {
                  this.effects[i].draw(graphics, this.screenX, this.screenY, false);
               }
            }
         } else {
            // The death effect has played out, so the enemy leaves play.
            this.removed = true;
         }
      }

      // The number rises 5 px per call: it is drawn at timer values 1, 6, ..., 36 (eight frames),
      // then the timer reaches 41 and is cleared.
      if (this.damageTextTimer != 0) {
         this.screenX = this.x - GameEngine.cameraX;
         // This overwrites the screenY set by paint, so the death effect above must be drawn
         // before this line.
         this.screenY = this.y - GameEngine.cameraY - this.height - 10;
         if (this.useAltDamageIcon) {
            ImageUtil.drawNumber(graphics, Game.altDamageImage, this.lastDamage, this.screenX, this.screenY - this.damageTextTimer, -1, false, Graphics.TOP | Graphics.HCENTER);
         } else {
            ImageUtil.drawNumber(graphics, Game.damageImage, this.lastDamage, this.screenX, this.screenY - this.damageTextTimer, -1, false, Graphics.TOP | Graphics.HCENTER);
         }

         this.damageTextTimer += 5;
         if (this.damageTextTimer > 40) {
            this.damageTextTimer = 0;
         }
      }

      if (this.drawEffect) {
         this.screenX = this.x - GameEngine.cameraX;
         this.screenY = this.y - GameEngine.cameraY;
         if (!this.hitEffect.finished) {
            // The spark is centred at half the body height and replays from the start on each hit
            // through setSequence in onKnockback.
            this.hitEffect.draw(graphics, this.screenX, this.screenY - (this.height >> 1), false);
         }
      }

   }

   /**
    * Kills the enemy: hp becomes 0 and state 17 starts. With pendingDeath the body stays and the
    * death effect starts after a delay in update. With hidden the enemy vanishes at once and no
    * delayed effect runs.
    */
   private void die(boolean pendingDeath, boolean hidden) {
      this.pendingDeath = pendingDeath;
      this.visible = !hidden;
      this.removed = hidden;
      // dying makes isHittable false and stops the autoAggro check from killing the enemy again.
      this.dying = true;
      this.hp = 0;
      Game.spawnEffect(this, (short)12, ImageUtil.randomRange(4, 5));
      this.state = 17;
      this.onStateChanged();
   }

   // Recomputes the tile cells under the enemy's feet and checks both edges.
   private boolean isBlocked() {
      // Tile cells under the feet. With x 100 and halfWidth 10, the left cell is 90 / 12 = 7 and
      // the right cell is 109 / 12 = 9. The -1 keeps the right edge inside the body. The result is
      // true when either cell is not solid.
      this.tileRow = (this.y - this.originY) / 12;
      this.tileLeft = (this.x - this.halfWidth) / 12;
      this.tileRight = (this.x + this.halfWidth - 1) / 12;
      return !GameEngine.isTileBlocked(this.tileRow, this.tileLeft, 0) || !GameEngine.isTileBlocked(this.tileRow, this.tileRight, 0);
   }

   /**
    * When the x values are equal the current facing is kept.
    */
   private void faceTowards(Actor target) {
      if (target.x < this.x) {
         this.facingLeft = true;
      } else if (target.x > this.x) {
         this.facingLeft = false;
      }

   }

   /**
    * onKnockback resets ageTicks to 0, so at least four updates pass between hits. onScreen comes
    * from the last paint.
    */
   public final boolean isHittable() {
      return !this.dying && this.ageTicks >= 4 && this.onScreen;
   }

   /**
    * Applies one hit: it shows the damage number and spark, enters hurt state 2, applies damage
    * from the attacker and/or the missile, and pushes the body 6 px back.
    */
   public final void onKnockback(EnemyInfo attacker, Missile missile) {
      this.useAltDamageIcon = false;
      this.damageTextTimer = 1;
      this.ageTicks = 0;
      this.stateTicks = 0;
      this.drawEffect = true;
      Game.spawnDust(this.x, this.y - (this.height >> 1));
      // A hit during the hurt state extends it by 2 ticks, capped at 8: from 4 the values run 6,
      // 8, 8. The end of the hurt state resets hurtTicks to 4.
      if (this.state == 2) {
         this.hurtTicks += 2;
         if (this.hurtTicks > 8) {
            this.hurtTicks = 8;
         }
      }

      this.state = 2;
      this.setAnim(this.hurtAnim, true);
      this.hitEffect.setSequence(0, true);
      this.hitEffect.mirrored = this.facingLeft;
      // Incremented once per call, that is once per hit.
      EnemyInfo.killCount++;
      Game.player.setMode(2);
      if (attacker != null) {
         // Melee damage is power + randomBelow(power / 10). Ranged hits use 1.5 times the power
         // and the alternate number image: power 40 gives 40 or 60 plus randomBelow(4). rageMode
         // uses player power slot 4 instead.
         if (EnemyInfo.rageMode != 0) {
            this.takeDamage(Game.player.attackPower[4] + ImageUtil.randomBelow(Game.player.attackPower[4] / 10));
         } else if (attacker.isRanged) {
            this.useAltDamageIcon = true;
            this.takeDamage(attacker.attackPower[attacker.attackIndex] * 3 / 2 + ImageUtil.randomBelow(attacker.attackPower[attacker.attackIndex] / 10));
         } else {
            this.takeDamage(attacker.attackPower[attacker.attackIndex] + ImageUtil.randomBelow(attacker.attackPower[attacker.attackIndex] / 10));
         }

         // The enemy turns toward the attacker before the push below, so the push moves it away
         // from the attacker.
         this.faceTowards(attacker);
      }

      if (missile != null) {
         // Missile damage stacks with attacker damage when both are given. State 100 uses player
         // power slot 2 and state 101 uses slot 3.
         switch(missile.state) {
         case 100:
            this.takeDamage(Game.player.attackPower[2] + ImageUtil.randomBelow(Game.player.attackPower[2] / 10));
            break;
         case 101:
            this.takeDamage(Game.player.attackPower[3] + ImageUtil.randomBelow(Game.player.attackPower[3] / 10));
         }
      }

      // Ground types are pushed through moveX only when both foot tiles are solid; types 6 and 7
      // move directly, with no tile check.
      if (this.enemyType != 6 && this.enemyType != 7) {
         if (!this.isBlocked()) {
            this.moveX(this.facingLeft ? 6 : -6);
         }
      } else {
         this.x += this.facingLeft ? 6 : -6;
      }

   }

   public static final void loadSteps(int level) {
      // Layout: a short step count, then per step a row count, where 0 means empty. A non-zero
      // count is followed by a column count and rows * cols shorts in row-major order. The loop
      // runs GameText.stepLengths[level] times, which must not exceed the header count.
      DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/enemy/" + level + ".dat"));

      try {
         // The array length comes from the header, while the loop reads
         // GameText.stepLengths[level] steps. Any slots beyond that count stay null.
         spawnSteps = new short[stream.readShort()][][];

         for(int step = 0; step < GameText.stepLengths[level]; ++step) {
            short rows = stream.readShort();
            if (rows == 0) {
               // An empty step becomes a zero-length array, not null, so callers can loop over it.
               spawnSteps[step] = new short[0][0];
            } else {
               short cols = stream.readShort();
               spawnSteps[step] = new short[rows][cols];

               for(int row = 0; row < rows; ++row) {
                  for(int col = 0; col < cols; ++col) {
                     spawnSteps[step][row][col] = stream.readShort();
                  }
               }
            }
         }
         // On an IOException the stack trace is printed, close is skipped, and spawnSteps keeps
         // whatever steps were read.
         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public static final void loadProperties() {
      DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/enemy/enemyProperty.dat"));

      try {
         // Layout: one short that is skipped, the row count, the column count, then rows * columns
         // shorts in row-major order.
         stream.readShort();
         propertyCount = stream.readShort();
         short columnCount = stream.readShort();
         propertyTable = new short[propertyCount][];

         for(int row = 0; row < propertyCount; ++row) {
            propertyTable[row] = new short[columnCount];

            for(int col = 0; col < columnCount; ++col) {
               propertyTable[row][col] = stream.readShort();
            }
         }
         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public static final void loadResources(int group) {
      // animations is index-aligned with resourceIds, which lets init map a type to its cartoon.
      // The last group is empty, so nothing is loaded for it.
      resourceIds = resourceGroups[group];
      animations = new CartoonData[resourceIds.length];

      for(int i = 0; i < resourceIds.length; ++i) {
         animations[i] = CartoonData.loadCartoon("/enemyAllRes/" + resourceIds[i] + ".ani");
      }

   }

   public static final void releaseResources() {
      // resourceIds still holds the group, so init must not run again for a type in that group
      // until loadResources has reloaded the animations.
      animations = null;
   }
}
