/*
 * Maps each sound effect to its R.raw resource id, held in one fixed field and read through
 * getSoundResource().
 */
package com.zalladex.grammarlib.config.enums;

import com.zalladex.grammarlib.R;

/**
 * The app's sound effects, each a sound file in res/raw.
 */
public enum EnumSound {
	CORRECT(R.raw.sound_correct),
	WRONG(R.raw.sound_wrong),
	LEVEL_COMPLETE(R.raw.sound_level_complete),
	GAME_OVER(R.raw.sound_game_over),
	SMASH(R.raw.sound_smash),
	STAMP(R.raw.sound_stamp),
	FIREWORKS(R.raw.sound_fireworks),
	GAME_BONUS(R.raw.sound_game_bonus),
	NUT_COLLECT(R.raw.sound_nut_collect);

	private final int soundResource;

	EnumSound(int soundResource) {
		this.soundResource = soundResource;
	}

	/**
	 * Returns only a resource id, which still has to be loaded by whatever plays the sound.
	 */
	public int getSoundResource() {
		return soundResource;
	}
}
