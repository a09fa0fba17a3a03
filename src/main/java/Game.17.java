import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends Canvas implements Runnable
{
  private static GameMIDlet midlet;
  private static boolean soundEnabled = true;
  private static boolean vibrationEnabled = true;
  private boolean needsRedraw = false;
  private boolean paused      = false;
  public static int screenWidth;
  public static int screenHeight;
  private static int mapWidth;
  private static int mapHeight;
  private Image backBuffer;
  private boolean loaded;
  private byte state;
  private static int stateTimer = 0;
  private static boolean active = true;
  private boolean initStage = false;
  private static final int[] TITLE_POS = {40, 160};
  private static final int[] MENU_POS  = {40, 240};
  private static final int[] HINT_POS  = {0, 200};
  private static final int[] SLIDE_POS = {-50, 200};
  private byte menuCursor;
  public static int cameraX;
  public static int cameraY;
  private byte menuOffset;
  private Image[] menuImages;
  private Image[] iconImages;
  private byte selectedState;
  private short[] levelData;
  private static final short[] STAGE_ORDER = {1, 2, 3, 4, 5, 10, 6};
  private int goldCount;
  private int scoreCount;
  private String messageText;
  public static int bonusValue = 0;
  private int dialogTimer = 0;
  private Entity[] entities;
  private int pauseTimer;
  public static PlayerUnit player;
  private Monster[] enemyPool;
  private Monster[] activeEnemies;
  private Tank[] tankPool;
  private Tank[] beingInstances;
  private Tile[] bulletTemplates;
  private Actor[] bullets;
  private static int frameCount;
  public static Quest[] quests;
  public static boolean levelUpPending = false;
  private int animFrame4;
  private static int hitPower = 1;
  private int zoomStep;
  private int zoomCounter;
  private int zoomState;
  private Image zoomImage;

        /**
         * 推进缩放动画一帧：状态 0 逐步缩小取样（像素化），状态 1 逐步还原。
         *
         * @return true 若缩放动画已播放完毕
         */
      private boolean updateZoom()
      {
          zoomCounter++;

          switch (zoomState)
          {
              case 0:
                  if (zoomStep < 6)
                  {
                      // Steps change only on even counter values, so each pixelation level is
                      // shown for two calls.
                      if (zoomCounter % 2 == 0)
                      {
                          zoomStep++;
                          // Scales down and back up to pixelate. At zoomStep 3 a 240-pixel width
                          // becomes 30 and then 240 again, so each kept pixel covers an 8-pixel
                          // run.
                          zoomImage = scaleImage(backBuffer, screenWidth >> zoomStep, screenHeight >> zoomStep);
                          zoomImage = scaleImage(zoomImage, screenWidth, screenHeight);
                      }
                  }
                  else
                  {
                      // Returns true on the call after zoomStep reaches 6. zoomStep and zoomState
                      // are left unchanged, so every later call also returns true.
                      return true;
                  }
                  break;

              case 1:
                  // Stops at zoomStep 1, so the last frame shown is the half-resolution image, not
                  // backBuffer itself.
                  if (zoomStep > 1)
                  {
                      if (zoomCounter % 2 == 0)
                      {
                          zoomStep--;
                          zoomImage = scaleImage(backBuffer, screenWidth >> zoomStep, screenHeight >> zoomStep);
                          zoomImage = scaleImage(zoomImage, screenWidth, screenHeight);
                      }
                  }
                  else
                  {
                      return true;
                  }
                  break;
          }
          // A zoomState other than 0 or 1 always returns false.
          return false;
      }

      /**
       * 绘制当前缩放动画帧。
       */
    private void drawZoomedImage(Graphics graphics)
    {
        // Nothing is drawn while zoomImage is null.
        if (zoomImage != null)
        {
            graphics.drawImage(zoomImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }
         
    /**
     * Nearest-neighbour resize of sourceImage into a new image; sourceImage itself is only read.
     * Row and column indices are held in shorts.
     */
    private static Image scaleImage(Image sourceImage, int targetWidth, int targetHeight) 
    {
        int sourceWidth = sourceImage.getWidth();
        int sourceHeight = sourceImage.getHeight();
        int pixelData[] = new int[sourceWidth * sourceHeight];

        sourceImage.getRGB(pixelData, 0, sourceImage.getWidth(), 0, 0,
                sourceImage.getWidth(), sourceImage.getHeight());

        Image.createImage(sourceWidth, sourceHeight);
        
        int targetX = 0;
        int targetY = 0;
        int scaledPixelData[] = new int[targetWidth * targetHeight];
        
        int pixelX = 0;
        int pixelY = 0;
        short rowMapping[] = new short[targetHeight];
        short columnMapping[] = new short[targetWidth];
        
        int cumulativeX = 0;
        int cumulativeY = 0;
        int resizeX = 0;
        int resizeY = 0;
        
        // Nearest-neighbour mapping built with two accumulators over max(source, target) steps.
        // The source index advances when the summed source size passes the maximum, and the target
        // index does the same with the target size. The test is strict, so neither advances on the
        // first pass.
        int maxIterations = sourceHeight > targetHeight ? sourceHeight : targetHeight;
        
        // 目标行 -> 源行
        for (int h = 0; h <= maxIterations; h++) 
        {
            // The write happens before targetY is incremented. So the last of the maxIterations +
            // 1 passes writes index targetHeight - 1, and the final targetY, one past the end, is
            // never used. For example, 240 rows to 3 gives {79, 159, 239}, and equal sizes give
            // rowMapping[t] = t.
            rowMapping[targetY] = (short) pixelY;
            cumulativeY += sourceHeight;
            resizeY += targetHeight;
            if (cumulativeY > maxIterations) 
            {
                cumulativeY -= maxIterations;
                pixelY++;
            }
            if (resizeY > maxIterations) 
            {
                resizeY -= maxIterations;
                targetY++;
            }
        }
        
        maxIterations = sourceWidth > targetWidth ? sourceWidth : targetWidth;
        
        // 目标列 -> 源列
        for (int h = 0; h <= maxIterations; h++) 
        {
            columnMapping[targetX] = (short) pixelX;
            cumulativeX += sourceWidth;
            resizeX += targetWidth;
            if (cumulativeX > maxIterations) 
            {
                cumulativeX -= maxIterations;
                pixelX++;
            }
            if (resizeX > maxIterations) 
            {
                resizeX -= maxIterations;
                targetX++;
            }
        }
        
        int sourceOffset = 0;
        int targetOffset = 0;
        int previousRowY = -1;
        for (int h = 0; h < targetHeight; h++) 
        {
            // previousRowY starts at -1 and mapped rows are never negative. The first target row
            // is therefore always filled from the source, and the copy never reads before index 0.
            if (previousRowY == rowMapping[h]) 
            {
                // 与上一行取自同一源行，直接复制
                System.arraycopy(scaledPixelData, targetOffset - targetWidth, scaledPixelData,
                        targetOffset, targetWidth);
            } 
            else 
            {
                int outputOffset = 0;
                for (int w = 0; w < targetWidth; w++) 
                {
                    scaledPixelData[targetOffset + outputOffset] = pixelData[sourceOffset + columnMapping[w]];
                    outputOffset++;
                }
                // sourceOffset moves by the gap to the new mapped row plus one, because
                // previousRowY starts at -1. So each target row reads the row one past the
                // previously mapped row rather than rowMapping[h]. For 240 rows scaled to 3,
                // rowMapping is {79, 159, 239} but rows 0, 80 and 160 are read. Columns use
                // columnMapping directly, so they take 79, 159 and 239.
                sourceOffset += (rowMapping[h] - previousRowY) * sourceWidth;
            }
            previousRowY = rowMapping[h];
            targetOffset += targetWidth;
        }
        
        // processAlpha is true, so the alpha read by getRGB is kept in the result.
        return Image.createRGBImage(scaledPixelData, targetWidth, targetHeight, true);
    }

    /**
     * Sets the player's cooldown for the current facing: 2 takes upValue, 4 and 6 take sideValue,
     * and 8 takes downValue. Other facings do nothing.
     */
    private static void sendWorldEvent(byte downValue, byte upValue, byte sideValue) 
    {
        switch (player.facing)
        {
            case 2:
                player.setCooldown((short)2, upValue);
                break;
            
            case 4:
                player.setCooldown((short)4, sideValue);
                break;
            
            case 6:
                player.setCooldown((short)6, sideValue);
                break;
            
            case 8:
                player.setCooldown((short)8, downValue);
                break;

            default:
                break;
        }
    }
    
    /**
     * Runs hit tests on enabled units against the player's attack. A hit unit goes to stepEnemy
     * when hp <= 0 and to setupEnemy otherwise; a miss calls setActive(true). Units of subType 34
     * and kind 4 also turn one bullet toward themselves.
     */
    private void updateTanks(byte[][] attackTable, byte attackIndex, int heroPower) 
    {
        int i = 0;
        
        for (i = 0; i < beingInstances.length; i++)
        {
            if (beingInstances[i].enabled)
            {
                
                // Tanks use attackTable[0] whatever the player's facing. Grounded units and kind
                // 100 are never hit.
                if (!beingInstances[i].grounded 
                    && beingInstances[i].kind != 100
                    && player.canAttack(beingInstances[i], beingInstances[i].getPosX(), beingInstances[i].getPosY(), 2, player.getPosX(), player.getPosY(), attackTable[0][attackIndex], 1))
                {
                    beingInstances[i].recoverTicks = 8;
                    
                    if (player.rollHit(true, beingInstances[i].element)) 
                    {
                        advanceTank(i, heroPower);
                        if (beingInstances[i].hp <= 0)
                        {
                            stepEnemy(i);
                        } 
                        else 
                        {
                            setupEnemy(i);
                        }
                    } 
                    else 
                    {
                        beingInstances[i].setActive(true);
                    }
                }
                
                // 反弹命中的子弹，射向该单位
                if (beingInstances[i].subType == 34
                    && beingInstances[i].kind == 4)
                {
                    int bulletIdx = 0;
                    for (bulletIdx = 0; bulletIdx < bullets.length; bulletIdx++) 
                    {
                        // At most one bullet is turned per unit per call, because of the break
                        // below.
                        if (bullets[bulletIdx].direction == 8 
                            && bullets[bulletIdx].group == 1 
                            && player.canAttack(bullets[bulletIdx],
                                bullets[bulletIdx].getPosX(), bullets[bulletIdx].getPosY(), 0,
                                player.getPosX(),
                                player.getPosY(), 
                                attackTable[0][attackIndex],
                                1)) 
                        {
                            // Group 3 no longer matches the group 1 test, so a turned bullet is
                            // not picked up again on later calls.
                            bullets[bulletIdx].group = (byte) 3;
                            spawnBullet((byte) 2,
                                    (byte) MathUtil.randomInRange(0, 1),
                                    bullets[bulletIdx].getPosX(),
                                    bullets[bulletIdx].getPosY(),
                                    0, 0, 0, 0, (byte) 0, 0, 0);

                            // Positions are shifted left by 8 so the direction is worked out in
                            // 8-bit fixed point.
                            int[] dir = MathUtil.stepDirection(
                                    bullets[bulletIdx].getPosX() << 8,
                                    bullets[bulletIdx].getPosY() << 8,
                                    beingInstances[i].getPosX() << 8,
                                    beingInstances[i].getPosY() << 8);

                            // Java applies the multiply before the shift, so the speed scale is
                            // multiplied in before the 8 fractional bits are dropped.
                            bullets[bulletIdx].setVelocityX(bullets[bulletIdx].getSpeedScale() * dir[0] >> 8);
                            bullets[bulletIdx].setVelocityY(bullets[bulletIdx].getSpeedScale() * dir[1] >> 8);
                            break;
                        }
                    }
                }
            }
        }
    }
      
    /**
     * Hit tests for enabled enemies in modes 0 and 1, using the attackTable row chosen by the
     * player's facing.
     */
    private void updateEnemies(byte[][] attackTable, byte attackIndex, int heroPower) 
    {
            int enemyIndex = 0;
              for(enemyIndex = 0; enemyIndex < activeEnemies.length; ++enemyIndex) {
                  if(activeEnemies[enemyIndex].enabled) {
                      // Only modes 0 and 1 take hits. Every path inside ends in continue, which
                      // applies to the for loop, so case 0 never falls through into case 1.
                      switch(activeEnemies[enemyIndex].mode) {
                          case 0: {
                              // The facing picks the attackTable row: 2 uses row 1, 4 uses row 3,
                              // 6 uses row 2 and 8 uses row 0. Any other facing gives no hit this
                              // frame.
                              switch(player.facing) {
                                  case 2: {
                                      // Kinds 4 and 5 are never hit. killEnemy sets kind 4, so an
                                      // enemy killed earlier cannot be hit again.
                                      if((activeEnemies[enemyIndex].kind != 4) && (activeEnemies[enemyIndex].kind != 5) && (player.canAttack(activeEnemies[enemyIndex], activeEnemies[enemyIndex].getPosX(), activeEnemies[enemyIndex].getPosY(), 0, player.getPosX(), player.getPosY(), attackTable[1][attackIndex], 1))) {
                                          // recoverTicks is set before the hit roll, so a miss
                                          // that reaches activateHero also sets it to 8.
                                          activeEnemies[enemyIndex].recoverTicks = 8;
                                          if(player.rollHit(false, activeEnemies[enemyIndex].defence)) {
                                              advanceEnemy(enemyIndex, heroPower);
                                              if(activeEnemies[enemyIndex].hp <= 0) {
                                                  killEnemy(enemyIndex);
                                                  // Skipping the rest stops a dead enemy from getting
                                                  // a hit animation or completeStep.
                                                  continue;
                                              }
                                              // An enemy level with the player on x counts as the
                                              // right-hand side, because the test is >=.
                                              if(activeEnemies[enemyIndex].getPosX() >= player.getPosX()) {
                                                  activeEnemies[enemyIndex].frame = (short)7;
                                                  activeEnemies[enemyIndex].setAnimation(((short)8), ((byte)3));
                                              }
                                              else {
                                                  activeEnemies[enemyIndex].frame = (short)9;
                                                  activeEnemies[enemyIndex].setAnimation(((short)8), ((byte)3));
                                              }
                                              completeStep(enemyIndex);
                                              continue;
                                          }
                                          activateHero(enemyIndex);
                                      }
                                      continue;
                                  }
                              
                                  case 4: {
                                      if((activeEnemies[enemyIndex].kind != 4) && (activeEnemies[enemyIndex].kind != 5) && (player.canAttack(activeEnemies[enemyIndex], activeEnemies[enemyIndex].getPosX(), activeEnemies[enemyIndex].getPosY(), 0, player.getPosX(), player.getPosY(), attackTable[3][attackIndex], 1))) {
                                          activeEnemies[enemyIndex].recoverTicks = 8;
                                          if(player.rollHit(false, activeEnemies[enemyIndex].defence)) {
                                              advanceEnemy(enemyIndex, heroPower);
                                              if(activeEnemies[enemyIndex].hp <= 0) {
                                                  killEnemy(enemyIndex);
                                                  continue;
                                              }
                                              if(activeEnemies[enemyIndex].getPosY() >= player.getPosY()) {
                                                  activeEnemies[enemyIndex].frame = (short)3;
                                                  activeEnemies[enemyIndex].setAnimation(((short)6), ((byte)7));
                                              }
                                              else {
                                                  activeEnemies[enemyIndex].frame = (short)9;
                                                  activeEnemies[enemyIndex].setAnimation(((short)6), ((byte)3));
                                              }
                                              completeStep(enemyIndex);
                                              continue;
                                          }
                                          activateHero(enemyIndex);
                                      }
                                      continue;
                                  }

                                  case 6: {
                                      if((activeEnemies[enemyIndex].kind != 4) && (activeEnemies[enemyIndex].kind != 5) && (player.canAttack(activeEnemies[enemyIndex], activeEnemies[enemyIndex].getPosX(), activeEnemies[enemyIndex].getPosY(), 0, player.getPosX(), player.getPosY(), attackTable[2][attackIndex], 1))) {
                                          activeEnemies[enemyIndex].recoverTicks = 8;
                                          if(player.rollHit(false, activeEnemies[enemyIndex].defence)) {
                                              advanceEnemy(enemyIndex, heroPower);
                                              if(activeEnemies[enemyIndex].hp <= 0) {
                                                  killEnemy(enemyIndex);
                                                  continue;
                                              }
                                              if(activeEnemies[enemyIndex].getPosY() >= player.getPosY()) {
                                                  activeEnemies[enemyIndex].frame = (short)1;
                                                  activeEnemies[enemyIndex].setAnimation(((short)4), ((byte)7));
                                              }
                                              else {
                                                  activeEnemies[enemyIndex].frame = (short)7;
                                                  activeEnemies[enemyIndex].setAnimation(((short)4), ((byte)3));
                                              }
                                              completeStep(enemyIndex);
                                              continue;
                                          }
                                          activateHero(enemyIndex);
                                      }
                                      continue;
                                  }

                                  case 8: {
                                      if((activeEnemies[enemyIndex].kind != 4) && (activeEnemies[enemyIndex].kind != 5) && (player.canAttack(activeEnemies[enemyIndex], activeEnemies[enemyIndex].getPosX(), activeEnemies[enemyIndex].getPosY(), 0, player.getPosX(), player.getPosY(), attackTable[0][attackIndex], 1))) {
                                          activeEnemies[enemyIndex].recoverTicks = 8;
                                          if(player.rollHit(false, activeEnemies[enemyIndex].defence)) {
                                              advanceEnemy(enemyIndex, heroPower);
                                              if(activeEnemies[enemyIndex].hp <= 0) {
                                                  killEnemy(enemyIndex);
                                                  continue;
                                              }
                                              if(activeEnemies[enemyIndex].getPosX() >= player.getPosX()) {
                                                  activeEnemies[enemyIndex].frame = (short)1;
                                                  activeEnemies[enemyIndex].setAnimation(((short)2), ((byte)7));
                                              }
                                              else {
                                                  activeEnemies[enemyIndex].frame = (short)3;
                                                  activeEnemies[enemyIndex].setAnimation(((short)2), ((byte)7));
                                              }
                                              completeStep(enemyIndex);
                                              continue;
                                          }
                                          activateHero(enemyIndex);
                                      }
                                      continue;
                                  }

                                  default:
                                      continue;
                              }
                          }
                      
                          // In mode 1 only the animation is set; frame is left as it was.
                          case 1: {
                              switch(player.facing) {
                                  case 2: {
                                      if((activeEnemies[enemyIndex].kind != 4) && (activeEnemies[enemyIndex].kind != 5) && (player.canAttack(activeEnemies[enemyIndex], activeEnemies[enemyIndex].getPosX(), activeEnemies[enemyIndex].getPosY(), 0, player.getPosX(), player.getPosY(), attackTable[1][attackIndex], 1))) {
                                          activeEnemies[enemyIndex].recoverTicks = 8;
                                          if(player.rollHit(false, activeEnemies[enemyIndex].defence)) {
                                              advanceEnemy(enemyIndex, heroPower);
                                              if(activeEnemies[enemyIndex].hp <= 0) {
                                                  killEnemy(enemyIndex);
                                                  continue;
                                              }
                                              activeEnemies[enemyIndex].setAnimation(((short)8), 0);
                                              completeStep(enemyIndex);
                                              continue;
                                          }
                                          activateHero(enemyIndex);
                                      }
                                      continue;
                                  }

                                  case 4: {
                                      if((activeEnemies[enemyIndex].kind != 4) && (activeEnemies[enemyIndex].kind != 5) && (player.canAttack(activeEnemies[enemyIndex], activeEnemies[enemyIndex].getPosX(), activeEnemies[enemyIndex].getPosY(), 0, player.getPosX(), player.getPosY(), attackTable[3][attackIndex], 1))) {
                                          activeEnemies[enemyIndex].recoverTicks = 8;
                                          if(player.rollHit(false, activeEnemies[enemyIndex].defence)) {
                                              advanceEnemy(enemyIndex, heroPower);
                                              if(activeEnemies[enemyIndex].hp <= 0) {
                                                  killEnemy(enemyIndex);
                                                  continue;
                                              }
                                              activeEnemies[enemyIndex].setAnimation(((short)6), 6);
                                              completeStep(enemyIndex);
                                              continue;
                                          }
                                          activateHero(enemyIndex);
                                      }
                                      continue;
                                  }

                                  case 6: {
                                      if((activeEnemies[enemyIndex].kind != 4) && (activeEnemies[enemyIndex].kind != 5) && (player.canAttack(activeEnemies[enemyIndex], activeEnemies[enemyIndex].getPosX(), activeEnemies[enemyIndex].getPosY(), 0, player.getPosX(), player.getPosY(), attackTable[2][attackIndex], 1))) {
                                          activeEnemies[enemyIndex].recoverTicks = 8;
                                          if(player.rollHit(false, activeEnemies[enemyIndex].defence)) {
                                              advanceEnemy(enemyIndex, heroPower);
                                              if(activeEnemies[enemyIndex].hp <= 0) {
                                                  killEnemy(enemyIndex);
                                                  continue;
                                              }
                                              activeEnemies[enemyIndex].setAnimation(((short)4), 6);
                                              completeStep(enemyIndex);
                                              continue;
                                          }
                                          activateHero(enemyIndex);
                                      }
                                      continue;
                                  }

                                  case 8: {
                                      if((activeEnemies[enemyIndex].kind != 4) && (activeEnemies[enemyIndex].kind != 5) && (player.canAttack(activeEnemies[enemyIndex], activeEnemies[enemyIndex].getPosX(), activeEnemies[enemyIndex].getPosY(), 0, player.getPosX(), player.getPosY(), attackTable[0][attackIndex], 1))) {
                                          activeEnemies[enemyIndex].recoverTicks = 8;
                                          if(player.rollHit(false, activeEnemies[enemyIndex].defence)) {
                                              advanceEnemy(enemyIndex, heroPower);
                                              if(activeEnemies[enemyIndex].hp <= 0) {
                                                  killEnemy(enemyIndex);
                                                  continue;
                                              }
                                              activeEnemies[enemyIndex].setAnimation(((short)2), 3);
                                              completeStep(enemyIndex);
                                              continue;
                                          }
                                          activateHero(enemyIndex);
                                      }
                                      continue;
                                  }

                                  default:
                                      continue;
                              }
                          }

                          default:
                              break;
                      }
                  }
              }
    }
      
      /**
       * Applies one hit. hp drops by the rolled damage, the pause timer resets, and a hit effect
       * spawns at the enemy.
       */
      private void advanceEnemy(int enemyIndex, int power) {
        activeEnemies[enemyIndex].setActive(false);
        activeEnemies[enemyIndex].damage = player.rollDamage(false, activeEnemies[enemyIndex].defence, power);
        // hp may go below zero; callers treat any hp <= 0 as a kill.
        activeEnemies[enemyIndex].hp = activeEnemies[enemyIndex].hp - activeEnemies[enemyIndex].damage;
        resetPauseTimer();
        // Centres the effect on the enemy's middle. With an enemy 40 high and a template 16 high,
        // y is posY - 20 + 8 = posY - 12.
        spawnBullet(((byte)2), ((byte)MathUtil.randomInRange(0, 1)), activeEnemies[enemyIndex].getPosX(), activeEnemies[enemyIndex].getPosY() - (activeEnemies[enemyIndex].getHeight() >> 1) + (bulletTemplates[2].getHeight() >> 1), 0, 0, 0, 0, ((byte)0), 0, 0);

    }

      private void advanceTank(int tankIndex, int power) {
            beingInstances[tankIndex].setActive(false);
              beingInstances[tankIndex].damage = player.rollDamage(true, beingInstances[tankIndex].defence, power);
              beingInstances[tankIndex].hp = beingInstances[tankIndex].hp - beingInstances[tankIndex].damage;
              this.resetPauseTimer();
              // Unlike advanceEnemy, the unit's own height is not subtracted, so the effect sits
              // half a template below posY.
              this.spawnBullet(((byte)2), ((byte)MathUtil.randomInRange(0, 1)), beingInstances[tankIndex].getPosX(), beingInstances[tankIndex].getPosY() + (bulletTemplates[2].getHeight() >> 1), 0, 0, 0, 0, ((byte)0), 0, 0);
       }

        
        /**
         * Marks the enemy dead for 100 ticks. Then it grants experience, may level up the player,
         * updates quest counts and rolls drops.
         */
        private void killEnemy(int enemyIndex) {
            activeEnemies[enemyIndex].resetSpeed();
            // Kind 4 removes the enemy from the hit tests in updateEnemies.
            activeEnemies[enemyIndex].kind = (byte) 4;
            activeEnemies[enemyIndex].deadTimer = 100;
            spawnBullet(((byte)0), ((byte)0), activeEnemies[enemyIndex].getPosX(), activeEnemies[enemyIndex].getPosY(), 0, 0, 0, 0, ((byte)0), 0, 0);
            // Experience uses the static hitPower, which starts at 1, not the power the hit was
            // made with.
            player.addExpGain(false, activeEnemies[enemyIndex].defence, hitPower);

            // This is an if and not a loop, so one kill raises at most one level even if exp
            // passes several thresholds.
            if(player.getExp() >= player.getNextExp()) {
                player.levelUp();
                // Facing 2 takes 18, facings 4 and 6 take 28, and facing 8 takes 8.
                sendWorldEvent(((byte)8), ((byte)18), ((byte)28));
                player.setEffectTimer(15);
                levelUpPending = true;
                player.setState((byte) 5);
            }

            // 更新以该类敌人为目标的任务计数
            for(int questIndex = 0; questIndex < player.getQuestSlots().length; questIndex++) {
                // Column 0 equal to 0 marks a counting slot, and column 1 indexes quests. Column 0
                // is set to 1 on completion, so the kill count stops there.
                if(player.getQuestCell(questIndex, 0) == 0 && quests[player.getQuestCell(questIndex, 1)].targetType == activeEnemies[enemyIndex].type) {
                    player.setQuestCell(questIndex, 2, (short)(player.getQuestCell(questIndex, 2) + 1));
                    // Completion fires on exact equality. Several quests can complete on one kill,
                    // each calling completeQuest.
                    if(player.getQuestCell(questIndex, 2) == quests[player.getQuestCell(questIndex, 1)].requiredCount) {
                        if(quests[player.getQuestCell(questIndex, 1)].reward > 0) {
                            // With a zero reward, bonusValue keeps whatever value it already held.
                            bonusValue = quests[player.getQuestCell(questIndex, 1)].reward;
                        }

                        player.setQuestCell(questIndex, 0, (short)1);
                        completeQuest();
                    }
                }
            }

            // Sized 9, so an enemy may have at most 9 dropItems, or the flag writes go past the
            // end.
            boolean[] dropFlags = new boolean[9];
            int dropIndex = 0;
            for(int i=0;i<activeEnemies[enemyIndex].dropItems.length;i++) {

                // dropProbabilities are per mille, compared against a roll from 0 to 1000. For
                // example, a value of 250 passes about one roll in four.
                if(MathUtil.randomInRange(0, 1000) < activeEnemies[enemyIndex].dropProbabilities[i]) {
                    dropFlags[i] = true;
                    continue;
                }

                dropFlags[i] = false;
            }

            // Only the first flagged item drops. A lower index wins, so a later item drops only
            // when every earlier roll failed.
            for(int i=0;i<dropFlags.length;i++) {
                if(dropFlags[i]) {
                    dropIndex=i;
                    spawnEffect(((short)0), activeEnemies[enemyIndex].dropItems[dropIndex], activeEnemies[enemyIndex].getPosX() + MathUtil.randomInRange(-20, 20), activeEnemies[enemyIndex].getPosY() + MathUtil.randomInRange(-20, 20), 200);
                    break;
                }
            }
            // Apart from the table drop, dropItem spawns when animFrame4 % 10 is 4 to 9. That is
            // six of ten values for a non-negative animFrame4.
            if(animFrame4 % 10 >= 4 && activeEnemies[enemyIndex].dropItem != 0) {
                  spawnEffect(((short)1), activeEnemies[enemyIndex].dropItem, activeEnemies[enemyIndex].getPosX(), activeEnemies[enemyIndex].getPosY() + 20, 200);
            }
        }
    
    
}
