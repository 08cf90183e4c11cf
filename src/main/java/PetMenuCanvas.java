import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//****************************************************************************
// PetMenuCanvas - Shows the main menu
//****************************************************************************
public final class PetMenuCanvas

			extends Canvas

			implements Runnable {
    
	//Object Member variables
	private MobilePet pet = null;
	private GameContext settings = null;
	private PetState petState = null;

	public PetRenderer petSprite = null;
	
	//Resource Member variables
    private Image titleImage = null, //Provides title menu
    		panelImage = null; //Provides background panel to menu

    //Menu navigation Member variables
    private int selectedIndex = 0; //Index of selected menu item

    //Menu item strings
    private String[] menuItems = {"Pet Info", "Feed", "Play", "Exercise",
    		"Discipline", "Shop", "Communicate", "Help", "Exit"};

    //Warning message - short tutorial in playing the game
    private boolean messageShown = false; //Is message shown?
    private String messageText = ""; //Contains message text

    //Animations
    public Thread thread = null;
    	
    //****************************************************************************
    // Constructors
    //****************************************************************************
    public PetMenuCanvas(MobilePet newPet,
    		PetState newPetState,
    		GameContext newSettings) {

        //Pass control to super-class first
        super();
        
        //Set canvas mode first
        setFullScreenMode(true);        
 
        //Assign reference to main application
        pet = newPet;
        
        //Assign reference to settings
        settings = newSettings;
        
        //Assign reference to pet state
        petState = newPetState;        
        
    }
    
    //******************************************************************
    // loadResources - Loads resources required by the instance
    //******************************************************************
    public final void loadResources() {
        
    	//Log entry?
        if (settings.debug) settings.log("PetMenuCanvas.loadResources()", true);
                
        //Load images
    	titleImage = GameContext.loadImage("/menu_title.png");
    	panelImage = GameContext.loadImage("/game_panel.png");
                        
        //Log exit?
        if (settings.debug) {
            settings.log("PetMenuCanvas.loadResources(): Resources loaded",
                    true);
        }
        
    }
    
    //******************************************************************
    // purgeResources - Purges resources causing the "easiest-to-load"
    //                  resources to become null.
    //******************************************************************
    public final void purgeResources() {
        
        //Log entry?
        if (settings.debug) settings.log("PetMenuCanvas.purgeResources()", true);
             
        //Purge resources
        thread = null;
        // Clearing the thread field here also stops the animation loop, just as hideNotify does.
        // paint() dereferences both images without checks, so loadResources must run again before
        // the canvas is painted.
        panelImage = null;
        titleImage = null;
        
        //Call gc?
        if (settings.gcEnabled) {
            // The gc request is made only after every reference above has been dropped, so those
            // images can be collected.
            System.gc();
        }
        
        //Log exit?
        if (settings.debug) {
            settings.log("PetMenuCanvas.purgeResources(): Resources purged",
                    true);
        }
        
    }
    
    //******************************************************************
    // isResourcesPurged - Discovers whether resources have been purged
    //******************************************************************
    public final boolean isResourcesPurged() {
        
        //Easiest way to test reload is to check if
        //lowest level resources were loaded successfully
        if (titleImage == null) {
            // Only titleImage is tested. loadResources sets it first and purgeResources clears it,
            // so it stands for the whole set.
            return true;
        }
        
        //Default return value
        return false;
        
    }    
    
    //****************************************************************************
    // paint - Renders the screen
    //****************************************************************************
    public final void paint(Graphics screen) {
    	
    	int x = 0, y = 0, ty = 0;

    	//Paint the game image
    	if (petSprite != null) {
    		petSprite.draw(screen);
    	}

    	//Paint the pet on-top
    	x = (this.getWidth() - settings.petImage.getWidth()) / 2;
    	// y is the top edge of the centred pet image. The title, the menu and the message panel
    	// are all placed relative to it, so it must be set before any of them are drawn.
    	y = (this.getHeight() - settings.petImage.getHeight()) / 2;
    	// The pet is centred on both axes. For a 240x320 screen and a 200x200 pet image it lands
    	// at (20, 60).
    	screen.drawImage(settings.petImage, x, y,
    			Graphics.TOP | Graphics.LEFT);
    	
    	//Paint title above pet
    	ty = y - titleImage.getHeight() / 2;
    	// The title straddles the pet's top edge by half its own height. It is clamped to 2 so it
    	// never goes above the screen. With y = 60 and a 40 px title, ty = 40; with y = 10, ty
    	// would be -10 and is clamped to 2.
    	if (ty < 2) ty = 2;
    	screen.drawImage(titleImage,
    			(this.getWidth() -
    		    titleImage.getWidth()) / 2,
    		    ty,
    		    Graphics.TOP | Graphics.LEFT);
    	
    	//Paint menu below pet
    	int lineTop = y + titleImage.getHeight() / 2 + 10;
    	// Rows are a fixed 13 px apart, so the 9 items span 117 px no matter which font is used.
    	// The first row at 90 puts the last row at 194.
    	for (int i = 0; i < menuItems.length; i++) {
    		
    		//Menu label (selected item is raised slightly)
    		if (selectedIndex == i) {
    			// The selected row uses titleFont and sits 2 px higher. Each row is centred by its
    			// own font's width, so changing fonts re-centres that row automatically.
    			settings.titleFont.drawText(screen,
        				menuItems[i],
        				(this.getWidth() -
        				settings.titleFont.stringWidth(menuItems[i])) / 2,
        				lineTop - 2);  
    		}
    		else {
    			settings.font.drawText(screen,
        				menuItems[i],
        				(this.getWidth() -
        				settings.font.stringWidth(menuItems[i])) / 2,
        				lineTop);  
    		}
    		// The row step is a constant rather than the font's lineHeight. A taller font would
    		// make rows overlap.
    		lineTop += 13;
    		
    	}

    	//Show the message?
    	if (messageShown) {
    		
        	//Background
        	x = (this.getWidth() - panelImage.getWidth()) / 2;
        	// The panel is centred on the whole screen, not on the pet, so it covers the menu
        	// while a message is up.
        	y = (this.getHeight() - panelImage.getHeight()) / 2;
            screen.drawImage(panelImage,
            		x,
            		y,
            		Graphics.TOP | Graphics.LEFT);

        	//Split text
        	String[] sentenceText = StringUtils.split("\n",
        			settings.font.wrapText(messageText, 130));
    	
            //Draw text to centre
        	ty = (this.getHeight() - ((settings.font.lineHeight + 3) * sentenceText.length)) / 2;
        
        	//Loop through pieces of text
    		for (int i = 0; i < sentenceText.length; i++) {
    		   
    			// Each line is centred on its own width. The 130 px wrap width keeps the text
    			// inside the panel only if the panel is at least that wide.
    			settings.font.drawText(screen,
    						sentenceText[i],
    						(this.getWidth() -
    						settings.font.stringWidth(sentenceText[i])) / 2,
    						ty);  

    			//Step the text
    			ty += settings.font.lineHeight + 3;

    		}
    		
    	}
    	else {
    		
        	//Menu softkeys
        	settings.drawRightSoftKey(screen, this, "Select");
        	// The softkeys are drawn only when no message is shown, because any key press while a
        	// message is up just dismisses it.
        	settings.drawLeftSoftKey(screen, this, "Show Pet");

    	}
    }
    
    //****************************************************************************
    // activateSelected - Activate the select menu item
    //****************************************************************************
    private void activateSelected() {
    	
    	// The case numbers are indexes into menuItems. Reordering or inserting a menu label must
    	// be matched here, or the wrong action runs.
    	switch (selectedIndex) {
    		case 0:
    			pet.showPetInfo();
    			break;
	    	case 1:
	    		// Each gated action checks in a fixed order: hatched first, then named, then
	    		// condition. Only the first failing check sets the message, and the action runs
	    		// only when every check passes.
	    		if (!petState.isHatched()) {
	    			messageShown = true;
	    			messageText =
	    				"You'll need to wait for your pet to hatch before you can play with it. "+
	    				"To do this select 'Show Pet'.\n\nPress Any Key";
	    		}
	    		else if (!petState.isNamed()) {
	    			messageShown = true;
	    			messageText =
	    				"You'll need to name your pet before you can play with it. "+
	    				"To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
	    		}
	    		else if (petState.condition == 3) {
	    			messageShown = true;
	    			messageText =
	    				"Oh Dear! Your pet is being naughty and is not doing what it is "+
	    				"told. You need to discipline it to make it behave!\n\nPress Any Key";
	    		}
	    		else {
	    			pet.feed();
	    		}
	    		break;
	    	case 2:
	    		if (!petState.isHatched()) {
	    			messageShown = true;
	    			messageText =
	    				"You'll need to wait for your pet to hatch before you can play with it. "+
	    				"To do this select 'Show Pet'.\n\nPress Any Key";
	    		}
	    		else if (!petState.isNamed()) {
	    			messageShown = true;
	    			messageText =
	    				"You'll need to name your pet before you can play with it. "+
	    				"To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
	    		}
	    		else if (petState.condition == 4) {
	    			messageShown = true;
	    			messageText =
	    				"Sorry, your pet is too weak to play. Try giving it some exercise "+
	    				"to boost its strength.\n\nPress Any Key";
	    		}
	    		else if (petState.condition == 3) {
	    			messageShown = true;
	    			messageText =
	    				"Oh Dear! Your pet is being naughty and is not doing what it is "+
	    				"told. You need to discipline it to make it behave!\n\nPress Any Key";
	    		}
	    		else if (petState.condition == 2) {
	    			messageShown = true;
	    			messageText =
	    				"Sorry, your pet can't play on an empty tummy. Feed it some " +
	    				"food to give it energy.\n\nPress Any Key";
	    		}
	    		else {
	    			pet.play();
	    		}
	    		break;
	    	case 3:
	    		if (!petState.isHatched()) {
	    			messageShown = true;
	    			messageText =
	    				"You'll need to wait for your pet to hatch before you can play with it. "+
	    				"To do this select 'Show Pet'.\n\nPress Any Key";
	    		}
	    		else if (!petState.isNamed()) {
	    			messageShown = true;
	    			messageText =
	    				"You'll need to name your pet before you can play with it. "+
	    				"To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
	    		}
	    		else if (petState.condition == 3) {
	    			messageShown = true;
	    			messageText =
	    				"Oh Dear! Your pet is being naughty and is not doing what it is "+
	    				"told. You need to discipline it to make it behave!\n\nPress Any Key";
	    		}
	    		else if (petState.condition == 2) {
	    			messageShown = true;
	    			messageText =
	    				"Sorry, your pet can't exercise on an empty tummy. Feed it " +
	    				"some food to give it energy.\n\nPress Any Key";
	    		}
	    		else {
	    			pet.exercise();
	    		}
    			break;
	    	case 4:
	    		// Discipline checks no condition at all. This is the action the condition-3
	    		// messages send the player to, so it must stay reachable.
	    		if (!petState.isHatched()) {
	    			messageShown = true;
	    			messageText =
	    				"You'll need to wait for your pet to hatch before you can play with it. "+
	    				"To do this select 'Show Pet'.\n\nPress Any Key";
	    		}
	    		else if (!petState.isNamed()) {
	    			messageShown = true;
	    			messageText =
	    				"You'll need to name your pet before you can play with it. "+
	    				"To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
	    		}
	    		else {
	    			pet.discipline();
	    		}
	    		break;
	    	case 5:
	    		if (!petState.isHatched()) {
	    			messageShown = true;
	    			messageText =
	    				"You'll need to wait for your pet to hatch before you can start "+
	    				"shopping. To do this select 'Show Pet'.\n\nPress Any Key";
	    		}
	    		else if (!petState.isNamed()) {
	    			messageShown = true;
	    			messageText =
	    				"You'll need to name your pet before you start shopping. "+
	    				"To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
	    		}
	    		else {
	    			pet.openShop();
	    		}
	    		break;
	    	case 6:
	    		if (!petState.isHatched()) {
	    			messageShown = true;
	    			messageText =
	    				"You'll need to wait for your pet to hatch before it can talk to you. "+
	    				"To do this select 'Show Pet'.\n\nPress Any Key";
	    		}
	    		else if (!petState.isNamed()) {
	    			messageShown = true;
	    			messageText =
	    				"You'll need to name your pet before it can talk to you. "+
	    				"To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
	    		}
	    		else {
	    			pet.communicate();
	    		}
	    		break;
	    	// Help and Exit are never gated. They work before hatching and naming.
	    	case 7:
	    		pet.showHelp();
	    		break;
	    	case 8:
	    		pet.exitGame();
	    		break;
    	}
    	
    }
    
    //****************************************************************************
    // keyReleased - Called when key is released
    //****************************************************************************
    public final void keyReleased(int keyCode) {        
    	
    }
    
    //****************************************************************************
    // keyPressed - Called when key is pressed
    //****************************************************************************
    public final void keyPressed(int keyCode) {        

    	int gameAction = 0;
    	
    	//Message currently shown?
    	if (messageShown) {
    		
    		//Cancel message
    		messageShown = false;
    		
	        //Repaint the screen
	        repaint();
	        		
    		//And away
    		return;
    		
    	}
    	
    	//Exit key?
    	if ((!settings.altKeys && keyCode == -6) ||
    		(settings.altKeys && (keyCode == -21 || keyCode == 21))) {
    		pet.returnToGame();
    		return;
    	}
    		
    	//Select key?
    	if ((!settings.altKeys && keyCode == -7) ||
		    (settings.altKeys && (keyCode == -22 || keyCode == 22))) {
    		activateSelected();
    		return;
    	}
    	
    	//Determine which button was pressed
        gameAction = this.getGameAction(keyCode);
        
        //Did user press up?
        if (gameAction == Canvas.UP) {
        	// Up and Down wrap around. Up from index 0 goes to 8, and Down from 8 goes to 0.
        	selectedIndex--;
        	if (selectedIndex < 0) selectedIndex = menuItems.length - 1;
        }
        //Else did user press down?
        else if (gameAction == Canvas.DOWN) {
        	selectedIndex++;
        	if (selectedIndex > menuItems.length - 1) selectedIndex = 0;
        }     
        //Else if game fire has been pressed?
    	else if (gameAction == Canvas.FIRE) {   		
    		activateSelected();
    		return;
    	}    	
    	    
    }
    
    //******************************************************************
    // startThread - Starts a thread
    //******************************************************************
    private void startThread() {
    	//Thread started?
    	if (thread == null) {
    		//Create thread
    		thread = new Thread(this);
    		//Start thread
    		thread.start();
    	}
    }
    
    //******************************************************************
    // stopThread - Stops a thread
    //******************************************************************
    private void stopThread() {
    	//Clearing the reference ends the run loop
		thread = null;
    }
    
    //****************************************************************************
    // run - Called when thread runs
    //****************************************************************************
    public final void run() {
    	
    	// The loop runs only while the field still refers to this thread. Nulling the field, or
    	// replacing it with a new thread after hide and show, makes the old thread exit at its
    	// next check.
    	Thread ourThread = null;    	
 
    	try {
    		
    		//Set thread to this thread
    		ourThread = Thread.currentThread();
    		    		
    		//Loop while thread running
    		while (thread == ourThread) {
    			
    	    	//Animate the pet image
    	    	if (petSprite != null) {
    	    		// update() and paint() run on different threads. paint() only reads petSprite
    	    		// through the null check above.
    	    		petSprite.update();
    	    	}
    	    	
    	        //Repaint the screen
    	        repaint();
    	    	
    	    	//Force screen update
    			serviceRepaints();    	
    	
    			//Sleep for a moment
    			try {
    				// A 50 ms sleep gives at most about 20 frames per second, plus the time taken
    				// by update and serviceRepaints.
    				Thread.sleep(50);
    			}
    			catch (Exception e) {
    			}    	
    			
    		}
    		
    	}
    	catch (Exception e) {
    		
    	}
    	
    }
    
    //****************************************************************************
    // showNotify - called when user brings middlet to front
    //****************************************************************************
    public final void showNotify() {
    	//Start thread
    	startThread();
    }
    
    //****************************************************************************
    // hideNotify - called when middlet is hidden
    //****************************************************************************
    public final void hideNotify() {
    	//Stop thread
    	stopThread();
    }
    
}

//End of class

//****************************************************************************
// End of file
//****************************************************************************
