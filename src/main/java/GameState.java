public class GameState {
    /**
     * Full-screen clip rectangle that the drawing helpers restore after clipping.
     */
    static int screenWidth = 176;
    static int screenHeight = 208;

    static boolean paused;
    /**
     * The screen state: 0 logo, 10 splash, 20-34 title and its screens, 40-49 home, 50-59 storage,
     * 60-69 field, 70-79 town, 80-89 tool shop, 90-119 agency, 120-122 ending, 300-309 item shop,
     * 400 pause banner.
     */
    static int gold;
    /**
     * The pending key command set by FarmCanvas.keyPressed: -1 none, otherwise 1 to 18.
     */
    static int weather = -1;
    /**
     * The state to return to; overlayCursor is the overlay menu's cursor, 0 to 5.
     */
    static int returnState;
    static int overlayCursor;
    static boolean hasMarket;
    static boolean hasEvent;
    static boolean hasCoop;
    static boolean hasAnimal;
    static boolean hasBarn;
    static boolean hasCrop;
    static boolean hasHarvest;
    static boolean hasQuest;
    static boolean hasShop;
    static boolean hasTool;
    static boolean hasWater;
    static boolean closeDialog;
    static boolean showChart;
    static boolean introShown;
    static int previousMenuIndex;
    /**
     * The field's screen-wipe counter in the tutorial; -1 while no wipe runs.
     */
    static int dialogTimer = -1;
    static int saveVersion;
    static int previousReturnState;
    static int soundSetting;
    static int saveMode;
    static boolean dirty;

    static boolean debugMode = false;
    /**
     * 1136 bytes is exactly the size of the saveGame record layout.
     */
    static byte[] saveBuffer = new byte[1136];
    /**
     * Sound then save mode, as stored in FarmSetting.
     */
    static byte[] settingsBuffer = new byte[2];

    static int frameCount;
    /**
     * These arrays are null until assigned. saveGame and loadGame index them with fixed sizes:
     * toolLevels 5, animalAges 5, fieldGrid 6 x 30, barnGrid 2 x 4, storageCells 57, inventoryCounts
     * 19, bonusFlags 4, cropTypes and cropStages 4 x 48.
     */
    static byte[] toolLevels;
    static short[][] cropTypes;
    static byte[][] cropStages;
    static short[] animalAges;
    static int selectedItem;
    static byte[] inventoryCounts;
    static short[][] fieldGrid;
    static short[][] barnGrid;
    static short[] fieldTimers;
    static short[] storageCells;
    static byte[] unlockedSlots;
    static byte[] bonusFlags;


    static byte menuIndex;
    static byte subMenu;
    static byte cursorX;
    static byte playerLevel;
    static int saveStatus;

    static int reputation;
    static int skill;
    static int friendship;
    static int currentYear;
    static int currentSeason;
    static int currentDay;
    static int daylight;

    static long startTick;
    static long elapsedTicks;
    static long lastTick = 0L;
    static int fieldCount;
    static int scrollX;
    static int pageCount;
    static int selectionRow;
    static int selectionCol;
    static int tickCounter;
    static int animFrame;
    static int shakeOffset;
    static int fadeLevel;
    static int dialogIndex;
    static int dialogLength;
    static int lastChoice = -1;
    static int hitCount;
    static int flashTimer;
    static int spawnTimer;
    static int[][] buildingSlots;


    static int stamina;
    static int money;
    static int sellCount;
    static int buyCount;
    static byte storageLevel;
    static short[] hungerLevels;


    static byte[] emptyBytes = new byte[]{0, 0};

    /**
     * loadGame tests bit currentSeason of value / 100000000, and only for the first 15 entries.
     */
    static final int[] levelThresholds = new int[]{
            112003253,
            323906205,
            112003255,
            224906224,
            224906203,
            1013906184,
            425004356,
            412906203,
            912906255,
            234907245,
            134907246,
            434907246,
            334909356,
            1225007386,
            1225909336,
            1599000000,
    };

    final static int[] priceTable = new int[]{
            100120020,
            200190032,
            400200035,
            800260040,
            1520300045,
            820300042,
            220300042,
            1530350050,
            1530380052,
            240480070,
            1540600080,
            100120020,
            100191030,
            200252040,
            300423060,
            320954100,
            431255150,
            110100018,
            110151025,
            110182030,
            310323045,
            130404055,
            140805100,
            30900120,
            20751100,
            11202150,
            11453170,
            11903180,
            22003190,
            11454160,
            21754180,
            32004190,
    };

    /**
     * Minimum currentYear for each of the 15 entries loadGame scans. growTimes, waterTimes and
     * harvestTimes have the same 15 entries.
     */
    final static byte[] unlockLevels = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 1, 3, 2, 3, 4};
    final static byte[] growTimes = new byte[]{20, 80, 20, 80, 70, 50, 30, 60, 80, 80, 80, 60, 80, 30, 70};
    final static byte[] waterTimes = new byte[]{12, 16, 13, 14, 12, 14, 31, 10, 17, 18, 17, 15, 21, 24, 21};
    final static byte[] harvestTimes = new byte[]{6, 10, 6, 9, 9, 5, 4, 8, 13, 9, 9, 10, 13, 10, 13};
    final static byte[] eventIds = new byte[]{0, 2, 1, 2, 1};
    final static byte[][] animalSlots = new byte[][]{{0}, {1, 1, 2}, {3, 4}, {5, 5, 5}, {6, 7}};
}
