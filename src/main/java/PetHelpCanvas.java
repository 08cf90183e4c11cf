import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//****************************************************************************
// PetHelpCanvas - Shows help topics and the hibernate and reset options
//****************************************************************************
public final class PetHelpCanvas

			extends Canvas

			implements Runnable {
    
	//Object Member variables
	private MobilePet pet = null;
	private GameContext settings = null;
	private PetState petState = null;
	
	public PetRenderer petSprite = null;
	
	//Resource Member variables
    private Image titleImage = null, //Provides title menu
		    panelImage = null, //Provides background panel to menu
		    arrowsImage = null; //Provides arrows image

    //Menu item strings
    private String[] menuItems = {"About Your Pet", "Pet Info",
    								"Feeding", "Playing", "Exercise", "Discipline",
    								"Shop", "Communicate", "Hibernate", "Reset"};

    //Topic strings
    private String[] topicTexts = {
    	
    	//About info
    	"About Your Pet\n\n"+
    	"Your duck is the natural evolution in mobile pets, your actions have a direct "+
    	"affect on your pet, do well and it will be well, do badly or neglect your pet "+
    	"and it will suffer. Find the right balance and your pet will reward you and live "+
    	"for a long time.\n\n"+
    	"On startup you see your duck as an egg, after an initial countdown you will need "+
    	"to give your duck a sex and a name and your duck will be born! See your pet mature "+
    	"into an adult and through to old age. The better you look after your duck the older "+
    	"it will get, but as it gets older it will become harder to look after.\n\n"+
    	"You can perform a number of actions on your duck, from feeding it to disciplining it. "+
    	"You determine how these actions affect it by playing mini-games, the better you "+
    	"perform in the game the more effective that action will be. Games also earn you points "+
    	"that you can spend on buying items in the shop, different items will affect your duck "+
    	"in different ways.",
    	
    	//Pet info
    	"Pet Info\n\n"+
    	"The pet info screen gives you your Duck's status at any time.\n\n"+
    	"Each of the statistics - Happiness, Hunger, Strength, Training, Health & Weight is affected "+
    	"by a mini-game or item from the shop.\n\n"+
    	"You can also access your suitcase from the Pet Info screen which stores items you have bought "+
    	"from the shop for later use.",
    	
    	//Feeding
    	"Feeding\n\n"+
    	"The feeding game decreases your Duck's hunger and increases its happiness.\n\n"+
    	"The more food you catch the more you will affect your Duck. The more food you catch the more "+
    	"money you'll get.",
    	
    	//Playing
    	"Playing\n\n"+
    	"The aim of the 'play' game is to fly as far as possible whilst avoiding the on-coming "+
    	"birds, if you hit one of them then you'll be slowed down.\n\n"+
    	"Playing with your duck will increase its Training and Happiness, but will also increase "+
    	"its Hunger, so be careful not to play too much.\n\n"+
    	"The further you fly the more money you'll get and avoiding all birds will give you an "+
    	"extra bonus!",
    	
    	//Exercise
    	"Exercise\n\n"+
    	"Exercising your Duck increases its Strength and Training, but "+
    	"will increase its Hunger.\n\n"+
    	"To exercise your duck you need to press the 1,2 & 3 buttons repeatedly, "+
    	"which will make him lift the weights more quickly, the more weights your duck "+
    	"lifts the stronger it'll get.\n\n"+
    	"The more weights you lift the more money you'll get.",
    	
    	//Discipline
    	"Discipline\n\n"+
    	"Whack your duck to discipline it! The position of the ducks "+
    	"corresponds to the keypad on your phone, press the corresponding "+
    	"key to whack your duck.\n\n"+
    	"Discipline increases your duck's training but will decrease its "+
    	"happiness so you should not discipline it too often.\n\n"+
    	"The more ducks you hit the more money you will get.",
    	
    	//Shop
    	"Shop\n\n"+
    	"The money you earn from playing the mini-games can be spent "+
    	"on items in the shop. Check out the description of each item "+
    	"to see what they will do for your duck.\n\n"+
    	"Some items can be stored in your suitcase (accessed from the "+
    	"Pet Info screen) for use later and some take immediate effect.",
    	
    	//Comm
    	"Communicate\n\n"+
    	"Your duck will talk to you if you ask it to.\n\n"+
    	"Go to the communicate menu and ask your duck to communicate, "+
    	"it will send messages about its dreams, tips on how to raise "+
    	"it better (it's likes and dislikes) and its secrets and desires, "+
    	"these will come through to you as sms messages and cost the "+
    	"standard operator rate to send.",
    	
    };

    //Reset states
    private boolean resetDone = false,
    				hibernated = false,
    				confirmReset = false,
    				confirmHibernate = false;

    //Topic overflow
    private boolean showingTopic = false;
    /**
     * scrollOffset is the index of the first wrapped line drawn. It counts lines, not pixels.
     */
    private int scrollOffset = 0;
    /**
     * canScrollDown is recomputed on every paint while a topic is shown. keyPressed reads the
     * value left by the most recent paint, so scrolling down depends on a paint having happened
     * since the last change.
     */
    private boolean canScrollDown = false;
    
    //Selected item
    public int selectedItem = 0; //Index of selected menu item

    //Animations
    public Thread thread = null;

    //****************************************************************************
    // Constructors
    //****************************************************************************
    public PetHelpCanvas(MobilePet newPet,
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
        if (settings.debug) settings.log("PetHelpCanvas.loadResources()", true);
                
        //Load images
    	titleImage = GameContext.loadImage("/help_title.png");
    	panelImage = GameContext.loadImage("/game_panel.png");
        arrowsImage = GameContext.loadImage("/arrows_vert.png");
                        
        //Log exit?
        if (settings.debug) {
            settings.log("PetHelpCanvas.loadResources(): Resources loaded",
                    true);
        }
        
    }
    
    //******************************************************************
    // purgeResources - Purges resources causing the "easiest-to-load"
    //                  resources to become null.
    //******************************************************************
    public final void purgeResources() {
        
        //Log entry?
        if (settings.debug) settings.log("PetHelpCanvas.purgeResources()", true);
             
        //Purge resources
        titleImage = null;
        panelImage = null;
        arrowsImage = null;
        
        //Call gc?
        if (settings.gcEnabled) {
            // The gc request comes after all three images have been dropped.
            System.gc();
        }
        
        //Log exit?
        if (settings.debug) {
            settings.log("PetHelpCanvas.purgeResources(): Resources purged.",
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
            // Only titleImage is tested. paint() also uses panelImage and arrowsImage without
            // checks, so they are reloaded together in loadResources.
            return true;
        }
        
        //Default return value
        return false;
        
    }    
    
    //****************************************************************************
    // paint - Renders the screen
    //****************************************************************************
    public final void paint(Graphics screen) {
    	
    	String[] sentenceText;
    	int x = 0, y = 0, ty = 0;
    	
    	//Paint the game image
    	if (petSprite != null) {
    		petSprite.draw(screen);
    	}
       	
        //Paint the pet on-top
    	x = (this.getWidth() - settings.petImage.getWidth()) / 2;
    	// x and y are the pet image's top-left corner. The topic text and the arrows are laid out
    	// inside that rectangle.
    	y = (this.getHeight() - settings.petImage.getHeight()) / 2;
    	screen.drawImage(settings.petImage, x, y,
    			Graphics.TOP | Graphics.LEFT);
    	
    	//Paint title above pet
    	ty = y - titleImage.getHeight() / 2;
    	// The title straddles the pet's top edge by half its height and is kept at least 2 px from
    	// the screen top.
    	if (ty < 2) ty = 2;
    	screen.drawImage(titleImage,
    			(this.getWidth() -
    		    titleImage.getWidth()) / 2,
    		    ty,
    		    Graphics.TOP | Graphics.LEFT);
    	
    	//Showing topic?
    	if (showingTopic) {
    		
        	//Paint topic text below title
        	int lineTop = y + titleImage.getHeight() / 2 + 10;
        	// The wrap width is the pet width minus 30. The text is drawn at x + 15, leaving 15 px
        	// on each side. For a 200 px pet, the lines are at most 170 px wide.
        	sentenceText = StringUtils.split("\n",
        			settings.font.wrapText(
        			topicTexts[selectedItem],
        			settings.petImage.getWidth() - 30));
        	
        	//Init overflow
        	canScrollDown = false;
        	
        	//Loop through text
        	for (int i = 0; i < sentenceText.length; i++) {
        		
        		//Skip lines above the scroll offset
        		if (i >= scrollOffset) {
        		
        			settings.font.drawText(screen,
	    				sentenceText[i],
	    				x + 15,
	    				lineTop);  
        		
        			//Step the text (and screen overflow)
        			lineTop += settings.font.lineHeight;
        			// Drawing stops once lineTop passes the pet's bottom minus two line heights.
        			// When that happens there is more text below, so scrolling down is enabled.
        			// With y = 60, a 200 px pet and lineHeight 12, the limit is 236.
        			if (i + 1 < sentenceText.length && lineTop > y + settings.petImage.getHeight() -
        					settings.font.lineHeight * 2) {
        				// The break leaves the remaining lines undrawn. Pressing Down raises
        				// scrollOffset by one line at a time.
        				canScrollDown = true;
        				break;
        			}
        			
        		}        	
        	
        	}
        	
        	//Paint up/down arrows?
        	if (scrollOffset > 0 || canScrollDown) {
        		// One arrow image serves both directions. It appears whenever the view can move up
        		// (offset > 0) or down. It is vertically centred on the pet and set 3 px past the
        		// pet's right edge less the image width.
        		screen.drawImage(arrowsImage,
        				x + settings.petImage.getWidth() -
        				arrowsImage.getWidth() + 3,
        				y + settings.petImage.getHeight() / 2 -
        				arrowsImage.getHeight() / 2,
        				Graphics.TOP | Graphics.LEFT);
        	}
    		
        	//Paint softkeys
        	settings.drawLeftSoftKey(screen, this, "Back");
    	
    	}
    	else {
        	
        	//Paint menu below pet
        	int lineTop = y + titleImage.getHeight() / 2 + 10;
        	// Menu rows are 13 px apart. The 10 items span 130 px starting 10 px below the title's
        	// bottom edge.
        	for (int i = 0; i < menuItems.length; i++) {
        		
        		//Menu label (selected item is raised slightly)
        		if (selectedItem == i) {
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
        		lineTop += 13;
        		
        	}
        	
    	}

    	//Paint reset confirmation?
    	if (confirmReset || confirmHibernate) {
    		    		
        	//Background
        	x = (this.getWidth() - panelImage.getWidth()) / 2;
        	// The confirmation panel is centred on the screen and drawn over both the menu and the
        	// topic view.
        	y = (this.getHeight() - panelImage.getHeight()) / 2;
            screen.drawImage(panelImage,
            		x,
            		y,
            		Graphics.TOP | Graphics.LEFT);
                      
            //Display message?
            String displayMessage = null;
            // The outcome messages take priority over the question, so the same panel first asks
            // and then reports. resetDone is checked before hibernated.
            if (resetDone) {
            	displayMessage = "Your pet has been reset.";
            }
            else if (hibernated) {
        		displayMessage =
        			"Your pet has gone into hibernation. It will wake up when you next start the game.";
            	        		
            }
            else {
            	if (confirmHibernate) {
            		displayMessage =
            			"Hibernate puts your pet to sleep, this means that you can suspend your pet " +
            			"until you start it up again.\n\nWould you like to hibernate now?";
            	}
            	else {
                	displayMessage =
                		"Are you sure you want to reset your pet? You will lose " +
                		"all items you have bought and money earnt";
                		
            	}
        		// "No" is offered only while the question is still pending. After a reset or
        		// hibernate, only the right softkey remains.
        		settings.drawLeftSoftKey(screen, this, "No");
        	}
        	
        	//Paint softkeys and text
        	settings.drawRightSoftKey(screen, this, (resetDone ? "OK" : (hibernated ? "Exit" : "Yes")));

        	//Split text
    		sentenceText = StringUtils.split("\n",
    				settings.font.wrapText(displayMessage, 130));
    		
    		//Draw text to centre
    		ty = (this.getHeight() - ((settings.font.lineHeight + 3) * sentenceText.length)) / 2;
    		// Centring assumes a lineHeight + 3 step, but lines advance by lineHeight + 1. The
    		// block therefore sits slightly above the true centre.
    		for (int i = 0; i < sentenceText.length; i++) {
    		   
    			settings.font.drawText(screen,
    				sentenceText[i],
    				(this.getWidth() -
    				settings.font.stringWidth(sentenceText[i])) / 2,
    				ty);  
       			
    			//Step the text
    			ty += settings.font.lineHeight + 1;

    		}
    		
        }
        else {
        
        	//Paint softkeys
        	settings.drawLeftSoftKey(screen, this, "Back");
        	// A shown topic has no select action, so only "Back" is painted.
        	if (!showingTopic) {
        		settings.drawRightSoftKey(screen, this, "Select");
        	}
        	
        }
        
    }
    
    //****************************************************************************
    // selectTopic - Select topic to view
    //****************************************************************************
    private void selectTopic() {
    	
    	//Reset record?    	
    	if (menuItems[selectedItem].equals("Reset")) {
    		confirmReset = true;
    	}    	
    	//Hibernate record?    	
    	else if (menuItems[selectedItem].equals("Hibernate")) {
    		confirmHibernate = true;
    	}
    	else {        	

    		showingTopic = true;
    		
    		//Reset scrolloffset and overflow mode
    		scrollOffset = 0;
    		// Entering a topic always starts at its first line with no scroll-down state left over
    		// from the previous topic.
    		canScrollDown = false;
    		
    	}    	
    	
    }
    
    //****************************************************************************
    // keyPressed - Called when key is pressed
    //****************************************************************************
    public final void keyPressed(int keyCode) {        

    	int gameAction = 0;
    	
    	//Is exit key pressed?
    	if ((!settings.altKeys && keyCode == -6) ||
        	(settings.altKeys && (keyCode == -21 || keyCode == 21)))  {
    		
    		//Showing topic?
    		if (showingTopic) {
    			showingTopic = false;
    		}
    		//Ignore if we've just reset
    		else if (resetDone) {
    			// After a reset, exit is ignored. Only the right softkey ("OK") can leave the reset
    			// message.
    			return;
    		}
    		//Hibernate or reset screens?
    		else if  (confirmReset || confirmHibernate)  {
    			confirmReset = false;
    			confirmHibernate = false;
    			hibernated = false;
    		}
    		else {
    			pet.showMenu(); //exit canvas
    		}
			return;
    	}
    		
    	//Select key?
    	if ((!settings.altKeys && keyCode == -7) ||
		    (settings.altKeys && (keyCode == -22 || keyCode == 22))) {
    		
    		//Pet has been reset
    		if (resetDone) {
    			
    			//Reset confirmations
    			resetDone = false;
    			// Clearing confirmReset along with resetDone closes the panel and returns to the
    			// help menu.
    			confirmReset = false;
    			
    		}
    		//Pet has been hibernated?
    		else if (hibernated) {
    			// Hibernating takes two presses. The first sets hibernated and shows the notice;
    			// the second press, labelled "Exit", calls hibernateAndExit.
    			pet.hibernateAndExit();
    		}
    		//Reset confirmations?
    		else if (confirmReset) { 			
    			
    			//Reset pet
    			petState.resetPet();
    			// The reset happens at once. The flag only changes the panel to the completion
    			// message.
    			resetDone = true;
    			
    		}
    		//Hibernate?
    		else if (confirmHibernate) { 			
    			
    			//Hibernate pet
    			hibernated = true;
    			
    		}
    		//Showing topic - no select option
    		else if (showingTopic) {
    			//do nothing
    		}
    		else {
    			selectTopic();
    		}
    		return;
    		
    	}
    	
    	//Reset or hibernate screen?
    	if (confirmReset || confirmHibernate) {
    		// While either prompt is up, navigation keys are swallowed.
    		return;
    	}
    	
    	//Determine which button was pressed
        gameAction = this.getGameAction(keyCode);
        
        //Did user press up?
        if (gameAction == Canvas.UP) {
        	if (!showingTopic) {
        		selectedItem--;
        		if (selectedItem < 0) selectedItem = menuItems.length - 1;
        	}
        	//Is scroll offset > 0?
        	else if (scrollOffset > 0) {
        		// Scrolling up stops at 0.
        		scrollOffset--;
        	}
        }
        //Else did user press down?
        else if (gameAction == Canvas.DOWN) {
        	if (!showingTopic) {
	        	selectedItem++;
	        	if (selectedItem > menuItems.length - 1) selectedItem = 0;
            }
        	//Can we scroll down?
        	else if (canScrollDown) {
        		// Scrolling down is allowed only when the last paint found more lines. The offset
        		// therefore never moves past the final screenful.
        		scrollOffset++;
        	}
        }     
        //Else if game fire has been pressed?
    	else if (gameAction == Canvas.FIRE) {
    		// FIRE opens items like the select softkey. Inside a topic it does nothing.
    		if (!showingTopic) selectTopic();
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
    	
    	// The loop exits as soon as the thread field no longer refers to this thread. stopThread
    	// relies on this.
    	Thread ourThread = null;    	
 
    	try {
    		
    		//Set thread to this thread
    		ourThread = Thread.currentThread();
    		    		
    		//Loop while thread running
    		while (thread == ourThread) {
    			
    	    	//Animate the pet image
    	    	if (petSprite != null) {
    	    		petSprite.update();
    	    	}
    	    	
    	        //Repaint the screen
    	        repaint();
    	    	
    	    	//Force screen update
    			serviceRepaints();    	
    	
    			//Sleep for a moment
    			try {
    				// A 50 ms sleep caps the animation at about 20 frames per second.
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
