/*
 * Runs a state-driven farming game on a full-screen canvas. keyPressed turns each key into a code
 * in GameState.weather. The run loop calls drawFrame when a key waits, when GameState.debugMode
 * asks for a redraw, or when an animated state's timer fires. drawFrame picks a handler from the
 * range of GameState.gold, the current screen state: updateTitle, updateHome, the logo, splash and
 * ending code here, or a ShopScreen renderer. Handlers draw into an off-screen image that paint
 * copies out, and GameState flags such as hasMarket mark which regions to redraw. Each image set
 * is loaded when its screen opens and dropped when it closes.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FarmCanvas extends FullCanvas implements Runnable {
    /**
     * Off-screen frame the size of the screen. Every handler draws into it through backBuffer, and
     * paint only copies it, so nothing reaches the display until run or one of the partial repaint
     * calls asks for a repaint.
     */
    private Image frameBuffer;
    /**
     * Graphics of frameBuffer, passed as g to most draw methods. It stays null until the
     * constructor sets it, and drawFrame returns at once while it is null.
     */
    Graphics backBuffer = null;
    /**
     * Set on backBuffer in the constructor; most text here goes through textDrawer instead.
     */
    Font font = Font.getFont (Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * The run loop keeps going while this is true; this class never sets it to false.
     */
    boolean running = true;
    /**
     * Set from util.hasSaveGame at start, set true once a save has been made or is due, and set
     * false after returnToTitle deletes the save. The title menu reads it to step over entry 1
     * while the cursor moves.
     */
    boolean saveExists;
    /**
     * True while the warning panel from entry 1 of the overlay menu is showing. The next key in
     * updateOverlayMenu clears it and closes the overlay in the same step.
     */
    boolean dialogOpen;
    FarmUtil util;
    bigFarm midlet;
    BitmapTextRenderer textDrawer;
    SoundPlayer soundPlayer;
    /**
     * Renders the storage, field, town, tool shop, item shop and agency screens. It is built with
     * this canvas, and drawFrame hands it backBuffer on every frame of those states.
     */
    ShopScreen screenPanel;
    /**
     * Shared scratch fields rather than locals. Many methods use i and j as loop counters,
     * updateHome uses i, j, tmpValue and k as a clip rectangle, and updateTitle keeps the state to
     * return to for states 27 and 28 in i across frames. A call made inside one of these loops
     * must not be one that reuses the same field.
     */
    int i;
    int j;
    int tmpValue;
    int k;
    /**
     * Length in pixels of the stat bar being drawn in the stats panel of state 44, taken in turn
     * from i, j and tmpValue.
     */
    int barLength;
    /**
     * soundChoice and menuOption hold the pending sound and save-mode values in state 32 until they are
     * confirmed. Event 12 also reuses menuOption to choose its next page.
     */
    int soundChoice;
    int menuOption;
    /**
     * Counts drawSplash calls. It loops from 0 to 100 while the title prompt blinks. A key sets it
     * to 999, which draws the prompt steadily once, and the frame after that moves on to the title
     * menu.
     */
    int splashTicks;
    /**
     * Text tables read once in the constructor: strings from the data named m0, itemNames from m1
     * and labels from m. Code indexes them by fixed numbers, so those data must keep their line
     * order.
     */
    String[] strings;
    String[] itemNames;
    String[] labels;
    /**
     * Current message text: three lines to a page in state 49, and eight lines in the title text
     * screens. buildMessageLines or loadEndingText replaces it. savedLines keeps the array that
     * the help screen replaced, so state 31 can put it back.
     */
    String[] lines;
    String[] savedLines;
    /**
     * Lines of the centre message box that updateHome fills for states 42, 43 and 45 to 47.
     */
    String title;
    String subtitle;
    String detail;
    /**
     * Face shown at the right of the tutorial dialog box. updateTitle loads it only when a game
     * starts in a tutorial phase, and both tutorial exits set it back to null.
     */
    Image faceImage;
    /**
     * Held for the whole run. icons[0] is the image the number drawing calls take. icons[1] and
     * icons[2] are the selected and plain menu rows, and icons[1] is also cut into panel frames
     * and plates. icons[3] gives the pieces at the foot of the help and text screens, and icons[4]
     * the bottom bar and dialog box pieces.
     */
    Image[] icons;
    /**
     * Eight slots, seven filled by loadTileImages. tiles[0] holds tool frames; tiles[1] and
     * tiles[2] hold crop frames 15 pixels wide, split at id 9. tiles[3] is the status bar back,
     * tiles[4] the daylight bar and tiles[6] the calendar strip.
     */
    Image[] tiles;
    /**
     * Only titleImages[0] is ever filled; the title menu and the splash screen both draw it.
     */
    Image[] titleImages;
    /**
     * Home screen set, freed whenever a play screen opens and loaded again on return to the home
     * states.
     */
    Image[] homeImages;
    Image[] farmImages;
    Image[] storeImages;
    /**
     * Item frame strips, 13 pixels per frame. drawItemBar picks one by the hundreds of an
     * animalAges value: [0] for 500s, [1] for 600s, [2] for 700s and [3] for 800 and up.
     */
    Image[] itemImages;
    /**
     * shopImages[0] and [1] belong to the town. Slots 2 to 4 are shared by the shop, agency and
     * boy sets, so only one of those is held at a time.
     */
    Image[] shopImages;
    /**
     * Fifteen shared slots reused by whichever screen is active: the logo and prompt at start, the
     * ending pictures, and the price chart pieces from loadNpImages. Each user loads the slots it
     * needs, and clearHudImages empties all of them.
     */
    Image[] hudImages;
    /**
     * Builds the helpers, the off-screen frame and every GameState table, loads the three text
     * tables, the first images and the settings, and then hands the canvas to
     * midlet.startGameThread. That call comes last, so every table and image the loop reads
     * already exists.
     */
    public FarmCanvas(bigFarm entry) {
        midlet = entry;
        util = new FarmUtil();
        textDrawer = new BitmapTextRenderer();
        soundPlayer = new SoundPlayer(this);
        screenPanel = new ShopScreen(this);
        // GameState.screenWidth and screenHeight must already be set, because the frame size is
        // taken from them once here and never changed.
        frameBuffer = Image.createImage(GameState.screenWidth, GameState.screenHeight);
        backBuffer = frameBuffer.getGraphics();
        backBuffer.setFont(font);
        // Table sizes fix the ranges the rest of the class assumes. cropTypes and cropStages hold
        // up to 4 pages of 48 cells, so fieldCount, used as the page count, must stay at 4 or
        // below. fieldGrid holds 6 crop slots of 30 days.
        GameState.toolLevels = new byte[5];
        GameState.cropTypes = new short[4][48];
        GameState.cropStages = new byte[4][48];
        // storageCells has 57 entries because loops read (4 + storageLevel * 5) * 3 of them. That is
        // 12 for storageLevel 0, up to 57 for storageLevel 3, so storageLevel cannot exceed 3.
        GameState.storageCells = new short[57];
        // animalAges fills the five cells of the item bar's second row, and 0 marks a free cell.
        // The hundreds pick the image set: below 500 a crop frame, 500, 600 and 700 the first
        // three item strips, and 800 and up an item drawn by its priceTable entry.
        GameState.animalAges = new short[5];
        // fieldGrid[slot][day] is the base price, on each day of the season, of the crop in
        // unlockedSlots[slot]. It is rebuilt on the first day of every season.
        GameState.fieldGrid = new short[6][30];
        // barnGrid holds up to two price trends, each as crop id (plus 50 when falling), length in
        // days, daily step and start day. A start day of -1 leaves a record unused.
        GameState.barnGrid = new short[2][4];
        // Crop ids in season, one per price slot; 99 marks an empty slot.
        GameState.unlockedSlots = new byte[6];
        GameState.fieldTimers = new short[19];
        // bonusFlags holds days of the season: [0] for the item offer of event 19, and [1] to [3]
        // for the goods offers of event 23. 99 means no day.
        GameState.bonusFlags = new byte[4];
        // inventoryCounts mixes event flags and counters. Entries 0 and 5 record answers to events
        // 0 and 4, 1 and 2 mark event 1 per season, 3 tracks event 2, 4 counts event 3, and 6
        // holds the next event 6 day. Entries 7 and 8 are daily marks and 10 keeps fieldCount for
        // the month's payment. Entries 11, 12 and 15 to 17 limit events 21, 22 and 23, and 18
        // counts event 24.
        GameState.inventoryCounts = new byte[19];
        // buildingSlots holds the menu strip entries as an x offset and a label index. Seven rows
        // cover the longest list: the home menu with saveMode not 0, or the field list with
        // fieldCount 4 (three other pages plus four fixed entries).
        GameState.buildingSlots = new int[7][2];
        // weather -1 means no key is waiting. keyPressed stores codes 1 to 18 here.
        GameState.weather = -1;
        GameState.paused = false;
        // hasMarket asks the next handler for a full redraw of its screen; each handler clears it
        // once that is drawn.
        GameState.hasMarket = true;
        GameState.hasEvent = false;
        GameState.hasCoop = true;
        // debugMode set makes run draw the next frame even without a key. The handlers clear it on
        // entry and set it again whenever a state change needs another frame.
        GameState.debugMode = true;
        dialogOpen = false;
        labels = util.readDataLines("m");
        strings = util.readDataLines("m0");
        itemNames = util.readDataLines("m1");
        icons = new Image[5];
        tiles = new Image[8];
        titleImages = new Image[2];
        homeImages = new Image[3];
        farmImages = new Image[5];
        itemImages = new Image[4];
        storeImages = new Image[8];
        shopImages = new Image[5];
        hudImages = new Image[15];
        // These loads share one try block, so the first failed load leaves the block and skips the
        // loads after it. The same holds for every loader below.
        try {
        titleImages[0] = Image.createImage("/img/title.png");
        hudImages[0] = Image.createImage("/img/logo.png");
        hudImages[1] = Image.createImage("/img/t0.png");
        } catch (Exception e) {}
        saveExists = util.hasSaveGame();
        // When no settings are stored, sound 1 and save mode 0 are used and written at once, so the
        // next start finds them.
        if (!util.loadSettings()) {
            GameState.soundSetting = 1;
            GameState.saveMode = 0;
            util.saveSettings();
        }
        // The icons set is loaded once here and never cleared by this class, since menus, panels,
        // numbers and the bottom bar all use it.
        loadSignImages();
        midlet.startGameThread(this);
    }
    /**
     * Sets every GameState field of a new game to its start value: tools at level 0, two starting
     * crops in the item bar, stats, calendar, empty storage, one field page, and new random ground
     * on all four pages. inventoryCounts 0 to 10 and 18 are cleared here. The first season start
     * clears the other entries this class reads.
     */
    void resetGame() {
        i = 0;
        while (i < 5) {
            GameState.toolLevels[i] = 0;
            i++;
        }
        i = 0;
        while (i < 5) {
            GameState.animalAges[i] = 0;
            i++;
        }
        // Values below 500 are drawn by drawItemBar as crop tiles with frame value % 100, so 402
        // and 401 show frames 2 and 1.
        GameState.animalAges[0] = 402;
        GameState.animalAges[1] = 401;
        GameState.inventoryCounts[18] = 0;
        // stamina 100 matches the end-of-day refill while inventoryCounts[18] is 0.
        GameState.stamina = 100;
        GameState.money = 1200;
        GameState.sellCount = 0;
        GameState.buyCount = 0;
        // These start values sit on the lower clamps used later: reputation 10 by addReputation,
        // skill and friendship 100 by addSkill and addFriendship. money is the balance that
        // addMoney changes.
        GameState.reputation = 10;
        GameState.skill = 100;
        GameState.friendship = 100;
        GameState.currentYear = 0;
        GameState.currentSeason = 0;
        GameState.currentDay = 0;
        // 80000 equals 60000 + 20000 * fieldCount for fieldCount 1, so the daylight bar starts full.
        GameState.daylight = 80000;
        GameState.storageLevel = 0;
        i = 0;
        while (i < 57) {
            GameState.storageCells[i] = 0;
            i++;
        }
        // Only page 0 is open at first. pageCount 0 lets the first season-0 start roll the ground
        // again on all four pages.
        GameState.fieldCount = 1;
        GameState.pageCount = 0;
        j = 0;
        while (j < 4) {
            i = 0;
            while (i < 48) {
                // Each cell gets 204 when the draw mod 5 is 4, 304 when it is 3, and 0 otherwise.
                // The daily growth code never changes cells whose hundreds are 2 or 3, so they
                // stay until a season change or an event replaces them.
                tmpValue = util.randomInRange(0, 100) % 5;
                if (tmpValue == 4) {
                    GameState.cropTypes[j][i] = 204;
                } else {
                    if (tmpValue == 3) {
                        GameState.cropTypes[j][i] = 304;
                    } else {
                        GameState.cropTypes[j][i] = 0;
                    }
                }
                i++;
            }
            j++;
        }
        i = 0;
        while (i < 11) {
            GameState.inventoryCounts[i] = 0;
            i++;
        }
    }
    /**
     * Only records the key: it writes one code to GameState.weather and returns, and the game
     * thread acts on it in drawFrame. A key that arrives before the last one is handled overwrites
     * it, and keys not listed leave the pending code as it was.
     */
    protected void keyPressed(int key) {
        // While paused is set every key is ignored. In this class it is set when the tutorial farm
        // starts and cleared on the timed return from states 87 to 89, in the constructor, in
        // setTutorialStep and in returnToTitle.
        if (GameState.paused) {
            return;
        } else if (key == -2 || key == 6) {
            GameState.weather = 13;
            return;
        } else if (key == -4 || key == 5) {
            GameState.weather = 15;
            return;
        } else if (key == -3 || key == 2) {
            GameState.weather = 14;
            return;
        } else if (key == -1 || key == 1) {
            GameState.weather = 12;
            return;
        } else if (key == -5 || key == 20) {
            GameState.weather = 11;
            return;
        } else if (key == KEY_NUM1) {
            GameState.weather = 1;
            return;
        } else if (key == KEY_NUM2) {
            GameState.weather = 2;
            return;
        } else if (key == KEY_NUM3) {
            GameState.weather = 3;
            return;
        } else if (key == KEY_NUM4) {
            GameState.weather = 4;
            return;
        } else if (key == KEY_NUM5) {
            GameState.weather = 5;
            return;
        } else if (key == KEY_NUM6) {
            GameState.weather = 6;
            return;
        } else if (key == KEY_NUM7) {
            GameState.weather = 7;
            return;
        } else if (key == KEY_NUM8) {
            GameState.weather = 8;
            return;
        } else if (key == KEY_NUM9) {
            GameState.weather = 9;
            return;
        } else if (key == KEY_NUM0) {
            GameState.weather = 10;
            return;
        } else if (key == KEY_STAR) {
            GameState.weather = 16;
            return;
        } else if (key == KEY_POUND) {
            GameState.weather = 17;
            return;
        } else if (key == -8) {
            GameState.weather = 18;
            return;
        } else if (key == -6 || key == 21) {
            GameState.weather = 16;
            return;
        } else if (key == -7 || key == 22) {
            GameState.weather = 17;
            return;
        }
    }
    /**
     * Called by the tutorial farm on its full redraws (1) and when a practice step restarts (0).
     * Either way it clears paused, which the tutorial farm's start set, so keys arrive again.
     */
    void setTutorialStep(int step) {
        GameState.paused = false;
    }
    /**
     * Empties all fifteen shared slots and asks for a collection, so the set held there can be
     * freed before the next set loads into the same slots.
     */
    public void clearHudImages() {
        i = 0;
        while (i < hudImages.length) {
            hudImages[i] = null;
            i++;
        }
        System.gc();
    }
    /**
     * Fills slot 0 with the picture of ending id, slot 1 with the prompt and slot 2 with a closing
     * picture. drawEnding draws slot 0 while the text scrolls, and slots 2 and 1 on the final
     * screen.
     */
    public void loadEndingImages(int id) {
        try {
            hudImages[0] = Image.createImage("/img/e" + id + ".png");
            hudImages[1] = Image.createImage("/img/t0.png");
            hudImages[2] = Image.createImage("/img/e5.png");
        } catch (Exception e) {}
    }
    /**
     * Loads np0 to np4 into slots 0 to 4 for the price chart. The chart draws slot 0 at its top,
     * slot 1 repeatedly along its edges, slots 2 and 3 inside the upper box, and slot 4 at each
     * price point.
     */
    public void loadNpImages() {
        try {
        i = 0;
        while (i < 5) {
            hudImages[i] = Image.createImage("/img/np" + i + ".png");
            i++;
        }
        } catch (Exception e) {}
    }
    /**
     * Only slot 0 is reloaded; the title menu and splash need nothing else from titleImages.
     */
    public void loadTitleImage() {
        try {
        titleImages[0] = Image.createImage("/img/title.png");
        } catch (Exception e) {}
    }
    public void clearTitleImages() {
        i = 0;
        while (i < titleImages.length) {
            titleImages[i] = null;
            i++;
        }
        System.gc();
    }
    public void loadSignImages() {
        try {
        i = 0;
        while (i < 3) {
            icons[i] = Image.createImage("/img/s" + i + ".png");
            i++;
        }
        icons[3] = Image.createImage("/img/h.png");
        icons[4] = Image.createImage("/img/s3.png");
        } catch (Exception e) {}
    }
    /**
     * Loads the strips used by the home and play screens. tiles[7] stays empty, and tiles[5] uses
     * the same file that storeImages[6] loads.
     */
    public void loadTileImages() {
        try {
        i = 0;
        while (i < 5) {
            // game0 to game4 fill tiles 0 to 4. tiles[6] holds game5, the strip drawCalendar cuts
            // the calendar from.
            tiles[i] = Image.createImage("/img/game" + i + ".png");
            i++;
        }
        tiles[5] = Image.createImage("/img/tile_b.png");
        tiles[6] = Image.createImage("/img/game5.png");
        } catch (Exception e) {}
    }
    public void clearTileImages() {
        i = 0;
        while (i < tiles.length) {
            tiles[i] = null;
            i++;
        }
        System.gc();
    }
    /**
     * Five field pictures, loaded when a page is entered and freed when the field or the game is
     * left.
     */
    public void loadFarmImages() {
        try {
        i = 0;
        while (i < 5) {
            farmImages[i] = Image.createImage("/img/farm" + i + ".png");
            i++;
        }
        } catch (Exception e) {}
    }
    public void clearFarmImages() {
        i = 0;
        while (i < farmImages.length) {
            farmImages[i] = null;
            i++;
        }
        System.gc();
    }
    /**
     * Home background, the low-daylight picture and the rise and fall marks of the price list,
     * drawn by updateHome as homeImages[0], [1] and [2].
     */
    public void loadHomeImages() {
        try {
        i = 0;
        while (i < 3) {
            homeImages[i] = Image.createImage("/img/home" + i + ".png");
            i++;
        }
        } catch (Exception e) {}
    }
    public void clearHomeImages() {
        i = 0;
        while (i < homeImages.length) {
            homeImages[i] = null;
            i++;
        }
        System.gc();
    }
    /**
     * Four item strips for the second row of the item bar, loaded with the other play images.
     */
    public void loadItemImages() {
        try {
        i = 0;
        while (i < 4) {
            itemImages[i] = Image.createImage("/img/item" + i + ".png");
            i++;
        }
        } catch (Exception e) {}
    }
    public void clearItemImages() {
        i = 0;
        while (i < itemImages.length) {
            itemImages[i] = null;
            i++;
        }
        System.gc();
    }
    /**
     * storeImages[6] and [7] load the same files as tiles[5] and homeImages[2], so the storage
     * screen keeps them after clearHomeImages runs on entry.
     */
    public void loadStoreImages() {
        try {
        i = 0;
        while (i < 6) {
            storeImages[i] = Image.createImage("/img/store" + i + ".png");
            i++;
        }
        storeImages[6] = Image.createImage("/img/tile_b.png");
        storeImages[7] = Image.createImage("/img/home2.png");
        } catch (Exception e) {}
    }
    public void clearStoreImages() {
        i = 0;
        while (i < storeImages.length) {
            storeImages[i] = null;
            i++;
        }
        System.gc();
    }
    /**
     * Loads only slots 0 and 1, so a shop, agency or boy set can then fill slots 2 and up without
     * dropping the town.
     */
    public void loadTownImages() {
        try {
        shopImages[0] = Image.createImage("/img/town.png");
        shopImages[1] = Image.createImage("/img/tile_y.png");
        } catch (Exception e) {}
    }
    /**
     * Clears all five slots, including any shop, agency or boy set loaded above the town.
     */
    public void clearTownImages() {
        i = 0;
        while (i < shopImages.length) {
            shopImages[i] = null;
            i++;
        }
        System.gc();
    }
    /**
     * Shop, agency and boy pictures share slots 2 to 4, so loading one set replaces another. The
     * three clear methods below do the same thing, and all of them leave the town slots alone.
     */
    public void loadShopImages() {
        try {
        i = 0;
        while (i < 3) {
            shopImages[2 + i] = Image.createImage("/img/shop" + i + ".png");
            i++;
        }
        } catch (Exception e) {}
    }
    public void clearShopImages() {
        i = 2;
        while (i < shopImages.length) {
            shopImages[i] = null;
            i++;
        }
        System.gc();
    }
    public void loadAgencyImages() {
        try {
        i = 0;
        while (i < 2) {
            shopImages[2 + i] = Image.createImage("/img/agency" + i + ".png");
            i++;
        }
        } catch (Exception e) {}
    }
    public void clearAgencyImages() {
        i = 2;
        while (i < shopImages.length) {
            shopImages[i] = null;
            i++;
        }
        System.gc();
    }
    public void loadBoyImages() {
        try {
        i = 0;
        while (i < 2) {
            shopImages[2 + i] = Image.createImage("/img/boy" + i + ".png");
            i++;
        }
        } catch (Exception e) {}
    }
    public void clearBoyImages() {
        i = 2;
        while (i < shopImages.length) {
            shopImages[i] = null;
            i++;
        }
        System.gc();
    }
    /**
     * Runs when the canvas is shown again. In states 60 to 69, other than 61 to 63 and 67, the
     * game parks in the banner state 400. The interrupted state goes into returnState and the previous
     * returnState into previousReturnState. drawFrame puts the state back on the next key.
     */
    public void showNotify() {
        if (GameState.gold >= 60 && GameState.gold < 70 && GameState.gold != 61 && GameState.gold != 62 && GameState.gold != 63 && GameState.gold != 67) {
            GameState.previousReturnState = GameState.returnState;
            GameState.returnState = GameState.gold;
            GameState.gold = 400;
            // hasEvent is cleared so an open overlay menu is dropped and the banner is drawn in
            // its place.
            GameState.hasEvent = false;
        }
    }
    public void hideNotify() {}
    /**
     * Game loop without sleep: it spins with Thread.yield, and checkFrameTimer alone sets the
     * pace. Each pass drains daylight when a timer tick is due, then draws a frame when input, a
     * redraw request or an animated state asks for one.
     */
    public void run() {
        while (running) {
            // checkFrameTimer sits last in each && chain, so it only runs, and only consumes
            // elapsed time, when the state test before it already holds. Reordering these operands
            // changes how often the timer fires. In state 60 (while lastChoice is -1 or even) and
            // in states 64 to 66, each tick takes 500 or 350 off daylight.
            if ((GameState.gold == 60 && (GameState.lastChoice == -1 || GameState.lastChoice%2 == 0) || GameState.gold == 64 || GameState.gold == 65 || GameState.gold == 66) && !GameState.hasEvent && checkFrameTimer()) {
                if (GameState.gold == 60) {
                    GameState.daylight -= 500;
                } else {
                    GameState.daylight -= 350;
                }
                // hasWater and debugMode stay set until the next handler reads and clears them, so
                // the drained daylight shows on the next drawn frame.
                GameState.hasWater = true;
                GameState.debugMode = true;
            } else {
                // In 45 to 47, a timer tick acts as select, so these messages advance on their own
                // after one timer period.
                if ((GameState.gold == 45 || GameState.gold == 46 || GameState.gold == 47) && !GameState.hasEvent && checkFrameTimer()) {
                    GameState.weather = 11;
                }
            }
            // The left side decides whether a frame is wanted, and checkFrameTimer runs only then.
            // While nothing is wanted the timer is not read, so the whole idle gap counts at its
            // next call, and the first key after a pause usually draws at once.
            if (GameState.weather >= 0 || GameState.debugMode || (GameState.gold == 0 || GameState.gold == 10 || GameState.gold == 11 || GameState.gold == 25 || GameState.gold == 26 || GameState.gold == 24 || GameState.gold == 51 || GameState.gold == 52 || GameState.gold == 53 || GameState.gold == 120 || GameState.gold == 121 || GameState.gold == 34 || GameState.gold == 400 || GameState.gold == 84 || GameState.gold == 85 || GameState.gold == 86 || GameState.gold == 87 || GameState.gold == 88 || GameState.gold == 89 || GameState.gold == 304 || GameState.gold == 305 || GameState.gold == 306 || GameState.gold == 309 || GameState.gold == 92 || GameState.gold == 93 || GameState.gold == 94 || GameState.gold == 97 || GameState.gold == 98 || GameState.gold == 110 || GameState.gold == 111 || GameState.gold == 114 || GameState.gold == 101 || GameState.gold == 102 || GameState.gold == 103 || GameState.gold == 104 || GameState.gold == 105 || GameState.gold == 106 || GameState.gold == 107) && checkFrameTimer()) {
                // This repeats the daylight drain from the top of the loop, but only while
                // debugMode is false. A pass that already drained there has set debugMode, so it
                // does not drain twice.
                if (!GameState.debugMode && (GameState.gold == 60 && (GameState.lastChoice == -1 || GameState.lastChoice%2 == 0) || GameState.gold == 64 || GameState.gold == 65 || GameState.gold == 66) && !GameState.hasEvent && checkFrameTimer()) {
                    if (GameState.gold == 60) {
                        GameState.daylight -= 500;
                    } else {
                        GameState.daylight -= 350;
                    }
                    GameState.hasWater = true;
                }
                // Timed states fall back to a base state after one tick: 92 to 98 go to 91, 101 to
                // 107 go to 100, and 111 and 114 go to 109. 110 goes to 114, which then falls to
                // 109 on a later tick.
                if (GameState.gold == 92 || GameState.gold == 93 || GameState.gold == 94 || GameState.gold == 97 || GameState.gold == 98) {
                    GameState.debugMode = true;
                    GameState.gold = 91;
                    GameState.hasAnimal = true;
                    GameState.weather = -1;
                } else {
                    if (GameState.gold == 114 || GameState.gold == 111) {
                        GameState.debugMode = true;
                        GameState.gold = 109;
                        GameState.hasAnimal = true;
                        GameState.weather = -1;
                    } else {
                        if (GameState.gold == 110) {
                            GameState.debugMode = true;
                            GameState.gold = 114;
                            GameState.hasAnimal = true;
                            GameState.weather = -1;
                        } else {
                            if (GameState.gold == 101 || GameState.gold == 102 || GameState.gold == 103 || GameState.gold == 104 || GameState.gold == 105 || GameState.gold == 106 || GameState.gold == 107) {
                                GameState.debugMode = true;
                                GameState.gold = 100;
                                GameState.hasAnimal = true;
                                GameState.weather = -1;
                            } else {
                                // 84 to 86 step forward 3 to 87 to 89, and those step back 6 to 81
                                // to 83, so 85 becomes 88 and then 82. The step back also sets
                                // screenPanel.mode to 1.
                                if (GameState.gold == 84 || GameState.gold == 85 || GameState.gold == 86 || GameState.gold == 87 || GameState.gold == 88 || GameState.gold == 89) {
                                    if (GameState.gold == 84 || GameState.gold == 85 || GameState.gold == 86) {
                                        GameState.hasMarket = true;
                                        GameState.gold += 3;
                                    } else {
                                        if (GameState.gold == 87 || GameState.gold == 88 || GameState.gold == 89) {
                                            GameState.paused = false;
                                            GameState.weather = -1;
                                            GameState.gold -= 6;
                                            screenPanel.mode = 1;
                                        }
                                    }
                                    GameState.hasQuest = true;
                                    GameState.hasShop = true;
                                    GameState.hasAnimal = true;
                                } else {
                                    // 304 and 305 fall back to 301; 306 and 309 fall back to 302
                                    // with a different set of redraw flags.
                                    if (GameState.gold == 304 || GameState.gold == 305 || GameState.gold == 306 || GameState.gold == 309) {
                                        if (GameState.gold == 304 || GameState.gold == 305) {
                                            GameState.hasQuest = true;
                                            GameState.hasShop = true;
                                            GameState.hasAnimal = true;
                                            GameState.gold = 301;
                                        } else {
                                            GameState.gold = 302;
                                            GameState.hasQuest = false;
                                            GameState.hasShop = true;
                                            GameState.hasTool = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                drawFrame();
                // States 60 to 67 skip the full-screen repaint unless the overlay menu is open.
                // They rely on partial repaint calls such as those in drawItemBar, drawStatusBar
                // and drawDaylightBar.
                if (GameState.hasEvent || GameState.gold == 400 || GameState.gold < 60 || GameState.gold >= 68) {
                    repaint(0, 0, GameState.screenWidth, GameState.screenHeight);
                    serviceRepaints();
                }
            }
            Thread.yield();
        }
    }
    /**
     * Copies the finished off-screen frame. The clip is first widened to the whole screen, so a
     * partial repaint request still copies the image from its origin.
     */
    public void paint(Graphics g) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.drawImage(frameBuffer, 0, 0, 0);
    }
    /**
     * GameState.lastTick is the period, and 0 turns the timer off. Each call adds the time since
     * the previous call to elapsedTicks, and fires when the sum reaches the period, keeping the
     * remainder. With a period of 500 and calls 300 apart: 300 gives false, 600 gives true and
     * keeps 100, and 400 gives false. All callers share this one clock, so every call consumes
     * elapsed time.
     */
    public boolean checkFrameTimer() {
        if (GameState.lastTick == 0L) {
            return false;
        }
        long last = GameState.startTick;
        GameState.startTick = System.currentTimeMillis();
        GameState.elapsedTicks += GameState.startTick - last;
        if (GameState.elapsedTicks >= GameState.lastTick) {
            GameState.elapsedTicks %= GameState.lastTick;
            return true;
        }
        return false;
    }
    /**
     * Runs one step of the current state and draws it into backBuffer. It handles the banner
     * state, the overlay menu, the shared bottom bars on full redraws, tutorial exit by key 16 and
     * the start screens. It then calls the screen handler for the range that GameState.gold falls
     * in.
     */
    void drawFrame() {
        if (backBuffer == null) return;
        // State 400 is the banner that showNotify switches to. Any key value above zero restores
        // the state kept in GameState.returnState. If returnState holds 30 to 33, the value kept in
        // GameState.previousReturnState is used instead.
        if (GameState.gold == 400) {
            if (GameState.weather > 0) {
                GameState.weather = -1;
                if (GameState.returnState >= 30 && GameState.returnState <= 33) {
                    GameState.returnState = GameState.previousReturnState;
                }
                GameState.gold = GameState.returnState;
                GameState.debugMode = true;
                GameState.hasMarket = true;
                return;
            } else {
                backBuffer.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                backBuffer.setColor(0xff0000);
                backBuffer.fillRect(0, (GameState.screenHeight - 24) / 2, GameState.screenWidth, 24);
                backBuffer.setColor(0xffffff);
                // labels[40] is the banner text, drawn over a red strip 24 pixels high across the
                // middle of the screen.
                textDrawer.drawText(backBuffer, labels[40], GameState.screenWidth / 2, (GameState.screenHeight - 24) / 2 + 8, Graphics.HCENTER | Graphics.TOP);
                return;
            }
        }
        // updateOverlayMenu clears the key on every path, so while the overlay is open the screen
        // handler below runs without input and only redraws.
        if (GameState.hasEvent) {
            updateOverlayMenu(backBuffer);
        }
        if (GameState.gold >= 40 && GameState.hasMarket) {
            onBoundary(1);
        }
        if (GameState.hasMarket) {
            // A full redraw of any play state first repaints the item bar, the status bar and the
            // daylight bar, so the handler below draws its screen over a fresh bottom area.
            if (GameState.gold >= 40 && GameState.gold < 120 || GameState.gold >= 300 && GameState.gold < 310) {
                drawItemBar(backBuffer, true, 0);
                drawStatusBar(backBuffer, true, true);
                drawDaylightBar(backBuffer, true);
                util.setClipRect(backBuffer, 0, 0, GameState.screenWidth, GameState.screenHeight);
            }
            if (GameState.gold >= 60 && GameState.gold < 70 && GameState.lastChoice > 1 && GameState.lastChoice%2 == 0) {
                GameState.selectionRow = 0;
            }
        }
        // While a tutorial phase is active (lastChoice 0 or more), key 16 leaves it. The reset
        // below matches the one at the end of the lastChoice 17 pages in updateHome, and the two
        // must be kept in step.
        if (GameState.lastChoice >= 0) {
            if (GameState.weather == 16) {
                if (GameState.gold >= 60 && GameState.gold < 70) {
                    clearFarmImages();
                } else {
                    if (GameState.gold >= 50 && GameState.gold < 60) {
                        clearStoreImages();
                    }
                }
                loadHomeImages();
                resetGame();
                GameState.lastChoice = -1;
                // State 47 is the start-of-day screen. resetGame leaves currentDay at 0, so the
                // first confirm there runs the new-season setup.
                GameState.gold = 47;
                util.resetTimer(1000L);
                GameState.hasMarket = true;
                GameState.debugMode = true;
                GameState.flashTimer = 0;
                GameState.scrollX = 0;
                GameState.shakeOffset = 0;
                GameState.animFrame = 0;
                GameState.hungerLevels = null;
                faceImage = null;
                GameState.weather = -1;
                resetMenuCursor();
                return;
            }
        } else {
            // Logo, splash and ending screens run only outside the tutorial. Their states lie
            // outside every range below, so drawFrame does nothing more for them.
            if (GameState.gold >= 0 && GameState.gold < 10) {
                drawLogo(backBuffer);
            } else {
                if (GameState.gold >= 10 && GameState.gold < 20) {
                    drawSplash(backBuffer);
                } else {
                    if (GameState.gold >= 120 && GameState.gold <= 122) {
                        drawEnding(backBuffer);
                    }
                }
            }
        }
        // Dispatch by state range: 60-69 field, 20-34 title, 40-49 home, 50-59 storage, 70-79
        // town, 80-89 tool shop, 300-309 item shop, 90-119 agency. States 35 to 39 have no handler
        // and draw nothing here.
        if (GameState.gold >= 60 && GameState.gold < 70) {
            screenPanel.renderField(backBuffer);
        } else {
            if (GameState.gold >= 20 && GameState.gold < 35) {
                updateTitle(backBuffer);
            } else {
                if (GameState.gold < 35 || GameState.gold >= 40) {
                    if (GameState.gold >= 40 && GameState.gold < 50) {
                        updateHome(backBuffer);
                    } else {
                        if (GameState.gold >= 50 && GameState.gold < 60) {
                            screenPanel.renderStorage(backBuffer);
                        } else {
                            if (GameState.gold >= 70 && GameState.gold < 80) {
                                screenPanel.renderTown(backBuffer);
                            } else {
                                if (GameState.gold >= 80 && GameState.gold < 90) {
                                    screenPanel.renderToolShop(backBuffer);
                                } else {
                                    if (GameState.gold >= 300 && GameState.gold < 310) {
                                        screenPanel.renderItemShop(backBuffer);
                                    } else {
                                        if (GameState.gold >= 90 && GameState.gold < 120) {
                                            screenPanel.renderAgency(backBuffer);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Key 16 in any play state opens the overlay menu once. drawMenuList paints it now, and
        // hasEvent then routes later keys to updateOverlayMenu.
        if (GameState.weather == 16 && !GameState.hasEvent && (GameState.gold >= 40 && GameState.gold < 120 || GameState.gold >= 300 && GameState.gold < 310)) {
            GameState.hasEvent = true;
            drawMenuList(backBuffer);
            GameState.weather = -1;
        }
        // The pending key value is dropped after each frame, except in state 60, which keeps it
        // for the field screen on the next pass.
        if (GameState.gold != 60) {
            GameState.weather = -1;
        }
    }
    /**
     * Handles the home states: 40 menu, 41 page list, 42 and 43 shortfall notes, 44 stats, 45 save
     * result, 46 end of day, 47 new day, 48 prices and 49 event pages. It maps number and back
     * keys to select, acts on select, and moves the cursor on arrows. It then redraws in layers
     * chosen by flags: hasMarket sets the others, region flags redraw the background, hasQuest the
     * strip or a panel, hasWater the message box, showChart the chart. Day changes and event
     * choice run when 47 is confirmed.
     */
    public synchronized void updateHome(Graphics g) {
        // The request that brought this frame is used up here; the branches below set debugMode
        // again whenever they change state and need another frame.
        GameState.debugMode = false;
        // Keys 17 and 18 act as back. In the page list 41 they pick the last entry, index
        // fieldCount, which returns to 40. In the message states 42 to 49 they act as select.
        if (GameState.weather == 18 || GameState.weather == 17) {
            if (GameState.gold == 41) {
                GameState.weather = GameState.fieldCount + 1;
            } else if (GameState.gold >= 42 && GameState.gold <= 49) {
                GameState.weather = 11;
            }
        }
        if (GameState.weather == 17 && GameState.lastChoice >= 0 && GameState.gold >= 42 && GameState.gold <= 49) {
            GameState.weather = 11;
        }
        // The home menu has 6 entries with saveMode 0 and 7 otherwise. A number key picks an
        // entry directly and is then treated as select.
        if (GameState.saveMode == 0) {
            if ((GameState.gold == 40 && GameState.weather >= 1 && GameState.weather <= 6) || (GameState.gold == 41 && GameState.weather >= 1 && GameState.weather <= GameState.fieldCount + 1)) {
                // dialogIndex and fadeLevel both take the picked entry. Key 3 in state 40 picks
                // entry 2, the storage; in 41 with fieldCount 2, key 3 picks the back entry.
                GameState.dialogIndex = GameState.fadeLevel = GameState.weather - 1;
                GameState.weather = 11;
            }
        } else if ((GameState.gold == 40 && GameState.weather >= 1 && GameState.weather <= 7) || (GameState.gold == 41 && GameState.weather >= 1 && GameState.weather <= GameState.fieldCount + 1)) {
            GameState.dialogIndex = GameState.fadeLevel = GameState.weather - 1;
            GameState.weather = 11;
        }
        // In 45 to 47 any other positive key confirms the message. 16 is left alone so it can
        // still open the overlay menu.
        if ((GameState.gold == 45 || GameState.gold == 46 || GameState.gold == 47) && GameState.weather > 0 && GameState.weather != 16 && GameState.weather != 17) {
            GameState.weather = 11;
        }
        if (GameState.weather == 11) {
            // Select in the home menu acts on fadeLevel: 0 opens the page list, 1 goes to town, 2
            // to storage and 3 to the stats panel. The entries from 4 on depend on saveMode, as
            // set out below.
            if (GameState.gold == 40) {
                GameState.hasAnimal = true;
                if (GameState.fadeLevel == 1) {
                    // Going to town needs at least 10 stamina and 30000 daylight, and costs 5
                    // and 15000. A shortfall shows state 42 when stamina is short and 43 when daylight
                    // is short.
                    if (GameState.stamina >= 10) {
                        if (GameState.daylight >= 30000) {
                            soundPlayer.playTrack(-1);
                            soundPlayer.playTrack(9);
                            GameState.daylight -= 15000;
                            GameState.stamina -= 5;
                            GameState.debugMode = true;
                            GameState.gold = 70;
                            resetMenuCursor();
                            GameState.hasMarket = true;
                            GameState.weather = -1;
                            GameState.animFrame = 0;
                            loadTownImages();
                            clearHomeImages();
                            return;
                        } else {
                            GameState.gold = 43;
                        }
                    } else {
                        GameState.gold = 42;
                    }
                    GameState.hasAnimal = true;
                    GameState.hasWater = true;
                } else {
                    if (GameState.fadeLevel == 0) {
                        GameState.gold = 41;
                        resetMenuCursor();
                        GameState.hasQuest = true;
                    } else {
                        if (GameState.fadeLevel == 2) {
                            GameState.debugMode = true;
                            GameState.gold = 50;
                            // The store shows 4 + 5 * storageLevel rows of 3 items. dialogLength
                            // counts the entries already held (storageCells of 100 or more). For
                            // storageLevel 1 that is 9 rows and 27 entries.
                            GameState.selectionRow = 4 + GameState.storageLevel * 5;
                            GameState.selectionCol = 0;
                            GameState.tickCounter = 0;
                            GameState.animFrame = 0;
                            GameState.shakeOffset = 0;
                            i = 0;
                            GameState.dialogLength = 0;
                            while (i < GameState.selectionRow * 3) {
                                if (GameState.storageCells[i] >= 100) {
                                    GameState.dialogLength++;
                                }
                                i++;
                            }
                            GameState.hasMarket = true;
                            GameState.weather = -1;
                            loadStoreImages();
                            clearHomeImages();
                            return;
                        } else {
                            if (GameState.fadeLevel == 3) {
                                GameState.gold = 44;
                                GameState.hasQuest = true;
                            }
                        }
                    }
                }
                // Entry order depends on saveMode. With 0, entry 4 ends the day and entry 5
                // opens the price list 48. Otherwise entry 4 saves (45), entry 5 ends the day and
                // entry 6 opens the price list.
                if (GameState.saveMode == 0) {
                    // Ending the day moves to 46, refills daylight and stamina, and advances the
                    // calendar before the new-day state 47 is reached. The day's event is chosen
                    // only when 47 is confirmed.
                    if (GameState.fadeLevel == 4) {
                        soundPlayer.playTrack(-1);
                        soundPlayer.playTrack(1);
                        GameState.fadeLevel = 0;
                        GameState.dialogIndex = 0;
                        GameState.gold = 46;
                        util.resetTimer(1000L);
                        // daylight refills to the same 60000 + 20000 * fieldCount that
                        // drawDaylightBar divides by, for example 100000 for fieldCount 2.
                        GameState.daylight = 60000 + GameState.fieldCount * 20000;
                        // Calendar: currentDay runs 0 to 29 in a season, currentSeason runs 0 to 3 in a
                        // year, and currentYear counts years. After day 29 of season 3 both wrap to 0
                        // and currentYear goes up by one.
                        if (++GameState.currentDay > 29) {
                            GameState.currentDay = 0;
                            if (++GameState.currentSeason > 3) {
                                GameState.currentSeason = 0;
                                GameState.currentYear++;
                            }
                        }
                        // The daily stamina refill is 100 plus 5 per inventoryCounts[18], which
                        // event 24 raises.
                        GameState.stamina = 100 + GameState.inventoryCounts[18] * 5;
                        // Confirming state 47 calls util.saveGame, so saveExists is set here ahead
                        // of that and the title menu can offer continue from now on.
                        if (GameState.saveMode == 0) {
                            saveExists = true;
                            midlet.sleepMs(50);
                        }
                        // Stamina and daylight have changed, so their parts of the bars are
                        // redrawn at once; showMoney false repaints only the stamina digits.
                        drawStatusBar(g, true, false);
                        drawDaylightBar(g, false);
                        GameState.hasWater = true;
                    } else {
                        if (GameState.fadeLevel == 5) {
                            soundPlayer.playTrack(8);
                            GameState.gold = 48;
                            GameState.hasQuest = true;
                        }
                    }
                } else {
                    // With saveMode not 0, entry 4 calls util.saveGame itself, resets the cursor,
                    // and shows the result in 45 on a timer.
                    if (GameState.fadeLevel == 4) {
                        GameState.fadeLevel = 0;
                        GameState.dialogIndex = 0;
                        util.saveGame();
                        saveExists = true;
                        GameState.gold = 45;
                        util.resetTimer(1000L);
                        GameState.hasWater = true;
                    } else {
                        if (GameState.fadeLevel == 5) {
                            soundPlayer.playTrack(1);
                            GameState.fadeLevel = 0;
                            GameState.dialogIndex = 0;
                            GameState.gold = 46;
                            util.resetTimer(1000L);
                            GameState.daylight = 60000 + GameState.fieldCount * 20000;
                            if (++GameState.currentDay > 29) {
                                GameState.currentDay = 0;
                                if (++GameState.currentSeason > 3) {
                                    GameState.currentSeason = 0;
                                    GameState.currentYear++;
                                }
                            }
                            GameState.stamina = 100 + GameState.inventoryCounts[18] * 5;
                            drawStatusBar(g, true, false);
                            drawDaylightBar(g, false);
                            GameState.hasWater = true;
                            midlet.sleepMs(50);
                        } else {
                            if (GameState.fadeLevel == 6) {
                                soundPlayer.playTrack(8);
                                GameState.gold = 48;
                                GameState.hasQuest = true;
                            }
                        }
                    }
                }
            } else if (GameState.gold == 41) {
                soundPlayer.playTrack(3);
                // Entries below fieldCount are pages. Entering one needs 10 stamina and 10000
                // daylight and costs 5 and 5000. scrollX records the page, so resetMenuCursor
                // leaves it out of the page list in state 60.
                if (GameState.fadeLevel >= 0 && GameState.fadeLevel < GameState.fieldCount) {
                    if (GameState.stamina >= 10) {
                        if (GameState.daylight >= 10000) {
                            GameState.daylight -= 5000;
                            GameState.stamina -= 5;
                            GameState.scrollX = GameState.fadeLevel;
                            GameState.debugMode = true;
                            GameState.gold = 60;
                            resetMenuCursor();
                            GameState.animFrame = 0;
                            GameState.shakeOffset = 0;
                            GameState.hasMarket = true;
                            loadFarmImages();
                            clearHomeImages();
                            util.resetTimer(500L);
                            GameState.weather = -1;
                            return;
                        } else {
                            GameState.gold = 43;
                        }
                    } else {
                        GameState.gold = 42;
                    }
                    GameState.hasAnimal = true;
                    GameState.hasWater = true;
                } else if (GameState.fadeLevel == GameState.fieldCount) {
                    GameState.gold = 40;
                    resetMenuCursor();
                    GameState.hasAnimal = true;
                    GameState.hasQuest = true;
                }
            } else if (GameState.gold != 42 && GameState.gold != 43 && GameState.gold != 45 && GameState.gold != 47) {
                if (GameState.gold != 44 && GameState.gold != 48) {
                    // Like 47, state 46 advances on a timer tick as well as on select.
                    if (GameState.gold == 46) {
                        GameState.gold = 47;
                        util.resetTimer(1000L);
                        GameState.hasHarvest = true;
                        GameState.hasWater = true;
                    } else if (GameState.gold == 49) {
                        GameState.debugMode = false;
                        if (GameState.lastChoice >= 0) {
                            // tutorial pages
                            if (GameState.lastChoice == 0) {
                                // The last tutorial page starts the tutorial farm on page 0.
                                // copyBoard needs GameState.hungerLevels, which updateTitle
                                // allocates only when a game starts in a tutorial phase. paused
                                // then makes every key ignored.
                                if (GameState.animFrame == GameState.selectionRow - 3) {
                                    GameState.emptyBytes[1] = 0;
                                    GameState.emptyBytes[0] = 0;
                                    GameState.daylight = 80000;
                                    GameState.dialogTimer = -1;
                                    GameState.lastChoice = 1;
                                    GameState.scrollX = 0;
                                    GameState.animFrame = 0;
                                    GameState.shakeOffset = 0;
                                    GameState.gold = 60;
                                    lines = buildMessageLines(51);
                                    resetMenuCursor();
                                    GameState.selectionRow = 0;
                                    GameState.hasMarket = true;
                                    GameState.debugMode = true;
                                    GameState.weather = -1;
                                    copyBoard();
                                    GameState.paused = true;
                                    loadFarmImages();
                                    clearHomeImages();
                                    return;
                                }
                                // Each select shows the next three lines, and hasWater redraws
                                // only the message box.
                                GameState.animFrame += 3;
                                GameState.hasWater = true;
                            } else if (GameState.lastChoice == 17) {
                                if (GameState.animFrame == 39) {
                                    GameState.lastChoice = -1;
                                    resetGame();
                                    GameState.gold = 47;
                                    util.resetTimer(1000L);
                                    GameState.hasMarket = true;
                                    GameState.debugMode = true;
                                    GameState.flashTimer = 0;
                                    GameState.scrollX = 0;
                                    GameState.shakeOffset = 0;
                                    GameState.animFrame = 0;
                                    GameState.hungerLevels = null;
                                    faceImage = null;
                                    GameState.weather = -1;
                                    resetMenuCursor();
                                    return;
                                }
                                GameState.animFrame += 3;
                                GameState.hasWater = true;
                            }
                        } else if (GameState.selectedItem != 0 && GameState.selectedItem != 4 && GameState.selectedItem != 17) {
                            // Event 1 pages advance until page 21 or 24, where select returns
                            // home. Its question on page selectionRow - 6 is answered by keys 1
                            // and 2 further below.
                            if (GameState.selectedItem == 1) {
                                if (GameState.animFrame != 21 && GameState.animFrame != 24) {
                                    if (GameState.animFrame != 21) {
                                        GameState.animFrame += 3;
                                        GameState.hasWater = true;
                                    }
                                } else {
                                    GameState.gold = 40;
                                    GameState.hasShop = true;
                                    GameState.hasQuest = true;
                                }
                            } else if (GameState.selectedItem == 2) {
                                if (GameState.animFrame != 15 && GameState.animFrame != 18) {
                                    if (GameState.animFrame != 15) {
                                        GameState.animFrame += 3;
                                        GameState.hasWater = true;
                                    }
                                } else {
                                    GameState.gold = 40;
                                    GameState.hasShop = true;
                                    GameState.hasQuest = true;
                                }
                            } else if (GameState.selectedItem == 18) {
                                // Event 18: paying on the question moves animFrame one line on, to
                                // a chart page (remainder 1 after dividing by 3). Select on the
                                // question page itself does nothing. Select on the chart page or
                                // the last page redraws the bottom bars, frees the chart images
                                // and goes home.
                                if (GameState.animFrame % 3 == 1 || GameState.animFrame == GameState.selectionRow - 3) {
                                    drawItemBar(g, true, 0);
                                    drawStatusBar(g, true, true);
                                    drawDaylightBar(g, true);
                                    clearHudImages();
                                    GameState.gold = 40;
                                    GameState.hasMarket = true;
                                }
                                if (GameState.animFrame < GameState.selectionRow - 6) {
                                    GameState.animFrame += 3;
                                    GameState.hasWater = true;
                                }
                            } else if (GameState.selectedItem == 15) {
                                if (GameState.animFrame < 12) {
                                    GameState.animFrame += 3;
                                    GameState.hasWater = true;
                                } else if (GameState.animFrame >= 15) {
                                    GameState.gold = 40;
                                    GameState.hasShop = true;
                                    GameState.hasQuest = true;
                                }
                            } else if (GameState.selectedItem == 16) {
                                // Event 16 picks a path by reputation. Below 500 it goes 3, 6, 9
                                // and pays 500 at 9. Below 800 it goes 12, 15 and hands out crops
                                // at 15. Otherwise it goes 18 to 30 and adds 30 to reputation at
                                // 30.
                                if (GameState.animFrame == 0) {
                                    if (GameState.reputation < 500) {
                                        GameState.animFrame += 3;
                                    } else if (GameState.reputation < 800) {
                                        GameState.animFrame += 12;
                                    } else {
                                        GameState.animFrame += 18;
                                    }
                                    GameState.hasWater = true;
                                } else if (GameState.animFrame != 9 && GameState.animFrame != 15 && GameState.animFrame != 30) {
                                    GameState.animFrame += 3;
                                    GameState.hasWater = true;
                                } else {
                                    if (GameState.reputation < 500) {
                                        addMoney(500);
                                        drawStatusBar(g, false, true);
                                    } else if (GameState.reputation < 800) {
                                        // hand out two different crops into free slots
                                        int slotCount = 0;
                                        // Only filled price slots count; unlockedSlots holds 99
                                        // after the last crop in season.
                                        for (int n = 0; n < 6; n++) {
                                            if (GameState.unlockedSlots[n] < 99) {
                                                slotCount++;
                                            }
                                        }
                                        int[] picks = {0, 1};
                                        // Two different slot indexes are wanted. After ten equal
                                        // draws the next index is used instead, wrapping around:
                                        // with slotCount 3 and a first pick of 2, the second
                                        // becomes 0.
                                        picks[0] = util.randomInRange(0, slotCount - 1);
                                        int tries = 0;
                                        do {
                                            picks[1] = util.randomInRange(0, slotCount - 1);
                                            if (picks[1] == picks[0]) {
                                                picks[1] = -1;
                                                tries++;
                                            }
                                        } while (picks[1] == -1 && tries < 10);
                                        if (picks[1] == -1) {
                                            picks[1] = (picks[0] + 1) % slotCount;
                                        }
                                        int given = 0;
                                        // The crops go in as 400 + crop id in the first two free
                                        // cells of the item bar's second row. With one free cell
                                        // only the first crop is given, and with none nothing is.
                                        for (int n = 0; n < 5; n++) {
                                            if (GameState.animalAges[n] == 0) {
                                                GameState.animalAges[n] = (short) (400 + GameState.unlockedSlots[picks[given]]);
                                                if (++given == 2) {
                                                    break;
                                                }
                                            }
                                        }
                                        drawItemBar(g, true, 0);
                                    } else {
                                        addReputation(30);
                                    }
                                    GameState.gold = 40;
                                    GameState.hasShop = true;
                                    GameState.hasQuest = true;
                                }
                            } else if (GameState.selectedItem == 19) {
                                if (GameState.animFrame < 15) {
                                    GameState.animFrame += 3;
                                    GameState.hasWater = true;
                                } else if (GameState.animFrame >= 18) {
                                    GameState.gold = 40;
                                    GameState.hasShop = true;
                                    GameState.hasQuest = true;
                                }
                            } else if (GameState.selectedItem == 21) {
                                if (GameState.animFrame < 15) {
                                    GameState.animFrame += 3;
                                    GameState.hasWater = true;
                                } else if (GameState.animFrame >= 18) {
                                    GameState.gold = 40;
                                    GameState.hasShop = true;
                                    GameState.hasQuest = true;
                                }
                            } else if (GameState.selectedItem == 22) {
                                // Event 22, the lottery. The ticket question sits on page 18,
                                // where select does nothing, and keys 1 and 2 move to 21 or 27.
                                // Select on 21 makes the draw, fills the result page 24 and moves
                                // there; select on 24 or 27 returns home.
                                if (GameState.animFrame != 24 && GameState.animFrame != 27) {
                                    if (GameState.animFrame != 18) {
                                        if (GameState.animFrame == 21) {
                                            // lottery draw
                                            int roll = util.randomInRange(0, 100);
                                            int prize;
                                            if (roll > 99) {
                                                lines[24] = strings[48];
                                                lines[25] = strings[49];
                                                lines[26] = strings[50];
                                                prize = 1000000;
                                            } else if (roll > 96) {
                                                lines[24] = strings[51];
                                                lines[25] = strings[52];
                                                lines[26] = strings[53];
                                                prize = 100000;
                                            } else if (roll > 80) {
                                                lines[24] = strings[54];
                                                lines[25] = strings[55];
                                                lines[26] = strings[56];
                                                prize = 10000;
                                            } else if (roll > 50) {
                                                lines[24] = strings[57];
                                                lines[25] = strings[58];
                                                lines[26] = strings[59];
                                                prize = 5000;
                                            } else {
                                                lines[24] = strings[60];
                                                lines[25] = strings[61];
                                                lines[26] = strings[62];
                                                prize = 0;
                                            }
                                            addMoney(prize);
                                            drawStatusBar(g, false, true);
                                        }
                                        GameState.animFrame += 3;
                                        GameState.hasWater = true;
                                    }
                                } else {
                                    GameState.gold = 40;
                                    GameState.hasShop = true;
                                    GameState.hasQuest = true;
                                }
                            } else if (GameState.selectedItem == 23) {
                                // Event 23 offers goods. Select on page 12, the offer, or on any
                                // later page returns home without buying, so only key 1 buys.
                                if (GameState.animFrame >= 12) {
                                    GameState.gold = 40;
                                    GameState.hasShop = true;
                                    GameState.hasQuest = true;
                                } else if (GameState.animFrame != 12) {
                                    if (GameState.animFrame == 0) {
                                        // The goods name and price are put in front only on the
                                        // first select, while animFrame is still 0, because lines
                                        // keeps the change. A priceTable entry of 1250 shows
                                        // 250000.
                                        lines[9] = new StringBuffer().append("[").append(getGoodsName(GameState.menuIndex)).append("]").append(lines[9]).toString();
                                        lines[11] = new StringBuffer().append(GameState.priceTable[GameState.menuIndex] % 1000 * 1000).append(lines[11]).toString();
                                    }
                                    GameState.animFrame += 3;
                                    GameState.hasWater = true;
                                }
                            } else if (GameState.selectedItem == 24) {
                                // Event 24 asks on page 6. Select there or on any later page
                                // returns home, so only key 1 buys.
                                if (GameState.animFrame >= 6) {
                                    GameState.gold = 40;
                                    GameState.hasShop = true;
                                    GameState.hasQuest = true;
                                } else if (GameState.animFrame != 8) {
                                    GameState.animFrame += 3;
                                    GameState.hasWater = true;
                                }
                            } else if (GameState.selectedItem == 7) {
                                // Event 7 asks on page 9, where select does nothing. After keys 1
                                // or 2 it is on 15 or 18, and select returns home.
                                if (GameState.animFrame < 9) {
                                    GameState.animFrame += 3;
                                    GameState.hasWater = true;
                                } else if (GameState.animFrame >= 12) {
                                    GameState.gold = 40;
                                    GameState.hasShop = true;
                                    GameState.hasQuest = true;
                                }
                            } else if (GameState.selectedItem == 8) {
                                // Event 8 asks on page 12 and is handled the same way; its answer
                                // leads to 15 or 18.
                                if (GameState.animFrame < 12) {
                                    GameState.animFrame += 3;
                                    GameState.hasWater = true;
                                } else if (GameState.animFrame >= 15) {
                                    GameState.gold = 40;
                                    GameState.hasShop = true;
                                    GameState.hasQuest = true;
                                }
                            } else if (GameState.selectedItem == 11) {
                                // Event 11 reaches pages 12 and 15 with a full redraw, which also
                                // redraws the bottom bars. Page 12 is where the message box shows
                                // the amount due. The last page resets sellCount for the next
                                // month.
                                if (GameState.animFrame < 3) {
                                    GameState.animFrame += 3;
                                    GameState.hasWater = true;
                                } else if (GameState.animFrame == 9) {
                                    GameState.animFrame = 12;
                                    GameState.hasMarket = true;
                                } else if (GameState.animFrame == 12) {
                                    GameState.animFrame = 15;
                                    GameState.hasMarket = true;
                                } else if (GameState.animFrame < GameState.selectionRow - 3) {
                                    GameState.animFrame += 3;
                                    GameState.hasWater = true;
                                } else {
                                    GameState.sellCount = 0;
                                    GameState.gold = 40;
                                    GameState.hasShop = true;
                                    GameState.hasQuest = true;
                                }
                            } else if (GameState.selectedItem == 12) {
                                // Event 12 pays on the first select from page 3, then shows page 6
                                // either way; menuOption remembers whether the payment was made.
                                if (GameState.animFrame < 3) {
                                    GameState.animFrame += 3;
                                    GameState.hasWater = true;
                                } else if (GameState.animFrame == 3) {
                                    // The amount due is 5000 per inventoryCounts[10] (set to
                                    // fieldCount on day 25) plus a tenth of buyCount. fieldCount 2
                                    // and buyCount 300000 give 40000. The message box draws the
                                    // same formula and must be kept in step with it.
                                    int due = GameState.inventoryCounts[10] * 5000 + GameState.buyCount / 10;
                                    menuOption = 0;
                                    if (GameState.money >= due) {
                                        addMoney(-due);
                                        drawStatusBar(g, false, true);
                                        GameState.animFrame = 6;
                                        menuOption = 0;
                                    } else {
                                        GameState.animFrame = 6;
                                        menuOption = 1;
                                    }
                                    GameState.hasMarket = true;
                                } else if (GameState.animFrame == 6) {
                                    // Paid (menuOption 0) leads to page 9, and unpaid to page 12,
                                    // which starts ending 2. Unpaid from page 6 gives 6 + 3 + 3 =
                                    // 12.
                                    GameState.animFrame += 3 + menuOption * 3;
                                    GameState.hasMarket = true;
                                    GameState.inventoryCounts[10] = 0;
                                } else if (GameState.animFrame == 9) {
                                    // Paying leads to an ending only on the last day of year 5
                                    // (currentYear 4, season 3, day 29). money 1000000,
                                    // reputation 700 and skill 7000 give ending 3 or 0, split at
                                    // friendship 8000. Otherwise the ending is 4 or 1, split at
                                    // friendship 5000.
                                    if (GameState.currentYear == 4 && GameState.currentSeason == 3 && GameState.currentDay == 29) {
                                        if (GameState.money >= 1000000 && GameState.reputation >= 700 && GameState.skill >= 7000) {
                                            if (GameState.friendship >= 8000) {
                                                startEnding(3);
                                            } else {
                                                startEnding(0);
                                            }
                                        } else if (GameState.friendship >= 5000) {
                                            startEnding(4);
                                        } else {
                                            startEnding(1);
                                        }
                                        return;
                                    }
                                    // buyCount, set from sellCount on day 25, is used up by this
                                    // payment and starts again at 0.
                                    GameState.buyCount = 0;
                                    GameState.gold = 40;
                                    GameState.hasShop = true;
                                    GameState.hasQuest = true;
                                } else if (GameState.animFrame == 12) {
                                    startEnding(2);
                                    return;
                                }
                            } else if (GameState.selectedItem == 100) {
                                GameState.gold = 40;
                                GameState.hasShop = true;
                                GameState.hasQuest = true;
                            } else if (GameState.animFrame < GameState.selectionRow - 3) {
                                GameState.animFrame += 3;
                                GameState.hasWater = true;
                            } else {
                                GameState.gold = 40;
                                GameState.hasShop = true;
                                GameState.hasQuest = true;
                            }
                        } else {
                            if (GameState.selectedItem == 17) {
                                // Event 17: select on the last page steps one line on, into the
                                // chart page, with the cursor on slot 0. Select there redraws the
                                // bottom bars, frees the message lines and goes home.
                                if (GameState.animFrame == GameState.selectionRow - 3) {
                                    GameState.animFrame++;
                                    GameState.cursorX = 0;
                                    GameState.hasMarket = true;
                                } else if (GameState.animFrame == GameState.selectionRow - 2) {
                                    drawItemBar(g, true, 0);
                                    drawStatusBar(g, true, true);
                                    drawDaylightBar(g, true);
                                    j = 0;
                                    while (j < lines.length) {
                                        lines[j] = null;
                                        j++;
                                    }
                                    GameState.gold = 40;
                                    GameState.hasMarket = true;
                                }
                            }
                            // Events 0 and 4 only step forward here, so their last page, the
                            // question, waits for keys 1 or 2.
                            if (GameState.animFrame < GameState.selectionRow - 3) {
                                GameState.animFrame += 3;
                                GameState.hasWater = true;
                            }
                        }
                    }
                } else {
                    // 44 and 48 are panels that any select closes back to the home menu.
                    if (GameState.gold == 48) {
                        soundPlayer.playTrack(-1);
                    }
                    GameState.gold = 40;
                    GameState.hasTool = true;
                    GameState.hasQuest = true;
                }
            } else {
                // Confirming 42, 43, 45 or 47 calls util.saveGame before anything else, so each
                // new day passes through this call when 47 closes.
                util.saveGame();
                if (GameState.gold != 47) {
                    soundPlayer.playTrack(3);
                }
                if (GameState.gold != 42 && GameState.gold != 43) {
                    if (GameState.gold == 45) {
                        GameState.gold = 40;
                        resetMenuCursor();
                        GameState.hasShop = true;
                        GameState.hasQuest = true;
                    } else if (GameState.gold == 47) {
                        // start of a new day
                        GameState.playerLevel = 0;
                        i = 0;
                        // A storageCells entry packs a count in the hundreds and an id below. Each
                        // day removes one hundred, and an entry under 200 is cleared, so 305
                        // becomes 205, then 105, then 0.
                        while (i < (4 + GameState.storageLevel * 5) * 3) {
                            if (GameState.storageCells[i] >= 200) {
                                GameState.storageCells[i] -= 100;
                            } else {
                                GameState.storageCells[i] = 0;
                            }
                            i++;
                        }
                        if (GameState.currentDay == 0) {
                            // new season: reset season flags and roll the price curves
                            GameState.inventoryCounts[12] = 0;
                            GameState.inventoryCounts[15] = 0;
                            GameState.inventoryCounts[16] = 0;
                            GameState.inventoryCounts[6] = 0;
                            i = 0;
                            while (i < (4 + GameState.storageLevel * 5) * 3) {
                                // levelThresholds pack several fields, shown on a value of
                                // 123456789. / 100000000 gives the season mask 1, with bit
                                // currentSeason set when the crop is in season. / 10000000 % 10 and /
                                // 1000000 % 10 give the cropStages values 2 and 3. % 1000000 /
                                // 10000 gives 45. % 1000 / 10 * 10 gives the base price 780, and %
                                // 10 * 10 gives the spread 90. Held items out of season are
                                // dropped here.
                                if ((GameState.levelThresholds[GameState.storageCells[i] % 100] / 100000000 & 1 << GameState.currentSeason) == 0) {
                                    GameState.storageCells[i] = 0;
                                }
                                i++;
                            }
                            int cropCount = 0;
                            i = 0;
                            while (i < 15) {
                                // Each crop unlocked by currentYear and in season gets the next slot
                                // and a 30-day price curve; cropCount is the next free slot.
                                if (GameState.unlockLevels[i] <= GameState.currentYear && (GameState.levelThresholds[i] / 100000000 & 1 << GameState.currentSeason) != 0) {
                                    int day = 0;
                                    do {
                                        // Each segment picks a start and an end price, each the
                                        // base plus or minus the spread, and walks between them in
                                        // 1 to 7 daily steps. Base 780, spread 90, start 700, end
                                        // 820 and 4 steps give a step of 30 and days 700, 730,
                                        // 760, 790. The next segment picks new prices, so segments
                                        // need not join.
                                        tmpValue = GameState.levelThresholds[i] % 1000 / 10 * 10 + util.randomInRange(-GameState.levelThresholds[i] % 10 * 10, GameState.levelThresholds[i] % 10 * 10);
                                        k = GameState.levelThresholds[i] % 1000 / 10 * 10 + util.randomInRange(-GameState.levelThresholds[i] % 10 * 10, GameState.levelThresholds[i] % 10 * 10);
                                        int stepCount = util.randomInRange(1, 7);
                                        // The division truncates toward zero, so a gap of -50 over
                                        // 4 steps gives a step of -12.
                                        int stepValue = (k - tmpValue) / stepCount;
                                        GameState.fieldGrid[cropCount][day] = (short) tmpValue;
                                        day++;
                                        tmpValue = 1;
                                        while (tmpValue < stepCount && day < 30) {
                                            GameState.fieldGrid[cropCount][day] = (short) (GameState.fieldGrid[cropCount][day - 1] + stepValue);
                                            day++;
                                            tmpValue++;
                                        }
                                    } while (day < 30);
                                    // At most six crops may pass both tests in one season, since
                                    // unlockedSlots and fieldGrid hold six slots.
                                    GameState.unlockedSlots[cropCount++] = (byte) i;
                                }
                                i++;
                            }
                            for (int n = cropCount; n < 6; n++) {
                                GameState.unlockedSlots[n] = 99;
                            }
                            int trendCount = util.randomInRange(1, 2);
                            // Trend days avoid 6, 12, 18, 24 and 25, the days events 17/18 (every
                            // sixth day) and 11 (day 25) take. Day 9 from the second year, day 13
                            // in season 1 and day 4 in season 2 are also kept free, for events 15,
                            // 7 and 16.
                            byte[] blockedDays = {6, 12, 18, 24, 25};
                            // Both trend records are reset first. A record left at -1 never
                            // matches a day or a crop, so it stays inactive.
                            for (int n = 0; n < 2; n++) {
                                for (int m = 0; m < 4; m++) {
                                    GameState.barnGrid[n][m] = -1;
                                }
                            }
                            int trend = 0;
                            while (trend < trendCount) {
                                int misses = 0;
                                while (true) {
                                    // A day is drawn until it clears the blocked lists; after ten
                                    // misses the trend is counted without a record. The second
                                    // trend also avoids the first trend's start day.
                                    short day = (short) util.randomInRange(1, 28);
                                    for (int n = 0; n < 5; n++) {
                                        if (blockedDays[n] == day) {
                                            day = -1;
                                            break;
                                        }
                                    }
                                    if (day != -1) {
                                        if (GameState.currentYear >= 1 && day == 9) {
                                            day = -1;
                                        } else if (GameState.currentSeason == 1 && day == 13) {
                                            day = -1;
                                        } else if (GameState.currentSeason == 2 && day == 4) {
                                            day = -1;
                                        } else if (trend == 1 && day == GameState.barnGrid[0][3]) {
                                            day = -1;
                                        }
                                    }
                                    if (day == -1) {
                                        misses++;
                                    }
                                    if (day != -1 || misses >= 10) {
                                        if (day != -1) {
                                            // The record takes the crop, a length of 5 to 7 days,
                                            // and a daily step: a random total between the crop's
                                            // harvestTimes and waterTimes values times 10, split
                                            // over the length. A total of 300 over 5 days gives
                                            // 60. A roll under the crop's growTimes value adds 50,
                                            // making the trend fall.
                                            short slot = (short) util.randomInRange(0, cropCount - 1);
                                            if (trend == 0) {
                                                GameState.barnGrid[trend][0] = (short) GameState.unlockedSlots[slot];
                                                GameState.barnGrid[trend][1] = (short) util.randomInRange(5, 7);
                                                int total = util.randomInRange(GameState.harvestTimes[GameState.unlockedSlots[slot]], GameState.waterTimes[GameState.unlockedSlots[slot]]) * 10;
                                                GameState.barnGrid[trend][2] = (short) (total / GameState.barnGrid[trend][1]);
                                                GameState.barnGrid[trend][3] = day;
                                                if (util.randomInRange(0, 99) < GameState.growTimes[GameState.unlockedSlots[slot]]) {
                                                    GameState.barnGrid[trend][0] += 50;
                                                }
                                            } else {
                                                // The second trend avoids the first trend's crop.
                                                // After ten tries the slot stays -1, and the record
                                                // is left unused.
                                                if (GameState.unlockedSlots[slot] == GameState.barnGrid[0][0] % 50) {
                                                    int tries = 0;
                                                    do {
                                                        slot = (short) util.randomInRange(0, cropCount - 1);
                                                        if (GameState.unlockedSlots[slot] == GameState.barnGrid[0][0] % 50) {
                                                            slot = -1;
                                                            tries++;
                                                        }
                                                    } while (slot == -1 && tries < 10);
                                                }
                                                if (slot != -1) {
                                                    GameState.barnGrid[trend][0] = (short) GameState.unlockedSlots[slot];
                                                    GameState.barnGrid[trend][1] = (short) util.randomInRange(5, 7);
                                                    int total = util.randomInRange(GameState.harvestTimes[GameState.unlockedSlots[slot]], GameState.waterTimes[GameState.unlockedSlots[slot]]) * 10;
                                                    GameState.barnGrid[trend][2] = (short) (total / GameState.barnGrid[trend][1]);
                                                    GameState.barnGrid[trend][3] = day;
                                                    if (util.randomInRange(0, 99) < GameState.growTimes[GameState.unlockedSlots[slot]]) {
                                                        GameState.barnGrid[trend][0] += 50;
                                                    }
                                                }
                                            }
                                        }
                                        trend++;
                                        break;
                                    }
                                }
                            }
                            // Zero to four offer days are drawn the same way, but after five
                            // misses an entry gets 99, and every entry past bonusCount gets 99
                            // too.
                            int bonusCount = util.randomInRange(0, 4);
                            for (int n = 0; n < 4; n++) {
                                if (n < bonusCount) {
                                    int misses = 0;
                                    while (true) {
                                        short day = (short) util.randomInRange(1, 28);
                                        for (int m = 0; m < 5; m++) {
                                            if (blockedDays[m] == day) {
                                                day = -1;
                                                break;
                                            }
                                        }
                                        if (day == -1) {
                                            misses++;
                                        }
                                        if (day != -1 || misses >= 5) {
                                            if (day != -1) {
                                                GameState.bonusFlags[n] = (byte) day;
                                                break;
                                            }
                                            GameState.bonusFlags[n] = 99;
                                            break;
                                        }
                                    }
                                } else {
                                    GameState.bonusFlags[n] = 99;
                                }
                            }
                            j = 0;
                            while (j < GameState.fieldCount) {
                                i = 0;
                                while (i < 48) {
                                    // A planted cell (400 and up) whose crop is out of season
                                    // becomes 4 with stage 0. The growth step below counts it up
                                    // from this same day and clears it to 0 on its fourth step,
                                    // three days later.
                                    if (GameState.cropTypes[j][i] >= 400 && (GameState.levelThresholds[GameState.cropTypes[j][i] % 100] / 100000000 & 1 << GameState.currentSeason) == 0) {
                                        GameState.cropTypes[j][i] = 4;
                                        GameState.cropStages[j][i] = 0;
                                    }
                                    i++;
                                }
                                j++;
                            }
                            // Each season-0 start rolls the ground again on pages from pageCount
                            // to 3 and counts what landed on page 0. In tutorial phase 1, cell 5
                            // or 15 of page 0 is set when its kind is missing.
                            if (GameState.currentSeason == 0) {
                                int[] minimum = {1, 1};
                                int[] found = {0, 0};
                                j = GameState.pageCount;
                                while (j < 4) {
                                    i = 0;
                                    while (i < 48) {
                                        tmpValue = util.randomInRange(0, 100) % 5;
                                        if (tmpValue == 4) {
                                            GameState.cropTypes[j][i] = 204;
                                            if (j == 0) {
                                                found[0]++;
                                            }
                                        } else if (tmpValue == 3) {
                                            GameState.cropTypes[j][i] = 304;
                                            if (j == 0) {
                                                found[1]++;
                                            }
                                        } else {
                                            GameState.cropTypes[j][i] = 0;
                                        }
                                        i++;
                                    }
                                    j++;
                                }
                                if (GameState.lastChoice == 1) {
                                    if (found[0] < minimum[0]) {
                                        GameState.cropTypes[0][5] = 204;
                                    }
                                    if (found[1] < minimum[1]) {
                                        GameState.cropTypes[0][15] = 304;
                                    }
                                }
                                // pageCount goes back to 0, and the yearly marks 17, 1, 2, 4 and
                                // 11 are cleared.
                                GameState.pageCount = 0;
                                GameState.inventoryCounts[17] = 0;
                                GameState.inventoryCounts[1] = 0;
                                GameState.inventoryCounts[2] = 0;
                                GameState.inventoryCounts[4] = 0;
                                GameState.inventoryCounts[11] = 0;
                            } else if (GameState.currentSeason == 3) {
                                // In season 3, every page from pageCount up to fieldCount has all
                                // its cells set to 1.
                                j = 0;
                                while (j < GameState.fieldCount) {
                                    if (j >= GameState.pageCount) {
                                        i = 0;
                                        while (i < 48) {
                                            GameState.cropTypes[j][i] = 1;
                                            i++;
                                        }
                                    }
                                    j++;
                                }
                            }
                        }
                        // daily growth of the fields
                        j = 0;
                        while (j < GameState.fieldCount) {
                            i = 0;
                            while (i < 48) {
                                // Daily growth: 7xx and 11xx cells count their stage down. At 0
                                // they either clear, when the crop's middle field is 0, or go back
                                // to 600 + id with a new stage. Cells 4 and 5 count up and clear
                                // once the stage reaches 4.
                                if (GameState.cropTypes[j][i] != 4 && GameState.cropTypes[j][i] != 5) {
                                    if ((GameState.cropTypes[j][i] / 100 == 7 || GameState.cropTypes[j][i] / 100 == 11) && --GameState.cropStages[j][i] <= 0) {
                                        if (GameState.levelThresholds[GameState.cropTypes[j][i] % 100] % 1000000 / 10000 == 0) {
                                            GameState.cropTypes[j][i] = 0;
                                        } else {
                                            GameState.cropTypes[j][i] = (short) (GameState.cropTypes[j][i] % 100 + 600);
                                            GameState.cropStages[j][i] = (byte) (GameState.levelThresholds[GameState.cropTypes[j][i] % 100] / 10000000 % 10);
                                        }
                                    }
                                } else if (++GameState.cropStages[j][i] >= 4) {
                                    GameState.cropTypes[j][i] = 0;
                                }
                                // Values of 800 and up come from event 10 adding 400. Their stage
                                // counts down, they step up one hundred when it runs out, and then
                                // all of them drop back by 400. A cell at 405 with stage 1 becomes
                                // 805, then 905, and ends the day at 505; with stage 2 it ends at
                                // 405 with stage 1.
                                if (GameState.cropTypes[j][i] == 5 || GameState.cropTypes[j][i] >= 800) {
                                    if (GameState.cropTypes[j][i] / 100 == 8) {
                                        if (--GameState.cropStages[j][i] <= 0) {
                                            GameState.cropTypes[j][i] += 100;
                                            GameState.cropStages[j][i] = 1;
                                        }
                                    } else if (GameState.cropTypes[j][i] / 100 == 9) {
                                        if (--GameState.cropStages[j][i] <= 0) {
                                            GameState.cropTypes[j][i] += 100;
                                            GameState.cropStages[j][i] = (byte) util.randomInRange(GameState.levelThresholds[GameState.cropTypes[j][i] % 100] / 10000000 % 10,
                                                    GameState.levelThresholds[GameState.cropTypes[j][i] % 100] / 1000000 % 10);
                                        }
                                    } else if (GameState.cropTypes[j][i] / 100 == 10 && --GameState.cropStages[j][i] <= 0) {
                                        GameState.cropTypes[j][i] += 100;
                                        GameState.cropStages[j][i] = 3;
                                    }
                                    if (GameState.cropTypes[j][i] == 5) {
                                        GameState.cropTypes[j][i] = 4;
                                    } else if (GameState.cropTypes[j][i] >= 800) {
                                        GameState.cropTypes[j][i] -= 400;
                                    }
                                }
                                i++;
                            }
                            j++;
                        }
                        // pick the event of the day
                        GameState.selectedItem = -1;
                        GameState.inventoryCounts[7] = 0;
                        GameState.inventoryCounts[8] = 0;
                        int trendIndex = 0;
                        if (GameState.lastChoice == -1) {
                            // Cell 3 of the item bar is redrawn because inventoryCounts[7], its
                            // grey mark, was just cleared.
                            drawItemBar(g, false, 3);
                            // currentDay counts from 0, so day 25 here is the 26th day shown and
                            // day 29 is the last. These two fixed events outrank all others,
                            // including trends.
                            if (GameState.currentDay == 25) {
                                GameState.buyCount = GameState.sellCount;
                                GameState.selectedItem = 11;
                                // inventoryCounts[10] keeps fieldCount as it was on day 25, and
                                // the day 29 payment uses that value.
                                GameState.inventoryCounts[10] = (byte) GameState.fieldCount;
                            } else if (GameState.currentDay == 29) {
                                GameState.selectedItem = 12;
                            } else if (GameState.pageCount == 0 && GameState.currentSeason == 3) {
                                GameState.selectedItem = 100;
                            } else if (GameState.currentDay % 6 == 0) {
                                if (GameState.currentSeason == 0 && GameState.currentYear == 0) {
                                    GameState.selectedItem = 17;
                                } else {
                                    GameState.selectedItem = 18;
                                }
                                GameState.subMenu = 0;
                                for (int n = 0; n < 6; n++) {
                                    if (GameState.unlockedSlots[n] < 99) {
                                        GameState.subMenu++;
                                    }
                                }
                            } else if (GameState.currentDay == 9 && GameState.currentYear != 0) {
                                GameState.selectedItem = 15;
                            } else {
                                if (GameState.currentSeason == 0) {
                                    // Season 0: event 4 may return on day 1 after a no, event 5
                                    // comes on day 13, days ending in 1 or 7 may offer event 2,
                                    // and other days may offer event 24.
                                    if (GameState.currentDay == 1 && GameState.inventoryCounts[5] == 1 && util.randomInRange(0, 100) > 60) {
                                        GameState.selectedItem = 4;
                                    } else if (GameState.currentDay == 13) {
                                        GameState.selectedItem = 5;
                                    } else if (GameState.currentDay % 10 != 1 && GameState.currentDay % 10 != 7) {
                                        // The count of past event 24 offers must not exceed
                                        // currentYear - 1, so by currentYear n at most n offers
                                        // have come.
                                        if (GameState.currentYear >= 1 && GameState.inventoryCounts[18] <= GameState.currentYear - 1 && util.randomInRange(0, 100) > 50) {
                                            GameState.selectedItem = 24;
                                        }
                                    } else {
                                        // inventoryCounts[3] packs one bit per year (bit currentYear)
                                        // and a 2-bit count in bits 5 and 6. Event 2 is offered at
                                        // most once a year and at most twice in all. Adding 32
                                        // raises the count; a first offer in year 2 leaves 2 + 32
                                        // = 34.
                                        i = GameState.inventoryCounts[3] & 1 << GameState.currentYear;
                                        j = (GameState.inventoryCounts[3] & 0x60) >> 5;
                                        if (GameState.fieldCount >= 2 && GameState.reputation < 1000 && GameState.money >= 50000 && i == 0 && j < 2) {
                                            GameState.inventoryCounts[3] |= 1 << GameState.currentYear;
                                            GameState.inventoryCounts[3] += 32;
                                            GameState.selectedItem = 2;
                                        }
                                    }
                                    // When nothing was chosen, event 20 comes on a roll above 85
                                    // on days 5 to 25, and above 95 on other days.
                                    if (GameState.selectedItem < 0) {
                                        int roll = util.randomInRange(0, 100);
                                        if (GameState.currentDay >= 5 && GameState.currentDay <= 25) {
                                            if (roll > 85) {
                                                GameState.selectedItem = 20;
                                            }
                                        } else if (roll > 95) {
                                            GameState.selectedItem = 20;
                                        }
                                    }
                                } else if (GameState.currentSeason == 1) {
                                    // Season 1: event 7 comes on day 13 while reputation is 400 or
                                    // less, event 1 may come on days ending in 2, and event 3 on
                                    // days ending in 1 or 7, up to three times a year. Event 10
                                    // may come on other days, far more often after day 25.
                                    if (GameState.currentDay == 13) {
                                        if (GameState.reputation <= 400) {
                                            GameState.selectedItem = 7;
                                        }
                                    } else if (GameState.currentDay % 10 == 2) {
                                        if (GameState.fieldCount >= 3 && GameState.money >= 40000 && GameState.inventoryCounts[1] == 0 && util.randomInRange(0, 100) > 50) {
                                            GameState.selectedItem = 1;
                                        }
                                    } else if (GameState.currentDay % 10 != 1 && GameState.currentDay % 10 != 7) {
                                        if (GameState.currentDay > 25) {
                                            if (util.randomInRange(0, 100) > 15) {
                                                GameState.selectedItem = 10;
                                            }
                                        } else if (util.randomInRange(0, 100) > 80) {
                                            GameState.selectedItem = 10;
                                        }
                                    } else if (GameState.inventoryCounts[4] < 3) {
                                        if (GameState.currentDay >= 5 && GameState.currentDay <= 25) {
                                            if (util.randomInRange(0, 100) > 65) {
                                                GameState.selectedItem = 3;
                                            }
                                        } else if (util.randomInRange(0, 100) > 90) {
                                            GameState.selectedItem = 3;
                                        }
                                    }
                                } else if (GameState.currentSeason == 2) {
                                    // Season 2: event 6 comes on the day kept in
                                    // inventoryCounts[6], and event 16 on day 4. That day starts
                                    // at 0 each season and moves on further below whenever it is
                                    // reached.
                                    if (GameState.inventoryCounts[6] == GameState.currentDay) {
                                        GameState.selectedItem = 6;
                                    }
                                    if (GameState.currentDay == 4) {
                                        GameState.selectedItem = 16;
                                    }
                                } else if (GameState.currentSeason == 3) {
                                    // Season 3: events 8 or 9, split by a second roll, come on a
                                    // roll above 85 on days 5 to 25 and above 90 otherwise.
                                    // Failing that, event 1 may come on days ending in 7.
                                    int roll = util.randomInRange(0, 100);
                                    if (GameState.currentDay >= 5 && GameState.currentDay <= 25) {
                                        if (roll > 85) {
                                            if (util.randomInRange(0, 100) < 50) {
                                                GameState.selectedItem = 8;
                                            } else {
                                                GameState.selectedItem = 9;
                                            }
                                        }
                                    } else if (roll > 90) {
                                        if (util.randomInRange(0, 100) > 50) {
                                            GameState.selectedItem = 8;
                                        } else {
                                            GameState.selectedItem = 9;
                                        }
                                    }
                                    if (GameState.selectedItem < 0 && GameState.currentDay % 10 == 7 && GameState.fieldCount >= 3 && GameState.money >= 40000 && GameState.inventoryCounts[2] == 0
                                            && util.randomInRange(0, 100) > 50) {
                                        GameState.selectedItem = 1;
                                    }
                                }
                                // Event 4 is offered while inventoryCounts[5] is 0. After a no (1)
                                // it can only come back on day 1 of season 0, and after a yes (2)
                                // it never does.
                                if (GameState.selectedItem < 0 && GameState.inventoryCounts[5] == 0 && GameState.money >= 20000 && GameState.reputation >= 500 && util.randomInRange(0, 100) > 60) {
                                    GameState.selectedItem = 4;
                                }
                                // Event 0 needs money 30000, reputation 400, skill 4000, and
                                // tools 1 to 3 at the levels in eventIds. After a no it returns on
                                // a roll above 90; after a yes it never returns.
                                if (GameState.selectedItem < 0 && GameState.money >= 30000 && GameState.toolLevels[1] == GameState.eventIds[1] && GameState.toolLevels[2] == GameState.eventIds[2]
                                        && GameState.toolLevels[3] == GameState.eventIds[3] && GameState.reputation >= 400 && GameState.skill >= 4000) {
                                    if (GameState.inventoryCounts[0] == 0) {
                                        GameState.selectedItem = 0;
                                    } else if (GameState.inventoryCounts[0] == 1 && util.randomInRange(0, 100) > 90) {
                                        GameState.selectedItem = 0;
                                    }
                                }
                                if (GameState.selectedItem < 0) {
                                    if (GameState.currentYear >= 1) {
                                        int n = 1;
                                        while (n < 4) {
                                            if (GameState.currentDay != GameState.bonusFlags[n]) {
                                                n++;
                                                continue;
                                            }
                                            // On the offer days in bonusFlags[1] to [3], event 23
                                            // offers one of the listed goods. The pick is drawn
                                            // from 0 to 5 in currentYear 3, 0 to 4 in currentYear
                                            // 2, and 0 to 2 in other years.
                                            byte[] itemIds = {26, 27, 29, 28, 30, 31};
                                            int pick = util.randomInRange(0, GameState.currentYear == 3 ? 5 : GameState.currentYear == 2 ? 4 : 2);
                                            GameState.selectedItem = 23;
                                            GameState.menuIndex = itemIds[pick];
                                            break;
                                        }
                                        // Goods 25 may be offered once a year, and goods 24 and 23
                                        // once a season, through the marks set when each is
                                        // offered: menuIndex 23 to 25 set inventoryCounts 15 to
                                        // 17.
                                        if (GameState.selectedItem < 0 && GameState.inventoryCounts[17] == 0 && util.randomInRange(0, 200) <= 5) {
                                            GameState.selectedItem = 23;
                                            GameState.menuIndex = 25;
                                        }
                                    }
                                    if (GameState.currentYear >= 2) {
                                        if (GameState.selectedItem < 0 && GameState.inventoryCounts[16] == 0 && GameState.friendship >= 5000 && util.randomInRange(0, 200) <= 10) {
                                            GameState.selectedItem = 23;
                                            GameState.menuIndex = 24;
                                        }
                                        // On the day in bonusFlags[0], event 19 offers an item for
                                        // 100 times menuIndex, but only while a cell in the item
                                        // bar's second row is free.
                                        if (GameState.currentDay == GameState.bonusFlags[0]) {
                                            int freeSlot = -1;
                                            for (int n = 0; n < 5; n++) {
                                                if (GameState.animalAges[n] == 0) {
                                                    freeSlot = n;
                                                    break;
                                                }
                                            }
                                            if (freeSlot != -1) {
                                                GameState.selectedItem = 19;
                                                GameState.menuIndex = (byte) util.randomInRange(10, 17);
                                            }
                                        }
                                        // Event 21 needs reputation at its cap of 1000. It comes
                                        // at most once a year, since inventoryCounts[11] is
                                        // cleared only at the start of season 0.
                                        if (GameState.inventoryCounts[11] == 0 && GameState.reputation == 1000) {
                                            GameState.selectedItem = 21;
                                        }
                                    }
                                    if (GameState.currentYear >= 3 && GameState.selectedItem < 0 && GameState.inventoryCounts[15] == 0 && GameState.friendship >= 6000 && util.randomInRange(0, 200) <= 15) {
                                        GameState.selectedItem = 23;
                                        GameState.menuIndex = 23;
                                    }
                                    // The lottery, event 22, comes at most once a season through
                                    // inventoryCounts[12].
                                    if (GameState.selectedItem < 0 && GameState.inventoryCounts[12] == 0 && GameState.money > 10000 && util.randomInRange(0, 100) > 65) {
                                        GameState.selectedItem = 22;
                                    }
                                }
                            }
                            // A trend's start day replaces most choices with price news: 14 when
                            // the trend falls (crop id plus 50), 13 when it rises. trendIndex
                            // records which record it was.
                            if (GameState.selectedItem != 11 && GameState.selectedItem != 12 && GameState.selectedItem != 17 && GameState.selectedItem != 15 && GameState.selectedItem != 7 && GameState.selectedItem != 16) {
                                for (int n = 0; n < 2; n++) {
                                    if (GameState.currentDay == GameState.barnGrid[n][3]) {
                                        if (GameState.barnGrid[n][0] >= 50) {
                                            GameState.selectedItem = 14;
                                        } else {
                                            GameState.selectedItem = 13;
                                        }
                                        trendIndex = n;
                                        break;
                                    }
                                }
                            }
                            // The event 6 day moves on by 4 to 7 days whenever today reaches it,
                            // whatever the season.
                            if (GameState.inventoryCounts[6] == GameState.currentDay) {
                                GameState.inventoryCounts[6] += util.randomInRange(4, 7);
                            }
                            // Some events act at once. 8 redraws cell 3; 9 and 20 set
                            // inventoryCounts[8]; 22, 1, 23, 21 and 24 set their marks. 3 and 6
                            // roll again or clear the cells on open pages that draw above 80, and
                            // 10 raises every planted cell by 400.
                            if (GameState.selectedItem == 8) {
                                drawItemBar(g, false, 3);
                            } else if (GameState.selectedItem != 9 && GameState.selectedItem != 20) {
                                if (GameState.selectedItem == 22) {
                                    GameState.inventoryCounts[12] = 1;
                                } else if (GameState.selectedItem == 1) {
                                    if (GameState.currentSeason == 1) {
                                        GameState.inventoryCounts[1] = 1;
                                    }
                                    if (GameState.currentSeason == 3) {
                                        GameState.inventoryCounts[2] = 1;
                                    }
                                } else if (GameState.selectedItem == 3) {
                                    GameState.inventoryCounts[4]++;
                                    i = 0;
                                    while (i < GameState.fieldCount) {
                                        j = 0;
                                        while (j < 48) {
                                            if (util.randomInRange(0, 100) > 80) {
                                                tmpValue = util.randomInRange(0, 2);
                                                if (tmpValue == 0) {
                                                    GameState.cropTypes[i][j] = 0;
                                                } else if (tmpValue == 1) {
                                                    GameState.cropTypes[i][j] = 204;
                                                } else {
                                                    GameState.cropTypes[i][j] = 304;
                                                }
                                            }
                                            j++;
                                        }
                                        i++;
                                    }
                                } else if (GameState.selectedItem == 6) {
                                    i = 0;
                                    while (i < GameState.fieldCount) {
                                        j = 0;
                                        while (j < 48) {
                                            if (util.randomInRange(0, 100) > 80) {
                                                GameState.cropTypes[i][j] = 0;
                                            }
                                            j++;
                                        }
                                        i++;
                                    }
                                } else if (GameState.selectedItem == 10) {
                                    i = 0;
                                    while (i < GameState.fieldCount) {
                                        j = 0;
                                        while (j < 48) {
                                            if (GameState.cropTypes[i][j] == 4) {
                                                GameState.cropTypes[i][j] = 5;
                                            } else if (GameState.cropTypes[i][j] >= 400) {
                                                GameState.cropTypes[i][j] += 400;
                                            }
                                            j++;
                                        }
                                        i++;
                                    }
                                } else if (GameState.selectedItem == 23) {
                                    if (GameState.menuIndex >= 23 && GameState.menuIndex <= 25) {
                                        GameState.inventoryCounts[15 + GameState.menuIndex - 23] = 1;
                                    }
                                } else if (GameState.selectedItem == 21) {
                                    GameState.inventoryCounts[11] = 1;
                                } else if (GameState.selectedItem == 24) {
                                    GameState.inventoryCounts[18]++;
                                }
                            } else {
                                GameState.inventoryCounts[8] = 1;
                            }
                        } else {
                            // In the tutorial, the day's message set is 50 plus the tutorial
                            // phase, for example 51 in phase 1.
                            GameState.selectedItem = 50 + GameState.lastChoice;
                        }
                        // Event 5 only returns to the home menu; every other event opens state 49
                        // on its first page.
                        if (GameState.selectedItem >= 0) {
                            if (GameState.selectedItem == 5) {
                                GameState.gold = 40;
                                GameState.hasShop = true;
                                GameState.hasQuest = true;
                            } else {
                                GameState.debugMode = true;
                                GameState.gold = 49;
                                GameState.hasWater = true;
                            }
                            GameState.animFrame = 0;
                            // The message code: event 11 uses 89 + inventoryCounts[10] and event
                            // 12 uses 93 + it, which buildMessageLines folds to 90 and 94;
                            // fieldCount 2 gives 91 and 95. Trend news uses 200 or 300 plus the
                            // crop id, chart events 417 and 418, event 100 code 25, and other
                            // events their own number.
                            i = GameState.selectedItem == 11 ? 89 + GameState.inventoryCounts[10] : GameState.selectedItem == 12 ? 93 + GameState.inventoryCounts[10] : GameState.selectedItem;
                            if (GameState.selectedItem == 13) {
                                i = GameState.barnGrid[trendIndex][0] % 50 + 200;
                            } else if (GameState.selectedItem == 14) {
                                i = GameState.barnGrid[trendIndex][0] % 50 + 300;
                            } else if (GameState.selectedItem != 17 && GameState.selectedItem != 18) {
                                if (GameState.selectedItem == 100) {
                                    i = 25;
                                }
                            } else {
                                i = GameState.selectedItem + 400;
                            }
                            lines = buildMessageLines(i);
                            // selectionRow holds the line count, so the last page starts at
                            // selectionRow - 3.
                            GameState.selectionRow = lines.length;
                        } else {
                            GameState.gold = 40;
                            GameState.hasShop = true;
                            GameState.hasQuest = true;
                        }
                    }
                } else {
                    GameState.gold = 40;
                    resetMenuCursor();
                    GameState.hasShop = true;
                    GameState.hasQuest = true;
                }
            }
        } else if (GameState.weather != 12 && GameState.weather != 13 && GameState.weather != 14 && GameState.weather != 15) {
            // Keys 1 (yes) and 2 (no) answer the question page of the day's event. A branch that
            // sets closeDialog sends the game home afterwards.
            if ((GameState.weather == 1 || GameState.weather == 2) && GameState.gold == 49) {
                GameState.closeDialog = false;
                // Event 18: yes with at least 500 pays and moves one line on, to the chart page.
                // Yes without enough money skips ahead three lines, and no closes the event.
                if (GameState.selectedItem == 18 && GameState.animFrame == GameState.selectionRow - 6) {
                    if (GameState.weather == 1) {
                        if (GameState.money >= 500) {
                            addMoney(-500);
                            GameState.cursorX = 0;
                            GameState.animFrame++;
                            drawStatusBar(g, false, true);
                            GameState.hasMarket = true;
                        } else {
                            GameState.animFrame += 3;
                            GameState.hasWater = true;
                        }
                    } else {
                        GameState.closeDialog = true;
                    }
                } else if (GameState.selectedItem == 15 && GameState.animFrame == 12) {
                    // Event 15 costs 15000 per page held. When that is not covered, or on no, skill
                    // drops by 1000, never below 100.
                    if (GameState.weather == 1) {
                        // Money must be strictly above the fee: with fieldCount 2, exactly 30000
                        // is not enough.
                        if (GameState.money > 15000 * GameState.fieldCount) {
                            addMoney(-15000 * GameState.fieldCount);
                            GameState.animFrame = 15;
                            drawStatusBar(g, false, true);
                        } else {
                            addSkill(-1000);
                            GameState.animFrame = 21;
                        }
                    } else {
                        addSkill(-1000);
                        GameState.animFrame = 18;
                    }
                    GameState.hasWater = true;
                } else if (GameState.selectedItem == 0 && GameState.animFrame == GameState.selectionRow - 3) {
                    if (GameState.weather == 1) {
                        GameState.inventoryCounts[0] = 2;
                        addMoney(-10000);
                        drawStatusBar(g, false, true);
                    } else {
                        GameState.inventoryCounts[0] = 1;
                    }
                    GameState.closeDialog = true;
                } else if (GameState.selectedItem == 1 && GameState.animFrame == GameState.selectionRow - 6) {
                    // A yes to event 1 marks it taken for the current season, 1 or 3. It costs
                    // 20000, adds 1600 skill, and jumps to the last page.
                    if (GameState.weather == 1) {
                        if (GameState.currentSeason == 1) {
                            GameState.inventoryCounts[1] = 1;
                        } else if (GameState.currentSeason == 3) {
                            GameState.inventoryCounts[2] = 1;
                        }
                        addMoney(-20000);
                        addSkill(1600);
                        drawStatusBar(g, false, true);
                        GameState.animFrame = GameState.selectionRow - 3;
                        GameState.hasWater = true;
                    } else {
                        GameState.closeDialog = true;
                    }
                } else if (GameState.selectedItem == 2 && GameState.animFrame == GameState.selectionRow - 6) {
                    if (GameState.weather == 1) {
                        GameState.inventoryCounts[3]++;
                        addReputation(160);
                        GameState.animFrame = GameState.selectionRow - 3;
                        GameState.hasWater = true;
                    } else {
                        GameState.closeDialog = true;
                    }
                } else if (GameState.selectedItem == 4 && GameState.animFrame == GameState.selectionRow - 3) {
                    if (GameState.weather == 1) {
                        GameState.inventoryCounts[5] = 2;
                        addMoney(-20000);
                        drawStatusBar(g, false, true);
                    } else {
                        GameState.inventoryCounts[5] = 1;
                    }
                    GameState.closeDialog = true;
                } else if (GameState.selectedItem == 7 && GameState.animFrame == 9) {
                    if (GameState.weather == 1 && GameState.money >= 1000) {
                        addMoney(-1000);
                        addReputation(30);
                        addFriendship(100);
                        drawStatusBar(g, false, true);
                        GameState.animFrame = 15;
                    } else {
                        GameState.animFrame = 18;
                    }
                    GameState.hasWater = true;
                } else if (GameState.selectedItem == 19 && GameState.animFrame == 15) {
                    if (GameState.weather == 1) {
                        if (GameState.money >= GameState.menuIndex * 100) {
                            j = -1;
                            i = 0;
                            while (i < 5) {
                                if (GameState.animalAges[i] == 0) {
                                    j = i;
                                    break;
                                }
                                i++;
                            }
                            if (j >= 0) {
                                // spawnTimer keeps the previous highlight. flashTimer = entry + 5
                                // highlights that entry's cell in the second row of drawItemBar, so
                                // entry 2 lights cell 7.
                                GameState.spawnTimer = GameState.flashTimer;
                                addMoney(-GameState.menuIndex * 100);
                                GameState.animalAges[j] = 415;
                                GameState.flashTimer = j + 5;
                                GameState.animFrame = 21;
                                drawStatusBar(g, false, true);
                                drawItemBar(g, true, 0);
                            } else {
                                GameState.animFrame = 27;
                            }
                        } else {
                            GameState.animFrame = 24;
                        }
                    } else {
                        GameState.animFrame = 18;
                    }
                    GameState.hasWater = true;
                } else if (GameState.selectedItem == 21 && GameState.animFrame == 15) {
                    if (GameState.weather == 1) {
                        addReputation(-500);
                        addFriendship(1000);
                        GameState.animFrame = 18;
                    } else {
                        GameState.animFrame = 24;
                    }
                    GameState.hasWater = true;
                } else if (GameState.selectedItem == 22 && GameState.animFrame == 18) {
                    if (GameState.weather == 1) {
                        addMoney(-5000);
                        drawStatusBar(g, false, true);
                        GameState.animFrame = 21;
                    } else {
                        GameState.animFrame = 27;
                    }
                    GameState.hasWater = true;
                } else if (GameState.selectedItem == 23 && GameState.animFrame == 12) {
                    if (GameState.weather == 1) {
                        if (GameState.money >= GameState.priceTable[GameState.menuIndex] % 1000 * 1000) {
                            j = -1;
                            i = 0;
                            while (i < 5) {
                                if (GameState.animalAges[i] == 0) {
                                    j = i;
                                    break;
                                }
                                i++;
                            }
                            if (j >= 0) {
                                GameState.spawnTimer = GameState.flashTimer;
                                GameState.animalAges[j] = (short) (800 + GameState.menuIndex);
                                GameState.flashTimer = j + 5;
                                GameState.animFrame = 15;
                                addMoney(-(GameState.priceTable[GameState.menuIndex] % 1000) * 1000);
                                drawStatusBar(g, false, true);
                                drawItemBar(g, true, 0);
                            } else {
                                GameState.animFrame = 24;
                            }
                        } else {
                            GameState.animFrame = 18;
                        }
                    } else {
                        GameState.animFrame = 21;
                    }
                    GameState.hasWater = true;
                } else if (GameState.selectedItem == 24 && GameState.animFrame == 6) {
                    if (GameState.weather == 1) {
                        if (GameState.money >= 20000) {
                            addMoney(-20000);
                            // Event 24 adds 5 to stamina directly rather than through
                            // addStamina.
                            GameState.stamina += 5;
                            drawStatusBar(g, true, true);
                            GameState.animFrame = 9;
                        } else {
                            GameState.animFrame = 15;
                        }
                    } else {
                        GameState.animFrame = 12;
                    }
                    GameState.hasWater = true;
                } else if (GameState.selectedItem == 8 && GameState.animFrame == 12) {
                    if (GameState.weather == 1 && GameState.money >= 2000) {
                        addMoney(-2000);
                        GameState.inventoryCounts[7] = 0;
                        drawStatusBar(g, false, true);
                        GameState.animFrame = 15;
                    } else {
                        // Declining event 8 sets inventoryCounts[7], which drawItemBar shows by
                        // greying cell 3.
                        GameState.inventoryCounts[7] = 1;
                        GameState.animFrame = 18;
                    }
                    drawItemBar(g, false, 3);
                    GameState.hasWater = true;
                }
                // closeDialog ends the event, and the home menu is drawn again with its menu
                // strip.
                if (GameState.closeDialog) {
                    GameState.hasShop = true;
                    GameState.hasQuest = true;
                    GameState.gold = 40;
                }
            }
        } else if (GameState.gold != 40 && GameState.gold != 41) {
            if (GameState.gold == 49 && (GameState.selectedItem == 17 || GameState.selectedItem == 18)) {
                if (GameState.weather != 12 && GameState.weather != 14) {
                    GameState.cursorX = (byte) ((GameState.cursorX + 1) % GameState.subMenu);
                } else {
                    GameState.cursorX = (byte) ((GameState.cursorX + GameState.subMenu - 1) % GameState.subMenu);
                }
                GameState.hasMarket = true;
            }
        } else {
            soundPlayer.playTrack(3);
            // dialogIndex keeps the entry that was highlighted before the move.
            GameState.dialogIndex = GameState.fadeLevel;
            if (GameState.gold == 40) {
                if (GameState.saveMode == 0) {
                    if (GameState.weather != 12 && GameState.weather != 14) {
                        // Adding 5 modulo 6 (or 6 modulo 7, or fieldCount modulo fieldCount + 1)
                        // steps back one entry and wraps without going negative.
                        GameState.fadeLevel = (GameState.fadeLevel + 1) % 6;
                    } else {
                        GameState.fadeLevel = (GameState.fadeLevel + 5) % 6;
                    }
                } else if (GameState.weather != 12 && GameState.weather != 14) {
                    GameState.fadeLevel = (GameState.fadeLevel + 1) % 7;
                } else {
                    GameState.fadeLevel = (GameState.fadeLevel + 6) % 7;
                }
            } else if (GameState.weather != 12 && GameState.weather != 14) {
                GameState.fadeLevel = (GameState.fadeLevel + 1) % (GameState.fieldCount + 1);
            } else {
                GameState.fadeLevel = (GameState.fadeLevel + GameState.fieldCount) % (GameState.fieldCount + 1);
            }
            GameState.hasQuest = true;
        }
        // A full redraw sets the whole-screen region, clears the smaller ones, and decides which
        // upper layers follow: the menu strip for 40, 41, 44 and 48, and the message box for 42,
        // 43, 45 to 47 and 49.
        if (GameState.hasMarket) {
            GameState.hasHarvest = true;
            GameState.hasAnimal = false;
            GameState.hasTool = false;
            GameState.hasShop = false;
            if (GameState.gold != 40 && GameState.gold != 41 && GameState.gold != 44 && GameState.gold != 48) {
                GameState.hasQuest = false;
            } else {
                GameState.hasQuest = true;
            }
            if (GameState.gold != 42 && GameState.gold != 43 && GameState.gold != 45 && GameState.gold != 46 && GameState.gold != 47 && GameState.gold != 49) {
                GameState.hasWater = false;
            } else {
                GameState.hasWater = true;
            }
            // In state 49, chart pages (remainder 1 after dividing animFrame by 3) of events 17
            // and 18 load the chart images and hide the message box. Events 11 and 12 redraw the
            // bottom bars on each full redraw.
            if (GameState.gold == 49) {
                if (GameState.selectedItem != 11 && GameState.selectedItem != 12) {
                    if (GameState.selectedItem == 17 || GameState.selectedItem == 18) {
                        if (GameState.animFrame % 3 == 1) {
                            GameState.showChart = true;
                            GameState.hasWater = false;
                            loadNpImages();
                        } else if (GameState.animFrame >= GameState.selectionRow - 3) {
                            GameState.hasWater = false;
                        }
                    }
                } else {
                    drawItemBar(g, true, 0);
                    drawStatusBar(g, true, true);
                    drawDaylightBar(g, true);
                    if (GameState.animFrame % 3 == 1) {
                        GameState.showChart = true;
                        GameState.hasWater = false;
                    }
                }
            }
            if (GameState.lastChoice == 0) {
                onBoundary(0);
            }
        }
        // The region flags pick a clip rectangle for the background in i, j, tmpValue and k. Later
        // tests override earlier ones, so hasShop (everything above the bottom 78 pixels) wins
        // over hasTool and hasAnimal when several are set.
        if (GameState.hasHarvest) {
            i = 0;
            j = 0;
            tmpValue = GameState.screenWidth;
            k = GameState.screenHeight;
        }
        if (GameState.hasAnimal) {
            i = 70;
            j = 90;
            tmpValue = 110;
            k = GameState.screenHeight - 168;
        }
        if (GameState.hasTool) {
            i = 70;
            j = 0;
            tmpValue = 110;
            k = GameState.screenHeight - 78;
        }
        if (GameState.hasShop) {
            i = 0;
            j = 0;
            tmpValue = GameState.screenWidth;
            k = GameState.screenHeight - 78;
        }
        if (GameState.hasHarvest || GameState.hasAnimal || GameState.hasTool || GameState.hasShop) {
            util.setClipRect(g, i, j, tmpValue, k);
            // The home background and the calendar over it are redrawn only inside that clip, so
            // only the chosen region is refreshed.
            g.drawImage(homeImages[0], 0, GameState.screenHeight - 220, Graphics.TOP|Graphics.LEFT);
            // This image appears once daylight falls under 10000, the amount state 41 needs to
            // enter a page.
            if (GameState.daylight < 10000) {
                g.drawImage(homeImages[1], 12, GameState.screenHeight - 169, Graphics.TOP|Graphics.LEFT);
            }
            drawCalendar(g, 8, 3, GameState.currentYear + 1, GameState.currentSeason, GameState.currentDay + 1);
        }
        // All region flags are cleared, so the next frame redraws only what it asks for.
        GameState.hasShop = false;
        GameState.hasTool = false;
        GameState.hasAnimal = false;
        GameState.hasHarvest = false;
        GameState.hasMarket = false;
        // Upper layer: the stats panel in 44, the price list in 48, or the menu strip in 40, 41
        // and 49.
        if (GameState.hasQuest) {
            GameState.hasQuest = false;
            util.setClipRect(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
            if (GameState.gold != 40 && GameState.gold != 49 && GameState.gold != 41) {
                if (GameState.gold == 44) {
                    i = 0;
                    while (i < 4) {
                        util.drawClippedImage(g, icons[1], GameState.screenWidth - 90, 2 + i * 20, 0, 0, 90, 4, 0, 0);
                        util.drawClippedImage(g, icons[1], GameState.screenWidth - 90, 2 + i * 20, 0, 3, 90, 7, 0, -4);
                        util.drawClippedImage(g, icons[1], GameState.screenWidth - 90, 2 + i * 20, 0, 3, 90, 7, 0, -8);
                        util.drawClippedImage(g, icons[1], GameState.screenWidth - 90, 2 + i * 20, 0, 8, 90, 5, 0, -14);
                        util.drawClippedImage(g, icons[1], GameState.screenWidth - 90, 2 + i * 20, 0, 16, 90, 3, 0, -17);
                        util.setClipRect(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
                        g.setColor(0);
                        // Rows 0 to 2 take labels 20 to 22 and row 3 takes label 34. The numbers
                        // beside them are the scaled values that the bars use too.
                        textDrawer.drawText(g, labels[i == 3 ? 34 : 20 + i], GameState.screenWidth - 85, 2 + i * 20 + 2, Graphics.TOP|Graphics.LEFT);
                        i++;
                    }
                    // Each bar is 40 pixels when full. stamina 100, skill 10000 and reputation
                    // 1000 each scale to 100 before * 40 / 100, so skill 5000 gives 20 pixels.
                    util.drawNumberLeft(g, icons[0], GameState.screenWidth - 6, 12, GameState.stamina, Graphics.TOP|Graphics.LEFT);
                    util.drawNumberLeft(g, icons[0], GameState.screenWidth - 6, 32, GameState.skill / 100, Graphics.TOP|Graphics.LEFT);
                    util.drawNumberLeft(g, icons[0], GameState.screenWidth - 6, 52, GameState.reputation / 10, Graphics.TOP|Graphics.LEFT);
                    util.drawNumberLeft(g, icons[0], GameState.screenWidth - 6, 72, GameState.fieldCount, Graphics.TOP|Graphics.LEFT);
                    // i, j and tmpValue hold the three bar lengths, and k walks the rows.
                    i = GameState.stamina * 40 / 100;
                    j = GameState.skill / 100 * 40 / 100;
                    tmpValue = GameState.reputation / 10 * 40 / 100;
                    g.setColor(0xff0000);
                    k = 0;
                    while (k < 3) {
                        if (k == 0) {
                            barLength = i;
                        } else if (k == 1) {
                            barLength = j;
                        } else if (k == 2) {
                            barLength = tmpValue;
                        }
                        if (barLength > 0) {
                            g.fillRect(GameState.screenWidth - 80, 4 + k * 20 + 12, barLength, 3);
                        }
                        k++;
                    }
                    g.setColor(0xffffff);
                    k = 0;
                    while (k < 3) {
                        if (k == 0) {
                            barLength = i;
                        } else if (k == 1) {
                            barLength = j;
                        } else if (k == 2) {
                            barLength = tmpValue;
                        }
                        if (barLength < 35) {
                            g.fillRect(GameState.screenWidth - 80 + barLength, 4 + k * 20 + 12, 40 - barLength, 3);
                        }
                        k++;
                    }
                    // The 2 by 2 grid shows fieldCount as 1 to 4 red squares.
                    g.setColor(0x009200);
                    g.fillRect(GameState.screenWidth - 27, 65, 13, 13);
                    g.fillRect(GameState.screenWidth - 27 + 1, 66, 5, 5);
                    g.fillRect(GameState.screenWidth - 27 + 7, 66, 5, 5);
                    g.fillRect(GameState.screenWidth - 27 + 1, 72, 5, 5);
                    g.fillRect(GameState.screenWidth - 27 + 7, 72, 5, 5);
                    g.setColor(0xff0000);
                    g.fillRect(GameState.screenWidth - 27 + 1, 66, 5, 5);
                    if (GameState.fieldCount >= 2) {
                        g.fillRect(GameState.screenWidth - 27 + 7, 66, 5, 5);
                    }
                    if (GameState.fieldCount >= 3) {
                        g.fillRect(GameState.screenWidth - 27 + 1, 72, 5, 5);
                    }
                    if (GameState.fieldCount >= 4) {
                        g.fillRect(GameState.screenWidth - 27 + 7, 72, 5, 5);
                    }
                    g.setColor(0xffffff);
                    if (GameState.fieldCount < 2) {
                        g.fillRect(GameState.screenWidth - 27 + 7, 66, 5, 5);
                    }
                    if (GameState.fieldCount < 3) {
                        g.fillRect(GameState.screenWidth - 27 + 1, 72, 5, 5);
                    }
                    if (GameState.fieldCount < 4) {
                        g.fillRect(GameState.screenWidth - 27 + 7, 72, 5, 5);
                    }
                } else if (GameState.gold == 48) {
                    // One row per filled price slot: today's price, a rise or fall mark against
                    // yesterday (none on day 0), and the crop's frame.
                    int unlockedCount = 0;
                    for (int n = 0; n < 6; n++) {
                        if (GameState.unlockedSlots[n] < 99) {
                            unlockedCount++;
                        }
                    }
                    for (int n = 0; n < unlockedCount; n++) {
                        util.drawClippedImage(g, icons[1], GameState.screenWidth - 60, 2 + n * 20, 0, 0, 80, 4, 0, 0);
                        util.drawClippedImage(g, icons[1], GameState.screenWidth - 60, 2 + n * 20, 0, 3, 80, 7, 0, -4);
                        util.drawClippedImage(g, icons[1], GameState.screenWidth - 60, 2 + n * 20, 0, 3, 80, 7, 0, -8);
                        util.drawClippedImage(g, icons[1], GameState.screenWidth - 60, 2 + n * 20, 0, 8, 80, 5, 0, -14);
                        util.drawClippedImage(g, icons[1], GameState.screenWidth - 60, 2 + n * 20, 0, 16, 80, 3, 0, -17);
                        int value1 = interpolatePrice(n, GameState.currentDay);
                        if (GameState.currentDay > 0) {
                            int value2 = interpolatePrice(n, GameState.currentDay - 1);
                            if (value1 > value2) {
                                util.drawClippedImage(g, homeImages[2], GameState.screenWidth - 33, 2 + n * 20 + 7, 0, 0, 7, 7, 0, 0);
                            } else if (value1 < value2) {
                                util.drawClippedImage(g, homeImages[2], GameState.screenWidth - 33, 2 + n * 20 + 7, 7, 0, 7, 7, 0, 0);
                            }
                        }
                        util.setClipRect(g, GameState.screenWidth - 54 + 4, 2 + n * 20 + 3, 15, 15);
                        // Crop frames are 15 pixels apart. Ids 0 to 8 come from tiles[1], and ids
                        // 9 and up from tiles[2], so id 11 shifts tiles[2] left by 30 pixels
                        // inside the 15-pixel clip.
                        if (GameState.unlockedSlots[n] < 9) {
                            g.drawImage(tiles[1], GameState.screenWidth - 54 + 4 - GameState.unlockedSlots[n] * 15, 2 + n * 20 + 3, Graphics.TOP|Graphics.LEFT);
                        } else {
                            g.drawImage(tiles[2], GameState.screenWidth - 54 + 4 - (GameState.unlockedSlots[n] - 9) * 15, 2 + n * 20 + 3, Graphics.TOP|Graphics.LEFT);
                        }
                        util.drawNumberLeft(g, icons[0], GameState.screenWidth - 10, 2 + n * 20 + 6, value1, Graphics.TOP|Graphics.LEFT);
                    }
                }
            } else {
                // The strip has fieldCount + 1 entries in the page list 41, and 6 or 7 in the home
                // menu.
                drawSlotRow(g, GameState.screenWidth - 104, GameState.screenHeight - 118 + 4, GameState.fadeLevel, GameState.buildingSlots[GameState.fadeLevel][1],
                        GameState.gold != 40 && GameState.gold != 49 ? GameState.fieldCount + 1 : GameState.saveMode == 0 ? 6 : 7);
                GameState.dialogIndex = GameState.fadeLevel;
                // Page entries of the page list also show the page number in parentheses next to
                // their label.
                if (GameState.gold == 41 && GameState.buildingSlots[GameState.fadeLevel][1] == 34) {
                    util.drawNumberLeft(g, icons[0], GameState.screenWidth - 104 + 60, GameState.screenHeight - 118 + 18 + 4, GameState.fadeLevel + 1, Graphics.TOP|Graphics.LEFT);
                    textDrawer.drawText(g, "(  )", GameState.screenWidth - 104 + 58, GameState.screenHeight - 118 + 16 + 4, Graphics.HCENTER|Graphics.TOP);
                }
            }
        }
        // Message box layer, drawn only outside the tutorial; the tutorial uses the two-line
        // dialog box instead.
        if (GameState.hasWater) {
            GameState.hasWater = false;
            util.setClipRect(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
            if (GameState.lastChoice == -1) {
                if (GameState.gold == 42 || GameState.gold == 43 || GameState.gold == 45 || GameState.gold == 46 || GameState.gold == 47 || GameState.gold == 49) {
                    if (GameState.gold == 42) {
                        title = strings[18];
                        subtitle = strings[19];
                    } else if (GameState.gold == 43) {
                        title = strings[21];
                        subtitle = strings[22];
                    } else if (GameState.gold == 45) {
                        // saveStatus, which this class never changes, chooses between the two save
                        // result texts.
                        if (GameState.saveStatus == 0) {
                            title = strings[24];
                            subtitle = strings[25];
                        } else {
                            title = strings[26];
                            subtitle = strings[27];
                        }
                    } else if (GameState.gold == 46) {
                        // 46 shows only strings[36], on the middle line.
                        title = "";
                        subtitle = strings[36];
                        detail = "";
                    } else if (GameState.gold == 47) {
                        title = strings[37];
                        // Counts are shown one-based, with "s" appended above one. currentYear 1
                        // gives "2 " + strings[42] + "s".
                        subtitle = "" + (GameState.currentYear + 1) + " " + strings[42] + (GameState.currentYear > 0 ? "s" : "") + " ";
                        if (GameState.currentSeason == 0) {
                            subtitle += strings[38];
                        } else if (GameState.currentSeason == 1) {
                            subtitle += strings[39];
                        } else if (GameState.currentSeason == 2) {
                            subtitle += strings[40];
                        } else if (GameState.currentSeason == 3) {
                            subtitle += strings[41];
                        }
                        detail = "";
                        detail += "" + (GameState.currentDay + 1) + " " + strings[43] + (GameState.currentDay > 0 ? "s" : "") + "!";
                        // The calendar is drawn again with the new date.
                        drawCalendar(g, 8, 3, GameState.currentYear + 1, GameState.currentSeason, GameState.currentDay + 1);
                    }
                    // The panel is 160 by 60 and centred just above the middle. Event pages show
                    // the three lines from animFrame.
                    drawPanel(g, GameState.screenWidth / 2 - 80, GameState.screenHeight / 2 - 60, 160, 60);
                    g.setColor(0);
                    if (GameState.gold == 49) {
                        if (GameState.selectedItem == 11) {
                            j = 0;
                            while (j < 3) {
                                textDrawer.drawText(g, GameState.animFrame + j == 13 ? (GameState.inventoryCounts[10] * 5000 + GameState.buyCount / 10) + " " + lines[GameState.animFrame + j] : lines[GameState.animFrame + j],
                                        GameState.screenWidth / 2, GameState.screenHeight / 2 - 30 - 14 + j * 14 - 4, Graphics.HCENTER|Graphics.TOP);
                                j++;
                            }
                        } else if (GameState.selectedItem == 12) {
                            j = 0;
                            while (j < 3) {
                                textDrawer.drawText(g, GameState.animFrame + j == 7 ? (GameState.inventoryCounts[10] * 5000 + GameState.buyCount / 10) + " " + lines[GameState.animFrame + j] : lines[GameState.animFrame + j],
                                        GameState.screenWidth / 2, GameState.screenHeight / 2 - 30 - 14 + j * 14 - 4, Graphics.HCENTER|Graphics.TOP);
                                j++;
                            }
                        } else {
                            j = 0;
                            while (j < 3) {
                                textDrawer.drawText(g, lines[GameState.animFrame + j], GameState.screenWidth / 2, GameState.screenHeight / 2 - 30 - 14 + j * 14 - 4, Graphics.HCENTER|Graphics.TOP);
                                j++;
                            }
                        }
                    } else if (GameState.gold != 46 && GameState.gold != 47) {
                        textDrawer.drawText(g, title, GameState.screenWidth / 2, GameState.screenHeight / 2 - 30 - 7 + 0 - 4, Graphics.HCENTER|Graphics.TOP);
                        textDrawer.drawText(g, subtitle, GameState.screenWidth / 2, GameState.screenHeight / 2 - 30 - 7 + 14 - 4, Graphics.HCENTER|Graphics.TOP);
                    } else {
                        textDrawer.drawText(g, title, GameState.screenWidth / 2, GameState.screenHeight / 2 - 30 - 14 + 0 - 4, Graphics.HCENTER|Graphics.TOP);
                        textDrawer.drawText(g, subtitle, GameState.screenWidth / 2, GameState.screenHeight / 2 - 30 - 14 + 14 - 4, Graphics.HCENTER|Graphics.TOP);
                        textDrawer.drawText(g, detail, GameState.screenWidth / 2, GameState.screenHeight / 2 - 30 - 14 + 28 - 4, Graphics.HCENTER|Graphics.TOP);
                    }
                }
            } else if (GameState.lastChoice >= 0) {
                // In the tutorial, the lines from animFrame fill a two-line box above the bottom
                // bar, with faceImage beside it.
                drawDialogBox(g, 0, GameState.screenHeight - 76, GameState.screenWidth, 48, GameState.animFrame);
            }
        }
        // The chart layer runs once per request, so showChart is cleared before drawing.
        if (GameState.showChart) {
            GameState.showChart = false;
            util.setClipRect(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
            if (GameState.selectedItem == 17 || GameState.selectedItem == 18) {
                // price chart of the selected crop
                int left = 34;
                int top = 17;
                g.setColor(0xB6B6AA);
                g.fillRect(left, top + 15, 107, 83);
                g.drawImage(hudImages[0], left, top, Graphics.TOP|Graphics.LEFT);
                for (int n = 0; n < 4; n++) {
                    g.drawImage(hudImages[1], left + 5 + n * 25, top + 18, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(hudImages[1], left + 5 + n * 25, top + 83, Graphics.TOP|Graphics.LEFT);
                }
                g.setColor(0x9292AA);
                g.drawLine(left + 5, top + 16, left + 101, top + 16);
                g.drawLine(left + 5, top + 92, left + 101, top + 92);
                g.fillRect(left + 5, top + 27, 97, 38);
                for (int n = 0; n < 6; n++) {
                    g.fillRect(left + 6 + 16 * n, top + 66, 15, 15);
                }
                g.setColor(0xDBDBAA);
                g.fillRect(left + 6, top + 28, 95, 36);
                g.drawImage(hudImages[3], left + 8 + 12, top + 30, Graphics.TOP|Graphics.LEFT);
                g.drawImage(hudImages[2], left + 11, top + 44, Graphics.TOP|Graphics.LEFT);
                for (int n = 0; n < GameState.subMenu; n++) {
                    util.setClipRect(g, left + 6 + n * 16, top + 66, 15, 15);
                    if (n == GameState.cursorX) {
                        g.setColor(0x920055);
                        g.fillRect(left + 6 + 16 * n, top + 66, 15, 15);
                        g.setColor(0xFF0055);
                        g.fillRect(left + 7 + n * 16, top + 67, 13, 13);
                    } else {
                        g.setColor(0xDBDBAA);
                        g.fillRect(left + 7 + n * 16, top + 67, 13, 13);
                    }
                    if (GameState.unlockedSlots[n] < 9) {
                        g.drawImage(tiles[1], left + 6 + n * 16 - GameState.unlockedSlots[n] * 15, top + 66, Graphics.TOP|Graphics.LEFT);
                    } else {
                        g.drawImage(tiles[2], left + 6 + n * 16 - (GameState.unlockedSlots[n] - 9) * 15, top + 66, Graphics.TOP|Graphics.LEFT);
                    }
                }
                util.setClipRect(g, left + 5, top + 94, 22, 1);
                g.drawImage(hudImages[1], left + 5, top + 94, Graphics.TOP|Graphics.LEFT);
                util.setClipRect(g, left + 80, top + 94, 22, 1);
                g.drawImage(hudImages[1], left + 80, top + 95, Graphics.BOTTOM|Graphics.LEFT);
                // basePrice is the crop's base price. Every point sits at 45 minus (price - base)
                // / 4 from the top, so 4 price units make one pixel, and a price of 860 on a base
                // of 780 sits 20 pixels above the middle line.
                int basePrice = GameState.levelThresholds[GameState.unlockedSlots[GameState.cursorX]] % 1000 / 10 * 10;
                int lastX = left + 17 + 7;
                int lastY = top + 45 - (interpolatePrice(GameState.cursorX, GameState.currentDay) - basePrice) / 4;
                // The clip keeps the line within a band 18 pixels above and below the middle,
                // which is 72 price units either way.
                util.setClipRect(g, 0, top + 45 - 18, GameState.screenWidth, 36);
                for (int n = 1; n < 6; n++) {
                    int nx = left + 17 + 7 + n * 15;
                    // The next five days use fieldGrid directly, without the trend adjustment of
                    // interpolatePrice. currentDay + 5 stays below 30 because chart events fall on
                    // days 0, 6, 12, 18 and 24.
                    int ny = top + 45 - (GameState.fieldGrid[GameState.cursorX][GameState.currentDay + n] - basePrice) / 4;
                    g.setColor(0x6D6DAB);
                    g.drawLine(lastX, lastY, nx, ny);
                    lastX = nx;
                    lastY = ny;
                }
                int pointX = left + 17 + 7;
                int pointY = top + 45 - (interpolatePrice(GameState.cursorX, GameState.currentDay) - basePrice) / 4;
                // Today's point is skipped when it falls outside the band.
                if (pointY >= top + 45 - 18 && pointY <= top + 45 + 18) {
                    util.setClipRect(g, pointX - 1, pointY - 1, 3, 3);
                    g.drawImage(hudImages[4], pointX - 1, pointY - 1, Graphics.TOP|Graphics.LEFT);
                }
                for (int n = 1; n < 6; n++) {
                    int nx = left + 17 + 7 + n * 15;
                    int ny = top + 45 - (GameState.fieldGrid[GameState.cursorX][GameState.currentDay + n] - basePrice) / 4;
                    util.setClipRect(g, nx - 1, ny - 1, 3, 3);
                    // Each future point is drawn 3 pixels left of its 3 by 3 clip, so the next
                    // 3-pixel frame of hudImages[4] shows instead of the one used for today.
                    g.drawImage(hudImages[4], nx - 1 - 3, ny - 1, Graphics.TOP|Graphics.LEFT);
                }
                // The base price is printed at the middle line as the chart's reference.
                util.drawNumberRight(g, icons[0], 4, left + 19, top + 42, basePrice, Graphics.TOP|Graphics.LEFT);
                util.setClipRect(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
            }
        }
        // The bottom bar is redrawn last in 40, 41, 44 and 48 outside the tutorial, so its pieces
        // sit on top of the other layers.
        if ((GameState.gold == 40 || GameState.gold == 41 || GameState.gold == 48 || GameState.gold == 44) && GameState.lastChoice == -1) {
            util.setClipRect(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
            drawBottomBar(g);
        }
    }
    /**
     * Handles the title states 20 to 34. 20 is the menu at start and 21 the same menu reached from
     * play. 22 to 29 are confirmations and the new, load and return steps, 31 is help, 32 options,
     * 33 a text page and 34 a load confirm. Input is read first and drawing follows in layers
     * chosen by flags. 24, 25 and 26 instead set up the game and its images and return to play in
     * the same call.
     */
    public void updateTitle(Graphics g) {
        GameState.debugMode = false;
        if (GameState.gold != 20 && GameState.gold != 21) {
            // Confirming 27 (key 1 or select) asks the tutorial question in 29; 2 or 18 returns to
            // the menu kept in i.
            if (GameState.gold == 27) {
                if (GameState.weather != 1 && GameState.weather != 11) {
                    if (GameState.weather == 2 || GameState.weather == 18) {
                        GameState.gold = i;
                        GameState.hasMarket = true;
                    }
                } else {
                    GameState.gold = 29;
                    GameState.hasAnimal = true;
                }
            } else if (GameState.gold == 33) {
                if (GameState.weather == 1 || GameState.weather == 11 || GameState.weather == 16 || GameState.weather == 17) {
                    GameState.gold = 20;
                    GameState.hasMarket = true;
                    GameState.weather = -1;
                    j = 0;
                    while (j < lines.length) {
                        lines[j] = null;
                        j++;
                    }
                }
            } else if (GameState.gold == 28) {
                if (GameState.weather == 11 || GameState.weather == 18) {
                    GameState.gold = i;
                    GameState.hasMarket = true;
                }
            } else if (GameState.gold == 29) {
                if (GameState.weather != 1 && GameState.weather != 11) {
                    if (GameState.weather == 2 || GameState.weather == 18) {
                        GameState.gold = 24;
                        GameState.hasMarket = true;
                        resetGame();
                        GameState.debugMode = true;
                        GameState.hitCount = 15;
                        util.resetTimer(400L);
                        soundPlayer.playTrack(1);
                    }
                } else {
                    GameState.lastChoice = 0;
                    GameState.gold = 24;
                    GameState.hasMarket = true;
                    GameState.hitCount = 15;
                    util.resetTimer(400L);
                    soundPlayer.playTrack(1);
                }
            } else if (GameState.gold == 22) {
                if (GameState.weather == 18) {
                    GameState.weather = 2;
                }
                if (GameState.weather >= 1 && GameState.weather <= 2) {
                    GameState.hitCount = GameState.weather - 1;
                    GameState.weather = 11;
                }
                if (GameState.weather == 11) {
                    if (GameState.hitCount == 0) {
                        GameState.gold = 25;
                        GameState.hasMarket = true;
                        GameState.hitCount = 15;
                        util.resetTimer(350L);
                        soundPlayer.playTrack(1);
                    } else if (GameState.hitCount == 1) {
                        GameState.gold = 21;
                        GameState.hasMarket = true;
                    }
                } else if (GameState.weather == 12 || GameState.weather == 13) {
                    if (GameState.weather == 12) {
                        GameState.hitCount = 0;
                    } else {
                        GameState.hitCount = 1;
                    }
                    GameState.hasQuest = true;
                }
            } else if (GameState.gold == 23) {
                if (GameState.weather == 18) {
                    GameState.weather = 3;
                }
                if (GameState.weather >= 1 && GameState.weather <= 2) {
                    GameState.hitCount = GameState.weather - 1;
                    GameState.weather = 11;
                }
                if (GameState.weather == 11) {
                    // In 23, entry 0 calls exitGame and entry 1 returns to the state kept in
                    // returnState.
                    if (GameState.hitCount != 0) {
                        GameState.gold = GameState.returnState;
                        GameState.hasMarket = true;
                        GameState.hitCount = 0;
                        GameState.weather = -1;
                        GameState.debugMode = true;
                        return;
                    }
                    midlet.exitGame();
                } else if (GameState.weather == 12 || GameState.weather == 13 || GameState.weather == 14 || GameState.weather == 15) {
                    if (GameState.weather != 12 && GameState.weather != 14) {
                        if (GameState.weather == 13 || GameState.weather == 15) {
                            GameState.hitCount = 1;
                        }
                    } else {
                        GameState.hitCount = 0;
                    }
                    GameState.hasWater = true;
                }
            } else if (GameState.gold == 34) {
                if (GameState.weather == 18) {
                    GameState.weather = 3;
                }
                if (GameState.weather >= 1 && GameState.weather <= 2) {
                    GameState.hitCount = GameState.weather - 1;
                    GameState.weather = 11;
                }
                // In 34, entry 0 loads the save and goes to 40 with only the home images loaded.
                // Entry 1 returns to the state kept in returnState.
                if (GameState.weather == 11) {
                    if (GameState.hitCount == 0) {
                        util.loadGame(false);
                        GameState.flashTimer = 0;
                        GameState.scrollX = 0;
                        GameState.animFrame = 0;
                        GameState.gold = 40;
                        resetMenuCursor();
                        GameState.weather = -1;
                        clearFarmImages();
                        clearStoreImages();
                        clearTownImages();
                        clearHudImages();
                        loadHomeImages();
                        GameState.hasEvent = false;
                        GameState.hasMarket = true;
                        GameState.debugMode = true;
                        return;
                    }
                    GameState.gold = GameState.returnState;
                    GameState.hasMarket = true;
                    GameState.hitCount = 0;
                    GameState.weather = -1;
                    GameState.debugMode = true;
                    return;
                }
                if (GameState.weather == 12 || GameState.weather == 13 || GameState.weather == 14 || GameState.weather == 15) {
                    if (GameState.weather != 12 && GameState.weather != 14) {
                        if (GameState.weather == 13 || GameState.weather == 15) {
                            GameState.hitCount = 1;
                        }
                    } else {
                        GameState.hitCount = 0;
                    }
                    GameState.hasWater = true;
                }
            } else if (GameState.gold == 31) {
                if (GameState.weather == 11 || GameState.weather == 18) {
                    GameState.gold = GameState.returnState;
                    GameState.hasMarket = true;
                    GameState.hitCount = 0;
                    GameState.weather = -1;
                    GameState.debugMode = true;
                    j = 0;
                    while (j < lines.length) {
                        lines[j] = null;
                        j++;
                    }
                    // lines goes back to the array it held before help opened, whichever screen
                    // built it.
                    lines = savedLines;
                    return;
                }
                // In 31, help pages 0 to 11 come from message codes 100 to 111. Select and 18
                // return to returnState with the lines that help took over.
                if (GameState.weather == 12 || GameState.weather == 13 || GameState.weather == 14 || GameState.weather == 15 || GameState.weather == 16 || GameState.weather == 17) {
                    if (GameState.weather != 12 && GameState.weather != 14 && GameState.weather != 16) {
                        if (GameState.hitCount < 11) {
                            GameState.hitCount++;
                        }
                    } else if (GameState.hitCount > 0) {
                        GameState.hitCount--;
                    }
                    lines = buildMessageLines(100 + GameState.hitCount);
                    GameState.hasShop = true;
                }
            } else if (GameState.gold == 32) {
                if (GameState.weather == 18 || GameState.weather == 17) {
                    GameState.weather = 3;
                    GameState.gold = 20;
                    GameState.hasMarket = true;
                    GameState.weather = -1;
                }
                // In 32, up and down switch rows (hitCount), and left and right flip that row's
                // value in soundChoice or menuOption. Select or 16 stores both and writes settings;
                // 17 and 18 go back to 20 without storing.
                if (GameState.weather != 11 && GameState.weather != 16) {
                    if (GameState.weather != 14 && GameState.weather != 15) {
                        if (GameState.weather == 12 || GameState.weather == 13) {
                            if (GameState.hitCount == 0) {
                                GameState.hitCount = 1;
                            } else {
                                GameState.hitCount = 0;
                            }
                            GameState.hasShop = true;
                        }
                    } else {
                        if (GameState.hitCount == 0) {
                            if (soundChoice == 0) {
                                soundChoice = 1;
                            } else {
                                soundChoice = 0;
                            }
                        } else if (menuOption == 1) {
                            menuOption = 0;
                        } else {
                            menuOption = 1;
                        }
                        GameState.hasShop = true;
                    }
                } else {
                    GameState.gold = 20;
                    GameState.soundSetting = soundChoice;
                    GameState.saveMode = menuOption;
                    // saveBuffer carries both settings to util.saveSettings: sound in byte 0 and
                    // save mode in byte 1.
                    GameState.saveBuffer[0] = (byte) GameState.soundSetting;
                    GameState.saveBuffer[1] = (byte) GameState.saveMode;
                    util.saveSettings();
                    GameState.hasMarket = true;
                    GameState.weather = -1;
                }
            }
        } else {
            // On the menu (20 or 21), number keys 1 to 6 pick an entry directly and confirm it;
            // saveVersion holds the highlighted entry.
            if (GameState.weather >= 1 && GameState.weather <= 6) {
                GameState.saveVersion = GameState.weather - 1;
                GameState.weather = 11;
            }
            if (GameState.weather == 11) {
                GameState.debugMode = true;
                // Entries 2 to 5 open help (31), options (32), text 112 (33) and the exit confirm
                // (23). 31 and 23 remember the return state in returnState.
                if (GameState.saveVersion != 0 && GameState.saveVersion != 1) {
                    if (GameState.saveVersion == 2) {
                        GameState.returnState = GameState.gold;
                        soundPlayer.playTrack(3);
                        GameState.gold = 31;
                        savedLines = lines;
                        lines = buildMessageLines(100);
                        GameState.hasShop = true;
                        GameState.hitCount = 0;
                    } else if (GameState.saveVersion == 3) {
                        soundPlayer.playTrack(3);
                        GameState.gold = 32;
                        soundChoice = GameState.soundSetting;
                        menuOption = GameState.saveMode;
                        GameState.hitCount = 0;
                        GameState.hasShop = true;
                    } else if (GameState.saveVersion == 4) {
                        soundPlayer.playTrack(3);
                        GameState.gold = 33;
                        GameState.hasShop = true;
                        lines = buildMessageLines(112);
                    } else if (GameState.saveVersion == 5) {
                        soundPlayer.playTrack(3);
                        GameState.returnState = GameState.gold;
                        GameState.gold = 23;
                        GameState.hasMarket = true;
                    }
                } else if (util.hasSaveGame()) {
                    if (GameState.saveVersion == 0) {
                        i = GameState.gold;
                        GameState.gold = 27;
                        GameState.hasAnimal = true;
                    } else if (GameState.saveVersion == 1) {
                        if (GameState.gold == 20) {
                            GameState.gold = 25;
                            GameState.hasMarket = true;
                            GameState.hitCount = 15;
                            util.resetTimer(350L);
                            soundPlayer.playTrack(1);
                        } else {
                            soundPlayer.playTrack(3);
                            GameState.gold = 22;
                            GameState.hitCount = 0;
                            GameState.hasMarket = true;
                        }
                    }
                } else if (GameState.saveVersion == 0) {
                    if (GameState.gold == 20) {
                        GameState.lastChoice = 0;
                        GameState.gold = 24;
                        GameState.hasMarket = true;
                        GameState.hitCount = 15;
                        util.resetTimer(350L);
                        soundPlayer.playTrack(1);
                    } else {
                        i = GameState.gold;
                        GameState.gold = 27;
                        GameState.hasAnimal = true;
                    }
                } else if (GameState.gold == 20) {
                    i = GameState.gold;
                    GameState.gold = 28;
                    GameState.hasTool = true;
                } else {
                    GameState.gold = 26;
                    GameState.hasMarket = true;
                    GameState.hitCount = 15;
                    util.resetTimer(350L);
                    soundPlayer.playTrack(1);
                }
            } else if (GameState.weather == 12 || GameState.weather == 13) {
                soundPlayer.playTrack(3);
                // previousMenuIndex keeps the old entry, and the whole menu is redrawn through
                // hasHarvest.
                GameState.previousMenuIndex = GameState.saveVersion;
                if (GameState.weather == 12) {
                    GameState.saveVersion = (GameState.saveVersion + 5) % 6;
                } else {
                    GameState.saveVersion = (GameState.saveVersion + 1) % 6;
                }
                // "continue" is skipped when there is no save game
                if (GameState.weather == 12 && !saveExists && GameState.saveVersion == 1) {
                    GameState.saveVersion--;
                } else if (GameState.weather == 13 && !saveExists && GameState.saveVersion == 1) {
                    GameState.saveVersion++;
                }
                GameState.hasHarvest = true;
            }
        }
        // Apart from 24 to 26, this draws the title layers and returns. A full redraw clears the
        // layer flags and then sets the one its state needs.
        if (GameState.gold != 24 && GameState.gold != 25 && GameState.gold != 26) {
            util.setClipRect(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
            if (GameState.hasMarket) {
                GameState.hasWater = false;
                GameState.hasQuest = false;
                GameState.hasShop = false;
                GameState.hasTool = false;
                GameState.hasAnimal = false;
                GameState.hasHarvest = false;
                if (GameState.gold >= 20 && GameState.gold <= 23) {
                    if (GameState.gold == 22) {
                        // 22 draws its two choices in a small panel, 23 shows the exit question
                        // through hasWater, and 20 and 21 draw the full menu.
                        byte[] labelIds = {7, 19};
                        drawPanel(g, GameState.screenWidth / 2 - 80, GameState.screenHeight / 2 - 30, 160, 60);
                        j = 0;
                        while (j < 2) {
                            drawMenuItemSmall(g, GameState.screenWidth / 2 - 65 + 15, GameState.screenHeight / 2 - 7 + j * 14 - 6, false, labelIds[j], j + 1);
                            j++;
                        }
                    } else if (GameState.gold == 23) {
                        GameState.hasWater = true;
                    } else {
                        GameState.hasHarvest = true;
                    }
                } else if (GameState.gold == 34) {
                    // 34 shows strings 63 to 65 as its question.
                    drawPanel(g, GameState.screenWidth / 2 - 80, GameState.screenHeight / 2 - 30, 160, 60);
                    g.setColor(0);
                    j = 0;
                    while (j < 3) {
                        textDrawer.drawText(g, strings[63 + j], GameState.screenWidth / 2, GameState.screenHeight / 2 - 14 + j * 14 - 4, Graphics.HCENTER|Graphics.TOP);
                        j++;
                    }
                }
            }
            if (GameState.hasHarvest) {
                GameState.hasHarvest = false;
                // The title picture is drawn behind six 20-pixel rows that start 58 pixels above
                // the middle, with the highlighted row on icons[1].
                g.drawImage(titleImages[0], GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.VCENTER|Graphics.HCENTER);
                j = 0;
                while (j < 6) {
                    drawMenuItem(g, GameState.screenWidth / 2 - 49, GameState.screenHeight / 2 - 58 + j * 20, j == GameState.saveVersion, j, j + 1);
                    j++;
                }
                GameState.previousMenuIndex = GameState.saveVersion;
            }
            // Text screens draw eight lines, left-aligned for help and centred for text 112, with
            // page marks at the foot.
            if (GameState.hasShop) {
                GameState.hasShop = false;
                if (GameState.gold != 32) {
                    drawPanel(g, GameState.screenWidth / 2 - 80, GameState.screenHeight / 2 - 70, 160, 140);
                    j = 0;
                    while (j < 8) {
                        textDrawer.drawText(g, lines[0 + j], GameState.screenWidth / 2 + (GameState.gold == 33 ? 0 : -70), GameState.screenHeight / 2 - 49 + j * 14 - 4 - 5,
                                GameState.gold == 33 ? Graphics.HCENTER|Graphics.TOP : Graphics.TOP|Graphics.LEFT);
                        j++;
                    }
                    if (GameState.gold == 31) {
                        // On help pages the left mark is hidden on page 0 and the right mark on
                        // page 11, the last.
                        if (GameState.hitCount < 11) {
                            if (GameState.hitCount > 0) {
                                util.drawClippedImage(g, icons[3], GameState.screenWidth / 2 - 80 + 8, GameState.screenHeight / 2 - 70 + 130, 0, 0, 8, 7, 0, 0);
                            }
                            util.drawClippedImage(g, icons[3], GameState.screenWidth / 2 - 80 + 142, GameState.screenHeight / 2 - 70 + 130, 18, 0, 8, 7, 0, 0);
                            util.drawClippedImage(g, icons[3], GameState.screenWidth / 2 - 80 + 73, GameState.screenHeight / 2 - 70 + 130, 8, 0, 10, 7, 0, 0);
                        }
                        if (GameState.hitCount == 11) {
                            util.drawClippedImage(g, icons[3], GameState.screenWidth / 2 - 80 + 8, GameState.screenHeight / 2 - 70 + 130, 0, 0, 8, 7, 0, 0);
                            util.drawClippedImage(g, icons[3], GameState.screenWidth / 2 - 80 + 73, GameState.screenHeight / 2 - 70 + 130, 8, 0, 10, 7, 0, 0);
                        }
                    } else if (GameState.gold == 33) {
                        util.drawClippedImage(g, icons[3], GameState.screenWidth / 2 - 80 + 73, GameState.screenHeight / 2 - 70 + 130, 8, 0, 10, 7, 0, 0);
                    }
                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                } else {
                    // Options panel: a label 8 row for the sound choice and a label 39 row for the
                    // save mode, each choice lying between labels 10 and 11. The frame marks the
                    // row in hitCount, and two marks from icons[0] bracket the active choice;
                    // soundChoice 1 and menuOption 0 mark the left one.
                    drawPanel(g, GameState.screenWidth / 2 - 80, GameState.screenHeight / 2 - 40, 160, 80);
                    g.setColor(0);
                    textDrawer.drawText(g, labels[8], GameState.screenWidth / 2, GameState.screenHeight / 2 - 33, Graphics.HCENTER|Graphics.TOP);
                    textDrawer.drawText(g, labels[10], GameState.screenWidth / 2 - 20, GameState.screenHeight / 2 - 18, Graphics.TOP|Graphics.RIGHT);
                    textDrawer.drawText(g, labels[11], GameState.screenWidth / 2 + 35, GameState.screenHeight / 2 - 18, Graphics.TOP|Graphics.RIGHT);
                    textDrawer.drawText(g, labels[39], GameState.screenWidth / 2, GameState.screenHeight / 2 + 5, Graphics.HCENTER|Graphics.TOP);
                    textDrawer.drawText(g, labels[10], GameState.screenWidth / 2 - 20, GameState.screenHeight / 2 + 20, Graphics.TOP|Graphics.RIGHT);
                    textDrawer.drawText(g, labels[11], GameState.screenWidth / 2 + 35, GameState.screenHeight / 2 + 20, Graphics.TOP|Graphics.RIGHT);
                    if (GameState.hitCount == 0) {
                        g.setColor(0);
                        g.drawRect(GameState.screenWidth / 2 - 45, GameState.screenHeight / 2 - 33 - 2, 90, 15);
                    } else {
                        g.setColor(0);
                        g.drawRect(GameState.screenWidth / 2 - 45, GameState.screenHeight / 2 + 5 - 2, 90, 15);
                    }
                    if (soundChoice == 1) {
                        util.drawClippedImage(g, icons[0], GameState.screenWidth / 2 - 20 - 22, GameState.screenHeight / 2 - 18 + 2, 65, 0, 7, 7, 0, 0);
                        util.drawClippedImage(g, icons[0], GameState.screenWidth / 2 - 20 + 2, GameState.screenHeight / 2 - 18 + 2, 65, 0, 7, 7, 0, 0);
                    } else {
                        util.drawClippedImage(g, icons[0], GameState.screenWidth / 2 + 35 - 27, GameState.screenHeight / 2 - 18 + 2, 65, 0, 7, 7, 0, 0);
                        util.drawClippedImage(g, icons[0], GameState.screenWidth / 2 + 35 + 2, GameState.screenHeight / 2 - 18 + 2, 65, 0, 7, 7, 0, 0);
                    }
                    if (menuOption == 0) {
                        util.drawClippedImage(g, icons[0], GameState.screenWidth / 2 - 20 - 22, GameState.screenHeight / 2 + 20 + 2, 65, 0, 7, 7, 0, 0);
                        util.drawClippedImage(g, icons[0], GameState.screenWidth / 2 - 20 + 2, GameState.screenHeight / 2 + 20 + 2, 65, 0, 7, 7, 0, 0);
                    } else {
                        util.drawClippedImage(g, icons[0], GameState.screenWidth / 2 + 35 - 27, GameState.screenHeight / 2 + 20 + 2, 65, 0, 7, 7, 0, 0);
                        util.drawClippedImage(g, icons[0], GameState.screenWidth / 2 + 35 + 2, GameState.screenHeight / 2 + 20 + 2, 65, 0, 7, 7, 0, 0);
                    }
                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                }
                GameState.hasWater = false;
                GameState.hasQuest = false;
                GameState.hasShop = false;
                GameState.hasTool = false;
                GameState.hasAnimal = false;
                GameState.hasHarvest = false;
            }
            if (GameState.hasQuest) {
            }
            // Exit question for 23, strings 33 to 35.
            if (GameState.hasWater) {
                GameState.hasWater = false;
                drawPanel(g, GameState.screenWidth / 2 - 80, GameState.screenHeight / 2 - 30, 160, 60);
                g.setColor(0);
                j = 0;
                while (j < 3) {
                    textDrawer.drawText(g, strings[33 + j], GameState.screenWidth / 2, GameState.screenHeight / 2 - 14 + j * 14 - 4, Graphics.HCENTER|Graphics.TOP);
                    j++;
                }
            }
            // 27 shows strings 0 to 2, and 29 shows strings 3 to 5.
            if (GameState.hasAnimal) {
                GameState.hasAnimal = false;
                drawPanel(g, GameState.screenWidth / 2 - 80, GameState.screenHeight / 2 - 30, 160, 60);
                g.setColor(0);
                if (GameState.gold == 27) {
                    j = 0;
                    while (j < 3) {
                        textDrawer.drawText(g, strings[0 + j], GameState.screenWidth / 2, GameState.screenHeight / 2 - 14 + j * 14 - 4, Graphics.HCENTER|Graphics.TOP);
                        j++;
                    }
                } else {
                    j = 0;
                    while (j < 3) {
                        textDrawer.drawText(g, strings[3 + j], GameState.screenWidth / 2, GameState.screenHeight / 2 - 14 + j * 14 - 4, Graphics.HCENTER|Graphics.TOP);
                        j++;
                    }
                }
            }
            // 28 shows strings 15 to 17.
            if (GameState.hasTool) {
                GameState.hasTool = false;
                drawPanel(g, GameState.screenWidth / 2 - 80, GameState.screenHeight / 2 - 30, 160, 60);
                j = 0;
                while (j < 3) {
                    textDrawer.drawText(g, strings[15 + j], GameState.screenWidth / 2, GameState.screenHeight / 2 - 14 + j * 14 - 4, Graphics.HCENTER|Graphics.TOP);
                    j++;
                }
            }
            GameState.hasMarket = false;
            return;
        }
        // 24 is a new game, 25 loads the save, and 26 returns to the state kept in returnState.
        if (GameState.gold == 24) {
            // 24 and 25 set up the game data; 26 keeps it as it was.
            resetGame();
        } else if (GameState.gold == 25) {
            util.loadGame(false);
        }
        GameState.hasMarket = true;
        GameState.debugMode = true;
        if (GameState.gold != 24 && GameState.gold != 25) {
            if (GameState.gold == 26) {
                GameState.gold = GameState.returnState;
            }
        } else {
            GameState.flashTimer = 0;
            GameState.scrollX = 0;
            GameState.animFrame = 0;
            // A new game always opens on 47. Tutorial phases use the shorter timer value and clear
            // debugMode, so the first frame waits for the timer.
            if (GameState.gold == 24) {
                GameState.gold = 47;
                if (GameState.lastChoice == -1) {
                    util.resetTimer(1000L);
                } else {
                    util.resetTimer(100L);
                    GameState.debugMode = false;
                }
            } else {
                GameState.gold = 40;
            }
        }
        // Title images are freed and the play images loaded, plus the set for the state being
        // resumed, so state 26 can return to any play screen.
        clearTitleImages();
        clearHudImages();
        loadTileImages();
        loadHomeImages();
        if (GameState.gold >= 50 && GameState.gold < 60) {
            loadStoreImages();
        } else if (GameState.gold >= 60 && GameState.gold < 70) {
            loadFarmImages();
            util.resetTimer(500L);
        } else if (GameState.gold >= 70 && GameState.gold < 80) {
            loadTownImages();
        } else if (GameState.gold >= 80 && GameState.gold < 90) {
            loadTownImages();
            loadShopImages();
        } else if (GameState.gold >= 90 && GameState.gold < 120) {
            loadTownImages();
            loadAgencyImages();
        } else if (GameState.gold >= 300 && GameState.gold < 310) {
            loadTownImages();
            loadBoyImages();
        }
        loadItemImages();
        // A game in a tutorial phase needs hungerLevels for copyBoard and faceImage for the dialog
        // box.
        try {
            if (GameState.lastChoice != -1) {
                GameState.hungerLevels = new short[50];
                faceImage = Image.createImage("/img/farmer_face.png");
            }
        } catch (Exception e) {}
        resetMenuCursor();
        GameState.weather = -1;
    }
    /**
     * Overlay menu of six entries, labels 6, 7, 2, 8, 9 and 5, highlighting GameState.overlayCursor.
     * Entry 3 adds label 10 when soundSetting is 1 and label 11 otherwise. Rows sit 19 pixels
     * apart above the 30-pixel bottom bar.
     */
    public void drawMenuList(Graphics g) {
        int[] labelIds = new int[] {6, 7, 2, 8, 9, 5};
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        i = 0;
        while (i < labelIds.length) {
            // Row i sits at screenHeight - 19 × (6 - i) - 30, so row 0 is 144 pixels and row 5 is
            // 49 pixels above the bottom.
            g.drawImage(icons[GameState.overlayCursor == i ? 1 : 2], 0, GameState.screenHeight - 19 * (6 - i) - 30, Graphics.TOP|Graphics.LEFT);
            util.drawNumberLeft(g, icons[0], 10, GameState.screenHeight - 19 * (6 - i) + 6 - 30, i + 1, Graphics.TOP|Graphics.LEFT);
            g.setColor(GameState.overlayCursor == i ? 0xff : 0);
            if (i == 3) {
                textDrawer.drawText(g, new StringBuffer().append(labels[labelIds[i]]).append("  ").append(GameState.soundSetting == 1 ? labels[10] : labels[11]).toString(), 17, GameState.screenHeight - 19 * (6 - i) + 3 - 30, Graphics.TOP|Graphics.LEFT);
            } else {
                textDrawer.drawText(g, labels[labelIds[i]], 17, GameState.screenHeight - 19 * (6 - i) + 3 - 30, Graphics.TOP|Graphics.LEFT);
            }
            i++;
        }
    }
    /**
     * Draws the menu strip: count numbered cells 14 pixels apart from x + 5 on a plate cut from
     * icons[1], with the selected cell highlighted. Below them go the selected number and
     * labels[labelIndex]. Seven cells span 98 pixels.
     */
    public void drawSlotRow(Graphics g, int x, int y, int selected, int labelIndex, int count) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.drawImage(icons[1], x, y + 12, Graphics.TOP|Graphics.LEFT);
        // When the strip starts left of screenWidth - 90, a second cut extends the plate to the
        // right edge.
        if (x < GameState.screenWidth - 90) {
            util.drawClippedImage(g, icons[1], x + 94, y + 12, 10, 0, GameState.screenWidth - 90 - x, 19, 0, 0);
        }
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        for (int n = 0; n < count; n++) {
            g.setColor(0x853500);
            g.fillRect(x + 5 + 1 + n * 14, y, 13, 11);
            g.fillRect(x + 5 + n * 14, y + 1, 15, 11);
            g.setColor(0x9D8D82);
            g.fillRect(x + 5 + 1 + n * 14, y + 1, 13, 11);
            if (n == selected) {
                util.drawClippedImage(g, icons[1], x + 5 + 1 + n * 14, y, 9, 0, 13, 13, 0, 0);
            }
            util.drawNumberLeft(g, icons[0], x + 14 + n * 14, y + 3, n + 1, Graphics.TOP|Graphics.LEFT);
        }
        util.drawNumberLeft(g, icons[0], x + 11, y + 18, selected + 1, Graphics.TOP|Graphics.LEFT);
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0);
        textDrawer.drawText(g, labels[labelIndex], x + 20, y + 16, Graphics.TOP|Graphics.LEFT);
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }
    /**
     * Title menu row: the plate is icons[1] when enabled and icons[2] otherwise, the text is blue
     * (0xff) or black, and the entry number sits at its left.
     */
    public void drawMenuItem(Graphics g, int x, int y, boolean enabled, int labelIndex, int numberValue) {
        g.drawImage(icons[(enabled ? 1 : 2)], x, y, Graphics.TOP|Graphics.LEFT);
        g.setColor((enabled ? 0xff : 0));
        textDrawer.drawText(g, labels[labelIndex], x + 15, y + 5 - 1, Graphics.TOP|Graphics.LEFT);
        util.drawNumberLeft(g, icons[0], x + 10, y + 5 + 2, numberValue, Graphics.TOP|Graphics.LEFT);
    }
    /**
     * The same row without its plate, used inside a panel.
     */
    public void drawMenuItemSmall(Graphics g, int x, int y, boolean enabled, int labelIndex, int numberValue) {
        g.setColor((enabled ? 0xff : 0));
        textDrawer.drawText(g, labels[labelIndex], x + 15, y - 1, Graphics.TOP|Graphics.LEFT);
        util.drawNumberLeft(g, icons[0], x + 10, y + 2, numberValue, Graphics.TOP|Graphics.LEFT);
    }
    /**
     * Panels come only in fixed sizes: height rounds up to 40, 55, 60, 80, 120 or 140 and width to
     * 120 or 160, so 100 by 70 draws as 120 by 80. The left half is cut from the left of icons[1]
     * and the right half from 98 - width / 2, so icons[1] must be at least 98 pixels wide. The
     * middle repeats in 10-pixel strips.
     */
    public void drawPanel(Graphics g, int x, int y, int panelWidth, int panelHeight) {
        if (panelHeight <= 40) {
            panelHeight = 40;
        } else {
            if (panelHeight <= 55) {
                panelHeight = 55;
            } else {
                if (panelHeight <= 60) {
                    panelHeight = 60;
                } else {
                    if (panelHeight <= 80) {
                        panelHeight = 80;
                    } else {
                        if (panelHeight <= 120) {
                            panelHeight = 120;
                        } else {
                            panelHeight = 140;
                        }
                    }
                }
            }
        }
        if (panelWidth <= 120) {
            panelWidth = 120;
        } else {
            panelWidth = 160;
        }
        util.setClipRect(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
        util.drawClippedImage(g, icons[1], x, y, 0, 0, panelWidth / 2, 5, 0, 0);
        util.drawClippedImage(g, icons[1], x, y + panelHeight - 5, 0, 14, panelWidth / 2, 5, 0, 0);
        util.drawClippedImage(g, icons[1], x + panelWidth / 2, y, 98 - panelWidth / 2, 0, panelWidth / 2, 5, 0, 0);
        util.drawClippedImage(g, icons[1], x + panelWidth / 2, y + panelHeight - 5, 98 - panelWidth / 2, 14, panelWidth / 2, 5, 0, 0);
        for (int row = 5; row < panelHeight - 5; row += 10) {
            util.drawClippedImage(g, icons[1], x, y + row, 0, 5, panelWidth / 2, 10, 0, 0);
            util.drawClippedImage(g, icons[1], x + panelWidth / 2, y + row, 98 - panelWidth / 2, 5, panelWidth / 2, 10, 0, 0);
        }
        util.setClipRect(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
    }
    /**
     * money stays between 0 and 999999999; the status bar shows at most 99999999.
     */
    public void addMoney(int value) {
        GameState.money += value;
        if (GameState.money > 999999999) {
            GameState.money = 999999999;
        } else {
            if (GameState.money < 0) {
                GameState.money = 0;
            }
        }
    }
    /**
     * reputation stays within 10 to 1000; 1000 fills its bar in the stats panel.
     */
    public void addReputation(int value) {
        GameState.reputation += value;
        if (GameState.reputation > 1000) {
            GameState.reputation = 1000;
        } else {
            if (GameState.reputation < 10) {
                GameState.reputation = 10;
            }
        }
    }
    /**
     * skill stays within 100 to 10000.
     */
    public void addSkill(int value) {
        GameState.skill += value;
        if (GameState.skill > 10000) {
            GameState.skill = 10000;
        } else {
            if (GameState.skill < 100) {
                GameState.skill = 100;
            }
        }
    }
    /**
     * friendship stays within 100 to 10000.
     */
    public void addFriendship(int value) {
        GameState.friendship += value;
        if (GameState.friendship > 10000) {
            GameState.friendship = 10000;
        } else {
            if (GameState.friendship < 100) {
                GameState.friendship = 100;
            }
        }
    }
    /**
     * Only a lower bound of 0 is kept; stamina has no cap here.
     */
    public void addStamina(int value) {
        GameState.stamina += value;
        if (GameState.stamina < 0) {
            GameState.stamina = 0;
        }
    }
    /**
     * Snapshot of the tutorial farm: the 48 cells of page 0 and the first two item bar cells go
     * into hungerLevels, which must hold 50 entries.
     */
    void copyBoard() {
        i = 0;
        while (i < 48) {
            GameState.hungerLevels[i] = GameState.cropTypes[0][i];
            i++;
        }
        GameState.hungerLevels[48] = GameState.animalAges[0];
        GameState.hungerLevels[49] = GameState.animalAges[1];
    }
    /**
     * Levels above 3 pay full price, 2 and 3 pay 99 percent, and lower levels 98 percent, rounded
     * down; 1000 at level 1 gives 980. price times 99 must fit in an int.
     */
    int discountPrice(int level, int price) {
        if (level > 3) {
            return price;
        } else {
            if (level > 1) {
                return (price * 99)/ 100;
            } else {
                return (price * 98)/ 100;
            }
        }
    }
    /**
     * Price of a slot on a day. Without a trend covering the day, it is fieldGrid's value. Inside
     * a trend it starts from fieldGrid on the trend's first day and adds the step, or takes it
     * away for a falling trend, once for each day from the start through day. A start of 700 on
     * day 10 with a rising step of 60 gives 760 on day 10 and 880 on day 12.
     */
    int interpolatePrice(int slotIndex, int day) {
        int k = -1;
        for (int j = 0;j < 2; j++) {
            // barnGrid[j][0] % 50 strips the falling mark so crop ids can be compared; an unused
            // record at -1 never matches.
            if (GameState.unlockedSlots[slotIndex] == GameState.barnGrid[j][0] % 50) {
                if (day >= GameState.barnGrid[j][3] && day < GameState.barnGrid[j][3] + GameState.barnGrid[j][1]) {
                    k = j;
                    break;
                }
            }
        }
        if (k == -1) {
            return (GameState.fieldGrid[slotIndex][day]);
        } else {
            int totalValue = GameState.fieldGrid[slotIndex][GameState.barnGrid[k][3]];
            for (int i = GameState.barnGrid[k][3]; i <= day; i++) {
                if (GameState.barnGrid[k][0] >= 50) {
                    totalValue -= GameState.barnGrid[k][2];
                } else {
                    totalValue += GameState.barnGrid[k][2];
                }
            }
            return totalValue;
        }
    }
    /**
     * Bottom strip of 10 cells: tools in the top row, animalAges entries in the second. showAll
     * redraws everything; otherwise only cell cellIndex is drawn, with 5 to 9 meaning the
     * second row. Skipped in odd tutorial phases on screens under 190 pixels.
     */
    public void drawItemBar(Graphics g, boolean showAll, int cellIndex) {
        util.setClipRect(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
        if (GameState.lastChoice >= 0 && GameState.lastChoice%2 == 1 && GameState.screenHeight < 190) {
            return;
        }
        if (showAll) {
            g.setColor(0xFFDB00);
            g.fillRect(1, GameState.screenHeight - 30 - 46 + 7, GameState.screenWidth - 2, 38);
            g.setColor(0xffffff);
            g.drawLine(0, GameState.screenHeight - 30 - 46 + 7, 0, GameState.screenHeight - 30 - 46 + 7 + 38);
            g.setColor(0xFF9200);
            g.drawLine(1, GameState.screenHeight - 30 - 46 + 7 + 38, 176, GameState.screenHeight - 30 - 46 + 7 + 38);
            g.drawLine(GameState.screenWidth - 1, GameState.screenHeight - 30 - 46 + 7, 175, GameState.screenHeight - 30 - 46 + 7 + 38);
            drawStatusBar(g, true, true);
        }
        i = 0;
        while (i < 10) {
            if (showAll || i == cellIndex) {
                // Cell colour: green for the cell in flashTimer, grey for cell 3 after event 8 was
                // declined, and orange otherwise. Cell i sits at x 6 + 21 × (i % 5), in the second
                // row for 5 to 9.
                g.setColor(i == GameState.flashTimer ? 0x009200 : (GameState.inventoryCounts[7] == 1 && i == 3 ? 0xB6B6AB : 0xFF9200));
                g.fillRect(6 + i%5 * 21, GameState.screenHeight - 30 - 38 + i/5 * 18, 17, 17);
            }
            i++;
        }
        i = 0;
        while (i < 5) {
            if (showAll || i == cellIndex) {
                util.setClipRect(g, 7 + i * 21, GameState.screenHeight - 30 - 38 + 1, 15, 15);
                // Tool i shows frame animalSlots[i][toolLevels[i]] of tiles[0], at 15 pixels per
                // frame.
                g.drawImage(tiles[0], 7 + i * 21 - GameState.animalSlots[i][GameState.toolLevels[i]] * 15, GameState.screenHeight - 30 - 38 + 1, Graphics.TOP|Graphics.LEFT);
            }
            i++;
        }
        i = 0;
        while (i < 5) {
            if ((showAll || i == cellIndex - 5) && GameState.animalAges[i] != 0) {
                // Item cells by hundreds: 800 and up take their frame from the thousands digit of
                // the item's priceTable entry, 700s use frame id - 17, 600s id - 11 and 500s the
                // id itself. Crops use tiles[1] or tiles[2] as in the price list, so 415 from
                // event 19 shows frame 6 of tiles[2].
                if (GameState.animalAges[i] >= 800) {
                    util.setClipRect(g, 8 + i * 21, GameState.screenHeight - 29 - 38 + 19, 13, 13);
                    g.drawImage(itemImages[3], 8 + i * 21 - GameState.priceTable[GameState.animalAges[i]%100]/1000 % 10 * 13, GameState.screenHeight - 29 - 38 + 19, Graphics.TOP|Graphics.LEFT);
                } else if (GameState.animalAges[i] >= 700) {
                    util.setClipRect(g, 8 + i * 21, GameState.screenHeight - 29 - 38 + 19, 13, 13);
                    g.drawImage(itemImages[2], 8 + i * 21 - (GameState.animalAges[i]%100 - 11 - 6) * 13, GameState.screenHeight - 29 - 38 + 19, Graphics.TOP|Graphics.LEFT);
                } else if (GameState.animalAges[i] >= 600) {
                    util.setClipRect(g, 8 + i * 21, GameState.screenHeight - 29 - 38 + 19, 13, 13);
                    g.drawImage(itemImages[1], 8 + i * 21 - (GameState.animalAges[i]%100 - 11) * 13, GameState.screenHeight - 29 - 38 + 19, Graphics.TOP|Graphics.LEFT);
                } else if (GameState.animalAges[i] >= 500) {
                    util.setClipRect(g, 8 + i * 21, GameState.screenHeight - 29 - 38 + 19, 13, 13);
                    g.drawImage(itemImages[0], 8 + i * 21 - GameState.animalAges[i]%100 * 13, GameState.screenHeight - 29 - 38 + 19, Graphics.TOP|Graphics.LEFT);
                } else {
                    util.setClipRect(g, 7 + i * 21, GameState.screenHeight - 30 - 38 + 19, 15, 15);
                    int frame = GameState.animalAges[i]%100;
                    if (frame >= 9) {
                        g.drawImage(tiles[2], 7 + i * 21 - (frame - 9) * 15, GameState.screenHeight - 30 - 38 + 19, Graphics.TOP|Graphics.LEFT);
                    } else {
                        g.drawImage(tiles[1], 7 + i * 21 - frame * 15, GameState.screenHeight - 30 - 38 + 19, Graphics.TOP|Graphics.LEFT);
                    }
                }
            }
            i++;
        }
        // In field, tool shop and item shop states the cells carry their key numbers: 1 to 5 on
        // the tools, and 6 to 9 and 0 on filled cells of the second row.
        if (GameState.gold >= 60 && GameState.gold < 67 || GameState.gold >= 80 && GameState.gold < 90 || GameState.gold >= 300 && GameState.gold < 310) {
            i = 0;
            while (i < 5) {
                util.drawNumberRight(g, icons[0], 4, 22 + i * 21, GameState.screenHeight - 30 - 38 + 17 - 7, i + 1, Graphics.TOP|Graphics.LEFT);
                i++;
            }
            i = 0;
            while (i < 5) {
                if (GameState.animalAges[i] != 0) {
                    util.drawNumberRight(g, icons[0], 4, 22 + i * 21, GameState.screenHeight - 30 - 38 + 18 + 17 - 7, (6 + i) % 10, Graphics.TOP|Graphics.LEFT);
                }
                i++;
            }
            // A partial update in field states below 67 asks for a repaint of the bar area only.
            if (GameState.gold < 67 && !showAll) {
                repaint(1, GameState.screenHeight - 30 - 46 + 7, GameState.screenWidth - 2, 38);
            }
        }
        drawBottomBar(g);
    }
    /**
     * Bottom 30 pixels in yellow. The left piece of icons[4] shows outside the overlay and the
     * tutorial. The right piece shows on 41, 44 and 48 and on play states 50 to 119 and 300 to
     * 309, outside the tutorial.
     */
    void drawBottomBar(Graphics g) {
        g.setColor(0xFFEC00);
        g.fillRect(0, GameState.screenHeight - 30, GameState.screenWidth, 30);
        if (!GameState.hasEvent && GameState.lastChoice == -1) {
            util.drawClippedImage(g, icons[4], 2, GameState.screenHeight - 28, 6, 0, 24, 7, 0, 0);
        }
        if (GameState.gold >= 40 && GameState.gold < 50 && GameState.lastChoice == -1) {
            if (GameState.gold == 41 || GameState.gold == 48 || GameState.gold == 44) {
                util.drawClippedImage(g, icons[4], GameState.screenWidth - 32 + 6, GameState.screenHeight - 28, 36, 0, 25, 7, 0, 0);
            }
        } else {
            if (GameState.gold >= 50 && GameState.gold < 120 && GameState.lastChoice == -1) {
                util.drawClippedImage(g, icons[4], GameState.screenWidth - 32 + 6, GameState.screenHeight - 28, 36, 0, 25, 7, 0, 0);
            } else {
                if (GameState.gold >= 300 && GameState.gold < 310 && GameState.lastChoice == -1) {
                    util.drawClippedImage(g, icons[4], GameState.screenWidth - 32 + 6, GameState.screenHeight - 28, 36, 0, 25, 7, 0, 0);
                }
            }
        }
    }
    /**
     * Puts the cursor on entry 0 and rebuilds buildingSlots for the state. Page lists (41 to 43)
     * place pages at x 19 + 15 * i with label 34, followed by the back entry. States 60 to 69 list
     * the other pages from x 4 plus four fixed entries; fieldCount 3 with scrollX 1 fills rows 0
     * to 5. From 80 up, only labels change and the previous x values remain.
     */
    public void resetMenuCursor() {
        GameState.fadeLevel = 0;
        GameState.dialogIndex = 0;
        if (GameState.gold != 40 && (GameState.gold < 44 || GameState.gold > 48)) {
            if (GameState.gold >= 41 && GameState.gold <= 43) {
                i = 0;
                while (i < GameState.fieldCount) {
                    GameState.buildingSlots[i][0] = 19 + i * 15;
                    GameState.buildingSlots[i][1] = 34;
                    i++;
                }
                GameState.buildingSlots[GameState.fieldCount][0] = 19 + GameState.fieldCount * 15;
                GameState.buildingSlots[GameState.fieldCount][1] = 19;
                return;
            }
            if (GameState.gold >= 60 && GameState.gold < 70) {
                i = 0;
                j = 0;
                while (i < GameState.fieldCount) {
                    if (i != GameState.scrollX) {
                        GameState.buildingSlots[j][0] = 4 + j * 15;
                        GameState.buildingSlots[j][1] = 34;
                        j++;
                    }
                    i++;
                }
                i = 0;
                while (i < 4) {
                    GameState.buildingSlots[j][0] = 4 + j * 15;
                    GameState.buildingSlots[j][1] = (i == 0 ? 26 : (i == 1 ? 14 : (i == 2 ? 12 : 19)));
                    j++;
                    i++;
                }
                return;
            }
            if (GameState.gold >= 70 && GameState.gold < 80) {
                GameState.buildingSlots[0][0] = 4;
                GameState.buildingSlots[1][0] = 19;
                GameState.buildingSlots[2][0] = 34;
                GameState.buildingSlots[3][0] = 49;
                GameState.buildingSlots[0][1] = 23;
                GameState.buildingSlots[1][1] = 24;
                GameState.buildingSlots[2][1] = 25;
                GameState.buildingSlots[3][1] = 26;
            } else if (GameState.gold >= 80 && GameState.gold < 90) {
                GameState.buildingSlots[0][1] = 27;
                GameState.buildingSlots[1][1] = 28;
                GameState.buildingSlots[2][1] = 30;
                GameState.buildingSlots[3][1] = 29;
            } else if (GameState.gold >= 300) {
                GameState.buildingSlots[0][1] = 27;
                GameState.buildingSlots[1][1] = 28;
                GameState.buildingSlots[2][1] = 29;
            } else if (GameState.gold >= 90 && GameState.gold < 120) {
                GameState.buildingSlots[0][1] = 31;
                GameState.buildingSlots[1][1] = 32;
                GameState.buildingSlots[2][1] = 33;
                GameState.buildingSlots[3][1] = 29;
            }
        } else {
            GameState.buildingSlots[0][0] = 4;
            GameState.buildingSlots[0][1] = 13;
            GameState.buildingSlots[1][0] = 19;
            GameState.buildingSlots[1][1] = 12;
            GameState.buildingSlots[2][0] = 34;
            GameState.buildingSlots[2][1] = 14;
            GameState.buildingSlots[3][0] = 49;
            GameState.buildingSlots[3][1] = 15;
            // With saveMode not 0, the home menu gains label 16 at entry 4. That pushes the
            // day and price entries to 5 and 6, matching the selection handling in updateHome.
            if (GameState.saveMode == 0) {
                GameState.buildingSlots[4][0] = 64;
                GameState.buildingSlots[4][1] = 17;
                GameState.buildingSlots[5][0] = 80;
                GameState.buildingSlots[5][1] = 18;
            } else {
                GameState.buildingSlots[4][0] = 64;
                GameState.buildingSlots[4][1] = 16;
                GameState.buildingSlots[5][0] = 80;
                GameState.buildingSlots[5][1] = 17;
                GameState.buildingSlots[6][0] = 96;
                GameState.buildingSlots[6][1] = 18;
            }
        }
    }
    /**
     * Skipped during odd tutorial phases. showStamina redraws stamina and showMoney the money.
     * When only one is drawn, its old digits are first painted over in the bar colour.
     */
    public void drawStatusBar(Graphics g, boolean showStamina, boolean showMoney) {
        util.setClipRect(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
        if (GameState.lastChoice >= 0 && (GameState.lastChoice%2 == 1)) {
            return;
        }
        if (showStamina && showMoney) {
            g.drawImage(tiles[3], GameState.screenWidth - 65, GameState.screenHeight - 30 - 38, Graphics.TOP|Graphics.LEFT);
        }
        g.setColor(0xB6DB00);
        if (showStamina && !showMoney) {
            g.fillRect(GameState.screenWidth - 28, GameState.screenHeight - 30 - 46 + 15, 20, 7);
        }
        if (!showStamina && showMoney) {
            g.fillRect(GameState.screenWidth - 48, GameState.screenHeight - 30 - 46 + 30, 40, 7);
        }
        if (showStamina) {
            util.drawNumberRight(g, icons[0], 4, GameState.screenWidth - 12, GameState.screenHeight - 30 - 46 + 15, GameState.stamina, Graphics.TOP|Graphics.LEFT);
        }
        if (showMoney) {
            int money = GameState.money;
            // At most eight digits fit in the money field.
            if (money > 99999999) {
                money = 99999999;
            }
            util.drawNumberRight(g, icons[0], 4, GameState.screenWidth - 12, GameState.screenHeight - 30 - 46 + 30, money, Graphics.TOP|Graphics.LEFT);
        }
        // In field states the changed part is repainted at once, unless a full redraw is already
        // coming.
        if (GameState.gold >= 60 && GameState.gold < 67 && !GameState.hasMarket) {
            repaint(GameState.screenWidth - 48, GameState.screenHeight - 30 - 46 + 15, 40, 7);
        }
    }
    /**
     * The 170-pixel bar is painted white over the spent part. fieldCount 1 (80000 when full) with
     * daylight 40000 leaves 85 pixels, and the white fills from x 88.
     */
    public void drawDaylightBar(Graphics g, boolean showAll) {
        util.setClipRect(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
        g.drawImage(tiles[4], 0, GameState.screenHeight - 76, Graphics.TOP|Graphics.LEFT);
        g.setColor(0xffffff);
        g.fillRect(3 + GameState.daylight * 170 / (60000 + GameState.fieldCount * 20000), GameState.screenHeight - 76 + 3, 170 - GameState.daylight * 170 / (60000 + GameState.fieldCount * 20000), 3);
        if (GameState.gold >= 60 && GameState.gold < 67 && !showAll) {
            repaint(0, GameState.screenHeight - 76, GameState.screenWidth, 7);
        }
    }
    /**
     * Small panel at the top right, 60 by 40 at screenWidth - 57, with a year label and number,
     * the season picture, and a day label and number, all cut from tiles[6]. Callers pass the year
     * and day one-based.
     */
    public void drawCalendar(Graphics g, int x, int y, int year, int seasonIndex, int day) {
        int panelHeight = 40;
        int panelWidth = 60;
        int panelX = GameState.screenWidth - 57;
        int panelY = 5;
        util.setClipRect(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
        util.drawClippedImage(g, icons[1], panelX, panelY, 0, 0, panelWidth / 2, 5, 0, 0);
        util.drawClippedImage(g, icons[1], panelX, panelY + panelHeight - 5, 0, 14, panelWidth / 2, 5, 0, 0);
        util.drawClippedImage(g, icons[1], panelX + panelWidth / 2, panelY, 98 - panelWidth / 2, 0, panelWidth / 2, 5, 0, 0);
        util.drawClippedImage(g, icons[1], panelX + panelWidth / 2, panelY + panelHeight - 5, 98 - panelWidth / 2, 14, panelWidth / 2, 5, 0, 0);
        for (int row = 5; row < panelHeight - 5; row += 10) {
            util.drawClippedImage(g, icons[1], panelX, panelY + row, 0, 5, panelWidth / 2, 10, 0, 0);
            util.drawClippedImage(g, icons[1], panelX + panelWidth / 2, panelY + row, 98 - panelWidth / 2, 5, panelWidth / 2, 10, 0, 0);
        }
        // tiles[6] is cut in 3-pixel units; the season picture starts at seasonIndex * 42 and is 42
        // pixels wide.
        util.drawClippedImage(g, tiles[6], panelX + 3 * 4, 6 + panelY + 0, 67 * 3, 0, 13 * 3, 9, 0, 0);
        util.drawClippedImage(g, tiles[6], panelX + 8, 6 + panelY + 10, seasonIndex * 14 * 3, 0, 14 * 3, 9, 0, 0);
        util.drawClippedImage(g, tiles[6], panelX + 14 + 3, 6 + panelY + 20, 56 * 3, 0, 11 * 3, 9, 0, 0);
        // Numbers go to backBuffer, which is also the target every caller passes as g.
        util.drawNumberLeft(backBuffer, icons[0], panelX + 10, 6 + panelY + 0, year, Graphics.TOP|Graphics.LEFT);
        util.drawNumberLeft(backBuffer, icons[0], panelX + 14, 6 + panelY + 20, day, Graphics.TOP|Graphics.LEFT);
        util.setClipRect(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
    }
    void onBoundary(int value) {}
    /**
     * Goods names start at itemNames[16]; crop names start at itemNames[0].
     */
    String getGoodsName(int index) {
        return itemNames[16 + index];
    }
    String getItemName(int index) {
        return itemNames[index];
    }
    /**
     * Ending texts are read from the data named e followed by the ending number.
     */
    String[] loadEndingText(int index) {
        return util.readDataLines(new StringBuffer().append("e").append(index).toString());
    }
    /**
     * Builds the lines for a message code. 200 to 214 and 300 to 314 make three lines from a crop
     * name and fixed strings, for rising and falling trends. Codes 90 to 93 share one text, as do
     * 94 to 97, and any other code is read from the data named by its number.
     */
    String[] buildMessageLines(int code) {
        if (code >= 200 && code <= 200 + 14) {
            return new String[] {new StringBuffer().append(getItemName(code - 200)).append("").toString(), strings[44], strings[45]};
        } else {
            if (code >= 300 && code <= 300 + 14) {
                return new String[] {new StringBuffer().append(getItemName(code - 300)).append("").toString(), strings[46], strings[47]};
            } else {
                if (code >= 90 && code <= 93) {
                    code = 90;
                } else {
                    if (code >= 94 && code <= 97) {
                        code = 94;
                    }
                }
            }
        }
        return util.readDataLines(new StringBuffer().append("").append(code).toString());
    }
    /**
     * Goes straight to the home menu with its images, a fresh cursor and a full redraw.
     */
    public void enterHome() {
        GameState.gold = 40;
        GameState.hasMarket = true;
        resetMenuCursor();
        GameState.weather = -1;
        GameState.debugMode = true;
        loadHomeImages();
    }
    /**
     * animFrame carries the ending number, and the scroll count hitCount starts at 0. The home and
     * HUD sets are freed to make room for the ending pictures.
     */
    public void startEnding(int n) {
        GameState.animFrame = n;
        GameState.gold = 120;
        GameState.hasMarket = true;
        GameState.hitCount = 0;
        util.resetTimer(350L);
        soundPlayer.playTrack(2);
        clearHudImages();
        clearHomeImages();
        loadEndingImages(n);
        lines = loadEndingText(n);
        GameState.selectionRow = lines.length;
        GameState.weather = -1;
    }
    /**
     * Three stages: 120 scrolls the text up 4 pixels a frame, 121 waits, and 122 shows the closing
     * pictures until a key returns to the title.
     */
    public void drawEnding(Graphics g) {
        if (GameState.gold == 120) {
            // Line i sits at 189 + 13 × i - 4 × hitCount, and the scroll stops when the point
            // below the last line reaches 73. Ten lines start that point at 319, so 62 frames
            // bring it to 71.
            if (189 + GameState.selectionRow * 13 - GameState.hitCount * 4 > 73) {
                GameState.hitCount++;
                GameState.hasHarvest = true;
                if (189 + GameState.selectionRow * 13 - GameState.hitCount * 4 <= 73) {
                    GameState.gold = 121;
                    util.resetTimer(350L);
                    GameState.hitCount = 15;
                    GameState.hasHarvest = false;
                    GameState.hasAnimal = true;
                    GameState.hasTool = true;
                }
            }
            GameState.weather = -1;
        } else {
            if (GameState.gold == 121) {
                // In 121 the wait counts hitCount from 15 to 28. Select or 18 sets it to 27, so
                // the same step reaches 28 and moves to 122.
                if (GameState.weather == 11 || GameState.weather == 18) {
                    GameState.hitCount = 27;
                }
                if (GameState.hitCount < 28) {
                    GameState.hitCount++;
                    GameState.hasAnimal = true;
                    if (GameState.hitCount == 28) {
                        GameState.gold = 122;
                        GameState.hasAnimal = false;
                        GameState.hasShop = true;
                    }
                }
                GameState.weather = -1;
            } else {
                if (GameState.gold == 122) {
                    // A key in 122 deletes the save through returnToTitle and returns to the title
                    // menu.
                    if (GameState.weather == 11 || GameState.weather == 18) {
                        GameState.weather = -1;
                        clearHudImages();
                        i = 0;
                        while (i < GameState.selectionRow) {
                            lines[i] = null;
                            i++;
                        }
                        System.gc();
                        returnToTitle(false);
                        util.setClipRect(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
                        return;
                    }
                    GameState.weather = -1;
                }
            }
        }
        if (GameState.hasMarket) {
            GameState.hasMarket = false;
            GameState.hasHarvest = false;
            GameState.hasAnimal = false;
            GameState.hasTool = false;
            GameState.hasShop = false;
            if (GameState.gold == 120) {
                g.setColor(0xFFEC00);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.drawImage(hudImages[0], 30, 20, Graphics.TOP|Graphics.LEFT);
                GameState.hasHarvest = true;
            } else {
                if (GameState.gold == 121) {
                    GameState.hasAnimal = true;
                    GameState.hasTool = true;
                } else {
                    if (GameState.gold == 122) {
                        GameState.hasShop = true;
                    }
                }
            }
        }
        if (GameState.hasHarvest) {
            GameState.hasHarvest = false;
            // Text is clipped to the area below 76 so the ending picture above stays, and each
            // line is drawn only between 73 and 5 pixels above the bottom.
            util.setClipRect(g, 0, 76, GameState.screenWidth, GameState.screenHeight - 76);
            g.setColor(0xFFEC00);
            g.fillRect(0, 76, GameState.screenWidth, GameState.screenHeight - 76);
            g.setColor(0xffffff);
            i = 0;
            while (i < GameState.selectionRow) {
                j = 189 + i * 13 - GameState.hitCount * 4;
                if (j > 73 && j < GameState.screenHeight - 5) {
                    textDrawer.drawText(g, lines[i], GameState.screenWidth / 2, j, Graphics.HCENTER|Graphics.TOP);
                }
                i++;
            }
        }
        if (GameState.hasAnimal) {
            GameState.hasAnimal = false;
            GameState.hasTool = false;
        }
        if (GameState.hasShop) {
            GameState.hasShop = false;
            g.drawImage(hudImages[2], GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.HCENTER|Graphics.TOP);
            g.drawImage(hudImages[1], GameState.screenWidth / 2, GameState.screenHeight - 30, Graphics.HCENTER|Graphics.TOP);
        }
    }
    public void drawSplash(Graphics g) {
        if (GameState.weather > 0) {
            splashTicks = 999;
        } else {
            splashTicks++;
        }
        if (splashTicks < 999) {
            util.setClipRect(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
            g.drawImage(titleImages[0], GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.VCENTER|Graphics.HCENTER);
            // The prompt shows on four of every six frames, which makes it blink, and the count
            // wraps at 100.
            if (splashTicks%6 >= 2) {
                g.drawImage(hudImages[1], GameState.screenWidth / 2, GameState.screenHeight - 20, Graphics.VCENTER|Graphics.HCENTER);
            }
            if (splashTicks == 100) {
                splashTicks = 0;
            }
        } else {
            if (splashTicks == 999) {
                util.setClipRect(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
                g.drawImage(titleImages[0], GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.VCENTER|Graphics.HCENTER);
                g.drawImage(hudImages[1], GameState.screenWidth / 2, GameState.screenHeight - 20, Graphics.VCENTER|Graphics.HCENTER);
            } else {
                soundPlayer.playTrack(-1);
                GameState.gold = 20;
                GameState.hasMarket = true;
                GameState.hitCount = 0;
                GameState.weather = -1;
                GameState.debugMode = true;
                return;
            }
        }
        GameState.weather = -1;
        GameState.hasMarket = false;
    }
    /**
     * The first frame draws the logo, sets a timer value of 2000 and clears debugMode. The next
     * frame the timer allows moves on to the splash state 10.
     */
    public void drawLogo(Graphics g) {
        if (GameState.hasMarket) {
            soundPlayer.playTrack(0);
            GameState.hasMarket = false;
            util.setClipRect(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
            g.setColor(0xffffff);
            g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            g.drawImage(hudImages[0], GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.VCENTER|Graphics.HCENTER);
            GameState.debugMode = false;
            util.resetTimer(2000L);
        } else {
            GameState.weather = -1;
            GameState.introShown = true;
            hudImages[0] = null;
            GameState.gold = 10;
            GameState.hasMarket = true;
            util.resetTimer(350L);
            splashTicks = 0;
        }
    }
    /**
     * Input for the overlay menu opened by key 16. 16 and 18 act as key 1 and so resume play,
     * number keys pick and confirm an entry, up and down move the cursor, and left or right on
     * entry 3 switch the sound. On select, 0 resumes, 1 loads the save through 34, 2 opens help
     * and 3 switches the sound and calls util.saveSettings. 4 returns to the title menu and 5 asks
     * to exit.
     */
    public void updateOverlayMenu(Graphics g) {
        GameState.debugMode = false;
        if (GameState.weather == 16 || GameState.weather == 18) {
            GameState.weather = 1;
        }
        if (GameState.weather >= 1 && GameState.weather <= 6) {
            GameState.overlayCursor = GameState.weather - 1;
            GameState.weather = 11;
            // Picking entry 3 by number redraws the list first, so the highlight moves before the
            // sound is switched.
            if (GameState.overlayCursor == 3) {
                drawMenuList(g);
            }
        }
        if (!dialogOpen && GameState.weather != 11) {
            if (GameState.weather == 12 || GameState.weather == 13) {
                if (GameState.weather == 12) {
                    GameState.overlayCursor = (GameState.overlayCursor + 5) % 6;
                } else {
                    if (GameState.weather == 13) {
                        GameState.overlayCursor = (GameState.overlayCursor + 1) % 6;
                    }
                }
                drawMenuList(g);
            } else {
                if (GameState.overlayCursor == 3 && (GameState.weather == 14 || GameState.weather == 15)) {
                    if (GameState.weather == 14) {
                        GameState.soundSetting = (GameState.soundSetting + 1) % 2;
                    } else {
                        if (GameState.weather == 15) {
                            GameState.soundSetting = (GameState.soundSetting + 1) % 2;
                        }
                    }
                    soundPlayer.playTrack(3);
                    drawMenuList(g);
                } else {
                    if (GameState.weather == 19) {
                        drawMenuList(g);
                    }
                }
            }
        } else {
            if (dialogOpen) {
                dialogOpen = false;
                GameState.hasEvent = false;
                GameState.hasMarket = true;
            } else {
                if (GameState.overlayCursor == 0) {
                    GameState.hasEvent = false;
                    GameState.hasMarket = true;
                } else {
                    if (GameState.overlayCursor == 1) {
                        // When GameState.dirty is set, a warning panel (strings 15 to 17) shows
                        // instead of the load, and the next key closes it together with the
                        // overlay.
                        if (!GameState.dirty) {
                            GameState.hasEvent = false;
                            GameState.returnState = GameState.gold;
                            GameState.hitCount = 0;
                            GameState.weather = -1;
                            GameState.debugMode = true;
                            GameState.hasMarket = true;
                            GameState.gold = 34;
                            return;
                        }
                        dialogOpen = true;
                        drawPanel(g, GameState.screenWidth / 2 - 80, GameState.screenHeight / 2 - 30, 160, 60);
                        g.setColor(0);
                        j = 0;
                        while (j < 3) {
                            textDrawer.drawText(g, strings[15 + j], GameState.screenWidth / 2, GameState.screenHeight / 2 - 14 + j * 14 - 4, Graphics.HCENTER|Graphics.TOP);
                            j++;
                        }
                    } else {
                        if (GameState.overlayCursor == 2) {
                            GameState.hasEvent = false;
                            GameState.returnState = GameState.gold;
                            GameState.hitCount = 0;
                            GameState.weather = -1;
                            GameState.debugMode = true;
                            GameState.gold = 31;
                            // Help keeps the current lines in savedLines so state 31 can put them
                            // back, and the bottom bar strip is painted over in its plain colour.
                            savedLines = lines;
                            lines = buildMessageLines(100);
                            GameState.hasShop = true;
                            util.setClipRect(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
                            g.setColor(0xFFEC00);
                            g.fillRect(0, GameState.screenHeight - 30, GameState.screenWidth, 30);
                            g.setColor(0);
                            return;
                        } else {
                            if (GameState.overlayCursor == 3) {
                                GameState.soundSetting = (GameState.soundSetting + 1) % 2;
                                GameState.saveBuffer[0] = (byte) GameState.soundSetting;
                                util.saveSettings();
                                soundPlayer.playTrack(3);
                                drawMenuList(g);
                            } else {
                                // Entry 4 goes to the title menu as 21, saving first when
                                // saveMode is 0, and frees every play image set.
                                if (GameState.overlayCursor == 4) {
                                    GameState.hasEvent = false;
                                    GameState.hasMarket = true;
                                    GameState.returnState = GameState.gold;
                                    GameState.gold = 21;
                                    GameState.saveVersion = 1;
                                    GameState.hitCount = 0;
                                    if (GameState.saveMode == 0) {
                                        util.saveGame();
                                        saveExists = true;
                                    }
                                    clearTileImages();
                                    clearFarmImages();
                                    clearHomeImages();
                                    clearItemImages();
                                    clearStoreImages();
                                    clearTownImages();
                                    clearHudImages();
                                    loadTitleImage();
                                    GameState.weather = -1;
                                    GameState.debugMode = true;
                                    util.setClipRect(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
                                    return;
                                } else {
                                    // Entry 5 opens the exit confirm, saving first when
                                    // saveMode is 0.
                                    if (GameState.overlayCursor == 5) {
                                        GameState.returnState = GameState.gold;
                                        GameState.hasEvent = false;
                                        GameState.hasMarket = true;
                                        GameState.debugMode = true;
                                        GameState.gold = 23;
                                        GameState.hitCount = 0;
                                        if (GameState.saveMode == 0) {
                                            util.saveGame();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        GameState.weather = -1;
        if (!GameState.hasMarket) {
            return;
        }
    }
    /**
     * Leaves play for the title menu as if no save existed: the save is deleted, the intro and
     * overlay flags are cleared, and the home and HUD images are swapped for the title picture.
     */
    public void returnToTitle(boolean bool) {
        try {
            clearHomeImages();
            clearHudImages();
            loadTitleImage();
        } catch (Exception e) {
        }
        GameState.weather = -1;
        GameState.paused = false;
        GameState.hasEvent = false;
        GameState.introShown = false;
        util.deleteSaveGame();
        saveExists = false;
        GameState.gold = 20;
        GameState.hasMarket = true;
        // previousMenuIndex is set to saveVersion, so the menu highlights the entry last used.
        GameState.previousMenuIndex = GameState.saveVersion;
    }

    /**
     * Tutorial dialog: a white box with two lines from lines[firstLine], faceImage anchored by its
     * bottom right corner at the top of the box, and two icons[4] pieces under the box. lines must
     * reach firstLine + 1, and faceImage must be loaded.
     */
    public void drawDialogBox(Graphics g, int x, int y, int boxWidth, int boxHeight, int firstLine) {
        util.setClipRect(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0xDB9200);
        g.drawRect(x, y, boxWidth, boxHeight);
        g.setColor(0xffffff);
        g.fillRect(x + 1, y + 1, boxWidth - 1, boxHeight - 1);
        g.setColor(0x4949AA);
        textDrawer.drawText(g, lines[firstLine + 0], x + 5, y + 7, Graphics.TOP|Graphics.LEFT);
        textDrawer.drawText(g, lines[firstLine + 1], x + 5, y + 7 + 18, Graphics.TOP|Graphics.LEFT);
        g.drawImage(faceImage, boxWidth, y, Graphics.BOTTOM|Graphics.RIGHT);
        util.drawClippedImage(g, icons[4], x + 2, y + boxHeight + 1, 6, 7, 24, 7, 0, 0);
        util.drawClippedImage(g, icons[4], boxWidth - 33 + 8, y + boxHeight + 1, 37, 7, 24, 7, 0, 0);
    }
}
