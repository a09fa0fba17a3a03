import javax.microedition.lcdui.Canvas;

public final class Game extends Canvas implements Runnable {
	private static GameMIDlet instance;
	private boolean active2 = true;
	private static boolean soundOn = true;
	private boolean needsRedraw = false;
	public static int screenHeight;
	private static int lastScreenWidth;
	private static int lastScreenHeight;
	private static int battleStep2 = 0;
	private static boolean firstFrame = true;
	private static final int thresholds[] = {0, 200};
	private byte bonusChance;
	private static short bonusA;
	private byte menuIndex2;
	private static byte mapPhase = SplashScreen.initialPhase;
	private int lineCount2;
	private String[] labels;
	private String[] hintTexts;
	private int lineCount;
	private int loadSprites;
	private int scrollOffset;
	public static PlayerUnit player;
	private Monster activeEnemies[];
	private Projectile actorList[];
	private Projectile beingInstances[];
	private Trap baseSlots[];
	private int hintTimer;
	private int barHeight;
	private boolean holding;

    /**
     * Picks one of five actions at random. Each action offers two facings chosen by a coin flip,
     * and every path ends by resetting the phase to 0.
     */
    private static void performUnitTurn(Actor2 allies[], int dir, byte allySectionHealth1, byte bRowLen1,  byte bLen1, byte numLarge1) {
        // decide on an action to perform
        int choice = TrigMath.nextPositive() % 5;
        int facingChoice = TrigMath.nextPositive() % 2;

        // execute action
        allies[dir].setTimer(TrigMath.nextPositive() % 100 + 10);
        switch (choice) {
            case 0: // turn in place, depending on the current state
                switch (allies[dir].state) {
	                case 2:
	                    if (facingChoice == 0) 
	                    	allies[dir].facing = 3;
	                    else 
	                    	allies[dir].facing = 1;
	                    allies[dir].setAction((short)2, (byte)4);
	                    break;
	                case 4:
	                    if (facingChoice == 0) 
	                    	allies[dir].facing = 1;
	                    else 
	                    	allies[dir].facing = 7;
	                    allies[dir].setAction((short)4, (byte)0);
	                    break;
	                case 6:
	                    if (facingChoice == 0) 
	                    	allies[dir].facing = 3;
	                    else 
	                    	allies[dir].facing = 9;
	                    allies[dir].setAction((short)6, (byte)4);
	                    break;
	                case 8:
	                    if (facingChoice == 0) 
	                    	allies[dir].facing = 9;
	                    else 
	                    	allies[dir].facing = 7;
	                    allies[dir].setAction((short)8, (byte)0);
	                    break;
	                // A state other than 2, 4, 6 or 8 leaves facing unchanged, but updateState
	                // below still runs.
	                default:
	                    break;
                }
                allies[dir].updateState();
                break;
            case 1:
                if (facingChoice == 0) 
                	allies[dir].facing = 9; 
                else 
                    allies[dir].facing = 7;
                allies[dir].setStepA(allies[dir].rollValue());
                allies[dir].setAction((short)8, (byte)1);
                break;
            case 2:
                if (facingChoice == 0) 
                	allies[dir].facing = 3;
                else 
                	allies[dir].facing = 1;
                allies[dir].setStepB(allies[dir].rollValue());
                allies[dir].setAction((short)2, (byte)5);
                break;
            case 3:
                if (facingChoice == 0) 
                	allies[dir].facing = 3;
                else 
                	allies[dir].facing = 9;
                allies[dir].setStepC(allies[dir].rollValue());
                allies[dir].setAction((short)6, (byte)5);
                break;
            case 4:
                if (facingChoice == 0) 
                	allies[dir].facing = 1;
                else 
                	allies[dir].facing = 7;
                allies[dir].setStepD(allies[dir].rollValue());
                allies[dir].setAction((short)4, (byte)1);
                break;
            default:
                break;
        }
        allies[dir].setPhase(0);
    }

	
    private void attackWithPlayerUnit(int dir, byte subjectT ) {
        // Attacks only on the frame matching turnId, and only while the player's element is 0 or
        // 1. Setting it to 4 after a hit or 7 on death makes later calls skip until it is set back
        // to 0 or 1.
        if (this.activeEnemies[dir].frame == this.activeEnemies[dir].turnId && ((player.getElement() == 0) || (player.getElement() == 1))) {
            // In range?
            if (this.activeEnemies[dir].canReach(player, player.getX(), player.getY(), 0, this.activeEnemies[dir].getX(), this.activeEnemies[dir].getY(), this.activeEnemies[dir].attackTable[subjectT], 1)) {
                player.actionCode = 8;
                // Hit or miss roll
                if ((TrigMath.randomInRange(0, 100)) > (this.activeEnemies[dir].attackRate / (this.activeEnemies[dir].attackRate + player.getGold()))) {
                    // crit roll, taken before the damage roll
                    int critRoll = TrigMath.randomInRange(0, 100);
                    player.damage = (TrigMath.randomInRange(this.activeEnemies[dir].dmgLow, this.activeEnemies[dir].dmgHigh) - player.getAccuracy());
                    // The crit doubles after this clamp, so a crit always deals at least 2. For
                    // example, a roll of 5 against accuracy 7 gives -2, which becomes 1, then 2 on
                    // a crit.
                    if (player.damage <= 0) { // at least one point of damage
                        player.damage = 1;
                    }
                    if (critRoll <= this.activeEnemies[dir].critRate) { 
                        player.damage <<= 1; // crit!
                    }
                    // apply damage
                    player.setHp(player.getHp() - player.damage);
                   
                    // A surviving player gets element 4 with a timer of 4 and event (6, 16, 26).
                    // Hp at or below zero ends the battle instead.
                    if (player.getHp() > 0) {
                    	player.setTimer(4);
                        player.setElement((byte) 4);
                       sendWorldEvent((byte)6,(byte)16,(byte)26);
                 
                          } else {
                        // Player Dies
                       finishBattle();
                    }
                } else {
                    // A miss still leaves actionCode at 8 and sets the player's in-party flag.
                    player.setInParty(true);
                }
            }
        } 
         
    }


	private void attackWithStructure(int attackIndex, byte subjectT, byte type, int xIndex) {
		if ((beingInstances[attackIndex].frame == beingInstances[attackIndex].cooldowns[subjectT]) && ((player.getElement() == 0) || (player.getElement() == 1))) {
			// Reach comes from stepTable[subjectT][0] here, where the monster attack uses
			// attackTable[subjectT].
			if (beingInstances[attackIndex].canReach(player, player.getX(), player.getY(), 0, beingInstances[attackIndex].getX(), beingInstances[attackIndex].getY(), beingInstances[attackIndex].stepTable[subjectT][0], 1)) {
				player.actionCode = 8;
				// Hit or miss roll
				if ((TrigMath.randomInRange(0, 100)) > (beingInstances[attackIndex].power / (beingInstances[attackIndex].power + player.getGold()))) {
					// crit roll, taken before the damage roll
					int critRoll = TrigMath.randomInRange(0, 100);
					// Starting at zero means an xIndex other than 0 or 1 skips both rolls and
					// still ends at one point after the clamp below, or two on a crit.
					player.damage = 0;   // Start it off at zero
					switch (xIndex) {
						case 0:
							player.damage = TrigMath.randomInRange(beingInstances[attackIndex].minDmg, beingInstances[attackIndex].maxDmg) - player.getAccuracy();
							break;
						case 1:
							player.damage = TrigMath.randomInRange(beingInstances[attackIndex].minDmg2, beingInstances[attackIndex].maxDmg2) - player.getAccuracy();
							break;
						default:
							break;
					}
					if (player.damage <= 0) { // at least one point of damage
						player.damage = 1;
					}
					if (critRoll <= beingInstances[attackIndex].critRate) {
						player.damage <<= 1;
					}

					// apply damage  
					player.setHp(player.getHp() - player.damage);	
					if (player.getHp() > 0) {
						player.setTimer(4);
						player.setElement((byte)4);
						sendWorldEvent((byte) 6, (byte) 16, (byte) 26); 
					} else {
						finishBattle();
					}
				} else {
					player.setInParty(true);
				}
			}
		}
	} 
    
	/**
	 * Death path: element 7, event (7, 17, 27) and a timer of 20, matching the shape of the hit
	 * path.
	 */
	private static void finishBattle(){  
		player.setElement((byte) 7); 
		sendWorldEvent((byte)7,(byte)17,(byte)27);
		player.setTimer(20);
	}
    
    private void resetPauseTimer(){
    	hintTimer++; 
    	holding = true;
    	barHeight = 20;
    }
}
