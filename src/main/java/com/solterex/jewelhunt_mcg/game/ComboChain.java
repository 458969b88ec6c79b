/*
 * Scores the successive matches of one chain, raising the combo level on each call.
 * resetComboChain starts a new chain and also clears the static level-end flag, which every
 * instance shares.
 */
package com.solterex.jewelhunt_mcg.game;

public class ComboChain {

	public static boolean hasLevelEnd = false;
	
	private int comboLevel = 0;
	private int jewelsInCombo = 0;
	
	private boolean comboRunning;

	public ComboChain() {

	}

	public int scoreCombo(int jewelsMatched, boolean containsLevelEnd, int level,  int difficultyLevel) {
		comboLevel++;
		
		jewelsInCombo += jewelsMatched;
		
		if (containsLevelEnd) {
			hasLevelEnd = true;
		}

		double levelEndMultiplier = containsLevelEnd ? 1.5 : 1;
		double levelMultiplier = Math.max(1.0, (level + 1) / 2.0);
		double difficultyMultiplier = (difficultyLevel + 1) / 2.0;
		
		double score;
		// Example: 5 jewels on the second combo, at level 3 and difficulty 1, with no level-end
		// jewel, gives 3*10*2*(1*2*1)=120. A 2-jewel match scores 0.
		score = (jewelsMatched - 2) * 10 * comboLevel * (levelEndMultiplier * levelMultiplier * difficultyMultiplier);
		return (int) score;
	}

	public void resetComboChain() {
		comboLevel = 0;
		jewelsInCombo = 0;
		hasLevelEnd = false;
	}
	
	public int getComboLevel() {
		return comboLevel;
	}
	
	public int getJewelsInCombo() {
		return jewelsInCombo;
	}
}
