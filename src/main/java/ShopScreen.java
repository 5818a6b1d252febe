/*
 * Drives and draws the town menu, the tool shop, the item shop, the agency, the storage screen and
 * the field, all on the Graphics passed in for each frame. Each render method reads the pending
 * key from GameState.weather and changes the screen state in GameState.gold and the other shared
 * GameState fields. It then redraws only the parts whose flags are set (hasMarket, hasCrop,
 * hasAnimal, hasTool, hasShop, hasQuest, hasWater, hasHarvest) and clears those flags. renderTown
 * opens a shop or leaves, and the shops and the agency return to gold 70 on the back keys, while
 * the field menu opens the storage screen and the town. The instance int fields are scratch values
 * shared by the methods, so a helper call overwrites what a caller left in index, counter, price
 * and the others.
 */
import javax.microedition.lcdui.Graphics;

public class ShopScreen {
    /**
     * The owning canvas. Every image sheet, the text drawer, the sound player, the message arrays
     * and the shared drawing and money helpers used here are reached through it.
     */
    FarmCanvas game;
    /**
     * Starts false, so leaving the town menu or storage goes to the main menu until the field menu
     * sets it. Each exit that finds it true also clears it.
     */
    boolean returnToField = false;
    /**
     * Badge tier from computeTier. It is cached when the tool shop opens and recomputed at the end
     * of each applyChoice, so between those points it can lag behind friendship.
     */
    int tier;
    /**
     * color, whiteColor, index, counter, endRow, endCol, cellType, filledCount, price, offset and
     * span are scratch values shared by the methods below. A helper such as drawSlot,
     * drawStorageGrid or drawFieldCells overwrites what a caller left in them, so read each one
     * only right after setting it.
     */
    int color;
    int whiteColor;
    int index;
    int counter;
    /**
     * renderStorage sets endRow, endCol, whiteColor and color to the column and row range of a
     * sale. It reads them again several frames later, when the sale animation passes gold 53, to
     * clear the sold cells, so nothing run in between may change them.
     */
    int endRow;
    int endCol;
    int cellType;
    int filledCount;
    int price;
    int offset;
    int span;
    /**
     * 0 puts focus on the tab or panel row and 1 inside the chosen panel. renderTown sets it back
     * to 0 on every frame, so each shop opened from the town starts with focus on its tab row.
     */
    int mode = 0;
    /**
     * Outcome of the last action. It is chosen when a key is handled and read later, when the text
     * of a result panel is drawn. Values 1, 2 and 3 pick different label groups depending on the
     * gold state at that moment.
     */
    int result = 0;
    /**
     * Lines of the text file loaded when a screen opens: t1 for the tool shop, t2 for the item
     * shop, t3 for the agency. They are nulled element by element on exit, so a label index means
     * something only for the file that is loaded at that time.
     */
    String[] labels;

    /**
     * Only stores the canvas. Labels and shop images are loaded when renderTown opens a shop.
     */
    public ShopScreen(FarmCanvas game) {
        this.game = game;
    }

    /**
     * Handles one frame of the town menu. It turns the pending key in weather into a menu action,
     * then opens a shop, shows the closed notice (gold 79) or leaves, and finally redraws what its
     * flags ask for. Options are numbered 0 to 3 in fadeLevel: 0 is the tool shop, 1 the agency, 2
     * the item shop, and any other value leaves. A path that switches screens returns at once and
     * skips this method's drawing. While selectedItem is 5, keys only page a scripted message.
     */
    public synchronized void renderTown(Graphics graphics) {
        this.mode = 0;
        // debugMode is cleared first and set again only by the branches below that confirm an
        // option, open a shop or leave.
        GameState.debugMode = false;
        // Scripted message mode. Each key 11 moves animFrame forward by 3, so the panel shows the
        // next three entries of game.lines. From 0 the frames go 3, 6, 9 and 12, and the key
        // pressed at 12 ends the sequence: selectedItem is cleared, 30 reputation is added and a
        // full redraw is asked for.
        if (GameState.selectedItem == 5) {
            if (GameState.weather == 11) {
                if (GameState.animFrame < 12) {
                    GameState.animFrame += 3;
                    GameState.hasAnimal = true;
                } else {
                    GameState.selectedItem = -1;
                    this.game.addReputation(30);
                    GameState.hasMarket = true;
                }
            }
        } else {
            // Back keys are mapped to menu keys first. At gold 70 both 17 and 18 become key 4, the
            // leave option. On the notice (gold 79), 18 becomes key 11 and dismisses it, while 17
            // becomes key 4, which the notice branch below simply discards.
            if (GameState.weather == 17) {
                if (GameState.gold == 70 || GameState.gold == 79) {
                    GameState.weather = 4;
                }
            } else if (GameState.weather == 18) {
                if (GameState.gold == 70) {
                    GameState.weather = 4;
                } else if (GameState.gold == 79) {
                    GameState.weather = 11;
                }
            }
            // The notice swallows every key. Only key 11 turns it back into the menu at gold 70
            // with a full redraw, and weather is reset either way.
            if (GameState.gold == 79) {
                if (GameState.weather == 11) {
                    GameState.gold = 70;
                    GameState.hasMarket = true;
                }
                GameState.weather = -1;
            } else {
                // Number keys 1 to 4 choose options 0 to 3 directly and are then handled as a
                // confirm, so one press both selects and opens. Example: key 3 sets fadeLevel 2
                // and continues as key 11.
                if (GameState.weather >= 1 && GameState.weather <= 4) {
                    GameState.dialogIndex = GameState.fadeLevel = GameState.weather - 1;
                    GameState.weather = 11;
                }
                if (GameState.weather == 11) {
                    GameState.debugMode = true;
                    if (GameState.gold == 79) {
                        GameState.gold = 70;
                        GameState.hasMarket = true;
                    } else {
                        this.game.soundPlayer.playTrack(3);
                    }
                    if (GameState.fadeLevel == 0) {
                        this.labels = this.game.util.readDataLines("t1");
                        // The tier is worked out as the tool shop opens, so the badge drawn at 521
                        // matches friendship.
                        this.tier = computeTier();
                        this.game.loadShopImages();
                        GameState.gold = 81;
                        this.game.resetMenuCursor();
                        // In the tool shop selectionRow is the list length, selectionCol the first
                        // visible entry, animFrame the cursor and shakeOffset the previous cursor.
                        // All four start at 0 before the list is built.
                        GameState.selectionRow = 0;
                        GameState.selectionCol = 0;
                        GameState.animFrame = 0;
                        GameState.shakeOffset = 0;
                        // list the items and tool upgrades on offer
                        this.index = 0;
                        while (this.index < 15) {
                            // Decimal fields of a levelThresholds entry, as read here and in the
                            // field: the value divided by 10^8 is a map bitmask tested against 1
                            // << currentSeason. The 10^7 and 10^6 digits are the range of the random
                            // stage after regrowth (2123). The 10^4 to 10^5 digits are nonzero for
                            // crops that stay after harvest (2114). The 10^3 digit times 100 is
                            // the price (312). Listed entries become codes 900 + index.
                            if (GameState.unlockLevels[this.index] <= GameState.currentYear && ((GameState.levelThresholds[this.index] / 100000000) & (1 << GameState.currentSeason)) != 0) {
                                // The code goes to the next free list position, and selectionRow
                                // ends as the list length. Example: if only entries 0, 3 and 4
                                // qualify, the list starts 900, 903, 904.
                                GameState.fieldTimers[GameState.selectionRow++] = (short) (900 + this.index);
                            }
                            this.index++;
                        }
                        this.index = 0;
                        // Tool upgrades follow the items. A tool is offered while its level is
                        // below its cap in eventIds, and tool 4 only while inventoryCounts[0] is
                        // 2. The code is tool * 100 + next level. Example: tool 1 at level 0 with
                        // a cap of 2 gives code 101, and at level 1 it gives 102.
                        while (this.index < 5) {
                            if (GameState.toolLevels[this.index] < GameState.eventIds[this.index] && (this.index != 4 || (this.index == 4 && GameState.inventoryCounts[0] == 2))) {
                                GameState.fieldTimers[GameState.selectionRow++] = (short) (this.index * 100 + GameState.toolLevels[this.index] + 1);
                            }
                            this.index++;
                        }
                        // The shop opens with a full redraw and the key consumed. The return skips
                        // the town drawing for this frame.
                        GameState.hasMarket = true;
                        GameState.weather = -1;
                        return;
                    }
                    // Option 1 opens the agency at its first panel, gold 91, with the t3 labels
                    // and the agency images. The choice cursor starts at 0.
                    if (GameState.fadeLevel == 1) {
                        this.labels = this.game.util.readDataLines("t3");
                        this.game.loadAgencyImages();
                        GameState.animFrame = 0;
                        GameState.gold = 91;
                        this.game.resetMenuCursor();
                        GameState.hasMarket = true;
                        GameState.weather = -1;
                        return;
                    }
                    // Options other than 0 to 2 leave. After a trip from the field (returnToField)
                    // this costs 10000 daylight and 5 energy and returns to gold 60. Otherwise it
                    // costs 15000 and goes to the main menu. daylight never goes below 0.
                    if (GameState.fadeLevel != 2) {
                        if (this.returnToField) {
                            GameState.daylight = GameState.daylight > 10000 ? GameState.daylight - 10000 : 0;
                            this.game.addStamina(-5);
                            GameState.gold = 60;
                            this.returnToField = false;
                            GameState.debugMode = true;
                            this.game.resetMenuCursor();
                            GameState.animFrame = 0;
                            GameState.shakeOffset = 0;
                            GameState.hasMarket = true;
                            this.game.util.resetTimer(500L);
                            GameState.weather = -1;
                            this.game.clearBoyImages();
                            this.game.loadFarmImages();
                        } else {
                            GameState.daylight = GameState.daylight > 15000 ? GameState.daylight - 15000 : 0;
                            this.game.addStamina(-5);
                            this.game.clearBoyImages();
                            this.game.enterHome();
                        }
                        return;
                    }
                    // The item shop opens only when currentDay + 1 is a multiple of 6, for example
                    // currentDay 5 or 11. Otherwise gold 79 shows the notice in strings[30] to [32].
                    if ((GameState.currentDay + 1) % 6 == 0) {
                        this.labels = this.game.util.readDataLines("t2");
                        this.game.loadBoyImages();
                        GameState.gold = 301;
                        this.game.resetMenuCursor();
                        GameState.selectionRow = 0;
                        GameState.selectionCol = 0;
                        GameState.animFrame = 0;
                        GameState.shakeOffset = 0;
                        // The goods list is built in three ranges with codes 500 + i, 600 + i and
                        // 700 + i. Later code tells the ranges apart by the hundreds digit:
                        // drawSlot picks the icon sheet that way and renderItemShop the counter to
                        // raise.
                        this.index = 0;
                        while (this.index < 23) {
                            if (this.index <= 10) {
                                // Decimal fields of a priceTable entry, as this class reads them:
                                // the value divided by 10^8 is a bitmask of maps for entries 0 to
                                // 10, tested against bit currentSeason, and for entries 11 to 22 it is
                                // a minimum fieldCount instead. The 10^7 digit is the lowest
                                // currentYear allowed. Digits 10^4 to 10^6 are points (1026), the
                                // 10^3 digit is the icon frame (1161), and the low three digits
                                // are the price field (731).
                                if (((GameState.priceTable[this.index] / 100000000) & (1 << GameState.currentSeason)) != 0 && GameState.currentYear >= GameState.priceTable[this.index] / 10000000 % 10) {
                                    // Example: an entry whose value divided by 10^8 is 5 (bits 0
                                    // and 2) and whose 10^7 digit is 1 is listed in seasons 0 and
                                    // 2, from currentYear 1 on.
                                    GameState.fieldTimers[GameState.selectionRow++] = (short) (500 + this.index);
                                }
                            } else if (this.index <= 16) {
                                // An entry i from 11 to 16 also needs i <= inventoryCounts[13].
                                // renderItemShop adds one to that counter for every 6xx bought, so
                                // each purchase can reveal the next entry the next time the shop
                                // is opened.
                                if (GameState.priceTable[this.index] / 100000000 <= GameState.fieldCount && GameState.currentYear >= GameState.priceTable[this.index] / 10000000 % 10 && this.index <= GameState.inventoryCounts[13]) {
                                    GameState.fieldTimers[GameState.selectionRow++] = (short) (600 + this.index);
                                }
                            } else if (GameState.priceTable[this.index] / 100000000 <= GameState.fieldCount && GameState.currentYear >= GameState.priceTable[this.index] / 10000000 % 10 && this.index <= GameState.inventoryCounts[14]) {
                                // Entries 17 to 22 follow the same rule with inventoryCounts[14],
                                // which grows by one with each 7xx bought.
                                GameState.fieldTimers[GameState.selectionRow++] = (short) (700 + this.index);
                            }
                            this.index++;
                        }
                        GameState.hasMarket = true;
                        GameState.weather = -1;
                        return;
                    }
                    GameState.debugMode = false;
                    GameState.gold = 79;
                    GameState.weather = -1;
                } else if (GameState.weather == 12 || GameState.weather == 13 || GameState.weather == 14 || GameState.weather == 15) {
                    this.game.soundPlayer.playTrack(3);
                    GameState.dialogIndex = GameState.fadeLevel;
                    if (GameState.weather != 12 && GameState.weather != 14) {
                        GameState.fadeLevel = (GameState.fadeLevel + 1) % 3;
                    } else {
                        GameState.fadeLevel = (GameState.fadeLevel + 2) % 3;
                    }
                    GameState.hasCrop = true;
                }
            }
        }
        // A full redraw (hasMarket) also redraws the option row. The scripted messages are the
        // exception: they ask for their panel through hasAnimal instead.
        if (GameState.hasMarket) {
            GameState.hasCrop = true;
            if (GameState.selectedItem == 5) {
                GameState.hasCrop = false;
                GameState.hasAnimal = true;
            }
            // The clip is opened to the whole screen first, since the helpers used earlier in a
            // frame can leave a smaller clip. Anchor 20 is TOP | LEFT, so the background's top
            // edge sits 220 pixels above the bottom of the screen.
            this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
            graphics.drawImage(this.game.shopImages[0], 0, GameState.screenHeight - 220, 20);
        }
        // The notice panel is a 160 by 60 box centred on the screen. strings[30] to [32] are drawn
        // centred (anchor 17, TOP | HCENTER) 14 pixels apart. Example: screenHeight 208 puts the
        // lines at y 56, 70 and 84.
        if (GameState.gold == 79) {
            this.game.drawPanel(graphics, (GameState.screenWidth / 2) - 80, (GameState.screenHeight / 2) - 60, 160, 60);
            graphics.setColor(0);
            this.counter = 0;
            while (this.counter < 3) {
                this.game.textDrawer.drawText(graphics, this.game.strings[30 + this.counter], GameState.screenWidth / 2, ((GameState.screenHeight / 2) - 30) - 14 + (this.counter * 14) - 4, 17);
                this.counter++;
            }
        }
        // The option row sits at the right of the lower area with fadeLevel highlighted, out of 3
        // entries. buildingSlots[fadeLevel][1] is passed through to drawSlotRow.
        if (GameState.hasCrop) {
            GameState.hasCrop = false;
            this.game.drawSlotRow(graphics, GameState.screenWidth - 104, (GameState.screenHeight - 118) + 4, GameState.fadeLevel, GameState.buildingSlots[GameState.fadeLevel][1], 3);
        }
        // The scripted message panel shows game.lines from animFrame, three at a time, with the
        // box and spacing of the notice. game.lines must hold at least animFrame + 3 entries.
        if (GameState.hasAnimal && GameState.selectedItem == 5) {
            this.game.drawPanel(graphics, (GameState.screenWidth / 2) - 80, (GameState.screenHeight / 2) - 60, 160, 60);
            graphics.setColor(0);
            this.counter = 0;
            while (this.counter < 3) {
                this.game.textDrawer.drawText(graphics, this.game.lines[GameState.animFrame + this.counter], GameState.screenWidth / 2, ((GameState.screenHeight / 2) - 30) - 14 + (this.counter * 14) - 4, 17);
                this.counter++;
            }
        }
        // The bottom bar is drawn on every frame, and the clip is opened again afterwards for
        // whatever draws next.
        this.game.drawBottomBar(graphics);
        this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
        // hasMarket is cleared only here at the end. A full redraw asked for by a key is therefore
        // drawn in the same frame and not repeated on the next one.
        GameState.hasMarket = false;
    }

    /**
     * Maps friendship to a badge tier from 2 to 5: up to 2000 gives 2, up to 4000 gives 3, up to
     * 6000 gives 4, and anything higher gives 5. Tier 2 draws no badge, and tier t uses the frame
     * at (t - 2) * 19 pixels in shopImages[4]. Example: tier 4 uses the frame at x 38.
     */
    int computeTier() {
        if (GameState.friendship <= 2000) {
            return 2;
        }
        if (GameState.friendship <= 4000) {
            return 3;
        }
        return GameState.friendship <= 6000 ? 4 : 5;
    }

    /**
     * Handles input and drawing for the gold 81 to 89 panels, which renderTown() enters through option
     * 0. The value in weather is the key to act on and is set to -1 once used. mode 0 moves
     * between the three tabs (81 to 83), mode 1 acts inside the chosen tab, and keys 12 and 13
     * switch between the two modes.
     */
    void renderToolShop(Graphics graphics) {
        GameState.debugMode = false;
        if (GameState.weather == 18 || GameState.weather == 17) {
            // Back from any tab leaves the shop. It costs 5000 daylight (never below 0) and 3
            // energy, and clears labels. Every entry path in renderTown() loads labels again before
            // these panels use it.
            if (GameState.gold >= 81 && GameState.gold <= 83) {
                GameState.daylight = GameState.daylight > 5000 ? GameState.daylight - 5000 : 0;
                this.game.addStamina(-3);
                this.game.clearShopImages();
                this.filledCount = 0;
                while (this.filledCount < this.labels.length) {
                    this.labels[this.filledCount] = null;
                    this.filledCount++;
                }
                GameState.gold = 70;
                this.game.resetMenuCursor();
                GameState.hasMarket = true;
                GameState.weather = -1;
                GameState.debugMode = true;
                return;
            }
            // On a result panel (84 to 89), a back key in mode 1 is turned into key 11, so it
            // dismisses the panel exactly as a confirm does. In mode 0 it has no effect.
            if (GameState.gold == 84 || GameState.gold == 85 || GameState.gold == 86 || GameState.gold == 87 || GameState.gold == 88 || GameState.gold == 89) {
                if (this.mode == 1) {
                    GameState.weather = 11;
                    GameState.debugMode = true;
                }
            }
        }
        // Key 11 acts only in mode 1, and the gold state decides what it does: 81 buys, 82 sells a
        // carried item, 83 hands one over, and 84 to 89 are result panels that step on.
        if (GameState.weather == 11) {
            if (this.mode == 1) {
                this.game.soundPlayer.playTrack(7);
                if (GameState.gold == 81) {
                    if (GameState.fieldTimers[GameState.animFrame] < 900) {
                        // tool upgrade: tool number and level
                        this.index = GameState.fieldTimers[GameState.animFrame] / 100;
                        this.counter = GameState.fieldTimers[GameState.animFrame] % 100;
                        // Upgrade prices by tool and next level: tool 1 costs 10000 then 30000,
                        // tool 2 level 1 costs 30000, tool 3 costs 10000 then 50000, and tool 4
                        // level 1 costs 50000. The same table sets the title and price shown under
                        // gold 81 further down, so both must change together.
                        if (this.index == 1 && this.counter == 1) {
                            this.price = 10000;
                        } else if (this.index == 1 && this.counter == 2) {
                            this.price = 30000;
                        } else if (this.index == 2 && this.counter == 1) {
                            this.price = 30000;
                        } else if (this.index == 3 && this.counter == 1) {
                            this.price = 10000;
                        } else if (this.index == 3 && this.counter == 2) {
                            this.price = 50000;
                        } else if (this.index == 4 && this.counter == 1) {
                            this.price = 50000;
                        }
                        // Discounted price: every full 200 of reputation takes 10 percent off.
                        // (reputation / 10) / 20 counts those steps, and price * steps / 10 is
                        // the amount removed. Example: price 50000 and reputation 600 give 3
                        // steps and 15000 off, so 35000 is charged, and money must be at
                        // least that. Every shop uses this same expression, and the subtitle at
                        // 585 shows it, so the shown price and the charge must stay the same
                        // expression.
                        if (GameState.money >= this.price - ((this.price * ((GameState.reputation / 10) / 20)) / 10)) {
                            this.game.addMoney(-(this.price - ((this.price * ((GameState.reputation / 10) / 20)) / 10)));
                            this.game.addReputation(10);
                            // Buying raises the tool's level by one and equips it. The old
                            // selection moves to spawnTimer and flashTimer becomes the tool
                            // number, so the item bar redraws both.
                            GameState.toolLevels[GameState.fieldTimers[GameState.animFrame] / 100]++;
                            GameState.spawnTimer = GameState.flashTimer;
                            GameState.flashTimer = GameState.fieldTimers[GameState.animFrame] / 100;
                            // The list is rebuilt with the same rules renderTown uses, because the
                            // bought upgrade must give way to the next level or drop out at the
                            // cap. The cursor and scroll go back to the first entry. Example:
                            // buying 101 with a cap of 2 puts 102 in its place.
                            GameState.selectionRow = 0;
                            GameState.selectionCol = 0;
                            GameState.animFrame = 0;
                            GameState.shakeOffset = 0;
                            this.index = 0;
                            while (this.index < 15) {
                                if (GameState.unlockLevels[this.index] <= GameState.currentYear && ((GameState.levelThresholds[this.index] / 100000000) & (1 << GameState.currentSeason)) != 0) {
                                    GameState.fieldTimers[GameState.selectionRow++] = (short) (900 + this.index);
                                }
                                this.index++;
                            }
                            this.index = 0;
                            while (this.index < 5) {
                                if (GameState.toolLevels[this.index] < GameState.eventIds[this.index] && (this.index != 4 || (this.index == 4 && GameState.inventoryCounts[0] == 2))) {
                                    GameState.fieldTimers[GameState.selectionRow++] = (short) (this.index * 100 + GameState.toolLevels[this.index] + 1);
                                }
                                this.index++;
                            }
                            // gold 87 is the purchase result panel: result 1 selects the success
                            // text and 2 the not-enough-money text. hasWater and hasHarvest redraw
                            // the item and status bars, and only a purchase sets them.
                            GameState.gold = 87;
                            this.result = 1;
                            GameState.hasAnimal = true;
                            GameState.hasShop = true;
                            GameState.hasWater = true;
                            GameState.hasHarvest = true;
                        } else {
                            GameState.gold = 87;
                            this.result = 2;
                            GameState.hasAnimal = true;
                            GameState.hasShop = true;
                        }
                    } else {
                        // Item price from the levelThresholds entry for index code % 100. Example:
                        // an entry ending in 5000 gives 5 * 100 = 500, and with reputation 400 (2
                        // steps) the charge is 500 - 100 = 400.
                        this.price = ((GameState.levelThresholds[GameState.fieldTimers[GameState.animFrame] % 100] % 10000) / 1000) * 100;
                        if (GameState.money >= this.price - ((this.price * ((GameState.reputation / 10) / 20)) / 10)) {
                            // find a free inventory slot
                            this.counter = -1;
                            this.index = 0;
                            // Slots 0 to 4 of animalAges hold the carried items, and 0 marks a
                            // free slot. If all five are full, counter stays -1 and nothing
                            // happens: no money is taken, no panel opens and gold stays 81.
                            while (this.index < 5) {
                                if (GameState.animalAges[this.index] == 0) {
                                    this.counter = this.index;
                                    break;
                                }
                                this.index++;
                            }
                            if (this.counter >= 0) {
                                GameState.spawnTimer = GameState.flashTimer;
                                this.game.addMoney(-(this.price - ((this.price * ((GameState.reputation / 10) / 20)) / 10)));
                                this.game.addReputation(1);
                                // The slot gets 400 + item index. renderField treats values from
                                // 400 to 499 as plantable stock and takes 100 for each cell
                                // planted, so one purchase plants four cells. flashTimer becomes
                                // slot + 5 because flashTimer values 5 to 9 select slots, while 0
                                // to 4 select tools.
                                GameState.animalAges[this.counter] = (short) (400 + (GameState.fieldTimers[GameState.animFrame] % 100));
                                GameState.flashTimer = this.counter + 5;
                                GameState.gold = 87;
                                this.result = 1;
                                GameState.hasAnimal = true;
                                GameState.hasShop = true;
                                GameState.hasWater = true;
                                GameState.hasHarvest = true;
                            }
                        } else {
                            GameState.gold = 87;
                            this.result = 2;
                            GameState.hasAnimal = true;
                            GameState.hasShop = true;
                        }
                    }
                } else if (GameState.gold == 82) {
                    // Sell tab. filledCount counts carried items only to choose a message when
                    // nothing is selected. A selected slot holding 500 or more is a shop good
                    // (selectedItem 1), and one from 400 to 499 is plantable stock (selectedItem
                    // 2). applyChoice pays for either, empties the slot and writes the text that
                    // gold 85 shows.
                    GameState.hasAnimal = true;
                    GameState.hasShop = true;
                    this.filledCount = 0;
                    this.result = 0;
                    for (int slot = 0; slot < GameState.animalAges.length; slot++) {
                        if (GameState.animalAges[slot] > 0) {
                            this.filledCount++;
                        }
                    }
                    if (GameState.flashTimer >= 5) {
                        if (GameState.animalAges[GameState.flashTimer - 5] >= 500) {
                            GameState.selectedItem = 1;
                            GameState.gold = 85;
                            GameState.hasWater = true;
                            GameState.hasHarvest = true;
                            applyChoice();
                        } else if (GameState.animalAges[GameState.flashTimer - 5] >= 400) {
                            GameState.selectedItem = 2;
                            GameState.gold = 85;
                            GameState.hasWater = true;
                            GameState.hasHarvest = true;
                            applyChoice();
                        } else {
                            // A selected slot holding a value below 400 cannot be sold, and gold
                            // 88 with result 1 says so.
                            GameState.gold = 88;
                            this.result = 1;
                        }
                        GameState.selectedItem = 1;
                    } else {
                        // With no slot selected, result 2 is used when no slot holds anything and
                        // result 3 when some do. Each picks its own label group under gold 88.
                        GameState.selectedItem = 1;
                        if (this.filledCount == 0) {
                            this.result = 2;
                            GameState.gold = 88;
                        } else {
                            this.result = 3;
                            GameState.gold = 88;
                        }
                    }
                    this.filledCount = 0;
                } else if (GameState.gold == 83) {
                    GameState.hasAnimal = true;
                    GameState.hasShop = true;
                    this.filledCount = 0;
                    this.result = 0;
                    for (int slot = 0; slot < GameState.animalAges.length; slot++) {
                        if (GameState.animalAges[slot] > 0) {
                            this.filledCount++;
                        }
                    }
                    // The first use of this tab in a day (playerLevel 0) gives selectedItem 3 for
                    // codes of 500 and up, or 4 otherwise, and then sets playerLevel. Every later
                    // use gives selectedItem 6, which applyChoice handles without removing the
                    // item.
                    if (GameState.flashTimer >= 5) {
                        if (GameState.playerLevel == 0) {
                            if (GameState.animalAges[GameState.flashTimer - 5] >= 500) {
                                GameState.selectedItem = 3;
                            } else {
                                GameState.selectedItem = 4;
                            }
                            GameState.playerLevel = 1;
                        } else {
                            GameState.selectedItem = 6;
                        }
                        // gold 89 shows the message that applyChoice set. Result 1 keeps it there,
                        // because the gold 89 text branch below replaces the text only for results
                        // 2 and 3.
                        GameState.gold = 89;
                        GameState.hasWater = true;
                        GameState.hasHarvest = true;
                        applyChoice();
                        this.result = 1;
                        GameState.selectedItem = 2;
                    } else {
                        GameState.selectedItem = 2;
                        if (this.filledCount == 0) {
                            this.result = 2;
                            GameState.gold = 89;
                        } else {
                            this.result = 3;
                            GameState.gold = 89;
                        }
                    }
                    this.filledCount = 0;
                } else if (GameState.gold == 84 || GameState.gold == 85 || GameState.gold == 86 || GameState.gold == 87 || GameState.gold == 88 || GameState.gold == 89) {
                    // Result panels step on with key 11. States 84 to 86 move to 87 to 89 with a
                    // full redraw, and 87 to 89 go back to tabs 81 to 83. Example: a sale shows
                    // 85, then 88, then returns to tab 82.
                    GameState.hasShop = true;
                    if (GameState.gold == 87 || GameState.gold == 88 || GameState.gold == 89) {
                        GameState.gold -= 6;
                    } else {
                        GameState.gold += 3;
                        GameState.hasMarket = true;
                    }
                    GameState.hasAnimal = true;
                    GameState.hasQuest = true;
                    GameState.hasBarn = false;
                    GameState.weather = -1;
                }
            }
        } else if (GameState.weather == 12 || GameState.weather == 13) {
            // Keys 12 and 13 swap focus between the tab row and the panel. The full redraw moves
            // the red frame drawn by drawSelectionFrame.
            if (this.mode == 0) {
                this.mode = 1;
            } else {
                this.mode = 0;
            }
            GameState.hasMarket = true;
        } else if (GameState.weather == 1 || GameState.weather == 2 || GameState.weather == 3) {
            // In mode 0, keys 1 to 3 open tabs 81 to 83 directly, since gold = 80 + key; key 2
            // gives 82. The extra hasQuest for 81 makes its whole icon list redraw.
            GameState.hasMarket = true;
            if (this.mode == 0) {
                if (GameState.gold == 84 || GameState.gold == 85 || GameState.gold == 86) {
                    GameState.hasMarket = true;
                }
                this.game.soundPlayer.playTrack(3);
                GameState.dialogIndex = GameState.fadeLevel;
                GameState.fadeLevel = GameState.weather - 1;
                GameState.gold = 80 + GameState.weather;
                GameState.hasCrop = true;
                GameState.hasAnimal = true;
                GameState.hasShop = true;
                if (GameState.gold == 81) {
                    GameState.hasQuest = true;
                }
            }
        } else if (GameState.weather == 14 || GameState.weather == 15) {
            // In mode 0, keys 14 and 15 cycle the three tabs, 14 backwards and 15 forwards.
            // Example: tab 81 (fadeLevel 0) with key 14 gives fadeLevel 2, which is gold 83.
            GameState.hasMarket = true;
            if (this.mode == 0) {
                if (GameState.gold == 84 || GameState.gold == 85 || GameState.gold == 86) {
                    GameState.hasMarket = true;
                }
                this.game.soundPlayer.playTrack(3);
                GameState.dialogIndex = GameState.fadeLevel;
                if (GameState.weather == 14) {
                    GameState.fadeLevel = (GameState.fadeLevel + 2) % 3;
                } else if (GameState.weather == 15) {
                    GameState.fadeLevel = (GameState.fadeLevel + 1) % 3;
                }
                GameState.gold = 81 + GameState.fadeLevel;
                GameState.hasCrop = true;
                GameState.hasAnimal = true;
                GameState.hasShop = true;
                if (GameState.gold == 81) {
                    GameState.hasQuest = true;
                }
            } else if (GameState.gold == 81) {
                this.game.soundPlayer.playTrack(3);
                // The old scroll position and cursor are kept in tickCounter and shakeOffset, so
                // the redraw can tell a plain cursor move from a scroll.
                GameState.tickCounter = GameState.selectionCol;
                GameState.shakeOffset = GameState.animFrame;
                // The cursor stays in 0 to selectionRow - 1, so an empty list (selectionRow 0)
                // never moves it. As in the item shop, the nine visible slots scroll with it.
                if (GameState.weather == 14 && GameState.animFrame > 0) {
                    if (GameState.animFrame == GameState.selectionCol) {
                        GameState.selectionCol--;
                    }
                    GameState.animFrame--;
                } else if (GameState.weather == 15 && GameState.animFrame < GameState.selectionRow - 1) {
                    if (GameState.animFrame == GameState.selectionCol + 8) {
                        GameState.selectionCol++;
                    }
                    GameState.animFrame++;
                }
                // A cursor move clears the text panel (hasTool) and redraws the price text and the
                // slots. If the window also scrolled, hasQuest makes drawSlot redraw every visible
                // slot instead of only the old and new ones.
                if (GameState.shakeOffset != GameState.animFrame) {
                    GameState.hasTool = true;
                    GameState.hasShop = true;
                    if (GameState.tickCounter != GameState.selectionCol) {
                        GameState.hasQuest = true;
                    }
                }
            }
        } else if (GameState.weather >= 6 && GameState.weather <= 10 && this.mode == 1 && (GameState.gold == 82 || GameState.gold == 83)) {
            // In mode 1 on tabs 82 and 83, keys 6 to 10 select carried slots 0 to 4, with
            // flashTimer set to key - 1, which is slot + 5. Example: key 6 selects slot 0 with
            // flashTimer 5. An empty slot cannot be selected, and the sound plays anyway.
            this.game.soundPlayer.playTrack(3);
            if (GameState.animalAges[GameState.weather - 6] != 0) {
                GameState.spawnTimer = GameState.flashTimer;
                GameState.flashTimer = GameState.weather - 1;
                GameState.hasWater = true;
            }
        }
        // Full redraw: every part flag is raised except hasTool, hasWater and hasHarvest. The
        // backdrop is then drawn under a clip that leaves out the bottom 76 pixels, as eight rows
        // of shopImages[1] 17 pixels apart.
        if (GameState.hasMarket) {
            GameState.hasMarket = false;
            GameState.hasCrop = true;
            GameState.hasAnimal = true;
            GameState.hasTool = false;
            GameState.hasShop = true;
            GameState.hasQuest = true;
            GameState.hasWater = false;
            GameState.hasHarvest = false;
            this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight - 76);
            this.counter = 0;
            while (this.counter < 8) {
                graphics.drawImage(this.game.shopImages[1], 0, this.counter * 17, 20);
                this.counter++;
            }
            graphics.drawImage(this.game.shopImages[2], 16, (GameState.screenHeight - 161) - 17, 20);
            // Tier 2 has no badge. The badge is drawn through drawClippedImage into
            // game.backBuffer, not through this Graphics, at x 34.
            if (this.tier != 2) {
                this.game.util.drawClippedImage(this.game.backBuffer, this.game.shopImages[4], 34, ((GameState.screenHeight - 161) + 14) - 17, this.tier > 2 ? (this.tier - 2) * 19 : 0, 0, 19, 21, 0, 0);
            }
            this.game.drawSlotRow(graphics, GameState.screenWidth - 70, GameState.screenHeight - 173, GameState.fadeLevel, GameState.buildingSlots[GameState.fadeLevel][1], 3);
            // White (0xFFFFFF) outlines the upper area and fills the text panel, and then the
            // title image is centred at the top (anchor 17).
            this.color = 16777215;
            graphics.setColor(this.color);
            graphics.drawRect(1, 1, GameState.screenWidth - 3, 96);
            graphics.fillRect(1, (GameState.screenHeight - 111) - 17, GameState.screenWidth - 2, 51);
            graphics.drawImage(this.game.shopImages[3], GameState.screenWidth / 2, 4, 17);
        }
        if (GameState.hasCrop) {
            GameState.hasCrop = false;
            this.game.drawSlotRow(graphics, GameState.screenWidth - 70, GameState.screenHeight - 173, GameState.fadeLevel, GameState.buildingSlots[GameState.fadeLevel][1], 3);
        }
        // hasAnimal clears the text panel to white. On gold 81 the panel is 33 pixels tall and a
        // green (0x00B600) strip below it backs the icon list; other states clear 50 pixels.
        if (GameState.hasAnimal) {
            GameState.hasAnimal = false;
            this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
            if (GameState.gold == 81) {
                this.color = 46592;
                graphics.setColor(this.color);
                graphics.fillRect(1, GameState.screenHeight - 95, GameState.screenWidth - 2, 18);
            }
            this.color = 16777215;
            graphics.setColor(this.color);
            graphics.fillRect(1, (GameState.screenHeight - 110) - 17, GameState.screenWidth - 2, GameState.gold == 81 ? 33 : 50);
        }
        // hasTool clears only the text part after a cursor move, one pixel shorter than the
        // hasAnimal fill on the other states. It repaints the green strip when the list is about
        // to be redrawn in full.
        if (GameState.hasTool) {
            GameState.hasTool = false;
            this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
            this.color = 16777215;
            graphics.setColor(this.color);
            graphics.fillRect(1, (GameState.screenHeight - 110) - 17, GameState.screenWidth - 2, GameState.gold == 81 ? 33 : 49);
            if (GameState.hasQuest) {
                this.color = 46592;
                graphics.setColor(this.color);
                graphics.fillRect(1, GameState.screenHeight - 96, GameState.screenWidth - 2, 17);
            }
        }
        // hasShop picks the title, subtitle and detail for the current state and draws them. On
        // gold 81 the entry under the cursor decides the text, and prices always include the
        // reputation discount. States 84 to 86 set no text, so the message that applyChoice has
        // just written stays on screen.
        if (GameState.hasShop) {
            GameState.hasShop = false;
            this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
            if (GameState.gold == 81) {
                if (GameState.fieldTimers[GameState.animFrame] < 900) {
                    this.index = GameState.fieldTimers[GameState.animFrame] / 100;
                    this.counter = GameState.fieldTimers[GameState.animFrame] % 100;
                    if (this.index == 1 && this.counter == 1) {
                        this.game.title = this.labels[27];
                        this.price = 10000;
                    } else if (this.index == 1 && this.counter == 2) {
                        this.game.title = this.labels[28];
                        this.price = 30000;
                    } else if (this.index == 2 && this.counter == 1) {
                        this.game.title = this.labels[29];
                        this.price = 30000;
                    } else if (this.index == 3 && this.counter == 1) {
                        this.game.title = this.labels[30];
                        this.price = 10000;
                    } else if (this.index == 3 && this.counter == 2) {
                        this.game.title = this.labels[31];
                        this.price = 50000;
                    } else if (this.index == 4 && this.counter == 1) {
                        this.game.title = this.labels[32];
                        this.price = 50000;
                    }
                    this.game.subtitle = new StringBuffer().append(this.price - ((this.price * ((GameState.reputation / 10) / 20)) / 10)).append(this.labels[2]).toString();
                    this.game.detail = "";
                } else {
                    this.index = GameState.fieldTimers[GameState.animFrame] % 100;
                    this.game.title = this.game.getItemName(this.index);
                    // labels[33] is appended when the 10^4 to 10^5 digits are nonzero, the same
                    // test renderField uses to decide whether a harvested crop stays in its cell.
                    if (((GameState.levelThresholds[GameState.fieldTimers[GameState.animFrame] % 100] % 1000000) / 10000) != 0) {
                        this.game.title = new StringBuffer().append(this.game.title).append(this.labels[33]).toString();
                    }
                    this.counter = ((GameState.levelThresholds[GameState.fieldTimers[GameState.animFrame] % 100] % 10000) / 1000) * 100;
                    this.game.subtitle = new StringBuffer().append(this.counter - ((this.counter * ((GameState.reputation / 10) / 20)) / 10)).append(this.labels[2]).toString();
                    this.game.detail = "";
                }
            } else if (GameState.gold == 82) {
                this.game.title = this.labels[34];
                this.game.subtitle = this.labels[35];
                this.game.detail = this.labels[36];
            } else if (GameState.gold == 83) {
                this.game.title = this.labels[37];
                this.game.subtitle = this.labels[38];
                this.game.detail = this.labels[39];
            } else if (GameState.gold == 84 || GameState.gold == 85 || GameState.gold == 86) {
            } else if (GameState.gold == 87) {
                // gold 87 text follows the purchase outcome: result 1 after a purchase, 2 when
                // money was short.
                if (this.result == 1) {
                    this.game.title = this.labels[40];
                    this.game.subtitle = this.labels[41];
                    this.game.detail = this.labels[42];
                } else if (this.result == 2) {
                    this.game.title = this.labels[43];
                    this.game.subtitle = this.labels[44];
                    this.game.detail = this.labels[45];
                }
            } else if (GameState.gold == 88) {
                if (this.result == 1) {
                    GameState.selectedItem = 1;
                    this.game.title = this.labels[46];
                    this.game.subtitle = this.labels[47];
                    this.game.detail = this.labels[48];
                } else if (this.result == 2) {
                    this.game.title = this.labels[49];
                    this.game.subtitle = this.labels[50];
                    this.game.detail = this.labels[51];
                } else {
                    this.game.title = this.labels[52];
                    this.game.subtitle = this.labels[53];
                    this.game.detail = this.labels[54];
                }
            } else if (GameState.gold == 89) {
                if (this.result == 2) {
                    this.game.title = this.labels[55];
                    this.game.subtitle = this.labels[56];
                    this.game.detail = this.labels[57];
                } else if (this.result == 3) {
                    this.game.title = this.labels[58];
                    this.game.subtitle = this.labels[59];
                    this.game.detail = this.labels[60];
                }
            }
            graphics.setColor(0);
            if (GameState.gold == 81) {
                this.index = 10;
                this.counter = (GameState.screenHeight - 108) - 17;
                this.price = 20;
                this.cellType = GameState.screenWidth - 11;
                this.offset = GameState.screenHeight - 108;
                this.span = 24;
                this.game.textDrawer.drawText(graphics, this.game.title, this.index, this.counter, this.price);
                this.game.textDrawer.drawText(graphics, this.game.subtitle, this.cellType, this.offset, this.span);
            } else {
                this.game.textDrawer.drawText(graphics, this.game.title, GameState.screenWidth / 2, ((GameState.screenHeight - 102) - 21) + 0, 17);
                this.game.textDrawer.drawText(graphics, this.game.subtitle, GameState.screenWidth / 2, ((GameState.screenHeight - 102) - 21) + 15, 17);
                this.game.textDrawer.drawText(graphics, this.game.detail, GameState.screenWidth / 2, ((GameState.screenHeight - 102) - 21) + 30, 17);
            }
            // With hasQuest set, drawSlot redraws every visible slot. Otherwise it redraws the new
            // cursor slot and then the old one held in shakeOffset. hasQuest is cleared here, so
            // later frames redraw only what moved.
            if (GameState.gold == 81) {
                drawSlot(graphics, GameState.hasQuest, GameState.animFrame);
                if (!GameState.hasQuest) {
                    drawSlot(graphics, false, GameState.shakeOffset);
                }
                GameState.hasQuest = false;
            }
        }
        // Both the previous selection (spawnTimer) and the current one (flashTimer) are redrawn,
        // so the highlight moves from one to the other.
        if (GameState.hasWater) {
            GameState.hasWater = false;
            this.game.drawItemBar(graphics, false, GameState.spawnTimer);
            this.game.drawItemBar(graphics, false, GameState.flashTimer);
        }
        // drawStatusBar runs after any purchase, sale or hand-over that raised hasHarvest.
        if (GameState.hasHarvest) {
            GameState.hasHarvest = false;
            this.game.drawStatusBar(graphics, false, true);
        }
        drawSelectionFrame(graphics);
        this.game.drawBottomBar(graphics);
        // Every result panel calls resetTimer(1000L) on each frame it is shown.
        if (GameState.gold == 84 || GameState.gold == 85 || GameState.gold == 86 || GameState.gold == 87 || GameState.gold == 88 || GameState.gold == 89) {
            this.game.util.resetTimer(1000L);
        }
    }

    /**
     * Draws two-pixel frames around the upper area and the lower panel. The part that has focus is
     * framed in red (0xFF0000) and the other in white: mode 0 highlights the upper area and mode 1
     * the lower panel. Nothing is drawn while hasEvent is set.
     */
    void drawSelectionFrame(Graphics graphics) {
        if (!GameState.hasEvent) {
            if (this.mode == 0) {
                graphics.setColor(16777215);
                graphics.drawRect(0, GameState.screenHeight - 128, GameState.screenWidth - 1, 51);
                graphics.drawRect(1, GameState.screenHeight - 127, GameState.screenWidth - 3, 49);
                graphics.setColor(16711680);
                graphics.drawRect(0, 0, GameState.screenWidth - 1, (GameState.screenHeight - 126) - 1);
                graphics.drawRect(1, 1, GameState.screenWidth - 3, (GameState.screenHeight - 126) - 3);
                return;
            }
            graphics.setColor(16777215);
            graphics.drawRect(0, 0, GameState.screenWidth - 1, (GameState.screenHeight - 126) - 1);
            graphics.drawRect(1, 1, GameState.screenWidth - 3, (GameState.screenHeight - 126) - 3);
            graphics.setColor(16711680);
            graphics.drawRect(0, GameState.screenHeight - 128, GameState.screenWidth - 1, 51);
            graphics.drawRect(1, GameState.screenHeight - 127, GameState.screenWidth - 3, 49);
        }
    }

    /**
     * Handles input and drawing for the item shop: gold 301 is buying and 302 is selling. 304,
     * 305, 306 and 309 are result states that confirm returns to 301 or 302. mode and the list
     * cursor work as in renderToolShop.
     */
    void renderItemShop(Graphics graphics) {
        GameState.debugMode = false;
        // Back from 301 or 302 leaves as the tool shop does, clearing the item shop images and the
        // labels. On the result states 304 to 306 and 309, a back key becomes key 11 in either
        // mode, so it dismisses the panel.
        if (GameState.weather == 18 || GameState.weather == 17) {
            if (GameState.gold >= 301 && GameState.gold <= 302) {
                GameState.daylight = GameState.daylight > 5000 ? GameState.daylight - 5000 : 0;
                this.game.addStamina(-3);
                this.game.clearBoyImages();
                this.filledCount = 0;
                while (this.filledCount < this.labels.length) {
                    this.labels[this.filledCount] = null;
                    this.filledCount++;
                }
                GameState.gold = 70;
                this.game.resetMenuCursor();
                GameState.hasMarket = true;
                GameState.weather = -1;
                GameState.debugMode = true;
                return;
            }
            if (GameState.gold == 304 || GameState.gold == 305 || GameState.gold == 306 || GameState.gold == 309) {
                GameState.weather = 11;
            }
        }
        if (GameState.weather == 11) {
            this.game.soundPlayer.playTrack(7);
            // Buying needs mode 1. The price is the low three priceTable digits times 1000 / 20,
            // which is times 50. Example: digits 120 give 6000, and with reputation 200 (1 step)
            // the charge is 5400.
            if (GameState.gold == 301) {
                if (this.mode == 1) {
                    this.price = (GameState.priceTable[GameState.fieldTimers[GameState.animFrame] % 100] % 1000) * 1000 / 20;
                    if (GameState.money >= this.price - ((this.price * ((GameState.reputation / 10) / 20)) / 10)) {
                        this.counter = -1;
                        this.index = 0;
                        // As in the tool shop, if all five slots are full, nothing happens and
                        // gold stays 301.
                        while (this.index < 5) {
                            if (GameState.animalAges[this.index] == 0) {
                                this.counter = this.index;
                                break;
                            }
                            this.index++;
                        }
                        if (this.counter >= 0) {
                            GameState.spawnTimer = GameState.flashTimer;
                            this.game.addMoney(-(this.price - ((this.price * ((GameState.reputation / 10) / 20)) / 10)));
                            // The whole list code (5xx, 6xx or 7xx) is stored, so the value is 500
                            // or more. The sell tab and renderField therefore treat it as a shop
                            // good and not as plantable stock.
                            GameState.animalAges[this.counter] = GameState.fieldTimers[GameState.animFrame];
                            GameState.flashTimer = this.counter + 5;
                            // Buying from the 6xx or 7xx range raises the counter that gates the
                            // next entry of that range. The list itself is rebuilt only when the
                            // shop is entered again.
                            if (GameState.fieldTimers[GameState.animFrame] >= 700) {
                                GameState.inventoryCounts[14]++;
                            } else if (GameState.fieldTimers[GameState.animFrame] >= 600) {
                                GameState.inventoryCounts[13]++;
                            }
                            GameState.gold = 304;
                            GameState.hasAnimal = true;
                            GameState.hasShop = true;
                            GameState.hasWater = true;
                            GameState.hasHarvest = true;
                        }
                    } else {
                        GameState.gold = 305;
                        GameState.hasAnimal = true;
                        GameState.hasShop = true;
                    }
                }
            } else if (GameState.gold == 302) {
                // Sell tab. It follows the same flow as tab 82 of the tool shop, but sellItem
                // pays, 306 shows the payout and 309 shows the refusal messages. 306 sets no text
                // of its own, so the text sellItem wrote stays on screen.
                if (this.mode == 1) {
                    this.filledCount = 0;
                    this.result = 0;
                    for (int slot = 0; slot < GameState.animalAges.length; slot++) {
                        if (GameState.animalAges[slot] > 0) {
                            this.filledCount++;
                        }
                    }
                    GameState.hasAnimal = true;
                    GameState.hasShop = true;
                    if (GameState.flashTimer >= 5) {
                        if (GameState.animalAges[GameState.flashTimer - 5] >= 500) {
                            GameState.selectedItem = 1;
                            GameState.gold = 306;
                            GameState.hasWater = true;
                            GameState.hasHarvest = true;
                            sellItem();
                        } else if (GameState.animalAges[GameState.flashTimer - 5] >= 400) {
                            GameState.selectedItem = 2;
                            GameState.gold = 306;
                            GameState.hasWater = true;
                            GameState.hasHarvest = true;
                            sellItem();
                        } else {
                            GameState.gold = 309;
                            this.result = 1;
                        }
                    } else {
                        GameState.selectedItem = 2;
                        if (this.filledCount == 0) {
                            this.result = 2;
                            GameState.gold = 309;
                        } else {
                            this.result = 3;
                            GameState.gold = 309;
                        }
                    }
                    this.filledCount = 0;
                }
            } else if (GameState.gold == 304 || GameState.gold == 305) {
                // Result panels return on key 11. 304 and 305 go back to the buy tab with its
                // whole icon list redrawn, and 306 and 309 go back to the sell tab with only the
                // text panel cleared.
                GameState.hasShop = true;
                GameState.gold = 301;
                GameState.hasAnimal = true;
                GameState.hasQuest = true;
                GameState.weather = -1;
            } else if (GameState.gold == 306 || GameState.gold == 309) {
                GameState.hasShop = true;
                GameState.gold = 302;
                GameState.hasTool = true;
                GameState.hasQuest = false;
                GameState.weather = -1;
            }
        } else if (GameState.weather == 12 || GameState.weather == 13) {
            if (this.mode == 0) {
                this.mode = 1;
            } else {
                this.mode = 0;
            }
            GameState.hasMarket = true;
        } else if (GameState.weather == 1 || GameState.weather == 2) {
            // In mode 0, key 1 opens the buy tab (301) and key 2 the sell tab (302).
            GameState.hasMarket = true;
            if (this.mode == 0) {
                this.game.soundPlayer.playTrack(3);
                GameState.dialogIndex = GameState.fadeLevel;
                GameState.fadeLevel = GameState.weather - 1;
                GameState.gold = 300 + GameState.fadeLevel + 1;
                GameState.hasCrop = true;
                GameState.hasAnimal = true;
                GameState.hasShop = true;
                if (GameState.gold == 301) {
                    GameState.hasQuest = true;
                }
            }
        } else if (GameState.weather == 14 || GameState.weather == 15) {
            // With two tabs, keys 14 and 15 both toggle: (fadeLevel + 1) % 2 flips between 0 and 1
            // in either direction.
            GameState.hasMarket = true;
            if (this.mode == 0) {
                this.game.soundPlayer.playTrack(3);
                GameState.dialogIndex = GameState.fadeLevel;
                GameState.fadeLevel = (GameState.fadeLevel + 1) % 2;
                GameState.gold = 300 + GameState.fadeLevel + 1;
                GameState.hasCrop = true;
                GameState.hasAnimal = true;
                GameState.hasShop = true;
                if (GameState.gold == 301) {
                    GameState.hasQuest = true;
                }
            } else if (GameState.gold == 301) {
                this.game.soundPlayer.playTrack(3);
                GameState.tickCounter = GameState.selectionCol;
                GameState.shakeOffset = GameState.animFrame;
                // move the cursor and scroll the visible window of nine slots
                if (GameState.weather == 14 && GameState.animFrame > 0) {
                    if (GameState.animFrame == GameState.selectionCol) {
                        GameState.selectionCol--;
                        GameState.animFrame--;
                    } else {
                        GameState.animFrame--;
                    }
                } else if (GameState.weather == 15 && GameState.animFrame < GameState.selectionRow - 1) {
                    if (GameState.animFrame == GameState.selectionCol + 8) {
                        GameState.selectionCol++;
                        GameState.animFrame++;
                    } else {
                        GameState.animFrame++;
                    }
                }
                if (GameState.shakeOffset != GameState.animFrame) {
                    GameState.hasTool = true;
                    GameState.hasShop = true;
                    if (GameState.tickCounter != GameState.selectionCol) {
                        GameState.hasQuest = true;
                    }
                }
            }
        } else if (GameState.weather >= 6 && GameState.weather <= 10 && this.mode == 1 && GameState.gold == 302) {
            // Slot selection works as in the tool shop, but only on the sell tab.
            this.game.soundPlayer.playTrack(3);
            if (GameState.animalAges[GameState.weather - 6] != 0) {
                GameState.spawnTimer = GameState.flashTimer;
                GameState.flashTimer = GameState.weather - 1;
                GameState.hasWater = true;
            }
        }
        // Full redraw as in the tool shop, except that the tab row has 2 entries, no badge is
        // drawn and the outline reaches down to screenHeight - 112.
        if (GameState.hasMarket) {
            GameState.hasMarket = false;
            GameState.hasCrop = true;
            GameState.hasAnimal = true;
            GameState.hasTool = false;
            GameState.hasShop = true;
            GameState.hasQuest = true;
            GameState.hasWater = false;
            GameState.hasHarvest = false;
            this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight - 76);
            this.counter = 0;
            while (this.counter < 8) {
                graphics.drawImage(this.game.shopImages[1], 0, this.counter * 17, 20);
                this.counter++;
            }
            graphics.drawImage(this.game.shopImages[2], 16, (GameState.screenHeight - 161) - 17, 20);
            this.game.drawSlotRow(graphics, GameState.screenWidth - 70, GameState.screenHeight - 173, GameState.fadeLevel, GameState.buildingSlots[GameState.fadeLevel][1], 2);
            this.color = 16777215;
            graphics.setColor(this.color);
            graphics.drawRect(1, 1, GameState.screenWidth - 3, GameState.screenHeight - 112);
            graphics.fillRect(1, (GameState.screenHeight - 111) - 17, GameState.screenWidth - 2, 51);
            graphics.drawImage(this.game.shopImages[3], GameState.screenWidth / 2, 4, 17);
        }
        if (GameState.hasCrop) {
            GameState.hasCrop = false;
            this.game.drawSlotRow(graphics, GameState.screenWidth - 70, GameState.screenHeight - 173, GameState.fadeLevel, GameState.buildingSlots[GameState.fadeLevel][1], 2);
        }
        if (GameState.hasAnimal) {
            GameState.hasAnimal = false;
            this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
            if (GameState.gold == 301) {
                this.color = 46592;
                graphics.setColor(this.color);
                graphics.fillRect(1, GameState.screenHeight - 95, GameState.screenWidth - 2, 18);
            }
            this.color = 16777215;
            graphics.setColor(this.color);
            graphics.fillRect(1, (GameState.screenHeight - 110) - 17, GameState.screenWidth - 2, GameState.gold == 301 ? 33 : 50);
        }
        if (GameState.hasTool) {
            GameState.hasTool = false;
            this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
            this.color = 16777215;
            graphics.setColor(this.color);
            graphics.fillRect(1, (GameState.screenHeight - 110) - 17, GameState.screenWidth - 2, GameState.gold == 301 ? 33 : 49);
            if (GameState.hasQuest) {
                this.color = 46592;
                graphics.setColor(this.color);
                graphics.fillRect(1, GameState.screenHeight - 94, GameState.screenWidth - 2, 17);
            }
        }
        if (GameState.hasShop) {
            GameState.hasShop = false;
            this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
            // On 301 the text is the goods name from getGoodsName and the discounted price. It
            // uses the same expression as the charge above, so the amount shown and the amount
            // charged agree.
            if (GameState.gold == 301) {
                this.game.title = this.game.getGoodsName(GameState.fieldTimers[GameState.animFrame] % 100);
                this.price = (GameState.priceTable[GameState.fieldTimers[GameState.animFrame] % 100] % 1000) * 1000 / 20;
                this.game.subtitle = new StringBuffer().append(this.price - ((this.price * ((GameState.reputation / 10) / 20)) / 10)).append(this.labels[2]).toString();
                this.game.detail = "";
            } else if (GameState.gold == 302) {
                this.game.title = this.labels[3];
                this.game.subtitle = this.labels[4];
                this.game.detail = this.labels[5];
            } else if (GameState.gold == 304) {
                this.game.title = this.labels[6];
                this.game.subtitle = this.labels[7];
                this.game.detail = this.labels[8];
            } else if (GameState.gold == 305) {
                this.game.title = this.labels[9];
                this.game.subtitle = this.labels[10];
                this.game.detail = this.labels[11];
            } else if (GameState.gold == 309) {
                // 309 picks its text by result: 1 for a slot that cannot be sold, 2 when nothing
                // is carried, 3 when items are carried but none is selected.
                if (this.result == 1) {
                    this.game.title = this.labels[12];
                    this.game.subtitle = this.labels[13];
                    this.game.detail = this.labels[14];
                } else if (this.result == 2) {
                    this.game.title = this.labels[15];
                    this.game.subtitle = this.labels[16];
                    this.game.detail = this.labels[17];
                } else if (this.result == 3) {
                    this.game.title = this.labels[18];
                    this.game.subtitle = this.labels[19];
                    this.game.detail = this.labels[20];
                }
            }
            graphics.setColor(0);
            if (GameState.gold == 301) {
                this.index = 10;
                this.counter = (GameState.screenHeight - 108) - 17;
                this.price = 20;
                this.cellType = GameState.screenWidth - 11;
                this.offset = GameState.screenHeight - 108;
                this.span = 24;
                this.game.textDrawer.drawText(graphics, this.game.title, this.index, this.counter, this.price);
                this.game.textDrawer.drawText(graphics, this.game.subtitle, this.cellType, this.offset, this.span);
            } else {
                this.game.textDrawer.drawText(graphics, this.game.title, GameState.screenWidth / 2, ((GameState.screenHeight - 102) - 21) + 0, 17);
                this.game.textDrawer.drawText(graphics, this.game.subtitle, GameState.screenWidth / 2, ((GameState.screenHeight - 102) - 21) + 15, 17);
                this.game.textDrawer.drawText(graphics, this.game.detail, GameState.screenWidth / 2, ((GameState.screenHeight - 102) - 21) + 30, 17);
            }
            if (GameState.gold == 301) {
                drawSlot(graphics, GameState.hasQuest, GameState.animFrame);
                if (!GameState.hasQuest) {
                    drawSlot(graphics, false, GameState.shakeOffset);
                }
                GameState.hasQuest = false;
            }
        }
        if (GameState.hasWater) {
            GameState.hasWater = false;
            this.game.drawItemBar(graphics, false, GameState.spawnTimer);
            this.game.drawItemBar(graphics, false, GameState.flashTimer);
        }
        if (GameState.hasHarvest) {
            GameState.hasHarvest = false;
            this.game.drawStatusBar(graphics, false, true);
        }
        drawSelectionFrame(graphics);
        this.game.drawBottomBar(graphics);
        // Every result state calls resetTimer(1000L) while it is shown.
        if (GameState.gold == 304 || GameState.gold == 305 || GameState.gold == 306 || GameState.gold == 309) {
            this.game.util.resetTimer(1000L);
        }
    }

    /**
     * Completes a sale or hand-over chosen in renderToolShop for the slot flashTimer - 5,
     * so flashTimer must be 5 or more. selectedItem 1 and 2 sell the item. 3, 4 and 6 come from
     * tab 83: 3 awards points, 4 costs 100 points, and 6 only sets a message. Afterwards
     * selectedItem is left as 1 (for 1 and 2) or 2 (for 3, 4 and 6).
     */
    void applyChoice() {
        // selectedItem 4 shows labels[3] to [5] and takes 100 friendship. Unlike selectedItem 3,
        // it changes friendship after the text is chosen.
        if (GameState.selectedItem == 4) {
            this.game.title = this.labels[3];
            this.game.subtitle = this.labels[4];
            this.game.detail = this.labels[5];
            this.game.addFriendship(-100);
        } else if (GameState.selectedItem == 6) {
            this.game.title = this.labels[6];
            this.game.subtitle = this.labels[7];
            this.game.detail = this.labels[8];
        } else if (GameState.selectedItem == 3) {
            // Points are the 10^4 to 10^6 digits of the priceTable entry times 10. Example: digits
            // 123 give 1230. The message after that is picked from the band friendship now falls
            // in.
            this.game.addFriendship(GameState.priceTable[GameState.animalAges[GameState.flashTimer - 5] % 100] / 10000 % 1000 * 10);
            // The message band is chosen after the points are added. Example: friendship 1900 plus
            // 300 points gives 2200, which falls in the band up to 4000 and shows labels[15] to
            // [17]. Above 10000 no band matches and the earlier text stays.
            if (GameState.friendship <= 1000) {
                this.game.title = this.labels[9];
                this.game.subtitle = this.labels[10];
                this.game.detail = this.labels[11];
            } else if (GameState.friendship <= 2000) {
                this.game.title = this.labels[12];
                this.game.subtitle = this.labels[13];
                this.game.detail = this.labels[14];
            } else if (GameState.friendship <= 4000) {
                this.game.title = this.labels[15];
                this.game.subtitle = this.labels[16];
                this.game.detail = this.labels[17];
            } else if (GameState.friendship <= 6000) {
                this.game.title = this.labels[18];
                this.game.subtitle = this.labels[19];
                this.game.detail = this.labels[20];
            } else if (GameState.friendship <= 8000) {
                this.game.title = this.labels[21];
                this.game.subtitle = this.labels[22];
                this.game.detail = this.labels[23];
            } else if (GameState.friendship <= 10000) {
                this.game.title = this.labels[24];
                this.game.subtitle = this.labels[25];
                this.game.detail = this.labels[26];
            }
        } else {
            // A shop good is valued at its item shop price with the reputation discount. Example:
            // low priceTable digits 120 give 6000, and with reputation 0 the payout is 6000 - 600
            // = 5400.
            if (GameState.selectedItem == 1) {
                this.index = (GameState.priceTable[GameState.animalAges[GameState.flashTimer - 5] % 100] % 1000) * 1000 / 20;
                this.counter = this.index - this.index * (GameState.reputation / 10 / 20) / 10;
            } else if (GameState.selectedItem == 2) {
                int itemId = GameState.animalAges[GameState.flashTimer - 5] % 100;
                // Stock for item 15 has a fixed value of 1000 before the 90 percent cut, so it
                // pays 900. Other stock uses the levelThresholds price with the discount.
                if (itemId == 15) {
                    this.counter = 1000;
                } else {
                    this.index = GameState.levelThresholds[itemId] % 10000 / 1000 * 100;
                    this.counter = this.index - this.index * (GameState.reputation / 10 / 20) / 10;
                }
            }
            // items sell back at 90 percent
            this.game.addMoney(this.counter - (this.counter / 10));
            this.game.title = this.labels[0];
            this.game.subtitle = new StringBuffer().append(this.counter - (this.counter / 10)).append(this.labels[2]).toString();
            this.game.detail = "";
        }
        // selectedItem 1 to 4 use up the item: the slot is emptied, the old selection goes to
        // spawnTimer and flashTimer 0 deselects. selectedItem 6 leaves the item in its slot.
        if (GameState.selectedItem < 5) {
            GameState.animalAges[GameState.flashTimer - 5] = 0;
            GameState.spawnTimer = GameState.flashTimer;
            GameState.flashTimer = 0;
        }
        // The sale choices end as 1 and the tab 83 choices as 2. For the tab 83 choices the badge
        // is drawn into backBuffer from the current tier, and tier is recomputed from the new
        // friendship afterwards.
        if (GameState.selectedItem <= 2) {
            GameState.selectedItem = 1;
        } else {
            GameState.selectedItem = 2;
            if (this.tier != 2) {
                this.game.util.drawClippedImage(this.game.backBuffer, this.game.shopImages[4], 34, ((GameState.screenHeight - 161) + 14) - 17, this.tier > 2 ? (this.tier - 2) * 19 : 0, 0, 19, 21, 0, 0);
            }
        }
        this.tier = computeTier();
    }

    /**
     * Pays for the item in slot flashTimer - 5 during an item shop sale and empties that slot;
     * flashTimer must be 5 or more and selectedItem 1 or 2. The amounts match the sale path of
     * applyChoice: the discounted shop value cut to 90 percent. Example: item 15 stock pays 1000 -
     * 100 = 900. Unlike applyChoice, it leaves selectedItem and tier unchanged.
     */
    void sellItem() {
        if (GameState.selectedItem == 1) {
            this.index = (GameState.priceTable[GameState.animalAges[GameState.flashTimer - 5] % 100] % 1000) * 1000 / 20;
            this.counter = this.index - this.index * (GameState.reputation / 10 / 20) / 10;
        } else if (GameState.selectedItem == 2) {
            int itemId = GameState.animalAges[GameState.flashTimer - 5] % 100;
            if (itemId == 15) {
                this.counter = 1000;
            } else {
                this.index = GameState.levelThresholds[itemId] % 10000 / 1000 * 100;
                this.counter = this.index - this.index * (GameState.reputation / 10 / 20) / 10;
            }
        }
        this.game.addMoney(this.counter - (this.counter / 10));
        this.game.title = this.labels[0];
        this.game.subtitle = new StringBuffer().append(this.counter - (this.counter / 10)).append(this.labels[2]).toString();
        this.game.detail = "";
        GameState.animalAges[GameState.flashTimer - 5] = 0;
        GameState.spawnTimer = GameState.flashTimer;
        GameState.flashTimer = 0;
    }

    /**
     * Draws the shop icon list in the lower panel: slot backgrounds, scroll arrows, and the icon
     * of one entry, or of every visible entry when force is set. Entries selectionCol to
     * selectionCol + 8 are visible, 17 pixels apart from x 13. Example: slot 5 with selectionCol 3
     * is the third visible slot, at x 47. The cursor slot (animFrame) is white and 16 pixels tall
     * with a line under it; other slots are green and 17 pixels tall.
     */
    public void drawSlot(Graphics graphics, boolean force, int slot) {
        this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
        this.whiteColor = 16777215;
        this.endRow = 46592;
        this.index = !force && slot != GameState.animFrame ? this.endRow : this.whiteColor;
        this.counter = !force && slot != GameState.animFrame ? 17 : 16;
        graphics.setColor(this.index);
        if (force || slot == GameState.animFrame) {
            graphics.drawLine(14 + ((slot - GameState.selectionCol) * 17), GameState.screenHeight - 78, 23 + ((slot - GameState.selectionCol) * 17), GameState.screenHeight - 78);
        }
        graphics.fillRect(13 + ((slot - GameState.selectionCol) * 17), GameState.screenHeight - 94, 15, this.counter);
        // The left arrow is black while an entry exists before the cursor. On entry 0 it is green,
        // the same colour as the strip behind it.
        if (GameState.animFrame > 0) {
            graphics.setColor(0);
        } else {
            graphics.setColor(this.endRow);
        }
        this.index = 0;
        while (this.index < 5) {
            graphics.drawLine(5 + this.index, ((GameState.screenHeight - 93) + 8) - this.index, 5 + this.index, (GameState.screenHeight - 93) + 8 + this.index);
            this.index++;
        }
        // The right arrow is black only while entries remain after the cursor.
        if (GameState.animFrame + 1 < GameState.selectionRow) {
            graphics.setColor(0);
        } else {
            graphics.setColor(this.endRow);
        }
        this.index = 0;
        while (this.index < 5) {
            graphics.drawLine(((GameState.screenWidth - 13) + 7) - this.index, ((GameState.screenHeight - 93) + 8) - this.index, 170 - this.index, (GameState.screenHeight - 93) + 8 + this.index);
            this.index++;
        }
        this.index = GameState.selectionCol;
        // The loop ends at the smaller of selectionCol + 9 and selectionRow. Example: 12 entries
        // with selectionCol 3 give entries 3 to 11, and 5 entries with selectionCol 0 give only 0
        // to 4.
        while (this.index < (GameState.selectionCol + 9 < GameState.selectionRow ? GameState.selectionCol + 9 : GameState.selectionRow)) {
            if (force || this.index == slot) {
                // Each icon is clipped to its cell, and its sheet is shifted left by frame * frame
                // width, so only the wanted frame shows through the clip.
                this.game.util.setClipRect(graphics, 13 + ((this.index - GameState.selectionCol) * 17), GameState.screenHeight - 93, 15, 15);
                // Icon sheets by code. 900 and up use tiles[1] for index 0 to 8 and tiles[2] for
                // index 9 and up, in 15-pixel frames. 7xx, 6xx and 5xx use itemImages[2], [1] and
                // [0] in 13-pixel frames. 6xx and 7xx take the frame from the 10^3 digit of
                // priceTable, and 5xx from their own index. Lower codes are tool upgrades looked
                // up in animalSlots[tool][level].
                if (GameState.fieldTimers[this.index] >= 900) {
                    int iconId = GameState.fieldTimers[this.index] % 100;
                    if (iconId >= 9) {
                        graphics.drawImage(this.game.tiles[2], (13 + ((this.index - GameState.selectionCol) * 17)) - ((iconId - 9) * 15), GameState.screenHeight - 93, 20);
                    } else {
                        graphics.drawImage(this.game.tiles[1], (13 + ((this.index - GameState.selectionCol) * 17)) - (iconId * 15), GameState.screenHeight - 93, 20);
                    }
                } else if (GameState.fieldTimers[this.index] >= 700) {
                    this.game.util.setClipRect(graphics, 14 + ((this.index - GameState.selectionCol) * 17), GameState.screenHeight - 92, 13, 13);
                    graphics.drawImage(this.game.itemImages[2], (14 + ((this.index - GameState.selectionCol) * 17)) - (((GameState.priceTable[GameState.fieldTimers[this.index] % 100] / 1000) % 10) * 13), GameState.screenHeight - 92, 20);
                } else if (GameState.fieldTimers[this.index] >= 600) {
                    this.game.util.setClipRect(graphics, 14 + ((this.index - GameState.selectionCol) * 17), GameState.screenHeight - 92, 13, 13);
                    graphics.drawImage(this.game.itemImages[1], (14 + ((this.index - GameState.selectionCol) * 17)) - (((GameState.priceTable[GameState.fieldTimers[this.index] % 100] / 1000) % 10) * 13), GameState.screenHeight - 92, 20);
                } else if (GameState.fieldTimers[this.index] >= 500) {
                    this.game.util.setClipRect(graphics, 14 + ((this.index - GameState.selectionCol) * 17), GameState.screenHeight - 92, 13, 13);
                    graphics.drawImage(this.game.itemImages[0], (14 + ((this.index - GameState.selectionCol) * 17)) - ((GameState.fieldTimers[this.index] % 100) * 13), GameState.screenHeight - 92, 20);
                } else {
                    // Example: code 102 draws frame animalSlots[1][2] of tiles[0].
                    graphics.drawImage(this.game.tiles[0], (13 + ((this.index - GameState.selectionCol) * 17)) - (GameState.animalSlots[GameState.fieldTimers[this.index] / 100][GameState.fieldTimers[this.index] % 100] * 15), GameState.screenHeight - 93, 20);
                }
            }
            this.index++;
        }
        // The clip is opened again for the callers' later drawing.
        this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    /**
     * Handles the gold 91, 100 and 109 panels that renderTown() opens as option 1, and their result
     * states. Keys 1 to 3 or 14 and 15 change panel in mode 0. In mode 1, animFrame picks the
     * choice inside a panel, and key 11 carries it out.
     */
    public void renderAgency(Graphics graphics) {
        GameState.debugMode = false;
        // Back from a main panel leaves the agency as the shops do. On the result states listed
        // below, back acts as key 11. 114 is not among them, so only key 11 leaves it.
        if (GameState.weather == 18 || GameState.weather == 17) {
            if (GameState.gold == 91 || GameState.gold == 100 || GameState.gold == 109) {
                GameState.daylight = GameState.daylight > 5000 ? GameState.daylight - 5000 : 0;
                this.game.addStamina(-3);
                this.game.clearAgencyImages();
                this.filledCount = 0;
                while (this.filledCount < this.labels.length) {
                    this.labels[this.filledCount] = null;
                    this.filledCount++;
                }
                GameState.gold = 70;
                this.game.resetMenuCursor();
                GameState.hasMarket = true;
                GameState.weather = -1;
                GameState.debugMode = true;
                return;
            }
            if ((GameState.gold >= 92 && GameState.gold <= 94) || GameState.gold == 97 || GameState.gold == 98 || (GameState.gold >= 101 && GameState.gold <= 107) || GameState.gold == 110 || GameState.gold == 111) {
                GameState.weather = 11;
            }
        }
        if (GameState.weather == 11) {
            this.game.soundPlayer.playTrack(7);
            if (GameState.gold == 91) {
                if (this.mode == 1) {
                    // On gold 91, choice 0 buys a field and choice 1 sells the last one.
                    if (GameState.animFrame == 0) {
                        if (GameState.fieldCount < 4) {
                            // A field costs 50000 at fieldCount 1, 100000 at 2 and 300000 at 3.
                            // fieldCount 4 is the maximum and gives 93. In season 3 the new field
                            // (index = fieldCount before the increment) has all 48 cells set to
                            // code 1 first.
                            this.index = GameState.fieldCount == 1 ? 50000 : GameState.fieldCount == 2 ? 100000 : 300000;
                            if (GameState.money >= this.index - ((this.index * ((GameState.reputation / 10) / 20)) / 10)) {
                                if (GameState.currentSeason == 3) {
                                    this.counter = 0;
                                    while (this.counter < 48) {
                                        GameState.cropTypes[GameState.fieldCount][this.counter] = 1;
                                        this.counter++;
                                    }
                                }
                                GameState.fieldCount++;
                                this.game.addMoney(-(this.index - ((this.index * ((GameState.reputation / 10) / 20)) / 10)));
                                this.game.addReputation(20);
                                // Buying a field also adds 20000 daylight, and selling one takes
                                // it back (1237).
                                GameState.daylight += 20000;
                                this.game.drawDaylightBar(graphics, false);
                                this.game.drawStatusBar(graphics, false, true);
                                GameState.gold = 92;
                            } else {
                                // gold 94 is the not-enough-money state of this panel; 103, 107
                                // and 111 show the same labels[42] to [44].
                                GameState.gold = 94;
                            }
                        } else {
                            GameState.gold = 93;
                        }
                    } else if (GameState.fieldCount > 1) {
                        // Selling returns the price of the last field, discounted and then cut to
                        // 90 percent. Example: fieldCount 3 and reputation 0 give 100000 and a
                        // refund of 90000. pageCount is lowered along with it, so it never ends
                        // above fieldCount.
                        this.index = GameState.fieldCount == 2 ? 50000 : GameState.fieldCount == 3 ? 100000 : 300000;
                        this.counter = this.index - ((this.index * ((GameState.reputation / 10) / 20)) / 10);
                        if (GameState.fieldCount == GameState.pageCount) {
                            GameState.pageCount--;
                        }
                        GameState.fieldCount--;
                        this.game.addMoney(this.counter - (this.counter / 10));
                        this.game.addReputation(-20);
                        GameState.daylight = GameState.daylight > 20000 ? GameState.daylight - 20000 : 0;
                        this.game.drawDaylightBar(graphics, false);
                        this.game.drawStatusBar(graphics, false, true);
                        GameState.gold = 97;
                    } else {
                        // With only one field left, selling is refused with gold 98.
                        GameState.gold = 98;
                    }
                    GameState.hasAnimal = true;
                }
            } else if (GameState.gold == 100) {
                if (this.mode == 1) {
                    if (GameState.animFrame == 0) {
                        // Storage upgrades cost 40000, 80000 and 120000 at levels 0, 1 and 2, and
                        // level 3 is the top, which gives 102. Each level adds five columns of
                        // three cells, because the storage screen is opened with 4 + storageLevel
                        // * 5 columns. Example: level 1 with reputation 1000 (5 steps) costs 80000
                        // - 40000 = 40000.
                        this.index = GameState.storageLevel == 0 ? 40000 : GameState.storageLevel == 1 ? 80000 : 120000;
                        if (GameState.storageLevel < 3) {
                            if (GameState.money >= this.index - ((this.index * ((GameState.reputation / 10) / 20)) / 10)) {
                                GameState.storageLevel++;
                                this.game.addMoney(-(this.index - ((this.index * ((GameState.reputation / 10) / 20)) / 10)));
                                this.game.addReputation(30);
                                this.game.drawStatusBar(graphics, false, true);
                                GameState.gold = 101;
                            } else {
                                GameState.gold = 103;
                            }
                        } else {
                            GameState.gold = 102;
                        }
                    } else if (GameState.currentSeason != 2 && GameState.currentSeason != 3) {
                        // Choice 1 costs 15000 before the discount and works only in seasons 2 and
                        // 3; otherwise 106 is shown. It raises pageCount by one while pageCount is
                        // below fieldCount, and 105 is shown when they are equal.
                        GameState.gold = 106;
                    } else if (GameState.pageCount < GameState.fieldCount) {
                        if (GameState.money >= 15000 - ((15000 * ((GameState.reputation / 10) / 20)) / 10)) {
                            GameState.gold = 104;
                            // In season 3 the field at index pageCount is refilled: a random
                            // remainder of 4 puts 204 in a cell, 3 puts 304, and any other value
                            // clears the cell to 0.
                            if (GameState.currentSeason == 3) {
                                this.index = 0;
                                while (this.index < 48) {
                                    this.price = this.game.util.randomInRange(0, 100) % 5;
                                    if (this.price == 4) {
                                        GameState.cropTypes[GameState.pageCount][this.index] = 204;
                                    } else if (this.price == 3) {
                                        GameState.cropTypes[GameState.pageCount][this.index] = 304;
                                    } else {
                                        GameState.cropTypes[GameState.pageCount][this.index] = 0;
                                    }
                                    this.index++;
                                }
                            }
                            GameState.pageCount++;
                            this.game.addMoney(-(15000 - ((15000 * ((GameState.reputation / 10) / 20)) / 10)));
                            this.game.addReputation(10);
                            this.game.drawStatusBar(graphics, false, true);
                        } else {
                            GameState.gold = 107;
                        }
                    } else {
                        GameState.gold = 105;
                    }
                    GameState.hasAnimal = true;
                }
            } else if (GameState.gold == 109) {
                if (this.mode == 1) {
                    // Choices 0 to 2 cost 4000, 10000 and 30000 and add 100, 300 and 700 skill.
                    // Example: choice 1 with reputation 400 (2 steps) costs 10000 - 2000 = 8000.
                    this.index = GameState.animFrame == 0 ? 4000 : GameState.animFrame == 1 ? 10000 : 30000;
                    if (GameState.money >= this.index - ((this.index * ((GameState.reputation / 10) / 20)) / 10)) {
                        GameState.gold = 110;
                        this.game.addSkill(GameState.animFrame == 0 ? 100 : GameState.animFrame == 1 ? 300 : 700);
                        this.game.addMoney(-(this.index - ((this.index * ((GameState.reputation / 10) / 20)) / 10)));
                        this.game.drawStatusBar(graphics, false, true);
                    } else {
                        GameState.gold = 111;
                    }
                    GameState.hasAnimal = true;
                }
            } else if (GameState.gold >= 92 && GameState.gold <= 94) {
                // Result states go back on key 11: 92 to 94, 97 and 98 return to the field panel
                // 91, 101 to 107 to the storage panel 100, 111 to 109, and 110 first to a second
                // message at 114 and then to 109.
                GameState.debugMode = true;
                GameState.gold = 91;
                GameState.hasAnimal = true;
                GameState.weather = -1;
            } else if (GameState.gold == 97 || GameState.gold == 98) {
                GameState.debugMode = true;
                GameState.gold = 91;
                GameState.hasAnimal = true;
                GameState.weather = -1;
            } else if (GameState.gold >= 101 && GameState.gold <= 107) {
                GameState.debugMode = true;
                GameState.gold = 100;
                GameState.hasAnimal = true;
                GameState.weather = -1;
            } else if (GameState.gold == 110) {
                GameState.debugMode = true;
                GameState.gold = 114;
                GameState.hasAnimal = true;
                GameState.weather = -1;
            } else if (GameState.gold == 114 || GameState.gold == 111) {
                GameState.debugMode = true;
                GameState.gold = 109;
                GameState.hasAnimal = true;
                GameState.weather = -1;
            }
        } else if (GameState.weather == 12 || GameState.weather == 13) {
            if (this.mode == 0) {
                this.mode = 1;
            } else {
                this.mode = 0;
            }
            GameState.hasMarket = true;
        } else if (GameState.weather == 1 || GameState.weather == 2 || GameState.weather == 3) {
            // In mode 0, keys 1 to 3 open panels 91, 100 and 109 and reset the choice in animFrame
            // to 0.
            GameState.hasMarket = true;
            if (this.mode == 0) {
                this.game.soundPlayer.playTrack(3);
                GameState.dialogIndex = GameState.fadeLevel;
                GameState.fadeLevel = GameState.weather - 1;
                if (GameState.fadeLevel == 0) {
                    GameState.gold = 91;
                } else if (GameState.fadeLevel == 1) {
                    GameState.gold = 100;
                } else if (GameState.fadeLevel == 2) {
                    GameState.gold = 109;
                }
                GameState.animFrame = 0;
                GameState.hasCrop = true;
                GameState.hasAnimal = true;
            }
        } else if (GameState.weather == 14 || GameState.weather == 15) {
            // In mode 0, keys 14 and 15 cycle the three panels like the shop tabs. In mode 1 they
            // move the choice: 91 and 100 toggle between two choices, and 109 cycles through
            // three.
            GameState.hasMarket = true;
            if (this.mode == 0) {
                this.game.soundPlayer.playTrack(3);
                GameState.dialogIndex = GameState.fadeLevel;
                if (GameState.weather == 14) {
                    GameState.fadeLevel = (GameState.fadeLevel + 2) % 3;
                } else if (GameState.weather == 15) {
                    GameState.fadeLevel = (GameState.fadeLevel + 1) % 3;
                }
                if (GameState.fadeLevel == 0) {
                    GameState.gold = 91;
                } else if (GameState.fadeLevel == 1) {
                    GameState.gold = 100;
                } else if (GameState.fadeLevel == 2) {
                    GameState.gold = 109;
                }
                GameState.animFrame = 0;
                GameState.hasCrop = true;
                GameState.hasAnimal = true;
            } else if (GameState.gold == 100) {
                this.game.soundPlayer.playTrack(3);
                GameState.animFrame = (GameState.animFrame + 1) % 2;
                GameState.hasAnimal = true;
            } else if (GameState.gold == 109) {
                this.game.soundPlayer.playTrack(3);
                if (GameState.weather == 14) {
                    GameState.animFrame = (GameState.animFrame + 2) % 3;
                } else if (GameState.weather == 15) {
                    GameState.animFrame = (GameState.animFrame + 1) % 3;
                }
                GameState.hasAnimal = true;
            } else if (GameState.gold == 91) {
                this.game.soundPlayer.playTrack(3);
                GameState.animFrame = (GameState.animFrame + 1) % 2;
                GameState.hasAnimal = true;
            }
        }
        // Full redraw of the backdrop, the panel row (3 entries), the outline and the title image,
        // as in the shops, but with the row at screenWidth - 80.
        if (GameState.hasMarket) {
            GameState.hasMarket = false;
            GameState.hasCrop = true;
            GameState.hasAnimal = true;
            GameState.hasTool = true;
            this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight - 76);
            this.counter = 0;
            while (this.counter < 8) {
                graphics.drawImage(this.game.shopImages[1], 0, this.counter * 17, 20);
                this.counter++;
            }
            graphics.drawImage(this.game.shopImages[2], 16, (GameState.screenHeight - 161) - 17, 20);
            this.game.drawSlotRow(graphics, GameState.screenWidth - 80, GameState.screenHeight - 173, GameState.fadeLevel, GameState.buildingSlots[GameState.fadeLevel][1], 3);
            this.color = 16777215;
            graphics.setColor(this.color);
            graphics.drawRect(1, 1, GameState.screenWidth - 3, GameState.screenHeight - 112);
            graphics.fillRect(1, (GameState.screenHeight - 111) - 17, GameState.screenWidth - 2, 51);
            graphics.drawImage(this.game.shopImages[3], GameState.screenWidth / 2, 4, 17);
        }
        if (GameState.hasCrop) {
            GameState.hasCrop = false;
            this.game.drawSlotRow(graphics, GameState.screenWidth - 80, GameState.screenHeight - 173, GameState.fadeLevel, GameState.buildingSlots[GameState.fadeLevel][1], 3);
        }
        // The text panel is cleared and refilled for the current state. Prices shown on 91, 100
        // and 109 use the same discount expression as the charges above. On 91 the field price
        // shown is 300000 for any fieldCount of 3 or more.
        if (GameState.hasAnimal) {
            GameState.hasAnimal = false;
            this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
            this.color = 16777215;
            graphics.setColor(this.color);
            graphics.fillRect(2, (GameState.screenHeight - 109) - 17, GameState.screenWidth - 4, 48);
            if (GameState.gold == 91) {
                if (GameState.animFrame == 0) {
                    this.index = GameState.fieldCount == 1 ? 50000 : GameState.fieldCount == 2 ? 100000 : 300000;
                    this.game.title = this.labels[0];
                    this.game.subtitle = new StringBuffer().append(this.index - this.index * (GameState.reputation / 10 / 20) / 10).append(this.labels[2]).toString();
                    this.game.detail = "";
                } else {
                    this.game.title = this.labels[3];
                    this.game.subtitle = this.labels[4];
                    this.game.detail = this.labels[5];
                }
            } else if (GameState.gold == 92) {
                this.game.title = this.labels[6];
                this.game.subtitle = this.labels[7];
                this.game.detail = this.labels[8];
            } else if (GameState.gold == 93) {
                this.game.title = this.labels[9];
                this.game.subtitle = this.labels[10];
                this.game.detail = this.labels[11];
            } else if (GameState.gold == 97) {
                this.game.title = this.labels[12];
                this.game.subtitle = this.labels[13];
                this.game.detail = this.labels[14];
            } else if (GameState.gold == 98) {
                this.game.title = this.labels[15];
                this.game.subtitle = this.labels[16];
                this.game.detail = this.labels[17];
            } else if (GameState.gold == 100 || GameState.gold == 109) {
                if (GameState.gold == 100) {
                    if (GameState.animFrame == 0) {
                        this.index = GameState.storageLevel == 0 ? 40000 : GameState.storageLevel == 1 ? 80000 : 120000;
                    } else {
                        this.index = 15000;
                    }
                } else {
                    this.index = GameState.animFrame == 0 ? 4000 : GameState.animFrame == 1 ? 10000 : 30000;
                }
                this.game.title = this.labels[0];
                this.game.subtitle = new StringBuffer().append("").append(this.index - this.index * (GameState.reputation / 10 / 20) / 10).append(this.labels[2]).toString();
                this.game.detail = "";
            } else if (GameState.gold == 101 || GameState.gold == 104) {
                this.game.title = this.labels[18];
                this.game.subtitle = this.labels[19];
                this.game.detail = this.labels[20];
            } else if (GameState.gold == 102 || GameState.gold == 105) {
                this.game.title = this.labels[21];
                this.game.subtitle = this.labels[22];
                this.game.detail = this.labels[23];
            } else if (GameState.gold == 106) {
                this.game.title = this.labels[24];
                this.game.subtitle = this.labels[25];
                this.game.detail = this.labels[26];
            } else if (GameState.gold == 110) {
                if (GameState.animFrame == 0) {
                    this.game.title = this.labels[27];
                    this.game.subtitle = this.labels[28];
                    this.game.detail = this.labels[29];
                } else if (GameState.animFrame == 1) {
                    this.game.title = this.labels[30];
                    this.game.subtitle = this.labels[31];
                    this.game.detail = this.labels[32];
                } else if (GameState.animFrame == 2) {
                    this.game.title = this.labels[33];
                    this.game.subtitle = this.labels[34];
                    this.game.detail = this.labels[35];
                }
            } else if (GameState.gold == 114) {
                // The number before labels[36] is the skill gained divided by 100: 1, 3 or 7 for
                // choices 0 to 2.
                this.game.title = new StringBuffer().append(GameState.animFrame == 0 ? 1 : GameState.animFrame == 1 ? 3 : 7).append(" ").append(this.labels[36]).toString();
                this.game.subtitle = this.labels[37];
                this.game.detail = this.labels[38];
            } else if (GameState.gold == 113) {
                this.game.title = this.labels[39];
                this.game.subtitle = this.labels[40];
                this.game.detail = this.labels[41];
            } else if (GameState.gold == 94 || GameState.gold == 103 || GameState.gold == 107 || GameState.gold == 111) {
                this.game.title = this.labels[42];
                this.game.subtitle = this.labels[43];
                this.game.detail = this.labels[44];
            }
            graphics.setColor(0);
            if (GameState.gold >= 91 && GameState.gold <= 114) {
                this.game.textDrawer.drawText(graphics, this.game.title, GameState.screenWidth / 2, ((GameState.screenHeight - 102) - 21) + 0, 17);
                this.game.textDrawer.drawText(graphics, this.game.subtitle, GameState.screenWidth / 2, ((GameState.screenHeight - 102) - 21) + 14, 17);
                this.game.textDrawer.drawText(graphics, this.game.detail, GameState.screenWidth / 2, ((GameState.screenHeight - 102) - 21) + 28, 17);
            } else {
                this.game.textDrawer.drawText(graphics, this.game.title, GameState.screenWidth / 2, ((GameState.screenHeight - 102) - 14) + 0, 17);
                this.game.textDrawer.drawText(graphics, this.game.subtitle, GameState.screenWidth / 2, ((GameState.screenHeight - 102) - 14) + 14, 17);
            }
            // The main panels also show a yellow caption naming the current choice, with arrows
            // when more choices lie on either side. 109 has three choices and the others have two.
            if (GameState.gold == 100 || GameState.gold == 109 || GameState.gold == 91) {
                drawCaptionBar(graphics, true, 10, GameState.gold == 109 ? 3 : 2, 1, GameState.gold == 100 ? 0 : 1);
                graphics.setColor(0);
                if (GameState.gold == 100) {
                    if (GameState.animFrame == 0) {
                        this.game.textDrawer.drawText(graphics, this.labels[45], GameState.screenWidth / 2, GameState.screenHeight - 94, 17);
                    } else if (GameState.animFrame == 1) {
                        this.game.textDrawer.drawText(graphics, this.labels[46], GameState.screenWidth / 2, GameState.screenHeight - 94, 17);
                    }
                } else if (GameState.gold == 91) {
                    drawCaptionBar(graphics, true, 10, 2, 1, 0);
                    graphics.setColor(0);
                    if (GameState.animFrame == 0) {
                        this.game.textDrawer.drawText(graphics, this.labels[50], GameState.screenWidth / 2, GameState.screenHeight - 94, 17);
                    } else if (GameState.animFrame == 1) {
                        this.game.textDrawer.drawText(graphics, this.labels[51], GameState.screenWidth / 2, GameState.screenHeight - 94, 17);
                    }
                } else if (GameState.animFrame == 0) {
                    this.game.textDrawer.drawText(graphics, this.labels[47], GameState.screenWidth / 2, GameState.screenHeight - 94, 17);
                } else if (GameState.animFrame == 1) {
                    this.game.textDrawer.drawText(graphics, this.labels[48], GameState.screenWidth / 2, GameState.screenHeight - 94, 17);
                } else if (GameState.animFrame == 2) {
                    this.game.textDrawer.drawText(graphics, this.labels[49], GameState.screenWidth / 2, GameState.screenHeight - 94, 17);
                }
            }
        }
        drawSelectionFrame(graphics);
        this.game.drawBottomBar(graphics);
        // All result states call resetTimer(1000L) while they are shown.
        if (GameState.gold == 92 || GameState.gold == 93 || GameState.gold == 94 || GameState.gold == 97 || GameState.gold == 98 || GameState.gold == 110 || GameState.gold == 111 || GameState.gold == 114 || GameState.gold == 101 || GameState.gold == 102 || GameState.gold == 103 || GameState.gold == 104 || GameState.gold == 105 || GameState.gold == 106 || GameState.gold == 107) {
            this.game.util.resetTimer(1000L);
        }
    }

    /**
     * Runs the storage screen. gold 50 browses and sells, 51 to 53 play a three-frame animation
     * over the sold cells, and 54 clears them and returns to 50. Storage is three rows tall with
     * selectionRow columns (4 + storageLevel * 5), of which six are shown at once from column
     * selectionCol. A cell holds grade * 100 + item id for goods, 1 for a cell sold but not yet
     * cleared, and 0 when empty. During a tutorial dialogue step (odd positive lastChoice), keys
     * only page the messages.
     */
    void renderStorage(Graphics graphics) {
        GameState.debugMode = false;
        // Tutorial dialogue: each key 11 or 17 advances frameCount, the message offset given to
        // drawDialogBox, by 3. At 21 control returns to play by making lastChoice even. At 30 the
        // step ends with message set 59 and a return home with gold 49.
        if (GameState.lastChoice > 0 && GameState.lastChoice % 2 == 1) {
            GameState.hasBarn = false;
            if (GameState.weather == 17 || GameState.weather == 11) {
                if (GameState.frameCount == 21) {
                    GameState.hasMarket = true;
                    GameState.lastChoice++;
                    GameState.weather = -1;
                } else {
                    if (GameState.frameCount == 30) {
                        this.game.lines = this.game.buildMessageLines(59);
                        GameState.lastChoice += 2;
                        GameState.animFrame = 0;
                        this.game.enterHome();
                        GameState.gold = 49;
                        return;
                    }
                    if (GameState.frameCount == 0) {
                        GameState.hasMarket = false;
                    }
                    GameState.hasTool = true;
                    GameState.frameCount += 3;
                }
            }
        } else if (GameState.gold == 50) {
            if (GameState.weather == 10 || GameState.weather == 11) {
                // sell either the cursor cell or the whole storage
                if (GameState.weather == 11) {
                    // Key 11 sells only the cursor cell, at absolute column selectionCol +
                    // animFrame / 3 and row animFrame % 3. Key 10 sells every column from 0 to
                    // selectionRow - 1 in all three rows. Example: selectionCol 2 and animFrame 7
                    // give column 4, row 1.
                    this.endRow = this.endCol = GameState.selectionCol + GameState.animFrame / 3;
                    this.whiteColor = this.color = GameState.animFrame % 3;
                } else {
                    this.endRow = 0;
                    this.endCol = GameState.selectionRow - 1;
                    this.whiteColor = 0;
                    this.color = 2;
                }
                // span counts the cells sold and decides below whether the sale did anything.
                this.span = 0;
                int moneyBefore = GameState.money;
                int itemId = GameState.storageCells[GameState.selectionCol * 3 + GameState.animFrame] % 100;
                if (GameState.storageCells[GameState.selectionCol * 3 + GameState.animFrame] == 0) {
                    itemId = -1;
                }
                int needsFullRedraw = 0;
                this.counter = this.endRow;
                while (this.counter <= this.endCol) {
                    this.index = this.whiteColor;
                    while (this.index <= this.color) {
                        this.price = this.counter * 3 + this.index;
                        if (GameState.storageCells[this.price] >= 100 && (GameState.weather != 17 || GameState.storageCells[this.price] % 100 == itemId)) {
                            int grade = GameState.storageCells[this.price] / 100;
                            // Grades above 3 carry an extra mark that drawStorageGrid draws
                            // outside the cell's clip, so selling one needs a full redraw and not
                            // just a cell redraw.
                            if (grade > 3) {
                                needsFullRedraw = 1;
                            }
                            if (GameState.storageCells[this.price] % 100 != 15) {
                                this.cellType = 0;
                                // Only items listed in unlockedSlots are sold. Their position
                                // there picks the price curve passed to interpolatePrice with
                                // currentDay. Item 15 is sold at a fixed base of 1200 instead. Grade
                                // 1 goods lower stock by 20, and every other grade raises it by 2.
                                while (this.cellType < 6) {
                                    if (GameState.unlockedSlots[this.cellType] == GameState.storageCells[this.price] % 100) {
                                        this.span++;
                                        int salePrice = this.game.discountPrice(GameState.storageCells[this.price] / 100, this.game.interpolatePrice(this.cellType, GameState.currentDay));
                                        // Sale bonus: every full 2000 of skill adds 10 percent to
                                        // the sale price. Example: salePrice 500 and skill 4500 give
                                        // 2 steps, 500 * 2 / 10 = 100, so 600 is paid. drawStorageGrid
                                        // shows the same figure at 2720, so change both together.
                                        this.game.addMoney(salePrice + salePrice * (GameState.skill / 100 / 20) / 10);
                                        if (grade == 1) {
                                            this.game.addSkill(-20);
                                        } else {
                                            this.game.addSkill(2);
                                        }
                                        // A sold cell is set to 1, not 0, so the animation can
                                        // find it; it becomes 0 only when the animation ends.
                                        // dialogLength, the count of goods shown in the header,
                                        // drops by one.
                                        GameState.storageCells[this.price] = 1;
                                        GameState.dialogLength--;
                                        break;
                                    }
                                    this.cellType++;
                                }
                            } else {
                                this.span++;
                                int salePrice = this.game.discountPrice(GameState.storageCells[this.price] / 100, 1200);
                                this.game.addMoney(salePrice + salePrice * (GameState.skill / 100 / 20) / 10);
                                if (grade == 1) {
                                    this.game.addSkill(-20);
                                } else {
                                    this.game.addSkill(2);
                                }
                                GameState.storageCells[this.price] = 1;
                                GameState.dialogLength--;
                            }
                        }
                        this.index++;
                    }
                    this.counter++;
                }
                if (this.span > 0) {
                    // sellCount grows by the money actually received, measured as the change in
                    // money, so the skill bonus is included.
                    GameState.sellCount += GameState.money - moneyBefore;
                    GameState.hasBarn = true;
                    this.game.soundPlayer.playTrack(7);
                    GameState.gold = 51;
                    this.game.util.resetTimer(350L);
                    GameState.hasAnimal = true;
                    if (needsFullRedraw != 0) {
                        GameState.hasMarket = true;
                    } else {
                        GameState.hasCrop = true;
                    }
                }
            } else if (GameState.weather >= 12 && GameState.weather <= 15) {
                // Cursor keys move within the visible window of 6 columns by 3 rows, where
                // animFrame = column * 3 + row. 12 and 13 move up and down a row, 14 and 15 left
                // and right a column, and selectionCol scrolls at the edges.
                this.game.soundPlayer.playTrack(3);
                GameState.tickCounter = GameState.selectionCol;
                GameState.shakeOffset = GameState.animFrame;
                this.index = GameState.animFrame % 3;
                this.counter = GameState.animFrame / 3;
                if (GameState.weather == 12 && this.index > 0) {
                    GameState.animFrame--;
                } else if (GameState.weather == 13 && this.index < 2) {
                    GameState.animFrame++;
                } else if (GameState.weather == 14) {
                    if (this.counter > 0) {
                        GameState.animFrame -= 3;
                    } else if (GameState.selectionCol > 0 && this.counter == 0) {
                        GameState.selectionCol--;
                    }
                } else if (GameState.weather == 15) {
                    // At storageLevel 0 (4 columns) the cursor stops at column 3 and nothing
                    // scrolls. Otherwise the window scrolls right only while more than 6 columns
                    // lie from selectionCol on. Example: 9 columns with selectionCol 2 scroll to
                    // 3, and then 9 - 3 = 6 stops the scroll, so column 8 is the last one shown.
                    if (GameState.selectionRow == 4) {
                        if (this.counter < 3) {
                            GameState.animFrame += 3;
                        }
                    } else if (this.counter < 5) {
                        GameState.animFrame += 3;
                    } else if (this.counter == 5 && GameState.selectionRow - GameState.selectionCol > 6) {
                        GameState.selectionCol++;
                    }
                }
                if (GameState.selectionCol != GameState.tickCounter || GameState.animFrame != GameState.shakeOffset) {
                    GameState.hasCrop = true;
                }
            } else if ((GameState.weather == 18 || GameState.weather == 17) && GameState.lastChoice == -1) {
                // Leaving is possible only outside the tutorial. After a trip from the field it
                // costs 5 stamina and 5000 daylight and returns to gold 60. Otherwise it calls
                // enterHome without changing stamina or daylight here.
                if (this.returnToField) {
                    this.game.addStamina(-5);
                    GameState.daylight = GameState.daylight > 5000 ? GameState.daylight - 5000 : 0;
                    GameState.gold = 60;
                    this.returnToField = false;
                    GameState.debugMode = true;
                    this.game.resetMenuCursor();
                    GameState.animFrame = 0;
                    GameState.shakeOffset = 0;
                    GameState.hasMarket = true;
                    this.game.util.resetTimer(500L);
                    GameState.weather = -1;
                    this.game.clearStoreImages();
                    this.game.loadFarmImages();
                } else {
                    this.game.enterHome();
                }
                return;
            }
        }
        // gold 52 and 53 raise hasAnimal themselves, so the animation moves one step per frame.
        // The sale raises it for 51.
        if (GameState.gold == 52 || GameState.gold == 53) {
            GameState.hasAnimal = true;
        }
        // Top-left corner of the storage grid. Cells start 6 pixels right of it and 8 pixels
        // below, and are 18 pixels apart.
        int gridX = 28;
        int gridY = 8;
        // Full redraw: the backdrop is tiled 4 across by 12 down with storeImages[6], in 44 by 12
        // steps, under a clip that leaves out the bottom 76 pixels. During the tutorial, hasTool
        // brings the dialogue box back at frameCount 0.
        if (GameState.hasMarket) {
            GameState.hasCrop = true;
            GameState.hasTool = false;
            this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight - 76);
            this.counter = 0;
            while (this.counter < 12) {
                this.index = 0;
                while (this.index < 4) {
                    graphics.drawImage(this.game.storeImages[6], this.index * 44, this.counter * 12, 20);
                    this.index++;
                }
                this.counter++;
            }
            if (GameState.lastChoice > 0) {
                if (GameState.frameCount == 0) {
                    GameState.hasTool = true;
                }
                if (GameState.lastChoice == 16) {
                    this.game.drawItemBar(graphics, true, 0);
                    this.game.drawStatusBar(graphics, true, true);
                    this.game.drawDaylightBar(graphics, true);
                }
            }
        }
        if (GameState.hasCrop) {
            GameState.hasCrop = false;
            // The grid is redrawn in full after a full redraw or a scroll. Otherwise the old
            // cursor cell is drawn, and then the new one if the cursor moved.
            drawStorageGrid(graphics, GameState.hasMarket || GameState.selectionCol != GameState.tickCounter, GameState.shakeOffset, gridX, gridY);
            if (GameState.shakeOffset != GameState.animFrame) {
                drawStorageGrid(graphics, false, GameState.animFrame, gridX, gridY);
            }
        }
        GameState.hasMarket = false;
        if (GameState.hasAnimal) {
            GameState.hasAnimal = false;
            if (GameState.gold >= 51 && GameState.gold <= 53) {
                // sale animation over the sold slots
                this.offset = GameState.gold == 51 ? 0 : 4;
                this.span = GameState.gold == 51 ? 4 : 0;
                this.counter = 0;
                while (this.counter < 6) {
                    this.index = 0;
                    while (this.index < 3) {
                        if (GameState.storageCells[(GameState.selectionCol + this.counter) * 3 + this.index] == 1) {
                            this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
                            this.price = gridX + 9 + this.counter * 18;
                            this.cellType = gridY + 9 + this.index * 18;
                            this.game.util.setClipRect(graphics, gridX + 6 + this.counter * 18, gridY + 8 + this.index * 18, 17, 17);
                            graphics.drawImage(this.game.storeImages[2], gridX + 6 + this.counter * 18, gridY + 8 + this.index * 18, 20);
                            if (GameState.gold == 51 || GameState.gold == 52) {
                                this.game.util.setClipRect(graphics, this.price + this.offset, this.cellType, GameState.gold == 51 ? 12 : 4, 13);
                                graphics.drawImage(this.game.storeImages[4], this.price + this.offset - this.span, this.cellType, 20);
                            }
                        }
                        this.index++;
                    }
                    this.counter++;
                }
                // After frame 53, gold reaches 54. The cells still marked 1 in the sold range are
                // cleared, the screen returns to gold 50, the cursor cell is redrawn and the
                // header count is refreshed.
                GameState.gold++;
                if (GameState.gold > 53) {
                    this.counter = this.endRow;
                    while (this.counter <= this.endCol) {
                        this.index = this.whiteColor;
                        while (this.index <= this.color) {
                            if (GameState.storageCells[this.counter * 3 + this.index] == 1) {
                                GameState.storageCells[this.counter * 3 + this.index] = 0;
                            }
                            this.index++;
                        }
                        this.counter++;
                    }
                    GameState.gold = 50;
                    GameState.hasBarn = false;
                    this.game.util.setClipRect(graphics, gridX + 6 + GameState.animFrame / 3 * 18, gridY + 8 + GameState.animFrame % 3 * 18, 17, 17);
                    graphics.drawImage(this.game.storeImages[2], gridX + 6 + GameState.animFrame / 3 * 18, gridY + 8 + GameState.animFrame % 3 * 18, 20);
                    graphics.drawImage(this.game.storeImages[2], gridX + 6 + GameState.animFrame / 3 * 18 - 34, gridY + 8 + GameState.animFrame % 3 * 18, 20);
                    this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, gridY + 7);
                    // The header behind the count is retiled in 8-pixel steps, from the 8-aligned
                    // x at or below gridX + 89 up to gridX + 111. Example: gridX 28 gives x 112,
                    // 120, 128 and 136, and each step draws the 44-pixel tile that starts at tileX
                    // / 44 * 44.
                    int tileStartX = (gridX + 89) / 8 * 8;
                    for (int tileX = tileStartX; tileX < gridX + 111; tileX += 8) {
                        for (int tileRow = 0; tileRow < 2; tileRow++) {
                            graphics.drawImage(this.game.storeImages[6], tileX / 44 * 44, tileRow * 12, 20);
                        }
                    }
                    this.game.util.drawClippedImage(graphics, this.game.icons[0], gridX + 98 + 1, gridY, 50, 0, 5, 7, 0, 0);
                    // The header shows the goods left (dialogLength) against the capacity,
                    // selectionRow * 3 cells.
                    this.game.util.drawNumberRight(graphics, this.game.icons[0], 4, gridX + 98, gridY, GameState.dialogLength, 20);
                    this.game.util.drawNumberRight(graphics, this.game.icons[0], 4, gridX + 112, gridY, GameState.selectionRow * 3, 20);
                    // In tutorial step 16, selling the last good ends play: frameCount 24 and
                    // lastChoice 15 reopen the dialogue, and two more presses reach 30, which ends
                    // the step and goes home.
                    if (GameState.lastChoice == 16 && GameState.dialogLength <= 0) {
                        GameState.frameCount = 24;
                        GameState.lastChoice--;
                        GameState.hasTool = true;
                    }
                    this.game.drawStatusBar(graphics, false, true);
                }
            }
        }
        // An odd lastChoice means a tutorial dialogue is up, and its box is redrawn whenever
        // hasTool asks.
        if (GameState.lastChoice % 2 == 1 && GameState.hasTool) {
            GameState.hasTool = false;
            this.game.drawDialogBox(graphics, 0, GameState.screenHeight - 76, GameState.screenWidth, 48, GameState.frameCount);
        }
        // Outside the tutorial the normal bottom bar is drawn. During the tutorial only a 24 by 7
        // part of icons[4] is drawn in its place.
        if (GameState.lastChoice == -1) {
            this.game.drawBottomBar(graphics);
        } else {
            this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
            this.game.util.drawClippedImage(graphics, this.game.icons[4], 2, GameState.screenHeight - 76 + 48 + 1, 6, 7, 24, 7, 0, 0);
        }
    }

    /**
     * Runs one frame of the field, an 8 by 6 grid of 22-pixel cells in which animFrame = row * 8 +
     * column and scrollX chooses the field in cropTypes. gold 60 is play, where tools and carried
     * items act on the area at the cursor. 63 and 68 are message panels, 64 to 66 a tool
     * animation, 67 the field menu, and 61 and 62 messages that go home on confirm. In the
     * tutorial (lastChoice above 0), odd steps are dialogue paged by selectionRow in steps of 3,
     * and even steps are play with progress counted in emptyBytes. A finished or failed play step
     * lowers lastChoice to a dialogue and sets selectionRow to the message to show.
     */
    public void renderField(Graphics graphics) {
        if (GameState.gold == 60) {
            GameState.debugMode = false;
            // Tutorial dialogue step: keys page the messages, and at set offsets the step hands
            // over to play, moves on, or starts the stripe transition.
            if (GameState.lastChoice > 0 && GameState.lastChoice % 2 == 1) {
                GameState.hasBarn = false;
                // While dialogTimer is 0 or more, the stripe transition runs. Frames 1 to 4 draw
                // black stripes growing from both sides by a quarter of the width per frame, and
                // frame 5 ends it. Left stripes fill even bands and right stripes odd bands, each
                // (screenHeight - 7) / 20 tall. Example: at frame 2 each stripe is half the screen
                // wide.
                if (GameState.dialogTimer >= 0) {
                    GameState.dialogTimer++;
                    if (GameState.dialogTimer != 5) {
                        // striped screen transition
                        GameState.hasBarn = true;
                        graphics.setColor(0);
                        this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight - 7);
                        if (GameState.dialogTimer < 5) {
                            int stripeHeight = (GameState.screenHeight - 7) / 20;
                            int stripeStep = GameState.screenWidth / 4;
                            for (int stripe = 0; stripe < 12; stripe++) {
                                graphics.fillRect(0, stripe * 2 * stripeHeight, stripeStep * GameState.dialogTimer, stripeHeight);
                                graphics.fillRect(GameState.screenWidth - stripeStep * GameState.dialogTimer, stripeHeight + stripe * 2 * stripeHeight, stripeStep * GameState.dialogTimer, stripeHeight);
                            }
                        }
                        GameState.debugMode = true;
                        this.game.repaint(0, 0, GameState.screenWidth, GameState.screenHeight);
                        return;
                    }
                    // When the transition ends in steps 7 to 11, the board is advanced with
                    // resetBoard(1) and copied, and the next message set is loaded: 55 for step 7,
                    // 56 for step 9, 57 for step 11.
                    GameState.dialogTimer = -1;
                    this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
                    if (GameState.lastChoice >= 7 && GameState.lastChoice <= 11) {
                        resetBoard(1);
                        this.game.copyBoard();
                        this.game.lines = this.game.buildMessageLines(55 + (GameState.lastChoice - 7) / 2);
                        GameState.lastChoice += 2;
                        GameState.selectionRow = 0;
                        GameState.hasMarket = true;
                    }
                } else if (GameState.weather == 17 || GameState.weather == 11) {
                    // Steps 1 and 3: at offset 9 play begins (lastChoice becomes even). At 12 the
                    // board is advanced and the next step's messages are loaded, 52 + lastChoice /
                    // 2, so 52 for step 1 and 53 for step 3. At 15 or more the board is restored
                    // and play begins again. Any other offset pages 3 messages on.
                    if (GameState.lastChoice == 1 || GameState.lastChoice == 3) {
                        if (GameState.selectionRow == 9) {
                            this.game.util.resetTimer(500L);
                            GameState.hasMarket = true;
                            GameState.debugMode = true;
                            GameState.lastChoice++;
                        } else if (GameState.selectionRow == 12) {
                            resetBoard(1);
                            this.game.lines = this.game.buildMessageLines(52 + (GameState.lastChoice / 2));
                            this.game.copyBoard();
                            GameState.lastChoice += 2;
                            GameState.selectionRow = 0;
                            GameState.hasAnimal = true;
                        } else if (GameState.selectionRow >= 15) {
                            resetBoard(0);
                            GameState.hasMarket = true;
                            GameState.debugMode = true;
                            GameState.lastChoice++;
                        } else {
                            // The first press in a dialogue turns off the full redraw that opened
                            // it.
                            if (GameState.selectionRow == 0) {
                                GameState.hasMarket = false;
                            }
                            GameState.hasAnimal = true;
                            GameState.selectionRow += 3;
                        }
                    } else if (GameState.lastChoice == 5 || GameState.lastChoice == 9) {
                        // Steps 5 and 9 follow the same pattern, except that at offset 12 step 9
                        // starts the stripe transition and step 5 loads message set 54.
                        if (GameState.selectionRow == 9) {
                            this.game.util.resetTimer(500L);
                            GameState.hasMarket = true;
                            GameState.debugMode = true;
                            GameState.lastChoice++;
                        } else if (GameState.selectionRow == 12) {
                            if (GameState.lastChoice == 9) {
                                GameState.dialogTimer = 0;
                                GameState.debugMode = true;
                                return;
                            }
                            resetBoard(1);
                            this.game.copyBoard();
                            this.game.lines = this.game.buildMessageLines(54);
                            GameState.lastChoice += 2;
                            GameState.selectionRow = 0;
                            GameState.hasAnimal = true;
                        } else if (GameState.selectionRow >= 15) {
                            resetBoard(0);
                            GameState.hasMarket = true;
                            GameState.debugMode = true;
                            GameState.lastChoice++;
                        } else {
                            if (GameState.selectionRow == 0) {
                                GameState.hasMarket = false;
                            }
                            GameState.hasAnimal = true;
                            GameState.selectionRow += 3;
                        }
                    } else if (GameState.lastChoice == 7 || GameState.lastChoice == 11) {
                        // Steps 7 and 11: play at offset 6, stripe transition at 9, and restored
                        // board with a retry at 12 or more.
                        if (GameState.selectionRow == 6) {
                            this.game.util.resetTimer(500L);
                            GameState.hasMarket = true;
                            GameState.debugMode = true;
                            GameState.lastChoice++;
                        } else if (GameState.selectionRow == 9) {
                            GameState.dialogTimer = 0;
                            GameState.debugMode = true;
                            return;
                        } else if (GameState.selectionRow >= 12) {
                            resetBoard(0);
                            GameState.hasMarket = true;
                            GameState.debugMode = true;
                            GameState.lastChoice++;
                        } else {
                            if (GameState.selectionRow == 0) {
                                GameState.hasMarket = false;
                            }
                            GameState.hasAnimal = true;
                            GameState.selectionRow += 3;
                        }
                    } else if (GameState.lastChoice == 13) {
                        // Step 13: play at offset 6, the storage screen at 39, and a retry at 42
                        // or more.
                        if (GameState.selectionRow == 6) {
                            this.game.util.resetTimer(500L);
                            GameState.hasMarket = true;
                            GameState.debugMode = true;
                            GameState.lastChoice++;
                        } else if (GameState.selectionRow == 39) {
                            GameState.lastChoice += 2;
                            GameState.frameCount = 0;
                            GameState.debugMode = true;
                            GameState.gold = 50;
                            // Step 13 at message 39 opens the storage screen. dialogLength is set
                            // to the number of stored goods (cells of 100 and up), which
                            // renderStorage counts down as goods are sold.
                            GameState.selectionRow = 4 + (GameState.storageLevel * 5);
                            GameState.selectionCol = 0;
                            GameState.tickCounter = 0;
                            GameState.animFrame = 0;
                            GameState.shakeOffset = 0;
                            this.index = 0;
                            GameState.dialogLength = 0;
                            while (this.index < GameState.selectionRow * 3) {
                                if (GameState.storageCells[this.index] >= 100) {
                                    GameState.dialogLength++;
                                }
                                this.index++;
                            }
                            GameState.hasMarket = true;
                            GameState.weather = -1;
                            this.game.lines = this.game.buildMessageLines(58);
                            GameState.hasBarn = true;
                            this.game.clearFarmImages();
                            this.game.loadStoreImages();
                            return;
                        } else if (GameState.selectionRow >= 42) {
                            resetBoard(0);
                            GameState.hasMarket = true;
                            GameState.debugMode = true;
                            GameState.lastChoice++;
                        } else {
                            if (GameState.selectionRow == 0) {
                                GameState.hasMarket = false;
                            }
                            GameState.hasAnimal = true;
                            GameState.selectionRow += 3;
                        }
                    }
                }
                GameState.weather = -1;
            } else {
                // Outside dialogue 18 is handled as 17, so outside the tutorial both back keys
                // open the field menu.
                if (GameState.weather == 18) {
                    GameState.weather = 17;
                }
                // Cell codes in cropTypes as this method changes them: 2xx and 3xx are cleared by
                // tools 2 and 1, and planting takes only cells at 4 or 5. 4xx to 7xx hold a
                // planted item whose id is the low two digits, tool 3 turns 4 into 5 and adds 400
                // to 4xx to 7xx, and 7xx and 11xx can be harvested.
                if (GameState.weather == 11) {
                    GameState.weather = -1;
                    // flashTimer 0 resets a cell at 0, or at any code from 400 up, to 4 (or to 5
                    // if it was 800 or more) with stage 0; other codes are left as they are. Every
                    // use costs stamina: 6 when inventoryCounts[8] is 1 and 2 otherwise.
                    if (GameState.flashTimer == 0) {
                        this.game.soundPlayer.playTrack(3);
                        this.game.addStamina(-(GameState.inventoryCounts[8] == 1 ? 6 : 2));
                        if (GameState.cropTypes[GameState.scrollX][GameState.animFrame] == 0 || GameState.cropTypes[GameState.scrollX][GameState.animFrame] >= 400) {
                            // In tutorial steps from 6 up, removing a planted cell fails the step:
                            // stamina and daylight are refilled and lastChoice drops to the
                            // dialogue, at an offset chosen by the step.
                            if (GameState.lastChoice >= 6 && GameState.cropTypes[GameState.scrollX][GameState.animFrame] >= 400) {
                                GameState.stamina = 100;
                                GameState.daylight = 80000;
                                GameState.emptyBytes[0] = GameState.emptyBytes[1] = 0;
                                if (GameState.lastChoice == 10) {
                                    GameState.selectionRow = 21;
                                } else if (GameState.lastChoice == 14) {
                                    GameState.selectionRow = 45;
                                } else if (GameState.lastChoice == 6) {
                                    GameState.selectionRow = 21;
                                } else {
                                    GameState.selectionRow = 18;
                                }
                                GameState.lastChoice--;
                                this.game.setTutorialStep(0);
                                GameState.hasAnimal = true;
                            }
                            if (GameState.cropTypes[GameState.scrollX][GameState.animFrame] >= 800) {
                                GameState.cropTypes[GameState.scrollX][GameState.animFrame] = 5;
                            } else {
                                GameState.cropTypes[GameState.scrollX][GameState.animFrame] = 4;
                            }
                            GameState.cropStages[GameState.scrollX][GameState.animFrame] = 0;
                            // Step 4 counts the cells set by flashTimer 0. At 8 it returns to step
                            // 3 at offset 12, where the next key moves on to step 5.
                            if (GameState.lastChoice == 4) {
                                GameState.emptyBytes[0]++;
                                if (GameState.emptyBytes[0] >= 8) {
                                    GameState.emptyBytes[0] = 0;
                                    GameState.lastChoice = 3;
                                    GameState.selectionRow = 12;
                                    GameState.stamina = 100;
                                    GameState.daylight = 80000;
                                    this.game.setTutorialStep(0);
                                    GameState.hasAnimal = true;
                                }
                            }
                            GameState.hasCrop = true;
                        }
                        GameState.hasQuest = true;
                    } else if (GameState.flashTimer == 1) {
                        // flashTimer 1 works only on 3xx cells. Each hit takes 1, 2 or 4 for
                        // toolLevels[1] 0, 1 or 2, and at 300 or below the cell becomes 0.
                        // Example: 305 at level 1 goes to 303, then 301, then 299, which clears it
                        // on the third hit. A hit starts the gold 64 animation, and stamina is
                        // spent even when the cell does not match.
                        if (GameState.cropTypes[GameState.scrollX][GameState.animFrame] / 100 == 3) {
                            GameState.cropTypes[GameState.scrollX][GameState.animFrame] -= GameState.toolLevels[1] == 1 ? 2 : GameState.toolLevels[1] == 2 ? 4 : 1;
                            if (GameState.cropTypes[GameState.scrollX][GameState.animFrame] <= 300) {
                                GameState.cropTypes[GameState.scrollX][GameState.animFrame] = 0;
                                if (GameState.lastChoice == 2) {
                                    GameState.emptyBytes[0]++;
                                }
                            }
                            GameState.gold = 64;
                            this.game.util.resetTimer(150L);
                        }
                        this.game.soundPlayer.playTrack(6);
                        this.game.addStamina(-(GameState.inventoryCounts[8] == 1 ? 6 : 2));
                        GameState.hasQuest = true;
                    } else if (GameState.flashTimer == 2) {
                        // flashTimer 2 does the same on 2xx cells, taking 1 per hit, or 4 at
                        // toolLevels[2] 1. Example: 204 at level 1 becomes 200 and clears on the
                        // first hit.
                        if (GameState.cropTypes[GameState.scrollX][GameState.animFrame] / 100 == 2) {
                            GameState.cropTypes[GameState.scrollX][GameState.animFrame] -= GameState.toolLevels[2] == 1 ? 4 : 1;
                            if (GameState.cropTypes[GameState.scrollX][GameState.animFrame] <= 200) {
                                GameState.cropTypes[GameState.scrollX][GameState.animFrame] = 0;
                                if (GameState.lastChoice == 2) {
                                    GameState.emptyBytes[1]++;
                                }
                            }
                            GameState.gold = 64;
                            this.game.util.resetTimer(150L);
                        }
                        this.game.soundPlayer.playTrack(6);
                        this.game.addStamina(-(GameState.inventoryCounts[8] == 1 ? 6 : 2));
                        GameState.hasQuest = true;
                    } else if (GameState.flashTimer == 3) {
                        // flashTimer 3 works only while inventoryCounts[7] is 0. Its area,
                        // anchored at the cursor, is 1 by 1 at toolLevels[3] 0, 2 by 1 at level 1
                        // and 2 by 2 at level 2. It turns 4 into 5 with stage 0 and adds 400 to
                        // codes from 400 to 799; codes of 800 or more are left.
                        if (GameState.inventoryCounts[7] == 0) {
                            this.index = GameState.toolLevels[3] == 0 ? 1 : 2;
                            this.counter = GameState.toolLevels[3] == 2 ? 2 : 1;
                            this.price = 0;
                            while (this.price < this.counter) {
                                this.cellType = 0;
                                while (this.cellType < this.index) {
                                    this.span = GameState.animFrame + this.price * 8 + this.cellType;
                                    if (GameState.cropTypes[GameState.scrollX][this.span] == 4) {
                                        GameState.cropTypes[GameState.scrollX][this.span] = 5;
                                        GameState.cropStages[GameState.scrollX][this.span] = 0;
                                    } else if (GameState.cropTypes[GameState.scrollX][this.span] >= 400 && GameState.cropTypes[GameState.scrollX][this.span] < 800) {
                                        GameState.cropTypes[GameState.scrollX][this.span] += 400;
                                        if (GameState.lastChoice >= 7 && GameState.lastChoice < 13) {
                                            GameState.emptyBytes[0]++;
                                        }
                                    }
                                    if (GameState.cropTypes[GameState.scrollX][this.span] >= 800 || GameState.cropTypes[GameState.scrollX][this.span] == 5) {
                                        GameState.hasCrop = true;
                                    }
                                    this.cellType++;
                                }
                                this.price++;
                            }
                            this.game.soundPlayer.playTrack(4);
                            this.game.addStamina(-(GameState.inventoryCounts[8] == 1 ? 6 : 2));
                            GameState.hasQuest = true;
                        }
                        // Steps 8 to 12 count cells moved from 4xx to 8xx. At 8 the step drops
                        // back to its dialogue, at offset 12 for step 10 and 9 for the others.
                        // This check runs even when inventoryCounts[7] blocked the use.
                        if (GameState.lastChoice >= 8 && GameState.lastChoice < 13 && GameState.emptyBytes[0] >= 8) {
                            GameState.emptyBytes[0] = 0;
                            GameState.lastChoice--;
                            if (GameState.lastChoice == 9) {
                                GameState.selectionRow = 12;
                            } else {
                                GameState.selectionRow = 9;
                            }
                            GameState.stamina = 100;
                            GameState.daylight = 80000;
                            this.game.setTutorialStep(0);
                            GameState.hasAnimal = true;
                        }
                    } else if (GameState.flashTimer == 4) {
                        // flashTimer 4 covers 1 by 1, or 2 by 2 once toolLevels[4] is above 0.
                        // price counts the harvestable cells (7xx and 11xx) and counter those
                        // actually stored. Growing codes 4xx to 6xx become 4, and 8xx to 10xx
                        // become 5.
                        this.index = GameState.toolLevels[4] == 0 ? 1 : 2;
                        this.counter = 0;
                        this.price = 0;
                        this.game.addStamina(-(GameState.inventoryCounts[8] == 1 ? 6 : 2));
                        this.cellType = 0;
                        while (this.cellType < this.index) {
                            this.offset = 0;
                            while (this.offset < this.index) {
                                this.span = GameState.animFrame + this.cellType * 8 + this.offset;
                                this.whiteColor = GameState.cropTypes[GameState.scrollX][this.span] / 100;
                                if (this.whiteColor == 7 || this.whiteColor == 11) {
                                    // harvest into the first free storage slot
                                    this.price++;
                                    this.endRow = 0;
                                    this.color = 0;
                                    // Free cells are searched over the storage capacity, (4 +
                                    // storageLevel * 5) * 3 cells, and the stored code is 500 +
                                    // item id, so harvested goods are grade 5. Example:
                                    // storageLevel 0 searches cells 0 to 11.
                                    while (this.color < (4 + GameState.storageLevel * 5) * 3) {
                                        if (GameState.storageCells[this.color] == 0) {
                                            this.counter++;
                                            this.endRow++;
                                            GameState.storageCells[this.color] = (short) (GameState.cropTypes[GameState.scrollX][this.span] % 100 + 500);
                                            break;
                                        }
                                        this.color++;
                                    }
                                    if (this.endRow > 0) {
                                        // A stored crop either clears to 4 or 5 (7xx to 4, 11xx to
                                        // 5) with stage 0, or drops by 100 to 6xx or 10xx, keeps
                                        // its item id and gets a random stage from its entry's
                                        // range. Example: 711 becomes 611. If no cell was free,
                                        // the crop is left as it was.
                                        if (GameState.levelThresholds[GameState.cropTypes[GameState.scrollX][this.span] % 100] % 1000000 / 10000 == 0) {
                                            if (this.whiteColor == 7) {
                                                GameState.cropTypes[GameState.scrollX][this.span] = 4;
                                            } else {
                                                GameState.cropTypes[GameState.scrollX][this.span] = 5;
                                            }
                                            GameState.cropStages[GameState.scrollX][this.span] = 0;
                                        } else {
                                            GameState.cropTypes[GameState.scrollX][this.span] -= 100;
                                            GameState.cropStages[GameState.scrollX][this.span] = (byte) this.game.util.randomInRange(GameState.levelThresholds[GameState.cropTypes[GameState.scrollX][this.span] % 100] / 10000000 % 10, GameState.levelThresholds[GameState.cropTypes[GameState.scrollX][this.span] % 100] / 1000000 % 10);
                                        }
                                        if (GameState.lastChoice == 14) {
                                            GameState.emptyBytes[0]++;
                                        }
                                    }
                                } else if (this.whiteColor != 4 && this.whiteColor != 5 && this.whiteColor != 6) {
                                    if (this.whiteColor == 8 || this.whiteColor == 9 || this.whiteColor == 10) {
                                        GameState.cropTypes[GameState.scrollX][this.span] = 5;
                                        if (GameState.lastChoice >= 6) {
                                            GameState.emptyBytes[1]++;
                                        }
                                    }
                                } else {
                                    GameState.cropTypes[GameState.scrollX][this.span] = 4;
                                    if (GameState.lastChoice >= 6) {
                                        GameState.emptyBytes[1]++;
                                    }
                                }
                                // Step 14 ends when a growing crop is removed (emptyBytes[1]) or
                                // five harvests are stored: the first case goes to offset 42 and
                                // the second to offset 9. In other steps from 6 up, removing a
                                // growing crop fails the step.
                                if (GameState.lastChoice == 14 && (GameState.emptyBytes[1] >= 1 || GameState.emptyBytes[0] >= 5)) {
                                    GameState.lastChoice = 13;
                                    GameState.stamina = 100;
                                    GameState.daylight = 80000;
                                    if (GameState.emptyBytes[1] >= 1) {
                                        GameState.selectionRow = 42;
                                    } else if (GameState.emptyBytes[0] >= 3) {
                                        GameState.selectionRow = 9;
                                    }
                                    GameState.emptyBytes[0] = GameState.emptyBytes[1] = 0;
                                    this.game.setTutorialStep(0);
                                    GameState.hasAnimal = true;
                                } else if (GameState.lastChoice >= 6 && GameState.emptyBytes[1] >= 1) {
                                    GameState.stamina = 100;
                                    GameState.daylight = 80000;
                                    GameState.emptyBytes[0] = GameState.emptyBytes[1] = 0;
                                    // The retry offset is 18 for step 10, 24 for step 6 and 15 for
                                    // the other steps.
                                    if (GameState.lastChoice == 10) {
                                        GameState.selectionRow = 18;
                                    } else if (GameState.lastChoice == 6) {
                                        GameState.selectionRow = 24;
                                    } else {
                                        GameState.selectionRow = 15;
                                    }
                                    GameState.lastChoice--;
                                    this.game.setTutorialStep(0);
                                    GameState.hasAnimal = true;
                                }
                                this.offset++;
                            }
                            this.cellType++;
                        }
                        // If fewer crops were stored than were found, storage had no free cell,
                        // and gold 63 shows a message.
                        if (this.counter != this.price) {
                            GameState.gold = 63;
                            GameState.hasAnimal = true;
                        }
                        this.game.soundPlayer.playTrack(5);
                        GameState.hasCrop = true;
                        GameState.hasQuest = true;
                    } else {
                        // flashTimer 5 to 9 use the carried item in slot flashTimer - 5. A shop
                        // good (500 and up) is used up at once.
                        this.game.addStamina(-(GameState.inventoryCounts[8] == 1 ? 6 : 2));
                        if (GameState.animalAges[GameState.flashTimer - 5] >= 500) {
                            GameState.animalAges[GameState.flashTimer - 5] = 0;
                            GameState.spawnTimer = GameState.flashTimer;
                            GameState.flashTimer = 0;
                        } else {
                            // Plantable stock (400 to 499) plants a 1 by 1 area, or 2 by 2 when
                            // inventoryCounts[5] is 2, if the item's season bit is set. Only cells
                            // at 4 or 5 take it; they become item id + 400 or + 800 with stage 1.
                            // The whole area's cost, 100 per cell, is taken even if some cells
                            // refuse. Example: 400 with a 2 by 2 area drops to 0 and the slot is
                            // emptied.
                            this.index = GameState.inventoryCounts[5] == 2 ? 2 : 1;
                            if (((GameState.levelThresholds[GameState.animalAges[GameState.flashTimer - 5] % 100] / 100000000) & (1 << GameState.currentSeason)) != 0) {
                                this.counter = 0;
                                while (this.counter < this.index) {
                                    this.price = 0;
                                    while (this.price < this.index) {
                                        this.cellType = GameState.animFrame + this.counter * 8 + this.price;
                                        if (GameState.cropTypes[GameState.scrollX][this.cellType] != 4 && GameState.cropTypes[GameState.scrollX][this.cellType] != 5) {
                                            // In step 6, aiming at a cell that cannot take the
                                            // item fails the step and returns to offset 18.
                                            if (GameState.lastChoice == 6) {
                                                GameState.lastChoice = 5;
                                                GameState.stamina = 100;
                                                GameState.daylight = 80000;
                                                GameState.selectionRow = 18;
                                                GameState.emptyBytes[0] = 0;
                                                this.game.setTutorialStep(0);
                                                GameState.hasAnimal = true;
                                            }
                                        } else {
                                            GameState.cropTypes[GameState.scrollX][this.cellType] = (short) (GameState.animalAges[GameState.flashTimer - 5] % 100 + (GameState.cropTypes[GameState.scrollX][this.cellType] == 4 ? 400 : 800));
                                            GameState.cropStages[GameState.scrollX][this.cellType] = 1;
                                            if (GameState.lastChoice == 6) {
                                                GameState.emptyBytes[0]++;
                                            }
                                        }
                                        this.price++;
                                    }
                                    this.counter++;
                                }
                                GameState.hasCrop = true;
                                GameState.animalAges[GameState.flashTimer - 5] -= 100 * this.index * this.index;
                            } else {
                                // Out of season nothing is planted or spent, and gold 68 shows a
                                // message.
                                GameState.gold = 68;
                                GameState.hasAnimal = true;
                            }
                            this.game.soundPlayer.playTrack(5);
                            // In steps 2 and 4, any use of plantable stock ends the step and
                            // returns to the dialogue at offset 15.
                            if (GameState.lastChoice == 2 || GameState.lastChoice == 4) {
                                GameState.stamina = 100;
                                GameState.daylight = 80000;
                                GameState.emptyBytes[0] = GameState.emptyBytes[1] = 0;
                                GameState.selectionRow = 15;
                                GameState.lastChoice--;
                                this.game.setTutorialStep(0);
                                GameState.hasAnimal = true;
                            }
                            if (GameState.animalAges[GameState.flashTimer - 5] < 100) {
                                GameState.animalAges[GameState.flashTimer - 5] = 0;
                                GameState.spawnTimer = GameState.flashTimer;
                                GameState.flashTimer = 0;
                                // Step 6 succeeds when the stock runs out with 8 cells planted,
                                // and it returns to offset 12.
                                if (GameState.lastChoice == 6 && GameState.emptyBytes[0] >= 8) {
                                    GameState.lastChoice = 5;
                                    GameState.stamina = 100;
                                    GameState.daylight = 80000;
                                    GameState.selectionRow = 12;
                                    GameState.emptyBytes[0] = 0;
                                    this.game.setTutorialStep(0);
                                    GameState.hasAnimal = true;
                                }
                            }
                        }
                        GameState.hasShop = true;
                        GameState.hasQuest = true;
                    }
                } else if (GameState.weather >= 12 && GameState.weather <= 15) {
                    // Cursor keys move over the 8 by 6 grid: 12 up, 13 down, 14 left, 15 right.
                    // The last row or column is closed while the current tool covers two rows or
                    // two columns, so its area stays on the field. Example: with a 2 by 2 area the
                    // cursor reaches at most column 6 and row 4.
                    GameState.shakeOffset = GameState.animFrame;
                    if (GameState.weather == 12 && GameState.animFrame / 8 > 0) {
                        GameState.animFrame -= 8;
                    } else if (GameState.weather == 13 && GameState.animFrame / 8 < (GameState.flashTimer == 3 && GameState.toolLevels[3] >= 2 || GameState.flashTimer == 4 && GameState.toolLevels[4] == 1 || GameState.flashTimer >= 5 && GameState.inventoryCounts[5] == 2 ? 4 : 5)) {
                        GameState.animFrame += 8;
                    } else if (GameState.weather == 14 && GameState.animFrame % 8 > 0) {
                        GameState.animFrame--;
                    } else if (GameState.weather == 15 && GameState.animFrame % 8 < (GameState.flashTimer == 3 && GameState.toolLevels[3] >= 1 || GameState.flashTimer == 4 && GameState.toolLevels[4] == 1 || GameState.flashTimer >= 5 && GameState.inventoryCounts[5] == 2 ? 6 : 7)) {
                        GameState.animFrame++;
                    }
                    GameState.weather = -1;
                    if (GameState.shakeOffset != GameState.animFrame) {
                        GameState.hasCrop = true;
                    }
                } else if (GameState.weather >= 1 && GameState.weather <= 10) {
                    // Keys 1 to 5 pick tools 0 to 4, and keys 6 to 10 pick slots 0 to 4, but a
                    // slot only when it holds something. Example: key 7 selects slot 1 with
                    // flashTimer 6.
                    GameState.spawnTimer = GameState.flashTimer;
                    if ((GameState.weather >= 1 && GameState.weather <= 5) || (GameState.weather >= 6 && GameState.animalAges[GameState.weather - 1 - 5] != 0)) {
                        GameState.flashTimer = GameState.weather - 1;
                    }
                    GameState.weather = -1;
                    if (GameState.spawnTimer != GameState.flashTimer) {
                        this.game.soundPlayer.playTrack(3);
                        // keep a larger tool area inside the field
                        if (GameState.animFrame % 8 == 7 && (GameState.flashTimer == 3 && GameState.toolLevels[3] >= 1 || GameState.flashTimer == 4 && GameState.toolLevels[4] == 1 || GameState.flashTimer >= 5 && GameState.inventoryCounts[5] == 2)) {
                            GameState.animFrame--;
                        }
                        if (GameState.animFrame / 8 == 5 && (GameState.flashTimer == 3 && GameState.toolLevels[3] >= 2 || GameState.flashTimer == 4 && GameState.toolLevels[4] == 1 || GameState.flashTimer >= 5 && GameState.inventoryCounts[5] == 2)) {
                            GameState.animFrame -= 8;
                        }
                        GameState.hasCrop = true;
                        GameState.hasShop = true;
                    }
                } else if (GameState.weather == 17 && GameState.lastChoice == -1) {
                    // Outside the tutorial, key 17 opens the field menu (gold 67) with the first
                    // option highlighted.
                    GameState.weather = -1;
                    this.game.soundPlayer.playTrack(3);
                    GameState.gold = 67;
                    GameState.fadeLevel = 0;
                    GameState.dialogIndex = 0;
                    GameState.hasTool = true;
                    GameState.hasShop = true;
                } else if (GameState.weather != 16) {
                    GameState.weather = -1;
                }
            }
        } else if (GameState.gold != 61 && GameState.gold != 62) {
            // Message panels 63 and 68 close on key 11 or 18 and redraw the whole field.
            if (GameState.gold == 63) {
                if (GameState.weather == 11 || GameState.weather == 18) {
                    GameState.weather = -1;
                    this.game.soundPlayer.playTrack(3);
                    GameState.gold = 60;
                    drawFieldCells(graphics, true, 0, 1, 7, 3);
                }
            } else if (GameState.gold == 68) {
                if (GameState.weather == 11 || GameState.weather == 18) {
                    GameState.weather = -1;
                    this.game.soundPlayer.playTrack(3);
                    GameState.gold = 60;
                    drawFieldCells(graphics, true, 0, 1, 7, 3);
                    GameState.hasCrop = true;
                    GameState.hasQuest = true;
                }
            } else if (GameState.gold == 67) {
                // field menu: other fields, main menu, storage, town, back
                int optionCount = GameState.fieldCount + 3;
                // optionCount is fieldCount + 3, or one less at fieldCount 4. The options are the
                // other fieldCount - 1 fields, then main menu, storage, town, and back at
                // fieldCount + 2. Example: fieldCount 2 gives 5 options: other field, main menu,
                // storage, town, back. At fieldCount 4 the back option (6) is past optionCount, so
                // only keys 17 and 18 reach it (2317).
                if (GameState.fieldCount == 4) {
                    optionCount--;
                }
                if (GameState.weather == 18 || GameState.weather == 17) {
                    GameState.dialogIndex = GameState.fadeLevel = GameState.fieldCount + 2;
                    GameState.weather = 11;
                }
                if (GameState.weather >= 1 && GameState.weather <= optionCount) {
                    GameState.dialogIndex = GameState.fadeLevel = GameState.weather - 1;
                    GameState.weather = 11;
                }
                if (GameState.weather == 11) {
                    this.game.soundPlayer.playTrack(3);
                    // Options below fieldCount - 1 switch to another field for 5 stamina, with the
                    // cursor back at the top-left cell and a full redraw.
                    if (GameState.fadeLevel < GameState.fieldCount - 1) {
                        this.index = 0;
                        this.counter = 0;
                        // Turns the option number into a field index, skipping the field now
                        // shown. Example: fieldCount 3, scrollX 1 and fadeLevel 1 give scrollX 2.
                        while (this.index < GameState.fieldCount) {
                            if (this.index != GameState.scrollX) {
                                if (this.counter == GameState.fadeLevel) {
                                    GameState.scrollX = this.index;
                                    break;
                                }
                                this.counter++;
                            }
                            this.index++;
                        }
                        GameState.gold = 60;
                        GameState.debugMode = true;
                        GameState.hasMarket = true;
                        GameState.animFrame = 0;
                        GameState.shakeOffset = 0;
                        this.game.addStamina(-5);
                        GameState.weather = -1;
                        return;
                    }
                    // Option fieldCount - 1 goes home for 5 stamina and 5000 daylight.
                    if (GameState.fadeLevel == GameState.fieldCount - 1) {
                        this.game.addStamina(-5);
                        GameState.daylight = GameState.daylight > 5000 ? GameState.daylight - 5000 : 0;
                        this.game.clearFarmImages();
                        this.game.enterHome();
                        return;
                    }
                    if (GameState.fadeLevel == GameState.fieldCount) {
                        this.game.addStamina(-5);
                        GameState.daylight = GameState.daylight > 5000 ? GameState.daylight - 5000 : 0;
                        GameState.debugMode = true;
                        // returnToField makes leaving storage or the town return to the field (gold
                        // 60) rather than the main menu. See renderTown() at 113 and renderStorage at
                        // 1678, which clear it.
                        this.returnToField = true;
                        GameState.gold = 50;
                        // Storage opens with selectionRow columns, scroll and cursor at 0, and
                        // dialogLength set to the number of cells holding goods (100 and up) for
                        // the header count. Example: storageLevel 1 gives 9 columns, which is 27
                        // cells.
                        GameState.selectionRow = 4 + GameState.storageLevel * 5;
                        GameState.selectionCol = 0;
                        GameState.tickCounter = 0;
                        GameState.animFrame = 0;
                        GameState.shakeOffset = 0;
                        this.index = 0;
                        GameState.dialogLength = 0;
                        while (this.index < GameState.selectionRow * 3) {
                            if (GameState.storageCells[this.index] >= 100) {
                                GameState.dialogLength++;
                            }
                            this.index++;
                        }
                        GameState.hasMarket = true;
                        GameState.weather = -1;
                        this.game.clearFarmImages();
                        this.game.loadStoreImages();
                        return;
                    }
                    if (GameState.fadeLevel == GameState.fieldCount + 1) {
                        this.game.addStamina(-5);
                        // Going to town costs 10000 daylight, while storage and the main menu cost
                        // 5000. The value never goes below 0.
                        GameState.daylight = GameState.daylight > 10000 ? GameState.daylight - 10000 : 0;
                        GameState.debugMode = true;
                        this.returnToField = true;
                        this.game.soundPlayer.playTrack(-1);
                        this.game.soundPlayer.playTrack(9);
                        GameState.gold = 70;
                        this.game.resetMenuCursor();
                        GameState.hasMarket = true;
                        GameState.weather = -1;
                        GameState.animFrame = 0;
                        this.game.clearFarmImages();
                        this.game.loadTownImages();
                        return;
                    }
                    // Back closes the menu, redraws columns 2 to 7 of every row and returns to
                    // play.
                    if (GameState.fadeLevel == GameState.fieldCount + 2) {
                        GameState.weather = -1;
                        GameState.gold = 60;
                        GameState.debugMode = true;
                        drawFieldCells(graphics, false, 2, 0, 7, 5);
                        this.game.util.resetTimer(500L);
                    }
                } else if (GameState.weather == 12 || GameState.weather == 13 || GameState.weather == 14 || GameState.weather == 15) {
                    // Cursor keys cycle the options, and adding optionCount - 1 modulo optionCount
                    // steps back without going negative. Example: optionCount 5 and fadeLevel 0
                    // with key 12 give 4.
                    this.game.soundPlayer.playTrack(3);
                    GameState.dialogIndex = GameState.fadeLevel;
                    if (GameState.weather != 12 && GameState.weather != 14) {
                        if (GameState.weather == 13 || GameState.weather == 15) {
                            GameState.fadeLevel = (GameState.fadeLevel + 1) % optionCount;
                        }
                    } else {
                        GameState.fadeLevel = (GameState.fadeLevel + optionCount - 1) % optionCount;
                    }
                    GameState.hasTool = true;
                    GameState.weather = -1;
                }
            }
        } else if (GameState.weather == 11 || GameState.weather == 18) {
            // gold 61 and 62 wait for key 11 or 18, then go home for 5 stamina and 5000 daylight.
            this.game.soundPlayer.playTrack(3);
            this.game.addStamina(-5);
            GameState.daylight = GameState.daylight > 5000 ? GameState.daylight - 5000 : 0;
            this.game.clearFarmImages();
            this.game.enterHome();
            return;
        }
        // Tool animation, one frame per call, inside the 22-pixel cell at the cursor. 64 draws
        // farmImages[2] at offset 120 (frame 8 of 15 pixels), 65 at 135 (frame 9), and 66 the
        // cell's remaining 2xx or 3xx frame, or nothing if the cell was cleared, before returning
        // to gold 60.
        if (GameState.gold == 64 || GameState.gold == 65 || GameState.gold == 66) {
            // tool animation on the current cell
            this.index = GameState.animFrame % 8 * 22;
            this.counter = GameState.animFrame / 8 * 22;
            this.game.util.setClipRect(graphics, this.index, GameState.screenHeight - 208 + this.counter, 22, 22);
            graphics.drawImage(this.game.farmImages[3], this.index, GameState.screenHeight - 208 + this.counter, 20);
            this.game.util.setClipRect(graphics, this.index + 3, GameState.screenHeight - 205 + this.counter, 15, 15);
            if (GameState.gold == 64 || GameState.gold == 65) {
                graphics.drawImage(this.game.farmImages[2], 3 + this.index - (GameState.gold == 64 ? 120 : 135), GameState.screenHeight - 205 + this.counter, 20);
                GameState.gold++;
            } else if (GameState.gold == 66) {
                GameState.debugMode = false;
                this.price = GameState.cropTypes[GameState.scrollX][GameState.animFrame] / 100;
                if (this.price == 2 || this.price == 3) {
                    graphics.drawImage(this.game.farmImages[2], 3 + this.index - this.price * 15, this.counter + GameState.screenHeight - 205, 20);
                }
                GameState.gold = 60;
                this.game.util.resetTimer(500L);
                // Tutorial step 2 is done once one 3xx cell and one 2xx cell have been cleared. It
                // then returns to step 1 at offset 12.
                if (GameState.lastChoice == 2 && GameState.emptyBytes[0] >= 1 && GameState.emptyBytes[1] >= 1) {
                    GameState.animFrame = 0;
                    GameState.shakeOffset = 0;
                    GameState.emptyBytes[0] = GameState.emptyBytes[1] = 0;
                    GameState.lastChoice = 1;
                    GameState.selectionRow = 12;
                    GameState.stamina = 100;
                    GameState.daylight = 80000;
                    this.game.setTutorialStep(0);
                    GameState.hasAnimal = true;
                }
            }
            this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
            // The cursor outline is redrawn in cyan (0x00FFFF) over the animated cell, and only
            // that cell is repainted.
            graphics.setColor(65535);
            graphics.drawRect(this.index, GameState.screenHeight - 208 + this.counter, 21, 21);
            this.game.repaint(this.index, GameState.screenHeight - 208 + this.counter, 22, 22);
        }
        // No stamina left gives 62, and no daylight left gives 61. The check is skipped while either
        // message is up. During the tutorial both are refilled to 100 and 80000, and the step is
        // repeated.
        if (GameState.gold != 62 && GameState.gold != 61) {
            if (GameState.stamina <= 0) {
                GameState.gold = 62;
                GameState.hasAnimal = true;
            } else if (GameState.daylight <= 0) {
                GameState.gold = 61;
                GameState.hasAnimal = true;
            }
            // Retry offsets: 15 for steps 2, 4, 8, 12 and 14, and 18 for steps 6 and 10; other
            // steps keep selectionRow.
            if (GameState.lastChoice > 0 && (GameState.gold == 61 || GameState.gold == 62)) {
                GameState.gold = 60;
                GameState.stamina = 100;
                GameState.daylight = 80000;
                GameState.emptyBytes[0] = GameState.emptyBytes[1] = 0;
                if (GameState.lastChoice == 2 || GameState.lastChoice == 4 || GameState.lastChoice == 8 || GameState.lastChoice == 12 || GameState.lastChoice == 14) {
                    GameState.selectionRow = 15;
                } else if (GameState.lastChoice == 6 || GameState.lastChoice == 10) {
                    GameState.selectionRow = 18;
                }
                GameState.lastChoice--;
                this.game.setTutorialStep(0);
                GameState.hasAnimal = true;
            }
        }
        // Full redraw: the bars are drawn in full, the whole grid follows through hasCrop, and
        // only the panel the current state needs is raised again: messages for 61 to 63, the menu
        // for 67, and the dialogue box during a tutorial dialogue step.
        if (GameState.hasMarket) {
            this.game.drawItemBar(graphics, true, 0);
            this.game.drawStatusBar(graphics, true, true);
            this.game.drawDaylightBar(graphics, true);
            GameState.hasCrop = true;
            GameState.hasAnimal = false;
            GameState.hasTool = false;
            GameState.hasShop = false;
            GameState.hasQuest = false;
            GameState.hasWater = false;
            if (GameState.gold >= 61 && GameState.gold <= 63) {
                GameState.hasAnimal = true;
            } else if (GameState.gold == 67) {
                GameState.hasTool = true;
            }
            if (GameState.lastChoice > 0) {
                this.game.setTutorialStep(1);
                if (GameState.lastChoice % 2 == 1) {
                    GameState.hasAnimal = true;
                }
            }
        }
        if (GameState.hasCrop) {
            GameState.hasCrop = false;
            // redraw the cells around the cursor
            this.index = GameState.animFrame % 8;
            this.counter = GameState.animFrame / 8;
            // The redraw covers two cells on either side of the cursor, clamped to columns 0 to 7
            // and rows 0 to 5. Example: cursor 13 (column 5, row 1) redraws columns 3 to 7 and
            // rows 0 to 3.
            this.price = this.index < 2 ? 0 : this.index - 2;
            this.cellType = this.counter < 2 ? 0 : this.counter - 2;
            this.offset = this.index < 6 ? this.index + 2 : 7;
            this.span = this.counter < 4 ? this.counter + 2 : 5;
            drawFieldCells(graphics, GameState.hasMarket, this.price, this.cellType, this.offset, this.span);
        }
        // Message panels are drawn only outside the tutorial. gold 68 takes its text from
        // game.labels and the others from game.strings.
        if (GameState.hasAnimal && GameState.lastChoice == -1) {
            GameState.hasAnimal = false;
            this.game.drawPanel(graphics, (GameState.screenWidth / 2) - 80, (GameState.screenHeight / 2) - 60, 160, 60);
            graphics.setColor(0);
            if (GameState.gold == 61) {
                this.game.title = this.game.strings[6];
                this.game.subtitle = this.game.strings[7];
            } else if (GameState.gold == 62) {
                this.game.title = this.game.strings[9];
                this.game.subtitle = this.game.strings[10];
            } else if (GameState.gold == 63) {
                this.game.title = this.game.strings[12];
                this.game.subtitle = this.game.strings[13];
            } else if (GameState.gold == 68) {
                this.game.title = this.game.labels[43];
                this.game.subtitle = this.game.labels[44];
            }
            this.game.textDrawer.drawText(graphics, this.game.title, GameState.screenWidth / 2, GameState.screenHeight / 2 - 30 - 7 + 0 - 4, 17);
            this.game.textDrawer.drawText(graphics, this.game.subtitle, GameState.screenWidth / 2, GameState.screenHeight / 2 - 30 - 7 + 14 - 4, 17);
            this.game.repaint((GameState.screenWidth / 2) - 80, (GameState.screenHeight / 2) - 60, 160, 60);
        }
        // The field menu is drawn with optionCount entries, the same count the key handling uses.
        if (GameState.hasTool) {
            GameState.hasTool = false;
            this.game.util.setClipRect(graphics, GameState.screenWidth - 104, 94, 104, 40);
            int optionCount = GameState.fieldCount + 3;
            if (GameState.fieldCount == 4) {
                optionCount--;
            }
            this.game.drawSlotRow(graphics, GameState.screenWidth - 104, (GameState.screenHeight - 118) + 4, GameState.fadeLevel, GameState.buildingSlots[GameState.fadeLevel][1], optionCount);
            this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
            if (GameState.gold == 67 && GameState.buildingSlots[GameState.fadeLevel][1] == 34) {
                // Beside a field option the menu prints that field's number, skipping the field on
                // screen. Example: scrollX 0 and fadeLevel 0 print 2. This is done only when the
                // highlighted option's buildingSlots entry is 34.
                this.game.util.drawNumberLeft(graphics, this.game.icons[0], GameState.screenWidth - 104 + 60, GameState.screenHeight - 118 + 18 + 4, (GameState.scrollX <= GameState.fadeLevel ? GameState.fadeLevel + 1 : GameState.fadeLevel) + 1, 20);
                this.game.textDrawer.drawText(graphics, "(  )", GameState.screenWidth - 104 + 59, GameState.screenHeight - 118 + 16 + 4, 17);
            }
            this.game.repaint(GameState.screenWidth - 104, GameState.screenHeight - 114, 104, 40);
        }
        if (GameState.hasShop) {
            GameState.hasShop = false;
            if (GameState.spawnTimer != GameState.flashTimer) {
                this.game.drawItemBar(graphics, false, GameState.spawnTimer);
            }
            this.game.drawItemBar(graphics, GameState.gold == 67, GameState.flashTimer);
        }
        if (GameState.hasQuest) {
            GameState.hasQuest = false;
            this.game.drawStatusBar(graphics, true, false);
        }
        if (GameState.hasWater) {
            GameState.hasWater = false;
            this.game.drawDaylightBar(graphics, false);
        }
        if (GameState.lastChoice == -1) {
            this.game.drawBottomBar(graphics);
        } else {
            this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
            this.game.util.drawClippedImage(graphics, this.game.icons[4], 2, GameState.screenHeight - 76 + 48 + 1, 6, 7, 24, 7, 0, 0);
        }
        // In the tutorial the dialogue box shows the messages at offset selectionRow, and the
        // lower 148 pixels are repainted.
        if (GameState.hasAnimal) {
            GameState.hasAnimal = false;
            if (GameState.lastChoice >= 0) {
                this.game.drawDialogBox(graphics, 0, GameState.screenHeight - 76, GameState.screenWidth, 48, GameState.selectionRow);
            }
            if (!GameState.hasMarket) {
                this.game.repaint(0, GameState.screenHeight - 148, GameState.screenWidth, 148);
            } else {
                this.game.repaint(0, GameState.screenHeight - 148, GameState.screenWidth, 148);
            }
        }
        // After the full repaint, hasMarket stays set while the tutorial runs with selectionRow
        // above 0. The exceptions are steps 1, 3, 7, 11 and 13 from offset 9 and steps 5 and 9
        // from offset 12, so all other such frames repaint the whole screen again.
        if (GameState.hasMarket) {
            this.game.repaint(0, 0, GameState.screenWidth, GameState.screenHeight);
            if (GameState.lastChoice == -1 || GameState.selectionRow == 0) {
                GameState.hasMarket = false;
            }
            if ((GameState.lastChoice == 1 || GameState.lastChoice == 3 || GameState.lastChoice == 7 || GameState.lastChoice == 11 || GameState.lastChoice == 13) && GameState.selectionRow >= 9) {
                GameState.hasMarket = false;
            }
            if ((GameState.lastChoice == 5 || GameState.lastChoice == 9) && GameState.selectionRow >= 12) {
                GameState.hasMarket = false;
            }
        }
    }

    /**
     * Draws the storage grid and its price panel. With force it redraws all visible cells, their
     * goods and the scroll arrows; otherwise it redraws only visible cell slot (column slot / 3,
     * row slot % 3). Visible columns at or past selectionRow use background frame 1 (shifted 17
     * pixels), and the cursor cell gets frame 2 on top. It always ends by redrawing the header
     * counts and the prices for the cursor cell.
     */
    public void drawStorageGrid(Graphics graphics, boolean force, int slot, int startX, int startY) {
        if (force) {
            this.counter = 0;
            while (this.counter < 6) {
                this.index = 0;
                while (this.index < 3) {
                    this.game.util.setClipRect(graphics, startX + 6 + this.counter * 18, startY + 8 + this.index * 18, 17, 17);
                    if (this.counter > GameState.selectionRow - 1) {
                        graphics.drawImage(this.game.storeImages[2], startX + 6 + this.counter * 18 - 17, startY + 8 + this.index * 18, 20);
                    } else {
                        graphics.drawImage(this.game.storeImages[2], startX + 6 + this.counter * 18, startY + 8 + this.index * 18, 20);
                    }
                    if (this.counter * 3 + this.index == GameState.animFrame) {
                        graphics.drawImage(this.game.storeImages[2], startX + 6 + this.counter * 18 - 34, startY + 8 + this.index * 18, 20);
                    }
                    this.index++;
                }
                this.counter++;
            }
            this.counter = 0;
            // Goods are drawn in 4 columns at storageLevel 0 and in 6 otherwise, reading cell
            // (selectionCol + column) * 3 + row.
            while (this.counter < (GameState.storageLevel == 0 ? 4 : 6)) {
                this.index = 0;
                while (this.index < 3) {
                    if (GameState.storageCells[(this.counter + GameState.selectionCol) * 3 + this.index] >= 100) {
                        int grade = GameState.storageCells[(this.counter + GameState.selectionCol) * 3 + this.index] / 100;
                        int iconId = GameState.storageCells[(this.counter + GameState.selectionCol) * 3 + this.index] % 100;
                        this.game.util.setClipRect(graphics, startX + 7 + this.counter * 18, startY + 9 + this.index * 18, 15, 15);
                        // Grade 2 and up use the icon sheets tiles[1] and tiles[2], and grade 1
                        // uses storeImages[0] and [1]. Ids 9 and up come from the second sheet at
                        // frame id - 9. Grades above 3 get an extra mark from storeImages[5],
                        // drawn with the clip open.
                        if (grade > 1) {
                            if (iconId >= 9) {
                                graphics.drawImage(this.game.tiles[2], startX + 7 + this.counter * 18 - (iconId - 9) * 15, startY + 9 + this.index * 18, 20);
                            } else {
                                graphics.drawImage(this.game.tiles[1], startX + 7 + this.counter * 18 - iconId * 15, startY + 9 + this.index * 18, 20);
                            }
                        } else if (iconId >= 9) {
                            graphics.drawImage(this.game.storeImages[1], startX + 7 + this.counter * 18 - (iconId - 9) * 15, startY + 9 + this.index * 18, 20);
                        } else {
                            graphics.drawImage(this.game.storeImages[0], startX + 7 + this.counter * 18 - iconId * 15, startY + 9 + this.index * 18, 20);
                        }
                        if (grade > 3) {
                            this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
                            graphics.drawImage(this.game.storeImages[5], startX + 17 + this.counter * 18, startY + 16 + this.index * 18, 20);
                        }
                    }
                    this.index++;
                }
                this.counter++;
            }
            this.game.util.setClipRect(graphics, startX, startY + 20, 5, 29);
            // The left arrow shows its frame at x startX once the window has scrolled, and the
            // frame 10 pixels further along at the start. The right arrow shows the frame 5 pixels
            // along while more than 6 columns remain from selectionCol, and the one 15 pixels
            // along otherwise.
            if (GameState.selectionCol > 0) {
                graphics.drawImage(this.game.storeImages[3], startX, startY + 20, 20);
            } else {
                graphics.drawImage(this.game.storeImages[3], startX - 10, startY + 20, 20);
            }
            this.game.util.setClipRect(graphics, startX + 114, startY + 20, 5, 29);
            if (GameState.selectionRow - GameState.selectionCol > 6) {
                graphics.drawImage(this.game.storeImages[3], startX + 114 - 5, startY + 20, 20);
            } else {
                graphics.drawImage(this.game.storeImages[3], startX + 114 - 15, startY + 20, 20);
            }
        } else {
            this.price = slot % 3;
            this.cellType = slot / 3;
            this.game.util.setClipRect(graphics, startX + 6 + this.cellType * 18, startY + 8 + this.price * 18, 17, 17);
            if (this.cellType > GameState.selectionRow - 1) {
                graphics.drawImage(this.game.storeImages[2], startX + 6 + this.cellType * 18 - 17, startY + 8 + this.price * 18, 20);
            } else {
                graphics.drawImage(this.game.storeImages[2], startX + 6 + this.cellType * 18, startY + 8 + this.price * 18, 20);
            }
            if (slot == GameState.animFrame) {
                graphics.drawImage(this.game.storeImages[2], startX + 6 + this.cellType * 18 - 34, startY + 8 + this.price * 18, 20);
            }
            if (GameState.storageCells[(this.cellType + GameState.selectionCol) * 3 + this.price] >= 100) {
                int grade = GameState.storageCells[(this.cellType + GameState.selectionCol) * 3 + this.price] / 100;
                int iconId = GameState.storageCells[(this.cellType + GameState.selectionCol) * 3 + this.price] % 100;
                this.game.util.setClipRect(graphics, startX + 7 + this.cellType * 18, startY + 9 + this.price * 18, 15, 15);
                if (grade > 1) {
                    if (iconId >= 9) {
                        graphics.drawImage(this.game.tiles[2], startX + 7 + this.cellType * 18 - (iconId - 9) * 15, startY + 9 + this.price * 18, 20);
                    } else {
                        graphics.drawImage(this.game.tiles[1], startX + 7 + this.cellType * 18 - iconId * 15, startY + 9 + this.price * 18, 20);
                    }
                } else if (iconId >= 9) {
                    graphics.drawImage(this.game.storeImages[1], startX + 7 + this.cellType * 18 - (iconId - 9) * 15, startY + 9 + this.price * 18, 20);
                } else {
                    graphics.drawImage(this.game.storeImages[0], startX + 7 + this.cellType * 18 - iconId * 15, startY + 9 + this.price * 18, 20);
                }
                if (grade > 3) {
                    this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
                    graphics.drawImage(this.game.storeImages[5], startX + 17 + this.cellType * 18, startY + 16 + this.price * 18, 20);
                }
            }
        }
        this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, startY + 7);
        // The header behind the counts is retiled as in renderStorage before the numbers are drawn
        // again.
        int tileStartX = (startX + 89) / 8 * 8;
        for (int tileX = tileStartX; tileX < startX + 111; tileX += 8) {
            for (int tileRow = 0; tileRow < 2; tileRow++) {
                graphics.drawImage(this.game.storeImages[6], tileX / 44 * 44, tileRow * 12, 20);
            }
        }
        this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
        // The price panel is a 120 by 50 box centred on the screen with three labels from
        // game.labels, and its two numbers are right-aligned at startX + 100.
        this.game.drawPanel(graphics, (GameState.screenWidth / 2) - 60, (GameState.screenHeight / 2) - 32, 120, 50);
        graphics.setColor(0);
        this.game.textDrawer.drawText(graphics, this.game.labels[36], startX + 10, startY + 72 + 0, 20);
        this.game.textDrawer.drawText(graphics, this.game.labels[35], startX + 10, startY + 72 + 14, 20);
        this.game.textDrawer.drawText(graphics, this.game.labels[37], startX + 60, startY + 72 + 28, 17);
        this.game.util.drawClippedImage(graphics, this.game.icons[0], startX + 98 + 1, startY, 50, 0, 5, 7, 0, 0);
        this.game.util.drawNumberRight(graphics, this.game.icons[0], 4, startX + 98, startY, GameState.dialogLength, 20);
        this.game.util.drawNumberRight(graphics, this.game.icons[0], 4, startX + 112, startY, GameState.selectionRow * 3, 20);
        // sale price and market price of the selected item
        this.index = (GameState.selectionCol * 3) + GameState.animFrame;
        if (GameState.storageCells[this.index] >= 100) {
            int itemId = GameState.storageCells[this.index] % 100;
            if (itemId != 15) {
                this.counter = 0;
                while (this.counter < 6) {
                    if (GameState.unlockedSlots[this.counter] == itemId) {
                        // The sale price shown includes the skill bonus and must match the payout at
                        // 1605. The arrow compares the market price with that of currentDay - 1, and
                        // there is no arrow at currentDay 0.
                        int marketPrice = this.game.interpolatePrice(this.counter, GameState.currentDay);
                        int salePrice = this.game.discountPrice(GameState.storageCells[this.index] / 100, marketPrice);
                        this.game.util.drawNumberRight(graphics, this.game.icons[0], 4, startX + 100, startY + 72 + 14 - 10, salePrice + salePrice * (GameState.skill / 100 / 20) / 10, 20);
                        this.game.util.drawNumberRight(graphics, this.game.icons[0], 4, startX + 100, startY + 72 + 28 - 10, marketPrice, 20);
                        if (GameState.currentDay > 0) {
                            int previousPrice = this.game.interpolatePrice(this.counter, GameState.currentDay - 1);
                            if (marketPrice > previousPrice) {
                                this.game.util.drawClippedImage(graphics, this.game.storeImages[7], startX + 105, startY + 72 + 14 - 10, 0, 0, 7, 7, 0, 0);
                            } else if (marketPrice < previousPrice) {
                                this.game.util.drawClippedImage(graphics, this.game.storeImages[7], startX + 105, startY + 72 + 14 - 10, 7, 0, 7, 7, 0, 0);
                            }
                        }
                    }
                    this.counter++;
                }
            } else {
                int salePrice = this.game.discountPrice(GameState.storageCells[this.index] / 100, 1200);
                this.game.util.drawNumberRight(graphics, this.game.icons[0], 4, startX + 100, startY + 72 + 14 - 10, salePrice + salePrice * (GameState.skill / 100 / 20) / 10, 20);
                this.game.util.drawNumberRight(graphics, this.game.icons[0], 4, startX + 100, startY + 72 + 28 - 10, 1200, 20);
            }
        } else {
            // An empty or sold cell shows 0 for both prices.
            this.game.util.drawNumberRight(graphics, this.game.icons[0], 4, startX + 100, startY + 72 + 14 - 10, 0, 20);
            this.game.util.drawNumberRight(graphics, this.game.icons[0], 4, startX + 100, startY + 72 + 28 - 10, 0, 20);
        }
        this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    /**
     * Sets up field 0 for the tutorial with the cursor at the first cell. Stage 0 restores the
     * starting board from hungerLevels[0] to [47] and slots 0 and 1 from [48] and [49]. At step 13
     * it also empties all 57 storage cells, the capacity at storageLevel 3, (4 + 15) * 3. Stage 1
     * advances the board: 8xx and 9xx drop by 300 to 5xx and 6xx, and 5 becomes 4.
     */
    void resetBoard(int stage) {
        GameState.animFrame = 0;
        GameState.shakeOffset = 0;
        if (stage == 0) {
            this.index = 0;
            while (this.index < 48) {
                GameState.cropTypes[0][this.index] = GameState.hungerLevels[this.index];
                this.index++;
            }
            GameState.animalAges[0] = GameState.hungerLevels[48];
            GameState.animalAges[1] = GameState.hungerLevels[49];
            if (GameState.lastChoice == 13) {
                this.index = 0;
                while (this.index < 57) {
                    GameState.storageCells[this.index] = 0;
                    this.index++;
                }
            }
            return;
        }
        int[] grownCounts = {0, 0};
        this.index = 0;
        while (this.index < 48) {
            int grade = GameState.cropTypes[0][this.index] / 100;
            if (grade == 8 || grade == 9) {
                GameState.cropTypes[0][this.index] -= 300;
            } else if (grade == 10) {
                // For 10xx cells of item 2, the first three found become 7xx, ready to harvest,
                // and the rest become 6xx; for item 1 the limit is two. Example: four 1002 cells
                // give 702, 702, 702 and 602. 10xx cells of other items are left as they are.
                if (GameState.cropTypes[0][this.index] % 100 == 2) {
                    if (grownCounts[0] <= 2) {
                        GameState.cropTypes[0][this.index] -= 300;
                        grownCounts[0]++;
                    } else {
                        GameState.cropTypes[0][this.index] -= 400;
                    }
                } else if (GameState.cropTypes[0][this.index] % 100 == 1) {
                    if (grownCounts[1] <= 1) {
                        GameState.cropTypes[0][this.index] -= 300;
                        grownCounts[1]++;
                    } else {
                        GameState.cropTypes[0][this.index] -= 400;
                    }
                }
            }
            if (GameState.cropTypes[0][this.index] == 5) {
                GameState.cropTypes[0][this.index] = 4;
            }
            this.index++;
        }
    }

    /**
     * Draws a block of field cells, columns firstCol to lastCol and rows firstRow to lastRow, or
     * the whole 8 by 6 grid when force is set. It then draws the frame overlay and the cursor and
     * issues the repaint. Each 22-pixel cell gets a ground frame from farmImages[3] and, for most
     * codes, a 15-pixel overlay 3 pixels in. top is 12 on a 220-pixel screen and 0 on others.
     */
    public void drawFieldCells(Graphics graphics, boolean force, int firstCol, int firstRow, int lastCol, int lastRow) {
        int top = 12;
        if (GameState.screenHeight != 220) {
            top = 0;
        }
        if (force) {
            this.whiteColor = 0;
            this.endRow = 7;
            this.color = 0;
            this.endCol = 5;
        } else {
            this.whiteColor = firstCol;
            this.endRow = lastCol;
            this.color = firstRow;
            this.endCol = lastRow;
        }
        // filledCount is a one-cell flag: 0 means the overlay comes from tiles instead of
        // farmImages, and it goes back to -1 after that draw.
        this.filledCount = -1;
        for (int row = this.color; row <= this.endCol; row++) {
            for (int col = this.whiteColor; col <= this.endRow; col++) {
                this.price = GameState.cropTypes[GameState.scrollX][(row * 8) + col];
                int grade = this.price / 100;
                // ground tile
                if (this.price == 0) {
                    this.cellType = 0;
                } else if (this.price == 1) {
                    this.cellType = 1;
                } else if (grade == 2) {
                    this.cellType = 0;
                } else if (grade == 3) {
                    this.cellType = 0;
                } else if (this.price == 4) {
                    this.cellType = 2;
                } else if (this.price == 5) {
                    this.cellType = 3;
                } else if (this.price >= 400 && this.price < 800) {
                    this.cellType = 2;
                } else {
                    this.cellType = 3;
                }
                // overlay sheet and frame
                this.offset = -1;
                if (grade == 2) {
                    this.offset = 2;
                    this.span = 2;
                } else if (grade == 3) {
                    this.offset = 2;
                    this.span = 3;
                } else if (this.price >= 400) {
                    if (grade == 4 || grade == 8) {
                        this.offset = 2;
                        this.span = 6;
                    } else if (grade == 5 || grade == 9) {
                        this.offset = 2;
                        this.span = 7;
                    } else if (grade == 6 || grade == 10) {
                        this.span = this.price % 100;
                        if (this.span < 9) {
                            this.offset = 0;
                        } else {
                            this.offset = 1;
                            this.span -= 9;
                        }
                    } else if (grade == 7 || grade == 11) {
                        this.filledCount = 0;
                        this.span = this.price % 100;
                        if (this.span < 9) {
                            this.offset = 1;
                        } else {
                            this.offset = 2;
                            this.span -= 9;
                        }
                    }
                }
                int cellY = row * 22;
                this.game.util.setClipRect(graphics, col * 22, cellY + top, 22, 22);
                graphics.drawImage(this.game.farmImages[3], (col * 22) - (this.cellType * 22), cellY + top, 20);
                if (this.offset >= 0) {
                    this.game.util.setClipRect(graphics, 3 + (col * 22), 3 + cellY + top, 15, 15);
                    if (this.filledCount == 0) {
                        graphics.drawImage(this.game.tiles[this.offset], (3 + (col * 22)) - (this.span * 15), 3 + cellY + top, 20);
                        this.filledCount = -1;
                    } else {
                        graphics.drawImage(this.game.farmImages[this.offset], (3 + (col * 22)) - (this.span * 15), 3 + cellY + top, 20);
                    }
                }
            }
        }
        // The repaint area of the redrawn block is taken now, before whiteColor, endRow, color and
        // endCol are reused for the cursor.
        int dirtyX = this.whiteColor * 22;
        int dirtyY = this.color * 22;
        int dirtyWidth = (this.endRow - this.whiteColor + 1) * 22;
        int dirtyHeight = (this.endCol - this.color + 1) * 22;
        this.whiteColor = GameState.animFrame % 8;
        this.color = GameState.animFrame / 8;
        // cursor size depends on the tool in hand
        if (GameState.flashTimer != 0 && GameState.flashTimer != 1 && GameState.flashTimer != 2) {
            if (GameState.flashTimer == 3) {
                if (GameState.toolLevels[3] == 0) {
                    this.endRow = 1;
                    this.endCol = 1;
                } else if (GameState.toolLevels[3] == 1) {
                    this.endRow = 2;
                    this.endCol = 1;
                } else {
                    this.endRow = 2;
                    this.endCol = 2;
                }
            } else if (GameState.flashTimer == 4) {
                if (GameState.toolLevels[4] == 0) {
                    this.endRow = 1;
                    this.endCol = 1;
                } else {
                    this.endRow = 2;
                    this.endCol = 2;
                }
            } else if (GameState.inventoryCounts[5] == 2) {
                this.endRow = 2;
                this.endCol = 2;
            } else {
                this.endRow = 1;
                this.endCol = 1;
            }
        } else {
            this.endRow = 1;
            this.endCol = 1;
        }
        this.game.util.setClipRect(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
        graphics.drawImage(this.game.farmImages[4], 0, GameState.screenHeight - 220, 20);
        graphics.setColor(65535);
        // Sizes become cells * 22 - 1, because drawRect covers width + 1 pixels, so a 1 by 1
        // cursor outlines exactly one 22-pixel cell.
        this.endRow = (this.endRow * 22) - 1;
        this.endCol = (this.endCol * 22) - 1;
        graphics.drawRect(this.whiteColor * 22, (this.color * 22) + top, this.endRow, this.endCol);
        if (force) {
            this.game.repaint(0, 0, GameState.screenWidth, GameState.screenHeight);
        } else {
            // A partial redraw repaints from the block's corner with the larger of the block's
            // size and the cursor's size.
            this.game.repaint(dirtyX, dirtyY + top, this.endRow > dirtyWidth ? this.endRow : dirtyWidth, this.endCol > dirtyHeight ? this.endCol : dirtyHeight);
        }
        if (!force) {
            this.game.repaint(dirtyX, dirtyY + top, this.endRow > dirtyWidth ? this.endRow : dirtyWidth, this.endCol > dirtyHeight ? this.endCol : dirtyHeight);
        }
    }

    /**
     * Draws a 120 by 16 yellow (0xFFFF00) caption box centred above the lower panel, with a black
     * rounded outline. When showArrows is set, black arrows mark further choices: the left one
     * while animFrame is above 0, the right one while animFrame + pageSize is below itemCount.
     * Example: itemCount 3, pageSize 1 and animFrame 1 show both arrows.
     */
    public void drawCaptionBar(Graphics graphics, boolean showArrows, int margin, int itemCount, int pageSize, int style) {
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        graphics.setColor(16776960);
        graphics.fillRect((GameState.screenWidth / 2) - 60, (GameState.screenHeight - 94) - 2, 120, 16);
        graphics.setColor(0);
        graphics.drawRoundRect((GameState.screenWidth / 2) - 60 - 1, (GameState.screenHeight - 95) - 2, 121, 17, 2, 2);
        if (showArrows && (GameState.animFrame > 0 || GameState.animFrame + pageSize < itemCount)) {
            graphics.setColor(0);
            if (GameState.animFrame > 0) {
                this.index = 0;
                while (this.index < 5) {
                    graphics.drawLine(GameState.screenWidth / 2 - 70 + this.index, GameState.screenHeight - 87 - this.index, GameState.screenWidth / 2 - 70 + this.index, GameState.screenHeight - 87 + this.index);
                    this.index++;
                }
            }
            if (GameState.animFrame + pageSize < itemCount) {
                this.index = 0;
                while (this.index < 5) {
                    graphics.drawLine(GameState.screenWidth / 2 + 70 - this.index, GameState.screenHeight - 87 - this.index, GameState.screenWidth / 2 + 70 - this.index, GameState.screenHeight - 87 + this.index);
                    this.index++;
                }
            }
        }
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }
}
