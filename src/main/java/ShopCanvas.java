/*
 * A shop screen that shows one catalogue item at a time on a panel. The direction keys cycle
 * through the items, and the right soft key buys the current one after a yes/no confirmation. Item
 * data comes from resources.gameInfos and item images are loaded by the same index, so both lists
 * share selectedIndex. A thread started in showNotify() and stopped in hideNotify() updates an
 * optional subScreen behind the panel and repaints with 50 ms sleeps. The confirmingPurchase and
 * purchased flags pick the browsing, confirming or thank-you state for both paint() and
 * keyPressed().
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopCanvas extends Canvas implements Runnable {

	private MobilePet midlet = null;
	private GameContext resources = null;
	private PetState profile = null;

	/**
	 * The square area for the item picture; the title text is placed to its right.
	 */
	private int slotWidth = 52;
	private int slotHeight = 52;
	
	private Image titleImage;
	private Image panelImage;
	private Image moneyImage;
	private Image arrowsImage;
	private Image soldOutImage;
	
	/**
	 * When set, its update() runs each tick and its draw() replaces the plain sky background.
	 */
	public PetRenderer subScreen = null;
	private Vector itemImages;
	
	private int selectedIndex = 0;
	/**
	 * Kept equal to gameInfos.elementAt(selectedIndex) by loadResources() and keyPressed().
	 */
	private GameInfo selectedItem = null;
	private boolean confirmingPurchase = false;
	/**
	 * Set together with confirmingPurchase after a buy. A soft key clears both to return to
	 * browsing.
	 */
	private boolean purchased = false;

	public Thread thread = null;
	
	public ShopCanvas(MobilePet midlet, PetState profile, GameContext resources) {
		super();
		this.setFullScreenMode(true);
		this.midlet = midlet;
		this.profile = profile;
		this.resources = resources;
	}

	public final void loadResources() {
		titleImage = GameContext.loadImage("/shop/title.png");
		panelImage = GameContext.loadImage("/game_panel.png");
		moneyImage = GameContext.loadImage("/money.png");
		arrowsImage = GameContext.loadImage("/arrows.png");
		soldOutImage = GameContext.loadImage("/shop/soldout.png");
		itemImages = new Vector();
		for (int n = 0; n < resources.gameInfos.size(); ++n) {
			// Item n's image is "/shop/item" + n, so its position matches gameInfos.
			itemImages.addElement(GameContext.loadImage("/shop/item" + n + ".png"));
		}
		selectedIndex = 0;
		// Requires a non-empty catalogue, since element 0 is read directly.
		selectedItem = (GameInfo) resources.gameInfos.elementAt(selectedIndex);
	}
	
	public final void purgeResources() {
		titleImage = null;
		itemImages = null;
		panelImage = null;
		moneyImage = null;
		arrowsImage = null;
		soldOutImage = null;
		if (resources.gcEnabled) System.gc();
	}
	
	public final boolean isResourcesPurged() {
		if (titleImage == null) return true;
		return false;
	}
	
	public final void paint(Graphics g) {
		if (subScreen != null) subScreen.draw(g);
		else { g.setColor(0x99CCFF); g.fillRect(0, 0, getWidth(), getHeight()); }

		int panelX = (getWidth() - resources.panelImage.getWidth()) / 2;
		int panelY = (getHeight() - resources.panelImage.getHeight()) / 2;
		g.drawImage(resources.panelImage, panelX, panelY, Graphics.TOP | Graphics.LEFT);

		// The title overlaps the panel top by half its height, but y is kept at 2 or more.
		int y = panelY - titleImage.getHeight() / 2;
		if (y < 2) y = 2;
		g.drawImage(titleImage, (getWidth() - titleImage.getWidth()) / 2, y, Graphics.TOP | Graphics.LEFT);

		g.drawImage(arrowsImage, (getWidth() - arrowsImage.getWidth()) / 2,
				panelY + resources.panelImage.getHeight() - arrowsImage.getHeight() + 2,
				Graphics.TOP | Graphics.LEFT);

		// Moves the content 20 px down and 15 px in from the panel's corner.
		panelY += 20;
		panelX += 15;

		Image itemImage = (Image)itemImages.elementAt(selectedIndex);
		g.drawImage(itemImage, panelX + (slotWidth - itemImage.getWidth()) / 2,
		                       panelY + (slotHeight - itemImage.getHeight()) / 2,
				       Graphics.TOP | Graphics.LEFT);

		// An item that is not unlocked can be owned only once, so one already in the suitcase is
		// marked sold out.
		if ((profile.itemCount(selectedIndex) > 0) && (!selectedItem.unlocked))
			  g.drawImage(soldOutImage, panelX, panelY, Graphics.TOP | Graphics.LEFT);
		
		// Wrapped to the panel width minus the picture slot and 40 px of margins.
		String[] lines = StringUtils.split("\n", resources.font.wrapText(selectedItem.title, resources.panelImage.getWidth() - 40 - slotWidth));
		int yItem = panelY + (slotHeight - resources.font.lineHeight) / 2;
		for (int i = 0; i < lines.length; ++i) {
			resources.font.drawText(g, lines[i], panelX + slotWidth + 10, yItem);
			yItem += resources.font.lineHeight;
		}

		yItem = panelY + (slotHeight + 10);
		lines = StringUtils.split("\n", resources.font.wrapText(selectedItem.description, resources.panelImage.getWidth() - 30));
		for (int i = 0; i < lines.length; ++i) {
			resources.font.drawText(g, lines[i], panelX, yItem);
			yItem += resources.font.lineHeight;
		}

		yItem += resources.font.lineHeight / 2;
		// The spaces leave room for the money icon drawn after "Cost ".
		resources.font.drawText(g, "Cost    " + selectedItem.price + "   (" + profile.itemCount(selectedIndex) + " in suitcase)", panelX, yItem);
		g.drawImage(moneyImage, panelX + resources.font.stringWidth("Cost "), yItem - 2, Graphics.TOP | Graphics.LEFT);
		yItem += resources.font.lineHeight;
		resources.font.drawText(g, "You Have    " + profile.money, panelX, yItem);
		g.drawImage(moneyImage, panelX + resources.font.stringWidth("You Have "), yItem - 2, Graphics.TOP | Graphics.LEFT);

		// The dialog uses this canvas's own panelImage, drawn centred over the item panel.
		if (confirmingPurchase || purchased) {
			panelX = (getWidth() - panelImage.getWidth()) / 2;
			panelY = (getHeight() - panelImage.getHeight()) / 2;
			g.drawImage(panelImage, panelX, panelY, Graphics.TOP | Graphics.LEFT);

			String text = "";
			if (purchased) {
				text = "Thank You!\n" + selectedItem.title + " has been added to your suitcase.\n" +
				       "\nTo view your suitcase select 'Pet Info' from the main menu then select 'Suitcase'.";
				resources.drawRightSoftKey(g, this, "OK");
			} else if (confirmingPurchase) {
				text = "Are you sure you want to buy " + selectedItem.title + " for " + selectedItem.price + "?";
				resources.drawLeftSoftKey(g, this, "No");
				resources.drawRightSoftKey(g, this, "Yes");
			}

			String[] messageLines = StringUtils.split("\n", resources.font.wrapText(text, 130));
			// Centres the block vertically, allowing lineHeight + 3 per line.
			y = (getHeight() - messageLines.length * (resources.font.lineHeight + 3)) / 2;
			for (int i = 0; i < messageLines.length; ++i) {
				resources.font.drawText(g, messageLines[i], (getWidth() - resources.font.stringWidth(messageLines[i])) / 2, y);
				y += resources.font.lineHeight + 3;
			}
		} else {
			resources.drawLeftSoftKey(g, this, "Back");
			// "Buy!" appears when the item is affordable and either unlocked or not yet owned.
			// keyPressed() repeats this test, so the two must match.
			if ((profile.money >= selectedItem.price) &&
			    (  (selectedItem.unlocked)
			    || ((profile.itemCount(selectedIndex) == 0) && (!selectedItem.unlocked))  ))
				resources.drawRightSoftKey(g, this, "Buy!");
		}
	}
	
	public final void keyPressed(int key) {
		// left soft key
		if (((!resources.altKeys) && (key == -6)) ||
		    ((resources.altKeys) && (    (key == -21)
			                      || (key == 21) ))) {
			// Left cancels any open dialog; it leaves the shop only while browsing.
			if (confirmingPurchase) { confirmingPurchase = false; purchased = false; }
			else {
				midlet.showMenu();
			}
			return;
		}

		// right soft key
		if (((!resources.altKeys) && (key == -7)) ||
        	    ((resources.altKeys) && (    (key == -22)
		    			              || (key == 22) ))) {
			// The right key dismisses the thank-you, completes a confirmed purchase, or opens
			// confirmation when the Buy test passes.
			if (purchased) { purchased = false; confirmingPurchase = false; }
			else if (confirmingPurchase) {
				resources.playSound("cashreg");
				profile.purchase(selectedIndex, selectedItem.price);
				purchased = true;
			} else if ((profile.money >= selectedItem.price) &&
				   ((selectedItem.unlocked)
				    || ((profile.itemCount(selectedIndex) == 0) && (!selectedItem.unlocked))))
				confirmingPurchase = true;
			return;
		}

		int action = getGameAction(key);
		if (action == Canvas.LEFT || action == Canvas.UP) {
			if (confirmingPurchase || purchased) return;
			// Navigation wraps at both ends and is ignored while a dialog is open. Other keys
			// return before selectedItem is touched.
			selectedIndex = (selectedIndex == 0) ? resources.gameInfos.size() - 1 : selectedIndex - 1;
		} else if (action == Canvas.RIGHT || action == Canvas.DOWN) {
			if (confirmingPurchase || purchased) return;
			selectedIndex = (selectedIndex == resources.gameInfos.size() - 1) ? 0 : selectedIndex + 1;
		} else return;
		selectedItem = (GameInfo) resources.gameInfos.elementAt(selectedIndex);
	}
	
	private void startThread() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	private void stopThread() {
		thread = null;
	}
	
	/**
	 * The loop ends once thread no longer refers to this thread, for example after hideNotify().
	 */
	public final void run() {
		try {
		Thread thisThread = Thread.currentThread();
		while (thread == thisThread) {
			if (subScreen != null) subScreen.update();
			this.repaint();
			this.serviceRepaints();
			
			try { Thread.sleep(50); } catch (Exception ex) { }
		}
		} catch (Exception e) { }
	}
	
	public final void showNotify() {
		// Repainting runs only while the canvas is visible.
		startThread();
	}

	public final void hideNotify() {
		stopThread();
	}
}
