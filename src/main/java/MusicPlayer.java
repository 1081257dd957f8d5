/*
 * Plays MIDI audio: a looping background tune on its own player, and five numbered tracks loaded
 * into a Player array. loadPlayers must run before playTrack. playTrack stops every loaded track,
 * then loops the requested one at a volume taken from GameCanvas.soundIndex. Static fields record
 * whether a track was started and which one.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class MusicPlayer {

	boolean loaded = false;

	GameCanvas canvas = null;

	/**
	 * Each entry holds a resource path and a MIME type; its index is the track number playTrack
	 * accepts, 0-4.
	 */
	public String[][] tracks = { { "/0.mid", "audio/midi" },
			{ "/5.mid", "audio/midi" }, { "/22.mid", "audio/midi" },
			{ "/26.mid", "audio/midi" }, { "/28.mid", "audio/midi" } };

	public Player[] activePlayers = new Player[this.tracks.length];

	public Player[] players = new Player[this.tracks.length];

	public static boolean ready = false;

	public static int state = 0;

	public static int counter = 0;

	public static int currentTrack = 0;

	public static int fadeLevel = 6;

	public static boolean playing = false;

	public MusicPlayer(GameCanvas cp) {
		this.canvas = cp;
	}

	public Player bgmPlayer;
	
	/**
	 * Creates and prefetches the background player on first use, then starts it; later calls
	 * restart the same player until stopBgm releases it.
	 */
	public void playBgm() {
		try {
			if (this.bgmPlayer == null) {
				this.bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(
						"/G+.mid"), "audio/midi");
				this.bgmPlayer.prefetch();
			}
			this.bgmPlayer.start();
		} catch (Exception e) {
			System.out.println("G+.mid,声音文件没有导入");
		}
	}

	/**
	 * Fully releases the player and clears the field, so the next playBgm builds a new one.
	 */
	public void stopBgm() {
		try {
			if (this.bgmPlayer != null) {
				this.bgmPlayer.stop();
				this.bgmPlayer.deallocate();
				this.bgmPlayer.close();
				this.bgmPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates one unstarted Player per tracks entry; an entry whose creation throws stays null,
	 * and playTrack then ignores it.
	 */
	public void loadPlayers() {
		for (int i = 0; i < tracks.length; i++)
			try {
				this.players[i] = Manager.createPlayer(
						this.getClass().getResourceAsStream(this.tracks[i][0]),
						this.tracks[i][1]);

			} catch (MediaException e) {

			} catch (IOException e) {

			}
	}

	public void onEvent(int event) {

	}

	public void onInput(int input) {

	}

	public void onUpdate() {

	}

	public void stopAll() {
		state = 0;
		try {
			for (int i = 0; i < this.players.length; i++) {
				if (this.players[i] != null) {
					this.players[i].stop();
				}

			}
		} catch (MediaException e) {

		}
		System.out.println("222222222222222222222222222");
	}

	/**
	 * Does nothing when soundIndex is 0. Track numbers above 4, such as 36 or 39, and unloaded
	 * slots also return without sound. Otherwise it loops the chosen track forever at soundIndex *
	 * 20 on VolumeControl's 0-100 scale, e.g. index 3 gives 60.
	 */
	public synchronized void playTrack(int track, int volume) {
		
		if (GameCanvas.soundIndex == 0) {
			return;
		}
		System.out.println("kind==============" + track);
		if (track > 4 || players[track] == null)
			return;
		playing = true;
		stopAll();
		currentTrack = track;
		players[track].setLoopCount(-1);
		try {
			players[track].prefetch();
			VolumeControl vc = (VolumeControl) players[track]
					.getControl("VolumeControl");
			
			vc.setLevel(GameCanvas.soundIndex * 20);
			players[track].start();
			fadeLevel = 0;
		} catch (MediaException e) {

		}
		state = 1;
	}

	/**
	 * True for a fixed set of thirteen codes, false for all others.
	 */
	public boolean isGameKey(int track) {
		boolean result = false;
		if ((track == 0) || (track == 1) || (track == 2)
				|| (track == 3) || (track == 4) || (track == 5)
				|| (track == 12) || (track == 19) || (track == 22)
				|| (track == 26) || (track == 27) || (track == 28)
				|| (track == 34)) {
			result = true;
		}
		return result;
	}

	/**
	 * True when no activePlayers entry is STARTED; null entries count as not started.
	 */
	public boolean noneStarted() {
		boolean none = true;
		for (int j = 0; j < this.activePlayers.length; j++) {
			if ((this.activePlayers[j] != null)
					&& (this.activePlayers[j].getState() == Player.STARTED)) {
				none = false;
			}
		}
		return none;
	}
}
