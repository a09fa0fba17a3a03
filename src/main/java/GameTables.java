public final class GameTables
{
	/**
	 * Each level table has 40 entries, and the level getters clamp to them, so levels above 40
	 * reuse the level-40 value.
	 */
	private static final int[] expThresholds =
	{
		36, 36, 36, 36, 36, 72, 72, 72, 72, 72, 150, 215, 215, 215, 215, 338, 338, 338, 338, 338, 555, 555, 555, 555, 555, 769, 769, 769, 769, 769, 992, 992, 992, 992, 992, 1231, 1231, 1231, 1231, 1231
	};
	private static final int[] levelCosts =
	{
		14, 14, 14, 14, 14, 14, 14, 21, 21, 21, 21, 30, 30, 30, 30, 42, 42, 42, 42, 42, 57, 57, 57, 57, 57, 73, 73, 73, 73, 73, 90, 90, 90, 90, 90, 108, 108, 108, 108, 108
	};
	private static final int[] hpGrowth =
	{
		13, 13, 13, 13, 13, 28, 28, 28, 28, 28, 65, 65, 65, 65, 65, 128, 128, 128, 128, 128, 223, 223, 223, 223, 223, 354, 354, 354, 354, 354, 523, 523, 523, 523, 523, 734, 734, 734, 734, 734
	};
	private static final int[] attackGrowth =
	{
		2, 2, 2, 2, 2, 5, 5, 5, 5, 5, 11, 11, 11, 11, 11, 21, 21, 21, 21, 21, 37, 37, 37, 37, 37, 59, 59, 59, 59, 59, 87, 87, 87, 87, 87, 122, 122, 122, 122, 122
	};
	private static final int[] defenseGrowth =
	{
		12, 18, 18, 18, 18, 25, 25, 25, 25, 25, 45, 45, 45, 45, 45, 70, 70, 70, 70, 70, 104, 104, 104, 104, 104, 157, 157, 157, 157, 157, 219, 219, 219, 219, 219, 293, 293, 293, 293, 293
	};
	private static final int[] speedGrowth =
	{
		10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 26, 28, 30, 32, 34, 40, 45, 53, 58, 62, 65, 68, 70, 72, 75, 78, 82, 93, 104, 108, 114, 125, 143, 161, 172, 182, 187, 195, 203, 208
	};
	/**
	 * The index tables below each have 4 entries.
	 */
	private static final int[] rangeValues =
	{
		25, 30, 35, 40
	};
	private static final int[] coinValues =
	{
		2200, 4000, 6000, 10000
	};
	private static final int[] cooldownValues =
	{
		220, 120, 100, 200
	};
	private static final int[] priceValues =
	{
		354, 400, 523, 523
	};
	private static final int[] durationValues =
	{
		15, 25, 40, 60
	};
	private static final int[] bonusAValues =
	{
		0, 100, 0, 0
	};
	private static final int[] bonusBValues =
	{
		0, 150, 0, 0
	};
	private static final int[] rewardValues =
	{
		500, 500, 500, 500
	};

	// Lookups clamp out-of-range indices to the first or last table entry
	public static final int getRange(int index)
	{
		if (index <= 0)
		{
			return rangeValues[0];
		}
		else
		{
			return index > rangeValues.length - 1 ? rangeValues[rangeValues.length - 1] : rangeValues[index];
		}
	}

	public static final int getCoinValue(int index)
	{
		if (index <= 0)
		{
			return coinValues[0];
		}
		else
		{
			return index > coinValues.length - 1 ? coinValues[coinValues.length - 1] : coinValues[index];
		}
	}

	public static final int getCooldown(int index)
	{
		if (index <= 0)
		{
			return cooldownValues[0];
		}
		else
		{
			return index > cooldownValues.length - 1 ? cooldownValues[cooldownValues.length - 1] : cooldownValues[index];
		}
	}

	public static final int getPrice(int index)
	{
		if (index <= 0)
		{
			return priceValues[0];
		}
		else
		{
			return index > priceValues.length - 1 ? priceValues[priceValues.length - 1] : priceValues[index];
		}
	}

	public static final int getDuration(int index)
	{
		if (index <= 0)
		{
			return durationValues[0];
		}
		else
		{
			return index > durationValues.length - 1 ? durationValues[durationValues.length - 1] : durationValues[index];
		}
	}

	public static final int getBonusA(int index)
	{
		if (index <= 0)
		{
			return bonusAValues[0];
		}
		else
		{
			return index > bonusAValues.length - 1 ? bonusAValues[bonusAValues.length - 1] : bonusAValues[index];
		}
	}

	public static final int getBonusB(int index)
	{
		if (index <= 0)
		{
			return bonusBValues[0];
		}
		else
		{
			return index > bonusBValues.length - 1 ? bonusBValues[bonusBValues.length - 1] : bonusBValues[index];
		}
	}

	public static final int getReward(int index)
	{
		if (index <= 0)
		{
			return rewardValues[0];
		}
		else
		{
			return index > rewardValues.length - 1 ? rewardValues[rewardValues.length - 1] : rewardValues[index];
		}
	}

	// Level-based lookups: level 1 maps to the first entry
	public static final int getExpThreshold(int level)
	{
		if (level <= 0)
		{
			return expThresholds[0];
		}
		else
		{
			return level - 1 > expThresholds.length - 1 ? expThresholds[expThresholds.length - 1] : expThresholds[level - 1];
		}
	}

	public static final int getLevelCost(int level)
	{
		if (level <= 0)
		{
			return levelCosts[0];
		}
		else
		{
			return level - 1 > levelCosts.length - 1 ? levelCosts[levelCosts.length - 1] : levelCosts[level - 1];
		}
	}

	public static final int getHpGrowth(int level)
	{
		if (level <= 0)
		{
			return hpGrowth[0];
		}
		else
		{
			return level - 1 > hpGrowth.length - 1 ? hpGrowth[hpGrowth.length - 1] : hpGrowth[level - 1];
		}
	}

	public static final int getAttackGrowth(int level)
	{
		if (level <= 0)
		{
			return attackGrowth[0];
		}
		else
		{
			return level - 1 > attackGrowth.length - 1 ? attackGrowth[attackGrowth.length - 1] : attackGrowth[level - 1];
		}
	}

	public static final int getDefenseGrowth(int level)
	{
		if (level <= 0)
		{
			return defenseGrowth[0];
		}
		else
		{
			return level - 1 > defenseGrowth.length - 1 ? defenseGrowth[defenseGrowth.length - 1] : defenseGrowth[level - 1];
		}
	}

	public static final int getSpeedGrowth(int level)
	{
		if (level <= 0)
		{
			return speedGrowth[0];
		}
		else
		{
			return level - 1 > speedGrowth.length - 1 ? speedGrowth[speedGrowth.length - 1] : speedGrowth[level - 1];
		}
	}
}
