/*
 * Drives one projectile or effect object whose behaviour is chosen by the state passed to spawn.
 * States 0 to 3 are shots that damage Game.player. States 10 to 12 are pickups that home on the
 * player and pay out once their touch animation ends. States 100 and 101 knock back the stage's
 * targets, hero and shield. spawn must run first to set lifetime, animation and per-state fields,
 * and then update and paint run each frame while active is true. paint converts world position to
 * screen position through the GameEngine camera.
 */
import javax.microedition.lcdui.Graphics;

public final class Missile extends Actor
{
	/**
	 * Frames left before the object deactivates. Each state counts it down with its own rule.
	 */
	private int lifetime;
	/**
	 * Set only by state 100, when it runs out normally; spawn clears it again for that state.
	 */
	public boolean finished;
	/**
	 * Sweep leg of state 101: 0 is the first pass, 1 is the return pass and 2 is the final pass.
	 */
	private int phase;
	
	public Missile( CartoonData cartoonData )
	{
		cartoon = cartoonData;
		active = false;
	}
	
	public final void paint( Graphics g )
	{
		// Screen coordinates are updated even while inactive, but drawing and animation advance
		// happen only when active.
		screenX = x - GameEngine.cameraX;
		screenY = y - GameEngine.cameraY;
		
		if ( active )
		{
			CartoonData.drawGroup( g, cartoon.frameImages, cartoon, group, screenX, screenY, facingLeft, flipVertical );

			if ( !drawn )
				advanceAnim();
		}
	}

	/**
	 * Returns whether the target was hit. The knockback passes this missile as its source.
	 */
	private boolean tryHit( Enemy target )
	{
		// Only targets that can be hit are knocked back and trigger the effect.
		if( target.isHittable() && collides( 0, 1, target ) )
		{
			target.onKnockback( null, this );
			GameEngine.triggerEffect( 2, 8 );
			return true;
		}
		
		return false;
	}	
	
	public final void update()
	{
		if ( dead )
			return;
		
		switch ( state )
		{
            case 0:
                velX = ( facingLeft ? -10 : 10 );
                // moveX is used, unlike the other states, so blocking by terrain can end this
                // missile.
                moveX( velX );

                if ( collides( 0, 1, Game.player ) )
                {
                    Game.player.onMissileHit( this );
                    active = false;
                }

                if ( blockedAhead )
                    active = false;

                // Post-decrement: starting from 10, the check sees 10 down to 0 and fails, then
                // sees -1 on the 12th update.
                if ( lifetime-- < 0 )
                {
                    active = false;
                    return; 
                }
                break;

            case 1:
                // Moves without terrain checks and stays active after hitting the player, so it
                // can hit on each frame it overlaps until its 20 frames run out.
                x += ( facingLeft ? -20 : 20 );

                if ( collides( 0, 1, Game.player ) )
                {
                    Game.player.onMissileHit( this );
                }

                if ( lifetime-- < 0 )
                {
                    active = false;
                    return;
                }
                break;

            case 2:

                // velX and velY are not set by spawn for this state, so the caller must set them.
                x += velX;
                y += velY;

                if ( collides( 0, 1, Game.player ) )
                {
                    Game.player.onMissileHit( this );
                }

                if ( lifetime-- < 0 )
                {
                    active = false;
                    return;
                }
                break;
            case 3:
                // Falls 20 pixels per frame for at most 200 frames.
                y += 20;

                if( collides( 0, 1, Game.player ) )
                {
                    Game.player.onMissileHit( this );
                }

                if ( lifetime-- < 0 )
                {
                    active = false;
                    return;
                }
                break;
			// Homing pickup. It steers toward the player with speed growing by 3 per frame. It
			// plays sequence 3 once on touch and pays out once it has played.
			case 10:
			{
				// The payout waits for the touch animation to finish, so the pickup keeps homing
				// while it plays.
				if( currentAnim == 3 )
				{
					if( animEnded )
					{
						// Integer percentage, so a power of 250 gives 15.
						Game.player.addCharge( Game.player.power * 6 / 100 );
						active = false;
					}
				}
				
				// The pickup uses a 20 by 20 box against the player's box, whose top is 30 above
				// the player's y.
				if ( ImageUtil.rectsIntersect( x, y, 20, 20, Game.player.x - Game.player.halfWidth, Game.player.y - 30, Game.player.width, Game.player.height ) && velX >= 0 )
					setAnim( 3, false );
				
				moveTowards( Game.player.x, Game.player.y - 30, velX, velY );
				// Both speeds grow every frame, so the pickup cannot be outrun.
				velX += 3;
				velY += 3;
				return;
			}			
			
			case 11:
			{
				if( currentAnim == 4 )
				{
					if( animEnded )
					{
						Game.player.addBoost( Game.player.boostPower * 6 / 100 );
						active = false;
					}
				}
				
				if ( ImageUtil.rectsIntersect( x, y, 20, 20, Game.player.x - Game.player.halfWidth, Game.player.y - 30, Game.player.width, Game.player.height ) && velX >= 0 )
					setAnim( 4, false );
				
				moveTowards( Game.player.x, Game.player.y - 30, velX, velY );
				velX += 3;
				velY += 3;
				return;
			}
			
			case 12:
			{
				if( currentAnim == 5 )
				{
					if( animEnded )
					{
						Game.player.addXp( EnemyInfo.bonusValue / 6 );
						active = false;
					}
				}
				
				if ( ImageUtil.rectsIntersect( x, y, 20, 20, Game.player.x - Game.player.halfWidth, Game.player.y - 30, Game.player.width, Game.player.height ) && velX >= 0 )
					setAnim( 5, false );
				
				moveTowards( Game.player.x, Game.player.y - 30, velX, velY );
				velX += 3;
				velY += 3;
				return;
			}
            
			// Hits every stage target, last to first. The hero and shield are hit only while
			// playing. Lifetime counts down only after animEnded, so 5 ends it on the 5th
			// update that sees animEnded, with finished set.
			case 100:
			{
				for( int i = Game.stage.targets.length - 1 ; i >= 0 ; i-- )
					tryHit( Game.stage.targets[i] );
				
				if( Game.playing )
				{
					if( Game.stage.hero.isHittable() && collides( 0, 1, Game.stage.hero ) )
						Game.stage.hero.onKnockback( null, this );
					if( Game.stage.hero.shield != null && Game.stage.hero.shield.isHittable() && collides( 0, 1, Game.stage.hero.shield ) )
						Game.stage.hero.shield.onKnockback( null, this );
				}
				
				if( animEnded )
				{
					if ( --lifetime <= 0 )
					{
						active = false;
						finished = true;
					}
				}
			}
			break;
			
			case 101:
			{
				// Move
				x += facingLeft ? -12 : 12;
				
				// Uses pre-decrement, so the first leg lasts 10 updates and each later leg lasts
				// 21. Each leg moves 12 pixels per update and reverses direction when it ends.
				switch( phase )
				{
					case 0:
					{
						if( --lifetime < 0 )
						{
							facingLeft = !facingLeft;
							lifetime = 20;
							phase = 1;
						}
					}
					break;
					
					case 1:
					{
						if( --lifetime < 0 )
						{
							facingLeft = !facingLeft;
							lifetime = 20;
							phase = 2;
						}
					}
					break;
					
					case 2:
					{
						if( --lifetime < 0 )
							active = false;
					}
					break;
				}
				
				// Attack
				for( int i = Game.stage.targets.length - 1 ; i >= 0 ; i-- )
					tryHit( Game.stage.targets[i] );
				
				if( Game.playing )
				{
					if( Game.stage.hero.isHittable() && collides( 0, 1, Game.stage.hero ) )
						Game.stage.hero.onKnockback( null, this );
					if( Game.stage.hero.shield != null && Game.stage.hero.shield.isHittable() && collides( 0, 1, Game.stage.hero.shield ) )
						Game.stage.hero.shield.onKnockback( null, this );
				}
			}
			break;
		}
	}

	/**
	 * Sets the per-state lifetime and animation. States outside the switch keep whatever lifetime
	 * and animation were left from earlier use.
	 */
	public final void spawn( int x, int y, boolean facingLeft, short state )
	{
		this.x = x;
		this.y = y;
		this.facingLeft = facingLeft;
		this.state = state;
		this.active = true;
		
		switch( this.state )
		{
            case 0:
                lifetime = 10;
                setAnim( 7, true );
                break;

            case 1:
                lifetime = 20;
                setAnim( 8, true );
                break;

            case 2:
                lifetime = 200;
                setAnim( 9, true );
                break;
            case 3:
                lifetime = 200;
                setAnim( 15, true );
                break;
            case 10:
                setAnim( 0, true );
                lifetime = 10;                
                break;
            case 11:
                setAnim( 1, true );
                lifetime = 10;
                break;
			case 12:
                setAnim( 2, true );
                lifetime = 10;                
                break;
			case 100:
				lifetime = 5;
				setAnim( 0, true );
				finished = false;
			break;
			
			case 101:
				phase = 0;
				lifetime = 9;
				// The sweep widens its collision box to 100, and halfWidth must follow width so
				// the box stays centred.
				width = 100;
				halfWidth = width >> 1;
				setAnim( 0, true );
			break;	
		}
	}
}
