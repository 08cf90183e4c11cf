/*
 * A full-screen MIDP canvas that runs its own animation thread. It shows a title image until the
 * pet sprite is shown, then draws the pet with an egg countdown or a speech bubble. Once the pet
 * has hatched without a name, it also draws a name and gender entry panel. run() polls PetState
 * each frame and, on a stage change, swaps in a new PetSprite and SpriteAnimator. keyPressed
 * handles the soft keys, then moves among three panel rows: gender, nine name boxes filled by
 * multi-tap digits through handleDigitKey, and OK, which commits to PetState. loadResources must
 * run before the panel is painted, and purgeResources clears what it loads.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PetCanvas extends Canvas implements Runnable {
   
  /**
   * Multi-tap table indexed by key digit. Repeated presses of one digit step along its row, and
   * every row ends with a space.
   */
  private char[][] keyChars = { { '0',' ' }, 
                                { '1',' ' },
                                { 'a','b','c','A','B','C','2',' ' }, 
                                { 'd','e','f','D','E','F','3',' ' },   
                                { 'g','h','i','G','H','I','4',' ' },
                                { 'j','k','l','J','K','L','5',' ' },
                                { 'm','n','o','M','N','O','6',' ' }, 
                                { 'p','q','r','s','P','Q','R','S','7',' ' }, 
                                { 't','u','v','T','U','V','8',' ' },  
                                { 'w','x','y','z','W','X','Y','Z','9',' ' } };
  


  private GameContext resources = null;

	private MobilePet petMidlet = null;
	
  private PetState petState = null;
  
  /**
   * Milliseconds slept after each painted frame, so frames come at most about every 50 ms plus
   * paint time.
   */
  private int frameDelay = 50;
	
	/**
	 * When true, run skips the stage and name checks but still repaints each frame.
	 */
	private boolean paused = false;

	/**
	 * run keeps looping only while this field refers to the running thread. Setting it to null
	 * ends the loop after the current iteration.
	 */
	private Thread loopThread = null;

	/**
	 * Set by run and cleared by FIRE on the OK row. It gates both drawing and key handling of the
	 * name panel.
	 */
	private boolean nameReady = false;

  private Image boyGirlSelected = null;

  private Image boyGirlDeselected = null;

	/**
	 * Toggled by LEFT or RIGHT on row 0. It is committed as gender 0 when true and 1 when false.
	 */
	private boolean boyChosen = true;

	private Image okDeselected;
	
	private Image okSelected;

  private Image bubbleImage;

	/**
	 * Index 0 to 8 of the focused name box. It wraps at both ends.
	 */
	public int nameCursor = 0;
	
	/**
	 * Focused panel row: 0 is gender, 1 is the name boxes and 2 is OK. UP and DOWN wrap through
	 * the rows.
	 */
	public int menuRow = 0;
  
	/**
	 * Only the first nine characters are drawn. After any digit press the name is rebuilt from
	 * nameDigitState as ten characters, and trailing spaces are trimmed on commit.
	 */
	private String petName = "Bertie   ";

  // Per name position: { key digit, index into keyChars[ digit ] }
  private int[][] nameDigitState = { { 2, 4 }, 
                                     { 3, 1 }, 
                                     { 7, 2 }, 
                                     { 8, 0 }, 
                                     { 4, 2 }, 
                                     { 3, 1 }, 
                                     { 0, 1 }, 
                                     { 0, 1 }, 
                                     { 0, 1 }, 
                                     { 0, 1 } };
  
  private PetSprite petSprite = null;

  /**
   * -1 is not a stageData index, so the first unpaused loop iteration always builds a sprite.
   * purgeResources resets it to force a rebuild.
   */
  private int currentStage = -1;

  /**
   * False shows the title image. It is reset on each stage change until showPet is called again.
   */
  private boolean showingPet = false;

  private SpriteAnimator spriteAnimator = null;

  


  //---------------------------------------------------------------
  //                       PUBLIC METHODS
  //---------------------------------------------------------------

  public PetCanvas( MobilePet midlet, PetState petState, GameContext gameContext ) {
    
    // Full screen means no system soft-key labels, so paint draws its own.
    setFullScreenMode( true );
    
		this.petMidlet = midlet;

    this.resources = gameContext;
    
    this.petState = petState;
    
  }

  
	
	/**
	 * Loads the gender highlight, OK button and bubble images used by drawNameEntry and drawPet,
	 * then plays a sound.
	 */
	public final void loadResources() {
    if ( resources.debug ) {
       resources.log( "PetCanvas.loadResources()", true );
    }
    boyGirlSelected = GameContext.loadImage( "/boy_girl_select.png" );
		boyGirlDeselected = GameContext.loadImage( "/boy_girl_deselect.png" );
		okDeselected = GameContext.loadImage( "/ok_deselected.png" );
		okSelected = GameContext.loadImage( "/ok_selected.png" );
    bubbleImage = GameContext.loadImage( "/bubble.png" );
    resources.playSound( "quack2" );
    if ( resources.debug ) {
       resources.log( "PetCanvas.loadResources(): Resources loaded.", true );
    }
  } // loadResources

	
	public final void purgeResources() {
    if ( resources.debug ) {
       resources.log( "PetCanvas.purgeResources()", true );
    }
		// Clearing loopThread here also ends the animation loop.
		loopThread = null;
		boyGirlSelected = null;
		boyGirlDeselected = null;
		okDeselected = null;
		okSelected = null;
    bubbleImage = null;
    // Resetting currentStage makes a restarted loop rebuild the sprite for the current stage.
    if ( petSprite != null ) {
       petSprite.release();
       petSprite = null;
       showingPet = false;
       currentStage = -1;
    }
    if ( resources.gcEnabled ) {
       System.gc();
    }
    if ( resources.debug ) {
       resources.log( "PetCanvas.purgeResources(): Resources purged.", true );
    }
	} // purgeResources



  public final boolean isPurged() {
    // The OK image stands in for the whole set loaded by loadResources.
    if ( okDeselected == null ) {
       return true;
    } else {
       return false;
    }
  } // isPurged



  /**
   * Only the sprite is paused; the loop keeps repainting.
   */
  public final void pauseAnimation() {
    if ( petSprite != null ) {
       petSprite.pause();
    }
  } // pauseAnimation



	public final void startLoop() {
		// Guarded so repeated calls while a loop thread is referenced do not start a second
		// thread.
		if ( loopThread == null ) {
		   loopThread = new Thread( this );
		   loopThread.start();
		}
	} // startLoop

	
	public final void stopLoop() {
		loopThread = null;
	} // stopLoop
	
	
	/**
	 * Each unpaused iteration first syncs the sprite with petState.stage, then decides whether the
	 * name panel is due. It then paints one frame and sleeps.
	 */
	public final void run() {
      try {
         Thread currentThread = Thread.currentThread();
         while ( loopThread == currentThread ) {
            try {
	               if ( !paused ) {
                    if ( petState.stage != currentStage ) {
                       showingPet = false;
                       if ( petSprite != null ) {
                          petSprite.release();
                          petSprite = null;
                          if ( resources.gcEnabled ) {
                             System.gc();
                          }
                       }
                       currentStage = petState.stage;
                       // The stage value is used directly as the index into stageData.
                       petSprite = new PetSprite( resources, PetState.stageData[ currentStage ] );
                       spriteAnimator = new SpriteAnimator( petSprite, this );
                       spriteAnimator.start();
                    }
                    // The name panel appears only once the pet has hatched, no action is pending
                    // and it has no name yet. Only the FIRE handler clears it.
                    if ( ( -1 == petState.pendingAction ) && petState.isHatched() && !petState.isNamed() ) {
                       nameReady = true;
                    }
                  }
                  // serviceRepaints blocks until paint has run, so each iteration draws exactly
                  // one finished frame before sleeping.
                  repaint();
                  serviceRepaints();
                  Thread.sleep( frameDelay );

            } catch (Exception e) {
               // Error during animation loop
            }
            
         } // while looping allowed

      } catch ( Exception e ) {
      }
	}

  /**
   * Starts the sprite passed in, which need not be the petSprite field, and switches paint from
   * the title to the pet view.
   */
  public final void showPet( PetSprite petSprite ) {
     this.showingPet = true;
     petSprite.start();
  } // showPet


	/**
	 * The white fill clears the previous frame. The soft-key labels are drawn last so they sit
	 * above the pet and the panel.
	 */
	public final void paint( Graphics g ) {
    
    g.setColor( 0xffffff );
    g.fillRect( 0, 0, getWidth(), getHeight() );
		if ( !showingPet ) {
		   drawTitle( g );
		}	else {
		   drawPet( g );
       
       if ( nameReady ) {
          drawNameEntry( g );
       }
		}
    resources.drawLeftSoftKey( g, this, "Exit" );
    resources.drawRightSoftKey( g, this, "Menu" );
	} 

	
  
  //
  // PRIVATE METHODS
  //
  
	private void drawPet( Graphics g ) {
    
    Image image;
    // Nothing is drawn for the sprite when there is no sprite or it has no current frame.
    if ( ( petSprite != null ) && ( ( image = petSprite.currentImage() ) != null ) ) {
       int loc_x = 0;
       int loc_y = 0;
       // Alignment picks the top-left corner: RIGHT hugs the right edge and HCENTER halves the
       // free space. For example, width 176 and image 100 give (176 - 100) >> 1 = 38. Any other
       // value leaves 0.
       if ( petSprite.horizontalAlign() == Graphics.RIGHT ) loc_x = getWidth() - image.getWidth();
       else if ( petSprite.horizontalAlign() == Graphics.HCENTER ) loc_x = ( ( getWidth() - image.getWidth() ) >> 1 );
       if ( petSprite.verticalAlign() == Graphics.BOTTOM ) loc_y = getHeight() - image.getHeight();
       else if ( petSprite.verticalAlign() == Graphics.VCENTER ) loc_y = ( ( getHeight() - image.getHeight() ) >> 1 );
       g.drawImage( image, loc_x, loc_y, Graphics.LEFT | Graphics.TOP );
    }
		
    if ( !petState.isHatched() ) {
       // Draw egg image
       g.drawImage( resources.eggImage, ( getWidth() - resources.eggImage.getWidth() ) / 2, 2, Graphics.LEFT | Graphics.TOP );
       // Under a minute uses fixed singular wording. Otherwise the minutes are rounded up: 125
       // seconds gives (125 + 59) / 60 = 3 minutes.
       if ( petState.getSecondsToHatch() < 60 ) {
          resources.font.drawText( 
             g, 
             "Egg will hatch in 1 minute ",
             ( getWidth() - resources.font.stringWidth( "Egg will hatch in 1 minute" ) ) / 2,             
             14
          );
       } else {
          resources.font.drawText( 
             g, 
             "Egg will hatch in " + ( ( petState.getSecondsToHatch() + 59 ) / 60 ) + " minutes", 
             ( getWidth() - resources.font.stringWidth( "Egg will hatch in " + ( ( petState.getSecondsToHatch() + 59 ) / 60 ) + " minutes" ) ) / 2,
             14 
          );
       }
    } else {
       // Draw cartoon bubble
       if ( petSprite.speech.length() > 0 ) {
          g.drawImage( bubbleImage, 3, 3, Graphics.LEFT | Graphics.TOP );
          resources.titleFont.drawText( 
             g, 
             petSprite.speech, 
             3 + ( bubbleImage.getWidth() - resources.titleFont.stringWidth( petSprite.speech ) ) / 2, 
             12 
          );
       }
    }
	}



	private void drawTitle( Graphics g ) {

      Image image;
      // The midlet's pet image is centred on screen, and nothing is drawn when it is null.
      if ( ( image = petMidlet.pet.image ) != null ) {
         g.drawImage( image, ( getWidth() - image.getWidth() ) / 2, ( getHeight() - image.getHeight() ) / 2, Graphics.LEFT | Graphics.TOP );
      }
      
	} // drawTitle

	
  
	private void drawNameEntry( Graphics g ) {

     // The panel is centred, and y then walks down as each section is drawn beneath the previous
     // one.
     int x = ( getWidth() - resources.panelImage.getWidth() ) / 2;
     int y = ( getHeight() - resources.panelImage.getHeight() ) / 2;
     g.drawImage( resources.panelImage, x, y, Graphics.LEFT | Graphics.TOP );
     y += 7;

     // Draw title
     resources.titleFont.drawText( g, resources.titleText, ( getWidth() - resources.titleFont.stringWidth( resources.titleText ) ) / 2, y + 10 );
     y += 10 + resources.titleFont.lineHeight + 10; 
     // The returned value times lineHeight advances y, so it serves as the count of wrapped lines
     // drawn.
     y += ( resources.font.drawWrappedText( g, resources.helpText, x + 20, y, -1, resources.panelImage.getWidth() - 40 ) * resources.font.lineHeight ) + 2;

     // Draw Boy/Girl menu
     int tmpX = x + 50;
     resources.font.drawText( g, "Boy", tmpX, y );
     resources.font.drawText( g, "Girl", tmpX + 49, y );
     // The highlight frame sits behind whichever label is chosen. It uses the selected image only
     // while row 0 has focus.
     if ( boyChosen ) { 
        g.drawImage( ( ( menuRow == 0 ) ? boyGirlSelected : boyGirlDeselected ), tmpX - 7, y - 7, Graphics.LEFT | Graphics.TOP );
     } else {
        g.drawImage( ( ( menuRow == 0 ) ? boyGirlSelected : boyGirlDeselected ), tmpX - 8 + 49, y - 7, Graphics.LEFT | Graphics.TOP );
     }
     y += boyGirlSelected.getHeight();

     // Draw name entry menu
     resources.font.drawText( g, "Name:", x + 20, y );
     y += resources.font.lineHeight;
     // Draw character boxes
     tmpX = x + 20;
     // Nine 12 by 14 boxes spaced 14 apart. They are filled white only while row 1 has focus, and
     // the box at nameCursor gets an extra outer border.
     for ( int i = 0; i < 9; ++i ) {
         if ( menuRow == 1 ) { 
            g.setColor( 0xffffff );
            g.fillRect( tmpX, y, 12, 14 );
         }
         g.setColor( 0x000000 );
         g.drawRect( tmpX, y, 12, 14 );
         if ( menuRow == 1 ) {
            if ( i == nameCursor ) {
               g.drawRect( tmpX - 1, y - 1, 14, 16 );
            }
         }
         // Needs petName to hold at least nine characters.
         resources.font.drawText( g, petName.substring( i, i + 1 ), tmpX + 4, y + 3 );
         tmpX += 14;
     } 
     y += 24;
     g.drawImage( 
        ( ( menuRow == 2 ) ? okSelected : okDeselected ), 
        ( getWidth() - okSelected.getWidth() ) / 2, y, 
        Graphics.LEFT | Graphics.TOP
     );
	} // drawNameEntry
  
	
	public final void hideNotify() {}

	public final void showNotify() {}

  
  
  //---------------------------------------------------------------
  //                         KEY HANDLING
  //---------------------------------------------------------------

	public final void keyPressed( int keyCode ) {
     
    // The left soft key is -6, or ±21 with altKeys, and exits. The right soft key is -7, or ±22,
    // and opens the menu. Both are checked before the panel, so they work whether or not it is
    // shown.
    if (  ( !resources.altKeys && ( keyCode == -6 ) ) ||         
          ( resources.altKeys && ( ( keyCode == -21 ) || ( keyCode == 21 ) ) ) ) {
       petMidlet.exitGame();
       return;
    } else if ( ( !resources.altKeys && ( keyCode == -7 ) ) ||  
                ( resources.altKeys && ( ( keyCode == -22 ) || ( keyCode == 22 ) ) ) ) {
       petMidlet.showMenu();
       return;
    }
    // Process key actions
    int actionCode = getGameAction( keyCode );
		if ( nameReady ) {
			if ( menuRow == 0 ) {
				if ( ( actionCode == LEFT ) || ( actionCode == RIGHT ) ) {
				   boyChosen = !boyChosen;
        }
			} else if ( menuRow == 1 ) {
         // A consumed digit returns at once, so its game action cannot also move the cursor or the
         // row.
         if ( handleDigitKey( keyCode ) ) {
            return;
         }
        if ( actionCode == RIGHT ) {
          // RIGHT from box 8 wraps to box 0, and LEFT from box 0 wraps to box 8.
          if ( nameCursor == 8 ) {
             nameCursor = 0;
          } else {
             ++nameCursor;
          }
        } else if ( actionCode == LEFT ) {
          if ( nameCursor == 0 ) {
             nameCursor = 8;
          } else {
            --nameCursor;
          }
        }

      } else if ( menuRow == 2 ) {
        // FIRE on OK commits the trimmed name and gender. run sets nameReady again only if the pet
        // still reports no name.
        if ( actionCode == FIRE ) {
          petState.setName( petName.trim() );
          petState.setGender( boyChosen ? 0 : 1 ); 
          nameReady = false;
        }
      }
     // Row movement runs after any row handling, except for digits consumed on row 1.
     if ( actionCode == UP ) {
        menuRow = ( ( menuRow == 0 ) ? 2 : menuRow - 1 );
     } else if ( actionCode == DOWN ) {
        menuRow = ( ( menuRow == 2 ) ? 0 : menuRow + 1 );
     }
   }
  } // keyPressed

  
  
  //---------------------------------------------------------------
  //                         HELPER METHODS
  //---------------------------------------------------------------

  private boolean handleDigitKey( int internalKeyCode ) {
     
     // Maps a numeric key code to its digit. Non-digit codes leave -1 and return false so the
     // caller treats the key as navigation.
     int newDigit = -1;
     
     // Get string index from key digit
     switch ( internalKeyCode ) {
     case Canvas.KEY_NUM0:
       newDigit = 0;
       break;
     case Canvas.KEY_NUM1:
       newDigit = 1;
       break;
     case Canvas.KEY_NUM2:
       newDigit = 2;
       break;
     case Canvas.KEY_NUM3:
       newDigit = 3;
       break;
     case Canvas.KEY_NUM4:
       newDigit = 4;
       break;
     case Canvas.KEY_NUM5:
       newDigit = 5;
       break;
     case Canvas.KEY_NUM6:
       newDigit = 6;
       break;
     case Canvas.KEY_NUM7:
       newDigit = 7;
       break;
     case Canvas.KEY_NUM8:
       newDigit = 8;
       break;
     case Canvas.KEY_NUM9:
       newDigit = 9;
       break;
     }
     
     // Return if not a digit key
     if ( newDigit == -1 ) {
        return false;
     }
     
     // Set the selected character
     if ( nameDigitState[ nameCursor ][ 0 ] == newDigit ) {
       if ( nameDigitState[ nameCursor ][ 1 ] != ( keyChars[ newDigit ].length - 1 ) ) {
          ++nameDigitState[ nameCursor ][ 1 ];
       } else {
          nameDigitState[ nameCursor ][ 1 ] = 0;
       }
     } else {
       nameDigitState[ nameCursor ][ 0 ] = newDigit;
       nameDigitState[ nameCursor ][ 1 ] = 0;
     }
     
     // Update the pet name buffer
     petName = "";
     for ( int i = 0; i < nameDigitState.length; ++i ) {
        petName += keyChars[ nameDigitState[ i ][ 0 ] ][ nameDigitState[ i ][ 1 ] ];
     }
     
     // Key has been handled
     return true;
  }
   
} // PetCanvas
