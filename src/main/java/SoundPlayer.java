/*
 * Manages four MIDI tracks loaded from /mid/ at init, each realized and prefetched once and kept
 * in the players array. play stops every other track first, then starts the chosen one from time
 * zero, looping until stopped, at the shared volume. While paused is set, play stops all tracks
 * and starts none. playState keeps the outcome of the latest start or stop.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * 用于播放游戏音频的类
 */
public final class SoundPlayer implements PlayerListener{
	/** Result of the last action: 1 started, 2 stopped, -1 start failed, -2 stop failed */
	private static int playState;
	public static boolean paused;
	/** The player array stored each audio object */
	private static Player[] players=new Player[4];
	/** The sound file name */
	private static String[] trackFiles={"0.mid","1.mid","2.mid","event.mid"};
	/** 音乐音效音量，有0到100设定 */
	private static int volume = 60;
	/**
	 * Singleton
	 */
	private static SoundPlayer instance;
	
	/** 
	 * Initializes the SoundPlayer.
	 */
	public static final void init(){
		// The instance must exist before the players are created, because createPlayer registers
		// it as each player's listener.
		instance=new SoundPlayer();
		for(int i=0;i<players.length;i++){
			players[i]=createPlayer("/mid/"+trackFiles[i]);
		}
	}
	
	/**
	 * Any exception is printed and whatever was assigned is returned, which may be null; play and
	 * stopTrack skip null entries.
	 */
	private static Player createPlayer(String url){
		Player player=null;
		try{
			// Only names ending in "mid" are opened as audio/midi; any other name is opened as
			// audio/x-wav.
			if(url.endsWith("mid"))
				player=Manager.createPlayer("".getClass().getResourceAsStream(url),"audio/midi");
			else 
				player=Manager.createPlayer("".getClass().getResourceAsStream(url),"audio/x-wav");
			player.realize();
			player.prefetch();
			player.addPlayerListener(instance);
		}catch(Exception ioe){
			ioe.printStackTrace();
		}
		return player;
	}
		
	/** 
	 * 循环播放指定音轨
	 * @param id        音轨id
	 */
	public static final void play(int id, int priority, boolean repeat){
		if(paused){
			// Passing -1 matches no index, so every track is stopped.
			stopOthers(-1);
			return;
		}else stopOthers(id);
		try{
			if(players[id]==null) return;
			// A track that is already playing keeps going and is not restarted.
			if(players[id].getState()==Player.STARTED) return;
			stopTrack(id);
			players[id].setMediaTime(0);
			// A loop count of -1 repeats the track until it is stopped.
			players[id].setLoopCount(-1);
			VolumeControl volCtl = (VolumeControl)players[id].getControl("VolumeControl");
			volCtl.setLevel(volume);
			players[id].start();
			playState = 1;
		}catch(MediaException me){
			playState = -1;
			me.printStackTrace();
		}	
	}
	/** 
	  * 停止除当前playerId以外的其它音效 
	  */
	public static final void stopOthers(int playerId){ 
		for(int i=0;i<players.length;i++){
			if(i!=playerId)stopTrack(i);
		}
	}
	/** 
	  * 停止第id个音轨播放 
	  */
	private static final void stopTrack(int id){
		try{ 
			if(players[id]!=null&&players[id].getState()==Player.STARTED){
				players[id].stop();
				playState=2;
			}
				
		}catch(MediaException me){
			playState = -2;
			me.printStackTrace();
		}
		
	}

	public final void playerUpdate(Player player, String event, Object eventData) {}	
}
