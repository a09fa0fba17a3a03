/**
 * Holds fixed stat tables for ordinary monsters, indexed by level, and for bosses plus a reward,
 * indexed from 0, and returns entries with the index clamped into range. Each of the six monster
 * tables has 40 entries, so level n reads entry n-1, levels 0 and below act as level 1, and levels
 * above 40 act as level 40. Each boss and reward table has 4 entries, so indices below 0 act as 0
 * and indices above 3 act as 3.
 */
public final class GameTables
{
	/**
	 * Values step up every five levels, except that level 11 (150) differs from levels 12 to 15
	 * (215).
	 */
	private static final int[] monsterMaxDamage =
	{
		36, 36, 36, 36, 36, 72, 72, 72, 72, 72, 150, 215, 215, 215, 215, 338, 338, 338, 338, 338, 555, 555, 555, 555, 555, 769, 769, 769, 769, 769, 992, 992, 992, 992, 992, 1231, 1231, 1231, 1231, 1231
	};
	/**
	 * The first step here covers seven levels (1 to 7 at 14) and the next two cover four each,
	 * unlike the five-level steps elsewhere.
	 */
	private static final int[] monsterDefence =
	{
		14, 14, 14, 14, 14, 14, 14, 21, 21, 21, 21, 30, 30, 30, 30, 42, 42, 42, 42, 42, 57, 57, 57, 57, 57, 73, 73, 73, 73, 73, 90, 90, 90, 90, 90, 108, 108, 108, 108, 108
	};
	/**
	 * Example: getMonsterHp(12) reads entry 11, which is 65.
	 */
	private static final int[] monsterHp =
	{
		13, 13, 13, 13, 13, 28, 28, 28, 28, 28, 65, 65, 65, 65, 65, 128, 128, 128, 128, 128, 223, 223, 223, 223, 223, 354, 354, 354, 354, 354, 523, 523, 523, 523, 523, 734, 734, 734, 734, 734
	};
	private static final int[] monsterEvasion =
	{
		2, 2, 2, 2, 2, 5, 5, 5, 5, 5, 11, 11, 11, 11, 11, 21, 21, 21, 21, 21, 37, 37, 37, 37, 37, 59, 59, 59, 59, 59, 87, 87, 87, 87, 87, 122, 122, 122, 122, 122
	};
	/**
	 * Level 1 has 12 while levels 2 to 5 have 18.
	 */
	private static final int[] monsterMinDamage =
	{
		12, 18, 18, 18, 18, 25, 25, 25, 25, 25, 45, 45, 45, 45, 45, 70, 70, 70, 70, 70, 104, 104, 104, 104, 104, 157, 157, 157, 157, 157, 219, 219, 219, 219, 219, 293, 293, 293, 293, 293
	};
	/**
	 * The only monster table that grows at every level, from 10 at level 1 to 208 at level 40.
	 */
	private static final int[] monsterExp =
	{
		10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 26, 28, 30, 32, 34, 40, 45, 53, 58, 62, 65, 68, 70, 72, 75, 78, 82, 93, 104, 108, 114, 125, 143, 161, 172, 182, 187, 195, 203, 208
	};
	private static final int[] bossMinDamage =
	{
		25, 30, 35, 40
	};
	/**
	 * Example: getBossHp(1) gives 4000, and getBossHp(9) clamps to the last entry, 10000.
	 */
	private static final int[] bossHp =
	{
		2200, 4000, 6000, 10000
	};
	/**
	 * Not ordered by index: entry 0 (220) is the largest.
	 */
	private static final int[] bossDefence =
	{
		220, 120, 100, 200
	};
	private static final int[] bossMaxDamage =
	{
		354, 400, 523, 523
	};
	private static final int[] bossEvasion =
	{
		15, 25, 40, 60
	};
	/**
	 * Only entry 1 is non-zero (100), paired with entry 1 of bossSecondMaxDamage (150); the other
	 * bosses get 0 from both getters.
	 */
	private static final int[] bossSecondMinDamage =
	{
		0, 100, 0, 0
	};
	private static final int[] bossSecondMaxDamage =
	{
		0, 150, 0, 0
	};
	/**
	 * All four entries are 500, so getReward returns 500 for any index.
	 */
	private static final int[] rewardValues =
	{
		500, 500, 500, 500
	};

	// Lookups clamp out-of-range indices to the first or last table entry
	public static final int getBossMinDamage(int index)
	{
		// Example: index -1 takes this branch and returns 25; index 4 is above the last index 3
		// and returns 40.
		if (index <= 0)
		{
			return bossMinDamage[0];
		}
		else
		{
			return index > bossMinDamage.length - 1 ? bossMinDamage[bossMinDamage.length - 1] : bossMinDamage[index];
		}
	}

	public static final int getBossHp(int index)
	{
		if (index <= 0)
		{
			return bossHp[0];
		}
		else
		{
			return index > bossHp.length - 1 ? bossHp[bossHp.length - 1] : bossHp[index];
		}
	}

	public static final int getBossDefence(int index)
	{
		if (index <= 0)
		{
			return bossDefence[0];
		}
		else
		{
			return index > bossDefence.length - 1 ? bossDefence[bossDefence.length - 1] : bossDefence[index];
		}
	}

	public static final int getBossMaxDamage(int index)
	{
		if (index <= 0)
		{
			return bossMaxDamage[0];
		}
		else
		{
			return index > bossMaxDamage.length - 1 ? bossMaxDamage[bossMaxDamage.length - 1] : bossMaxDamage[index];
		}
	}

	public static final int getBossEvasion(int index)
	{
		if (index <= 0)
		{
			return bossEvasion[0];
		}
		else
		{
			return index > bossEvasion.length - 1 ? bossEvasion[bossEvasion.length - 1] : bossEvasion[index];
		}
	}

	public static final int getBossSecondMinDamage(int index)
	{
		if (index <= 0)
		{
			return bossSecondMinDamage[0];
		}
		else
		{
			return index > bossSecondMinDamage.length - 1 ? bossSecondMinDamage[bossSecondMinDamage.length - 1] : bossSecondMinDamage[index];
		}
	}

	public static final int getBossSecondMaxDamage(int index)
	{
		if (index <= 0)
		{
			return bossSecondMaxDamage[0];
		}
		else
		{
			return index > bossSecondMaxDamage.length - 1 ? bossSecondMaxDamage[bossSecondMaxDamage.length - 1] : bossSecondMaxDamage[index];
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
	public static final int getMonsterMaxDamage(int level)
	{
		// Levels 0 and below take this branch and give the same value as level 1 (36).
		if (level <= 0)
		{
			return monsterMaxDamage[0];
		}
		else
		{
			// Example: level 41 gives 40 > 39, so it returns the level-40 entry 1231; level 6
			// reads entry 5, which is 72.
			return level - 1 > monsterMaxDamage.length - 1 ? monsterMaxDamage[monsterMaxDamage.length - 1] : monsterMaxDamage[level - 1];
		}
	}

	public static final int getMonsterDefence(int level)
	{
		if (level <= 0)
		{
			return monsterDefence[0];
		}
		else
		{
			return level - 1 > monsterDefence.length - 1 ? monsterDefence[monsterDefence.length - 1] : monsterDefence[level - 1];
		}
	}

	public static final int getMonsterHp(int level)
	{
		if (level <= 0)
		{
			return monsterHp[0];
		}
		else
		{
			return level - 1 > monsterHp.length - 1 ? monsterHp[monsterHp.length - 1] : monsterHp[level - 1];
		}
	}

	public static final int getMonsterEvasion(int level)
	{
		if (level <= 0)
		{
			return monsterEvasion[0];
		}
		else
		{
			return level - 1 > monsterEvasion.length - 1 ? monsterEvasion[monsterEvasion.length - 1] : monsterEvasion[level - 1];
		}
	}

	public static final int getMonsterMinDamage(int level)
	{
		if (level <= 0)
		{
			return monsterMinDamage[0];
		}
		else
		{
			return level - 1 > monsterMinDamage.length - 1 ? monsterMinDamage[monsterMinDamage.length - 1] : monsterMinDamage[level - 1];
		}
	}

	public static final int getMonsterExp(int level)
	{
		if (level <= 0)
		{
			return monsterExp[0];
		}
		else
		{
			return level - 1 > monsterExp.length - 1 ? monsterExp[monsterExp.length - 1] : monsterExp[level - 1];
		}
	}
}
