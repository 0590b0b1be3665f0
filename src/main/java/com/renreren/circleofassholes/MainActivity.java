/*
 * Deals a 52-card deck one tap at a time and shows each drawn card on a single ImageView. onCreate
 * loads two sound clips into a SoundPool, makes the image its own click target and builds the
 * deck. Each tap on the image then draws a random remaining card, plays a clip for sevens and
 * fours, and removes that card. The shared cardCount drives a cycle: taps 0 to 51 draw cards, tap
 * 52 shows a game-over image with a store prompt, and tap 53 restores the title image and a fresh
 * deck.
 */
package com.renreren.circleofassholes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import java.util.Random;
import java.util.Vector;

public class MainActivity extends Activity implements View.OnClickListener {

	Vector<Integer> cards;
	ImageView imgCard;
	/**
	 * Counts taps since the last reshuffle and selects the phase in onClick.
	 */
	Integer cardCount = 0;
	
	
	private SoundPool soundPool;
	private Integer soundIDHeaven;
	private Integer soundIDFloor;
	/**
	 * Set only after both clips report loaded; until then play requests are skipped silently.
	 */
	private Boolean soundLoaded = false;
	private Integer numSoundsLoaded = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
	        @Override
	        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
	        	// Counts every completion callback whatever its status, so a failed load still
	        	// counts toward the two.
	        	numSoundsLoaded = numSoundsLoaded + 1;
	        	if (numSoundsLoaded == 2) {
	        		soundLoaded = true;	        		
	        	}
	        }
	    });
		this.soundIDHeaven = this.soundPool.load(this, R.raw.heaven, 1);
		this.soundIDFloor = this.soundPool.load(this, R.raw.floor, 1);

		this.imgCard = findViewById(R.id.imgCard);
		this.imgCard.setClickable(true);
		// The activity listens for the image itself, which is why onClick checks this view's id.
		this.imgCard.setOnClickListener(this);
		
		shuffleDeck();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the pool, so no clip can play after this point.
		this.soundPool.release();
	}
	
	
	/**
	 * Replaces the vector with 52 ordered entries, four per rank, with rank thirteen using four
	 * distinct images; randomness comes from the index drawn in onClick, not from reordering here.
	 */
	private void shuffleDeck(){

		//Shuffle Deck and start over
		cards = new Vector<Integer>();
		cards.add(R.drawable.two);
		cards.add(R.drawable.two);
		cards.add(R.drawable.two);
		cards.add(R.drawable.two);
		cards.add(R.drawable.three);
		cards.add(R.drawable.three);
		cards.add(R.drawable.three);
		cards.add(R.drawable.three);
		cards.add(R.drawable.four);
		cards.add(R.drawable.four);
		cards.add(R.drawable.four);
		cards.add(R.drawable.four);
		cards.add(R.drawable.five);
		cards.add(R.drawable.five);
		cards.add(R.drawable.five);
		cards.add(R.drawable.five);
		cards.add(R.drawable.six);
		cards.add(R.drawable.six);
		cards.add(R.drawable.six);
		cards.add(R.drawable.six);
		cards.add(R.drawable.seven);
		cards.add(R.drawable.seven);
		cards.add(R.drawable.seven);
		cards.add(R.drawable.seven);
		cards.add(R.drawable.eight);
		cards.add(R.drawable.eight);
		cards.add(R.drawable.eight);
		cards.add(R.drawable.eight);
		cards.add(R.drawable.nine);
		cards.add(R.drawable.nine);
		cards.add(R.drawable.nine);
		cards.add(R.drawable.nine);
		cards.add(R.drawable.ten);
		cards.add(R.drawable.ten);
		cards.add(R.drawable.ten);
		cards.add(R.drawable.ten);
		cards.add(R.drawable.eleven);
		cards.add(R.drawable.eleven);
		cards.add(R.drawable.eleven);
		cards.add(R.drawable.eleven);
		cards.add(R.drawable.twelve);
		cards.add(R.drawable.twelve);
		cards.add(R.drawable.twelve);
		cards.add(R.drawable.twelve);
		cards.add(R.drawable.thirteen_one);
		cards.add(R.drawable.thirteen_two);
		cards.add(R.drawable.thirteen_three);
		cards.add(R.drawable.thirteen_four);
		cards.add(R.drawable.fourteen);
		cards.add(R.drawable.fourteen);
		cards.add(R.drawable.fourteen);
		cards.add(R.drawable.fourteen);
	
		
	}
	
	private void soundHeaven() {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Scales playback to the current music-stream level, e.g. level 9 of 15 gives 0.6 on both
		// channels.
		final float volume = actualVolume / maxVolume;
		if (soundLoaded) {
			// Priority 1, no loop, normal rate.
			soundPool.play(soundIDHeaven,
				volume,
				volume,
				1,
				0,
				1f);
		}
	}
	private void soundFloor() {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		final float volume = actualVolume / maxVolume;
		if (soundLoaded) {
			soundPool.play(soundIDFloor,
				volume,
				volume,
				1,
				0,
				1f);
		}
	}

	/**
	 * Reached from the game-over tap; Ok opens a store listing through ACTION_VIEW, and Cancel
	 * only dismisses.
	 */
	private void tryToSell() {
		new AlertDialog.Builder(this)
	        .setTitle("Try the Hangover Edition Now!")
	        .setMessage("Want to get a little crazier? Want shots? Possible nudity? Try the Hangover Edition!")
	        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "market://details?id=com.renreren.circleofassholeshangoveredition" ) );
	                startActivity( browse );
	            }})
	        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {

	            }})
	         .show();
	    
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.imgCard) {

			if (cardCount == 52){
				imgCard.setImageResource(R.drawable.gameover);
				tryToSell();
				// Moving to 53 makes the next tap reset the game.
				cardCount = cardCount + 1;
			} else if (cardCount == 53) {
				imgCard.setImageResource(R.drawable.circleofassholes);
				shuffleDeck();
				// Zeroed after the reshuffle so the next tap draws from the full deck.
				cardCount = 0;
			} else {
				// Draws 0 to 51 each remove one card, so the 52nd draw takes the last card and
				// size is never zero here.
				int card = new Random().nextInt(cards.size());
				if (cards.get(card) == R.drawable.seven){
					soundHeaven();
				} 
				if (cards.get(card) == R.drawable.four){
					soundFloor();
				}
				imgCard.setImageResource(cards.get(card));
				// Removing by index ensures each card appears once per deal.
				cards.removeElementAt(card);
				cardCount = cardCount + 1;
			}

		}
	}

}
